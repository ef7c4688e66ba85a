/*
 * Collects a reminder's event name, time, date and alarm tone in a four-row list, saves it through
 * DataManager and schedules an alarm broadcast for the reminder row that DataManager returns next.
 * The string array data holds each row's value at the same index as its label in names.
 * onListItemClick opens one editor dialog per row, and updateLabel copies the picked value into
 * data and redraws the list. Two calendars work together: reminderDateAndTime holds the chosen
 * moment, and dateAndTime is the reference the save button compares it against. The tone dialog
 * picks a file through another activity, or records one from the microphone into a folder on
 * external storage, and can preview the choice with a shared MediaPlayer whose progress a
 * background thread polls.
 */
package com.allanix.audio_reminder;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class AddEvent extends ListActivity {

	/**
	 * Row labels; each row's position is also its index into data and the branch chosen in
	 * getView, onListItemClick and updateLabel.
	 */
	private String[] names = { "Event", "Time", "Date", "AlarmTone" };
	private String selectdate;
	private IconicAdapter adapter;
	private ViewHolder holder;
	private String time;
	/**
	 * Index 0 is the event name, 1 the time as "H:mm", 2 the date as "d/M/yyyy" with a zero-based
	 * month, 3 the tone file name, and 4 the row id, which is filled only in edit mode. An empty
	 * string means the row is unset.
	 */
	private String[] data = { "", "", "", "", "" };
	private Button savebtn;
	private Intent i;
	private DataManager datamanager;
	private String event = "";
	private String mFileName = null;
	private static final String LOG_TAG = "AudioRecordTest";
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	/**
	 * Starts as the moment the activity is created; the time and date listeners later refresh only
	 * their own fields of it from the clock.
	 */
	private Calendar dateAndTime = Calendar.getInstance();
	private Calendar reminderDateAndTime = Calendar.getInstance();
	private TextView showsongtxt;
	/**
	 * Set to 1 while the preview is paused, so the next play click resumes instead of reloading
	 * the file.
	 */
	private int paused = 0;
	private int total;
	private String selectedSongName;
	private String selectedSong;
	/**
	 * Set to 1 while the preview plays; the completion listener sets it back to 0.
	 */
	private int play = 0;
	/**
	 * Row whose tone dialog is open, so the dialog's Set button knows which label to update.
	 */
	private int globalPosition;
	/**
	 * One player is reused for every preview and is released only in onDestroy.
	 */
	private MediaPlayer mp = new MediaPlayer();
	/**
	 * Rows other than the event name ignore clicks until this is true, either in edit mode or
	 * after a new, unused name is accepted.
	 */
	private boolean clickableFlag = false;
	/**
	 * Tells the event dialog's dismiss listener not to reopen the dialog.
	 */
	private boolean cancelFlag = false;
	private TextView blinkText;
	private String PATH_NAME;
	/**
	 * True when the launching intent carries "Flag", meaning an existing reminder is being edited
	 * rather than added.
	 */
	private boolean intentFlag = false;

	/**
	 * True when the next record click starts a recording; false while the recorder runs. The blink
	 * thread also polls it to know when to stop.
	 */
	private boolean mStartRecording = true;

	/**
	 * These two are posted to the UI thread by the blink thread, because views may only change on
	 * that thread.
	 */
	Runnable visible = new Runnable() {
		public void run() {
			blinkText.setVisibility(View.VISIBLE);

		}
	};
	Runnable invisible = new Runnable() {
		public void run() {
			blinkText.setVisibility(View.INVISIBLE);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reminder1);
		// Recordings are written into this folder, and picked tone names are resolved against it.
		PATH_NAME = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/"
				+ getResources().getString(R.string.app_name);

		// The intent must be stored before getIntentData, which reads it, and PATH_NAME must be
		// set first because getIntentData builds selectedSong from it.
		i = getIntent();

		getIntentData();

		// The adapter is created after getIntentData, so in edit mode the rows first show the
		// stored values.
		adapter = new IconicAdapter();
		setListAdapter(adapter);
		savebtn = (Button) findViewById(R.id.savebtn);
		datamanager = new DataManager(AddEvent.this);

		// Ensures the recordings folder exists before any recording can start.
		makeFolder();

		savebtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Only the four visible rows are required; data[4] is never checked here.
				if (!data[1].equals("") && !data[2].equals("")
						&& !data[0].equals("") && !data[3].equals("")) {

					// reminderDateAndTime holds the chosen moment and dateAndTime the reference "now".
					// A difference of exactly zero still counts as future.
					if (reminderDateAndTime.getTimeInMillis()
							- dateAndTime.getTimeInMillis() < 0) {
						Toast.makeText(AddEvent.this,
								"Please Set Future Date ", Toast.LENGTH_SHORT)
								.show();

					} else {

						datamanager.open();
						// An edit rewrites the row named by data[4]; a new reminder is inserted.
						// Both store the enabled flag "true" and the trigger time in milliseconds.
						if (intentFlag) {

							datamanager
									.updateMainReminder(data[4], data[0],
											data[1], data[2], data[3], "true",
											reminderDateAndTime.getTimeInMillis());

						} else {
							// On a duplicate name nothing is written and the screen stays open.
							if (!datamanager.isEventPresent(data[0])) {
								datamanager.insertReminderValues(data[0],
										data[1], data[2], data[3], "true",
										reminderDateAndTime.getTimeInMillis());
							} else {
								Toast.makeText(AddEvent.this,
										"Event Alrady Exist", Toast.LENGTH_LONG)
										.show();
								datamanager.close();
								return;
							}
						}
						datamanager.close();

						// A second open reads the first row returned by getNextAlarmEvent, taking
						// its milisec and eventid columns. With no rows, nextAlarm and rowId stay
						// 0.
						datamanager.open();
						Cursor latestevent = datamanager.getNextAlarmEvent();
						long nextAlarm = 0;
						int rowId = 0;
						if (latestevent.moveToFirst()) {
							nextAlarm = latestevent.getLong(latestevent
									.getColumnIndex("milisec"));
							rowId = latestevent.getInt(latestevent
									.getColumnIndex("eventid"));
						}
						latestevent.close();
						datamanager.close();

						// The reminder is already written at this point. If the returned time lies
						// before the reference moment, or nextAlarm stayed 0, the pending
						// broadcast is cancelled and the screen stays open. For example, nextAlarm
						// 0 always lands in this branch.
						if (dateAndTime.getTimeInMillis() > nextAlarm) {

							Intent intent = new Intent(AddEvent.this,
									ServiceBroadCast.class);
							intent.putExtra("rowid", rowId);
							// The same request code 12345 with FLAG_UPDATE_CURRENT refers to the
							// single pending broadcast that the else branch schedules. This is why
							// the cancel here matches it and a later save replaces its rowid
							// extra.
							PendingIntent pendingIntent = PendingIntent
									.getBroadcast(AddEvent.this, 12345, intent,
											PendingIntent.FLAG_UPDATE_CURRENT);

							AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
							alarmManager.cancel(pendingIntent);
							Toast.makeText(AddEvent.this,
									"Please Set Future Date ",
									Toast.LENGTH_SHORT).show();

						} else {

							Toast.makeText(AddEvent.this, "Event set",
									Toast.LENGTH_LONG).show();

							Intent intent = new Intent(AddEvent.this,
									ServiceBroadCast.class);
							intent.putExtra("rowid", rowId);
							PendingIntent pendingIntent = PendingIntent
									.getBroadcast(AddEvent.this, 12345, intent,
											PendingIntent.FLAG_UPDATE_CURRENT);

							AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
							// nextAlarm is already a wall-clock time, so it is the trigger
							// however long the screen was open.
							alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarm,
									pendingIntent);

							// Finishing only on this path means the user sees the list again
							// whenever no alarm could be set.
							finish();
						}

					}

				} else {
					Toast.makeText(AddEvent.this, "Please Set Data",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * In edit mode, copies the stored values into data and rebuilds reminderDateAndTime from the
	 * "H:mm" and "d/M/yyyy" strings. A malformed or missing value throws while onCreate runs. The
	 * month is stored zero-based, so it is set into the calendar without adjustment. For example,
	 * "5/2/2024" sets 5 March 2024.
	 */
	private void getIntentData() {
		intentFlag = i.getBooleanExtra("Flag", false);

		if (intentFlag) {
			data[0] = i.getStringExtra("Event");
			data[1] = i.getStringExtra("Time");
			data[2] = i.getStringExtra("Dates");
			data[3] = i.getStringExtra("Tone");
			data[4] = i.getStringExtra("Id");

			// The stored name is already unique, so every row can be edited at once.
			clickableFlag = true;

			selectedSongName = data[3];
			selectedSong = PATH_NAME + "/" + data[3];

			String time = data[1];
			String[] newtime = time.split(":");
			reminderDateAndTime.set(Calendar.HOUR_OF_DAY,
					Integer.parseInt(newtime[0]));
			reminderDateAndTime.set(Calendar.MINUTE, Integer.parseInt(newtime[1]));

			String days = data[2];
			String strDate[] = days.split("/");
			reminderDateAndTime.set(Calendar.DAY_OF_MONTH,
					Integer.parseInt(strDate[0]));
			reminderDateAndTime.set(Calendar.MONTH, Integer.parseInt(strDate[1]));
			reminderDateAndTime.set(Calendar.YEAR, Integer.parseInt(strDate[2]));
		}

	}

	/**
	 * Relies on holder having just been bound by getView for the same row. In add mode, only the
	 * first label is white, marking it as the only row that can be edited until a name is
	 * accepted.
	 */
	private void setTextColor(int position) {

		if (clickableFlag) {
			holder.rowshowtxt.setTextColor(Color.WHITE);
		} else {
			if (position == 0) {
				holder.rowshowtxt.setTextColor(Color.WHITE);
			} else {
				holder.rowshowtxt.setTextColor(Color.DKGRAY);

			}
		}

	}

	/**
	 * Builds one row per entry in names, showing the one value view that matches the row and
	 * hiding the other three.
	 */
	class IconicAdapter extends ArrayAdapter<String> {

		IconicAdapter() {
			super(AddEvent.this, R.layout.newrow, names);
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the tag, so the view lookups run only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.newrow,
						parent, false);

				holder = new ViewHolder();
				holder.rowtime = (TextView) convertView.findViewById(R.id.rowtime);
				holder.rowdate = (TextView) convertView.findViewById(R.id.rowdate);
				holder.rowevent = (TextView) convertView.findViewById(R.id.rowevent);
				holder.rowtone = (TextView) convertView.findViewById(R.id.rowtone);
				holder.rowshowtxt = (TextView) convertView.findViewById(R.id.rowshowtxt);
				datamanager = new DataManager(AddEvent.this);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.rowshowtxt.setText(names[position]);

			// Called after holder is assigned, because setTextColor works on the shared holder
			// field.
			setTextColor(position);

			if (position == 0) {

				holder.rowtime.setVisibility(View.GONE);
				holder.rowdate.setVisibility(View.GONE);
				holder.rowevent.setVisibility(View.VISIBLE);
				holder.rowtone.setVisibility(View.GONE);

				holder.rowevent.setText(data[position]);

			} else if (position == 1) {

				holder.rowtime.setVisibility(View.VISIBLE);
				holder.rowdate.setVisibility(View.GONE);
				holder.rowevent.setVisibility(View.GONE);
				holder.rowtone.setVisibility(View.GONE);

				holder.rowtime.setText(data[position]);

			}

			else if (position == 2) {

				holder.rowtime.setVisibility(View.GONE);
				holder.rowdate.setVisibility(View.VISIBLE);
				holder.rowevent.setVisibility(View.GONE);
				holder.rowtone.setVisibility(View.GONE);

				// the stored month is zero-based, so it is shown plus one
				if (intentFlag || !data[position].equals("")) {
					// For example, stored "5/2/2024" is shown as "5/3/2024".
					String[] splitDate = data[position].split("/");
					int m = Integer.parseInt(splitDate[1]);
					m = m + 1;
					holder.rowdate.setText(splitDate[0] + "/" + m + "/" + splitDate[2]);
				} else {
					holder.rowdate.setText(data[position]);
				}

			} else if (position == 3) {

				holder.rowtime.setVisibility(View.GONE);
				holder.rowdate.setVisibility(View.GONE);
				holder.rowevent.setVisibility(View.GONE);
				holder.rowtone.setVisibility(View.VISIBLE);

				holder.rowtone.setText(data[position]);

			}

			return convertView;
		}

	}

	/**
	 * Caches a row's subviews so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView rowtime;
		TextView rowevent;
		TextView rowtone;
		TextView rowdate;
		TextView rowshowtxt;
		TextView rowSetTimeDate;

	}

	/**
	 * Opens the editor that matches the tapped row. Rows 1 to 3 respond only when clickableFlag is
	 * set.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, final int position,
			long id) {
		super.onListItemClick(l, v, position, id);

		if (position == 0) {

			final ContextThemeWrapper ctxwpr = new ContextThemeWrapper(this,
					R.style.MyTheme);

			final AlertDialog dialog1 = new AlertDialog.Builder(ctxwpr).create();
			dialog1.setTitle("MyReminder");

			Context mContext = getApplicationContext();

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(LAYOUT_INFLATER_SERVICE);

			// Inflated from the application context, while the dialog itself uses MyTheme through
			// the wrapper.
			View layout = inflater.inflate(R.layout.event_custom_dialog,
					(ViewGroup) findViewById(R.id.layout_root));

			final EditText input = (EditText) layout
					.findViewById(R.id.eventedttxt);
			input.setText(data[0]);

			dialog1.setView(layout);

			// An empty name only warns. A name that is free is accepted through updateLabel and
			// unlocks the other rows. A taken name that differs from data[0] is still copied into
			// data[0] without redrawing, and cancelFlag stays false, so the dismiss listener
			// reopens the dialog. A taken name equal to data[0], such as an unchanged name in edit
			// mode, sets cancelFlag so the dialog closes.
			dialog1.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					event = input.getText().toString();

					if (!event.equals("")) {
						AddEvent.this.datamanager.open();

						if (AddEvent.this.datamanager.isEventPresent(event)) {
							Toast.makeText(AddEvent.this,
									"Event Alrady Exists.", Toast.LENGTH_SHORT)
									.show();

							if (data[0].equals(event)) {
								cancelFlag = true;

							} else {
								data[0] = event;
								cancelFlag = false;
							}
						} else {

							updateLabel(position);
							clickableFlag = true;
							cancelFlag = false;
						}

						AddEvent.this.datamanager.close();
					} else {
						Toast.makeText(AddEvent.this, "Please Set Event.",
								Toast.LENGTH_SHORT).show();
					}

				}

			});

			dialog1.setButton2("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					cancelFlag = true;

				}
			});

			// The listener is attached after show(), but it still applies, because dismissal only
			// happens later through a button.
			dialog1.show();

			// reopen the dialog while the entered event name is already taken
			dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Checks the last name entered in the OK handler, not data[0]. After Cancel,
					// cancelFlag is true, so even a taken name does not reopen the dialog.
					AddEvent.this.datamanager.open();
					if (AddEvent.this.datamanager.isEventPresent(event)) {

						if (!cancelFlag)
							dialog1.show();
					}

					AddEvent.this.datamanager.close();

				}
			});

		}

		else if (position == 1) {
			ContextThemeWrapper ctxwpr = new ContextThemeWrapper(this,
					R.style.MyTheme);

			if (clickableFlag) {

				TimePickerDialog.OnTimeSetListener t = new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// Zeroing seconds keeps the save comparison to whole minutes. For example,
						// at 10:15:30, picking 10:15 gives 10:15:00, which is earlier than the
						// reference 10:15:30, so the save is rejected.
						reminderDateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
						reminderDateAndTime.set(Calendar.MINUTE, minute);
						reminderDateAndTime.set(Calendar.SECOND, 0);

						// Only the time-of-day fields of the reference are refreshed, and its date
						// fields keep their last value.
						Calendar temp = Calendar.getInstance();
						int h = temp.get(Calendar.HOUR_OF_DAY);
						dateAndTime.set(Calendar.HOUR_OF_DAY, h);

						int m = temp.get(Calendar.MINUTE);
						dateAndTime.set(Calendar.MINUTE, m);

						int s = temp.get(Calendar.SECOND);
						dateAndTime.set(Calendar.SECOND, s);

						updateLabel(position);

					}
				};

				// In edit mode the picker starts from data[1], which updateLabel keeps at the
				// latest pick, so reopening the picker shows the previous choice.
				if (intentFlag) {
					String time = data[1];
					String[] newTime = time.split(":");
					reminderDateAndTime.set(Calendar.HOUR_OF_DAY,
							Integer.parseInt(newTime[0]));
					reminderDateAndTime.set(Calendar.MINUTE,
							Integer.parseInt(newTime[1]));

					// The final true selects the 24-hour picker, matching the "H:mm" label.
					TimePickerDialog timeDlg = new TimePickerDialog(ctxwpr, t,
							reminderDateAndTime.get(Calendar.HOUR_OF_DAY),
							reminderDateAndTime.get(Calendar.MINUTE), true);

					timeDlg.show();
				} else {
					TimePickerDialog time = new TimePickerDialog(ctxwpr, t,
							dateAndTime.get(Calendar.HOUR_OF_DAY),
							dateAndTime.get(Calendar.MINUTE), true);

					time.show();

				}

			}

		} else if (position == 2) {

			ContextThemeWrapper ctxwpr = new ContextThemeWrapper(this,
					R.style.MyTheme);

			if (clickableFlag) {
				DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based and is stored as is, which is why the date
						// label adds one when it is shown.
						reminderDateAndTime.set(Calendar.YEAR, year);
						reminderDateAndTime.set(Calendar.MONTH, monthOfYear);
						reminderDateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

						// Only the date fields of the reference are refreshed here, and its time
						// fields keep their last value.
						Calendar temp = Calendar.getInstance();
						int y = temp.get(Calendar.YEAR);
						dateAndTime.set(Calendar.YEAR, y);

						int m = temp.get(Calendar.MONTH);
						dateAndTime.set(Calendar.MONTH, m);

						int day = temp.get(Calendar.DAY_OF_MONTH);
						dateAndTime.set(Calendar.DAY_OF_MONTH, day);

						updateLabel(position);
					}
				};

				if (intentFlag) {
					String days = data[2];
					String[] newdatess = days.split("/");

					// The month in data[2] is already zero-based, so it goes to the calendar and
					// the picker unchanged.
					reminderDateAndTime.set(Calendar.YEAR, Integer.parseInt(newdatess[2]));
					reminderDateAndTime.set(Calendar.MONTH, Integer.parseInt(newdatess[1]));
					reminderDateAndTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(newdatess[0]));

					DatePickerDialog date = new DatePickerDialog(ctxwpr, d,
							reminderDateAndTime.get(Calendar.YEAR), reminderDateAndTime.get(Calendar.MONTH),
							reminderDateAndTime.get(Calendar.DAY_OF_MONTH));
					
					date.show();

				} else {
					DatePickerDialog date = new DatePickerDialog(ctxwpr, d,
							dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),
							dateAndTime.get(Calendar.DAY_OF_MONTH));
					
					date.show();

				}

			}

		} else if (position == 3) {

			if (clickableFlag) {

				globalPosition = position;
				showToneDialog();
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any request code is accepted. showsongtxt is already set because the ring tone list is
		// launched only from showToneDialog.
		if (data != null) {

			// The returned name becomes the label, and joined to PATH_NAME it becomes the path
			// that playSong opens. It reaches data[3] only when Set is pressed.
			selectedSongName = data.getStringExtra("result");
			selectedSong = PATH_NAME + "/"
					+ data.getStringExtra("result");
			showsongtxt.setText(selectedSongName);

		}

	}

	/**
	 * Polls the player once a second on a background thread and moves the seek bar.
	 */
	public void statusFunction(final SeekBar seekBar) {

		// The bar is made visible before the poll thread starts, so progress updates show
		// immediately.
		seekBar.setVisibility(View.VISIBLE);
		seekBar.setProgress(0);
		new Thread() {
			public void run() {

				// The duration is read once. The loop ends when the position reaches it, when mp
				// is null, or when the player throws, for example after being stopped.
				total = mp.getDuration();
				seekBar.setMax(total);
				int CurrentPosition = 0;

				while (mp != null && CurrentPosition < total) {
					try {
						sleep(1000);

						CurrentPosition = mp.getCurrentPosition();
					} catch (InterruptedException e) {
						return;
					} catch (Exception e) {
						return;
					}
					// Each setProgress also fires onProgressChanged, which is how the end of
					// playback resets the dialog's controls.
					seekBar.setProgress(CurrentPosition);

				}

			}

		}.start();

	}

	/**
	 * start true begins a recording and false stops the running one. The record button passes
	 * mStartRecording.
	 */
	private void onRecord(boolean start) {
		if (start) {
			startRecording();
		} else {
			stopRecording();
		}
	}

	/**
	 * Records AMR narrow-band audio into a 3GP file named by setFileName. If prepare fails,
	 * mRecorder is left null, which the record button reads as not recording.
	 */
	private void startRecording() {
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setOutputFile(setFileName());
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		try {
			mRecorder.prepare();
		} catch (IOException e) {
			Log.e(LOG_TAG, "prepare() failed");
			mRecorder.release();
			mRecorder = null;
			return;
		}

		mRecorder.start();
		// setFileName runs again to point selectedSong and selectedSongName at the recorded file,
		// so it can be previewed and set as the tone.
		selectedSong = setFileName();
	}

	/**
	 * Needs a running recorder; callers check mStartRecording first.
	 */
	private void stopRecording() {
		mRecorder.stop();
		mRecorder.release();
		mRecorder = null;
	}

	/**
	 * Besides returning the path, it sets mFileName and selectedSongName. For example, event "Gym"
	 * gives PATH_NAME + "/Gym.3gp" and the name "Gym.3gp".
	 */
	public String setFileName() {
		mFileName = PATH_NAME;
		if (!data[0].equals("")) {
			mFileName = mFileName + "/" + data[0] + ".3gp";
			selectedSongName = data[0] + ".3gp";
		} else {
			mFileName = mFileName + "/Default.3gp";
			selectedSongName = data[0] + ".3gp";
		}
		return mFileName;
	}

	/**
	 * Builds a new dialog on each call. showsongtxt and blinkText are repointed at this dialog's
	 * views, which onActivityResult and the blink runnables then update.
	 */
	private void showToneDialog() {

		ContextThemeWrapper ckw = new ContextThemeWrapper(this,
				R.style.MyTheme);

		final AlertDialog dialog = new AlertDialog.Builder(ckw).create();
		dialog.setTitle("MyReminder");

		Context mContext = getApplicationContext();

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.custom_dialog,
				(ViewGroup) findViewById(R.id.layout_root));

		showsongtxt = (TextView) layout.findViewById(R.id.showsongtxt);
		final ImageView startbtn = (ImageView) layout.findViewById(R.id.startbtn);
		final ImageView playbtn = (ImageView) layout.findViewById(R.id.playbtn);
		final SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seekbar);
		final LinearLayout stopbtnlyt = (LinearLayout) layout.findViewById(R.id.stopbtnlyt);

		final LinearLayout playBtnLyt = (LinearLayout) layout.findViewById(R.id.playbtnlyt);
		final LinearLayout listBtnLyt = (LinearLayout) layout.findViewById(R.id.listbtnlyt);
		final LinearLayout recBtnLyt = (LinearLayout) layout.findViewById(R.id.recbtnlyt);

		final View stopView = layout.findViewById(R.id.stopview);

		blinkText = (TextView) layout.findViewById(R.id.blinktxt);

		// The seek bar and stop button stay hidden until playback starts.
		seekBar.setVisibility(View.GONE);
		stopbtnlyt.setVisibility(View.GONE);

		dialog.setView(layout);

		showsongtxt.setText(selectedSongName);

		// The picked file comes back through onActivityResult with request code 0.
		listBtnLyt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(AddEvent.this, SelectRingTone.class);
				startActivityForResult(i, 0);

			}
		});

		recBtnLyt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// mStartRecording true means this click starts a recording. After the call it is
				// false only while a recorder runs, so a failed start leaves the controls idle.
				onRecord(mStartRecording);
				mStartRecording = mRecorder == null;

				// While recording, play and list are disabled so the recorder and the preview
				// player never run together from this dialog.
				if (!mStartRecording) {

					startbtn.setImageResource(R.drawable.stop_play);
					playBtnLyt.setEnabled(false);
					playBtnLyt.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.bk_light));
					listBtnLyt.setEnabled(false);
					listBtnLyt.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.bk_light));

					// blink the recording label until recording stops
					new Thread() {
						public void run() {
							while (true) {
								runOnUiThread(visible);

								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								runOnUiThread(invisible);
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {

									e.printStackTrace();
								}
								// The flag is checked once per full blink, so blinking stops
								// within about a second after recording ends.
								if (mStartRecording) {
									break;
								}

							}

						};
					}.start();

				} else {

					// The label now shows the recorded file's name, set by startRecording.
					startbtn.setImageResource(R.drawable.btn_rec);
					showsongtxt.setText(selectedSongName);
					playBtnLyt.setEnabled(true);
					playBtnLyt.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.bk));
					listBtnLyt.setEnabled(true);
					listBtnLyt.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.bk));

				}

			}
		});

		playBtnLyt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Record and list stay disabled during playback; only stop, Cancel, Set or the end
				// of playback enables them again.
				recBtnLyt.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bk_light));
				startbtn.setImageResource(R.drawable.btn_rec_light);
				recBtnLyt.setEnabled(false);

				listBtnLyt.setEnabled(false);
				listBtnLyt.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bk_light));

				// selectedSong stays null in add mode until a tone is picked or recorded.
				if (selectedSong != null) {

					// play is 1 while sound is playing and paused is 1 while it is paused, so the next
					// click resumes with start() instead of reloading the file.
					if (play == 0) {

						play = 1;
						if (paused == 0) {
							playbtn.setBackgroundResource(R.drawable.pause);
							// Starting from stopped reloads the file through playSong, and only
							// this path starts a new progress poll.
							playSong(selectedSong);
							seekBar.setVisibility(View.GONE);
							stopbtnlyt.setVisibility(View.VISIBLE);

							stopView.setVisibility(View.VISIBLE);

							statusFunction(seekBar);
						} else {
							playbtn.setBackgroundResource(R.drawable.pause);
							mp.start();
							paused = 0;
						}
					} else {
						play = 0;
						playbtn.setBackgroundResource(R.drawable.play);
						// The progress is read before pause and written back, so the bar keeps its
						// place while paused.
						int progress = seekBar.getProgress();
						mp.pause();
						seekBar.setProgress(progress);
						paused = 1;
					}
				} else {
					Toast.makeText(AddEvent.this, "Please Select Song",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		stopbtnlyt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// After stop, the player must be reset before it can play again, which playSong
				// does on the next play click.
				mp.stop();
				seekBar.setVisibility(View.GONE);

				stopbtnlyt.setVisibility(View.GONE);
				stopView.setVisibility(View.GONE);

				play = 0;
				paused = 0;
				playbtn.setBackgroundResource(R.drawable.play);

				recBtnLyt.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bk));
				startbtn.setImageResource(R.drawable.btn_rec);
				recBtnLyt.setEnabled(true);
				listBtnLyt.setEnabled(true);
				listBtnLyt.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bk));
			}
		});

		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				int seekprog = seekBar.getProgress();

				// The seek bar's max is the duration, so its progress is a position in
				// milliseconds.
				mp.seekTo(seekprog);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// After playback ends, onCompletion sets play to 0 while paused stays 0, so the
				// poller's next setProgress lands here and resets the controls. During play or
				// pause this branch is skipped.
				if (paused == 0 & play == 0) {
					if (!mp.isPlaying()) {

						seekBar.setVisibility(View.GONE);
						stopbtnlyt.setVisibility(View.GONE);

						stopView.setVisibility(View.GONE);

						play = 0;
						paused = 0;
						playbtn.setBackgroundResource(R.drawable.play);

						recBtnLyt.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.bk));
						startbtn.setImageResource(R.drawable.btn_rec);
						recBtnLyt.setEnabled(true);
						listBtnLyt.setEnabled(true);
						listBtnLyt.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.bk));
					}
				}
			}
		});

		// Stops any preview and recording and restores the controls, but leaves data[3] unchanged.
		// selectedSong and selectedSongName still hold the last pick or recording.
		dialog.setButton3("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				if (mp != null) {
					mp.stop();
				}

				if (!mStartRecording) {
					stopRecording();
					mStartRecording = true;
				}

				playBtnLyt.setEnabled(true);
				playBtnLyt.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bk));
				seekBar.setVisibility(View.GONE);
				stopbtnlyt.setVisibility(View.GONE);

				stopView.setVisibility(View.GONE);

				play = 0;
				paused = 0;
				playbtn.setBackgroundResource(R.drawable.play);

				recBtnLyt.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bk));
				startbtn.setImageResource(R.drawable.btn_rec);
				listBtnLyt.setEnabled(true);
				listBtnLyt.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bk));
				recBtnLyt.setEnabled(true);
				showsongtxt.setText("");
			}
		});

		// The label is updated first, copying selectedSongName into data[3]. A running recording
		// already set that name when it started, so stopping afterwards does not change it.
		dialog.setButton("Set", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				updateLabel(globalPosition);

				if (mp != null) {
					mp.stop();
				}

				if (!mStartRecording) {
					stopRecording();
					mStartRecording = true;
				}

				seekBar.setVisibility(View.GONE);
				stopbtnlyt.setVisibility(View.GONE);

				stopView.setVisibility(View.GONE);

				play = 0;
				paused = 0;
				playbtn.setBackgroundResource(R.drawable.play);

				recBtnLyt.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bk));
				startbtn.setImageResource(R.drawable.btn_rec);
				recBtnLyt.setEnabled(true);

				playBtnLyt.setEnabled(true);
				playBtnLyt.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bk));

				listBtnLyt.setEnabled(true);
				listBtnLyt.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bk));

			}
		});

		dialog.show();

	}

	/**
	 * reset lets the same player load a new file after a stop or an earlier file. prepare blocks
	 * until the file is ready. An IOException is only logged.
	 */
	private void playSong(String songPath) {
		try {
			mp.reset();
			mp.setDataSource(songPath);
			mp.prepare();
			mp.start();

			mp.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer arg0) {

					// Only play is cleared, so the next poll update reaches the reset branch in
					// onProgressChanged.
					play = 0;

				}
			});
		} catch (IOException e) {
			Log.v(getString(R.string.app_name), e.getMessage());
		}
	}

	/**
	 * mkdir creates only the final folder, not missing parents.
	 */
	private void makeFolder() {
		File f = new File(PATH_NAME);
		try {
			if (!f.exists()) {
				f.mkdir();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Releasing the recorder here frees the microphone when the activity leaves the foreground,
	 * and ends the recording, so the blinking stops and the dialog's buttons do not stop it again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
			mStartRecording = true;
		}

		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mp outlives pauses and is released only here.
		mp.release();
	}

	/**
	 * Copies the value that the row's editor changed into data and redraws the list.
	 */
	private void updateLabel(int position) {
		if (position == 0) {
			data[0] = event;
		} else if (position == 1) {

			int m = reminderDateAndTime.get(Calendar.MINUTE);

			int hour = reminderDateAndTime.get(Calendar.HOUR_OF_DAY);

			String min;

			// Only minutes are zero-padded. For example, 9:05 becomes "9:05" and 14:30 becomes
			// "14:30".
			if (m <= 9) {

				min = "0" + m;
			} else {
				min = String.valueOf(m);
			}
			time = hour + ":" + min;

			data[1] = time;

		} else if (position == 2) {
			// The month stays zero-based. For example, 5 March 2024 becomes "5/2/2024", which
			// getView shows as "5/3/2024".
			selectdate = reminderDateAndTime.get(Calendar.DAY_OF_MONTH) + "/"
					+ reminderDateAndTime.get(Calendar.MONTH) + "/"
					+ reminderDateAndTime.get(Calendar.YEAR);

			data[2] = selectdate;
		} else if (position == 3) {
			data[3] = selectedSongName;
		}

		adapter.notifyDataSetChanged();
	}

}
