/*
 * Maps rows of the file table to Files objects and resolves file paths by file, page, project,
 * category and language. Most lookups put the row in the current content language first and fall
 * back to any other language. Single-row reads share selectOne, and the icon map builds its own IN
 * list. After a content update, updateFiles rewrites the placeholder prefix in stored paths to the
 * app's folder, so it must run before those paths are handed out.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Files;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Data access for "file": the files of the content package (audio, images, category icons, gpx
 * tracks, offline maps). A row belongs to a project and optionally to a page, a content category
 * or a gps category; path is a file:// url.
 */
public class FileDAO extends DAOBase<Files> {
	private static final String TAG = "FileDAO";

	/**
	 * How the content package writes the location of its files; updateFiles() puts the app's
	 * folder in its place.
	 */
	public static final String PACKAGE_PATH = "file://@ANDROID_PACKAGE_PATH@/www/res/";

	/**
	 * Created on the first getInstance call; later calls return the same object.
	 */
	private static FileDAO instance = null;

	/**
	 * The first caller's application context is kept, and the argument of later calls is ignored.
	 */
	public static FileDAO getInstance(Context context) {
		if (instance == null) {
			instance = new FileDAO(context.getApplicationContext());
		}
		return instance;
	}

	public FileDAO(Context context) {
		super(context);
		mTableName = "file";
	}

	@Override
	public ContentValues getContentValues(Files file) {
		ContentValues cv = new ContentValues();
		// Only these five columns are written; the content_category_id and gps_category_id columns
		// that some queries below filter on are not set here.
		cv.put("file_id", file.getFileId());
		cv.put("lang", file.getLang());
		cv.put("project_id", file.getProjectId());
		cv.put("content_id", file.getContentId());
		cv.put("path", file.getPath());
		return cv;
	}

	@Override
	public Files initWithContentValues(ContentValues cv) {
		Files file = new Files();
		file.setFileId(ContentValuesHelper.getAsInteger(cv, "file_id", 0));
		// Missing lang and path become empty strings, not null.
		file.setLang(ContentValuesHelper.getAsString(cv, "lang", ""));
		file.setProjectId(ContentValuesHelper.getAsInteger(cv, "project_id", 0));
		file.setContentId(ContentValuesHelper.getAsInteger(cv, "content_id", 0));
		file.setPath(ContentValuesHelper.getAsString(cv, "path", ""));
		return file;
	}

	/**
	 * The file in the content language when it has a row there, else in any language.
	 */
	@Override
	public Files selectById(int fileId) {
		// lang=? evaluates to 1 for a row in the content language and 0 otherwise, so DESC puts
		// that row first and LIMIT 1 keeps it. With rows in "hu" and "en" and content language
		// "en", the "en" row is returned; with only "hu", that row is returned.
		return selectOne("SELECT * FROM " + mTableName + " WHERE file_id=? ORDER BY lang=? DESC LIMIT 1",
				Integer.toString(fileId), ApplicationContext.getContentLang());
	}

	public Files selectByIdAndLang(int fileId, String lang) {
		// No fallback: null when the file has no row in exactly this language.
		return selectOne("SELECT * FROM " + mTableName + " WHERE file_id=? AND lang=? LIMIT 1", Integer.toString(fileId), lang);
	}

	public Files selectByPriKey(int fileId, int contentId) {
		// Same language preference as selectById, limited to rows of this page.
		return selectOne("SELECT * FROM " + mTableName + " WHERE file_id=? AND content_id=? ORDER BY lang=? DESC LIMIT 1",
				Integer.toString(fileId), Integer.toString(contentId), ApplicationContext.getContentLang());
	}

	public Files selectByPriKey(int fileId, int contentId, String lang) {
		return selectOne("SELECT * FROM " + mTableName + " WHERE file_id=? AND content_id=? AND lang=? LIMIT 1",
				Integer.toString(fileId), Integer.toString(contentId), lang);
	}

	/**
	 * A file of the project that is not tied to a page.
	 */
	public Files selectByProject(int fileId, int projectId) {
		// Filters only on file id and project id, with the content-language row first.
		return selectOne("SELECT * FROM " + mTableName + " WHERE file_id=? AND project_id=? ORDER BY lang=? DESC LIMIT 1",
				Integer.toString(fileId), Integer.toString(projectId), ApplicationContext.getContentLang());
	}

	/**
	 * Path of the page's (first) file, e.g. the image of an offline map; null when it has none.
	 */
	public String getPathByContentId(int contentId) {
		// Skips .gpx tracks; SQLite's LIKE ignores ASCII case, so ".GPX" is skipped too. Within
		// the preferred language, the lowest file_id wins.
		Files file = selectOne("SELECT * FROM " + mTableName + " WHERE content_id=? AND path NOT LIKE '%.gpx' ORDER BY lang=? DESC, file_id LIMIT 1",
				Integer.toString(contentId), ApplicationContext.getContentLang());
		return file == null ? null : file.getPath();
	}

	/**
	 * Path of the page's gpx track; null when it has none.
	 */
	public String getGpxByContentId(int contentId) {
		// Same ordering as getPathByContentId, but keeps only paths ending in .gpx.
		Files file = selectOne("SELECT * FROM " + mTableName + " WHERE content_id=? AND path LIKE '%.gpx' ORDER BY lang=? DESC, file_id LIMIT 1",
				Integer.toString(contentId), ApplicationContext.getContentLang());
		return file == null ? null : file.getPath();
	}

	/**
	 * Path of the icon of a content category; null when it has none.
	 */
	public String selectPathByContentCategoryId(int contentCategoryId, String lang) {
		// Exact language match, with no fallback to another language.
		Files file = selectOne("SELECT * FROM " + mTableName + " WHERE content_category_id=? AND lang=? LIMIT 1",
				Integer.toString(contentCategoryId), lang);
		return file == null ? null : file.getPath();
	}

	/**
	 * Icon paths keyed by gps category id, for the categories that have an icon.
	 */
	public Hashtable<Integer, String> selectPathByGpsCategoryIds(String lang, ArrayList<Integer> gpsCatIds) {
		// Parameters are bound in SQL order: lang first, then one id per placeholder.
		Hashtable<Integer, String> ret = new Hashtable<Integer, String>();
		ArrayList<String> params = new ArrayList<String>();
		params.add(lang);
		for (Integer id : gpsCatIds) {
			params.add(Integer.toString(id));
		}
		// With no ids, "-1" still gives one placeholder. Without it the count below would be 0 and
		// substring would get a negative end.
		if (gpsCatIds.isEmpty()) {
			params.add("-1");
		}
		// The count leaves out the lang parameter. For ids [3, 7]: params are [lang, "3", "7"],
		// the repeat count is 2, and "?,?," is trimmed to "?,?".
		String in = Toolkit.repeatString("?,", params.size() - 1);
		String sql = "SELECT gps_category_id, path FROM " + mTableName + " WHERE lang=? AND gps_category_id IN (" + in.substring(0, in.length() - 1) + ")";
		Cursor cursor = null;
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, params.toArray(new String[params.size()]));
			while (cursor != null && cursor.moveToNext()) {
				// Rows with a null path are skipped, since a Hashtable cannot hold null values.
				// When a category has several rows, the last one read wins.
				if (!cursor.isNull(1)) {
					ret.put(cursor.getInt(0), cursor.getString(1));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, sql + ": " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * After a content update: points the paths the package wrote with its placeholder at the
	 * app's folder (file://<app path>/...).
	 */
	public void updateFiles() {
		// replace swaps the placeholder wherever it appears in the path. The LIKE filter limits
		// the update to paths that start with it.
		String sql = "UPDATE " + mTableName + " SET path=replace(path, ?, ?) WHERE path LIKE ?";
		String appPath = "file://" + Path.combine(ApplicationContext.getAppPath(), "/");
		Log.d(TAG, sql + " -> " + appPath);
		try {
			// A failure is only logged, and the paths keep their placeholder prefix.
			DatabaseHandler.getInstance(getContext()).open().getDb().execSQL(sql, new Object[] { PACKAGE_PATH, appPath, PACKAGE_PATH + "%" });
		} catch (Exception e) {
			Log.e(TAG, "updateFiles: " + e.getMessage());
		}
	}

	/**
	 * Reads only the first row. Returns null both when there is no row and when the query fails.
	 */
	private Files selectOne(String sql, String... params) {
		Files file = null;
		Cursor cursor = null;
		Log.d(TAG, sql);
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, params);
			if (cursor != null && cursor.moveToFirst()) {
				file = initWithContentValues(Toolkit.convertToContentValues(cursor));
			}
		} catch (Exception e) {
			Log.e(TAG, sql + ": " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return file;
	}
}
