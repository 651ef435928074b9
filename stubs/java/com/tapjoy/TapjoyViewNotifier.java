/*
 * Stand-in for Tapjoy's view notifier interface; the host calls it as Tapjoy would.
 */
package com.tapjoy;

public interface TapjoyViewNotifier {
	void viewWillClose(int viewType);

	void viewDidClose(int viewType);

	void viewWillOpen(int viewType);

	void viewDidOpen(int viewType);
}
