package ubisoft.mobile.mobileSDK.ads;

import android.util.Log;

import com.tapjoy.TapjoyViewNotifier;

public class MsdkTapjoyViewNotifier implements TapjoyViewNotifier
{

	public static long OfferwallAdInterfacePointer = 0;
	public static long FullScreenAdInterfacePointer = 0;

	MsdkTapjoyViewNotifier()
	{
		Log.v("MobileSDKAPI", "Ctor MsdkTapjoyVirtualCurrencyNotifier");
	}

	/**
	 * Called when the view is about to close
	 * 
	 * @param type
	 */
	public void viewWillClose(int type)
	{
		Log.v("MobileSDKAPI", "Tapjoy viewWillClose(" + type + ")");
	}

	/**
	 * Called when the view has desappeared and the application
	 * becomes active
	 * 
	 * @param type
	 */
	public void viewDidClose(int type)
	{
		Log.v("MobileSDKAPI", "Tapjoy viewDidClose(" + type + ")");

		switch (type)
		{
		   case 0: // offerwall
		   {
			   if (MsdkTapjoyViewNotifier.OfferwallAdInterfacePointer != 0)
			   {
				   MsdkTapjoyUtils.AndroidTapjoyCallback(MsdkTapjoyNotifier.EVENT_TYPE.AD_DID_CLOSE.ordinal(),
						(byte) -1, MsdkTapjoyViewNotifier.OfferwallAdInterfacePointer, null, null);
			   }
			   
			   break;
		   }
		   
		   case 1: // full screen
		   {
			   if (MsdkTapjoyViewNotifier.FullScreenAdInterfacePointer != 0)
			   {
				   MsdkTapjoyUtils.AndroidTapjoyCallback(MsdkTapjoyNotifier.EVENT_TYPE.AD_DID_CLOSE.ordinal(),
						(byte) -1, MsdkTapjoyViewNotifier.FullScreenAdInterfacePointer, null, null);
			   }
			   
			   break;
		   }
		}
	}

	/**
	 * Called when the view is about to be opened
	 * 
	 * @param type
	 */
	public void viewWillOpen(int type)
	{
		Log.v("MobileSDKAPI", "Tapjoy viewWillOpen(" + type + ")");
	}

	/**
	 * Called when the view has been opened and the application is no
	 * longer active
	 * 
	 * @param type
	 */
	public void viewDidOpen(int type)
	{
		Log.v("MobileSDKAPI", "Tapjoy viewDidOpen(" + type + ")");

		switch (type)
		{
		   case 0: // offerwall
		   {
			   if (MsdkTapjoyViewNotifier.OfferwallAdInterfacePointer != 0)
			   {
				   MsdkTapjoyUtils.AndroidTapjoyCallback(MsdkTapjoyNotifier.EVENT_TYPE.AD_DID_OPEN.ordinal(),
						(byte)-1, MsdkTapjoyViewNotifier.OfferwallAdInterfacePointer, null, null);
			   }
			   
			   break;
		   }
		   
		   case 1: // full screen
		   {
			   if (MsdkTapjoyViewNotifier.FullScreenAdInterfacePointer != 0)
			   {
				   MsdkTapjoyUtils.AndroidTapjoyCallback(MsdkTapjoyNotifier.EVENT_TYPE.AD_DID_OPEN.ordinal(),
						(byte)-1, MsdkTapjoyViewNotifier.FullScreenAdInterfacePointer, null, null);
			   }
			   
			   break;
		   }
		}
	}

}
