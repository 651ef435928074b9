/*
 * Keeps one web-based news component that reloads a page in an off-screen WebView and tracks
 * whether that page carries a version not yet shown. startComponent creates the WebView on the UI
 * thread and schedules fetchNewsFromServer on a Timer. After each load the page's 'version'
 * element is passed through a JavaScript bridge to receiveVersionFromJs, which compares it with
 * the id stored in shared preferences. showWebNewsDialog opens WebNewsActivity for the URL and
 * saves that version as seen. The context must be an Activity, since it is cast for runOnUiThread.
 */
package com.calranor.crosspromotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class WebNews extends NewsManagerBase {
	
	private static final String TAG = "WebNews";
	private WebView mWebView;
	private String mURL;
	private static WebNews mObjWebNews;
	private static final String PREFS_NAME = "WebNewsPrefFile";
	private static final String PREFS_ID_ADS_ID = "WebNews_ID";
	private long mUpdateInterval;
	private Timer mTimer;
	private boolean mIsNewsAvailable,mHasNewWebNews;
	private int mCurAdOnServer;
	
    private WebNews(Context contextParam,String developerTokenParam) {
		super(contextParam,developerTokenParam);
		
		// No stored id (-1) means nothing was ever shown, so a fresh install counts as having new
		// news.
		mHasNewWebNews = contextParam.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).getInt(PREFS_ID_ADS_ID, -1) == -1 ; 
		mIsNewsAvailable = false;
		mCurAdOnServer = -1;
	}


	/**
	 * Replaces any earlier instance; getInstance returns null until this has run.
	 */
	public static void createInstance(Context context,String developerToken) {
		if (mObjWebNews != null)
			mObjWebNews = null;
		mObjWebNews = new WebNews(context, developerToken);
	}
	
	private void createWebView()
	{
		try 
		{
		mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        
        /* Add the interface to be able to get data from web page */
        mWebView.addJavascriptInterface(new Object() {
        	@JavascriptInterface
        	public void receiveVersionFromJs(String version) {
        		WebNews.this.receiveVersionFromJs(version);
        	}
        }, "MY_JS");
        mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.v(TAG, "onPageFinished");
				/* Pass the page's version element back to receiveVersionFromJs */
				view.loadUrl("javascript:window.MY_JS.receiveVersionFromJs" +
        				"(document.getElementById('version').innerHTML);");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Availability is set as soon as loading begins and cleared by onReceivedError, so
				// isNewsAvailable reflects the latest load attempt.
				Log.v(TAG, "onPageStarted ");
				mIsNewsAvailable = true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				mIsNewsAvailable = false;
			}
        });
		}
		catch (Exception e) {
			Log.e(TAG, "exception " + e.getMessage());
		}
	}

	public static WebNews getInstance() {
		if (mObjWebNews == null)
			Log.e(TAG, "Web News Instance is not created. : ");
		return mObjWebNews;
	}


	/**
	 * WebNews has no download step of its own, so this base-class callback does nothing.
	 */
	@Override
	void downloadingCompleted(boolean success, Vector<Integer> adId) {}

	@Override
	void fetchNewsFromServer() {
		Log.d(TAG, "fetchNewsFromServer started");
		// The timer runs on its own thread, and a WebView takes calls on the UI thread only
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// mURL must be set through setURL before the first timer tick.
				mWebView.loadUrl(mURL);
			}
		});
	}
	
	public boolean hasNewWebNews () {
		return mHasNewWebNews;
	}
	
	public boolean isNewsAvailable() {
		return mIsNewsAvailable;
	}
	
	public void receiveVersionFromJs(String version) {
		Log.v(TAG, "receiveVersionFromJs " + version);
		// After trimming, the version text must be an integer, so " 7 " becomes 7; any other text
		// throws NumberFormatException.
		int newAdId = Integer.parseInt(version.trim());
		int preAdId = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).getInt(PREFS_ID_ADS_ID, -1);
       
		// Only an id that differs from the stored one raises the flag; an equal id leaves it
		// unchanged, and only showWebNewsDialog clears it.
		mCurAdOnServer = newAdId;
		if( preAdId != newAdId)
		{
			mHasNewWebNews = true;
		}
	}


	/**
	 * The interval is in seconds; 0 means startComponent schedules no timer and no fetch.
	 */
	public void setMinimumUpdateIntervalSeconds(long updateInterval) {
		mUpdateInterval = updateInterval;
	}


	public void setURL(String strURL) {
		mURL = strURL; 
	}


	public void showWebNewsDialog() {
		Log.v(TAG, "showWebNewsDialog");
		// Runs only after a load has started with no reported error. The current server id is
		// saved, so the same version stops counting as new; if no version has arrived yet, -1 is
		// saved.
		if (mIsNewsAvailable ) {
			m_counter++;
			if (dataTrackingListener != null)
				dataTrackingListener.onLogEvent("CrossPromotion : WebNews shown");
			
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(PREFS_ID_ADS_ID, mCurAdOnServer);
			editor.commit();
			
			Intent intent = new Intent(context, WebNewsActivity.class);
			intent.putExtra("URL", mURL);
			context.startActivity(intent);
			Log.v(TAG, "Started WebNewsActivity Intent");
			mHasNewWebNews = false;
		}

	}


	public void startComponent() {
		// If isMemoryCriteriaSatisfied fails or no instance exists, nothing is created or
		// scheduled.
		if ( isMemoryCriteriaSatisfied(context )&& mObjWebNews != null)
		{
			Log.v(TAG, "WebNews Started");
			final long updateInterval = mUpdateInterval;
			((Activity)context).runOnUiThread(new Runnable() {
	   	        @Override
	   	        public void run() {
	   	        	createWebView();
	   	        	// A new start stops the timer of the previous one
	   	        	if (mTimer != null)
	   	        		mTimer.cancel();
	   	        	if (updateInterval != 0) {
	   					mTimer = new Timer();
	   				 TimerTask task = new TimerTask() {
	   					@Override
	   					public void run() {
	   						fetchNewsFromServer();
	   						}
	   					};
	   					// The first fetch runs at once and then repeats every interval, so 3600
	   					// seconds gives a 3,600,000 ms period.
	   					mTimer.schedule(task, 0, updateInterval * 1000);
	   				}	   
	   	   	                 	        	

	   	        }
	   	      });	
		}
	}
	

}
