/*
 * Builds a page listing the current project's favourites. Each favourite is resolved to a content
 * row. The row its getFavoriteItemId points to supplies an HTML fragment, and the fragments are
 * placed between the page content's own start and end markup, under the fixed title "Favorites".
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Favourite;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.FavouriteDAO;

import java.util.ArrayList;

public class FavoritPage extends ContentPage {

	
	/**
	 * Filled once per instance. Field initializers run after the superclass constructor returns,
	 * so this lookup happens after ContentPage's constructor has run. Favourites added later are
	 * not seen until a new page is built.
	 */
	ArrayList<Favourite> mFavorites = FavouriteDAO.getInstance(getContext()).selectByProjectId(getContent().getProjectId());

	public FavoritPage(int pId, String pLang) {
		super(pId, pLang);
	}

	@Override
	protected void renderBody() {
		String body="";
		String content_start;
		Content item = null;
		
		content_start = getContent().getContent_start();
		
		for(Favourite fav: mFavorites) {
			// A favourite whose content row is missing in this language is skipped, along with the
			// row it links to.
			item = ContentDAO.getInstance(getContext()).selectByPriKey(fav.getContent_id(), getLang());
			if (item == null)
				continue;

			Content favcontent = ContentDAO.getInstance(getContext()).selectByPriKey(item.getFavoriteItemId(), getLang());
			
			if (favcontent != null) {
				// Linked rows with null or empty start markup add nothing, so the page can end up
				// with only its own start and end.
				if (Toolkit.isNullOrEmpty(favcontent.getContent_start()) == false){
					content_start = content_start +  favcontent.getContent_start();
			    }
			}
		}
		
		body = content_start + getContent().getContent_end();
		setContentPart(Enums.PagePartName.ptnBody, body);
	}
	
	
	@Override
	protected void renderTitle() {
		setContentPart(Enums.PagePartName.ptnTitle, "Favorites");
	}
}
