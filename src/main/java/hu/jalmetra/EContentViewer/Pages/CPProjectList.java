/*
 * Renders the project list as an unordered list in the page body and wires each row to a click
 * handler in the device-ready script. Rows follow the order of getProjectsGrouped. Each row is
 * tagged with class "project" and its start page id, which the click handler passes to
 * MyPlugin.linkMe.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.util.Log;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import java.util.ArrayList;

/**
 * Project list (page type ptProjectList, content id 0 with several projects): one row per project
 * that opens the project's start page. A row is the list item that points at the start page when
 * there is one, otherwise a plain row named after the start page. Built on the default project's
 * start page (0 when there is none), which the host keeps for its menus.
 */
public class CPProjectList extends ContentPage {

	private static final String TAG = "CPProjectList";

	public CPProjectList(int id, String lang) {
		super(id, lang);
	}

	protected String buildRow(Project project) {
		int startPage = project.getStart_page();
		Content item = ContentDAO.getInstance(getContext()).selectContentByNextPageId(startPage, lang);
		String html;
		// The list item's markup is reused only when it contains "<li>". Otherwise the fallback
		// row uses the start page's share name, or the project id when that name is missing or
		// empty.
		if (item != null && !Toolkit.isNullOrEmpty(item.getContent_start()) && item.getContent_start().contains("<li>")) {
			html = item.getContent_start();
		} else {
			Content start = ContentDAO.getInstance(getContext()).selectByPriKey(startPage, lang);
			String name = start != null && !Toolkit.isNullOrEmpty(start.getShareName()) ? start.getShareName()
					: String.valueOf(project.getId());
			html = "<li><div class=\"title\">" + name + "</div></li>";
		}
		// Every "<li>" in the row is tagged, so a template holding two items yields two clickable
		// rows for the same start page.
		return html.replace("<li>", String.format("<li class=\"project\" content_id='%d'>", startPage));
	}

	@Override
	protected void renderBody() {
		ArrayList<Project> projects = ProjectDAO.getInstance(getContext()).getProjectsGrouped();
		StringBuilder rows = new StringBuilder();
		// With a null project list the body holds an empty list element.
		if (projects != null) {
			for (Project p : projects)
				rows.append(buildRow(p));
		}
		Log.d(TAG, "projects: " + (projects != null ? projects.size() : 0));

		setContentPart(Enums.PagePartName.ptnBody,
				"<div class=\"main content\"><ul class=\"project-list\">" + rows + "</ul></div>");
	}

	@Override
	protected void renderDeviceReadyScript() {
		// The base script part is rendered first, so the click binding is set after it.
		super.renderDeviceReadyScript();
		// closest('li') resolves to the clicked row itself, so its content_id is what reaches
		// linkMe.
		setContentPart(Enums.PagePartName.ptnDeviceReadyScript,
				"$('li.project').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");
	}
}
