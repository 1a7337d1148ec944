/*
 * Supplies the month column's rows. Each item is an index into the months string array, which
 * DatePicker writes into Calendar.MONTH, and -1 marks the blank row at each end.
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
 * Monthly adapter
 */
public class MonthAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private String[] months;
    private ArrayList<Integer> monthIds = new ArrayList<Integer>();

    /**
     * Constructor
     * @param context Context
     */
    public MonthAdapter(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        months = context.getResources().getStringArray(R.array.months);
        for (int i = 0; i < months.length; i++) {
            monthIds.add(i);
        }
        // With 12 names the items are -1, 0 … 11, -1, so position n holds month index n-1.
        monthIds.add(0, -1);
        monthIds.add(-1);
    }

    @Override
    public int getCount() {
        return monthIds.size();
    }

    @Override
    public Integer getItem(int position) {
        return monthIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_date, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_value)).setText(getItem(position) == -1 ? "" : months[getItem(position)]);
        return convertView;
    }
}
