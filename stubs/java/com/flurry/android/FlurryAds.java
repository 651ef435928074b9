/*
 * Stand-in for Flurry's ad service (not rebuilt). fetchAd reports an ad received for any space but
 * an empty one; displayAd, when the listener allows it, shows a plain placeholder view in the
 * given ViewGroup and reports the ad opened.
 */
package com.flurry.android;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

public class FlurryAds {
	private static FlurryAdListener s_listener;

	public static void setAdListener(FlurryAdListener p_listener) {
		s_listener = p_listener;
	}

	public static void fetchAd(Context p_context, String p_adSpace, ViewGroup p_viewGroup, FlurryAdSize p_adSize) {
		if (p_adSpace == null || p_adSpace.length() == 0) {
			s_listener.spaceDidFailToReceiveAd(p_adSpace);
		} else {
			s_listener.spaceDidReceiveAd(p_adSpace);
		}
	}

	public static void displayAd(Context p_context, String p_adSpace, ViewGroup p_viewGroup) {
		if (!s_listener.shouldDisplayAd(p_adSpace, FlurryAdType.WEB_BANNER)) {
			return;
		}
		TextView placeholder = new TextView(p_context);
		placeholder.setText("Ad: " + p_adSpace);
		placeholder.setTextColor(Color.WHITE);
		placeholder.setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
		p_viewGroup.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		s_listener.onAdOpened(p_adSpace);
	}
}
