/*
 * Shows the ringing-alarm screen for the reminder whose name and tone are held in
 * TemporaryDataManager. onCreate wires the stop and pause buttons and sets the stored "resume"
 * flag to true. Each onResume reloads the name and tone, starts a looping MediaPlayer and posts a
 * notification. onPause stops and releases that player. Only the stop button clears the flag and
 * closes the screen, because the back key is ignored.
 */
package com.allanix.audio_reminder;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

public class StopAlarmActivity extends Activity 
{
	private String PATH_NAME; 
	private static final String PUT_EXTRA = "Event";
	private static final String PUT_TONE = "Tone";
	private String event;
	private String tone;
	private Button stopbtn;
	private TextView eventshowtxt;
	public MediaPlayer player;
	boolean blinkOn = true;
	private int SIMPLE_NOTIFICATION_ID;
	private NotificationManager mNotificationManager ;
	private Button pausealarmbtn;
	boolean paused = false;
	private TemporaryDataManager sharedPref;
	
	/**
	 * Left empty so the back key cannot dismiss a ringing alarm; the stop button is the only way
	 * out.
	 */
	@Override
	public void onBackPressed() 
	{
		
	}
	@Override
	protected void onResume() 
	{
		// The tone value read below is appended to this folder in playTone, giving external
		// storage + "/" + app name + "/" + tone.
		PATH_NAME = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+getResources().getString(R.string.app_name)+"/";
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		sharedPref.connectDB();
		event = sharedPref.getString("name");
		tone = sharedPref.getString("tone");
		sharedPref.closeDB();
			// A new player is built on every resume, and onPause releases the old one, so coming
			// back to the screen restarts the tone.
			playTone();
			notifyAlarm();
		eventshowtxt.setText(event);
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm_stop);
		// These flags let the alarm screen appear over the lock screen and wake the display.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		initVariables();
		stopbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				  	if (player!=null)
					{
						if (player.isPlaying())
						player.stop();
						stopbtn.setBackgroundColor(Color.RED);
						
					}
			        // Uses the same id as notifyAlarm, so the notification posted on resume is
			        // removed.
			        mNotificationManager.cancel(SIMPLE_NOTIFICATION_ID);
			        sharedPref.connectDB();
			        // ViewReminder reads this flag at start-up; false lets it show the list
			        // instead of jumping back here.
			        sharedPref.setBoolean("resume", false);
			        sharedPref.closeDB();
					finish();
			}
		});
		
		pausealarmbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// The button label names the next action: START while paused, PAUSE while playing.
				if (!paused)
				{
					pausealarmbtn.setText("START");
					player.pause();
					paused = true;
				}
				else
				{
					pausealarmbtn.setText("PAUSE");
					player.start();
					paused = false;
				}
				sharedPref.connectDB();
		        // Pausing keeps the flag true, so the alarm screen is still reopened from the
		        // list.
		        sharedPref.setBoolean("resume", true);
		        sharedPref.closeDB();
			}
		});
		// Set as soon as the screen exists, so while it rings ViewReminder redirects here.
		sharedPref.connectDB();
        sharedPref.setBoolean("resume", true);
        sharedPref.closeDB();
	}
	private void initVariables()
	{
		stopbtn = (Button)findViewById(R.id.stopalarmbtn);
		eventshowtxt = (TextView)findViewById(R.id.stopeventshowtxt);
		pausealarmbtn = (Button)findViewById(R.id.pausealarmbtn);
		sharedPref = new TemporaryDataManager(this);
	}
	private void playTone()
	{
		player = new MediaPlayer();
		try {
			player.setDataSource(PATH_NAME+tone);
			player.prepare();
		} catch (IllegalArgumentException e) {
			// These two failures are only printed; the player created above is still used below.
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// A tone that is missing or unreadable gives way to the phone's alarm sound, so the
			// alarm still rings.
			player.release();
			// Replaces the released player with one built from the system default alarm URI.
			player = MediaPlayer.create(this, Settings.System.DEFAULT_ALARM_ALERT_URI);
		}
		// Looping keeps the tone sounding until the user stops or pauses it.
		player.setLooping(true);
		player.start();
		// A fresh player is always playing, so the label and flag are reset to match.
		pausealarmbtn.setText("Pause");
		paused = false;
	}
	 private void notifyAlarm()
	    {
	        Notification notifyDetails = new Notification(R.drawable.alarm_on, "Alarm On", System.currentTimeMillis());
	        Context context = getApplicationContext();
	        CharSequence contentTitle = "My Reminder...";
	        CharSequence contentText = "Reminder Set To:"+ event;
	        
			Intent notifyIntent = new Intent(this, StopAlarmActivity.class);
			// These extras ride on the notification's intent, but onResume takes the name and tone
			// from the store, not from the intent.
			notifyIntent.putExtra(PUT_EXTRA, event);
			notifyIntent.putExtra(PUT_TONE, tone);
	        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with request code 0 take these
	        // new extras.
	        PendingIntent intent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        notifyDetails.setLatestEventInfo(context, contentTitle, contentText, intent);
	        mNotificationManager.notify(SIMPLE_NOTIFICATION_ID, notifyDetails);
	    }

	@Override
	protected void onPause() 
	{
		if (player != null)
		{
			player.stop();
			player.release();
			// Nulling the field makes the stop button's null check skip a player that was already
			// released.
			player = null;
			pausealarmbtn.setText("START");
		}
		super.onPause();
	}
}
