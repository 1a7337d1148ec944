/*
 * Extends the base map category adapter with a read-out of the ticked categories. It walks the
 * categories in list order and returns the ids that the checked map marks as 1.
 */
package hu.jalmetra.rfmlib.Adapters;

import android.content.Context;
import android.util.SparseIntArray;

import hu.jalmetra.EContentViewer.Adapters.GMapsSettingsAdapter;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Category chooser of the app's map: without a state map the given ids start ticked, and
 * getCheckedCategories gives the ticked ids back.
 */
public class MyGMapsSettingsAdapter extends GMapsSettingsAdapter {

	public MyGMapsSettingsAdapter(Context context, Hashtable<Integer, String> iconPaths, ArrayList<GpsCategories> categories,
			SparseIntArray checked, ArrayList<Integer> selectedCategories) {
		super(context, iconPaths, categories, checked, selectedCategories);
	}

	public ArrayList<Integer> getCheckedCategories() {
		ArrayList<Integer> res = new ArrayList<Integer>();
		for (GpsCategories c : categories) {
			int id = c.getGpsCategoryId();
			// An id missing from checked counts as 0, so it is unticked. The contains check keeps
			// an id listed twice in categories from appearing twice in the result.
			if (checked.get(id, 0) == 1 && !res.contains(id))
				res.add(id);
		}
		return res;
	}
}
