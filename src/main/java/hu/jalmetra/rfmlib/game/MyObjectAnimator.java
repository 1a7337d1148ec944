/*
 * Rotates an ImageView about its vertical axis from a start angle to an end angle over 200
 * milliseconds and tells an optional listener when the rotation ends. Both angles are fixed in the
 * constructor, so one instance can be started again on other views, and each start builds a fresh
 * animator.
 */
package hu.jalmetra.rfmlib.game;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.widget.ImageView;

public class MyObjectAnimator {


    private ObjectAnimator animator;
    private static final int DURATION = 200;
    private float from;
    private float to;

    public MyObjectAnimator(float from, float to) {
        this.from = from;
        this.to = to;
    }

    public void start(ImageView view, final MyListener listener) {
        animator = ObjectAnimator.ofFloat(view, "rotationY", from, to);
        animator.setDuration(DURATION);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A null listener is allowed; the end of the rotation is then ignored.
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    public interface MyListener {
        void onAnimationEnd();
    }
}
