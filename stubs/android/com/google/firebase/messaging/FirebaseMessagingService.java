package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * A stand-in for Firebase's messaging service; only the members the app calls. The served library
 * needs Google Play services and Google's push server, so here a push message is handed to the
 * service as the platform hands it to the real one: an Intent with the action
 * com.google.firebase.MESSAGING_EVENT whose extras are the message's data fields. The service turns
 * the extras into a RemoteMessage and calls onMessageReceived; the action
 * com.google.firebase.messaging.NEW_TOKEN (extra "token") calls onNewToken.
 */
public class FirebaseMessagingService extends Service {
	private static final String TAG = "FirebaseMessagingService";
	public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
	public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// These callbacks run on the main thread here, unlike Firebase, which calls them on a
		// background thread.
		if (intent != null) {
			Log.d(TAG, "onStartCommand " + intent.getAction());
			if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
				Bundle extras = intent.getExtras();
				onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
			} else if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
				onNewToken(intent.getStringExtra("token"));
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
