/*
 * Keeps a group page's position in SharedContext across rebuilds and renders only the child at
 * that position. The constructor reads the group's children in the page language, restores the
 * saved index when the saved group id matches, clamps it, and writes the id, list and index back.
 * renderBody then loads the chosen child and wraps its HTML in the group's own markup.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.util.Log;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.SharedContext;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;

import java.util.ArrayList;

/**
 * Group page (content type 6): shows one child of the group at a time inside the group's own
 * markup. The child ids go to SharedContext "groupList" and the shown position to "groupIndex";
 * the media bar of the host steps "groupIndex" and rebuilds the page for the same group, so the
 * index is kept while "groupId" names this group and starts at 0 for another group.
 */
public class CPGroup extends ContentPage {

	private static final String TAG = "CPGroup";

	private ArrayList<Integer> groupList = new ArrayList<Integer>();
	private int groupIndex = 0;

	public CPGroup(int id, String lang) {
		super(id, lang);

		// Child ids keep the order getChildren returns. A null result leaves the group empty.
		ArrayList<Content> children = ContentToContentDAO.getInstance(getContext()).getChildren(id, this.lang);
		if (children != null) {
			for (Content child : children)
				groupList.add(child.getId());
		}

		Integer groupId = (Integer) SharedContext.getValue("groupId");
		Integer index = (Integer) SharedContext.getValue("groupIndex");
		// The saved index applies only when groupId matches this group, so opening a different
		// group starts at 0.
		if (groupId != null && groupId.intValue() == id && index != null)
			groupIndex = index.intValue();
		// Clamps into range: index 5 with 3 children becomes 2, and with no children it becomes 0.
		if (groupIndex >= groupList.size())
			groupIndex = groupList.size() > 0 ? groupList.size() - 1 : 0;
		if (groupIndex < 0)
			groupIndex = 0;

		// Written back on every build, so the next rebuild of this group sees the clamped index.
		SharedContext.pushValue("groupId", id);
		SharedContext.pushValue("groupList", groupList);
		SharedContext.pushValue("groupIndex", groupIndex);
		Log.d(TAG, "group " + id + " shows " + groupIndex + " of " + groupList);
	}

	@Override
	protected void renderBody() {
		Content group = getContent();
		String html = "";
		if (group != null && group.getContent_start() != null)
			html += group.getContent_start();

		// An empty group renders only its own markup, which also keeps get(0) from running on an
		// empty list.
		if (groupList.size() > 0) {
			Content child = ContentDAO.getInstance(getContext()).selectByPriKey(groupList.get(groupIndex), lang);
			html += getContentHtml(child);
		}

		if (group != null && group.getContent_end() != null)
			html += group.getContent_end();
		setContentPart(Enums.PagePartName.ptnBody, html);
	}
}
