/*
 * The launcher holds back the content view. startActivity catches the first intent for it, fills
 * in default and launch extras, and keeps it in mainIntent instead of starting it. When finish is
 * then called, the override starts the sync chain downloadData, downloadSights and syncsEnded in
 * that order, and each step goes straight to the next when offline or when its setting is off.
 * syncsEnded starts the held intent and finishes through the superclass, while the flags
 * mainStarted and finishAsked keep finish from doing either step twice.
 */
package hu.jalmetra.rfmlib.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.DatabaseIntegrityCheck;
import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownload;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Util.DownloadReceiver;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.DownloadDialog;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.rfmlib.AsyncTasks.SightsDownload;
import hu.jalmetra.rfmlib.R;

/**
 * Launcher: checks the database (DatabaseIntegrityCheck), which on a first run downloads and
 * processes the content (FirstRunDownload) and then opens the content view (StartMainActivity)
 * on the default project's first page. After the update question (and its download), before the
 * content view opens, the event tables are made and, when the device is online, the events and the
 * offers, tours and games are synced as the settings "update events/sights automatically" ask
 * (chained as ML_ProjectActivity.refreshData).
 * The extras this activity was started with (for example from a notification: ContentID,
 * PageType, Lang, EventID ...) are passed on to the content view.
 */
public class MySplashActivity extends Activity {

    private static final String TAG = "MySplashActivity";
    /**
     * Registered in onCreate and unregistered in downloadData or, at the latest, in onDestroy.
     */
    private DownloadReceiver receiver;
    private Intent mainIntent;
    private boolean mainStarted;
    private boolean finishAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate " + getIntent().getExtras());
        setContentView(R.layout.splash);
        ApplicationContext.getInstance().setActiveActivity(this);

        // download progress broadcasts ("receiver") of the first run are shown in a dialog
        receiver = new DownloadReceiver();
        receiver.setProgressDialog(new DownloadDialog(this));
        // From API 33 on, the flag keeps the receiver from taking broadcasts sent by other apps.
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(receiver, new IntentFilter("receiver"), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, new IntentFilter("receiver"));

        new DatabaseIntegrityCheck(this).execute();
    }

    @Override
    public void startActivity(Intent intent) {
        if (intent.getComponent() != null
                && intent.getComponent().getClassName().equals(ApplicationContext.getContentViewActivityClass().getName())) {
            // ContentID 0 is the default project's first page
            if (!intent.hasExtra("ContentID"))
                intent.putExtra("ContentID", 0);
            if (!intent.hasExtra("PageType"))
                intent.putExtra("PageType", Enums.PageType.ptContent);
            if (getIntent().getExtras() != null)
                intent.putExtras(getIntent().getExtras());
            Log.d(TAG, "open content view " + intent.getExtras());
            // Only the first content-view intent is held; later ones, and all other intents, start
            // at once.
            if (mainIntent == null) {
                // StartMainActivity may call this from its background thread
                mainIntent = intent;
                return;
            }
        }
        super.startActivity(intent);
    }

    /**
     * StartMainActivity finishes the launcher once its update question is answered; the launcher
     * stays in front until then, runs the syncs after the question's download and opens the
     * content view when they have ended.
     */
    @Override
    public void finish() {
        // Finishing is refused while the held intent has not been started: the first call starts
        // the syncs and further calls are ignored. A call with nothing held finishes normally.
        if (mainIntent != null && !mainStarted) {
            if (!finishAsked) {
                finishAsked = true;
                downloadData();
            }
            return;
        }
        super.finish();
    }

    private void downloadData() {
        // the event tables, as MLFirstRunDownload makes them: the pages read them, synced or not
        try {
            DatabaseHandler.getInstance(this).open().createEventsTablesIfNeeded();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // unregisterReceiver throws when the receiver is not registered, and both this step and
        // onDestroy may try it.
        try {
            // the syncs' progress is shown by their own dialogs
            unregisterReceiver(receiver);
        } catch (Exception ex) {
            Log.d(TAG, "receiver already unregistered");
        }
        // An isOnline value of 0 counts as offline; then, or with automatic event updates turned
        // off, the events step is skipped.
        if (Conn.isOnline() == 0 || !Prefs.isAutoUpdate(this)) {
            downloadSights();
            return;
        }
        new EventsDownloadDialog(this);
        Conn.sendMessage(getString(R.string.msg_download_events));
        Conn.sendTitle(getString(R.string.events));
        new NativeEventsDownload(this) {
            @Override
            public void onFinish() {
                downloadSights();
            }
        }.execute();
    }

    private void downloadSights() {
        // The sights tables are made only when the sights sync will actually run.
        if (Conn.isOnline() == 0 || !Prefs.isSightsAutoUpdate(this)) {
            syncsEnded();
            return;
        }
        try {
            DatabaseHandler.getInstance(this).open().createSightsTablesIfNeeded();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        new EventsDownloadDialog(this);
        Conn.sendMessage(getString(R.string.msg_download_sights));
        Conn.sendTitle(getString(R.string.sights));
        // The sync gets the time of the last sights update as a date string.
        String lastUpdate = Toolkit.dateStringFromLong(Prefs.getLastSightUpdate(this), null);
        new SightsDownload(this, lastUpdate) {
            @Override
            public void onFinish() {
                syncsEnded();
            }
        }.execute();
    }

    private void syncsEnded() {
        Conn.sendClose();
        // Set first so any later finish call passes the guard. The superclass calls bypass this
        // class's overrides, so the held intent is started as is rather than being held again.
        mainStarted = true;
        super.startActivity(mainIntent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Wrapped in a try because downloadData may already have unregistered the receiver.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.d(TAG, "receiver already unregistered");
        }
        super.onDestroy();
    }
}
