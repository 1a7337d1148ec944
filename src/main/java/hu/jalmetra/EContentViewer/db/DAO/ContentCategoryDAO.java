/*
 * Reads rows of the content_category table from SQLite through DatabaseHandler and maps them to
 * ContentCategory beans. getContentValues and initWithContentValues convert between a bean and its
 * five columns. Every method that returns beans passes each cursor row through
 * Toolkit.convertToContentValues and then initWithContentValues. Most lookups filter by a language
 * code, and selectById and selectByContentCategoryIds run their query a second time with
 * ApplicationContext.getContentLang() when the first pass finds nothing. Each method logs its SQL,
 * catches any exception and returns its starting value (empty list, null, 0 or false), and closes
 * its cursor in finally.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * Only selectById builds its SQL from mTableName; the other queries name content_category
 * directly, so changing the table name here affects only that method.
 */
public class ContentCategoryDAO extends DAOBase<ContentCategory> {

    /**
     * Log tag used by every Log call in this class.
     */
    public static final String TAG = "ContentCategoryDAO";
    /**
     * Shared instance created lazily by getInstance; the public constructor still allows separate
     * instances.
     */
    private static ContentCategoryDAO instance;
    /**
     * On the first call the instance is built from the application context of the given context,
     * so a short-lived context such as an Activity is not kept; later calls ignore their argument.
     */
    public static ContentCategoryDAO getInstance(Context p_context){
        if( instance == null ){
            instance = new ContentCategoryDAO( p_context.getApplicationContext() );
        }
        return instance;
    }

    /**
     * Sets the table name that DAOBase code and selectById read through mTableName.
     */
    public ContentCategoryDAO(Context pContext) {
        super(pContext);
        this.mTableName = "content_category";
    }


    @Override
    public ContentValues getContentValues(ContentCategory item) {
        ContentValues cv = new ContentValues();
        ContentCategory ct = (ContentCategory) item;
        cv.put( "id", ct.getId() );
        cv.put( "lang", ct.getLang() );
        cv.put( "name", ct.getName() );
        cv.put( "category_group", ct.getGroup() );
        cv.put( "icon_path", ct.getIconPath() );
        return cv;
    }

    @Override
    public ContentCategory initWithContentValues(ContentValues contentValues) {
        ContentCategory ct = new ContentCategory();
        ct.setId( ContentValuesHelper.getAsInteger( contentValues, "id", 0) );
        ct.setLang( ContentValuesHelper.getAsString( contentValues, "lang", "") );
        ct.setName( ContentValuesHelper.getAsString( contentValues, "name", "") );
        ct.setGroup( ContentValuesHelper.getAsInteger( contentValues, "category_group", 0 ) );
        ct.setIconPath( ContentValuesHelper.getAsString( contentValues, "icon_path", "" ) );
        return ct;
    }

    @Override
    public ContentCategory selectById(int pId) {
        ContentCategory item = null;
        Cursor cursor = null;

        // Argument order must follow the ? order in the SQL: id first, then lang.
        ArrayList<String> params = new ArrayList<>();
        params.add( Integer.toString(pId) );
        params.add( ApplicationContext.getContentLang() );

        String sql = "SELECT * FROM " + mTableName + " WHERE id=? AND lang=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try {
            // The handler is opened but not closed in this method; only the cursor is released in
            // finally.
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbHandler.rawQuery(sql, params.toArray(new String[params.size()]));
            // On an empty or null result the lang slot (index 1) is reset from
            // ApplicationContext.getContentLang() and the query runs again; the first cursor is
            // closed before the variable is overwritten so it is not left open.
            if( ( cursor == null ) || ( cursor.getCount() == 0) ) {
                params.set( 1, ApplicationContext.getContentLang() );
                if( cursor != null ){
                    cursor.close();
                }
                cursor = dbHandler.rawQuery(sql, params.toArray(new String[params.size()]));
            }
            // Only the first row is mapped, even if several rows share the id and lang.
            if( ( cursor != null ) && ( cursor.getCount() != 0) ) {
                cursor.moveToFirst();
                item = initWithContentValues(Toolkit.convertToContentValues(cursor));
            }
        } catch (Exception e) {
            // The id and SQL go into the error log so a failed lookup can be traced back to its
            // query.
            Log.e(TAG, String.format("id=%d, SQL:%s\nError:%s", pId, sql, e.getMessage()));
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }


    /**
     * Returns every category whose id is in the list, in lang pLang, or, when that finds nothing,
     * in the content language from ApplicationContext.
     */
    public ArrayList<ContentCategory> selectByContentCategoryIds(ArrayList<Integer> pContentCategoryIds, String pLang){
        ArrayList<ContentCategory> contentCategories = new ArrayList<>();
        DatabaseHandler dbHandler = null;
        Cursor cursor = null;

        ArrayList<String> args = new ArrayList<>();
        // lang is added first because its placeholder comes before the IN list in the SQL; the ids
        // follow in list order.
        args.add( pLang );
        for( Integer id : pContentCategoryIds ){
            args.add( Integer.toString(id.intValue()) );
        }

        // One "?," per id, then the last comma is cut: for ids 4, 9, 12 this gives "?,?,?," and
        // then "?,?,?", so the IN list has exactly one placeholder per id.
        String placeholders = Toolkit.repeatString("?,", pContentCategoryIds.size() );
        String sql = String.format(
                "SELECT * FROM content_category WHERE lang=? AND id IN (%s)",
                placeholders.substring(0, placeholders.length() - 1 ) );// drop trailing comma
        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));

        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]) );
            if( ( cursor == null ) || ( cursor.getCount() == 0) ) {
                // Index 0 holds the language, so only the language changes on the retry; the id
                // arguments stay the same.
                args.set( 0, ApplicationContext.getContentLang() );
                if( cursor != null ){
                    cursor.close();
                }
                cursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
            }
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                // Walks every row from the first until the cursor passes the last, mapping each to
                // a bean; row order is whatever SQLite returns, as the SQL has no ORDER BY.
                while (!cursor.isAfterLast()) {
                    contentCategories.add(this.initWithContentValues(Toolkit.convertToContentValues(cursor)));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Unlike selectById, this method closes the handler after the cursor.
            if (dbHandler != null) {
                dbHandler.close();
            }
        }
        return contentCategories;
    }


    /**
     * Returns the categories linked to a content item through content_dynamic_items where that
     * link is flagged as default or optional, in the given language, ordered by name.
     */
    public ArrayList<ContentCategory> selectCategoriesByContentId(int p_content_id, String p_lang) {
        ArrayList<ContentCategory> categories = new ArrayList<ContentCategory>();

        Cursor cursor = null;

        ArrayList<String> params = new ArrayList<>();
        params.add( Integer.toString(p_content_id) );
        params.add( p_lang );

        // The join means each result row carries the columns of both tables; initWithContentValues
        // picks out the five category columns from the values built for that row.
        String sql = "SELECT * FROM content_category AS cc JOIN content_dynamic_items AS cdi ON cc.id=cdi.category WHERE cdi.content=? AND cc.lang=? AND (cdi.category_default=1 OR cdi.category_optional=1) ORDER BY cc.name COLLATE NOCASE COLLATE LOCALIZED ASC";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try {
            // The handler reference is not kept, so only the cursor is closed in finally.
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, params.toArray(new String[params.size()]));
            if( ( cursor != null ) && ( cursor.getCount() != 0) ) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    categories.add( this.initWithContentValues( Toolkit.convertToContentValues(cursor) ) );
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if( cursor != null ){
                cursor.close();
            }
        }
        return categories;
    }

    /**
     * Returns one category linked to the content through content_to_category in the given
     * language, or null when there is none.
     */
    public ContentCategory selectCategoryByContentId(int p_content_id, String p_lang) {
        Cursor cursor = null;
        ContentCategory cc = null;

        ArrayList<String> params = new ArrayList<>();
        params.add( Integer.toString(p_content_id) );
        params.add( p_lang );

        String sql = "SELECT * FROM content_category INNER JOIN content_to_category ON content_category.id = content_to_category.category WHERE content_to_category.content = ? AND content_category.lang = ? ;";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try {
            cursor = DatabaseHandler.getInstance(getContext()).open()
                    .rawQuery(sql, params.toArray(new String[params.size()]));
            if ((cursor != null) && (cursor.getCount() != 0)) {
                cursor.moveToFirst();
                // If the content is linked to several categories, only the first row the cursor
                // returns is used.
                cc = this.initWithContentValues(Toolkit.convertToContentValues(cursor));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cc;
    }

    /**
     * Returns all categories in one language, ordered by name with the collations given in the
     * SQL; empty list when none or on error.
     */
    public ArrayList<ContentCategory> selectCategories(String p_lang) {
        ArrayList<ContentCategory> categories = new ArrayList<>();
        DatabaseHandler dbHandler = null;
        Cursor cursor = null;

        ArrayList<String> args = new ArrayList<>();
        args.add( p_lang );

        String sql = "SELECT * FROM content_category WHERE lang=? ORDER BY name COLLATE NOCASE COLLATE LOCALIZED ASC";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));

        try {
            dbHandler = DatabaseHandler.getInstance( getContext() ).open();
            cursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
            if( ( cursor != null ) && ( cursor.getCount() != 0) ) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    categories.add( this.initWithContentValues(Toolkit.convertToContentValues(cursor)) );
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if( cursor != null ){
                cursor.close();
            }
            if( dbHandler != null ){
                dbHandler.close();
            }
        }
        return categories;
    }

    public ArrayList<ContentCategory> selectCategoriesByGroup(String p_lang, int p_group) {
        // Start time for the elapsed-milliseconds log line written after the query.
        long start = System.currentTimeMillis();
        ArrayList<ContentCategory> arr = new ArrayList<>();
        DatabaseHandler dbHandler = null;
        Cursor cursor = null;
        ArrayList<String> args = new ArrayList<>();
        args.add( p_lang );
        args.add( Integer.toString(p_group) );
        // Group is bound as a string argument and compared with category_group in SQLite.
        String sql = "SELECT * FROM content_category WHERE lang=? AND category_group=? ORDER BY name COLLATE NOCASE COLLATE LOCALIZED ASC";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
            if( ( cursor != null ) && ( cursor.getCount() != 0) ) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    arr.add( this.initWithContentValues(Toolkit.convertToContentValues(cursor)) );
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if( cursor != null ){
                cursor.close();
            }
            if( dbHandler != null ){
                dbHandler.close();
            }
        }
        // Logs time spent including opening, querying, mapping and closing.
        Log.d(TAG, "ms: " + (System.currentTimeMillis() - start));
        Log.d(TAG, "result size: " + arr.size());
        return arr;
    }

    /**
     * Same filter and ordering as selectCategoriesByGroup but returns only the ids, so no bean is
     * built per row.
     */
    public ArrayList<Integer> selectCategoryIdsByGroup(String p_lang, int p_group) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        DatabaseHandler dbHandler = null;
        Cursor cursor = null;
        ArrayList<String> args = new ArrayList<>();
        args.add( p_lang );
        args.add( Integer.toString(p_group) );
        String sql = "SELECT id FROM content_category WHERE lang=? AND category_group=? ORDER BY name COLLATE NOCASE COLLATE LOCALIZED ASC";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
            if( ( cursor != null ) && ( cursor.getCount() != 0) ) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Column 0 is id, the only column selected.
                    ids.add(cursor.getInt(0));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if( cursor != null ){
                cursor.close();
            }
            if( dbHandler != null ){
                dbHandler.close();
            }
        }
        return ids;
    }

    /**
     * Returns the ids of categories in the given language whose group is any of p_groups.
     */
    public ArrayList<Integer> selectCategoryIdsByGroups(String p_lang, ArrayList<Integer> p_groups) {
        ArrayList<Integer> reIds = new ArrayList<Integer>();
        DatabaseHandler dbHandler = null;
        Cursor cursor = null;
        // A null or empty list becomes a list holding only -1, so the IN clause still has a value;
        // when the caller passes an empty list, -1 is added to that same list.
        if( p_groups == null ){ p_groups = new ArrayList<Integer>(); }
        if( p_groups.isEmpty() ){ p_groups.add(-1); }
        // Groups are joined with ", ": for [2, 5] this gives "2, 5" and the clause IN (2, 5). They
        // are Integers, so only numbers reach the SQL text; lang stays a bound argument.
        String where_group_ids_str = Integer.toString(p_groups.get(0));
        for ( int i = 1; i < p_groups.size(); i++ ) {
            where_group_ids_str += ", " + p_groups.get(i);
        }

        String sql = "SELECT id FROM content_category WHERE lang = ? AND category_group IN (" + where_group_ids_str + ");";
        Log.d(TAG, sql);
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbHandler.rawQuery(sql, new String[]{ p_lang });
            if( ( cursor != null ) && ( cursor.getCount() != 0) ) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    reIds.add( cursor.getInt(0) );
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if( cursor != null ){
                cursor.close();
            }
            if( dbHandler != null ){
                dbHandler.close();
            }
        }
        return reIds;
    }

    /**
     * Same group filter as selectCategoryIdsByGroups, but returns full beans instead of ids, with
     * no ordering clause.
     */
    public ArrayList<ContentCategory> selectCategoriesByGroups(String p_lang, ArrayList<Integer> p_groups) {
        ArrayList<ContentCategory> cats = new ArrayList<>();
        DatabaseHandler dbHandler = null;
        Cursor cursor = null;
        // As above, a null or empty group list is turned into [-1], and an empty list passed in
        // gets -1 added to it.
        if( p_groups == null ){ p_groups = new ArrayList<Integer>(); }
        if( p_groups.isEmpty() ){ p_groups.add(-1); }
        String where_group_ids_str = Integer.toString(p_groups.get(0));
        for ( int i = 1; i < p_groups.size(); i++ ) {
            where_group_ids_str += ", " + p_groups.get(i);
        }
        String sql = "SELECT * FROM content_category WHERE lang = ? AND category_group IN (" + where_group_ids_str + ");";
        Log.d(TAG, sql);
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbHandler.rawQuery(sql, new String[]{ p_lang });
            if( ( cursor != null ) && ( cursor.getCount() != 0) ) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    cats.add( this.initWithContentValues(Toolkit.convertToContentValues(cursor)) );
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if( cursor != null ){
                cursor.close();
            }
            if( dbHandler != null ){
                dbHandler.close();
            }
        }
        return cats;
    }

    /**
     * Returns the category group of a category linked to the content through content_to_category,
     * or 0 when no link exists or the query fails.
     */
    public int selectCategoryGroupByContentId(int p_content_id ) {
        Cursor cursor = null;
        DatabaseHandler dbHandler = null;
        int category_group_id = 0;
        ArrayList<String> params = new ArrayList<>();
        params.add( Integer.toString(p_content_id) );

        // No language filter, so a category stored in several languages yields one row per
        // language.
        String sql = "SELECT content_category.category_group FROM content_category INNER JOIN content_to_category WHERE content_category.id = content_to_category.category AND content_to_category.content = ?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbHandler.rawQuery( sql, params.toArray(new String[params.size()]) );
            if( ( cursor != null ) && ( cursor.getCount() != 0) ) {
                cursor.moveToFirst();
                // Each row overwrites the previous value, so the group from the last row returned
                // is the result.
                while (!cursor.isAfterLast()) {
                    category_group_id = cursor.getInt(0);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if( cursor != null ){
                cursor.close();
            }
            if( dbHandler != null ){
                dbHandler.close();
            }
        }
        return category_group_id;
    }

    /**
     * Reports whether content_category has a column with this name, judged by whether SQLite
     * accepts a query naming it.
     */
    public boolean checkIfColumnExists( String p_column_name ){
        Cursor cursor = null;
        DatabaseHandler dbHandler = null;
        // LIMIT 0 lets the statement compile and run without reading any rows.
        String sql = "SELECT " + p_column_name + " FROM content_category LIMIT 0";
        Log.d(TAG, sql);
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            // the query fails if the column is missing
            cursor = dbHandler.rawQuery( sql, null );
            if( ( cursor != null ) && ( cursor.getCount() != 0) ) {
                cursor.getColumnIndex( p_column_name );
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, whether the column is missing or the database cannot be opened, gives
            // false.
            return false;
        } finally {
            if( cursor != null ){
                cursor.close();
            }
            if( dbHandler != null ){
                dbHandler.close();
            }
        }
        // Reached only when opening and the query both succeeded.
        return true;
    }


}
