/*
 * Stand-in for Google Play games' achievement buffer: the achievements of one load.
 */
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public class AchievementBuffer implements Iterable<Achievement> {
	private final List<Achievement> m_achievements;

	public AchievementBuffer(List<Achievement> p_achievements) {
		m_achievements = p_achievements;
	}

	public Iterator<Achievement> iterator() {
		return m_achievements.iterator();
	}
}
