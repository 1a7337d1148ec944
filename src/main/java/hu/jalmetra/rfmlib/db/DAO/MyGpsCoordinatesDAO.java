/*
 * Finds GPS coordinate rows for children of a parent element that match one language and a set of
 * categories and lie inside a square around a given location, nearest first. selectWithDistance
 * takes the ordering from getAlapRendezes and binds language, parent and category ids as
 * parameters. It writes the coordinates and box bounds into the SQL text and maps each returned
 * row through the inherited initWithContentValues.
 */
package hu.jalmetra.rfmlib.db.DAO;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.rfmlib.MyApplicationContext;

import java.util.ArrayList;

public class MyGpsCoordinatesDAO extends GpsCoordinatesDAO {
	
	static MyGpsCoordinatesDAO instance;
	
	/**
	 * Created lazily from the application context on the first call.
	 */
	public static MyGpsCoordinatesDAO getInstance (Context context) {
		if (instance == null) {
			instance = new MyGpsCoordinatesDAO(context.getApplicationContext());
		}
		return instance;
	}
	
	public MyGpsCoordinatesDAO(Context context) {
		super(context);
	}

	/**
	 * 
	 * @param parentId - a parentId id
	 * @param lang
	 * @param selectedCategoryIds
	 * @param location
	 * @param distance
	 * @return ArrayList<GpsCoordinates>
	 * Alrendezési elemek rendezése, a legközelebbi elemtől kezdve a legtávolabbig
	 */
	public ArrayList<GpsCoordinates> selectWithDistance(int parentId,
			String lang, ArrayList<Integer> selectedCategoryIds, Location location,
			int distance) {
		int defaultOrdering = MyApplicationContext.getAlapRendezes(parentId, lang);
		long ms = System.currentTimeMillis();
		ArrayList<String> params = new ArrayList<String>();
		params.add(lang);
		params.add(Integer.toString(parentId));
		
		// An empty category list briefly gets -1 so the IN clause has one placeholder; its bound
		// value stays in params after the removal below.
		if (selectedCategoryIds.size() == 0) selectedCategoryIds.add(-1);
		for (Integer i : selectedCategoryIds) {
			params.add(Integer.toString(i));
		}
		
		String sql = null;
		// Half-width of the search square in degrees, used for both latitude and longitude:
		// distance 10 gives 0.095, distance 20 gives 0.19.
		double factor = 0.095 * distance / 10;
		double from_latitude = location.getLatitude() - factor;
		double to_latitude = location.getLatitude() + factor;
		double from_longitude = location.getLongitude() - factor;
		double to_longitude = location.getLongitude() + factor;
		double actedLat = location.getLatitude();
		double actedLng = location.getLongitude();
		String s = Toolkit.repeatString("?,", selectedCategoryIds.size());
		s = s.substring(0, s.length() - 1);
		// The Integer cast selects remove(Object), so the -1 value leaves the caller's list
		// instead of the element at index -1 being removed.
		selectedCategoryIds.remove((Integer)(-1));
		// tav is the squared offset in degrees, dLat*dLat + dLng*dLng, with no square root because
		// it only orders rows: offsets of 0.03 and 0.04 give 0.0025. The placeholders bind lang,
		// then the parent id, then the category ids, in params order, and format fills %s with the
		// category placeholders.
		sql = String.format("SELECT gps_coordinates.*, ((gps_coordinates.gps_lat-" + actedLat + ")*(gps_coordinates.gps_lat-" + actedLat + ")) + ((gps_coordinates.gps_lng-" + actedLng + ")*(gps_coordinates.gps_lng-" + actedLng + ")) AS tav, gps_coordinates.gps_lat, gps_coordinates.gps_lng FROM content, gps_coordinates, content_to_content, content_to_category " + 
			"WHERE gps_coordinates.content_id = content_to_content.child_id " +
			"AND content.id = content_to_content.child_id " +
			"AND content_to_content.child_id = content_to_category.content " +
			"AND gps_coordinates.lang = ? " +
			"AND content_to_content.parent_id = ? " +
			"AND content_to_content.ordering = " + defaultOrdering + " " +
			"AND gps_coordinates.gps_lat BETWEEN " + from_latitude + " AND " + to_latitude + " " +
			"AND gps_coordinates.gps_lng BETWEEN " + from_longitude + " AND " + to_longitude + " " +
			"AND content_to_category.category IN (%s) " +
			"ORDER BY tav", s);
		
		Log.d("GpsCoordinatesDAO", Toolkit.getSqlForLogging(sql, params));
		ArrayList<GpsCoordinates> ret = new ArrayList<GpsCoordinates>();
		Cursor cursor;
		DatabaseHandler dh = null;
		cursor = null;
		try {
			dh = DatabaseHandler.getInstance(getContext()).open();
			cursor = dh.rawQuery(sql, params.toArray(new String[params.size()]));
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()) {
					// Each row becomes a GpsCoordinates object through the inherited
					// initWithContentValues, and the list keeps the nearest-first order.
					ret.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("GpsCoordinatesDAO", ex.getMessage());
		} finally {
			if (cursor != null) cursor.close();
			if (dh != null) dh.close();
		}
		Log.d("GpsCoordinatesDAO", "ms: " + (System.currentTimeMillis() - ms));
		Log.d("GpsCoordinatesDAO", "result size: " + ret.size());
		return ret;
	}
}
