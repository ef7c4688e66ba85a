/*
 * Shows every stored reminder in a checkbox list and deletes the ones the user ticks. fetchData
 * loads parallel lists of name, date, time, tone, id and status from DataManager, all indexed by
 * list position, and IconicAdapter binds each row from them while recording ticked event ids in
 * rowid. The delete button removes each id in rowid from the database and closes the screen;
 * cancel closes it unchanged. Building an adapter resets rowid, so every new adapter starts with
 * nothing selected.
 */
package com.allanix.audio_reminder;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class DeleteRecord extends ListActivity 
{
	/**
	 * These lists run in parallel: position p in each describes the same database row, in the id
	 * order returned by fetchReminderData.
	 */
	private List<String> event_name;
	private List<String> event_date;
	private List<String> event_time;
	private List<String> event_tone;
	/**
	 * Ids of the ticked rows in the order they were ticked; created empty by each IconicAdapter
	 * and read by the delete button.
	 */
	private List<String> rowid;
	public Button deletebtn;
	public Button cancelbtn;
	public Button deleteallbtn;
	int globalposition;
	private DataManager datamanager;
	private List<String> event_id;
	private List<String> event_status;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.delete_record);
		deletebtn = (Button)findViewById(R.id.deletebtn);
		cancelbtn = (Button)findViewById(R.id.cancelbtndelete);
		datamanager =  new DataManager(this);
		// fetchData must run first, because the adapter is backed by event_name and reads the
		// other lists by position.
		fetchData();
		adapter = new IconicAdapter();
		
		setListAdapter(adapter);
		getListView();
		deletebtn.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				datamanager.open();
				// Each selected id is deleted separately; an id whose row is already gone just
				// yields false and the loop moves on.
				for(int i=0;i<rowid.size();i++)
				{
					datamanager.deleteReminderData(rowid.get(i));
				}
				
				datamanager.close();
				Toast.makeText(DeleteRecord.this, "Record Deleted", Toast.LENGTH_SHORT).show();
				fetchData();
				adapter = new IconicAdapter();
				setListAdapter(adapter);
				finish();
			}
		});
		cancelbtn.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				finish();				
			}
		});
			
	}
	
	static class Holder
	{
		TextView event;
		TextView time;
		TextView date;
		CheckBox rbtn;
		Button btn;
	}
	/**
	 * Shared by all getView calls; it is reassigned at the start of each call, so it only ever
	 * refers to the row being bound.
	 */
	private Holder holder;
	private IconicAdapter adapter;
	
	class IconicAdapter extends ArrayAdapter<String>
	{
		
		IconicAdapter()
		{
			// The item count comes from event_name, so it equals the number of rows fetchData
			// read.
			super(DeleteRecord.this,R.layout.delete_event,event_name);
			rowid = new ArrayList<String>();
			
			
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			View row = convertView;

			// A row view is inflated only when none can be recycled; a recycled view carries its
			// Holder in its tag, so the findViewById lookups happen once per view.
			if (row == null) 
			{
				row = getLayoutInflater().inflate(R.layout.delete_event, parent, false);
				holder = new Holder();
				
				holder.event = (TextView) row.findViewById(R.id.event);
				holder.time = (TextView) row.findViewById(R.id.time);
				holder.date = (TextView) row.findViewById(R.id.date);
				holder.rbtn = (CheckBox) row.findViewById(R.id.radiobtn);
				
				row.setTag(holder);
			} 
			else 
			{
				holder = (Holder) row.getTag();
			}
			
				holder.event.setText(event_name.get(position));
				holder.time.setText(event_time.get(position));
				// Stored months are zero-based; show them plus one, as ViewReminder does.
				String[] splitDate = event_date.get(position).split("/");
				// Requires at least three slash-separated parts with an integer in the second; any
				// other stored format makes the split indexing or parseInt throw while the row is
				// bound.
				holder.date.setText(splitDate[0]+"/"+(Integer.parseInt(splitDate[1])+1)+"/"+splitDate[2]);
				// A recycled row's box shows whether the event now bound to it is ticked; the old
				// listener is dropped first so that this does not touch rowid. A fresh listener is
				// then set, so a toggle always refers to the row now shown.
				holder.rbtn.setOnCheckedChangeListener(null);
				holder.rbtn.setChecked(rowid.contains(event_id.get(position)));
				holder.rbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
				{
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
					{
						if(isChecked)
						{
							// The box can only go from unticked to ticked through this listener,
							// and rebinding runs with no listener, so each id enters rowid at most
							// once.
							rowid.add(event_id.get(position));
							deletebtn.setEnabled(true);
						}
						else
						{
							// remove(Object) matches by string value, so the id string from
							// event_id finds the equal entry added earlier.
							rowid.remove(event_id.get(position));
							// Delete stays enabled while any other box is still checked.
							deletebtn.setEnabled(!rowid.isEmpty());
						}
					}
				});
			
			return row;
		}
		
	}
	
	/**
	 * Replaces all six lists with new ones filled from a full table read, opening and closing the
	 * database around it; an empty table leaves every list empty.
	 */
	private void fetchData()
	{
			event_name=new ArrayList<String>();
			event_date=new ArrayList<String>();
			event_time=new ArrayList<String>();
			event_tone=new ArrayList<String>();
			event_id=new ArrayList<String>();
			event_status=new ArrayList<String>();
					datamanager.open();
					Cursor c=datamanager.fetchReminderData();
					
					if (c.moveToFirst()) 
					{
							do 
							{
								event_name.add(c.getString(c.getColumnIndex(DataManager.event_tbl_event_name)));
								event_date.add(c.getString(c.getColumnIndex(DataManager.event_tbl_date)));
								event_time.add(c.getString(c.getColumnIndex(DataManager.event_tbl_time)));
								event_tone.add(c.getString(c.getColumnIndex(DataManager.event_tbl_tone)));
								event_id.add(c.getString(c.getColumnIndex(DataManager.event_tbl_row_id)));
								event_status.add(c.getString(c.getColumnIndex(DataManager.event_tbl_status)));
							} 
							while (c.moveToNext());
					}
					c.close();
					datamanager.close();
					
			
	}
}
