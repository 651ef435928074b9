/*
 * Stand-in for a Google+ person, as the server stand-in holds it.
 */
package com.google.android.gms.plus.model.people;

public class Person {
	public static class Image {
		public String getUrl() {
			return null;
		}
	}

	private final String m_id;
	private final String m_displayName;

	public Person(String p_id, String p_displayName) {
		m_id = p_id;
		m_displayName = p_displayName;
	}

	public String getId() {
		return m_id;
	}

	public String getDisplayName() {
		return m_displayName;
	}

	/**
	 * This and the getters below give fixed null or zero, not the person's data.
	 */
	public String getBirthday() {
		return null;
	}

	public int getGender() {
		return 0;
	}

	public String getLanguage() {
		return null;
	}

	public String getNickname() {
		return null;
	}

	public int getPlusOneCount() {
		return 0;
	}

	public String getUrl() {
		return null;
	}

	public Image getImage() {
		return null;
	}
}
