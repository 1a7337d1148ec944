/*
 * Shows a list of GPS categories for the current project and language, with a placeholder "no
 * category" entry at the top, and returns the ids the user left selected. Project, language, POI
 * mode and the selected and default ids come from the saved state on re-creation, or from the
 * launching intent's extras otherwise. Selection is held in the static myMap, keyed by category id
 * with value 1 for selected and 0 for not. That map is handed to the list adapter and read back
 * both when saving state and when the user presses back.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;

import hu.jalmetra.EContentViewer.Adapters.GMapsSettingsAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.EContentViewer.db.DAO.GpsCategoriesDAO;
import hu.jalmetra.rfmlib.Activity.MyLeafletMapActivity;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class LeafletMapSettings extends ListActivity {
	private static final String TAG = "LeafletMapSettings";
	String mLang;
	int mProjectId;
	String poiMode;
	
	ArrayList<GpsCategories> mGpsCategories;
	ArrayList<Integer> mSelectedCategories;
	ArrayList<Integer> mDefaultCategories;

	/**
	 * Static, so one map is shared by every instance of this activity; each onCreate replaces it.
	 */
	private static SparseIntArray myMap;

	
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Puts the app's chosen locale on the new configuration before super runs, so a device
		// configuration change does not switch the displayed language.
		newConfig.locale = ApplicationContext.getCurrentLocale();
		ApplicationContext.updateLanguage();
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, ">>>> onCreate called");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaflet_map_settings);
		
		boolean createdFromScratch = true;
        if (savedInstanceState != null) {
            Log.d(TAG, "savedInstanceState != null");
        	createdFromScratch = false;
        	restoreState(savedInstanceState);
        }
        if (createdFromScratch) {
        	Log.d(TAG, "Bundle bundle = this.getIntent().getExtras();");
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
            	restoreState(bundle);
            }
        }

		// Rebuilt before the categories are listed, so entries from an earlier instance do not
		// carry over.
		myMap = new SparseIntArray();
		// Project 32 lists its categories ordered by name
		if(ApplicationContext.getDefaultProject() == 32)
			mGpsCategories = GpsCategoriesDAO.getInstance(this).selectByProjectIdOrderedByName(mProjectId, mLang);
		else
			 mGpsCategories = GpsCategoriesDAO.getInstance(this).selectByProjectIdWithoutWalkItems(mProjectId, mLang);

		// Adding a fake category with id 0 at the top of the list
		mGpsCategories.add(0, new GpsCategories(0, getString(R.string.gmaps_no_category), 0, 0, null, ""));

		for(GpsCategories cat : mGpsCategories) {
			// Marks a category 1 when its id is in the incoming selected list. Placeholder id 0 is
			// only marked if 0 itself is in that list.
			myMap.append(cat.getGpsCategoryId(), mSelectedCategories.contains(cat.getGpsCategoryId()) ? 1 : 0);
		}
		setListAdapter(new GMapsSettingsAdapter(this, null, mGpsCategories, myMap, mDefaultCategories));
	}
	
    @Override
	public void onBackPressed() {
    	Intent intent = new Intent(this, MyLeafletMapActivity.class);

    	mSelectedCategories = new ArrayList<Integer>();

    	// Collects keys whose value is 1 in ascending key order; for example {0:0, 5:1, 7:1} gives
    	// [5, 7].
    	for(int i = 0; i < myMap.size() ; i++) {
    		if(myMap.valueAt(i) == 1 && !mSelectedCategories.contains(myMap.keyAt(i))) {
    			mSelectedCategories.add(myMap.keyAt(i));
    		}
    	}

    	// The selected ids and the unchanged POI mode go back as the result under the same extra
    	// names this activity reads.
    	intent.putExtra("selected_categories", mSelectedCategories);
    	intent.putExtra("poiMode", poiMode);

    	setResult(RESULT_OK, intent);

	    finish();
	}
	
    protected void restoreState(Bundle savedState) {
        if (savedState != null) {
            Log.d(TAG, "restoreState");
            // Falls back to the application's default project when "proj" is absent.
            mProjectId = savedState.getInt("proj", ApplicationContext.getDefaultProject()); 
            
            mLang = savedState.getString("lang");
            if(Toolkit.isNullOrEmpty(mLang))
            	mLang = ApplicationContext.getContentLang();
            
            poiMode = savedState.getString("poiMode");
            if(Toolkit.isNullOrEmpty(poiMode))
            	poiMode = "default";
            
            // Either list is null when its key is absent.
            mSelectedCategories = savedState.getIntegerArrayList("selected_categories");
            mDefaultCategories = savedState.getIntegerArrayList("default_categories"); 
        }
    }   

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putInt("proj", this.mProjectId);
		bundle.putString("lang", this.mLang); 
		for(int i = 0; i < mSelectedCategories.size(); i++) {
        	Log.d(TAG, "mSelectedCategories " + String.valueOf(mSelectedCategories.get(i)));
        }
        // The saved list is rebuilt from myMap, so it holds the current checked state rather than
        // the list the activity was started with.
        ArrayList<Integer> selected = new ArrayList<Integer>();
        for(int i = 0; i < myMap.size(); i++) {
        	if(myMap.valueAt(i) == 1 && !selected.contains(myMap.keyAt(i))) {
        		selected.add(myMap.keyAt(i));
        	}
        }
        bundle.putIntegerArrayList("selected_categories", selected);
        bundle.putIntegerArrayList("default_categories", mDefaultCategories);
		bundle.putString("poiMode", poiMode);
		
	}	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d(TAG,"onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        // Fields are reassigned after onCreate, but myMap is not rebuilt here, so the list built
        // in onCreate stays as it is.
        restoreState(savedInstanceState);
	}

}
