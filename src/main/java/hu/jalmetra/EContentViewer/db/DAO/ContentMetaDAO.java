/*
 * Reads page metadata for the list search and for single key lookups. Queries over several pages
 * build an IN list from placeholders() and params(), and the two must agree in count. params()
 * puts the language first, then one string per id, or "-1" when there are none; placeholders()
 * always makes at least one marker to match. Id results come back through selectIds, which reads
 * the first column as ints.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * Data access for "content_meta": key/value metadata of the pages (content_id, lang, key,
 * value). Keys containing "search" hold the text the list search looks in. A row has no bean of
 * its own; it is handled as its ContentValues. Subclassed by the app (MyContentMetaDAO).
 */
public class ContentMetaDAO extends DAOBase<ContentValues> {
	private static final String TAG = "ContentMetaDAO";

	private static ContentMetaDAO instance = null;

	public static ContentMetaDAO getInstance(Context context) {
		if (instance == null) {
			instance = new ContentMetaDAO(context.getApplicationContext());
		}
		return instance;
	}

	public ContentMetaDAO(Context context) {
		super(context);
		mTableName = "content_meta";
	}

	@Override
	public ContentValues getContentValues(ContentValues row) {
		return row;
	}

	@Override
	public ContentValues initWithContentValues(ContentValues cv) {
		return cv;
	}

	@Override
	public ContentValues selectById(int id) {
		return null;
	}

	/**
	 * Whether any of these pages has search metadata in this language.
	 */
	public boolean checkSearch(ArrayList<Integer> contentIds, String lang) {
		// For ids [4, 9] and "en", the bound values are "en", "4", "9" against "lang=? AND
		// content_id IN (?,?)". LIMIT 1 is enough because only existence matters.
		return !selectIds("SELECT content_id FROM " + mTableName + " WHERE key LIKE '%search%' AND lang=? AND content_id IN ("
				+ placeholders(contentIds.size()) + ") LIMIT 1", params(lang, contentIds)).isEmpty();
	}

	/**
	 * The ids, in the order given, of those list items whose search metadata contains the text.
	 */
	public ArrayList<Integer> searchInListItems(ArrayList<Integer> childIds, String text, String lang) {
		// the search pattern is bound like the ids: params() puts lang first, the pattern goes second
		String[] params = params(lang, childIds);
		// all grows by one slot for the pattern. For lang "en", text "tea" and ids [3, 8], params
		// is ["en","3","8"] and all becomes ["en","%tea%","3","8"], matching the order of the
		// markers.
		String[] all = new String[params.length + 1];
		all[0] = lang;
		// A null text becomes "%%". That matches every non-null value, so every item with search
		// metadata is found.
		all[1] = "%" + (text == null ? "" : text) + "%";
		System.arraycopy(params, 1, all, 2, params.length - 1);
		ArrayList<Integer> found = selectIds("SELECT DISTINCT content_id FROM " + mTableName + " WHERE key LIKE '%search%' AND lang=? AND value LIKE ?"
				+ " AND content_id IN (" + placeholders(childIds.size()) + ")", all);
		// The query returns ids in no set order, so the result is rebuilt by walking childIds. An
		// id that appears twice in childIds appears twice here.
		ArrayList<Integer> ret = new ArrayList<Integer>();
		for (Integer id : childIds) {
			if (found.contains(id)) {
				ret.add(id);
			}
		}
		return ret;
	}

	/**
	 * The value stored under the key for the page, or null.
	 */
	public String getValueByContentIdAndKey(int contentId, String key, String lang) {
		String value = null;
		// A missing row leaves value null. So does a failing query, which is logged.
		String sql = "SELECT value FROM " + mTableName + " WHERE content_id=? AND key=? AND lang=? LIMIT 1";
		Cursor cursor = null;
		Log.d(TAG, sql);
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[] { Integer.toString(contentId), key, lang });
			if (cursor != null && cursor.moveToFirst()) {
				value = cursor.getString(0);
			}
		} catch (Exception e) {
			Log.e(TAG, sql + ": " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return value;
	}

	/**
	 * Math.max keeps one marker for an empty list, to match the "-1" that params() adds, so the IN
	 * clause stays valid and matches no page. The last character, the trailing comma, is cut off.
	 */
	private static String placeholders(int n) {
		String s = Toolkit.repeatString("?,", Math.max(n, 1));
		return s.substring(0, s.length() - 1);
	}

	private static String[] params(String lang, ArrayList<Integer> ids) {
		ArrayList<String> ls = new ArrayList<String>();
		ls.add(lang);
		for (Integer id : ids) {
			ls.add(Integer.toString(id));
		}
		if (ids.isEmpty()) {
			ls.add("-1");
		}
		return ls.toArray(new String[ls.size()]);
	}

	private ArrayList<Integer> selectIds(String sql, String... params) {
		ArrayList<Integer> ls = new ArrayList<Integer>();
		Cursor cursor = null;
		Log.d(TAG, sql);
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, params);
			while (cursor != null && cursor.moveToNext()) {
				ls.add(cursor.getInt(0));
			}
		} catch (Exception e) {
			Log.e(TAG, sql + ": " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ls;
	}
}
