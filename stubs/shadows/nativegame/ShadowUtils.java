/*
 * Native side of Utils (stand-in): see NativeGame.
 */
package nativegame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ubisoft.mobile.mobileSDK.Utils;

/**
 * Robolectric routes this call here, where it only records both pointers through NativeGame.
 */
@Implements(Utils.class)
public class ShadowUtils {
	@Implementation
	public static void CallCppFunction(long functionPointer, long paramPointer) {
		NativeGame.record("CallCppFunction", functionPointer, paramPointer);
	}
}
