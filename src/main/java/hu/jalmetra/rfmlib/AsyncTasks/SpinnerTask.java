/*
 * Runs a Runnable on a background thread while a spinner dialog that cannot be cancelled is shown.
 * The work is wrapped in an AsyncTask that shows the dialog before it and dismisses the dialog
 * afterward.
 */
package hu.jalmetra.rfmlib.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.tinymission.rss.SpinnerDialog;

/**
 * Háttérfeladat futtatása töltésjelző megjelenítése mellett
 */
public class SpinnerTask {
    private SpinnerDialog sd;
    private AsyncTask<Void, Void, Void> task;
    private Context context;
    private Runnable runnable;

    public SpinnerTask(final Context context, final Runnable runnable) {
        super();
        this.context = context;
        this.runnable = runnable;
        task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is built in onPreExecute, on the UI thread, so start must be called
                // from the UI thread. The runnable runs off that thread and must not touch views.
                sd = new SpinnerDialog(context);
                sd.setCancelable(false);
                sd.show();
            }
            @Override
            protected Void doInBackground(Void... params) {
                if (runnable != null) runnable.run();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                sd.dismiss();
            }

        };
    }

    public void start() {
        // An AsyncTask runs only once, so calling start a second time on the same instance throws
        // IllegalStateException.
        task.execute();
    }

}
