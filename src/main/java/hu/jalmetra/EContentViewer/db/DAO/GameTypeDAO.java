/*
 * Maps game types, each with an id, name and description, to and from rows of the game_type table.
 * It reads one row or the whole table, inserts a batch and deletes every row, all through the
 * shared DatabaseHandler and Toolkit's cursor conversion. One instance is kept in a static field.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class GameTypeDAO extends DAOBase<GameType> {
    public static final String TABLE = "game_type";

    public static final String CREATE_GAME_TYPE_TABLE = ""
            + "CREATE TABLE IF NOT EXISTS "
            + TABLE
            + "(\r\n"
            + "id integer primary key not null,\r\n"
            + "name text,\r\n"
            + "description text"
            + ")";
    public static final String DELETE_ALL = "DELETE from " + TABLE;

    private static GameTypeDAO instance;
    /**
     * The instance is always built from ApplicationContext's app context; the context argument is
     * not used.
     */
    public static GameTypeDAO getInstance(Context context) {
        if (instance == null) {
            instance = new GameTypeDAO(ApplicationContext.getAppContext());
        }
        return instance;
    }

    public GameTypeDAO(Context context){
        super(context);
        this.mTableName=TABLE;
    }
    @Override
    public ContentValues getContentValues(GameType item) {
        ContentValues cv=new ContentValues();
        cv.put("id",item.getId());
        cv.put("name",item.getName());
        cv.put("description",item.getDescription());
        return cv;
    }

    @Override
    public GameType initWithContentValues(ContentValues cv) {
        GameType type=new GameType();
        type.setId(cv.getAsInteger("id"));
        type.setName(cv.getAsString("name"));
        type.setDescription(cv.getAsString("description"));
        return type;
    }

    @Override
    public GameType selectById(int id) {
        GameType type=null;
        String query="SELECT * FROM "+mTableName+" WHERE id="+id;
        Cursor cursor=null;
        try {
            cursor=DatabaseHandler.getInstance(getContext()).open().rawQuery(query,null);
            // type stays null when no row has this id or the query throws.
            if(cursor!=null&&cursor.getCount()!=0){
                cursor.moveToFirst();
                type=initWithContentValues(Toolkit.convertToContentValues(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return type;
    }
    /**
     * Returns an empty list when the table is empty or an error occurs; each row is converted in
     * cursor order.
     */
    public ArrayList<GameType> selectAll(){
        ArrayList<GameType> rtn=new ArrayList<>();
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
        } finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return rtn;
    }
    /**
     * Rows are inserted one by one. SQLiteDatabase.insert returns -1 instead of throwing when a
     * row fails, for example on a duplicate id, so the loop goes on with the next type.
     */
    public void insertAll(List<GameType> items){
        try {
            DatabaseHandler dbc=DatabaseHandler.getInstance(getContext()).open();
            for (GameType t:items) {
                dbc.getDb().insert(mTableName,null,getContentValues(t));
            }
            // Closes the database obtained from open() once all rows are written.
            dbc.getDb().close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Removes every game type row; a failure is printed and not passed to the caller.
     */
    public void clear(){
        try {
            DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open().execSQL(DELETE_ALL);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
