/*
 * Covers both the firing of a reminder and the ringing screen that follows. The first test
 * schedules an alarm by switching a reminder on in the list, sends its PendingIntent as
 * AlarmManager would, and checks what the receiver leaves behind: the reminder switched off, the
 * name and tone handed over through TemporaryDataManager, StopAlarmActivity started, a toast and a
 * vibration, and the next enabled reminder scheduled. The other tests write that hand-over
 * themselves. They also register media with ShadowMediaPlayer before building StopAlarmActivity,
 * which reads the hand-over when it is created.
 */
package com.allanix.audio_reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.FileNotFoundException;

/** The alarm rings through the manifest's receiver, and its screen stops it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	/**
	 * One day in milliseconds. Gym, a day away, stays behind Dentist, which is a minute away, so
	 * Dentist is the first alarm and Gym the next.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void firedAlarmMarksReminderOffStartsAlarmScreenAndSchedulesTheNext() throws Exception {
		long now = System.currentTimeMillis();
		long first = ViewReminderTest.save(app, "Dentist", "false", now + 60000);
		long next = ViewReminderTest.save(app, "Gym", "true", now + DAY);
		// Turning Dentist on in the list sets the app's alarm for it, the soonest.
		ViewReminderTest.row(ViewReminderTest.launch(), 0).findViewById(R.id.rightView).performClick();
		assertEquals(String.valueOf(first), ViewReminderTest.pendingRowId());

		// Sending the PendingIntent delivers the broadcast the alarm would deliver, and idling
		// runs the receiver on the main looper.
		ViewReminderTest.alarms().peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		DataManager dm = new DataManager(app).open();
		// Only one row is now counted for the next alarm, because firing switched Dentist off.
		assertEquals(1, dm.getNextAlarmEvent().getCount());
		dm.close();
		TemporaryDataManager sharedPref = new TemporaryDataManager(app);
		// connectDB must come before getString, since it loads the preferences the receiver
		// committed.
		sharedPref.connectDB();
		assertEquals("Dentist", sharedPref.getString("name"));
		assertEquals("Dentist.3gp", sharedPref.getString("tone"));
		sharedPref.closeDB();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(StopAlarmActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Alarm Work!!.", ShadowToast.getTextOfLatestToast());
		// The shadow Vibrator records the duration of the last vibration, 3000 ms.
		assertEquals(3000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// Exactly one alarm is left pending, and it now carries Gym's row id.
		assertEquals(1, ViewReminderTest.alarms().getScheduledAlarms().size());
		assertEquals(String.valueOf(next), ViewReminderTest.pendingRowId());
	}

	/** Hands the alarm screen the name Dentist and this tone as ServiceBroadCast does, and returns the tone's file. */
	private DataSource handOver(String tone) {
		TemporaryDataManager sharedPref = new TemporaryDataManager(app);
		sharedPref.connectDB();
		sharedPref.setString("name", "Dentist");
		sharedPref.setString("tone", tone);
		// closeDB commits the keys, so StopAlarmActivity finds them when it reads them during
		// creation.
		sharedPref.closeDB();
		// The path is the app-named folder under external storage followed by the tone name. The
		// returned source lets a test register media info or an error for exactly that file.
		return DataSource.toDataSource(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ app.getString(R.string.app_name) + "/" + tone);
	}

	@Test
	public void alarmScreenPlaysToneTogglesPauseIgnoresBackAndStops() {
		// MediaInfo(60000, 0) gives the shadow player a 60-second duration and no preparation
		// delay.
		ShadowMediaPlayer.addMediaInfo(handOver("Dentist.3gp"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Created here but connected later, to read the "resume" flag the screen writes.
		TemporaryDataManager sharedPref = new TemporaryDataManager(app);

		ActivityController<StopAlarmActivity> controller = Robolectric.buildActivity(StopAlarmActivity.class).setup();
		StopAlarmActivity activity = controller.get();
		// The player field is read directly so that its state can be checked before and after each
		// button.
		MediaPlayer player = activity.player;
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		assertEquals("Dentist", ((TextView) activity.findViewById(R.id.stopeventshowtxt)).getText().toString());
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Alarm On", notification.tickerText);

		Button pause = activity.findViewById(R.id.pausealarmbtn);
		// The pause button toggles between pausing and resuming, and its label names the next
		// action.
		pause.performClick();
		assertEquals("START", pause.getText().toString());
		assertFalse(player.isPlaying());
		pause.performClick();
		assertEquals("PAUSE", pause.getText().toString());
		assertTrue(player.isPlaying());
		// Home and back: the paused screen's player is released and a new one rings.
		controller.pause().resume();
		// The player the screen had before the pause is now released, so the field must be read
		// again.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		player = activity.player;
		assertTrue(player.isPlaying());

		// Back is ignored while the alarm rings, so the screen stays open.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		sharedPref.connectDB();
		// While the screen is open, "resume" is true. A fresh ViewReminder reads it, starts
		// StopAlarmActivity and finishes, so reopening the app returns to the ringing alarm.
		assertTrue(sharedPref.getBoolean("resume"));
		sharedPref.closeDB();
		ViewReminder list = Robolectric.buildActivity(ViewReminder.class).setup().get();
		assertTrue(list.isFinishing());
		assertEquals(StopAlarmActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// Stop ends playback, cancels the "Alarm On" notification, clears "resume" and closes the
		// screen.
		activity.findViewById(R.id.stopalarmbtn).performClick();
		assertFalse(player.isPlaying());
		assertEquals(0, shadowOf(notifications).size());
		sharedPref.connectDB();
		assertFalse(sharedPref.getBoolean("resume"));
		sharedPref.closeDB();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void alarmScreenRingsTheAlarmSoundWhenTheToneFileIsMissing() {
		// A FileNotFoundException is registered for the missing tone. The screen falls back to the
		// system default alarm sound, which has media info registered so that it can play.
		ShadowMediaPlayer.addException(handOver("Gone.3gp"), new FileNotFoundException("Gone.3gp"));
		DataSource alarmSound = DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI);
		ShadowMediaPlayer.addMediaInfo(alarmSound, new ShadowMediaPlayer.MediaInfo(60000, 0));

		MediaPlayer player = Robolectric.buildActivity(StopAlarmActivity.class).setup().get().player;

		assertEquals(alarmSound, shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
	}
}
