/*
 * List item page with no behaviour of its own; construction and rendering are those of ContentPage
 * for the given id and language.
 */
package hu.jalmetra.EContentViewer.Pages;

/**
 * List item (content type 3). Shown alone it renders its content; list pages also build it as the holder of their row template (getContent().getContent_start()).
 */
public class CPListItem extends ContentPage {

	public CPListItem(int id, String lang) {
		super(id, lang);
	}
}
