/*
 * Stand-in for Google Play games' client, on the in-memory server of PlayServicesStandIn.
 */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.common.PlayServicesStandIn;
import com.google.android.gms.common.StandInClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;

import java.util.ArrayList;
import java.util.List;

public class GamesClient extends StandInClient {
	public static final int STATUS_OK = 0;

	public GamesClient(Context p_context, ConnectionCallbacks p_callbacks, OnConnectionFailedListener p_failedListener) {
		super(p_context, p_callbacks, p_failedListener);
	}

	public Player getCurrentPlayer() {
		return isConnected() ? PlayServicesStandIn.player : null;
	}

	/**
	 * The listener runs before this returns, while the Play services client delivers results
	 * later.
	 */
	public void loadAchievements(OnAchievementsLoadedListener p_listener, boolean p_forceReload) {
		List<Achievement> copies = new ArrayList<Achievement>();
		for (Achievement achievement : PlayServicesStandIn.achievements) {
			copies.add(new Achievement(achievement));
		}
		boolean ok = PlayServicesStandIn.loadStatus == STATUS_OK;
		p_listener.onAchievementsLoaded(PlayServicesStandIn.loadStatus, ok ? new AchievementBuffer(copies) : null);
	}

	public void unlockAchievement(String p_id) {
		find(p_id).unlock();
	}

	public void incrementAchievement(String p_id, int p_numSteps) {
		find(p_id).increment(p_numSteps);
	}

	public void submitScore(String p_leaderboardId, long p_score) {
		PlayServicesStandIn.scores.put(p_leaderboardId, p_score);
	}

	/** Signs the user out: the next connection needs the sign-in activity again. */
	public void signOut() {
		PlayServicesStandIn.signedIn = false;
	}

	private static Achievement find(String p_id) {
		for (Achievement achievement : PlayServicesStandIn.achievements) {
			if (achievement.getAchievementId().equals(p_id)) {
				return achievement;
			}
		}
		// An unknown id throws here, while the Play services client passes the call to the server.
		throw new IllegalArgumentException("unknown achievement " + p_id);
	}
}
