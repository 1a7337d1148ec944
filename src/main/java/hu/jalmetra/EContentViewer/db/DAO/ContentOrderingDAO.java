/*
 * Maps ordering rows to ContentOrdering beans and back, and finds the orderings a list page's
 * children use. Both lookups go through selectList. It converts each cursor row to ContentValues
 * and then to a bean through initWithContentValues. Every lookup is filtered by language;
 * selectById takes the language from the application's current content language.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ContentOrdering;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * Data access for "content_ordering": the named orderings of a list page's children
 * (content_to_content.ordering). Ordering 0 is the default one and has no row.
 */
public class ContentOrderingDAO extends DAOBase<ContentOrdering> {
	private static final String TAG = "ContentOrderingDAO";

	private static ContentOrderingDAO instance = null;

	public static ContentOrderingDAO getInstance(Context context) {
		if (instance == null) {
			instance = new ContentOrderingDAO(context.getApplicationContext());
		}
		return instance;
	}

	public ContentOrderingDAO(Context context) {
		super(context);
		mTableName = "content_ordering";
	}

	@Override
	public ContentValues getContentValues(ContentOrdering ordering) {
		ContentValues cv = new ContentValues();
		cv.put("id", ordering.getId());
		cv.put("project_id", ordering.getProjectId());
		cv.put("lang", ordering.getLang());
		cv.put("name", ordering.getName());
		return cv;
	}

	@Override
	public ContentOrdering initWithContentValues(ContentValues cv) {
		// Each column is read with 0 or "" passed as its fallback, so a row lacking a column still
		// yields a bean.
		return new ContentOrdering(ContentValuesHelper.getAsInteger(cv, "id", 0),
				ContentValuesHelper.getAsInteger(cv, "project_id", 0),
				ContentValuesHelper.getAsString(cv, "lang", ""),
				ContentValuesHelper.getAsString(cv, "name", ""));
	}

	@Override
	public ContentOrdering selectById(int id) {
		// The id alone may match rows in several languages. Only the current content language's
		// row is taken, and null is returned when that language has none.
		ArrayList<ContentOrdering> ls = selectList("SELECT * FROM " + mTableName + " WHERE id=? AND lang=?",
				Integer.toString(id), ApplicationContext.getContentLang());
		return ls.isEmpty() ? null : ls.get(0);
	}

	/**
	 * The orderings the page's children have in this language; a new list, never null.
	 */
	public ArrayList<ContentOrdering> selectContentOrderings(int contentId, String lang) {
		// The subquery collects the ordering ids used by the page's children. Ordering 0 has no
		// row in this table, so it never appears here. A page whose children all use ordering 0
		// therefore gives an empty list.
		return selectList("SELECT * FROM " + mTableName + " WHERE lang=? AND id IN"
				+ " (SELECT ordering FROM content_to_content WHERE parent_id=? AND lang=?) ORDER BY id",
				lang, Integer.toString(contentId), lang);
	}

	/**
	 * A failing query is logged and returns the beans read before the failure, usually none.
	 */
	private ArrayList<ContentOrdering> selectList(String sql, String... params) {
		ArrayList<ContentOrdering> ls = new ArrayList<ContentOrdering>();
		Cursor cursor = null;
		Log.d(TAG, sql);
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, params);
			while (cursor != null && cursor.moveToNext()) {
				ls.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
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
