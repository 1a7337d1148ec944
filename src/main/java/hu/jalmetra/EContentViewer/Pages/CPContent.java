/*
 * Plain content page; all rendering comes from ContentPage for the given id and language.
 */
package hu.jalmetra.EContentViewer.Pages;

/**
 * A plain content page (content type 1): its start and end markup.
 */
public class CPContent extends ContentPage {

	public CPContent(int id, String lang) {
		super(id, lang);
	}
}
