/*
 * Maps rows of the favourite table, keyed by a content id and a project id, to Favourite objects
 * and back. Every read goes through selectList: it opens the shared DatabaseHandler, runs the raw
 * query, and turns each cursor row into ContentValues and then into a Favourite with
 * initWithContentValues. Database errors are logged and become an empty list or false, so callers
 * never see an exception.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Favourite;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * Data access for "favourite" (content_id, project_id): the pages the user marked as favourites.
 */
public class FavouriteDAO extends DAOBase<Favourite> {
	private static final String TAG = "FavouriteDAO";

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static FavouriteDAO instance = null;

	/**
	 * The first call builds the instance with the application context, so an Activity passed here
	 * is never held. Later calls ignore their argument.
	 */
	public static FavouriteDAO getInstance(Context context) {
		if (instance == null) {
			instance = new FavouriteDAO(context.getApplicationContext());
		}
		return instance;
	}

	public FavouriteDAO(Context context) {
		super(context);
		mTableName = "favourite";
	}

	@Override
	public ContentValues getContentValues(Favourite favourite) {
		ContentValues cv = new ContentValues();
		cv.put("content_id", favourite.getContent_id());
		cv.put("project_id", favourite.getProject_id());
		return cv;
	}

	@Override
	public Favourite initWithContentValues(ContentValues cv) {
		// A column missing from the row becomes 0.
		return new Favourite(ContentValuesHelper.getAsInteger(cv, "content_id", 0),
				ContentValuesHelper.getAsInteger(cv, "project_id", 0));
	}

	@Override
	public Favourite selectById(int id) {
		return null;
	}

	/**
	 * Loads every matching row just to test whether there is one. A failing query also gives an
	 * empty list, so errors read as "not a favourite".
	 */
	public boolean checkIfExist(int contentId, int projectId) {
		return !selectList("SELECT * FROM " + mTableName + " WHERE content_id=? AND project_id=?",
				Integer.toString(contentId), Integer.toString(projectId)).isEmpty();
	}

	/**
	 * Returns true even when no row matched. It returns false only when the delete itself throws.
	 */
	public boolean delete(int contentId, int projectId) {
		try {
			DatabaseHandler.getInstance(getContext()).open().getDb().delete(mTableName, "content_id=? AND project_id=?",
					new String[] { Integer.toString(contentId), Integer.toString(projectId) });
		} catch (Exception e) {
			Log.e(TAG, "delete: " + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * The project's favourites in the order they were added.
	 */
	public ArrayList<Favourite> selectByProjectId(int projectId) {
		return selectList("SELECT * FROM " + mTableName + " WHERE project_id=? ORDER BY rowid", Integer.toString(projectId));
	}

	/**
	 * Collects the rows in cursor order. If an exception is thrown part-way, the rows read so far
	 * are still returned. The finally block closes the cursor on both paths.
	 */
	private ArrayList<Favourite> selectList(String sql, String... params) {
		ArrayList<Favourite> ls = new ArrayList<Favourite>();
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
