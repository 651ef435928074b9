/*
 * Checks the static Utils helpers under Robolectric: the stored game activity and its JNI class
 * path, the ad view attached to the window, asset copying, posting a native call to the UI thread,
 * and device details. setUp clears the static adLayout and sets a fresh activity, because both
 * persist across tests otherwise.
 */
package ubisoft.mobile.mobileSDK;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private Activity m_activity;

	@Before
	public void setUp() {
		NativeGame.clear();
		Utils.adLayout = null;
		m_activity = Robolectric.buildActivity(Activity.class).setup().get();
		Utils.SetGameActivity(m_activity);
	}

	@Test
	public void gameActivityAndItsJniPath() {
		assertSame(m_activity, Utils.GetGameActivity());
		// The JNI path is the activity's class name with slashes, so android.app.Activity gives
		// android/app/Activity; with no activity it is null.
		assertEquals("android/app/Activity", Utils.GetGameActivityJniPath());
		Utils.SetGameActivity(null);
		assertNull(Utils.GetGameActivityJniPath());
	}

	@Test
	public void adViewIsAttachedToTheWindowOnce() {
		ViewGroup root = (ViewGroup) m_activity.getWindow().getDecorView().getRootView();
		int children = root.getChildCount();
		// The first call adds a full-width layout to the window's root view; the second call
		// returns the same view and adds no child.
		ViewGroup adView = Utils.GetAdView();
		assertSame(root, adView.getParent());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, adView.getLayoutParams().width);
		assertSame(adView, Utils.GetAdView());
		assertEquals(children + 1, root.getChildCount());
	}

	@Test
	public void prepareFileCopiesAnAssetWithoutItsLeadingSlash() throws Exception {
		File dest = new File(m_activity.getFilesDir(), "level1.dat");
		// The leading slash is dropped to find the asset levels/level1.dat, whose content is
		// "level=7\n".
		Utils.PrepareFile("/levels/level1.dat", dest.getPath());
		assertEquals("level=7\n", new String(Files.readAllBytes(dest.toPath()), "UTF-8"));
	}

	@Test
	public void prepareFileOnlyLogsAMissingAsset() {
		File dest = new File(m_activity.getFilesDir(), "missing.dat");
		// A missing asset writes nothing and throws nothing.
		Utils.PrepareFile("levels/missing.dat", dest.getPath());
		assertFalse(dest.exists());
	}

	@Test
	public void cppFunctionRunsOnTheUiThread() {
		Utils.CppInUIThrd(1234L, 5678L);
		// The call is only posted, so nothing reaches native code until the main looper runs.
		assertNull(NativeGame.last("CallCppFunction"));
		shadowOf(Looper.getMainLooper()).idle();
		NativeGame.Call call = NativeGame.last("CallCppFunction");
		assertEquals(1234L, call.args[0]);
		assertEquals(5678L, call.args[1]);
	}

	@Test
	@Config(qualifiers = "mcc310-mnc260")
	public void deviceInformation() throws Exception {
		// Matches a yyyy-MM-dd HH:mm:ss timestamp.
		String dateTime = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";
		assertTrue(Utils.getDeviceDateTime().matches(dateTime));
		// A hardware address in hex, empty where no interface has one
		assertTrue(Utils.getDeviceMac().matches("([0-9a-f]{2})*"));
		// The mcc310-mnc260 qualifiers give MCC 310 and MNC 260.
		assertEquals("310", Utils.getMCC());
		assertEquals("260", Utils.getMNC());

		TelephonyManager telephony = (TelephonyManager) m_activity.getSystemService(Context.TELEPHONY_SERVICE);
		// An empty network country falls back to the default locale's country.
		shadowOf(telephony).setNetworkCountryIso("");
		assertEquals(Locale.getDefault().getCountry(), Utils.getCountry());
		shadowOf(telephony).setNetworkCountryIso("fr");
		assertEquals("fr", Utils.getCountry());

		String path = Utils.getExternalStoragePath();
		// The canonical external files directory, with a trailing slash.
		assertEquals(m_activity.getExternalFilesDir(null).getCanonicalPath() + "/", path);
	}
}
