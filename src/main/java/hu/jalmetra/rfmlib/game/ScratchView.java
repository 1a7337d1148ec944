/*
 * Draws a scratch-off card: an optional background bitmap, centred and possibly rotated, lies
 * under an overlay drawable (gray by default) that the user's finger erases. Touch events extend a
 * single path, and each frame redraws the overlay into an offscreen bitmap and strokes the whole
 * path there with a clearing paint. The offscreen bitmap is created only once onSizeChanged sees a
 * positive size, and onDraw needs it. After each touch event, a callback set by the caller
 * receives two figures derived from the path's bounding box.
 */
package hu.jalmetra.rfmlib.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

public class ScratchView extends View {

    /**
     * Indicates the touched path of the user
     */
    private final Path mNullPath = new Path();

    /**
     * Paint that clears the overlay along the touched path
     */
    private final Paint mNullPaint = new Paint();

    /**
     * Indicates the bounds of the touched path
     */
    private final RectF mPathBounds = new RectF();

    /**
     * Very important to indicate to scratch path : area ratio
     */
    private float mViewArea = 0;

    /**
     * The overlay surface that is drawn above the view
     */
    private Drawable mScratchSurface;

    /**
     * Just to measure the path touched by the users finger
     */
    private final PathMeasure measure = new PathMeasure();

    /**
     * Drawn under the overlay at xBg and yBg, which onSizeChanged computes to centre it.
     */
    private Bitmap background;
    private float xBg;
    private float yBg;
    /**
     * Last view size, kept so clear can rebuild the offscreen bitmap at the same size.
     */
    private float w;
    private float h;
    /**
     * Overlay and path are composed in this offscreen bitmap, so the CLEAR stroke erases only the
     * overlay and never the background on the real canvas.
     */
    private Canvas mFillCanvas;
    private Bitmap mFillCache;
    /**
     * Degrees, 0 to 359, applied about the canvas centre.
     */
    private float angle;


    public void setScratchSurfaceDrawable(final Drawable mScratchSurface) {
        if (mScratchSurface == null)
            throw new NullPointerException("Scratch Surface can not be null");

        this.mScratchSurface = mScratchSurface;
        this.mScratchSurface.setBounds(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // Adding 0.1 keeps the area above zero before the first layout, when width and height are
        // both 0.
        mViewArea = (getWidth() * getHeight()) + 0.1f;
        postInvalidate();

    }

    public void setBackgroundBitmap(Bitmap b, boolean isRandomAngle) {
        background = b;
        angle = 0;
        if(isRandomAngle) {
            angle = new Random().nextInt(360);
        }
    }

    public float getScratchWidth() {
        return mNullPaint.getStrokeWidth();
    }

    public void setScratchWidth(float width) {
        mNullPaint.setStrokeWidth(width);
    }

    public void setOnScratchCallback(OnScratchCallback mScratchCallback) {
        this.mScratchCallback = mScratchCallback;
    }

    private OnScratchCallback mScratchCallback = null;

    public ScratchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScratchView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setFocusableInTouchMode(true);

        mNullPaint.setColor(Color.TRANSPARENT);
        mNullPaint.setStyle(Paint.Style.STROKE);
        mNullPaint.setStrokeWidth(64f);
        mNullPaint.setStrokeCap(Paint.Cap.ROUND);
        mNullPaint.setStrokeJoin(Paint.Join.ROUND);
        mNullPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));
        // Gives the view an overlay before any caller supplies one.
        setScratchSurfaceDrawable(new ColorDrawable(Color.GRAY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (mScratchSurface != null)
            mScratchSurface.setBounds(getPaddingLeft(), getPaddingTop(),
                    w - getPaddingRight(),
                    h - getPaddingBottom());
        if (background != null) {
            // Integer division: a 101-wide bitmap in a 300-wide view gives (300 - 101) / 2 = 99.
            xBg = (w - background.getWidth()) / 2;
            yBg = (h - background.getHeight()) / 2;
        }
        this.w = w;
        this.h = h;
        mViewArea = (w * h);
        if (w > 0 && h > 0) {
            // A non-null canvas means a cache exists, so the old bitmap is recycled before it is
            // replaced.
            if (mFillCanvas != null) {
                mFillCache.recycle();
            }
            mFillCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mFillCanvas = new Canvas(mFillCache);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mNullPath.moveTo(event.getX(), event.getY());
            // The zero-length segment lets a plain tap erase a round dot through the round stroke
            // cap.
            mNullPath.lineTo(event.getX(), event.getY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mNullPath.lineTo(event.getX(), event.getY());
        }

        if (mScratchCallback != null) {
            // The first figure is the bounding-box area over the view area, so a 100x50 box in a
            // 500x400 view reports 0.025; it measures the box, not the pixels actually erased.
            mNullPath.computeBounds(mPathBounds, false);
            final float pathArea = mPathBounds.width() * mPathBounds.height();
            measure.setPath(mNullPath, false);
            // Second value is stroke width times path length over the box area; with width 64,
            // length 200 and box 100x50 it is 2.56. A tap or a straight stroke has no box area and
            // gives 0.
            mScratchCallback.onScratch(pathArea / mViewArea, pathArea > 0 ? (mNullPaint.getStrokeWidth() * measure.getLength()) / pathArea : 0);
        }

        postInvalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(background != null) {
            canvas.save();
            // Save and restore limit the rotation to the background bitmap.
            canvas.rotate(angle, canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.drawBitmap(background, xBg, yBg, null);
            canvas.restore();
        }

        // The cache is wiped each frame and rebuilt from the overlay and the full path, so erased
        // areas come only from the path.
        mFillCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (mScratchSurface != null)
            mScratchSurface.draw(mFillCanvas);

        mFillCanvas.drawPath(mNullPath, mNullPaint);
        canvas.drawBitmap(mFillCache, 0, 0, null);
    }


    /**
     * Restores the full overlay by replacing the cache at the stored size and emptying the path.
     */
    public void clear() {
        if ((int) w > 0 && (int) h > 0) {
            if (mFillCanvas != null) {
                mFillCache.recycle();
            }
            mFillCache = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
            mFillCanvas = new Canvas(mFillCache);
        }
        mNullPath.reset();
        invalidate();
    }

    public static interface OnScratchCallback {
        /**
         * Called on every touch event while a callback is set, including the lifting of the
         * finger.
         */
        public void onScratch(float scratchedRatio, float strokeLengthFactor);
    }
}
