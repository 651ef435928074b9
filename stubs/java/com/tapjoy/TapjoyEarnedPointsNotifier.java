/*
 * Stand-in for Tapjoy's earned points notifier interface; the host calls it as Tapjoy would.
 */
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int amount);
}
