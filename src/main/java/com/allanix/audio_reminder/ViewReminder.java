/*
 * Lists the stored reminders and lets the user add, edit, delete and switch each one on or off.
 * fetchData copies every database row into seven parallel lists that share one index.
 * IconicAdapter draws each row from those lists by position. After any delete or toggle, the lists
 * are reloaded and a new adapter is set. setorCancelNextAlarm then either schedules one
 * AlarmManager broadcast to ServiceBroadCast for the next event or cancels it. If the stored
 * "resume" flag shows an alarm still ringing, start-up jumps to StopAlarmActivity instead.
 */
package com.allanix.audio_reminder;

import android.app.AlarmManager;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ViewReminder extends ListActivity {
	private DataManager datamanager;
	/**
	 * These seven lists are parallel: index i in each describes the same row. fetchData replaces
	 * all of them together.
	 */
	private List<String> event_name;
	private List<String> event_date;
	private List<String> event_time;
	private List<String> event_tone;
	private List<String> event_id;
	private List<String> event_status;
	private List<String> event_milisec;
	private IconicAdapter adapter;
	private LinearLayout btn;
	public boolean[] itemToggled ;
	/**
	 * Kept from onCreateContextMenu because onContextItemSelected receives only the menu item, not
	 * the row it was opened on.
	 */
	private int contextPosition;
	private String id;
	boolean t = true;
	private ListView list;
	private HolderView holder;
	private static final int DELETE = Menu.FIRST+1;	
	private TemporaryDataManager sharedPref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		datamanager = new DataManager(this);
		sharedPref = new TemporaryDataManager(this);
		sharedPref.connectDB();
		// StopAlarmActivity keeps this flag true while an alarm rings. finish() does not return,
		// so the rest of onCreate, including closeDB, still runs.
		if (sharedPref.getBoolean("resume"))
		{
			Intent i = new Intent(this,StopAlarmActivity.class);
			startActivity(i);
			finish();
		}
		sharedPref.closeDB();
		btn = (LinearLayout)findViewById(R.id.addeventbtn);
		registerForContextMenu(getListView());
		//-----------------------------------------Event Button--------------------------//
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				Intent i = new Intent(ViewReminder.this,AddEvent.class);
				// Flag false marks a new reminder. The edit paths send true along with the row's
				// fields and id.
				i.putExtra("Flag", false);
				startActivityForResult(i,0);
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		Intent i = new Intent(this,AddEvent.class);
		// Every extra comes from the same position across the parallel lists.
		i.putExtra("Event", event_name.get(position));
		i.putExtra("Dates",event_date.get(position));
		i.putExtra("Time",event_time.get(position));
		i.putExtra("Tone", event_tone.get(position));
		i.putExtra("Id", event_id.get(position));
		i.putExtra("Flag", true);
		startActivity(i);
	}
	//-------------------------------------Context Menu-----------------------------//
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			list = getListView();
			// Only the reminder list gets this menu. Item ids 0 and 1 are matched in
			// onContextItemSelected.
			if (v.getId() ==  list.getId())
			{
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				menu.setHeaderTitle("Options");
				menu.add(0, 0, 0, "Delete");
				menu.add(0, 1, 0, "Edit");
				// Captures the row's database id and position for use when an item is picked.
				id = event_id.get(info.position);
				contextPosition = info.position;
				
			}
	}
	//-----------------------------------Context Menu Select------------------------//
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	
		switch(item.getItemId()) 
		{
			case 0:
					datamanager.open();
					datamanager.deleteReminderData(id);
					datamanager.close();
					Toast.makeText(ViewReminder.this, "Delete Record", Toast.LENGTH_SHORT).show();
					// The deleted reminder may hold the pending alarm, so the next one is set anew.
					setorCancelNextAlarm();
					fetchData();
					// fetchData puts new list objects in place, and an adapter made earlier still
					// holds the old event_name. A new adapter is therefore needed to show the
					// change.
					adapter = new IconicAdapter();
					setListAdapter(adapter);		
							
					break;
			case 1:
					Intent i = new Intent(this,AddEvent.class);
					i.putExtra("Event", event_name.get(contextPosition));
					i.putExtra("Dates",event_date.get(contextPosition));
					i.putExtra("Time",event_time.get(contextPosition));
					i.putExtra("Tone", event_tone.get(contextPosition));
					i.putExtra("Id", event_id.get(contextPosition));
					i.putExtra("Flag", true);
					startActivity(i);
					break;
			default:
					break;		
								
		}
		// Returns true for every item, so any selection counts as handled here.
		return true;
	}
	//------------------------------------------Option Item Create---------------------------//
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		menu.add(0, DELETE , 0,"DELETE").setIcon(android.R.drawable.ic_menu_delete);
		return true;
	}
	//-----------------------------------Option Item Selected------------------------//
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch(item.getItemId())
		{
		case DELETE:
			Intent intent = new Intent(ViewReminder.this,DeleteRecord.class);
			startActivity(intent);
			return true;
		}
		return false;
		
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		fetchData();
		adapter = new IconicAdapter();
		// The list is reloaded on every resume, so changes made in AddEvent or DeleteRecord show
		// up when the user returns.
		setListAdapter(adapter);
	}
	//----------------------------------Set Next Alarm-----------------------------//
	private void setorCancelNextAlarm()
	{
			datamanager.open();
			// Only the first row of this cursor is used. An empty cursor leads to the cancel
			// branch below.
			Cursor latestevent = datamanager.getNextAlarmEvent();
			int rowId =0;
			if(latestevent.moveToFirst())
			{
				long toggleAlarm = latestevent.getLong(latestevent.getColumnIndex("milisec"));
				// A zero or negative milisec neither schedules nor cancels anything, so any
				// earlier alarm stays in place.
				if (toggleAlarm > 0)
				{
					rowId = latestevent.getInt(latestevent.getColumnIndex("eventid"));
					// The trigger time works out back to toggleAlarm. For example, toggleAlarm
					// 1,000,000 at now 400,000 gives diff 600,000, set at 400,000 + 600,000 =
					// 1,000,000. The two clock reads can differ by a few milliseconds.
					long diff = toggleAlarm - System.currentTimeMillis();
					Intent intent = new Intent(ViewReminder.this, ServiceBroadCast.class);
					intent.putExtra("rowid", rowId);
					// Request code 12345 with the same target is shared with the cancel branch,
					// since extras play no part in PendingIntent matching. FLAG_UPDATE_CURRENT
					// swaps in the new rowid, and set replaces any earlier alarm for this
					// PendingIntent.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(ViewReminder.this, 12345, intent,PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
					alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+diff, pendingIntent);
				
				}
			}
			else
			{
					Intent intent = new Intent(ViewReminder.this, ServiceBroadCast.class);
					// rowId is still 0 here, and it does not affect which PendingIntent cancel
					// matches.
					intent.putExtra("rowid", rowId);
					PendingIntent pendingIntent = PendingIntent.getBroadcast(ViewReminder.this, 12345, intent,PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
					alarmManager.cancel(pendingIntent);
			}
			latestevent.close();
			datamanager.close();
	}
	//---------------------------------------Fetch Data from the Database------------------//
	private void fetchData() 
	{
		//------------------------------ArrayList Data---------------------------------//
		event_name = new ArrayList<String>();
		// Each list becomes a new object instead of being cleared, which is why every caller
		// builds a new IconicAdapter afterwards.
		event_date = new ArrayList<String>();
		event_time = new ArrayList<String>();
		event_tone = new ArrayList<String>();
		event_id = new ArrayList<String>();
		event_status = new ArrayList<String>();
		event_milisec  = new ArrayList<String>();
		//--------------------------Fetch Data From Database----------------------------//
		datamanager.open();
		Cursor c = datamanager.fetchReminderData();
		// An empty table leaves all seven lists empty, and the adapter then shows no rows.
		if (c.moveToFirst())
		{
			do
			{
				event_name.add(c.getString(c.getColumnIndex("eventname")));
				event_date.add(c.getString(c.getColumnIndex("dates")));
				event_time.add(c.getString(c.getColumnIndex("times")));
				event_tone.add(c.getString(c.getColumnIndex("tone")));
				event_id.add(c.getString(c.getColumnIndex("eventid")));
				// Status is kept as the text "true" or "false" and is compared with equals in
				// getView.
				event_status.add(c.getString(c.getColumnIndex("onoff")));
				// Kept as text, and parsed with Long.parseLong when a reminder is switched back
				// on.
				event_milisec.add(c.getString(c.getColumnIndex("milisec")));
			}
			while(c.moveToNext());
		}
		c.close();
		datamanager.close();
	}
	//------------------------------------------View Holder Class----------------------------------------------//
	static class HolderView
	{
		TextView event ;
		TextView time ;
		TextView dates;
		ImageView img;
		RelativeLayout rightView;
	}
	//-------------------------------------Iconic Adapter----Custom List View --------------------//
	class IconicAdapter extends ArrayAdapter<String>
	{
		IconicAdapter()
		{
			// Backed by event_name, so the row count equals the number of names. getView reads the
			// other lists at the same position.
			super(ViewReminder.this,R.layout.event_list,event_name);
		}
		
		@Override
		public View getView(final int position, final View convertView, ViewGroup parent) 
		{
			View row = convertView;
			// With no view to recycle, the row is inflated and its child views are cached in a
			// HolderView tag. A recycled row reuses its tag.
			if (convertView == null)
			{
				row = getLayoutInflater().inflate(R.layout.event_list, parent,false);
				holder = new HolderView();
				holder.event = (TextView)row.findViewById(R.id.event);
				holder.time = (TextView)row.findViewById(R.id.time);
				holder.dates = (TextView)row.findViewById(R.id.date);
				holder.img = (ImageView)row.findViewById(R.id.clockimg);
				holder.rightView = (RelativeLayout)row.findViewById(R.id.rightView);
				row.setTag(holder);
			}
			else 
			{
				holder = (HolderView)row.getTag();
			}
			// The listener is set again on every call because recycled rows move to new positions.
			// It captures this call's position.
			holder.rightView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					// Switching off writes "false", reloads the list and recomputes the next
					// alarm, which may now cancel it.
					if (event_status.get(position).equals("true"))
					{
						datamanager.open();
						datamanager.updateReminderData(event_id.get(position), "false");
						datamanager.close();
						fetchData();
						adapter = new IconicAdapter();
						setListAdapter(adapter);
						setorCancelNextAlarm();
						Toast.makeText(ViewReminder.this, "Alarm Cancel For:"+event_name.get(position), Toast.LENGTH_SHORT).show();
					}
					else
					{
						Calendar c = Calendar.getInstance();
						long time = Long.parseLong(event_milisec.get(position)); 
						// Only a reminder whose time is still ahead can be switched on. A past
						// time leaves the database unchanged and shows a hint.
						if (time > c.getTimeInMillis())
						{
							datamanager.open();
							datamanager.updateReminderData(event_id.get(position), "true");
							datamanager.close();
							fetchData();
							adapter = new IconicAdapter();
							setListAdapter(adapter);
							setorCancelNextAlarm();
						}
						else
						{
							Toast.makeText(ViewReminder.this, "Please set future time...", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			holder.event.setText(event_name.get(position));
			holder.time.setText(event_time.get(position));
			//------------------------Date Formatting------------------------//
			String[] splitDate = event_date.get(position).split("/");
			// The date is split on "/" and needs at least three parts. The middle field is shown
			// one higher, so a stored 2 displays as 3, consistent with Calendar's zero-based
			// months.
			int month = Integer.parseInt(splitDate[1])+ 1;
			String date = splitDate[0]+"/"+month+"/"+splitDate[2];
			holder.dates.setText(date);
			//----------------------Clock Icon Depends On Status------------------------------//
			if (event_status.get(position).equals("true"))
			holder.img.setImageResource(R.drawable.alarm_on);
			else
				holder.img.setImageResource(R.drawable.alarm_off);
			return row;
		}
	}
	
}
