/*
 * An ArrayAdapter whose filter matches items ignoring case and accents. The constructor keeps a
 * full copy of the items in allItems. The filter reduces both the typed text and each item's
 * String.valueOf to lower-case letters without marks, then keeps the items whose whole text or any
 * word starts with the typed text. publishResults replaces the adapter's shown list with those
 * items.
 */
package hu.jalmetra.rfmlib.Adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Suggestions that match the typed text ignoring case and accents ("gyor" finds "Győr"): an item
 * matches when it, or one of its words, starts with the text.
 */
public class IgnoreAccentsArrayAdapter<T> extends ArrayAdapter<T> {

	private final List<T> allItems;
	private Filter filter;

	public IgnoreAccentsArrayAdapter(Context context, int resource, T[] objects) {
		// The adapter gets its own list, which publishResults clears and refills. allItems is a
		// separate copy, so every search starts from the full set.
		super(context, resource, new ArrayList<T>(Arrays.asList(objects)));
		allItems = new ArrayList<T>(Arrays.asList(objects));
	}

	static String normalize(CharSequence s) {
		// NFD splits an accented letter into its base letter and a combining mark, and \p{M}
		// removes the marks: "Győr" becomes "Gyor" and then "gyor". Locale.ROOT keeps the
		// lower-casing the same on every device locale.
		String n = Normalizer.normalize(s.toString(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return n.toLowerCase(Locale.ROOT);
	}

	static boolean matches(String item, String prefix) {
		if (item.startsWith(prefix))
			return true;
		// Words are split at spaces and hyphens. For "Szeged-Tápé" and typed "tap", the whole text
		// "szeged-tape" fails, but the word "tape" matches.
		for (String word : item.split("[\\s\\-]+")) {
			if (word.startsWith(prefix))
				return true;
		}
		return false;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<T> found = new ArrayList<T>();
					// Empty or null text shows every item again.
					if (constraint == null || constraint.length() == 0) {
						found.addAll(allItems);
					} else {
						String prefix = normalize(constraint);
						for (T item : allItems) {
							if (matches(normalize(String.valueOf(item)), prefix))
								found.add(item);
						}
					}
					FilterResults results = new FilterResults();
					results.values = found;
					results.count = found.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Notifying is turned off so that clear and addAll do not each refresh the
					// list; one notifyDataSetChanged follows.
					setNotifyOnChange(false);
					clear();
					addAll((List<T>) results.values);
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}
}
