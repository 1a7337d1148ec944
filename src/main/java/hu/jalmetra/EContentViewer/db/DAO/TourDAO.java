/*
 * Stores and reads tours in the local SQLite "tour" table, one row per tour id and language,
 * through DatabaseHandler. getContentValues and initWithContentValues translate between a Tour and
 * a row: scalar fields map to columns one for one, and list fields are kept as JSON text through
 * Gson. Each query method turns its cursor rows back into Tour objects with initWithContentValues
 * and then attaches the tour's items from TourItemDAO. insertOrUpdateAll writes a whole batch
 * inside one transaction, reports progress through Conn, and can download and process a tour pack
 * when a stored tour has an update.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Util.DateUtil;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.Util.TourUtil;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TourDAO extends DAOBase<Tour> {

    public static final String TAG = "TourDAO";

    public static final String TABLE = "tour";

    /**
     * Schema for the tour table; id is the primary key. Scalar columns match the keys written by
     * getContentValues, and the six trailing text columns hold JSON arrays.
     */
    public static final String CREATE_TOUR_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(\r\n"
            + "id integer primary key not null,\r\n"
            + "lid integer,\r\n"
            + "name text,\r\n"
            + "period text,\r\n"
            + "length real,\r\n"
            + "elevation integer,\r\n"
            + "difficulty integer,\r\n"
            + "has_audio_guide integer,\r\n"
            + "free integer,\r\n"
            + "net_price real,\r\n"
            + "gross_price real,\r\n"
            + "vat integer,\r\n"
            + "lang text,\r\n"
            + "sight_id integer,\r\n"
            + "thematics_id integer,\r\n"
            + "region_id integer,\r\n"
            + "location_id integer,\r\n"
            + "location_name text,\r\n"
            + "short_description text,\r\n"
            + "long_description text,\r\n"
            + "postCode text,\r\n"
            + "country text,\r\n"
            + "city text,\r\n"
            + "address text,\r\n"
            + "location_description text,\r\n"
            + "latitude real,\r\n"
            + "longitude real,\r\n"
            + "thumbnail text,\r\n"
            + "google_maps_api_place_id text,\r\n"
            + "google_maps_url text,\r\n"
            + "category text,\r\n"
            + "params text,\r\n"
            + "game_id integer,\r\n"
            + "game_description text,\r\n"
            + "game_button text,\r\n"
            + "t_group text,\r\n"
            + "updated_at text,\r\n"
            + "zip_file text,\r\n"
            + "zip_file_size number,\r\n"
            + "has_update integer,\r\n"
            + "map_type integer,\r\n"
            + "map_view integer,\r\n"
            + "map_file_url text,\r\n"
            + "map_file_size integer,\r\n"
            + "files text,\r\n"
            + "emails text,\r\n"
            + "phones text,\r\n"
            + "additional_urls text,\r\n"
            + "galleries text,\r\n"
            + "links text)";

    /**
     * Removes every row in the table, for all languages.
     */
    public static final String DELETE_ALL = "DELETE from " + TABLE;

    /**
     * Shared instance created lazily by getInstance.
     */
    private static TourDAO instance;

    /**
     * Builds the instance on the first call only. Later calls return that same object and ignore
     * the context they pass in.
     */
    public static TourDAO getInstance(Context context) {
        if (instance == null) {
            instance = new TourDAO(context);
        }
        return instance;
    }

    /**
     * Points the base DAO at the tour table, so inherited operations that use mTableName work on
     * this table.
     */
    public TourDAO(Context context) {
        super(context);
        mTableName = TABLE;
    }

    /**
     * Builds the row for a tour, with keys that match the columns read back by
     * initWithContentValues.
     */
    @Override
    public ContentValues getContentValues(Tour tour) {
        ContentValues value = new ContentValues();
        value.put("id", tour.getId());
        value.put("lid", tour.getLid());
        value.put("name", tour.getName());
        value.put("period", tour.getPeriod());
        value.put("length", tour.getLength());
        value.put("elevation", tour.getElevation());
        value.put("difficulty", tour.getDifficulty());
        value.put("has_audio_guide", tour.getHasAudioGuide());
        value.put("free", tour.getFree());
        value.put("net_price", tour.getNetPrice());
        value.put("gross_price", tour.getGrossPrice());
        value.put("vat", tour.getVat());
        value.put("lang", tour.getLanguage());
        value.put("sight_id", tour.getSightId());
        value.put("thematics_id", tour.getThematicsId());
        value.put("region_id", tour.getRegionId());
        value.put("location_id", tour.getLocationId());
        value.put("location_name", tour.getLocationName());
        value.put("short_description", tour.getShortDescription());
        value.put("long_description", tour.getLongDescription());
        value.put("postcode", tour.getPostcode());
        value.put("country", tour.getCountry());
        value.put("city", tour.getCity());
        value.put("address", tour.getAddress());
        value.put("location_description", tour.getLocationDescription());
        value.put("latitude", tour.getLatitude());
        value.put("longitude", tour.getLongitude());
        value.put("thumbnail", tour.getThumbnail());
        value.put("google_maps_api_place_id", tour.getGoogleMapsApiPlaceId());
        value.put("google_maps_url", tour.getGoogleMapsUrl());
        value.put("category", tour.getCategory());
        value.put("params", tour.getParams());
        value.put("t_group", tour.getGroup());
        value.put("updated_at", tour.getUpdatedAt());
        value.put("zip_file", tour.getZipFile());
        value.put("zip_file_size", tour.getZipFileSize());
        value.put("map_type", tour.getMapType());
        value.put("map_view", tour.getMapView());
        value.put("map_file_url", tour.getMapFileUrl());
        value.put("map_file_size", tour.getMapFileSize());
        // The update flag is stored as 1 or 0 because the column is an integer.
        // initWithContentValues maps any nonzero value back to true.
        value.put("has_update", tour.hasUpdate() ? 1 : 0);
        // Each list is serialized with an explicit TypeToken so that the JSON can later be parsed
        // back into the same element type. For example, two emails are stored as the text
        // ["a","b"].
        value.put("files", new Gson().toJson(tour.getFiles(), new TypeToken<List<Tour.TourFile>>(){}.getType()));
        value.put("emails", new Gson().toJson(tour.getEmails(), new TypeToken<List<String>>(){}.getType()));
        value.put("phones", new Gson().toJson(tour.getPhones(), new TypeToken<List<String>>(){}.getType()));
        value.put("additional_urls", new Gson().toJson(tour.getAdditionalUrls(), new TypeToken<List<Url>>(){}.getType()));
        value.put("galleries", new Gson().toJson(tour.getImageGalleries(), new TypeToken<List<ImageGallery>>(){}.getType()));
        value.put("links", new Gson().toJson(tour.getLinks(), new TypeToken<List<NationalValue.Link>>(){}.getType()));
        return value;
    }

    /**
     * Rebuilds a Tour from a row converted by Toolkit.convertToContentValues, reading the same
     * keys that getContentValues writes. Items are not part of the row; callers attach them
     * afterwards.
     */
    @Override
    public Tour initWithContentValues(ContentValues contentValues) {
        Tour tour = new Tour();
        tour.setId(contentValues.getAsInteger("id"));
        tour.setLid(contentValues.getAsInteger("lid"));
        tour.setName(contentValues.getAsString("name"));
        tour.setPeriod(contentValues.getAsString("period"));
        tour.setLength(contentValues.getAsFloat("length"));
        tour.setElevation(contentValues.getAsInteger("elevation"));
        tour.setDifficulty(contentValues.getAsInteger("difficulty"));
        tour.setHasAudioGuide(contentValues.getAsInteger("has_audio_guide"));
        tour.setFree(contentValues.getAsInteger("free"));
        tour.setNetPrice(contentValues.getAsFloat("net_price"));
        tour.setGrossPrice(contentValues.getAsFloat("gross_price"));
        tour.setVat(contentValues.getAsInteger("vat"));
        tour.setLanguage(contentValues.getAsString("lang"));
        tour.setSightId(contentValues.getAsInteger("sight_id"));
        tour.setThematicsId(contentValues.getAsInteger("thematics_id"));
        tour.setRegionId(contentValues.getAsInteger("region_id"));
        tour.setLocationId(contentValues.getAsInteger("location_id"));
        tour.setLocationName(contentValues.getAsString("location_name"));
        tour.setShortDescription(contentValues.getAsString("short_description"));
        tour.setLongDescription(contentValues.getAsString("long_description"));
        tour.setPostcode(contentValues.getAsString("postcode"));
        tour.setCountry(contentValues.getAsString("country"));
        tour.setCity(contentValues.getAsString("city"));
        tour.setAddress(contentValues.getAsString("address"));
        tour.setLocationDescription(contentValues.getAsString("location_description"));
        tour.setLatitude(contentValues.getAsDouble("latitude"));
        tour.setLongitude(contentValues.getAsDouble("longitude"));
        tour.setThumbnail(contentValues.getAsString("thumbnail"));
        tour.setGoogleMapsApiPlaceId(contentValues.getAsString("google_maps_api_place_id"));
        tour.setGoogleMapsUrl(contentValues.getAsString("google_maps_url"));
        tour.setCategory(contentValues.getAsString("category"));
        tour.setParams(contentValues.getAsString("params"));
        tour.setGroup(contentValues.getAsString("t_group"));
        tour.setUpdatedAt(contentValues.getAsString("updated_at"));
        tour.setZipFile(contentValues.getAsString("zip_file"));
        tour.setZipFileSize(contentValues.getAsLong("zip_file_size"));
        tour.setMapType(contentValues.getAsInteger("map_type"));
        tour.setMapView(contentValues.getAsInteger("map_view"));
        tour.setMapFileUrl(contentValues.getAsString("map_file_url"));
        tour.setMapFileSize(contentValues.getAsInteger("map_file_size"));
        tour.setHasUpdate(contentValues.getAsInteger("has_update") != 0);
        // Gson needs the same generic type as the writer to rebuild typed elements, such as
        // Tour.TourFile, instead of generic maps.
        tour.setFiles(new Gson().<List<Tour.TourFile>>fromJson(contentValues.getAsString("files"), new TypeToken<List<Tour.TourFile>>(){}.getType()));
        tour.setEmails(new Gson().<List<String>>fromJson(contentValues.getAsString("emails"), new TypeToken<List<String>>(){}.getType()));
        tour.setPhones(new Gson().<List<String>>fromJson(contentValues.getAsString("phones"), new TypeToken<List<String>>(){}.getType()));
        tour.setAdditionalUrls(new Gson().<List<Url>>fromJson(contentValues.getAsString("additional_urls"), new TypeToken<List<Url>>(){}.getType()));
        tour.setImageGalleries(new Gson().<List<ImageGallery>>fromJson(contentValues.getAsString("galleries"), new TypeToken<List<ImageGallery>>(){}.getType()));
        tour.setLinks(new Gson().<List<NationalValue.Link>>fromJson(contentValues.getAsString("links"), new TypeToken<List<NationalValue.Link>>(){}.getType()));
        return tour;
    }

    @Override
    public Tour selectById(int id) {
        return null;
    }

    /**
     * Returns the tour with the given id in the given language, with its items loaded from
     * TourItemDAO. Returns null when no row matches or when the query fails. If loading the items
     * throws, the tour already built is returned without them.
     */
    public Tour selectByIdAndLang(int id, String lang) {
        String query = "SELECT * FROM " + mTableName + " WHERE id = " + id + " AND lang = ?";
        Tour tour = null;
        DatabaseHandler db = null;
        Cursor cursor = null;
        try {
            db = DatabaseHandler.getInstance(getContext()).open();
            cursor = db.rawQuery(query, new String[] { lang });
            if (cursor != null && cursor.getCount() > 0) {
                // Only the first matching row is used. The id and language together pick at most
                // one tour.
                cursor.moveToFirst();
                tour = initWithContentValues(Toolkit.convertToContentValues(cursor));
                // Items are looked up for the same language, so a tour and its items are always
                // read in one language.
                tour.setItems(TourItemDAO.getInstance(getContext()).selectByTour(tour.getId(), lang));
                return tour;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tour;
    }

    /**
     * Returns every tour stored for the language, each with its items. Returns an empty list if
     * none match or the query fails; a failure partway through returns the tours read so far.
     */
    public List<Tour> selectAll(String lang) {
        List<Tour> result = new ArrayList<Tour>();
        String query = "SELECT * FROM " + TABLE + " WHERE" + " lang" + "=?";
        DatabaseHandler db = null;
        Cursor cursor = null;
        try {
            db = DatabaseHandler.getInstance(getContext()).open();
            cursor = db.rawQuery(query, new String[] { lang });
            if (cursor != null && cursor.getCount() > 0) {
                Tour tour = null;
                // The cursor starts before the first row, so moveToNext both advances and stops
                // the loop after the last row.
                while (cursor.moveToNext()) {
                    tour = initWithContentValues(Toolkit.convertToContentValues(cursor));
                    tour.setItems(TourItemDAO.getInstance(getContext()).selectByTour(tour.getId(), lang));
                    result.add(tour);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns only the ids of tours in the language, without building Tour objects or loading
     * items.
     */
    public List<Integer> selectAllIds(String lang) {
        List<Integer> ids = new ArrayList<Integer>();
        String query = "SELECT id FROM " + TABLE + " WHERE" + " lang" + "=?";
        DatabaseHandler db = null;
        Cursor cursor = null;
        try {
            db = DatabaseHandler.getInstance(getContext()).open();
            cursor = db.rawQuery(query, new String[] { lang });
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getInt(cursor.getColumnIndex("id")));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Maps each tour id in the language to its parsed updated_at time. DateUtil.parseJsonDateTime
     * turns the stored text into a Date. The map is empty when nothing matches or the query fails.
     */
    public Map<Integer, Date> selectUpdateInfo(String lang) {
        Map<Integer, Date> updateInfo = new HashMap<Integer, Date>();
        DatabaseHandler db = null;
        Cursor cursor = null;
        try {
            db = DatabaseHandler.getInstance(getContext()).open();
            cursor = db.rawQuery("SELECT id, updated_at FROM " + TABLE + " WHERE lang = ?", new String[] { lang });
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // The column indexes 0 and 1 follow the order of the SELECT list, id then
                    // updated_at.
                    updateInfo.put(cursor.getInt(0), DateUtil.parseJsonDateTime(cursor.getString(1)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return updateInfo;
    }

    /**
     * Returns the tours with the given sight id in the language, each with its items.
     */
    public List<Tour> selectAllBySight(int sightId, String lang) {
        List<Tour> result = new ArrayList<Tour>();
        String query = "SELECT * FROM " + TABLE + " WHERE sight_id" + "=" + sightId + " AND lang = ?";
        DatabaseHandler db = null;
        Cursor cursor = null;
        try {
            db = DatabaseHandler.getInstance(getContext()).open();
            cursor = db.rawQuery(query, new String[] { lang });
            if (cursor != null && cursor.getCount() > 0) {
                Tour tour = null;
                while (cursor.moveToNext()) {
                    tour = initWithContentValues(Toolkit.convertToContentValues(cursor));
                    tour.setItems(TourItemDAO.getInstance(getContext()).selectByTour(tour.getId(), lang));
                    result.add(tour);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Matches cities that contain cityName anywhere. For example, "pest" matches "Budapest", since
     * the value is wrapped as "%pest%". SQLite LIKE ignores ASCII case.
     */
    public List<Tour> selectAllByCity(String cityName, String lang) {
        List<Tour> result = new ArrayList<Tour>();
        String query = "SELECT * FROM " + TABLE + " WHERE" + " city" + " LIKE ? AND lang = ?";
        DatabaseHandler db = null;
        Cursor cursor = null;
        try {
            db = DatabaseHandler.getInstance(getContext()).open();
            cursor = db.rawQuery(query, new String[] { "%" + cityName + "%", lang });
            if (cursor != null && cursor.getCount() > 0) {
                Tour tour = null;
                while (cursor.moveToNext()) {
                    tour = initWithContentValues(Toolkit.convertToContentValues(cursor));
                    tour.setItems(TourItemDAO.getInstance(getContext()).selectByTour(tour.getId(), lang));
                    result.add(tour);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Returns the ids of tours in the language whose name, long description or short description
     * contains srchWrd, limited to the listed categories. It closes both the cursor and the
     * database handler when done.
     */
    public ArrayList<Integer> selectBySearchWordAndCategories(ArrayList<Integer> categories, String lang, String srchWrd) {
        String query;
        String d = "";
        DatabaseHandler db = null;
        Cursor cursor = null;
        // A null search word becomes empty text, so each pattern becomes "%%" and matches any
        // non-null text. The result then depends only on language and category.
        if (srchWrd == null) {
            srchWrd = "";
        }
        ArrayList<Integer> tourIdList = new ArrayList<Integer>();
        // Joins the category ids into a comma-separated list for the IN clause. For example, [3,
        // 7, 9] becomes "3, 7, 9".
        if(categories != null && !categories.isEmpty())
            d = Integer.toString(categories.get(0));
        for(int i = 1; categories != null && i < categories.size(); ++i) {
            d = d + ", " + String.valueOf(categories.get(i));
        }
            String likeWord = "%" + srchWrd + "%";
            query = "SELECT * FROM " + TABLE + " WHERE lang=? AND (tour.name LIKE ? " + " OR tour.long_description LIKE ? " + " OR tour.short_description LIKE ? ) AND tour" + "." + "category" + " in (" + d + ")";
            try {
                db = DatabaseHandler.getInstance(this.getContext()).open();
                // The four bound values fill the placeholders in order: the language first, then
                // the same pattern for the name, long description and short description.
                cursor = db.rawQuery(query, new String[] { lang, likeWord, likeWord, likeWord });
                if (cursor != null && cursor.getCount() != 0) {
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        tourIdList.add(cursor.getInt(cursor.getColumnIndex("id")));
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
        return tourIdList;
    }


    /**
     * Sets only the has_update flag of one tour row to 1 or 0. This touches every language row
     * that shares the id, because the WHERE clause tests the id alone.
     */
    public void setUpdate(int tourId, boolean update) {
        try {
            ContentValues values = new ContentValues();
            values.put("has_update", update ? 1 : 0);
            DatabaseHandler.getInstance(getContext()).open();
            DatabaseHandler.getInstance(getContext()).getDb().update(TABLE, values, "id" + "=" + tourId, null);
            DatabaseHandler.getInstance(getContext()).close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a batch of tours and their items in one transaction, sending progress through Conn.
     * For each tour, an update by id is tried first. If no row changed, the tour is new and is
     * inserted. Otherwise, if the tour already exists locally and arrived with its update flag
     * set, its pack is downloaded and processed.
     */
    public void insertOrUpdateAll(List<Tour> tours) {
        try {
            DatabaseHandler.getInstance(getContext()).open();
            // The progress maximum is the tour count, so each finished tour moves the progress one
            // step.
            Conn.sendMax(tours.size());
            int i = 1;
            Conn.sendProgress(i);
            Conn.sendMessage(getContext().getString(R.string.msg_process_sights) + " 10/12");
            DatabaseHandler.getInstance(getContext()).beginTransaction();
            try {
                for (Tour tour : tours) {
                    // Keeps the incoming flag before clearing it, so the stored row always has
                    // has_update 0. The kept value still decides whether a pack is downloaded.
                    boolean hasUpdate = tour.hasUpdate();
                    tour.setHasUpdate(false);
                    // update returns the number of rows changed. A result of 0 means no row has
                    // this id yet, so the tour is inserted.
                    if (DatabaseHandler.getInstance(getContext()).getDb().update(TABLE, getContentValues(tour), "id=" + tour.getId() , null) == 0) {
                        DatabaseHandler.getInstance(getContext()).getDb().insert(TABLE, null, getContentValues(tour));
                    } else if (ApplicationContext.isTourExists(tour.getId())){
                        if(hasUpdate) {
                            Conn.downloadTour(tour.getTestZipFile(), tour.getId());
                            TourUtil.getInstance().processTourPack(tour.getId(), tour.getLanguage());
                        }
                    }
                    // Items are inserted for every tour, whether it was inserted or updated.
                    for (TourItem item : tour.getItems()) {
                        TourItemDAO.getInstance(getContext()).insert(item);
                    }
                    // Post-increment sends the current value first. The first tour reports 1, the
                    // same value sent before the loop, and the nth tour reports n.
                    Conn.sendProgress(i++);
                }
                // Reached only if every tour was processed without an exception. endTransaction in
                // the finally block then commits. If an exception occurs, endTransaction runs
                // without this mark, and the outer catch only logs the error.
                DatabaseHandler.getInstance(getContext()).setTransactionSuccessful();
            } finally {
                DatabaseHandler.getInstance(getContext()).endTransaction();
            }
            DatabaseHandler.getInstance(getContext()).close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces only the tour's items, not the tour row itself. Each item is first deleted by id
     * and then written again with insertOrUpdate. A tour with null items is left unchanged.
     */
    public void update(Tour tour) {
        try {
            if (tour.getItems() != null) {
                // All items are deleted before any are written again, so no old copy remains when
                // insertOrUpdate runs.
                for (TourItem item : tour.getItems()) {// Remove olds...
                    TourItemDAO.getInstance(getContext()).delete(item.getId());
                }
                for (TourItem item : tour.getItems()) {// Add new...
                    TourItemDAO.getInstance(getContext()).insertOrUpdate(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row with this id, in every language. Returns false only when executing the
     * statement throws.
     */
    @Override
    public Boolean delete(int id) {
        String query = "DELETE FROM " + TABLE + " WHERE" + " id" + "=" + id;
        try {
            DatabaseHandler.getInstance(getContext()).open().execSQL(query);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Deletes each id in turn through delete. Failed deletions are ignored, and a null list does
     * nothing.
     */
    public void deleteAll(List<Integer> idListToDelete) {
        if(idListToDelete != null) {
            for(Integer id : idListToDelete) {
                delete(id);
            }
        }
    }
}
