/*
 * Shows and saves the app's user settings. onCreate binds the views and fills the app-language and
 * content-language spinners from ApplicationContext. It hides the language, calendar, media, RSS
 * and font-size sections when they have nothing to offer, and wires the buttons. Spinner choices
 * are kept in myLocale and lang until the back button is pressed. onBackPressed then writes them
 * and the checkbox states back to ApplicationContext. The font-size buttons write to
 * ApplicationContext at once, so oldFontSize, captured in onCreate, is the baseline used later to
 * detect a change.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.Adapters.KeyValueAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.rfmlib.Activity.MyProjectActivity;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class Settings extends Activity {
    protected static final String TAG = "Settings";
    /**
     * App language picked by the user. The spinner listener sets it, or, with a single language,
     * the only entry does. onBackPressed compares it to the current locale.
     */
    Locale myLocale;
    /**
     * Content language picked in the spinner. It stays empty when the spinner is hidden, which is
     * harmless because onBackPressed only saves it when more than one content language is
     * available.
     */
    String lang = "";

    // View-k UI komponensei - Spinnerek, Checkboxok	
    Spinner mContentLangSpinner;
    Spinner mAppLangSpinner;
    Button deleteOldEvents;
    Button btnCheckUpdates;
    Button btnCheckMediafiles;
    Button btnRegisterGCM;
    Button btnUnregisterGCM;
    Button btnDownloadPictures;
    View partCalendar;
    View partMedia;
    View partRss;
    CheckBox cbAutoUpdate;
    CheckBox cbAutoremoveOldEvents;
    CheckBox cbYesForMobileData;
    CheckBox cbShowRss;
    ArrayList<PushChannel> savedChannels;
    AsyncTask<Void, Void, Void> mRegisterTask;

    /**
     * Replaced in onCreate by the available content languages. Its size decides whether a changed
     * content language is saved.
     */
    Hashtable<String, String> mContentLangData = new Hashtable<String, String>();
    KeyValueAdapter mContentLangAdapter;
    
    Hashtable<String, String> mAppLangData = new Hashtable<String, String>();
    KeyValueAdapter mAppLangAdapter;
    
    /**
     * Font size when the screen opened. It is needed because the +/- buttons store the new size
     * immediately.
     */
    int oldFontSize;

	@Override
    public void onBackPressed() {
		boolean hasChanges = false;
		
		// The buttons have already stored the new size, so only a difference from the baseline
		// counts: opened at 100, pressed + twice gives 120, which is not 100, so the change is
		// reported.
		if (oldFontSize != ApplicationContext.getInstance().getFontSize()) {
			hasChanges = true;
		}
		
		/* Ha a beállított nyelv nem egyezik meg a korábbi beállítással és van 
		 * választási lehetőség, akkor mentjük az új nyelvet */
		if (!ApplicationContext.getContentLang().equals(lang) && mContentLangData.size() > 1) {  
			ApplicationContext.setContentLang(lang);
			hasChanges = true;
		}
		
		/* Ha a kiválasztott alkalmazás nyelv nem egyezik meg a korábbi beállítással és van 
		 * választási lehetőség, akkor mentjük az új nyelvet */
		if (!ApplicationContext.getCurrentLocale().getLanguage().equals(myLocale.getLanguage()) && mAppLangData.size() > 1) {
			// Only the language code of the chosen Locale is stored.
			ApplicationContext.setAppLang(myLocale.getLanguage());
			hasChanges = true;
		}
		
		// The RSS flag is written only when it differs from the stored value, and it then counts
		// as a change.
		if (ApplicationContext.isShowRss() != cbShowRss.isChecked()) {
			ApplicationContext.setShowRss(cbShowRss.isChecked());
			hasChanges = true;
		}

		// These three flags are saved every time and never affect the result code.
		ApplicationContext.setAutoUpdateCheck(cbAutoUpdate.isChecked());
		ApplicationContext.setAutoRemoveOldEvents(cbAutoremoveOldEvents.isChecked());
		ApplicationContext.setUseMobileData(cbYesForMobileData.isChecked());
		
		/* Végül, visszatérünk az előző activity-re. */
		if (hasChanges) {
			// The result code tells the calling activity whether any of the four tracked settings
			// (font size, content language, app language, RSS) changed.
			setResult(RESULT_OK);
		}
		else {
			setResult(RESULT_CANCELED);
		}
		finish();
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Puts the app's own locale into the new configuration before the superclass applies it,
		// so a configuration change keeps the app language rather than the device language.
		newConfig.locale = ApplicationContext.getCurrentLocale();
		ApplicationContext.updateLanguage();
        super.onConfigurationChanged(newConfig);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        // Language is updated before the layout is inflated.
        ApplicationContext.updateLanguage();
        setContentView(R.layout.settings);
        
        
        
        /* UI komponensek referenciáinak betöltése */
        partCalendar = findViewById(R.id.settings_layout_calendar_part);
        partMedia = findViewById(R.id.settings_layout_media_part);
        partRss = findViewById(R.id.settings_layout_rss_part);
        mAppLangSpinner = (Spinner) findViewById(R.id.spinner1);
    	mContentLangSpinner = (Spinner) findViewById(R.id.spinner2);    	    	
    	deleteOldEvents = (Button) findViewById(R.id.button1);   
    	btnCheckUpdates = (Button) findViewById(R.id.btnCheckUpdates);
    	btnCheckMediafiles = (Button) findViewById(R.id.btnCheckMedia);
    	cbAutoUpdate = (CheckBox) findViewById(R.id.cbAutomatedContentUpdate);
    	cbAutoremoveOldEvents = (CheckBox) findViewById(R.id.cbAutoremoveOldEvents);
    	cbYesForMobileData = (CheckBox) findViewById(R.id.cbYesForMobileData);
    	cbShowRss = (CheckBox) findViewById(R.id.cbShowRss);
		
    	/** Alkalmazás nyelv spinner adapterének létrehozása, konfigurálása */ 	  
    	mAppLangData = ApplicationContext.getAvailableAppLang();      
    	mAppLangAdapter = new KeyValueAdapter(this, mAppLangData);  
    	
    	/** Tartalom nyelv spinner adapterének létrehozása, konfigurálása */ 	   	
    	mContentLangData = ApplicationContext.getAvailableContentLang();
    	mContentLangAdapter = new KeyValueAdapter(this, mContentLangData);
    	
    	/* Ha legalább 2 nyelv áll rendelkezésre:
    	 *   - A választó spinnerhez hozzákötjük az adaptert
    	 *   - Ha van választási lehetőség, az elem kiválasztására reagálunk.
    	 *   - Beállítjuk a jelenlegi értéket. */
    	if (mAppLangAdapter.getCount() >= 2) {     	
        	mAppLangSpinner.setAdapter(mAppLangAdapter);
        	mAppLangSpinner.setEnabled(mAppLangAdapter.getCount() > 1);
        	mAppLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        			// arg2 is the selected position; the adapter's value at that position is a
        			// language code used to build the Locale.
        			String value = ((KeyValueAdapter) (mAppLangSpinner.getAdapter())).getValue(arg2);
        			myLocale = new Locale(value);
        			
        		}

        		public void onNothingSelected(AdapterView<?> arg0) {        			
        		}
        	});

        	// A korábbi beállítás kiolvasása, és a spinner megfelelő elemének kijelölése    	
        	for (int i = 0; i < mAppLangData.size(); i++) { 
        		// Preselects the entry whose code equals the current locale's language; if none
        		// matches, the spinner stays on its first item.
        		if (((KeyValueAdapter)mAppLangSpinner.getAdapter()).getValue(i).equals(ApplicationContext.getCurrentLocale().getLanguage())) {        			
        			mAppLangSpinner.setSelection(i);
        			break;
        		}
        	} 
    	}
    	/* Ha 1 nyelv áll rendelkezésre
    	 * 	 - Select elrejtése
         *   - Felirat elrejtése
         *   - Nyelv beállítása            */
    	else {
    		((TextView) (findViewById(R.id.applang_lbl))).setVisibility(View.GONE);     	
     	    mAppLangSpinner.setVisibility(View.GONE);     	    
     	    // With a single app language, myLocale still gets a value so onBackPressed can call
     	    // getLanguage on it; the size check there keeps it from being saved.
     	    myLocale = new Locale(mAppLangAdapter.getValue(0));
    	}
    	
    	/* Ha legalább 2 nyelv áll rendelkezésre:
    	 *   - A választó spinnerhez hozzákötjük az adaptert
    	 *   - Ha van választási lehetőség, az elem kiválasztására reagálunk.
    	 *   - Beállítjuk a jelenlegi értéket. */
    	if (mContentLangAdapter.getCount() >= 2) {     	    	
        	mContentLangSpinner.setAdapter(mContentLangAdapter);      
        	mContentLangSpinner.setEnabled(mContentLangAdapter.getCount() > 1);
        	mContentLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        			// Each selection overwrites lang; the value is only saved on back press.
        			lang = ((KeyValueAdapter) (mContentLangSpinner.getAdapter())).getValue(arg2);
        		}

        		// With no selection, falls back to the first item and the stored content language,
        		// so lang does not stay empty.
        		public void onNothingSelected(AdapterView<?> arg0) {
        			// Ha valamiért nincsen megadva érték (=semmi nincs kiválasztva) akkor beállítjuk a default elemet (új betöltése)
        			mContentLangSpinner.setSelection(0);

        			lang = ApplicationContext.getContentLang();
        		}
        	});

        	// A korábbi beállítás kiolvasása, és a spinner megfelelő elemének kijelölése
        	for (int i = 0; i < mContentLangData.size(); i++) {        		
        		// Same preselection as above, matched against the stored content language.
        		if (((KeyValueAdapter)mContentLangSpinner.getAdapter()).getValue(i).equals(ApplicationContext.getContentLang())) {        			
        			mContentLangSpinner.setSelection(i);
        			break;
        		}
        	}  
    	}    	
    	/* Ha 1 nyelv áll rendelkezésre
    	 * 	 - Select elrejtése
         *   - Felirat és leírás elrejtése            */
    	else {
    		((TextView) (findViewById(R.id.contentlang_lbl))).setVisibility(View.GONE);     	
     	    mContentLangSpinner.setVisibility(View.GONE);
     	    ((TextView) (findViewById(R.id.contentlang_desc))).setVisibility(View.GONE);
    	}
    	
    	// The shared language heading is hidden only when both spinners are hidden.
    	if (mAppLangAdapter.getCount() < 2 && mContentLangAdapter.getCount() < 2)
    		((TextView) (findViewById(R.id.lang_title))).setVisibility(View.GONE);
    	
    	// The calendar section is shown only when some project collects events; otherwise it stays
    	// hidden and the delete button gets no listener.
    	if (ProjectDAO.getInstance(this).isThereAnyCollectEvents()) {
    		partCalendar.setVisibility(View.VISIBLE);
    		cbAutoremoveOldEvents.setChecked(ApplicationContext.getAutoRemoveOldEvents());    		
    		
    		deleteOldEvents.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// On failure an error toast is shown and the return skips the success toast,
					// so exactly one message appears per click.
					try {
						/* Régi események törlése */
						EventDAO.getInstance(getApplicationContext()).deleteOldEvents();
					}
					catch (Exception ex) {
						ex.printStackTrace();
						
						Toast.makeText(getApplicationContext(), 
							getResources().getString(R.string.err_event_cleanup_failed),
							Toast.LENGTH_SHORT).show();
						
						return;
					}
        			
					Toast.makeText(getApplicationContext(), 
						getResources().getString(R.string.err_event_cleanup_successful),
						Toast.LENGTH_SHORT).show();
				}
			});
    	}
    	else {
    		partCalendar.setVisibility(View.GONE);
    	}
    	
    	btnCheckUpdates.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the project screen on its default tab.
				Intent myIntent = new Intent(getApplicationContext(), MyProjectActivity.class);				
				startActivity(myIntent);
			}
		});
    	
    	if (ProjectDAO.getInstance(this).isThereAnyCollectMedia()) {    		
    		btnCheckMediafiles.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				Intent myIntent = new Intent(getApplicationContext(), MyProjectActivity.class);
        			// Opens the same project screen, but on tab 1.
        			myIntent.putExtra("activetab", 1);
        			startActivity(myIntent);
    			}
    		});    		
    	}
    	else {
    		// Without collected media, the media section is hidden and its button is left unwired.
    		partMedia.setVisibility(View.GONE);
    	}     
  
    	cbAutoUpdate.setChecked(ApplicationContext.getAutoUpdateCheck());
    	cbYesForMobileData.setChecked(ApplicationContext.isUseMobileData());
    	cbShowRss.setChecked(ApplicationContext.isShowRss());
    	
    	// The RSS section is shown only if the count returned for the current content language is
    	// positive.
    	if (ContentDAO.getInstance(ApplicationContext.getAppContext()).isRssOnProject(ApplicationContext.getContentLang()) > 0) {
    		partRss.setVisibility(View.VISIBLE);
    	}
    	else {
    		partRss.setVisibility(View.GONE);
    	}
    	
    	LinearLayout settingsFontSizePart = ((LinearLayout) (findViewById(R.id.settings_font_size_part)));
    	
    	// The section is hidden, but the stored size is still read and the buttons are wired.
    	if (!ApplicationContext.useBuiltInZoom()) {
    		settingsFontSizePart.setVisibility(View.GONE);
    	}
    	
		oldFontSize = ApplicationContext.getInstance().getFontSize();
		
		Button btnFontSizeDec = (Button) findViewById(R.id.btn_fontSizeDec);
    	Button btnFontSizeInc = (Button) findViewById(R.id.btn_fontSizeInc);
    	final TextView tvFontSize = (TextView) findViewById(R.id.tvFontSize);
    	
    	// Font size is shown as a percentage.
    	tvFontSize.setText(oldFontSize+"%");

    	btnFontSizeDec.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// Lower bound is 100: at 100 the press changes nothing. Steps are 10, so from 100
    			// the reachable values are 100, 110 … 150.
    			if (ApplicationContext.getInstance().getFontSize() > 100) {
    				ApplicationContext.getInstance().setFontSize(ApplicationContext.getInstance().getFontSize()-10);
    			}
    			
    			tvFontSize.setText(ApplicationContext.getInstance().getFontSize()+"%");
    		}
    	});
    	
    	btnFontSizeInc.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// Upper bound is 150: at 150 the press leaves the size unchanged but still
    			// refreshes the label.
    			if (ApplicationContext.getInstance().getFontSize() < 150) {
    				ApplicationContext.getInstance().setFontSize(ApplicationContext.getInstance().getFontSize()+10);
    			}
    			
    			tvFontSize.setText(ApplicationContext.getInstance().getFontSize()+"%");
    		}
    	});
    }
	
	@Override
	protected void onResume() {		
		super.onResume();
		// Reapplies the app language each time the screen returns to the foreground.
		ApplicationContext.updateLanguage();
	}
	
	@Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}
}
