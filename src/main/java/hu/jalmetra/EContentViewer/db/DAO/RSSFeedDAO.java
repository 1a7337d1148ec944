/*
 * Reads and writes rows of the rss_feeds table, turning each row into an Rss_feeds bean through a
 * ContentValues map and back. Every query opens the shared DatabaseHandler, runs a parameterised
 * SQL query, converts the cursor row to ContentValues with Toolkit, and hands that to
 * initWithContentValues, so the column names used there and in getContentValues must stay in step
 * with the table. Several lookups retry with the content language when the first language gives no
 * rows. Bulk loading goes through insertAll, which reports progress per row, and empty or clear
 * wipe the whole table.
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
import hu.jalmetra.EContentViewer.db.Bean.Rss_feeds;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class RSSFeedDAO extends DAOBase<Rss_feeds>
{
	private static final String TAG = "RSSFeedDAO";

	/**
	 * Lazily created shared instance; it is built from the application context so it does not hold
	 * on to an activity.
	 */
	private static RSSFeedDAO instance;

	/**
	 * The first call creates the instance; later calls return it and ignore their context
	 * argument.
	 */
	public static RSSFeedDAO getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new RSSFeedDAO(context.getApplicationContext());
		}
		return instance;
	}

	public RSSFeedDAO(Context context)
	{
		super(context);
		// The inherited table name is what delete, getContentValues consumers, insertAll, empty
		// and clear use to address the table.
		mTableName = "rss_feeds";
	}

	// Not supported: feeds are looked up by id together with language (see selectByPriKey).
	@Override
	@Deprecated
	public Rss_feeds selectById(int id)
	{
		// Any id gives null, so callers must use selectByPriKey with a language instead.
		return null;
	}

	@Override
	public Boolean delete(int id)
	{
		// The row count from SQLiteDatabase.delete is not inspected, so an id with no rows still
		// yields true; only a thrown exception gives false.
		Boolean retval = true;
		Log.d(TAG, "DELETE FROM " + mTableName + " WHERE rss_feed_id=" + id);
		try
		{
			DatabaseHandler db = DatabaseHandler.getInstance(this.getContext()).open();

			// The filter is on rss_feed_id alone, so the rows for that id in every language are
			// removed together.
			db.getDb().delete(mTableName, "rss_feed_id" + "=?", new String[]
			{
				Integer.toString(id)
			});

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			Log.e(TAG, ex.getMessage());
			retval = false;
		}
		return retval;
	}

	@Override
	public ContentValues getContentValues(Rss_feeds aBean)
	{
		// Keys match the names read back in initWithContentValues, so a bean written here and read
		// again keeps all six fields.
		ContentValues values = new ContentValues();
		values.put("rss_feed_id", aBean.getRss_feed_id());
		values.put("project_id", aBean.getProject_id());
		values.put("lang", aBean.getLang());
		values.put("title", aBean.getTitle());
		values.put("url", aBean.getUrl());
		values.put("type", aBean.getType());
		return values;
	}

	public ArrayList<Rss_feeds> getRssFeedsByDefaultAppLang()
	{
		ArrayList<Rss_feeds> feeds = new ArrayList<Rss_feeds>();
		ArrayList<String> params = new ArrayList<String>();
		// Uses the content language, not the separate RSS language read by getRssFeedsByLang.
		params.add(ApplicationContext.getContentLang());
		String sql = "SELECT * FROM rss_feeds WHERE lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
		Cursor cursor = null;
		DatabaseHandler db = null;
		try
		{

			db = DatabaseHandler.getInstance(getContext()).open();
			cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
			if (cursor.getCount() == 0)
			{
				params.set(0, ApplicationContext.getContentLang());
				cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
			}
			if (cursor != null && cursor.getCount() != 0)
			{
				// Positions the cursor on the first row; the loop below then reads getCount rows,
				// advancing once per iteration.
				cursor.moveToFirst();
			}
			for (int i = 0; i < cursor.getCount(); i++)
			{
				feeds.add(this.initWithContentValues(Toolkit.convertToContentValues(cursor)));
				cursor.moveToNext();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		// An empty list, not null, comes back when nothing matches or the query throws.
		return feeds;
	}

	public ArrayList<Rss_feeds> getType1RssFeedsByDefaultAppLang()
	{
		ArrayList<Rss_feeds> feeds = new ArrayList<Rss_feeds>();
		ArrayList<String> params = new ArrayList<String>();
		params.add(ApplicationContext.getContentLang());
		// Same as getRssFeedsByDefaultAppLang but limited to rows whose type column is 1.
		String sql = "SELECT * FROM rss_feeds WHERE lang=? and type=1";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
		Cursor cursor = null;
		DatabaseHandler db = null;
		try
		{

			db = DatabaseHandler.getInstance(getContext()).open();
			cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
			if (cursor.getCount() == 0)
			{
				params.set(0, ApplicationContext.getContentLang());
				cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
			}
			if (cursor != null && cursor.getCount() != 0)
			{
				cursor.moveToFirst();
			}
			for (int i = 0; i < cursor.getCount(); i++)
			{
				feeds.add(this.initWithContentValues(Toolkit.convertToContentValues(cursor)));
				cursor.moveToNext();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(TAG, e.toString());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return feeds;
	}

	public ArrayList<Rss_feeds> getRssFeedsByLang()
	{
		ArrayList<Rss_feeds> feeds = new ArrayList<Rss_feeds>();
		ArrayList<String> params = new ArrayList<String>();
		// Starts from the RSS language setting; the content language is only a fallback.
		params.add(ApplicationContext.getRssLang());
		String sql = "SELECT * FROM rss_feeds WHERE lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
		Cursor cursor = null;
		DatabaseHandler db = null;
		try
		{

			db = DatabaseHandler.getInstance(getContext()).open();
			cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
			// Fallback: if the RSS language has no feeds, the same query runs with the content
			// language, e.g. RSS language with zero rows and content language with three rows
			// gives those three feeds.
			if (cursor.getCount() == 0)
			{
				params.set(0, ApplicationContext.getContentLang());
				cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
			}
			if (cursor != null && cursor.getCount() != 0)
			{
				cursor.moveToFirst();
			}
			for (int i = 0; i < cursor.getCount(); i++)
			{
				feeds.add(this.initWithContentValues(Toolkit.convertToContentValues(cursor)));
				cursor.moveToNext();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return feeds;
	}

	public ArrayList<Rss_feeds> getRssFeedsByLang(String lang)
	{
		// Same as the no-argument overload, but the first language comes from the caller; the
		// content-language fallback still applies.
		ArrayList<Rss_feeds> feeds = new ArrayList<Rss_feeds>();
		ArrayList<String> params = new ArrayList<String>();
		params.add(lang);
		String sql = "SELECT * FROM rss_feeds WHERE lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
		Cursor cursor = null;
		DatabaseHandler db = null;
		try
		{

			db = DatabaseHandler.getInstance(getContext()).open();
			cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
			if (cursor.getCount() == 0)
			{
				params.set(0, ApplicationContext.getContentLang());
				cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
			}
			if (cursor != null && cursor.getCount() != 0)
			{
				cursor.moveToFirst();
			}
			for (int i = 0; i < cursor.getCount(); i++)
			{
				feeds.add(this.initWithContentValues(Toolkit.convertToContentValues(cursor)));
				cursor.moveToNext();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return feeds;
	}

	public ArrayList<Rss_feeds> getType1RssFeedsByLang()
	{
		ArrayList<Rss_feeds> feeds = new ArrayList<Rss_feeds>();
		ArrayList<String> params = new ArrayList<String>();
		// Combines the RSS-language lookup and its content-language fallback with the type=1
		// filter.
		params.add(ApplicationContext.getRssLang());
		String sql = "SELECT * FROM rss_feeds WHERE lang=? and type=1";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
		Cursor cursor = null;
		DatabaseHandler db = null;
		try
		{

			db = DatabaseHandler.getInstance(getContext()).open();
			cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
			if (cursor.getCount() == 0)
			{
				params.set(0, ApplicationContext.getContentLang());
				cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
			}
			if (cursor != null && cursor.getCount() != 0)
			{
				cursor.moveToFirst();
			}
			for (int i = 0; i < cursor.getCount(); i++)
			{
				feeds.add(this.initWithContentValues(Toolkit.convertToContentValues(cursor)));
				cursor.moveToNext();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return feeds;
	}

	public CharSequence[] getRSSLangStringArray()
	{
		DatabaseHandler db = null;
		Cursor cursor = null;
		// GROUP BY lang yields one row per distinct language, so two feeds in the same language
		// give one entry.
		String sql = "SELECT lang FROM rss_feeds GROUP BY lang";
		// Stays null when the table is empty or the query fails, so callers get null rather than
		// an empty array.
		CharSequence[] data = null;
		try
		{
			db = DatabaseHandler.getInstance(getContext()).open();
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() != 0)
			{
				data = new CharSequence[cursor.getCount()];
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++)
				{
					// Looks the column up by name so the index does not depend on the select
					// list's order.
					data[i] = cursor.getString(cursor.getColumnIndex("lang"));
					cursor.moveToNext();

				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return data;
	}

	@Override
	public Rss_feeds initWithContentValues(ContentValues contentValues)
	{
		Rss_feeds bean = new Rss_feeds();

		// Each getter is passed a default of 0 or the empty string, the value the bean gets for
		// that field when the key cannot be read as needed.
		bean.setRss_feed_id(ContentValuesHelper.getAsInteger(contentValues, "rss_feed_id", 0));
		bean.setProject_id(ContentValuesHelper.getAsInteger(contentValues, "project_id", 0));
		bean.setLang(ContentValuesHelper.getAsString(contentValues, "lang", ""));
		bean.setTitle(ContentValuesHelper.getAsString(contentValues, "title", ""));
		bean.setUrl(ContentValuesHelper.getAsString(contentValues, "url", ""));
		bean.setType(ContentValuesHelper.getAsInteger(contentValues, "type", 0));
		return bean;
	}

	/**
	 * Returns only the URL of the first row matching id and language, with a second attempt in the
	 * content language, or null if neither matches or the query fails.
	 */
	public String getUrlById(int id, String lang)
	{
		ArrayList<String> params = new ArrayList<String>();
		params.add(Integer.toString(id));
		params.add(lang);
		String sql = "SELECT * FROM rss_feeds WHERE rss_feed_id=? AND lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
		Cursor cursor = null;
		DatabaseHandler db = null;
		try
		{
			db = DatabaseHandler.getInstance(getContext()).open();
			cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
			if (cursor.getCount() == 0)
			{
				// Index 1 is the language parameter; the id at index 0 is kept for the retry.
				params.set(1, ApplicationContext.getContentLang());
				cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
			}
			if (cursor != null)
			{
				if (cursor.getCount() != 0)
				{
					cursor.moveToFirst();
					Rss_feeds rss_feeds = this.initWithContentValues(Toolkit.convertToContentValues(cursor));
					cursor.close();
					return rss_feeds.getUrl();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * Exact lookup by the id and language pair with no language fallback; null means no such row
	 * or a failed query.
	 */
	public Rss_feeds selectByPriKey(int id, String lang)
	{
		ArrayList<String> params = new ArrayList<String>();
		params.add(Integer.toString(id));
		params.add(lang);
		String sql = "SELECT * FROM rss_feeds WHERE rss_feed_id=? AND lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
		Rss_feeds bean = null;
		Cursor cursor = null;
		DatabaseHandler db = null;
		try
		{

			db = DatabaseHandler.getInstance(getContext()).open();
			cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
			if (cursor != null && cursor.getCount() != 0)
			{

				cursor.moveToFirst();
				bean = this.initWithContentValues(Toolkit.convertToContentValues(cursor));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null) cursor.close();
		}
		return bean;
	}

	public Rss_feeds selectByTypeAndLang(int type, String lang)
	{
		ArrayList<String> params = new ArrayList<String>();
		params.add(Integer.toString(type));
		params.add(lang);
		// Starts as an empty bean, so with no matching row the caller gets a bean with unset
		// fields rather than null; null comes back only after an exception.
		Rss_feeds bean = new Rss_feeds();
		String sql = "SELECT * FROM rss_feeds WHERE type=? AND lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
		Cursor cursor = null;
		DatabaseHandler db = null;
		try
		{

			db = DatabaseHandler.getInstance(getContext()).open();
			cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
			if (cursor != null && cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				bean = this.initWithContentValues(Toolkit.convertToContentValues(cursor));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			bean = null;
		}
		finally
		{
			if (cursor != null) cursor.close();
			// Unlike most methods here, this one also closes the DatabaseHandler after the query.
			if (db != null) db.close();
		}
		return bean;
	}

	/**
	 * Returns every row of the given type and language, or an empty list; there is no fallback
	 * language.
	 */
	public ArrayList<Rss_feeds> selectAllByTypeAndLang(int type, String lang)
	{
		ArrayList<String> params = new ArrayList<String>();
		params.add(Integer.toString(type));
		params.add(lang);
		ArrayList<Rss_feeds> bean = new ArrayList<Rss_feeds>();
		String sql = "SELECT * FROM rss_feeds WHERE type=? AND lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
		Cursor cursor = null;
		DatabaseHandler db = null;
		try
		{

			db = DatabaseHandler.getInstance(getContext()).open();
			cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
			if (cursor != null && cursor.getCount() != 0)
			{
				// Walks with isAfterLast instead of a counter, stopping after the last row.
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
				{
					bean.add(this.initWithContentValues(Toolkit.convertToContentValues(cursor)));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return bean;
	}

	/**
	 * Finds the feed linked to a content row via content.rss_link and returns its URL, trying the
	 * content language if the given language has no match.
	 */
	public String getUrlByContentId(int content_id, String lang)
	{
		ArrayList<String> params = new ArrayList<String>();
		params.add(Integer.toString(content_id));
		params.add(lang);
		// Only the url column is selected, so the bean built from it has the other fields filled
		// from initWithContentValues defaults; only getUrl is read.
		String sql = "SELECT url FROM rss_feeds AS r JOIN content AS c ON r.rss_feed_id=c.rss_link WHERE c.id=? AND r.lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
		Cursor cursor = null;
		DatabaseHandler db = null;
		try
		{

			db = DatabaseHandler.getInstance(getContext()).open();
			cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
			if (cursor.getCount() == 0)
			{
				params.set(1, ApplicationContext.getContentLang());
				cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
			}
			if (cursor != null && cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				Rss_feeds rss_feeds = this.initWithContentValues(Toolkit.convertToContentValues(cursor));
				cursor.close();
				// Closing here and again in finally both act on the same cursor.
				return rss_feeds.getUrl();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/**
	 * Returns every feed in all languages, or an empty list when the table is empty or the query
	 * throws.
	 */
	public ArrayList<Rss_feeds> selectAllRssFeed()
	{
		ArrayList<Rss_feeds> rrsFeeds = new ArrayList<Rss_feeds>();
		String sql = "SELECT * FROM rss_feeds";
		Log.d("SQL", sql);
		Cursor cursor = null;
		DatabaseHandler db;
		try
		{

			db = DatabaseHandler.getInstance(getContext()).open();
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					rrsFeeds.add(this.initWithContentValues(Toolkit.convertToContentValues(cursor)));
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null) cursor.close();
		}

		// Logs each loaded feed's language under the tag RSS, after the cursor is already closed.
		for (Rss_feeds rss_feeds : rrsFeeds)
		{
			Log.d("RSS", rss_feeds.getLang());
		}

		return rrsFeeds;
	}

	/**
	 * Same join as getUrlByContentId but selects all columns and returns the whole bean, or null
	 * when neither language matches.
	 */
	public Rss_feeds getRssFeedByContentId(int content_id, String lang)
	{
		ArrayList<String> params = new ArrayList<String>();
		params.add(Integer.toString(content_id));
		params.add(lang);
		// The joined row also carries the content table's columns; initWithContentValues reads
		// only the six feed keys it knows.
		String sql = "SELECT * FROM rss_feeds AS r JOIN content AS c ON r.rss_feed_id=c.rss_link WHERE c.id=? AND r.lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
		Cursor cursor = null;
		DatabaseHandler db = null;
		Rss_feeds feed = null;
		try
		{

			db = DatabaseHandler.getInstance(getContext()).open();
			cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
			if (cursor.getCount() == 0)
			{
				params.set(1, ApplicationContext.getContentLang());
				cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
			}
			if (cursor != null && cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				feed = initWithContentValues(Toolkit.convertToContentValues(cursor));
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return feed;

	}

	/**
	 * Writes each bean as a row, replacing any row that clashes on a unique or primary key, so
	 * reloading the same feed updates it instead of failing.
	 */
	public void insertAll(List<Rss_feeds> rss_feeds)
	{
		DatabaseHandler db;
		try
		{
			// Unlike the query methods, this takes the handler without calling open() before using
			// getDb.
			db = DatabaseHandler.getInstance(getContext());
			int step = 1;
			for (Rss_feeds bean : rss_feeds)
			{
				db.getDb().insertWithOnConflict(mTableName, null, this.getContentValues(bean), SQLiteDatabase.CONFLICT_REPLACE);
				// Reports a running count after each insert, so three feeds send 1, 2 and 3; a
				// failure stops the loop and leaves earlier rows in place.
				Conn.sendProgress(step++);
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every row in every language; it opens the handler with the global application
	 * context rather than this DAO's context.
	 */
	public void empty()
	{
		DatabaseHandler db;
		try
		{
			String sql = "DELETE FROM " + mTableName;
			db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			db.execSQL(sql);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same statement and effect as empty.
	 */
	public void clear()
	{
		DatabaseHandler db;
		try
		{
			String sql = "DELETE FROM " + mTableName;
			db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			db.execSQL(sql);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
