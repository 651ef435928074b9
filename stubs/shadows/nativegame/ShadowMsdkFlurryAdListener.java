/*
 * Native side of MsdkFlurryAdListener (stand-in): see NativeGame.
 */
package nativegame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ubisoft.mobile.mobileSDK.MsdkFlurryAdListener;

/**
 * Instance methods, so Robolectric shadows each listener object's calls.
 */
@Implements(MsdkFlurryAdListener.class)
public class ShadowMsdkFlurryAdListener {
	@Implementation
	public void AndroidFlurryEventCallback(int eventType, String adSpace) {
		NativeGame.record("AndroidFlurryEventCallback", eventType, adSpace);
	}

	@Implementation
	public void AndroidFlurryCallback(String adSpace, int requestCode) {
		NativeGame.record("AndroidFlurryCallback", adSpace, requestCode);
	}
}
