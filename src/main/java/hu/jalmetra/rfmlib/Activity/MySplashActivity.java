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
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.DownloadReceiver;
import hu.jalmetra.EContentViewer.dialog.DownloadDialog;
import hu.jalmetra.rfmlib.R;

/**
 * Launcher: checks the database (DatabaseIntegrityCheck), which on a first run downloads and
 * processes the content (FirstRunDownload) and then opens the content view (StartMainActivity)
 * on the default project's first page. The extras this activity was started with (for example
 * from a notification: ContentID, PageType, Lang, EventID ...) are passed on to the content view.
 */
public class MySplashActivity extends Activity {

    private static final String TAG = "MySplashActivity";
    private DownloadReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate " + getIntent().getExtras());
        setContentView(R.layout.splash);
        ApplicationContext.getInstance().setActiveActivity(this);

        // download progress broadcasts ("receiver") of the first run are shown in a dialog
        receiver = new DownloadReceiver();
        receiver.setProgressDialog(new DownloadDialog(this));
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
        }
        super.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.d(TAG, "receiver already unregistered");
        }
        super.onDestroy();
    }
}
