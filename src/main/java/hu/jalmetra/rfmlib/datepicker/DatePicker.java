/*
 * Builds a three-column year/month/day picker from ListViews and keeps the chosen date in a
 * working calendar. Each list has a blank row at both ends, and the row just below the first
 * visible one is read as the selection. When a list stops scrolling, its listener nudges the list
 * toward a row boundary and writes that column into the working calendar. For year and month, it
 * also caps the day and resizes the day list to the new month length.
 */
package hu.jalmetra.rfmlib.datepicker;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import hu.jalmetra.rfmlib.R;

import java.util.Calendar;

/**
 * Datepicker class
 */
public class DatePicker {
	private LayoutInflater inflater;
	/**
	 * Original date from the constructor, restored by reset.
	 */
	private Calendar initialCalendar;
	private Calendar editedCalendar;
	private RelativeLayout layout;
	private ListView lvYear;
	private ListView lvMonth;
	private ListView lvDay;
	private YearAdapter yearAdapter;
	private MonthAdapter monthAdapter;
	private DayAdapter dayAdapter;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 * @param calendar
	 *            Calendar object
	 */
	public DatePicker(Context context, Calendar calendar) {
		this.initialCalendar = calendar;
		// Edits go to a clone, so the caller's calendar stays untouched.
		this.editedCalendar = (Calendar) calendar.clone();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// init must run first, since it inflates the three lists that the adapters are attached to
		// below.
		init();
		yearAdapter = new YearAdapter(context, initialCalendar.get(Calendar.YEAR));
		monthAdapter = new MonthAdapter(context);
		// The day list starts with as many days as the initial month has.
		dayAdapter = new DayAdapter(context,initialCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		lvYear.setAdapter(yearAdapter);
		lvMonth.setAdapter(monthAdapter);
		lvDay.setAdapter(dayAdapter);
		setDate(editedCalendar);
		lvYear.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Snap step: if less than half of the top row is visible, for example 20 of 60
					// pixels, the list scrolls toward the last visible row, otherwise toward the
					// first.
					View v = lvYear.getChildAt(0);
					Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());

					double height = v.getHeight() * 1.0;
					lvYear.getChildVisibleRect(v, r, null);
					double visibleHeight = Math.abs(r.height());

					if (visibleHeight < height / 2.0) {
						lvYear.smoothScrollToPosition(lvYear.getLastVisiblePosition());
					} else if (Math.abs(r.height()) > height / 2.0) {
						lvYear.smoothScrollToPosition(lvYear.getFirstVisiblePosition());
					} else {
						lvYear.smoothScrollToPosition(lvYear.getFirstVisiblePosition());
					}
					int dayOfMonth = editedCalendar.get(Calendar.DAY_OF_MONTH);
					Calendar cal = Calendar.getInstance();
					// Day 1 is set before year and month so that changing them cannot roll the
					// probe calendar into the next month, such as from the 31st into a 30-day
					// month.
					cal.set(Calendar.DAY_OF_MONTH, 1);
					cal.set(Calendar.YEAR, Integer.parseInt(yearAdapter.getItem(lvYear.getFirstVisiblePosition() + 1)));
					cal.set(Calendar.MONTH, monthAdapter.getItem(lvMonth.getFirstVisiblePosition() + 1));
					int actualMaximum = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
					// Calendar.set defers recomputation, so setting the year and then clamping the
					// day before the next get turns 29 February 2024 moved to 2023 into 28
					// February 2023 rather than 1 March.
					editedCalendar.set(Calendar.YEAR, Integer.parseInt(yearAdapter.getItem(lvYear.getFirstVisiblePosition() + 1)));
					if (dayOfMonth > actualMaximum) {
						editedCalendar.set(Calendar.DAY_OF_MONTH, actualMaximum);
					}
					// The day list is rebuilt to the month length, e.g. 28 rows plus two blanks
					// for February 2023.
					dayAdapter.setMax(editedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

			}
		});
		lvMonth.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					View v = lvMonth.getChildAt(0);
					Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
					double height = v.getHeight() * 1.0;
					lvMonth.getChildVisibleRect(v, r, null);
					double visibleHeight = Math.abs(r.height());
					if (visibleHeight < height / 2.0) {
						int pos = lvMonth.getLastVisiblePosition();
						lvMonth.smoothScrollToPosition(pos);
					} else if (Math.abs(r.height()) > height / 2.0) {
						int pos = lvMonth
								.getFirstVisiblePosition();
						lvMonth.smoothScrollToPosition(pos);
					} else {
						int pos = lvMonth.getFirstVisiblePosition();
						lvMonth.smoothScrollToPosition(pos);
					}
					int dayOfMonth = editedCalendar.get(Calendar.DAY_OF_MONTH);
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.DAY_OF_MONTH, 1);
					// The year comes from the working calendar, which the year list keeps current;
					// only the month is read from its list.
					cal.set(Calendar.YEAR, editedCalendar.get(Calendar.YEAR));
					cal.set(Calendar.MONTH,
							monthAdapter.getItem(lvMonth.getFirstVisiblePosition() + 1));
					int actualMaximum = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
					editedCalendar.set(Calendar.MONTH,
							monthAdapter.getItem(lvMonth.getFirstVisiblePosition() + 1));
					// Example: 31 January with April chosen gives a maximum of 30, so the day
					// becomes 30.
					if (dayOfMonth > actualMaximum) {
						editedCalendar.set(Calendar.DAY_OF_MONTH, actualMaximum);
					}
					dayAdapter.setMax(editedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		lvDay.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					View v = lvDay.getChildAt(0);
					Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());

					double height = v.getHeight() * 1.0;
					lvDay.getChildVisibleRect(v, r, null);
					double visibleHeight = Math.abs(r.height());

					if (visibleHeight < height / 2.0) {
						lvDay.smoothScrollToPosition(lvDay
								.getLastVisiblePosition());
					} else if (Math.abs(r.height()) > height / 2.0) {
						lvDay.smoothScrollToPosition(lvDay
								.getFirstVisiblePosition());
					} else {
						lvDay.smoothScrollToPosition(lvDay
								.getFirstVisiblePosition());
					}
					// The day column only sets the day; the year and month listeners have already
					// limited it to the month length.
					editedCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayAdapter.getItem(lvDay.getFirstVisiblePosition() + 1)));
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Init
	 */
	private void init() {
		layout = (RelativeLayout) inflater.inflate(R.layout.layout_datepicker,null);
		lvYear = (ListView) layout.findViewById(R.id.lv_year);
		lvMonth = (ListView) layout.findViewById(R.id.lv_month);
		lvDay = (ListView) layout.findViewById(R.id.lv_day);
		lvYear.setVerticalScrollBarEnabled(false);
		lvMonth.setVerticalScrollBarEnabled(false);
		lvDay.setVerticalScrollBarEnabled(false);
	}

	/**
	 * Returns with the datepicker layout
	 * 
	 * @return Datepicker layout
	 */
	public View getLayout() {
		return layout;
	}

	/**
	 * Set current date
	 * 
	 * @param cal
	 *            Calendar object
	 */
	public void setDate(Calendar cal) {
		cal.get(Calendar.YEAR);
		// Selecting index n puts row n at the top, so the row below it holds the wanted value.
		// Month 2 (March in Calendar's zero-based months) selects row 2 and shows index 2 in row
		// 3. Day 15 selects row 14, with "15" in row 15. The year column always goes to the
		// adapter's start index.
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH) - 1;
		lvYear.setSelection(yearAdapter.getStartIndex());
		lvMonth.setSelection(month);
		lvDay.setSelection(day);
	}

	/**
	 * @return the edited date
	 */
	public Calendar getDate() {
		// Returns the working calendar itself, so later scrolls keep changing the object the
		// caller received.
		return editedCalendar;
	}

	/**
	 * Resets the date to the initial date
	 */
	public void reset() {
		// Edits go to a fresh clone, so the caller's calendar stays untouched.
		editedCalendar = (Calendar) initialCalendar.clone();
		// The day list is resized to the initial month before setDate positions it.
		dayAdapter.setMax(editedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		setDate(editedCalendar);
	}

}
