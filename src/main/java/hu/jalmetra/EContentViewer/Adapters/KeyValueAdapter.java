/*
 * Spinner adapter over a Hashtable that displays its values and lets callers map a position back
 * to the key.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.jalmetra.rfmlib.R;

import java.util.Enumeration;
import java.util.Hashtable;

public class KeyValueAdapter extends ArrayAdapter<String> {
	
	private final String[] _keys;
	private final Hashtable<String, String> _data;
	protected Context context;

	/**
	 * @param context the context that will use the adapter
	 * @param langs the data for the adapter
	 */
	public KeyValueAdapter(Context context, Hashtable<String, String> langs) {
		super(context, android.R.layout.simple_spinner_item);
		_data = langs;
		setDropDownViewResource(R.layout.my_checked_textview);
		// Keys are copied once, in the Hashtable's enumeration order, into _keys; that order fixes
		// each entry's position for the adapter's lifetime.
		int i = 0;
		_keys = new String[_data.size()];
		for (Enumeration<String> e = _data.keys(); e.hasMoreElements();) {
			_keys[i] = e.nextElement().toString();
			i++;
		}
		this.context = context;
	}

	@Override
	public int getCount() {
		return _data.size();
	}

	/**
	 * Returns the mapped value for the position, which ArrayAdapter's default view shows as the
	 * row text; getValue returns the key instead.
	 */
	@Override
	public String getItem(int position) {
		return _data.get(_keys[position]);
	}
	
	public String getValue(int position){
		return _keys[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the closed spinner view gets white text and a 20 pixel left padding; drop-down rows
		// use my_checked_textview unchanged.
		View sup = super.getView(position, convertView, parent);
		TextView tv = (TextView) sup;
		tv.setTextColor(context.getResources().getColor(R.color.white));
		tv.setPadding(20, tv.getPaddingTop(), tv.getPaddingRight(), tv.getPaddingBottom());
		return sup;
	}

}
