package ubisoft.mobile.mobileSDK.ads;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ubisoft.mobile.mobileSDK.Utils;

public class MsdkTapjoyUtils
{
	/**
	 * Inserts the given ad view in the given parent view
	 * 
	 * @param p_parentView
	 *        parentView where the ad is inserted
	 * @param p_adView
	 *        adview to insert
	 * @param p_gravity
	 *        0 aligns the ad to the bottom, 1 to the top
	 * @param p_adInterfacePointer
	 *        native interface used for callback
	 */
	public static void TapjoyDisplayAd(final ViewGroup p_parentView, final View p_adView, final int p_gravity, final long p_adInterfacePointer)
	{
		Log.v("MobileSDKAPI", "Enter Java: TapjoyDisplayAd(p_parentView, p_adView)");

		// runOnUiThread
		Handler handler = new Handler(Utils.GetGameActivity().getMainLooper())
		{
			public void handleMessage(Message msg)
			{
				// This will encircle the ad in a layoutParams
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				        RelativeLayout.LayoutParams.WRAP_CONTENT);

				if (0 == p_gravity)
				{
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
				else if (1 == p_gravity)
				{
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}

				if (p_adView != null)
				{
					p_adView.setLayoutParams(layoutParams);
					p_parentView.addView(p_adView); // embed in ad in a
													// relative view (parent view)
					MsdkTapjoyUtils.AndroidTapjoyCallback(MsdkTapjoyNotifier.EVENT_TYPE.AD_DID_OPEN.ordinal(),
							(byte) -1, p_adInterfacePointer, null, null);
				}
				else
				{
					Log.e("MobileSDKAPI", "TapjoyDisplayAd called with a null p_adView !");
				}

			}
		};

		Message m = handler.obtainMessage();
		handler.sendMessage(m);
	}

	/**
	 * Removes the given view from its parent
	 * 
	 * @param p_adView
	 *        adview to remove
	 * @param p_adInterfacePointer
	 *        native interface used for callback
	 */
	public static void TapjoyRemoveAd(final View p_adView, final long p_adInterfacePointer)
	{
		Log.v("MobileSDKAPI", "Enter Java: TapjoyRemoveAd(" + p_adView + ")");

		// runOnUiThread
		Handler handler = new Handler(Utils.GetGameActivity().getMainLooper())
		{
			public void handleMessage(Message msg)
			{
				if (p_adView != null && p_adView.getParent() != null)
				{
					ViewGroup parentView = (ViewGroup) p_adView.getParent(); // retrieves the parent
					parentView.removeView(p_adView); // removes the ad
					MsdkTapjoyUtils.AndroidTapjoyCallback(MsdkTapjoyNotifier.EVENT_TYPE.AD_REMOVED.ordinal(),
							(byte) -1, p_adInterfacePointer, null, null);
				}
				else
				{
					Log.w("MobileSDKAPI", "TapjoyRemoveAd null exception (" + p_adView + ", "
							+ (p_adView != null ? p_adView.getParent() : null) + ")");
				}
			}
		};

		Message m = handler.obtainMessage();
		handler.sendMessage(m);
	}

	/**
	 * Forwards the states of ads to the c++
	 * 
	 * @param p_status
	 *        Ad status
	 * @param p_adIndex
	 *        Id of the ad
	 * @param p_key
	 *        usually an error
	 * @param p_adView
	 *        can be null but is usually the View used
	 */
	public static native void AndroidTapjoyCallback(int p_status, byte p_adIndex, long p_adInterfacePointer, String p_key, Object p_adView);
}
