/*
 * Stand-in for Tapjoy's full-screen ad notifier interface; the host calls it as Tapjoy would.
 */
package com.tapjoy;

public interface TapjoyFullScreenAdNotifier {
	void getFullScreenAdResponse();

	void getFullScreenAdResponseFailed(int error);
}
