/*
 * Maps rows of the gps_coordinates table, the map points of the pages per language, to
 * GpsCoordinates objects. Reads go through selectList, and the id-list queries build their IN
 * clause with placeholders and params, which must stay in step: lang first, then one value per
 * placeholder. An empty id list binds "-1" so the SQL stays well formed. Lookups filter by point
 * id, page, category or the children of a list page.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for "gps_coordinates": the map points of the pages, per content id and language.
 * Subclassed by the app (MyGpsCoordinatesDAO).
 */
public class GpsCoordinatesDAO extends DAOBase<GpsCoordinates> {
	private static final String TAG = "GpsCoordinatesDAO";

	/**
	 * Created on the first getInstance call. It always builds this class, never a subclass; the
	 * public constructor is what lets subclasses be created.
	 */
	private static GpsCoordinatesDAO instance = null;

	/**
	 * The first caller's application context is kept, and later arguments are ignored.
	 */
	public static GpsCoordinatesDAO getInstance(Context context) {
		if (instance == null) {
			instance = new GpsCoordinatesDAO(context.getApplicationContext());
		}
		return instance;
	}

	public GpsCoordinatesDAO(Context context) {
		super(context);
		mTableName = "gps_coordinates";
	}

	@Override
	public ContentValues getContentValues(GpsCoordinates gps) {
		ContentValues cv = new ContentValues();
		// When the id is 0, it is left out, so a new point carries no id value of its own.
		if (gps.getId() != 0) {
			cv.put("id", gps.getId());
		}
		cv.put("content_id", gps.getContentId());
		cv.put("lang", gps.getLang());
		cv.put("gps_lat", gps.getGpsLat());
		cv.put("gps_lng", gps.getGpsLng());
		cv.put("gps_category_id", gps.getGpsCategoryId());
		cv.put("title", gps.getTitle());
		cv.put("description", gps.getDescription());
		return cv;
	}

	@Override
	public GpsCoordinates initWithContentValues(ContentValues cv) {
		GpsCoordinates gps = new GpsCoordinates();
		gps.setId(ContentValuesHelper.getAsInteger(cv, "id", 0));
		gps.setContentId(ContentValuesHelper.getAsInteger(cv, "content_id", 0));
		gps.setLang(ContentValuesHelper.getAsString(cv, "lang", ""));
		// Missing coordinates become 0.0, which puts the point at latitude 0, longitude 0 instead
		// of failing.
		gps.setGpsLat(ContentValuesHelper.getAsDouble(cv, "gps_lat", 0d));
		gps.setGpsLng(ContentValuesHelper.getAsDouble(cv, "gps_lng", 0d));
		gps.setGpsCategoryId(ContentValuesHelper.getAsInteger(cv, "gps_category_id", 0));
		gps.setTitle(ContentValuesHelper.getAsString(cv, "title", ""));
		gps.setDescription(ContentValuesHelper.getAsString(cv, "description", ""));
		return gps;
	}

	/**
	 * The point with this coordinate id, or null.
	 */
	@Override
	public GpsCoordinates selectById(int coordId) {
		ArrayList<GpsCoordinates> ls = selectList("SELECT * FROM " + mTableName + " WHERE id=?", Integer.toString(coordId));
		return ls.isEmpty() ? null : ls.get(0);
	}

	public GpsCoordinates selectByPriKey(int contentId, String lang) {
		// Exact language only. Among several points of the page, the one with the lowest id is
		// returned.
		ArrayList<GpsCoordinates> ls = selectList("SELECT * FROM " + mTableName + " WHERE content_id=? AND lang=? ORDER BY id LIMIT 1",
				Integer.toString(contentId), lang);
		return ls.isEmpty() ? null : ls.get(0);
	}

	/**
	 * The first point of the content, in the content language when it has one there. Null when
	 * the content has no point.
	 */
	public GpsCoordinates selectFirstByContentId(int contentId) {
		// With points in "de" (id 2) and "en" (id 5) and content language "en", lang=? ranks the
		// "en" row first, so id 5 is returned even though its id is higher.
		ArrayList<GpsCoordinates> ls = selectList("SELECT * FROM " + mTableName + " WHERE content_id=? ORDER BY lang=? DESC, id LIMIT 1",
				Integer.toString(contentId), ApplicationContext.getContentLang());
		return ls.isEmpty() ? null : ls.get(0);
	}

	/**
	 * The points of these contents (one bound parameter per id, so callers pass at most 998 ids).
	 */
	public ArrayList<GpsCoordinates> selectByContentIds(List<Integer> ids, String lang) {
		// placeholders(ids.size()) and params(lang, ids) together line up one "?" per id. An empty
		// list gives one "?" bound to "-1".
		return selectList("SELECT * FROM " + mTableName + " WHERE lang=? AND content_id IN (" + placeholders(ids.size()) + ") ORDER BY id",
				params(lang, ids));
	}

	public ArrayList<GpsCoordinates> selectByCategoryIds(ArrayList<Integer> gpsCatIds, String lang) {
		return selectList("SELECT * FROM " + mTableName + " WHERE lang=? AND gps_category_id IN (" + placeholders(gpsCatIds.size()) + ") ORDER BY id",
				params(lang, gpsCatIds));
	}

	/**
	 * Returns 0 both when nothing matches and when the query fails.
	 */
	public int selectCountByContentIDs(ArrayList<Integer> ids, String lang) {
		int count = 0;
		String sql = "SELECT count(*) FROM " + mTableName + " WHERE lang=? AND content_id IN (" + placeholders(ids.size()) + ")";
		Cursor cursor = null;
		Log.d(TAG, sql);
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, params(lang, ids));
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			Log.e(TAG, sql + ": " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Whether any child of the list page has a point in this language.
	 */
	public boolean checkListItemsHasGps(int parentId, String lang) {
		// The join also matches on lang, so only links in the same language count. LIMIT 1 stops
		// at the first hit.
		return selectList("SELECT gps.* FROM " + mTableName + " gps JOIN content_to_content c2c ON c2c.child_id=gps.content_id AND c2c.lang=gps.lang"
				+ " WHERE c2c.parent_id=? AND gps.lang=? LIMIT 1", Integer.toString(parentId), lang).size() > 0;
	}

	/**
	 * For n = 3, "?,?,?," is trimmed to "?,?,?".
	 */
	private static String placeholders(int n) {
		// an empty list gets one placeholder bound to -1, which matches nothing
		String s = Toolkit.repeatString("?,", Math.max(n, 1));
		return s.substring(0, s.length() - 1);
	}

	/**
	 * The order must match the SQL: lang is bound first, then the ids in list order.
	 */
	private static String[] params(String lang, List<Integer> ids) {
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

	/**
	 * Collects all rows. On an exception, the rows read so far are returned and the cursor is
	 * closed.
	 */
	private ArrayList<GpsCoordinates> selectList(String sql, String... params) {
		ArrayList<GpsCoordinates> ls = new ArrayList<GpsCoordinates>();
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
