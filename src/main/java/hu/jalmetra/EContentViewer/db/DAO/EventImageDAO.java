/*
 * Stores the images attached to events, one row per event and image URL, with an optional local
 * path, name and description. Rows are written in bulk with insertAll, read back per event with
 * selectImagesOfEvent, and removed all at once with clear. Errors are printed and swallowed, like
 * in the sibling DAOs.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * Event Image DAO object extends DAOBase class
 *
 */

public class EventImageDAO extends DAOBase<EventImage> {

	/**
	 * The key (eventId, url) keeps one row per image URL for each event; insert returns -1 for a
	 * repeated pair. The description column has no declared type.
	 */
	public static final String CREATE_EVENT_IMAGE_TABLE =
			"CREATE TABLE IF NOT EXISTS eventImage (eventId text,url text,path text,name text,description," + //
					"PRIMARY KEY(eventId, url))";

	/**
	 * Adds path to an eventImage table that lacks it. On a table built from
	 * CREATE_EVENT_IMAGE_TABLE, which already has path, SQLite fails with a duplicate column
	 * error.
	 */
	public static final String ADD_PATH_COLUMN = "ALTER TABLE eventImage ADD path text";

	public static final String DELETE_ALL = "DELETE FROM eventImage";

	private static EventImageDAO instance;

	public EventImageDAO(Context context) {
		super(context);
		mTableName = "eventImage";
	}

	public static EventImageDAO getInstance(Context context) {
		if (instance == null) {
			instance = new EventImageDAO(context);
		}
		return instance;
	}

	/**
	 * Always returns null; images have no single integer key, so lookups go through
	 * selectImagesOfEvent.
	 */
	@Override
	public EventImage selectById(int id) {
		return null;
	}

	@Override
	public ContentValues getContentValues(EventImage image) {
		ContentValues cv = new ContentValues();
		cv.put("eventId", image.getEventId());
		cv.put("url", image.getUrl());
		cv.put("path", image.getPath());
		cv.put("name", image.getName());
		cv.put("description", image.getDescription());
		return cv;
	}

	@Override
	public EventImage initWithContentValues(ContentValues cv) {
		EventImage image = new EventImage();
		image.setEventId(cv.getAsString("eventId"));
		image.setUrl(cv.getAsString("url"));
		image.setPath(cv.getAsString("path"));
		image.setName(cv.getAsString("name"));
		image.setDescription(cv.getAsString("description"));
		return image;
	}

	/**
	 * Returns with all the images for a certain event
	 */
	public ArrayList<EventImage> selectImagesOfEvent(int eventId) {
		// Stays null when the event has no images or the query fails, unlike the sibling DAOs,
		// which return empty lists, so callers must check for null.
		ArrayList<EventImage> ret = null;
		// eventId is a text column compared with an integer literal. SQLite gives the literal the
		// column's text affinity, so event 42 matches a stored '42'.
		String selectQuery = "SELECT * FROM " + mTableName + " WHERE eventId = " + eventId;
		Cursor c = null;
		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, null);
			if (c != null && c.getCount() > 0) {
				ret = new ArrayList<>();
				while (c.moveToNext()) {
					EventImage tmp = new EventImage();
					tmp.setEventId(c.getString(c.getColumnIndex("eventId")));
					tmp.setUrl(c.getString(c.getColumnIndex("url")));
					tmp.setPath(c.getString(c.getColumnIndex("path")));
					tmp.setName(c.getString(c.getColumnIndex("name")));
					tmp.setDescription(c.getString(c.getColumnIndex("description")));
					ret.add(tmp);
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

		return ret;
	}

	/**
	 * Inserts an array of images into the database
	 */
	public void insertAll(ArrayList<EventImage> images) {
		try {
			// Unlike the other insertAll methods, this one leaves the database open after the
			// loop; a repeated (eventId, url) pair is skipped and the loop continues.
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			for (EventImage image : images) {
				dbHandler.getDb().insert(mTableName, null, getContentValues(image));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes all the event images from the database
	 */
	public void clear() {
		try {
			// Removes every image row for all events.
			DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open().execSQL(DELETE_ALL);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
