/*
 * Maps tour categories between TourCategory objects and the tour_category SQLite table, one row
 * per category id and language. getContentValues and initWithContentValues turn an object into
 * column values and back. The select methods run parameterised raw queries through the shared
 * DatabaseHandler, read the rows and close the cursor in finally. All methods print and swallow
 * exceptions, so a failure shows up as null, an empty list or rows that were not written.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.TourCategory;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are keyed by (id, language), so one category id can hold a separate name for each language,
 * for example (3, "en") and (3, "hu").
 */
public class TourCategoryDAO extends DAOBase<TourCategory> {
	
	// local singleton instance of the DAO
	private static TourCategoryDAO instance;
	
	// queries
	public static final String CREATE_TOUR_CATEGORY_TABLE =
			"CREATE TABLE IF NOT EXISTS tour_category (" +
			"id integer, " +
			"name text, " +
			"language text, " +
			"PRIMARY KEY (id, language))";

	public static final String DELETE_ALL =
			"DELETE FROM tour_category";
	
	/**
	 * Constructor for the DAO. Singleton instance is accessible through getInstance().
	 * @param context The current context.
	 */
	public TourCategoryDAO(Context context) {
		super(context);
		// Every query built below reads this table name, so it must be set before any select or
		// insert runs.
		mTableName = "tour_category";
	}
	
	/**
	 * The first call creates and keeps the instance, and later calls reuse it whatever context
	 * they pass.
	 */
	public static TourCategoryDAO getInstance(Context context) {
		if(instance == null) 
			instance = new TourCategoryDAO(context);
		return instance;
	}

	@Override
	public ContentValues getContentValues(TourCategory category) {
		ContentValues cv = new ContentValues();
		cv.put("id", category.getId());
		cv.put("name", category.getName());
		cv.put("language", category.getLanguage());
		return cv;
	}

	@Override
	public TourCategory initWithContentValues(ContentValues cv) {
		TourCategory c = new TourCategory();
		c.setId(cv.getAsInteger("id"));
		c.setName(cv.getAsString("name"));
		c.setLanguage(cv.getAsString("language"));
		return c;
	}

	/**
	 * Always returns null, because an id alone does not identify a row here; selectByIdAndLang
	 * supplies the language half of the key.
	 */
	@Override
	public TourCategory selectById(int id) {
		return null;
	}

	/**
	 * The int id is placed straight into the SQL, and lang is bound to the placeholder. Returns
	 * the first matching row, or null when nothing matches or the query throws.
	 */
	public TourCategory selectByIdAndLang(int id, String lang) {
		TourCategory c = null;
		String QUERY =
			"SELECT * FROM " + mTableName +
			" WHERE id = " + id +
			" AND language=?";
		
		Cursor cursor = null;
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(QUERY, new String[] { lang });
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				c = new TourCategory();
				c.setId(cursor.getInt(cursor.getColumnIndex("id")));
				c.setName(cursor.getString(cursor.getColumnIndex("name")));
				c.setLanguage(cursor.getString(cursor.getColumnIndex("language")));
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

	public ArrayList<TourCategory> selectAllByLang(String lang) {
		// Created before the try, so a caller gets an empty list rather than null when no rows
		// match or an exception is swallowed.
		ArrayList<TourCategory> categories = new ArrayList<TourCategory>();
		
		String QUERY =
				"SELECT * FROM " + mTableName +
				" WHERE language=?";
		
		Cursor cursor = null;
		try {
		cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(QUERY, new String[] { lang });
		if(cursor != null && cursor.getCount() > 0) {
			categories = new ArrayList<TourCategory>();
			while(cursor.moveToNext()) {
				TourCategory c = new TourCategory();
				c.setId(cursor.getInt(cursor.getColumnIndex("id")));
				c.setName(cursor.getString(cursor.getColumnIndex("name")));
				c.setLanguage(cursor.getString(cursor.getColumnIndex("language")));
				categories.add(c);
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
		return categories;
	}
	
	/**
	 * Returns categories referenced by at least one tour row, in the given language.
	 */
	public ArrayList<TourCategory> selectAllWithInstance(String lang) {
		ArrayList<TourCategory> categories = new ArrayList<TourCategory>();
		
		// Keeps only categories whose id appears in the category column of the tour table, so
		// categories with no tour are left out.
		String QUERY =
				"SELECT * FROM tour_category " +
				"WHERE language=? AND id IN (SELECT category FROM tour GROUP BY category HAVING COUNT(*) > 0)";
		
		Cursor cursor = null;
		try {
		cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(QUERY, new String[] { lang });
		if(cursor != null && cursor.getCount() > 0) {
			while(cursor.moveToNext()) {
				// Copies the current row into ContentValues and reuses initWithContentValues, so
				// the mapping rules stay in one place.
				ContentValues cv = Toolkit.convertToContentValues(cursor);
				TourCategory cat = initWithContentValues(cv);
				categories.add(cat);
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
		return categories;
	}

	public void insertAll(List<TourCategory> categories) {
		try {
			DatabaseHandler mDBHandler = DatabaseHandler.getInstance(getContext()).open();
			for(TourCategory c : categories) {
				ContentValues cv = getContentValues(c);
				// SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure, so
				// a duplicate (id, language) pair is skipped without notice and the loop goes on.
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
			// Uses the application-wide context instead of the one given to the constructor.
			DatabaseHandler mDBHandler = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			mDBHandler.execSQL(DELETE_ALL);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
