/*
 * Keeps games in the SQLite "game" table, one row per id with a language column, and converts
 * between Game objects and table rows. getContentValues and initWithContentValues are the two
 * directions of that mapping. Nested lists (galleries, levels, links) are stored as JSON text
 * through Gson, while a game's items live in the game_item table and are reached through
 * GameItemDAO. Every query goes through the shared DatabaseHandler singleton, opened before use.
 * insertOrUpdateAll imports a batch inside one transaction and reports progress through Conn.
 * update also rewrites the game's items, tasks and task-to-item links in their own DAOs.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameLevel;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.TaskToItem;
import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Util.DateUtil;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameDAO extends DAOBase<Game> {

    public static final String TABLE = "game";

    /**
     * Because id alone is the primary key, a table holds at most one row per id whatever its lang,
     * so the lang filters below narrow results rather than choose between language copies; flags
     * are stored as integer 0/1 and galleries, levels and links hold JSON text.
     */
    public static final String CREATE_GAME_TABLE =
            "CREATE TABLE IF NOT EXISTS game" +
                    "(\r\n" +
                    "id integer primary key not null,\r\n" +
                    "lid integer,\r\n" +
                    "name text,\r\n" +
                    "lang text,\r\n" +
                    "save_results integer,\r\n" +
                    "map_type integer,\r\n" +
                    "map_view integer,\r\n" +
                    "map_file text,\r\n" +
                    "short_description text,\r\n" +
                    "long_description text,\r\n" +
                    "long_description_html text,\r\n" +
                    "game_description text,\r\n" +
                    "country text,\r\n" +
                    "city text,\r\n" +
                    "qr_code integer,\r\n" +
                    "thumbnail text,\r\n" +
                    "params text,\r\n" +
                    "g_group text,\r\n" +
                    "updated_at text,\r\n" +
                    "map_file_url text,\r\n" +
                    "full_access integer,\r\n" +
                    "zip_file text,\r\n" +
                    "zip_file_size number,\r\n" +
                    "has_update integer,\r\n" +
                    "galleries text,\r\n" +
                    "levels text,\r\n" +
                    "links text)";

    public static final String DELETE_ALL = "DELETE from " + TABLE;

    /**
     * Created on the first getInstance call and reused afterwards, so the context given on later
     * calls is ignored.
     */
    private static GameDAO instance;

    public static GameDAO getInstance(Context context) {
        if (instance == null) {
            instance = new GameDAO(context);
        }
        return instance;
    }

    public GameDAO(Context context) {
        super(context);
        // The queries that are built from mTableName rather than TABLE depend on this assignment.
        mTableName = TABLE;
    }

    @Override
    public Game selectById(int id) {
        return null;
    }

    /**
     * Returns the row with this id only if its lang also matches, with its items loaded from
     * game_item by the same id; returns null when no row matches or any exception is thrown. The
     * id is an int concatenated into the SQL, while lang is bound as a parameter.
     */
    public Game selectByIdAndLang(int id, String lang) {
        String query = "SELECT * FROM " + mTableName + " WHERE id = " + id + " AND " + "lang = ?";

        Cursor cursor = null;
        Game game = null;
        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[]{lang});

            if (cursor != null && cursor.getCount() > 0) {
                // Only the first row is read; with id as primary key there can be no second one.
                cursor.moveToFirst();
                ContentValues values = Toolkit.convertToContentValues(cursor);
                game = initWithContentValues(values);
                if (game != null) {
                    // selectByGame returns null rather than an empty list when the game has no
                    // items, so getItems() may be null here.
                    game.setItems(GameItemDAO.getInstance(getContext()).selectByGame(id));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return game;
    }

    /**
     * Builds one Game per row in the given language without loading its items, unlike
     * selectByIdAndLang; yields an empty list when nothing matches or a query fails.
     */
    public List<Game> selectAll(String lang) {
        List<Game> games = new ArrayList<Game>();

        String query = "SELECT * FROM " + TABLE + " WHERE lang=?";

        try {
            Cursor cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[]{lang});
            if ((cursor != null) && (cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    ContentValues values = Toolkit.convertToContentValues(cursor);
                    Game game = initWithContentValues(values);
                    games.add(game);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return games;
    }

    public List<Integer> selectAllIds(String lang) {
        List<Integer> ids = new ArrayList<Integer>();

        String query = "SELECT id FROM " + TABLE + " WHERE lang=?";

        try {
            Cursor cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[]{lang});
            if ((cursor != null) && (cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    // The column index is looked up by name, so this works because the query
                    // selects only id.
                    final int id = cursor.getInt(cursor.getColumnIndex("id"));
                    ids.add(id);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ids;
    }

    /**
     * Maps each game id of the language to its updated_at text parsed as a Date; if an exception
     * is thrown partway, the entries read so far are still returned.
     */
    public Map<Integer, Date> selectUpdateInfo(String lang) {
        Map<Integer, Date> updateInfo = new HashMap<Integer, Date>();
        Cursor cursor = null;
        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery("SELECT id, updated_at FROM " + TABLE + " WHERE lang = ?", new String[]{lang});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Columns are read by position: 0 is id and 1 is updated_at, matching the
                    // SELECT order.
                    updateInfo.put(cursor.getInt(0), DateUtil.parseJsonDateTime(cursor.getString(1)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return updateInfo;
    }

    /**
     * Upserts every game: the maximum progress is set to the list size before the loop, and
     * progress is reported once per game. Example: for games with ids 5 (already stored) and 7
     * (new), the update of 5 affects one row, while the update of 7 affects none, so 7 is
     * inserted.
     */
    public void insertOrUpdateAll(List<Game> games) {
        try {
            DatabaseHandler.getInstance(getContext()).open();

            Conn.sendMax(games.size());
            int progress = 1;
            Conn.sendProgress(progress);
            Conn.sendMessage(getContext().getString(R.string.msg_process_sights) + " 10/12");

            // All games share one transaction; if any update or insert throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
            DatabaseHandler.getInstance(getContext()).beginTransaction();
            try {
                for (Game game : games) {
                    game.hasUpdate();
                    // If the row is not updated (is not exist), then insert
                    final int updatedRow = DatabaseHandler.getInstance(getContext()).getDb().update(TABLE, getContentValues(game), "id=" + game.getId(), null);

                    // update returns the number of affected rows, so 0 means no row with this id
                    // exists yet.
                    if (updatedRow == 0) {
                        // insert row
                        DatabaseHandler.getInstance(getContext()).getDb().insert(TABLE, null, getContentValues(game));
                    } else {
                        ApplicationContext.isGameExists(game.getId());
                    }
                    Conn.sendProgress(progress++);
                }
                DatabaseHandler.getInstance(getContext()).setTransactionSuccessful();
            } finally {
                DatabaseHandler.getInstance(getContext()).endTransaction();
            }
            DatabaseHandler.getInstance(getContext()).close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites only an existing game row, because update never inserts, so nothing is written to
     * the game table for an unknown id. The items and tasks are then replaced by deleting each one
     * by id and inserting it again. The steps are not wrapped in a transaction, so an exception
     * leaves the earlier writes in place and skips the rest.
     */
    public void update(Game game) {
        try {
            DatabaseHandler.getInstance(getContext()).getDb().update(TABLE, getContentValues(game), "id=" + game.getId(), null);
            DatabaseHandler.getInstance(getContext()).close();
            if (game.getItems() != null) {
                for (GameItem item : game.getItems()) {
                    GameItemDAO.getInstance(getContext()).delete(item.getId());
                }
                for (GameItem item : game.getItems()) {
                    GameItemDAO.getInstance(getContext()).insertOrUpdate(item);
                }
            }
            if (game.getTasks() != null) {
                for (GameTask task : game.getTasks()) {
                    GameTaskDAO.getInstance(getContext()).delete(task.getId());
                }
                for (GameTask task : game.getTasks()) {
                    GameTaskDAO.getInstance(getContext()).insertOrUpdate(task);
                }
            }

            // Builds one TaskToItem for every item and level pair, e.g. 2 items and 3 levels give
            // 6 links. Each link takes its task id from the item's first TaskToLevel whose
            // gameLevelId equals that level's id, and is left without a task id when none matches.
            List<TaskToItem> taskToItems = new ArrayList<TaskToItem>();
            for (GameItem item : game.getItems()) {
                for (GameLevel level : game.getLevels()) {
                    TaskToItem taskToItem = new TaskToItem();
                    taskToItem.setGameLevelId(level.getId());
                    taskToItem.setGameItemId(item.getId());
                    for (GameItem.TaskToLevel taskToLevel : item.getTaskToLevels()) {
                        if (level.getId() == taskToLevel.gameLevelId) {
                            taskToItem.setTaskId(taskToLevel.gameTaskId);
                            break;
                        }
                    }
                    taskToItems.add(taskToItem);
                }
            }
            TaskToItemDAO.getInstance(getContext()).insertAll(taskToItems);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Boolean delete(int id) {
        String query = "DELETE FROM " + TABLE + " WHERE id=" + id;
        try {
            DatabaseHandler.getInstance(getContext()).open().execSQL(query);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null list does nothing; each id is deleted separately, so one failure does not stop the
     * others and the results are discarded.
     */
    public void deleteAll(List<Integer> ids) {
        if (ids != null) {
            for (Integer id : ids) {
                delete(id);
            }
        }
    }

    /**
     * Changes only the has_update column of the row with this id, writing 1 for true and 0 for
     * false.
     */
    public void setUpdate(int id, boolean hasUpdate) {
        try {
            DatabaseHandler.getInstance(getContext()).open();
            ContentValues values = new ContentValues();

            values.put("has_update", hasUpdate ? 1 : 0);
            DatabaseHandler.getInstance(getContext()).getDb().update(TABLE, values, "id=" + id, null);

            DatabaseHandler.getInstance(getContext()).close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ContentValues getContentValues(Game game) {
        ContentValues values = new ContentValues();
        values.put("id", game.getId());
        values.put("lid", game.getLid());
        values.put("name", game.getName());
        values.put("lang", game.getLanguage());
        values.put("save_results", game.getSaveResults());
        values.put("map_type", game.getMapType());
        values.put("map_view", game.getMapView());
        // An empty map file is left out of the values, so an update keeps the stored map_file and
        // an insert leaves the column null.
        if (!TextUtils.isEmpty(game.getMapFile())) {
            values.put("map_file", game.getMapFile());
        }
        values.put("short_description", game.getShortDescription());
        values.put("long_description", game.getLongDescription());
        values.put("long_description_html", game.getLongDescriptionHTML());
        values.put("game_description", game.getGameDescriptionHTML());
        values.put("country", game.getCountry());
        values.put("city", game.getCity());
        values.put("qr_code", game.hasQrCode() ? 1 : 0);
        values.put("thumbnail", game.getThumbnail());
        values.put("params", game.getParams());
        values.put("g_group", game.getGroup());
        values.put("updated_at", game.getUpdatedAt());
        values.put("map_file_url", game.getMapFileUrl());
        values.put("full_access", game.getFullAccess());
        values.put("zip_file", game.getZipFile());
        values.put("zip_file_size", game.getZipFileSize());
        values.put("has_update", game.hasUpdate() ? 1 : 0);

        // Galleries and links are always written; a null list serializes to the JSON text "null",
        // which Gson reads back as null.
        values.put("galleries", new Gson().toJson(game.getImageGalleries(), new TypeToken<List<ImageGallery>>() {
        }.getType()));

        // Levels are written only when non-empty, so an update with no levels keeps the previously
        // stored levels JSON.
        if (game.getLevels() != null && !game.getLevels().isEmpty()) {
            values.put("levels", new Gson().toJson(game.getLevels(), new TypeToken<List<GameLevel>>() {
            }.getType()));
        }
        values.put("links", new Gson().toJson(game.getLinks(), new TypeToken<List<NationalValue.Link>>() {
        }.getType()));

        return values;
    }

    @Override
    public Game initWithContentValues(ContentValues values) {
        Game game = new Game();
        game.setId(values.getAsInteger("id"));
        game.setLid(values.getAsInteger("lid"));
        game.setName(values.getAsString("name"));
        game.setLanguage(values.getAsString("lang"));
        game.setSaveResults(values.getAsInteger("save_results"));
        game.setMapType(values.getAsInteger("map_type"));
        game.setMapView(values.getAsInteger("map_view"));
        game.setMapFile(values.getAsString("map_file"));
        game.setShortDescription(values.getAsString("short_description"));
        game.setLongDescription(values.getAsString("long_description"));
        game.setLongDescriptionHTML(values.getAsString("long_description_html"));
        game.setGameDescriptionHTML(values.getAsString("game_description"));
        game.setCountry(values.getAsString("country"));
        game.setCity(values.getAsString("city"));
        game.setQrCode(values.getAsInteger("qr_code") == 0 ? false : true);
        game.setThumbnail(values.getAsString("thumbnail"));
        game.setParams(values.getAsString("params"));
        game.setGroup(values.getAsString("g_group"));
        game.setUpdatedAt(values.getAsString("updated_at"));
        game.setUpdatedAtDate(DateUtil.parseJsonDateTime(values.getAsString("updated_at")));
        game.setMapFileUrl(values.getAsString("map_file_url"));
        game.setFullAccess(values.getAsInteger("full_access"));
        game.setZipFile(values.getAsString("zip_file"));
        game.setZipFileSize(values.getAsLong("zip_file_size"));
        game.setHasUpdate(values.getAsInteger("has_update") == 0 ? false : true);

        game.setImageGalleries((List<ImageGallery>) new Gson().fromJson(values.getAsString("galleries"), new TypeToken<List<ImageGallery>>() {
        }.getType()));

        game.setLevels((List<GameLevel>) new Gson().fromJson(values.getAsString("levels"), new TypeToken<List<GameLevel>>() {
        }.getType()));

        game.setLinks((List<NationalValue.Link>) new Gson().fromJson(values.getAsString("links"), new TypeToken<List<NationalValue.Link>>() {
        }.getType()));

        return game;
    }

}
