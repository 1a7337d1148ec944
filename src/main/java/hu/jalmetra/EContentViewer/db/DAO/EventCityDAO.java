/*
 * Stores city names with their latitude and longitude in a local SQLite table, using the same
 * shared handler pattern as the other DAOs. Cities can be listed in full or found by a name lookup
 * that ignores case. Cursors are always closed, and failures are printed and swallowed, so callers
 * get null or an empty list.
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

public class EventCityDAO extends DAOBase<EventCity> {

	/**
	 * The table has no primary key, so inserting the same city twice stores two rows.
	 */
	public final static String CREATE_EVENTCITY_TABLE = "CREATE TABLE IF NOT EXISTS eventCity (name text, latitude double, longitude double)";

	public static final String DELETE_ALL = "DELETE FROM eventCity";

	private static EventCityDAO instance = null;

	public EventCityDAO(Context context) {
		super(context);
		mTableName = "eventCity";
	}

	/**
	 * Unlike EventCategoryDAO, this method keeps the context from the first call; contexts passed
	 * on later calls are ignored.
	 */
	public static EventCityDAO getInstance(Context context) {
		if (instance == null) {
			instance = new EventCityDAO(context);
		}
		return instance;
	}

	@Override
	public ContentValues getContentValues(EventCity object) {
		ContentValues cv = new ContentValues();
		cv.put("name", object.getName());
		cv.put("latitude", object.getLatitude());
		cv.put("longitude", object.getLongitude());
		return cv;
	}

	@Override
	public EventCity initWithContentValues(ContentValues cv) {
		EventCity instance = new EventCity();
		instance.setName(cv.getAsString("name"));
		instance.setLatitude(cv.getAsDouble("latitude"));
		instance.setLongitude(cv.getAsDouble("longitude"));
		return instance;
	}

	@Override
	public EventCity selectById(int id) {
		String selectQuery = "SELECT * FROM " + mTableName + " WHERE id = " + id;
		Cursor c = null;
		EventCity e = null;
		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				e = new EventCity();
				e.setId(c.getString(c.getColumnIndex("id")));
				e.setName(c.getString(c.getColumnIndex("name")));
				e.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
				e.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return e;
	}

	public EventCity selectByName(String name) {
		// The name is bound as a parameter rather than concatenated. COLLATE NOCASE makes
		// "Budapest" match a stored "budapest", and only the first matching row is returned.
		String selectQuery = "SELECT * FROM " + mTableName + " WHERE name = ? COLLATE NOCASE";
		Cursor c = null;
		EventCity e = null;
		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, new String[] { name });
			// Returns null when no row matches or the query fails.
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				e = new EventCity();
				e.setName(c.getString(c.getColumnIndex("name")));
				e.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
				e.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
			}

		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return e;
	}

	public ArrayList<EventCity> selectAll() {
		// With no ORDER BY, the order of the rows is whatever SQLite returns.
		String selectQuery = "SELECT * FROM " + mTableName;
		Cursor c = null;
		ArrayList<EventCity> list = new ArrayList<>();
		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, null);
			if (c != null && c.getCount() > 0) {
				// This replaces the list created above with another empty list, so the caller gets
				// an empty, non-null list when there are no rows.
				list = new ArrayList<>();
				while (c.moveToNext()) {
					EventCity tmp = new EventCity();
					tmp.setName(c.getString(c.getColumnIndex("name")));
					tmp.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
					tmp.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
					list.add(tmp);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return list;
	}

	public void insertAll(ArrayList<EventCity> cities) {
		try {
			// Each city is inserted on its own, outside a transaction, so a failure partway
			// through keeps the rows already written; the database is closed after the loop.
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			for (EventCity city : cities) {
				dbHandler.getDb().insert(mTableName, null, getContentValues(city));
			}
			dbHandler.getDb().close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clear() {
		try {
			// Removes every city row.
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			dbHandler.execSQL(DELETE_ALL);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
