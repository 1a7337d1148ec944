/*
 * Help page; rendering is left entirely to ContentPage.
 */
package hu.jalmetra.EContentViewer.Pages;

/**
 * Help page (content type 4): the help text of a project or content.
 */
public class CPHelp extends ContentPage {

	public CPHelp(int id, String lang) {
		super(id, lang);
	}
}
