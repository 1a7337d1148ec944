/*
 * Maps rows of the schematic_map_links table to SchematicMapLinks beans and back. getContentValues
 * and initWithContentValues convert between a bean and the row's two columns, id and content_id.
 * selectById runs a parameterized query and feeds the first row through
 * Toolkit.convertToContentValues and then initWithContentValues. One shared instance, built on the
 * application context, is handed out by getInstance.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.SchematicMapLinks;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

/**
 * Data access for "schematic_map_links": content.schematic_map_link_id names the link, whose
 * content_id is the schematic map page the content is shown on. checkIfExist(int) is DAOBase's.
 */
public class SchematicMapLinksDAO extends DAOBase<SchematicMapLinks> {
	private static final String TAG = "SchematicMapLinksDAO";

	/**
	 * Created on the first getInstance call and then reused; the application context is what gets
	 * stored, not the Activity the caller passes in.
	 */
	private static SchematicMapLinksDAO instance = null;

	public static SchematicMapLinksDAO getInstance(Context context) {
		if (instance == null) {
			instance = new SchematicMapLinksDAO(context.getApplicationContext());
		}
		return instance;
	}

	public SchematicMapLinksDAO(Context context) {
		super(context);
		mTableName = "schematic_map_links";
	}

	@Override
	public ContentValues getContentValues(SchematicMapLinks link) {
		ContentValues cv = new ContentValues();
		cv.put("id", link.getId());
		cv.put("content_id", link.getContentId());
		return cv;
	}

	@Override
	public SchematicMapLinks initWithContentValues(ContentValues cv) {
		SchematicMapLinks link = new SchematicMapLinks();
		link.setId(ContentValuesHelper.getAsInteger(cv, "id", 0));
		link.setContentId(ContentValuesHelper.getAsInteger(cv, "content_id", 0));
		return link;
	}

	/**
	 * The link with this id, or null.
	 */
	@Override
	public SchematicMapLinks selectById(int linkId) {
		SchematicMapLinks link = null;
		// The id is bound as a string parameter instead of being concatenated into the SQL.
		String sql = "SELECT * FROM " + mTableName + " WHERE id=?";
		Cursor cursor = null;
		Log.d(TAG, sql);
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[] { Integer.toString(linkId) });
			// Only the first row is converted. On an empty result, or on any exception (logged
			// together with the SQL), the method returns null, and the cursor is closed in every
			// case.
			if (cursor != null && cursor.moveToFirst()) {
				link = initWithContentValues(Toolkit.convertToContentValues(cursor));
			}
		} catch (Exception e) {
			Log.e(TAG, sql + ": " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return link;
	}
}
