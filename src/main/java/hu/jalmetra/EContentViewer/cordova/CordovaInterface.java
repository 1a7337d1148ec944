package hu.jalmetra.EContentViewer.cordova;

import android.app.Activity;

/**
 * What the web view, its clients and the plugins know of the Activity that hosts them.
 */
public interface CordovaInterface {

	/**
	 * @return the Activity hosting the web view
	 */
	Activity getActivity();
}
