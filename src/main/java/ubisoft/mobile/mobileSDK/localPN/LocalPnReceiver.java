package ubisoft.mobile.mobileSDK.localPN;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the alarms set by LocalPnManager. onReceive leaves the intent and its extras unused.
 */
public class LocalPnReceiver extends BroadcastReceiver
{
	    @Override
	    public void onReceive(Context p_context, Intent p_intent)
	    {
	    }
}
