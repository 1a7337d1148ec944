/*
 * Opens the address given in the "url_" extra in a full-screen web view with JavaScript and
 * geolocation turned on. Back steps through the page history first and closes the screen only when
 * there is no earlier page.
 */
package hu.jalmetra.rfmlib.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * Shows the page at the address of the extra "url_" in the app's own web view (links such as
 * Google Maps short links that should not leave the app). Links followed on the page stay in it.
 */
public class WebActivity extends Activity {
	private static final String TAG = "WebActivity";
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String url = getIntent().getStringExtra("url_");
		Log.d(TAG, "onCreate " + url);
		LinearLayout layout = new LinearLayout(this);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setGeolocationEnabled(true);
		// With a WebViewClient set, followed links load in this view instead of being handed to an
		// outside browser.
		webView.setWebViewClient(new WebViewClient());
		layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(layout);
		// With no "url_" extra the screen stays a blank web view.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes to the previous page while there is one, and only then closes the activity.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
