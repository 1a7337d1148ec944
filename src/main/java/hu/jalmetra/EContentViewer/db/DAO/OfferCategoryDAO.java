/*
 * Keeps offer categories in the offer_category table and converts between OfferCategory beans and
 * table rows. Reads run a raw query through DatabaseHandler, turn the current cursor row into
 * ContentValues with Toolkit, and build a bean with initWithContentValues. Writes build each row
 * with getContentValues. One shared instance is handed out by getInstance. The class also holds
 * the DDL for offer_to_category, which pairs offer ids with category ids, and can delete those
 * pairs for a single offer.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.OfferCategory;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class OfferCategoryDAO extends DAOBase<OfferCategory> {
	/**
	 * Created lazily by getInstance and kept afterwards, so the first Context passed in is the one
	 * this DAO keeps.
	 */
	private static OfferCategoryDAO instance;
	
	public final static String DELETE_ALL = "DELETE FROM offer_category";
	
	/**
	 * The composite key lets one category id exist once per language, for example id 3 with lang
	 * "hu" and id 3 with lang "en".
	 */
	public final static String CREATE_OFFER_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS offer_category " +
			"(id integer, name text, lang text, PRIMARY KEY (id, lang))";
	/**
	 * The composite key allows each offer–category pair only once.
	 */
	public final static String CREATE_OFFER_TO_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS offer_to_category" +
			"(offer_id number, category_id number, PRIMARY KEY(offer_id, category_id))";
			
	
	public OfferCategoryDAO(Context context) {
		super(context);
		mTableName = "offer_category";
	}
	
	/**
	 * There is no synchronization, and once the instance exists the context argument is ignored.
	 */
	public static OfferCategoryDAO getInstance(Context context) {
		if(instance == null) {
			instance = new OfferCategoryDAO(context);
		}
		
		return instance;
	}
	
	@Override
	public ContentValues getContentValues(OfferCategory bean) {
		ContentValues cv = new ContentValues();
		cv.put("id", bean.getId());
		cv.put("name", bean.getName());
		cv.put("lang", bean.getLanguage());
		
		return cv;
	}

	@Override
	public OfferCategory selectById(int id) {
		return null;
	}
	
	/**
	 * Returns null when no row matches or when an exception is caught and printed.
	 */
	public OfferCategory selectByIdAndLang(int id, String language) {
		OfferCategory result = null;
		// Only the int id is concatenated into the SQL; the language string is bound as a
		// parameter.
		String sql = "SELECT * FROM " + mTableName + " WHERE id = " + id + " AND lang=?";
		Cursor c = null;
		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[] { language });
			if(c != null && c.getCount() > 0) {
				// Because (id, lang) is the key, at most one row can match, so reading the first
				// row is enough.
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
	 * Returns an empty list, never null, when nothing matches or a query fails.
	 */
	public ArrayList<OfferCategory> selectAllByLang(String lang) {
		ArrayList<OfferCategory> result = new ArrayList<OfferCategory>();
		String sql = "SELECT * FROM " + mTableName + " WHERE lang=?";
		Cursor c = null;
		
		try{
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[] { lang });
			if(c != null && c.getCount() > 0) {
				result =  new ArrayList<OfferCategory>();
				// A fresh cursor sits before the first row, so moveToNext visits every row,
				// starting with the first.
				while(c.moveToNext()) {
					result.add(initWithContentValues(Toolkit.convertToContentValues(c)));
				}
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

	@Override
	public OfferCategory initWithContentValues(ContentValues cv) {
		OfferCategory result = new OfferCategory();
		
		result.setId(cv.getAsInteger("id"));
		result.setName(cv.getAsString("name"));
		result.setLanguage(cv.getAsString("lang"));
		
		return result;
	}
	
	/**
	 * Each bean is inserted separately, and the underlying database is closed once the loop has
	 * finished.
	 */
	public void insertAll(List<OfferCategory> beans) {
		DatabaseHandler db;
		try {
			db = DatabaseHandler.getInstance(getContext()).open();
			for(OfferCategory category:beans) {
				db.getDb().insert(mTableName, null, getContentValues(category));
			}
			db.getDb().close();
			
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes every category link of the given offer; offer_category rows are left as they are.
	 */
	public void deleteAllWithOfferId(int offer_id) {
		String sql = "DELETE FROM offer_to_category WHERE offer_id=" + offer_id;
		DatabaseHandler db;
		try {
			db = DatabaseHandler.getInstance(getContext()).open();
			db.execSQL(sql);
			
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the application context rather than this DAO's context and deletes categories in all
	 * languages.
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
