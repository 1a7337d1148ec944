/*
 * shouldOverrideUrlLoading decides per link whether another app handles it or the web view loads
 * it. onPageFinished reveals the view that init attached hidden and stops the host's spinner.
 */
package hu.jalmetra.EContentViewer.cordova;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of a {@link CordovaWebView}: phone, map, mail, sms, market and remote web links go
 * to the apps that handle them, other links load in the web view; a loaded page is shown and the
 * Activity's loading spinner stopped.
 */
public class CordovaWebViewClient extends WebViewClient {
	private static final String TAG = "CordovaWebViewClient";

	private CordovaInterface cordova;
	private CordovaWebView appView;

	/**
	 * With this constructor appView stays null until setWebView runs, and onPageFinished then
	 * skips the visibility step.
	 */
	public CordovaWebViewClient(CordovaInterface cordova) {
		this.cordova = cordova;
	}

	public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
		this.cordova = cordova;
		this.appView = view;
	}

	public void setWebView(CordovaWebView view) {
		this.appView = view;
	}

	public CordovaInterface getCordova() {
		return cordova;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Intent intent;
		if (url.startsWith("tel:")) {
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		} else if (url.startsWith("geo:") || url.startsWith("mailto:") || url.startsWith("sms:") || url.startsWith("market:")
				|| url.regionMatches(true, 0, "http://", 0, 7) || url.regionMatches(true, 0, "https://", 0, 8)) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		} else {
			return false;
		}
		try {
			cordova.getActivity().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LOG.e(TAG, "Error loading url " + url, e);
		}
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		LOG.d(TAG, "onPageFinished(" + url + ")");
		// the web view is attached hidden (CordovaActivity.init) and shown once its page is there
		if (appView != null && appView.getVisibility() != View.VISIBLE) {
			appView.setVisibility(View.VISIBLE);
		}
		// Only a CordovaActivity host has a spinner to stop; any other host skips this step.
		if (cordova.getActivity() instanceof CordovaActivity) {
			((CordovaActivity) cordova.getActivity()).spinnerStop();
		}
	}
}
