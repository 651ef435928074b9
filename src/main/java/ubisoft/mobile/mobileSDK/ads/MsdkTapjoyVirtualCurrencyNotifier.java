/*
 * Forwards Tapjoy earned-points callbacks to native code, tagged with the offerwall interface
 * pointer held in MsdkTapjoyViewNotifier.
 */
package ubisoft.mobile.mobileSDK.ads;

import android.util.Log;

import com.tapjoy.TapjoyEarnedPointsNotifier;

public class MsdkTapjoyVirtualCurrencyNotifier implements TapjoyEarnedPointsNotifier
{
	MsdkTapjoyVirtualCurrencyNotifier()
	{
		Log.w("MobileSDKAPI", "Ctor MsdkTapjoyVirtualCurrencyNotifier");
	}

	/**
	 * Callback for when points are acquired
	 * 
	 * @param p_pointsAmount
	 */
	public void earnedTapPoints(int p_pointsAmount)
	{
		Log.w("MobileSDKAPI", "earnedTapPoints Called !! " + p_pointsAmount);
		// The amount travels as a decimal string key with ad index -1; for example, 25 points
		// arrive as "25".
		MsdkTapjoyUtils.AndroidTapjoyCallback(MsdkTapjoyNotifier.EVENT_TYPE.AD_EARNED_VIRTUAL_CURRENCY.ordinal(), (byte) -1, MsdkTapjoyViewNotifier.OfferwallAdInterfacePointer, p_pointsAmount + "", null);
	}

}
