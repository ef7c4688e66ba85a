/*
 * Accepts only file names ending in ".3gp", case-sensitively, when listing recordings.
 */
package com.allanix.audio_reminder;

import java.io.File;
import java.io.FilenameFilter;

public class Mp3Filter implements FilenameFilter
	{
		@Override
		public boolean accept(File dir, String name) 
		{
			if(name.endsWith(".3gp"))
			return true;
			else
				return false;
		}
	}
