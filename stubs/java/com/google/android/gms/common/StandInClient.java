/*
 * Connection part shared by the GamesClient and PlusClient stand-ins: connect() succeeds when the
 * user signed in before (PlayServicesStandIn), else fails with the sign-in resolution.
 */
package com.google.android.gms.common;

import android.content.Context;

public abstract class StandInClient implements GooglePlayServicesClient {
	protected final Context m_context;
	private final ConnectionCallbacks m_callbacks;
	private final OnConnectionFailedListener m_failedListener;
	private boolean m_connected;

	protected StandInClient(Context p_context, ConnectionCallbacks p_callbacks, OnConnectionFailedListener p_failedListener) {
		m_context = p_context;
		m_callbacks = p_callbacks;
		m_failedListener = p_failedListener;
	}

	public void connect() {
		ConnectionResult result = PlayServicesStandIn.connectionResult(m_context);
		m_connected = result.isSuccess();
		if (m_connected) {
			m_callbacks.onConnected(null);
		} else {
			m_failedListener.onConnectionFailed(result);
		}
	}

	public void disconnect() {
		m_connected = false;
		m_callbacks.onDisconnected();
	}

	public boolean isConnected() {
		return m_connected;
	}
}
