/*
 * Native side of MsdkTapjoyUtils (stand-in): see NativeGame.
 */
package nativegame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ubisoft.mobile.mobileSDK.ads.MsdkTapjoyUtils;

/**
 * The pointer is only recorded, never used.
 */
@Implements(MsdkTapjoyUtils.class)
public class ShadowMsdkTapjoyUtils {
	@Implementation
	public static void AndroidTapjoyCallback(int p_status, byte p_adIndex, long p_adInterfacePointer, String p_key, Object p_adView) {
		NativeGame.record("AndroidTapjoyCallback", p_status, p_adIndex, p_adInterfacePointer, p_key, p_adView);
	}
}
