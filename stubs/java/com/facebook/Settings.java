/*
 * Stand-in setting: the Graph server the Request and WebDialog stand-ins call. Tests and tries
 * point it at a server on this machine.
 */
package com.facebook;

public class Settings {
	private static String s_graphUrl = "https://graph.facebook.com";

	public static String getGraphUrl() {
		return s_graphUrl;
	}

	public static void setGraphUrl(String p_graphUrl) {
		s_graphUrl = p_graphUrl;
	}
}
