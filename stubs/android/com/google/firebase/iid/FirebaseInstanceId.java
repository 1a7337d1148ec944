package com.google.firebase.iid;

import java.util.UUID;

/**
 * A stand-in for Firebase's instance id; only the members the app calls. Without Google's push
 * server there is no token to fetch, so this instance makes one random token for the life of the
 * process and hands it out, as the real one hands out the token it holds.
 */
public class FirebaseInstanceId {
	private static FirebaseInstanceId instance;
	private String token;

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	/**
	 * Never null and new per process here; Firebase's persists across restarts.
	 */
	public synchronized String getToken() {
		if (token == null) {
			token = UUID.randomUUID().toString();
		}
		return token;
	}
}
