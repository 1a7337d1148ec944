/*
 * Supplies the day column's rows as text: the numbers 1 up to the month length, framed by one
 * blank row at each end. The blanks let the first and last days sit in the picker's selection row.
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

/**
 * Day adapter
 */
public class DayAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> days = new ArrayList<String>();

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 * @param maxDays
	 *            Max days
	 */
	public DayAdapter(Context context, int maxDays) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With maxDays 30, the list becomes "", "1" … "30", "" (32 rows), so position n holds day
		// n.
		for (int i = 1; i <= maxDays; i++) {
			days.add(i + "");
		}
		days.add(0, "");
		days.add("");
	}

	/**
	 * Set maximum
	 * 
	 * @param max
	 *            Maximum count
	 */
	public void setMax(int max) {
		days.clear();
		for (int i = 1; i <= max; i++) {
			days.add(i + "");
		}
		days.add(0, "");
		days.add("");
		// notifyDataSetChanged makes the ListView redraw with the new row count.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public String getItem(int position) {
		return days.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and only their text is replaced.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_date, null);
		}
		((TextView) convertView.findViewById(R.id.tv_value)).setText(getItem(position));
		return convertView;
	}
}
