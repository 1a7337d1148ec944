/*
 * Records which file path was downloaded for which page, and hands the paths back for display and
 * cleanup. Reads and writes need the table, which may not exist yet. checkIfTableExist and
 * createDownloadedFilesTable let a caller make it first. Reads go through selectStrings, which
 * reads the first column as strings and returns an empty list on failure. Rows are removed by
 * path, not by id.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.DownloadedFile;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * DAO for the downloaded_files table: the files downloaded for a page (content_id, img_path), so
 * a page shows its file from local storage the next time. Like rss_feed_items, the table is made
 * on demand (checkIfTableExist / createDownloadedFilesTable).
 */
public class DownloadedFileDAO extends DAOBase<DownloadedFile> {
	private static final String TAG = "DownloadedFileDAO";

	public static final String TABLE_NAME = "downloaded_files";
	public static final String CONTENTID = "content_id";
	public static final String IMGPATH = "img_path";

	/**
	 * IF NOT EXISTS lets creation run again without error. The composite key refuses the same path
	 * twice for one page, but allows several paths per page.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS downloaded_files(content_id INTEGER, img_path TEXT, "
			+ "PRIMARY KEY(content_id, img_path));";

	private static DownloadedFileDAO instance;

	public static DownloadedFileDAO getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadedFileDAO(context.getApplicationContext());
		}
		return instance;
	}

	public DownloadedFileDAO(Context context) {
		super(context);
		mTableName = TABLE_NAME;
	}

	@Override
	public ContentValues getContentValues(DownloadedFile object) {
		ContentValues cv = new ContentValues();
		cv.put(CONTENTID, object.getContentId());
		cv.put(IMGPATH, object.getImgPath());
		return cv;
	}

	@Override
	public DownloadedFile initWithContentValues(ContentValues cv) {
		DownloadedFile file = new DownloadedFile();
		file.setContentId(ContentValuesHelper.getAsInteger(cv, CONTENTID, 0));
		file.setImgPath(ContentValuesHelper.getAsString(cv, IMGPATH, ""));
		return file;
	}

	@Override
	public DownloadedFile selectById(int id) {
		// Always null, because a row is identified by the content_id and img_path pair, not by one
		// id.
		return null;
	}

	public Boolean checkIfTableExist() {
		// sqlite_master lists the database's tables. A failed query gives an empty list, so the
		// answer is then false.
		return !selectStrings("SELECT name FROM sqlite_master WHERE name=? AND type='table'", TABLE_NAME).isEmpty();
	}

	public void createDownloadedFilesTable() {
		try {
			// Errors are only logged, so the caller cannot tell from this method whether the table
			// was made.
			DatabaseHandler.getInstance(getContext()).open().getDb().execSQL(CREATE_TABLE);
			Log.d(TAG, "sql: " + CREATE_TABLE);
		} catch (Exception e) {
			Log.e(TAG, "createDownloadedFilesTable: " + e.getMessage());
		}
	}

	/**
	 * The local path of the file downloaded for the page, or null.
	 */
	public String selectImgPathByContentId(int contentId) {
		// When a page has several paths, the row with the highest rowid wins; in SQLite that is
		// normally the row inserted last.
		ArrayList<String> ls = selectStrings("SELECT " + IMGPATH + " FROM " + TABLE_NAME + " WHERE " + CONTENTID + "=? ORDER BY rowid DESC LIMIT 1",
				Integer.toString(contentId));
		return ls.isEmpty() ? null : ls.get(0);
	}

	/**
	 * The paths of all downloaded files (empty ones left out).
	 */
	public ArrayList<String> collectImgPaths() {
		// Rows with an empty path are skipped. A NULL path is left out too, since NULL<>'' is not
		// true.
		return selectStrings("SELECT " + IMGPATH + " FROM " + TABLE_NAME + " WHERE " + IMGPATH + "<>''");
	}

	/**
	 * Removes every row with this path, across all pages. Returns false only when the delete
	 * throws.
	 */
	public Boolean delete(String imgPath) {
		try {
			DatabaseHandler.getInstance(getContext()).open().getDb().delete(TABLE_NAME, IMGPATH + "=?", new String[] { imgPath });
		} catch (Exception e) {
			Log.e(TAG, "delete: " + e.getMessage());
			return false;
		}
		return true;
	}

	private ArrayList<String> selectStrings(String sql, String... params) {
		ArrayList<String> ls = new ArrayList<String>();
		Cursor cursor = null;
		Log.d(TAG, sql);
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, params);
			while (cursor != null && cursor.moveToNext()) {
				ls.add(cursor.getString(0));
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
