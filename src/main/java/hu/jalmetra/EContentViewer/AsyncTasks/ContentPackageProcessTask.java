/*
 * Runs the last stage of applying downloaded content on a background thread. If ApplicationContext
 * does not mark the database as up to date, it parses the content XML, resets the last event sync
 * time and updates the application through Conn. Otherwise it updates the previous publish date of
 * the given projects. In both cases it then updates files. onPreExecute shows a processing message
 * and clears the ready flag, and doInBackground stores any failure in the field e instead of
 * throwing. onPostExecute sets the ready flag again, then either shows an error dialog that
 * finishes the activity, or records success and runs the post-execute Runnable or starts the main
 * activity.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;

public class ContentPackageProcessTask extends AsyncTask<Void, Integer, Boolean>
{
	static final String TAG = ContentPackageProcessTask.class.getName();
	/**
	 * Set by doInBackground on the worker thread and read by onPostExecute on the UI thread; null
	 * means every step succeeded.
	 */
	Exceptions.ApplicationException e = null;
	/**
	 * Used only in the up-to-date branch, where ProjectDAO updates the previous publish date of
	 * these projects.
	 */
	ArrayList<Integer> mProjIds = null;
	Context mCtx = null;
	Activity mActivity = null;
	Runnable mPostExec = null;

	/**
	 * Feldolgozza a letöltött tartalmat: ha az adatbázis nem naprakész, feldolgozza az XML-t és frissíti az alkalmazást,<br/>
	 * különben frissíti a megadott projektek előző publikálási dátumát, majd frissíti a file-okat
	 * 
	 * @param a
	 *            - Activity
	 * @param projIds
	 *            - ArrayList<Integer>, a frissítendő projektek id-jai
	 * @param postExec
	 *            - a sikeres feldolgozás után futtatandó Runnable
	 */
	public ContentPackageProcessTask(Activity a, ArrayList<Integer> projIds, Runnable postExec)
	{
		super();
		// A null activity is replaced with the currently active one, because onPostExecute needs
		// an activity for dialogs and string lookups.
		if (a == null)
			a = ApplicationContext.getInstance().getActiveActivity();

		mProjIds = projIds;
		mActivity = a;
		mCtx = ApplicationContext.getAppContext();
		mPostExec = postExec;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		// Stays false if any step throws, so onPostExecute then skips the success flags.
		Boolean result = false;
		Boolean contentUpdated = false;
		try
		{
			// DB ellenőrzés
			Cursor cs = DatabaseHandler.getInstance(mCtx).rawQuery("PRAGMA user_version", null);
			cs.close();
			Log.d(TAG, "DB up to date: " + ApplicationContext.isDatabaseUpToDate());
			// Only this branch sets contentUpdated from Conn.updateApplication; the other takes it
			// from the publish date update.
			if (!ApplicationContext.isDatabaseUpToDate())
			{
				ApplicationContext.getContentParser().parseXml();
				// the package's events replace the synced ones: the next events sync fetches them all
				Prefs.saveLastEventUpdate(mCtx, 0);
				contentUpdated = Conn.updateApplication();
			}
			else
				contentUpdated = ProjectDAO.getInstance(mCtx).updatePreviousPublishDate(mProjIds);

			// Runs on both branches, after the project data has been written.
			FileDAO.getInstance(mCtx).updateFiles();

			// The hook runs in its own AsyncTask, so this task does not wait for it and ignores
			// its result.
			final Runnable task = ApplicationContext.getInstance().getRunAfterContentUpdate();
			if (task != null)
			{
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... arg0)
					{
						task.run();
						return true;
					}
				}.execute();
			}

			// Assigned only after every step has passed, so an update that succeeded followed by a
			// failure in updateFiles still returns false with e set.
			result = contentUpdated;
		}
		catch (Exceptions.ApplicationException ae)
		{
			e = ae;
		}
		catch (Exception ex)
		{
			// Any other exception is wrapped with the localized unknown-error text, which is read
			// through mActivity.
			e = new Exceptions.ApplicationException(mActivity.getString(R.string.err_unknown), ex);
		}

		return result;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		// Restores the ready flag that onPreExecute cleared, before either branch runs.
		ApplicationContext.setReady(true);
		if (e != null)
			new AlertDialog.Builder(mActivity)
					.setTitle(R.string.app_name)
					.setMessage(String.format("%s\r\n%s", mActivity.getString(R.string.err_contentpackage_process), e.getError()))
					.setNeutralButton(R.string.btn_close, new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if (mActivity != null)
								mActivity.finish();
						}
					}).create().show();
		else
		{
			// Only a true result clears first run, records the last update info and marks the
			// database up to date; a false result with no error still runs the continuation below.
			if (result)
			{
				Log.d(TAG, "setFirstRun(false");
				ApplicationContext.setFirstRun(false);
				ApplicationContext.setLastUpdateInfo();
				ApplicationContext.setDatabaseUpToDate(true);
			}

			// A given Runnable takes priority; the main activity is started only when there is
			// none.
			if (mPostExec != null)
				mPostExec.run();
			else if (mActivity != null)
			/*
			 * Elindítjuk a fő Activity-t
			 */
				new StartMainActivity(mActivity).execute();
		}

		// Closes the progress display after both error and success.
		Conn.sendClose();
	}

	@Override
	protected void onPreExecute()
	{
		// Language is refreshed before the localized processing message is read on the next line.
		ApplicationContext.updateLanguage();
		Conn.sendMessage(mCtx.getString(R.string.msg_processing));
		ApplicationContext.setReady(false);
	}
}
