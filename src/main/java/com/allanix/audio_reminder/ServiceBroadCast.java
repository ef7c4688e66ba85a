/*
 * Handles a scheduled alarm broadcast for one reminder and then schedules the next. onReceive
 * reads the fired row's name, tone and time by its "rowid" extra, marks that row "false", stores
 * name and tone through TemporaryDataManager, starts StopAlarmActivity, shows a toast and vibrates
 * for three seconds. setNextAlarm then takes the earliest remaining active row and sets a wakeup
 * alarm that sends this receiver again with that row's id.
 */
package com.allanix.audio_reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Vibrator;
import android.widget.Toast;

public class ServiceBroadCast extends BroadcastReceiver 
{
	private DataManager dataManager;
	private String[] details;
	private TemporaryDataManager sharedPref;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// A missing extra gives 0, which no autoincrement id takes, so getAlarmDetails then
		// returns empty strings.
		int rowId =intent.getIntExtra("rowid", 0);
		dataManager = new DataManager(context);
		sharedPref = new TemporaryDataManager(context); 
		dataManager.open();
		details = dataManager.getAlarmDetails(rowId);
		dataManager.close();
		dataManager.open();
		// Disabling the fired row before setNextAlarm runs keeps it out of getNextAlarmEvent;
		// otherwise it would be chosen again as the earliest alarm.
		dataManager.updateReminderData(String.valueOf(rowId), "false");
		dataManager.close();
		
		showStopAlarmScreen(context);
        
        
        Toast.makeText(context, "Alarm Work!!.", Toast.LENGTH_LONG).show();
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(3000);
        setNextAlarm(context);// call this to search for next possible alarm
	}
	
	private void showStopAlarmScreen(Context context)
	{
		dataManager.open();
		Intent i = new Intent(context, StopAlarmActivity.class);
	    sharedPref.connectDB();
	    // details must already be filled; indexes 0 and 1 hold the name and tone from
	    // getAlarmDetails.
	    sharedPref.setString("name", details[0]);
	    sharedPref.setString("tone", details[1]);
	    sharedPref.closeDB();
	    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context, which
	    // is not an activity.
	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(i);
	    dataManager.close();
	}
	//sets up the alarm with the nearest event if present
	public void setNextAlarm(Context context)
    {
		dataManager.open();
    	Cursor latestevent = dataManager.getNextAlarmEvent();
		// When no active row remains, nothing is scheduled.
		if(latestevent.moveToFirst())
		{
			long nextAlarm = latestevent.getLong(latestevent.getColumnIndex(DataManager.event_tbl_timemilisec));
			
			if(nextAlarm > 0)//valid date in milliseconds
			{//schedule this receiver with the calculated millisecond offset and rowid
				int rowId = latestevent.getInt(latestevent.getColumnIndex(DataManager.event_tbl_row_id));//stored row index pending event
				// diff is added back to the current time, so the trigger equals milisec; for
				// example milisec 1,000,000 at now 940,000 gives diff 60,000, a trigger 60 seconds
				// ahead.
				long diff = nextAlarm - System.currentTimeMillis();
				Intent intent = new Intent(context, ServiceBroadCast.class);
				intent.putExtra("rowid", rowId);
				// The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and
				// replaces its rowid extra, so each set replaces the previously scheduled alarm
				// instead of adding another.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+diff,pendingIntent);
			}
		}
		latestevent.close();
		dataManager.close();
    }

}
