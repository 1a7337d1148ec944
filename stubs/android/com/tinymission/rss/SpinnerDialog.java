package com.tinymission.rss;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Stand-in for the RSS library's spinner dialog, which is not served by any package registry.
 * Written from its callers (SpinnerTask, the content view's download tasks): it is created with a
 * Context and used through Dialog's own setCancelable, show, dismiss and isShowing. It shows an
 * indeterminate progress wheel on a transparent, title-less window.
 */
public class SpinnerDialog extends Dialog {

	public SpinnerDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		setContentView(progressBar);
	}
}
