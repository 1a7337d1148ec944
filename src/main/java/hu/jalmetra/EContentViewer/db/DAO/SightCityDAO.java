/*
 * Stores cities with a name and coordinates in the sightCity table of the SQLite database reached
 * through DatabaseHandler. getInstance hands out one shared instance, built from the first context
 * passed to it. Reads build EventCity objects straight from cursor columns, while writes go
 * through getContentValues, whose keys must match the column names in CREATE_SIGHTCITY_TABLE.
 * Every method catches any exception and prints it, so callers get null, an empty list or a
 * partial write instead of an error.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class SightCityDAO extends DAOBase<EventCity> {
    /**
     * Created lazily by getInstance; later calls reuse it and ignore the context they pass.
     */
    private static SightCityDAO instance;

    public SightCityDAO(Context ctx) {
        super(ctx);
        mTableName = "sightCity";
    }

    public static SightCityDAO getInstance(Context ctx) {
        if (instance == null) {
            instance = new SightCityDAO(ctx);
        }

        return instance;
    }

    /**
     * IF NOT EXISTS lets this statement run again without failing when the table already exists.
     */
    public static final String CREATE_SIGHTCITY_TABLE = "CREATE TABLE IF NOT EXISTS sightCity "+
            "(name text, "+
            "latitude double, "+
            "longitude double"+
            ")";

    public static final String DELETE_ALL = "DELETE FROM sightCity";

    @Override
    public ContentValues getContentValues(EventCity city) {
        ContentValues values = new ContentValues();

        // Each key becomes the column of the same name on insert, so a renamed column must be
        // renamed here as well.
        values.put("name",city.getName());
        values.put("latitude",city.getLatitude());
        values.put("longitude",city.getLongitude());

        return values;
    }

    @Override
    public EventCity initWithContentValues(ContentValues values) {
        // Mirrors getContentValues; no id is set because getContentValues writes none.
        EventCity city = new EventCity();
        city.setName(values.getAsString("name"));
        city.setLatitude(values.getAsDouble("latitude"));
        city.setLongitude(values.getAsDouble("longitude"));

        return city;
    }

    @Override
    public EventCity selectById(int id) {
        EventCity city = null;
        String sql = "SELECT * FROM " + mTableName + " WHERE id = " + id;

        Cursor cursor = null;
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            cursor = db.rawQuery(sql,null);

            // With no matching row the city stays null; if several rows match, only the first is
            // read.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                city = new EventCity();
                city.setId(cursor.getString(cursor.getColumnIndex("id")));
                city.setName(cursor.getString(cursor.getColumnIndex("name")));
                city.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                city.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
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
        return city;
    }

    public EventCity selectByName(String name) {
        EventCity city = null;
        // The name is bound through the ? placeholder, and COLLATE NOCASE ignores the case of
        // ASCII letters, so "budapest" finds a row stored as "Budapest".
        String sql = "SELECT * FROM " + mTableName + " WHERE name = ? COLLATE NOCASE";

        Cursor cursor = null;
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            cursor = db.rawQuery(sql,new String[]{name});

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                city = new EventCity();
                // Unlike selectById, the id column is not read, so the returned city has no id
                // set.
                city.setName(cursor.getString(cursor.getColumnIndex("name")));
                city.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                city.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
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
        return city;
    }

    public List<EventCity> selectAll(){
        List<EventCity> cities = new ArrayList<>();
        String sql = "SELECT * FROM " + mTableName;

        Cursor cursor = null;

        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();

            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                cities = new ArrayList<>();
                // The cursor starts before the first row, so moveToNext visits every row in order.
                while (cursor.moveToNext()) {

                    EventCity ct = new EventCity();
                    ct.setName(cursor.getString(cursor.getColumnIndex("name")));
                    ct.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                    ct.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));

                    cities.add(ct);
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
        // Returns an empty list, never null, when the table is empty or the query fails.
        return cities;
    }

    public void insertAll(List<EventCity> events) {
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            for (EventCity e : events) {
                // insert returns -1 for a failing row instead of throwing, so the loop goes on
                // with the next city; nothing runs in a transaction, so rows written before an
                // exception stay.
                db.getDb().insert(mTableName, null, getContentValues(e));
            }
            db.getDb().close();
        } catch (SQLException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void clear() {
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
            // Removes every row but keeps the table; the handler is fetched with the application
            // context rather than the one held by this instance.
            db.execSQL("DELETE FROM sightCity");
        } catch (SQLException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
