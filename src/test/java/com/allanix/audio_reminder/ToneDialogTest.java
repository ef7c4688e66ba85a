/*
 * Tests the tone dialog opened from AddEvent's fourth row, covering recording, play, pause, seek,
 * stop, cancel and set, and choosing a file from SelectRingTone. It reuses AddEventTest's static
 * helpers. The dialog's MediaPlayer is caught through ShadowMediaPlayer's create listener, because
 * the test has no other handle on it. Recordings and listed files are kept in a folder named after
 * the app under external storage.
 */
package com.allanix.audio_reminder;

import static com.allanix.audio_reminder.AddEventTest.clickRow;
import static com.allanix.audio_reminder.AddEventTest.idle;
import static com.allanix.audio_reminder.AddEventTest.latestDialog;
import static com.allanix.audio_reminder.AddEventTest.press;
import static com.allanix.audio_reminder.AddEventTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** The tone dialog of AddEvent and the list of recorded tones. */
@RunWith(RobolectricTestRunner.class)
public class ToneDialogTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The folder the dialog records into and SelectRingTone lists. The tone path is where a
	 * recording for a reminder named Dentist lands.
	 */
	private final File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
	private final String tone = new File(folder, "Dentist.3gp").getAbsolutePath();
	private MediaPlayer player;
	private AddEvent activity;

	/** Opens the tone dialog of a new reminder named Dentist, catching the dialog's player. */
	private AlertDialog openToneDialog() throws Exception {
		// The create listener overwrites the player field with each new MediaPlayer, so the field
		// always holds the latest one. Media info is registered for the recording's path so that
		// the shadow player can play it.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone), new ShadowMediaPlayer.MediaInfo(60000, 0));
		activity = AddEventTest.openAdd();
		// The name is set first, because the recording file is named after it.
		AddEventTest.setName(activity, "Dentist");
		clickRow(activity, 3);
		return latestDialog();
	}

	private static int background(AlertDialog dialog, int id) {
		// getCreatedFromResId returns the drawable resource a background was made from, which
		// shows whether the button shows the pause icon or the play icon.
		return shadowOf(dialog.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void recordsPlaysPausesResumesSeeksStopsAndSets() throws Exception {
		AlertDialog dialog = openToneDialog();

		dialog.findViewById(R.id.playbtnlyt).performClick();
		// Play with no tone chosen only shows a toast. The neutral button then closes the dialog,
		// and the row is clicked again to open a fresh one.
		assertEquals("Please Select Song", ShadowToast.getTextOfLatestToast());
		press(dialog, AlertDialog.BUTTON_NEUTRAL);
		clickRow(activity, 3);
		dialog = latestDialog();

		View record = dialog.findViewById(R.id.recbtnlyt);
		record.performClick();
		// Play is disabled while recording is in progress.
		assertFalse(dialog.findViewById(R.id.playbtnlyt).isEnabled());
		View blink = dialog.findViewById(R.id.blinktxt);
		// Blinking is timed, so the loop sleeps in real time and idles the looper, up to 40 times
		// 50 ms apart, until the text becomes visible.
		for (int i = 0; i < 40 && blink.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(View.VISIBLE, blink.getVisibility());
		// The second click stops recording, enables play again and shows the file's name.
		record.performClick();
		assertTrue(dialog.findViewById(R.id.playbtnlyt).isEnabled());
		assertEquals("Dentist.3gp", ((TextView) dialog.findViewById(R.id.showsongtxt)).getText().toString());

		View play = dialog.findViewById(R.id.playbtnlyt);
		play.performClick();
		// Play loads the recording's path into the player.
		assertEquals(DataSource.toDataSource(tone), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		assertEquals(R.drawable.pause, background(dialog, R.id.playbtn));
		play.performClick();
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.play, background(dialog, R.id.playbtn));
		play.performClick();
		assertTrue(player.isPlaying());

		SeekBar seekBar = dialog.findViewById(R.id.seekbar);
		// The maximum matches the 60000 ms duration registered for the media. The listener seeks
		// when tracking stops, so the test calls that callback by hand after moving the bar to
		// 30000.
		seekBar.setMax(60000);
		seekBar.setProgress(30000);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		idle();
		assertEquals(30000, player.getCurrentPosition());

		dialog.findViewById(R.id.stopbtnlyt).performClick();
		assertFalse(player.isPlaying());
		// Stop halts playback and hides its own button.
		assertEquals(View.GONE, dialog.findViewById(R.id.stopbtnlyt).getVisibility());

		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Dentist.3gp", rowText(activity, 3, R.id.rowtone));
	}

	@Test
	public void cancelStopsPlaybackAndClearsTheToneText() throws Exception {
		AlertDialog dialog = openToneDialog();
		dialog.findViewById(R.id.recbtnlyt).performClick();
		dialog.findViewById(R.id.recbtnlyt).performClick();
		dialog.findViewById(R.id.playbtnlyt).performClick();
		assertTrue(player.isPlaying());

		// The neutral button stops playback and clears both the dialog's tone text and the row.
		press(dialog, AlertDialog.BUTTON_NEUTRAL);

		assertFalse(player.isPlaying());
		assertEquals("", ((TextView) dialog.findViewById(R.id.showsongtxt)).getText().toString());
		assertEquals("", rowText(activity, 3, R.id.rowtone));
	}

	@Test
	public void recordingThatLeavingTheScreenEndedLetsSetWork() throws Exception {
		AlertDialog dialog = openToneDialog();
		dialog.findViewById(R.id.recbtnlyt).performClick();
		// Pausing the activity in the middle of a recording ends it. The positive button then
		// still sets the recorded file's name.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);

		press(dialog, AlertDialog.BUTTON_POSITIVE);

		assertEquals("Dentist.3gp", rowText(activity, 3, R.id.rowtone));
	}

	@Test
	public void listButtonShowsNewestToneFirstDeletesAndHandsTheChoiceBack() throws Exception {
		AlertDialog dialog = openToneDialog();
		String[] names = { "old.3gp", "new.3gp", "notes.txt" };
		// Modification times of 1000000, 2000000 and 3000000 ms make new.3gp newer than old.3gp.
		// notes.txt is not a .3gp file and is left out, giving two entries, newest first.
		for (int i = 0; i < names.length; i++) {
			File file = new File(folder, names[i]);
			assertTrue(file.createNewFile());
			file.setLastModified(1000000L * (i + 1));
		}

		dialog.findViewById(R.id.listbtnlyt).performClick();
		// The list button starts SelectRingTone for result. Later, receiveResult passes its result
		// intent back to AddEvent.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		SelectRingTone tones = Robolectric.buildActivity(SelectRingTone.class, request.intent).setup().get();
		idle();
		ListView list = tones.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("new.3gp", list.getAdapter().getItem(0));
		assertEquals("old.3gp", list.getAdapter().getItem(1));

		// Context menu item 0 deletes the file from the folder and drops it from the list.
		list.showContextMenuForChild(list.getChildAt(1));
		shadowOf(latestDialog()).clickOnItem(0);
		assertFalse(new File(folder, "old.3gp").exists());
		assertEquals(1, list.getAdapter().getCount());

		idle();
		// Tapping a row hands the chosen name back as the result and closes the list.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(tones.isFinishing());
		Intent result = shadowOf(tones).getResultIntent();
		shadowOf(activity).receiveResult(request.intent, shadowOf(tones).getResultCode(), result);
		assertEquals("new.3gp", ((TextView) dialog.findViewById(R.id.showsongtxt)).getText().toString());
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("new.3gp", rowText(activity, 3, R.id.rowtone));
	}
}
