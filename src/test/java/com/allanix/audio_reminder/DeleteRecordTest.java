/*
 * Tests DeleteRecord, which is opened from ViewReminder's options menu and lists the saved
 * reminders with a checkbox on each row. Pressing delete removes only the ticked reminders, and
 * cancel closes the screen without deleting any. Three reminders are saved before launching, and
 * the tests rely on the rows following the save order: Dentist, Gym, Call.
 */
package com.allanix.audio_reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The options menu's DELETE screen shows the reminders and deletes the ticked ones. */
@RunWith(RobolectricTestRunner.class)
public class DeleteRecordTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens DeleteRecord from ViewReminder's options menu, with three reminders saved. */
	private DeleteRecord openFromMenu() throws Exception {
		// Each reminder is enabled and a minute ahead, so row 0 is Dentist, row 1 Gym and row 2
		// Call.
		for (String name : new String[] { "Dentist", "Gym", "Call" })
			ViewReminderTest.save(app, name, "true", System.currentTimeMillis() + 60000);
		ViewReminder list = ViewReminderTest.launch();
		// RoboMenu stands in for the activity's menu. onCreateOptionsMenu fills it, so
		// findMenuItem can look up the item titled "DELETE", and selecting it starts DeleteRecord.
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		assertTrue(list.onOptionsItemSelected(menu.findMenuItem("DELETE")));
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(DeleteRecord.class, intent).setup().get();
	}

	private void tick(DeleteRecord activity, int position) {
		ListView list = activity.getListView();
		// Clicking the checkbox toggles it, as a user's tap does.
		list.getChildAt(position).findViewById(R.id.radiobtn).performClick();
	}

	private boolean saved(String name) {
		DataManager dm = new DataManager(app).open();
		boolean present = dm.isEventPresent(name);
		dm.close();
		return present;
	}

	@Test
	public void deleteButtonDeletesOnlyTheTickedReminders() throws Exception {
		DeleteRecord activity = openFromMenu();
		TextView date = activity.getListView().getChildAt(0).findViewById(R.id.date);
		// The stored date "5/2/2099" is shown with the month plus one.
		assertEquals("5/3/2099", date.getText().toString());
		tick(activity, 0);
		tick(activity, 2);
		// Scrolling hands the first row's view to the unticked second reminder.
		ListView list = activity.getListView();
		// Passing row 0's ticked view as the convertView for position 1 mimics recycling during a
		// scroll. The checkbox must come back unticked, which shows that ticks follow the
		// reminder's position and not the reused view.
		View recycled = list.getAdapter().getView(1, list.getChildAt(0), list);
		assertFalse(((CheckBox) recycled.findViewById(R.id.radiobtn)).isChecked());
		activity.findViewById(R.id.deletebtn).performClick();

		assertEquals("Record Deleted", ShadowToast.getTextOfLatestToast());
		// Rows 0 and 2 were ticked, so Dentist and Call are gone and Gym stays.
		assertFalse(saved("Dentist"));
		assertTrue(saved("Gym"));
		assertFalse(saved("Call"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelClosesAndDeletesNothing() throws Exception {
		DeleteRecord activity = openFromMenu();
		tick(activity, 1);
		// Cancel closes the screen without deleting, even with a row ticked.
		activity.findViewById(R.id.cancelbtndelete).performClick();

		assertTrue(activity.isFinishing());
		assertTrue(saved("Dentist"));
		assertTrue(saved("Gym"));
		assertTrue(saved("Call"));
	}
}
