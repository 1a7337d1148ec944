/*
 * Watches flings on one view and, when a fling is long, fast and mostly horizontal, reports its
 * direction to a SwipeInterface together with that view. Any other gesture is left unhandled so
 * the default listener behaviour applies.
 */
package hu.jalmetra.EContentViewer;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns horizontal flings on a view into {@link SwipeInterface} calls.
 */
public class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {
	private static final String TAG = "CustomGestureDetector";

	/**
	 * Pixels of horizontal travel a fling needs before it counts as a swipe.
	 */
	private static final int MIN_DISTANCE = 120;
	/**
	 * Minimum absolute horizontal velocity, in the pixels-per-second units GestureDetector passes
	 * to onFling.
	 */
	private static final int THRESHOLD_VELOCITY = 200;

	private SwipeInterface mActivity;
	private View mView;

	public CustomGestureDetector(SwipeInterface activity, View view) {
		mActivity = activity;
		mView = view;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The start event can be null, and without it no distance can be measured, so the fling is
		// not consumed.
		if (e1 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// a mostly horizontal fling, long and fast enough
		if (Math.abs(dx) > MIN_DISTANCE && Math.abs(velocityX) > THRESHOLD_VELOCITY && Math.abs(dx) > Math.abs(dy)) {
			// Positive dx means the finger moved right. For example, dx 150, dy 40 and velocityX
			// 400 pass every test and call onLeftToRight.
			if (dx > 0) {
				Log.d(TAG, "swipe left to right");
				mActivity.onLeftToRight(mView);
			} else {
				Log.d(TAG, "swipe right to left");
				mActivity.onRightToLeft(mView);
			}
			return true;
		}
		return false;
	}
}
