/*
 * Stores tour items in the tour_item SQLite table and reads them back. getContentValues flattens a
 * TourItem into column values, turning its gallery, file and coordinate lists into JSON text with
 * Gson, and initWithContentValues rebuilds an item from such values by parsing that JSON again.
 * The select methods run a raw query through the DatabaseHandler singleton, walk the cursor, and
 * pass each row through Toolkit.convertToContentValues and then initWithContentValues. Most
 * queries use mTableName, which the constructor sets, so an instance must be constructed before
 * any of them runs.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class TourItemDAO extends DAOBase<TourItem> {
	
	public static final String TAG = "TourItemDAO";
	
	/**
	 * Shared instance handed out by getInstance; it keeps the Context given on the first call.
	 */
	private static TourItemDAO instance;
	
	
	public static final String TABLE = "tour_item";
	
	/**
	 * id alone is the primary key, so each item id holds a single row whatever its lang value. The
	 * galleries, files and coordinates columns hold the JSON text written by getContentValues.
	 */
	public static final String CREATE_TOUR_ITEM_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" + "\r\n" +
			"id integer primary key not null," + "\r\n" +
			"tour_id integer," + "\r\n" +
			"type_id integer," + "\r\n" +
			"sight_id integer," + "\r\n" +
			"name text," + "\r\n" +
			"lang text," + "\r\n" +
			"short_description text," + "\r\n" +
			"long_description text," + "\r\n" +
			"audio_file text," + "\r\n" +
			"params text," + "\r\n" +
			"shape_type integer," + "\r\n" +
			"t_order integer," + "\r\n" +
			"latitude real," + "\r\n" +
			"longitude real," + "\r\n" +
			"galleries text," + "\r\n" +
			"files text," + "\r\n" +
			"center_x number," + "\r\n" +
			"center_y number," + "\r\n" +
			"radius number," + "\r\n" +
			"coordinates text)";
	
	/**
	 * Adds audio_file to a table created without it; running it on a table that already has the
	 * column makes SQLite fail with a duplicate column error.
	 */
	public static final String ADD_COLUMN_AUDIO_FILE = "ALTER TABLE " + TABLE + " ADD audio_file text";
	
	/**
	 * Has no WHERE clause, so it clears every row in the table.
	 */
	public static final String DELETE_ALL = "DELETE from " + TABLE;
	
	/**
	 * Setting mTableName here is what lets selectByIdAndLang, selectByIds, selectByType,
	 * selectBySight, selectByTour and deleteByTourId build their SQL.
	 */
	public TourItemDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}
	
	/**
	 * Creates the instance lazily on the first call; later calls ignore their context argument and
	 * return the same object.
	 */
	public static TourItemDAO getInstance(Context context) {
		if (instance == null) {
			instance = new TourItemDAO(context);
		}
		
		
		return instance;
	}

	@Override
	public ContentValues getContentValues(TourItem item) {
		ContentValues values = new ContentValues();
		values.put("id", item.getId());
		values.put("tour_id", item.getTourId());
		values.put("type_id", item.getTypeId());
		values.put("sight_id", item.getSightId());
		values.put("name", item.getName());
		values.put("lang", item.getLanguage());
		values.put("short_description", item.getShortDescription());
		values.put("long_description", item.getLongDescription());
		values.put("params", item.getParams());
		values.put("shape_type", item.getShapeType());
		values.put("center_x", item.getCenterX());
		values.put("center_y", item.getCenterY());
		values.put("radius", item.getRadius());
		values.put("t_order", item.getOrder());
		values.put("latitude", item.getLatitude());
		values.put("longitude", item.getLongitude());
		values.put("audio_file", item.getAudioFile());
		values.put("galleries", new Gson().toJson(item.getGalleries(), new TypeToken<List<ImageGallery>>() {}.getType()));
		values.put("files", new Gson().toJson(item.getFiles(), new TypeToken<List<Tour.TourFile>>() {}.getType()));
		values.put("coordinates", new Gson().toJson(item.getCoordinates(), new TypeToken<List<Pair<Integer, Integer>>>() {}.getType()));
		
		return values;
	}

	@Override
	public TourItem initWithContentValues(ContentValues values) {
		TourItem item = new TourItem();
		item.setId(values.getAsInteger("id"));
		item.setTourId(values.getAsInteger("tour_id"));
		item.setTypeId(values.getAsInteger("type_id"));
		item.setSightId(values.getAsInteger("sight_id"));
		item.setName(values.getAsString("name"));
		item.setLanguage(values.getAsString("lang"));
		item.setShortDescription(values.getAsString("short_description"));
		item.setLongDescription(values.getAsString("long_description"));
		item.setParams(values.getAsString("params"));
		item.setShapeType(values.getAsInteger("shape_type"));
		item.setCenterX(values.getAsDouble("center_x"));
		item.setCenterY(values.getAsDouble("center_y"));
		item.setRadius(values.getAsDouble("radius"));
		item.setOrder(values.getAsInteger("t_order"));
		item.setLatitude(values.getAsDouble("latitude"));
		item.setLongitude(values.getAsDouble("longitude"));
		item.setAudioFile(values.getAsString("audio_file"));
		item.setGalleries(new Gson().fromJson(values.getAsString("galleries"), new TypeToken<List<ImageGallery>>() {}.getType()));
		item.setFiles(new Gson().fromJson(values.getAsString("files"), new TypeToken<List<Tour.TourFile>>() {}.getType()));
		item.setCoordinates(new Gson().fromJson(values.getAsString("coordinates"), new TypeToken<List<Pair<Double, Double>>>() {}.getType()));
		return item;
	}

	@Override
	public TourItem selectById(int id) {
		return null;
	}
	
	/**
	 * Returns the first row matching both id and lang, or null when none matches or the query
	 * throws; exceptions are printed and not rethrown. The int id is concatenated into the SQL,
	 * while lang is passed as a bound argument. The finally block closes the cursor on every path.
	 */
	public TourItem selectByIdAndLang(int id, String lang) {
		String query = "SELECT * FROM " + mTableName + " WHERE id = " + id + " AND lang = ?";
		TourItem item = null;
		Cursor cursor = null;
		
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[] { lang });
			
			if (cursor != null && cursor.getCount() > 0) {
				// A new cursor sits before the first row, so it must be moved before
				// initWithContentValues reads any column.
				cursor.moveToFirst();	
				
				item = initWithContentValues(Toolkit.convertToContentValues(cursor));
				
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
		
		return item;
	}
	
	/**
	 * Returns every item in the given language; the list is empty, not null, when nothing matches
	 * or an exception is caught.
	 */
	public List<TourItem> selectAll(String language) {
		List<TourItem> tourItems = new ArrayList<TourItem>();
		
		String query = "SELECT * FROM " + TABLE + " WHERE lang=?";
		
		try {
			Cursor cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[] { language });
			if(cursor != null && cursor.getCount() > 0) {
				// Starting from the position before the first row, moveToNext visits every row,
				// the first included.
				while (cursor.moveToNext()) {
					TourItem item = initWithContentValues(Toolkit.convertToContentValues(cursor));
					tourItems.add(item);
				}
			}
			
		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();		
	   }
		
		return tourItems;
	}
	
	/**
	 * Returns the tour_id of the matching row; 0 comes back both when no row matches and when the
	 * query throws.
	 */
	public int selectTourIdByItem(int itemId) {
		String query = "SELECT tour_id FROM " + TABLE + " WHERE id=" + itemId;
		
		int tourId = 0;
		
		try {
			Cursor cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, null);
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// The column is looked up by name; with this single-column select it is index 0.
				tourId = cursor.getInt(cursor.getColumnIndex("tour_id"));
			}
			
		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();		
	   }
		
		return tourId;
	}
	
	/**
	 * Returns all rows whose id is in the list. An empty list leaves the builder empty, so
	 * substring(0, -1) throws StringIndexOutOfBoundsException before the try block is reached.
	 */
	public List<TourItem> selectByIds(final List<Integer> ids, String language) {
		List<TourItem> itemList = new ArrayList<TourItem>();
		
		StringBuilder strBuild = new StringBuilder();
		
		for (Integer item : ids) {
			strBuild.append(item + ",");
		}
		
		// drop the trailing comma
		String itemIds = strBuild.substring(0, strBuild.length() - 1);
		
		// For ids [3, 7] the loop builds "3,7," and trimming gives "3,7", so the clause becomes
		// WHERE id IN (3,7).
		String query = "SELECT * FROM " + mTableName + " WHERE id IN (" + itemIds + ")";
		Cursor cursor = null;
		
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					TourItem item = initWithContentValues(Toolkit.convertToContentValues(cursor));
					itemList.add(item);
				}
			}
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return itemList;
	}
	
	/**
	 * Returns the items of one type in the given language. Unlike selectAll, the result is null
	 * rather than an empty list when no row matches or the query throws, so callers must check for
	 * null.
	 */
	public List<TourItem> selectByType(int typeId, String language) {
		List<TourItem> tourItems = null;
		String query = "SELECT * FROM " + mTableName + " WHERE type_id = " + typeId + " AND lang = ?";
		Cursor cursor = null;
		
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[] { language });
			if (cursor != null && cursor.getCount() > 0) {
				// The list is created only once rows exist, which is what makes the no-match case
				// return null.
				tourItems = new ArrayList<TourItem>();
				while (cursor.moveToNext()) {
					TourItem item = initWithContentValues(Toolkit.convertToContentValues(cursor));
					tourItems.add(item);
				}
			}
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return tourItems;
	}
	
	
	
	/**
	 * Follows the same pattern as selectByType, keyed on sight_id; it returns null when nothing
	 * matches.
	 */
	public List<TourItem> selectBySight(int sightId, String language) {
		List<TourItem> tourItems = null;
		String query = "SELECT * FROM " + mTableName + " WHERE sight_id = " + sightId + " AND lang = ?";
		Cursor cursor = null;
		
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[] { language });
			if (cursor != null && cursor.getCount() > 0) {
				tourItems = new ArrayList<TourItem>();
				while (cursor.moveToNext()) {
					TourItem item = initWithContentValues(Toolkit.convertToContentValues(cursor));
					tourItems.add(item);
				}
			}
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return tourItems;
	}
	
	/**
	 * Returns the items of one tour in one language, in whatever order the cursor yields. The
	 * query has no ORDER BY, so t_order is not applied here. It returns null when nothing matches.
	 */
	public List<TourItem> selectByTour(int tourId, String language) {
		List<TourItem> tourItems = null;
		String query = "SELECT * FROM " + mTableName + " WHERE tour_id = " + tourId + " AND lang = ?";
		Cursor cursor = null;

		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[] { language });
			if (cursor != null && cursor.getCount() > 0) {
				tourItems = new ArrayList<TourItem>();
				
				while (cursor.moveToNext()) {
					ContentValues values = Toolkit.convertToContentValues(cursor);
					TourItem item = initWithContentValues(values);
					
					tourItems.add(item);
				}
			}
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return tourItems;
	}
	
	/**
	 * Removes every row of the tour in all languages. It returns true whenever delete does not
	 * throw, even when zero rows were removed, and false only after a caught exception.
	 */
	public boolean deleteByTourId(int tourId) {
		try {
			DatabaseHandler.getInstance(getContext()).getDb().delete(mTableName, "tour_id = " + tourId, null);
			
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

}
