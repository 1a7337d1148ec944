/*
 * Reuses CPListItem unchanged, passing the id and language through, so the event template holder
 * has its own type.
 */
package hu.jalmetra.EContentViewer.Pages;

/**
 * Holder of the event row template of a project (Project.getEvent_list_item_page()): event list
 * pages copy getContent().getContent_start() for each event and fill its placeholders.
 */
public class CPEventListItem extends CPListItem {

	public CPEventListItem(int id, String lang) {
		super(id, lang);
	}
}
