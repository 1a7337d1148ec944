/*
 * Keeps sight categories in one SQLite table and sight-to-category links in a join table, mapping
 * SightCategory beans to and from ContentValues through getContentValues and
 * initWithContentValues. Each query opens the shared DatabaseHandler, runs a raw query, turns the
 * rows into beans or ids and closes the cursor in finally. Lookups can filter by id, by id and
 * language, by a linked sight, or by a list of ids in one language. Writes insert one or many
 * categories, remove a sight's links, or empty the category table. Exceptions are printed and
 * swallowed, so failures show up as null or empty results.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class SightCategoryDAO extends DAOBase<SightCategory> {
	
	public static final String TABLE = "sightCategory";
	
	public static final String DELETE_ALL = "DELETE from " + TABLE;
	
	public static final String DELETE_ALL_FROM_SIGHT_TO_CATEGORY = "DELETE FROM sightToCategory";
	
	/**
	 * gps_id is declared without a type, so SQLite stores whatever value type is put into it.
	 */
	public static final String CREATE_SIGHTCATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(\r\n"
							+ "id integer primary key not null,\r\nname text,\r\nlang text,\r\nfile_id text,\r\ngps_id" +
							")";
	
	/**
	 * The composite key lets a sight link to a given category at most once.
	 */
	public static final String CREATE_SIGHT_TO_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS sightToCategory(sightId number, categoryId number, PRIMARY KEY(sightId, categoryId))";
	
	private static SightCategoryDAO instance;

	/**
	 * Sets mTableName so the queries below that use it read sightCategory.
	 */
	public SightCategoryDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}
	
	public static SightCategoryDAO getInstance(Context context) {
		// Uses the application context and ignores the context argument.
		if(instance == null)
			instance = new SightCategoryDAO(ApplicationContext.getAppContext());
		return instance;
	}

	@Override
	public ContentValues getContentValues(SightCategory object) {
		ContentValues cv = new ContentValues();
		cv.put("id", object.getId());
		cv.put("name", object.getName());
		cv.put("lang", object.getLang());
		cv.put("file_id", object.getFileId());
		cv.put("gps_id", object.getGpsId());
		return cv;
	}

	@Override
	public SightCategory initWithContentValues(ContentValues cv) {
		SightCategory s = new SightCategory();
		s.setId(cv.getAsInteger("id"));
		s.setName(cv.getAsString("name"));
		s.setLang(cv.getAsString("lang"));
		s.setFileId(cv.getAsString("file_id"));
		s.setGpsId(cv.getAsString("gps_id"));
		return s;
	}

	@Override
	public SightCategory selectById(int id) {
		String query = "SELECT * FROM " + mTableName + " WHERE id=" + id;
		Cursor c = null;
		SightCategory cat = null;
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
			c = db.rawQuery(query, null);
			
			if(c!= null && c.getCount() != 0){
				c.moveToFirst();
				cat = initWithContentValues(Toolkit.convertToContentValues(c));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(c != null)
				c.close();
		}
		
		return cat;	
	}
	
	/**
	 * Since id is the primary key at most one row can match, so the lang filter only decides
	 * whether that row is returned or null.
	 */
	public SightCategory selectByIdAndLang(int id, String lang) {
		String query = "SELECT * FROM " + mTableName + " WHERE id=" + id + " AND lang=?";
		Cursor c = null;
		SightCategory cat = null;
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
			c = db.rawQuery(query, new String[] { lang });
			
			if(c!= null && c.getCount() != 0){
				c.moveToFirst();
				cat = initWithContentValues(Toolkit.convertToContentValues(c));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(c != null)
				c.close();
		}
		
		return cat;	
	}
	
	/**
	 * Returns null, not an empty list, when the sight has no linked categories or the query fails.
	 */
	public List<Integer> selectBySight(int sightId) {

		// Joins the two tables on the category id and keeps only the links for the given sight.
		String query = "SELECT id FROM " + mTableName + ", sightToCategory WHERE sightCategory.id = sightToCategory.categoryId AND sightToCategory.sightId = " + sightId;
		Cursor c = null;
		List<Integer> result = null;
		
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
			c = db.rawQuery(query, null);
			
			if(c != null && c.getCount() != 0){
				result = new ArrayList<Integer>();
				// The cursor starts before the first row, so moveToNext visits every row,
				// including the first.
				while(c.moveToNext()){
					result.add(c.getInt(c.getColumnIndex("id")));
					
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(c != null)
				c.close();
		}
		
		return result;
	}

	public ArrayList<SightCategory> selectAll() {
		
		ArrayList<SightCategory> result = new ArrayList<SightCategory>();
		
		String query = "SELECT * FROM sightCategory";
		Cursor c = null;
		
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
			c = db.rawQuery(query, null);
			
			if(c != null && c.getCount() > 0){
				while(c.moveToNext()){
					SightCategory s = initWithContentValues(Toolkit.convertToContentValues(c));
					result.add(s);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c != null)
				c.close();
		}
		
		return result;
	}
	
	public ArrayList<Integer> selectAllIds() {
		
		ArrayList<Integer> result = new ArrayList<Integer>();
		String query = "SELECT id FROM sightCategory";
		Cursor c = null;
		
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
			c = db.rawQuery(query, null);
			
			if(c != null && c.getCount() > 0){
				while(c.moveToNext()){
					result.add(c.getInt(c.getColumnIndex("id")));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c != null)
				c.close();
		}
		
		return result;
	}
	
	public ArrayList<SightCategory> selectByIds(List<Integer> ids, String lang) {
		ArrayList<SightCategory> result = new ArrayList<SightCategory>();
		StringBuilder sb = new StringBuilder();
		
		// Joins the ids with commas, e.g. [3, 5, 8] becomes "3,5,8" and the query ends "id
		// in(3,5,8)"; an empty list gives "in()", which SQLite accepts and which matches nothing.
		for (int i = 0; i < ids.size(); i++) {
			sb.append(ids.get(i));
			if(i < ids.size() - 1)
				sb.append(",");
		}
		String query = "SELECT * FROM sightCategory WHERE lang=? "
				+ "AND id in(" + sb.toString() + ")";
		Cursor c = null;
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
			c = db.rawQuery(query, new String[] { lang });
			
			if(c != null && c.getCount() > 0) {
				while(c.moveToNext()){
					SightCategory s = initWithContentValues(Toolkit.convertToContentValues(c));
					result.add(s);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c != null)
				c.close();
		}
		
		return result;
	}
	
	/**
	 * Plain insert: a category whose id already exists is not stored, because
	 * SQLiteDatabase.insert reports the conflict by returning -1 instead of throwing.
	 */
	public void insertCategory(SightCategory category) {
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
	        db.getDb().insert(mTableName, null, getContentValues(category));
	        db.getDb().close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
	}
	
	public void insertAll(List<SightCategory> categories) {
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
			
			for (SightCategory cat : categories) {
				// Each row is inserted on its own, so a duplicate id skips only that row and the
				// loop goes on.
				db.getDb().insert(mTableName, null, getContentValues(cat));
			}
			
	        db.getDb().close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteAllWithSightId(int sightId) {
		// Removes only the link rows for this sight and leaves the categories themselves
		// untouched.
		String sql = "DELETE FROM sightToCategory WHERE sightId=" + sightId;

		try {
			DatabaseHandler.getInstance(getContext()).open().execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Clears the table
     */
    public void clear() {
        DatabaseHandler db;
		try {
			db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
	        // Deletes only the category rows; links in sightToCategory stay until
	        // DELETE_ALL_FROM_SIGHT_TO_CATEGORY is run separately.
	        db.execSQL(DELETE_ALL);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

}
