/*
 * Media list page that inherits everything from CPList and only forwards the id and language to
 * its constructor.
 */
package hu.jalmetra.EContentViewer.Pages;

/**
 * Media list (content type 18): the page's markup (whose entries call audioHandler(fileId) for the
 * page's own audio files) with its children's rows, rendered like a list page.
 */
public class CPMediaList extends CPList {

	public CPMediaList(int id, String lang) {
		super(id, lang);
	}
}
