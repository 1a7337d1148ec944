/*
 * Maps rows of the project table, one per project and language, to Project objects. It answers
 * which project row to show, in a given language or the project's default language. It also tells
 * whether any project collects events, media or rss, and whether content changed after an update.
 * Project rows go through selectList; the id-only queries and the flag checks use selectIds.
 * Errors are logged and give empty results, null, 0 or false.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * Data access for the "project" table. A project has one row per language; default_language names
 * the language its content falls back to.
 */
public class ProjectDAO extends DAOBase<Project> {
	private static final String TAG = "ProjectDAO";

	/**
	 * Created on the first getInstance call; later calls return the same object.
	 */
	private static ProjectDAO instance = null;

	/**
	 * The first caller's application context is kept, and later arguments are ignored.
	 */
	public static ProjectDAO getInstance(Context context) {
		if (instance == null) {
			instance = new ProjectDAO(context.getApplicationContext());
		}
		return instance;
	}

	public ProjectDAO(Context context) {
		super(context);
		mTableName = "project";
	}

	@Override
	public ContentValues getContentValues(Project project) {
		ContentValues cv = new ContentValues();
		// Neither is_default nor the publish-date columns read below are part of this mapping.
		cv.put("id", project.getId());
		cv.put("lang", project.getLang());
		cv.put("default_language", project.getDefault_lang());
		cv.put("start_page", project.getStart_page());
		cv.put("help_page", project.getHelp_page());
		cv.put("event_page", project.getEvent_page());
		cv.put("event_list_page", project.getEvent_list_page());
		cv.put("event_list_item_page", project.getEvent_list_item_page());
		cv.put("calendar_page", project.getCalendar_page());
		cv.put("favorite_page", project.getFavorite_page());
		cv.put("search_page", project.getSearch_page());
		cv.put("collect_events", project.getCollect_events());
		cv.put("collect_rss", project.getCollect_rss());
		cv.put("collect_audio", project.getCollect_audio());
		cv.put("can_share", project.getCanShare());
		return cv;
	}

	@Override
	public Project initWithContentValues(ContentValues cv) {
		Project project = new Project();
		// Missing integer columns become 0 and missing strings become "".
		project.setId(ContentValuesHelper.getAsInteger(cv, "id", 0));
		project.setLang(ContentValuesHelper.getAsString(cv, "lang", ""));
		project.setDefault_lang(ContentValuesHelper.getAsString(cv, "default_language", ""));
		project.setStart_page(ContentValuesHelper.getAsInteger(cv, "start_page", 0));
		project.setHelp_page(ContentValuesHelper.getAsInteger(cv, "help_page", 0));
		project.setEvent_page(ContentValuesHelper.getAsInteger(cv, "event_page", 0));
		project.setEvent_list_page(ContentValuesHelper.getAsInteger(cv, "event_list_page", 0));
		project.setEvent_list_item_page(ContentValuesHelper.getAsInteger(cv, "event_list_item_page", 0));
		project.setCalendar_page(ContentValuesHelper.getAsInteger(cv, "calendar_page", 0));
		project.setFavorite_page(ContentValuesHelper.getAsInteger(cv, "favorite_page", 0));
		project.setSearch_page(ContentValuesHelper.getAsInteger(cv, "search_page", 0));
		project.setCollect_events(ContentValuesHelper.getAsInteger(cv, "collect_events", 0));
		project.setCollect_rss(ContentValuesHelper.getAsInteger(cv, "collect_rss", 0));
		project.setCollect_audio(ContentValuesHelper.getAsInteger(cv, "collect_audio", 0));
		project.setCanShare(ContentValuesHelper.getAsInteger(cv, "can_share", 0));
		return project;
	}

	/**
	 * The project row in its default language (any row when that is missing).
	 */
	@Override
	public Project selectById(int id) {
		return selectByIdNoLang(id);
	}

	public Project selectByIdNoLang(int id) {
		// lang=default_language is 1 for the default-language row. For rows (5, "en") and (5,
		// "hu") with default "hu", the "hu" row comes first and is returned.
		ArrayList<Project> ls = selectList("SELECT * FROM " + mTableName + " WHERE id=? ORDER BY lang=default_language DESC LIMIT 1",
				Integer.toString(id));
		return ls.isEmpty() ? null : ls.get(0);
	}

	/**
	 * The project row in the given language; when the project has none, the row in its default
	 * language, so the caller can switch to that language (getLang() tells which one came back).
	 * Null when the project does not exist.
	 */
	public Project selectByPriKey(int id, String lang) {
		ArrayList<Project> ls = selectList("SELECT * FROM " + mTableName + " WHERE id=? AND lang=?",
				Integer.toString(id), lang);
		// Runs only when the requested language has no row. If the project also has no
		// default-language row, the result is null.
		if (ls.isEmpty()) {
			ls = selectList("SELECT * FROM " + mTableName + " WHERE id=? AND lang=default_language LIMIT 1",
					Integer.toString(id));
		}
		return ls.isEmpty() ? null : ls.get(0);
	}

	/**
	 * Id of the project flagged as default, else the lowest project id; 0 when there is no project.
	 */
	public int getDefaultProject() {
		// Rows whose is_default sorts highest come first, and ties go to the lowest id. With no
		// flagged project, the lowest id wins. A failing query also gives 0.
		ArrayList<Integer> ids = selectIds("SELECT id FROM " + mTableName + " ORDER BY is_default DESC, id LIMIT 1");
		return ids.isEmpty() ? 0 : ids.get(0);
	}

	/**
	 * One row per project (in its default language where it has one). Null when there is none.
	 */
	public ArrayList<Project> getProjectsGrouped() {
		// For each project, the correlated subquery picks the language of its default-language
		// row, or the first row found when there is none. The outer query keeps only rows in that
		// language.
		ArrayList<Project> ls = selectList("SELECT * FROM " + mTableName + " p WHERE lang=(SELECT q.lang FROM " + mTableName
				+ " q WHERE q.id=p.id ORDER BY q.lang=q.default_language DESC LIMIT 1) ORDER BY id");
		// Gives null rather than an empty list, so callers must check for null.
		return ls.isEmpty() ? null : ls;
	}

	public ArrayList<Integer> getProjectIdsGrouped() {
		// GROUP BY makes each id appear once, however many languages the project has.
		return selectIds("SELECT id FROM " + mTableName + " GROUP BY id ORDER BY id");
	}

	public boolean isThereAnyCollectEvents() {
		// Only the exact value 1 counts as set, here and in the two checks below.
		return !selectIds("SELECT id FROM " + mTableName + " WHERE collect_events=1 LIMIT 1").isEmpty();
	}

	public boolean isThereAnyCollectMedia() {
		return !selectIds("SELECT id FROM " + mTableName + " WHERE collect_audio=1 LIMIT 1").isEmpty();
	}

	public boolean isThereAnyCollectRss() {
		return !selectIds("SELECT id FROM " + mTableName + " WHERE collect_rss=1 LIMIT 1").isEmpty();
	}

	/**
	 * After a content update: true when the publish date of any of the projects differs from the
	 * one seen last time; the current dates are then kept as the previous ones. False on error.
	 */
	public Boolean updatePreviousPublishDate(ArrayList<Integer> projIds) {
		Boolean changed = false;
		if (projIds == null || projIds.isEmpty()) {
			return changed;
		}
		String[] params = new String[projIds.size()];
		for (int i = 0; i < projIds.size(); i++) {
			params[i] = Integer.toString(projIds.get(i));
		}
		// For three ids, "?,?,?," is trimmed to "?,?,?". The same list and parameters serve both
		// statements.
		String in = Toolkit.repeatString("?,", params.length);
		in = in.substring(0, in.length() - 1);
		// This must run before the UPDATE, which makes the two columns equal. IS NOT treats two
		// NULLs as equal and a NULL against a date as different, so a first publish date counts as
		// a change.
		changed = !selectIds("SELECT id FROM " + mTableName + " WHERE id IN (" + in + ")"
				+ " AND publish_date IS NOT previous_publish_date LIMIT 1", params).isEmpty();
		try {
			// If this fails, false is returned even when a change was found, and the previous
			// dates stay as they were.
			DatabaseHandler.getInstance(getContext()).open().getDb().execSQL(
					"UPDATE " + mTableName + " SET previous_publish_date=publish_date WHERE id IN (" + in + ")", params);
		} catch (Exception e) {
			Log.e(TAG, "updatePreviousPublishDate: " + e.getMessage());
			return false;
		}
		Log.d(TAG, "content changed: " + changed);
		return changed;
	}

	/**
	 * Collects all rows. On an exception, the rows read so far are returned and the cursor is
	 * closed.
	 */
	private ArrayList<Project> selectList(String sql, String... params) {
		ArrayList<Project> ls = new ArrayList<Project>();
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

	/**
	 * Reads the first column of each row as an int. Returns an empty list on error.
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
