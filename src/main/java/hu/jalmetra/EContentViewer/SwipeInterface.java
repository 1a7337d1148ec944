/*
 * Callback for horizontal swipe gestures, passing the view that was swiped.
 */
package hu.jalmetra.EContentViewer;

import android.view.View;

/**
 * Receives horizontal swipes found by {@link CustomGestureDetector}.
 */
public interface SwipeInterface {

	void onLeftToRight(View v);

	void onRightToLeft(View v);
}
