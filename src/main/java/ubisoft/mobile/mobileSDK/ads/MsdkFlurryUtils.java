/*
 * Runs a Flurry ad fetch on the game activity's main thread, whatever thread calls in.
 * FlurryFetchAd stores its arguments in a FetchAdHandler bound to the main looper and sends it one
 * empty message. The handler's handleMessage then passes the stored context, ad space, container
 * and size to FlurryAds.fetchAd.
 */
package ubisoft.mobile.mobileSDK.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAds;

import ubisoft.mobile.mobileSDK.Utils;

public class MsdkFlurryUtils
{
	private static class FetchAdHandler extends Handler
	{
		String m_adSpace;
		
		FlurryAdSize m_flurryAdSize;
		
		Context m_context;
		
		ViewGroup m_viewGroup;
		
		FetchAdHandler(Looper p_looper, Context p_context, String p_adSpace, ViewGroup p_viewGroup, FlurryAdSize p_flurryAdSize)
		{
			super(p_looper);
			m_adSpace = p_adSpace;
			m_viewGroup = p_viewGroup;
			m_flurryAdSize = p_flurryAdSize;
			m_context = p_context;
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			FlurryAds.fetchAd(m_context, m_adSpace, m_viewGroup, m_flurryAdSize);
		}
	}
	
	public static void FlurryFetchAd(Context p_context, String p_adSpace, ViewGroup p_viewGroup, FlurryAdSize p_flurryAdSize)
	{
		Log.v("MobileSDKAPI", "Enter FlurryFetchAd(p_context, " + p_adSpace + ", p_viewGroup p_flurryAdSize)");
		Handler handler = new FetchAdHandler(Utils.GetGameActivity().getMainLooper(), p_context, p_adSpace, p_viewGroup, p_flurryAdSize);
		Message m = handler.obtainMessage();
		// Returns at once: the fetch runs only when the main loop reaches this message, so the
		// caller never sees its outcome.
		handler.sendMessage(m);
		Log.v("MobileSDKAPI", "Leave FlurryFetchAd");
	}
}
