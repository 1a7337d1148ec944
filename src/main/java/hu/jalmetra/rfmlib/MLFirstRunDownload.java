/*
 * Runs the first-start download as an AsyncTask while sending status text through Conn.
 * onPreExecute sets the title and a message chosen by whether more than one content language
 * exists, and marks the application not ready. doInBackground downloads application data, stores
 * the default project's help page and id, refreshes the language and makes sure the events tables
 * exist. onPostExecute either closes the Conn display and calls the listener, or shows a dialog
 * whose close button finishes the Activity, so the context must be an Activity.
 */
package hu.jalmetra.rfmlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.NewFirstRunDownload;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class MLFirstRunDownload extends AsyncTask<Void, Integer, Boolean> {

	
	ArrayList<String> mZipList;
	ArrayList<Integer> mProjIds;
	Context context;
	public MLFirstRunDownload(Context context){
		this.context = context;
	}
	static final String TAG = NewFirstRunDownload.class.getName();
	
 	private DownloadFinishedListener downloadFinishedListener;
	
	/**
	 * Optional; when none is set, a successful run only calls Conn.sendClose.
	 */
	public void setDownloadFinishedListener(DownloadFinishedListener listener){
		this.downloadFinishedListener = listener;
	}
	
	Exceptions.ApplicationException e = null;

	@Override
	protected void onPreExecute() {
			mZipList = new ArrayList<String>();
			mProjIds = new ArrayList<Integer>();
			ApplicationContext.updateLanguage();
			Conn.sendTitle(context.getString(R.string.msg_firstrun_wait));
			if(ApplicationContext.getAvailableContentLang().size()>1)
				Conn.sendMessage(context.getString(R.string.msg_firststart));
			else
				Conn.sendMessage(context.getString(R.string.msg_firststart_onelang));
			ApplicationContext.setReady(false);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// Any exception from here on makes the task return false, which leads to the
			// download-error dialog.
			ApplicationContext.getInstance().downloadApplicationData(false);
			
			Project defaultProj = ProjectDAO.getInstance(context).selectByIdNoLang(ProjectDAO.getInstance(context).getDefaultProject());
			// When no default project is found, the default help page and project are left
			// unchanged.
			if(defaultProj!=null){
				ApplicationContext.setDefaultHelp(defaultProj.getHelp_page());
				ApplicationContext.setDefaultProject(defaultProj.getId());
			}
			ApplicationContext.updateLanguage();
			
			// Runs last, so the tables are created only after the download succeeded; its own
			// failures are caught inside and do not make the run fail.
			createNewTablesIfNeeded();
						
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if(e!=null){
			AlertDialog.Builder builder = new AlertDialog.Builder(context)
			
			.setMessage(String.format("%s\r\n%s",context.getString(R.string.err_unknown),e.getError())).setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					((Activity)context).finish();
				}
			});
			
			AlertDialog alert = builder.create();
    		alert.show();
		}else if (success) {

			Conn.sendClose();
			if(context!=null){
				if(downloadFinishedListener != null)
					downloadFinishedListener.onDownloadFinished();
				
			}else{
				new AlertDialog.Builder(context)
					.setTitle(R.string.app_name)
		    		.setMessage(R.string.err_download_content)
		    		.setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							((Activity)context).finish();
						}
					}).create().show();
			}
			
		}else{
			AlertDialog alert = new AlertDialog.Builder(context)
	    		.setMessage(R.string.err_download_content)
	    		.setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((Activity)context).finish();
					}
				}).create();
			// Any exception from showing the alert is swallowed, so the task ends without a crash.
			try{
    		alert.show();
			}catch(Exception ex){}
		}
		
	}
	
	
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		ApplicationContext.updateLanguage();
		if(ApplicationContext.getAvailableContentLang().size()>1)
			Conn.sendMessage(context.getString(R.string.msg_firststart) + "\n"+ context.getString(R.string.msg_downloading));
		else
			Conn.sendMessage(context.getString(R.string.msg_firststart_onelang) + "\n" + context.getString(R.string.msg_downloading));
	}
	
	
	/**
	 * Opens the shared database handler and creates the events tables if they are missing;
	 * exceptions are only printed.
	 */
	private void createNewTablesIfNeeded(){
		try{
			DatabaseHandler.getInstance(context).open().createEventsTablesIfNeeded();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Callback that lets the caller continue once the first-run download has succeeded.
	 */
	public interface DownloadFinishedListener{
		public void onDownloadFinished();
	}

}
