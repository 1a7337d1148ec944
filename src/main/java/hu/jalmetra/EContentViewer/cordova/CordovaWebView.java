/*
 * The constructor enables JavaScript and file access and registers the ExposedJsApi bridge.
 * addJavascriptInterface records each plugin by name and hands it the host before passing the
 * object on. The page's exec call then finds the plugin by that name, parses the JSON arguments
 * and returns the plugin's answer. An interface added to a web view reaches pages loaded after the
 * call, which is why CordovaActivity queues its loads.
 */
package hu.jalmetra.EContentViewer.cordova;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;

/**
 * The web view of the content pages. Plugins added with addJavascriptInterface get the hosting
 * Activity and are reached from the page's script through the bridge object
 * {@link #BRIDGE_NAME}, which is there before any page loads:
 * <pre>ECVBridge.exec(service, action, callbackId, JSON.stringify(args))</pre>
 * service is the name the plugin was added under (e.g. "Navigation"); the call returns what the
 * plugin's execute returned (false: unknown service or action, or bad arguments).
 */
public class CordovaWebView extends WebView {
	private static final String TAG = "CordovaWebView";
	public static final String BRIDGE_NAME = "ECVBridge";

	private CordovaInterface cordova;
	private final HashMap<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

	public CordovaWebView(Context context) {
		super(context);
		// With any other context, cordova stays null and every plugin added later is initialized
		// with null.
		if (context instanceof CordovaInterface) {
			cordova = (CordovaInterface) context;
		} else {
			Log.d(TAG, "Your activity must implement CordovaInterface to work");
		}
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		// pages are loaded with a file:// base url; their scripts, styles and images are files
		settings.setAllowFileAccess(true);
		// Registered at construction, so the bridge exists on the very first page loaded.
		super.addJavascriptInterface(new ExposedJsApi(), BRIDGE_NAME);
	}

	@Override
	public void addJavascriptInterface(Object object, String name) {
		if (object instanceof CordovaPlugin) {
			((CordovaPlugin) object).initialize(cordova);
			// A second plugin added under the same name replaces the first one for exec.
			plugins.put(name, (CordovaPlugin) object);
		}
		super.addJavascriptInterface(object, name);
	}

	/**
	 * The page's way to the plugins.
	 */
	public class ExposedJsApi {

		@JavascriptInterface
		public boolean exec(String service, String action, String callbackId, String arguments) {
			CordovaPlugin plugin = plugins.get(service);
			if (plugin == null) {
				Log.d(TAG, "no plugin named " + service);
				return false;
			}
			try {
				// A parse failure of arguments, or a JSONException thrown inside execute, is
				// logged and reported to the page as false.
				return plugin.execute(action, new JSONArray(arguments), new CallbackContext(callbackId, CordovaWebView.this));
			} catch (JSONException e) {
				LOG.e(TAG, "bad call " + service + "." + action + "(" + arguments + ")", e);
				return false;
			}
		}
	}
}
