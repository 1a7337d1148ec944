/*
 * Stores typed settings as key/value rows in the metadata table and reads them back. Each row is a
 * Metadata with a key, a string value and a type name. The typed getters look up one row by key
 * through selectByPriKey and parse its value, falling back to the caller's default. The putters
 * turn the value into text and hand a new Metadata to insertOrUpdate. Bulk loading goes through
 * insertAll, and deleteAll and clear empty the table.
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
import hu.jalmetra.EContentViewer.db.Bean.Metadata;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class MetadataDAO extends DAOBase<Metadata> {

    public static final String TAG = "MetadataDAO";

    /**
     * Holds the shared instance; it is created on the first getInstance call and returned on every
     * later call.
     */
    private static MetadataDAO instance = null;

    public static MetadataDAO getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's context, so the singleton
            // does not hold on to an activity.
            instance = new MetadataDAO(context.getApplicationContext());
        }
        return instance;
    }

    public MetadataDAO(Context context) {
        super(context);
        mTableName = "metadata";
    }

    @Override
    @Deprecated
    public Metadata selectById(int id) {
        // Rows are identified by their string key rather than an int id, so this lookup returns
        // null for any id; use selectByPriKey instead.
        return null;
    }

    @Override
    public ContentValues getContentValues(Metadata object) {
        ContentValues values = new ContentValues();
        values.put("key", object.getKey());
        values.put("value", object.getValue());
        values.put("type", object.getType());
        return values;
    }

    @Override
    public Metadata initWithContentValues(ContentValues values) {
        Metadata metadata = new Metadata();
        // Each column is read with "" passed as the fallback.
        metadata.setKey(ContentValuesHelper.getAsString(values,"key",""));
        metadata.setType(ContentValuesHelper.getAsString(values,"type",""));
        metadata.setValue(ContentValuesHelper.getAsString(values,"value",""));
        return metadata;
    }

    /**
     * Binds the key as a query argument and maps only the first matching row. It returns null when
     * no row matches or when the query fails; on failure the exception is also logged and kept in
     * the inherited error field.
     */
    public Metadata selectByPriKey(String key) {
        ArrayList<String> params = new ArrayList<>();
        params.add(key);
        String query = "SELECT * FROM metadata WHERE key=?";
        Log.d(TAG, Toolkit.getSqlForLogging(query, params));
        Cursor myCursor = null;
        Metadata metadata = null;
        try {
            myCursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, params.toArray(new String[params.size()]));
            if (myCursor != null && myCursor.getCount() != 0) {
                myCursor.moveToFirst();
                metadata = initWithContentValues(Toolkit.convertToContentValues(myCursor));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            error = e;
        } finally {
            if (myCursor != null) {
                myCursor.close();
            }
        }

        // The cursor is closed in finally before this return, on both the success path and the
        // failure path.
        return metadata;
    }

    /**
     * Returns true once the DELETE statement has run, whether or not any rows existed, and false
     * if any exception was thrown.
     */
    public boolean deleteAll() {
        String sql = "DELETE FROM " + mTableName;
        try {
            DatabaseHandler.getInstance(getContext()).open().execSQL(sql);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Walks every row from first to after-last. It returns an empty list when the table is empty
     * or the query fails.
     */
    public ArrayList<Metadata> selectAllMetadata() {
        ArrayList<Metadata> metadata = new ArrayList<>();
        String query = "SELECT * FROM " + "metadata";
        Log.d(TAG, query);
        Cursor myCursor = null;
        try {
            myCursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, null);

            if (myCursor != null && myCursor.getCount() != 0) {
                myCursor.moveToFirst();
                while (!myCursor.isAfterLast()) {
                    metadata.add(initWithContentValues(Toolkit.convertToContentValues(myCursor)));
                    myCursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
        } finally {
            if (myCursor != null) {
                myCursor.close();
            }
        }
        return metadata;
    }

    public void insertAll(List<Metadata> metadatas) {
        try {
            DatabaseHandler dh = DatabaseHandler.getInstance(getContext());
            int count = 1;
            // CONFLICT_REPLACE replaces a row that clashes on a unique key instead of failing. An
            // exception ends the loop, and rows inserted before it stay in the table.
            for (Metadata poi : metadatas) {
                dh.getDb().insertWithOnConflict(mTableName, null, getContentValues(poi), SQLiteDatabase.CONFLICT_REPLACE);
                // The progress count is 1 after the first item and n after the n-th.
                Conn.sendProgress(count);
                count++;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        try {
            // Runs the same statement as deleteAll but with the application context, and it
            // reports no result.
            DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open().execSQL("DELETE FROM " + mTableName);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the default when the key is missing or the stored text is not a valid long. For
     * example, "abc" or a null value throws NumberFormatException, which is caught.
     */
    public long getLong(String key, long defaultValue) {
        Metadata metadata = selectByPriKey(key);
        if (metadata == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(metadata.getValue());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public int getInt(String key, int defaultValue) {
        Metadata metadata = selectByPriKey(key);
        if (metadata == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(metadata.getValue());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public String getString(String key, String defaultValue) {
        Metadata metadata = selectByPriKey(key);
        if (metadata == null) {
            return defaultValue;
        }
        return metadata.getValue();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Metadata metadata = selectByPriKey(key);
        if (metadata == null) {
            return defaultValue;
        }
        try {
            // Boolean.parseBoolean does not throw: it gives true only for "true" in any letter
            // case. Any other stored text, such as "yes", yields false rather than the default.
            return Boolean.parseBoolean(metadata.getValue());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public void putLong(String key, long value) {
        // For example, putLong("k", 42) stores the text "42" with the type name "long".
        insertOrUpdate(new Metadata(key, Long.valueOf(value).toString(), long.class.getName()));
    }

    public void putInt(String key, int value) {
        insertOrUpdate(new Metadata(key, Integer.valueOf(value).toString(), int.class.getName()));
    }

    public void putString(String key, String value) {
        // The type name stored here is "java.lang.String".
        insertOrUpdate(new Metadata(key, value, String.class.getName()));
    }

    public void putBoolean(String key, boolean value) {
        insertOrUpdate(new Metadata(key, Boolean.valueOf(value).toString(), boolean.class.getName()));
    }
}
