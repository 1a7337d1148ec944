/*
 * Returns a date for the installed app. It first tries the package's lastUpdateTime and, if that
 * is missing or not positive, uses the modification time of the file the class was loaded from.
 * Failures are only logged.
 */
package hu.jalmetra.EContentViewer.Util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.io.File;
import java.util.Date;

/**
 * Build time of the installed application: the time the package was last installed or updated,
 * or, where the package manager does not know it, the time the application's code was written.
 */
public class BuildDate
{
	private static final String TAG = "BuildDate";

	public static Date get(Context context)
	{
		long time = 0;
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			time = info.lastUpdateTime;
		}
		catch (Exception e)
		{
			Log.d(TAG, "package info not found: " + e.getMessage());
		}
		// Also covers the case where the package lookup threw and time stayed 0.
		if (time <= 0)
		{
			try
			{
				File code = new File(BuildDate.class.getProtectionDomain().getCodeSource().getLocation().toURI());
				time = code.lastModified();
			}
			catch (Exception e)
			{
				Log.d(TAG, "code location not found: " + e.getMessage());
			}
		}
		Log.d(TAG, "build date: " + time);
		// If both sources fail, time stays 0 and the result is the epoch start.
		return new Date(time);
	}
}
