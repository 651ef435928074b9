/*
 * Static helpers shared by the SDK's Java classes and native code. It holds the game activity that
 * every other method reaches through s_activity or GetGameActivity, so SetGameActivity must be
 * called first. It builds a full-screen ad overlay once, copies assets to files, runs native
 * function pointers on the main looper, and reports device time, carrier codes, country and
 * storage path.
 */
package ubisoft.mobile.mobileSDK;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ubisoft.mobile.mobileSDK.ads.trialpay.OfferwallActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {
	public static final String TAG = "MobileSDKAPI";
    public static final String MSDK_VERSION = "1.06r3";
	public static final boolean DEBUG = true;
	/**
	 * Created by the first GetAdView call and returned by every later one.
	 */
	static RelativeLayout adLayout = null;
	
	private static Activity s_activity = null;
	
	/**
	 * The first call creates a full-screen RelativeLayout and adds it to the decor root view, or
	 * else to the first child of the content view. If neither is usable, the layout is still
	 * returned unattached and never reattached, because adLayout is already set. Adding views must
	 * happen on the UI thread.
	 */
	public static ViewGroup GetAdView() {
		Log.v(TAG, "Enter Java.GetAdView()");
		
		if (adLayout == null) {
			adLayout = new RelativeLayout(Utils.GetGameActivity());
			
	        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	        adLayout.setLayoutParams(adParams);
	        
	        
	        //attach the layout to the parent window
	        ViewGroup tempRootView = (ViewGroup) Utils.GetGameActivity().getWindow().getDecorView().getRootView();
	        Log.d(TAG, "rootView: " + tempRootView);
	        if( ViewGroup.class.isAssignableFrom(tempRootView.getClass()) ) {
	        	tempRootView.addView(adLayout);
	        } else {
	        	Log.w(TAG, "tempRootView.getClass().isAssignableFrom(ViewGroup.class) == false class=" + tempRootView.getClass().getName());
	        	tempRootView = (ViewGroup) ((ViewGroup) Utils.GetGameActivity().findViewById(android.R.id.content)).getChildAt(0);
	        	if( ViewGroup.class.isAssignableFrom(tempRootView.getClass()) )	{
	        		tempRootView.addView(adLayout);
	        	} else {
		        	Log.e(TAG, "impossible to find a valid root view");
	        	}
	        }
		}

		Log.v(TAG, "Leave Java.GetAdView: " + adLayout);
		
        return adLayout;
	}
	
	public static void SetGameActivity(Activity p_gameActivity) {
		s_activity = p_gameActivity;
    	Log.i(TAG, "JAVA MSDK VERSION: " + MSDK_VERSION);
	}
	
	public static Activity GetGameActivity() {
		return s_activity;
	}
	
	/**
	 * @return The path to the game activity in the JNI names format
	 */
	public static String GetGameActivityJniPath() {
		String result = null;
		if(s_activity != null) {
			result = s_activity.getClass().getCanonicalName().replace('.', '/');
			Log.d(TAG, "GetGameActivityJniPath return: " + result);
		}
		return result;
	}
	
	/**
	 * Copies an APK asset to destFile. Asset paths are relative, so one leading slash or backslash
	 * is removed: "/data/a.bin" opens "data/a.bin". Failures are only logged, and the caller gets
	 * no result.
	 */
	public static void PrepareFile(String sourceFile, String destFile) {
		Log.v(TAG, "Enter Java PrepareFile(" + sourceFile + ", " + destFile + ")");

		InputStream is = null;
		if( sourceFile.startsWith("/") || sourceFile.startsWith("\\"))
			sourceFile = sourceFile.substring(1);
		try {    	
			is = s_activity.getAssets().open(sourceFile);
		} catch (IOException e) {
			Log.e(TAG, "IOException: Error while opening the file: " + e.getMessage());
		}    

		try {
			if (is != null) {
				File file = new File(destFile);
				OutputStream output = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int length;
				// Copies 1 KB at a time until read returns -1 at the end of the asset.
				while ((length = is.read(buffer)) > 0) {
					output.write(buffer, 0, length);
				}
				output.close();
				is.close();
			} else {
				Log.e(TAG, "is == null");
			}

		} catch (IOException e) {
			Log.e(TAG, "IOException: Error while copying file: " + e.getMessage());
		}
	}

	/**
	 * Carries two native values to the main looper as longs, unchanged.
	 */
	private static class CallCppFunctionHandler extends Handler {
		long m_functionPointer;
		long m_paramPointer;

		CallCppFunctionHandler(Looper looper, long functionPointer, long paramPointer) {
			super(looper);
			
    		m_functionPointer = functionPointer;
    		m_paramPointer = paramPointer;
		}

		@Override
		public void handleMessage(Message msg) {
			Log.v(TAG, "Calling CallCppFunction(" + m_functionPointer + ", " + m_paramPointer + ")");
			
			CallCppFunction(m_functionPointer, m_paramPointer);
		}
	};
	
	/**
	 * Returns at once; CallCppFunction runs later on the main thread with the same two values.
	 */
	public static void CppInUIThrd(long functionPointer, long paramPointer) {
		Log.v(TAG, "Java: CppInUIThrd(" + functionPointer + ", " + paramPointer + ")");
		
        Handler handler = new CallCppFunctionHandler(Utils.GetGameActivity().getMainLooper(), functionPointer, paramPointer);
        handler.sendMessage(handler.obtainMessage());
	}

	public static native void CallCppFunction(long functionPointer, long paramPointer);
	
	/**
	 * Device-local time in 24-hour, zero-padded "yyyy-MM-dd HH:mm:ss" form, using the default time
	 * zone and locale.
	 */
	public static String getDeviceDateTime() {
		Calendar c = Calendar.getInstance();
		Date date = c.getTime();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(date);
	}
	
	public static String getDeviceMac() {
		// The hardware address of the first network interface that has one, as the offerwall sends it
		return OfferwallActivity.getMacAddress();
	}

	/**
	 * Read from the resource configuration, which holds 0 when no code is known, giving "0".
	 * getMNC follows the same rule.
	 */
	public static String getMCC() {
		return Integer.toString(s_activity.getResources().getConfiguration().mcc);
	}
	
	public static String getMNC() {
		return Integer.toString(s_activity.getResources().getConfiguration().mnc);
	}
	
	/**
	 * Prefers the carrier network's ISO code, which is lowercase, such as "fr". When that is
	 * empty, as on a device without a network operator, it falls back to the default locale's
	 * uppercase code, such as "FR".
	 */
	public static String getCountry() {
		String country = ((TelephonyManager) s_activity.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
		if (!country.equals("")) {
			Log.v(TAG, "country from carrier : " + country);
			return country;
		}
		country = Locale.getDefault().getCountry();
		Log.v(TAG, "country from locale : " + country);
		return country;
	}
	
	/**
	 * The app-specific external files directory with a trailing "/" added. Returns null if
	 * resolving the canonical path throws IOException.
	 */
	public static String getExternalStoragePath() {
		String path = null;
		try {
			path = s_activity.getExternalFilesDir(null).getCanonicalPath() + "/";
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}
}
