/*
 * Adds to the inherited parent-child link DAO a lazily created shared instance and a query listing
 * the distinct ordering ids used under one parent in one language. The result is empty when
 * nothing matches or the query throws.
 */
package hu.jalmetra.rfmlib.db.DAO;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class MyContentToContentDAO extends ContentToContentDAO {
	protected static final String TAG = "MyContentToContentDAO";
	
	static MyContentToContentDAO instance;
	
	/**
	 * Created once from the application context and reused by later calls.
	 */
	public static MyContentToContentDAO getInstance(Context context) {
		if (instance == null) {
			instance = new MyContentToContentDAO(context.getApplicationContext());
		}
		return instance;
	}
	
	public MyContentToContentDAO(Context context) {
		super(context);
		
	}
	
	/**A szülő elemekhez tartozó alrendezési id-ket adja vissza egy listában.
	 * @param parentId - parentElement id
	 * @param lang
	 * @return SELECT DISTINCT ordering FROM content_to_content WHERE parent_id = ? AND lang = ?;
	 */
	public ArrayList<Integer> selectOrderingIds(int parentId, String lang) {
		
		ArrayList<String> params = new ArrayList<String>();
		// Values go in placeholder order: parent id, then language.
		params.add(Integer.toString(parentId));
		params.add(lang);
		ArrayList<Integer> ret = new ArrayList<Integer>();
		String sql = "SELECT DISTINCT ordering FROM content_to_content WHERE parent_id = ? AND lang = ?;";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
		Cursor cursor = null;
		try {
			// Opens the shared DatabaseHandler and runs the query in one chain; column 0 of each
			// row is one ordering id.
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, params.toArray(new String[params.size()]));
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()) {
					ret.add(cursor.getInt(0));
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			// Failures are logged and printed, and the method still returns the ids gathered so
			// far.
			Log.e(TAG, ex.getMessage());
			ex.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return ret;
	}
	
	
}
