/*
 * Stores event instances and answers the calendar queries: all instances, selected ones, by day,
 * by page and by parent event. Writes map beans to columns with getContentValues, storing the
 * occasions as JSON. Reads go through selectList, which turns each cursor row into ContentValues
 * and then into a bean, or through selectIds for id lists. Project queries join events on both
 * event id and language, so an instance appears only with its event in the same language.
 * Millisecond times from callers are converted with toFWTime before they are compared with stored
 * values.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Data access for "event_instances": the dates of an event, one row per instance id and language.
 * start/end are in the framework's unit: milliseconds when getFWVersion() is "2", otherwise
 * seconds (the pages convert them the same way). An end of -1 means the instance has no end.
 * "selected" marks the user's own events.
 */
public class EventInstanceDAO extends DAOBase<EventInstance> {
	private static final String TAG = "EventInstanceDAO";

	private static EventInstanceDAO instance = null;

	/**
	 * Built once on the application context and shared from then on. Later calls ignore the
	 * context they pass.
	 */
	public static EventInstanceDAO getInstance(Context context) {
		if (instance == null) {
			instance = new EventInstanceDAO(context.getApplicationContext());
		}
		return instance;
	}

	public EventInstanceDAO(Context context) {
		super(context);
		mTableName = "event_instances";
	}

	@Override
	public ContentValues getContentValues(EventInstance ei) {
		ContentValues cv = new ContentValues();
		cv.put("event_instance_id", ei.getEventInstanceId());
		cv.put("event_id", ei.getEventId());
		cv.put("event_lang", ei.getEventLang());
		cv.put("start", ei.getStart());
		cv.put("end", ei.getEnd());
		cv.put("all_day", ei.getAllDay());
		cv.put("selected", ei.getSelected());
		cv.put("calendar_id", ei.getCalendarId());
		// The occasions go into one JSON text column. initWithContentValues reads it back as a
		// list of long arrays.
		cv.put("occasions", new Gson().toJson(ei.getOccasions()));
		return cv;
	}

	@Override
	public EventInstance initWithContentValues(ContentValues cv) {
		EventInstance ei = new EventInstance();
		ei.setEventInstanceId(ContentValuesHelper.getAsInteger(cv, "event_instance_id", 0));
		ei.setEventId(ContentValuesHelper.getAsString(cv, "event_id", "0"));
		ei.setEventLang(ContentValuesHelper.getAsString(cv, "event_lang", ""));
		ei.setStart(ContentValuesHelper.getAsLong(cv, "start", 0L));
		// A missing end reads as -1, the value for an instance without an end.
		ei.setEnd(ContentValuesHelper.getAsLong(cv, "end", -1L));
		ei.setAllDay(ContentValuesHelper.getAsInteger(cv, "all_day", 0));
		ei.setSelected(ContentValuesHelper.getAsInteger(cv, "selected", 0));
		ei.setCalendarId(ContentValuesHelper.getAsString(cv, "calendar_id", "0"));
		String occasions = ContentValuesHelper.getAsString(cv, "occasions", "");
		// An empty or missing occasions column leaves the bean with no occasions. Otherwise each
		// JSON element gives its first two numbers as one occasion.
		if (!Toolkit.isNullOrEmpty(occasions)) {
			List<long[]> list = new Gson().fromJson(occasions, new TypeToken<List<long[]>>(){}.getType());
			if (list != null) {
				for (long[] occasion : list) {
					ei.addOccasion(occasion[0], occasion[1]);
				}
			}
		}
		return ei;
	}

	@Override
	public EventInstance selectById(int id) {
		return getEventInstanceById(id);
	}

	/**
	 * The instance with this id, in the content language when it has a row in it. Null when none.
	 */
	public EventInstance getEventInstanceById(int id) {
		// event_lang=? is 1 for the content language and 0 for others, so DESC puts that row
		// first. When it is missing, LIMIT 1 falls back to a row in another language.
		ArrayList<EventInstance> ls = selectList("SELECT * FROM " + mTableName + " WHERE event_instance_id=? ORDER BY event_lang=? DESC LIMIT 1",
				Integer.toString(id), ApplicationContext.getContentLang());
		return ls.isEmpty() ? null : ls.get(0);
	}

	public EventInstance selectByIdAndLang(int id, String lang) {
		// No fallback here, unlike getEventInstanceById: an id with no row in lang gives null.
		ArrayList<EventInstance> ls = selectList("SELECT * FROM " + mTableName + " WHERE event_instance_id=? AND event_lang=?",
				Integer.toString(id), lang);
		return ls.isEmpty() ? null : ls.get(0);
	}

	public ArrayList<EventInstance> selectByEventID(int eventId, String lang) {
		return selectList("SELECT * FROM " + mTableName + " WHERE event_id=? AND event_lang=? ORDER BY start",
				Integer.toString(eventId), lang);
	}

	public ArrayList<Integer> selectIdsByEventID(int eventId, String lang) {
		return selectIds("SELECT event_instance_id FROM " + mTableName + " WHERE event_id=? AND event_lang=? ORDER BY start",
				Integer.toString(eventId), lang);
	}

	/**
	 * Ids of the instances of the events whose parent event (eventParams.parentId) is this one.
	 */
	public ArrayList<Integer> selectEventInstancesByParentId(int parentEventId) {
		// An instance can match through several eventParams rows. GROUP BY lists each id once, and
		// min(start) orders the groups by start.
		return selectIds("SELECT ei.event_instance_id FROM " + mTableName + " ei JOIN eventParams ep ON ep.eventId=ei.event_id"
				+ " WHERE ep.parentId=? GROUP BY ei.event_instance_id ORDER BY min(ei.start)", Integer.toString(parentEventId));
	}

	public ArrayList<EventInstance> getAllEvents(int projectId, String lang) {
		return selectList(projectEventsSql("") + " ORDER BY ei.start", Integer.toString(projectId), lang);
	}

	/**
	 * The instances the user picked ("my events").
	 */
	public ArrayList<EventInstance> getMyEvents(int projectId, String lang) {
		return selectList(projectEventsSql(" AND ei.selected=1") + " ORDER BY ei.start", Integer.toString(projectId), lang);
	}

	/**
	 * The instances that take place on the local calendar day containing day (milliseconds).
	 */
	public ArrayList<EventInstance> getDayEvents(int projectId, String lang, long day) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(day);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// from and to are the local midnights around day, converted to the stored unit. With a
		// version other than "2", a midnight at 86,400,000 ms gives from 86,400 and, on a day
		// without a clock change, to 172,800.
		long from = toFWTime(c.getTimeInMillis());
		c.add(Calendar.DAY_OF_MONTH, 1);
		long to = toFWTime(c.getTimeInMillis());
		// An instance counts when it starts before the next midnight and its later end point is at
		// or after this midnight, so multi-day events appear on each of their days. max(start,
		// end) turns an end of -1 into the start: start 90,000 with end -1 is kept for from
		// 86,400. The max() result has no column affinity, so its bound string is CAST in order to
		// compare as a number.
		return selectList(projectEventsSql(" AND ei.start<? AND max(ei.start, ei.end)>=CAST(? AS INTEGER)") + " ORDER BY ei.start",
				Integer.toString(projectId), lang, Long.toString(to), Long.toString(from));
	}

	public ArrayList<EventInstance> getContentEvents(int projectId, String lang, int contentId) {
		// The bound values follow the marker order: project and language from the base query, then
		// the page id.
		return selectList(projectEventsSql(" AND e.content_id=?") + " ORDER BY ei.start",
				Integer.toString(projectId), lang, Integer.toString(contentId));
	}

	public boolean checkIfCalendarEntryExistsByContentId(int contentId, String lang) {
		return !selectIds("SELECT ei.event_instance_id FROM " + mTableName + " ei JOIN events e ON e.event_id=ei.event_id AND e.lang=ei.event_lang"
				+ " WHERE e.content_id=? AND ei.event_lang=? LIMIT 1", Integer.toString(contentId), lang).isEmpty();
	}

	/**
	 * Writes the rows on the open handler, inside the caller's transaction, replacing rows with the
	 * same key.
	 */
	public void insertAll(ArrayList<EventInstance> list) {
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext());
			for (EventInstance ei : list) {
				// CONFLICT_REPLACE overwrites a row that has the same key instead of failing, so
				// the same list can be written again. The handler is not opened here. An exception
				// ends the loop at the failing row and is only logged.
				db.getDb().insertWithOnConflict(mTableName, null, getContentValues(ei), SQLiteDatabase.CONFLICT_REPLACE);
			}
		} catch (Exception e) {
			Log.e(TAG, "insertAll: " + e.getMessage());
		}
	}

	public void clear() {
		try {
			// Removes every instance in every language, selected ones included.
			DatabaseHandler.getInstance(getContext()).open().execSQL("DELETE FROM " + mTableName);
		} catch (Exception e) {
			Log.e(TAG, "clear: " + e.getMessage());
		}
	}

	/**
	 * Deletes the instances that are over (their end, or start when they have no end, is past).
	 */
	public boolean deleteOldEvents() {
		try {
			// Uses the same end-point rule as getDayEvents, so an instance without an end is
			// judged by its start. The cast makes max()'s result compare as a number. True means
			// only that nothing threw, even when n is 0.
			int n = DatabaseHandler.getInstance(getContext()).open().getDb().delete(mTableName, "max(start, end)<CAST(? AS INTEGER)",
					new String[] { Long.toString(toFWTime(System.currentTimeMillis())) });
			Log.d(TAG, "deleted old event instances: " + n);
		} catch (Exception e) {
			Log.e(TAG, "deleteOldEvents: " + e.getMessage());
			return false;
		}
		return true;
	}

	private static long toFWTime(long millis) {
		// Version "2" keeps milliseconds. Any other value, null included, divides by 1000 and
		// truncates: 90,500 ms becomes 90.
		return "2".equalsIgnoreCase(ApplicationContext.getFWVersion()) ? millis : millis / 1000;
	}

	private String projectEventsSql(String condition) {
		// condition is appended after the WHERE clause. It must therefore start with AND, and its
		// markers are bound after project and language.
		return "SELECT ei.* FROM " + mTableName + " ei JOIN events e ON e.event_id=ei.event_id AND e.lang=ei.event_lang"
				+ " WHERE e.project_id=? AND ei.event_lang=?" + condition;
	}

	/**
	 * A failing query is logged and returns the beans read before the failure, usually none.
	 */
	private ArrayList<EventInstance> selectList(String sql, String... params) {
		ArrayList<EventInstance> ls = new ArrayList<EventInstance>();
		Cursor cursor = null;
		Log.d(TAG, sql);
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, params);
			while (cursor != null && cursor.moveToNext()) {
				ls.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
			}
		} catch (Exception e) {
			Log.e(TAG, sql + ": " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ls;
	}

	private ArrayList<Integer> selectIds(String sql, String... params) {
		ArrayList<Integer> ls = new ArrayList<Integer>();
		Cursor cursor = null;
		Log.d(TAG, sql);
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, params);
			while (cursor != null && cursor.moveToNext()) {
				ls.add(cursor.getInt(0));
			}
		} catch (Exception e) {
			Log.e(TAG, sql + ": " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ls;
	}
}
