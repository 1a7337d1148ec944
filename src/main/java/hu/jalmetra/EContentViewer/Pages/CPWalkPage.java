/*
 * Adds no behaviour of its own: rendering uses ContentPage's loading of the row by id and language
 * and its start-plus-end markup.
 */
package hu.jalmetra.EContentViewer.Pages;

/**
 * Walk page (content type 24). Hosts open the GPX walk screen for this type; when the page is
 * rendered anyway it shows its own markup.
 */
public class CPWalkPage extends ContentPage {

	public CPWalkPage(int id, String lang) {
		super(id, lang);
	}
}
