/*
 * Robolectric tests for LocalPnManager. It is expected to turn each local notification into an
 * AlarmManager alarm keyed by id, and LocalPnReceiver shows the notification when that alarm
 * fires. The alarms helper reads Robolectric's record of scheduled alarms, so scheduling is
 * checked without waiting for real time. setUp clears the static m_instance by reflection, so
 * every test gets a fresh manager from GetInstance on the application context. The last test
 * follows a shown notification's tap intent into a new game activity to check IsLaunchByPN.
 */
package ubisoft.mobile.mobileSDK.localPN;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import ubisoft.mobile.mobileSDK.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalPnManagerTest {
	private Context m_context;
	private LocalPnManager m_manager;

	@Before
	public void setUp() {
		ReflectionHelpers.setStaticField(LocalPnManager.class, "m_instance", null);
		m_context = RuntimeEnvironment.getApplication();
		m_manager = LocalPnManager.GetInstance(m_context);
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void scheduledAlarmsFireAndShowTheNotification() throws Exception {
		// Scheduling an id again should replace its alarm, not add one. These four calls use only
		// ids 7 and 8, so two alarms must remain.
		m_manager.SchedulePn(7, LocalPnManager.MSDK_PN_TYPE.MSDK_RTC, 1893456000000L, "Energy", "Your energy is full", null);
		m_manager.SchedulePn(7, LocalPnManager.MSDK_PN_TYPE.MSDK_RTC, 1893456000000L, "Energy", "Your energy is full", null);
		m_manager.SchedulePn(8, LocalPnManager.MSDK_PN_TYPE.MSDK_ELAPSED_REALTIME, 120000L, "Old text", "first version", null);
		// This later schedule for id 8 has a shorter delay and a sound, and the checks below
		// expect these values to have won.
		m_manager.SchedulePn(8, LocalPnManager.MSDK_PN_TYPE.MSDK_ELAPSED_REALTIME, 60000L, "Chest", "A chest is waiting", "content://sounds/chest");
		List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
		assertEquals(2, alarms.size());
		// Robolectric's clock does not advance by itself, so this equals the time at scheduling.
		// The elapsed alarm should then be at now + 60000, while the RTC time 1893456000000 stays
		// absolute.
		long now = SystemClock.elapsedRealtime();
		ShadowAlarmManager.ScheduledAlarm elapsed = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			if (alarm.getType() == AlarmManager.RTC) {
				assertEquals(1893456000000L, alarm.getTriggerAtMs());
			} else {
				assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
				assertEquals(now + 60000L, alarm.getTriggerAtMs());
				elapsed = alarm;
			}
		}

		// Sending the alarm's PendingIntent and idling the main looper delivers its broadcast to
		// the receiver, which is expected to post notification 8.
		elapsed.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getNotification(8);
		assertEquals("Chest", shadowOf(shown).getContentTitle());
		assertEquals("A chest is waiting", shadowOf(shown).getContentText());
		assertEquals("content://sounds/chest", shown.sound.toString());
		// The sound is checked on the channel too, because from Android 8 the channel's sound is
		// the one that plays.
		assertEquals("content://sounds/chest", notifications.getNotificationChannel(shown.getChannelId()).getSound().toString());
	}

	@Test
	public void cancelRemovesTheScheduledAlarm() {
		m_manager.SchedulePn(3, LocalPnManager.MSDK_PN_TYPE.MSDK_ELAPSED_REALTIME, 1000L, "t", "b", null);
		m_manager.SchedulePn(4, LocalPnManager.MSDK_PN_TYPE.MSDK_ELAPSED_REALTIME, 1000L, "t", "b", null);
		// CancelPn should return true for a scheduled id and remove only that alarm. The one left
		// carries its id 4 as intent data.
		assertTrue(m_manager.CancelPn(3));
		List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
		assertEquals(1, alarms.size());
		assertEquals("4", shadowOf(alarms.get(0).operation).getSavedIntent().getData().toString());
	}

	@Test
	public void nullTypeSchedulesNothing() {
		// A null type should schedule nothing rather than fail.
		m_manager.SchedulePn(5, null, 1000L, "t", "b", null);
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void gameOpenedFromTheNotificationGetsItsId() throws Exception {
		// A launcher entry for this package is registered so that the tap intent the receiver
		// builds can resolve to the game's main activity.
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = m_context.getPackageName();
		launcher.activityInfo.name = Activity.class.getName();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(m_context.getPackageName());
		shadowOf(m_context.getPackageManager()).addResolveInfoForIntent(main, launcher);

		// The receiver is called directly with only the id extra, with no title or text. It should
		// still post notification 12 on channel msdk_local_pn.
		Intent alarm = new Intent(m_context, LocalPnReceiver.class).putExtra(LocalPnManager.MSDK_PN_ID, 12);
		new LocalPnReceiver().onReceive(m_context, alarm);
		NotificationManager notifications = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("msdk_local_pn", shadowOf(notifications).getNotification(12).getChannelId());
		PendingIntent tap = shadowOf(notifications).getNotification(12).contentIntent;
		Intent opened = shadowOf(tap).getSavedIntent();

		// An activity started from the tap intent should give id 12. One started from a plain
		// intent should give null.
		Utils.SetGameActivity(Robolectric.buildActivity(Activity.class, opened).setup().get());
		assertEquals(Integer.valueOf(12), m_manager.IsLaunchByPN());
		Utils.SetGameActivity(Robolectric.buildActivity(Activity.class).setup().get());
		assertNull(m_manager.IsLaunchByPN());
	}
}
