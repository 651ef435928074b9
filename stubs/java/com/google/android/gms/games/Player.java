/*
 * Stand-in for a Google Play games player.
 */
package com.google.android.gms.games;

public class Player {
	private final String m_playerId;

	public Player(String p_playerId) {
		m_playerId = p_playerId;
	}

	public String getPlayerId() {
		return m_playerId;
	}
}
