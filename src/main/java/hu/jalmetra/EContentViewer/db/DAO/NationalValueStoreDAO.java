/*
 * Keeps a set of value-store names in the one-column SQLite table national_value_store, where name
 * is the primary key. getContentValues and initWithContentValues map a ValueStore to and from that
 * column. The selects turn each cursor row into a ValueStore through
 * Toolkit.convertToContentValues. Every operation goes through the shared DatabaseHandler, and
 * errors are printed and swallowed, so callers see null, a possibly partial list, or false.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Database access object for national value stores
 */
public class NationalValueStoreDAO extends DAOBase<NationalValue.ValueStore> {

    /**
     * The shared instance, created on the first getInstance call with the Context given then.
     * Later context arguments are not used.
     */
    private static NationalValueStoreDAO instance;

    public static NationalValueStoreDAO getInstance(Context context) {
        if (NationalValueStoreDAO.instance == null) {
            NationalValueStoreDAO.instance = new NationalValueStoreDAO(context);
        }
        return NationalValueStoreDAO.instance;
    }

    public static final String DELETE_ALL = "DELETE from national_value_store";
    public static final String TABLE = "national_value_store";
    /**
     * Because name is the primary key, each name can be stored only once, and inserting an
     * existing name fails for that row.
     */
    public static final String CREATE_NATIONAL_VALUE_STORE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(\r\n" +
            "name text primary key not null" + ")";

    public NationalValueStoreDAO(Context context) {
        super(context);
        this.mTableName = TABLE;
    }

    @Override
    public ContentValues getContentValues(NationalValue.ValueStore valueStore) {
        ContentValues cv = new ContentValues();
        cv.put("name", valueStore.name);
        return cv;
    }

    @Override
    public NationalValue.ValueStore initWithContentValues(ContentValues contentValues) {
        NationalValue.ValueStore store = new NationalValue.ValueStore();
        store.name = contentValues.getAsString("name");
        return store;
    }

    @Override
    public NationalValue.ValueStore selectById(int id) {
        return null;
    }

    /**
     * Returns the store whose name equals the bound argument exactly. It returns null when no row
     * matches or the query throws.
     */
    public NationalValue.ValueStore selectByName(String name) {
        String selectQuery = "SELECT * FROM " + mTableName + " WHERE name =?";
        NationalValue.ValueStore entity = null;
        Cursor cursor = null;
        try {
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            cursor = databaseHandler.rawQuery(selectQuery, new String[]{name});

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                // prepare object
                entity = initWithContentValues(Toolkit.convertToContentValues(cursor));
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return entity;
    }

    /**
     * Returns every stored name as a ValueStore. With no rows the list is empty. After an
     * exception it holds the rows read so far.
     */
    public List<NationalValue.ValueStore> selectAll() {

        String selectQuery = "SELECT * FROM " + TABLE;
        List<NationalValue.ValueStore> stores = new ArrayList<NationalValue.ValueStore>();
        Cursor cursor = null;
        try {
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            cursor = databaseHandler.rawQuery(selectQuery, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    stores.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return stores;
    }

    /**
     * Unlike the national value batch, this runs without a transaction and sends no maximum. It
     * only sends progress positions from 1 to values.size(), then closes the database taken from
     * the handler.
     */
    public void insertAll(List<NationalValue.ValueStore> values) {
        try {
            // insert values
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            int i = 1;
            for (NationalValue.ValueStore item : values) {
                databaseHandler.getDb().insert(mTableName, null, getContentValues(item));
                Conn.sendProgress(i);
                i++;
            }
            databaseHandler.getDb().close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Boolean delete(int id) {
        String sql = "DELETE FROM " + TABLE + " WHERE id=" + id;

        try {
            DatabaseHandler.getInstance(getContext()).open().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Removes the row with this name, passing the name as a bind argument. It returns false only
     * when the statement throws, so an unknown name still gives true.
     */
    public Boolean delete(String name) {
        String sql = "DELETE FROM " + TABLE + " WHERE name=?";

        try {
            DatabaseHandler.getInstance(getContext()).open().getDb().execSQL(sql, new Object[]{name});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Deletes each name in turn and ignores each result. A null list does nothing.
     */
    public void deleteAll(List<String> names) {
        if (names != null) {
            for (String name : names) {
                delete(name);
            }
        }
    }

    /**
     * Removes every row through DELETE_ALL, using the application context instead of the
     * constructor's one.
     */
    public void clear() {
        try {
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
            databaseHandler.execSQL(DELETE_ALL);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
