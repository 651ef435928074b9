/*
 * Posts a local notification when a scheduled alarm broadcast arrives, reading the title, body,
 * sound and id extras that LocalPnManager.SchedulePn puts on the intent. On Android O and later it
 * first registers a channel, chosen by sound, because the builder needs a channel id. Tapping the
 * notification opens the app's launch activity with the same id attached, so that activity can
 * tell which notification opened it.
 */
package ubisoft.mobile.mobileSDK.localPN;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

/**
 * Target of the alarms set by LocalPnManager. onReceive posts the notification from the intent's
 * extras; tapping it opens the game's launch activity with the notification id.
 */
public class LocalPnReceiver extends BroadcastReceiver
{
	    private static final String TAG = "MobileSDKAPI";
	    private static final String CHANNEL_ID = "msdk_local_pn";

	    @Override
	    public void onReceive(Context p_context, Intent p_intent)
	    {
	    	// A missing id extra yields 0. The id is also the notification id, so a second alarm
	    	// with the same id replaces the posted notification instead of adding one.
	    	int id = p_intent.getIntExtra(LocalPnManager.MSDK_PN_ID, 0);
	    	Log.v(TAG, "LocalPnReceiver.onReceive(" + id + ")");
	    	NotificationManager manager = (NotificationManager) p_context.getSystemService(Context.NOTIFICATION_SERVICE);
	    	String sound = p_intent.getStringExtra(LocalPnManager.MSDK_PN_SOUND);
	    	Notification.Builder builder;
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
	    	{
	    		// a channel's sound is fixed once created: each sound gets its own channel
	    		NotificationChannel channel = new NotificationChannel(sound == null ? CHANNEL_ID : CHANNEL_ID + sound, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
	    		if (sound != null)
	    			channel.setSound(Uri.parse(sound), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
	    		manager.createNotificationChannel(channel);
	    		builder = new Notification.Builder(p_context, channel.getId());
	    	}
	    	else
	    	{
	    		builder = new Notification.Builder(p_context);
	    	}
	    	builder.setSmallIcon(p_context.getApplicationInfo().icon)
	    		.setContentTitle(p_intent.getStringExtra(LocalPnManager.MSDK_PN_TITLE))
	    		.setContentText(p_intent.getStringExtra(LocalPnManager.MSDK_PN_BODY))
	    		.setAutoCancel(true);
	    	// On Android O and later the channel's sound is the one that plays, so this call
	    	// matters only on older versions.
	    	if (sound != null)
	    		builder.setSound(Uri.parse(sound));

	    	Intent launch = p_context.getPackageManager().getLaunchIntentForPackage(p_context.getPackageName());
	    	if (launch != null)
	    	{
	    		launch.putExtra(LocalPnManager.MSDK_PN_ID, id);
	    		// The id is the request code, which gives each notification its own PendingIntent;
	    		// with one shared code, FLAG_UPDATE_CURRENT would overwrite the id extra in
	    		// earlier notifications' tap intents.
	    		builder.setContentIntent(PendingIntent.getActivity(p_context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT));
	    	}
	    	manager.notify(id, builder.getNotification());
	    }
}
