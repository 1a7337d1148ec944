/*
 * Downloads the application data on first run in the background and opens the content view
 * activity on success. onPreExecute creates the lists, shows the first-run title and a message
 * through Conn and clears the ready flag. doInBackground downloads the data, then stores the
 * default project's help page and id and refreshes the language. onPostExecute closes the Conn
 * display, notifies the optional listener, starts the content view activity and finishes the
 * hosting activity, or shows a dialog. The context has to be an Activity, because the success path
 * and the dialog buttons cast it to one.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;

public class NewFirstRunDownload extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Called on the UI thread just before the content view activity is started.
     */
    public interface DownloadFinishedListener {
        void onDownloadFinished();
    }

    static final String TAG = hu.jalmetra.EContentViewer.AsyncTasks.NewFirstRunDownload.class.getName();

    private DownloadFinishedListener downloadFinishedListener;
    Exceptions.ApplicationException e = null;

    ArrayList<String> mZipList;
    ArrayList<Integer> mProjIds;
    Context context;


    public NewFirstRunDownload(Context context) {
        this.context = context;
    }

    /**
     * Optional; the listener is checked for null before it is called.
     */
    public void setDownloadFinishedListener(DownloadFinishedListener downloadFinishedListener) {
        this.downloadFinishedListener = downloadFinishedListener;
    }

    @Override
    protected void onPreExecute() {
        mZipList = new ArrayList<>();
        mProjIds = new ArrayList<>();
        ApplicationContext.updateLanguage();
        Conn.sendTitle(context.getString(R.string.msg_firstrun_wait));
        // More than one available content language selects the multi-language start message.
        if (ApplicationContext.getAvailableContentLang().size() > 1) {
            Conn.sendMessage(context.getString(R.string.msg_firststart));
        } else {
            Conn.sendMessage(context.getString(R.string.msg_firststart_onelang));
        }
        ApplicationContext.setReady(false);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            ApplicationContext.getInstance().downloadApplicationData(false);
            // The default project id is looked up first and its row read without a language
            // filter; a null project leaves the stored defaults untouched.
            Project project = ProjectDAO.getInstance(context).selectByIdNoLang(ProjectDAO.getInstance(context).getDefaultProject());
            if (project != null) {
                ApplicationContext.setDefaultHelp(project.getHelp_page());
                ApplicationContext.setDefaultProject(project.getId());
            }
            // The language is refreshed after the defaults are stored, so it can use the new
            // default project.
            ApplicationContext.updateLanguage();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (e != null) {
            AlertDialog ad = new AlertDialog.Builder(context)
                    .setMessage(String.format("%s\r\n%s", context.getString(R.string.err_unknown), e.getError()))
                    .setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ((Activity) context).finish();
                        }
                    })
                    .create();
            ad.show();
        } else {
            if (result) {
                // The Conn display is closed before the listener runs and the activity starts.
                Conn.sendClose();
                if (context != null) {
                    if (downloadFinishedListener != null) {
                        downloadFinishedListener.onDownloadFinished();
                    }
                    // The hosting activity is finished right after the content view activity is
                    // started from it.
                    Intent contentViewIntent = new Intent(context, ApplicationContext.getContentViewActivityClass());
                    context.startActivity(contentViewIntent);
                    ((Activity) context).finish();
                } else {
                    AlertDialog ad = new AlertDialog.Builder(context)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.err_download_content)
                            .setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ((Activity) context).finish();
                                }
                            })
                            .create();
                    ad.show();
                }

            } else {
                AlertDialog ad = new AlertDialog.Builder(context)
                        .setMessage(R.string.err_download_content)
                        .setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ((Activity) context).finish();
                            }
                        })
                        .create();
                // Any exception from show is ignored; then no dialog appears and nothing finishes
                // the activity.
                try {
                    ad.show();
                } catch (Exception ignored) {

                }
            }

        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        ApplicationContext.updateLanguage();
        // Rebuilds the start message from the language count and adds the downloading text on a
        // new line.
        if (ApplicationContext.getAvailableContentLang().size() > 1) {
            Conn.sendMessage(context.getString(R.string.msg_firststart) + "\n" + context.getString(R.string.msg_downloading));
        } else {
            Conn.sendMessage(context.getString(R.string.msg_firststart_onelang) + "\n" + context.getString(R.string.msg_downloading));
        }
    }
}
