/*
 * Native side of IabGooglePlayUtils (stand-in): see NativeGame.
 */
package nativegame;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ubisoft.mobile.mobileSDK.Iab.GooglePlay.IabGooglePlayUtils;
import ubisoft.mobile.mobileSDK.Iab.Sku;

/**
 * Each callback is recorded with its arguments, never reaching native code.
 */
@Implements(IabGooglePlayUtils.class)
public class ShadowIabGooglePlayUtils {
	@Implementation
	public static void GooglePlayInitCallback(int p_error) {
		NativeGame.record("GooglePlayInitCallback", p_error);
	}

	@Implementation
	public static void GooglePlayGetSkusCallback(int p_error, ArrayList<Sku> p_skuList) {
		NativeGame.record("GooglePlayGetSkusCallback", p_error, p_skuList);
	}

	@Implementation
	public static void GooglePlayBuyCallback(int p_requestId, int p_error, Sku p_sku) {
		NativeGame.record("GooglePlayBuyCallback", p_requestId, p_error, p_sku);
	}

	@Implementation
	public static void GooglePlayConsumeCallback(int p_requestId, int p_error, String p_skuToken) {
		NativeGame.record("GooglePlayConsumeCallback", p_requestId, p_error, p_skuToken);
	}

	@Implementation
	public static void GooglePlayPurchasedSkusCallback(int p_error, ArrayList<Sku> p_skuList) {
		NativeGame.record("GooglePlayPurchasedSkusCallback", p_error, p_skuList);
	}
}
