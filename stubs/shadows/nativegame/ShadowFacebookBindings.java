/*
 * Native side of FacebookBindings (stand-in): see NativeGame.
 */
package nativegame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ubisoft.mobile.mobileSDK.FacebookBindings;

/**
 * Each method only records its call, so requestId is kept boxed as a Byte and must be compared
 * with a Byte.
 */
@Implements(FacebookBindings.class)
public class ShadowFacebookBindings {
	@Implementation
	public static void InitEnv() {
		NativeGame.record("InitEnv");
	}

	@Implementation
	public static void FacebookCallback(String result, byte requestId, String appId, String token, boolean autoconnect) {
		NativeGame.record("FacebookCallback", result, requestId, appId, token, autoconnect);
	}

	@Implementation
	public static void FacebookInviteCallback(byte requestId, int result) {
		NativeGame.record("FacebookInviteCallback", requestId, result);
	}

	@Implementation
	public static void FacebookRequestDialogCallback(byte requestId, int result) {
		NativeGame.record("FacebookRequestDialogCallback", requestId, result);
	}

	@Implementation
	public static void GraphAPICallback(boolean result, String data, byte requestId) {
		NativeGame.record("GraphAPICallback", result, data, requestId);
	}
}
