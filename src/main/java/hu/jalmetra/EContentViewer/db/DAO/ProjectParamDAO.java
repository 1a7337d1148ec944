/*
 * Reads and writes project_param, a table of key/value pairs with no content id column. Lookups
 * open the shared DatabaseHandler, run a parameterised SELECT and turn cursor rows into
 * ProjectParam beans through Toolkit.convertToContentValues and initWithContentValues. Those
 * lookups close their cursor and handler in finally. insertAll writes a list of beans one by one,
 * replacing rows that conflict and reporting progress through Conn. clear deletes every row of the
 * table.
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
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class ProjectParamDAO extends DAOBase<ProjectParam> {
    public static final String TAG = "ProjectParamDAO";

    /**
     * Lazily created shared instance, built from the application context so it does not keep a
     * caller's Activity alive.
     */
    private static ProjectParamDAO instance = null;
    public static ProjectParamDAO getInstance(Context context) {
        if (instance == null) {
            instance = new ProjectParamDAO(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Key string callers can pass to selectByKey.
     */
    public static final String KEY_CATEGORY_FILE_PAIRS = "category_file_pairs";

    public ProjectParamDAO(Context ctx) {
        super(ctx);
        // All queries and writes below target this table name.
        mTableName = "project_param";
    }

    @Override
    public ContentValues getContentValues(ProjectParam obj) {

        ContentValues values = new ContentValues();

        // Only key and value are written; unlike page_param there is no content id to scope a key.
        values.put("key", obj.getKey());
        values.put("value", obj.getValue());

        return values;
    }

    @Override
    public ProjectParam selectById(int id) {
        return null;
    }

    /**
     * Looks up a parameter by its key and maps the first matching row, returning null when no row
     * is mapped.
     */
    public ProjectParam selectByKey(String key) {
        DatabaseHandler dbh = null;
        Cursor cur = null;
        ProjectParam result = null;

        ArrayList<String> selectionArgs = new ArrayList<String>();
        selectionArgs.add(key);

        String sql = "SELECT * FROM " + mTableName + " WHERE key=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, selectionArgs));
        try{
            dbh = DatabaseHandler.getInstance(getContext()).open();
            cur = dbh.rawQuery(sql, selectionArgs.toArray(new String[selectionArgs.size()]));

            if (cur == null || cur.getCount() == 0) {
                selectionArgs.set(1, ApplicationContext.getContentLang());

                if (cur != null) {
                    cur.close();
                }

                cur = dbh.rawQuery(sql, selectionArgs.toArray(new String[selectionArgs.size()]));
            }

            // Only the first row of the cursor is turned into a bean.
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
     * Reverse lookup that finds a parameter by its value and maps the first matching row.
     */
    public ProjectParam selectByValue(String value) {
        DatabaseHandler dbh = null;
        Cursor cur = null;
        ProjectParam result = null;

        ArrayList<String> selectionArgs = new ArrayList<String>();
        selectionArgs.add(value);

        String sql = "SELECT * FROM " + mTableName + " WHERE value=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, selectionArgs));
        try{
            dbh = DatabaseHandler.getInstance(getContext()).open();
            cur = dbh.rawQuery(sql, selectionArgs.toArray(new String[selectionArgs.size()]));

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
     * Returns every row as a bean, or null when the table is empty; callers must check for null.
     */
    public ArrayList<ProjectParam> selectAll() {
        DatabaseHandler dbh = null;
        String sql = "SELECT * FROM " + mTableName;
        Cursor cur = null;
        ArrayList<ProjectParam> result = null;

        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            cur = dbh.rawQuery(sql, null);

            if (cur!=null && cur.getCount() != 0) {

                result = new ArrayList<ProjectParam>();

                // The cursor starts before the first row, so this loop covers all rows.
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
    public ProjectParam initWithContentValues(ContentValues values) {
        ProjectParam result = new ProjectParam();

        // Missing columns are read with "" passed as the default for both fields.
        result.setKey(ContentValuesHelper.getAsString(values, "key", ""));
        result.setValue(ContentValuesHelper.getAsString(values, "value", ""));

        return result;
    }

    /**
     * Inserts each item separately with SQLite's CONFLICT_REPLACE, so a row that clashes with an
     * existing one on a unique constraint replaces it rather than failing. Example: three items
     * send progress 1, 2 and 3.
     */
    public void insertAll(List<ProjectParam> items) {
        try{
            DatabaseHandler dbh = DatabaseHandler.getInstance(getContext());
            // Starts at 1 so each progress value equals the number of items written so far.
            int i = 1;
            for (ProjectParam item : items) {
                dbh.getDb().insertWithOnConflict(mTableName, null, getContentValues(item), SQLiteDatabase.CONFLICT_REPLACE);
                Conn.sendProgress(i++);
            }
        } catch (SQLException se) {
            se.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes all rows at once; the DELETE has no WHERE clause.
     */
    public void clear() {
        DatabaseHandler dbh = null;

        try{
            dbh = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
            // execSQL fits here because DELETE returns no rows to read.
            dbh.execSQL("DELETE FROM " + mTableName);
        } catch (SQLException se) {
            se.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
