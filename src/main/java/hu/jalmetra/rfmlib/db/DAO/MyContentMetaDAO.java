/*
 * Gives the inherited content meta DAO a lazily created shared instance pointed at the
 * content_meta table.
 */
package hu.jalmetra.rfmlib.db.DAO;

import android.content.Context;

import hu.jalmetra.EContentViewer.db.DAO.ContentMetaDAO;

public class MyContentMetaDAO extends ContentMetaDAO {
	public static final String TAG = "MyContentMetaDAO";

	private static MyContentMetaDAO instance;
	
	public static MyContentMetaDAO getInstance(Context context) {
		if (instance == null) {
			instance = new MyContentMetaDAO(context.getApplicationContext());
		}
		return instance;
	}
	
	public MyContentMetaDAO(Context context) {
		super(context);
		// Set after the superclass constructor runs, so inherited queries use content_meta.
		mTableName = "content_meta";
	}
	
}
