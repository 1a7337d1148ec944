/*
 * Refreshes the locally stored native events in the background when the server reports newer data
 * than the saved last update time. doInBackground makes sure the event image folder and tables
 * exist, asks Conn whether an update is available, fetches events, categories and cities, and
 * replaces the stored data only when all three fetches returned lists. Subclasses get onFinish on
 * the UI thread afterwards. The constructors differ in which of url, update url, version and
 * languages they set; the base constructor's defaults cover the rest.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Bean.NativeEvent;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.EventCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.NativeEventDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public abstract class NativeEventsDownload extends AsyncTask<Void, Void, Void> {

    private Context context;
    private String url;
    private String groupId;
    private String apiKey;
    private String version;
    private String updateUrl;
    private String[] languages;
    /**
     * Result of the update check; when false the stored events are left as they are.
     */
    private boolean hasUpdate;

    /**
     * Sets the default url, group id and key; every other constructor calls this first and then
     * overwrites them.
     */
    public NativeEventsDownload(Context context) {
        this.context = context;
        url = "http://api.turisztikaiadatbazis.hu/";
        groupId = "79";
        apiKey = "YOUR_API_KEY";
    }

    public NativeEventsDownload(Context context, String url, String groupId, String apiKey) {
        this(context);
        this.url = url;
        this.groupId = groupId;
        this.apiKey = apiKey;
    }

    public NativeEventsDownload(Context context, String url, String groupId, String apiKey, String version) {
        this(context);
        this.url = url;
        this.groupId = groupId;
        this.apiKey = apiKey;
        this.version = version;
    }
    /**
     * Only constructor that sets updateUrl, which switches the update check to the overload taking
     * that url.
     */
    public NativeEventsDownload(Context context, String url, String updateUrl, String groupId, String apiKey, String version) {
        this(context);
        this.url = url;
        this.updateUrl = updateUrl;
        this.groupId = groupId;
        this.apiKey = apiKey;
        this.version = version;
    }
    /**
     * With languages set, events are fetched once per language instead of in one call.
     */
    public NativeEventsDownload(Context context, String url, String groupId, String apiKey, String[] languages) {
        this(context);
        this.url = url;
        this.groupId = groupId;
        this.apiKey = apiKey;
        this.languages = languages;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        ApplicationContext.createEventImagesDir();
        try {
            // Failure to create the tables is only printed; the update check still runs.
            DatabaseHandler.getInstance(context).open().createEventsTablesIfNeeded();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (updateUrl != null) {
            // The saved last update time is sent, so the server's answer decides whether anything
            // is fetched.
            hasUpdate = Conn.checkEventsUpdate(updateUrl, Prefs.getLastEventUpdate(context), apiKey, groupId);
        } else {
            hasUpdate= Conn.checkEventsUpdate(Prefs.getLastEventUpdate(context), apiKey, groupId);
        }
        // The event tables are cleared only once the download has arrived (below). If a fetch
        // returns null, the stored events stay and the timestamp is not saved.
        if (hasUpdate) {
            Conn.sendShow();
            ArrayList<NativeEvent> events;
            ArrayList<EventCategory> categories;
            ArrayList<EventCity> cities;

            // When the group id and the key both differ from the constructor defaults, the fetches
            // use url, group and key; if either keeps its default, the parameterless overloads are
            // used and the image folder is emptied first.
            if (!groupId.equals("79") && !apiKey.equals("YOUR_API_KEY")) {
                if (languages == null) {
                    // Without languages a single reduced fetch is made in "hu".
                    events = Conn.getAllEventsReduced(url, groupId, apiKey, "hu");
                } else {
                    events = new ArrayList<>();
                    for(String language: languages) {
                        ArrayList<NativeEvent> tmp = Conn.getAllEvents(url, groupId, apiKey, language);
                        // A null result drops only that language's events, and events itself stays
                        // a non-null list.
                        if (tmp != null) events.addAll(tmp);
                    }
                }
                categories = Conn.getEventCategories();
                cities = Conn.getCities();
            } else {
                // The image folder is emptied before fetching, so it is empty even when a fetch
                // later returns null.
                ApplicationContext.emptyEventImagesDir();
                if (languages == null) {
                    events = Conn.getAllEventsReduced();
                } else {
                    events = new ArrayList<>();
                    for (String language: languages) {
                        // Each language is requested once for the null check and again for the
                        // list that is added.
                        if (Conn.getAllEventsReduced(language) != null) {
                            events.addAll(Conn.getAllEventsReduced(language));
                        }
                    }
                }
                categories = Conn.getEventCategories();
                cities = Conn.getCities();
            }

            // One null list among the three keeps every table and the saved timestamp unchanged.
            if (events != null && categories != null && cities != null) {
                emptyEventTables();
                insertEventsIntoDb(events, categories, cities);
                // The device time after insertion becomes the next "since" value for the update
                // check.
                Prefs.saveLastEventUpdate(context, System.currentTimeMillis());
            }
        }


        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // onFinish runs whether or not there was an update and whether or not the fetches
        // succeeded.
        onFinish();
    }

    public abstract void onFinish();

    /**
     * Clears six tables through their DAOs, then inserts categories and cities before the events.
     */
    private void insertEventsIntoDb(ArrayList<NativeEvent> events, ArrayList<EventCategory> categories, ArrayList<EventCity> cities) {
        EventDAO.getInstance(context).clear();
        EventInstanceDAO.getInstance(context).clear();
        EventCategoryDAO.getInstance(context).clear();
        EventCityDAO.getInstance(context).clear();
        EventParamsDAO.getInstance(context).clear();
        EventImageDAO.getInstance(context).clear();
        EventCategoryDAO.getInstance(context).insertAll(categories);
        EventCityDAO.getInstance(context).insertAll(cities);
        NativeEventDAO.getInstance(context).insertAll(events);
    }

    /**
     * Exceptions are printed and swallowed, so insertEventsIntoDb still runs afterwards.
     */
    private void emptyEventTables() {
        try {
            DatabaseHandler.getInstance(context).open().clearEventTables();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
