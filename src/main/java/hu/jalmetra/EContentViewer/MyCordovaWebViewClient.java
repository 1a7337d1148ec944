/*
 * Intercepts link loads in a Cordova web view. http and https URLs go to another app through an
 * ACTION_VIEW intent started from the Cordova activity. Every other scheme falls through to the
 * Cordova client's own handling.
 */
package hu.jalmetra.EContentViewer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import hu.jalmetra.EContentViewer.cordova.CordovaInterface;
import hu.jalmetra.EContentViewer.cordova.CordovaWebView;
import hu.jalmetra.EContentViewer.cordova.CordovaWebViewClient;
import hu.jalmetra.EContentViewer.cordova.LOG;

/**
 * Sends web links to an outside browser instead of loading them in the content web view.
 */
public class MyCordovaWebViewClient extends CordovaWebViewClient {

	private static final String TAG = "MyCordovaWebViewClient";

	public MyCordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
		super(cordova, view);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.d(TAG, String.format(">>>>> shouldOverrideUrlLoading(%s)", url));
		if (url.startsWith("http://") || url.startsWith("https://")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				getCordova().getActivity().startActivity(intent);
				// Returning true tells the web view not to load the URL itself.
				return true;
			} catch (ActivityNotFoundException anfe) {
				// no browser: the page opens in the web view
				LOG.e(TAG, "Error loading url " + url, anfe);
				return false;
			}
		}
		// Non-http schemes go to the Cordova default handling.
		return super.shouldOverrideUrlLoading(view, url);
	}
}
