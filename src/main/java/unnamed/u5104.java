/*
 * Wraps PackageManager.getPackageInfo in a static call that passes the package name and flags
 * through unchanged.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Package look-up shared by the SDK's bridges.
 */
public class u5104 {
	public static PackageInfo getPackageInfo(PackageManager p_packageManager, String p_packageName, int p_flags)
			throws PackageManager.NameNotFoundException {
		return p_packageManager.getPackageInfo(p_packageName, p_flags);
	}
}
