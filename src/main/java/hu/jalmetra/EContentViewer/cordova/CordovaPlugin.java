/*
 * CordovaWebView.addJavascriptInterface calls initialize, then ExposedJsApi.exec hands execute the
 * page's action, parsed arguments and a new CallbackContext.
 */
package hu.jalmetra.EContentViewer.cordova;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A Java object the page's script reaches. A plugin added to a {@link CordovaWebView} with
 * addJavascriptInterface gets the hosting Activity in {@link #cordova}, and its {@link #execute}
 * is reached from the page through the web view's bridge ({@link CordovaWebView#BRIDGE_NAME}).
 */
public class CordovaPlugin {

	/**
	 * Null until initialize runs; stays null if the web view's context is not a CordovaInterface.
	 */
	protected CordovaInterface cordova;

	void initialize(CordovaInterface cordova) {
		this.cordova = cordova;
	}

	/**
	 * Runs an action called from the page.
	 *
	 * @return true if the action is known; false sends no callback
	 */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// A subclass that does not override this makes every exec call return false.
		return false;
	}
}
