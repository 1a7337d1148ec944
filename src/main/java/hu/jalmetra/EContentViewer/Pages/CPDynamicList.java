/*
 * Renders a list page's body by wrapping list entries between the page's own start and end HTML.
 * Entries come from a list passed to the constructor, a single content item, search results
 * filtered by category, or the page's children. When the shared location flag is set, entries with
 * coordinates are filtered by the saved distance limit, sorted nearest first, tagged with their
 * distance and filtered by the selected categories. After that run the location flags of this
 * class and CPList are cleared, and a nonzero saved distance limit is reset to 0.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

public class CPDynamicList extends ContentPage{
	
	private static final String TAG = "CPDynamicList";
	/**
	 * If non-null when renderBody runs, as with the three-argument constructor, it is rendered as
	 * given and none of the lookups, distance sorting or flag resets below take place.
	 */
	public ArrayList<Content> listItems;
	/**
	 * Static, so it is shared by every instance; a location run clears it again, as does the
	 * search-results branch.
	 */
	public static boolean locationReady = false;
	/**
	 * Set to the number of rendered entries at the end of renderBody, so its initial 10 is only
	 * seen before the first render.
	 */
	int maxNum = 10;
	/**
	 * Package-private, so other classes in the package can set these before renderBody; a nonzero
	 * listItemId takes precedence over resultIds, and resultIds over the child lookup.
	 */
	int listItemId;
	int orderingId;
	ArrayList<Integer> selected;
	ArrayList<Integer> resultIds;
	
	public ArrayList<Content> getListItems(){
		return listItems;
	}
	
	public CPDynamicList(int pageId, String lang) {
		super(pageId, lang);
	}
	
	public CPDynamicList(int pageId, String lang, ArrayList<Content> listItems) {
		super(pageId, lang);
		this.listItems = listItems;
	}
	
	public int getMaxNum(){
		return maxNum;
	}

	@Override
	protected void renderBody(){
		
		Log.d(TAG, "renderBody");
		
		String contentText = "";
		if(getContent().getContent_start() != null)
			contentText += getContent().getContent_start();
		
		// Evaluated once, so the fetch and the location block run only when no list was supplied.
		boolean listReady = listItems != null;
		if(!listReady){
			listItems = new ArrayList<Content>();
			if(listItemId != 0){
				Content listItem = ContentDAO.getInstance(
						ApplicationContext.getAppContext()).selectByPriKey(
						listItemId, lang);
				listItems.add(listItem);
			}else if(resultIds != null){
				Log.d(TAG, " resultIds != null");
				ArrayList<Integer> filtered = new ArrayList<Integer>();
				// Keeps only the result ids that also belong to the selected categories, in
				// resultIds order, before the ordered content lookup.
				ArrayList<Integer> ids = ContentToCategoryDAO.getInstance(
						ApplicationContext.getAppContext()).selectContentIdsByCategories(selected);
				for(int i=0; i<resultIds.size(); i++){
					if(ids.contains(resultIds.get(i)))
						filtered.add(resultIds.get(i));
				}
				listItems = ContentDAO.getInstance(
						ApplicationContext.getAppContext()).getContentsOrdered(id, lang, orderingId, filtered);
				locationReady = false;
			}
			else{
				// Without a location fix, children are fetched ordered and already filtered by
				// category; with one, only children with GPS data are fetched, and the category
				// filter is applied after sorting.
				if(!locationReady)
					listItems = ContentToContentDAO.getInstance(
					ApplicationContext.getAppContext()).getChildrenOrderedAndSelected(getContent().getId(), lang, orderingId, selected);
				else
					listItems = ContentToContentDAO.getInstance(
					ApplicationContext.getAppContext()).getChildrenWithGps(id, lang);
			}
			Log.d(TAG, "c2cs size: "+listItems.size());
			if(locationReady){
				SharedPreferences prefs = ApplicationContext.getAppContext().getSharedPreferences("distance_pref", Context.MODE_PRIVATE);
				// 0 means no distance limit
				int distance = prefs.getInt("distance", 0);
				
				ArrayList<Content> sorted = new ArrayList<Content>();
				// Keyed by distance in metres, so items come out nearest first; an item at an
				// already used distance is keyed just above it, so both are kept.
				TreeMap<Float, Content> sortedMap = new TreeMap<Float, Content>();
				
				ArrayList<Integer> objectIds = new ArrayList<Integer>();
				for(Content content:listItems){
					objectIds.add(content.getId());
				}

				for(int i=0; i<listItems.size(); i++){
					Content listElem = listItems.get(i);
					
					// Items with no coordinates are dropped from the location-sorted list, unlike
					// in CPList.
					GpsCoordinates coordinates = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectFirstByContentId(listElem.getId());
					
					if(coordinates!=null){
						Location loc2 = new Location("");
						loc2.setLatitude(coordinates.getGpsLat());
						loc2.setLongitude(coordinates.getGpsLng());
						float dist = MyLocation.myLocation.distanceTo(loc2);
						if(distance==0 || distance*1000 >= dist){
							float key = dist;
							while(sortedMap.containsKey(key))
								key = Math.nextUp(key);
							sortedMap.put(key, listElem);
							String html = listElem.getContent_start();
							if(html != null){
								// For example, 1534.2 m becomes "1.5 km" and 850.7 m becomes "850
								// m"; String.format uses the default locale, so the decimal
								// separator may differ.
								String newhtml = html.replace("@DISTANCE@", dist >= 1000? String.format("%.1f", (dist/1000))+" km":(int)dist+" m");
								listElem.setContent_start(newhtml);
								// Renaming the class turns the distance element from its hidden
								// style to its visible one, so only located items show a distance.
								listElem.setContent_start(listElem.getContent_start().replace("distance_hide", "distance"));
							}
						}
					}
				}
				
				
				// Iterating the map values yields items in ascending distance, so the category
				// filter preserves nearest-first order.
				for(Content listElem : sortedMap.values()){
					if(ContentToCategoryDAO.getInstance(ApplicationContext.getAppContext()).contentIsInCategories(listElem.getId(), selected))
						sorted.add(listElem);
				}
				
				listItems = sorted;
				// Both location flags are cleared so that later renders fall back to the normal
				// ordered list.
				locationReady = false;
				CPList.locationReady= false;
				
				// The distance limit applies to a single location-sorted render only.
				if(distance != 0){
					SharedPreferences.Editor edit = prefs.edit();
					edit.putInt("distance", 0);
					edit.commit();
				}
			}
		}
		
		// Counts what is actually rendered, after filtering.
		maxNum = listItems.size();
		for(int i=0; i<maxNum; i++){
			Content listElem = listItems.get(i);
			if(listElem.getContent_start() != null){
				contentText += listElem.getContent_start();
				Log.d(TAG, "listaelem: "+i+". "+listElem.getContent_start());
			}
		}
		
		if(getContent().getContent_end() != null)			
			contentText += getContent().getContent_end();
		
		setContentPart(Enums.PagePartName.ptnBody, contentText);
	}
}
