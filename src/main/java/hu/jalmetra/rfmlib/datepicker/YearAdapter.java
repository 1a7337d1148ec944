/*
 * Supplies year strings to a list-style date picker: the constructor builds one hundred
 * consecutive years starting at the current year, with a blank row at each end, and getView shows
 * each entry in a recycled row_date layout. It also stores how far the requested start year lies
 * from the current year.
 */
package hu.jalmetra.rfmlib.datepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;
import java.util.Calendar;

public class YearAdapter extends BaseAdapter {

	private ArrayList<String> years;
	private LayoutInflater inflater;
	private int offset;

	public YearAdapter(Context context, int startYear) {
		years = new ArrayList<String>();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Calendar cal = Calendar.getInstance();
		int currentYear = cal.get(Calendar.YEAR);
		// Kept for getStartIndex; for example, a start year two above the current year stores 2.
		offset = startYear - currentYear;

		// With current year Y the finished list reads "", Y through Y+99, "", which is 102
		// entries.
		for (int i = 0; i < 100; i++) {
			years.add("" + (currentYear + i));
		}

		// Add blank rows to make the year be in the middle
		years.add(0, "");
		years.add("");
	}

	@Override
	public int getCount() {
		return years.size();
	}

	@Override
	public String getItem(int position) {
		return years.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;

		// Reuses convertView when one is given, otherwise inflates a new row without a parent.
		if (convertView == null) {
			row = inflater.inflate(R.layout.row_date, null);
		} else
			row = convertView;

		TextView tvValue = (TextView) row.findViewById(R.id.tv_value);
		tvValue.setText("" + getItem(position));
		return row;
	}

	/**
	 * Gets the position of the start year
	 * 
	 * @return The position of the year passed in the constuctor
	 */
	public int getStartIndex() {
		return offset;
	}
}
