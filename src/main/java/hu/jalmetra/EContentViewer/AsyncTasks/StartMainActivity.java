/*
 * Prepares the app for the main content view and starts it. onPreExecute clears the ready flag,
 * stores the default project's help page and id and refreshes the language, recording any failure
 * in e. doInBackground skips all work when e is set; otherwise it removes past events if
 * configured, copies assets, refreshes RSS items when online, copies the database in debug mode
 * and starts the content view activity. onPostExecute sets the ready flag and then shows an error
 * dialog, or finishes the launching activity, directly or after ContentUpdateCheck. Field e
 * carries a failure from onPreExecute through to onPostExecute.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.RssFeedItemsDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.rfmlib.R;

import java.io.File;
import java.util.ArrayList;

public class StartMainActivity extends AsyncTask<Void, Void, Boolean> {

    static final String TAG = hu.jalmetra.EContentViewer.AsyncTasks.StartMainActivity.class.getName();

    Exceptions.ApplicationException e = null;
    ProgressDialog pd = null;
    Context mCtx = null;
    Activity mActivity = null;

    public StartMainActivity(Activity activity) {
        // A null activity falls back to the application's active activity.
        this.mActivity = activity == null ? ApplicationContext.getInstance().getActiveActivity() : activity;
        // The application context serves DAO and file work; mActivity serves intents and dialogs.
        this.mCtx = ApplicationContext.getAppContext();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (e == null) {
            try {
                if (ApplicationContext.getAutoRemoveOldEvents()) {
                    // delete past events automatically based on setting
                    EventDAO.getInstance(mCtx).deleteOldEvents();
                    Log.d(TAG, "Old events removed automatically.");
                }

                // Copy the assets into the application folder
                Toolkit.copyAssets(mCtx, ApplicationContext.getAppPath());
                // Any non-zero result from isOnline counts as online here.
                if (Conn.isOnline() != 0) {
                    // Download rss feed items
                    if(ProjectDAO.getInstance(ApplicationContext.getAppContext()).isThereAnyCollectRss()){
                        if(RssFeedItemsDAO.getInstance(ApplicationContext.getAppContext()).checkIfTableExist()) {
                            ArrayList<String> filePaths;
                            filePaths = RssFeedItemsDAO.getInstance(ApplicationContext.getAppContext()).collectImgPaths();
                            for(String s: filePaths){
                                File file = new File(s);
                                // The delete result is not checked, so a missing file is simply
                                // passed over.
                                file.delete();
                            }
                        }
                        RssFeedItemsDAO.getInstance(ApplicationContext.getAppContext()).dropRssFeedItemsTable();
                        RssFeedItemsDAO.getInstance(ApplicationContext.getAppContext()).createRssFeedItemsTable();

                        ApplicationContext.downloadRssFeedItems();
                    }
                }
                if (ApplicationContext.isDebugMode()) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // Only in debug mode and with external storage mounted is the database
                        // copied into a temp folder under the external storage root.
                        DatabaseHandler.getInstance(mCtx).copyDb(Environment.getExternalStorageDirectory() + "/temp/");
                    }
                }
                Intent MainIntent = new Intent(mActivity, ApplicationContext.getContentViewActivityClass());
                mActivity.startActivity(MainIntent);
                // onPostExecute branches on e, not on this return value.
                return true;

            } catch (Exception e) {
                // Wrapped so onPostExecute can show its getError text.
                this.e = new Exceptions.ApplicationException("Exception", e);
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        ApplicationContext.setReady(true);
        if (e != null) {
            AlertDialog ad = new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.app_name)
                    .setMessage(String.format("%s\r\n%s", mActivity.getString(R.string.err_unknown), e.getError()))
                    .setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mActivity.finish();
                        }
                    })
                    .create();
            ad.show();
            e.printStackTrace();
        } else {
            if (ApplicationContext.getAutoUpdateCheck()) {
                int online = Conn.isOnline();
                // Only isOnline values 1 and 2 run the update check; any other value, such as 0,
                // finishes the activity at once.
                if (online == 1 || online == 2) {
                    // Finishing the launching activity is handed to the Runnable passed to
                    // ContentUpdateCheck.
                    ContentUpdateCheck cmd = new ContentUpdateCheck(null, new Runnable() {
                        @Override
                        public void run() {
                            mActivity.finish();
                        }
                    });
                    cmd.execute();
                } else {
                    mActivity.finish();
                }
            } else {
                mActivity.finish();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        try {
            ApplicationContext.setReady(false);
            Project project = ProjectDAO.getInstance(mCtx).selectByIdNoLang(ProjectDAO.getInstance(mCtx).getDefaultProject());
            if (project != null) {
                ApplicationContext.setDefaultHelp(project.getHelp_page());
                ApplicationContext.setDefaultProject(project.getId());
            }
            ApplicationContext.updateLanguage();
        } catch (Exception e) {
            e.printStackTrace();
            // Recorded so doInBackground does no work and onPostExecute shows the error dialog.
            this.e = new Exceptions.ApplicationException("Exception", e);
        }
    }
}
