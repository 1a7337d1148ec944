/*
 * Keeps event categories in a local SQLite table, alongside a join table that links events to
 * categories. A single shared instance comes from getInstance. Each read opens the shared
 * DatabaseHandler, runs a raw query, turns cursor rows into EventCategory beans and always closes
 * the cursor in a finally block. Each insert goes through the handler's database, which is closed
 * afterwards. Exceptions are printed and swallowed, so callers see null, an empty list or an
 * unchanged table instead of an error.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * Event Category DAO object extends DAOBase class
 *
 */
public class EventCategoryDAO extends DAOBase<EventCategory> {

	/**
	 * The id column is the primary key, so inserting a category whose id already exists adds no
	 * row; SQLiteDatabase.insert reports the conflict by returning -1 rather than throwing.
	 */
	public static final String CREATE_EVENTCATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS eventCategory(\r\n" + //
			"id integer primary key not null,\r\n" + //
			"name text,\r\n" + //
			"slug text\r\n" + //
			")";

	/**
	 * The composite key allows each event and category pair only once; in this class the table is
	 * only read by selectCategoriesToEvent and emptied by clear.
	 */
	public static final String CREATE_EVENT_TO_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS eventToCategory(" +
			"eventId number, categoryId number, PRIMARY KEY(eventId, categoryId))";
	public static final String DELETE_ALL = "DELETE FROM eventCategory";
	public static final String DELETE_ALL_FROM_EVENT_TO_CATEGORY = "DELETE FROM eventToCategory";

	/**
	 * Created by the first getInstance call and reused by every later call.
	 */
	private static EventCategoryDAO instance;

	public EventCategoryDAO(Context context) {
		super(context);
		mTableName = "eventCategory";
	}

	/**
	 * The context argument is ignored and the application context is used instead, so the shared
	 * instance never holds on to a caller's context.
	 */
	public static EventCategoryDAO getInstance(Context context) {
		if (instance == null) {
			instance = new EventCategoryDAO(ApplicationContext.getAppContext());
		}
		return instance;

	}

	/**
	 * The keys must match the column names in CREATE_EVENTCATEGORY_TABLE, because insertCategory
	 * and insertAll pass this map straight to insert.
	 */
	@Override
	public ContentValues getContentValues(EventCategory cat) {
		ContentValues cv = new ContentValues();
		cv.put("id", cat.getId());
		cv.put("name", cat.getName());
		cv.put("slug", cat.getSlug());
		return cv;
	}

	/**
	 * Reverses getContentValues; id is read back as a string because the bean's setter takes one.
	 */
	@Override
	public EventCategory initWithContentValues(ContentValues cv) {
		EventCategory cat = new EventCategory();
		cat.setId(cv.getAsString("id"));
		cat.setName(cv.getAsString("name"));
		cat.setSlug(cv.getAsString("slug"));
		return cat;
	}

	@Override
	public EventCategory selectById(int id) {
		Cursor c = null;
		EventCategory ret = null;
		// The int is concatenated into the SQL, so the id can only be digits; for example, id 7
		// gives "WHERE id=7".
		String selectQuery = "SELECT * FROM " + mTableName + " WHERE id=" + id;
		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, null);
			// A fresh cursor sits before the first row, so moveToFirst is needed before reading;
			// null is returned when nothing matches or the query fails.
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				ret = initWithContentValues(Toolkit.convertToContentValues(c));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ret;
	}

	/**
	 * Returns with all event categories ordered by name
	 */
	public ArrayList<EventCategory> selectAll() {
		String selectQuery = "SELECT * FROM " + mTableName + " ORDER BY name ASC";
		Cursor c = null;
		ArrayList<EventCategory> list = new ArrayList<>();
		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, null);
			if (c != null && c.getCount() > 0) {
				// moveToNext moves from the start position onto row 0 on its first call, so no row
				// is skipped and an empty result leaves the list empty.
				while (c.moveToNext()) {
					EventCategory tmp = new EventCategory();
					tmp.setId(c.getString(c.getColumnIndex("id")));
					tmp.setName(c.getString(c.getColumnIndex("name")));
					tmp.setSlug(c.getString(c.getColumnIndex("slug")));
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

	/**
	 * Returns with all the event categories' identifiers
	 */
	public ArrayList<Integer> selectAllIds() {
		// Only the id column is fetched, and getInt converts each value for the Integer list.
		String selectQuery = "SELECT id FROM " + mTableName;
		Cursor c = null;
		ArrayList<Integer> list = new ArrayList<>();
		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, null);
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					list.add(c.getInt(c.getColumnIndex("id")));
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

	/**
	 * Returns with all the event categories for a certain event
	 */
	public ArrayList<EventCategory> selectCategoriesToEvent(int eventId) {
		ArrayList<EventCategory> list = new ArrayList<>();
		// SELECT * returns the columns of both tables; getColumnIndex("id") still finds the
		// category id, because eventToCategory has no id column of its own.
		String selectQuery = "SELECT * FROM eventCategory, eventToCategory WHERE eventCategory.id = eventToCategory.categoryId AND " + //
				"eventToCategory.eventId = " + eventId;
		Cursor c = null;
		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, null);
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					EventCategory tmp = new EventCategory();
					tmp.setId(c.getString(c.getColumnIndex("id")));
					tmp.setName(c.getString(c.getColumnIndex("name")));
					tmp.setSlug(c.getString(c.getColumnIndex("slug")));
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

	/**
	 * Inserts a category into the database
	 */
	public void insertCategory(EventCategory category) {
		try {
			// The database is closed right after the single insert.
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			dbHandler.getDb().insert(mTableName, null, getContentValues(category));
			dbHandler.getDb().close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts an array of categories into the database
	 */
	public void insertAll(ArrayList<EventCategory> cats) {

		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			// A duplicate id makes insert return -1 and the loop carries on. A null list throws a
			// NullPointerException, which the generic handler catches, and then the close is
			// skipped.
			for (EventCategory category : cats) {
				dbHandler.getDb().insert(mTableName, null, getContentValues(category));
			}
			dbHandler.getDb().close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes all event categories from the database
	 */
	public void clear() {
		try {

			// Categories are deleted first and then every event link, so no link rows are left
			// behind.
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			dbHandler.execSQL(DELETE_ALL);
			dbHandler.execSQL(DELETE_ALL_FROM_EVENT_TO_CATEGORY);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
