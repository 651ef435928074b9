package example;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ubisoft.mobile.mobileSDK.Utils;

import static org.robolectric.Shadows.shadowOf;

/** Starts the game activity under Robolectric and makes a bridge call as the native side would. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	@Test
	public void run() {
		Robolectric.buildActivity(GameActivity.class).setup();
		System.out.println("game activity JNI path: " + Utils.GetGameActivityJniPath());
		Utils.CppInUIThrd(0x1000L, 0x2000L);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
