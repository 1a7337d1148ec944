/*
 * Passes debug and error messages with their tag straight to android.util.Log.
 */
package hu.jalmetra.EContentViewer.cordova;

import android.util.Log;

/**
 * Log calls of the web-view layer.
 */
public class LOG {

	public static void d(String tag, String s) {
		Log.d(tag, s);
	}

	public static void e(String tag, String s, Throwable e) {
		Log.e(tag, s, e);
	}
}
