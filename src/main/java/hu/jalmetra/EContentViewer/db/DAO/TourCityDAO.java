/*
 * Stores tour cities with their names and coordinates in the tour_city SQLite table and reads them
 * back as TourCity objects. Lookups go through the shared DatabaseHandler with raw queries, and
 * the cursor is closed in finally. getContentValues and initWithContentValues convert between
 * objects and column values, and insertAll writes whole lists. Exceptions are printed and
 * swallowed, so callers see null, an empty list or a partial insert.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.TourCity;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The table has no primary key, so inserting the same city twice leaves two rows.
 */
public class TourCityDAO extends DAOBase<TourCity> {
	
	private static TourCityDAO instance;
	
	//queries
	public static final String CREATE_TOURCITY_TABLE =
		"CREATE TABLE IF NOT EXISTS tour_city (" +
		"name text, " +
		"latitude double, " +
		"longitude double)";

	public static final String DELETE_ALL =
		"DELETE FROM tour_city";
	
	/**
	 * Constructor for the DAO. Singleton instance is accessible through getInstance(). 
	 */
	public TourCityDAO(Context context) {
		super(context);
		mTableName = "tour_city";
	}
	
	public static TourCityDAO getInstance(Context context) {
		if(instance == null) 
			instance = new TourCityDAO(context);
		return instance;
	}

	@Override
	public TourCity selectById(int id) {
		return null;
	}
	
	/**
	 * COLLATE NOCASE makes the match ignore ASCII letter case, so "budapest" finds a row stored as
	 * "Budapest". Returns null when nothing matches or the query fails.
	 */
	public TourCity selectByName(String name) {
		TourCity c = null;
		String QUERY =
			"SELECT * FROM " + mTableName +
			" WHERE name = ? COLLATE NOCASE";
		
		Cursor cursor = null;
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(QUERY, new String[] { name });
			if(cursor != null && cursor.getCount() > 0) {
				// With duplicate names allowed, only the first row the cursor returns is mapped.
				cursor.moveToFirst();
				c = new TourCity();
				c.setName(cursor.getString(cursor.getColumnIndex("name")));
				c.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
				c.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return c;
	}
	
	public List<TourCity> selectAll() {
		// Stays empty if the table has no rows or the query throws.
		List<TourCity> cities = new ArrayList<TourCity>();
		
		String QUERY =
				"SELECT * FROM " + mTableName;
		
		Cursor cursor = null;
		try {
		// The query has no placeholders, so no selection arguments are passed.
		cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(QUERY, null);
		if(cursor != null && cursor.getCount() > 0) {
			cities = new ArrayList<TourCity>();
			while(cursor.moveToNext()) {
				TourCity c = new TourCity();
				c.setName(cursor.getString(cursor.getColumnIndex("name")));
				c.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
				c.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
				cities.add(c);
			}
		}			
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return cities;
	}

	@Override
	public ContentValues getContentValues(TourCity city) {
		ContentValues cv = new ContentValues();
		cv.put("name", city.getName());
		cv.put("latitude", city.getLatitude());
		cv.put("longitude", city.getLongitude());
		return cv;
	}

	@Override
	public TourCity initWithContentValues(ContentValues cv) {
		TourCity city = new TourCity();
		city.setName(cv.getAsString("name"));
		city.setLatitude(cv.getAsDouble("latitude"));
		city.setLongitude(cv.getAsDouble("longitude"));
		return city;
	}
	
	public void insertAll(List<TourCity> cities) {
		try {
			DatabaseHandler mDBHandler = DatabaseHandler.getInstance(getContext()).open();
			for(TourCity city : cities) {
				ContentValues cv = getContentValues(city);
				// Each city becomes one row built by getContentValues, so the column names must
				// match CREATE_TOURCITY_TABLE.
				mDBHandler.getDb().insert(mTableName, null, cv);
			}
			mDBHandler.getDb().close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clear() {
		try {
			// Runs on the handler obtained from the application-wide context, not the
			// constructor's context, and removes every row.
			DatabaseHandler mDBHandler = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			mDBHandler.execSQL(DELETE_ALL);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

}
