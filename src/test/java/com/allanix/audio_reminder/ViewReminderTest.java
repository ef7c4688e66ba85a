/*
 * Tests ViewReminder, the activity the launcher opens: how it lists reminders, deleting a row from
 * the context menu, and turning a reminder on or off with a row's rightView. Its static helpers
 * save rows, launch the list, build rows and read the pending alarm, and the other test classes
 * use them as well. The checks expect at most one alarm pending at a time, carrying the row id of
 * the soonest enabled reminder that is still in the future.
 */
package com.allanix.audio_reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The list that the launcher opens, deleting a row and switching a reminder. */
@RunWith(RobolectricTestRunner.class)
public class ViewReminderTest {
	private static final long DAY = 24L * 60 * 60 * 1000;
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Opens and closes its own DataManager and returns the inserted row's id. Every row gets the
	 * time "7:05", the date "5/2/2099" and the tone name plus ".3gp". onoff is "true" or "false",
	 * and milisec is the alarm moment.
	 */
	static long save(Context context, String name, String onoff, long milisec) {
		DataManager dm = new DataManager(context).open();
		long id = dm.insertReminderValues(name, "7:05", "5/2/2099", name + ".3gp", onoff, milisec);
		dm.close();
		return id;
	}

	/** Starts the activity that the launcher's intent names, as a user's tap on the icon does. */
	static ViewReminder launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Uses the manifest's launcher intent, so the activity under test is the one a tap on the
		// icon opens. asSubclass throws ClassCastException if that activity is not a ViewReminder.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends ViewReminder> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(ViewReminder.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	static View row(ViewReminder activity, int position) {
		ListView list = activity.getListView();
		// A null convertView makes the adapter build a fresh row from its current data. This works
		// for positions that are off screen and reflects the state after earlier clicks.
		return list.getAdapter().getView(position, null, list);
	}

	private static int icon(View row) {
		ImageView clock = row.findViewById(R.id.clockimg);
		// The drawable resource id tells alarm_on from alarm_off on the row's clock.
		return shadowOf(clock.getDrawable()).getCreatedFromResId();
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/** The rowid that the one pending ServiceBroadCast alarm carries, or null with none. */
	static String pendingRowId() {
		// More than one pending alarm fails the test. A missing "rowid" extra would read as "-1".
		assertTrue(alarms().getScheduledAlarms().size() <= 1);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		return alarm == null ? null : String.valueOf(shadowOf(alarm.operation).getSavedIntent().getIntExtra("rowid", -1));
	}

	@Test
	public void launcherListsSavedRemindersWithMonthPlusOneAndClock() throws Exception {
		save(app, "Dentist", "true", System.currentTimeMillis() + DAY);
		save(app, "Gym", "false", System.currentTimeMillis() + DAY);

		ViewReminder activity = launch();

		assertEquals(2, activity.getListView().getAdapter().getCount());
		View first = row(activity, 0);
		assertEquals("Dentist", ((TextView) first.findViewById(R.id.event)).getText().toString());
		assertEquals("7:05", ((TextView) first.findViewById(R.id.time)).getText().toString());
		// The stored "5/2/2099" is shown with the month plus one.
		assertEquals("5/3/2099", ((TextView) first.findViewById(R.id.date)).getText().toString());
		assertEquals(R.drawable.alarm_on, icon(first));
		assertEquals(R.drawable.alarm_off, icon(row(activity, 1)));
	}

	@Test
	public void longPressDeleteRemovesTheRowFromDatabaseAndList() throws Exception {
		save(app, "Dentist", "true", System.currentTimeMillis() + DAY);
		long gym = save(app, "Gym", "true", System.currentTimeMillis() + 2 * DAY);
		ViewReminder activity = launch();
		ListView list = activity.getListView();

		list.showContextMenuForChild(list.getChildAt(0));
		// Context menu item 0 deletes the row. The pending alarm then moves to Gym, the only
		// reminder left.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);

		assertEquals("Delete Record", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		// The adapter's items are the reminder names.
		assertEquals("Gym", list.getAdapter().getItem(0));
		assertEquals(String.valueOf(gym), pendingRowId());
		DataManager dm = new DataManager(app).open();
		assertFalse(dm.isEventPresent("Dentist"));
		dm.close();
	}

	@Test
	public void rightViewSwitchesRemindersAndMovesThePendingAlarm() throws Exception {
		long now = System.currentTimeMillis();
		save(app, "Dentist", "true", now + DAY);
		long gym = save(app, "Gym", "true", now + 2 * DAY);
		long call = save(app, "Call", "false", now + 3 * DAY);
		// Past lies a day behind now and is off.
		save(app, "Past", "false", now - DAY);
		ViewReminder activity = launch();

		// Turning Dentist off cancels its alarm, and Gym, the next enabled reminder, becomes
		// pending.
		row(activity, 0).findViewById(R.id.rightView).performClick();
		assertEquals("Alarm Cancel For:Dentist", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.alarm_off, icon(row(activity, 0)));
		assertEquals(String.valueOf(gym), pendingRowId());

		row(activity, 1).findViewById(R.id.rightView).performClick();
		// With Gym off as well, every remaining reminder is off, so no alarm is pending.
		assertNull(pendingRowId());

		row(activity, 2).findViewById(R.id.rightView).performClick();
		assertEquals(R.drawable.alarm_on, icon(row(activity, 2)));
		assertEquals(String.valueOf(call), pendingRowId());
		long trigger = alarms().peekNextScheduledAlarm().triggerAtTime;
		// The trigger must be within 5 seconds of Call's saved moment.
		assertTrue(Math.abs(trigger - (now + 3 * DAY)) < 5000);

		// A reminder in the past cannot be turned on: it shows a toast, its icon stays off, and
		// Call stays pending.
		row(activity, 3).findViewById(R.id.rightView).performClick();
		assertEquals("Please set future time...", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.alarm_off, icon(row(activity, 3)));
		assertEquals(String.valueOf(call), pendingRowId());
	}
}
