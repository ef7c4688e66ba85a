/*
 * Lists the ".3gp" recordings in the app's folder on external storage, newest first, and returns
 * the tapped one to the caller. updateSongList fills songs, which backs IconicAdapter; a long
 * press stores the pressed name in id, and the context menu's Delete removes that file before the
 * list is rebuilt. Tapping an item saves its name under "media path" through TemporaryDataManager,
 * returns it as the "result" extra with result code 0 and finishes.
 */
package com.allanix.audio_reminder;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectRingTone extends ListActivity
{
	private IconicAdapter adapter;
	private List <String>songs;
	private static String PATH_NAME;
	private String id;
	private int[] playStatus;
	private TemporaryDataManager tempdatamanager;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		songs = new ArrayList<String>();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.song_list);
		tempdatamanager = new TemporaryDataManager(this);
		// The folder is named after the app_name string resource under the external storage root;
		// listing and deleting both use this path.
		PATH_NAME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ this.getResources().getString(R.string.app_name);
		updateSongList();
		adapter = new IconicAdapter();
		setListAdapter(adapter);
	}
	private ViewHolder holder;
	private String selectsong;
	static class ViewHolder
	{
		TextView name;
	}
	
	
	
	class IconicAdapter extends ArrayAdapter<String>
	{
		
		IconicAdapter()
		{
			super(SelectRingTone.this,R.layout.song_row,songs);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			if (row == null)
			{
				row = getLayoutInflater().inflate(R.layout.song_row, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) row.findViewById(R.id.name);
				row.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) row.getTag();
			}
			holder.name.setText(songs.get(position));
			return row;
		}
		
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		tempdatamanager.connectDB();
		selectsong = songs.get(position);
		tempdatamanager.setString("media path", selectsong);
		tempdatamanager.closeDB();
		Intent i = new Intent();
		i.putExtra("result", selectsong);
		// Only the bare file name is returned, without PATH_NAME in front.
		setResult(0, i);
		
		finish();
	}
	
	
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// Builds the menu only for long presses on the list; the pressed row's name is captured
		// now in id because onContextItemSelected reads it from there.
		if (v.getId() == getListView().getId())
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			menu.setHeaderTitle("Options");
			menu.add(0, 0, 0, "Delete");
			id = songs.get(info.position);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Delete is the only menu entry, so the chosen item is not examined and the file named by
		// id is removed.
		File filetoDelete = new File(PATH_NAME + "/" + id);
		filetoDelete.delete();
		// songs is emptied in place because updateSongList only appends; the adapter is then
		// rebuilt over the refilled list.
		songs.removeAll(songs);
		updateSongList();
		adapter = new IconicAdapter();
		setListAdapter(adapter);
		return true;
	}
	
	public void updateSongList()
	{
		final File home = new File(PATH_NAME);
		// listFiles returns null when the recordings folder does not exist
		if (home.listFiles(new Mp3Filter()) != null && home.listFiles(new Mp3Filter()).length > 0)
		{
			// The context menu is registered only when the folder holds at least one recording.
			registerForContextMenu(getListView());
			playStatus = new int[songs.size()];
			for (int i = 0; i < playStatus.length; i++)
			{
				playStatus[i] = 0;
			}
			File[] f = home.listFiles(new Mp3Filter());
			// newest recordings first
			for (int i = 0; i < f.length; i++)
			{
				// Selection-style swap sort by modification time, descending: after pass i, f[i]
				// holds the newest remaining file; for example times 10, 30, 20 become 30, 20, 10.
				for (int j = i + 1; j < f.length; j++)
				{
					if (f[i].lastModified() < f[j].lastModified())
					{
						File temp = f[i];
						f[i] = f[j];
						f[j] = temp;
					}
				}
			}
			for (int l = 0; l < f.length; l++)
			{
				songs.add(f[l].getName());
			}
		}
	}
	
}
