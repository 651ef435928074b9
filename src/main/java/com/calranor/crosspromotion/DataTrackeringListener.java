package com.calranor.crosspromotion;

import java.util.HashMap;

/**
 * Implemented by the game to hear the cross-promotion events, for its analytics.
 */
public interface DataTrackeringListener {
	void onLogEvent(String event);

	void onLogEvent(String event, HashMap<String, String> parameters);
}
