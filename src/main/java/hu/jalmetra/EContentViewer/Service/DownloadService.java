/*
 * Background IntentService that, as written, only logs each intent it handles on its worker
 * thread; it also publishes three int codes named for updating, showing and dismissing progress.
 */
package hu.jalmetra.EContentViewer.Service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class DownloadService extends IntentService {

    public static final String TAG = "DownloadService";
    public static final int UPDATE_PROGRESS = 8344;
    public static final int SHOW_PROGRESS = 8345;
    public static final int DISMISS_PROGRESS = 8346;

    public DownloadService() {
        // The string passed to the superclass names the worker thread that IntentService runs
        // onHandleIntent on.
        super("name");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent");
    }
}
