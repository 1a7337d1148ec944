/*
 * Reads page_param rows, each pairing a key and a value with a content id, and maps them to
 * PageParam beans. Each query opens the shared DatabaseHandler and runs a parameterised SELECT.
 * Cursor rows pass through Toolkit.convertToContentValues and then initWithContentValues;
 * getContentValues maps the other way, from bean to columns. The two single-row lookups query a
 * second time with the current content language when the first query finds nothing. Every query
 * closes its cursor and handler in finally.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.PageParam;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class PageParamDAO extends DAOBase<PageParam> {
    public static final String TAG = "PageParamDAO";

    /**
     * Lazily created shared instance; it is built from the application context so the cached
     * object does not hold on to a caller's Activity.
     */
    private static PageParamDAO instance = null;
    public static PageParamDAO getInstance(Context context) {
        if (instance == null) {
            instance = new PageParamDAO(context.getApplicationContext());
        }

        return instance;
    }

    public static final String KEY_MAP_MY_POSITION_ENABLED = "map_myposition_enabled";
    public static final String KEY_GPX_FILE_ID = "gpx_file_id";

    public PageParamDAO(Context ctx) {
        super(ctx);
        // Every SQL string in this class is built from mTableName, so it must be set before any
        // query runs.
        mTableName = "page_param";
    }

    @Override
    public ContentValues getContentValues(PageParam obj) {

        ContentValues values = new ContentValues();

        values.put("key", obj.getKey());
        values.put("value", obj.getValue());
        // content_id scopes each key, so lookups below match on both columns together.
        values.put("content_id", obj.getContentId());

        return values;
    }

    @Override
    public PageParam selectById(int id) {
        return null;
    }

    /**
     * Returns the first row matching both content id and key, or null when nothing matches or the
     * query throws. Example: selectByKey(7, k) with no such row queries again with content_id=7
     * and key set to ApplicationContext.getContentLang().
     */
    public PageParam selectByKey(int contentId, String key) {
        DatabaseHandler dbh = null;
        Cursor cur = null;
        PageParam result = null;

        ArrayList<String> selectionArgs = new ArrayList<String>();
        // rawQuery binds only String arguments, so the int id is turned into text here.
        selectionArgs.add("" + contentId);
        selectionArgs.add(key);

        String sql = "SELECT * FROM " + mTableName + " WHERE content_id=? AND key=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, selectionArgs));
        try{
            dbh = DatabaseHandler.getInstance(getContext()).open();
            cur = dbh.rawQuery(sql, selectionArgs.toArray(new String[selectionArgs.size()]));

            // No match: retry with the current content language in place of the key
            if (cur == null || cur.getCount() == 0) {
                // Index 1 holds the key argument; index 0, the content id, stays unchanged for the
                // second query.
                selectionArgs.set(1, ApplicationContext.getContentLang());

                // The first cursor is closed before the variable is reassigned, otherwise it would
                // never be closed by the finally block.
                if (cur != null) {
                    cur.close();
                }

                cur = dbh.rawQuery(sql, selectionArgs.toArray(new String[selectionArgs.size()]));
            }

            // Only the first row is used; with no ORDER BY, which of several matching rows comes
            // first is left to SQLite.
            if (cur != null && cur.getCount()!=0) {

                cur.moveToFirst();

                ContentValues values = Toolkit.convertToContentValues(cur);

                result = initWithContentValues(values);
            }
        }catch(Exception e){
            e.printStackTrace();
        } finally {
            // Runs on success, empty result and exception alike, so each call releases both cursor
            // and handler.
            if (null != cur)
                cur.close();

            if (null != dbh)
                dbh.close();
        }

        return result;
    }

    /**
     * Mirror of selectByKey that matches on the value column; on no match it queries again with
     * the content language as the value.
     */
    public PageParam selectByValue(int contentId, String value) {
        DatabaseHandler dbh = null;
        Cursor cur = null;
        PageParam result = null;

        ArrayList<String> selectionArgs = new ArrayList<String>();
        selectionArgs.add("" + contentId);
        selectionArgs.add(value);

        String sql = "SELECT * FROM " + mTableName + " WHERE content_id=? AND value=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, selectionArgs));
        try{
            dbh = DatabaseHandler.getInstance(getContext()).open();
            cur = dbh.rawQuery(sql, selectionArgs.toArray(new String[selectionArgs.size()]));

            // No match: retry with the current content language in place of the value
            if (cur == null || cur.getCount() == 0) {
                selectionArgs.set(1, ApplicationContext.getContentLang());

                if (cur != null) {
                    cur.close();
                }

                cur = dbh.rawQuery(sql, selectionArgs.toArray(new String[selectionArgs.size()]));
            }

            if (cur != null && cur.getCount()!=0) {

                cur.moveToFirst();

                ContentValues values = Toolkit.convertToContentValues(cur);

                result = initWithContentValues(values);
            }
        }catch(Exception e){
            e.printStackTrace();
        } finally {
            if (null != cur)
                cur.close();

            if (null != dbh)
                dbh.close();
        }

        return result;
    }

    /**
     * Returns null, not an empty list, when the table has no rows, so callers must check for null.
     */
    public ArrayList<PageParam> selectAll() {
        DatabaseHandler dbh = null;
        String sql = "SELECT * FROM " + mTableName;
        Cursor cur = null;
        ArrayList<PageParam> result = null;

        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            cur = dbh.rawQuery(sql, null);

            if (cur!=null && cur.getCount() != 0) {

                result = new ArrayList<PageParam>();

                // A new cursor sits before the first row, so moveToNext visits every row starting
                // with the first.
                while (cur.moveToNext()) {

                    ContentValues values = Toolkit.convertToContentValues(cur);

                    result.add(initWithContentValues(values));
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cur)
                cur.close();
            if (null != dbh)
                dbh.close();
        }

        return result;
    }

    @Override
    public PageParam initWithContentValues(ContentValues values) {
        PageParam result = new PageParam();

        // Reads each column with a default passed in: "" for key and value, 0 for content_id.
        result.setKey(ContentValuesHelper.getAsString(values, "key", ""));
        result.setValue(ContentValuesHelper.getAsString(values, "value", ""));
        result.setContentId(ContentValuesHelper.getAsInteger(values, "content_id", 0));

        return result;
    }
}
