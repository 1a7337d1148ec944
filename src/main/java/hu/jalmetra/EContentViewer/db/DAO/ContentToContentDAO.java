/*
 * Reads and maintains the parent-child link table between content items. Each link row carries a
 * project, parent, child, language, a weight used for sort order and an ordering group. Each query
 * method builds a list of string bind arguments, logs the expanded SQL through Toolkit, runs it on
 * the shared DatabaseHandler, and maps the rows either to ContentToContent beans via
 * initWithContentValues or to Content beans via ContentDAO. Many lookups run a second query when
 * the first finds nothing, retrying in the project's default language, which is read from the
 * project row of the related content item. The navigation helpers combine these lookups to step to
 * the next or previous sibling by weight, and caught errors are printed or logged and turned into
 * an empty list, -1, 0, false or null depending on the method.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.ContentToContent;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the content_to_content table. The single-int id methods of DAOBase do not look anything
 * up, because rows are identified by parent, child and language.
 */
public class ContentToContentDAO extends DAOBase<ContentToContent>
{

	private static final String TAG = "ContentToContentDAO";
	
	/**
	 * Shared instance, created lazily by getInstance and reused by every later call.
	 */
	private static ContentToContentDAO instance;
	
	/**
	 * Kapott kontextualis adatbazis handler alapjan peldany lekerese
	 * @param mContext kontextualis adatbazis handler peldany
	 * @return
	 */
	
	public static ContentToContentDAO getInstance(Context mContext)
	{
		// Built only on the first call, from the application context, so the shared instance does
		// not keep a reference to the Context that was passed in.
		if (instance == null)
			instance = new ContentToContentDAO(mContext.getApplicationContext());
		return instance;
	}
	
	public ContentToContentDAO(Context mContext)
	{
		super(mContext);
		// Used by every query that concatenates mTableName. Several queries also name
		// content_to_content literally, so a rename must change both.
		mTableName = "content_to_content";
	}
	
	/**
	 * Rows are keyed by parent, child and language, so this single-id form returns null. Callers
	 * use the three-argument overload.
	 */
	@Override
	public Boolean checkIfExist(int mId) 
	{
		return null;
	}
	
	/**
	 * Returns true only when a link with exactly this parent, child and language exists. No row or
	 * any error gives false, and no default-language retry is made here.
	 */
	public Boolean checkIfExist(int mParentId, int mChildId, String lang)
	{
		//parametereket atadjuk stringkent
		ArrayList<String> dbParams = new ArrayList<String>();
		dbParams.add(Integer.toString(mParentId));
		dbParams.add(Integer.toString(mChildId));
		dbParams.add(lang);
		
		//sql
		String sql = "SELECT 1 FROM " + mTableName +" WHERE parent_id=? AND child_id=? AND lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, dbParams));
		
		Cursor result = null;
		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext()).open();
			result = handler.rawQuery(sql, dbParams.toArray(new String[dbParams.size()]));
			
			// Only the row count matters, which is why the query selects the constant 1 rather
			// than any column.
			if (result.getCount() > 0) {
				result.close();
				return true;
			}
		} catch(Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (result != null)
				result.close();
		}
		
		return false;
	}
	
	/**
	 * Szülő azonosító lekérése a gyermekelem alapján
	 * @param mGyerekId amihez a szülőt keressük
	 * @param lang nyelv
	 * @return szülő azonosító vagy -1
	 */
	
	public int selectParentIdByChildId(int mGyerekId, String lang)
	{
		//parametereket atadjuk stringkent
		ArrayList<String> dbParams = new ArrayList<String>();
		dbParams.add(Integer.toString(mGyerekId));
		dbParams.add(lang);
		// Stays -1 when neither query finds a link or when an exception is caught.
		int mParentId = -1;

		String sql = String.format("SELECT parent_id FROM content_to_content WHERE child_id=? AND lang=?");
		
		Log.d(TAG, Toolkit.getSqlForLogging(sql, dbParams));
		Cursor result = null;
		try
		{
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext()).open();
			
			result = handler.rawQuery(sql, dbParams.toArray(new String[dbParams.size()]));
			
			if (result == null || result.getCount() == 0) {
				if (result != null)
					result.close();
				// ha nincs talalat, a projekt alapertelmezett nyelven kerdezunk ra
				sql = "SELECT parent_id FROM " + mTableName +" WHERE child_id=? AND lang=(SELECT default_language FROM project WHERE id = (SELECT project_id FROM content WHERE id=? LIMIT 1) LIMIT 1) ORDER BY weight";
				//parametereket atadjuk stringkent
				dbParams.set(1, Integer.toString(mGyerekId));
				// The fallback's second ? is the content id used to find the project, so index 1
				// is overwritten with the child id. For child 42 and lang "en", the arguments [42,
				// "en"] become [42, 42].
				result = handler.rawQuery(sql, dbParams.toArray(new String[dbParams.size()]));
			}
			
			if (result != null && result.getCount() != 0)
			{
				// Only the first row is read. In the fallback that is the link with the lowest
				// weight; in the first query the row order is not specified.
				result.moveToFirst();
				
				ContentValues contentValues = Toolkit.convertToContentValues(result);
	
				// Read by column name, so the selected column must stay named parent_id.
				mParentId = contentValues.getAsInteger("parent_id");
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			if (result != null)
				result.close();
		}
		
		return mParentId;
	}
	
	/**
	 * Alapértelmezett szülő azonosító lekérése a gyermekelem kategóriája alapján
	 * @param mGyerekId amihez a szülőt keressük
	 * @param lang nyelv
	 * @return szülő azonosító vagy 0
	 */
	
	public int selectDefaultParentIdByChildId(int mGyerekId, String lang)
	{
		Log.d(TAG, "id: " + mGyerekId + " lang: " + lang);
		
		ArrayList<String> dbParams;
		// Here 0, not -1, means no default parent was found, so callers must test for 0.
		int mParentId = 0;

		//parametereket atadjuk stringkent
		dbParams = new ArrayList<String>();
		dbParams.add(Integer.toString(mGyerekId));
		dbParams.add(lang);

		// A parent qualifies when the child is in a category in content_to_category and the parent
		// has a content_dynamic_items row for that same category with category_default=1. GROUP BY
		// parent_id collapses a parent reached through several categories into one row, and the
		// first row is used.
		String sql = String.format("SELECT content_to_content.parent_id FROM content_to_content, content_to_category, content_dynamic_items where content_to_content.child_id=content_to_category.content AND content_to_content.parent_id=content_dynamic_items.content AND content_to_category.content=? AND content_to_content.lang=? AND content_dynamic_items.category=content_to_category.category AND content_dynamic_items.category_default=1 GROUP BY parent_id");
		Log.d(TAG, Toolkit.getSqlForLogging(sql, dbParams));
		
		Cursor result = null;
		DatabaseHandler handler = null;
		try
		{
			handler = DatabaseHandler.getInstance(getContext()).open();
			result = handler.rawQuery(sql, dbParams.toArray(new String[dbParams.size()]));
			
			if (result != null && result.getCount() != 0)
			{
				result.moveToFirst();
				
				ContentValues contentValues = Toolkit.convertToContentValues(result);
	
				mParentId = contentValues.getAsInteger("parent_id");
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			if (result != null)
				result.close();
			// Unlike most methods in this class, this one closes the handler as well as the
			// cursor.
			if (handler != null)
				handler.close();
		}
		return mParentId;
	}

	/**
	 * A kontener aktualis sorrendjehez tartozo gyermekelemek lekerdezese,
	 * sulyozas szerint rendezve; ha nincs talalat, a projekt
	 * alapertelmezett nyelvu gyermekkapcsolatai alapjan keres
	 * 
	 * @param mId ilyen kontejnerazonositohoz tartozo
	 * @param mLang ilyen nyelvu elemet keresunk
	 * @return gyermekelemek listaja
	 */
	
	public ArrayList<Content> getChildren(int mId, String mLang)
	{
        // parametereket atadjuk stringkent
        ArrayList<String> dbParams = new ArrayList<String>();
        // The bind order follows the first query: parent id, language, then the parent id again
        // for the ordering subquery.
        dbParams.add(Integer.toString(mId));
        dbParams.add(mLang);
        dbParams.add(Integer.toString(mId));

		// A child is listed only if its link's ordering equals the ordering column of the parent's
		// content row, so only that ordering group is returned, sorted by weight.
		String query = "SELECT c.* FROM content_to_content cc JOIN content c ON c.id = cc.child_id AND c.lang = cc.lang WHERE cc.parent_id = ? AND c.lang = ? AND cc.ordering = (SELECT content.ordering FROM content WHERE content.id = ?) ORDER BY cc.weight";

		ArrayList<Content> list = new ArrayList<Content>();
		
		Log.d(TAG, Toolkit.getSqlForLogging(query, dbParams));
		
		Cursor cursor = null;
		
		try 
		{
			final DatabaseHandler handler = DatabaseHandler.getInstance(getContext()).open();
				
			cursor = handler.rawQuery(query, dbParams.toArray(new String[dbParams.size()]));
				// ha nem adott vissza semmit...
			if ((cursor == null) || (cursor.getCount() == 0)) 
			{
				// ...akkor a projekt alapertelmezett nyelvere rakerdezunk
				dbParams.set(1, Integer.toString(mId));
				dbParams.set(2, mLang);
				
				if (cursor != null)
					cursor.close();
	
				// This query takes the links in the project's default language but the content
				// rows in the requested language, and it does not filter by ordering group.
				query = "SELECT c.* FROM content c JOIN (SELECT * FROM content_to_content WHERE parent_id=? AND lang=(SELECT default_language FROM project WHERE id = (SELECT project_id FROM content WHERE id=? LIMIT 1) LIMIT 1)) c2c ON c.id = c2c.child_id AND c.lang=? ORDER BY c2c.weight";
				// The fallback needs [parent id, parent id, language]: the second ? finds the
				// project through the parent's content row and the third filters content rows. For
				// example, [7, "de", 7] becomes [7, 7, "de"].
				cursor = handler.rawQuery(query, dbParams.toArray(new String[dbParams.size()]));
			}
			
			if ((cursor != null) && (cursor.getCount() != 0)) 
			{
				cursor.moveToFirst();
				list = new ArrayList<Content>();
				
				while (cursor.isAfterLast() == false) 
				{
					// Every column is copied as a string, and ContentDAO.initWithContentValues
					// converts the values into the bean's types.
					ContentValues c = new ContentValues();
					for (int i = 0; i < cursor.getColumnCount(); i++)
					{
						c.put(cursor.getColumnName(i), cursor.getString(i));
					}
					
					list.add(ContentDAO.getInstance(getContext()).initWithContentValues(c));
					cursor.moveToNext();
				}
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} 
		finally 
		{
			if (cursor != null)
				cursor.close();
		}
		
		return list;
	}
	
	/**
	 * Azon gyermekelemek lekerdezese, amelyekhez GPS koordinata tartozik
	 * @param mId szulo azonosito
	 * @param mLang nyelv
	 * @return gyermekelemek listaja
	 */
	
	public ArrayList<Content> getChildrenWithGps(int mId, String mLang) {
		
		// DISTINCT keeps a child only once even when it has several gps_coordinates rows in that
		// language. There is no ORDER BY, so the order of the result is not specified.
		String query = String.format("SELECT DISTINCT c.* FROM content AS c, content_to_content AS c2c, gps_coordinates AS gps WHERE c.id=c2c.child_id AND c.id = gps.content_id AND c.lang=c2c.lang AND c.lang=gps.lang AND c2c.parent_id=? and c.lang=?");
        // parametereket atadjuk stringkent
        ArrayList<String> dbParams = new ArrayList<String>();
        dbParams.add(Integer.toString(mId));
        dbParams.add(mLang);
        
        Log.d(TAG, Toolkit.getSqlForLogging(query, dbParams));
        
		Cursor result=null;
		DatabaseHandler handler = null;
		ArrayList<Content> list = new ArrayList<Content>();
				
		try {
			// This method closes the handler in finally, as selectDefaultParentIdByChildId does.
			handler = DatabaseHandler.getInstance(getContext()).open();
			result = handler.rawQuery(query, dbParams.toArray(new String[dbParams.size()]));

			if (result != null && result.getCount() != 0)
			{
				list = new ArrayList<Content>();				
				result.moveToFirst();

				while (!result.isAfterLast())
				{
					ContentValues c = new ContentValues();
					for (int i = 0; i < result.getColumnCount(); i++) {
						c.put(result.getColumnName(i), result.getString(i));
					}

					Content content = ContentDAO.getInstance(getContext()).initWithContentValues(c);
					
					list.add(content);

					
					result.moveToNext();
				}
			}
				
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (result != null) {
				result.close();			
			}				
			if (handler != null) { 
				handler.close();
			}
		}	
		return list;
	}
	
	/**
	 * Az adott szuloelem adott sorrendhez tartozo gyermekelemei,
	 * a kategoriajuk alapjan kivalogatva, sulyozas szerint rendezve
	 * 
	 * @param mParentId adott szulo azonositoja
	 * @param mLang nyelv
	 * @param mOrdering sorrend
	 * @param categories ilyen kategoriaju elemeket valogatjuk ki
	 * @return gyermekelemek listaja
	 */
	
	public ArrayList<Content> getChildrenOrderedAndSelected
				(int mParentId, String mLang, int mOrdering, List<Integer> categories) 
	{
		Log.d(TAG, "getChildrenOrdered");
        // parametereket atadjuk stringkent
        ArrayList<String> dbParams = new ArrayList<String>();
        // The bind order is parent, language, ordering, then one argument per category, matching
        // the ? positions in the query.
        dbParams.add(Integer.toString(mParentId));
        dbParams.add(mLang);
        dbParams.add(Integer.toString(mOrdering));
        // An empty category list becomes the single value -1, which keeps the IN clause valid and
        // matches only a category whose id is -1. The -1 is added to the caller's own list.
        if (categories.size()==0) {
        	//no category with -1
        	categories.add(-1);
        }
        for (Integer category : categories) {
        	dbParams.add(Integer.toString(category));
        }
        // repeatString gives one "?," per category, and the substring below drops the trailing
        // comma. For example, 3 categories give "?,?,?," and then "?,?,?".
        String placeContainer = Toolkit.repeatString("?,", categories.size());

		// GROUP BY c.id keeps a child only once when it belongs to several of the chosen
		// categories.
		String query = String.format("SELECT c.* " +
				  "FROM content AS c, content_to_category AS c2cat, content_to_content AS c2c " +
				  "WHERE c.id = c2cat.content " +
				  "AND c2c.child_id = c.id " +
				  "AND c2c.parent_id=? " +
				  "AND c.lang=? " +
				  "AND c2c.ordering=? " +
				  "AND c2cat.category IN (%s) " +
				  "GROUP BY c.id "+
				  "ORDER BY c2c.weight",
				  placeContainer.substring(0, placeContainer.length() - 1)
				);
		
		ArrayList<Content> result = new ArrayList<Content>();
		
		Log.d(TAG, Toolkit.getSqlForLogging(query, dbParams));

		
		Cursor cursor = null;
		try
		{
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext()).open();

			cursor = handler.rawQuery(query, dbParams.toArray(new String[dbParams.size()]));
			
			if (cursor == null || cursor.getCount() == 0) {
				// ha nincs tartalom az adott sorrendben, a legkisebb sorrendhez tartozo elemeket kerjuk le
				dbParams.clear();
				// The bind list is rebuilt for the fallback: parent and language for the main
				// filters, parent and language again for the min(ordering) subquery, and then the
				// categories.
				dbParams.add(Integer.toString(mParentId));
		        dbParams.add(mLang);
		        dbParams.add(Integer.toString(mParentId));
		        dbParams.add(mLang);
		        
		        if (categories.size()==0) {
		        	//no category with -1
		        	categories.add(-1);
		        }
		        for (Integer category : categories) {
		        	dbParams.add(Integer.toString(category));
		        }
		        placeContainer = Toolkit.repeatString("?,", categories.size());
				
				query = String.format("SELECT c.* " +
						  "FROM content AS c, content_to_category AS c2cat, content_to_content AS c2c " +
						  "WHERE c.id = c2cat.content " +
						  "AND c2c.child_id = c.id " +
						  "AND c2c.parent_id=? " +
						  "AND c.lang=? " +
						  "AND c2c.ordering=(SELECT min(ordering) FROM content_to_content WHERE parent_id=? AND lang=?) " +
						  "AND c2cat.category IN (%s) "+
						  "GROUP BY c.id "+
						  "ORDER BY c2c.weight",
						  placeContainer.substring(0, placeContainer.length() - 1)
						);
				
				Log.d(TAG, Toolkit.getSqlForLogging(query, dbParams));
				
				cursor = handler.rawQuery(query, dbParams.toArray(new String[dbParams.size()]));
			}
			
			if (cursor != null && cursor.getCount() != 0)
			{
				cursor.moveToFirst();
	
				// A fresh list replaces the empty one created earlier, so the method returns an
				// empty list, never null, when nothing matches or an error occurs.
				result = new ArrayList<Content>();
				
				while (cursor.isAfterLast() == false)
				{
					ContentValues c = new ContentValues();
							
					for(int i=0; i < cursor.getColumnCount(); i++)
					{
						c.put(cursor.getColumnName(i), cursor.getString(i));
					}
					
					Content content = ContentDAO.getInstance(getContext()).initWithContentValues(c);
					
					result.add(content);
					cursor.moveToNext();
				}
			}
				
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		Log.d(TAG, "result size: "+result.size());
		return result;
	}
	
	/**
	 * Gyors, sima "getChildren"
	 * @param mParentId szulo azonositoja
	 * @param mLang nyelv
	 * @param categories ilyen kategoriaju elemeket valogatjuk ki
	 * @return gyerekelem azonositok listaja
	 */
	
	public ArrayList<Integer> getChildrenIdsSelected
				(int mParentId,	String mLang, ArrayList<Integer> categories) 
	{
        // parametereket atadjuk stringkent
        ArrayList<String> dbParams = new ArrayList<String>();
        dbParams.add(Integer.toString(mParentId));
        dbParams.add(mLang);
        // The same empty-list rule applies here: -1 is appended to the caller's list so that the
        // IN clause has at least one placeholder.
        if (categories.size()==0) {
        	//no category with -1
        	categories.add(-1);
        }
        for (Integer category : categories) {
        	dbParams.add(Integer.toString(category));
        }
        String placeContainer = Toolkit.repeatString("?,", categories.size());

		// Unlike getChildrenOrderedAndSelected, this query applies neither ordering group nor
		// weight, and it has no default-language retry.
		String query = String.format("SELECT c.id " +
				  "FROM content AS c, content_to_category AS c2cat, content_to_content AS c2c " +
				  "WHERE c.id = c2cat.content " +
				  "AND c2c.child_id = c.id " +
				  "AND c2c.parent_id=? " +
				  "AND c.lang=? " +
				  "AND c2cat.category IN (%s) "+
				  "GROUP BY c.id ",
				  placeContainer.substring(0, placeContainer.length() - 1)
				);
		
		ArrayList<Integer> result = new ArrayList<Integer>();
		
		Log.d(TAG, Toolkit.getSqlForLogging(query, dbParams));
		
		Cursor cursor = null;
		try
		{
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext()).open();

			cursor = handler.rawQuery(query, dbParams.toArray(new String[dbParams.size()]));
			
			if (cursor != null && cursor.getCount() != 0)
			{
				cursor.moveToFirst();
	
				
				while (cursor.isAfterLast() == false)
				{
									
					// Reads the id column by name; the query selects c.id, which the cursor
					// exposes as id.
					result.add(cursor.getInt(cursor.getColumnIndex("id")));
					cursor.moveToNext();
				}
			}
				
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		Log.d(TAG, "result size: "+result.size());
		return result;
	}
	
	/**
	 * Returns a parent's links sorted by weight, retrying in the project default language when
	 * none exist in the requested one. It returns an empty list when nothing is found and null
	 * when an exception is caught.
	 */
	public ArrayList<ContentToContent> selectByParentId(int mParentId, String mLang)
	{
        // parametereket atadjuk stringkent
        ArrayList<String> dbParams = new ArrayList<String>();
        dbParams.add(Integer.toString(mParentId));
        dbParams.add(mLang);
        
		String sql = "SELECT * FROM " + mTableName +" WHERE parent_id=? AND lang=? ORDER BY weight";
		
		Log.d(TAG, Toolkit.getSqlForLogging(sql, dbParams));
		
		ArrayList<ContentToContent> result = new ArrayList<ContentToContent>();
		Cursor cursor = null;
		try
		{
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext()).open();
			cursor = handler.rawQuery(sql, dbParams.toArray(new String[dbParams.size()]));
			
			if (cursor == null || cursor.getCount() == 0) {
				// ha nincs adott nyelven tartalom
				// dbParams-ban a második elemet lecseréljük a parent_id-re, újra lekérjük az elemeket
				// a projekt alapértelmezett nyelvén
				if (cursor != null)
					cursor.close();
				sql = "SELECT * FROM " + mTableName +" WHERE parent_id=? AND lang=(SELECT default_language FROM project WHERE id = (SELECT project_id FROM content WHERE id=? LIMIT 1) LIMIT 1) ORDER BY weight";
				// The fallback's second ? is the content id whose project gives the default
				// language, so it becomes the parent id. For example, [7, "de"] turns into [7,
				// "7"].
				dbParams.set(1, Integer.toString(mParentId));
				cursor = handler.rawQuery(sql, dbParams.toArray(new String[dbParams.size()]));
			}
				
			if (cursor != null && cursor.getCount() != 0)
			{			
				cursor.moveToFirst();
				
				while (cursor.isAfterLast() == false)
				{
					ContentValues contentValues = Toolkit.convertToContentValues(cursor);			
					ContentToContent a = initWithContentValues(contentValues);	
					result.add(a);
					cursor.moveToNext();
				}
				
			}
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
            Log.e(TAG, e.getMessage());
			result = null;
			if (cursor != null)
				cursor.close();
		}
		
		return result;
	}
	
	/**
	 * Looks up one link by parent, child and language, retrying in the project default language.
	 * It returns null when the link is absent or an exception is caught.
	 */
	public ContentToContent selectByPriKey(int mParentId, int mChildId, String lang)
	{
        // parametereket atadjuk stringkent
        ArrayList<String> dbParams = new ArrayList<String>();
        dbParams.add(Integer.toString(mParentId));
        dbParams.add(Integer.toString(mChildId));
        dbParams.add(lang);
		String sql = "SELECT * FROM " + mTableName +" WHERE parent_id=? AND child_id=? AND lang=?";
		
		Log.d(TAG, Toolkit.getSqlForLogging(sql, dbParams));
		
		ContentToContent result = null;
		
		Cursor cursor = null;
		try
		{
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext()).open();
			cursor = handler.rawQuery(sql, dbParams.toArray(new String[dbParams.size()]));
			
			if (cursor == null || cursor.getCount() == 0) {
				// ha nincs adott nyelven tartalom
				// dbParams-ban a harmadik elemet lecseréljük a parent_id-re, újra lekérjük az elemet
				// a projekt alapértelmezett nyelvén
				sql = "SELECT * FROM " + mTableName +" WHERE parent_id=? AND child_id=? AND lang=(SELECT default_language FROM project WHERE id = (SELECT project_id FROM content WHERE id=? LIMIT 1) LIMIT 1)";
				if (cursor != null)
					cursor.close();
				// The third ? now looks up the project through the parent's content row. For
				// example, [7, 9, "de"] becomes [7, 9, "7"].
				dbParams.set(2, Integer.toString(mParentId));
				cursor = handler.rawQuery(sql, dbParams.toArray(new String[dbParams.size()]));
			}
			if (cursor != null && cursor.getCount() != 0)
			{
				// Only the first row is mapped.
				cursor.moveToFirst();
				
				ContentValues contentValues = Toolkit.convertToContentValues(cursor);			
				result = initWithContentValues(contentValues);					
			}
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			if (cursor != null)
				cursor.close();
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Single-id deletion does not apply to this table; the method returns false without touching
	 * the database.
	 */
	@Override
	@Deprecated
	public Boolean delete(int mId) 
	{
		return false;
	}
	
	/**
	 * Removes every link of one parent, project and language inside a transaction. The SQL string
	 * is used only for logging, while the delete itself goes through SQLiteDatabase.delete with
	 * the same where clause and arguments.
	 */
	public Boolean deleteById(int mParentId, int mProjectId, String lang)
	{
		ArrayList<String> dbParams = new ArrayList<String>();
		dbParams.add(Integer.toString(mParentId));
		dbParams.add(Integer.toString(mProjectId));
		dbParams.add(lang);
		String sql = "DELETE FROM " + mTableName+ " WHERE parent_id=? AND project_id=? AND lang=?";
		
		Log.d(TAG, Toolkit.getSqlForLogging(sql, dbParams));
		
		DatabaseHandler handler = null;
		// Stays true when an SQLException or IOException is caught; only other exceptions set it
		// to false.
		Boolean result = true;
		try
		{
			handler = DatabaseHandler.getInstance(getContext()).open();
			handler.beginTransaction();		
			handler.getDb().delete(mTableName, "parent_id=? AND project_id=? AND lang=?", dbParams.toArray(new String[dbParams.size()]));
			handler.setTransactionSuccessful();			
		}
		catch(SQLException e)
		{
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
			
		}
		catch(IOException f)
		{
			Log.e(TAG, f.getMessage());
			f.printStackTrace();	
		}
		catch (Exception e)
		{
			result = false;
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		} 
		finally
		{
			// endTransaction commits only if setTransactionSuccessful was reached; if the delete
			// threw, the transaction is rolled back.
			if (handler != null)
				handler.endTransaction();
		}	
		return result;
	}
	
	/**
	 * Returns the sibling after the current child in weight order. It returns the current link
	 * when that link is the last one or is not in the list, and null when selectByPriKey finds no
	 * link.
	 */
	public ContentToContent selectNextChild(int mParentId,	int mCurrentChildId, String mLang)
	{
		ContentToContent mCurrent = selectByPriKey(mParentId, mCurrentChildId, mLang);
		
		ArrayList<ContentToContent> list = new ArrayList<ContentToContent>();
		
		if (mCurrent != null)
			list = selectByParentId(mParentId, mLang);
					
		int index = -1;
		// Example: children ordered [5, 7, 9] with current 7 give index 2, so link 9 is returned.
		// Current 9 gives index 3, which is out of range, so the current link comes back.
		for(int k = 0; k < list.size(); k++)
		{
			if (list.get(k).getChildId() == mCurrentChildId)
			{
				index = k+1;
				break;
			}
		}
		
		if (index >= 0 && index < list.size())
			return list.get(index);
		return mCurrent;
	}
	
	/**
	 * Works on a plain id list, such as one from getChildrenIdsSelected. For [5, 7, 9], 7 gives 9,
	 * while 9 or an id not in the list gives the current id unchanged.
	 */
	public int selectNextChildId (int mCurrentChildId, ArrayList<Integer> list){
		int newChild = -1;
		
		for(int i = 0; i < list.size(); i++){
			// The Integer element is unboxed for the comparison with the int, so values are
			// compared, not references.
			if(list.get(i) == mCurrentChildId) {
				newChild = i+1;
				break;
			}
		}
		
		if (newChild >= 0 && newChild < list.size())
			newChild = list.get(newChild);
		else
			return mCurrentChildId;
		return newChild;
	}
	
	/**
	 * Mirror of selectNextChild using index k-1: the first child (index -1) and a child not in the
	 * list both return the current link.
	 */
	public ContentToContent selectPrevChild(int mParentId,	int mCurrentChildId, String mLang)
	{
		ContentToContent mCurrent = selectByPriKey(mParentId, mCurrentChildId, mLang);
		
		ArrayList<ContentToContent> list = new ArrayList<ContentToContent>();
		
		if (mCurrent != null)
			list = selectByParentId(mParentId, mLang);
					
		int index = -1;
		for(int k = 0; k < list.size(); k++)
		{
			if (list.get(k).getChildId() == mCurrentChildId)
			{
				index = k-1;
				break;
			}
		}
		
		if (index >= 0 && index < list.size())
			return list.get(index);
		return mCurrent;
	}
	
	/**
	 * GROUP BY ordering yields one row per distinct ordering value, so true means the parent's
	 * links in this language span more than one ordering group. A single group, no rows or an
	 * error give false.
	 */
	public Boolean checkOrdering(int mParentId, String lang)
	{
		ArrayList<String> dbParams = new ArrayList<String>();
		dbParams.add(Integer.toString(mParentId));
		dbParams.add(lang);
		
		String sql = "SELECT * FROM " + mTableName +" WHERE parent_id=? AND lang=? GROUP BY ordering";
		
		Log.d(TAG, Toolkit.getSqlForLogging(sql, dbParams));
		
		Cursor result = null;
		try
		{
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext()).open();
			result = handler.rawQuery(sql, dbParams.toArray(new String[dbParams.size()]));
			
			if (result.getCount() > 1)
				return true;
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (result != null)
				result.close();
		}
		
		return false;
	}

	/**
	 * True when at least one of the parent's links in this language is in ordering group 0; no row
	 * or an error gives false.
	 */
	public Boolean checkDefaultOrdering(int mParentId, String lang)
	{
		ArrayList<String> dbParams = new ArrayList<String>();
		dbParams.add(Integer.toString(mParentId));
		dbParams.add(lang);
		
		String sql = "SELECT * FROM content_to_content WHERE parent_id=? AND lang=? AND ordering=0";
		
		Log.d(TAG, Toolkit.getSqlForLogging(sql, dbParams));
		
		Cursor result = null;
		try
		{
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext()).open();
			result = handler.rawQuery(sql, dbParams.toArray(new String[dbParams.size()]));
			
			if (result.getCount() > 0)
				return true;
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (result != null)
				result.close();
		}
		
		return false;
	}

	/**
	 * As with delete(int), single-id selection does not apply here, so this returns null.
	 */
	@Override
	@Deprecated
	public ContentToContent selectById(int mIndex) 
	{
		return null;
	}

	/**
	 * Loads every link row across all languages and projects, in no set order. It returns null
	 * when an exception is caught.
	 */
	public ArrayList<ContentToContent> selectAll()
	{	
		String sql = "SELECT * FROM "+mTableName;

		ArrayList<ContentToContent> result = new ArrayList<ContentToContent>();
		
		Cursor cursor = null;
		try
		{
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext()).open();
			
			cursor = handler.rawQuery(sql, null);
			
			if (cursor != null && cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				
				while (cursor.isAfterLast() == false)
				{
					ContentValues c = Toolkit.convertToContentValues(cursor);
					result.add(initWithContentValues(c));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			if (cursor != null)
				cursor.close();
			result = null;
		}
		return result;
	}
	
	/**
	 * Annak a szulonek a gyermekei, amelynek egyik gyermeke a megadott oldalra mutat (next_page)
	 * @param nextPage a kovetkezo oldal azonositoja
	 * @param lang nyelv
	 * @return gyermekazonositok listaja, hiba eseten null
	 */

	public ArrayList<Integer> selectPrevPageChildren(int nextPage, String lang){
		ArrayList<Integer> result = new ArrayList<Integer>();

        ArrayList<String> dbParams = new ArrayList<String>();
        // The language is bound three times, once per query level, with the page id last to match
        // the innermost ?.
        dbParams.add(lang);
        dbParams.add(lang);
        dbParams.add(lang);
        dbParams.add(Integer.toString(nextPage));
        // The query reads inside out: the content item whose next_page equals the argument, then
        // that item's parent link, then all children of that parent, each in the same language.
        // SQLite uses the first row of a scalar subquery when several rows match, and an empty
        // inner result leaves the list empty.
        String query = "SELECT DISTINCT content_to_content.child_id FROM content_to_content " +
        		 		" WHERE content_to_content.lang=? " +
        		 		"AND content_to_content.parent_id=" +
        		 		"(select content_to_content.parent_id from content_to_content where content_to_content.lang=? " +
        		 		"AND content_to_content.child_id=" +
        		 		"(SELECT content.id FROM content where content.lang=? and content.next_page=?))";
        Log.d(TAG, Toolkit.getSqlForLogging(query, dbParams));
		Cursor cursor = null;
		try
		{
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext()).open();
			cursor = handler.rawQuery(query, dbParams.toArray(new String[dbParams.size()]));
			if (cursor != null && cursor.getCount() != 0)
			{	
				cursor.moveToFirst();
				
				while (cursor.isAfterLast() == false)
				{
					// Column 0 is child_id, the only column the query selects.
					int i = cursor.getInt(0);
					result.add(i);
					cursor.moveToNext();
				
				}
			}
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			if (cursor != null)
				cursor.close();
			result = null;
		}
		return result;
	}
	
	/**
	 * Inserts or replaces each link and reports a running count through Conn.sendProgress after
	 * each row, for example 1, 2, 3 for three links. No transaction is begun here, so an exception
	 * stops the loop while earlier rows stay written.
	 */
	public void insertAll(List<ContentToContent> list) 
	{
		try
		{
			DatabaseHandler handler =  DatabaseHandler.getInstance(getContext());
			int progress = 1;
			
			for ( ContentToContent ctc : list ) 
			{
				// CONFLICT_REPLACE deletes any existing row that collides on a unique constraint
				// and writes the new one in its place.
				handler.getDb().insertWithOnConflict(
									mTableName,
									null,
									getContentValues(ctc),
									SQLiteDatabase.CONFLICT_REPLACE);
				Conn.sendProgress(progress++);
			}	
		}
		catch (SQLException s)
		{
			s.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	/**
	 * Deletes all link rows in every language and project; exceptions are only printed.
	 */
	public void clear()
	{
		try
		{
			DatabaseHandler handler =  DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			String sql = "DELETE FROM " + mTableName;
			handler.execSQL(sql);		
		}
		catch (SQLException s)
		{
			s.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * Maps the six bean fields to their column names. initWithContentValues reads the same names,
	 * so the two methods must change together.
	 */
	@Override
	public ContentValues getContentValues(ContentToContent mCtc) 
	{
		ContentValues c = new ContentValues();

		c.put("project_id", mCtc.getProjectId());
		c.put("parent_id", mCtc.getParentId());
		c.put("child_id", mCtc.getChildId());
		c.put("weight", mCtc.getWeight());
		c.put("lang", mCtc.getLang());
		c.put("ordering", mCtc.getOrdering());
		
		return c;
	}

	/**
	 * Kapott ContentValues objektum alapjan kontent gyermek elem peldanyositasa
	 * @param cv a metodus ennek a mezoit olvassa ki
	 */
	
	@Override
	public ContentToContent initWithContentValues(ContentValues cv)
	{
		// Missing columns default to 0, and lang defaults to the empty string, so a partial row
		// still yields a bean.
		ContentToContent result = new ContentToContent();

		result.setProjectId(ContentValuesHelper.getAsInteger(cv, "project_id", 0));
		result.setParentId(ContentValuesHelper.getAsInteger(cv, "parent_id", 0));
		result.setChildId(ContentValuesHelper.getAsInteger(cv, "child_id", 0));
		result.setWeight(ContentValuesHelper.getAsInteger(cv, "weight", 0));
		result.setLang(ContentValuesHelper.getAsString(cv, "lang", ""));
		result.setOrdering(ContentValuesHelper.getAsInteger(cv, "ordering", 0));

		return result;
	}

}
