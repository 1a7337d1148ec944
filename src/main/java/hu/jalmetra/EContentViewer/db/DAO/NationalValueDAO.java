/*
 * Stores national value records in the SQLite table national_value and reads them back as
 * NationalValue beans. getContentValues and initWithContentValues are the two halves of one column
 * mapping. Plain fields map one to one onto columns, while the urls, galleries and links lists are
 * stored as Gson JSON text. Each select builds SQL, runs it through the shared DatabaseHandler,
 * turns every cursor row into ContentValues with Toolkit and then into a bean. Errors are printed
 * and swallowed, so callers get null, an empty or partial list, or false instead of an exception.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;
import java.util.List;

public class NationalValueDAO extends DAOBase<NationalValue> {

    /**
     * The single shared instance handed out by getInstance. It is created on the first call and
     * keeps the Context passed at that time.
     */
    private static NationalValueDAO instance;

    /**
     * Setting mTableName to TABLE means methods that use mTableName and methods that use TABLE
     * address the same table.
     */
    public NationalValueDAO(Context context) {
        super(context);
        this.mTableName = TABLE;
    }

    /**
     * Once the instance exists, the context argument of later calls is not used.
     */
    public static NationalValueDAO getInstance(Context context) {
        if (NationalValueDAO.instance == null) {
            NationalValueDAO.instance = new NationalValueDAO(context);
        }
        return NationalValueDAO.instance;
    }

    @Override
    public ContentValues getContentValues(NationalValue nationalValue) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", nationalValue.getId());
        contentValues.put("lid", nationalValue.getLid());
        contentValues.put("name", nationalValue.getName());
        contentValues.put("language", nationalValue.getLanguage());
        contentValues.put("type", nationalValue.getType());
        contentValues.put("sight_id", nationalValue.getSightid());
        contentValues.put("category_id", nationalValue.getCategoryId());
        contentValues.put("decree", nationalValue.getDecree());
        contentValues.put("database", nationalValue.getDatabase());
        contentValues.put("database_url", nationalValue.getDatabaseUrl());
        contentValues.put("reason", nationalValue.getReason());
        contentValues.put("source", nationalValue.getSource());
        contentValues.put("short_description", nationalValue.getShortDescription());
        contentValues.put("long_description", nationalValue.getLongDescription());
        contentValues.put("postcode", nationalValue.getPostcode());
        contentValues.put("country", nationalValue.getCountry());
        contentValues.put("city", nationalValue.getCity());
        contentValues.put("address", nationalValue.getAddress());
        contentValues.put("location_description", nationalValue.getLocationDescription());
        contentValues.put("latitude", nationalValue.getLatitude());
        contentValues.put("longitude", nationalValue.getLongitude());
        contentValues.put("thumbnail", nationalValue.getThumbnail());
        contentValues.put("params", nationalValue.getParams());
        contentValues.put("nv_group", nationalValue.getGroup());
        contentValues.put("updated_at", nationalValue.getUpdatedAt());
        // Each list becomes one JSON text column. A null list is written as the JSON text null,
        // which fromJson in initWithContentValues turns back into null.
        contentValues.put("urls", new Gson().toJson(nationalValue.getUrls(), new TypeToken<List<Url>>() {
        }.getType()));
        contentValues.put("galleries", new Gson().toJson(nationalValue.getGalleries(), new TypeToken<List<ImageGallery>>() {
        }.getType()));
        contentValues.put("links", new Gson().toJson(nationalValue.getLinks(), new TypeToken<List<NationalValue.Link>>() {
        }.getType()));

        return contentValues;
    }

    @Override
    public NationalValue initWithContentValues(ContentValues contentValues) {
        NationalValue nationalValue = new NationalValue();
        nationalValue.setId(contentValues.getAsInteger("id"));
        nationalValue.setLid(contentValues.getAsInteger("lid"));
        nationalValue.setName(contentValues.getAsString("name"));
        nationalValue.setLanguage(contentValues.getAsString("language"));
        nationalValue.setType(contentValues.getAsInteger("type"));
        nationalValue.setSightid(contentValues.getAsInteger("sight_id"));
        nationalValue.setCategoryId(contentValues.getAsInteger("category_id"));
        nationalValue.setDecree(contentValues.getAsString("decree"));
        nationalValue.setDatabase(contentValues.getAsString("database"));
        nationalValue.setDatabaseUrl(contentValues.getAsString("database_url"));
        nationalValue.setReason(contentValues.getAsString("reason"));
        nationalValue.setSource(contentValues.getAsString("source"));
        nationalValue.setShortDescription(contentValues.getAsString("short_description"));
        nationalValue.setLongDescription(contentValues.getAsString("long_description"));
        nationalValue.setPostcode(contentValues.getAsString("postcode"));
        nationalValue.setCountry(contentValues.getAsString("country"));
        nationalValue.setCity(contentValues.getAsString("city"));
        nationalValue.setAddress(contentValues.getAsString("address"));
        nationalValue.setLocationDescription(contentValues.getAsString("location_description"));
        // Latitude and longitude are real columns, so they are read back as Double.
        nationalValue.setLatitude(contentValues.getAsDouble("latitude"));
        nationalValue.setLongitude(contentValues.getAsDouble("longitude"));
        nationalValue.setThumbnail(contentValues.getAsString("thumbnail"));
        nationalValue.setParams(contentValues.getAsString("params"));
        nationalValue.setGroup(contentValues.getAsString("nv_group"));
        nationalValue.setUpdatedAt(contentValues.getAsString("updated_at"));
        nationalValue.setUrls(new Gson().<List<Url>>fromJson(contentValues.getAsString("urls"), new TypeToken<List<Url>>() {
        }.getType()));
        nationalValue.setGalleries(new Gson().<List<ImageGallery>>fromJson(contentValues.getAsString("galleries"), new TypeToken<List<ImageGallery>>() {
        }.getType()));
        nationalValue.setLinks(new Gson().<List<NationalValue.Link>>fromJson(contentValues.getAsString("links"), new TypeToken<List<NationalValue.Link>>() {
        }.getType()));

        return nationalValue;
    }

    @Override
    public NationalValue selectById(int id) {
        return null;
    }

    /**
     * Returns the row with this id and language, or null when none matches or the query throws.
     * The int id is concatenated into the SQL, while lang is bound to the placeholder. Because id
     * is the primary key, at most one row can match.
     */
    public NationalValue selectByIdAndLang(int id, String lang) {
        NationalValue result = null;
        String sql = "SELECT * FROM " + mTableName + " WHERE id = " + id + " AND language = ?";
        Cursor cursor = null;
        try {
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            cursor = databaseHandler.rawQuery(sql, new String[]{lang});

            // The getCount check covers the empty result, so moveToFirst is reached only when a
            // row exists.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = initWithContentValues(Toolkit.convertToContentValues(cursor));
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

        return result;
    }

    /**
     * Returns every record whose language equals lang. If an exception occurs, the rows collected
     * up to that point are returned.
     */
    public List<NationalValue> selectAll(String lang) {

        List<NationalValue> result = new ArrayList<NationalValue>();
        String sql = "SELECT * FROM " + TABLE + " WHERE language=?";
        Cursor cursor = null;
        try {
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            cursor = databaseHandler.rawQuery(sql, new String[]{lang});
            if (cursor != null && cursor.getCount() > 0) {
                // The cursor starts before the first row, so moveToNext moves to row 0 on the
                // first pass and ends the loop after the last row.
                while (cursor.moveToNext()) {
                    result.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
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

        return result;
    }

    /**
     * Works like selectAll with an extra filter on sight_id, which is concatenated into the SQL as
     * an int.
     */
    public List<NationalValue> selectAllBySight(int sightId, String lang) {
        List<NationalValue> result = new ArrayList<NationalValue>();
        String sql = "SELECT * FROM " + TABLE + " WHERE sight_id=" + sightId + " AND language=?";
        Cursor cursor = null;
        try {
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            cursor = databaseHandler.rawQuery(sql, new String[]{lang});

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    result.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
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

        return result;
    }

    /**
     * Matches city as a substring, because it is wrapped in percent signs before binding. For
     * example, burg matches Hamburg. SQLite LIKE ignores case for ASCII letters.
     */
    public List<NationalValue> selectAllByCity(String city, String lang) {

        List<NationalValue> result = new ArrayList<NationalValue>();
        String sql = "SELECT * FROM " + TABLE + " WHERE city LIKE ? AND language=?";
        Cursor cursor = null;
        try {
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            cursor = databaseHandler.rawQuery(sql, new String[]{"%" + city + "%", lang});

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    result.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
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

        return result;
    }

    /**
     * Returns the distinct ids of records in language lang whose name contains word, limited to
     * the given categories when any are supplied. The inner join keeps only records whose
     * category_id has a row in national_value_category. A null word or city becomes the empty
     * string, giving the pattern %%, which matches any non-null column value.
     */
    public ArrayList<Integer> selectBySearchWordAndCity(ArrayList<Integer> category, String lang, String word, String city) {

        if (word == null) {
            word = "";
        }

        if (city == null) {
            city = "";
        }

        ArrayList<Integer> result = new ArrayList<Integer>();

        // Builds a comma-separated list. For category [3, 7] the builder holds 3,7, and cutting
        // the trailing comma leaves ids as 3,7.
        StringBuilder category_ids = new StringBuilder();
        if (category != null && !category.isEmpty()) {
            for (Integer id : category) {
                category_ids.append(id + ",");
            }
        }

        // strip the trailing comma
        String ids = category_ids.length() > 0 ? category_ids.substring(0, category_ids.length() - 1) : "";

        String sql = "SELECT DISTINCT national_value.id FROM national_value INNER JOIN national_value_category ON national_value.category_id = national_value_category.id WHERE national_value.language=?" +
                " AND national_value.name LIKE ? AND national_value.database LIKE ? ";
        // The IN clause is added only when at least one id was appended. With a null or empty
        // category list, no category filter applies.
        if (!TextUtils.isEmpty(category_ids)) {
            sql += "AND national_value.category_id IN (" + ids + ")";
        }
        Cursor cursor = null;
        DatabaseHandler databaseHandler = null;

        try {
            databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            // The arguments bind to the placeholders in order: language, the name pattern from
            // word, then the pattern from city, which is compared with the database column.
            cursor = databaseHandler.rawQuery(sql, new String[]{lang, "%" + word + "%", "%" + city + "%"});
            if (cursor != null && cursor.getCount() != 0) {
                // Steps from the first row until the cursor passes the last one, reading the id
                // column of each row.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    result.add(cursor.getInt(cursor.getColumnIndex("id")));
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // This method closes the handler after reading. The other selects in this class leave
            // it open.
            if (databaseHandler != null) {
                databaseHandler.close();
            }
        }
        return result;
    }

    /**
     * Inserts all values in one transaction and reports progress through Conn. sendMax receives
     * the list size, and each insert then sends its 1-based position. For three items, progress
     * goes 1 before the loop, then 1, 2, 3. The status message is sent once, before any insert.
     */
    public void insertAll(List<NationalValue> values) {
        try {
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            Conn.sendMax(values.size());
            int i = 1;
            Conn.sendProgress(i);
            Conn.sendMessage(getContext().getString(R.string.msg_process_sights) + " 12/12");
            DatabaseHandler.getInstance(getContext()).beginTransaction();
            try {
                for (NationalValue item : values) {
                    databaseHandler.getDb().insert(mTableName, null, getContentValues(item));
                    Conn.sendProgress(i);
                    i++;
                }
                // This is reached only when every insert in the loop returned without throwing.
                // endTransaction in the finally block runs in either case.
                DatabaseHandler.getInstance(getContext()).setTransactionSuccessful();
            } finally {
                DatabaseHandler.getInstance(getContext()).endTransaction();
            }
            // Closes the database obtained from the handler once the transaction has ended.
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
     * Calls delete for each id and ignores the result. A null list does nothing.
     */
    public void deleteAll(List<Integer> ids) {
        if (ids != null) {
            for (Integer id : ids) {
                delete(id);
            }
        }
    }

    /**
     * Removes every row through DELETE_ALL. It takes the application context rather than the one
     * given to the constructor.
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

    public static final String DELETE_ALL = "DELETE from national_value";

    public static final String TABLE = "national_value";
    /**
     * id is the primary key, so SQLite rejects a second insert with the same id. urls, galleries
     * and links hold the JSON text written by getContentValues.
     */
    public static final String CREATE_NATIONAL_VALUE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(\r\n" +
            "id integer primary key not null,\r\n" +
            "lid integer,\r\n" +
            "name text,\r\n" +
            "language text,\r\n" +
            "type integer,\r\n" +
            "sight_id integer,\r\n" +
            "category_id integer,\r\n" +
            "decree text,\r\n" +
            "database text,\r\n" +
            "database_url text,\r\n" +
            "reason text,\r\n" +
            "source text,\r\n" +
            "short_description text,\r\n" +
            "long_description text,\r\n" +
            "postCode text,\r\n" +
            "country text,\r\n" +
            "city text,\r\n" +
            "address text,\r\n" +
            "location_description text,\r\n" +
            "latitude real,\r\n" +
            "longitude real,\r\n" +
            "thumbnail text,\r\n" +
            "params text,\r\n" +
            "nv_group text,\r\n" +
            "updated_at text,\r\n" +
            "urls text,\r\n" +
            "galleries text,\r\n" +
            "links text" + ")";
}
