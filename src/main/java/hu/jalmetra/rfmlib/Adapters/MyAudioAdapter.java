/*
 * Extends the base AudioAdapter for the app's project screen. It allows downloads only when the
 * adapter's context is MyProjectActivity. A download passes the package's project id and language
 * to that activity.
 */
package hu.jalmetra.rfmlib.Adapters;

import android.content.Context;
import android.util.Log;

import hu.jalmetra.EContentViewer.Adapters.AudioAdapter;
import hu.jalmetra.EContentViewer.db.Bean.AudioPackage;
import hu.jalmetra.rfmlib.Activity.MyProjectActivity;

import java.util.ArrayList;

/**
 * Audio package rows of the app's project screen; a row's button downloads that package through
 * MyProjectActivity.downloadAudioFileByParam(projectId, lang).
 */
public class MyAudioAdapter extends AudioAdapter {

	private static final String TAG = "MyAudioAdapter";

	public MyAudioAdapter(Context context, ArrayList<AudioPackage> items) {
		super(context, items);
	}

	@Override
	protected boolean canDownload() {
		// Any other host context gets false, so rows shown elsewhere cannot start a download.
		return context instanceof MyProjectActivity;
	}

	@Override
	protected void download(AudioPackage item) {
		// The cast to MyProjectActivity holds only when canDownload is true for this context.
		Log.d(TAG, "download audio of project " + item.getProjectId() + " " + item.getLang());
		((MyProjectActivity) context).downloadAudioFileByParam(item.getProjectId(), item.getLang());
	}
}
