/*
 * Stores download bookkeeping in one private SharedPreferences file. It holds the times of the
 * last events and sights syncs, the two auto-update switches, and an override for the server
 * address. Every method is static and opens the file through the application context, so callers
 * may pass any context. Getters return their defaults until the matching save method has run.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.content.SharedPreferences;

import hu.jalmetra.rfmlib.R;

/**
 * Download settings and times: last events and sights syncs, their auto-update switches, and the
 * address of the content and push server.
 */
public class Prefs
{
	private static final String TAG = "Prefs";
	private static final String PREFS = "download_prefs";
	public static final String SERVER_URL = "server_url";

	private static SharedPreferences prefs(Context context)
	{
		// Taking the application context means an activity and a service passing their own
		// contexts still read and write the same "download_prefs" file.
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static long getLastEventUpdate(Context context)
	{
		// 0 is returned until the first save, which callers can treat as never synced.
		return prefs(context).getLong("last_event_update", 0);
	}

	public static void saveLastEventUpdate(Context context, long time)
	{
		// commit writes synchronously before returning, so a read right after sees the new time.
		prefs(context).edit().putLong("last_event_update", time).commit();
	}

	public static long getLastSightUpdate(Context context)
	{
		return prefs(context).getLong("last_sight_update", 0);
	}

	public static void saveLastSightUpdate(Context context, long time)
	{
		prefs(context).edit().putLong("last_sight_update", time).commit();
	}

	public static boolean isAutoUpdate(Context context)
	{
		// Both auto-update switches default to on until a user choice is saved.
		return prefs(context).getBoolean("auto_update", true);
	}

	public static void saveAutoUpdate(Context context, boolean value)
	{
		prefs(context).edit().putBoolean("auto_update", value).commit();
	}

	public static boolean isSightsAutoUpdate(Context context)
	{
		return prefs(context).getBoolean("sights_auto_update", true);
	}

	public static void saveSightsAutoUpdate(Context context, boolean value)
	{
		prefs(context).edit().putBoolean("sights_auto_update", value).commit();
	}

	/** Base address of the content and push server (ends with "/"); the string resource server_url unless set. */
	public static String getServerUrl(Context context)
	{
		// A value stored under SERVER_URL overrides the built-in resource; nothing in this class
		// writes that key.
		return prefs(context).getString(SERVER_URL, context.getString(R.string.server_url));
	}
}
