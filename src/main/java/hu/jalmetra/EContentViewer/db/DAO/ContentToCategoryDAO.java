/*
 * Answers category membership questions: whether one page is in any of a set of categories, and
 * which pages are in a set. Both queries turn the category list into bound strings with params(),
 * which never returns an empty array. The IN clause is sized from that array's length, so markers
 * and values always agree. Link rows pass through unchanged as ContentValues, and selectById
 * always returns null.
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
 * Data access for "content_to_category" (content, category): which categories a page is in. A
 * link row has no bean of its own; it is handled as its ContentValues.
 */
public class ContentToCategoryDAO extends DAOBase<ContentValues> {
	private static final String TAG = "ContentToCategoryDAO";

	private static ContentToCategoryDAO instance = null;

	public static ContentToCategoryDAO getInstance(Context context) {
		if (instance == null) {
			instance = new ContentToCategoryDAO(context.getApplicationContext());
		}
		return instance;
	}

	public ContentToCategoryDAO(Context context) {
		super(context);
		mTableName = "content_to_category";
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
	 * Whether the page is in any of the categories.
	 */
	public boolean contentIsInCategories(int contentId, ArrayList<Integer> catIds) {
		// The page id goes first, to match "content=?", followed by the categories. For page 12
		// and categories [2, 5], all is ["12","2","5"] with "IN (?,?)". With no categories, all is
		// ["12","-1"] and the answer is false.
		String[] params = params(catIds);
		String[] all = new String[params.length + 1];
		all[0] = Integer.toString(contentId);
		System.arraycopy(params, 0, all, 1, params.length);
		return !selectIds("SELECT content FROM " + mTableName + " WHERE content=? AND category IN (" + placeholders(params.length) + ") LIMIT 1",
				all).isEmpty();
	}

	/**
	 * The pages in any of the categories, each once.
	 */
	public ArrayList<Integer> selectContentIdsByCategories(ArrayList<Integer> catIds) {
		String[] params = params(catIds);
		// placeholders gets params.length, not catIds.size(). A null or empty list therefore still
		// yields one marker for its "-1".
		return selectIds("SELECT DISTINCT content FROM " + mTableName + " WHERE category IN (" + placeholders(params.length) + ")", params);
	}

	private static String placeholders(int n) {
		// n is at least 1 here, because params() always returns one value or more. The last
		// character, the trailing comma, is removed.
		String s = Toolkit.repeatString("?,", n);
		return s.substring(0, s.length() - 1);
	}

	/**
	 * The ids as bound parameters; an empty list gives -1, which matches nothing.
	 */
	private static String[] params(ArrayList<Integer> ids) {
		if (ids == null || ids.isEmpty()) {
			return new String[] { "-1" };
		}
		String[] ret = new String[ids.size()];
		for (int i = 0; i < ids.size(); i++) {
			ret[i] = Integer.toString(ids.get(i));
		}
		return ret;
	}

	/**
	 * A failing query is logged and returns the ids read before the failure.
	 */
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
