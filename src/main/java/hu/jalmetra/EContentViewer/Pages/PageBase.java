/*
 * Holds an HTML template read from the app's assets and a map of named page parts, and turns them
 * into the final page. renderContent calls each render hook in a fixed order. Subclasses override
 * hooks to supply their parts through setContentPart, and the parts are then substituted into
 * matching {placeholder} tokens. Image URLs then get a timestamp query, empty or "#" hrefs are
 * dropped and a body font size is filled in. The template string is rewritten in place, so
 * rendering uses up its placeholders.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

public class PageBase {

	private static final String TAG = "PageBase";
	private String template;
	protected Context context = null;
	/**
	 * Maps a part name to its markup, and a missing key means the part is not set. Hashtable
	 * rejects null values, so setContentPart must not be given null content.
	 */
	private Hashtable<Enums.PagePartName, String> pageparts = new Hashtable<Enums.PagePartName, String>();

	protected int id;
	protected String lang;

	public PageBase() {
		context = ApplicationContext.getAppContext();
		reloadTemplate();
	}

	public PageBase(int pId, String pLang) {
		this();

		id = pId;
		lang = pLang;
		if (lang == null)
			lang = ApplicationContext.getContentLang();
	}

	/**
	 * Replaces every occurrence of each set part's placeholder. Parts with null values and
	 * placeholders whose part was never set stay as literal text, and keys without a case are
	 * ignored.
	 */
	private final void buildPageContent() {

		for (Map.Entry<Enums.PagePartName, String> p : pageparts.entrySet()) {
			String value = p.getValue();

			if (value != null) {
				switch (p.getKey()) {
				case ptnTitle:
					template = template.replace("{title}", value);
					break;
				case ptnScript:
					template = template.replace("{script}", value);
					break;
				case ptnScriptInclude:
					template = template.replace("{script_include}", value);
					break;
				case ptnDeviceReadyScript:
					template = template.replace("{script_deviceready}", value);
					break;
				case ptnOrientationScript:
					template = template.replace("{script_orientation}", value);
					break;
				case ptnWindowResizeScript:
					template = template.replace("{script_resize}", value);
					break;
				case ptnStyle:
					template = template.replace("{style}", value);
					break;
				case ptnStyleSheet:
					template = template.replace("{stylesheet}", value);
					break;

				case ptnBody:
					template = template.replace("{body}", value);
					break;

				case ptnInitialScale:
					template = template.replace("{scale_init}", value);
					break;
				case ptnMaxScale:
					template = template.replace("{scale_max}", value);
					break;
				case ptnScaleEnabled:
					template = template.replace("{scale_enabled}", value);
					break;

				case ptnTargetDensity:
					template = template.replace("{target_density}", value);
					break;

				case ptnCssResizeScript:
					template = template.replace("{css_resize}", value);
					break;

				case ptnBodyLoadScript:
					template = template.replace("{script_bodyload}", value);
					break;

				default:
					break;
				}
			}
		}

	}

	public Context getContext() {
		if (context == null)
			context = ApplicationContext.getAppContext();

		return context;
	}

	public int getId() {
		return id;
	}

	public String getLang() {
		return lang;
	}

	// kimentve az assets mappabol
	public final void reloadTemplate() {
		// Any failure, including a missing index.html, leaves an empty template, so renderContent
		// then returns an empty string.
		try {

			InputStream is = getContext().getAssets().open("index.html");
			template = Toolkit.toString(is);

		} catch (Exception ex) {

			Log.e(TAG, "Error in reloadTemplate: " + ex.toString());
			ex.printStackTrace();
			template = "";
		}
	}

	protected void renderBody() {
		setContentPart(Enums.PagePartName.ptnBody, "");
	}

	/**
	 * Each hook writes its own part before buildPageContent substitutes them. Calling this twice
	 * on one instance appends every part again after a newline, and finds the placeholders already
	 * replaced unless reloadTemplate runs in between.
	 */
	public String renderContent() {
		renderTitle();
		renderScriptInclude();
		renderScript();
		renderDeviceReadyScript();
		renderOrientationScript();
		renderWindowResizeScript();
		renderStyleSheet();
		renderStyle();
		renderBody();
		renderScale();
		renderDensity();
		renderCssResizeScript();
		renderBodyLoadScript();

		if (template == null)
			template = "";
		buildPageContent();
		// Adds a cache-busting query to every image: <img src="a.png" becomes <img
		// src="a.png?{date}". The next step turns every {date}, including the one in the
		// stylesheet link, into the current epoch milliseconds so a cached copy is not reused.
		template = template.replaceAll("<img src=\"(.*?)\"",
				"<img src=\"$1?\\{date\\}\"");
		template = template.replaceAll("\\{date\\}",
				Long.toString(System.currentTimeMillis()));
		// Removes placeholder link targets entirely, leaving such anchors without an href
		// attribute.
		template = template.replace("href=\"#\"", "");
		template = template.replace("href=\"\"", "");

		Log.d(TAG, "renderContent:\n" + template);
		
		// font size support
		int fontSize = (int)(16 * ApplicationContext.getInstance().getDeviceDensity() * ApplicationContext.getInstance().getFontSize()/100);
		// The size above is 16 px scaled by device density and the font size percentage, truncated
		// to int. For example, density 2 and font size 150 give 16*2*150/100 = 48.
		Log.d(TAG, "font size: "+ fontSize);
		template = template.replace("{body_css}", "font-size: "+ fontSize +"px");//px: The pixel value is based on the device's resolution. 
				
		// debug
        if (ApplicationContext.isDebugMode())
        {
		        // In debug mode the finished page is written to temp/template.html on external
		        // storage. Write failures are only printed, and the page is still returned.
		        String filename = new String(Environment.getExternalStorageDirectory()+ File.separator + "temp" + File.separator + "template.html");
		        		
		        try
		        {
		        	BufferedWriter out = new BufferedWriter(new FileWriter(filename));
		        	out.write(template);
		        	out.close();
		        }
		        catch (IOException e) 
		        {
		        	e.printStackTrace();
		        }
        }
		return template;
	}

	private void renderCssResizeScript() {
		// Without built-in zoom, CSS media queries pick the body font size from device pixel ratio
		// and orientation; ratio 1.5 gives 24px in portrait and 28px in landscape. With built-in
		// zoom the part is left empty.
		if (ApplicationContext.useBuiltInZoom() == false)
			setContentPart(
					Enums.PagePartName.ptnCssResizeScript,
					"body {font-size: 16px;}"
							+ "/* PORTRAIT */"
							+ "@media screen and (-webkit-device-pixel-ratio: 0.75) and (orientation: portrait) {"
							+ "    body {font-size: 12px;}"
							+ "}"
							+ "@media screen and (-webkit-device-pixel-ratio: 1.0) and (orientation: portrait){ /*desktop browsers*/"
							+ "    body {font-size: 16px;}"
							+ "}"
							+ "@media screen and (-webkit-device-pixel-ratio: 1.5) and (orientation: portrait){ /*e.g. Google Nexus S (Samsung Galaxy S)*/"
							+ "    body {font-size: 24px;}"
							+ "}"
							+ "@media screen and (-webkit-device-pixel-ratio: 2.0) and (orientation: portrait){ /*e.g. iPad*/"
							+ "    body {font-size: 28px;}"
							+ "}"
							+ "@media screen and (-webkit-min-device-pixel-ratio: 2.5) and (orientation: portrait){ /*e.g. xx-hdpi devices*/"
							+ "    body {font-size: 50px;}"
							+ "}"
							+ "/* LANDSCAPE = PORTRAIT + 4 */"
							+ "@media screen and (-webkit-device-pixel-ratio: 0.75) and (orientation: landscape) {"
							+ "    body {font-size: 16px;}"
							+ "}"
							+ "@media screen and (-webkit-device-pixel-ratio: 1.0) and (orientation: landscape){"
							+ "    body {font-size: 20px;}"
							+ "}"
							+ "@media screen and (-webkit-device-pixel-ratio: 1.5) and (orientation: landscape){"
							+ "    body {font-size: 28px;}"
							+ "}"
							+ "@media screen and (-webkit-device-pixel-ratio: 2.0) and (orientation: landscape){"
							+ "    body {font-size: 32px;}"
							+ "}"
							+ "@media screen and (-webkit-min-device-pixel-ratio: 2.5) and (orientation: landscape){"
							+ "    body {font-size: 58px;}" + "}");
		else
			setContentPart(Enums.PagePartName.ptnCssResizeScript, "");
	}

	private void renderDensity() {
		if (ApplicationContext.useBuiltInZoom() == false)
			setContentPart(
					Enums.PagePartName.ptnTargetDensity,
					",target-densityDpi=device-dpi");
		else
			setContentPart(Enums.PagePartName.ptnTargetDensity,
					",target-densityDpi=device-dpi");
	}

	protected void renderDeviceReadyScript() {
		setContentPart(Enums.PagePartName.ptnDeviceReadyScript, "");
	}

	protected void renderBodyLoadScript() {
		setContentPart(Enums.PagePartName.ptnBodyLoadScript, "");
	}

	protected void renderOrientationScript() {
		setContentPart(Enums.PagePartName.ptnOrientationScript, "");
	}

	/**
	 * The initial viewport scale is the inverse of display density, so density 2.0 gives "0.5".
	 * Maximum scale is 1.0 and user scaling is off.
	 */
	protected void renderScale() {
		float screenDensity = ApplicationContext.getAppContext()
				.getResources().getDisplayMetrics().density;
		setContentPart(Enums.PagePartName.ptnInitialScale,
				Float.toString(1 / screenDensity));
		setContentPart(Enums.PagePartName.ptnMaxScale, "1.0");
		setContentPart(Enums.PagePartName.ptnScaleEnabled, "no");
	}

	protected void renderScript() {
		if (ApplicationContext.useBuiltInZoom())
			setContentPart(Enums.PagePartName.ptnScript, "");
		else
			setContentPart(Enums.PagePartName.ptnScript, "");
	}

	protected void renderScriptInclude() {
		// With built-in zoom the pixel-ratio stylesheet is linked. Its {date} token is replaced
		// during renderContent, like those in image URLs.
		if (ApplicationContext.useBuiltInZoom())
			setContentPart(
					Enums.PagePartName.ptnScriptInclude,
					"<link rel=\"stylesheet\" type=\"text/css\" href=\"js/device-pixel-ratio.css?{date}\" />");
		else
			setContentPart(Enums.PagePartName.ptnScriptInclude, "");
	}

	protected void renderStyle() {
		setContentPart(Enums.PagePartName.ptnStyle, "");
	}

	protected void renderStyleSheet() {
		setContentPart(Enums.PagePartName.ptnStyleSheet, "");
	}

	protected void renderTitle() {
		setContentPart(Enums.PagePartName.ptnTitle, "");
	}

	protected void renderWindowResizeScript() {
		setContentPart(Enums.PagePartName.ptnWindowResizeScript, "");
	}

	/**
	 * When the part already exists, pOnlyOnLevel true appends the new content on a new line and
	 * false replaces it. For example, setting title "A" then "B" with true yields "A\nB".
	 */
	protected final void setContentPart(Enums.PagePartName pPart, String pContent,
			boolean pOnlyOnLevel) {
		if (pageparts.get(pPart) == null)
			pageparts.put(pPart, pContent);
		else {
			String currentcontent = pContent;
			if (pOnlyOnLevel) {
				currentcontent = pageparts.get(pPart) + "\n" + pContent;
			}

			pageparts.put(pPart, currentcontent);
		}
	}

	/**
	 * Always appends. A subclass hook that calls super and then sets the same part ends with both
	 * values joined by a newline.
	 */
	public final void setContentPart(Enums.PagePartName pPart,
			String pContent) {
		setContentPart(pPart, pContent, true);
	}

	protected final String getContentPart(Enums.PagePartName pPart) {
		if (pageparts.get(pPart) == null)
			return null;
		else
			return pageparts.get(pPart);
	}

	public void setId(int pProjectId) {
		id = pProjectId;
	}

	public void setLang(String pLanguage) {
		lang = pLanguage;
	}

	public int getOwnerProjectID() {
		return 0;
	}
}
