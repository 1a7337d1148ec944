/*
 * Reads and writes the content table of the app's SQLite database. Each cursor row becomes
 * ContentValues through Toolkit.convertToContentValues and then a Content bean through
 * initWithContentValues, while getContentValues maps a bean back to columns for insertAll. One
 * lazily created instance is shared through getInstance, and each query reaches the database
 * through DatabaseHandler.getInstance(...).open(). Lookups usually pair an id with a language, and
 * selectById and selectByPriKey fall back to another language's row when the requested one is
 * missing. Every method that touches the database catches and logs its own exceptions, so callers
 * receive null, -1, 0, false or an empty list instead.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseIntArray;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the content table. mTableName, set in the constructor, is used by the queries
 * built from it, while many other queries name the table content directly, so both kinds must
 * change together if the table is renamed.
 */
public class ContentDAO extends DAOBase<Content> {

  public static final String TAG = "ContentDAO";
  /**
   * Cached instance returned by getInstance; null until the first call.
   */
  private static ContentDAO instance = null;

  /**
   * Creates the instance on the first call using ctx.getApplicationContext(), so the cached object
   * keeps the application context rather than the caller's context. Later calls ignore ctx and
   * return the same object.
   */
  public static ContentDAO getInstance(Context ctx) {
    if (instance == null) {
      instance = new ContentDAO(ctx.getApplicationContext());
    }
    return instance;
  }

  /**
   * Public, so code can also build its own instance beside the shared one. It only passes the
   * context to DAOBase and names the table.
   */
  public ContentDAO(Context ctx) {
    super(ctx);
    mTableName = "content";
  }

  @Override
  public Boolean checkIfExist(int id) {
    Boolean ret = false;
    Cursor cursor = null;
    ArrayList<String> paramsList = new ArrayList<String>();
    paramsList.add(Integer.toString(id));
    paramsList.add(ApplicationContext.getContentLang());
    String query = "SELECT 1 FROM " + mTableName + " WHERE id=? AND lang=?";
    Log.d(TAG, Toolkit.getSqlForLogging(query, paramsList));
    try {
      cursor = DatabaseHandler.getInstance(getContext()).open()
          .rawQuery(query, paramsList.toArray(new String[paramsList.size()]));
      if (cursor.getCount() <= 0) ret = false;
      else {
        ret = true;
        cursor.close();
      }
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return ret;
  }

  @Override
  public Boolean delete(int id) {
    // Removes the GPS coordinates, the links where this id is the parent, and the content rows
    // themselves, for every language. The three statements are sent as one semicolon-separated
    // string to executeBatchRawQuery. Rows in content_meta and favourite are not touched here,
    // unlike in delete(int, String). Returns false if the call throws, true otherwise.
    Boolean res = true;
    ArrayList<String> paramsList;
    String query;

    paramsList = new ArrayList<String>();
    StringBuilder sql = new StringBuilder();

    sql.append("DELETE FROM gps_coordinates WHERE content_id=?;")
        .append("DELETE FROM content_to_content WHERE parent_id=?;")
        .append("DELETE FROM content WHERE id=?;");

    // The id is added three times, one value per placeholder, in statement order.
    paramsList.add(Integer.toString(id));
    paramsList.add(Integer.toString(id));
    paramsList.add(Integer.toString(id));
    query = sql.toString();
    Log.d(ContentDAO.TAG, Toolkit.getSqlForLogging(query, paramsList));
    try {
      DatabaseHandler.getInstance(getContext()).open()
          .executeBatchRawQuery(query, paramsList.toArray(new String[paramsList.size()]));
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(ContentDAO.TAG, e.getMessage());
      res = false;
    }

    return res;
  }

  /**
   * Language-limited variant. GPS coordinates, child links and the content row are removed only
   * for lang. Rows in content_meta and favourite for the id are removed whatever their language,
   * because those two statements have no lang condition.
   */
  public Boolean delete(int id, String lang) {
    Boolean res = true;
    String query;

    StringBuilder sql = new StringBuilder();
    ArrayList<String> paramsList = new ArrayList<String>();

    sql.append("DELETE FROM gps_coordinates WHERE content_id=? AND lang=?;")
        .append("DELETE FROM content_to_content WHERE parent_id=? AND lang=?;")
        .append("DELETE FROM content WHERE id=? AND lang=?;")
        .append("DELETE FROM content_meta WHERE content_id=?;")
        .append("DELETE FROM favourite WHERE content_id=?;");

    // Parameters follow the placeholders in order: id and lang for each of the first three
    // statements, then the id alone for the last two, eight values in all.
    paramsList.add(Integer.toString(id)); paramsList.add(lang);
    paramsList.add(Integer.toString(id)); paramsList.add(lang);
    paramsList.add(Integer.toString(id)); paramsList.add(lang);
    paramsList.add(Integer.toString(id));
    paramsList.add(Integer.toString(id));
    query = sql.toString();
    Log.d(ContentDAO.TAG, Toolkit.getSqlForLogging(query, paramsList));
    try {
      DatabaseHandler.getInstance(getContext()).open()
          .executeBatchRawQuery(query, paramsList.toArray(new String[paramsList.size()]));
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(ContentDAO.TAG, e.getMessage());
      res = false;
    }

    return res;
  }

  @Override
  public ContentValues getContentValues(Content content) {
    ContentValues args = new ContentValues();
    args.put("id", content.getId());
    args.put("type", content.getType());
    args.put("content_start", content.getContent_start());
    args.put("content_end", content.getContent_end());
    args.put("project_id", content.getProjectId());
    args.put("help_id", content.getHelp_id());
    args.put("next_page", content.getNextPage());
    args.put("orientation", content.getOrientation());
    args.put("lang", content.getLang());
    args.put("template_id", content.getTemplate_id());
    args.put("audio_id", content.getAudioId());
    args.put("favorite_item_id", content.getFavoriteItemId());
    args.put("event_page", content.getEvent_page());
    args.put("schematic_map_link_id", content.getSchematic_map_link_id());
    args.put("search", content.getSearch());
    args.put("translated", content.getTranslated());
    args.put("meta", content.getMeta());
    args.put("share_name", content.getShareName());
    args.put("share_link", content.getShareLink());
    args.put("rss_link", content.getRssLink());
    args.put("ordering", content.getOrdering());
    args.put("city", content.getCity());

    return args;
  }

  /**
   * Counts the rows with this id that are marked translated=1 across all languages. For example,
   * rows for en, de and fr where only fr has translated=0 give 2. Returns 0 when nothing matches
   * or on error.
   */
  public int getLangNumber(int id) {
    int res = 0;
    Cursor cursor = null;
    ArrayList<String> paramsList = new ArrayList<String>();
    paramsList.add(Integer.toString(id));
    String query = "SELECT COUNT(*) FROM " + mTableName + " WHERE id=? AND translated=1";
    Log.d(TAG, Toolkit.getSqlForLogging(query, paramsList));
    try {
      cursor = DatabaseHandler.getInstance(getContext()).open()
          .rawQuery(query, paramsList.toArray(new String[paramsList.size()]));
      if (cursor == null || cursor.getCount() == 0) res = 0;
      else {
        cursor.moveToFirst();
        res = cursor.getInt(0);
      }
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return res;
  }

  /**
   * Collects the lang value of every row with this id, translated or not, in cursor order. Returns
   * null instead of an empty array when there are no rows, so callers must check for null.
   */
  public CharSequence[] getLangStringArray(int id) {
    CharSequence[] res = null;
    Cursor cursor = null;
    ArrayList<String> paramsList = new ArrayList<String>();
    paramsList.add(Integer.toString(id));
    String query = "SELECT * FROM " + mTableName + " WHERE id=?";
    Log.d(TAG, Toolkit.getSqlForLogging(query, paramsList));
    try {
      cursor = DatabaseHandler.getInstance(getContext()).open()
          .rawQuery(query, paramsList.toArray(new String[paramsList.size()]));
      if (cursor == null || cursor.getCount() == 0) res = null;
      else {
        // The array is sized from the row count before the loop, and the loop advances exactly
        // that many rows, so every slot is filled.
        res = new CharSequence[cursor.getCount()];
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
          int columnIndex = cursor.getColumnIndex("lang");
          res[i] = cursor.getString(columnIndex);
          cursor.moveToNext();
        }
      }
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return res;
  }

  @Override
  public Content initWithContentValues(ContentValues cv) {
    Content content = new Content();
    content.setId(ContentValuesHelper.getAsInteger(cv, "id", 0));
    content.setType(ContentValuesHelper.getAsInteger(cv, "type", 0));
    content.setContent_start(ContentValuesHelper.getAsString(cv, "content_start", ""));
    content.setContent_end(ContentValuesHelper.getAsString(cv, "content_end", ""));
    content.setProject(ContentValuesHelper.getAsInteger(cv, "project_id", 0));
    content.setHelp_id(ContentValuesHelper.getAsInteger(cv, "help_id", 0));
    content.setNext_page_id(ContentValuesHelper.getAsInteger(cv, "next_page", 0));
    content.setOrientation(ContentValuesHelper.getAsString(cv, "orientation", ""));
    content.setLang(ContentValuesHelper.getAsString(cv, "lang", ""));
    content.setTemplate_id(ContentValuesHelper.getAsInteger(cv, "template_id", 0));
    content.setAudioId(ContentValuesHelper.getAsInteger(cv, "audio_id", 0));
    content.setFavoriteItemId(ContentValuesHelper.getAsInteger(cv, "favorite_item_id", 0));
    content.setEvent_page(ContentValuesHelper.getAsString(cv, "event_page", "0"));
    content.setSchematic_map_link_id(ContentValuesHelper.getAsInteger(cv, "schematic_map_link_id", 0));
    content.setTranslated(ContentValuesHelper.getAsInteger(cv, "translated", 0));
    content.setSearch(ContentValuesHelper.getAsString(cv, "search", ""));
    content.setMeta(ContentValuesHelper.getAsString(cv, "meta", ""));
    content.setShareName(ContentValuesHelper.getAsString(cv, "share_name", ""));
    content.setShareLink(ContentValuesHelper.getAsString(cv, "share_link", ""));
    content.setRssLink(ContentValuesHelper.getAsInteger(cv, "rss_link", 0));
    content.setOrdering(ContentValuesHelper.getAsInteger(cv, "ordering", 0));
    content.setCity(ContentValuesHelper.getAsInteger(cv, "city", 0));
    content.setQuizId(ContentValuesHelper.getAsInteger(cv, "quiz", 0));
    return content;
  }

  @Override
  public Content selectById(int id) {
    Content res = null;
    Cursor cursor = null;
    Cursor cursor2 = null;
    ArrayList<String> paramsList = new ArrayList<String>();
    paramsList.add(Integer.toString(id));
    paramsList.add(ApplicationContext.getContentLang());
    String query = "SELECT * FROM " + mTableName + " WHERE id=? AND lang=?";
    Log.d(TAG, Toolkit.getSqlForLogging(query, paramsList));
    try {
      DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
      cursor = db.rawQuery(query, paramsList.toArray(new String[paramsList.size()]));
      if (cursor == null || cursor.getCount() == 0) {
        // Falls back to the content's row in its project's default language.
        query = "SELECT * FROM " + mTableName + " WHERE id=? AND lang=(SELECT default_language FROM project WHERE id=(SELECT project_id FROM " + mTableName + " WHERE id=? LIMIT 1) LIMIT 1)";
        // The fallback query has two id placeholders, the outer id and the one inside the project
        // subquery, so the lang slot is overwritten with the id. For id 42 the parameters become
        // 42 and 42.
        paramsList.set(1, Integer.toString(id));
        // The first cursor is closed here because only cursor2 is closed in finally.
        if (cursor != null){
          cursor.close();
        }
        cursor2 = db.rawQuery(query, paramsList.toArray(new String[paramsList.size()]));
      } else {
        // When the first lookup succeeded, cursor2 aliases cursor, so the single close in finally
        // releases it.
        cursor2 = cursor;
      }
      if (cursor2 == null || cursor2.getCount() == 0) res = null;
      else {
        cursor2.moveToFirst();
        res = initWithContentValues(Toolkit.convertToContentValues(cursor2));
      }
    } catch (Exception e) {
      Log.e(TAG, String.format("id=%d, SQL:%s\nError:%s", id, query, e.getMessage()));
      e.printStackTrace();
    } finally {
      if (cursor2 != null) {
        cursor2.close();
      }
    }

    return res;
  }

  /**
   * Returns the translated row for id and lang. If that language has none, it falls back to any
   * translated row of the id, and it returns null when the id has no translated row at all. After
   * a hit it looks up the owning project and queries once more for the id with a language. That
   * language is the requested lang if the first query matched, otherwise the project's default
   * language.
   */
  public Content selectByPriKey(int id, String lang) {
    Content res = null;
    Cursor cursor = null;
    ArrayList<String> paramsList = new ArrayList<String>();
    paramsList.add(Integer.toString(id));
    paramsList.add(lang);
    String query = "SELECT * FROM " + mTableName + " WHERE id=? AND lang=? AND translated=1";
    Log.d(TAG, Toolkit.getSqlForLogging(query, paramsList));
    try {
      DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
      cursor = db.rawQuery(query, paramsList.toArray(new String[paramsList.size()]));
      if (cursor == null || cursor.getCount() == 0) {
        // The second attempt drops the language and takes any translated row for the id. Because
        // LIMIT 1 has no ORDER BY, it gets whichever row SQLite returns first.
        query = "SELECT * FROM " + mTableName + " WHERE id=? AND translated=1 LIMIT 1";
        if (cursor != null) {
          cursor.close();
        }
        // Removing index 1 drops lang, leaving only the id for the single placeholder. The size of
        // paramsList later tells which branch ran.
        paramsList.remove(1);
        cursor = db.rawQuery(query, paramsList.toArray(new String[paramsList.size()]));
      }
      if (cursor == null || cursor.getCount() == 0) {
        // Returning inside try still runs finally, which closes the cursor.
        return null;
      } else {
        if (cursor != null && cursor.getCount() != 0) {
          cursor.moveToFirst();
          res = initWithContentValues(Toolkit.convertToContentValues(cursor));

          // megvizsgáljuk, hogy az adott nyelv érhető-e el
          Project proj = ProjectDAO.getInstance(getContext()).selectByIdNoLang(res.getProjectId());

          // Third query. With two parameters left, because the first query matched, it repeats
          // that same lookup. With one left, it appends the project's default language. For
          // example, say id 7 is requested in fr, only a de row is translated, and the project
          // default is en. The fallback yields the de row, then an en row replaces it if one
          // exists; otherwise de stays.
          query = "SELECT * FROM " + mTableName + " WHERE id=? AND lang=? AND translated=1";
          if (paramsList.size() < 2) {
            paramsList.add(proj.getDefault_lang());
          }
          if (cursor != null) {
            cursor.close();
          }
          cursor = db.rawQuery(query, paramsList.toArray(new String[paramsList.size()]));
        }
      }
      // Only a non-empty third result replaces res; otherwise the row found by the earlier query
      // is returned.
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        res = initWithContentValues(Toolkit.convertToContentValues(cursor));
      }
    } catch (Exception e) {
      Log.e(TAG, String.format("id=%d, lang=%s, SQL:%s\nError:%s", id, lang, query, e.getMessage()));
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return res;
  }

  /**
   * Loads every row of content, all languages included, and logs the elapsed milliseconds and the
   * row count. In finally, db.close() is called after the cursor is closed.
   */
  public ArrayList<Content> selectAll() {
    long d1 = System.currentTimeMillis();
    ArrayList<Content> ls = new ArrayList<Content>();
    Cursor cursor = null;
    DatabaseHandler db = null;
    try {
      db = DatabaseHandler.getInstance(getContext()).open();
      String query = "select * from content";
      cursor = db.rawQuery(query, null);
      if (cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          ls.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
          cursor.moveToNext();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null) {
        db.close();
      }
    }
    long d2 = System.currentTimeMillis();
    Log.d(TAG, "ms: " + (d2 - d1));
    Log.d(TAG, "result size: " + ls.size());
    return ls;
  }

  /**
   * Returns the rows in lang whose id is in ids, in the order SQLite returns them rather than the
   * order of ids. Ids that have no row in that language are simply absent from the result.
   */
  public ArrayList<Content> selectAllByPriKey(ArrayList<Integer> ids, String lang) {
    long d1 = System.currentTimeMillis();
    ArrayList<Content> ls = new ArrayList<Content>();
    ArrayList<String> paramsList = new ArrayList<String>();
    paramsList.add(lang);
    // An empty list gets -1 appended, which also changes the caller's list, so the IN clause
    // always has at least one placeholder.
    if (ids.size() == 0) ids.add(-1);
    for (int id : ids) {
      paramsList.add(Integer.toString(id));
    }
    // The repeated "?," has its final comma cut, so for ids 5 and 9 it becomes "?,?". The
    // parameters are then lang, 5, 9, with lang first to match the lang=? placeholder that
    // precedes the list.
    String subQuery = Toolkit.repeatString("?,", ids.size());
    subQuery = subQuery.substring(0, subQuery.length() - 1);

    String query = String.format("select * from content where lang=? and id IN (%s)", subQuery);

    Log.d(TAG, Toolkit.getSqlForLogging(query, paramsList));

    Cursor cursor = null;
    DatabaseHandler db = null;
    try {
      db = DatabaseHandler.getInstance(getContext()).open();

      cursor = db.rawQuery(query, paramsList.toArray(new String[paramsList.size()]));
      if (cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          ls.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
          cursor.moveToNext();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null) {
        db.close();
      }
    }
    long d2 = System.currentTimeMillis();
    Log.d(TAG, "ms: " + (d2 - d1));
    Log.d(TAG, "result size: " + ls.size());
    return ls;
  }

  /**
   * Returns content rows in lang whose next_page equals the content_id of an events row with one
   * of the given event_id values. A content row matched by several events rows appears once per
   * match, as an inner join does. Empty-list handling and placeholder building match
   * selectAllByPriKey.
   */
  public ArrayList<Content> selectListItemsByEventIds(ArrayList<Integer> ids, String lang) {
    ArrayList<Content> ls = new ArrayList<Content>();
    ArrayList<String> paramsList = new ArrayList<String>();
    paramsList.add(lang);
    if (ids.size() == 0) ids.add(-1);
    for (int id : ids) {
      paramsList.add(Integer.toString(id));
    }
    String subQuery = Toolkit.repeatString("?,", ids.size());
    subQuery = subQuery.substring(0, subQuery.length() - 1);

    String query = String.format("SELECT * FROM content INNER JOIN events ON content.next_page = events.content_id WHERE content.lang = ? AND events.event_id IN (%s)", subQuery);

    Log.d(TAG, Toolkit.getSqlForLogging(query, paramsList));

    Cursor cursor = null;
    DatabaseHandler db = null;
    try {
      db = DatabaseHandler.getInstance(getContext()).open();

      cursor = db.rawQuery(query, paramsList.toArray(new String[paramsList.size()]));
      if (cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          ls.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
          cursor.moveToNext();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null) {
        db.close();
      }
    }
    Log.d(TAG, "result size: " + ls.size());
    return ls;
  }

  /**
   * Like selectAllByPriKey but inner-joined to gps_coordinates. Content without coordinates is
   * left out, and content with several coordinate rows is returned once per coordinate row.
   */
  public ArrayList<Content> selectAllByPriKeyWithGps(ArrayList<Integer> ids, String lang) {
    ArrayList<Content> ls = new ArrayList<Content>();
    ArrayList<String> paramsList = new ArrayList<String>();
    paramsList.add(lang);
    if (ids.size() == 0) ids.add(-1);
    for (int id : ids) {
      paramsList.add(Integer.toString(id));
    }
    String subQuery = Toolkit.repeatString("?,", ids.size());
    subQuery = subQuery.substring(0, subQuery.length() - 1);

    String query = String.format("SELECT * FROM content " +
        "INNER JOIN gps_coordinates ON content.id = gps_coordinates.content_id " +
        "WHERE content.lang=? and content.id IN (%s)", subQuery);
    Log.d(TAG, Toolkit.getSqlForLogging(query, paramsList));

    Cursor cursor = null;
    DatabaseHandler db = null;
    try {
      db = DatabaseHandler.getInstance(getContext()).open();

      cursor = db.rawQuery(query, paramsList.toArray(new String[paramsList.size()]));
      if (cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          ls.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
          cursor.moveToNext();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null) {
        db.close();
      }
    }
    return ls;
  }

  /**
   * For each child linked under parent id in lang, follows the child's next_page to a target
   * content row. It pairs that target's id with its audio_id when a file row of the child's
   * language has that file_id. The result maps target content id to audio file id; if two rows
   * share a target id, SparseIntArray.put keeps the last one read.
   */
  public SparseIntArray selectNextPageAudioFilesByContentId(int id, String lang) {
    Cursor cursor = null;
    ArrayList<String> paramsList = new ArrayList<String>();
    paramsList.add(Integer.toString(id));
    paramsList.add(lang);
    SparseIntArray res = new SparseIntArray();
    // The comma after the LEFT JOIN adds file as a cross-joined table. The following INNER JOIN
    // condition ties it to the target content through audio_id, so only targets with a matching
    // file row survive.
    String query = String.format("" +
        "SELECT DISTINCT " +
        "af.file_id AS afid, " +
        "ac.id AS cid " +
        "FROM content_to_content AS c2c " +
        "LEFT JOIN content AS c ON c2c.child_id = c.id, " +
        "file AS af " +
        "INNER JOIN content AS ac ON c.next_page = ac.id AND ac.audio_id = af.file_id " +
        "WHERE " +
        "c2c.parent_id=? AND " +
        "c.lang=? AND " +
        "c.lang = af.lang");
    Log.d(TAG, Toolkit.getSqlForLogging(query, paramsList));
    try {
      cursor = DatabaseHandler.getInstance(getContext()).open()
          .rawQuery(query, paramsList.toArray(new String[paramsList.size()]));
      if (cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          ContentValues cv = Toolkit.convertToContentValues(cursor);
          res.put(cv.getAsInteger("cid"), cv.getAsInteger("afid"));
          cursor.moveToNext();
        }
      }
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return res;
  }

  /**
   * Returns the distinct positive next_page values of the children linked under parent id in lang,
   * in the order SQLite yields them. The c.lang condition in WHERE also drops links whose child
   * has no content row, so the LEFT JOIN behaves like an inner one.
   */
  public ArrayList<Integer> selectNextPageIdsByContentId(int id, String lang) {
    Cursor cursor = null;
    ArrayList<String> paramsList = new ArrayList<String>();
    paramsList.add(Integer.toString(id));
    paramsList.add(lang);
    ArrayList<Integer> res = new ArrayList<Integer>();
    String query = String.format("" +
        "SELECT DISTINCT " +
        "c.next_page AS cid " +
        "FROM content_to_content AS c2c " +
        "LEFT JOIN content AS c ON c.id = c2c.child_id " +
        "WHERE " +
        "c2c.parent_id = ? AND " +
        "c.next_page > 0 AND " +
        "c.lang = ?");
    Log.d(TAG, Toolkit.getSqlForLogging(query, paramsList));
    try {
      cursor = DatabaseHandler.getInstance(getContext()).open()
          .rawQuery(query, paramsList.toArray(new String[paramsList.size()]));
      if (cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          ContentValues cv = Toolkit.convertToContentValues(cursor);
          res.add(cv.getAsInteger("cid"));
          cursor.moveToNext();
        }
      }
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return res;
  }

  /**
   * Returns next_page for the row with this id and lang, or -1 when no row exists or an error
   * occurs. If getAsInteger returns null, unboxing it into res throws inside try, and the result
   * stays -1.
   */
  public int selectNextPageIdByContentId(int id, String lang) {
    Cursor cursor = null;
    DatabaseHandler db = null;
    int res = -1;
    try {
      ArrayList<String> paramsList = new ArrayList<String>();
      paramsList.add(Integer.toString(id));
      paramsList.add(lang);

      String query = String.format("" +
          "SELECT " +
          "c.next_page AS cid " +
          "FROM content AS c " +
          "WHERE " +
          "c.id=? AND " +
          "c.lang = ?");

      Log.d(TAG, Toolkit.getSqlForLogging(query, paramsList));

      db = DatabaseHandler.getInstance(getContext()).open();

      cursor = db.rawQuery(query, paramsList.toArray(new String[paramsList.size()]));
      if (cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();
        res = Toolkit.convertToContentValues(cursor).getAsInteger("cid");
      }
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null) {
        db.close();
      }
    }
    return res;
  }

  /**
   * Reverse of selectNextPageIdByContentId: returns the id of a row in lang whose next_page is the
   * given id, or -1. With several matches, the first row SQLite returns wins, since there is no
   * ORDER BY.
   */
  public int selectContentIdByNextPage(int id, String lang) {
    Cursor cursor = null;
    ArrayList<String> paramsList = new ArrayList<String>();
    paramsList.add(Integer.toString(id));
    paramsList.add(lang);
    String query = String.format("SELECT id " +
        "FROM content " +
        "WHERE " +
        "next_page=? AND " +
        "lang=?");
    Log.d(TAG, Toolkit.getSqlForLogging(query, paramsList));

    int res = -1;
    try {
      DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
      cursor = db.rawQuery(query, paramsList.toArray(new String[paramsList.size()]));
      if (cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();
        res = Toolkit.convertToContentValues(cursor).getAsInteger("id");
      }
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return res;
  }

  /**
   * Returns the whole Content whose next_page equals id in lang, taking the first row when several
   * match, or null when none does.
   */
  public Content selectContentByNextPageId(int id, String lang) {
    Content res = null;
    ArrayList<String> paramsList = new ArrayList<String>();
    paramsList.add(Integer.toString(id));
    paramsList.add(lang);
    Cursor cursor = null;

    String query = String.format("SELECT * FROM content WHERE next_page = ? AND lang = ?");
    Log.d(TAG, Toolkit.getSqlForLogging(query, paramsList));
    try {
      cursor = DatabaseHandler.getInstance(getContext()).open()
          .rawQuery(query, paramsList.toArray(new String[paramsList.size()]));
      if (cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();
        res = initWithContentValues(Toolkit.convertToContentValues(cursor));
      }
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return res;
  }

  /**
   * List form of selectContentByNextPageId. It returns every row in lang whose next_page is one of
   * ids, with the same empty-list and placeholder handling as selectAllByPriKey.
   */
  public ArrayList<Content> selectAllByNextPageId(ArrayList<Integer> ids, String lang) {
    ArrayList<Content> ls = new ArrayList<Content>();
    ArrayList<String> paramsList = new ArrayList<String>();
    paramsList.add(lang);
    if (ids.size() == 0) ids.add(-1);
    for (int id : ids) {
      paramsList.add(Integer.toString(id));
    }
    String subQuery = Toolkit.repeatString("?,", ids.size());
    subQuery = subQuery.substring(0, subQuery.length() - 1);

    String query = String.format("select * from content where lang=? and next_page IN (%s)", subQuery);

    Log.d(TAG, Toolkit.getSqlForLogging(query, paramsList));

    Cursor cursor = null;
    DatabaseHandler db = null;
    try {
      db = DatabaseHandler.getInstance(getContext()).open();

      cursor = db.rawQuery(query, paramsList.toArray(new String[paramsList.size()]));
      if (cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          ls.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
          cursor.moveToNext();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null) {
        db.close();
      }
    }
    return ls;
  }

  /**
   * Returns only the type column of the row for id and lang, or -1 when the row is absent or on
   * error. A null value from getAsInteger also ends at -1 through the unboxing exception.
   */
  public int selectTypeByContentId(int id, String lang) {
    Cursor cursor = null;
    ArrayList<String> paramsList = new ArrayList<String>();
    paramsList.add(Integer.toString(id));
    paramsList.add(lang);
    String query = String.format("SELECT type FROM content WHERE id=? AND lang=?");
    Log.d(TAG, Toolkit.getSqlForLogging(query, paramsList));

    int res = -1;
    try {
      DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
      cursor = db.rawQuery(query, paramsList.toArray(new String[paramsList.size()]));
      if (cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();
        res = Toolkit.convertToContentValues(cursor).getAsInteger("type");
      }
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return res;
  }

  public void replacePath() {
    long time1 = System.currentTimeMillis();
    // The LIKE condition limits the update to rows containing the prefix. Its underscores are
    // single-character wildcards, but replace() removes only the exact text, so a near-match row
    // is rewritten to its own value.
    String query = "UPDATE content SET " +
        "content_start = replace( content_start, 'file://@ANDROID_PACKAGE_PATH@/www/res/', '' ) " +
        "WHERE content_start LIKE '%file://@ANDROID_PACKAGE_PATH@/www/res/%';";
    Log.d("SQL", query);
    try {
      DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
      db.execSQL(query);
      query = "UPDATE content SET " +
          "content_end = replace( content_end, 'file://@ANDROID_PACKAGE_PATH@/www/res/', '' ) " +
          "WHERE content_end LIKE '%file://@ANDROID_PACKAGE_PATH@/www/res/%';";
      db.execSQL(query);
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(TAG, e.toString());
    }
    long time2 = System.currentTimeMillis();
    Log.d(TAG, "ms: " + (time2 - time1));
  }

  /**
   * Returns the number of rows in lang with a non-zero rss_link rather than a boolean, so 0 means
   * none. Rows whose rss_link is NULL are not counted, because NULL != 0 is not true in SQL.
   */
  public int isRssOnProject(String lang) {
    int res = 0;
    Cursor cursor = null;
    ArrayList<String> paramsList = new ArrayList<String>();
    paramsList.add(lang);
    String query = "SELECT COUNT(*) FROM " + mTableName + " WHERE rss_link!=0 AND lang=?";
    Log.d(TAG, Toolkit.getSqlForLogging(query, paramsList));
    try {
      cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, paramsList.toArray(new String[paramsList.size()]));
      if (cursor == null || cursor.getCount() == 0) res = 0;
      else {
        cursor.moveToFirst();
        res = cursor.getInt(0);
      }
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return res;
  }

  /**
   * Returns the ordering column of the row for id and lang. It returns 0 when there is no row or
   * on error, which callers cannot tell apart from a stored 0.
   */
  public int selectDefaultOrdering(int id, String lang) {
    int res = 0;
    Cursor cursor = null;
    ArrayList<String> paramsList = new ArrayList<String>();
    paramsList.add(Integer.toString(id));
    paramsList.add(lang);
    String sql = "SELECT ordering FROM content WHERE id=? AND lang=?";
    Log.d(TAG, Toolkit.getSqlForLogging(sql, paramsList));

    try {
      cursor = DatabaseHandler.getInstance(getContext()).open()
          .rawQuery(sql, paramsList.toArray(new String[paramsList.size()]));
      if (cursor == null || cursor.getCount() == 0) res = 0;
      else {
        cursor.moveToFirst();
        res = cursor.getInt(0);
      }
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return res;
  }

  /**
   * Returns true as soon as a row for contentId and lang exists. The share_link value is selected
   * but not read, so what it holds has no effect on the result. A missing row or any error gives
   * false, and finally closes the cursor even after the early returns.
   */
  public boolean isShareLink(int contentId, String lang) {
    Cursor cursor = null;
    ArrayList<String> paramsList = new ArrayList<String>();
    paramsList.add(Integer.toString(contentId));
    paramsList.add(lang);
    String sql = "SELECT share_link FROM " + mTableName + " WHERE id=? AND lang=?";
    Log.d(TAG, Toolkit.getSqlForLogging(sql, paramsList));

    try {
      DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
      cursor = db.rawQuery(sql, paramsList.toArray(new String[paramsList.size()]));
      if (cursor.getCount() > 0) {
        return true;
      } else {
        return false;
      }
    } catch (Exception e) {
      Log.d(TAG, e.getMessage());
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return false;
  }

  /**
   * Returns the children of parentId in lang that are linked with the given ordering value and
   * whose id is in cids, sorted by weight. The link row's lang must equal lang as well. An empty
   * cids gets -1 appended, changing the caller's list.
   */
  public ArrayList<Content> getContentsOrdered(int parentId, String lang, int ordering, ArrayList<Integer> cids) {
    Log.d(ContentDAO.TAG, "getChildrenOrdered");
    Cursor cursor = null;
    ArrayList<String> paramsList = new ArrayList<String>();
    // Parameter order follows the placeholders: parent id, lang for the content row, lang for the
    // link row, ordering, then each child id.
    paramsList.add(Integer.toString(parentId));
    paramsList.add(lang);
    paramsList.add(lang);
    paramsList.add(Integer.toString(ordering));
    if (cids.size() == 0) cids.add(-1);
    for (int id : cids) {
      paramsList.add(Integer.toString(id));
    }
    String subQuery = Toolkit.repeatString("?,", cids.size());
    subQuery = subQuery.substring(0, subQuery.length() - 1);

    String sql = String.format("SELECT c.* FROM content AS c " +
        "INNER JOIN content_to_content AS c2c ON c.id=c2c.child_id " +
        "WHERE " +
        "c2c.parent_id=? AND " +
        "c.lang=? AND " +
        "c2c.lang=? AND " +
        "c2c.ordering=? AND " +
        "c2c.child_id IN (%s) order by weight", subQuery);
    ArrayList<Content> ls = new ArrayList<Content>();

    Log.d(ContentDAO.TAG, "in: " + cids);
    Log.d(ContentDAO.TAG, Toolkit.getSqlForLogging(sql, paramsList));

    try {
      DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();

      cursor = db.rawQuery(sql, paramsList.toArray(new String[paramsList.size()]));
      if (cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          ls.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
          cursor.moveToNext();
        }
      }
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    Log.d(ContentDAO.TAG, "result size: " + ls.size());
    return ls;
  }

  /**
   * Like getContentsOrdered, but also requires a content_to_category row whose category is in
   * cats. The integer lists, parent id and ordering are written straight into the SQL text; only
   * lang is bound.
   */
  public ArrayList<Content> getContentsOrderedAndSelected(int parentId, String lang, int ordering, ArrayList<Integer> cids, ArrayList<Integer> cats) {
    String childString = "-1";
    String catString = "-1";

    // Ids become a comma-separated literal such as "4, 8, 15". A null or empty list keeps "-1", so
    // the IN list is never empty; the category list below follows the same rule.
    if (cids != null && !cids.isEmpty()) {
      childString = Integer.toString(cids.get(0));
      for (int i = 1; i < cids.size(); i++) {
        childString += ", " + String.valueOf(cids.get(i));
      }
    }

    if (cats != null && !cats.isEmpty()) {
      catString = Integer.toString(cats.get(0));
      for (int i = 1; i < cats.size(); i++) {
        catString += ", " + String.valueOf(cats.get(i));
      }
    }

    // The three tables are joined through WHERE conditions, so a content row in two of the
    // selected categories comes back twice. Results are ordered by the link's weight.
    String sql = "SELECT content.* FROM content, content_to_content, content_to_category " +
        "WHERE " +
        "content.id = content_to_content.child_id AND " +
        "content.id = content_to_category.content AND " +
        "content.lang= ? AND " +
        "content_to_content.parent_id = " + parentId + " AND " +
        "content_to_content.ordering = " + ordering + " AND " +
        "content.id IN (" + childString + ") AND " +
        "content_to_category.category IN (" + catString + ") order by content_to_content.weight;";
    ArrayList<Content> ls = new ArrayList<Content>();

    Log.d(ContentDAO.TAG, sql);
    Cursor cursor = null;
    try {
      DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
      cursor = db.rawQuery(sql, new String[] { lang });
      if (cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          ls.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
          cursor.moveToNext();
        }
      }
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    Log.d(ContentDAO.TAG, "result size: " + ls.size());
    return ls;
  }

  /**
   * Returns children of parent id in lang that belong to any of the given categories. The
   * c.lang=c2c.lang condition requires the link to be stored in the same language. There is no
   * ORDER BY, and a child in several of the categories appears once per category.
   */
  public ArrayList<Content> getListItemsSelected(int id, String lang, ArrayList<Integer> cats) {
    Log.d(ContentDAO.TAG, "getListItemsSelected");

    Cursor cursor = null;
    ArrayList<String> paramsList = new ArrayList<String>();
    paramsList.add(Integer.toString(id));
    paramsList.add(lang);
    // An empty cats gets -1 appended, changing the caller's list. The parameters are id, lang,
    // then each category id.
    if (cats.size() == 0) cats.add(-1);
    for (int catId : cats) {
      paramsList.add(Integer.toString(catId));
    }
    String subQuery = Toolkit.repeatString("?,", cats.size());
    subQuery = subQuery.substring(0, subQuery.length() - 1);

    String sql = String.format("" +
        "SELECT c.* FROM content AS c, " +
        "content_to_content AS c2c, " +
        "content_to_category AS cats " +
        "WHERE " +
        "c.id=c2c.child_id AND " +
        "c.lang=c2c.lang AND " +
        "c.id = cats.content AND " +
        "c2c.parent_id=? AND " +
        "c.lang=? AND " +
        "cats.category IN (%s)", subQuery);
    ArrayList<Content> ls = new ArrayList<Content>();


    Log.d(ContentDAO.TAG, Toolkit.getSqlForLogging(sql, paramsList));

    try {
      DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();

      cursor = db.rawQuery(sql, paramsList.toArray(new String[paramsList.size()]));
      if (cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          ls.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
          cursor.moveToNext();
        }
      }
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    Log.d(ContentDAO.TAG, "result size: " + ls.size());
    return ls;
  }

  /**
   * Returns only the ids of rows in lang whose next_page is in ids. Each id is read at column
   * position 0, which is content.id because it is the only selected column.
   */
  public ArrayList<Integer> selectListItemIdsByNextPageIds(ArrayList<Integer> ids, String lang) {
    ArrayList<Integer> ls = new ArrayList<Integer>();
    ArrayList<String> paramsList = new ArrayList<String>();
    paramsList.add(lang);
    if (ids.size() == 0) ids.add(-1);
    for (int id : ids) {
      paramsList.add(Integer.toString(id));
    }
    String subQuery = Toolkit.repeatString("?,", ids.size());
    subQuery = subQuery.substring(0, subQuery.length() - 1);

    String query = String.format("select content.id " +
      "FROM content " +
      "WHERE " +
      "content.lang = ? AND " +
      "content.next_page IN (%s)", subQuery);

    Log.d(TAG, Toolkit.getSqlForLogging(query, paramsList));

    Cursor cursor = null;
    DatabaseHandler db = null;
    try {
      db = DatabaseHandler.getInstance(getContext()).open();

      cursor = db.rawQuery(query, paramsList.toArray(new String[paramsList.size()]));
      if (cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          ls.add(cursor.getInt(0));
          cursor.moveToNext();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null) {
        db.close();
      }
    }
    return ls;
  }

  /**
   * Same filter as selectListItemIdsByNextPageIds, but returns full Content objects built through
   * initWithContentValues.
   */
  public ArrayList<Content> selectListItemsByNextPageIds(ArrayList<Integer> ids, String lang) {
    ArrayList<Content> ls = new ArrayList<Content>();
    ArrayList<String> paramsList = new ArrayList<String>();
    paramsList.add(lang);
    if (ids.size() == 0) ids.add(-1);
    for (int id : ids) {
      paramsList.add(Integer.toString(id));
    }
    String subQuery = Toolkit.repeatString("?,", ids.size());
    subQuery = subQuery.substring(0, subQuery.length() - 1);

    String query = String.format("select * " +
      "FROM content " +
      "WHERE " +
      "content.lang = ? AND " +
      "content.next_page IN (%s)", subQuery);

    Log.d(TAG, Toolkit.getSqlForLogging(query, paramsList));

    Cursor cursor = null;
    DatabaseHandler db = null;
    try {
      db = DatabaseHandler.getInstance(getContext()).open();

      cursor = db.rawQuery(query, paramsList.toArray(new String[paramsList.size()]));
      if (cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          ls.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
          cursor.moveToNext();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null) {
        db.close();
      }
    }
    return ls;
  }

  /**
   * Returns type 23 rows in lang for the given city that are children of parentId with the given
   * ordering and belong to one of cats, sorted by link weight. Only lang is bound; city, parent
   * id, ordering and the category list are written into the SQL as numbers.
   */
  public ArrayList<Content> selectListItemsByCity(int city, String lang, int parentId, int ordering, ArrayList<Integer> cats) {
    Cursor cursor = null;
    DatabaseHandler db = null;
    String catString = "";

    // Categories are joined as "3, 7" for a list of 3 and 7. With a null or empty list the string
    // stays empty, giving IN (). SQLite accepts IN () and it matches no row, so the result is then
    // empty.
    if (cats != null && !cats.isEmpty()) {
      catString = Integer.toString(cats.get(0));
      for (int i = 1; i < cats.size(); i++) {
        catString += ", " + String.valueOf(cats.get(i));
      }
    }
    String subQuery = "SELECT content.* FROM content " +
        "INNER JOIN content_to_category ON content.id = content_to_category.content " +
        "INNER JOIN content_to_content ON content.id = content_to_content.child_id " +
        "WHERE " +
        "content.type = 23 AND " +
        "content.city = " + city + " AND " +
        "content.lang = ? AND " +
        "content_to_content.parent_id = " + parentId + " AND " +
        "content_to_content.ordering = " + ordering + " AND " +
        "content_to_category.category IN (" + catString + ") ORDER BY content_to_content.weight";

    ArrayList<Content> ls = new ArrayList<Content>();

    Log.d(ContentDAO.TAG, "sql: " + subQuery);

    try {
      db = DatabaseHandler.getInstance(getContext()).open();

      cursor = db.rawQuery(subQuery, new String[] { lang });
      if (cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          ls.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
          cursor.moveToNext();
        }
      }
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null) {
        db.close();
      }
    }

    Log.d(ContentDAO.TAG, "result size: " + ls.size());
    return ls;
  }

  /**
   * Search variant of selectListItemsByCity. It also requires a content_meta row whose key
   * contains "search" and whose value contains wantedSearchWord, both compared with the NOACCENTS
   * collation. A content row with several matching meta or category rows appears once per match.
   */
  public ArrayList<Content> selectListItemsByCityAndSearchWord(int city, String lang, int parentId, int ordering, ArrayList<Integer> cats, String wantedSearchWord) {
    Cursor cursor = null;
    DatabaseHandler db = null;

    String catString = "";

    if (cats != null && !cats.isEmpty()) {
      catString = Integer.toString(cats.get(0));
      for (int i = 1; i < cats.size(); i++) {
        catString += ", " + String.valueOf(cats.get(i));
      }
    }
    // NOACCENTS is not built into SQLite, so it has to be registered on the connection. If it is
    // not, preparing the query fails, the exception is caught and an empty list is returned.
    String subQuery = "SELECT content.* FROM content " +
        "INNER JOIN content_to_category ON content.id = content_to_category.content " +
        "INNER JOIN content_to_content ON content.id = content_to_content.child_id " +
        "INNER JOIN content_meta ON content.id = content_meta.content_id " +
        "WHERE " +
        "content.type = 23 AND " +
        "content.city = " + city + " AND " +
        "content.lang = ? AND " +
        "content_to_content.parent_id = " + parentId + " AND " +
        "content_to_content.ordering = " + ordering + " AND " +
        "content_to_category.category IN (" + catString + ") AND " +
        "content_meta.value LIKE ? COLLATE NOACCENTS AND " +
        "content_meta.key LIKE '%search%' COLLATE NOACCENTS " +
        "ORDER BY content_to_content.weight";

    ArrayList<Content> ls = new ArrayList<Content>();

    Log.d(ContentDAO.TAG, "sql: " + subQuery);

    try {
      // The parameters are lang, then the word wrapped in %, so "park" becomes "%park%". Any % or
      // _ inside the word keeps its wildcard meaning, and a null word turns into the text
      // "%null%".
      db = DatabaseHandler.getInstance(getContext()).open();

      // the search word is bound as a parameter so quotes in it cannot alter the query
      cursor = db.rawQuery(subQuery, new String[] { lang, "%" + wantedSearchWord + "%" });
      if (cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          ls.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
          cursor.moveToNext();
        }
      }
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null) {
        db.close();
      }
    }

    Log.d(ContentDAO.TAG, "result size: " + ls.size());
    return ls;
  }

  /**
   * Counts every row of content across all languages; returns 0 on error.
   */
  public int count() {
    Cursor cursor = null;
    DatabaseHandler db = null;
    int result = 0;
    String countQuery = "SELECT count(*) FROM content";
    Log.d(ContentDAO.TAG, countQuery);
    try {
      db = DatabaseHandler.getInstance(getContext()).open();

      cursor = db.rawQuery(countQuery, null);
      if (cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();
        result = cursor.getInt(0);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(ContentDAO.TAG, e.getMessage());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null) {
        db.close();
      }
    }

    return result;
  }

  /**
   * Returns favorite_item_id for each row in lang whose id is in ids, one entry per matching row,
   * with values as read and duplicates included. An empty ids gets -1 appended, changing the
   * caller's list.
   */
  public ArrayList<Integer> selectFavouriteItemIdsByContentIds(ArrayList<Integer> ids, String lang) {
    ArrayList<Integer> ls = new ArrayList<Integer>();
    ArrayList<String> paramsList = new ArrayList<String>();
    paramsList.add(lang);
    if (ids.size() == 0) ids.add(-1);
    for (int id : ids) {
      paramsList.add(Integer.toString(id));
    }
    String subQuery = Toolkit.repeatString("?,", ids.size());
    subQuery = subQuery.substring(0, subQuery.length() - 1);
    String query = String.format("select content.favorite_item_id " +
      "FROM content " +
      "WHERE " +
      "content.lang = ? AND " +
      "content.id IN (%s)", subQuery);

    Log.d(TAG, Toolkit.getSqlForLogging(query, paramsList));

    Cursor cursor = null;
    DatabaseHandler db = null;
    try {
      db = DatabaseHandler.getInstance(getContext()).open();

      cursor = db.rawQuery(query, paramsList.toArray(new String[paramsList.size()]));
      if (cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          ls.add(cursor.getInt(0));
          cursor.moveToNext();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null) {
        db.close();
      }
    }
    return ls;
  }

  /**
   * Resolves the favourite items themselves. The inner SELECT picks favorite_item_id of the given
   * rows in lang, and the outer one returns the content rows in lang with those ids. Each such row
   * comes back at most once, even if several inputs point at it.
   */
  public ArrayList<Content> selectFavouriteItemsByContentIds(ArrayList<Integer> ids, String lang) {
    ArrayList<Content> ls = new ArrayList<Content>();
    ArrayList<String> paramsList = new ArrayList<String>();
    paramsList.add(lang);
    // lang is added twice, for the outer and then the inner lang placeholder, before the ids.
    paramsList.add(lang);
    if (ids.size() == 0) ids.add(-1);
    for (int id : ids) {
      paramsList.add(Integer.toString(id));
    }
    String subQuery = Toolkit.repeatString("?,", ids.size());
    subQuery = subQuery.substring(0, subQuery.length() - 1);
    String query = String.format("SELECT * FROM content " +
        "WHERE " +
        "content.lang = ? AND " +
        "content.id IN (" +
        "SELECT content.favorite_item_id " +
        "FROM content " +
        "WHERE " +
        "content.lang = ? AND " +
        "content.id IN (%s)" +
        ");", subQuery);

    Log.d(TAG, Toolkit.getSqlForLogging(query, paramsList));

    Cursor cursor = null;
    DatabaseHandler db = null;
    try {
      db = DatabaseHandler.getInstance(getContext()).open();

      cursor = db.rawQuery(query, paramsList.toArray(new String[paramsList.size()]));
      if (cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          ls.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
          cursor.moveToNext();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null) {
        db.close();
      }
    }
    return ls;
  }

  /**
   * Writes each Content with insertWithOnConflict and CONFLICT_REPLACE, so a row that clashes with
   * an existing one on a unique constraint replaces it. After each row, Conn.sendProgress receives
   * the 1-based count, e.g. 1, 2, 3 for three items. An exception stops the loop, and this method
   * does not undo rows written before it.
   */
  public void insertAll(List<Content> list) {
    try {
      DatabaseHandler db = DatabaseHandler.getInstance(getContext());
      int i = 1;
      for(Content content: list) {
        db.getDb().insertWithOnConflict(mTableName, null, getContentValues(content), SQLiteDatabase.CONFLICT_REPLACE);
        Conn.sendProgress(i);
        i++;
      }
    } catch (SQLException ex){
      ex.printStackTrace();
    } catch (Exception ex){
      ex.printStackTrace();
    }
  }

  /**
   * Deletes every row of content in all languages. It gets the database through
   * ApplicationContext.getAppContext() rather than this DAO's context, and errors are only
   * printed.
   */
  public void clear() {
    try{
      DatabaseHandler db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
      String sql = "DELETE FROM " + mTableName;
      db.execSQL(sql);
    } catch (SQLException ex) {
      ex.printStackTrace();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
