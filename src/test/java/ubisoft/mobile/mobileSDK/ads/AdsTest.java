/*
 * Checks the Flurry and Tapjoy ad glue under Robolectric. Fetching, displaying and removing ads
 * run on the main looper, so each step is followed by idle() before its assertions. Every outcome
 * is read as a call NativeGame recorded. Tapjoy callbacks carry an event code, a byte id, an
 * interface pointer, an optional text value and an optional view, and assertTapjoy compares all of
 * them.
 */
package ubisoft.mobile.mobileSDK.ads;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAds;

import java.util.Arrays;

import nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ubisoft.mobile.mobileSDK.MsdkFlurryAdListener;
import ubisoft.mobile.mobileSDK.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private Activity m_game;

	@Before
	public void setUp() {
		NativeGame.clear();
		m_game = Robolectric.buildActivity(Activity.class).setup().get();
		Utils.SetGameActivity(m_game);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Compares the whole argument list of the latest Tapjoy callback, so a missing or extra
	 * argument fails.
	 */
	private static void assertTapjoy(Object... p_args) {
		assertEquals(Arrays.asList(p_args), Arrays.asList(NativeGame.last("AndroidTapjoyCallback").args));
	}

	@Test
	public void flurryFetchesAndDisplaysAnAd() {
		MsdkFlurryAdListener listener = new MsdkFlurryAdListener();
		FlurryAds.setAdListener(listener);
		MsdkFlurryUtils.FlurryFetchAd(m_game, "splash", null, FlurryAdSize.FULLSCREEN);
		MsdkFlurryUtils.FlurryFetchAd(m_game, "", null, FlurryAdSize.FULLSCREEN);
		idle();
		// The splash fetch reports 1 and the fetch with an empty space name reports 0, in call
		// order.
		assertEquals("[AndroidFlurryCallback(splash, 1), AndroidFlurryCallback(, 0)]", NativeGame.calls().toString());

		NativeGame.clear();
		ViewGroup adView = Utils.GetAdView();
		int children = adView.getChildCount();
		MsdkFlurryAdListener.displayFlurryAd("splash", adView);
		idle();
		// After idle, the display has added one child to the ad view.
		assertEquals(children + 1, adView.getChildCount());
		listener.onAdClicked("splash");
		listener.onAdClosed("splash");
		// The display, click and close produce three events, in this order: 2, 0 and 1.
		assertEquals("[AndroidFlurryEventCallback(2, splash), AndroidFlurryEventCallback(0, splash), AndroidFlurryEventCallback(1, splash)]",
				NativeGame.calls().toString());
	}

	@Test
	public void tapjoyAdIsShownAndRemoved() {
		RelativeLayout parent = new RelativeLayout(m_game);
		View ad = new View(m_game);
		MsdkTapjoyUtils.TapjoyDisplayAd(parent, ad, 1, 99L);
		idle();
		assertSame(parent, ad.getParent());
		// With 1 as the third argument, the ad is aligned to the parent's top.
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
		// Display reports event 5 with id -1 and the pointer 99 that was passed.
		assertTapjoy(5, (byte) -1, 99L, null, null);

		MsdkTapjoyUtils.TapjoyRemoveAd(ad, 99L);
		idle();
		assertNull(ad.getParent());
		assertTapjoy(6, (byte) -1, 99L, null, null);
		NativeGame.clear();
		// Removing an ad that has no parent sends nothing.
		MsdkTapjoyUtils.TapjoyRemoveAd(ad, 99L);
		idle();
		assertEquals(0, NativeGame.calls().size());
	}

	@Test
	public void tapjoyNotifiersReachNative() {
		MsdkTapjoyNotifier notifier = new MsdkTapjoyNotifier((byte) 2, 77L);
		View banner = new View(m_game);
		notifier.getDisplayAdResponse(banner);
		// Banner success sends 2 with the view, banner failure sends 3, full-screen success sends
		// 0, and full-screen failure sends 1 with the error code as text "5".
		assertTapjoy(2, (byte) 2, 77L, null, banner);
		notifier.getDisplayAdResponseFailed("none");
		assertTapjoy(3, (byte) 2, 77L, null, null);
		notifier.getFullScreenAdResponse();
		assertTapjoy(0, (byte) 2, 77L, null, null);
		notifier.getFullScreenAdResponseFailed(5);
		assertTapjoy(1, (byte) 2, 77L, "5", null);

		MsdkTapjoyViewNotifier views = new MsdkTapjoyViewNotifier();
		MsdkTapjoyViewNotifier.OfferwallAdInterfacePointer = 0;
		MsdkTapjoyViewNotifier.FullScreenAdInterfacePointer = 12L;
		NativeGame.clear();
		// Type 0 reads OfferwallAdInterfacePointer, and with it at 0 nothing is sent; type 1
		// reports 5 with the full-screen pointer 12.
		views.viewDidOpen(0);
		assertEquals(0, NativeGame.calls().size());
		views.viewDidOpen(1);
		assertTapjoy(5, (byte) -1, 12L, null, null);
		MsdkTapjoyViewNotifier.OfferwallAdInterfacePointer = 11L;
		views.viewDidClose(0);
		assertTapjoy(7, (byte) -1, 11L, null, null);
		// Earned points report 4 with the count as text "30", using the offerwall pointer 11.
		new MsdkTapjoyVirtualCurrencyNotifier().earnedTapPoints(30);
		assertTapjoy(4, (byte) -1, 11L, "30", null);
	}
}
