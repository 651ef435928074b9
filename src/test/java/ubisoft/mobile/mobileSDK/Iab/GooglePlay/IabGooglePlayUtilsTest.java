/*
 * Exercises the Google Play billing helper under Robolectric, with a StoreStandIn bound as the
 * service for the com.android.vending BIND intent and seeded with two inapp products. setUp resets
 * the static mService, binds through Iab_Initialization and waits for an init callback of 0, so
 * each test starts connected. Purchases are finished by taking the result intent the store builds
 * and passing it to Iab_onActivityResult with request code 1001. Every outcome is read from the
 * native callback that NativeGame recorded.
 */
package ubisoft.mobile.mobileSDK.Iab.GooglePlay;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StoreStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nativegame.NativeGame;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowApplication;

import ubisoft.mobile.mobileSDK.Iab.IabUtils;
import ubisoft.mobile.mobileSDK.Iab.Sku;
import ubisoft.mobile.mobileSDK.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IabGooglePlayUtilsTest {
	private Activity m_activity;
	private StoreStandIn m_store;
	private ShadowApplication m_host;

	@Before
	public void setUp() throws Exception {
		NativeGame.clear();
		// mService is static, so without this reset a value from an earlier test would remain.
		IabGooglePlayUtils.mService = null;
		m_activity = Robolectric.buildActivity(Activity.class).setup().get();
		Utils.SetGameActivity(m_activity);
		m_store = new StoreStandIn(m_activity);
		m_store.addProduct("gems", "inapp", "Gems", "A bag of gems", "€1,99");
		m_store.addProduct("coins", "inapp", "Coins", "A pile of coins", "$4.99");
		m_host = shadowOf((Application) m_activity.getApplicationContext());
		// Makes Robolectric route bindService for this package-qualified intent to m_store.
		m_host.setComponentNameAndServiceForBindServiceForIntent(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingService"), m_store);
		IabGooglePlayUtils.Iab_Initialization();
		assertEquals(0, NativeGame.await("GooglePlayInitCallback").args[0]);
	}

	/**
	 * Completes a purchase as if the purchase screen had returned OK with p_result, then returns
	 * the Sku passed as the callback's third argument.
	 */
	private Sku bought(Intent p_result) {
		IabGooglePlayUtils.Iab_onActivityResult(1001, Activity.RESULT_OK, p_result);
		return (Sku) NativeGame.await("GooglePlayBuyCallback").args[2];
	}

	@Test
	public void initializationBindsOnce() throws Exception {
		IabGooglePlayUtils.Iab_Initialization();
		// A second initialization still leaves only one bound connection.
		assertEquals(1, m_host.getBoundServiceConnections().size());
	}

	@Test
	public void skusCarryPriceAndCurrency() {
		// "unknown" is not in the store, so two skus come back, in the order requested.
		IabGooglePlayUtils.Iab_AsynchGetSkus(new ArrayList<String>(Arrays.asList("gems", "coins", "unknown")));
		NativeGame.Call call = NativeGame.await("GooglePlayGetSkusCallback");
		assertEquals(0, call.args[0]);
		List<Sku> skus = (List<Sku>) call.args[1];
		assertEquals(2, skus.size());
		Sku gems = skus.get(0);
		assertEquals("gems", gems.id);
		assertEquals("Gems", gems.title);
		assertEquals("A bag of gems", gems.description);
		assertEquals(Sku.SkuType.Managed, gems.type);
		assertEquals("€1,99", gems.formattedPrice);
		// The price is parsed from the formatted string: "€1,99" gives 1.99, with the comma read
		// as a decimal separator and "€" as the currency.
		assertEquals(1.99, gems.price, 0);
		assertEquals("€", gems.currency);
		assertEquals(4.99, skus.get(1).price, 0);
		assertEquals("$", skus.get(1).currency);
	}

	@Test
	public void purchaseFlowReportsTheBoughtSku() throws Exception {
		// 0 means the purchase screen was launched, and the launch uses request code 1001.
		assertEquals(0, IabGooglePlayUtils.Iab_PurchaseSku(5, "gems", "inapp"));
		assertEquals(1001, shadowOf(m_activity).getLastIntentSenderRequest().requestCode);
		Intent result = m_store.purchase("gems", "order-1");
		Sku sku = bought(result);
		assertEquals("gems", sku.id);
		assertEquals("token-order-1", sku.purchaseToken);
		assertEquals("order-1", sku.orderId);
		assertEquals("unsigned:order-1", sku.signature);
		// The full purchase data from the result intent is kept unchanged as the receipt, while
		// the token, order id and signature come from the store's answer.
		assertEquals(result.getStringExtra("INAPP_PURCHASE_DATA"), sku.completeReceipt);
		assertEquals(0, IabGooglePlayUtils.Iab_PurchaseSku(7, "coins", "inapp"));
		// Reads the product id back out of the pending intent the second purchase launched, which
		// shows the coins request reached the store.
		PendingIntent screen = ((RoboIntentSender) shadowOf(m_activity).getLastIntentSenderRequest().intentSender).getPendingIntent();
		Sku second = bought(m_store.purchase(shadowOf(screen).getSavedIntent().getStringExtra("productId"), "order-4"));
		assertEquals("coins", second.id);
		// Request id 7 passed to Iab_PurchaseSku comes back as the receipt's developerPayload.
		assertEquals("7", new JSONObject(second.completeReceipt).getString("developerPayload"));

		NativeGame.clear();
		IabGooglePlayUtils.Iab_onActivityResult(1001, Activity.RESULT_CANCELED, result);
		// A cancelled result, and below an OK result with no data, both report -2 as the second
		// argument.
		assertEquals(-2, NativeGame.await("GooglePlayBuyCallback").args[1]);
		NativeGame.clear();
		IabGooglePlayUtils.Iab_onActivityResult(1001, Activity.RESULT_OK, null);
		assertEquals(-2, NativeGame.await("GooglePlayBuyCallback").args[1]);
		// For an unknown product the store's error code is returned directly, and no screen is
		// awaited.
		assertEquals(StoreStandIn.RESULT_ITEM_UNAVAILABLE, IabGooglePlayUtils.Iab_PurchaseSku(6, "unknown", "inapp"));
	}

	@Test
	public void consumeAnswersForOwnedAndUnknownTokens() throws Exception {
		String token = bought(m_store.purchase("gems", "order-2")).purchaseToken;
		IabGooglePlayUtils.Iab_consumeSku(3, token);
		// Arguments are the request id, 0 for success and the consumed token; consuming the same
		// token again gives the store's not-owned code.
		assertEquals(Arrays.asList(3, 0, token), Arrays.asList(NativeGame.await("GooglePlayConsumeCallback").args));
		NativeGame.clear();
		IabGooglePlayUtils.Iab_consumeSku(3, token);
		assertEquals(StoreStandIn.RESULT_ITEM_NOT_OWNED, NativeGame.await("GooglePlayConsumeCallback").args[1]);
	}

	@Test
	public void purchasedSkusListsWhatIsOwned() throws Exception {
		// Bought directly in the store, not through the helper; it is still listed because the
		// helper asks the store for owned items.
		m_store.purchase("coins", "order-3");
		IabGooglePlayUtils.Iab_purchasedSkus();
		NativeGame.Call call = NativeGame.await("GooglePlayPurchasedSkusCallback");
		assertEquals(0, call.args[0]);
		List<Sku> owned = (List<Sku>) call.args[1];
		assertEquals(1, owned.size());
		assertEquals("coins", owned.get(0).id);
		assertEquals("token-order-3", owned.get(0).purchaseToken);
	}

	@Test
	public void quitUnbinds() {
		IabGooglePlayUtils.IabOnQuit();
		// Quitting unbinds the static connection and clears mService.
		assertTrue(m_host.getUnboundServiceConnections().contains(IabGooglePlayUtils.mServiceConn));
		assertNull(IabGooglePlayUtils.mService);
	}

	@Test
	public void priceAndCurrencyParsing() {
		assertEquals(1.99, IabUtils.findPrice("€1,99"), 0);
		assertEquals("€", IabUtils.findCurrency("€1,99"));
		assertEquals(4.99, IabUtils.findPrice("$4.99"), 0);
		assertEquals("$", IabUtils.findCurrency("$4.99"));
		// Text without a number gives NaN rather than throwing.
		assertTrue(Double.isNaN(IabUtils.findPrice("free")));
	}
}
