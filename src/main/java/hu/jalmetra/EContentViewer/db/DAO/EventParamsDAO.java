/*
 * Maps EventParams objects to and from rows of the SQLite table eventParams, reaching the database
 * through the DatabaseHandler singleton. getContentValues flattens a bean into a column-to-value
 * map. The list fields are joined into delimited strings, and selectByEventId splits them back
 * when it rebuilds the bean from the single row matching an eventId. insertParams, insertAll and
 * clear write through the same handler and print any exception instead of throwing it. Callers
 * share one lazily created instance through getInstance, and the table must already exist from
 * CREATE_EVENTPARAMS_TABLE before any query runs.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class EventParamsDAO extends DAOBase<EventParams> {

    /**
     * Schema for the table: eventId is the primary key, so there is at most one row per event. The
     * flags highlighted and own are stored as integers 0/1, and the email, phone and YouTube lists
     * are stored as single delimited text values.
     */
    public static final String CREATE_EVENTPARAMS_TABLE = "CREATE TABLE IF NOT EXISTS eventParams(\r\n" +
            "eventId integer primary key not null,\r\n" +
            "type integer,\r\n" +
            "address text,\r\n" +
            "locationName text,\r\n" +
            "locationDescription text,\r\n" +
            "shortDescription text,\r\n" +
            "longDescription text,\r\n" +
            "dateDescription text,\r\n" +
            "city text,\r\n" +
            "thumbnail text,\r\n" +
            "params text,\r\n" +
            "emails text,\r\n" +
            "links text,\r\n" +
            "phones text,\r\n" +
            "youtubeUrls text,\r\n" +
            "contributors text,\r\n" +
            "organizers text,\r\n" +
            "images text,\r\n" +
            "parentId text,\r\n" +
            "parentName text,\r\n" +
            "locationId integer,\r\n" +
            "postcode text,\r\n" +
            "homepageUrl text,\r\n" +
            "facebookUrl text,\r\n" +
            "googlePlusUrl text,\r\n" +
            "twitterUrl text,\r\n" +
            "pinterestUrl text,\r\n" +
            "instagramUrl text,\r\n" +
            "slug text,\r\n" +
            "highlighted integer,\r\n" +
            "validFrom integer,\r\n" +
            "validTo integer,\r\n" +
            "contestUrl text,\r\n" +
            "facebookEventUrl text,\r\n" +
            "ticketUrl text,\r\n" +
            "label text,\r\n" +
            "own integer)";
    /**
     * Together with the next two statements, this adds a column that the full create statement
     * already contains; they apply only to a table created without these columns.
     */
    public static final String ADD_TICKET_URL_COLUMN = "ALTER TABLE eventParams ADD ticketUrl text";
    public static final String ADD_FACEBOOK_EVENT_COLUMN = "ALTER TABLE eventParams ADD facebookEventUrl text";
    public static final String ADD_LABEL_COLUMN = "ALTER TABLE eventParams ADD label text";
    /**
     * Removes every row but keeps the table and its schema.
     */
    public static final String DELETE_ALL = "DELETE FROM eventParams";
    /**
     * Shared instance returned by getInstance; created on first request and kept for the life of
     * the process.
     */
    private static EventParamsDAO instance;

    public EventParamsDAO(Context ctx) {
        super(ctx);
        // Every query and insert in this class targets this table name.
        mTableName = "eventParams";
    }

    /**
     * The context passed on the first call is the one the instance keeps; contexts passed on later
     * calls are ignored.
     */
    public static EventParamsDAO getInstance(Context context) {
        if (instance == null) {
            instance = new EventParamsDAO(context);
        }

        return instance;
    }

    @Override
    public ContentValues getContentValues(EventParams ep) {
        ContentValues values = new ContentValues();
        values.put("eventId", ep.getEventId());
        values.put("type", ep.getType());
        values.put("locationName", ep.getLocationName());
        values.put("locationDescription", ep.getLocationDescription());
        values.put("dateDescription", ep.getDateDescription());
        values.put("city", ep.getCity());
        values.put("thumbnail", ep.getThumbnail());
        values.put("address", ep.getAddress());
        // Emails are joined with single spaces, so an address containing a space would come back
        // as two entries after a read.
        StringBuilder emails = new StringBuilder();
        ArrayList<String> arr = ep.getEmails();
        // A null or empty list skips the loop and stores an empty string, which reads back as an
        // empty list.
        if (arr != null && arr.size() > 0) {
            for (String s : arr) {
                emails.append(s + " ");
            }
            // Drops the trailing separator the loop added, e.g. ["a@x", "b@y"] gives "a@x b@y "
            // and then "a@x b@y".
            emails.deleteCharAt(emails.length() - 1);
        }
        values.put("emails", emails.toString());
        StringBuilder phones = new StringBuilder();
        arr = ep.getPhones();
        // Phones use a comma separator instead of a space, so numbers written with spaces stay
        // whole; selectByEventId splits this column on commas to match.
        if (arr != null && arr.size() > 0) {
            for (String s : arr) {
                phones.append(s + ",");
            }
            phones.deleteCharAt(phones.length() - 1);
        }
        values.put("phones", phones.toString());
        StringBuilder youtube = new StringBuilder();
        arr = ep.getYoutubeUrls();
        if (arr != null && arr.size() > 0) {
            for (String s : arr) {
                youtube.append(s + " ");
            }
            youtube.deleteCharAt(youtube.length() - 1);
        }
        values.put("youtubeUrls", youtube.toString());
        values.put("shortDescription", ep.getShortDescription());
        values.put("longDescription", ep.getLongDescription());
        values.put("parentId", ep.getParentId());
        values.put("parentName", ep.getParentName());
        values.put("locationId", ep.getLocationId());
        values.put("postcode", ep.getPostcode());
        values.put("homepageUrl", ep.getHomepageUrl());
        values.put("facebookUrl", ep.getFacebookUrl());
        values.put("googlePlusUrl", ep.getGooglePlusUrl());
        values.put("twitterUrl", ep.getTwitterUrl());
        values.put("pinterestUrl", ep.getPinterestUrl());
        values.put("instagramUrl", ep.getInstagramUrl());
        values.put("slug", ep.getSlug());
        values.put("params", ep.getParams());
        // Booleans become 1 or 0; selectByEventId reads highlighted as true for any non-zero value
        // and own only for exactly 1.
        values.put("highlighted", ep.isHighlighted() == true ? 1 : 0);
        values.put("validFrom", ep.getValidFrom());
        values.put("validTo", ep.getValidTo());
        values.put("contestUrl", ep.getContestUrl());
        values.put("own", ep.isOwn() ? 1 : 0);
        values.put("facebookEventUrl", ep.getFacebookEventUrl());
        values.put("ticketUrl", ep.getTicketUrl());
        values.put("label", ep.getLabel());

        return values;
    }

    @Override
    public EventParams initWithContentValues(ContentValues values) {
        return null;
    }

    @Override
    public EventParams selectById(int id) {
        return null;
    }

    /**
     * Looks up one event's parameters by eventId. It returns null when no row matches or when the
     * query throws.
     */
    public EventParams selectByEventId(int id) {
        EventParams resultItem = null;
        // The int id is appended directly into the SQL text, so no selection arguments are needed.
        String q = "SELECT * FROM " + mTableName + " WHERE eventId = " + id;
        DatabaseHandler db = null;
        Cursor cursor = null;
        try {
            db = DatabaseHandler.getInstance(getContext()).open();
            cursor = db.rawQuery(q, null);
            // Only the first row is read; because eventId is the primary key, there is no second
            // row.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                resultItem = new EventParams();
                resultItem.setEventId(cursor.getInt(cursor.getColumnIndex("eventId")));
                resultItem.setType(cursor.getInt(cursor.getColumnIndex("type")));
                resultItem.setLocationName(cursor.getString(cursor.getColumnIndex("locationName")));
                resultItem.setLocationDescription(cursor.getString(cursor.getColumnIndex("locationDescription")));
                resultItem.setDateDescription(cursor.getString(cursor.getColumnIndex("dateDescription")));
                resultItem.setCity(cursor.getString(cursor.getColumnIndex("city")));
                resultItem.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
                resultItem.setParams(cursor.getString(cursor.getColumnIndex("params")));
                resultItem.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                String tmpstr = cursor.getString(cursor.getColumnIndex("emails"));
                ArrayList<String> tmpList = new ArrayList<String>();
                if (tmpstr != null && tmpstr.length() > 0) {
                    // Reverses the space join from getContentValues. StringTokenizer skips empty
                    // tokens, so repeated separators add no empty entries.
                    StringTokenizer st = new StringTokenizer(tmpstr, " ");
                    while (st.hasMoreTokens()) {
                        tmpList.add(st.nextToken());
                    }
                }
                resultItem.setEmails(tmpList);
                tmpstr = cursor.getString(cursor.getColumnIndex("phones"));
                tmpList = new ArrayList<String>();
                if (tmpstr != null && tmpstr.length() > 0) {
                    StringTokenizer st = new StringTokenizer(tmpstr, ",");
                    while (st.hasMoreTokens()) {
                        tmpList.add(st.nextToken());
                    }
                }
                resultItem.setPhones(tmpList);
                tmpstr = cursor.getString(cursor.getColumnIndex("youtubeUrls"));
                tmpList = new ArrayList<String>();
                if (tmpstr != null && tmpstr.length() > 0) {
                    StringTokenizer st = new StringTokenizer(tmpstr, " ");
                    while (st.hasMoreTokens()) {
                        tmpList.add(st.nextToken());
                    }
                }
                resultItem.setYoutubeUrls(tmpList);
                resultItem.setShortDescription(cursor.getString(cursor.getColumnIndex("shortDescription")));
                resultItem.setLongDescription(cursor.getString(cursor.getColumnIndex("longDescription")));
                // parentId is declared as text in the schema but is read back as an int here.
                resultItem.setParentId(cursor.getInt(cursor.getColumnIndex("parentId")));
                resultItem.setParentName(cursor.getString(cursor.getColumnIndex("parentName")));
                resultItem.setLocationId(cursor.getInt(cursor.getColumnIndex("locationId")));
                resultItem.setPostcode(cursor.getString(cursor.getColumnIndex("postcode")));
                resultItem.setHomepageUrl(cursor.getString(cursor.getColumnIndex("homepageUrl")));
                resultItem.setFacebookUrl(cursor.getString(cursor.getColumnIndex("facebookUrl")));
                resultItem.setGooglePlusUrl(cursor.getString(cursor.getColumnIndex("googlePlusUrl")));
                resultItem.setTwitterUrl(cursor.getString(cursor.getColumnIndex("twitterUrl")));
                resultItem.setPinterestUrl(cursor.getString(cursor.getColumnIndex("pinterestUrl")));
                resultItem.setInstagramUrl(cursor.getString(cursor.getColumnIndex("instagramUrl")));
                resultItem.setSlug(cursor.getString(cursor.getColumnIndex("slug")));
                resultItem.setHighlighted(cursor.getInt(cursor.getColumnIndex("highlighted")) == 0 ? false : true);
                resultItem.setValidFrom(cursor.getInt(cursor.getColumnIndex("validFrom")));
                resultItem.setValidTo(cursor.getInt(cursor.getColumnIndex("validTo")));
                resultItem.setContestUrl(cursor.getString(cursor.getColumnIndex("contestUrl")));
                // Only a stored 1 maps to true, so a stray value such as 2 reads as false, unlike
                // highlighted above.
                resultItem.setOwn(cursor.getInt(cursor.getColumnIndex("own")) == 1 ? true : false);
                resultItem.setFacebookEventUrl(cursor.getString(cursor.getColumnIndex("facebookEventUrl")));
                resultItem.setTicketUrl(cursor.getString(cursor.getColumnIndex("ticketUrl")));
                resultItem.setLabel(cursor.getString(cursor.getColumnIndex("label")));
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is always closed here, even after an exception; the DatabaseHandler is
            // left open.
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultItem;
    }

    /**
     * Inserts one bean as a new row. Insert reports a failure, such as an existing eventId, by
     * returning -1, which is not checked here, so an existing row is left unchanged.
     */
    public void insertParams(EventParams params) {
        DatabaseHandler dbHandler;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            dbHandler.getDb().insert(mTableName, null, getContentValues(params));
            // Closes the underlying database right after the single insert, so the next access has
            // to reopen it through the handler.
            dbHandler.getDb().close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts each bean as a separate statement with no surrounding transaction, so rows inserted
     * before a failure stay in the table. An empty list inserts nothing, and a null list throws a
     * NullPointerException that the generic catch below prints.
     */
    public void insertAll(ArrayList<EventParams> items) {
        DatabaseHandler dbHandler;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext());
            for (EventParams item : items) {
                dbHandler.getDb().insert(mTableName, null, getContentValues(item));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the table. This method uses the application-wide context from ApplicationContext
     * rather than the context this DAO was built with.
     */
    public void clear() {
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
            db.execSQL(DELETE_ALL);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
