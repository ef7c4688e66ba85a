package com.allanix.audio_reminder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps small key/value state (the "resume" flag, the ringing alarm's "name" and "tone", the last
 * "media path") in shared preferences, so it outlives the app. Call connectDB() before the other
 * methods and closeDB() afterwards, which saves what was set.
 */
public class TemporaryDataManager 
{
	private static final String PREFERENCES_NAME = "temporary_data";
	private final Context mCtx;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	public TemporaryDataManager(Context ctx) 
	{
		this.mCtx = ctx;
	}
	public void connectDB() 
	{
		preferences = mCtx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}
	public void closeDB() 
	{
		editor.commit();
	}
	public void setString(String key, String value) 
	{
		editor.putString(key, value);
	}
	// An unset key reads as an empty string, never null.
	public String getString(String key) 
	{
		return preferences.getString(key, "");
	}
	public void setBoolean(String key, boolean value) 
	{
		editor.putBoolean(key, value);
	}
	public boolean getBoolean(String key) 
	{
		return preferences.getBoolean(key, false);
	}
}
