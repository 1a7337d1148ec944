/*
 * Tab screen for checking project content updates and audio files, and for downloading them. A
 * content tab is always added, while the media tab is added only when ProjectDAO reports collect
 * media. Buttons start AsyncTasks: CheckProjectsUpdateLoader fills the content list for
 * mProjectIds and shows the download buttons that match the results, CheckAudioFilesLoader fills
 * the media list, and DownloadAudioFilesLoader fetches and processes one project's audio zip. The
 * shared DownloadDialog pd is driven both directly by the tasks and by broadcasts with the action
 * "receiver", which ProgressReceiver handles only while the activity is resumed. The list sources
 * and adapters are static, so they are shared by every instance of the activity.
 */
package hu.jalmetra.rfmlib.Activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Adapters.ContentAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.ContentUpdateDownload;
import hu.jalmetra.EContentViewer.Exceptions.ApplicationException;
import hu.jalmetra.EContentViewer.db.Bean.AudioPackage;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.dialog.DownloadDialog;
import hu.jalmetra.rfmlib.Adapters.MyAudioAdapter;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;
import java.util.List;

public class MyProjectActivity extends TabActivity {

	private static final String TAG = "ProjectActivity";
	
	/**
	 * Set only by CheckProjectsUpdateLoader after a successful check; both download buttons read
	 * their checked items from it.
	 */
	private static ContentAdapter contentListAdapter;
	private static MyAudioAdapter mediaListAdapter;
	
	private ListView contentList;
	private TextView lblCounter;
	private View hrCounter;
	
	/**
	 * Written by doInBackground on a worker thread and read on the UI thread in onPostExecute.
	 */
	private static ArrayList<ProjectUpdateData> contentListSource;
	
	private static ArrayList<AudioPackage> mediaListSource;

	
	private LinearLayout ll1;
	private LinearLayout llDownloadUpdates;
	private LinearLayout llForceDownloadUpdates;
	private Button button2;
	
	private ListView mediaList;
	
	private TabHost mTabHost;
    private int mActiveTab;
    private String selectedTabTag;
    
    /**
     * Shared by the loaders and ProgressReceiver, so a title or message set by one stays until
     * another overwrites it.
     */
    public DownloadDialog pd;
    
    /**
     * Project ids sent to the update and audio checks; filled by restoreState from saved state,
     * the intent extras or the database, in that order.
     */
    private ArrayList<Integer> mProjectIds;
    
    /**
     * Registered in onResume and unregistered in onPause, so progress broadcasts sent while the
     * activity is paused are not received.
     */
    private ProgressReceiver receiver = new ProgressReceiver();
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.ml_project);
    
    	// Runs before the tabs are built so that mActiveTab is known when setCurrentTab is called
    	// below.
    	restoreState(savedInstanceState);
        
        ApplicationContext.getInstance().setActiveActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        pd = new DownloadDialog(this);
		pd.setDialogTitle(getString(R.string.update_found));
        
		mTabHost = getTabHost();
		// The first tab is created with its selection marker visible, because no tab change event
		// fires for the initial tab.
		setNewTab(mTabHost, "project_tab_content",
				R.string.lbl_content, R.drawable.ic_tab_content, R.id.elsotab,
				true);

		if (ProjectDAO.getInstance(MyProjectActivity.this).isThereAnyCollectMedia()) {
			setNewTab(mTabHost, "project_tab_media",
					R.string.lbl_mediafiles, R.drawable.project_tab_media,
					R.id.masodiktab, false);
		} else {
			// Without collect media, the media tab's content and its two labels are hidden instead
			// of being added as a tab.
			findViewById(R.id.masodiktab).setVisibility(View.GONE);
			((TextView) findViewById(R.id.textView9)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.textView10)).setVisibility(View.GONE);
		}

		findViewById(R.id.harmadiktab).setVisibility(View.GONE);

		// The listener is attached after the tabs exist; each change re-marks which indicator is
		// selected.
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				selectedTabTag = tabId;
				updateTabs();
			}
		});
		mTabHost.setCurrentTab(mActiveTab);


		button2 = (Button) findViewById(R.id.button2);
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		llDownloadUpdates = (LinearLayout) findViewById(R.id.ll_download_updates);
		llForceDownloadUpdates = (LinearLayout) findViewById(R.id.ll_force_download_updates);
		
		lblCounter = (TextView) findViewById(R.id.lblMediaCount);
		hrCounter = (View) findViewById(R.id.hrMediaCount); 
		// Guarded because findViewById returns null when the layout has no such view; the counter
		// stays empty and hidden until the audio list loads.
		if (lblCounter!=null)
			lblCounter.setText("");
		if (hrCounter!=null)
			hrCounter.setVisibility(View.GONE);

		
		mediaList = (ListView) findViewById(R.id.langList);
		mediaList.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
				
			}
		});
		
		contentList = (ListView) findViewById(R.id.contentList);
		contentList.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
				
			}
		});
		
		ll1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ApplicationContext.doWithNetOnly(MyProjectActivity.this, new CheckProjectsUpdateLoader());
			}
		});
		
		button2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ApplicationContext.doWithNetOnly(MyProjectActivity.this, new CheckAudioFilesLoader());
			}
		});
		
		llDownloadUpdates.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {			
				// The normal download takes only checked items that are updateable, and the forced
				// download below takes only those that are not. For example, with checked items id
				// 3 (updateable) and id 7 (not updateable), this button sends [3] and the force
				// button sends [7].
				List<ProjectUpdateData> selectedItems = contentListAdapter.getCheckedItems();
				List<Integer> selectedItemsInt = new ArrayList<Integer>();
				for (ProjectUpdateData pud: selectedItems)
					if (pud.isUpdateable()){
						selectedItemsInt.add(pud.getId());
                    }
						
				if (selectedItemsInt.size()>0) {
                    // The database is flagged as out of date before the download. The completion
                    // Runnable flags it up to date again and reruns the update check so the list
                    // reflects the new state.
                    ApplicationContext.setDatabaseUpToDate(false);
					ApplicationContext.doWithCheckNetDialog(MyProjectActivity.this,
							new ContentUpdateDownload(MyProjectActivity.this, new Runnable() {
                                @Override
                                public void run () {
                                    ApplicationContext.setDatabaseUpToDate(true);
                                    ApplicationContext.doWithNetOnly(MyProjectActivity.this, new CheckProjectsUpdateLoader());
                                }
                            }), selectedItemsInt.toArray(new Integer[selectedItemsInt.size()]));
                }
				else
					MyApplicationContext.showLittleMessage(MyProjectActivity.this, MyProjectActivity.this.getResources().getString(R.string.msg_no_item_selected));
			}
		});
		
		llForceDownloadUpdates.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<ProjectUpdateData> selectedItems = contentListAdapter.getCheckedItems();
				List<Integer> selectedItemsInt = new ArrayList<Integer>();
				for (ProjectUpdateData pud: selectedItems)
					if (!pud.isUpdateable())
						selectedItemsInt.add(pud.getId());
				
				if (selectedItemsInt.size()>0) {
                    ApplicationContext.setDatabaseUpToDate(false);
					// Same flow as the normal download, except for the item filter and the extra
					// true argument passed to ContentUpdateDownload.
					ApplicationContext.doWithCheckNetDialog(MyProjectActivity.this,
							new ContentUpdateDownload(MyProjectActivity.this, new Runnable() {
                                @Override
                                public void run () {
                                    ApplicationContext.setDatabaseUpToDate(true);
                                    ApplicationContext.doWithNetOnly(MyProjectActivity.this, new CheckProjectsUpdateLoader());
                                }
                            }, true), selectedItemsInt.toArray(new Integer[selectedItemsInt.size()]));
                }
				else
					MyApplicationContext.showLittleMessage(MyProjectActivity.this, MyProjectActivity.this.getResources().getString(R.string.msg_no_item_selected));
			}
		});
	}
    
    public void downloadAudioFileByParam (int ProjectId, String LanguageID)
    {
    	// The id is passed as a string because the task's parameters are a single String varargs;
    	// doInBackground parses it back with Integer.parseInt.
    	String[] param = new String[2];
    	param[0] = Integer.toString(ProjectId);
    	param[1] = LanguageID;
    	ApplicationContext.doWithCheckNetDialog(this, new DownloadAudioFilesLoader(), param);
    	
    }
    
    public void sendClose () {
    	// Sent through the application context with the action that ProgressReceiver listens for;
    	// it dismisses pd only while this activity is resumed.
    	Intent intent = new Intent("receiver");
    	intent.putExtra("close", true);
    	ApplicationContext.getAppContext().sendBroadcast(intent);
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    // Replaces the incoming locale with the app's current one before super, so a system
	    // configuration change does not switch the UI language.
	    newConfig.locale = ApplicationContext.getCurrentLocale();
	    ApplicationContext.updateLanguage();
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreState(savedInstanceState);
		ApplicationContext.updateLanguage();
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// These keys must match the ones read in restoreState.
    	outState.putIntegerArrayList("projectids", mProjectIds);
    	outState.putInt("activetab", mActiveTab);
    }
	
	public void refresh () {
		onRestart();
	}
	
	/**
	 * The active tab is reset to 0 and then taken from saved state. A saved value of 0 falls back
	 * to the intent's "activetab", so saved 0 with intent 1 gives tab 1. Project ids already
	 * present are kept when there is no saved state, and null falls back to the intent extras and
	 * then to the grouped ids from ProjectDAO.
	 */
	public void restoreState(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		mActiveTab = 0;
    	
        if (savedInstanceState != null) {
        	mProjectIds = savedInstanceState.getIntegerArrayList("projectids");
        	mActiveTab = savedInstanceState.getInt("activetab", 0);
        } 
        
        if ((mActiveTab == 0) && (extras != null)) {
        	mActiveTab = extras.getInt("activetab", 0);
        }
        
        if ((mProjectIds == null) && (extras != null)) {
        	mProjectIds = extras.getIntegerArrayList("projectids");
        }
        if ((mProjectIds == null)) {
        	mProjectIds = ProjectDAO.getInstance(this).getProjectIdsGrouped();
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.registerReceiver(receiver, new IntentFilter("receiver"));				
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        if (receiver!=null)
		    this.unregisterReceiver(receiver);				
	}
	
	private void setNewTab(TabHost tabHost, String tag, int titleId, int iconId,
			int contentid, boolean focus) {

		// The tag becomes the tab id that onTabChanged receives.
		TabHost.TabSpec mySpec = tabHost.newTabSpec(tag);
		mySpec.setIndicator(getTabIndicator(titleId, iconId, focus));
		mySpec.setContent(contentid);
		tabHost.addTab(mySpec);
	}

	private View getTabIndicator(int titleId, int iconId, boolean focus) {
		View view = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		ImageView iv = (ImageView) view.findViewById(R.id.iv);
		TextView tv = (TextView) view.findViewById(R.id.tv);

		iv.setImageResource(iconId);
		tv.setText(titleId);

		View selected = view.findViewById(R.id.selected);
		if (focus) {
			selected.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the marker's space, so the indicators do not shift
			// when the selection moves.
			selected.setVisibility(View.INVISIBLE);
		}
		return view;
	}
	
	private void updateTabs() {

		int count = getTabWidget().getChildCount();

		// Marks only the indicator at the current tab index as selected and clears every other
		// one.
		for (int i = 0; i < count; i++) {
			View selected = getTabWidget().getChildAt(i).findViewById(
					R.id.selected);
			if (i == mTabHost.getCurrentTab()) {
				selected.setVisibility(View.VISIBLE);
			} else {
				selected.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private class ProgressReceiver extends BroadcastReceiver {
	
		@Override
		public void onReceive(Context context, Intent intent) {
			
			int max = intent.getIntExtra("max", 0);
			int progress = intent.getIntExtra("progress", 0);
			String title = intent.getStringExtra("title");
			String message = intent.getStringExtra("message");
			boolean close = intent.getBooleanExtra("close", false);
			boolean increment = intent.getBooleanExtra("increment", false);
			boolean show = intent.getBooleanExtra("show", false);

			// Extras are applied only when present: a missing int reads as 0, so a max or progress
			// of 0 cannot be set through a broadcast.
			if (max!=0) {
				pd.setMax(max);
				Log.d("receiver", "max: " + max);
			}
			if (progress!=0) {
				Log.d("progress", Integer.toString(progress));
				pd.setProgress(progress);
			}
			if (title!=null) {
				pd.setDialogTitle(title);
				Log.d("receiver", "title: " + title);
			}
			if (message!=null) {
				pd.setMessage(message);
				Log.d("receiver", "message: " + message);
			}
			if (increment) {
				pd.setProgress(pd.getProgress()+1);
			}
			// Show is handled before close, so a broadcast that carries both shows the dialog and
			// then dismisses it.
			if (show) {
				pd.show();
			}
			if (close) {
				Log.d("progress dialog","close");
				pd.dismiss();
		    }
		}
	}
	
 	public class CheckProjectsUpdateLoader extends AsyncTask<Void, Integer, Boolean> {
		
		ApplicationException e = null;
		
		@Override
		protected void onPreExecute() {
			
			pd.setDialogTitle(getResources().getString(R.string.lbl_content_update));			
			pd.setMessage("");
			
			// ApplicationContext is marked not ready for the duration of the task and marked ready
			// again in onPostExecute.
			ApplicationContext.setReady(false);
		}
				
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Any failure is stored in e, with non-ApplicationException errors wrapped.
				// onPostExecute checks e rather than the returned Boolean.
				contentListSource = Conn.checkProjectsUpdate(mProjectIds);				
				return true;				
			} catch (ApplicationException e) {
                this.e = e;			
			} catch (Exception e1) {
      			this.e = new ApplicationException("Exception", e1);
      			e1.printStackTrace();
      		}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean param) {
			// Closes pd through a broadcast instead of calling dismiss directly.
			sendClose();
			ApplicationContext.setReady(true);
			if (this.e == null) {
				
				contentListAdapter = new ContentAdapter(MyProjectActivity.this, contentListSource);
				contentList.setAdapter(contentListAdapter);
				
				//enable update button
				llDownloadUpdates.setVisibility(View.GONE);
				llForceDownloadUpdates.setVisibility(View.GONE);
				
				// Counts updateable (c1) and non-updateable (c2) items to decide which buttons to
				// show. For example, two updateable items and one non-updateable item show both
				// buttons, while all updateable items show only the normal download.
				int c1=0;
				int c2=0;
				for (ProjectUpdateData pud: contentListSource) {
					if (pud.isUpdateable())
						c1++;
					else
						c2++;
				}
				if (c1>0)
					llDownloadUpdates.setVisibility(View.VISIBLE);
				if (c2>0)
					llForceDownloadUpdates.setVisibility(View.VISIBLE);
			
			} else {
				new AlertDialog.Builder(MyProjectActivity.this)
				  .setTitle(R.string.app_name)
				  .setMessage(String.format("%s\r\n%s", getString(R.string.err_download_content), this.e.getError()))
				  .setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int whichButton){
		            	 // Closing the error dialog finishes the whole activity.
		            	 finish();
		             }
				}).create().show();
				Log.e(TAG, this.e.toString());
			}		 
		}
	}     
	
    public class CheckAudioFilesLoader extends AsyncTask<Void, Integer, Boolean> {
		
		ApplicationException e = null;
		
		@Override
		protected void onPreExecute() {
		 	ApplicationContext.setReady(false);
			pd.setDialogTitle("");
			pd.setMessage("");
			
			contentListSource = null;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				mediaListSource = Conn.checkAudioFiles(mProjectIds);				
				return true;				
			} catch (ApplicationException e) {
	     		this.e = e;			
			} catch (Exception e1) {
	      	this.e = new ApplicationException("Exception", e1);
	      	e1.printStackTrace();
	      }
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean param) {
			// Unlike the update check, this task dismisses pd directly.
			pd.dismiss();
			ApplicationContext.setReady(true);
			
			// This local variable shadows the field of the same name and looks the view up again.
			TextView lblCounter = ((TextView) findViewById(R.id.lblMediaCount));
			
			if (this.e == null) {			
				
				mediaListAdapter = new MyAudioAdapter(MyProjectActivity.this, mediaListSource);
				mediaList.setAdapter(mediaListAdapter);						
				
				if (lblCounter!=null)
					lblCounter.setText(String.format(getString(R.string.lbl_list_item_count),mediaListAdapter.getCount()));
				if (hrCounter!=null)
					hrCounter.setVisibility(View.VISIBLE);
				
			} else {
				new AlertDialog.Builder(MyProjectActivity.this)
				  .setTitle(R.string.app_name)
				  .setMessage(String.format("%s\r\n%s", getString(R.string.err_download_audio), this.e.getError()))
				  .setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int whichButton){
		            	 finish();
		             }
				}).create().show();
				Log.e(TAG, this.e.toString());
			}
		}
	}
    
    private class DownloadAudioFilesLoader extends AsyncTask<String, Integer, Boolean> {
		
		ApplicationException e = null;
		
		@Override
		protected void onPreExecute() {
	    	ApplicationContext.setReady(false);
			
			pd.setDialogTitle(getString(R.string.lbl_mediafiles_downlaod));
			pd.setMessage(getString(R.string.msg_downloading));
			// Only this task shows pd itself before starting.
			pd.show();
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// The value passed to publishProgress is ignored; any call switches the message to
			// "processing" on the UI thread.
			pd.setMessage(getString(R.string.msg_processing));
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			String zipFile = null;
			try {
				int id = Integer.parseInt(params[0]);
				zipFile = Conn.downloadAudioFiles(id, params[1]);				
				if (zipFile!=null) {						
					// When the download returns no zip, nothing is processed and the task still
					// reports success.
					publishProgress(0);
					ApplicationContext.getContentParser().processAudioZip(zipFile, id, MyProjectActivity.this);					
				}			
				return true;				
			} catch (ApplicationException e) {
	     		this.e = e;			
			} catch (Exception e1) {
	      		this.e = new ApplicationException("Exception", e1);
	      		e1.printStackTrace();
	       	}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean param) {

		  	ApplicationContext.setReady(true);
		  	// Language resources are refreshed after processing, on both the success and the error
		  	// path.
		  	ApplicationContext.updateLanguage();
		  	if (this.e != null) {
				new AlertDialog.Builder(MyProjectActivity.this)
				  .setTitle(R.string.app_name)
				  .setMessage(R.string.err_download_audio)
				  .setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog,
		                   int whichButton){
		            	 finish();
		             }
				}).create().show();
				Log.e(TAG, this.e.toString());
				this.e.printStackTrace();
				return;		
			}
			Log.d(TAG, "mediaListAdapter dataset changed...");
			// Redraws the existing media list with the processed audio data.
			mediaListAdapter.notifyDataSetChanged();
		}
	}








}
