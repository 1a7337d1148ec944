/*
 * Uses the base key/value language adapter and recolours each row's text to the app's dialog text
 * colour.
 */
package hu.jalmetra.rfmlib.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Adapters.KeyValueAdapter;
import hu.jalmetra.rfmlib.R;

import java.util.Hashtable;

/**
 * Language spinner of the app's settings screen: the key/value rows of KeyValueAdapter in the
 * app's dialog text colour.
 */
public class MyKeyValueAdapter extends KeyValueAdapter {

	public MyKeyValueAdapter(Context context, Hashtable<String, String> langs) {
		super(context, langs);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base row is cast to TextView, so KeyValueAdapter's row view must be a TextView
		// itself. The colour is set on every call because recycled rows come back from the base
		// adapter.
		View view = super.getView(position, convertView, parent);
		((TextView) view).setTextColor(context.getResources().getColor(R.color.dialog_text));
		return view;
	}
}
