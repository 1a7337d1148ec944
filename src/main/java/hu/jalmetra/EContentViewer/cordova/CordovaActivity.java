/*
 * onCreate builds the black root layout, and the first load calls init(), which makes the web
 * view, wires both clients to it and sets root as the content view. Every web view call then goes
 * through post(), which queues it on the main looper and runs it only if the activity is not
 * destroyed and a web view exists. Properties live in the activity's intent extras. The spinner
 * started here is stopped by CordovaWebViewClient.onPageFinished, which also makes the web view
 * visible.
 */
package hu.jalmetra.EContentViewer.cordova;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Activity showing pages in a {@link CordovaWebView}. The web view is made (init()) when the first
 * page is loaded, attached hidden to root, and shown when its page has loaded
 * ({@link CordovaWebViewClient#onPageFinished}).
 */
public class CordovaActivity extends Activity implements CordovaInterface {
	private static final String TAG = "CordovaActivity";

	protected CordovaWebView appView;
	protected LinearLayout root;
	/**
	 * Set to true by onDestroy and back to false by init; while it is true, every action queued by
	 * post() is dropped when its turn comes.
	 */
	protected boolean cancelLoadUrl = false;

	/**
	 * At most one dialog at a time: spinnerStart dismisses any earlier one, and the field is null
	 * whenever no dialog is known to be showing.
	 */
	private ProgressDialog spinnerDialog = null;
	// loads go through the message queue, in order, after what the caller does next on this turn
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LOG.d(TAG, "CordovaActivity.onCreate()");
		super.onCreate(savedInstanceState);
		// the content view is set by init(), so subclasses may still request window features here
		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 0.0F));
	}

	/**
	 * Makes the web view and its clients.
	 */
	public void init() {
		CordovaWebView webView = new CordovaWebView(this);
		init(webView, new CordovaWebViewClient(this, webView), new CordovaChromeClient(this, webView));
	}

	/**
	 * The "DisallowOverscroll" property is read only here, so it must be set before the first load
	 * that triggers init; setting it later has no effect on the existing view.
	 */
	public void init(CordovaWebView webView, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient) {
		LOG.d(TAG, "CordovaActivity.init()");
		appView = webView;
		appView.setId(100);
		appView.setWebViewClient(webViewClient);
		appView.setWebChromeClient(webChromeClient);
		// Both clients get the view again here, so clients made with the one-argument
		// CordovaWebViewClient constructor still know the view.
		webViewClient.setWebView(appView);
		webChromeClient.setWebView(appView);

		appView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
		if (getBooleanProperty("DisallowOverscroll", false)) {
			appView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		// Kept invisible until onPageFinished shows it, so the black root shows while the first
		// page loads.
		appView.setVisibility(View.INVISIBLE);
		root.addView(appView);
		setContentView(root);
		cancelLoadUrl = false;
	}

	/**
	 * Loads a url (or runs a "javascript:" url) in the web view, making it first if needed.
	 */
	public void loadUrl(final String url) {
		// On a fresh activity the first load makes the web view here, on the caller's thread,
		// before the load itself is queued.
		if (appView == null) {
			init();
		}
		post(new Runnable() {
			@Override
			public void run() {
				appView.loadUrl(url);
			}
		});
	}

	/**
	 * Shows a rendered page, making the web view first if needed.
	 *
	 * @param baseUrl url the page's relative links resolve against
	 * @param data the page's HTML, in the platform's charset
	 */
	public void loadUrlWithData(final String baseUrl, byte[] data) {
		if (appView == null) {
			init();
		}
		final String html = new String(data);
		// The page loads from the message queue, so the JavaScript interfaces the caller adds right
		// after this call (createViewPort) are there before the page's script runs.
		post(new Runnable() {
			@Override
			public void run() {
				LOG.d(TAG, "loading page with base " + baseUrl);
				appView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
			}
		});
	}

	public void clearHistory() {
		post(new Runnable() {
			@Override
			public void run() {
				appView.clearHistory();
			}
		});
	}

	public void clearCache() {
		post(new Runnable() {
			@Override
			public void run() {
				appView.clearCache(true);
			}
		});
	}

	/**
	 * The checks run when the action runs, not when it is queued. A load posted just before
	 * onDestroy is therefore still skipped, because cancelLoadUrl is already true by its turn.
	 */
	private void post(final Runnable action) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelLoadUrl && appView != null) {
					action.run();
				}
			}
		});
	}

	public void setBooleanProperty(String name, boolean value) {
		// Written into the activity's own intent, so it overrides an extra of the same name that
		// came with the launching intent, and getBooleanProperty reads it back.
		getIntent().putExtra(name, value);
	}

	public void setIntegerProperty(String name, int value) {
		getIntent().putExtra(name, value);
	}

	public boolean getBooleanProperty(String name, boolean defaultValue) {
		Bundle bundle = getIntent().getExtras();
		// An intent with no extras at all yields the default rather than failing.
		if (bundle == null) {
			return defaultValue;
		}
		return bundle.getBoolean(name, defaultValue);
	}

	public void spinnerStart(final String title, final String message) {
		if (spinnerDialog != null) {
			spinnerDialog.dismiss();
			spinnerDialog = null;
		}
		// Indeterminate and cancelable by the user. On cancel the listener clears the field, so a
		// later spinnerStop finds nothing to dismiss.
		spinnerDialog = ProgressDialog.show(this, title, message, true, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						spinnerDialog = null;
					}
				});
	}

	public void spinnerStop() {
		// Safe to call with no spinner, or after the user cancelled it; the field is cleared
		// either way.
		if (spinnerDialog != null && spinnerDialog.isShowing()) {
			spinnerDialog.dismiss();
		}
		spinnerDialog = null;
	}

	@Override
	protected void onDestroy() {
		// loads still queued are dropped
		cancelLoadUrl = true;
		super.onDestroy();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * Not declared by CordovaInterface here; it returns the activity itself, like getActivity.
	 */
	public Context getContext() {
		return this;
	}
}
