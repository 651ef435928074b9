/*
 * Tracks one sign-in at a time across the clients that setup creates. connect starts every created
 * client, onConnected counts connections until all are up, and onConnectionFailed ends the
 * attempt, sometimes by opening a resolution screen. The m_signingIn flag gates these callbacks,
 * so callbacks that arrive after success, failure or onStop are ignored. setup must run before
 * onStart or beginUserInitiatedSignIn, because the callbacks call the listener that setup stores.
 */
package ubisoft.mobile.mobileSDK.social.GameServices;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.plus.PlusClient;

/**
 * Signs the game in to Google Play game services with the clients it asks for, and tells its
 * listener once per sign-in whether it succeeded. A silent sign-in (onStart) only connects when
 * the user consented before; a user-initiated one may start the sign-in activity, whose result
 * comes back through onActivityResult.
 */
public class MsdkGameHelper implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener
{
	public interface GameHelperListener
	{
		void onSignInFailed();

		void onSignInSucceeded();
	}

	/**
	 * Bit flags for setup's client mask: CLIENT_GAMES | CLIENT_PLUS, which is 0x3, asks for both
	 * clients.
	 */
	public static final int CLIENT_GAMES = 0x1;
	public static final int CLIENT_PLUS = 0x2;
	/**
	 * Request code of the resolution screen. onActivityResult ignores results that carry any other
	 * code.
	 */
	static final int RC_RESOLVE = 9001;
	private static final String TAG = "MsdkGameHelper";

	private Activity m_activity;
	private GameHelperListener m_listener = null;
	private GamesClient m_gamesClient = null;
	private PlusClient m_plusClient = null;
	private boolean m_debugLog = false;
	private boolean m_userInitiated = false;
	// True while a sign-in waits for its clients; the listener hears its outcome once
	private boolean m_signingIn = false;
	private int m_connectedClients = 0;

	public MsdkGameHelper(Activity p_activity)
	{
		m_activity = p_activity;
	}

	public void enableDebugLog(boolean p_enabled)
	{
		m_debugLog = p_enabled;
	}

	/**
	 * Each bit set in p_clientsToUse creates that client, with this helper as both its connection
	 * callback and its failure callback. A client whose bit is clear stays as it was.
	 */
	public void setup(GameHelperListener p_listener, int p_clientsToUse, String... p_additionalScopes)
	{
		m_listener = p_listener;
		if ((p_clientsToUse & CLIENT_GAMES) != 0)
		{
			m_gamesClient = new GamesClient(m_activity, this, this);
		}
		if ((p_clientsToUse & CLIENT_PLUS) != 0)
		{
			m_plusClient = new PlusClient(m_activity, this, this);
		}
		debugLog("setup: games " + (m_gamesClient != null) + ", plus " + (m_plusClient != null));
	}

	public GamesClient getGamesClient()
	{
		return m_gamesClient;
	}

	public PlusClient getPlusClient()
	{
		return m_plusClient;
	}

	// Signs in silently: succeeds only when the user consented before, and never shows a screen
	public void onStart(Activity p_activity)
	{
		// The activity is replaced so that a later resolution screen starts from the current
		// activity.
		m_activity = p_activity;
		m_userInitiated = false;
		connect();
	}

	public void beginUserInitiatedSignIn()
	{
		m_userInitiated = true;
		connect();
	}

	public void onActivityResult(int p_requestCode, int p_responseCode, Intent p_intent)
	{
		if (p_requestCode != RC_RESOLVE)
		{
			return;
		}
		debugLog("onActivityResult: sign-in activity answered " + p_responseCode);
		if (p_responseCode == Activity.RESULT_OK)
		{
			// The retry counts as not user-initiated, so a second failure reports onSignInFailed
			// instead of opening the screen again.
			m_userInitiated = false;
			connect();
		}
		else
		{
			m_listener.onSignInFailed();
		}
	}

	public void onStop()
	{
		// Clearing the flag first makes the helper ignore any callback from a connection that is
		// still pending.
		m_signingIn = false;
		disconnect();
	}

	public void signOut()
	{
		if (m_gamesClient != null && m_gamesClient.isConnected())
		{
			m_gamesClient.signOut();
		}
		onStop();
	}

	private void connect()
	{
		m_signingIn = true;
		// The count restarts for each sign-in, so onConnected counts only this attempt's
		// connections.
		m_connectedClients = 0;
		if (m_gamesClient != null)
		{
			m_gamesClient.connect();
		}
		// The flag is checked again because a games-client failure reported during its connect()
		// would already have ended the sign-in.
		if (m_signingIn && m_plusClient != null)
		{
			m_plusClient.connect();
		}
	}

	private void disconnect()
	{
		if (m_gamesClient != null && m_gamesClient.isConnected())
		{
			m_gamesClient.disconnect();
		}
		if (m_plusClient != null && m_plusClient.isConnected())
		{
			m_plusClient.disconnect();
		}
	}

	@Override
	public void onConnected(Bundle p_connectionHint)
	{
		// Success needs one onConnected per created client. With both clients created, clients is
		// 2 and the listener hears only on the second call.
		int clients = (m_gamesClient != null ? 1 : 0) + (m_plusClient != null ? 1 : 0);
		if (m_signingIn && ++m_connectedClients == clients)
		{
			m_signingIn = false;
			debugLog("onConnected: signed in");
			m_listener.onSignInSucceeded();
		}
	}

	@Override
	public void onDisconnected()
	{
		debugLog("onDisconnected");
	}

	@Override
	public void onConnectionFailed(ConnectionResult p_result)
	{
		// A failure that arrives outside a sign-in, or after this sign-in has already ended, is
		// dropped.
		if (!m_signingIn)
		{
			return;
		}
		m_signingIn = false;
		debugLog("onConnectionFailed: " + p_result.getErrorCode());
		disconnect();
		// Only a user-initiated sign-in may show the resolution screen. Its answer comes back
		// through onActivityResult with RC_RESOLVE, so no outcome is reported here.
		if (m_userInitiated && p_result.hasResolution())
		{
			try
			{
				p_result.startResolutionForResult(m_activity, RC_RESOLVE);
				return;
			}
			catch (IntentSender.SendIntentException e)
			{
				// If the screen can't start, control falls through to report the failure.
				Log.e(TAG, "Can't start the sign-in activity: " + e.getMessage());
			}
		}
		m_listener.onSignInFailed();
	}

	private void debugLog(String p_message)
	{
		if (m_debugLog)
		{
			Log.d(TAG, p_message);
		}
	}
}
