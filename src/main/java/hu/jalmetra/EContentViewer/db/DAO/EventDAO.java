/*
 * Reads and writes event rows in the SQLite "events" table, turning each row into an Event bean
 * and back. The class is a lazily created singleton bound to the application context, so one
 * instance is shared by callers. Every query method follows the same path: it opens the shared
 * DatabaseHandler, runs a raw query, copies each cursor row into ContentValues with
 * Toolkit.convertToContentValues, and builds an Event through initWithContentValues, closing the
 * cursor in a finally block. Most list queries return null both when nothing matches and when the
 * query throws. Bulk loading goes through insertAll, clear, clearIndices and addIndices, and old
 * instance rows are purged by delegating to EventInstanceDAO.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.io.IOException;
import java.util.ArrayList;

public class EventDAO extends DAOBase<Event> {

	/**
	 * Shared instance returned by getInstance; created on first call and kept for the life of the
	 * process.
	 */
	private static EventDAO instance;
	
	/**
	 * Base text used only to build the log line in delete; the actual delete goes through the
	 * database delete call with a WHERE clause.
	 */
	public static final String DELETE_ALL = "DELETE FROM events";
	public static final String TAG = "EventDAO";

	/**
	 * The application context is stored rather than the caller's context, so the singleton does
	 * not hold on to an Activity passed in here.
	 */
	public static EventDAO getInstance(Context context) {
		if (instance == null) {
			instance = new EventDAO(context.getApplicationContext());
		}
		return instance;
	}
	
	public EventDAO(Context context) {
		super(context);
		// Every query and write below that uses mTableName targets this table; some queries name
		// "events" directly instead.
		mTableName = "events";
	}
	
	@Override
	public Boolean delete(int eventId) {
		ArrayList<String> params = new ArrayList<String>();
		params.add(Integer.toString(eventId));
		Log.d("EventDAO", Toolkit.getSqlForLogging(DELETE_ALL + " WHERE event_id=?", params));
		DatabaseHandler dh = null;
		try {
			dh = DatabaseHandler.getInstance(getContext()).open();
			// The delete runs inside a transaction that is marked successful only after the delete
			// call returns; endTransaction in finally closes it on every path.
			dh.beginTransaction();
			dh.getDb().delete(mTableName, "event_id=?", params.toArray(new String[params.size()]));
			dh.setTransactionSuccessful();
		} catch (SQLException se) {
			se.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			return false;
		} finally {
			if (dh != null) {
				dh.endTransaction();
			}
		}	
		return true;
	}

    /**
     * Delegates entirely to EventInstanceDAO and returns its result; nothing in the events table
     * itself is touched here.
     */
    public boolean deleteOldEvents() {
        EventInstanceDAO eventInstanceDAO = EventInstanceDAO.getInstance(getContext());
        return eventInstanceDAO.deleteOldEvents();
    }

	@Override
	public ContentValues getContentValues(Event event) {
		ContentValues cv = new ContentValues();
		cv.put("event_id", event.getEventId());
		cv.put("lang", event.getLang());
		cv.put("project_id", event.getProjectId());
		cv.put("content_id", event.getContentId());
		cv.put("gps_coordinate_id", event.getGpsCoordinateId());
		cv.put("title", event.getTitle());
		cv.put("location", event.getLocation());
		cv.put("listimage_id", event.getListimageId());
		cv.put("pageimage_id", event.getPageimageId());
		cv.put("description", event.getDescription());
		cv.put("url", event.getUrl());
		cv.put("timezone", event.getTimezone());
		// Latitude and longitude go into the short column names lat and lng, which
		// getEventLocation also selects.
		cv.put("lat", event.getLatitude());
		cv.put("lng", event.getLongitude());
		
		return cv;
	}

	@Override
	public Event initWithContentValues(ContentValues contentValues) {
		Event event = new Event(
			ContentValuesHelper.getAsInteger(contentValues, "event_id", 0),
			ContentValuesHelper.getAsString(contentValues, "lang", ""),
			ContentValuesHelper.getAsInteger(contentValues, "project_id", 0),
			ContentValuesHelper.getAsInteger(contentValues, "content_id", 0),
			ContentValuesHelper.getAsInteger(contentValues, "gps_coordinate_id", 0),
			ContentValuesHelper.getAsString(contentValues, "title", ""),
			ContentValuesHelper.getAsString(contentValues, "location", ""),
			ContentValuesHelper.getAsInteger(contentValues, "listimage_id", 0),
			ContentValuesHelper.getAsInteger(contentValues, "pageimage_id", 0),
			ContentValuesHelper.getAsString(contentValues, "description", ""),
			ContentValuesHelper.getAsString(contentValues, "url", ""),
			ContentValuesHelper.getAsString(contentValues, "timezone", ""));

		// Coordinates are set after construction because the Event constructor used here takes no
		// latitude or longitude.
		event.setLatitude(ContentValuesHelper.getAsDouble(contentValues, "lat", 0.0));
		event.setLongitude(ContentValuesHelper.getAsDouble(contentValues, "lng", 0.0));
		
		return event;
	}

	@Override
	@Deprecated
	public Event selectById(int id) {
		return null;
	}

	/**
	 * Returns the first row matching both event_id and lang, null when none matches or the query
	 * fails.
	 */
	public Event selectByPriKey(int eventId, String lang) {
		ArrayList<String> params = new ArrayList<String>();
		params.add(Integer.toString(eventId));
		params.add(lang);
		Log.d("EventDAO", "selectByPriKey: " + Integer.toString(eventId) + " " + lang);
		String sql = "SELECT * FROM " + mTableName + " WHERE event_id=? AND lang=?";
		Log.d("EventDAO", Toolkit.getSqlForLogging(sql, params));
		Cursor c = null;
		try {
			DatabaseHandler dh = DatabaseHandler.getInstance(getContext()).open();
			c = dh.rawQuery(sql, params.toArray(new String[params.size()]));

			// getCount is checked before moveToFirst so an empty result returns null instead of
			// reading from a cursor with no row.
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				ContentValues contentValues = Toolkit.convertToContentValues(c);
                Event event = initWithContentValues(contentValues);
                return event;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();		
			Log.e("EventDAO", e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return null;
	}
	
	/**
	 * Looks up an event by its content_id in one language; only the first matching row is used if
	 * several exist.
	 */
	public Event selectByContentIdAndLang(int contentId, String lang) {
		ArrayList<String> params = new ArrayList<String>();
		params.add(Integer.toString(contentId));
        params.add(lang);
		String sql = "SELECT * FROM " + mTableName + " WHERE content_id=? AND lang=?";
		Log.d("EventDAO", Toolkit.getSqlForLogging(sql, params));
		Cursor c = null;
		try {
			DatabaseHandler dh = DatabaseHandler.getInstance(getContext()).open();
			c = dh.rawQuery(sql, params.toArray(new String[params.size()]));

			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				ContentValues contentValues = Toolkit.convertToContentValues(c);
				Event event = initWithContentValues(contentValues);
				return event;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();		
			Log.e("EventDAO", e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return null;
	}

	public Event selectByEventInstanceIdAndLang(int eventInstanceId, String lang) {
		// The instance id is written straight into the SQL text while lang is bound as a
		// parameter; lang is unqualified, so it refers to the lang column of the join.
		String sql = "SELECT * FROM events, event_instances " +
				"WHERE events.event_id=event_instances.event_id AND lang=? AND event_instances.event_instance_id=" + eventInstanceId;
		Log.d("EventDAO", sql);
		Cursor c = null;
		try {
			DatabaseHandler dh = DatabaseHandler.getInstance(getContext()).open();
			// The single bound argument fills the one placeholder for lang.
			c = dh.rawQuery(sql, new String[] { lang });

			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				ContentValues contentValues = Toolkit.convertToContentValues(c);
				Event event = initWithContentValues(contentValues);
				return event;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();		
			Log.e("EventDAO", e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return null;
	}
	
    /**
     * Returns every event in the given language, or null rather than an empty list when there are
     * none, so callers must check for null.
     */
    public ArrayList<Event> selectAllEvents(String lang) {
        ArrayList<String> params = new ArrayList<String>();
        params.add(lang);
        String sql = "SELECT * FROM " + mTableName + " WHERE lang=?";
        Cursor c = null;
        try {
            DatabaseHandler dh = DatabaseHandler.getInstance(getContext()).open();
            c = dh.rawQuery(sql, params.toArray(new String[params.size()]));

            if (c != null && c.getCount() != 0) {
                ArrayList<Event> result = new ArrayList<Event>();
                // A fresh cursor sits before the first row, so moveToNext on the first pass lands
                // on row one and the loop visits each row exactly once.
                while (c.moveToNext()) {
                    ContentValues contentValues = Toolkit.convertToContentValues(c);
                    Event event = initWithContentValues(contentValues);
                    result.add(event);
                }
                return result;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

	/**
	 * Same filter as selectAllEvents but reads only event_id, avoiding the full row conversion.
	 */
	public ArrayList<Integer> selectAllEventIds(String lang) {
		ArrayList<String> params = new ArrayList<String>();
		params.add(lang);
		String sql = "SELECT event_id FROM " + mTableName + " WHERE lang=?";
		Cursor c = null;
		try {
			DatabaseHandler dh = DatabaseHandler.getInstance(getContext()).open();
			c = dh.rawQuery(sql, params.toArray(new String[params.size()]));

			if (c != null && c.getCount() != 0) {
				ArrayList<Integer> result = new ArrayList<Integer>();
				while (c.moveToNext()) {
					int eventId = c.getInt(c.getColumnIndex("event_id"));
					result.add(eventId);
				}
				return result;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return null;
	}

    /**
     * Highlighting here comes from the eventToCategory link table, whereas
     * selectHighlightedEventIds reads the highlighted flag in eventParams.
     */
    public ArrayList<Event> selectHighlightedEvents(String lang) {
        ArrayList<String> params = new ArrayList<String>();
        params.add(lang);

        Long timestamp = System.currentTimeMillis();
        // category 100 marks highlighted events
        String sql = "SELECT DISTINCT events.* FROM events " +
                "INNER JOIN eventToCategory ON events.event_id = eventToCategory.eventId " +
                "WHERE eventToCategory.categoryId = 100" +
                " AND events.lang = ?";

        Cursor c = null;
        try {
            DatabaseHandler dh = DatabaseHandler.getInstance(getContext()).open();
            c = dh.rawQuery(sql, params.toArray(new String[params.size()]));

            if (c != null && c.getCount() != 0) {
                ArrayList<Event> result = new ArrayList<Event>();
                while (c.moveToNext()) {
                    ContentValues contentValues = Toolkit.convertToContentValues(c);
                    Event event = initWithContentValues(contentValues);
                    result.add(event);
                }
                return result;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

	/**
	 * Picks event ids whose eventParams row has highlighted equal to 1, joined on events.event_id
	 * = eventParams.eventId.
	 */
	public ArrayList<Integer> selectHighlightedEventIds(String lang) {
		ArrayList<String> params = new ArrayList<String>();
		params.add(lang);
		String sql = "SELECT events.event_id FROM events, eventParams WHERE events.lang=? AND eventParams.highlighted= 1 AND events.event_id=eventParams.eventId";
		Cursor c = null;
		try {
			DatabaseHandler dh = DatabaseHandler.getInstance(getContext()).open();
			c = dh.rawQuery(sql, params.toArray(new String[params.size()]));

			if (c != null && c.getCount() != 0) {
				ArrayList<Integer> result = new ArrayList<Integer>();
				while (c.moveToNext()) {
					int eventId = c.getInt(c.getColumnIndex("event_id"));
					result.add(eventId);
				}
				return result;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return null;
	}

    /**
     * An event qualifies only while now lies strictly between validFrom and validTo, both compared
     * against the current time in milliseconds; an event whose validTo equals now is already
     * excluded.
     */
    public ArrayList<Event> selectValidHighlightedEvents(String lang) {
        Long timestamp = System.currentTimeMillis(); // UNIX idő
        ArrayList<String> params = new ArrayList<String>();
        params.add(lang);
        String sql = "SELECT events.* FROM events, eventParams WHERE events.lang=? AND eventParams.highlighted= 1 AND eventParams.validFrom < " + timestamp + " AND eventParams.validTo > " + timestamp + " AND events.event_id=eventParams.eventId";
        Cursor c = null;
        try {
            DatabaseHandler dh = DatabaseHandler.getInstance(getContext()).open();
            c = dh.rawQuery(sql, params.toArray(new String[params.size()]));

            if (c != null && c.getCount() != 0) {
                ArrayList<Event> result = new ArrayList<Event>();
                while (c.moveToNext()) {
                    ContentValues contentValues = Toolkit.convertToContentValues(c);
                    Event event = initWithContentValues(contentValues);
                    result.add(event);
                }
                return result;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    /**
     * Id-only counterpart of selectValidHighlightedEvents, with the same language, highlight and
     * validity-window filters.
     */
    public ArrayList<Integer> selectValidHighlightedEventIds(String lang) {
        Long timestamp = System.currentTimeMillis(); // UNIX idő
        ArrayList<String> params = new ArrayList<String>();
        params.add(lang);
        String sql = "SELECT events.event_id FROM events, eventParams WHERE events.lang=? AND eventParams.highlighted= 1 AND eventParams.validFrom < " + timestamp + " AND eventParams.validTo > " + timestamp + " AND events.event_id=eventParams.eventId";;
        Cursor c = null;
        try {
            DatabaseHandler dh = DatabaseHandler.getInstance(getContext()).open();
            c = dh.rawQuery(sql, params.toArray(new String[params.size()]));

            if (c != null && c.getCount() != 0) {
                ArrayList<Integer> result = new ArrayList<Integer>();
                while (c.moveToNext()) {
                    int eventId = c.getInt(c.getColumnIndex("event_id"));
                    result.add(eventId);
                }
                return result;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    /**
     * Contest events are those whose contestUrl is not the literal text 'null'; a SQL NULL
     * contestUrl also fails the != comparison and is left out.
     */
    public ArrayList<Integer> selectValidContestEventIds(String lang) {
        Long timestamp = System.currentTimeMillis(); // UNIX idő
        ArrayList<String> params = new ArrayList<String>();
        params.add(lang);
        String sql = "SELECT events.event_id FROM events, eventParams WHERE events.lang=? AND eventParams.contestUrl != 'null' AND eventParams.validFrom < " + timestamp +
                " AND eventParams.validTo > " + timestamp + " AND events.event_id=eventParams.eventId";
        Cursor c = null;
        try {
            DatabaseHandler dh = DatabaseHandler.getInstance(getContext()).open();
            c = dh.rawQuery(sql, params.toArray(new String[params.size()]));

            if (c != null && c.getCount() != 0) {
                ArrayList<Integer> result = new ArrayList<Integer>();
                while (c.moveToNext()) {
                    int eventId = c.getInt(c.getColumnIndex("event_id"));
                    result.add(eventId);
                }
                return result;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    /**
     * Full-row counterpart of selectValidContestEventIds, returning Event beans built from the
     * events columns only.
     */
    public ArrayList<Event> selectValidContestEvents(String lang) {
        Long timestamp = System.currentTimeMillis(); // UNIX idő
        ArrayList<String> params = new ArrayList<String>();
        params.add(lang);
        String sql = "SELECT events.* FROM events, eventParams WHERE events.lang=? AND eventParams.contestUrl != 'null' AND eventParams.validFrom < " + timestamp +
                " AND eventParams.validTo > " + timestamp + " AND events.event_id=eventParams.eventId";
        Cursor c = null;
        try {
            DatabaseHandler dh = DatabaseHandler.getInstance(getContext()).open();
            c = dh.rawQuery(sql, params.toArray(new String[params.size()]));

            if (c != null && c.getCount() != 0) {
                ArrayList<Event> result = new ArrayList<Event>();
                while (c.moveToNext()) {
                    ContentValues contentValues = Toolkit.convertToContentValues(c);
                    Event event = initWithContentValues(contentValues);
                    result.add(event);
                }
                return result;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

	/**
	 * Returns one Event per future instance, ordered by start, so an event with three upcoming
	 * instances appears three times in the list.
	 */
	public ArrayList<Event> selectEventsFromNow(String lang) {
		ArrayList<String> params = new ArrayList<String>();
		params.add(lang);
        // Start times are compared in seconds since the epoch, so the millisecond clock is divided
        // by 1000 before binding.
        long timestamp = System.currentTimeMillis()/1000;
        params.add("" + timestamp);
		// lat and lng are not selected, so the resulting Events carry 0.0 coordinates; start is
		// selected for ordering but initWithContentValues does not read it.
		String sql = "SELECT events.event_id, lang, project_id, content_id, gps_coordinate_id, title, location, listimage_id, pageimage_id, description, url, timezone, start " +
				"FROM events, event_instances WHERE events.event_id=event_instances.event_id AND lang=event_lang AND lang=? AND start>? ORDER BY start ASC";
		Cursor c = null;
		try {
			DatabaseHandler dh = DatabaseHandler.getInstance(getContext()).open();
			c = dh.rawQuery(sql, params.toArray(new String[params.size()]));

			if (c != null && c.getCount() != 0) {
				ArrayList<Event> result = new ArrayList<Event>();
				while (c.moveToNext()) {
					ContentValues contentValues = Toolkit.convertToContentValues(c);
					Event event = initWithContentValues(contentValues);
					result.add(event);
				}
				return result;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();		
			Log.e(TAG, e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return null;		
	}

    /**
     * Returns {earliest start, latest end} across all instances of the event, or null if the query
     * throws.
     */
    public long[] getEventStartEnd(int eventId) {
        long[] result = new long[2];
        // The aggregate query yields one row; the array starts as {0, 0}, which is what comes back
        // when the cursor is empty.
        String sql = String.format("SELECT min(start), max(end) FROM event_instances WHERE event_id=%s", eventId);
        Cursor c = null;
        try {
            DatabaseHandler dh = DatabaseHandler.getInstance(getContext()).open();
            c = dh.rawQuery(sql, null);

            if (c != null && c.getCount() != 0) {
                while (c.moveToNext()) {
                    long startTimestamp= c.getLong(0);
                    long endTimestamp= c.getLong(1);
                    result[0] = startTimestamp;
                    result[1] = endTimestamp;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Returns {lat, lng} for the event id; when several language rows share the id, the loop
     * overwrites the array and the last row read wins.
     */
    public double[] getEventLocation(int eventId) {
        double[] result = new double[2];
        String sql = String.format("SELECT lat, lng FROM events WHERE event_id=%s", eventId);
        Cursor c = null;
        try {
            DatabaseHandler dh = DatabaseHandler.getInstance(getContext()).open();
            c = dh.rawQuery(sql, null);

            if (c != null && c.getCount() != 0) {
                while (c.moveToNext()) {
                    double lat = c.getDouble(0);
                    double lng = c.getDouble(1);
                    result[0] = lat;
                    result[1] = lng;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Returns content_id values, not event ids, for titles containing the search text in the given
     * language; an empty list means no match and null means the query failed.
     */
    public ArrayList<Integer> searchInTitle(String search, String lang) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        ArrayList<String> params = new ArrayList<String>();
        // The search text is wrapped in % wildcards, so "jazz" becomes "%jazz%" and matches it
        // anywhere in the title.
        params.add("%" + search + "%");
        params.add(lang);
        String sql = "SELECT content_id FROM events WHERE title LIKE ? AND lang=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        Cursor c = null;
        try {
            DatabaseHandler dh = DatabaseHandler.getInstance(getContext()).open();
            c = dh.rawQuery(sql, params.toArray(new String[params.size()]));

            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    int contentId = c.getInt(0);
                    result.add(contentId);
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

	/**
	 * Inserts each event as a new row, with no transaction and no open() call here before getDb(),
	 * and reports progress after every insert.
	 */
	public void insertAll(ArrayList<Event> events) {
		try {
			DatabaseHandler dh = DatabaseHandler.getInstance(getContext());

			// The counter starts at 1 so the value sent after the nth insert is n, giving the
			// count of rows written so far.
			int ii = 1;
			for (Event event : events) {
				ContentValues cv = getContentValues(event);
				dh.getDb().insert(mTableName, null, cv);				

				// Progress is sent even when insert returns without adding a row, because the
				// return value of insert is not checked.
				Conn.sendProgress(ii);
				ii++;
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Empties the table by running a DELETE with no WHERE clause; it uses the global application
	 * context rather than the one stored by the constructor.
	 */
	public void clear() {
		try {
			DatabaseHandler dh = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			dh.execSQL("DELETE FROM " + mTableName);
		} catch (SQLException se) {
			se.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The five DROP statements share one try block, so the first one that fails stops the rest
	 * from running.
	 */
	public void clearIndices() {
		try {
			DatabaseHandler dh = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			dh.execSQL("DROP INDEX events_idx1");
		    dh.execSQL("DROP INDEX events_idx2");
		    dh.execSQL("DROP INDEX events_idx3");
		    dh.execSQL("DROP INDEX events_idx4");
		    dh.execSQL("DROP INDEX events_idx5");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the five events indexes in order; like clearIndices, a failure at any statement
	 * skips the ones after it.
	 */
	public void addIndices() {
		try {
			DatabaseHandler dh = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			dh.execSQL("CREATE INDEX events_idx1 ON events (event_id, lang)");
		    dh.execSQL("CREATE INDEX events_idx2 ON events (content_id)");
		    dh.execSQL("CREATE INDEX events_idx3 ON events (content_id, lang)");
		    // These last two indexes include page_category, a column that getContentValues never
		    // writes.
		    dh.execSQL("CREATE INDEX events_idx4 ON events (event_id, lang, content_id, page_category)");
		    dh.execSQL("CREATE INDEX events_idx5 ON events ( content_id, lang,  page_category)");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
