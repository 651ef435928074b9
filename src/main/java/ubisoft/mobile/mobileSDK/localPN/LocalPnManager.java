package ubisoft.mobile.mobileSDK.localPN;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import ubisoft.mobile.mobileSDK.Utils;

/**
 * Singleton that schedules and cancels local push notifications as AlarmManager alarms aimed at
 * LocalPnReceiver.
 */
public class LocalPnManager 
{
	
	enum MSDK_PN_TYPE
	{
		MSDK_RTC,//based on timer from unix epoch
		MSDK_ELAPSED_REALTIME// time relative to a moment you set the Alarm
	}
	public static final String MSDK_PN_TITLE = "msdk_pn_title";
	public static final String MSDK_PN_BODY = "msdk_pn_body";
	public static final String MSDK_PN_SOUND = "msdk_pn_sound";
	public static final String MSDK_PN_ID = "msdk_pn_id";
	private static LocalPnManager m_instance = null; 
	private Context m_context = null;
	
	private LocalPnManager(Context context)
	{
		m_context = context;
	}
	
	/**
	 * Only the first caller's context is kept. Contexts passed on later calls are ignored.
	 */
	public static LocalPnManager GetInstance(Context context)
	{
			if(m_instance == null)
			{
				m_instance = new LocalPnManager(context);
			}
			return m_instance;
	}
	
	// Cancel a scheduled PN - If there is no PN with the given parameters, this method has no effect
	// p_id - The id of the PN to be cancelled
	public boolean CancelPn(int p_id)
	{
		AlarmManager alarmManager = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
		// Must be built exactly as in SchedulePn. The data URI made from the id is what tells
		// PendingIntents apart, because extras are not compared when matching.
		Intent intent = new Intent(null, Uri.parse(Integer.toString(p_id)) ,m_context, LocalPnReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(m_context, 0, intent, 0);
		alarmManager.cancel(pi);
		// Always returns true, whether or not an alarm existed.
		return true;
	}
	
	// Id of the PN the game activity was launched with; null when it was not opened from a PN
	public Integer IsLaunchByPN()
	{
		Intent intent = Utils.GetGameActivity().getIntent();
		if(intent.hasExtra(MSDK_PN_ID))
			return intent.getIntExtra(MSDK_PN_ID, 0);
		return null;
	}
	
	// Schedule a PN to be sent at a certain time
	// p_id - The id of the PN to be scheduled
	// Type - MSDK_RTC: p_timestamp is a wall clock time in milliseconds since the unix epoch
	//        MSDK_ELAPSED_REALTIME: p_timestamp is a delay in milliseconds from now
	// p_title: title of the push notification
	// p_body: message for the push notification
	//p_sound (can be null): sound of the push notification
	public void SchedulePn(int p_id, MSDK_PN_TYPE Type, long p_timestamp, String p_title, String p_body, String p_sound)
	{
		AlarmManager alarmManager = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
		// The id in the data URI gives each id its own PendingIntent. Scheduling an id again
		// replaces its earlier alarm.
		Intent intent = new Intent(null, Uri.parse(Integer.toString(p_id)) ,m_context, LocalPnReceiver.class);
		if(p_title != null)
			intent.putExtra(MSDK_PN_TITLE, p_title);
		
		if(p_body != null)
			intent.putExtra(MSDK_PN_BODY, p_body);
		
		if(p_sound != null)
			intent.putExtra(MSDK_PN_SOUND, p_sound);
		
		intent.putExtra(MSDK_PN_ID, p_id);
		PendingIntent pi = PendingIntent.getBroadcast(m_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		long futureMillis = 0;
		// A null Type matches neither branch, so nothing is scheduled.
		if(Type == MSDK_PN_TYPE.MSDK_RTC)
		{
			// RTC does not wake the device. The alarm fires at the next wake-up after p_timestamp.
			alarmManager.set(AlarmManager.RTC, p_timestamp, pi);
		}
		else if (Type == MSDK_PN_TYPE.MSDK_ELAPSED_REALTIME)
		{
			// The delay is converted to an absolute elapsed-realtime value, which counts time
			// spent asleep. Example: p_timestamp 60000 at elapsedRealtime 1000000 gives 1060000,
			// one minute from now.
			futureMillis = p_timestamp + SystemClock.elapsedRealtime();
			alarmManager.set(AlarmManager.ELAPSED_REALTIME, futureMillis, pi);
		}
		
	}

}
