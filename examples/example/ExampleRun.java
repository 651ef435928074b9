package example;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ubisoft.mobile.mobileSDK.Iab.GooglePlay.IabGooglePlayUtils;
import ubisoft.mobile.mobileSDK.Utils;

import static org.robolectric.Shadows.shadowOf;

/** Starts the game activity under Robolectric and makes a bridge call as the native side would. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	@Test
	public void run() throws Exception {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The device's Play store: the store stand-in answers the billing service's BIND intent.
		StoreStandIn store = new StoreStandIn(game);
		store.addProduct("gold_1000", "inapp", "Gold", "1000 gold", "$0.99");
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingService"), store);
		// No Samsung store on this device: its IAP service can't be bound.
		shadowOf(game.getApplication()).declareActionUnbindable("com.sec.android.iap.service.iapService");
		System.out.println("game activity JNI path: " + Utils.GetGameActivityJniPath());
		Utils.CppInUIThrd(0x1000L, 0x2000L);
		IabGooglePlayUtils.Iab_Initialization();
		shadowOf(Looper.getMainLooper()).idle();
		// A paid purchase whose result the store screen hands back to the game activity.
		IabGooglePlayUtils.Iab_PurchaseSku(7, "gold_1000", "inapp");
		game.onActivityResult(1001, Activity.RESULT_OK, store.purchase("gold_1000", "order-1"));
	}
}
