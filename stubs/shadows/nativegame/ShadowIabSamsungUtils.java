/*
 * Native side of IabSamsungUtils (stand-in): see NativeGame.
 */
package nativegame;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ubisoft.mobile.mobileSDK.Iab.Samsung.IabSamsungUtils;
import ubisoft.mobile.mobileSDK.Iab.Sku;

/**
 * The calls are only recorded, never passed to native code.
 */
@Implements(IabSamsungUtils.class)
public class ShadowIabSamsungUtils {
	@Implementation
	public static void SamsungInitCallback(String executable) {
		NativeGame.record("SamsungInitCallback", executable);
	}

	@Implementation
	public static void SamsungGetSkusCallback(int status, ArrayList<Sku> skus) {
		NativeGame.record("SamsungGetSkusCallback", status, skus);
	}

	@Implementation
	public static void SamsungBuyCallback(int BuyRequest, int result, Sku sku) {
		NativeGame.record("SamsungBuyCallback", BuyRequest, result, sku);
	}

	@Implementation
	public static void SamsungPurchasedSkusCallback(int status, ArrayList<Sku> skus) {
		NativeGame.record("SamsungPurchasedSkusCallback", status, skus);
	}
}
