/*
 * Downloads content for the given project ids on a background thread and starts the next stage.
 * When the framework version is "1" or "2", the ids go to Conn.downloadProjects, and a non-empty
 * response is kept as the one ZIP path given to ContentPackageUnzipTask. For any other version it
 * downloads application data instead, first resetting the last update time to 0 when forced. With
 * nothing to unzip it runs the post-execute Runnable, or starts the main activity if there is
 * none. A failure shows an error dialog that finishes the activity.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;

public class ContentUpdateDownload extends AsyncTask<Integer, Integer, Boolean>
{
	static final String TAG = ContentUpdateDownload.class.getName();
	/**
	 * Holds at most one path, because only one response is ever added.
	 */
	ArrayList<String> mZipList = null;
	ArrayList<Integer> mProjIds = null;
	Exceptions.ApplicationException e = null;
	Context mCtx = null;
	Activity mActivity = null;
	Runnable mPostExec = null;
	/**
	 * Passed to downloadProjects; on the application data path it zeroes the last update time
	 * before downloading.
	 */
	boolean mForced = false;

	public ContentUpdateDownload(Activity a, Runnable postExec)
	{
		super();
		if (a == null)
			a = ApplicationContext.getInstance().getActiveActivity();

		mActivity = a;
		mCtx = ApplicationContext.getAppContext();
		mPostExec = postExec;
	}

	public ContentUpdateDownload(Activity a, Runnable postExec, boolean forced)
	{
		this(a, postExec);
		mForced = forced;
	}

	@Override
	protected void onPreExecute()
	{
		// Created on the UI thread before doInBackground fills them, and read again in
		// onPostExecute.
		mZipList = new ArrayList<String>();
		mProjIds = new ArrayList<>();

		ApplicationContext.updateLanguage();
		Conn.sendMessage(mCtx.getString(R.string.msg_downloading));
		// Shows the progress display before the download begins.
		Conn.sendShow();
		ApplicationContext.setReady(false);
	}

	/**
	 * Letölti a paraméterként adott projektek csomagjait (v.1 és v.2 esetén), egyébként az alkalmazás adatait
	 * 
	 * @param projId
	 *            - A letöltendő projektek id-jai
	 */
	@Override
	protected Boolean doInBackground(Integer... projId)
	{
		try
		{
			// v.2 és v.01-et egyben tekintjük
			if (ApplicationContext.getFWVersion().equalsIgnoreCase("1") || ApplicationContext.getFWVersion().equalsIgnoreCase("2"))
			{
				for (int i = 0; i < projId.length; i++)
					mProjIds.add(projId[i]);

				// All ids go in a single request; the returned string is later passed to
				// ContentPackageUnzipTask as the package path.
				String response = Conn.downloadProjects(mProjIds, mForced);

				// A null or empty response leaves mZipList empty, so onPostExecute goes to the
				// Runnable or the main activity.
				if (!Toolkit.isNullOrEmpty(response))
					mZipList.add(response);
			}
			else
			{
				// letölti az alkalmazás adatait
				if (mForced)
					ApplicationContext.setApplicationLastUpdate(0L);
				ApplicationContext.getInstance().downloadApplicationData(true);
			}

			return true;
		}
		catch (Exceptions.ApplicationException ae)
		{
			e = ae;
		}
		catch (Exception ex)
		{
			e = new Exceptions.ApplicationException("Exception", ex);
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		if (e == null)
		{

			// On the application data path mZipList stays empty, so this test fails there and no
			// unzip starts.
			if ((mZipList.size() != 0) && (ApplicationContext.getFWVersion().equalsIgnoreCase("1") || ApplicationContext.getFWVersion().equalsIgnoreCase("2")))
			{
				// One response gives a count of 1, which matches the single path passed to
				// execute.
				ContentPackageUnzipTask unzipTask = new ContentPackageUnzipTask(mActivity, mProjIds, mPostExec, mZipList.size());
				String[] szar = new String[mZipList.size()];
				unzipTask.execute(mZipList.toArray(szar));
			}
			else if (mPostExec != null)
				mPostExec.run();
			else if (mActivity != null)
				new StartMainActivity(mActivity).execute();
		}
		else
		{
			new AlertDialog.Builder(mActivity)
					.setTitle(R.string.app_name)
					.setMessage(String.format("%s\r\n%s", mActivity.getString(R.string.err_download_content), e.getError()))
					.setNeutralButton(R.string.btn_close, new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// Finishes the activity once the user closes the error dialog.
							mActivity.finish();
						}
					}).create().show();
			e.printStackTrace();
		}
	}
}
