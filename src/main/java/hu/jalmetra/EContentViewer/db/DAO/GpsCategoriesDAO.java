/*
 * Maps rows of the gps_categories table, one per category and language, to GpsCategories objects.
 * Every query goes through selectList, which converts each cursor row via initWithContentValues.
 * The lookups filter by id, project, category group or page ids, always together with a language.
 * None of them falls back to another language, so a missing translation gives null or a shorter
 * list.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * Data access for "gps_categories": the categories of the map points (gps_coordinates and
 * walk_item refer to them by gps_category_id), per language, grouped like the content categories.
 * The lists come back mutable, as the map settings put a "no category" entry in front.
 */
public class GpsCategoriesDAO extends DAOBase<GpsCategories> {
	private static final String TAG = "GpsCategoriesDAO";

	/**
	 * Created on the first getInstance call; later calls return the same object.
	 */
	private static GpsCategoriesDAO instance = null;

	/**
	 * Keeps the application context of the first caller; later arguments are ignored.
	 */
	public static GpsCategoriesDAO getInstance(Context context) {
		if (instance == null) {
			instance = new GpsCategoriesDAO(context.getApplicationContext());
		}
		return instance;
	}

	public GpsCategoriesDAO(Context context) {
		super(context);
		mTableName = "gps_categories";
	}

	@Override
	public ContentValues getContentValues(GpsCategories cat) {
		ContentValues cv = new ContentValues();
		cv.put("gps_category_id", cat.getGpsCategoryId());
		cv.put("name", cat.getName());
		cv.put("project_id", cat.getProjectId());
		cv.put("category_group", cat.getGroup());
		cv.put("icon_path", cat.getIconPath());
		cv.put("lang", cat.getLang());
		return cv;
	}

	@Override
	public GpsCategories initWithContentValues(ContentValues cv) {
		// icon_path defaults to null while the other strings default to "", so "no icon" stays
		// distinguishable from an empty path.
		return new GpsCategories(
				ContentValuesHelper.getAsInteger(cv, "gps_category_id", 0),
				ContentValuesHelper.getAsString(cv, "name", ""),
				ContentValuesHelper.getAsInteger(cv, "project_id", 0),
				ContentValuesHelper.getAsInteger(cv, "category_group", 0),
				ContentValuesHelper.getAsString(cv, "icon_path", null),
				ContentValuesHelper.getAsString(cv, "lang", ""));
	}

	@Override
	public GpsCategories selectById(int gpsCatId) {
		// Uses the current content language; null when the category has no row in it.
		return selectByPriKey(gpsCatId, ApplicationContext.getContentLang());
	}

	public GpsCategories selectByPriKey(int gpsCatId, String lang) {
		ArrayList<GpsCategories> ls = selectList("SELECT * FROM " + mTableName + " WHERE gps_category_id=? AND lang=?",
				Integer.toString(gpsCatId), lang);
		// Without an ORDER BY, the row returned when there are several is not fixed.
		return ls.isEmpty() ? null : ls.get(0);
	}

	public ArrayList<GpsCategories> selectByProjectId(int projectId, String lang) {
		return selectList("SELECT * FROM " + mTableName + " WHERE project_id=? AND lang=? ORDER BY gps_category_id",
				Integer.toString(projectId), lang);
	}

	public ArrayList<GpsCategories> selectByProjectIdOrderedByName(int projectId, String lang) {
		// NOCASE folds only ASCII letters, so accented initials sort by their code points.
		return selectList("SELECT * FROM " + mTableName + " WHERE project_id=? AND lang=? ORDER BY name COLLATE NOCASE",
				Integer.toString(projectId), lang);
	}

	/**
	 * The project's categories except those of the walk (gpx) items.
	 */
	public ArrayList<GpsCategories> selectByProjectIdWithoutWalkItems(int projectId, String lang) {
		// The IS NOT NULL in the subquery is needed: if a NULL were in the list, NOT IN would be
		// unknown for every row and the result would be empty.
		return selectList("SELECT * FROM " + mTableName + " WHERE project_id=? AND lang=?"
				+ " AND gps_category_id NOT IN (SELECT gps_category_id FROM walk_item WHERE gps_category_id IS NOT NULL)"
				+ " ORDER BY gps_category_id", Integer.toString(projectId), lang);
	}

	public ArrayList<GpsCategories> selectByCategoryGroup(int group, String lang) {
		return selectList("SELECT * FROM " + mTableName + " WHERE category_group=? AND lang=? ORDER BY gps_category_id",
				Integer.toString(group), lang);
	}

	/**
	 * The categories of the points of these pages (one bound parameter per id; callers pass at
	 * most 998).
	 */
	public ArrayList<GpsCategories> selectByContentIds(ArrayList<Integer> contentIds, String lang) {
		// lang is bound twice, once for the outer query and once for the subquery, before the ids.
		ArrayList<String> params = new ArrayList<String>();
		params.add(lang);
		params.add(lang);
		for (Integer id : contentIds) {
			params.add(Integer.toString(id));
		}
		// "-1" keeps at least one placeholder, so the substring below never gets a negative end.
		if (contentIds.isEmpty()) {
			params.add("-1");
		}
		// The two lang parameters are left out of the count. For ids [4, 9]: params are [lang,
		// lang, "4", "9"], the count is 2, and the list is "?,?".
		String in = Toolkit.repeatString("?,", params.size() - 2);
		// Because the page filter sits in an IN subquery, a category shared by many points still
		// comes back once.
		return selectList("SELECT * FROM " + mTableName + " WHERE lang=? AND gps_category_id IN"
				+ " (SELECT gps_category_id FROM gps_coordinates WHERE lang=? AND content_id IN (" + in.substring(0, in.length() - 1) + "))"
				+ " ORDER BY gps_category_id", params.toArray(new String[params.size()]));
	}

	/**
	 * Collects all rows. On an exception, the rows read so far are returned and the cursor is
	 * closed.
	 */
	private ArrayList<GpsCategories> selectList(String sql, String... params) {
		ArrayList<GpsCategories> ls = new ArrayList<GpsCategories>();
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
