/*
 * Reads and writes national value categories, each an id with a name in one language, in the
 * national_value_category table. Because id alone is the primary key, the table holds one row per
 * id. Lookups filter by language, and bulk loading goes through insertAll with progress reporting.
 * Deletes work by a single id, by a list of ids, or on the whole table through clear.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Bean.NationalValue.Category;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class NationalValueCategoryDAO extends DAOBase<NationalValue.Category> {

    public static final String TABLE = "national_value_category";

    public static final String CREATE_NATIONAL_VALUE_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(\r\n" +
            "id integer primary key not null,\r\n" +
            "name text,\r\n" +
            "language text)";

    public static final String DELETE_ALL = "DELETE from " + TABLE;

    private static NationalValueCategoryDAO instance = null;

    public NationalValueCategoryDAO(Context c) {
        super(c);
        mTableName = TABLE;
    }

    /**
     * Creates the shared instance on the first call with the context passed in, and returns that
     * same instance on every later call.
     */
    public static NationalValueCategoryDAO getInstance(Context context) {
        if (instance == null) {
            instance = new NationalValueCategoryDAO(context);
        }
        return instance;
    }

    @Override
    public Category selectById(int id) {
        // Returns null for any id; selectByIdAndLang is the lookup that reads the table.
        return null;
    }

    @Override
    public ContentValues getContentValues(NationalValue.Category object) {
        ContentValues values = new ContentValues();
        values.put("id", object.id);
        values.put("name", object.name);
        values.put("language", object.language);

        return values;
    }

    @Override
    public Category initWithContentValues(ContentValues values) {
        // getAsInteger returns an Integer, so a row without an id throws NullPointerException when
        // it is unboxed here.
        int id = values.getAsInteger("id");
        String name = values.getAsString("name");
        String language = values.getAsString("language");
        return new Category(id, name, language);
    }

    public NationalValue.Category selectByIdAndLang(int id, String lang) {
        Cursor myCursor = null;
        Category result = null;
        // The id is an int, so only digits are concatenated into the SQL; the language is bound as
        // an argument.
        String query = "SELECT * FROM " + mTableName + " WHERE id = " + id + " AND language = ?";
        try {
            myCursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[]{lang});
            if (myCursor != null && myCursor.getCount() > 0) {
                myCursor.moveToFirst();
                result = initWithContentValues(Toolkit.convertToContentValues(myCursor));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (myCursor != null) {
                myCursor.close();
            }
        }
        // Null when no row has both this id and this language, or when the query throws.
        return result;
    }

    public List<Category> selectAll(String lang) {
        List<Category> result = new ArrayList<>();
        String query = "SELECT * FROM " + TABLE + " WHERE language=?";
        Cursor myCursor;
        try {
            myCursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[]{lang});
            if (myCursor != null && myCursor.getCount() > 0) {
                // The cursor starts before the first row, so moveToNext visits every row, starting
                // with the first.
                while (myCursor.moveToNext()) {
                    Category item = initWithContentValues(Toolkit.convertToContentValues(myCursor));
                    result.add(item);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Empty when no category has this language or when the query fails.
        return result;
    }

    public void insertAll(List<Category> categories) {
        try {
            DatabaseHandler dh = DatabaseHandler.getInstance(getContext()).open();
            int count = 1;
            for (Category cl : categories) {
                // A plain insert does not replace rows. For a duplicate id, SQLiteDatabase.insert
                // logs the error and returns -1, and the loop carries on.
                dh.getDb().insert(mTableName, null, getContentValues(cl));
                Conn.sendProgress(count);
                count++;
            }
            // Closes the database handle after all items are inserted; this is skipped if an
            // exception ends the loop early.
            dh.getDb().close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Boolean delete(int id) {
        String query = "DELETE FROM " + TABLE + " WHERE id=" + id;
        try {
            DatabaseHandler.getInstance(getContext()).open().execSQL(query);
            // True once the statement has run, even if no row had this id.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null list does nothing, and the result of each single delete is ignored.
     */
    public void deleteAll(List<Integer> ids) {
        if (ids != null) {
            for (Integer id : ids) {
                delete(id);
            }
        }
    }

    public void clear() {
        try {
            // Uses the application context instead of the stored context and removes every
            // category in every language.
            DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open().execSQL(DELETE_ALL);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
