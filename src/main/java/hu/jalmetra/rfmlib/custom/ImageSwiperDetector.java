/*
 * Turns horizontal flings on a ViewFlipper into next/previous page changes with slide animations,
 * and reports each change through the subclass's onChange. The constructor loads four animations
 * and attaches listeners to two of them. onFling picks the animation pair by direction before
 * flipping.
 */
package hu.jalmetra.rfmlib.custom;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import hu.jalmetra.rfmlib.R;

/**
 * Manage swiping images
 */
public abstract class ImageSwiperDetector extends GestureDetector.SimpleOnGestureListener {
	private ViewFlipper flipper;
	private Animation leftIn;
	private Animation leftOut;
	private Animation rightIn;
	private Animation rightOut;

	/**
	 * Minimum horizontal travel in pixels, and minimum horizontal speed in pixels per second, for
	 * a fling to count.
	 */
	private static final int MIN_DISTANCE = 120;
	private static final int THRESHOLD_VELOCITY = 200;

	/**
	 * Constructor
	 * 
	 * @param context Context
	 * @param flipper Image flipper
	 */
	public ImageSwiperDetector(Context context, ViewFlipper flipper) {
		this.flipper = flipper;
		leftIn = AnimationUtils.loadAnimation(context, R.anim.left_in);
		leftOut = AnimationUtils.loadAnimation(context, R.anim.left_out);
		rightIn = AnimationUtils.loadAnimation(context, R.anim.right_in);
		rightOut = AnimationUtils.loadAnimation(context, R.anim.right_out);
		// onChange also fires when leftIn or leftOut starts, so a swipe can report more than once:
		// a forward swipe calls it in onFling and again when leftOut starts.
		leftIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				onChange();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		leftOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				onChange();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		flipper.setInAnimation(rightIn);
		flipper.setOutAnimation(leftOut);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Example: e1 at x 400, e2 at 250 and velocityX -800 give a travel of 150 > 120 and a
		// speed of 800 > 200, so the flipper shows the next view. Returning true marks the fling
		// as consumed.
		if (e1.getX() - e2.getX() > MIN_DISTANCE
				&& Math.abs(velocityX) > THRESHOLD_VELOCITY) {
			flipper.setInAnimation(rightIn);
			flipper.setOutAnimation(leftOut);
			flipper.showNext();
			onChange();
			return true;
		} else if (e2.getX() - e1.getX() > MIN_DISTANCE
				&& Math.abs(velocityX) > THRESHOLD_VELOCITY) {
			flipper.setInAnimation(leftIn);
			flipper.setOutAnimation(rightOut);
			flipper.showPrevious();
			onChange();
			return true;
		}
		return false;
	}

	/**
	 * Abstract onChange method
	 */
	public abstract void onChange();
}
