/*
 * Downloads content for the given project ids on a background thread and passes it to the unzip
 * stage. For framework version "1" or "2", the ids go to Conn.downloadProjects with the forced
 * flag, and a non-empty response becomes the one ZIP path given to ContentPackageUnzipTask. For
 * other versions, application data is downloaded and no unzip follows. With nothing to unzip, the
 * post-execute Runnable runs, or the main activity starts when there is none. On failure an error
 * dialog that finishes the activity is built, and its stack trace is printed even if the dialog
 * cannot be shown.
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

public class ContentUpdateDownload2 extends AsyncTask<Integer, Integer, Boolean>
{
	static final String TAG = ContentUpdateDownload.class.getName();
	ArrayList<String> mZipList = null;
	ArrayList<Integer> mProjIds = null;
	Exceptions.ApplicationException e = null;
	Context mCtx = null;
	Activity mActivity = null;
	Runnable mPostExec = null;
	/**
	 * Used only on the project download path; downloading application data ignores it.
	 */
	boolean mForced = false;

	public ContentUpdateDownload2(Activity a, Runnable postExec)
	{
		super();
		if (a == null)
			a = ApplicationContext.getInstance().getActiveActivity();

		mActivity = a;
		mCtx = ApplicationContext.getAppContext();
		mPostExec = postExec;
	}

	public ContentUpdateDownload2(Activity a, Runnable postExec, boolean forced)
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
		// Sets only the progress message; this task does not call Conn.sendShow.
		Conn.sendMessage(mCtx.getString(R.string.msg_downloading));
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
				// Copies the varargs into mProjIds, because downloadProjects takes a list and the
				// same list is later given to the unzip task.
				for (int i = 0; i < projId.length; i++)
					mProjIds.add(projId[i]);

				String response = Conn.downloadProjects(mProjIds, mForced);

				// A null or empty response adds nothing, so onPostExecute runs the Runnable or
				// starts the main activity.
				if (!Toolkit.isNullOrEmpty(response))
					mZipList.add(response);
			}
			else
			{
				// letölti az alkalmazás adatait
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

			// mZipList is empty on the application data path, so only a successful project
			// download reaches the unzip task.
			if ((mZipList.size() != 0) && (ApplicationContext.getFWVersion().equalsIgnoreCase("1") || ApplicationContext.getFWVersion().equalsIgnoreCase("2")))
			{
				// The ids are passed on so that the processing stage updates the publish dates of
				// these projects.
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
			AlertDialog ad = new AlertDialog.Builder(mActivity)
					.setTitle(R.string.app_name)
					.setMessage(String.format("%s\r\n%s", mActivity.getString(R.string.err_download_content), e.getError()))
					.setNeutralButton(R.string.btn_close, new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							mActivity.finish();
						}
					}).create();

			try
			{
				// Any exception from showing the dialog is swallowed, so the task still ends
				// normally and prints the stack trace below.
				ad.show();
			}
			catch (Exception ex)
			{
				// ha a dialógus nem jeleníthető meg, figyelmen kívül hagyjuk
			}
			e.printStackTrace();
		}
	}
}
