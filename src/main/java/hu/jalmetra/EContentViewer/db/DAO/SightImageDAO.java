/*
 * Stores the images of sights in the sightImage table, one row per image linked to its sight by
 * the sightId column. Images are written in bulk by insertAll through getContentValues and read
 * back per sight by selectImagesOfSight, which fills SightImage objects column by column.
 * getInstance hands out one shared instance. Failures are caught and printed, so reads yield null
 * and writes stop without an error reaching the caller.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.SightImage;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class SightImageDAO extends DAOBase<SightImage> {

    public static final String TABLE = "sightImage";
    private static SightImageDAO instance;

    public SightImageDAO(Context ctx) {
        super(ctx);
        mTableName = TABLE;
    }

    public static SightImageDAO getInstance(Context ctx) {
        if (instance == null) {
            instance = new SightImageDAO(ctx);
        }
        return instance;
    }


    /**
     * SQLite gives the column declared as number NUMERIC affinity, and description has no declared
     * type, so its values are stored as given.
     */
    public static final String CREATE_SIGHT_IMAGE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE
            +" ("+
            "id number,"+
            "sightId text,"+
            "url text,"+
            "path text,"+
            "name text,"+
            "description"+
            ")";

    public static final String DELETE_ALL = "DELETE FROM "+TABLE;


    @Override
    public ContentValues getContentValues(SightImage sightImage) {
        ContentValues values = new ContentValues();

        values.put("id",sightImage.getId());
        values.put("sightId",sightImage.getSightId());
        values.put("url",sightImage.getUrl());
        values.put("path",sightImage.getPath());
        values.put("name",sightImage.getName());
        values.put("description",sightImage.getDescription());

        return values;
    }

    @Override
    public SightImage initWithContentValues(ContentValues values) {
        SightImage si = new SightImage();
        si.setId(values.getAsInteger("id"));
        si.setSightId(values.getAsString("sightId"));
        si.setUrl(values.getAsString("url"));
        si.setPath(values.getAsString("path"));
        si.setName(values.getAsString("name"));
        si.setDescription(values.getAsString("description"));

        return si;
    }

    @Override
    public SightImage selectById(int id) {
        return null;
    }

    public ArrayList<SightImage> selectImagesOfSight(int sightId) {
        ArrayList<SightImage> images = null;
        // sightId is a text column compared with an integer literal; SQLite applies text affinity
        // to the literal, so sightId 12 builds WHERE sightId = 12 and matches a row storing "12".
        String sql = "SELECT * FROM " + mTableName + " WHERE sightId = "+sightId;

        Cursor cursor = null;

        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();

            cursor = db.rawQuery(sql, null);
            // images stays null when the sight has no images or the query fails, so callers must
            // handle null rather than an empty list.
            if (cursor != null && cursor.getCount() > 0) {
                images = new ArrayList<>();
                while (cursor.moveToNext()) {

                    SightImage sightImage =  new SightImage();
                    sightImage.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    sightImage.setSightId(cursor.getString(cursor.getColumnIndex("sightId")));
                    sightImage.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    sightImage.setPath(cursor.getString(cursor.getColumnIndex("path")));
                    sightImage.setName(cursor.getString(cursor.getColumnIndex("name")));
                    sightImage.setDescription(cursor.getString(cursor.getColumnIndex("description")));

                    images.add(sightImage);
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
        return images;
    }

    public void insertAll(List<SightImage> sightsImages) {
        try {
            // open is called once before the loop; each insert then fetches the handler again
            // through getInstance.
            DatabaseHandler.getInstance(getContext()).open();
            for(SightImage si : sightsImages){
                // insert returns -1 for a failing row without throwing, so the remaining images
                // are still tried; the table has no key or unique constraint, so inserting the
                // same list twice stores every image twice.
                DatabaseHandler.getInstance(getContext()).getDb().insert(mTableName, null, getContentValues(si));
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
            // Empties the table for all sights at once; there is no per-sight delete.
            db.execSQL(DELETE_ALL);
        } catch (SQLException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
