/*
 * Drives a DownloadDialog from broadcasts with the action "receiver". Each constructor registers
 * the receiver at once. A broadcast can show the dialog, set its max, progress, secondary counter,
 * title and message, or add one to the progress. A broadcast whose close extra is true dismisses
 * the dialog and unregisters the receiver.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class EventsDownloadDialog {

    private DownloadReceiver receiver;

    private DownloadDialog dd;
    private ProgressDialog loadingDialog;
    private Context context;

    public EventsDownloadDialog(Context context) {
        this.context = context;
        this.receiver = new DownloadReceiver();
        this.dd = new DownloadDialog(context);
        context.registerReceiver(this.receiver, new IntentFilter("receiver"));
    }
    
    /**
     * Lets the caller supply a dialog that is already styled or sized.
     */
    public EventsDownloadDialog(Context context, DownloadDialog dd) {
        this.context = context;
        this.receiver = new DownloadReceiver();
        this.dd = dd;
        context.registerReceiver(this.receiver, new IntentFilter("receiver"));
    }

    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {

            boolean spinner = intent.getBooleanExtra("spin", false);
            int max = intent.getIntExtra("max", 0);
            int progress = intent.getIntExtra("progress", 0);
            int progress2 = intent.getIntExtra("progress2", -1);
            String title = intent.getStringExtra("title");
            String msg = intent.getStringExtra("message");
            boolean close = intent.getBooleanExtra("close", false);
            boolean addOne = intent.getBooleanExtra("increment", false);
            boolean showDialog = intent.getBooleanExtra("show", false);
            boolean startIndeterminate = intent.getBooleanExtra("startIndeterminate", false);
            boolean stopIndeterminate = intent.getBooleanExtra("stopIndeterminate", false);

            if (showDialog) {
                try {
                    dd.show();
                } catch (Exception e) {

                }

            }

            // A zero max or progress is treated as absent and the current value is kept, so a real
            // 0 cannot be set this way.
            if (max != 0) {
                dd.setMax(max);
            }

            if (progress != 0) {
                dd.setProgress(progress);
            }
            
            // Applied on every intent, so an intent without progress2 gets -1, which clears the
            // counter text.
            dd.setProgress2(progress2);

            if (title != null) {
                dd.setDialogTitle(title);
            }

            if (msg != null) {
                dd.setMessage(msg);
            }

            // Runs after the absolute progress, so an intent carrying progress 10 and increment
            // true ends at 11.
            if (addOne) {
                dd.setProgress(dd.getProgress() + 1);
            }

            // Closing also unregisters this receiver through the outer context, so later
            // broadcasts no longer reach it.
            if (close) {
                dd.dismiss();
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {

                }
                try {
                    context.unregisterReceiver(receiver);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
}
