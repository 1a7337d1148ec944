/*
 * A list adapter for picking content categories, each row showing a check box, a name and an
 * optional icon. The constructor fills selectedCategories once, from the given id list when there
 * is one and otherwise from the flags by row index. After that, getView ties each row's check box
 * to that list. Ticking adds the category id and unticking removes it. getSelectedCategories hands
 * out the list itself, so its owner sees every change as it happens.
 */
package hu.jalmetra.rfmlib.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Category filter of the app's list pages: an icon and a check box per category. The given id
 * list (the current filter) decides which rows start ticked; without one the flags given per row
 * do. Ticking edits the selection that getSelectedCategories returns.
 */
public class MyMultiChoiceAdapter extends BaseAdapter {

	private static final String TAG = "MyMultiChoiceAdapter";

	private LayoutInflater inflater;
	private ArrayList<ContentCategory> contentCategories;
	/**
	 * Used only in the log message written when a box changes.
	 */
	private int contentId;
	/**
	 * Holds category ids, not row positions, so it stays right whatever order the rows are in.
	 */
	private ArrayList<Integer> selectedCategories;
	private Hashtable<Integer, String> iconPaths;

	public MyMultiChoiceAdapter(Context context, ArrayList<ContentCategory> contentCategories, boolean[] selectedFlags,
			int contentId, ArrayList<Integer> selectedCategories, Hashtable<Integer, String> iconPaths) {
		super();
		this.inflater = LayoutInflater.from(context);
		// A null category list gives an empty adapter instead of failing in getCount.
		this.contentCategories = contentCategories != null ? contentCategories : new ArrayList<ContentCategory>();
		this.contentId = contentId;
		this.iconPaths = iconPaths;
		if (selectedCategories != null) {
			// Copied, so ticking boxes never changes the list the caller passed in.
			this.selectedCategories = new ArrayList<Integer>(selectedCategories);
		} else {
			this.selectedCategories = new ArrayList<Integer>();
			for (int i = 0; i < this.contentCategories.size(); i++) {
				// Flags are matched by row index. With categories whose ids are 7, 9 and 12 and
				// flags {true, false}, only 7 starts ticked, because a missing flag counts as
				// false.
				if (selectedFlags != null && i < selectedFlags.length && selectedFlags[i])
					this.selectedCategories.add(this.contentCategories.get(i).getId());
			}
		}
	}

	/**
	 * The live list is returned, not a copy, so it reflects later ticks too.
	 */
	public ArrayList<Integer> getSelectedCategories() {
		return selectedCategories;
	}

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
		return contentCategories.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(R.layout.ml_category_row, parent, false);
		final ContentCategory category = contentCategories.get(position);
		// Kept boxed on purpose: remove(id) with an Integer removes that value, while with an int
		// it would remove by index.
		final Integer id = Integer.valueOf(category.getId());

		MyCheckBox cb = (MyCheckBox) row.findViewById(R.id.cb_category);
		TextView tvName = (TextView) row.findViewById(R.id.tv_category_name);
		ImageView ivIcon = (ImageView) row.findViewById(R.id.iv_category_icon);

		tvName.setText(category.getName());
		cb.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
		// the old row's listener goes before the state is set
		cb.setListener(null);
		cb.setChecked(selectedCategories.contains(id));
		cb.setListener(new MyCheckBox.MyCheckBoxListener() {
			@Override
			public void onChecked(boolean isChecked) {
				if (isChecked) {
					// The contains check keeps an id from being added twice when a box reports
					// checked again.
					if (!selectedCategories.contains(id))
						selectedCategories.add(id);
				} else {
					selectedCategories.remove(id);
				}
				Log.d(TAG, "content " + contentId + " categories " + selectedCategories);
			}
		});

		Bitmap bitmap = null;
		// With no icon map, no entry for this id, or a file that does not decode, the icon is
		// hidden.
		String path = iconPaths != null ? iconPaths.get(category.getId()) : null;
		if (path != null)
			bitmap = BitmapFactory.decodeFile(path.replace("file://", ""));
		if (bitmap != null) {
			ivIcon.setImageBitmap(bitmap);
			ivIcon.setVisibility(View.VISIBLE);
		} else {
			ivIcon.setImageDrawable(null);
			ivIcon.setVisibility(View.GONE);
		}
		return row;
	}
}
