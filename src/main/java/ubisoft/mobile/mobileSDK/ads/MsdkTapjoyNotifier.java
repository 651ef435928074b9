package ubisoft.mobile.mobileSDK.ads;

import android.util.Log;
import android.view.View;

import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyFullScreenAdNotifier;

public class MsdkTapjoyNotifier implements TapjoyDisplayAdNotifier, TapjoyFullScreenAdNotifier
{
	public enum EVENT_TYPE
	{
		AD_FULLSCREEN_RECEIVED,
		AD_FULLSCREEN_RECEIVED_FAIL,
		AD_BANNER_RECEIVED,
		AD_BANNER_RECEIVED_FAIL,
		AD_EARNED_VIRTUAL_CURRENCY,
		AD_DID_OPEN,
		AD_REMOVED,
		AD_DID_CLOSE
	}

	byte m_adId;

	long m_adInterfacePointer;

	MsdkTapjoyNotifier(byte p_adId, long p_adInterfacePointer)
	{
		Log.v("MobileSDKAPI", "ctor MsdkTapjoyNotifier(" + p_adId + ", " + p_adInterfacePointer + ")");
		m_adId = p_adId;
		m_adInterfacePointer = p_adInterfacePointer;
	}

	//*-------------------------------------------------------------------------------------------------*
	//* TapjoyDisplayAdNotifier Interface
	//*-------------------------------------------------------------------------------------------------*
	/**
	 * A callback that notifies an application that a view object containing an ad has been received successfully.
	 */
	public void getDisplayAdResponse(View p_View)
	{
		Log.v("MobileSDKAPI", "MsdkTapjoyNotifier.getDisplayAdResponse(p_view)");
		MsdkTapjoyUtils.AndroidTapjoyCallback(MsdkTapjoyNotifier.EVENT_TYPE.AD_BANNER_RECEIVED.ordinal(), m_adId,
				m_adInterfacePointer, null, p_View);
	}

	/**
	 * Called when an ad request has failed.
	 */
	public void getDisplayAdResponseFailed(String p_Msg)
	{
		Log.v("MobileSDKAPI", "MsdkTapjoyNotifier.getDisplayAdResponseFailed(" + p_Msg + ")");
		MsdkTapjoyUtils.AndroidTapjoyCallback(MsdkTapjoyNotifier.EVENT_TYPE.AD_BANNER_RECEIVED_FAIL.ordinal(), m_adId,
				m_adInterfacePointer, null, null);
	}

	//*-------------------------------------------------------------------------------------------------*
	//* TapjoyFullScreenAdNotifier Interface
	//*-------------------------------------------------------------------------------------------------*
	/**
	 * A callback that notifies an application that full screen ad content has been received successfully.
	 */
	public void getFullScreenAdResponse()
	{
		Log.v("MobileSDKAPI", "MsdkTapjoyNotifier.getFullScreenAdResponse()");
		MsdkTapjoyUtils.AndroidTapjoyCallback(MsdkTapjoyNotifier.EVENT_TYPE.AD_FULLSCREEN_RECEIVED.ordinal(), m_adId,
				m_adInterfacePointer, null, null);
	}

	/**
	 * Called when a full screen ad request has failed.
	 */
	public void getFullScreenAdResponseFailed(int p_Code)
	{
		Log.v("MobileSDKAPI", "MsdkTapjoyNotifier.getFullScreenAdResponse(" + p_Code + ")");
		MsdkTapjoyUtils.AndroidTapjoyCallback(MsdkTapjoyNotifier.EVENT_TYPE.AD_FULLSCREEN_RECEIVED_FAIL.ordinal(), m_adId,
				m_adInterfacePointer, p_Code + "", null);
	}
}
