/*
 * Gets a single location fix asynchronously. The constructor starts the request at once. If
 * neither GPS nor network is enabled, the disabled alert is shown. A last known fix younger than
 * MAX_FIX_AGE is delivered at once. Otherwise updates are requested from every enabled provider
 * and a TIMEOUT callback is posted. The done flag lets exactly one of the first fix or the timeout
 * win; the winner cancels the other and the listener. Callbacks and the timeout run on the main
 * looper, so the flag is not shared across threads. Both alerts show only when the context is an
 * Activity.
 */
package hu.jalmetra.EContentViewer.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import hu.jalmetra.rfmlib.R;

/**
 * Gets one location fix, stores it in {@link #myLocation} and runs the runnable given to the
 * constructor. With every provider switched off it calls createGpsDisabledAlert(); when no fix
 * arrives in time (or the permission is missing) it calls unavailableLocationAlert(). Subclasses
 * replace both alerts.
 */
public class MyLocation {

	private static final String TAG = "MyLocation";
	/** A last known fix younger than this is used at once. */
	private static final long MAX_FIX_AGE = 2 * 60 * 1000;
	/** Time to wait for a new fix. */
	private static final long TIMEOUT = 30 * 1000;

	/**
	 * Static, so the latest delivered fix is readable by any code after the runnable runs, and the
	 * next delivery overwrites it.
	 */
	public static Location myLocation;

	protected Context context;
	protected Runnable runnable;

	private LocationManager locationManager;
	private Handler handler;
	/**
	 * Set by whichever of deliver or the timeout runs first; the other then returns at once.
	 */
	private boolean done = false;

	/**
	 * Only location changes matter; provider status events are ignored, and the timeout covers a
	 * provider that never reports.
	 */
	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Log.d(TAG, "onLocationChanged " + location);
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Runs only if no fix arrived within TIMEOUT; stops updates before showing the alert so a late
	 * fix cannot also run the runnable.
	 */
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			if (done)
				return;
			done = true;
			stop();
			Log.d(TAG, "no location fix in time");
			unavailableLocationAlert();
		}
	};

	public MyLocation(Context context, Runnable runnable) {
		this.context = context;
		this.runnable = runnable;
		// Main looper, so the timeout runs on the same thread as the listener callbacks requested
		// below.
		handler = new Handler(Looper.getMainLooper());
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		start();
	}

	private void start() {
		// Without a location service there is nothing to wait for, so the unavailable alert is
		// shown directly.
		if (locationManager == null) {
			unavailableLocationAlert();
			return;
		}
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!gps && !network) {
			Log.d(TAG, "location providers disabled");
			createGpsDisabledAlert();
			return;
		}
		try {
			// Only enabled providers are asked, and the newer of their fixes is chosen.
			Location last = newest(gps ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null,
					network ? locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null);
			// MAX_FIX_AGE is 120000 ms: a fix 90 s old is delivered directly, while one 3 minutes
			// old starts a fresh request.
			if (last != null && System.currentTimeMillis() - last.getTime() < MAX_FIX_AGE) {
				deliver(last);
				return;
			}
			// Zero minimum time and distance ask for fixes as soon as possible; the first one ends
			// the request.
			if (gps)
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
			if (network)
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener, Looper.getMainLooper());
			// The timeout is posted only after the requests succeed; a SecurityException skips it
			// and shows the unavailable alert.
			handler.postDelayed(timeout, TIMEOUT);
		} catch (SecurityException e) {
			Log.e(TAG, "no location permission: " + e.toString());
			unavailableLocationAlert();
		}
	}

	private static Location newest(Location a, Location b) {
		if (a == null)
			return b;
		if (b == null)
			return a;
		// On equal times the first argument, the GPS fix, is kept.
		return a.getTime() >= b.getTime() ? a : b;
	}

	private void deliver(Location location) {
		if (done)
			return;
		done = true;
		// Stops listening before running the callback so a second fix cannot arrive while the
		// runnable runs.
		stop();
		myLocation = location;
		if (runnable != null)
			runnable.run();
	}

	private void stop() {
		handler.removeCallbacks(timeout);
		try {
			// Also called when no updates were requested, as after a recent last-known fix; any
			// exception here is only logged.
			locationManager.removeUpdates(listener);
		} catch (Exception e) {
			Log.e(TAG, "removeUpdates: " + e.toString());
		}
	}

	public void createGpsDisabledAlert() {
		// Dialogs need an Activity context, so other contexts get no alert at all.
		if (!(context instanceof Activity))
			return;
		new AlertDialog.Builder(context)
				.setMessage(R.string.loc_gps_disabled)
				.setPositiveButton(R.string.loc_settings, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showGpsOptions();
						dialog.dismiss();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public void unavailableLocationAlert() {
		if (!(context instanceof Activity))
			return;
		new AlertDialog.Builder(context)
				.setMessage(R.string.loc_unavailable)
				.setPositiveButton(R.string.loc_retry, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Retry builds a new instance with the same context and runnable, which
						// starts a new request; this instance stays finished.
						new MyLocation(context, runnable);
						dialog.dismiss();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public void showGpsOptions() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
