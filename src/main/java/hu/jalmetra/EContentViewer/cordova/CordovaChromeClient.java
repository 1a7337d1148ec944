/*
 * Holds the host and the web view for subclasses but overrides nothing, so every WebChromeClient
 * event keeps the platform's default handling.
 */
package hu.jalmetra.EContentViewer.cordova;

import android.webkit.WebChromeClient;

/**
 * Chrome client of a {@link CordovaWebView}.
 */
public class CordovaChromeClient extends WebChromeClient {

	protected CordovaInterface cordova;
	protected CordovaWebView appView;

	public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
		this.cordova = cordova;
		this.appView = view;
	}

	public void setWebView(CordovaWebView view) {
		this.appView = view;
	}
}
