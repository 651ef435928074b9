/*
 * A single shared instance fetches urgent-news JSON through a DownloadManager thread and decides
 * when to open UrgentNewsActivity. Its state lives in a private SharedPreferences file: whether
 * the last download succeeded, the comma-joined ids, a launch counter, and whether the news has
 * already been shown. Call createInstance before getInstance, and call setURL and
 * setMinimumUpdateIntervalSeconds before startComponent, which schedules fetchNewsFromServer on a
 * Timer. downloadingCompleted records changed ids and resets the counter and the shown flag.
 * showUrgentNewsDialog then consults canLaunchUrgentNews, which counts launches against the
 * "launchesUntilView" value in the saved JSON file.
 */
package com.calranor.crosspromotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class UrgentNews extends NewsManagerBase {
	private static final String TAG = "UrgentNews";
	private static final String PREFS_NAME = "UrgentNewsPrefFile";
	private static final String PREFS_ID_IS_SUCCESS = TAG + "_isSuccess";
	private static final String PREFS_ID_ISLAUNCHED = TAG + "_isLaunched";
	private static final String PREFS_ID_ADS_ID = TAG + "_adsID";
	private static final String PREFS_ID_COUNTER = TAG + "_Counter";
	private String mURL;
	private static UrgentNews mObjUrgentNews = null;
	private long mUpdateInterval;
	private Timer mTimer;

	private DownloadManager mDThread;

	private UrgentNews(Context context, String packageName) {
		super(context, packageName);
	}

	/**
	 * Each call replaces the shared instance with a new one built on the given context.
	 */
	public static void createInstance(Context context, String packageName) {
		if (mObjUrgentNews != null) {
			mObjUrgentNews = null;
		}
		mObjUrgentNews = new UrgentNews(context, packageName);
	}

	public static UrgentNews getInstance() {
		if (mObjUrgentNews == null) {
			Log.e(TAG,
					"Urgent News Instance is not created Call create instance first ");
		}
		return mObjUrgentNews;
	}

	/**
	 * Returns false once the news has been shown. Otherwise it adds one to the stored counter and
	 * compares the result with launchesUntilView. For example, a stored 2 and a limit of 3 give 3,
	 * which allows the launch. A missing or unreadable file leaves the limit at 0, which always
	 * allows it.
	 */
	boolean canLaunchUrgentNews() {
		boolean canLaunch = false;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean isAlreadyLaunched = prefs.getBoolean(PREFS_ID_ISLAUNCHED,
				false);
		if (isAlreadyLaunched) {
			Log.e(TAG, "canLaunchUrgentNews isAlreadyLaunched");
			return canLaunch;
		}
		// m_counter is a field of the base class, reloaded here from the preferences on every
		// call.
		m_counter = prefs.getInt(PREFS_ID_COUNTER, 0);
		String externalPath = Environment.getExternalStorageDirectory()
				.toString()
				+ "/Android/data/" + packageName;
		File dir = new File(externalPath);
		File fp = new File(dir, "urgentNews.json");
		StringBuilder data = new StringBuilder();
		int launchesUntilView = 0;
		try {

			// Get the file if it exists
			if (fp.exists()) {
				BufferedReader in = new BufferedReader(new FileReader(fp));
				String line = null;
				while ((line = in.readLine()) != null) {
					data.append(line);
				}
				in.close();
				String jsonData = new String(data);
				JSONArray ja = new JSONArray(jsonData);
				JSONObject jo = ja.getJSONObject(0);
				launchesUntilView = jo.getInt("launchesUntilView");
			}

		} catch (Exception ex) {
			Log.e(TAG,
					"Error while checking can launch counter parameter."
							+ ex.getMessage());
		}

		m_counter++;
		// A launch count of zero means the news may be shown right away
		canLaunch = launchesUntilView == 0;
		if (m_counter >= launchesUntilView)
			canLaunch = true;
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(PREFS_ID_COUNTER, m_counter);
		if (canLaunch) {
			m_counter = 0;
		}
		edit.commit();
		return canLaunch;
	}

	// The method is called by DownloadManager on completion of the newsitem
	// download.
	@Override
	void downloadingCompleted(boolean isSuccess, Vector<Integer> vecAdsID) {
		// The ids are joined with commas, so [12, 7] becomes "12,7" and an empty list becomes "".
		String strImgsID = "";
		int count = vecAdsID.size();
		for (int ind = 0; ind < count; ind++) {
			if (ind != 0) {
				strImgsID = strImgsID + ",";
			}
			Integer id = vecAdsID.elementAt(ind);
			strImgsID = strImgsID + id;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean isIDValueDiff = !prefs.getString(PREFS_ID_ADS_ID, "")
				.equalsIgnoreCase(strImgsID);
		// If the same ids arrive again, the counter and the shown flag are left alone, so content
		// that was already shown is not shown again.
		if (isIDValueDiff) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean(PREFS_ID_IS_SUCCESS, isSuccess);
			edit.putString(PREFS_ID_ADS_ID, strImgsID);
			edit.putInt(PREFS_ID_COUNTER, 0);
			// A failed download with new ids still stores them, but it saves isSuccess as false,
			// so the next fetch compares against -1.
			if (isSuccess) {
				// reset launched value whenever new content arrives
				edit.putBoolean(PREFS_ID_ISLAUNCHED, false);
			}
			edit.commit();
		}
	}

	@Override
	void fetchNewsFromServer() {
		// Only one fetch thread runs at a time; a timer tick that arrives during a fetch is
		// dropped.
		if (mDThread != null && mDThread.isAlive()) {
			Log.d(TAG, "fetchNewsFromServer returning");
			return;
		}
		Log.d(TAG, "fetchNewsFromServer started");
		try {
			// Reading last saved ID
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
			boolean isSuccess = prefs.getBoolean(PREFS_ID_IS_SUCCESS, false);
			String previousID = prefs.getString(PREFS_ID_ADS_ID, "-1");
			// After a failure, -1 is passed as the saved id, so the server content counts as new
			// and the file and images are downloaded again.
			if (isSuccess) {
				mDThread = new DownloadManager(mURL, packageName,
						"urgentNews.json", this, previousID);
			} else {
				mDThread = new DownloadManager(mURL, packageName,
						"urgentNews.json", this, "-1");
			}
			mDThread.setUrgentNewsDownloader(true);
			mDThread.start();

		} catch (Exception ex) {
			Log.d(TAG, "fetchNewsFromServer exception " + ex.getMessage());
		}
		Log.d(TAG, "fetchNewsFromServer end");
	}

	public void setMinimumUpdateIntervalSeconds(long interval) {
		mUpdateInterval = interval;
	}

	public void setURL(String URL) {
		mURL = URL;
	}

	/**
	 * canLaunchUrgentNews is evaluated first, so it updates the stored counter even when the
	 * thread check then blocks the dialog. No dialog appears until at least one fetch thread has
	 * been started and has finished.
	 */
	public void showUrgentNewsDialog() {
		// Check if this activity is not already launched.
		if (canLaunchUrgentNews()
				&& mDThread != null && mDThread.isAlive() == false) {
			m_counter++;
			if (dataTrackingListener != null) {
				dataTrackingListener
						.onLogEvent("CrossPromotion : UrgentNews shown");
			}
			final String pkgName = packageName;
			// The context given to createInstance must be an Activity, or this cast throws.
			Activity mainActivity = (Activity) context;
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					// The shown flag is committed on the UI thread just before the activity
					// starts. The flag is cleared only by a successful download with new ids.
					SharedPreferences prefs = UrgentNews.this.context
							.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = prefs.edit();
					edit.putBoolean(PREFS_ID_ISLAUNCHED, true);
					edit.commit();					
					Intent in = new Intent(UrgentNews.this.context,
							UrgentNewsActivity.class);
					in.putExtra("packageName", pkgName);
					UrgentNews.this.context.startActivity(in);
				}
			});
		}
	}

	public void startComponent() {
		Log.e(TAG, "UrgentNews started");
		if (!isMemoryCriteriaSatisfied(context))
			return;
		if (mObjUrgentNews != null) {
			Activity mainActivity = (Activity) context;
			final long updateInterval = mUpdateInterval;
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					// A new start stops the timer of the previous one
					if (mTimer != null)
						mTimer.cancel();
					// An interval of 0 turns fetching off, after any earlier timer has been
					// cancelled.
					if (updateInterval == 0)
						return;
					mTimer = new Timer();
					// The first fetch runs at once and then repeats every interval seconds; 3600
					// becomes a period of 3,600,000 ms. Fetches start from the timer's thread, not
					// the UI thread.
					mTimer.schedule(new TimerTask() {
						public void run() {
							fetchNewsFromServer();
						}
					}, 0, updateInterval * 1000);
				}
			});
		}
	}
}
