/*
 * Stand-in for a Graph request error, made from the server's error JSON: permission error codes
 * (10 and 200 to 299) fall in the PERMISSION category.
 */
package com.facebook;

public class FacebookRequestError {
	public enum Category {
		PERMISSION,
		OTHER
	}

	private final int m_errorCode;
	private final int m_subErrorCode;
	private final String m_errorMessage;

	public FacebookRequestError(int p_errorCode, int p_subErrorCode, String p_errorMessage) {
		m_errorCode = p_errorCode;
		m_subErrorCode = p_subErrorCode;
		m_errorMessage = p_errorMessage;
	}

	public int getErrorCode() {
		return m_errorCode;
	}

	public int getSubErrorCode() {
		return m_subErrorCode;
	}

	public String getErrorMessage() {
		return m_errorMessage;
	}

	public Category getCategory() {
		boolean permission = m_errorCode == 10 || (m_errorCode >= 200 && m_errorCode < 300);
		return permission ? Category.PERMISSION : Category.OTHER;
	}
}
