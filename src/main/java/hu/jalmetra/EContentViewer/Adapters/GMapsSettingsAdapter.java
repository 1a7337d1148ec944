/*
 * Shows one check box row per GpsCategories and writes ticks into the caller's SparseIntArray,
 * keyed by category id, which the caller reads back. The constructor fills in only ids missing
 * from that array, so states the caller already holds survive. getView restores each box from the
 * array, uses bold for default categories, and loads the row icon from the file path stored for
 * that id.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Check box rows of the map categories. The state lives in the given map (category id -> 1 ticked,
 * 0 not), which the screen reads back; a category missing from it starts ticked when it is one of
 * the given default categories. The default categories are shown in bold; an icon path per
 * category id (may be null) gives the row icon.
 */
public class GMapsSettingsAdapter extends BaseAdapter {

	protected static final String TAG = "GMapsSettingsAdapter";

	protected Context context;
	protected LayoutInflater inflater;
	protected Hashtable<Integer, String> iconPaths;
	protected ArrayList<GpsCategories> categories;
	protected SparseIntArray checked;
	protected ArrayList<Integer> defaultCategories;

	public GMapsSettingsAdapter(Context context, Hashtable<Integer, String> iconPaths, ArrayList<GpsCategories> categories,
			SparseIntArray checked, ArrayList<Integer> defaultCategories) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.iconPaths = iconPaths;
		this.categories = categories != null ? categories : new ArrayList<GpsCategories>();
		this.checked = checked != null ? checked : new SparseIntArray();
		this.defaultCategories = defaultCategories;
		for (GpsCategories c : this.categories) {
			int id = c.getGpsCategoryId();
			// indexOfKey below 0 means the id is absent. With defaults [3], a new category 3 gets
			// 1 and a new category 5 gets 0, while a stored 5 -> 1 stays 1.
			if (this.checked.indexOfKey(id) < 0)
				this.checked.put(id, defaultCategories != null && defaultCategories.contains(id) ? 1 : 0);
		}
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public GpsCategories getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return categories.get(position).getGpsCategoryId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(R.layout.gmaps_settings_row, parent, false);
		final GpsCategories category = getItem(position);
		final int id = category.getGpsCategoryId();

		CheckBox cb = (CheckBox) row.findViewById(R.id.cb_category);
		ImageView icon = (ImageView) row.findViewById(R.id.iv_category_icon);

		// Detached before setChecked, so the recycled view's listener for another category is not
		// fired with this row's state.
		cb.setOnCheckedChangeListener(null);
		cb.setText(category.getName());
		cb.setTypeface(null, defaultCategories != null && defaultCategories.contains(id) ? Typeface.BOLD : Typeface.NORMAL);
		// The default of 0 treats an id without a stored state as unticked.
		cb.setChecked(checked.get(id, 0) == 1);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checked.put(id, isChecked ? 1 : 0);
			}
		});

		Bitmap bitmap = null;
		String path = iconPaths != null ? iconPaths.get(id) : null;
		if (path != null)
			bitmap = BitmapFactory.decodeFile(path.replace("file://", ""));
		if (bitmap != null) {
			icon.setImageBitmap(bitmap);
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setImageDrawable(null);
			// INVISIBLE rather than GONE keeps the icon's space, so rows with and without icons
			// lay out alike.
			icon.setVisibility(View.INVISIBLE);
		}
		return row;
	}
}
