/*
 * Displays the about screen with the app's current language applied, a version label built from
 * the package's versionName, and a year label taken from the build date.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.BuildDate;
import hu.jalmetra.rfmlib.R;

public class AboutActivity extends Activity {
	
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		// Overwriting the incoming configuration's locale with the app's own locale before passing
		// it on means a system configuration change does not replace the language chosen in the
		// app.
		newConfig.locale = ApplicationContext.getCurrentLocale();
		ApplicationContext.updateLanguage();
		
		super.onConfigurationChanged(newConfig);

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationContext.updateLanguage();
		ApplicationContext.getInstance().setActiveActivity(this);
		
		setContentView(R.layout.about);
		try {
		    PackageManager manager = this.getPackageManager();
		    // Flags 0 asks only for basic package information, which includes versionName.
		    PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
		    String version = info.versionName;
		    TextView lblVersion = (TextView)findViewById(R.id.lblVersion);
		    lblVersion.setText(getString(R.string.lbl_app_version) + ": " + version);
		    
		    TextView aboutYear = (TextView)findViewById(R.id.about_year);
		    // The "yyyy." pattern prints only the four-digit year followed by a period.
		    aboutYear.setText(DateFormat.format("yyyy.", BuildDate.get(getApplicationContext())));
		    		    		    
		} catch (PackageManager.NameNotFoundException e) {
		    // If the package lookup throws, neither label is set and they keep their layout text.
		    e.printStackTrace();
		}
	}

}
