/*
 * Drives AddEvent from ViewReminder's add button through its four list rows, which are name, time,
 * date and tone, each opening a dialog that the helpers fill in and confirm. The tests then press
 * save and check the toast, the stored row and the scheduled alarm. The helpers are static so that
 * ToneDialogTest can reuse them, and every helper assumes that row order. Before reading or
 * clicking the list, each helper idles the main looper so that posted work has already landed in
 * the views.
 */
package com.allanix.audio_reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Adding a reminder through AddEvent's dialogs, and editing one. */
@RunWith(RobolectricTestRunner.class)
public class AddEventTest {
	/**
	 * The Robolectric application, used as the Context for the DataManager reads that check what a
	 * save wrote.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Robolectric holds tasks posted to the main thread until the looper is idled. Without this,
	 * list redraws and dialog callbacks would stay pending and the assertions would read stale
	 * views.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens AddEvent with ViewReminder's add button. */
	static AddEvent openAdd() throws Exception {
		// AddEvent is started for result, so its intent comes from
		// getNextStartedActivityForResult. setup() then runs it through create, start and resume.
		ViewReminder list = ViewReminderTest.launch();
		list.findViewById(R.id.addeventbtn).performClick();
		return Robolectric.buildActivity(AddEvent.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
	}

	/**
	 * The position doubles as the row id. getChildAt counts only visible children, so it matches
	 * the position only while the list shows all of its rows from the top, as it does here.
	 */
	static void clickRow(AddEvent activity, int position) {
		idle();
		ListView list = activity.getListView();
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/**
	 * Idles first so that a value just confirmed in a dialog has been drawn into the row before
	 * its text is read.
	 */
	static String rowText(AddEvent activity, int position, int id) {
		idle();
		return ((TextView) activity.getListView().getChildAt(position).findViewById(id)).getText().toString();
	}

	/**
	 * TimePickerDialog and DatePickerDialog both extend AlertDialog, so the cast holds for every
	 * dialog these tests open. The latest dialog is the one opened by the most recent click.
	 */
	static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Idling after the click lets the button's listener and the dismissal finish before the caller
	 * asserts.
	 */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/**
	 * The positive button checks the name. An empty or already saved name shows a toast instead of
	 * filling the row, as eventDialogCancelsAndRejectsEmptyAndTakenNames checks.
	 */
	static void setName(AddEvent activity, String name) {
		clickRow(activity, 0);
		AlertDialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.eventedttxt)).setText(name);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * updateTime followed by the positive button hands the hour and minute to AddEvent's listener,
	 * just as a user's pick would.
	 */
	private static void setTime(AddEvent activity, Calendar moment) {
		clickRow(activity, 1);
		TimePickerDialog dialog = (TimePickerDialog) latestDialog();
		dialog.updateTime(moment.get(Calendar.HOUR_OF_DAY), moment.get(Calendar.MINUTE));
		press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	private static void setDate(AddEvent activity, Calendar moment) {
		clickRow(activity, 2);
		DatePickerDialog dialog = (DatePickerDialog) latestDialog();
		// Calendar.MONTH is zero-based, and so is DatePickerDialog's month argument, so the value
		// passes through unchanged.
		dialog.updateDate(moment.get(Calendar.YEAR), moment.get(Calendar.MONTH), moment.get(Calendar.DAY_OF_MONTH));
		press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	/** Records a tone in the tone dialog and sets it. */
	static void setRecordedTone(AddEvent activity) {
		// The first click starts recording and the second stops it, so a file named after the
		// reminder exists before the positive button sets it. The name must be set first; with the
		// name Dentist, the row then reads "Dentist.3gp".
		clickRow(activity, 3);
		AlertDialog dialog = latestDialog();
		dialog.findViewById(R.id.recbtnlyt).performClick();
		dialog.findViewById(R.id.recbtnlyt).performClick();
		press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	private Calendar tomorrowAt(int hour, int minute) {
		// Using tomorrow keeps the moment in the future at any hour the test runs. The seconds are
		// zeroed because the pickers carry only the hour and minute, but the milliseconds are left
		// as they are.
		Calendar moment = Calendar.getInstance();
		moment.add(Calendar.DAY_OF_MONTH, 1);
		moment.set(Calendar.HOUR_OF_DAY, hour);
		moment.set(Calendar.MINUTE, minute);
		moment.set(Calendar.SECOND, 0);
		return moment;
	}

	@Test
	public void addButtonSavesReminderSetsItsAlarmAndCloses() throws Exception {
		AddEvent activity = openAdd();
		Calendar moment = tomorrowAt(9, 5);
		// The time is 9:05 tomorrow, and the stored time text drops the hour's leading zero,
		// giving "9:05".
		setName(activity, "Dentist");
		setTime(activity, moment);
		setDate(activity, moment);
		setRecordedTone(activity);
		assertEquals("Dentist.3gp", rowText(activity, 3, R.id.rowtone));
		Thread.sleep(1100); // the user looks the reminder over before saving

		activity.findViewById(R.id.savebtn).performClick();

		assertEquals("Event set", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		DataManager dm = new DataManager(app).open();
		Cursor c = dm.fetchReminderData();
		assertTrue(c.moveToFirst());
		assertEquals("Dentist", c.getString(c.getColumnIndex(DataManager.event_tbl_event_name)));
		assertEquals("9:05", c.getString(c.getColumnIndex(DataManager.event_tbl_time)));
		assertEquals("true", c.getString(c.getColumnIndex(DataManager.event_tbl_status)));
		long milisec = c.getLong(c.getColumnIndex(DataManager.event_tbl_timemilisec));
		int rowId = c.getInt(c.getColumnIndex(DataManager.event_tbl_row_id));
		dm.close();
		// The moment still carries the current milliseconds, while the saved value does not. The
		// two can therefore differ by less than a second, which is the tolerance used here.
		assertTrue(Math.abs(milisec - moment.getTimeInMillis()) < 1000);
		// Saving both stores the row and schedules its alarm: the single pending alarm carries
		// this row's id and fires at the saved millisecond value.
		assertEquals(String.valueOf(rowId), ViewReminderTest.pendingRowId());
		assertEquals(milisec, ViewReminderTest.alarms().peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void eventDialogCancelsAndRejectsEmptyAndTakenNames() throws Exception {
		// Gym is saved beforehand so that the name check finds it already taken.
		ViewReminderTest.save(app, "Gym", "true", System.currentTimeMillis() + 60000);
		AddEvent activity = openAdd();
		clickRow(activity, 0);
		// The negative button closes the dialog and leaves the name row untouched.
		press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(latestDialog().isShowing());

		setName(activity, "");
		assertEquals("Please Set Event.", ShadowToast.getTextOfLatestToast());
		assertEquals("", rowText(activity, 0, R.id.rowevent));

		// A taken name keeps the dialog open, so the user can correct it.
		setName(activity, "Gym");
		assertEquals("Event Alrady Exists.", ShadowToast.getTextOfLatestToast());
		assertTrue(latestDialog().isShowing());
	}

	@Test
	public void saveRejectsUnsetDataAndAPastMoment() throws Exception {
		AddEvent activity = openAdd();
		setName(activity, "Dentist");
		activity.findViewById(R.id.savebtn).performClick();
		// With only the name set, save refuses and shows this toast.
		assertEquals("Please Set Data", ShadowToast.getTextOfLatestToast());

		// Yesterday at the current hour and minute is roughly a day in the past, so every field is
		// filled but the moment fails the future check.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		setTime(activity, yesterday);
		setDate(activity, yesterday);
		setRecordedTone(activity);
		activity.findViewById(R.id.savebtn).performClick();

		assertEquals("Please Set Future Date ", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		DataManager dm = new DataManager(app).open();
		// The rejected save wrote no row.
		assertFalse(dm.isEventPresent("Dentist"));
		dm.close();
	}

	@Test
	public void tappedRowOpensFilledInAndSaveUpdatesThatRow() throws Exception {
		long id = ViewReminderTest.save(app, "Dentist", "false", System.currentTimeMillis() + 60000);
		ViewReminder list = ViewReminderTest.launch();
		ListView rows = list.getListView();
		// Context menu item 1 starts AddEvent with the row id in the "Id" extra. The plain tap
		// that follows starts it again, and that second intent is the one that builds the
		// activity.
		rows.showContextMenuForChild(rows.getChildAt(0));
		shadowOf(latestDialog()).clickOnItem(1);
		assertEquals(String.valueOf(id), shadowOf(list).getNextStartedActivity().getStringExtra("Id"));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		AddEvent activity = Robolectric.buildActivity(AddEvent.class, shadowOf(list).getNextStartedActivity()).setup().get();

		assertEquals("Dentist", rowText(activity, 0, R.id.rowevent));
		assertEquals("7:05", rowText(activity, 1, R.id.rowtime));
		// The stored date "5/2/2099" shows as "5/3/2099", with the month plus one, as in the list.
		assertEquals("5/3/2099", rowText(activity, 2, R.id.rowdate));
		assertEquals("Dentist.3gp", rowText(activity, 3, R.id.rowtone));
		Calendar moment = Calendar.getInstance();
		// Only the time is changed, to 10:30. The saved millisecond value can match this moment of
		// 5 March 2099 only if AddEvent kept the date it loaded from the row.
		moment.set(2099, Calendar.MARCH, 5, 10, 30, 0);
		setTime(activity, moment);
		activity.findViewById(R.id.savebtn).performClick();

		assertEquals("Event set", ShadowToast.getTextOfLatestToast());
		DataManager dm = new DataManager(app).open();
		Cursor c = dm.fetchReminderData();
		// A single row after saving shows that the existing reminder was updated rather than a
		// second one inserted. Its status turns "true" even though it was saved as "false".
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("10:30", c.getString(c.getColumnIndex(DataManager.event_tbl_time)));
		assertEquals("true", c.getString(c.getColumnIndex(DataManager.event_tbl_status)));
		assertTrue(Math.abs(c.getLong(c.getColumnIndex(DataManager.event_tbl_timemilisec)) - moment.getTimeInMillis()) < 1000);
		dm.close();
	}
}
