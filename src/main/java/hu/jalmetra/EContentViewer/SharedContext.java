/*
 * Static, synchronized key/value table shared across the process; writers and readers agree only
 * on key names.
 */
package hu.jalmetra.EContentViewer;

import android.util.Log;

import java.util.Hashtable;

/**
 * Process-wide key/value store that pages use to hand state to their host activity
 * ("schematicMapId", "groupList", "groupIndex", "groupId").
 */
public class SharedContext {

	private static final String TAG = "SharedContext";

	/**
	 * Hashtable rejects null keys and values, which is why pushValue turns a null value into a
	 * removal.
	 */
	private static final Hashtable<String, Object> values = new Hashtable<String, Object>();

	/**
	 * A null value removes the key, since the table takes no nulls.
	 */
	public static synchronized void pushValue(String key, Object value) {
		Log.d(TAG, "pushValue " + key + " = " + value);
		if (value == null)
			values.remove(key);
		else
			values.put(key, value);
	}

	public static synchronized Object getValue(String key) {
		return values.get(key);
	}
}
