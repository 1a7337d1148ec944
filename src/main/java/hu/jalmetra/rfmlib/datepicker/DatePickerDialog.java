/*
 * Wraps DatePicker in a non-cancelable dialog with a title, a select button and a dismiss control.
 * Selecting closes the dialog and passes the picked date to the subclass's onDateSelected.
 * Dismissing resets the picker and closes without a callback.
 */
package hu.jalmetra.rfmlib.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.rfmlib.R;

import java.util.Calendar;

/**
 * Datepicker dialog
 */
public abstract class DatePickerDialog extends Dialog {
	private DatePicker datePicker;
	private Calendar cal;
	private Context context;
	private Button btSelect;
	private TextView tvDismiss;
	private TextView tvTitle;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 * @param calendar
	 *            Calendar object
	 */
	public DatePickerDialog(Context context, Calendar calendar) {
		super(context);
		this.cal = calendar;
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		getWindow().setLayout(-1, -2);
		setContentView(R.layout.dialog_datepicker);
		// Not cancelable, so the back key and outside taps do nothing; only the two controls close
		// it.
		setCancelable(false);
		initUI();
	}

	/**
	 * Init UI
	 */
	private void initUI() {
		datePicker = new DatePicker(context, cal);
		((LinearLayout) findViewById(R.id.ll_container)).addView(datePicker.getLayout());
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvDismiss = (TextView) findViewById(R.id.tv_dismiss);
		tvDismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePicker.reset();
				dismiss();
			}
		});
		btSelect = (Button) findViewById(R.id.bt_ok);
		btSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The calendar passed is the picker's working copy; the Calendar given to the
				// constructor stays unchanged.
				onDateSelected(datePicker.getDate());
			}
		});
	}

	/**
	 * Set the title of the dialog
	 * 
	 * @param resId
	 *            Resource id
	 * @return DatePickerDialog object
	 */
	public DatePickerDialog setDialogTitle(int resId) {
		// Returns this so it can be chained after construction.
		tvTitle.setText(resId);
		return this;
	}

	/**
	 * Abstract onDateSelected method
	 * 
	 * @param cal
	 *            Calendar object
	 */
	public abstract void onDateSelected(Calendar cal);
}
