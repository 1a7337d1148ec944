/*
 * Loads one content row by id and language and renders it as the page body. getContentHtml joins
 * the row's start and end HTML, and renderBody puts that into the body part. Subclasses can
 * replace the row with setContent before rendering and reuse getContentHtml on other rows.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.util.Log;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;

/**
 * Base of the pages built on one content row: the row is loaded in the constructor. Pages built on
 * an entity id (sight, tour, game, ...) may find no row, or an unrelated one, and set their
 * template row later with setContent, so a null content is tolerated here.
 */
public class ContentPage extends PageBase {

	private static final String TAG = "ContentPage";

	private Content content;

	public ContentPage(int id, String lang) {
		super(id, lang);
		// Id 0 skips the lookup and leaves content null; this.lang is the resolved language set by
		// PageBase.
		if (id != 0)
			content = ContentDAO.getInstance(getContext()).selectByPriKey(id, this.lang);
		if (content == null)
			Log.d(TAG, "no content row for id " + id + " lang " + this.lang);
	}

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	@Override
	public int getOwnerProjectID() {
		// Pages without a row report project 0.
		return content != null ? content.getProjectId() : 0;
	}

	/**
	 * content_start followed by content_end; empty without a row.
	 */
	protected String getContentHtml(Content c) {
		if (c == null)
			return "";
		// Either half may be null and is then left out; for example, start "<h1>A</h1>" and a null
		// end give "<h1>A</h1>".
		String html = "";
		if (c.getContent_start() != null)
			html += c.getContent_start();
		if (c.getContent_end() != null)
			html += c.getContent_end();
		return html;
	}

	@Override
	protected void renderBody() {
		setContentPart(Enums.PagePartName.ptnBody, getContentHtml(content));
	}
}
