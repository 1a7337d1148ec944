/*
 * An ImageView that keeps a boolean state and shows it by swapping between two drawable resources.
 * Its own internal click handler does the toggling. The public setOnClickListener only stores a
 * second listener that runs after the toggle, so callers can never replace the toggle itself.
 * Every state change goes through setChecked, which redraws first and then informs the
 * MyCheckBoxListener.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

/**
 * Check box drawn with two images. A click toggles it, then runs the click listener set by the
 * caller (radio groups use that to force one box on). setChecked always notifies the listener,
 * also when the state does not change, so callers can use it to initialise dependent state.
 */
public class MyCheckBox extends ImageView {

	private static final String TAG = "MyCheckBox";

	public interface MyCheckBoxListener {
		void onChecked(boolean isChecked);
	}

	private boolean checked = false;
	/**
	 * A resource of 0 means "none": refreshDrawable then leaves whatever image is currently shown.
	 */
	private int checkedRes = 0;
	private int uncheckedRes = 0;
	private MyCheckBoxListener listener;
	private View.OnClickListener clickListener;

	public MyCheckBox(Context context) {
		super(context);
		init();
	}

	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setClickable(true);
		// super is called directly because the override below only stores the caller's listener
		// and would not install this handler.
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling happens before the caller's listener runs, so isChecked already returns
				// the new state inside it.
				setChecked(!checked);
				if (clickListener != null)
					clickListener.onClick(v);
			}
		});
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		clickListener = l;
	}

	public void setDrawable(int checkedRes, int uncheckedRes) {
		this.checkedRes = checkedRes;
		this.uncheckedRes = uncheckedRes;
		// Redraws at once, so a box whose state was set before its drawables shows the right
		// image.
		refreshDrawable();
	}

	public void setListener(MyCheckBoxListener listener) {
		this.listener = listener;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		Log.d(TAG, "setChecked " + checked);
		this.checked = checked;
		refreshDrawable();
		if (listener != null)
			listener.onChecked(checked);
	}

	private void refreshDrawable() {
		int res = checked ? checkedRes : uncheckedRes;
		// If the resource for the current state is 0, for example only the checked image was
		// given, the unchecked state keeps the last image set.
		if (res != 0)
			setImageResource(res);
	}
}
