/*
 * Shows content categories as checkboxes and keeps the caller's selectedCategories list of
 * category ids in step with the user's ticks. Each row's checkbox is enabled by the matching entry
 * of optional and starts checked when its id is in the list. Clicks add or remove that id directly
 * on the shared list, which getSelectedCategories returns.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;

public class MultiChoiceAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<ContentCategory> contentCategories;
	int contentId;
	ArrayList<Integer> selectedCategories;
	/**
	 * Indexed by the same position as contentCategories, so it must be at least as long; false
	 * disables that row's checkbox.
	 */
	boolean[] optional;
	
	protected static final String TAG = "MultiChoiceAdapter";

	public MultiChoiceAdapter() {
		super();
	}

	public MultiChoiceAdapter(Context context, ArrayList<ContentCategory> contentCategories, 
			boolean[] optional, int contentId, ArrayList<Integer> selectedCategories) {
		super();
		this.context = context;
		this.contentCategories = contentCategories;
		this.optional = optional;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contentId = contentId;
		this.selectedCategories = selectedCategories;
	}
	
	public ArrayList<Integer> getSelectedCategories(){return this.selectedCategories;}

	@Override
	public int getCount() {
		return contentCategories.size();
	}

	@Override
	public Object getItem(int position) {
		return contentCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Each call inflates a fresh row, so no checked state or listener carries over from an
		// earlier row.
		View retval = inflater.inflate(R.layout.multi_choice_item, null);
		final CheckBox cb = (CheckBox) retval.findViewById(R.id.checkBox1);
		cb.setText(contentCategories.get(position).getName());
		cb.setEnabled(this.optional[position]);
		
		cb.setChecked(selectedCategories.contains
				(contentCategories.get(position).getId()));
		
			
		cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (cb.isChecked()){
					selectedCategories.add(Integer.valueOf(contentCategories.get(position).getId()));
					Log.d(TAG, selectedCategories.toString());}
				else{
					// Integer.valueOf makes this call remove(Object), deleting the id value,
					// whereas an int argument would remove by index. For example, with the list
					// [2, 5], unticking category 5 leaves [2].
					selectedCategories.remove(Integer.valueOf(contentCategories.get(position).getId()));
					Log.d(TAG, selectedCategories.toString());}
				
			}
		});
		return retval;
	}

}
