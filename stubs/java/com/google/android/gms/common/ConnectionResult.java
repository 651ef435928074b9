/*
 * Stand-in for Google Play services' connection result: success, or an error that may carry a
 * resolution (the sign-in activity).
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int INTERNAL_ERROR = 8;

	private final int m_errorCode;
	private final PendingIntent m_resolution;

	public ConnectionResult(int p_errorCode, PendingIntent p_resolution) {
		m_errorCode = p_errorCode;
		m_resolution = p_resolution;
	}

	public boolean isSuccess() {
		return m_errorCode == SUCCESS;
	}

	public int getErrorCode() {
		return m_errorCode;
	}

	public boolean hasResolution() {
		return m_resolution != null;
	}

	/**
	 * With no resolution this stub throws NullPointerException, while the Play services version
	 * returns without starting anything.
	 */
	public void startResolutionForResult(Activity p_activity, int p_requestCode) throws IntentSender.SendIntentException {
		p_activity.startIntentSenderForResult(m_resolution.getIntentSender(), p_requestCode, null, 0, 0, 0);
	}
}
