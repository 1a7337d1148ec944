package hu.jalmetra.EContentViewer.Activity;

import android.os.Bundle;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Pages.CPSchematicMapItem;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.SchematicMapLinks;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.SchematicMapLinksDAO;
import hu.jalmetra.rfmlib.R;

/***
 * Térképes tartalomtípust megjelenítő Activity
 */
public class SchematicMapViewActivity extends ContentViewActivity {
	/*
	 * Változók, állandók
	 */
	private static final String MAPLINKID = "schematicmaplinkid"; /* Az állapot mentéséhez használt kulcs. */
    private static final String BASECONTENTID = "basecontentid"; /* Az állapot mentéséhez használt kulcs. */
    /* Megjeleníteni kért leírás azonosítója */
    private int mMapLinkId;
    /* Megjeleníteni kért leírás eléréséhez szükséges objektum */
    private SchematicMapLinks mSchematicMapLink;
    private int mBaseContentId;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		// Restores saved ids before anything else, because the lookups below need mMapLinkId on a
		// recreated activity.
		restoreState(savedInstanceState);
		
		// An empty or null language falls back to the application's content language.
		mLang = (Toolkit.isNullOrEmpty(mLang)) ? ApplicationContext.getContentLang() : mLang;			

		/* Utolsó ID betöltése, ha elérhető */
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras(); 
			try {
				// Reads the requested map link id only on a first start; if no extras were passed,
				// the exception is logged and the id stays 0.
				mMapLinkId = extras.getInt(MAPLINKID, 0);
				mBaseContentId = extras.getInt(BASECONTENTID, 0);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/* A megjelenítendő map link lekérdezése */
		mSchematicMapLink = SchematicMapLinksDAO.getInstance(SchematicMapViewActivity.this).selectById(mMapLinkId);
		// Throws if no map link exists for mMapLinkId, for example when it is 0.
		mContentId = mSchematicMapLink.getContentId();	

		/* A megjelenítendő tartalom lekérdezése */
		mContent = ContentDAO.getInstance(SchematicMapViewActivity.this).selectByPriKey(mSchematicMapLink.getContentId(), mLang);
		/* A tartalmat tartalmazó szint lekérdezése */
		mProject = ProjectDAO.getInstance(SchematicMapViewActivity.this).selectByPriKey(mContent.getProjectId(), mLang);
		
		// When the project's language differs from the requested one, the project's language is
		// used from here on.
		if (mProject != null) {
			if (mProject.getLang() != mLang) {
				mLang = mProject.getLang();
			}
		}
		
		// Called only after mContent, mProject and mLang are set, because the superclass uses
		// them.
		super.onCreate(savedInstanceState);		
	}
	
	/**
     * A képernyőorientáció megváltoztatakor a paraméterben kapott objektum
     * tartalmához igazítja a változókat.
     * 
     * @param savedInstanceState
     *            - bővített objektum, tartalmazza a mentett állapotot
     */
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Missing keys yield 0, the same default the intent extras path uses.
            mMapLinkId = savedInstanceState.getInt(MAPLINKID, 0);
            mBaseContentId = savedInstanceState.getInt(BASECONTENTID, 0);
        }
        
        super.restoreState(savedInstanceState);
    }	
    
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(MAPLINKID, mMapLinkId);
        outState.putInt(BASECONTENTID, mBaseContentId);
    }	

	@Override
	public boolean refreshContent() {
		// mBaseContentId only comes from saved state, so on a first start it stays 0.
		mPage = new CPSchematicMapItem(mBaseContentId, mLang);
        // Képernyő orientáció beállítása a tartalom szerint
        orientationLockHandler(mContent.getOrientation());
				        
        // Várakozási idő jelzése a tartalom betöltési ideje alatt
        spinnerStart(null, getString(R.string.msg_loadwait));
        
        // Betöltés indítása
        loadUrlWithData(mBaseUrl, mPage.renderContent().getBytes());         
		return true;
	}
}
