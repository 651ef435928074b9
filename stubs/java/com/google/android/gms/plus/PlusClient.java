/*
 * Stand-in for Google+'s client, on the people of PlayServicesStandIn.
 */
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.PlayServicesStandIn;
import com.google.android.gms.common.StandInClient;
import com.google.android.gms.plus.model.people.PersonBuffer;

public class PlusClient extends StandInClient {
	public interface OnPeopleLoadedListener {
		void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken);
	}

	public PlusClient(Context p_context, ConnectionCallbacks p_callbacks, OnConnectionFailedListener p_failedListener) {
		super(p_context, p_callbacks, p_failedListener);
	}

	/**
	 * Answers before returning and ignores the collection and page token, giving all people in one
	 * page.
	 */
	public void loadVisiblePeople(OnPeopleLoadedListener p_listener, int p_collection, String p_pageToken) {
		if (PlayServicesStandIn.loadStatus == 0) {
			p_listener.onPeopleLoaded(new ConnectionResult(ConnectionResult.SUCCESS, null), new PersonBuffer(PlayServicesStandIn.people), null);
		} else {
			p_listener.onPeopleLoaded(new ConnectionResult(ConnectionResult.INTERNAL_ERROR, null), null, null);
		}
	}
}
