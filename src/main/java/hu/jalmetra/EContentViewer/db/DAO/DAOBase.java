/*
 * Holds the table name, which each subclass constructor sets, and the context used to reach the
 * shared DatabaseHandler. Subclasses supply the mapping between their row type and ContentValues.
 * insert and insertOrUpdate pass the object through getContentValues before writing. Every method
 * here catches its own exceptions, logs them with the table name, stores the last one in error and
 * reports failure through its return value.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.db.DatabaseHandler;

/**
 * Common base of the DAOs: the table name, the context, the row mapping each DAO supplies, and
 * the id-keyed writes and lookups for DAOs whose table has an "id" column and that do not
 * override them.
 */
public abstract class DAOBase<T> {
	private static final String TAG = "DAOBase";

	/**
	 * Must be set in the subclass constructor before any method here runs, since every statement
	 * is built from it.
	 */
	protected String mTableName;

	/**
	 * The last exception a DAO chose to keep.
	 */
	protected Exception error;

	private Context mContext;

	public DAOBase(Context context) {
		mContext = context;
	}

	protected Context getContext() {
		return mContext;
	}

	public abstract ContentValues getContentValues(T o);

	public abstract T initWithContentValues(ContentValues cv);

	public abstract T selectById(int id);

	/**
	 * Plain insert of one row. Returns the new row id, or -1 when the insert fails.
	 */
	public long insert(T o) {
		long result = -1;
		try {
			// SQLiteDatabase.insert itself returns -1 when the insert fails, so -1 comes back
			// whether the insert fails or throws.
			result = DatabaseHandler.getInstance(getContext()).open().getDb().insert(mTableName, null, getContentValues(o));
		} catch (Exception e) {
			Log.e(TAG, mTableName + ": " + e.getMessage());
			error = e;
		}
		return result;
	}

	/**
	 * Inserts the row, replacing a row with the same key. True when the write succeeded.
	 */
	public boolean insertOrUpdate(T o) {
		// Starts at -1, so a thrown exception reads as failure.
		int result = -1;
		try {
			result = DatabaseHandler.getInstance(getContext()).open().execInsertUpdateSql(mTableName, getContentValues(o));
		} catch (Exception e) {
			Log.e(TAG, mTableName + ": " + e.getMessage());
			error = e;
		}
		return result != -1;
	}

	/**
	 * Deletes the rows with this id. False when the delete throws.
	 */
	public Boolean delete(int id) {
		try {
			// The number of deleted rows is not checked, so an id that has no row still gives
			// true.
			DatabaseHandler.getInstance(getContext()).open().getDb().delete(mTableName, "id=?", new String[] { Integer.toString(id) });
		} catch (Exception e) {
			Log.e(TAG, mTableName + ": " + e.getMessage());
			error = e;
			return false;
		}
		return true;
	}

	/**
	 * True when a row with this id exists; false when none does or the query fails.
	 */
	public Boolean checkIfExist(int id) {
		Boolean ret = false;
		Cursor cursor = null;
		String sql = "SELECT 1 FROM " + mTableName + " WHERE id=?";
		Log.d(TAG, sql + " [" + id + "]");
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[] { Integer.toString(id) });
			// getCount is the number of matching rows; one or more gives true.
			ret = cursor != null && cursor.getCount() > 0;
		} catch (Exception e) {
			Log.e(TAG, mTableName + ": " + e.getMessage());
			error = e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}
}
