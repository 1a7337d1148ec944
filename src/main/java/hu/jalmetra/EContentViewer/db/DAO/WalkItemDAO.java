/*
 * Stores and reads walk items in the walk_item table of the app's SQLite database.
 * getContentValues turns a bean into ContentValues for writing. Each query result row goes from
 * cursor to ContentValues (through Toolkit) and then to a WalkItem through initWithContentValues.
 * Each select method opens the shared DatabaseHandler, collects all rows into a fresh list and
 * closes the cursor and the handler in its finally block. Any exception is logged and the list
 * built so far is returned, so callers get an empty or partial list rather than an error.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.WalkItem;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class WalkItemDAO extends DAOBase<WalkItem> {

    public static final String TAG = "WalkItemDAO";
    private static WalkItemDAO instance;

    /**
     * Returns the shared DAO, creating it on the first call with the application context, so no
     * Activity context passed in is held by the static field.
     */
    public static WalkItemDAO getInstance(Context context) {
        if (instance == null) {
            instance = new WalkItemDAO(context.getApplicationContext());
        }
        return instance;
    }

    public WalkItemDAO(Context context) {
        super(context);
        mTableName = "walk_item";
    }

    /**
     * Keys here must match those read in initWithContentValues, so that a bean written and read
     * back keeps all eleven fields.
     */
    @Override
    public ContentValues getContentValues(WalkItem obj) {
        ContentValues cv = new ContentValues();
        cv.put("walk_item_id", obj.getWalk_item_id());
        cv.put("lang", obj.getLang());
        cv.put("project_id", obj.getProject_id());
        cv.put("content_id", obj.getContent_id());
        cv.put("gps_category_id", obj.getGps_category_id());
        cv.put("title", obj.getTitle());
        cv.put("description", obj.getDescription());
        cv.put("url", obj.getUrl());
        cv.put("gps_lat", obj.getGps_lat());
        cv.put("gps_lng", obj.getGps_lng());
        cv.put("weight", obj.getWeight());
        return cv;
    }

    @Override
    public WalkItem initWithContentValues(ContentValues cv) {
    	// Reads every column written by getContentValues; the third argument of each helper call
    	// is 0, an empty string or 0.0, according to the field type.
    	WalkItem walkItem = new WalkItem();
    	
    	walkItem.setWalk_item_id(ContentValuesHelper.getAsInteger(cv, "walk_item_id", 0));
    	walkItem.setLang(ContentValuesHelper.getAsString(cv, "lang", ""));
    	walkItem.setProject_id(ContentValuesHelper.getAsInteger(cv, "project_id", 0));
    	walkItem.setContent_id(ContentValuesHelper.getAsInteger(cv, "content_id", 0));
    	walkItem.setGps_category_id(ContentValuesHelper.getAsInteger(cv, "gps_category_id", 0));
    	walkItem.setTitle(ContentValuesHelper.getAsString(cv, "title", ""));
    	walkItem.setDescription(ContentValuesHelper.getAsString(cv, "description", ""));
    	walkItem.setUrl(ContentValuesHelper.getAsString(cv, "url", ""));
    	walkItem.setGps_lat(ContentValuesHelper.getAsDouble(cv, "gps_lat", 0.0));
    	walkItem.setGps_lng(ContentValuesHelper.getAsDouble(cv, "gps_lng", 0.0));
    	walkItem.setWeight(ContentValuesHelper.getAsInteger(cv, "weight", 0));

        return walkItem;
    }
    
    public ArrayList<WalkItem> selectAll() {
        ArrayList<WalkItem> result = new ArrayList<WalkItem>();
        Cursor cursor = null;
        DatabaseHandler dbh = null;
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();

            String SQL = "SELECT * FROM " + mTableName;

            cursor = dbh.rawQuery(SQL, null);

            // An empty result skips the loop, so the method returns an empty list, never null.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    WalkItem obj = initWithContentValues(
                            Toolkit.convertToContentValues(cursor));
                    result.add(obj);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (dbh != null) {
                dbh.close();
            }
        }

        return result;
    }



    /**
     * Returns the items of one content, project and language, sorted by weight ascending: stored
     * weights 5, 1 and 3 come back as 1, 3, 5. Items with equal weight have no defined order among
     * themselves.
     */
    public ArrayList<WalkItem> selectByContentId(int content_id, int projectId ,String lang) {
        ArrayList<WalkItem> result = new ArrayList<WalkItem>();

        String SQL = "SELECT * FROM " + mTableName + " WHERE content_id=? AND project_id=? AND lang=? ORDER BY weight";

        List<String> params = new ArrayList<String>();

        // Values bind as strings in the order of the three placeholders; reordering this list
        // would match values to the wrong columns.
        params.add(Integer.toString(content_id));
        params.add(Integer.toString(projectId));
        params.add(lang);


        Log.d(TAG, Toolkit.getSqlForLogging(SQL, params));

        Cursor cursor = null;
        DatabaseHandler dbh = null;
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();

            cursor = dbh.rawQuery(SQL, params.toArray(new String[params.size()]));

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    WalkItem obj = initWithContentValues(
                            Toolkit.convertToContentValues(cursor));
                    result.add(obj);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (dbh != null) {
                dbh.close();
            }
        }

        return result;
    }



    /**
     * Lists each distinct gps_category_id used by one content in one language, across all
     * projects, since project_id is not filtered. For example, rows with categories 3, 3 and 7
     * yield [3, 7], in no guaranteed order.
     */
    public ArrayList<Integer> selectGpsCategoryIds(int contentId ,String lang) {
        ArrayList<Integer> result = new ArrayList<Integer>();

        String SQL = "SELECT DISTINCT gps_category_id FROM walk_item where content_id=? AND lang=?;";

        List<String> params = new ArrayList<String>();

        params.add(Integer.toString(contentId));
        params.add(lang);

        Log.d(TAG, Toolkit.getSqlForLogging(SQL, params));

        Cursor cursor = null;
        DatabaseHandler dbh = null;
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();

            cursor = dbh.rawQuery(SQL, params.toArray(new String[params.size()]));

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Column 0 is the only selected column; getInt returns 0 for a NULL value.
                    int gps_category_id = cursor.getInt(0);
                    result.add(gps_category_id);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (dbh != null) {
                dbh.close();
            }
        }

        return result;
    }

    /**
     * Inserts or replaces the items one by one and reports a 1-based running count after each row,
     * so after the third item Conn.sendProgress receives 3. It calls getDb() without open(), so
     * the handler's database must already be open. An exception stops the loop, and rows written
     * before it stay, since no transaction is used here.
     */
    public void insertAll(List<WalkItem> items){
        try {
            DatabaseHandler dbh = DatabaseHandler.getInstance(getContext());
            int i = 1;
            for (WalkItem track : items) {
                ContentValues cv = getContentValues(track);
                // CONFLICT_REPLACE deletes any existing row that clashes on a unique or primary
                // key and inserts this one, so loading the same items again does not fail.
                dbh.getDb().insertWithOnConflict(mTableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                Conn.sendProgress(i);
                i++;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Deletes every row of the table, opening the handler through ApplicationContext rather than
     * the DAO's own context.
     */
    public void clear() {
        try {
            DatabaseHandler dbh = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
            String sql = "DELETE FROM " + mTableName;
            dbh.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public WalkItem selectById(int id) {
		return null;
	}

}
