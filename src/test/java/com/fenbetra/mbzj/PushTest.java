/*
 * Robolectric tests that drive PushService through start intents. Each test builds and creates the
 * service, sends actions with string extras through startCommand, then checks the items in
 * PushDataItemMng and the alarms in the shadow AlarmManager. Daily items are given as clock times
 * computed from now, so expected delays are checked with a two-second tolerance.
 */
package com.fenbetra.mbzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	/**
	 * Built and created once per test instance, so onCreate has run before the first send.
	 */
	private final ServiceController<PushService> service = Robolectric.buildService(PushService.class).create();

	/** What the game side sends for a daily item at now + secondsAhead, as a time of day. */
	private Intent daily(String title, int secondsAhead) {
		Calendar at = Calendar.getInstance();
		// Example: at 10:15:30 with 7200 s ahead, the extras are "12", "15" and "30". Times past
		// midnight wrap to the next day's clock time.
		at.setTimeInMillis(System.currentTimeMillis() + secondsAhead * 1000L);
		return new Intent(PushService.SERVICE_ACTION_PUSH_ADD).putExtra("title", title).putExtra("msg", title + " text").putExtra("ext", "e")
				.putExtra("hour", "" + at.get(Calendar.HOUR_OF_DAY)).putExtra("minute", "" + at.get(Calendar.MINUTE)).putExtra("second", "" + at.get(Calendar.SECOND));
	}

	private void send(Intent intent) {
		// Every send uses flags 0 and startId 1.
		service.withIntent(intent).startCommand(0, 1);
	}

	/** The next alarm is due in about this many seconds: item times are whole seconds, and the clock runs. */
	private void assertNextAlarmIn(long seconds) {
		// The delta is 2000 ms because item times are truncated to whole seconds and the clock
		// keeps moving during the test.
		assertEquals(seconds * 1000, alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis(), 2000);
	}

	@Test
	public void dailyItemIsStoredOnceAndTheNextOneIsArmed() {
		Intent later = daily("later", 7200);
		send(later);
		assertNextAlarmIn(7200);
		// Sending the identical item again must still leave one stored item.
		send(later);
		assertEquals(1, new PushDataItemMng(app).readItems().size());
		send(daily("sooner", 3600));
		assertEquals(2, new PushDataItemMng(app).readItems().size());
		// With two items stored, the next scheduled alarm is the sooner item, one hour ahead.
		assertNextAlarmIn(3600);
	}

	@Test
	public void oneTimeItemIsArmedDelaySecondsAhead() {
		// 2592000 s is thirty days, passed as a string extra.
		send(new Intent(PushService.SERVICE_ACTION_PUSH_ADD_ONETIME).putExtra("title", "t").putExtra("msg", "m").putExtra("ext", "e").putExtra("delaySecond", "2592000"));
		assertNextAlarmIn(2592000);
	}

	@Test
	public void firedDailyAlarmShowsTheNotificationAndArmsTheNextDay() {
		send(daily("daily", 0));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Running the main looper delivers the fired broadcast, so PushReceiver's work happens
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// After firing, no alarm is left until the service handles the follow-up intent that
		// PushReceiver requested.
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("daily", shadowOf(notification).getContentTitle());
		assertEquals("daily text", shadowOf(notification).getContentText());
		// Tapping the notification must open GameActivity.
		assertEquals(GameActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// The start request is only recorded, so the test delivers the intent to the service
		// itself.
		Intent next = shadowOf(app).getNextStartedService();
		assertEquals(PushService.SERVICE_ACTION_PUSH, next.getAction());
		send(next);
		// The only item's time has just passed, so the next alarm is the same time tomorrow, 86400
		// s ahead.
		assertNextAlarmIn(24 * 3600);
	}

	@Test
	public void clearForgetsItemsAndCancelsAlarms() {
		send(daily("a", 60));
		send(new Intent(PushService.SERVICE_ACTION_PUSH_ADD_ONETIME).putExtra("title", "t").putExtra("msg", "m").putExtra("ext", "e").putExtra("delaySecond", "90"));
		send(new Intent(PushService.SERVICE_ACTION_PUSH_CLEAR));
		assertTrue(new PushDataItemMng(app).readItems().isEmpty());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void restartWithNoIntentArmsFromStoredItems() {
		send(daily("kept", 600));
		// Removes the scheduled alarm, so the check below passes only if the restart arms it
		// again.
		alarms.getNextScheduledAlarm();
		// A null intent, as on a restart of the service, must rearm from the stored items.
		service.get().onStartCommand(null, 0, 2);
		assertNextAlarmIn(600);
	}
}
