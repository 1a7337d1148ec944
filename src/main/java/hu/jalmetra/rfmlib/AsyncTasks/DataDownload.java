/*
 * Prepares local storage for events on a background thread. It makes the event images directory,
 * then opens the database and creates the event tables if they are not there yet.
 */
package hu.jalmetra.rfmlib.AsyncTasks;

import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Az eseményekhez szükséges könyvtár és táblák létrehozása a háttérben
 */
public class DataDownload extends AsyncTask<Void, Void, Void> {

    private Context context;
    private String url;
    private String groupId;
    private String apiKey;
    private String lang;
    private String since;

    private String version;

    private boolean hasUpdate;
    private String updateUrl;



    public DataDownload(Context context) {
        this.context = context;
        this.url = "http://api.turisztikaiadatbazis.hu/";
        this.groupId = "79";
        this.apiKey = "YOUR_API_KEY";
        this.lang = "hu";

        long lastUpdate = Prefs.getLastSightUpdate(context);
        // The pattern's %20 holds no pattern letters, so it is copied literally between the date
        // and the time; %20 is the URL encoding of a space. Formatting uses the device's default
        // time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd%20HH:mm");
        since = sdf.format(new Date( lastUpdate ));
    }

    public DataDownload(Context context, String since) {
        this.context = context;
        this.url = "http://api.turisztikaiadatbazis.hu/";
        this.groupId = "79";
        this.apiKey = "YOUR_API_KEY";
        this.lang = "hu";
        this.since = since;
    }


    public DataDownload(Context context, String url, String groupId, String apiKey, String lang) {
        // Runs the one-argument constructor first, so since still comes from the stored last
        // update time; only the connection settings are replaced afterward.
        this(context);
        this.url = url;
        this.groupId = groupId;
        this.apiKey = apiKey;
        this.lang = lang;
    }




    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        ApplicationContext.createEventImagesDir();

        // Errors are printed and swallowed, so a database failure does not end the task. The
        // SQLException catch must stay before the general one, because Java rejects a catch for a
        // subclass placed after its superclass.
        try {
            DatabaseHandler.getInstance(context).open().createEventsTablesIfNeeded();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
}
