/*
 * Stand-in for Google's game server and sign-in service, in memory: whether the user signed in
 * (consented) before, the player, the achievements, the people and the scores the host gives it.
 * Clients connect when the user signed in before; otherwise they fail with a resolution that
 * starts a sign-in activity, where signIn() stands for the user signing in.
 */
package com.google.android.gms.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayServicesStandIn {
	public static boolean signedIn;
	public static Player player;
	public static final List<Achievement> achievements = new ArrayList<Achievement>();
	public static final List<Person> people = new ArrayList<Person>();
	public static final Map<String, Long> scores = new HashMap<String, Long>();
	/** Status every load answers with; 0 means loads succeed. */
	public static int loadStatus;

	public static void reset() {
		signedIn = false;
		player = null;
		achievements.clear();
		people.clear();
		scores.clear();
		loadStatus = 0;
	}

	/** The user signs in on the sign-in activity. */
	public static void signIn(Player p_player) {
		signedIn = true;
		player = p_player;
	}

	static ConnectionResult connectionResult(Context p_context) {
		if (signedIn) {
			return new ConnectionResult(ConnectionResult.SUCCESS, null);
		}
		Intent signIn = new Intent("com.google.android.gms.SIGN_IN");
		return new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, PendingIntent.getActivity(p_context, 0, signIn, 0));
	}
}
