/*
 * Asks the server through Conn which of the locally grouped projects have updates. If any do, it
 * asks the user in a yes/no dialog whether to download them. doInBackground collects the ids of
 * updateable projects in projids, which onPostExecute and the dialog read later on the UI thread.
 * Answering yes marks the database as not up to date and hands a ContentUpdateDownload and the ids
 * to ApplicationContext.doWithCheckNetDialog. Answering no, finding no updates, or a failed check
 * runs the post-execute Runnable directly.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class ContentUpdateCheck extends AsyncTask<Void, Integer, Boolean>
{
	static final String TAG = ContentUpdateCheck.class.getName();
	Exceptions.ApplicationException e = null;
	/**
	 * Filled only by doInBackground; when it stays empty no question dialog is shown.
	 */
	ArrayList<Integer> projids = new ArrayList<>();

	ProgressDialog pd = null;
	Context mCtx = null;
	Activity mActivity = null;
	Runnable mPostExec = null;

	public ContentUpdateCheck(Activity activity, Runnable postExec)
	{
		super();
		if (activity == null)
			activity = ApplicationContext.getInstance().getActiveActivity();

		mActivity = activity;
		mCtx = ApplicationContext.getAppContext();
		mPostExec = postExec;
	}

	@Override
	protected Boolean doInBackground(Void... args)
	{
		try
		{
			// Grouped project ids read from the local database are what get sent to Conn for
			// checking.
			ArrayList<Integer> groupedProjectIds = ProjectDAO.getInstance(mCtx).getProjectIdsGrouped();
			ArrayList<ProjectUpdateData> updateData = new ArrayList<>();

			updateData = Conn.checkProjectsUpdate(groupedProjectIds);
			// Only entries flagged updateable are kept, by id; for example, if 4 and 7 come back
			// and only 7 is updateable, projids becomes [7].
			for (ProjectUpdateData upd : updateData)
				if (upd.isUpdateable())
					projids.add(upd.getId());

			return true;
		}
		catch (Exceptions.ApplicationException ae)
		{
			e = ae;
		}
		catch (Exception ex)
		{
			// Other exceptions are wrapped so that onPostExecute only has to check one error
			// field.
			e = new Exceptions.ApplicationException("Exception", ex);
		}
		return false;
	}

	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onPreExecute()
	{

	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		if (pd != null && pd.isShowing())
			pd.dismiss();
		// A failed check is not shown to the user; the flow goes on as if there were nothing to
		// update.
		if (e == null)
		{
			if (projids.size() > 0)
				contentUpdateQuestionDialog();
			else if (mPostExec != null)
				mPostExec.run();
		}
		else
		{
			if (mPostExec != null)
				mPostExec.run();
		}
	}

	private void contentUpdateQuestionDialog()
	{
		// The activity active at this moment replaces the one from the constructor, so the dialog
		// and the download task attach to whatever screen is showing when the check ends.
		mActivity = ApplicationContext.getInstance().getActiveActivity();

		final Dialog dialog = new Dialog(mActivity);
		// setting dialog properties
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must contain question_text, positive_btn and negative_btn, which are looked
		// up below.
		dialog.setContentView(R.layout.dialog_yesnoquestion);

		((TextView)dialog.findViewById(R.id.question_text)).setText(R.string.msg_content_update_question);

		/* Igen gomb */
		Button positiveButton = (Button)dialog.findViewById(R.id.positive_btn);
		positiveButton.setText(R.string.btn_yes);
		positiveButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Cleared before downloading so that ContentPackageProcessTask later takes its
				// full XML parse branch.
				ApplicationContext.setDatabaseUpToDate(false);
				// Passes the download task, the ids as an array, and two callbacks that each
				// dismiss the dialog and run the Runnable; doWithCheckNetDialog decides when each
				// is called.
				ApplicationContext.doWithCheckNetDialog(
						mActivity,
						new ContentUpdateDownload(mActivity, mPostExec),
						projids.toArray(new Integer[projids.size()]),
						new Callable<Void>() {
							@Override
							public Void call() throws Exception {
								dialog.dismiss();
								if (mPostExec != null)
									mPostExec.run();
								return null;
							}
						},
						new Callable<Void>() {
							@Override
							public Void call() throws Exception {
								dialog.dismiss();
								if (mPostExec != null)
									mPostExec.run();
								return null;
							}
						});
				// Dismisses the question dialog right after the handoff, whatever the network
				// check later decides.
				dialog.dismiss();
			}
		});

		/* Nem gomb */
		Button negativeButton = (Button)dialog.findViewById(R.id.negative_btn);
		negativeButton.setText(R.string.btn_no);
		negativeButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				if (mPostExec != null)
					mPostExec.run();
			}
		});
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Not cancelable, so the dialog can only be closed through one of its two buttons.
		dialog.setCancelable(false);
		dialog.show();
	}
}
