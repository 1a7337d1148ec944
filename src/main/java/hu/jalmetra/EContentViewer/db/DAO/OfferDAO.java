/*
 * Stores offers in the offer table and rebuilds Offer beans from its rows. Scalar fields map
 * one-to-one to columns. The list fields (emails, phones, URLs, galleries, links, files, category
 * ids) are written as Gson JSON text and parsed back with matching TypeTokens. For that reason
 * getContentValues and initWithContentValues must agree on every column name and element type.
 * Queries filter by language. Bulk insertion reports its progress through Conn while it writes,
 * and deleting by id also targets the offer's rows in offer_to_category.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Bean.Offer;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.rfmlib.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OfferDAO extends DAOBase<Offer> {

	/**
	 * Created lazily by getInstance, so the first Context passed in is the one kept.
	 */
	private static OfferDAO instance;
	
	public final static String TABLE = "offer";
	/**
	 * Here id alone is the primary key, so a second row with the same id but a different lang
	 * cannot be inserted.
	 */
	public final static String CREATE_OFFER_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(\r\n" + 
			"id integer primary key not null,\r\n" + 
			"lid integer,\r\n" + 
			"name text,\r\n" +
			"date_from text,\r\n" +
			"date_to text,\r\n" +
			"lang text,\r\n" +
			"sight_id integer,\r\n" +
			"program_id integer,\r\n" +
			"short_description text,\r\n" +
			"long_description text,\r\n" +
			"postCode text,\r\n" +
			"country text,\r\n" +
			"city text,\r\n" +
			"address text,\r\n" +
			"location_description text,\r\n" +
			"latitude real,\r\n" +
			"longitude real,\r\n" +
			"thumbnail text,\r\n" +
			"google_maps_api_place_id text,\r\n" +
			"google_maps_url text,\r\n" +
			"params text,\r\n" +
			"o_group text,\r\n" +
			"updated_at text,\r\n" +
			"categories text,\r\n" +
			"emails text,\r\n" +
			"phones text,\r\n" +
			"additional_urls text,\r\n" +
			"galleries text,\r\n" +
			"files text,\r\n" +
			"links text)";
	
	/**
	 * Only the offer table is emptied; offer_to_category is not touched by this statement.
	 */
	public final static String DELETE_ALL = "DELETE from " + TABLE;
	
	public OfferDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}
	
	/**
	 * There is no synchronization, and later calls ignore their context argument.
	 */
	public static OfferDAO getInstance(Context context) {
		if(instance == null) {
			instance = new OfferDAO(context);
		}
		
		return instance;
	}

	@Override
	public ContentValues getContentValues(Offer bean) {
		ContentValues cv = new ContentValues();
		
		cv.put("id", bean.getId());
		cv.put("lid", bean.getLid());
		cv.put("name", bean.getName());
		cv.put("date_from", bean.getDateFrom());
		cv.put("date_to", bean.getDateTo());
		cv.put("lang", bean.getLanguage());
		cv.put("sight_id", bean.getSightId());
		cv.put("program_id", bean.getProgramId());
		cv.put("short_description", bean.getShortDescription());
		cv.put("long_description", bean.getLongDescription());
		cv.put("postcode", bean.getPostcode());
		cv.put("country", bean.getCountry());
		cv.put("city", bean.getCity());
		cv.put("address", bean.getAddress());
		cv.put("location_description", bean.getLocationDescription());
		cv.put("latitude", bean.getLatitude());
		cv.put("longitude", bean.getLongitude());
		cv.put("thumbnail", bean.getThumbnail());
		cv.put("google_maps_api_place_id", bean.getGoogleMapsApiPlaceId());
		cv.put("google_maps_url", bean.getGoogleMapsUrl());
		cv.put("params", bean.getParams());
		cv.put("o_group",  bean.getGroup());
		cv.put("updated_at",  bean.getUpdatedAt());
		
		// A null list is written as the JSON text null, and Gson reads that back as null.
		Gson gson = new Gson();
		
		// The anonymous TypeToken subclass keeps the generic element type, which erasure would
		// otherwise lose.
		Type type = new TypeToken<List<String>>(){}.getType();
		String str = gson.toJson(bean.getEmails(), type);
		cv.put("emails", str);
		
		type = new TypeToken<List<String>>(){}.getType();
		str = gson.toJson(bean.getPhones(), type);
		cv.put("phones", str);
		
		// These element types must match the TypeTokens used when reading in
		// initWithContentValues, or parsing yields different objects.
		type = new TypeToken<List<Url>>(){}.getType();
		str = gson.toJson(bean.getAdditionalUrls(), type);
		cv.put("additional_urls", str);
		
		type = new TypeToken<List<ImageGallery>>(){}.getType();
		str = gson.toJson(bean.getGalleries(), type);
		cv.put("galleries", str);
		
		type = new TypeToken<List<NationalValue.Link>>(){}.getType();
		str = gson.toJson(bean.getLinks(), type);
		cv.put("links", str);
		
		type = new TypeToken<List<String>>(){}.getType();
		str = gson.toJson(bean.getFiles(), type);
		cv.put("files", str);
		
		// Category ids are stored as a JSON array of numbers, for example the ids 3 and 7 become
		// the text [3,7].
		type = new TypeToken<List<Integer>>(){}.getType();
		str = gson.toJson(bean.getCategories(), type);
		cv.put("categories", str);
		
		return cv;
	}

	@Override
	public Offer selectById(int id) {
		return null;
	}
	
	/**
	 * Returns null when no row matches or when an exception is caught; language is bound, and id
	 * is concatenated as an int.
	 */
	public Offer selectByIdAndLang(int id, String language) {
		Offer result = null;
		String sql = "SELECT * FROM " + mTableName + " WHERE id = " + id + " AND lang = ?";
		Cursor c = null;
		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[] { language });
			if(c != null && c.getCount() > 0) {
				c.moveToFirst();
				result = initWithContentValues(Toolkit.convertToContentValues(c));
			}
		} catch(SQLException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(c!=null) {
				c.close();
			}
		}
		
		return result;
	}

	/**
	 * Field order does not matter here; each value is looked up by its column name in the
	 * ContentValues built from the cursor row.
	 */
	@Override
	public Offer initWithContentValues(ContentValues cv) {
		Offer bean = new Offer();
		
		bean.setId(cv.getAsInteger("id"));
		bean.setLid(cv.getAsInteger("lid"));
		bean.setName(cv.getAsString("name"));
		bean.setDateFrom(cv.getAsString("date_from"));
		bean.setDateTo(cv.getAsString("date_to"));
		bean.setLanguage(cv.getAsString("lang"));
		bean.setSightId(cv.getAsInteger("sight_id"));
		bean.setProgramId(cv.getAsInteger("program_id"));
		bean.setShortDescription(cv.getAsString("short_description"));
		bean.setLongDescription(cv.getAsString("long_description"));
		bean.setPostcode(cv.getAsString("postcode"));
		bean.setCountry(cv.getAsString("country"));
		bean.setCity(cv.getAsString("city"));
		bean.setAddress(cv.getAsString("address"));
		bean.setLocationDescription(cv.getAsString("location_description"));
		bean.setLatitude(cv.getAsDouble("latitude"));
		bean.setLongitude(cv.getAsDouble("longitude"));
		bean.setThumbnail(cv.getAsString("thumbnail"));
		bean.setGoogleMapsApiPlaceId(cv.getAsString("google_maps_api_place_id"));
		bean.setGoogleMapsUrl(cv.getAsString("google_maps_url"));
		bean.setParams(cv.getAsString("params"));
		bean.setGroup(cv.getAsString("o_group"));
		bean.setUpdatedAt(cv.getAsString("updated_at"));
	
		Gson gson = new Gson();
		
		// Gson returns null when the stored text is null, so a missing column leaves the bean's
		// list null rather than empty.
		Type type = new TypeToken<List<String>>(){}.getType();
		List<String> emails = gson.fromJson(cv.getAsString("emails"), type);
		bean.setEmails(emails);
		
		type = new TypeToken<List<String>>(){}.getType();
		List<String> phones = gson.fromJson(cv.getAsString("phones"), type);
		bean.setPhones(phones);
		
		type = new TypeToken<List<Url>>(){}.getType();
		List<Url> additional_urls = gson.fromJson(cv.getAsString("additional_urls"), type);
		bean.setAdditionalUrls(additional_urls);
		
		type = new TypeToken<List<ImageGallery>>(){}.getType();
		List<ImageGallery> galleries = gson.fromJson(cv.getAsString("galleries"), type);
		bean.setGalleries(galleries);
		
		type = new TypeToken<List<NationalValue.Link>>(){}.getType();
		List<NationalValue.Link> links = gson.fromJson(cv.getAsString("links"), type);
		bean.setLinks(links);
		
		type = new TypeToken<List<String>>(){}.getType();
		List<String> files = gson.fromJson(cv.getAsString("files"), type);
		bean.setFiles(files);
		
		// The text [3,7] parses back to a List<Integer> holding 3 and 7.
		type = new TypeToken<List<Integer>>(){}.getType();
		List<Integer> categories = gson.fromJson(cv.getAsString("categories"), type);
		bean.setCategories(categories);
		
		return bean;
	}
	
	/**
	 * Returns every offer in one language, or an empty list when none match or the query fails.
	 */
	public List<Offer> selectAll(String lang) {
		List<Offer> result = new ArrayList<Offer>();
		String sql = "SELECT * FROM " + TABLE + " WHERE lang=?";
		Cursor c = null;
		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[] { lang });
			if(c != null && c.getCount() > 0) {
				while(c.moveToNext()) {
					result.add(initWithContentValues(Toolkit.convertToContentValues(c)));
				}
			}
		} catch(SQLException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Reads only the id column, so no bean or JSON parsing is needed.
	 */
	public List<Integer> selectAllIds(String lang) {
		List<Integer> result = new ArrayList<Integer>();
		String sql = "SELECT id FROM " + TABLE + " WHERE lang=?";
		Cursor c = null;
		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[] { lang });
			if(c != null && c.getCount() > 0) {
				while(c.moveToNext()) {
					result.add(c.getInt(c.getColumnIndex("id")));
				}
			}
		} catch(SQLException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * The city is wrapped in % wildcards, so it matches anywhere in the column, for example "pest"
	 * matches "Budapest".
	 */
	public List<Offer> selectAllByCity(String city, String lang) {
		List<Offer> result = new ArrayList<Offer>();
		String sql = "SELECT * FROM " + TABLE + " WHERE city LIKE ? AND lang=?";
		Cursor c = null;
		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[] { "%" + city + "%", lang });
			if(c != null && c.getCount() > 0) {
				while(c.moveToNext()) {
					result.add(initWithContentValues(Toolkit.convertToContentValues(c)));
				}
			}
		} catch(SQLException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Before the loop, the total is sent as the maximum and the localized message is sent with the
	 * suffix 11/12 appended.
	 */
	public void insertAll(List<Offer> beans) {
		DatabaseHandler db;
		try {
			db = DatabaseHandler.getInstance(getContext()).open();
			Conn.sendMax(beans.size());
			int progress = 1;
			Conn.sendProgress(progress);
			Conn.sendMessage(getContext().getString(R.string.msg_process_sights) + " 11/12");
			for(Offer offer:beans) {
				db.getDb().insert(mTableName, null, getContentValues(offer));
				// The post-increment sends the current counter value and then raises it by one.
				Conn.sendProgress(progress++);
			}
			// Closes the underlying database after every bean has been inserted.
			db.getDb().close();
			
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false only when execSQL throws; otherwise it returns true.
	 */
	@Override
	public Boolean delete(int id) {
		String sql = "DELETE FROM " + mTableName + " WHERE id=" + id + ";" + 
				"DELETE FROM offer_to_category" + 
				" WHERE offer_id=" + id;
		try {
			DatabaseHandler.getInstance(getContext()).open().execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * A null list is ignored, and because delete catches its own exceptions, one failed id does
	 * not stop the loop.
	 */
	public void deleteAll(List<Integer> ids) {
		if(ids != null) {
			for(Integer id:ids) {
				delete(id);
			}
		}
	}
	
	/**
	 * Uses the application context and removes offers in every language.
	 */
	public void clear() {
		DatabaseHandler db;
		try {
			db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			db.execSQL(DELETE_ALL);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
