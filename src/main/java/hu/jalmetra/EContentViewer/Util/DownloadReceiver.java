/*
 * Broadcast receiver that applies download status extras to one DownloadDialog. An extra that is
 * absent leaves the dialog's matching value unchanged, except progress2, which is always set.
 * Extras are applied in a fixed order: show, max, progress, progress2, title, message, increment,
 * close.
 */
package hu.jalmetra.EContentViewer.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import hu.jalmetra.EContentViewer.dialog.DownloadDialog;

/**
 * Receives the "receiver" broadcasts of the downloads (Conn.send*) and shows them on the
 * progress dialog given by setProgressDialog.
 */
public class DownloadReceiver extends BroadcastReceiver
{
	private static final String TAG = "DownloadReceiver";
	private DownloadDialog dd;

	public void setProgressDialog(DownloadDialog dialog)
	{
		this.dd = dialog;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d(TAG, "onReceive " + intent.getExtras());
		// Broadcasts that arrive before setProgressDialog are dropped, not replayed later.
		if (dd == null)
			return;

		// 0 stands for "not sent" for max and progress, so neither can be reset to 0 through this
		// receiver.
		int max = intent.getIntExtra("max", 0);
		int progress = intent.getIntExtra("progress", 0);
		// Defaults to -1 and is passed on every broadcast, so a broadcast without progress2 still
		// sends -1 to the dialog.
		int progress2 = intent.getIntExtra("progress2", -1);
		String title = intent.getStringExtra("title");
		String msg = intent.getStringExtra("message");

		if (intent.getBooleanExtra("show", false))
		{
			// A failed show is only logged, and the remaining extras are still applied.
			try
			{
				dd.show();
			}
			catch (Exception e)
			{
				Log.d(TAG, "show failed: " + e.getMessage());
			}
		}
		if (max != 0)
			dd.setMax(max);
		if (progress != 0)
			dd.setProgress(progress);
		dd.setProgress2(progress2);
		if (title != null)
			dd.setDialogTitle(title);
		if (msg != null)
			dd.setMessage(msg);
		// Increment is applied after any explicit progress in the same intent; for example,
		// progress 5 with increment leaves 6.
		if (intent.getBooleanExtra("increment", false))
			dd.setProgress(dd.getProgress() + 1);
		// Close is checked last, so the values from the same broadcast are set just before the
		// dialog is dismissed.
		if (intent.getBooleanExtra("close", false))
			dd.dismiss();
	}
}
