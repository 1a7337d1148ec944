/*
 * Parses each downloaded ZIP package on a background thread and reports progress through Conn. On
 * success it starts ContentPackageProcessTask with the same activity, project ids and Runnable.
 * onPreExecute sets the progress maximum to the package count given to the constructor, and
 * doInBackground publishes a counter before each package. onPostExecute shows an error dialog that
 * finishes the activity if parsing failed. Called with no paths, the task returns false with no
 * error and starts nothing further.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;

public class ContentPackageUnzipTask extends AsyncTask<String, Integer, Boolean> {
    static final String TAG = ContentPackageUnzipTask.class.getName();
    Exceptions.ApplicationException e = null;
    ArrayList<Integer> mProjIds = null;
    Context mCtx = null;
    Activity mActivity = null;
    Runnable mPostExec = null;
    /**
     * Counter published before each package; for three paths the values 0, 1 and 2 are sent
     * against a maximum of 3.
     */
    int i = 0;
    /**
     * Supplied by the caller as the progress maximum; it is not compared with the number of paths
     * passed to execute.
     */
    int size = 0;

    /**
     * Feldolgozza a megadott ZIP csomagokat<br/>
     * Ha ez sikeres, elindítja a ContentPackageProcessTask-ot
     * 
     * @param a - activity
     * @param projIds
     *            - a frissítendő projektek id-jai
     * @param postExec
     *            - a feldolgozás után futtatandó Runnable
     * @param size
     *            - a csomagok száma
     */
    public ContentPackageUnzipTask(Activity a, ArrayList<Integer> projIds, Runnable postExec, int size) {
        if (a == null)
            a = ApplicationContext.getInstance().getActiveActivity();

        this.size = size;
        mProjIds = projIds;
        mActivity = a;
        mCtx = ApplicationContext.getAppContext();
        mPostExec = postExec;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // Only the first value is forwarded to the progress display.
        Conn.sendProgress(progress[0]);
    }

    @Override
    protected Boolean doInBackground(String... zips) {
        Log.d("UnzipTask", "***************  " + size + " **********************");
        try {
            // Empty input returns false without setting e, so onPostExecute shows no error, starts
            // no processing and never runs the Runnable.
            if (zips.length == 0)
                return false;

            for (String zipPath : zips) {
                publishProgress(i++);
                // Packages are parsed in the given order; the first failure ends the loop, and
                // packages parsed before it stay parsed.
                ApplicationContext.getContentParser().parsePackageInZip(zipPath);
            }

            return true;
        } catch (Exceptions.ApplicationException e) {
            this.e = e;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // ContentPackageProcessTask clears this flag again in its own onPreExecute.
        ApplicationContext.setReady(true);
        if (e != null)
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.app_name)
                    .setMessage(String.format("%s\r\n%s", mActivity.getString(R.string.err_contentpackage_unzip), e.getError()))
                    .setNeutralButton(R.string.btn_close, new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (mActivity != null)
                                mActivity.finish();
                        }
                    }).create().show();
        else if (result)
            new ContentPackageProcessTask(mActivity, mProjIds, mPostExec).execute();

    }

    @Override
    protected void onPreExecute() {
        ApplicationContext.updateLanguage();

        Conn.sendMax(size);
        // Starts the progress at 1 before the first published value of 0 arrives.
        Conn.sendProgress(1);
        Conn.sendMessage(mCtx.getString(R.string.msg_unzipping));
        ApplicationContext.setReady(false);
    }
}
