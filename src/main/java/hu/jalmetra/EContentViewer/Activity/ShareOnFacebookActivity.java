package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.rfmlib.R;

import java.util.Arrays;
import java.util.List;

/***
 * A Facebookra való megosztás lehetőségét biztosítja.
 */
@SuppressWarnings("unused")
public class ShareOnFacebookActivity extends Activity {	
	private static final String TAG = ShareOnFacebookActivity.class.getSimpleName();
	
	/*
	 * A Facebook megosztáshoz kért engedélyek
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_stream");
	/** 
	 * Az állapot mentéséhez használt kulcsok.
	 */
	private static final String FB_MESSAGE = "fb_message";
	private static final String FB_NAME = "fb_name";
	private static final String FB_LINK = "fb_link";
	/**
     * Reference to the text box that the message we want to send to Facebook is entered into.
     */
    private EditText mFbMessage = null;
    private TextView mFbName= null;
    private TextView mFbLink= null;
    /**
     * Reference to the button we click to send the message to facebook.
     */
    private Button mSendButton = null;    
    /**
     * Progress dialog we will show while the app is talking to Facebook.
     */
    ProgressDialog mProgress = null;
    /* Változók a Facebook posztoláshoz */
    private String mMessage = null;
    private String mName = null;
    private String mCaption = null;
    private String mDescription = null;
    private String mLink = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fb_share);
		// Mező címkék hozzárendelése.
        mFbMessage = (EditText) findViewById(R.id.fb_share_message);
        mFbName = (TextView) findViewById(R.id.fb_share_name);
        mFbLink = (TextView) findViewById(R.id.fb_share_link);
        
        // Alapértekek beállítás, vagy állapot visszatöltés
        mFbMessage.setText("");
        mFbName.setText("");      
        mFbLink.setText("");
        // Saved state takes priority; intent extras are used only on a first start.
        restoreState(savedInstanceState);
        if (savedInstanceState == null) {
        	restoreState(getIntent().getExtras());
        }
                
        // Küldés gomb kezelése
        mSendButton = ((Button) findViewById(R.id.fb_share_button));
        mSendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mMessage = mFbMessage.getText().toString();
				// mProgress is created further down in onCreate; this is safe only because clicks
				// come after onCreate ends.
				mProgress.show();				
				postToFacebookWall(mMessage, mName, mCaption, mDescription, mLink);
			}
		});
        
        // Postolás folyamatáról szóló értesítés (ProgressDialog) létrehozása.
        mProgress = new ProgressDialog(this);
        mProgress.setCancelable(true);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setIndeterminate(true);
        mProgress.setMessage(getString(R.string.msg_loadwait));
        
		Log.d(TAG, "KeyHash:" + ApplicationContext.getPackageHashKey());
	}

	/**
	 * A paraméterben kapott objektumból visszatölti a mezők értékét.
	 * 
	 * @param state - Bővített objektum, amiben az állapot le vannak mentve.								
	 */
	protected void restoreState(Bundle state) {
    	if (state != null) {
    		mMessage = state.getString(FB_MESSAGE);
    		mName = state.getString(FB_NAME);
    		mLink = state.getString(FB_LINK);
	    	// Empty values do not overwrite the empty texts set above.
	    	if (!Toolkit.isNullOrEmpty(mMessage))
	    		mFbMessage.setText(mMessage);
	    	if (!Toolkit.isNullOrEmpty(mName))
	    		mFbName.setText(mName);
	    	if (!Toolkit.isNullOrEmpty(mLink))
	    		mFbLink.setText(mLink);
    	}
    }
	
	protected void postToFacebookWall(String message, String name, String caption, String description, String link) {
	}
	
	protected void publishToFacebook(String message, String name, String caption) {
		Bundle params = new Bundle();
		
		/* Üzenet, linkcím és linkcímhez tartozó szöveg összeállítása */
		String uploadVal = String.format("%s%s%s",
				(Toolkit.isNullOrEmpty(message)) ? "" : message + "\r\n",
				(Toolkit.isNullOrEmpty(name)) ? "" : name + "\r\n",
				caption);
		
		params.putString("message", uploadVal);
	}
    
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();		
	}
	
	/**
	 * A Facebook hitelesítés megszakításakor bezárja a folyamatjelzőt.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 64206: a Facebook hitelesítő activity kérés kódja
		if (requestCode == 64206
				&& resultCode == Activity.RESULT_CANCELED) {
			// Closes the progress dialog when Facebook login is cancelled, so the spinner does not
			// stay on screen.
			if (mProgress.isShowing()) mProgress.dismiss();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }	
    
    /*
     * Változók, állapot mentése, képernyőforgatásnál
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The message is read from the text box so unsent edits survive rotation. Name and link
        // come from fields.
        outState.putString(FB_MESSAGE, mFbMessage.getText().toString());
        outState.putString(FB_NAME, mName);
        outState.putString(FB_LINK, mLink);
    }	
}
