/*
 * Maps game tasks to and from rows of the game_task table, storing each task's item list as one
 * JSON text column. getContentValues flattens a task for writing and initWithContentValues
 * rebuilds it, choosing the concrete item class from the stored game type. Every select runs raw
 * SQL through the shared DatabaseHandler, turns each cursor row into ContentValues with
 * Toolkit.convertToContentValues and passes it to initWithContentValues. Two lookups join the
 * task_to_item link table to filter tasks by level and game item. One instance, created on first
 * request, is kept in a static field.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItem;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemCrossWord;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemHangman;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemLetterShuffle;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemMemory;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemOrder;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemQuiz;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemScratch;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemSlider;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemTypeQuiz;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemWordSearch;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemYesNoQuiz;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class GameTaskDAO extends DAOBase<GameTask> {
    public static final String TAG="GameTaskDAO";

    public static final String TABLE="game_task";

    /**
     * id is the primary key, so a second row with the same id cannot be stored; task_items holds
     * the JSON list written by getContentValues.
     */
    public static final String CREATE_GAME_TASK_TABLE = ""
            + "CREATE TABLE IF NOT EXISTS "
            + TABLE
            + "(\r\n"
            + "id integer,\r\n"
            + "type_id integer,\r\n"
            + "time integer,\r\n"
            + "score integer,\r\n"
            + "task_items text, "
            + "PRIMARY KEY(id)"
            + ")";

    public static final String DELETE_ALL = "DELETE from " + TABLE;

    private static GameTaskDAO instance;
    /**
     * The context from the first call builds the shared instance; later calls return that same
     * instance whatever context they pass.
     */
    public static GameTaskDAO getInstance(Context context){
        if(instance==null){
            instance=new GameTaskDAO(context);
        }
        return instance;
    }

    public GameTaskDAO(Context context){
        super(context);
        // Setting mTableName points the queries that use it, here selectById and selectByGameItem,
        // at game_task.
        this.mTableName=TABLE;
    }


    @Override
    public ContentValues getContentValues(GameTask item) {
        ContentValues cv=new ContentValues();
        cv.put("id",item.getId());
        cv.put("type_id",item.getGameType());
        cv.put("time",item.getTime());
        cv.put("score",item.getScore());
        // Gson writes no class name into the JSON, so reading the list back depends on type_id to
        // pick the element class.
        String taskItems=new Gson().toJson(item.getTaskItems(),new TypeToken<List<TaskItem>>(){}.getType());
        cv.put("task_items",taskItems);
        return cv;
    }

    @Override
    public GameTask initWithContentValues(ContentValues cv) {
        GameTask item=new GameTask();
        item.setId(cv.getAsInteger("id"));
        item.setGameType(cv.getAsInteger("type_id"));
        item.setTime(cv.getAsInteger("time"));
        item.setScore(cv.getAsInteger("score"));
        // the stored JSON is deserialized into the item class matching the game type
        if(item.getGameType()==3){
            List<TaskItemMemory> taskItems=new Gson().fromJson(cv.getAsString("task_items"),new TypeToken<List<TaskItemMemory>>(){}.getType());
            item.setTaskItems((List) taskItems);
        }else if(item.getGameType()==4){
            List<TaskItemSlider> taskItems=new Gson().fromJson(cv.getAsString("task_items"),new TypeToken<List<TaskItemSlider>>(){}.getType());
            item.setTaskItems((List) taskItems);
        }
        else if(item.getGameType()==2){
            List<TaskItemQuiz> taskItems=new Gson().fromJson(cv.getAsString("task_items"),new TypeToken<List<TaskItemQuiz>>(){}.getType());
            item.setTaskItems((List) taskItems);
        }else if(item.getGameType()==1){
            List<TaskItemQuiz> taskItems=new Gson().fromJson(cv.getAsString("task_items"),new TypeToken<List<TaskItemQuiz>>(){}.getType());
            item.setTaskItems((List) taskItems);
        }else if (item.getGameType()==12){
            List<TaskItemYesNoQuiz> taskItems=new Gson().fromJson(cv.getAsString("task_items"),new TypeToken<List<TaskItemYesNoQuiz>>(){}.getType());
            item.setTaskItems((List) taskItems);
        }else if (item.getGameType()==13){
            List<TaskItemTypeQuiz> taskItems=new Gson().fromJson(cv.getAsString("task_items"),new TypeToken<List<TaskItemTypeQuiz>>(){}.getType());
            item.setTaskItems((List) taskItems);
        }else if(item.getGameType()==5){
            List<TaskItemLetterShuffle> taskItems=new Gson().fromJson(cv.getAsString("task_items"),new TypeToken<List<TaskItemLetterShuffle>>(){}.getType());
            item.setTaskItems((List) taskItems);
        }else if(item.getGameType()==9){
            List<TaskItemScratch> taskItems=new Gson().fromJson(cv.getAsString("task_items"),new TypeToken<List<TaskItemScratch>>(){}.getType());
            item.setTaskItems((List) taskItems);
        }else if(item.getGameType()==11){
            List<TaskItemOrder> taskItems=new Gson().fromJson(cv.getAsString("task_items"),new TypeToken<List<TaskItemOrder>>(){}.getType());
            item.setTaskItems((List) taskItems);
        }else if(item.getGameType()==6){
            List<TaskItemHangman> taskItems=new Gson().fromJson(cv.getAsString("task_items"),new TypeToken<List<TaskItemHangman>>(){}.getType());
            item.setTaskItems((List) taskItems);
        }else if(item.getGameType()==7){
            List<TaskItemWordSearch> taskItems=new Gson().fromJson(cv.getAsString("task_items"),new TypeToken<List<TaskItemWordSearch>>(){}.getType());
            item.setTaskItems((List) taskItems);
        }else if(item.getGameType()==15){
            List<TaskItemCrossWord> taskItems=new Gson().fromJson(cv.getAsString("task_items"),new TypeToken<List<TaskItemCrossWord>>(){}.getType());
            item.setTaskItems((List) taskItems);
        }
        return item;
    }

    @Override
    public GameTask selectById(int id) {
        GameTask rtn=null;
        // Returns null when no row has this id or when the query or conversion throws, since every
        // exception is only printed.
        String sql = "SELECT * FROM " + mTableName + " WHERE id = " +id;
        Cursor c=null;
        try {

            c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
            // Only the first row is converted, and the primary key on id allows at most one match.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                rtn = initWithContentValues(Toolkit.convertToContentValues(c));
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return rtn;
    }

    /**
     * Same as the single-id lookup, but the task is found only if task_to_item links it to both
     * this level and this game item; otherwise null comes back.
     */
    public GameTask selectById(int levelId,int gameItemId,int id) {
        GameTask rtn=null;
        // SELECT * over the join also brings back task_to_item's columns, and each row is
        // converted with all of them.
        String sql = "SELECT * FROM "
                +TABLE+" INNER JOIN task_to_item ON "+TABLE+".id = task_to_item.task_id"
                +" WHERE "+TABLE+".id = "+ id+" AND task_to_item.level_id = "+levelId + " AND task_to_item.item_id = "+gameItemId;
        Cursor c=null;
        try {
            c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                rtn = initWithContentValues(Toolkit.convertToContentValues(c));
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return rtn;
    }

    /**
     * Returns an empty list, never null, when the table is empty or a query or conversion throws.
     * A new cursor sits before its first row, so the moveToNext loop reads every row from the
     * first.
     */
    public List<GameTask> selectAll(){
        List<GameTask> rtn=new ArrayList<GameTask>();
        Cursor cursor=null;
        try {
            cursor=DatabaseHandler.getInstance(getContext()).open().rawQuery("SELECT * FROM "+TABLE,null);
            if(cursor!=null&&cursor.getCount()>0){
                while (cursor.moveToNext()){
                    rtn.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return rtn;
    }
    /**
     * Returns null, not an empty list, when no task is linked to the item or an error occurs, so
     * callers must check for null.
     */
    public List<GameTask> selectByGameItem(int id){
        // Tasks are linked to game items through task_to_item, so the lookup joins on that table.
        String sql = "SELECT DISTINCT " + mTableName + ".* FROM " + mTableName
                + " INNER JOIN task_to_item ON " + mTableName + ".id = task_to_item.task_id"
                + " WHERE task_to_item.item_id = " +id;
        List<GameTask> rtn=null;
        Cursor cursor=null;
        try {
            cursor=DatabaseHandler.getInstance(getContext()).open().rawQuery(sql,null);
            if(cursor!=null&&cursor.getCount()>0){
                rtn=new ArrayList<GameTask>();
                while (cursor.moveToNext()){
                    ContentValues content=Toolkit.convertToContentValues(cursor);
                    GameTask item=initWithContentValues(content);
                    rtn.add(item);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return rtn;
    }
}
