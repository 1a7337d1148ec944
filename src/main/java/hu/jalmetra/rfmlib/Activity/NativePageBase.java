/*
 * The header frame shared by the app's native screens. onCreate sets the header layout, picks the
 * language and wires the header buttons, and registers the screen as the app's active activity
 * again in onResume. A subclass calls super.onCreate first and only then setLayout, because
 * setLayout looks up the container that the header layout creates. Menu and home both clear the
 * task and restart at the first content page in this screen's language. Back only finishes this
 * screen.
 */
package hu.jalmetra.rfmlib.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.R;

/**
 * Base of the app's native (non web view) screens: the header frame with the menu, back and home
 * buttons, the screen's language, the way back to the first page and the "audio file not found"
 * dialog.
 */
public abstract class NativePageBase extends Activity {
	private static final String TAG = "NativePageBase";
	/** Dialog id of the "audio file not found" message, as in the content view. */
	public static final int AUDIO_DIALOG_ID = 3000;

	/** Language of the screen: the "lang" extra, or the content language. */
	protected String lang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate " + getClass().getSimpleName());
		// Registered before the header is built, so the application context already points at this
		// screen while its layout is inflated.
		ApplicationContext.getInstance().setActiveActivity(this);
		// Must come before setContentView below; the window refuses feature requests once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		lang = getIntent().getStringExtra("lang");
		// A caller that passes no "lang" extra gets the content language, so lang is never left
		// null by this step.
		if (lang == null) {
			lang = ApplicationContext.getContentLang();
		}
		setContentView(R.layout.header);
		// The home button is hidden in the base frame; menu does the same job through
		// backToFirstPage.
		findViewById(R.id.btnHome).setVisibility(View.GONE);
		findViewById(R.id.btnMenu).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backToFirstPage();
			}
		});
		findViewById(R.id.btnHome).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backToFirstPage();
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** Puts the screen's own view into the header frame, under the header bar. */
	public void setLayout(View content) {
		// Needs the header layout from onCreate, otherwise findViewById returns null here.
		// Clearing first makes a second call replace the earlier content instead of stacking under
		// it.
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		layout.removeAllViews();
		layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on every resume, so returning from another screen makes this one the active
		// activity once more.
		ApplicationContext.getInstance().setActiveActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/** Opens the first page of the content view as the only task. */
	public void backToFirstPage() {
		Log.d(TAG, "backToFirstPage " + lang);
		Intent intent = new Intent(this, ApplicationContext.getContentViewActivityClass());
		// The first page id depends on lang, so a screen opened with another language's "lang"
		// extra returns to that language's first page.
		intent.putExtra("ContentID", MyApplicationContext.getFirstPageId(lang));
		intent.putExtra("PageType", Enums.PageType.ptContent);
		intent.putExtra("qrcode_navigated", false);
		// NEW_TASK together with CLEAR_TASK empties the current task, so the content view becomes
		// its only activity and back does not return to the old screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.d(TAG, "onRequestPermissionsResult " + requestCode);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only AUDIO_DIALOG_ID is built here; any other id goes to the framework's default
		// handling.
		if (id == AUDIO_DIALOG_ID) {
			return new AlertDialog.Builder(this)
					.setMessage(R.string.msg_audio_not_found)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
		}
		return super.onCreateDialog(id);
	}
}
