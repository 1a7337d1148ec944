/*
 * Extends the Cordova web view so that touches pass first through an optional gesture detector,
 * and so that two host-set flags decide what the Back key does. Back either raises a script event,
 * steps back in page history, or is passed on unhandled.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import hu.jalmetra.EContentViewer.cordova.CordovaWebView;

/**
 * Web view of the content screens: swipe gestures, and the Back key for the page.
 */
public class MyWebView extends CordovaWebView {
	private static final String TAG = "MyWebView";

	private boolean mFirstPage;
	private boolean mBackBound;
	private GestureDetector mGestureDetector;

	public MyWebView(Context context) {
		super(context);
	}

	/**
	 * @param firstPage on the first page Back is left to the Activity (exit confirmation)
	 */
	public void setFirstPage(boolean firstPage) {
		mFirstPage = firstPage;
	}

	/**
	 * @param override true: Back goes to the page's script as a "backbutton" document event
	 */
	public void bindButton(boolean override) {
		mBackBound = override;
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		mGestureDetector = gestureDetector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the detector reports an event as handled, such as a swipe fling, the web view's own
		// touch handling never sees it.
		if (mGestureDetector != null && mGestureDetector.onTouchEvent(event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mBackBound) {
				// The bound flag is checked before history, so a page that binds Back must do its
				// own navigation.
				loadUrl("javascript:var e=document.createEvent('Events');e.initEvent('backbutton',true,true);document.dispatchEvent(e);");
				return true;
			}
			// On the first page, or with no history, returning false leaves Back to the Activity.
			if (!mFirstPage && canGoBack()) {
				goBack();
				return true;
			}
			return false;
		}
		// All keys other than Back keep the Cordova web view's behaviour.
		return super.onKeyUp(keyCode, event);
	}
}
