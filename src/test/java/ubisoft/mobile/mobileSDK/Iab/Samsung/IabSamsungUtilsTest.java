/*
 * Exercises the Samsung in-app purchase helper under Robolectric, with an IapStandIn bound for the
 * iapService intent and holding four items in group1. Initialization first checks that the IAP
 * package resolves and is installed, and it completes on an activity result with request code
 * 1001. The initialize helper drives that step and returns the status of the init callback. Item
 * lists, purchases and the inbox are read from their native callbacks, and purchases complete
 * through onActivityResult with request code 1000 and an intent built by m_iap.
 */
package ubisoft.mobile.mobileSDK.Iab.Samsung;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;

import com.sec.android.iap.IapStandIn;

import java.util.List;

import nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ubisoft.mobile.mobileSDK.Iab.Sku;
import ubisoft.mobile.mobileSDK.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IabSamsungUtilsTest {
	private Activity m_game;
	private IapStandIn m_iap;

	@Before
	public void setUp() throws Exception {
		NativeGame.clear();
		m_game = Robolectric.buildActivity(Activity.class).setup().get();
		Utils.SetGameActivity(m_game);
		m_iap = new IapStandIn("group1");
		// The last argument is the item type code; the tests show 00 as consumable, 01 as managed,
		// 02 as subscription and 09 falling back to consumable.
		m_iap.addItem("1000001", "sku.gems", "Gems", "1.99", "EUR", "A bag of gems", "00");
		m_iap.addItem("1000002", "sku.level", "Level", "0.99", "USD", "A new level", "01");
		m_iap.addItem("1000003", "sku.vip", "VIP", "4.99", "USD", "A month of VIP", "02");
		m_iap.addItem("1000004", "sku.odd", "Odd", "1", "USD", "Unknown type", "09");
		// This only routes the binding; the package manager does not know the package yet, which
		// is what the first check in the init test reports.
		shadowOf((Application) m_game.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.sec.android.iap.service.iapService").setPackage("com.sec.android.iap"),
				new ComponentName("com.sec.android.iap", "IapService"), m_iap);
	}

	/**
	 * Clears NativeGame so await sees this initialization's callback, and answers the step that
	 * waits for request code 1001 with OK.
	 */
	private String initialize(String p_itemGroupId) {
		NativeGame.clear();
		IabSamsungUtils.Iab_Initialization(p_itemGroupId, 0);
		IabSamsungUtils.onActivityResult(1001, Activity.RESULT_OK, null);
		return (String) NativeGame.await("SamsungInitCallback").args[0];
	}

	private List<Sku> skus(String p_itemGroupId) {
		initialize(p_itemGroupId);
		IabSamsungUtils.Iab_AsynchGetSkus();
		NativeGame.Call call = NativeGame.await("SamsungGetSkusCallback");
		// A status other than 0 returns null, and the status stays readable through
		// NativeGame.last.
		return call.args[0].equals(0) ? (List<Sku>) call.args[1] : null;
	}

	@Test
	public void initializationChecksThePackageThenBindsTheService() {
		IabSamsungUtils.Iab_Initialization("group1", 0);
		// With no resolvable service, initialization fails with iab_not_installed.
		assertEquals("iab_not_installed", NativeGame.await("SamsungInitCallback").args[0]);

		ResolveInfo service = new ResolveInfo();
		service.serviceInfo = new ServiceInfo();
		service.serviceInfo.packageName = "com.sec.android.iap";
		service.serviceInfo.name = "IapService";
		shadowOf(m_game.getPackageManager()).addResolveInfoForIntent(new Intent("com.sec.android.iap.service.iapService"), service);
		PackageInfo iap = new PackageInfo();
		iap.packageName = "com.sec.android.iap";
		iap.signatures = new Signature[] { new Signature("0123456789abcdef") };
		shadowOf(m_game.getPackageManager()).installPackage(iap);
		IabSamsungUtils.Iab_Initialization("group1", 0);
		// With the service resolvable and the package installed carrying this signature, the check
		// reports iab_package_invalid.
		assertEquals("iab_package_invalid", NativeGame.await("SamsungInitCallback").args[0]);

		assertEquals("success", initialize("group1"));
		// A cancelled 1001 result reports fail.
		IabSamsungUtils.onActivityResult(1001, Activity.RESULT_CANCELED, null);
		assertEquals("fail", NativeGame.await("SamsungInitCallback").args[0]);
	}

	@Test
	public void itemListBecomesSkusWithTheirTypes() {
		List<Sku> skus = skus("group1");
		Sku gems = skus.get(0);
		assertEquals("sku.gems", gems.id);
		assertEquals("Gems", gems.title);
		assertEquals(1.99, gems.price, 0);
		assertEquals("EUR", gems.currency);
		// The formatted price joins the price and the currency code: 1.99 and EUR give "1.99EUR".
		assertEquals("1.99EUR", gems.formattedPrice);
		assertEquals("A bag of gems", gems.description);
		assertEquals(Sku.SkuType.Consumable, gems.type);
		assertEquals(Sku.SkuType.Managed, skus.get(1).type);
		assertEquals(Sku.SkuType.Subscription, skus.get(2).type);
		assertEquals(Sku.SkuType.Consumable, skus.get(3).type);
		// An unknown group makes the list call report -1, so skus returns null.
		assertNull(skus("unknown-group"));
		assertEquals(-1, NativeGame.last("SamsungGetSkusCallback").args[0]);
	}

	@Test
	public void purchaseStartsThePaymentScreenAndReportsItsResult() throws Exception {
		skus("group1");
		// Drops the activities started during initialization, so the next one is the payment
		// screen.
		shadowOf(m_game).clearNextStartedActivities();
		// An unknown sku returns -1 and starts nothing.
		assertEquals(-1, IabSamsungUtils.Iab_PurchaseSku((byte) 4, "sku.unknown"));
		assertNull(shadowOf(m_game).getNextStartedActivityForResult());
		assertEquals(0, IabSamsungUtils.Iab_PurchaseSku((byte) 4, "sku.gems"));
		ShadowActivity.IntentForResult payment = shadowOf(m_game).getNextStartedActivityForResult();
		assertEquals(1000, payment.requestCode);
		// The payment screen carries the store's item id 1000001, not the sku id.
		assertEquals("1000001", payment.intent.getStringExtra("ITEM_ID"));

		IabSamsungUtils.onActivityResult(1000, Activity.RESULT_OK, m_iap.purchase("1000001", "pay-1"));
		NativeGame.Call bought = NativeGame.await("SamsungBuyCallback");
		// Arguments are request id 4, status 0, and a Sku mapped back to sku.gems with the payment
		// id as its purchase token.
		assertEquals(4, bought.args[0]);
		assertEquals(0, bought.args[1]);
		assertEquals("sku.gems", ((Sku) bought.args[2]).id);
		assertEquals("pay-1", ((Sku) bought.args[2]).purchaseToken);
		NativeGame.clear();
		IabSamsungUtils.onActivityResult(1000, Activity.RESULT_CANCELED, null);
		// A cancelled payment reports status 1.
		assertEquals(1, NativeGame.await("SamsungBuyCallback").args[1]);
	}

	@Test
	public void purchasedSkusListsTheInbox() throws Exception {
		initialize("group1");
		// Bought directly through m_iap, and it still appears in the inbox list.
		m_iap.purchase("1000002", "pay-2");
		IabSamsungUtils.Iab_purchasedSkus();
		NativeGame.Call call = NativeGame.await("SamsungPurchasedSkusCallback");
		assertEquals(0, call.args[0]);
		assertEquals("sku.level", ((List<Sku>) call.args[1]).get(0).id);
	}

	@Test
	public void updateOpensTheProductPage() {
		IabSamsungUtils.UpdateVersionIAP();
		// The update opens the samsungapps product detail URI for the IAP package.
		assertEquals("samsungapps://ProductDetail/com.sec.android.iap", shadowOf(m_game).getNextStartedActivity().getDataString());
	}
}
