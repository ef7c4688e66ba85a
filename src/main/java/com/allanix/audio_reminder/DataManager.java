/*
 * Stores reminder events in one SQLite table and gives callers insert, query, update and delete
 * operations on it. A caller constructs it with a Context, calls open() to build the private
 * helper and obtain a writable database, makes its calls through the shared mDb handle, then calls
 * close(). The helper creates the table when the database has no schema and, on a version change,
 * drops and recreates it. Rows are keyed by an autoincrement id, the status column marks which
 * alarms are active, and the millisecond column orders them.
 */
package com.allanix.audio_reminder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataManager 
{
	
	//event table columns
	public static final String event_tbl_row_id = "eventid";
	public static final String event_tbl_event_name = "eventname";
	public static final String event_tbl_time= "times";
	public static final String event_tbl_date= "dates";
	public static final String event_tbl_tone= "tone";
	/**
	 * Text flag; getNextAlarmEvent selects only rows whose value is exactly "true", and
	 * ServiceBroadCast writes "false" once an alarm for the row has fired.
	 */
	public static final String event_tbl_status= "onoff";
	/**
	 * Alarm time in wall-clock milliseconds, compared with System.currentTimeMillis() by
	 * ServiceBroadCast; the next alarm is the smallest value among active rows.
	 */
	public static final String event_tbl_timemilisec = "milisec";
	
	//for debugging
	private static final String TAG = "event_table";
	//for db stuff
	private static final String DATABASE_NAME = "stud_master.db";
	
	private static final String event_main_tbl_name = "event_table";
	
	
	private static final int DATABASE_VERSION = 1;
	private final Context mCtx;
    /**
     * Every column except the id accepts null; AUTOINCREMENT keeps SQLite from reusing the id of a
     * deleted row, so an id stays tied to one event.
     */
    private static final String event_main_tbl_create =
    	"create table "+event_main_tbl_name+" ("+
		event_tbl_row_id +" integer primary key autoincrement, "+
   	    event_tbl_event_name + " text null, "+
   	    event_tbl_time + " text null, "+
   	    event_tbl_date + " text null, "+
   	    event_tbl_tone + " text null, "+
   	    event_tbl_timemilisec + " long null," +
   	    event_tbl_status + " text null );" ;
    
    
    /**
     * SQLiteOpenHelper calls onCreate only when the database file has no schema yet, and onUpgrade
     * when the stored version is below DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
        SQLiteDatabase odb;
        Cursor cursor;
        
        Context ctx;

    	
        DatabaseHelper(Context context) 
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            ctx=context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) 
        {
            odb = db;
            db.execSQL(event_main_tbl_create);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
      
          
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            
            
            // Dropping first is required because onCreate issues a plain create table, which would
            // fail if the table were still present.
            db.execSQL("DROP TABLE IF EXISTS " + event_main_tbl_name);
            onCreate(db);
        }
    }
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    public DataManager(Context ctx) 
    {
        this.mCtx = ctx;
    }
    /**
     * Must run before any query method, since all of them use mDb; each call builds a new helper,
     * and a later close() releases only the most recent one.
     */
    public DataManager open() throws SQLException 
    {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();//else will be RO
        
       
        
        return this;
    }
    /**
     * Closing through the helper closes the database mDb points to, so isDbOpen then reports
     * false.
     */
    public void close() 
    {
        mDbHelper.close();
    }    
    public Boolean isDbOpen()
    {
    	// Returns false before the first open() because mDb is still null.
    	return (mDb != null) ? mDb.isOpen() : false; 
    }
    
    /**
     * Returns the row id from SQLite insert, which is -1 when the insert fails without throwing;
     * any exception, such as a null mDb before open(), is caught and reported as 0.
     */
    public long insertReminderValues(String eventname,String times,String dates,String tone,String onoff,long milisec)
    {
    	long retvalue;
    	try
    	{
	        ContentValues initialValues = new ContentValues();
	        initialValues.put(event_tbl_event_name, eventname);
	        initialValues.put(event_tbl_time, times);
	        initialValues.put(event_tbl_date, dates);
	        initialValues.put(event_tbl_tone, tone);
	        initialValues.put(event_tbl_status,onoff);
	        initialValues.put(event_tbl_timemilisec,milisec);
	        retvalue =  mDb.insert(event_main_tbl_name, null, initialValues);
    	}
    	catch(Exception e)
    	{
    		retvalue = 0;
    	}
        return retvalue;
    }
    
    /**
     * Returns all columns of all rows ordered by id, which with autoincrement is creation order;
     * the caller owns the cursor and must close it.
     */
    public Cursor fetchReminderData()
    {    		
		Cursor c = mDb.query(event_main_tbl_name, 
	    		new String[] {event_tbl_row_id,event_tbl_event_name,event_tbl_time,
				event_tbl_date,event_tbl_tone,event_tbl_status,event_tbl_timemilisec},
				null,null,null,null,
				event_tbl_row_id+" ASC");
		return c;
    }
    
    public Boolean deleteReminderData(String eventid)
	{
		// Returns true when at least one row with that id was removed, and false for an id not
		// present.
		return mDb.delete(event_main_tbl_name, event_tbl_row_id+"='"+eventid+"'",null) > 0;
	}
	public Boolean updateReminderData(String rowid, String onoff)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(event_tbl_status, onoff);
		// Changes only the status column; for example rowid "7" with onoff "false" disables event
		// 7, so getNextAlarmEvent skips it from then on.
		return mDb.update(event_main_tbl_name, initialValues, event_tbl_row_id+"="+rowid, null) > 0;
	}
    /**
     * Overwrites every column except the id; returns false when no row has that id.
     */
    public Boolean updateMainReminder(String rowid,String eventname,String times,
    										String dates,String tone,String onoff,
    										long milisec)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(event_tbl_event_name, eventname);
		
		
		initialValues.put(event_tbl_time, times);
		initialValues.put(event_tbl_date, dates);
		
		initialValues.put(event_tbl_tone, tone);
		initialValues.put(event_tbl_status, onoff);
		initialValues.put(event_tbl_timemilisec, milisec);
		return mDb.update(event_main_tbl_name, initialValues, event_tbl_row_id+"="+rowid, null) > 0;
	}
	
	/**
	 * Only id and milisec are fetched, sorted ascending, so the first row is the earliest active
	 * alarm; times already in the past are included.
	 */
	public Cursor getNextAlarmEvent()
	{
    	
		Cursor events = mDb.query(event_main_tbl_name,
				new String[] {event_tbl_row_id,event_tbl_timemilisec},
	    		event_tbl_status+"='true'",
	    		null, null, null,
	    		event_tbl_timemilisec+" ASC");
		return events;
			
	}
	
	/**
	 * Returns name, tone and time at indexes 0, 1 and 2; when no row has that id all three remain
	 * empty strings rather than null.
	 */
	public String[] getAlarmDetails(int rowId)
	{
		String[] retValue = { "", "", "" };
		Cursor c = mDb.query(event_main_tbl_name, new String[]{event_tbl_event_name, event_tbl_tone, event_tbl_time},
				event_tbl_row_id+"='"+rowId+"'",null, null, null, null);
		if(c.moveToFirst())
		{
			retValue[0] = c.getString(c.getColumnIndex(event_tbl_event_name));
			retValue[1] = c.getString(c.getColumnIndex(event_tbl_tone));
			retValue[2] = c.getString(c.getColumnIndex(event_tbl_time));
		}
		c.close();
		return retValue;
	}
	/**
	 * Matches the name exactly and case-sensitively through a bound argument; only whether a first
	 * row exists matters, and the cursor is closed before returning.
	 */
	public boolean isEventPresent(String eventName)    	
    {
    	Cursor dbCursor = mDb.query(event_main_tbl_name, new String[]{event_tbl_event_name},
    					event_tbl_event_name + " = ?", new String[]{eventName}, null, null, null, null);
    	boolean isPresent = false;
    	if(dbCursor.moveToFirst())
    			isPresent = true;
    	dbCursor.close();
    	return isPresent;
    }
}
