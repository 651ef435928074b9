/*
 * Stand-in for a Google Play games achievement, as the server stand-in holds it.
 */
package com.google.android.gms.games.achievement;

import android.net.Uri;

public class Achievement {
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;

	private final String m_id;
	private final String m_name;
	private final int m_type;
	private final int m_totalSteps;
	private int m_state = STATE_REVEALED;
	private int m_currentSteps;

	public Achievement(String p_id, String p_name, int p_type, int p_totalSteps) {
		m_id = p_id;
		m_name = p_name;
		m_type = p_type;
		m_totalSteps = p_totalSteps;
	}

	public Achievement(Achievement p_other) {
		this(p_other.m_id, p_other.m_name, p_other.m_type, p_other.m_totalSteps);
		m_state = p_other.m_state;
		m_currentSteps = p_other.m_currentSteps;
	}

	public void unlock() {
		m_state = STATE_UNLOCKED;
	}

	public void increment(int p_steps) {
		m_currentSteps = Math.min(m_totalSteps, m_currentSteps + p_steps);
		if (m_currentSteps == m_totalSteps) {
			m_state = STATE_UNLOCKED;
		}
	}

	public String getAchievementId() {
		return m_id;
	}

	public String getName() {
		return m_name;
	}

	/**
	 * This stub gives the name as the description, while a real achievement has its own
	 * description text.
	 */
	public String getDescription() {
		return m_name;
	}

	public Uri getRevealedImageUri() {
		return null;
	}

	public int getType() {
		return m_type;
	}

	public int getState() {
		return m_state;
	}

	public int getCurrentSteps() {
		return m_currentSteps;
	}

	public int getTotalSteps() {
		return m_totalSteps;
	}
}
