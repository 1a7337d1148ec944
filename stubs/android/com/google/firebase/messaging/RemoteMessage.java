package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A stand-in for Firebase's push message; only the members the app calls. It is built from the
 * extras of the delivering Intent as the real one is: "from" is the sender, every other String
 * extra that is not a "google."/"gcm."/"collapse_key" field is a data field.
 */
public class RemoteMessage {
	private final Bundle bundle;
	private Map<String, String> data;

	public RemoteMessage(Bundle bundle) {
		this.bundle = bundle;
	}

	public String getFrom() {
		return bundle.getString("from");
	}

	public Map<String, String> getData() {
		if (data == null) {
			data = new HashMap<String, String>();
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				// Unlike Firebase, a "message_type" extra counts as a data field here.
				if (value instanceof String && !key.equals("from") && !key.equals("collapse_key")
						&& !key.startsWith("google.") && !key.startsWith("gcm.")) {
					data.put(key, (String) value);
				}
			}
		}
		return data;
	}
}
