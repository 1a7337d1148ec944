/*
 * Shows a tabbed screen for checking and downloading content and audio updates for a list of
 * project ids. The ids come from saved state first, then intent extras, then the database. Each
 * update check runs as an AsyncTask that fills a static list source and then, on the UI thread,
 * builds an adapter and shows or hides the download rows. A content download chains into an events
 * download, then a sights download, then a new update check. Progress arrives as broadcasts with
 * action "receiver", which drive the shared DownloadDialog while the screen is resumed.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Adapters.AudioAdapter;
import hu.jalmetra.EContentViewer.Adapters.ContentAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.ContentUpdateDownload;
import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownload;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.AudioPackage;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.DownloadDialog;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.rfmlib.AsyncTasks.SightsDownload;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;

public class ML_ProjectActivity extends TabActivity{

	private static final String TAG = "ProjectActivity";
	private TabHost mTabHost;
	
	private ArrayList<Integer> mProjectIds;
	private int mActiveTab;
	
	/**
	 * Static, so the latest check results and adapters belong to the class rather than one
	 * instance; each loader overwrites its source in doInBackground and rebuilds its adapter in
	 * onPostExecute.
	 */
	private static ArrayList<AudioPackage> mediaListSource;
	private static ArrayList<ProjectUpdateData> contentListSource;
	
	private static AudioAdapter mediaListAdapter;
	private static ContentAdapter contentListAdapter;
	
	private ListView mediaList;
	private ListView contentList;
	
	private Button button2; // hangok
	private LinearLayout ll1;
	private LinearLayout llDownloadUpdates;
    private LinearLayout llForceDownloadUpdates;
	
	private TextView lblCounter;
	private View hrCounter;
	
	/**
	 * Tag of the last tab switched to, written only by the tab-change listener.
	 */
	private String selectedTabTag;
	
	/**
	 * Registered in onResume and unregistered in onPause, so dialog updates are applied only while
	 * the screen is in the foreground.
	 */
	private ProgressReceiver receiver = new ProgressReceiver();
	
	/**
	 * Shared progress dialog: the loaders set its title and message, and ProgressReceiver sets its
	 * range, progress and visibility.
	 */
	public DownloadDialog pd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ml_project);
		
		// Must run before the tabs are built, because mActiveTab selects the starting tab below
		// and mProjectIds is what both loaders query.
		restoreState(savedInstanceState);
		
		ApplicationContext.getInstance().setActiveActivity(this);
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		pd = new DownloadDialog(this);
		pd.setDialogTitle(getString(R.string.update_found));
		
		mTabHost = getTabHost();
        setNewTab(mTabHost, "project_tab_content", R.string.lbl_content, R.drawable.ic_tab_content,R.id.elsotab,true);
        
        // The media tab is added only when the database reports collect media; otherwise its
        // content view and two labels are hidden and the host holds only the content tab.
        if(ProjectDAO.getInstance(this).isThereAnyCollectMedia()) {
        	setNewTab(mTabHost, "project_tab_media", R.string.lbl_mediafiles, R.drawable.project_tab_media,R.id.masodiktab,false);
        } else {
        	findViewById(R.id.masodiktab).setVisibility(View.GONE);
        	((TextView)findViewById(R.id.textView9)).setVisibility(View.GONE);
        	((TextView)findViewById(R.id.textView10)).setVisibility(View.GONE);
        }
        // The third tab's content is never used on this screen, so it is always hidden.
        findViewById(R.id.harmadiktab).setVisibility(View.GONE);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

			@Override
			public void onTabChanged(String tabId) {
				selectedTabTag = tabId;
				updateTabs();
			}
	        
		});
        // Set after the listener is attached, so when mActiveTab differs from the current tab the
        // listener fires and the selection markers are redrawn.
        mTabHost.setCurrentTab(mActiveTab);
        
        button2 = (Button)findViewById(R.id.button2);
        ll1 = (LinearLayout)findViewById(R.id.ll1);
        
        llDownloadUpdates = (LinearLayout)findViewById(R.id.ll_download_updates);
        llForceDownloadUpdates = (LinearLayout)findViewById(R.id.ll_force_download_updates);
        
        lblCounter = (TextView) findViewById(R.id.lblMediaCount);
        hrCounter = (View) findViewById(R.id.hrMediaCount);
        // The counter views may be absent from the layout, hence the null checks; the counter
        // stays empty and hidden until an audio check succeeds.
        if(lblCounter != null) {
        	lblCounter.setText("");
        }
        if(hrCounter != null) {
        	hrCounter.setVisibility(View.GONE);
        }
        
        mediaList = (ListView)findViewById(R.id.langList);
        mediaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position,
    				long id) {
    		}

    	});
        
        contentList = (ListView) findViewById(R.id.contentList);
        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position,
    				long id) {
    		}

    	});
        
        ll1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplicationContext.doWithNetOnly(ML_ProjectActivity.this, new CheckProjectsUpdateLoader(), new Void[]{});
			}
        });
        
        button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplicationContext.doWithNetOnly(ML_ProjectActivity.this, new CheckAudioFilesLoader(), new Void[]{});
			}
        });
        
        llDownloadUpdates.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only checked rows that are updateable are sent here; checked rows that are not
				// are sent by the force button below. For example, checked ids 4 (updateable) and
				// 7 (not) send [4] here and [7] there.
				ArrayList<ProjectUpdateData> checkedItems = contentListAdapter.getCheckedItems();
				ArrayList<Integer> checkedItemIds = new ArrayList<Integer>();
				for(ProjectUpdateData item: checkedItems) {
					if(item.isUpdateable())
						checkedItemIds.add(item.getId());
				}
				if(checkedItemIds.size() > 0) {
					// Marks the database stale before downloading; refreshData's chain sets it
					// back to true only after the sights download finishes.
					ApplicationContext.setDatabaseUpToDate(false);
					ApplicationContext.doWithCheckNetDialog(ML_ProjectActivity.this, new ContentUpdateDownload(ML_ProjectActivity.this, new Runnable() {
						@Override
						public void run() {
							refreshData();
						}
					}), checkedItemIds.toArray(new Integer[checkedItemIds.size()]));
				} else {
					MyApplicationContext.showLittleMessage(ML_ProjectActivity.this, getResources().getString(R.string.msg_no_item_selected));
				}
			}
		});
        
        llForceDownloadUpdates.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the handler above for non-updateable rows: it passes true to
				// ContentUpdateDownload and, when done, marks the database current and reruns the
				// update check directly, without the events and sights downloads.
				ArrayList<ProjectUpdateData> checkedItems = contentListAdapter.getCheckedItems();
				ArrayList<Integer> checkedItemIds = new ArrayList<Integer>();
				for(ProjectUpdateData item: checkedItems) {
					if(!item.isUpdateable())
						checkedItemIds.add(item.getId());
				}
				if(checkedItemIds.size() > 0) {
					ApplicationContext.setDatabaseUpToDate(false);
					ApplicationContext.doWithCheckNetDialog(ML_ProjectActivity.this, new ContentUpdateDownload(ML_ProjectActivity.this, new Runnable() {
						@Override
						public void run() {
							ApplicationContext.setDatabaseUpToDate(true);
							ApplicationContext.doWithNetOnly(ML_ProjectActivity.this, new CheckProjectsUpdateLoader(), new Void[]{});
						}
					}, true), checkedItemIds.toArray(new Integer[checkedItemIds.size()]));
				} else {
					MyApplicationContext.showLittleMessage(ML_ProjectActivity.this, getResources().getString(R.string.msg_no_item_selected));
				}
			}
		});
        
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Puts the app's chosen locale onto the new configuration before the framework applies it,
		// so the framework sees that locale instead of the one in newConfig.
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
		// These keys must match the ones restoreState reads.
		outState.putIntegerArrayList("projectids", mProjectIds);
		outState.putInt("activetab", mActiveTab);
	}
	
	public void refresh(){
		this.onRestart();
	}

	/**
	 * Resolves state by priority: saved bundle, then intent extras, then all grouped project ids
	 * from ProjectDAO. A saved tab of 0 cannot be told apart from none, so the extra wins then:
	 * saved 0 with extra 1 gives tab 1, while saved 1 with extra 0 stays 1.
	 */
	public void restoreState(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		mActiveTab = 0;
		if(savedInstanceState != null) {
			mProjectIds = savedInstanceState.getIntegerArrayList("projectids");
			mActiveTab = savedInstanceState.getInt("activetab", 0);
		}
		if(mActiveTab == 0 && extras != null) {
			mActiveTab = extras.getInt("activetab", 0);
		}
		if(mProjectIds == null && extras != null) {
			mProjectIds = extras.getIntegerArrayList("projectids");
		}
		if(mProjectIds == null) {
			mProjectIds = ProjectDAO.getInstance(this).getProjectIdsGrouped();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The action string must match the one used by whatever sends the progress broadcasts.
		this.registerReceiver(receiver, new IntentFilter("receiver"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(this.receiver != null) {
        	this.unregisterReceiver(this.receiver);
        }
	}

	private void setNewTab(TabHost tabHost, String tag, int intLabel, int resIcon, int contentId, boolean isSelected){
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(getTabIndicator(intLabel, resIcon, isSelected));
        tabSpec.setContent(contentId);
        tabHost.addTab(tabSpec);
    }
	
	/**
	 * Inflates one tab header; its R.id.selected view is the marker updateTabs toggles, and
	 * INVISIBLE rather than GONE keeps the header size the same either way.
	 */
	private View getTabIndicator(int intLabel, int resIcon, boolean isSelected){

        View view = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv);
        TextView tvTxt = (TextView) view.findViewById(R.id.tv);
        imageView.setImageResource(resIcon);
        tvTxt.setText(intLabel);

        View selTab = view.findViewById(R.id.selected);
        if(isSelected)
            selTab.setVisibility(View.VISIBLE);
        else
            selTab.setVisibility(View.INVISIBLE);
        return view;
    }
	
	/**
     * Sets the selected/unselected marker of the tabs.
     */
    private void updateTabs(){
    	// Child index i of the tab widget is taken to be tab index i, so the markers follow the
    	// order tabs were added in onCreate.
    	int count = getTabWidget().getChildCount();

        for (int i = 0; i < count; i++){
        	View view = getTabWidget().getChildAt(i).findViewById(R.id.selected);
            if (i == mTabHost.getCurrentTab()){
                view.setVisibility(View.VISIBLE);
            }
            else{
                view.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * Fetches update data for mProjectIds off the UI thread. A failure is stored in e instead of
     * being thrown, so onPostExecute on the UI thread can report it; e, not the Boolean result,
     * decides which branch runs.
     */
    public class CheckProjectsUpdateLoader extends AsyncTask<Void, Integer, Boolean>{
		Exceptions.ApplicationException e = null;
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				contentListSource = Conn.checkProjectsUpdate(mProjectIds);					
				return true;
			} catch (Exceptions.ApplicationException e) {
				this.e = e;
			} catch (Exception e) {
				// Wraps any other exception so the error branch can always call getError().
				this.e = new Exceptions.ApplicationException("Exception", e);
				e.printStackTrace();
			}
			return false;
	    }

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs whatever the outcome, and setReady(true) undoes the setReady(false) from
			// onPreExecute.
			Conn.sendClose();
			ApplicationContext.setReady(true);
			if(this.e == null) {
				contentListAdapter = new ContentAdapter(ML_ProjectActivity.this, contentListSource);
				contentList.setAdapter(contentListAdapter);
				
				// Both rows start hidden and each is shown only if it has items: 3 updateable and
				// 1 non-updateable shows both, an empty list shows neither.
				llDownloadUpdates.setVisibility(View.GONE);
				llForceDownloadUpdates.setVisibility(View.GONE);
				
				int itemsToReload = 0; //az elso tablahoz tartozo
				int itemsToForceReload = 0; // a masodik tablahoz tartozo
				for(ProjectUpdateData item: contentListSource) {
					if(item.isUpdateable())
						itemsToReload++;
					else
						itemsToForceReload++;
				}
				if(itemsToReload > 0)
					llDownloadUpdates.setVisibility(View.VISIBLE);
				if(itemsToForceReload > 0)
					llForceDownloadUpdates.setVisibility(View.VISIBLE);
			} else {
				// On failure the only button closes the dialog and finishes the activity.
				AlertDialog.Builder alertDlg = new AlertDialog.Builder(ML_ProjectActivity.this);
				alertDlg.setTitle(R.string.app_name)
				    .setMessage(String.format("%s\r\n%s", getString(R.string.err_download_content), this.e.getError()))
				    .setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ML_ProjectActivity.this.finish();
							return;
						}
					}).create().show();
				Log.e(TAG, this.e.toString());
			}
		}

		@Override
		protected void onPreExecute() {
			pd.setDialogTitle(ML_ProjectActivity.this.getResources().getString(R.string.lbl_content_update));
			pd.setMessage("");
			ApplicationContext.setReady(false);
		}
    }

    /**
     * Same error-handling pattern as CheckProjectsUpdateLoader, but it fills mediaListSource and
     * reports the item count in the media counter.
     */
    public class CheckAudioFilesLoader extends AsyncTask<Void, Integer, Boolean>{
		Exceptions.ApplicationException e = null;
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				mediaListSource = Conn.checkAudioFiles(mProjectIds);					
				return true;
			} catch (Exceptions.ApplicationException e) {
				this.e = e;
			} catch (Exception e) {
				this.e = new Exceptions.ApplicationException("Exception", e);
				e.printStackTrace();
			}
			return false;
	    }

		@Override
		protected void onPostExecute(Boolean result) {
			pd.dismiss();
			ApplicationContext.setReady(true);
			TextView lblCount = (TextView) findViewById(R.id.lblMediaCount);
			if(this.e == null) {
				mediaListAdapter = new AudioAdapter(ML_ProjectActivity.this, mediaListSource);
				mediaList.setAdapter(mediaListAdapter);
				if(lblCount != null)
					lblCount.setText(String.format(getString(R.string.lbl_list_item_count), mediaListAdapter.getCount()));
				if(hrCounter != null)
		        	hrCounter.setVisibility(View.VISIBLE);
			} else {
				AlertDialog.Builder alertDlg = new AlertDialog.Builder(ML_ProjectActivity.this);
				alertDlg.setTitle(R.string.app_name)
				    .setMessage(String.format("%s\r\n%s", getString(R.string.err_download_audio), this.e.getError()))
				    .setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ML_ProjectActivity.this.finish();
							return;
						}
					}).create().show();
				Log.e(TAG, this.e.toString());
			}
		}

		@Override
		protected void onPreExecute() {
			ApplicationContext.setReady(false);
			pd.setDialogTitle("");
			pd.setMessage("");
			contentListSource = null;
		}
    }
    
    /**
     * Applies the extras of each broadcast to pd in a fixed order: range, absolute progress,
     * title, message, increment, show, close. A zero int or false flag counts as absent, so
     * {progress: 5, increment: true} ends at 6, and a progress of 0 is never applied.
     */
    private class ProgressReceiver extends BroadcastReceiver{

    	@Override
    	public void onReceive(Context context, Intent intent) {
    		int max = intent.getIntExtra("max", 0);
    		int progress = intent.getIntExtra("progress", 0);
    		String title = intent.getStringExtra("title");
    		String message = intent.getStringExtra("message");
    		boolean close = intent.getBooleanExtra("close", false);
    		boolean increment = intent.getBooleanExtra("increment", false);
    		boolean show = intent.getBooleanExtra("show", false);
    		
    		if(max != 0) {
    			pd.setMax(max);
    			Log.d("receiver", "max: " + max);
    		}

    		if(progress != 0) {
    			Log.d("progress", Integer.toString(progress));
    			pd.setProgress(progress);
    		}
    		
    		if(title != null) {
    			pd.setDialogTitle(title);
    			Log.d("receiver", "title: " + title);
    		}
    		
    		if(message != null) {
    			pd.setMessage(message);
    			Log.d("receiver", "message: " + message);
    		}
    		
    		if(increment == true) {
    			pd.setProgress(pd.getProgress() +1);
    		}
    		
    		if(show == true)
    			pd.show();
    		
    		// Close is checked last, so a broadcast carrying both show and close leaves the dialog
    		// dismissed.
    		if(close == true) {
    			Log.d("progress dialog", "close");
    			pd.dismiss();
    		}
    	}
    	
    }
    
    /**
     * Runs after a content download: makes sure the sights tables exist, downloads events, then in
     * onFinish downloads sights changed since the last sight update stored in Prefs, and finally
     * marks the database current and reruns the update check. Table-creation errors are only
     * printed, so the chain goes on.
     */
    private void refreshData() {
    	try {
    		DatabaseHandler.getInstance(this).open().createSightsTablesIfNeeded();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		new EventsDownloadDialog(this);
		Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_events));
		Conn.sendTitle(getString(R.string.events));
		NativeEventsDownload eventsDownload = new NativeEventsDownload(this){
			@Override
			public void onFinish() {
				try {
		    		// Repeated before the sights download.
		    		DatabaseHandler.getInstance(ML_ProjectActivity.this).open().createSightsTablesIfNeeded();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				new EventsDownloadDialog(ML_ProjectActivity.this);
				Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_sights));
				Conn.sendTitle(getString(R.string.sights));
				String lastUpdate = Toolkit.dateStringFromLong(Prefs.getLastSightUpdate(
						ML_ProjectActivity.this), null);
				SightsDownload sights = new SightsDownload(ML_ProjectActivity.this, lastUpdate) {
					@Override
					public void onFinish() {
						ApplicationContext.setDatabaseUpToDate(true);
						ApplicationContext.doWithNetOnly(ML_ProjectActivity.this, new CheckProjectsUpdateLoader(), new Void[]{});
					}
					
				};
				sights.execute();
			}
		};
		eventsDownload.execute();
    }
}
