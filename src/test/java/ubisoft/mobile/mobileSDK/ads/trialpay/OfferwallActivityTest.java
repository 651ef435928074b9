/*
 * Robolectric tests for OfferwallActivity. Preload builds a static WebView for a device id and
 * loads the offer wall URL. StartActivity then launches the screen from the game activity
 * registered through Utils. Each outcome is expected to reach the game as an integer in the first
 * argument of the last AndroidTrialpayEventCallback call that NativeGame records: 1 on close, 2 on
 * show, 3 when the base page finishes and 4 on a load error. The tests read the static
 * m_offerWallWebView by reflection and reset m_deviceId the same way.
 */
package ubisoft.mobile.mobileSDK.ads.trialpay;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import ubisoft.mobile.mobileSDK.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfferwallActivityTest {
	/**
	 * Expected prefix of every loaded URL when Preload gets device-1; the checks use startsWith,
	 * so further query parameters may follow it.
	 */
	private static final String BASE = "https://www.trialpay.com/dispatch/Not_present_in_msdk?sid=device-1&appver=1.06r3";
	private Activity m_game;

	@Before
	public void setUp() {
		NativeGame.clear();
		// The field is static and would otherwise keep the id from an earlier test's Preload,
		// which the start-without-preload test must not see.
		ReflectionHelpers.setStaticField(OfferwallActivity.class, "m_deviceId", null);
		m_game = Robolectric.buildActivity(Activity.class).setup().get();
		// The tests seed settings on this activity's content resolver and TelephonyManager, and
		// they read the intents it starts.
		Utils.SetGameActivity(m_game);
	}

	private static WebView webView() {
		return ReflectionHelpers.getStaticField(OfferwallActivity.class, "m_offerWallWebView");
	}

	private static Object lastEvent() {
		return NativeGame.last("AndroidTrialpayEventCallback").args[0];
	}

	private OfferwallActivity open() {
		OfferwallActivity.Preload("device-1");
		OfferwallActivity.StartActivity();
		// StartActivity is expected to start an intent from the game activity, but Robolectric
		// does not run it. The test therefore builds OfferwallActivity from that intent and drives
		// it through setup itself.
		return Robolectric.buildActivity(OfferwallActivity.class, shadowOf(m_game).getNextStartedActivity()).setup().get();
	}

	@Test
	public void preloadReportsThePageOutcome() {
		OfferwallActivity.Preload("device-1");
		WebView page = webView();
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(BASE));
		// A finished load of a URL with tp_base_page=1 should report 3. The error with code -2
		// that follows should replace it with 4.
		shadowOf(page).getWebViewClient().onPageFinished(page, BASE + "&tp_base_page=1");
		assertEquals(3, lastEvent());
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", BASE);
		assertEquals(4, lastEvent());
	}

	@Test
	public void urlCarriesTheDeviceParametersItHas() {
		Settings.Secure.putString(m_game.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-1");
		shadowOf((TelephonyManager) m_game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei-1");
		OfferwallActivity.Preload("device-1");
		// With both ids present, androidid and then imei come straight after the base parameters.
		// With both null, neither name may appear at all.
		assertTrue(shadowOf(webView()).getLastLoadedUrl().startsWith(BASE + "&androidid=aid-1&imei=imei-1"));
		Settings.Secure.putString(m_game.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		shadowOf((TelephonyManager) m_game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		OfferwallActivity.Preload("device-1");
		String url = shadowOf(webView()).getLastLoadedUrl();
		assertFalse(url.contains("androidid") || url.contains("imei"));
	}

	@Test
	public void startWithoutPreloadOnlyWarns() {
		OfferwallActivity.StartActivity();
		assertNull(shadowOf(m_game).getNextStartedActivity());
	}

	@Test
	public void screenShowsTitleBarAndClosesOnTheBasePage() {
		OfferwallActivity offerwall = open();
		assertEquals(2, lastEvent());
		// The WebView's parent is expected to hold the title bar as child 0, with the title text
		// as its child 1 and the close button as child 2.
		ViewGroup titleBar = (ViewGroup) ((ViewGroup) webView().getParent()).getChildAt(0);
		assertEquals("Mobile SDK", ((TextView) titleBar.getChildAt(1)).getText().toString());
		Button close = (Button) titleBar.getChildAt(2);
		assertEquals("X", close.getText().toString());

		// Away from the base page, close should reload the base URL and keep the screen open. Only
		// on a tp_base_page=1 URL does it finish and report 1.
		webView().loadUrl("https://www.trialpay.com/offer/5");
		close.performClick();
		assertFalse(offerwall.isFinishing());
		assertTrue(shadowOf(webView()).getLastLoadedUrl().startsWith(BASE));
		webView().loadUrl(BASE + "&tp_base_page=1");
		close.performClick();
		assertTrue(offerwall.isFinishing());
		assertEquals(1, lastEvent());
	}

	@Test
	public void backKeyGoesBackThenCloses() {
		OfferwallActivity offerwall = open();
		shadowOf(webView()).setCanGoBack(true);
		// Cleared so the null check below proves that neither key press sent an event; otherwise
		// the 2 from opening would still be there.
		NativeGame.clear();
		// Volume up should be ignored. Back, while the page has history, should call goBack
		// exactly once.
		offerwall.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		offerwall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(webView()).getGoBackInvocations());
		assertNull(NativeGame.last("AndroidTrialpayEventCallback"));
		shadowOf(webView()).setCanGoBack(false);
		// With no history left, back should close the screen and report 1.
		offerwall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, lastEvent());

		WebView page = webView();
		// DeleteAd should detach the WebView from its layout and clear the static field.
		OfferwallActivity.DeleteAd();
		assertNull(page.getParent());
		assertNull(webView());
	}
}
