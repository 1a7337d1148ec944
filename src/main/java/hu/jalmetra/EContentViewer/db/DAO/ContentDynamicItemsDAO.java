/*
 * Answers read-only questions about a page's filter categories. Each query binds its ids as
 * strings and goes through selectIds, which reads the first column as ints. The yes/no checks are
 * therefore just "is the result non-empty". Rows pass through unchanged as ContentValues, and
 * selectById has no lookup.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * Data access for "content_dynamic_items" (content, category, category_default,
 * category_optional): the categories a dynamic list page (type 22) filters by, which of them are
 * on by default and which the user may switch. A row has no bean of its own; it is handled as its
 * ContentValues.
 */
public class ContentDynamicItemsDAO extends DAOBase<ContentValues> {
	private static final String TAG = "ContentDynamicItemsDAO";

	private static ContentDynamicItemsDAO instance = null;

	/**
	 * Built once on the application context and shared from then on. Later calls ignore the
	 * context they pass.
	 */
	public static ContentDynamicItemsDAO getInstance(Context context) {
		if (instance == null) {
			instance = new ContentDynamicItemsDAO(context.getApplicationContext());
		}
		return instance;
	}

	public ContentDynamicItemsDAO(Context context) {
		super(context);
		mTableName = "content_dynamic_items";
	}

	@Override
	public ContentValues getContentValues(ContentValues row) {
		return row;
	}

	@Override
	public ContentValues initWithContentValues(ContentValues cv) {
		return cv;
	}

	/**
	 * Always null, because the queries here go by content and category instead.
	 */
	@Override
	public ContentValues selectById(int id) {
		return null;
	}

	/**
	 * Whether the list page has categories to choose from in this language (the categories menu).
	 */
	public boolean checkCategory(int contentId, String lang) {
		// The join keeps only categories whose content_category row is in this language. LIMIT 1
		// stops at the first match, since only emptiness matters.
		return !selectIds("SELECT cdi.category FROM " + mTableName + " cdi JOIN content_category cc ON cc.id=cdi.category"
				+ " WHERE cdi.content=? AND cc.lang=? AND (cdi.category_default=1 OR cdi.category_optional=1) LIMIT 1",
				Integer.toString(contentId), lang).isEmpty();
	}

	public boolean isOptional(int contentId, int categoryId) {
		// True only when this page and category have a row with category_optional=1. A category
		// with no row at all counts as not optional.
		return !selectIds("SELECT category FROM " + mTableName + " WHERE content=? AND category=? AND category_optional=1",
				Integer.toString(contentId), Integer.toString(categoryId)).isEmpty();
	}

	/**
	 * The categories the list page shows by default.
	 */
	public ArrayList<Integer> selectDefaultByContentId(int contentId) {
		return selectIds("SELECT category FROM " + mTableName + " WHERE content=? AND category_default=1 ORDER BY category",
				Integer.toString(contentId));
	}

	/**
	 * A failing query is logged and yields whatever was read before it, usually an empty list. The
	 * checks above then answer false.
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
