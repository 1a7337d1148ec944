/*
 * Builds the about page body by taking the stored content's start HTML, swapping its version
 * placeholder for a localized label with the package's version name and version code, and
 * appending the content's end HTML.
 */
package hu.jalmetra.rfmlib.Pages;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.rfmlib.R;

public class CPAbout extends CPContent {

    public CPAbout(int contentId, String lang) {
        super(contentId, lang);
    }

    @Override
    protected void renderBody() {
        String s="";
        // When there is no content or its start part is null or empty, the body is set to an empty
        // string and the end part is not added.
        if(getContent() != null && !Toolkit.isNullOrEmpty(getContent().getContent_start())){
            s = getContent().getContent_start().replace("<!-- PH_VERSION_PH -->", getVersion());
            s = s.concat(getContent().getContent_end());
        }

        setContentPart(Enums.PagePartName.ptnBody, s);
    }

    private String getVersion(){
        String version = "";
        String account = "";
        try {
            // If the package lookup throws NameNotFoundException, both parts stay empty and the
            // result is just the label followed by ": ".
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            account = info.versionName;
            version = "."+info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Example: versionName "1.2" and versionCode 7 give "<label>: 1.2.7", because the code is
        // prefixed with a dot.
        return getContext().getString(R.string.lbl_app_version)+": "+account+version;
    }
}
