/*
 * Robolectric tests for the Cordova layer: the first page going into a CordovaActivity's web view,
 * the JavaScript bridge passing calls to a plugin, link handling by the web view client, and swipe
 * detection. PageActivity builds its own CordovaWebView so it can record, at the moment the HTML
 * is handed to the view, whether a plugin registered after the load call is already attached. The
 * first test depends on its order of steps: load request, plugin registration, the shadow's
 * page-load callbacks, then idling the main looper. Only after that has the data reached the view
 * and the view become visible.
 */
package hu.jalmetra.EContentViewer.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import hu.jalmetra.EContentViewer.CustomGestureDetector;
import hu.jalmetra.EContentViewer.MyCordovaWebViewClient;
import hu.jalmetra.EContentViewer.SwipeInterface;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CordovaActivityTest {

	/** Notes whether the "Navigation" plugin was there when the page started loading. */
	public static class PageActivity extends CordovaActivity {
		/**
		 * Set at the moment the data reaches the WebView, and read by the test after the looper
		 * has idled.
		 */
		boolean pluginThereAtLoad;

		@Override
		public void init() {
			CordovaWebView webView = new CordovaWebView(this) {
				@Override
				public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
					// Checked before super is called, so it records what was there at the load
					// itself.
					pluginThereAtLoad = shadowOf(this).getJavascriptInterface("Navigation") != null;
					super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
				}
			};
			// MyCordovaWebViewClient is the client whose URL handling the first test checks.
			init(webView, new MyCordovaWebViewClient(this, webView), new CordovaChromeClient(this, webView));
		}
	}

	/**
	 * Accepts only "linkMe". Any other action returns false without recording anything, which
	 * makes the bridge report the call as not handled.
	 */
	static class RecordingPlugin extends CordovaPlugin {
		String action;
		JSONArray args;
		Activity activity;

		@Override
		public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
			if (!action.equals("linkMe")) {
				return false;
			}
			this.action = action;
			this.args = args;
			// Keeps the activity taken from the cordova interface, so the test can check that the
			// plugin got the activity that loaded the page.
			activity = cordova.getActivity();
			// Success makes the bridge load a cordova.callbackSuccess call with the callback id
			// into the page.
			callbackContext.success();
			return true;
		}
	}

	@Test
	public void firstPageLoadsIntoNewWebViewAndItsScriptReachesThePlugin() throws Exception {
		// setup() takes the activity through create, start and resume, so init() has run, but no
		// page has been loaded yet.
		PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
		// The spinner shows before any load; it must be dismissed once the first page has finished
		// loading.
		activity.spinnerStart(null, "wait");
		assertNull(activity.appView);

		// No web view exists until this call creates appView.
		activity.loadUrlWithData("file:///content/index.html", "<html><body>first page</body></html>".getBytes());
		// as PageViewBaseActivity.createViewPort does, right after the load call
		RecordingPlugin plugin = new RecordingPlugin();
		activity.appView.addJavascriptInterface(plugin, "Navigation");
		ShadowWebView web = shadowOf(activity.appView);
		// Right after the load call nothing has reached the WebView yet, and the view stays
		// invisible until its loads report finished.
		assertNull(web.getLastLoadDataWithBaseURL());
		assertEquals(View.INVISIBLE, activity.appView.getVisibility());
		// the web view then reports its loads as finished
		web.performSuccessfulPageLoadClientCallbacks();
		// Runs the work posted to the main looper, which hands the data to the WebView and shows
		// the view.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("<html><body>first page</body></html>", web.getLastLoadDataWithBaseURL().data);
		assertEquals("file:///content/index.html", web.getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(activity.pluginThereAtLoad);
		assertEquals(View.VISIBLE, activity.appView.getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the page's script: ECVBridge.exec("Navigation", "linkMe", "Navigation1", JSON.stringify([42]))
		CordovaWebView.ExposedJsApi bridge = (CordovaWebView.ExposedJsApi) web.getJavascriptInterface(CordovaWebView.BRIDGE_NAME);
		// The JSON string "[42]" arrives at the plugin as a JSONArray whose first element is 42.
		assertTrue(bridge.exec("Navigation", "linkMe", "Navigation1", "[42]"));
		assertEquals(42, plugin.args.getInt(0));
		assertSame(activity, plugin.activity);
		assertTrue(web.getLastLoadedUrl().contains("cordova.callbackSuccess('Navigation1')"));
		// An action the plugin refuses and a service that has no plugin both make exec return
		// false.
		assertFalse(bridge.exec("Navigation", "unknown", "Navigation2", "[]"));
		assertFalse(bridge.exec("Nothing", "linkMe", "Nothing3", "[1]"));

		// web links leave for the browser, local ones stay
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.appView, "https://example.org/a"));
		// The web link was taken over by the client, and it started a VIEW intent for the browser.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// A file URL returns false, so the WebView loads it itself.
		assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(activity.appView, "file:///content/b.html"));
	}

	@Test
	public void onlyALongHorizontalFlingIsASwipe() {
		// Records each swipe as one letter: R for right to left, L for left to right.
		final StringBuilder swipes = new StringBuilder();
		SwipeInterface target = new SwipeInterface() {
			public void onLeftToRight(View v) { swipes.append("L"); }
			public void onRightToLeft(View v) { swipes.append("R"); }
		};
		CustomGestureDetector detector = new CustomGestureDetector(target, null);
		long t = SystemClock.uptimeMillis();
		// Every fling starts at x 300, y 100; obtain takes down time, event time, action, x, y and
		// meta state.
		MotionEvent start = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0);
		// The finger moves 250 px left and 10 px down at velocity -900, so this is a right-to-left
		// swipe: R.
		assertTrue(detector.onFling(start, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 110, 0), -900, 0));
		// The finger moves 200 px right and 10 px up, so this is a left-to-right swipe: L.
		assertTrue(detector.onFling(start, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500, 90, 0), 900, 0));
		// A move of only 60 px, even with velocity 900, is too short to be a swipe.
		assertFalse(detector.onFling(start, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 360, 100, 0), 900, 0));
		// The finger moves 200 px left but 300 px down, which is mostly vertical, so it is not a
		// swipe.
		assertFalse(detector.onFling(start, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0), 900, 900));
		assertEquals("RL", swipes.toString());
	}
}
