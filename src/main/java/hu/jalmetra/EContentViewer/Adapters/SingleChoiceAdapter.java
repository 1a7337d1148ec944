/*
 * Shows a list of names as radio buttons with the one at index selected checked.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;

public class SingleChoiceAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	RadioButton selectedRB;
	ArrayList<String> itemNames;
	/**
	 * Read only at bind time; no listener in this adapter changes it, so callers set this public
	 * field and refresh to move the check.
	 */
	public int selected;
	
	protected static final String TAG = "SingleChoiceAdapter";

	public SingleChoiceAdapter() {
		super();
	}

	public SingleChoiceAdapter(Context context, int selected, ArrayList<String> itemNames) {
		super();
		this.context = context;
		this.selected = selected;
		this.itemNames = itemNames;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getSelectedIndex(){return this.selected;}

	@Override
	public int getCount() {
		return itemNames.size();
	}

	@Override
	public Object getItem(int position) {
		return itemNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Each call inflates a fresh row and sets its checked state explicitly, so only the row
		// whose position equals selected appears checked; e.g. selected 2 checks just the third
		// name, and -1 checks none.
		View retval = inflater.inflate(R.layout.single_choice_item, null);
		final RadioButton rb = (RadioButton) retval.findViewById(R.id.radio_button);
		rb.setText(itemNames.get(position));	
		
		if (position == selected)
			rb.setChecked(true);
		else
			rb.setChecked(false);
		
		return retval;
	}

}
