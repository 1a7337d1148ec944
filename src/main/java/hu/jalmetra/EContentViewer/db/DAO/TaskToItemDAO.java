/*
 * Maps game items to tasks per level in the task_to_item table, whose composite key (item_id,
 * level_id) lets each item in a level belong to at most one task. Rows pass to the database
 * through getContentValues and come back through Toolkit.convertToContentValues followed by
 * initWithContentValues, so both directions must use the same column names. insertAll upserts by
 * that key, selectAll and selectByPrimaryKey read, and clear empties the table. Exceptions are
 * caught and printed, leaving an empty list, null or a partial write.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.TaskToItem;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class TaskToItemDAO extends DAOBase<TaskToItem> {
    public static final String TABLE = "task_to_item";
    private static TaskToItemDAO instance;

    public TaskToItemDAO(Context ctx) {
        super(ctx);
        mTableName = TABLE;
    }

    public static TaskToItemDAO getInstance(Context ctx) {
        if (instance == null) {
            instance = new TaskToItemDAO(ctx);
        }
        return instance;
    }

    // Database creation SQL statement
    public static final String CREATE_TASK_TO_ITEM_TABLE = "CREATE TABLE IF NOT EXISTS "
            +TABLE+
            " (task_id integer"+
            ",item_id integer"+
            ",level_id integer"+
            ",PRIMARY KEY(item_id, level_id)"+
            ")";

    /**
     * Removes every mapping but keeps the table and its key.
     */
    public static final String DELETE_ALL = "DELETE FROM "+TABLE;

    @Override
    public ContentValues getContentValues(TaskToItem item) {
        ContentValues values = new ContentValues();

        // Keys are the column names of CREATE_TASK_TO_ITEM_TABLE; a mismatch would fail the insert
        // for that row.
        values.put("task_id",item.getTaskId());
        values.put("item_id",item.getGameItemId());
        values.put("level_id", item.getGameLevelId());

        return values;
    }

    @Override
    public TaskToItem initWithContentValues(ContentValues values) {
        TaskToItem item = new TaskToItem();

        // Reads the same three keys that getContentValues writes.
        item.setTaskId(values.getAsInteger("task_id"));
        item.setGameItemId(values.getAsInteger("item_id"));
        item.setGameLevelId(values.getAsInteger("level_id"));

        return item;
    }

    public List<TaskToItem> selectAll(){
        // Starts as an empty list, so no rows or a failed query returns empty, never null.
        List<TaskToItem> list = new ArrayList<>();
        String sql = "SELECT * FROM " + mTableName;

        Cursor cursor = null;

        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    list.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
                }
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

        return list;
    }

    @Override
    public TaskToItem selectById(int id) {
        return null;
    }

    public TaskToItem selectByPrimaryKey(int taskId, int itemId, int levelId){
        TaskToItem gi = null;

        // task_id is part of the filter although not of the key, so with a stored row (task 3,
        // item 7, level 1), selectByPrimaryKey(3, 7, 1) returns it while (4, 7, 1) returns null.
        String sql = "SELECT * FROM " + mTableName + " WHERE task_id = " + taskId + " AND item_id = "+itemId+" AND level_id = "+levelId;
        Cursor cursor = null;
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            cursor = db.rawQuery(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                // The key allows at most one row per item and level, so reading only the first row
                // loses nothing.
                cursor.moveToFirst();
                gi = initWithContentValues(Toolkit.convertToContentValues(cursor));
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

        return gi;
    }

    /**
     * A row whose (item_id, level_id) already exists is replaced, so an updated game maps the item
     * to its new task.
     */
    public void insertAll(List<TaskToItem> taskToItems) {
        try {
            DatabaseHandler.getInstance(getContext()).open();
            for(TaskToItem tti : taskToItems){
                // CONFLICT_REPLACE deletes the clashing row before inserting the new one; a
                // failure on one row returns -1 instead of throwing, so the loop goes on.
                DatabaseHandler.getInstance(getContext()).getDb().insertWithOnConflict(mTableName, null, getContentValues(tti), android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
            }

        } catch (SQLException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void clear() {
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
            // Uses the application context rather than the one held by this instance to reach the
            // handler.
            db.execSQL(DELETE_ALL);
        } catch (SQLException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
