/*
 * Groups two enums: the kinds of page a content view can show, and the named parts a page is
 * assembled from.
 */
package hu.jalmetra.EContentViewer;

public class Enums {

	/** What a content view shows (Intent extra "PageType"). */
	public enum PageType {
		ptContent, ptFavourite, ptLastSeen, ptProjectList, ptProject, ptSearch, ptSchematicMapItem
	}

	/** The parts of a page that fill the placeholders of assets/index.html (see PageBase). */
	public enum PagePartName {
		ptnTitle, ptnScript, ptnScriptInclude, ptnDeviceReadyScript, ptnOrientationScript, ptnWindowResizeScript, ptnStyle,
		ptnStyleSheet, ptnBody, ptnInitialScale, ptnMaxScale, ptnScaleEnabled, ptnTargetDensity, ptnCssResizeScript, ptnBodyLoadScript
	}
}
