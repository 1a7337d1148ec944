/*
 * Sends a call's success back to the page by loading a javascript: url that calls
 * cordova.callbackSuccess with the call's id. The finished flag lets only the first success()
 * reach the page; later calls only log.
 */
package hu.jalmetra.EContentViewer.cordova;

import android.os.Looper;
import android.util.Log;

/**
 * Answers one call of the page's script: success() runs the page's success callback of that call
 * (cordova.callbackSuccess(callbackId) in the page's script), once.
 */
public class CallbackContext {
	private static final String TAG = "CallbackContext";

	private final String callbackId;
	private final CordovaWebView webView;
	private boolean finished;

	public CallbackContext(String callbackId, CordovaWebView webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	public void success() {
		if (finished) {
			Log.d(TAG, "callback already sent: " + callbackId);
			return;
		}
		finished = true;
		// For callbackId "Navigation3" the url ends in cordova.callbackSuccess('Navigation3');.
		// The window.cordova check turns it into a no-op on a page that lacks that function.
		final String js = "javascript:if(window.cordova&&cordova.callbackSuccess){cordova.callbackSuccess('" + callbackId + "');}";
		// the web view takes calls on the UI thread only
		if (Looper.myLooper() == Looper.getMainLooper()) {
			webView.loadUrl(js);
		} else {
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(js);
				}
			});
		}
	}
}
