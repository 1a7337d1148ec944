/*
 * Stores RSS feed items in an SQLite table keyed by title and publication date, converting between
 * RssFeedItems beans and ContentValues through getContentValues and initWithContentValues. Reads
 * take the shared DatabaseHandler, open it, run a raw query and turn each cursor row into
 * ContentValues and then into a bean. Writes build ContentValues from beans, and insertAll
 * replaces rows whose key already exists and reports progress after each row. Other methods
 * create, drop, empty or probe the table. Most failures are caught and printed or logged, so
 * callers see empty or partial lists or false rather than exceptions.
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
import hu.jalmetra.EContentViewer.db.Bean.RssFeedItems;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class RssFeedItemsDAO extends DAOBase<RssFeedItems> {
	
	private static final String TAG = "RssFeedItemsDAO";
	
	public static final String TABLE_NAME = "rss_feed_items";
	public static final String TITLE = "title";
	public static final String LINK = "link";
	public static final String DESC = "desc";
	public static final String PUBDATE = "pub_date";
	public static final String RSSFEEDID = "rss_feed_id";
	public static final String IMGPATH = "img_path";
	
	/**
	 * The composite key (title, pub_date) makes two items with the same title and timestamp one
	 * row: insertAll overwrites the old row, while the plain insert in insertItem leaves it in
	 * place.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS rss_feed_items(title TEXT, "
			+ "link TEXT, desc TEXT, pub_date DATETIME, img_path TEXT, "
			+ "rss_feed_id INTEGER,"
			+ "PRIMARY KEY(title, pub_date));";
	
	public static final String DROP_TABLE = "drop table if exists rss_feed_items;";
	
	private static RssFeedItemsDAO instance;
	
	
	/**
	 * Lazily builds one shared instance from the application context, so it keeps no reference to
	 * the caller's own context.
	 */
	public static RssFeedItemsDAO getInstance(Context context) {
		if (instance == null) {
			instance = new RssFeedItemsDAO(context.getApplicationContext());
		}
		return instance;
	}

	public RssFeedItemsDAO(Context context) {
		super(context);
	}

	
	/**
	 * Returns every row; if the query or a conversion throws, the error is logged and the rows
	 * gathered so far, possibly none, are returned.
	 */
	public ArrayList<RssFeedItems> selectAll() {
		ArrayList<RssFeedItems> result = new ArrayList<RssFeedItems>();
		Cursor cursor = null;
		
		String query = "SELECT * FROM " + TABLE_NAME;
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			cursor = db.rawQuery(query, null);
			// The getCount check skips empty results, and moveToFirst with isAfterLast visits each
			// row exactly once.
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					RssFeedItems item = initWithContentValues(Toolkit
							.convertToContentValues(cursor));
					result.add(item);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * The feed id is bound as a text argument to the placeholder, so 7 becomes ["7"] and SQLite
	 * compares it against the integer column.
	 */
	public ArrayList<RssFeedItems> selectRssFeedItemsByRssFeedId(int rss_feed_id) {
		
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(rss_feed_id));
		
		ArrayList<RssFeedItems> result = new ArrayList<RssFeedItems>();
		Cursor cursor = null;
		String query = "SELECT * FROM " + TABLE_NAME
						+ " WHERE " + RSSFEEDID + "=?";
		
		// Logs the query together with its bound arguments before it runs.
		Log.d(TAG, Toolkit.getSqlForLogging(query, args));
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			cursor = db.rawQuery(query, args.toArray(new String[args.size()]));
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					RssFeedItems item = initWithContentValues(Toolkit
							.convertToContentValues(cursor));
					result.add(item);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;		
		
	}
	
	/**
	 * Plain insert with no conflict strategy: an item whose title and pub_date already exist is
	 * not stored.
	 */
	public void insertItem(RssFeedItems mFeedItem) {
        // Inserting Row
        DatabaseHandler db;
		try {
			db = DatabaseHandler.getInstance(getContext()).open();
			db.getDb().insert(TABLE_NAME, null, getContentValues(mFeedItem));
	        db.getDb().close(); // Closing database connection
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }    

	@Override
	public RssFeedItems initWithContentValues(android.content.ContentValues cv) {
		RssFeedItems rssFeed = new RssFeedItems();			
		rssFeed.setTitle(ContentValuesHelper.getAsString(cv, TITLE, ""));
		rssFeed.setLink(ContentValuesHelper.getAsString(cv, LINK, ""));
		rssFeed.setDescription(ContentValuesHelper.getAsString(cv, DESC, ""));
		rssFeed.setPubDate(ContentValuesHelper.getAsLong(cv, PUBDATE, 0L));
		rssFeed.setRssFeedId(ContentValuesHelper.getAsInteger(cv, RSSFEEDID, 0));
		rssFeed.setImgPath(ContentValuesHelper.getAsString(cv, IMGPATH, ""));
		return rssFeed;
	}

	@Override
	public ContentValues getContentValues(RssFeedItems object) {
		ContentValues cv = new ContentValues();
		cv.put(TITLE, object.getTitle());
		cv.put(LINK, object.getLink());
		cv.put(DESC, object.getDescription());
		cv.put(PUBDATE, object.getPubDate());
		cv.put(RSSFEEDID, object.getRssFeedId());
		cv.put(IMGPATH, object.getImgPath());
		return cv;
	}

	@Override
	public RssFeedItems selectById(int id) {
		return null;
	}
	
	/**
	 * IF NOT EXISTS lets this run repeatedly without failing when the table is already there.
	 */
	public void createRssFeedItemsTable(){
		String sql = CREATE_TABLE;
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
			db.getDb().execSQL(sql);
			Log.d(TAG, "sql: " + sql);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		
	}
	
	public void dropRssFeedItemsTable(){
		String sql = DROP_TABLE;
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
			db.getDb().execSQL(sql);
			Log.d(TAG, "sql: " + sql);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		
	}
	
	/**
	 * Removes all rows but keeps the table and its schema, unlike dropRssFeedItemsTable.
	 */
	public void emptyRssFeedItemsTable() {
		String sql = "delete from " + TABLE_NAME;
		Log.d(TAG, sql);
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
			db.getDb().execSQL(sql);
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * Osszegyujti a tablaban levo kepek utvonalait egy ArrayListbe.
	 * @return	ArrayList<String>
	 */
	public ArrayList<String> collectImgPaths(){
		ArrayList<String> result = new ArrayList<String>();
		String sql = "SELECT " + IMGPATH + " FROM " + TABLE_NAME;
		Log.d(TAG, sql);
		DatabaseHandler db = null;
		Cursor c = null;
		try {
			db = DatabaseHandler.getInstance(
					getContext()).open();
			c = db.rawQuery(sql, null);
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					// Null or empty paths are skipped, so the list can be shorter than the row
					// count.
					String path = c.getString(c.getColumnIndex(IMGPATH));
					if(!Toolkit.isNullOrEmpty(path))
						result.add(path);
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
			if (c != null)
				c.close();
		}
		return result;
	}
	
	public Boolean checkIfTableExist() {
		// Looks the name up in SQLite's schema table, restricted to type 'table'; any matching row
		// means the table exists.
		String query = "SELECT * FROM sqlite_master WHERE name = '" + TABLE_NAME + "' and type='table'";
		Cursor cursor = null;
		DatabaseHandler db = null;
		Boolean val = false;
		Log.d(TAG, query);
		try {
			db = DatabaseHandler.getInstance(getContext()).open();
			cursor = db.rawQuery(query, null);
			if (cursor != null && cursor.getCount() != 0) {
				val = true;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		} finally {
		    if (cursor != null)
		        cursor.close();
		    if (db != null)
		        db.close();
		}
		return val;
	}
	
    // Inserting(Creating) records
    public void insertAll(List<RssFeedItems> rssFeedsList) {
        // Inserting Row
        DatabaseHandler db;
		try {
			db = DatabaseHandler.getInstance(getContext());
			// Starts at 1 so each report is the number of rows inserted so far: three items send
			// 1, 2, 3.
			int count = 1;
			for (RssFeedItems item : rssFeedsList) {
				// CONFLICT_REPLACE deletes an existing row with the same title and pub_date and
				// inserts the new one in its place.
				db.getDb().insertWithOnConflict(mTableName, null, getContentValues(item), SQLiteDatabase.CONFLICT_REPLACE);
				Conn.sendProgress(count++);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
        
        
    }

    /**
     * Clears the table
     */
    public void clear() {
        DatabaseHandler db;
		try {
			db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			// Deletes every row in the table named by mTableName while leaving its schema in
			// place.
			final String sql = "DELETE FROM " + mTableName;
	        db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

}
