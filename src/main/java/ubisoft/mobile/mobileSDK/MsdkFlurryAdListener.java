/*
 * Receives Flurry ad events and forwards them to native code. Fetch outcomes go through
 * AndroidFlurryCallback, with 1 for received and 0 for failed. Clicks, opens and closes go through
 * AndroidFlurryEventCallback with an EVENT_TYPE ordinal. displayFlurryAd posts the display call to
 * the main looper. shouldDisplayAd returns true for every ad, and the remaining listener methods
 * only log.
 */
package ubisoft.mobile.mobileSDK;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;

import java.util.HashMap;

public class MsdkFlurryAdListener implements FlurryAdListener {
	HashMap<String, Byte> m_requestDictionary = new HashMap<String, Byte>();
	
	/**
	 * Native code receives these ordinals: AD_CLICKED 0, AD_CLOSED 1, AD_OPENED 2. Reordering the
	 * constants changes the values sent.
	 */
	private static enum EVENT_TYPE {
		AD_CLICKED,
		AD_CLOSED,
		AD_OPENED	
	};
	
	
	/**
	 * Returns before the ad is shown, because displayAd runs later on the main looper, where it
	 * can place the ad in p_adView.
	 */
	public static void displayFlurryAd(final String p_adSpace, final ViewGroup p_adView) {
		Handler h = new Handler(Utils.GetGameActivity().getMainLooper()) {
			public void handleMessage(Message msg) {
				FlurryAds.displayAd(Utils.GetGameActivity(), p_adSpace, p_adView);
			}
	    };
	  
		h.sendMessage(h.obtainMessage());
		
    	Log.w("MobileSDKAPI", "Java displayFlurryAd");
	}
	
	native void AndroidFlurryEventCallback(int eventType, String adSpace);
	native void AndroidFlurryCallback(String adSpace, int requestCode);

	public boolean shouldDisplayAd(String adSpace, FlurryAdType adType) {
		Log.d("MobileSDKAPI", "TODO Implement: shouldDisplayAd");
		return true;
	}

	public void spaceDidFailToReceiveAd(String adSpace) {
		Log.v("MobileSDKAPI", "spaceDidFailToReceiveAd(" + adSpace + ")");
		AndroidFlurryCallback(adSpace, 0);
	}

	public void spaceDidReceiveAd(String adSpace) {
		Log.v("MobileSDKAPI", "spaceDidReceiveAd(" + adSpace + ")");
		AndroidFlurryCallback(adSpace, 1);
	}

	public void onApplicationExit(String adSpace) {
		Log.d("MobileSDKAPI", "TODO Implement: onApplicationExit");
	}

	public void onRenderFailed(String adSpace) {
		Log.d("MobileSDKAPI", "TODO Implement: onRenderFailed");
	}

	public void onVideoCompleted(String adSpace) {
		Log.d("MobileSDKAPI", "TODO Implement: onVideoCompleted");
	}

	public void onAdClicked(String adSpace) {
		AndroidFlurryEventCallback(EVENT_TYPE.AD_CLICKED.ordinal(), adSpace);
	}

	public void onAdClosed(String adSpace) {
		AndroidFlurryEventCallback(EVENT_TYPE.AD_CLOSED.ordinal(), adSpace);
	}

	public void onAdOpened(String adSpace) {
		AndroidFlurryEventCallback(EVENT_TYPE.AD_OPENED.ordinal(), adSpace);
	}
}
