/*
 * Stand-in for Tapjoy's banner ad notifier interface; the host calls it as Tapjoy would.
 */
package com.tapjoy;

import android.view.View;

public interface TapjoyDisplayAdNotifier {
	void getDisplayAdResponse(View view);

	void getDisplayAdResponseFailed(String error);
}
