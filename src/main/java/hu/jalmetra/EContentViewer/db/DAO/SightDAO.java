/*
 * Converts Sight beans to and from rows of the sights table and runs the queries that read them
 * back, attaching each sight's category ids through SightCategoryDAO. getContentValues flattens
 * list and map fields into delimited strings or JSON, and initWithContentValues splits them again;
 * every select turns cursor rows into ContentValues with Toolkit.convertToContentValues before
 * calling it. The bulk writers run one transaction on the shared DatabaseHandler, write link rows
 * into sightToCategory and report progress through Conn. The two search methods return only
 * matching ids, which callers can pass to selectByIds.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightImage;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.rfmlib.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class SightDAO extends DAOBase<Sight> {

	/**
	 * Created lazily by getInstance, so the Context given on the first call is the one kept;
	 * context arguments on later calls are ignored.
	 */
	private static SightDAO instance = null;

	public static SightDAO getInstance(Context context) {
		if (instance == null) {
			instance = new SightDAO(context);
		}
		return instance;
	}

	public static final String TAG = "SightDAO";
	public static final String TABLE = "sights";

	/**
	 * Column names here must match the keys used in getContentValues and initWithContentValues; id
	 * is the primary key, so inserting a second row with an existing id fails.
	 */
	public static final String CREATE_SIGHT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(\r\n" +
			"id integer primary key not null,\r\n" +
			"lid integer,\r\n" +
			"name text,\r\n" +
			"lang text,\r\n" +
			"locationId integer,\r\n" +
			"locationName text,\r\n" +
			"shortDescription text,\r\n" +
			"longDescription text,\r\n" +
			"postCode text,\r\n" +
			"city text,\r\n" +
			"address text,\r\n" +
			"locationDescription text,\r\n" +
			"latitude real,\r\n" +
			"longitude real,\r\n" +
			"thumbnail text,\r\n" +
			"emails text,\r\n" +
			"phones text,\r\n" +
			"additionalUrls text,\r\n" +
			"googleMapsPlaceId text,\r\n" +
			"googleMapsUrl text,\r\n" +
			"fullAccess integer,\r\n" +
			"params text,\r\n" +
			"groupName text,\r\n" +
			"files text,\r\n" +
			"updated text)";

	public static final String DELETE_ALL = "DELETE from sights";

	public SightDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(Sight o) {
		ContentValues cv = new ContentValues();
		cv.put("id", o.getId());
		cv.put("lid", o.getLid());
		cv.put("name", o.getName());
		cv.put("lang", o.getLang());
		cv.put("locationId", o.getLocationId());
		cv.put("locationName", o.getLocationName());
		cv.put("shortDescription", o.getShortDescription());
		cv.put("longDescription", o.getLongDescription());
		cv.put("postCode", o.getPostcode());
		cv.put("city", o.getCity());
		cv.put("address", o.getAddress());
		cv.put("locationDescription", o.getLocationDescription());
		cv.put("latitude", o.getLatitude());
		cv.put("longitude", o.getLongitude());
		cv.put("thumbnail", o.getThumbnail());
		StringBuilder email_sb = new StringBuilder();
		List<String> emails = o.getEmails();
		if (emails != null && emails.size() > 0) {
			for (String email : emails) {
				email_sb.append(email + " ");
			}
			email_sb.deleteCharAt(email_sb.length() - 1);
		}
		cv.put("emails", email_sb.toString());
		// Phones are joined with commas the same way, e.g. ["1","2"] gives "1,2", which is why
		// initWithContentValues splits this column on "," and not on spaces.
		StringBuilder phone_sb = new StringBuilder();
		List<String> phones = o.getPhones();
		if (phones != null && phones.size() > 0) {
			for (String phone : phones) {
				phone_sb.append(phone + ",");
			}

			phone_sb.deleteCharAt(phone_sb.length() - 1);
		}
		cv.put("phones", phone_sb.toString());
		StringBuilder urls_sb = new StringBuilder();
		List<Url> urls = o.getAdditionalUrls();
		// When the list is null the key is not put at all, so an insert leaves the column NULL and
		// an update leaves the stored JSON unchanged.
		if (urls != null) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Url>>() {
			}.getType();

			String json = gson.toJson(urls, type);
			cv.put("additionalUrls", json);
		}
		cv.put("googleMapsPlaceId", o.getGoogleMapsPlaceId());
		cv.put("googleMapsUrl", o.getGoogleMapsUrl());
		cv.put("fullAccess", o.getFullAccess());
		// "kulcs érték" párok vesszővel elválasztva
		StringBuilder params_sb = new StringBuilder();
		Map<String, String> params = o.getParams();
		// Reading splits each entry at its first space, so {"k":"a b"} is stored as "k a b" and
		// read back with value "a b"; neither keys nor values may contain a comma, and keys may
		// not contain a space.
		if (params != null && !params.isEmpty()) {
			for (String key : params.keySet()) {
				params_sb.append(key + " " + params.get(key) + ",");
			}
			params_sb.deleteCharAt(params_sb.length() - 1);
		}
		cv.put("params", params_sb.toString());
		cv.put("groupName", o.getGroup());
		// File URLs are space-joined like the emails and split on spaces when read back.
		StringBuilder fsb = new StringBuilder();
		List<String> files = o.getFilesUrl();
		if (files != null && files.size() > 0) {
			for (String f : files) {
				fsb.append(f + " ");
			}
			fsb.deleteCharAt(fsb.length() - 1);
		}
		cv.put("files", fsb.toString());
		cv.put("updated", o.getUpdated());
		return cv;
	}

	@Override
	public Sight initWithContentValues(ContentValues cv) {
		Sight o = new Sight();
		o.setId(cv.getAsInteger("id"));
		o.setLid(cv.getAsInteger("lid"));
		o.setName(cv.getAsString("name"));
		o.setLang(cv.getAsString("lang"));
		o.setLocationId(cv.getAsInteger("locationId"));
		o.setLocationName(cv.getAsString("locationName"));
		o.setShortDescription(cv.getAsString("shortDescription"));
		o.setLongDescription(cv.getAsString("longDescription"));
		o.setPostcode(cv.getAsString("postCode"));
		o.setCity(cv.getAsString("city"));
		o.setAddress(cv.getAsString("address"));
		o.setLocationDescription(cv.getAsString("locationDescription"));
		// The real columns are read back as Float to match the bean's coordinate setters.
		o.setLatitude(cv.getAsFloat("latitude"));
		o.setLongitude(cv.getAsFloat("longitude"));
		o.setThumbnail(cv.getAsString("thumbnail"));
		String emails_str = cv.getAsString("emails");
		List<String> emails = new ArrayList<String>();
		if (emails_str != null) {
			StringTokenizer st = new StringTokenizer(emails_str, " ");
			while (st.hasMoreTokens()) {
				emails.add(st.nextToken());
			}
		}
		o.setEmails(emails);
		String phone_str = cv.getAsString("phones");
		List<String> phones = new ArrayList<String>();
		if (phone_str != null) {
			StringTokenizer st = new StringTokenizer(phone_str, ",");
			while (st.hasMoreTokens()) {
				phones.add(st.nextToken());
			}
		}
		o.setPhones(phones);
		String url_str = cv.getAsString("additionalUrls");

		// A NULL column leaves the bean's URL list unset instead of an empty list.
		if (url_str != null) {
			Gson gson = new Gson();
			List<Url> addUrls = gson.fromJson(url_str, new TypeToken<List<Url>>() {
			}.getType());
			o.setAdditionalUrls(addUrls);
		}

		o.setGoogleMapsPlaceId(cv.getAsString("googleMapsPlaceId"));
		o.setGoogleMapsUrl(cv.getAsString("googleMapsUrl"));
		o.setFullAccess(cv.getAsInteger("fullAccess"));
		Map<String, String> params = new HashMap<String, String>();
		// Unlike the other string columns this one is not null-checked; rows written by
		// getContentValues always hold a string, and every comma-separated token must contain a
		// space or substring(0, -1) throws.
		StringTokenizer st = new StringTokenizer(cv.getAsString("params"), ",");
		while (st.hasMoreTokens()) {
			String p = st.nextToken();
			params.put(p.substring(0, p.indexOf(" ")), p.substring(p.indexOf(" ") + 1));
		}
		o.setParams(params);
		o.setGroup(cv.getAsString("groupName"));
		String filesStr = cv.getAsString("files");
		List<String> files = new ArrayList<String>();
		if (filesStr != null) {
			StringTokenizer fst = new StringTokenizer(filesStr, " ");
			while (fst.hasMoreTokens()) {
				files.add(fst.nextToken());
			}
		}
		o.setFilesUrl(files);
		
		o.setUpdated(cv.getAsString("updated"));
		return o;
	}

	/**
	 * Every row is mapped and then given its category ids with one extra query per sight; on any
	 * exception the trace is printed and the sights read so far are returned.
	 */
	public List<Sight> selectAll() {
		List<Sight> sights = new ArrayList<Sight>();
		String sql = "SELECT * FROM sights";

		Cursor cursor = null;
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
			Sight sight;
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						sight = initWithContentValues(Toolkit.convertToContentValues(cursor));
						// Categories come from a separate DAO because links live in
						// sightToCategory, not in a column of this table.
						sight.setCategories(SightCategoryDAO.getInstance(getContext()).selectBySight(sight.getId()));
						sights.add(sight);
					}
				}

			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed in finally in every case, but the DatabaseHandler opened above
			// stays open.
			if (cursor != null) {
				cursor.close();
			}
		}

		return sights;
	}

	@Override
	public Sight selectById(int id) {
		String sql = "SELECT * FROM " + mTableName + " WHERE id = " + id;
		Sight sight = null;
		Cursor cursor = null;
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					sight = initWithContentValues(Toolkit.convertToContentValues(cursor));
					sight.setCategories(SightCategoryDAO.getInstance(getContext()).selectBySight(sight.getId()));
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

		return sight;
	}

	/**
	 * Same lookup as selectById with an extra lang filter bound as a parameter, and the only
	 * select here that also loads the image gallery through SightImageDAO.
	 */
	public Sight selectByIdAndLang(int id, String lang) {

		String sql = "SELECT * FROM " + mTableName + " WHERE id = " + id + " AND lang = ?";
		Sight sight = null;
		Cursor cursor = null;
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[] { lang });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					sight = initWithContentValues(Toolkit.convertToContentValues(cursor));
					sight.setCategories(SightCategoryDAO.getInstance(getContext()).selectBySight(sight.getId()));
					sight.setImageGallery(SightImageDAO.getInstance(getContext()).selectImagesOfSight(sight.getId()));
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

		return sight;
	}

	/**
	 * Listát ad vissza obektumokból, a megadott azonosítók alapján
	 */
	public List<Sight> selectByIds(List<Integer> ids, String lang) {

		// Ids [3, 5, 9] become the list "3,5,9" after the trailing comma is cut; a null or empty
		// list returns an empty result without touching the database.
		List<Sight> resultList = new ArrayList<Sight>();
		StringBuilder in_sb = new StringBuilder();
		if (ids != null && !ids.isEmpty()) {
			for (Integer i : ids) {
				in_sb.append(i + ",");
			}
			String inString = in_sb.substring(0, in_sb.length() - 1);

			// Results come back in the order the query returns rows, not in the order of the ids
			// given.
			String sql = "SELECT * FROM " + mTableName + " WHERE id IN (" + inString + ")";

			Cursor cursor = null;
			try {
				cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
				Sight resultItem;
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							resultItem = initWithContentValues(Toolkit.convertToContentValues(cursor));
							resultItem
									.setCategories(SightCategoryDAO.getInstance(getContext()).selectBySight(resultItem.getId()));
							resultList.add(resultItem);
						}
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
		}
		return resultList;

	}

	/**
	 * Joins each sight with its link rows, so a sight linked to two of the listed categories
	 * yields two rows and appears twice in the result; an empty list returns at once.
	 */
	public List<Sight> selectByCategories(List<Integer> ids, String lang) {
		List<Sight> resultList = new ArrayList<Sight>();
		StringBuilder in_sb = new StringBuilder();
		if (ids.isEmpty()) {
			return resultList;
		}
		for (Integer i : ids) {
			in_sb.append(i + ",");
		}

		String inString = in_sb.substring(0, in_sb.length() - 1);

		String sql = "SELECT * FROM " + mTableName + ", sightToCategory WHERE " + mTableName + ".id = "
				+ "sightToCategory.sightId" + " AND sightToCategory.categoryId IN (" + inString + ")";

		Cursor cursor = null;
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
			Sight s;
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						s = initWithContentValues(Toolkit.convertToContentValues(cursor));
						s.setCategories(SightCategoryDAO.getInstance(getContext()).selectBySight(s.getId()));
						resultList.add(s);
					}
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

		return resultList;
	}

	/**
	 * Returns distinct ids of sights in the given language whose name contains the search word; a
	 * null word becomes "" and the pattern "%%" then matches every name.
	 */
	public ArrayList<Integer> selectSightsBySearchWord(ArrayList<Integer> categories, String lang, String searchword) {

		if (searchword == null) {
			searchword = "";
		}

		Cursor cursor = null;
		String categories_str = "";
		ArrayList<Integer> result = new ArrayList<Integer>();
		// Categories [4, 7] produce "4, 7" for the IN clause.
		if (categories != null && !categories.isEmpty()) {
			categories_str = Integer.toString(categories.get(0));

			for (int i = 1; i < categories.size(); i++) {
				categories_str = categories_str + ", " + String.valueOf(categories.get(i));
			}
		}

		String stmt = "SELECT DISTINCT sights.id " +
				"FROM sights " +
				"INNER JOIN sightToCategory ON sights.id = sightToCategory.sightId " +
				"WHERE sights.lang = ? " +
				"AND sights.name LIKE ? " +
				"AND sightToCategory.categoryId IN (" + categories_str + ")";

		DatabaseHandler dh = null;
		try {
			dh = DatabaseHandler.getInstance(getContext()).open();
			// The search word is bound as a LIKE pattern wrapped in %, e.g. "castle" becomes
			// "%castle%", and SQLite's LIKE ignores ASCII case.
			cursor = dh.rawQuery(stmt, new String[] { lang, "%" + searchword + "%" });
			if ((cursor != null) && (cursor.getCount() != 0)) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// DISTINCT sights.id yields a column named id, which is read here.
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					result.add(id);

					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// This method closes the shared handler after reading, unlike the select methods
			// above.
			if (dh != null) {
				dh.close();
			}
		}

		Log.d(TAG, "result size: " + result.size());
		return result;
	}

	/**
	 * Like selectSightsBySearchWord but also filters by a substring of city, orders by name and
	 * drops the category clause when no categories are given; a null city matches all cities.
	 */
	public ArrayList<Integer> selectSightIdsBySearchWordAndCity(ArrayList<Integer> categories, String lang,
			String searchword, String city) {

		if (searchword == null) {
			searchword = "";
		}

		if (city == null) {
			city = "";
		}

		Cursor cursor = null;
		String categories_str = "";
		ArrayList<Integer> result = new ArrayList<Integer>();
		if (categories != null && !categories.isEmpty()) {
			categories_str = Integer.toString(categories.get(0));
			for (int i = 1; i < categories.size(); i++) {
				categories_str = categories_str + ", " + String.valueOf(categories.get(i));
			}
		}

		// without categories the category condition is left out
		String stmt = "SELECT DISTINCT sights.id " + "FROM sights "
				+ "INNER JOIN sightToCategory ON sights.id = sightToCategory.sightId " + "WHERE sights.lang = ? "
				+ "AND sights.name LIKE ? " + "AND sights.city LIKE ? "
				+ (categories_str.isEmpty() ? "" : "AND sightToCategory.categoryId IN (" + categories_str + ") ") + "ORDER BY sights.name ASC";

		DatabaseHandler dh = null;
		try {
			dh = DatabaseHandler.getInstance(getContext()).open();
			// Binding order must follow the three placeholders: language, name pattern, city
			// pattern.
			cursor = dh.rawQuery(stmt, new String[] { lang, "%" + searchword + "%", "%" + city + "%" });
			if ((cursor != null) && (cursor.getCount() != 0)) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					result.add(id);

					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dh != null) {
				dh.close();
			}
		}

		Log.d(TAG, "result size: " + result.size());
		return result;
	}

	/**
	 * Inserts every sight, its category links and its gallery images inside one transaction, so
	 * either all rows are committed or none are.
	 */
	public void insertAll(List<Sight> sights) {

		try {
			DatabaseHandler.getInstance(getContext()).open();
			ContentValues categoryCv = null;
			List<SightImage> images;

			// Progress runs from 1, sent before the loop, up to sights.size() + 1 after the last
			// sight, e.g. 1..4 for three sights; a null list throws here and is only printed.
			Conn.sendMax(sights.size());
			int counter = 1;
			Conn.sendProgress(counter++);
			Conn.sendMessage(getContext().getString(R.string.msg_process_sights));
			DatabaseHandler.getInstance(getContext()).beginTransaction();
			try {
				List<Integer> categoriesIds;
				for (Sight s : sights) {
					DatabaseHandler.getInstance(getContext()).getDb().insert(mTableName, null, getContentValues(s));
					// One ContentValues is reused for all links of a sight; each put of categoryId
					// replaces the previous value, so categories [2, 5] insert the rows (id, 2)
					// and (id, 5).
					categoryCv = new ContentValues();
					categoryCv.put("sightId", s.getId());
					categoriesIds = s.getCategories();
					if (categoriesIds != null && !categoriesIds.isEmpty()) {
						for (Integer i : categoriesIds) {
							categoryCv.put("categoryId", i);
							DatabaseHandler.getInstance(getContext()).getDb().insert("sightToCategory", null,
									categoryCv);
						}
					}
					images = s.getImageGallery();
					if (images != null && !images.isEmpty()) {
						for (SightImage si : images) {
							SightImageDAO.getInstance(getContext()).insert(si);
						}
					}
					Conn.sendProgress(counter++);
				}
				// Marking success only after the loop means an exception skips it and
				// endTransaction then rolls everything back.
				DatabaseHandler.getInstance(getContext()).setTransactionSuccessful();
			} finally {
				DatabaseHandler.getInstance(getContext()).endTransaction();
			}
			// Reached only on success; when an exception escapes the transaction block the handler
			// is not closed here.
			DatabaseHandler.getInstance(getContext()).close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Updates each sight by id and inserts it when the update touched no rows; gallery images are
	 * written only for newly inserted sights.
	 */
	public void insertOrUpdateAll(List<Sight> sights) {

		try {
			DatabaseHandler.getInstance(getContext()).open();
			ContentValues categoryCv = null;

			Conn.sendMax(sights.size());
			int counter = 1;
			Conn.sendProgress(counter++);
			Conn.sendMessage(getContext().getString(R.string.msg_process_sights) + " 9/12");
			DatabaseHandler.getInstance(getContext()).beginTransaction();
			try {
				List<Integer> categoriesIds;
				for (Sight s : sights) {
					// update returns the number of affected rows, so 0 means no row with this id
					// exists yet.
					int i = DatabaseHandler.getInstance(getContext()).getDb().update(TABLE, getContentValues(s),
							"id=" + s.getId(), null);
					if (i == 0) {
						DatabaseHandler.getInstance(getContext()).getDb().insert(TABLE, null, getContentValues(s));
						// az image galéria képei is bekerülnek a sightimage táblába
						SightImageDAO.getInstance(getContext()).insertAll(s.getImageGallery());
					}
					// Link rows are inserted for updated and new sights alike, and existing links
					// are not removed first.
					categoryCv = new ContentValues();
					categoryCv.put("sightId", s.getId());
					categoriesIds = s.getCategories();
					if (categoriesIds != null && !categoriesIds.isEmpty()) {
						for (Integer j : categoriesIds) {
							categoryCv.put("categoryId", j);
							DatabaseHandler.getInstance(getContext()).getDb().insert("sightToCategory", null, categoryCv);
						}
					}
					Conn.sendProgress(counter++);
				}

				// The transaction is committed only when the loop finishes; an exception rolls it back
				// and is only printed.
				DatabaseHandler.getInstance(getContext()).setTransactionSuccessful();
			} finally {
				DatabaseHandler.getInstance(getContext()).endTransaction();
			}
			DatabaseHandler.getInstance(getContext()).close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public Boolean delete(int id) {
		try {
			// Two statements run one after the other: first the sight row, then its category links.
			String sql = "DELETE FROM " + TABLE + " WHERE id=" + id;
			DatabaseHandler dh = DatabaseHandler.getInstance(getContext()).open();
			dh.execSQL(sql);
			dh.execSQL("DELETE FROM sightToCategory"
					+ " WHERE sightId=" + id);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Deletes ids one by one, each through delete and its own statements, and ignores each result;
	 * a null list does nothing.
	 */
	public void deleteAll(List<Integer> ids) {
		if (ids != null) {
			for (int id : ids) {
				delete(id);
			}
		}
	}

	/**
	 * Removes every row of the sights table only, leaving sightToCategory untouched, and uses the
	 * application context instead of the one this DAO holds.
	 */
	public void clear() {
		String sql = "DELETE FROM " + mTableName;
		try {
			DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open().execSQL(sql);
		} catch (SQLException e) {

			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
