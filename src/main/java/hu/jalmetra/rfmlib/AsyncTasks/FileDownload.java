/*
 * Downloads one file for a content item on a background thread while a blocking progress dialog is
 * shown. It then records the saved path in the downloaded-files table and asks the hosting
 * activity to display the file. The constructor builds the dialog and onPreExecute shows it on the
 * UI thread. doInBackground hands the dialog to the downloader along with the URL, and
 * onPostExecute dismisses it and reports the outcome with a toast. The context must be a
 * MyContentViewActivity, because the success path casts it to reach mContentId and showFile.
 */
package hu.jalmetra.rfmlib.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.DownloadedFile;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.DownloadedFileDAO;
import hu.jalmetra.rfmlib.Activity.MyContentViewActivity;
import hu.jalmetra.rfmlib.R;

/**
 * Fájl letöltés
 */
public class FileDownload extends AsyncTask<Void, Integer, Boolean> {
    Context context;
    ProgressDialog progressDialog;
    String fileUrl;
    String filePath;
    int contentId;

    public FileDownload(final Context context, String fileUrl, final int contentId) {
        this.context = context;
        this.fileUrl = fileUrl;
        this.contentId = contentId;

        progressDialog = new ProgressDialog(context);
        // Max and progress are both 1 and the mode is indeterminate, so the bar shows activity
        // without a known size. setCancelable(false) keeps the back key from closing the dialog
        // until onPostExecute dismisses it.
        progressDialog.setMax(1);
        progressDialog.setProgress(1);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(context.getString(R.string.msg_downloading));
        progressDialog.setMessage(context.getString(R.string.msg_loadwait));
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // An empty returned path counts as failure, and so does an ApplicationException.
            // filePath is kept in a field because onPostExecute needs it for the database record.
            filePath = Conn.downloadFile(fileUrl, progressDialog);
            if (!filePath.equalsIgnoreCase("")) {
                return true;
            }
        } catch (Exceptions.ApplicationException e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (success) {
            // Adatbázisba insert
            DownloadedFile downloadedFile = new DownloadedFile();
            // The record links this task's contentId to the downloaded file's path.
            downloadedFile.setContentId(contentId);
            downloadedFile.setImgPath(filePath);
            DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).insert(downloadedFile);
            Toast.makeText(context, ApplicationContext.getAppContext().getString(R.string.msg_download_files_successful), Toast.LENGTH_SHORT).show();
            // The lookup uses the activity's mContentId, not this task's contentId, so the file
            // shown is the one stored for whatever content the activity holds at that moment.
            // Nothing is shown if the lookup finds no path.
            String path = DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).selectImgPathByContentId(((MyContentViewActivity)context).mContentId);
            if (!Toolkit.isNullOrEmpty(path)) {
                ((MyContentViewActivity)context).showFile(path);
            }
        } else {
            Toast.makeText(context, ApplicationContext.getAppContext().getString(R.string.msg_download_files_failed), Toast.LENGTH_SHORT).show();
        }
    }

}
