/*
 * Lets the user pick a map mode, "road" or "sat", from a spinner and check GPS categories in a
 * list, and hands both back as the result when Back is pressed. restoreState reads the project,
 * language, mode and category lists from the saved state after recreation, or else from the
 * launching Intent's extras, using the same keys that onSaveInstanceState writes. onCreate loads
 * the project's categories in that language, puts a "no category" entry with id 0 first, and
 * records each id in myMap as 1 if it was selected, else 0. The adapter gets that same map, and
 * selectedCategories reads the checked ids back from it for saving and for the result.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import hu.jalmetra.EContentViewer.Adapters.GMapsSettingsAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.EContentViewer.db.DAO.GpsCategoriesDAO;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class GMapsSettings extends ListActivity {
	
	
	private static final String TAG = "MapSettings";

	
	/**
	 * Filled by restoreState. mMode defaults to "road", mLang to the content language, and
	 * mProjectId to the default project.
	 */
	int mProjectId;
	String mLang;
	String mMode;
	ArrayList<GpsCategories> mGpsCategories;
	ArrayList<Integer> mSelectedCategories;
	boolean mSingle;
	
	//view components
	Spinner mSpinner;
	
	/**
	 * Maps each category id to 1 (checked) or 0; the adapter holds this same instance, and
	 * selectedCategories reads it back.
	 */
	private SparseIntArray myMap;
	
	ArrayList<Integer> defaultCategories;
	LinearLayout categoriesLayout;
	
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The incoming configuration's locale is replaced with the app's current locale before the
		// superclass applies it.
		newConfig.locale = ApplicationContext.getCurrentLocale();
		ApplicationContext.updateLanguage();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, ">>>> onCreate called");
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.mapsettings); 
	    boolean noStateToRestore = true;        
        //----------------------------------------------------------  
        // restore previous or new state  
        //----------------------------------------------------------  
        if (savedInstanceState != null) {  
            restoreState(savedInstanceState);  
            noStateToRestore = false;  
        }  
        // Extras are read only on a fresh start; after recreation, the saved state wins.
        if (noStateToRestore) {  
			Bundle extras = getIntent().getExtras(); 
			if (extras != null) {
				restoreState(extras);
			}
        }
	    
        categoriesLayout = (LinearLayout) findViewById(R.id.categories_layout);
        myMap = new SparseIntArray();
        
        mGpsCategories = GpsCategoriesDAO.getInstance(this).selectByProjectId(mProjectId, mLang);
        mGpsCategories.add(0, new GpsCategories(0, this.getString(R.string.gmaps_no_category), 0, 0, null, ""));
        
        
		
    	 for (GpsCategories category : mGpsCategories) {
    		 	// mSelectedCategories must be non-null here, so the bundle must carry
    		 	// "selected_categories". For example, selected [3] over ids 0, 3 and 5 gives {0:0,
    		 	// 3:1, 5:0}.
    		 	myMap.append(category.getGpsCategoryId(), mSelectedCategories.contains( category.getGpsCategoryId()) ? 1 : 0);
    	 }
    	 
    	mSpinner = (Spinner) findViewById(R.id.spinner1);
    	
    	mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {            
            	// Position 0 is satellite and 1 is road, matching the setSelection calls below;
            	// any other position leaves mMode as it was.
            	switch (position) {
                case 0:mMode = "sat";break;
                case 1:mMode = "road";break;

            }
                
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            	mMode = "road";
            }
        });
    	
    	if (mMode.equals("road")) mSpinner.setSelection(1);
    	else if (mMode.equals("sat")) mSpinner.setSelection(0);
    	 
    	setListAdapter(new GMapsSettingsAdapter(this, null, mGpsCategories, myMap, defaultCategories));
	    
	}


	@Override
	public void onBackPressed() {
		// The chosen mode and categories go back under the keys this screen reads them from.
		setResult(RESULT_OK, new Intent().putExtra("mode", mMode).putExtra("selected_categories", selectedCategories()));
		// Finishing here instead of calling super.onBackPressed returns RESULT_OK with the extras
		// set above.
		this.finish();
	}

	/** The ids the list has checked (value 1), each once. */
	private ArrayList<Integer> selectedCategories() {
		ArrayList<Integer> selected = new ArrayList<Integer>();
		// SparseIntArray keeps its keys sorted, so the result is ascending: {0:0, 3:1, 5:1} gives
		// [3, 5].
		for(int i = 0; i < myMap.size(); i++) {
			if(myMap.valueAt(i) == 1 && !selected.contains(myMap.keyAt(i)))
				selected.add(myMap.keyAt(i));
		}
		return selected;
	}



	protected void restoreState(Bundle savedInstanceState) {  
        Log.d(TAG, "restoreState");    
        if (savedInstanceState != null) {  
        	mProjectId = savedInstanceState.getInt("proj", ApplicationContext.getDefaultProject());
    		mLang = savedInstanceState.getString("lang");
    		mSingle= savedInstanceState.getBoolean("single");
    		if (Toolkit.isNullOrEmpty(mLang)) mLang=ApplicationContext.getContentLang();
    		mMode = savedInstanceState.getString("mode");	
    		if (Toolkit.isNullOrEmpty(mMode)) mMode = "road";
    		// Either list is null when the bundle lacks its key.
    		mSelectedCategories = savedInstanceState.getIntegerArrayList("selected_categories");
    		defaultCategories = savedInstanceState.getIntegerArrayList("default_categories");
    		
        }  
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		outState.putString("mode", mMode);
		outState.putInt("proj", mProjectId);
		outState.putBoolean("single", mSingle);
		outState.putString("lang", mLang);
		// The selection is taken from myMap, so checks changed in the list survive recreation,
		// rather than the ids first passed in.
		outState.putIntegerArrayList("selected_categories", selectedCategories());
		outState.putIntegerArrayList("default_categories", defaultCategories);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d(TAG,"onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onStart, once onCreate has already restored the same bundle, so it only
		// reassigns the fields; the list and spinner keep what onCreate built.
		restoreState(savedInstanceState);
	}
	
	
	    
}
