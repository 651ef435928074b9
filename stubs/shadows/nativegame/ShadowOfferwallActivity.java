/*
 * Native side of OfferwallActivity (stand-in): see NativeGame.
 */
package nativegame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import ubisoft.mobile.mobileSDK.ads.trialpay.OfferwallActivity;

/**
 * Robolectric routes this callback here, where it only records the event id through NativeGame.
 */
@Implements(OfferwallActivity.class)
public class ShadowOfferwallActivity extends ShadowActivity {
	@Implementation
	public static void AndroidTrialpayEventCallback(int eventId) {
		NativeGame.record("AndroidTrialpayEventCallback", eventId);
	}
}
