/*
 * Test harness that drives the real program under Robolectric against a local StubServer. Static
 * state lives across tests: server is the running stub, shared keeps the sample-data stub while
 * serveCopy swaps in a copy, and freshInstall restores that stub and wipes the app's static
 * singletons so each test starts on its own database. An instance follows the chain of started
 * activities. start points the app at the stub, launches MySplashActivity and calls follow, which
 * keeps foreground on the newest activity; html and js then read the page and act on it. Every
 * wait goes through idle and waitFor on the main looper.
 */
package hu.jalmetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.cordova.CordovaActivity;
import hu.jalmetra.EContentViewer.cordova.CordovaWebView;
import hu.jalmetra.rfmlib.Activity.MySplashActivity;
import hu.jalmetra.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/**
 * Runs the program in Robolectric: the stub server on this machine, the app's settings pointed at
 * it, the launcher and the activities the program then starts, one after the other.
 */
public class AppRun {

	/**
	 * Replaced by serveCopy and restored by freshInstall, so tests read it when needed rather than
	 * keep their own reference.
	 */
	public static StubServer server;
	/** The stub on the sample data while a test serves a copy. */
	private static StubServer shared;
	/**
	 * Set by start and by follow; html and js look only at this activity.
	 */
	public Activity foreground;

	/**
	 * A fresh install: the database handler, the DAOs and the parser are singletons that would keep
	 * the previous test's database, so they are dropped (the files of each test are its own); the
 * sample data's stub serves again.
	 */
	public static void freshInstall() throws Exception {
		// Clears the AsyncTask shadow's state, including the executor that start overrides.
		ShadowPausedAsyncTask.reset();
		// Stops the copy's server and puts the sample-data stub back; with no copy in use, the
		// running stub is kept.
		if (shared != null) {
			server.stop();
			server = shared;
			shared = null;
		}
		for (String dir : new String[] { "EContentViewer/db/DAO", "rfmlib/db/DAO" }) {
			// Listing through File works only while these packages are directories on the
			// classpath, not inside a jar.
			String[] names = new File(ClassLoader.getSystemResource("hu/jalmetra/" + dir).toURI()).list();
			for (String n : names)
				if (n.endsWith(".class") && !n.contains("$"))
					dropSingletons(Class.forName("hu.jalmetra." + dir.replace('/', '.') + "." + n.replace(".class", "")));
		}
		dropSingletons(hu.jalmetra.EContentViewer.db.DatabaseHandler.class);
		Field path = hu.jalmetra.EContentViewer.db.DatabaseHandler.class.getDeclaredField("path");
		path.setAccessible(true);
		// The field is static, so the target object is null.
		path.set(null, null);
		dropSingletons(hu.jalmetra.EContentViewer.Pages.PageFactory.class);
		hu.jalmetra.EContentViewer.Util.MyLocation.myLocation = null;
		Field parser = ApplicationContext.class.getDeclaredField("mContentParser");
		parser.setAccessible(true);
		parser.set(null, null);
	}

	private static void dropSingletons(Class<?> c) throws Exception {
		for (Field f : c.getDeclaredFields()) {
			// Only static fields whose declared type is exactly the class are cleared; a field
			// typed by an interface or a superclass is left as it is.
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
	}

	/** Starts the stub server (once per JVM) and points the app's settings at it. */
	public static StubServer pointAtStub() throws Exception {
		if (server == null) {
			// Started once and then reused across tests, until serveCopy replaces it.
			server = new StubServer(new File("stubs/data"), 0).start();
		}
		Context app = ApplicationContext.getAppContext();
		// commit writes synchronously, so the app sees the new URL as soon as the launcher starts.
		app.getSharedPreferences("download_prefs", Context.MODE_PRIVATE).edit()
				.putString(Prefs.SERVER_URL, "http://127.0.0.1:" + server.getPort() + "/").commit();
		// the device is on Wi-Fi
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// the tourism API keeps its fixed address; the JVM's proxy sends it to the stub
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	/** Runs the launcher with the given extras and follows the program up to its first page. */
	public Activity start(Intent extras) throws Exception {
		pointAtStub();
		// Each call of nextStarted idles the looper and takes one intent off the queue, so the
		// loop ends when none is left.
		while (nextStarted() != null)
			; // what earlier screens started is not this start's
		// the program's background work runs at once on the calling thread, its end posted to the main
		// looper: the app's DAOs share one database connection that a task on another thread may close
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Intent intent = new Intent(ApplicationContext.getAppContext(), MySplashActivity.class);
		if (extras != null)
			intent.putExtras(extras);
		foreground = Robolectric.buildActivity(MySplashActivity.class, intent).setup().get();
		follow(ApplicationContext.getContentViewActivityClass());
		return foreground;
	}

	/** Waits until the foreground activity starts an activity of the given class, and starts it. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T follow(final Class<T> cls) {
		// A one-slot array, so the anonymous supplier can hand back the intent.
		final Intent[] started = new Intent[1];
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				Intent i;
				while ((i = shadowOf((Application) ApplicationContext.getAppContext()).getNextStartedActivity()) != null) {
					// While searching, intents of other classes are taken off the queue and
					// dropped.
					if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
						started[0] = i;
						return true;
					}
				}
				return false;
			}
		}, "start of " + cls.getSimpleName());
		// setup takes the new activity through its start-up lifecycle, as Robolectric's
		// ActivityController does.
		T next = Robolectric.buildActivity(cls, started[0]).setup().get();
		foreground = next;
		if (next instanceof CordovaActivity) {
			// A Cordova screen counts as ready only once its web view has received HTML.
			waitFor(new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					return html() != null;
				}
			}, "page of " + cls.getSimpleName());
		}
		return next;
	}

	/** The intent the foreground activity started last, or null. */
	public static Intent nextStarted() {
		idle();
		return shadowOf((Application) ApplicationContext.getAppContext()).getNextStartedActivity();
	}

	/**
	 * Searches depth-first and returns the first web view found in child order.
	 */
	private static WebView findWebView(android.view.View v) {
		if (v instanceof WebView)
			return (WebView) v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				WebView w = findWebView(g.getChildAt(i));
				if (w != null)
					return w;
			}
		}
		return null;
	}

	/** The HTML the foreground page's web view got last, or null. */
	public String html() {
		WebView w = findWebView(foreground.getWindow().getDecorView());
		if (w == null)
			return null;
		ShadowWebView.LoadDataWithBaseURL data = shadowOf(w).getLastLoadDataWithBaseURL();
		// Only pages loaded with loadDataWithBaseURL are seen; other loads give null.
		return data == null ? null : data.data;
	}

	/** Calls a page script action the way the page's JavaScript does, through the web view's bridge. */
	public void js(String action, String argsJson) {
		// Calls the bridge object registered under BRIDGE_NAME directly, with "cb" as the callback
		// id and argsJson passed as given.
		WebView w = findWebView(foreground.getWindow().getDecorView());
		((CordovaWebView.ExposedJsApi) shadowOf(w).getJavascriptInterface(CordovaWebView.BRIDGE_NAME))
				.exec("Navigation", action, "cb", argsJson);
		// Runs whatever the call posted to the main looper before returning.
		idle();
	}

	public static void idle() {
		// Runs the tasks already due on the main looper without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitFor(BooleanSupplier done, String what) {
		// Waits up to 90 seconds of real time, polling every 20 ms; the condition is checked after
		// each idle, so the work it depends on has run.
		long end = System.currentTimeMillis() + 90000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (done.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt fails the test rather than cutting the wait short.
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** The app may locate the device, and the GPS's last fix is at the given place. */
	public static void locatedAt(double lat, double lng) {
		Application app = (Application) ApplicationContext.getAppContext();
		// Granted first so that the app's location permission check passes.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		// Stamped with the current time, so the fix is fresh as of the test.
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
	}

	/** Serves a copy of the stub's data, for a test that changes it, until the next fresh install. */
	public static java.nio.file.Path serveCopy() throws Exception {
		// A new temp folder on each call; the data in stubs/data is never changed.
		java.nio.file.Path data = java.nio.file.Files.createTempDirectory("stub");
		copy(java.nio.file.Paths.get("stubs/data"), data);
		// The first copy keeps the sample stub running aside, and a later copy stops the previous
		// copy's server, so at most two stubs run. Example: serveCopy twice and then freshInstall
		// leaves only the sample stub running.
		if (shared == null)
			shared = server;
		else
			server.stop();
		server = new StubServer(data.toFile(), 0).start();
		return data;
	}

	/** Replaces a text in a file of the stub's data, which must hold it. */
	public static void edit(java.nio.file.Path file, String from, String to) throws Exception {
		String text = new String(java.nio.file.Files.readAllBytes(file), java.nio.charset.StandardCharsets.UTF_8);
		// Fails the test when the text is missing; every occurrence is replaced.
		org.junit.Assert.assertTrue(file + " has " + from, text.contains(from));
		java.nio.file.Files.write(file, text.replace(from, to).getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** Copies a folder tree (the stub's data, for a test that changes it). */
	public static void copy(java.nio.file.Path from, java.nio.file.Path to) throws Exception {
		try (java.util.stream.Stream<java.nio.file.Path> s = java.nio.file.Files.walk(from)) {
			// walk yields each folder before its contents, so directories exist before files are
			// copied into them; the root itself maps to the target folder.
			for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) s::iterator) {
				java.nio.file.Path t = to.resolve(from.relativize(p).toString());
				if (java.nio.file.Files.isDirectory(p))
					java.nio.file.Files.createDirectories(t);
				else
					java.nio.file.Files.copy(p, t, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
