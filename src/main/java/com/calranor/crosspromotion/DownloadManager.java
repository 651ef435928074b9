/*
 * Runs on its own thread to fetch a JSON document from a URL and to parse it as urgent-news or
 * info-badge data, depending on which flag was set. If the first parsed id differs from the id the
 * caller last saved, it writes the document to a file under the package's external Android/data
 * directory and then downloads each listed image into that directory. The constructor takes the
 * saved id from the first entry of a comma-separated string. run() calls downloadData() and then
 * passes the result and the parsed ids to the NewsManagerBase given at construction. Set the flags
 * before start(), because downloadData reads them on the worker thread.
 */
package com.calranor.crosspromotion;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DownloadManager extends Thread {
	private static final String TAG = "DownloadManager";
	private static final int CONNECTION_TIMEOUT = 20000;
	String mDownloadUrl;
	String mPackageName;
	String mStrOutputFile;
	NewsManagerBase mNewsmanager;
	String mStrCurSavedAdsIDs;
	int mCurSavedAdId;

	Vector<Integer> mVecAdsID;
	Vector<String> mVecStrImgs;
	boolean mIsUrgentNewsDownloader;
	boolean mIsInfoBadgeDownloader;

	
	public DownloadManager(String strUrl, String strPackage,
			String strOutputFile, NewsManagerBase newsManager,
			String strCurSavedAdsIDs) {
		mDownloadUrl = strUrl;
		mPackageName = strPackage;
		mStrOutputFile = strOutputFile;
		mNewsmanager = newsManager;
		mStrCurSavedAdsIDs = strCurSavedAdsIDs;
		mVecAdsID = new Vector<Integer>();
		mVecStrImgs = new Vector<String>();
		// -1 stands for no saved id, so a positive id from the server counts as new content.
		mCurSavedAdId = -1;
		// Only the first entry matters: "12,7" has its comma at index 2, so "12" is parsed to 12.
		// An empty string becomes -1, and a non-numeric first entry makes parseInt throw out of
		// the constructor.
		if (mStrCurSavedAdsIDs != null) {
			String sub_str = null;
			int index = mStrCurSavedAdsIDs.indexOf(',');
			if (index != -1)
				sub_str = mStrCurSavedAdsIDs.substring(0, index);
			else
				sub_str = mStrCurSavedAdsIDs;

			if (sub_str.equalsIgnoreCase(""))
				sub_str = "-1";
			mCurSavedAdId = Integer.parseInt(sub_str);
		}
	}

	public boolean isInfoBadgeDownloader() {
		return mIsInfoBadgeDownloader;
	}

	/**
	 * Compares only the first parsed id with the saved id. If nothing was parsed, the content is
	 * treated as new.
	 */
	public boolean isNewContentOnServer() {
		boolean isNewContentOnServer = true;
		if (mVecAdsID.size() > 0) {
			int id = mVecAdsID.elementAt(0);
			isNewContentOnServer = !(mCurSavedAdId == id);
		}
		return isNewContentOnServer;
	}

	public boolean isUrgentNewsDownloader() {
		return mIsUrgentNewsDownloader;
	}

	protected void onFailed() {

	}

	protected void onSuccess() {

	}

	/**
	 * Each array element needs both "adImage" and "id". A missing key stops the loop at that
	 * element and returns false, but entries added before it stay in the vectors.
	 */
	public boolean parseInfoBadge(byte[] byteData) {
		boolean isSuccess = true;
		try {
			String jsonData = new String(byteData);
			JSONArray ja = new JSONArray(jsonData);
			int length = ja.length();
			for (int i = 0; i < length; i++) {
				JSONObject jo = ja.getJSONObject(i);
				String imageUrl = jo.getString("adImage");
				mVecAdsID.add(jo.getInt("id"));
				mVecStrImgs.add(imageUrl);
			}
		} catch (Exception ex) {
			isSuccess = false;
			System.out.println("" + ex.toString());
		}

		return isSuccess;
	}

	/**
	 * Only the first array element is used. Its "imageUrlDlg" image is queued before its
	 * "imageUrl" image, and empty values are skipped.
	 */
	public boolean parseUrgentNews(byte[] byteData) {
		boolean isSuccess = true;
		String jsonData = new String(byteData);
		JSONArray ja;
		JSONObject jo = null;
		try {
			ja = new JSONArray(jsonData);
			jo = ja.getJSONObject(0);
		} catch (JSONException e) {
			isSuccess = false;
			Log.d(TAG, TAG + " " + e.getMessage());
		}

		// If parsing failed above, jo is still null. Each of the following blocks then throws and
		// is logged, so nothing more is added.
		try {
			mVecAdsID.add(jo.getInt("id"));
		} catch (Exception e) {
			Log.d(TAG, TAG + " " + e.getMessage());
		}

		try {
			String data = jo.getString("imageUrlDlg");
			if (!data.equals("")) {
				mVecStrImgs.add(jo.getString("imageUrlDlg"));
			}
			Log.d(TAG, TAG + " ImageURLDLG" + data);
		} catch (Exception e) {
			Log.d(TAG, TAG + " " + e.getMessage());
		}

		try {
			String data = jo.getString("imageUrl");
			if (!data.equals("")) {
				mVecStrImgs.add(jo.getString("imageUrl"));
			}
			Log.d(TAG, TAG + " ImageURL " + data);
		} catch (Exception e) {
			Log.d(TAG, TAG + " " + e.getMessage());
		}
		return isSuccess;
	}

	/**
	 * The whole document is held in memory. It is written to disk only when parsing succeeded and
	 * the content is new, and the images are fetched after that.
	 */
	public boolean downloadData() {
		OutputStream output = null;
		InputStream input = null;
		boolean isSuccess = true;
		try {
			String PATH = Environment.getExternalStorageDirectory().toString()
					+ "/Android/data/" + mPackageName;
			String fileName = mStrOutputFile;
			File file = new File(PATH);
			// The directory is created before the request, so it exists even when the download
			// fails.
			file.mkdirs();
			Log.d(TAG, "DownloadManager URL " + mDownloadUrl);			
			URL url = new URL(mDownloadUrl);
			URLConnection conexion = url.openConnection();
			conexion.setConnectTimeout(CONNECTION_TIMEOUT);
			conexion.connect();

			int lenghtOfFile = conexion.getContentLength();

			// down this file
			input = new BufferedInputStream(conexion.getInputStream());

			// With a known length such as 5000, the loop keeps reading into the remaining space
			// until 5000 bytes arrive or the stream ends early. With an unknown length of -1, the
			// array is empty and the branch below collects the bytes instead.
			byte byteData[] = new byte[Math.max(lenghtOfFile, 0)];
			int nRead = 0;
			// A single read may return only part of the content
			int n;
			while (nRead < lenghtOfFile
					&& (n = input.read(byteData, nRead, lenghtOfFile - nRead)) != -1) {
				nRead += n;
			}
			// Without a content length (chunked transfer) the content runs to the end of the stream
			if (lenghtOfFile < 0) {
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				while ((n = input.read()) != -1)
					content.write(n);
				byteData = content.toByteArray();
				nRead = byteData.length;
			}
			input.close();

			// Output stream
			File outputFile = new File(PATH, fileName);

			// If neither flag is set, nothing is parsed. The id list stays empty, so the content
			// counts as new and the file is always written.
			if (isUrgentNewsDownloader()) {
				isSuccess = parseUrgentNews(byteData);
			} else if (isInfoBadgeDownloader()) {
				isSuccess = parseInfoBadge(byteData);
			}

			// nRead bytes are written, which may be fewer than the array size if the stream ended
			// early.
			if (isNewContentOnServer() && isSuccess) {
				output = new FileOutputStream(outputFile);
				output.write(byteData, 0, nRead);

				// flushing output
				output.flush();

				// closing streams
				output.close();
				// The images are fetched in parsed order, and the first failure stops the rest.
				// The JSON file stays on disk even then.
				int count_img = mVecStrImgs.size();
				for (int ind = 0; ind < count_img; ind++) {
					String strImgUrl = mVecStrImgs.elementAt(ind);
					boolean isImgDownloded = downloadImage(strImgUrl);
					if (!isImgDownloded) {
						isSuccess = false;
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception:" + e);
			onFailed();
			isSuccess = false;
		} finally {
			// The output stream was already closed on the success path, and closing a
			// FileOutputStream again has no effect.
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (Exception ex) {
				Log.e(TAG, "Close Exception:" + ex);
				onFailed();
				isSuccess = false;
			}
		}
		return isSuccess;
	}

	@Override
	public void run() {
		boolean isSuccess = downloadData();
		// The callback runs on this worker thread even after a failure, with whatever ids were
		// parsed before the failure.
		mNewsmanager.downloadingCompleted(isSuccess, mVecAdsID);
		Log.d(TAG, "DownloadManager Run() isSuccess = " + isSuccess);
	}

	public void setInfoBadgeDownloader(boolean value) {
		mIsInfoBadgeDownloader = value;
	}

	public void setUrgentNewsDownloader(boolean value) {
		mIsUrgentNewsDownloader = value;
	}

	public boolean downloadImage(String srcUrl) {
		int count;
		String fileName = srcUrl.substring(srcUrl.lastIndexOf('/') + 1);
		boolean isSuccess = true;
		OutputStream output = null;
		InputStream input = null;
		try {

			String PATH = Environment.getExternalStorageDirectory().toString()
					+ "/Android/data/" + mPackageName;
			File file = new File(PATH);
			file.mkdirs();

			URL url = new URL(srcUrl);
			URLConnection conexion = url.openConnection();
			conexion.setConnectTimeout(CONNECTION_TIMEOUT);
			conexion.connect();
			int lenghtOfFile = conexion.getContentLength();

			// down this file
			input = new BufferedInputStream(conexion.getInputStream());

			// Output stream
			File outputFile = new File(PATH, fileName);
			output = new FileOutputStream(outputFile);

			byte data[] = new byte[1024];

			long total = 0;

			// Reads until the end of the stream regardless of the reported content length.
			while ((count = input.read(data)) != -1) {
				total += count;
				// writing data to file
				output.write(data, 0, count);
			}

			// flushing output
			output.flush();
			output.close();
		} catch (Exception e) {
			Log.d(TAG, "Exception while downloading image :" + srcUrl
					+ ":" + e);
			isSuccess = false;
		} finally {
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (Exception ex) {
				Log.d(TAG, "Close Exception:" + ex);
				isSuccess = false;
			}
		}

		return isSuccess;
	}
}
