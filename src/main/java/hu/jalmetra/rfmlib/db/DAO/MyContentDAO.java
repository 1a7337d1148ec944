/*
 * Adds to the inherited content DAO a lazily created shared instance and three raw SQL lookups
 * over the content table and its meta, category and parent-child link tables. Each lookup opens
 * the shared DatabaseHandler, runs one query, walks the cursor from the first row to the last, and
 * closes cursor and handler in finally. Any exception is printed and the method returns whatever
 * it had collected, so callers get an empty or partial list rather than an error.
 */
package hu.jalmetra.rfmlib.db.DAO;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class MyContentDAO extends ContentDAO {
	
	static MyContentDAO instance;
	
	/**
	 * Built on the first call from the application context, so the stored DAO keeps no reference
	 * to an activity.
	 */
	public static MyContentDAO getInstance (Context context) {
		if (instance == null) instance = new MyContentDAO(context.getApplicationContext());
		return instance;
	}
	
	public MyContentDAO(Context context) {
		super(context);
	}
	
	
	/**
	 * Visszaadja azon content elemek id-jét a megadott nyelven, amelyek next_page értéke a megadott id-k között van.
	 * @param contentIds
	 * @param lang
	 * @return contentIds
	 */
	@Override
	public ArrayList<Integer> selectListItemIdsByNextPageIds(ArrayList<Integer> contentIds, String lang) {  
		ArrayList<Integer> ret = new ArrayList<Integer>();
		
		ArrayList<String> params = new ArrayList<String>();
		// Parameters follow placeholder order: language first, then one value per id.
		params.add(lang);
		
		// An empty id list gets -1 added, which changes the caller's list, so the IN clause always
		// has at least one placeholder.
		if (contentIds.size() == 0) contentIds.add(-1);
		for (Integer i : contentIds) {
			params.add(Integer.toString(i));
		}
		
		// Dropping the last character removes the trailing comma, leaving a list such as "?,?" for
		// two ids.
		String placeHolders = Toolkit.repeatString("?,", contentIds.size());
		String sql = String.format("select content.id FROM content WHERE content.lang = ? AND content.next_page IN (%s)", placeHolders.substring(0, placeHolders.length() - 1)); 
		Log.d("ContentDAO", Toolkit.getSqlForLogging(sql, params));
		Cursor cursor = null;
		DatabaseHandler handler = null;
		try {
			handler = DatabaseHandler.getInstance(getContext()).open();
			cursor = handler.rawQuery(sql, params.toArray(new String[params.size()]));
			if (cursor != null && cursor.getCount() != 0) {
				// Rows are read from the first until the cursor passes the last; column 0 is
				// content.id.
				cursor.moveToFirst();
				while(!cursor.isAfterLast()) {
					ret.add(cursor.getInt(0));
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			if (handler != null) handler.close();
		}
		return ret;
	}
	
	public ArrayList<Content> selectListItemsBySearchWord(ArrayList<Integer> selectedCategoryIds, String lang, String searchWord, int parentId, int orderingId) {
		long ms = System.currentTimeMillis();
		ArrayList<Content> ret = new ArrayList<Content>();
		
		ArrayList<String> params = new ArrayList<String>();
		params.add(lang);
		params.add(searchWord);
		params.add(Integer.toString(parentId));
		params.add(Integer.toString(orderingId));
		
		// The -1 fallback keeps the category list non-empty, which also keeps joinedIds non-empty
		// below.
		if (selectedCategoryIds.size() == 0) selectedCategoryIds.add(-1);
		for (Integer i : selectedCategoryIds) {
			params.add(Integer.toString(i));
		}
		
		String placeHolders = Toolkit.repeatString("?,", selectedCategoryIds.size());
		String in = placeHolders.substring(0, placeHolders.length() - 1);
		
		// Category ids are written straight into the SQL text, joined by commas: [3, 7] becomes
		// "3, 7".
		String joinedIds = "";
		if (selectedCategoryIds != null && !selectedCategoryIds.isEmpty()) {
			joinedIds = Integer.toString(selectedCategoryIds.get(0));
		}
		for (int i = 1; i < selectedCategoryIds.size(); i++) {
			joinedIds += ", " + selectedCategoryIds.get(i);
		}
		
		// A row must have a meta key containing search whose value contains the search word, be
		// linked to parentId with the given ordering, and be in one of the categories; DISTINCT
		// drops repeats from several matching meta or category rows, and results follow the link
		// weight.
		String sql = "SELECT DISTINCT content.* FROM content INNER JOIN content_meta ON " +
				"content.id = content_meta.content_id " +
				"AND content_meta.key LIKE '%search%' " +
				"INNER JOIN content_to_category ON " +
				"content.id = content_to_category.content " +
				"INNER JOIN content_to_content ON " +
				"content_to_content.child_id = content.id " +
				"WHERE content.lang = ? " +
				"AND content_meta.value LIKE ? " + 
				"AND content_to_content.parent_id = " + parentId + " " +
				"AND content_to_content.ordering = " + orderingId + " " +
				"AND content_to_category.category IN (" + joinedIds + ") " +
				"ORDER BY content_to_content.weight";
		// lang and search word are bound as query arguments
		String[] args = new String[] { lang, "%" + searchWord + "%" };
		
		Log.d("ContentDAO", "sql: " + sql);
		
		Cursor cursor = null;
		DatabaseHandler handler = null;
		try {
			handler = DatabaseHandler.getInstance(getContext()).open();
			cursor = handler.rawQuery(sql, args);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()) {
					// Each row becomes ContentValues and then a Content object through the
					// inherited initWithContentValues.
					ret.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			if (handler != null) handler.close();
		}
		Log.d("ContentDAO", "ms: " + (System.currentTimeMillis() - ms));
		Log.d("ContentDAO", "result size: " + ret.size());
		return ret;
	}
	
	public ArrayList<Integer> selectListItemIdsBySearchWord(ArrayList<Integer> selectedCategoryIds, String lang, String searchWord, int parentId, int orderingId) {
		long ms = System.currentTimeMillis();
		// A null search word becomes empty, so the pattern is "%%" and any non-null meta value
		// matches.
		if (searchWord == null) searchWord = "";
		ArrayList<Integer> ret = new ArrayList<Integer>();
		
		// Ids are joined into the SQL text as in selectListItemsBySearchWord, so [5] becomes "5".
		String joinedIds = "";
		if (selectedCategoryIds != null && !selectedCategoryIds.isEmpty()) {
			joinedIds = Integer.toString(selectedCategoryIds.get(0));
		}
		for (int i = 1; i < selectedCategoryIds.size(); i++) {
			joinedIds += ", " + selectedCategoryIds.get(i);
		}
		
		// Uses the same joins as selectListItemsBySearchWord but returns only distinct ids, with
		// no ordering condition or ORDER BY; the key comparison uses the NOACCENTS collation,
		// which SQLite needs registered on the connection, or the query throws and an empty list
		// comes back.
		String sql = "SELECT DISTINCT content.id FROM content INNER JOIN content_meta ON " +
				"content.id = content_meta.content_id " +
				"AND content_meta.key LIKE '%search%' COLLATE NOACCENTS " +
				"INNER JOIN content_to_category ON " +
				"content.id = content_to_category.content " +
				"INNER JOIN content_to_content ON " +
				"content_to_content.child_id = content.id " +
				"WHERE content.lang = ? " +
				"AND content_meta.value LIKE ? " + 
				"AND content_to_content.parent_id = " + parentId + " " +
				"AND content_to_category.category IN (" + joinedIds + ")";
		// lang and search word are bound as query arguments
		String[] args = new String[] { lang, "%" + searchWord + "%" };
		
		Log.d("ContentDAO", "sql: " + sql);
		
		Cursor cursor = null;
		DatabaseHandler handler = null;
		try {
			handler = DatabaseHandler.getInstance(getContext()).open();
			cursor = handler.rawQuery(sql, args);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()) {
					ret.add(cursor.getInt(0));
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			if (handler != null) handler.close();
		}
		Log.d("ContentDAO", "ms: " + (System.currentTimeMillis() - ms));
		Log.d("ContentDAO", "result size: " + ret.size());
		return ret;
	}
	
}
