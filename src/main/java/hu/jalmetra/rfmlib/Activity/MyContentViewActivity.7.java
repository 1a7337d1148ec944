package hu.jalmetra.rfmlib.Activity;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Bean.Offer;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDynamicItemsDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueDAO;
import hu.jalmetra.EContentViewer.db.DAO.OfferDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.Pages.CPGameList;
import hu.jalmetra.rfmlib.Pages.CPNationalValueList;
import hu.jalmetra.rfmlib.Pages.CPOffers;
import hu.jalmetra.rfmlib.Pages.CPTourItemList;
import hu.jalmetra.rfmlib.Pages.CPTourList;
import hu.jalmetra.rfmlib.Pages.MyCPDynamicList;
import hu.jalmetra.rfmlib.Pages.MyCPList;
import hu.jalmetra.rfmlib.Util.MyMyLocation;
import hu.jalmetra.rfmlib.db.DAO.MyContentDAO;
import hu.jalmetra.rfmlib.db.DAO.MyGpsCoordinatesDAO;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MyContentViewActivity extends ContentViewActivity {
	public boolean tooMuch;
	ArrayList<Content> finalList;
	ArrayList<Integer> finalOfferList;
	Hashtable<Integer, ArrayList<Content>> orderedListItems = new Hashtable<Integer, ArrayList<Content>>();
	ArrayList<Integer> finalTourList;
	ArrayList<Integer> finalGameList;
	ArrayList<Integer> finalNationalValueList;
	int cityId;
	String searchWord;
	String nationalValueStoreName;

	public PageBase loadOfferListPage(){
    	PageBase retval=null;
    	
    	finalOfferList = (ArrayList<Integer>) OfferDAO.getInstance(this).selectAllIds(mLang);
    	
		if (contentOrderingId == 0)
			contentOrderingId = MyApplicationContext.getDefaultOrdering(mLang);
    	
    	// Ordering -3 sorts offers by name, case-insensitive. Ordering -4 sorts them by dateFrom
    	// descending, compared as strings, so the newest comes first only when the dates are
    	// written in a sortable text form. Any other ordering keeps the DAO order.
    	if(contentOrderingId == -3){
    		//A-Z ORDER
    		HashMap<Integer, Offer> offerMap = new HashMap<Integer, Offer>();
    		for(int i=0;i<finalOfferList.size();++i){
    			int id = finalOfferList.get(i);
    			Offer offer = OfferDAO.getInstance(this).selectByIdAndLang(id, mLang);
    			offerMap.put(id, offer);
    		}
    		// The ids go through a HashMap first, so the order before sorting is arbitrary. The
    		// sort is stable, so entries that compare equal stay in that arbitrary order.
    		List<HashMap.Entry<Integer, Offer>> list =new LinkedList(offerMap.entrySet());
    		Collections.sort(list, new Comparator<HashMap.Entry<Integer, Offer>>() 
    		{
    			public int compare(Map.Entry<Integer, Offer> o1,
    					Map.Entry<Integer, Offer> o2) 
    			{
    				return (o1.getValue().getName()).compareToIgnoreCase(o2.getValue().getName());
    			}
    		});
    		finalOfferList.clear();
    		for (Iterator<Map.Entry<Integer, Offer>> it = list.iterator(); it.hasNext();) {
    		    Map.Entry<Integer, Offer> entry = (Map.Entry<Integer, Offer>) it.next();
    		    finalOfferList.add(entry.getKey());
    		}
    	}
    	else if(contentOrderingId == -4){
    		//DATE ORDER
    		HashMap<Integer, Offer> offerMap = new HashMap<Integer, Offer>();
    		for(int i=0;i<finalOfferList.size();++i){
    			int id = finalOfferList.get(i);
    			Offer offer = OfferDAO.getInstance(this).selectByIdAndLang(id, mLang);
    			offerMap.put(id, offer);
    		}
    		List<HashMap.Entry<Integer, Offer>> list =new LinkedList(offerMap.entrySet());
    		Collections.sort(list, new Comparator<HashMap.Entry<Integer, Offer>>() 
    		{
    			public int compare(Map.Entry<Integer, Offer> o1,
    					Map.Entry<Integer, Offer> o2) 
    			{
    				return (o2.getValue().getDateFrom()).compareToIgnoreCase(o1.getValue().getDateFrom());
    			}
    		});
    		finalOfferList.clear();
    		for (Iterator<Map.Entry<Integer, Offer>> it = list.iterator(); it.hasNext();) {
    		    Map.Entry<Integer, Offer> entry = (Map.Entry<Integer, Offer>) it.next();
    		    finalOfferList.add(entry.getKey());
    		}
    	}
    	
    	// Caps the list at 200 ids and flags tooMuch, as in the other list loaders.
    	if(finalOfferList != null && !finalOfferList.isEmpty() && finalOfferList.size() > 200){
    		ArrayList<Integer> finalOfferListTMP = new ArrayList<Integer>();
    		
    		for(int n=0;n<200;++n){
    			finalOfferListTMP.add(finalOfferList.get(n));
    		}
    		
    		finalOfferList = finalOfferListTMP;
    		
			tooMuch = true;
    	}
    	
		retval=new CPOffers(mContentId, mLang, finalOfferList, this.contentOrderingId);
		
		// The page script starts at 10 and asks LIST.collectItems for more items whenever the view
		// is scrolled to the bottom. insert() appends the returned HTML to the list and advances
		// the counter.
		retval.setContentPart(Enums.PagePartName.ptnScript, new String("var i = 10; \n" +
				"$(window).scroll(function(){\t\t\n" +
				"LIST.debug(i);\n" +
				"\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n" +
				"\t\t\tLIST.collectItems(i);\n" +
				"\t\t\tconsole.log('*** '+i);\n" +
				"\t\t}" +
				"});\n" +
				"function insert(html){\t\n" +
				"\t\t$('ul').append(html);\t\n" +
				"\t\ti++; \n" +
				"}\t\n"));
		
		return retval;
    }
    
    public PageBase loadNationalValueListPage(){
    	PageBase retval=null;
    	
    	// National values are always sorted by name, whatever contentOrderingId is. The ordering
    	// id is only resolved here and passed on to the page.
    	finalNationalValueList = (ArrayList<Integer>) NationalValueDAO.getInstance(this).selectBySearchWordAndCity(selectedCategoryIds,mLang,searchWord,nationalValueStoreName);
    	
		if (contentOrderingId == 0)
			contentOrderingId = MyApplicationContext.getDefaultOrdering(mLang);
    	
    	//A-Z ORDER
		HashMap<Integer, NationalValue> nationalValueMap = new HashMap<Integer, NationalValue>();
		for(int i=0;i<finalNationalValueList.size();++i){
			int id = finalNationalValueList.get(i);
			NationalValue nationalValue = NationalValueDAO.getInstance(this).selectByIdAndLang(id, mLang);
			nationalValueMap.put(id, nationalValue);
		}
		List<HashMap.Entry<Integer, NationalValue>> list =new LinkedList(nationalValueMap.entrySet());
		Collections.sort(list, new Comparator<HashMap.Entry<Integer, NationalValue>>() 
		{
			public int compare(Map.Entry<Integer, NationalValue> o1,
					Map.Entry<Integer, NationalValue> o2) 
			{
				return (o1.getValue().getName()).compareToIgnoreCase(o2.getValue().getName());
			}
		});
		finalNationalValueList.clear();
		for (Iterator<Map.Entry<Integer, NationalValue>> it = list.iterator(); it.hasNext();) {
		    Map.Entry<Integer, NationalValue> entry = (Map.Entry<Integer, NationalValue>) it.next();
		    finalNationalValueList.add(entry.getKey());
		}
		
    	if(finalNationalValueList != null && !finalNationalValueList.isEmpty() && finalNationalValueList.size() > 200){
    		ArrayList<Integer> finalNatioanlValueListTMP = new ArrayList<Integer>();
    		
    		for(int n=0;n<200;++n){
    			finalNatioanlValueListTMP.add(finalNationalValueList.get(n));
    		}
    		
    		finalNationalValueList = finalNatioanlValueListTMP;
    		
    		tooMuch = true;
    	}
    	
		retval=new CPNationalValueList(mContentId, mLang, finalNationalValueList, this.contentOrderingId);
		
		retval.setContentPart(Enums.PagePartName.ptnScript, new String("var i = 10; \n" +
				"$(window).scroll(function(){\t\t\n" +
				"LIST.debug(i);\n" +
				"\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n" +
				"\t\t\tLIST.collectItems(i);\n" +
				"\t\t\tconsole.log('*** '+i);\n" +
				"\t\t}" +
				"});\n" +
				"function insert(html){\t\n" +
				"\t\t$('ul').append(html);\t\n" +
				"\t\ti++; \n" +
				"}\t\n"));
		
		return retval;
    }
    
    public PageBase loadTourListPage(){
    	PageBase retval=null;
    	
    	finalTourList = (ArrayList<Integer>) TourDAO.getInstance(this).selectAllIds(mLang);

    	retval=new CPTourList(mContentId, mLang, finalTourList, this.contentOrderingId);
    	
		retval.setContentPart(Enums.PagePartName.ptnScript, new String("var i = 10; \n" +
				"$(window).scroll(function(){\t\t\n" +
				"LIST.debug(i);\n" +
				"\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n" +
				"\t\t\tLIST.collectItems(i);\n" +
				"\t\t\tconsole.log('*** '+i);\n" +
				"\t\t}" +
				"});\n" +
				"function insert(html){\t\n" +
				"\t\t$('ul').append(html);\t\n" +
				"\t\ti++; \n" +
				"}\t\n"));
		
		return retval;
    }
    
    public PageBase loadGameListPage(){
		PageBase retval = null;
    	
    	finalGameList = (ArrayList<Integer>) GameDAO.getInstance(this).selectAllIds(mLang);
    	
		retval=new CPGameList(mContentId, mLang, finalGameList, this.contentOrderingId);
		
		retval.setContentPart(Enums.PagePartName.ptnScript, new String("var i = 10; \n" +
				"$(window).scroll(function(){\t\t\n" +
				"LIST.debug(i);\n" +
				"\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n" +
				"\t\t\tLIST.collectItems(i);\n" +
				"\t\t\tconsole.log('*** '+i);\n" +
				"\t\t}" +
				"});\n" +
				"function insert(html){\t\n" +
				"\t\t$('ul').append(html);\t\n" +
				"\t\ti++; \n" +
				"}\t\n"));
		
		return retval;
    }
	
	public PageBase loadTourItemsListPage(){
    	PageBase retval=null;
    	

    	// The tour item list always uses ordering 0.
    	retval=new CPTourItemList(mContentId, mLang, mTourId, 0);
		
		retval.setContentPart(Enums.PagePartName.ptnScript, new String("var i = 10; \n" +
				"$(window).scroll(function(){\t\t\n" +
				"LIST.debug(i);\n" +
				"\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n" +
				"\t\t\tLIST.collectItems(i);\n" +
				"\t\t\tconsole.log('*** '+i);\n" +
				"\t\t}" +
				"});\n" +
				"function insert(html){\t\n" +
				"\t\t$('ul').append(html);\t\n" +
				"\t\ti++; \n" +
				"}\t\n"));
		
		return retval;
    }

	@Override
	public PageBase loadListPage() throws Exceptions.PageTypeNotSupportedException,
			Exceptions.ContentTypeNotSupportedException {
		PageBase retval = null;
		// The configured tours page gets the tour list. Every other list content gets the generic
		// list page.
		if (mContentId == MyApplicationContext.getToursListPage(mLang)) {
			retval = new CPTourList(mContentId, mLang, TourDAO.getInstance(this).selectAllIds(mLang),0);
		} else {
			retval = new MyCPList(mContentId, mLang);
		}
		return retval;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public PageBase loadDynamicListPage() throws Exceptions.PageTypeNotSupportedException,
			Exceptions.ContentTypeNotSupportedException {
		this.finalList = new ArrayList<Content>();
		// Results are cached per ordering id. A repeat request with the same ordering reuses the
		// list without querying again, so it keeps its earlier search word or category filter.
		if (orderedListItems.get(contentOrderingId) != null) {
			finalList = orderedListItems.get(contentOrderingId);
		} else {
		
	    		// These three ordering ids select distance-based listing. All other values are
	    		// passed to the DAO as ordinary orderings.
	    		if (contentOrderingId == 91011121 || contentOrderingId == 12345678 || contentOrderingId == 9999){
	    			TreeMap<Float, Integer> listDistanceId = new TreeMap<Float, Integer>();
	    			List<GpsCoordinates> gpsList = new ArrayList<GpsCoordinates>();
	    			List<Integer> listIds = null;
					// With a search word, the candidate ids come from the search. Without one,
					// listIds stays null and the candidates come from a distance query around a
					// location.
					if (!Toolkit.isNullOrEmpty(searchWord)) {
						listIds = (List<Integer>) MyContentDAO.getInstance(ApplicationContext.getAppContext()).selectListItemIdsBySearchWord(selectedCategoryIds, mLang, searchWord, this.mContentId, contentOrderingId);
					}
	    			
					if(contentOrderingId == 9999){
						// Ordering 9999 re-sorts the items already cached under the page's default
						// ordering. That list must have been loaded and cached first, or contList
						// is null and the loop throws.
						ArrayList<Content> contList = orderedListItems.get(ContentDAO.getInstance(ApplicationContext.getAppContext()).selectDefaultOrdering(mContentId,mLang));
						listIds = new ArrayList<Integer>();
						for(Content cont : contList){
							listIds.add(cont.getId());
						}
					}
					
	    			if (listIds == null) {
	    				// Ordering 12345678 measures from the content page location; the other
	    				// distance orderings use the device location. If the chosen location is
	    				// null, the result is an empty list rather than an error.
	    				Location loc = new Location("");
	    				if(contentOrderingId == 12345678)
	    					loc = contentPageLocation;
	    				else
	    					loc = MyMyLocation.myLocation;
	    				if (loc == null) {
	    					gpsList = new ArrayList<GpsCoordinates>();
	    				} else {
	    					gpsList = MyGpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectWithDistance(mContentId, mLang, selectedCategoryIds, loc, selectedDistance);
	    				}
	    			} else {
	    				
	    				// query in chunks of 998 ids
	    				if(listIds.size() >= 999){
	    					int i=0, to=998;
	    					List<Integer> tmpList = null;
	    					gpsList = new ArrayList<GpsCoordinates>();
	    					
	    					// Same windowing as the content lookup below. Each GPS lookup gets at
	    					// most 998 ids, and the final window ends at listIds.size() because
	    					// "to" is clamped after each step.
	    					while(i < listIds.size()){
	    						tmpList = new ArrayList<Integer>();
	    						
	    						for(int k=i;k<to;++k){
	    							tmpList.add(listIds.get(k));
	    						}
	    						
	    						gpsList.addAll(GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentIds(tmpList, mLang));
	    						
	    						i = to;
	    						
	    						to += 998;
	    						
	    						if(to > listIds.size())
	    							to = listIds.size();
	    					}
	    				}
	    				else
	    					gpsList = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentIds(listIds, mLang);
	    			}
	
	
	    			for (int i = 0; i < gpsList.size(); i++) {
	    				GpsCoordinates tmpGpsCoordinates = gpsList.get(i);
	    				if (tmpGpsCoordinates != null) {
	    					Location tmpLoc = new Location("");
	    					tmpLoc.setLatitude(tmpGpsCoordinates.getGpsLat());
	    					tmpLoc.setLongitude(tmpGpsCoordinates.getGpsLng());
	    					float distance = 0;
	    					// Orderings 9999 and 91011121 measure from the device location, so
	    					// MyMyLocation.myLocation must be set when they run. Ordering 12345678
	    					// measures from contentPageLocation.
	    					if(contentOrderingId == 9999 || contentOrderingId == 91011121)
	    						distance = MyMyLocation.myLocation.distanceTo(tmpLoc);
	    					else
	    						distance = contentPageLocation.distanceTo(tmpLoc);
	    					
	    					// Ordering 9999 keeps every point whatever its distance. The other
	    					// orderings keep only points within selectedDistance, which is
	    					// compared in metres after multiplying by 1000 (e.g. 5 gives a limit
	    					// of 5000 m).
	    					if(contentOrderingId == 9999 || selectedDistance*1000 >= distance){
	    						// keep equal distances apart as distinct keys
	    						while (listDistanceId.get(distance) != null) {
	    							distance += 1;
	    						}
	
	    						listDistanceId.put(distance, tmpGpsCoordinates.getContentId());
	    					}
	    				}
	    			}
	
	
	
	    			ArrayList<Integer> contentIdList = new ArrayList<Integer>();
	    			for (Integer l : listDistanceId.values()) {
	    				contentIdList.add(l.intValue());
	    			}
					
					List<Content> tmpContList;
					
					// query in chunks of 998 ids
					if(contentIdList.size() >= 999){
    					int i=0, to=998;
    					tmpContList = new ArrayList<Content>();
    					ArrayList<Integer> tmpList = null;
    					
    					// Walks ids in windows of at most 998 per selectAllByPriKey call; "to" is
    					// clamped to the list size so the last window is shorter. Example: 2100
    					// ids give windows 0-998, 998-1996, 1996-2100.
    					while(i < contentIdList.size()){
    						tmpList = new ArrayList<Integer>();
    						
    						for(int k=i;k<to;++k){
    							tmpList.add(contentIdList.get(k));
    						}
    						
    						tmpContList.addAll(ContentDAO.getInstance(ApplicationContext.getAppContext()).selectAllByPriKey(tmpList, mLang));
    						
    						i = to;
    						
    						to+=998;
    						
    						if(to > contentIdList.size())
    							to = contentIdList.size();
    					}

					}
					else	
						tmpContList = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectAllByPriKey(contentIdList, mLang);

	    			// Rebuilds the result in TreeMap order, nearest first. A content id that
	    			// selectAllByPriKey did not return is skipped silently.
	    			Iterator<Map.Entry<Float, Integer>> it = listDistanceId.entrySet().iterator();
	    			while (it.hasNext()) {
	    				Map.Entry pair = (Map.Entry)it.next();
	    				Integer cId = (Integer)pair.getValue();
	    				Float distance = (Float)pair.getKey();
	
	    				for (int i = 0; i < tmpContList.size(); i++) {
	    					Content tmpC = tmpContList.get(i);

	    					// Compares an Integer with the id by ==. This yields a numeric
	    					// comparison only if getId() returns a primitive int, which unboxes
	    					// cId.
	    					if (cId == tmpC.getId()) {
	    						String tmpStart = tmpC.getContent_start();
	    						String dist = "";
	    						// Distances of 1000 m or more show in km with one decimal (e.g.
	    						// 1534.2 gives "1.5 km"). Shorter ones show as whole metres (e.g.
	    						// 734.9 gives "734 m").
	    						if(distance/1000 >= 1)	{
    								dist = String.format("%.1f", distance/1000) + " km";
    							} else {
    								dist = (int)distance.floatValue() + " m";
    							}
	    						tmpC.setContent_start(tmpStart.replace("@DISTANCE@", (dist)));
	    						// Renames the "distance_hide" class to "distance" so the distance
	    						// label that was just filled in becomes visible.
	    						tmpC.setContent_start(tmpC.getContent_start().replace("distance_hide","distance"));
	    						finalList.add(tmpC);
	    						break;
	    					}
	    				}
	    			}
	    			// For the location-based orderings, the ids in distance order are saved in
	    			// resultListItemIds. A later load that is not a distance ordering passes them
	    			// to getContentsOrderedAndSelected.
	    			if(contentOrderingId == 91011121 || contentOrderingId == 12345678){
	    				resultListItemIds = new ArrayList<Integer>();
	    				for(int i=0;i<finalList.size();++i)
	    					resultListItemIds.add(finalList.get(i).getId());
	    			}
	    		}
	    		else{
	    			
		    		//CASE SIMPLE CONTENT
					if (resultListItemIds != null)
						this.finalList = ContentDAO.getInstance(
								ApplicationContext.getAppContext())
								.getContentsOrderedAndSelected(this.mContentId,
										this.mLang, this.contentOrderingId,
										resultListItemIds, this.selectedCategoryIds);
					else if (cityId != 0) {
						if (Toolkit.isNullOrEmpty(searchWord))
							this.finalList = ContentDAO
									.getInstance(ApplicationContext.getAppContext())
									.selectListItemsByCity(cityId, mLang, mContentId,
											contentOrderingId, selectedCategoryIds);
						else
							this.finalList = ContentDAO
									.getInstance(ApplicationContext.getAppContext())
									.selectListItemsByCityAndSearchWord(cityId, mLang,
											mContentId, contentOrderingId,
											selectedCategoryIds, searchWord);
					} else if (!Toolkit.isNullOrEmpty(searchWord)) {
						finalList = MyContentDAO
								.getInstance(ApplicationContext.getAppContext())
								.selectListItemsBySearchWord(selectedCategoryIds, mLang,
										searchWord, mContentId, contentOrderingId);
					} else {
						// Ordering 0 means that no ordering has been chosen yet, so the content's
						// own default is used. Null categories similarly fall back to the
						// content's default selection.
						if (this.contentOrderingId == 0)
							this.contentOrderingId = ContentDAO.getInstance(
									ApplicationContext.getAppContext())
									.selectDefaultOrdering(mContentId, mLang);
						if (this.selectedCategoryIds == null)
							this.selectedCategoryIds = ContentDynamicItemsDAO
									.getInstance(ApplicationContext.getAppContext())
									.selectDefaultByContentId(mContentId);
						this.finalList = ContentToContentDAO.getInstance(
								ApplicationContext.getAppContext())
								.getChildrenOrderedAndSelected(this.mContentId,
										this.mLang, this.contentOrderingId,
										this.selectedCategoryIds);
					}
	    		}
	    		
	    		// Caps the list at its first 200 entries and sets tooMuch so the page can tell
	    		// that results were cut off. The flag is never reset to false here.
	    		if(finalList != null && !finalList.isEmpty() && finalList.size() > 200){
		    		ArrayList<Content> finalListTMP = new ArrayList<Content>();
		    		
		    		for(int n=0;n<200;++n){
		    			finalListTMP.add(finalList.get(n));
		    		}
		    		
		    		finalList = finalListTMP;
		    		
					tooMuch = true;
		    	}
	    		
	    		if(finalList != null){
		    		for(int i=0;i<finalList.size();++i){
		    			Content conten = finalList.get(i);
		    			String start = conten.getContent_start();
		    			// Gives each item's favourite and rating buttons a unique id built from
		    			// the content id (e.g. "42fav", "42rate"). The string is matched on the
		    			// opening class attribute text, so markup changes there would stop it from
		    			// matching.
		    			if(start != null)
		    				start = start.replace("class=\"kedvencek-gomb", "id=\"" + conten.getId() + "fav\" class=\"kedvencek-gomb").replace("class=\"ertekeles-gomb", "id=\"" + conten.getId() + "rate\" class=\"ertekeles-gomb");
		    			
		    			conten.setContent_start(start);
		    		}
	    		}

			// Stores the result under the final ordering id. This can differ from the requested
			// one, because ordering 0 is replaced by the default in the plain child list branch.
			orderedListItems.put(contentOrderingId, finalList);
		}

		PageBase retval = new MyCPDynamicList(mContentId, mLang, finalList,
				contentOrderingId);

		retval.setContentPart(
						Enums.PagePartName.ptnScript,
						new String(
								"var i = 10; \n"
										+ "$(window).scroll(function(){\t\t\n"
										+ "LIST.debug(i);\n"
										+ "\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n"
										+ "\t\t\tLIST.collectItems(i);\n"
										+ "\t\t\tconsole.log('*** '+i);\n" + "\t\t}"
										+ "});\n" + "function insert(html){\t\n"
										+ "\t\t$('ul').append(html);\t\n"
										+ "\t\ti++; \n" + "}\t\n"));

		return retval;
	}
 	
	@Override
	public void createWithLeafletMap(final ArrayList<Integer> ids){
		// Opens the category map for the whole project. The ids argument is not used.
		MyApplicationContext.doWithNetOnly(this, new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(MyContentViewActivity.this,
						MyLeafletMapActivity.class);
				intent.putExtra("proj", mProject.getId());
				intent.putExtra("lang", mLang);
				intent.putExtra("has_cats", true);
				intent.putExtra("cat_handler", true);
				intent.putExtra("map_type", 1);
				MyContentViewActivity.this.startActivity(intent);
			}
		}, "");
	}
	 
	@Override
	public void showOnMapHandler(Content pageContent) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		final Intent intent = new Intent(MyContentViewActivity.this,
				MyLeafletMapActivity.class);
		// Type 1 goes to the content page map handler. Types 2 and 22 show every item cached for
		// the current ordering. Any other type shows just this content, flagged as single.
		if (pageContent.getType() == 1) {
			contentPageMapHandler();
		} else if ((pageContent.getType() == 2)
				|| (pageContent.getType() == 22)) {
			ArrayList<Content> contents = (orderedListItems.get(contentOrderingId));
			if (contents != null) {
				for (Content content : contents) {
					ids.add(content.getId());
				}
			}
		} else {
			ids.add(pageContent.getId());
			intent.putExtra("single", true);
		}

		// The map opens only when at least one id is collected, so an uncached list does nothing.
		// It also needs a network connection.
		if (ids.size() > 0) {
			Log.d("MyContentViewActivity", "showOnMapHandler ids size: "
					+ ids.size());
			intent.putExtra("ids", ids);
			intent.putExtra("proj", mProject.getId());
			intent.putExtra("lang", mLang);
			intent.putExtra("map_type", 2);
			MyApplicationContext.doWithNetOnly(this, new Runnable() {
				@Override
				public void run() {
					MyContentViewActivity.this.startActivity(intent);
				}
			}, "");
		}
	}
}
