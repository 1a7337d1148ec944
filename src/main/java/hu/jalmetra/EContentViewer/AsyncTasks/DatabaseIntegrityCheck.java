/*
 * Checks the local database file behind an indeterminate, non-cancelable progress dialog, then
 * starts either the main activity or a first-run download. doInBackground asks
 * DatabaseHandler.correctDbFile whether the file is correct; if it is not, the result comes from
 * ApplicationContext's backupUserData. onPostExecute records the last update info. On true it
 * marks the database up to date and starts the main activity. On false it marks the database out
 * of date and runs FirstRunDownload through the network-check dialog.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.rfmlib.R;

import java.util.concurrent.Callable;

public class DatabaseIntegrityCheck extends AsyncTask<Void, Integer, Boolean>
{
	static final String TAG = DatabaseIntegrityCheck.class.getName();
	Exceptions.ApplicationException e = null;
	ProgressDialog pd = null;
	Context mCtx = null;
	Activity mActivity = null;

	public DatabaseIntegrityCheck(Activity a)
	{
		if (a == null)
			a = ApplicationContext.getInstance().getActiveActivity();

		mActivity = a;
		// The context is taken from the resolved activity, not from ApplicationContext.
		mCtx = a.getApplicationContext();
	}

	@Override
	protected void onPreExecute()
	{
		ApplicationContext.updateLanguage();
		if (pd == null)
			pd = new ProgressDialog(mActivity);

		pd.setMax(1);
		pd.setProgress(1);
		pd.setIndeterminate(true);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(mActivity.getString(R.string.msg_checking_db_integrity));
		pd.setCancelable(false);
		pd.show();
		// Stays false until onPostExecute sets it again, after the dialog is dismissed.
		ApplicationContext.setReady(false);
	}

	@Override
	protected Boolean doInBackground(Void... args)
	{
		// A correct file skips the backup and returns true; otherwise the backup result decides,
		// so a false result there leads to FirstRunDownload.
		if (!DatabaseHandler.correctDbFile(mCtx))
			return ApplicationContext.getInstance().backupUserData();

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		if (pd != null && pd.isShowing())
			pd.dismiss();
		ApplicationContext.setReady(true);
		if (e != null)
		{
			new AlertDialog.Builder(mActivity)
					.setTitle(R.string.app_name)
					.setMessage(String.format("%s\r\n%s", mActivity.getString(R.string.err_db_integrity_check), e.getError()))
					.setNeutralButton(R.string.btn_close, new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							mActivity.finish();
						}
					}).create().show();
		}
		else
		{

			// Runs whether the check passed or failed.
			ApplicationContext.setLastUpdateInfo();
			if (result)
			{
				ApplicationContext.setDatabaseUpToDate(true);
				new StartMainActivity(mActivity).execute();
			}
			else
			{
				ApplicationContext.setDatabaseUpToDate(false);
				// FirstRunDownload gets no Runnable and an empty argument array; the first
				// callback finishes the activity and the second does nothing.
				ApplicationContext.doWithCheckNetDialog(mActivity, new FirstRunDownload(mActivity, null), new Void[0], new Callable<Void>() {
					@Override
					public Void call() throws Exception
					{
						mActivity.finish();
						return null;
					}
				}, new Callable<Void>() {
					@Override
					public Void call() throws Exception
					{
						return null;
					}
				});
			}
		}
	}
}
