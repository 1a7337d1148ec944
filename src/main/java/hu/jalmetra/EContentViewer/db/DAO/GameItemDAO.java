/*
 * Stores game items in the "game_item" table, each tied to its game by game_id, and maps them to
 * and from ContentValues. Coordinates, galleries and task-to-level links are kept as JSON text
 * through Gson. Reads go through the shared DatabaseHandler. GameDAO uses selectByGame when
 * loading a game, and uses the inherited delete and insertOrUpdate when rewriting a game's items.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class GameItemDAO extends DAOBase<GameItem> {
    public static final String TAG = "GameItemDAO";

    public static final String TABLE = "game_item";

    /**
     * sort_order holds the item's order value, and task_to_levels holds the JSON list that
     * GameDAO.update scans to link each level to a task.
     */
    public static final String CREATE_GAME_ITEM_TABLE = "CREATE TABLE IF NOT EXISTS game_item" +
            "(\r\n" +
            "id integer primary key not null,\r\n" +
            "game_id integer,\r\n" +
            "type_id integer,\r\n" +
            "sort_order integer,\r\n" +
            "name text,\r\n" +
            "short_description text,\r\n" +
            "long_description text,\r\n" +
            "long_description_html text,\r\n" +
            "latitude real,\r\n" +
            "longitude real,\r\n" +
            "shape_type integer,\r\n" +
            "qr_code text,\r\n" +
            "params text,\r\n" +
            "coordinates text,\r\n" +
            "galleries text,\r\n" +
            "task_to_levels text" +
            ")";

    public static final String DELETE_ALL = "DELETE from " + TABLE;

    /**
     * Created on the first getInstance call and reused, so later calls ignore the context passed
     * in.
     */
    private static GameItemDAO instance;

    public static GameItemDAO getInstance(Context context) {
        if (instance == null) {
            instance = new GameItemDAO(context);
        }
        return instance;
    }

    public GameItemDAO(Context context) {
        super(context);
        mTableName = TABLE;
    }

    /**
     * Looks up one item by its primary key, with the int id concatenated into the SQL; returns
     * null when no row matches or a query fails.
     */
    @Override
    public GameItem selectById(int id) {
        String query = "SELECT * FROM " + mTableName + " WHERE id = " + id;

        Cursor cursor = null;
        GameItem item = null;
        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                ContentValues values = Toolkit.convertToContentValues(cursor);
                item = initWithContentValues(values);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return item;
    }

    /**
     * Returns the items of every game, in the order SQLite yields them with no ORDER BY; an empty
     * list means no rows or a failed query.
     */
    public List<GameItem> selectAll() {
        List<GameItem> items = new ArrayList<GameItem>();

        String query = "SELECT * FROM " + TABLE;

        try {
            Cursor cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    ContentValues values = Toolkit.convertToContentValues(cursor);
                    GameItem item = initWithContentValues(values);
                    items.add(item);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Unlike selectAll, returns null rather than an empty list when the game has no items or the
     * query fails, so callers must check for null before iterating.
     */
    public List<GameItem> selectByGame(int gid) {
        String query = "SELECT * FROM " + mTableName + " WHERE game_id = " + gid;

        Cursor cursor = null;
        List<GameItem> items = null;
        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                // The list is created only once a row exists, which is why the empty case stays
                // null.
                items = new ArrayList<GameItem>();
                while (cursor.moveToNext()) {
                    ContentValues values = Toolkit.convertToContentValues(cursor);
                    GameItem item = initWithContentValues(values);
                    items.add(item);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return items;
    }

    @Override
    public ContentValues getContentValues(GameItem item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("game_id", item.getGameId());
        values.put("type_id", item.getTypeId());
        values.put("sort_order", item.getOrder());
        values.put("name", item.getName());
        values.put("short_description", item.getShortDescription());
        values.put("long_description", item.getLongDescription());
        values.put("long_description_html", item.getLongDescriptionHTML());
        values.put("latitude", item.getLatitude());
        values.put("longitude", item.getLongitude());
        values.put("shape_type", item.getShapeType());
        values.put("qr_code", item.getQrCode());
        values.put("params", item.getParams());
        values.put("coordinates", new Gson().toJson(item.getCoordinates(), new TypeToken<List<Pair<Integer, Integer>>>() {
        }.getType()));
        values.put("galleries", new Gson().toJson(item.getGalleries(), new TypeToken<List<ImageGallery>>() {
        }.getType()));
        values.put("task_to_levels", new Gson().toJson(item.getTaskToLevels(), new TypeToken<List<GameItem.TaskToLevel>>() {
        }.getType()));

        return values;
    }

    @Override
    public GameItem initWithContentValues(ContentValues values) {
        GameItem item = new GameItem();
        item.setId(values.getAsInteger("id"));
        item.setGameId(values.getAsInteger("game_id"));
        item.setTypeId(values.getAsInteger("type_id"));
        item.setOrder(values.getAsInteger("sort_order"));
        item.setName(values.getAsString("name"));
        item.setShortDescription(values.getAsString("short_description"));
        item.setLongDescription(values.getAsString("long_description"));
        item.setLongDescriptionHTML(values.getAsString("long_description_html"));
        item.setLatitude(values.getAsDouble("latitude"));
        item.setLongitude(values.getAsDouble("longitude"));
        item.setShapeType(values.getAsInteger("shape_type"));
        item.setQrCode(values.getAsString("qr_code"));
        item.setParams(values.getAsString("params"));

        item.setCoordinates((List<Pair<Double, Double>>) new Gson().fromJson(values.getAsString("coordinates"), new TypeToken<List<Pair<Double, Double>>>() {
        }.getType()));
        item.setGalleries((List<ImageGallery>) new Gson().fromJson(values.getAsString("galleries"), new TypeToken<List<ImageGallery>>() {
        }.getType()));

        // The parsed TaskToLevel entries carry the gameLevelId and gameTaskId pairs that
        // GameDAO.update matches against the game's levels.
        item.setTaskToLevels((List<GameItem.TaskToLevel>) new Gson().fromJson(values.getAsString("task_to_levels"), new TypeToken<List<GameItem.TaskToLevel>>() {
        }.getType()));

        return item;
    }
}
