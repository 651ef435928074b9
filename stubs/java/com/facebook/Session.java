/*
 * Stand-in for Facebook's session (the sign-in service is not rebuilt). A session is CREATED, or
 * CREATED_TOKEN_LOADED when a token for its application id is cached. openForRead opens at once
 * from the cached token; otherwise it starts the login activity for result, whose OK result (with
 * "access_token") opens the session and a cancelled one fails it. requestNewPublishPermissions
 * also starts that activity: OK gives OPENED_TOKEN_UPDATED. Each change is told to the callbacks.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class Session {
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 64206;
	public static final String LOGIN_ACTION = "com.facebook.LOGIN";

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		private final Context m_context;
		private String m_applicationId;

		public Builder(Context p_context) {
			m_context = p_context;
		}

		public Builder setApplicationId(String p_applicationId) {
			m_applicationId = p_applicationId;
			return this;
		}

		public Session build() {
			return new Session(m_context, m_applicationId);
		}
	}

	public static class OpenRequest {
		final Activity m_activity;

		public OpenRequest(Activity p_activity) {
			m_activity = p_activity;
		}

		/**
		 * The behaviour is ignored here; Facebook's OpenRequest keeps it to choose between single
		 * sign-on and the web dialog.
		 */
		public OpenRequest setLoginBehavior(SessionLoginBehavior p_loginBehavior) {
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final Activity m_activity;
		final List<String> m_permissions;

		public NewPermissionsRequest(Activity p_activity, List<String> p_permissions) {
			m_activity = p_activity;
			m_permissions = p_permissions;
		}
	}

	private final SharedPreferences m_cache;
	private final String m_applicationId;
	private final List<StatusCallback> m_callbacks = new ArrayList<StatusCallback>();
	private SessionState m_state;
	private String m_accessToken;

	Session(Context p_context, String p_applicationId) {
		m_cache = p_context.getSharedPreferences("com.facebook.TokenCache", Context.MODE_PRIVATE);
		m_applicationId = p_applicationId;
		m_accessToken = m_cache.getString(p_applicationId, null);
		m_state = m_accessToken == null ? SessionState.CREATED : SessionState.CREATED_TOKEN_LOADED;
	}

	public SessionState getState() {
		return m_state;
	}

	public String getAccessToken() {
		return m_accessToken;
	}

	public synchronized void addCallback(StatusCallback p_callback) {
		if (!m_callbacks.contains(p_callback)) {
			m_callbacks.add(p_callback);
		}
	}

	public synchronized void removeCallback(StatusCallback p_callback) {
		m_callbacks.remove(p_callback);
	}

	public void openForRead(OpenRequest p_request) {
		// A session already open is not refused: any state other than CREATED_TOKEN_LOADED starts
		// the login again, where Facebook's Session throws UnsupportedOperationException.
		if (m_state == SessionState.CREATED_TOKEN_LOADED) {
			setState(SessionState.OPENED, null);
		} else {
			setState(SessionState.OPENING, null);
			login(p_request.m_activity, null);
		}
	}

	public void requestNewPublishPermissions(NewPermissionsRequest p_request) {
		// The state is not checked, so a session that is not open also starts the login.
		// Facebook's Session throws UnsupportedOperationException unless the session is open.
		login(p_request.m_activity, new ArrayList<String>(p_request.m_permissions));
	}

	public boolean onActivityResult(Activity p_activity, int p_requestCode, int p_resultCode, Intent p_data) {
		if (p_requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			return false;
		}
		boolean opened = m_state == SessionState.OPENED || m_state == SessionState.OPENED_TOKEN_UPDATED;
		if (p_resultCode == Activity.RESULT_OK && p_data != null && p_data.getStringExtra("access_token") != null) {
			m_accessToken = p_data.getStringExtra("access_token");
			m_cache.edit().putString(m_applicationId, m_accessToken).commit();
			setState(opened ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED, null);
		} else {
			setState(opened ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("login cancelled"));
		}
		return true;
	}

	public void closeAndClearTokenInformation() {
		m_cache.edit().remove(m_applicationId).commit();
		m_accessToken = null;
		setState(SessionState.CLOSED, null);
	}

	private void login(Activity p_activity, ArrayList<String> p_permissions) {
		Intent login = new Intent(LOGIN_ACTION).putExtra("app_id", m_applicationId).putStringArrayListExtra("permissions", p_permissions);
		p_activity.startActivityForResult(login, DEFAULT_AUTHORIZE_ACTIVITY_CODE);
	}

	private void setState(SessionState p_state, Exception p_exception) {
		m_state = p_state;
		List<StatusCallback> callbacks;
		synchronized (this) {
			callbacks = new ArrayList<StatusCallback>(m_callbacks);
		}
		for (StatusCallback callback : callbacks) {
			callback.call(this, p_state, p_exception);
		}
	}
}
