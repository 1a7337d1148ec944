/*
 * Stores events received as NativeEvent beans and reads them back, mostly as lists of ids.
 * insertAll splits each bean into several records: Event, EventInstance, EventParams and
 * EventImage lists go to their own DAO singletons, and eventToCategory rows are written directly,
 * all inside one transaction on the shared DatabaseHandler. getContentValues and
 * initWithContentValues map a bean to and from the flat nativeEvent columns, joining list fields
 * into delimited strings. The select methods build SQL over either the nativeEvent table or the
 * events, event_instances, eventParams and eventToCategory tables, and they catch exceptions
 * instead of throwing them.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Bean.NativeEvent;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Sets mTableName to nativeEvent, which selectById uses; the other queries name their tables in
 * the SQL text.
 */
public class NativeEventDAO extends DAOBase<NativeEvent> {
	/**
	 * For logging.
	 */
	public static final String TAG = "NativeEventDAO";

	/**
	 * Columns, needed to the db creation.
	 */
	public static final String CREATE_EVENTS_TABLE = "CREATE TABLE IF NOT EXISTS nativeEvent("
			+ "\r\n"
			+ "id text primary key not null,\r\n"
			+ "name text,\r\n"
			+ "type integer,\r\n"
			+ "language text,\r\n"
			+ "locationName text,\r\n"
			+ "locationDescription text,\r\n"
			+ "shortDescription text,\r\n"
			+ "longDescription text,\r\n"
			+ "dateFrom number,\r\n"
			+ "dateTo number,\r\n"
			+ "dateDescription text,\r\n"
			+ "city text,\r\n"
			+ "thumbnail text,\r\n"
			+ "params text,\r\n"
			+ "emails text,\r\n"
			+ "links text,\r\n"
			+ "phones text,\r\n"
			+ "youtubeUrls text,\r\n"
			+ "contributors text,\r\n"
			+ "organizers text,\r\n"
			+ "images text,\r\n"
			+ "parentId text,\r\n"
			+ "parentName text,\r\n"
			+ "locationId integer,\r\n"
			+ "postcode text,\r\n"
			+ "address text,\r\n"
			+ "latitude double,\r\n"
			+ "longitude double,\r\n"
			+ "homepageUrl text,\r\n"
			+ "facebookUrl text,\r\n"
			+ "googlePlusUrl text,\r\n"
			+ "twitterUrl text,\r\n"
			+ "pinterestUrl text,\r\n"
			+ "instagramUrl text,\r\n" + "slug text\r\n" + ")";

	/**
	 * Links an event id to each of its categories; the composite primary key allows each pair
	 * once, and selectIdsByParams and selectEventsByParams join on this table to filter by
	 * category.
	 */
	public static final String CREATE_EVENT_TO_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS eventToCategory ("
			+ "eventId text,"
			+ "categoryId text,"
			+ "PRIMARY KEY(eventId, categoryId))";

	/**
	 * Holds one row per image of an event, keyed by event id and url together, so two images of
	 * one event must differ in url; the description column has no declared type.
	 */
	public static final String CREATE_EVENT_IMAGE_TABLE = "CREATE TABLE IF NOT EXISTS eventImage ("
			+ "eventId text,"
			+ "url text,"
			+ "name text,"
			+ "description,"
			+ "PRIMARY KEY(eventId, url))";

	/**
	 * initWithContentValues uses LINK_DELIMITER to split the emails and youtubeUrls columns and
	 * PHONE_DELIMITER to split the phones column; both must match the separators that
	 * getContentValues writes.
	 */
	public static final String LINK_DELIMITER = " ";
	public static final String PHONE_DELIMITER = ",";
	public static final String LABEL_DELIMITER = "#";
	public static final String LABEL_LINK_DELIMITER = "*";

	/**
	 * Used by clear; with no WHERE clause every row is removed but the table itself stays.
	 */
	public static final String DELETE_ALL_FROM_NATIVEEVENT = "DELETE FROM nativeEvent";
	public static final String DELETE_ALL_FROM_EVENT_TO_CATEGORY = "DELETE FROM eventToCategory";

	/**
	 * Local singleton instance.
	 */
	private static NativeEventDAO instance;

	/**
	 * Create an instance.
	 * 
	 * @param context
	 *            Application context
	 */
	public NativeEventDAO(Context context) {
		// The table name is set after the super call, so selectById queries nativeEvent.
		super(context);
		mTableName = "nativeEvent";
	}

	/**
	 * Returns the singleton instance.
	 * 
	 * @param context
	 *            Application context
	 * @return Singleton instance
	 */
	public static NativeEventDAO getInstance(Context context) {
		// The first caller's context is kept in the instance; a context passed on a later call is
		// ignored.
		if (instance == null) {
			instance = new NativeEventDAO(context);
		}
		return instance;
	}

	/**
	 * Flattens a bean into one nativeEvent row keyed by column name; scalar getters are copied as
	 * returned, and the three list fields are joined into single strings.
	 */
	@Override
	public ContentValues getContentValues(NativeEvent bean) {
		ContentValues values = new ContentValues();
		values.put("id", bean.getId());
		values.put("name", bean.getName());
		values.put("type", bean.getType());
		values.put("language", bean.getLanguage());
		values.put("locationName", bean.getLocationName());
		values.put("locationDescription", bean.getLocationDescription());
		values.put("shortDescription", bean.getShortDescription());
		values.put("longDescription", bean.getLongDescription());
		values.put("dateFrom", bean.getDateFrom());
		values.put("dateTo", bean.getDateTo());
		values.put("dateDescription", bean.getDateDescription());
		values.put("city", bean.getCity());
		values.put("thumbnail", bean.getThumbnail());
		values.put("params", bean.getParams());

		// Emails are joined with a space, the same character as LINK_DELIMITER, so
		// initWithContentValues can split them back; a null list is stored as an empty string, not
		// null.
		StringBuilder sb = new StringBuilder();
		String delimiter = " ";
		if (bean.getEmails() != null) {
			for (String email : bean.getEmails()) {
				sb.append(email).append(delimiter);
			}
			// Drops the trailing delimiter: [a@x, b@y] builds "a@x b@y " and becomes "a@x b@y". If
			// the builder holds a single character, as with one empty address, nothing is removed
			// and the lone space is stored.
			if (sb.length() > 1) {
				sb.deleteCharAt(sb.length() - 1);
			}
		}
		values.put("emails", sb.toString());

		sb = new StringBuilder();
		// Phones use a comma so that numbers containing spaces stay whole: ["+1 555", "123"]
		// becomes "+1 555,123".
		delimiter = ",";
		if (bean.getPhoneNumbers() != null) {
			for (String phone : bean.getPhoneNumbers()) {
				sb.append(phone).append(delimiter);
			}
			if (sb.length() > 1) {
				sb.deleteCharAt(sb.length() - 1);
			}
		}
		values.put("phones", sb.toString());

		sb = new StringBuilder();
		// YouTube URLs use the space separator again and are parsed back with LINK_DELIMITER.
		delimiter = " ";
		if (bean.getYoutubeUrls() != null) {
			for (String youtubeUrl : bean.getYoutubeUrls()) {
				sb.append(youtubeUrl).append(delimiter);
			}
			if (sb.length() > 1) {
				sb.deleteCharAt(sb.length() - 1);
			}
		}
		values.put("youtubeUrls", sb.toString());

		values.put("parentId", bean.getParentId());
		values.put("parentName", bean.getParentName());
		values.put("locationId", bean.getLocationId());
		values.put("postcode", bean.getPostcode());
		values.put("address", bean.getAddress());
		values.put("latitude", bean.getLatitude());
		values.put("longitude", bean.getLongitude());
		values.put("homepageUrl", bean.getHomepageUrl());
		values.put("facebookUrl", bean.getFacebookUrl());
		values.put("googlePlusUrl", bean.getGooglePlusUrl());
		values.put("twitterUrl", bean.getTwitterUrl());
		values.put("pinterestUrl", bean.getPinterestUrl());
		values.put("instagramUrl", bean.getInstagramUrl());
		values.put("slug", bean.getSlug());
		values.put("contestUrl", bean.getContestUrl());

		return values;
	}

	/**
	 * Rebuilds a bean from one row's values, reversing getContentValues; id and parentId are read
	 * with getAsInteger, and the delimited columns are split back into lists.
	 */
	@Override
	public NativeEvent initWithContentValues(ContentValues values) {
		NativeEvent bean = new NativeEvent();
		bean.setId(values.getAsInteger("id"));
		bean.setName(values.getAsString("name"));
		bean.setType(values.getAsInteger("type"));
		bean.setLanguage(values.getAsString("language"));
		bean.setLocationName(values.getAsString("locationName"));
		bean.setLocationDescription(values.getAsString("locationDescription"));
		bean.setShortDescription(values.getAsString("shortDescription"));
		bean.setLongDescription(values.getAsString("longDescription"));
		bean.setDateFrom(values.getAsLong("dateFrom"));
		bean.setDateTo(values.getAsLong("dateTo"));
		bean.setDateDescription(values.getAsString("dateDescription"));
		bean.setCity(values.getAsString("city"));
		bean.setThumbnail(values.getAsString("thumbnail"));
		bean.setParams(values.getAsString("params"));

		ArrayList<String> emails = new ArrayList<String>();
		String emailsAsString = values.getAsString("emails");
		// StringTokenizer skips empty tokens, so repeated delimiters or a stored lone space
		// produce no entries: "a@x  b@y" gives two emails and " " gives an empty list.
		StringTokenizer emailTokenizer = new StringTokenizer(emailsAsString,
				LINK_DELIMITER);
		while (emailTokenizer.hasMoreTokens()) {
			String email = emailTokenizer.nextToken();
			emails.add(email);
		}
		bean.setEmails(emails);

		ArrayList<String> phones = new ArrayList<String>();
		String phonesAsString = values.getAsString("phones");
		// Phones split on commas only, so spaces inside a number survive: "+1 555,123" yields "+1
		// 555" and "123".
		StringTokenizer phoneTokenizer = new StringTokenizer(phonesAsString,
				PHONE_DELIMITER);
		while (phoneTokenizer.hasMoreTokens()) {
			String phone = phoneTokenizer.nextToken();
			phones.add(phone);
		}
		bean.setPhoneNumbers(phones);

		ArrayList<String> youtubeUrls = new ArrayList<String>();
		String youtubeUrlsAsString = values.getAsString("youtubeUrls");
		StringTokenizer youtubeUrlTokenizer = new StringTokenizer(
				youtubeUrlsAsString, LINK_DELIMITER);
		while (youtubeUrlTokenizer.hasMoreTokens()) {
			String youtubeUrl = youtubeUrlTokenizer.nextToken();
			youtubeUrls.add(youtubeUrl);
		}
		bean.setYoutubeUrls(youtubeUrls);

		bean.setParentId(values.getAsInteger("parentId"));
		bean.setParentName(values.getAsString("parentName"));
		bean.setLocationId(values.getAsInteger("locationId"));
		bean.setPostcode(values.getAsString("postcode"));
		bean.setAddress(values.getAsString("address"));
		bean.setLatitude(values.getAsDouble("latitude"));
		bean.setLongitude(values.getAsDouble("longitude"));
		bean.setHomepageUrl(values.getAsString("homepageUrl"));
		bean.setFacebookUrl(values.getAsString("facebookUrl"));
		bean.setGooglePlusUrl(values.getAsString("googlePlusUrl"));
		bean.setTwitterUrl(values.getAsString("twitterUrl"));
		bean.setPinterestUrl(values.getAsString("pinterestUrl"));
		bean.setInstagramUrl(values.getAsString("instagramUrl"));
		bean.setSlug(values.getAsString("slug"));
		bean.setContestUrl(values.getAsString("contestUrl"));

		return bean;
	}

	/**
	 * Looks up one event by primary key and returns null when no row matches or the query throws.
	 */
	@Override
	public NativeEvent selectById(int id) {
		NativeEvent event = null;
		// The int id is written straight into the SQL text; as an int it can only add digits and a
		// minus sign.
		String selectQuery = "SELECT * FROM " + mTableName + " WHERE id=" + id;
		Cursor cursor = null;
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open()
					.rawQuery(selectQuery, null);

			if (cursor != null && cursor.getCount() != 0) {
				// A fresh cursor sits before the first row, so it must be moved before reading;
				// only the first row is converted, even if more match.
				cursor.moveToFirst();
				ContentValues cv = Toolkit.convertToContentValues(cursor);
				event = initWithContentValues(cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			// The finally block still closes the cursor on this early return.
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return event;
	}

	/**
	 * Returns the distinct nativeEvent ids that belong to one of the given categories, optionally
	 * match name and city, and whose date span overlaps from..to. Unlike the other select methods,
	 * it returns null rather than an empty list when nothing matches or an exception is caught.
	 */
	public ArrayList<String> selectIdsByParams(String name, String city,
			long from, long to, ArrayList<Integer> categories) {
		ArrayList<String> events = null;
		Cursor cursor = null;
		String eventId = null;

		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(
					getContext()).open();

			// Joins the category ids into the IN list: [3, 7] builds "3,7," and then "3,7". The
			// ids are Integers, so only numbers reach the SQL text. A null categories list throws
			// here, and the method returns null.
			StringBuilder catList = new StringBuilder();
			for (int idx = 0; idx < categories.size(); idx++) {
				catList.append(categories.get(idx)).append(",");
			}
			if (catList.length() > 1) {
				catList.deleteCharAt(catList.length() - 1);
			}

			// user supplied values are bound as query arguments
			ArrayList<String> args = new ArrayList<String>();
			// Arguments are added in the same order as their ? placeholders below, name first and
			// city second, so a change on one side needs the matching change on the other.
			// Wrapping the name in % lets LIKE match it anywhere in the event name.
			if (name != null) {
				args.add("%" + name + "%");
			}
			// An empty city counts as null, so it adds neither a filter nor an argument.
			if (city != null && city.length() > 0) {
				args.add(city);
			}

			StringBuilder selectQuery = new StringBuilder();
			// The date test keeps events whose span overlaps the requested one: an event from 10
			// to 20 matches from=15, to=30 because 20 >= 15 and 10 <= 30. DISTINCT merges the one
			// row per matching category into a single id.
			selectQuery
					.append("SELECT DISTINCT nativeEvent.id FROM nativeEvent, eventToCategory WHERE nativeEvent.id = eventToCategory.eventId")
					.append(" AND eventToCategory.categoryId in (" + catList
							+ ")")
					.append((name != null) ? " AND nativeEvent.name like ?" : "")
					.append((city != null && city.length() > 0) ? " AND nativeEvent.city = ?"
							: "")
					.append(" AND dateTo >= " + from + " AND dateFrom <= " + to);

			cursor = dbHandler.rawQuery(selectQuery.toString(),
					args.toArray(new String[args.size()]));

			if (cursor != null && cursor.getCount() > 0) {
				events = new ArrayList<String>();
				// On a fresh cursor, moveToNext lands on the first row, so the loop visits each
				// row exactly once.
				while (cursor.moveToNext()) {
					// Ids come back as strings because the nativeEvent id column is text.
					eventId = cursor.getString(cursor.getColumnIndex("id"));
					events.add(eventId);
				}
			} else {
				events = null;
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

		return events;
	}

	/**
	 * Returns the instance id of every event_instances row that has a matching events row,
	 * ignoring language, dates and categories. The result is an empty list when there are no rows
	 * or the query fails.
	 */
	public ArrayList<Integer> selectAll() {
		ArrayList<Integer> events = new ArrayList<Integer>();
		Cursor cursor = null;
		int eventId = 0;

		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(
					getContext()).open();

			StringBuilder selectQuery = new StringBuilder();
			selectQuery
					.append("SELECT DISTINCT event_instances.event_instance_id FROM event_instances, events")
					.append(" WHERE events.event_id = event_instances.event_id");

			cursor = dbHandler.rawQuery(selectQuery.toString(), null);

			if (cursor != null && cursor.getCount() > 0) {
				events = new ArrayList<Integer>();
				while (cursor.moveToNext()) {
					eventId = cursor.getInt(cursor
							.getColumnIndex("event_instance_id"));
					events.add(eventId);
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

		return events;
	}

	/**
	 * Works like selectAll but keeps only events whose lang column equals the given value, which
	 * is bound as the only query argument.
	 */
	public ArrayList<Integer> selectAllToLang(String lang) {
		ArrayList<Integer> events = new ArrayList<Integer>();
		Cursor cursor = null;
		int eventId = 0;

		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(
					getContext()).open();

			StringBuilder selectQuery = new StringBuilder();
			// The builder holds only the WHERE clause; the SELECT and FROM part is prepended in
			// the rawQuery call.
			selectQuery
					.append(" WHERE events.event_id = event_instances.event_id and events.lang=?");

			cursor = dbHandler
					.rawQuery(
							"SELECT DISTINCT event_instances.event_instance_id FROM event_instances, events"
									+ selectQuery.toString(),
							new String[] { String.valueOf(lang) });

			if (cursor != null && cursor.getCount() > 0) {
				events = new ArrayList<Integer>();
				while (cursor.moveToNext()) {
					eventId = cursor.getInt(cursor
							.getColumnIndex("event_instance_id"));
					events.add(eventId);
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

		return events;
	}

	/** Kapott paraméterek alapján ki szűri az esemeny id-ket */
	public ArrayList<Integer> selectEventsByParams(String name, String city,
			long from, long to, ArrayList<Integer> categories) {
		// Applies the same name, city, category and overlap rules as selectIdsByParams, but over
		// events, event_instances, eventParams and eventToCategory rather than nativeEvent; it
		// returns event_instance_id values, compares the name against events.title and tests the
		// instance start and end. The result is an empty list when nothing matches or an exception
		// is caught.
		ArrayList<Integer> events = new ArrayList<Integer>();
		Cursor cursor = null;
		int eventId = 0;

		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(
					getContext()).open();

			StringBuilder catList = new StringBuilder();
			for (int idx = 0; idx < categories.size(); idx++) {
				catList.append(categories.get(idx)).append(",");
			}
			if (catList.length() > 1) {
				catList.deleteCharAt(catList.length() - 1);
			}

			// user supplied values are bound as query arguments
			ArrayList<String> args = new ArrayList<String>();
			// The name argument must come before the city argument because their placeholders
			// appear in that order in the query.
			if (name != null) {
				args.add("%" + name + "%");
			}
			if (city != null && city.length() > 0) {
				args.add(city);
			}

			StringBuilder selectQuery = new StringBuilder();
			// An instance is returned only if its event has rows in all four joined tables, so an
			// event with no eventParams row or no category row is never listed.
			selectQuery
					.append("SELECT DISTINCT event_instances.event_instance_id FROM event_instances, events, eventToCategory, eventParams")
					.append(" WHERE events.event_id = eventToCategory.eventId")
					.append(" AND events.event_id = event_instances.event_id")
					.append(" AND events.event_id = eventParams.eventId")
					.append(" AND eventToCategory.categoryId in (" + catList
							+ ")")
					.append((name != null) ? " AND events.title like ?" : "")
					.append((city != null && city.length() > 0) ? " AND eventParams.city = ?"
							: "")
					.append(" AND event_instances.end >= " + from
							+ " AND event_instances.start <= " + to);

			cursor = dbHandler.rawQuery(selectQuery.toString(),
					args.toArray(new String[args.size()]));

			if (cursor != null && cursor.getCount() > 0) {
				events = new ArrayList<Integer>();
				while (cursor.moveToNext()) {
					eventId = cursor.getInt(cursor
							.getColumnIndex("event_instance_id"));
					events.add(eventId);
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

		return events;
	}

	/**
	 * Matches the city as a substring of eventParams.city, because LIKE gets % on both sides; a
	 * null city becomes the pattern "%null%" through string concatenation. Without DISTINCT, an
	 * instance appears once for each matching eventParams row of its event.
	 */
	public List<Integer> selectAllByCity(String city) {
		ArrayList<Integer> events = new ArrayList<Integer>();
		Cursor cursor = null;
		int eventId = 0;

		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(
					getContext()).open();

			StringBuilder selectQuery = new StringBuilder();
			selectQuery
					.append("SELECT event_instances.event_instance_id FROM event_instances, events, eventParams")
					.append(" WHERE event_instances.event_id = events.event_id")
					.append(" AND events.event_id = eventParams.eventId")
					.append(" AND eventParams.city LIKE ?");

			cursor = dbHandler.rawQuery(selectQuery.toString(),
					new String[] { "%" + city + "%" });

			if (cursor != null && cursor.getCount() > 0) {
				events = new ArrayList<Integer>();
				while (cursor.moveToNext()) {
					eventId = cursor.getInt(cursor
							.getColumnIndex("event_instance_id"));
					events.add(eventId);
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
		return events;
	}

	/**
	 * Stores a batch of events. Progress is first reported through Conn. Then each derived list is
	 * written through its DAO, followed by the categories and images of each event, all between
	 * beginTransaction and endTransaction on the shared handler. Exceptions are caught and
	 * printed, so the caller gets no signal of failure.
	 */
	public void insertAll(ArrayList<NativeEvent> data) {
		ArrayList<Event> events = null;
		ArrayList<EventInstance> eventInstances = null;
		ArrayList<EventParams> events_params = null;
		try {
			DatabaseHandler.getInstance(getContext()).open();

			// Before any row is written, Conn receives the batch size as its maximum and 1 as the
			// current progress; the message adds the fixed step label 4/12 to a string resource.
			Conn.sendMax(data.size());
			Conn.sendProgress(1);
			Conn.sendMessage(getContext().getString(R.string.msg_process_sights)
					+ " 4/12");

			DatabaseHandler.getInstance(getContext()).beginTransaction();
			// The inner try makes endTransaction run even when an insert throws; in that case
			// setTransactionSuccessful is skipped.
			try {

				events = getEventsFromNativeEvents(data);
				EventDAO.getInstance(getContext()).insertAll(events);

				// Instance ids are numbered from 1 in list order on every call, whatever rows are
				// already stored.
				eventInstances = getEventInstancesFromNativeEvents(data);
				EventInstanceDAO.getInstance(getContext()).insertAll(
						eventInstances);

				events_params = getEventParamsFromNativeEvents(data);
				EventParamsDAO.getInstance(getContext()).insertAll(events_params);

				EventImageDAO.getInstance(getContext()).insertAll(
						getEventImagesFromNativeEvents(data));

				for (NativeEvent nativeEvent : data) {
					// getCategories must not return null here; each category id becomes one
					// eventToCategory row, inserted directly through the handler's database.
					for (int idx = 0; idx < nativeEvent.getCategories().size(); idx++) {
						ContentValues values = new ContentValues();
						values.put("eventId", nativeEvent.getId());
						values.put("categoryId", nativeEvent.getCategories()
								.get(idx));
						DatabaseHandler.getInstance(getContext())
								.getDb()
								.insert("eventToCategory", null, values);
					}

					List<EventImage> eventImages = nativeEvent.getImages();
					if (eventImages != null && !eventImages.isEmpty()) {
						for (EventImage eventImage : eventImages) {
							EventImageDAO.getInstance(getContext()).insert(
									eventImage);
						}
					}
				}

				// Reached only when every insert above has returned without throwing.
				DatabaseHandler.getInstance(getContext())
						.setTransactionSuccessful();
			} finally {
				DatabaseHandler.getInstance(getContext())
						.endTransaction();
			}

			// The handler is closed only after endTransaction has run.
			DatabaseHandler.getInstance(getContext()).close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties only nativeEvent and eventToCategory; the events, event_instances, eventParams and
	 * eventImage tables keep their rows. The handler is opened with the application context rather
	 * than the DAO's own.
	 */
	public void clear() {
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(
					ApplicationContext.getAppContext()).open();
			dbHandler.execSQL(DELETE_ALL_FROM_NATIVEEVENT);
			dbHandler.execSQL(DELETE_ALL_FROM_EVENT_TO_CATEGORY);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a bean to an Event: the title comes from name, the location from locationName and the
	 * description from shortDescription; url and timezone are empty strings, and every numeric
	 * reference id is 0.
	 */
	private Event getEventFromNativeEvent(NativeEvent nativeEvent) {
		Event event = new Event();
		event.setEventId(nativeEvent.getId());
		event.setLang(nativeEvent.getLanguage());
		event.setTitle(nativeEvent.getName());
		event.setLocation(nativeEvent.getLocationName());
		event.setUrl("");
		event.setTimezone("");
		event.setDescription(nativeEvent.getShortDescription());
		event.setLatitude(nativeEvent.getLatitude());
		event.setLongitude(nativeEvent.getLongitude());
		event.setProjectId(0);
		event.setContentId(0);
		event.setGpsCoordinateId(0);
		event.setListimageId(0);
		event.setPageimageId(0);
		return event;
	}

	private ArrayList<Event> getEventsFromNativeEvents(
			ArrayList<NativeEvent> nativeEvents) {
		ArrayList<Event> events = new ArrayList<Event>();
		for (NativeEvent nativeEvent : nativeEvents) {
			Event event = getEventFromNativeEvent(nativeEvent);
			events.add(event);
		}
		return events;
	}

	/**
	 * Builds one instance spanning dateFrom to dateTo with calendar id "0"; the event id is stored
	 * as its decimal string, so 42 becomes "42".
	 */
	private EventInstance getEventInstanceFromNativeEvent(
			NativeEvent nativeEvent, int eventInstanceId) {
		EventInstance eventInstance = new EventInstance();
		eventInstance.setEventInstanceId(eventInstanceId);
		eventInstance.setEventId(Integer.toString(nativeEvent.getId()));
		eventInstance.setEventLang(nativeEvent.getLanguage());
		eventInstance.setStart(nativeEvent.getDateFrom());
		eventInstance.setEnd(nativeEvent.getDateTo());

		// Each occasion is a long array whose first two elements are passed to addOccasion;
		// getOccasions must not return null, and each array needs at least two values.
		for (int idx = 0; idx < nativeEvent.getOccasions().size(); idx++) {
			long[] occasion = nativeEvent.getOccasions().get(idx);
			eventInstance.addOccasion(occasion[0], occasion[1]);
		}

		eventInstance.setCalendarId("0");

		return eventInstance;
	}

	private ArrayList<EventInstance> getEventInstancesFromNativeEvents(
			ArrayList<NativeEvent> nativeEvents) {
		ArrayList<EventInstance> eventInstances = new ArrayList<EventInstance>();
		// Numbering restarts at 1 on each call: three events get instance ids 1, 2 and 3.
		int eventInstanceId = 1;
		for (NativeEvent nativeEvent : nativeEvents) {
			EventInstance eventInstance = getEventInstanceFromNativeEvent(
					nativeEvent, eventInstanceId++);
			eventInstances.add(eventInstance);
		}
		return eventInstances;
	}

	/**
	 * esemény bejegyzésének param részének létrehozása
	 * 
	 * @param nativeEvent
	 *            esemény adatai
	 * @return esemény param rész objektum
	 */
	private EventParams getEventParamsFromNativeEvent(NativeEvent nativeEvent) {
		// Copies every descriptive field, including highlighted, validFrom, validTo, own,
		// facebookEventUrl, ticketUrl and label, none of which getContentValues stores in the
		// nativeEvent row.
		EventParams eventParams = new EventParams();
		eventParams.setEventId(nativeEvent.getId());
		eventParams.setType(nativeEvent.getType());
		eventParams.setAddress(nativeEvent.getAddress());
		eventParams.setLocationName(nativeEvent.getLocationName());
		eventParams.setLocationDescription(nativeEvent.getLocationDescription());
		eventParams.setShortDescription(nativeEvent.getShortDescription());
		eventParams.setLongDescription(nativeEvent.getLongDescription());
		eventParams.setDateDescription(nativeEvent.getDateDescription());
		eventParams.setCity(nativeEvent.getCity());
		eventParams.setThumbnail(nativeEvent.getThumbnail());
		eventParams.setParams(nativeEvent.getParams());
		eventParams.setEmails(nativeEvent.getEmails());
		eventParams.setPhones(nativeEvent.getPhoneNumbers());
		eventParams.setYoutubeUrls(nativeEvent.getYoutubeUrls());
		eventParams.setParentId(nativeEvent.getParentId());
		eventParams.setParentName(nativeEvent.getParentName());
		eventParams.setLocationId(nativeEvent.getLocationId());
		eventParams.setPostcode(nativeEvent.getPostcode());
		eventParams.setHomepageUrl(nativeEvent.getHomepageUrl());
		eventParams.setFacebookUrl(nativeEvent.getFacebookUrl());
		eventParams.setGooglePlusUrl(nativeEvent.getGooglePlusUrl());
		eventParams.setTwitterUrl(nativeEvent.getTwitterUrl());
		eventParams.setPinterestUrl(nativeEvent.getPinterestUrl());
		eventParams.setInstagramUrl(nativeEvent.getInstagramUrl());
		eventParams.setSlug(nativeEvent.getSlug());
		eventParams.setHighlighted(nativeEvent.isHighlighted());
		eventParams.setValidFrom(nativeEvent.getValidFrom());
		eventParams.setValidTo(nativeEvent.getValidTo());
		eventParams.setContestUrl(nativeEvent.getContestUrl());
		eventParams.setOwn(nativeEvent.isOwn());
		eventParams.setFacebookEventUrl(nativeEvent.getFacebookEventUrl());
		eventParams.setTicketUrl(nativeEvent.getTicketUrl());
		eventParams.setLabel(nativeEvent.getLabel());
		return eventParams;
	}

	/**
	 * eseményhez tartozó param rész objektumainak listájának létrehozása
	 * 
	 * @param nativeEvents
	 *            események listája
	 * @return esemény param részei
	 */
	private ArrayList<EventParams> getEventParamsFromNativeEvents(
			ArrayList<NativeEvent> nativeEvents) {
		ArrayList<EventParams> eventParams = new ArrayList<EventParams>();
		// Builds one EventParams per event, in input order.
		for (NativeEvent nativeEvent : nativeEvents) {
			eventParams.add(getEventParamsFromNativeEvent(nativeEvent));
		}
		return eventParams;
	}

	/**
	 * Flattens the images of all events into one list for a single EventImageDAO.insertAll call;
	 * getImages must not return null for any event here.
	 */
	private ArrayList<EventImage> getEventImagesFromNativeEvents(
			ArrayList<NativeEvent> nativeEvents) {
		ArrayList<EventImage> eventImages = new ArrayList<EventImage>();
		for (NativeEvent nativeEvent : nativeEvents) {
			eventImages.addAll(nativeEvent.getImages());
		}
		return eventImages;
	}

	private ArrayList<EventInstance> getChildren(String parentId) {
		return null;
	}
}
