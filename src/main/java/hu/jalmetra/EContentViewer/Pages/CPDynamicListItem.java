/*
 * Dynamic list item page; it only forwards the id and language to ContentPage.
 */
package hu.jalmetra.EContentViewer.Pages;

/**
 * One item of a dynamic list shown on its own (content type 23).
 */
public class CPDynamicListItem extends ContentPage {

	public CPDynamicListItem(int id, String lang) {
		super(id, lang);
	}
}
