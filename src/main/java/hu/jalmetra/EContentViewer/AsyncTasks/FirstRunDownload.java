/*
 * Runs the first-run or forced content setup in the background, then hands off to the next task on
 * the UI thread. onPreExecute recreates the zip and project id lists, pushes a title and message
 * through Conn and clears the ready flag. doInBackground fills those lists for framework version
 * "1" or "2", or downloads application data directly for other versions, and keeps any failure in
 * field e. onPostExecute sets the ready flag again and then shows an error dialog that finishes
 * the activity, starts ContentPackageUnzipTask with the collected zips, or starts
 * StartMainActivity.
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
import hu.jalmetra.EContentViewer.Util.AssetManagerHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;

public class FirstRunDownload extends AsyncTask<Void, Integer, Boolean> {

    static final String TAG = FirstRunDownload.class.getName();
    /**
     * Failure caught in the background and read in onPostExecute; when set, the error dialog is
     * shown whatever the result value is.
     */
    Exceptions.ApplicationException e = null;
    Context mCtx = null;
    Activity mActivity = null;
    /**
     * Zip package paths to unzip: created in onPreExecute, filled in doInBackground and passed as
     * the arguments of ContentPackageUnzipTask.
     */
    ArrayList<String> mZipList;
    /**
     * Project ids of the downloaded package; stays empty when preinstalled zips are found.
     */
    ArrayList<Integer> mProjIds;
    /**
     * Only passed on to ContentPackageUnzipTask; this class does not run it itself.
     */
    Runnable mPostExec = null;

    public FirstRunDownload(Activity activity, Runnable postExec) {
        this.mActivity = activity;
        // Asset copying uses the application context, while dialogs and strings go through
        // mActivity.
        this.mCtx = mActivity.getApplicationContext();
        this.mPostExec = postExec;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String version = ApplicationContext.getFWVersion();
            // Versions "1" and "2" take the package path; any other version, compared
            // case-insensitively, goes through downloadApplicationData.
            if (version.equalsIgnoreCase("1") || version.equalsIgnoreCase("2")) {
                // The list of preinstalled packages is taken before the assets are copied, and its
                // size alone decides whether a download follows.
                ArrayList<String> files = ApplicationContext.getInstance().checkPreinstallPackage();
                AssetManagerHelper assetManagerHelper = new AssetManagerHelper(mActivity);
                // Copies only entries of the "preinstall" asset folder whose names end in .zip in
                // any letter case: "a.ZIP" matches, "a.zip.bak" does not.
                assetManagerHelper.copyAssetsFolder("preinstall", ApplicationContext.getAppPath(), "^.+\\.(?:[zZ][iI][pP])$");
                mZipList.addAll(files);
                ApplicationContext.setFirstRun(true);
                Toolkit.copyAssets(mCtx, ApplicationContext.getAppPath());
                // If there are no preinstalled zip packages
                if (files.size() == 0) {
                    // With no preinstalled packages the project ids come from the server; an empty
                    // list ends the task as false, which leads to the download error dialog.
                    mProjIds = Conn.downloadApplicationFW2();
                    if (mProjIds.size() == 0) return false;
                    // Gonna get the informations for update check
                    ArrayList<ProjectUpdateData> updateData = Conn.checkProjectsUpdate(mProjIds);
                    // Only ids returned by the update check are kept: ids [3, 5, 8] with update
                    // data for 5 alone leave [5] to download.
                    mProjIds.clear(); // We're gonna re-fill it with the needed projIDs
                    for (ProjectUpdateData data : updateData) {
                        mProjIds.add(data.getId());
                    }
                    if (mProjIds.size() == 0) return false;

                    // All kept ids are downloaded together and the single returned file name is
                    // queued as one zip.
                    String filename = Conn.downloadProjects(mProjIds, false);
                    // And unzip!
                    mZipList.add(filename);
                }
            } else {
                ApplicationContext.getInstance().downloadApplicationData(false);
            }

            return true;
        } catch (Exceptions.ApplicationException e) {
            // Application exceptions are kept as they are; any other exception is wrapped so
            // onPostExecute can call getError on it.
            this.e = e;
        } catch (Exception e) {
            this.e = new Exceptions.ApplicationException("Exception", e);
        }
        // Reached only after an exception, so a false result here always comes with e set.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The ready flag is set again before any branch, the error branch included.
        ApplicationContext.setReady(true);
        if (e != null) {
            AlertDialog ad = new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.app_name)
                    .setMessage(String.format("%s\r\n%s", mActivity.getString(R.string.err_unknown), e.getError()))
                    .setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mActivity.finish();
                        }
                    })
                    .create();
            ad.show();
        } else {
            if (result) {
                String version = ApplicationContext.getFWVersion();
                // The version is read again here, so it must give the same branch as in
                // doInBackground for mZipList to hold what that branch filled.
                if (version.equalsIgnoreCase("1") || version.equalsIgnoreCase("2")) {
                    Log.d(TAG, "ContentPackageUnzipTask");
                    // The zip count given to the constructor equals the number of paths passed to
                    // execute.
                    ContentPackageUnzipTask cmd = new ContentPackageUnzipTask(mActivity, mProjIds, mPostExec, mZipList.size());
                    cmd.execute(mZipList.toArray(new String[mZipList.size()]));
                } else {
                    Conn.sendClose();
                    if (mActivity != null) {
                        StartMainActivity cmd = new StartMainActivity(mActivity);
                        cmd.execute();
                    } else {
                        AlertDialog ad = new AlertDialog.Builder(mActivity)
                                .setTitle(R.string.app_name)
                                .setMessage(R.string.err_download_content)
                                .setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        mActivity.finish();
                                    }
                                })
                                .create();
                        ad.show();
                    }
                }
            } else {
                // False without an exception means no project ids or no updates were found;
                // tapping close finishes the activity.
                AlertDialog ad = new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.err_download_content)
                        .setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mActivity.finish();
                            }
                        })
                        .create();
                ad.show();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        // The lists are created here, so the task has to be started through execute for
        // doInBackground to find them.
        mZipList = new ArrayList<>();
        mProjIds = new ArrayList<>();
        ApplicationContext.updateLanguage();
        // First run shows the wait title and a message chosen by whether more than one content
        // language is available; otherwise the forced update texts are shown.
        if (ApplicationContext.isFirstRun()) {
            Conn.sendTitle(mActivity.getString(R.string.msg_firstrun_wait));
            if (ApplicationContext.getAvailableContentLang().size() > 1) {
                Conn.sendMessage(mActivity.getString(R.string.msg_firststart));
            } else {
                Conn.sendMessage(mActivity.getString(R.string.msg_firststart_onelang));
            }
        } else {
            Conn.sendTitle(mActivity.getString(R.string.msg_force_update_title));
            Conn.sendMessage(mActivity.getString(R.string.msg_force_update));
        }
        ApplicationContext.setReady(false);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        ApplicationContext.updateLanguage();
        // Rebuilds the start message the same way as onPreExecute and adds the downloading text on
        // a new line.
        if (ApplicationContext.getAvailableContentLang().size() > 1) {
            Conn.sendMessage(mActivity.getString(R.string.msg_firststart) + "\n" + mActivity.getString(R.string.msg_downloading));
        } else {
            Conn.sendMessage(mActivity.getString(R.string.msg_firststart_onelang) + "\n" + mActivity.getString(R.string.msg_downloading));
        }
    }
}
