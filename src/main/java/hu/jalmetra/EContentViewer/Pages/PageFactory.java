/*
 * Maps a requested page type, and for content pages the stored content type, to the concrete page
 * class to build. One shared factory is created by initInstance and read back through getInstance.
 * It holds the application context used for database lookups.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.content.Context;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;

public class PageFactory {
	private static final String TAG = "PageFactory";
	
	protected static PageFactory instance;
	public static PageFactory getInstance()
	{
		// Null until initInstance has run.
		return instance;
	}
	
	public static void initInstance(Context pContext)
	{
		// Later calls are ignored, so the first context passed is the one kept.
		if (instance == null)
			instance = new PageFactory(pContext);
	}

	protected Context mCtx;
	public PageFactory(Context pContext)
	{
		// Keeps the application-wide context rather than whatever context the caller passed.
		mCtx = pContext.getApplicationContext();		
	}
	
	public ContentPage createContentPage(int pId, String pLang) throws Exceptions.ContentTypeNotSupportedException
	{
		// The content type stored for this id and language decides the page class. Codes without a
		// case, such as 7 or 10, throw ContentTypeNotSupportedException with the code in its
		// message.
		Content item = ContentDAO.getInstance(mCtx).selectByPriKey(pId, pLang);
		
		{
			switch(item.getType())
			{
				case 1:
					return new CPContent(pId, pLang);
				case 2:
					return new CPList(pId, pLang);
				case 3:
					return new CPListItem(pId, pLang);
				case 4:
					return new CPHelp(pId, pLang);
				case 5:
				    return new CPSchematicMap(pId, pLang);
				case 6:
					return new CPGroup(pId, pLang);
				case 8:
					return new CPHotSpot(pId, pLang);
				case 9:
					return new CPCalendar(pId, pLang);
				case 11:
					return new CPEventList(pId, pLang);
				case 18:
					return new CPMediaList(pId, pLang);
				case 22:
					return new CPDynamicList(pId, pLang);
				case 23:
					return new CPDynamicListItem(pId, pLang);
				case 24:
					return new CPWalkPage(pId, pLang);
	
				default:
					throw new Exceptions.ContentTypeNotSupportedException(String.format("Content type not supported: %d",item.getType()));
			}
		}
	}	
	
	public PageBase createPage(Enums.PageType pPageType, int pId, String pLang) throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException
	{
		switch(pPageType)
		{
			case ptFavourite:
				return new FavoritPage(pId, pLang);
	
			case ptProjectList:
				return new CPProjectList(pId, pLang);
	
			// Project and content pages share the content-type lookup, so their class comes from
			// the database row rather than from the page type.
			case ptProject:
			case ptContent:
		        return createContentPage(pId, pLang);
	        case ptSearch:
	            return new SearchPage(pId, pLang);
	        case ptSchematicMapItem:
	            return new CPSchematicMapItem(pId, pLang);
			default:
				throw new Exceptions.PageTypeNotSupportedException(String.format("Page type not supported: %s", pPageType));
		}
	}

}
