/*
 * Renders a page's child contents between its start and end HTML, and records each child's next
 * page id in the application context under this page's id. When the static location flag is set,
 * located children are ordered by distance from the current position and tagged with it, and
 * unlocated children follow. Such a render clears the location flags here, in CPDynamicList and in
 * SearchPage. The rendered list is kept for getListItems.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.location.Location;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

public class CPList extends ContentPage{
	
	private static final String TAG = "CPList";
	/**
	 * Null until the first renderBody, which stores the final, possibly sorted list here.
	 */
	ArrayList<Content> listItems;
	public static boolean locationReady = false;
	
	public ArrayList<Content> getListItems(){
		return listItems;
	}
	
	public CPList(int pageId, String lang) {
		super(pageId, lang);
	}
	
	@Override
	protected void renderBody(){
		
		Log.d(TAG, "renderBody");
		
		String contentText = "";
		if(getContent().getContent_start() != null)
			contentText += getContent().getContent_start();
		
		ArrayList<Content> list = ContentToContentDAO.getInstance(
				getContext()).getChildren(getContent().getId(), getLang());
		
		ArrayList<Integer>nextPages = new ArrayList<Integer>();
		for(Content listElem : list){
			nextPages.add(listElem.getNextPage());
		}
		// Recorded on every render, before any sorting, so the next pages are stored in the
		// children's original order.
		ApplicationContext.parentNextPages.append(getContent().getId(), nextPages);
		
		if(locationReady){
			Log.d(TAG, "getMyLocation");
			ArrayList<Content> sorted = new ArrayList<Content>();
			// Keyed by float distance: children with equal distance share a key, and
			// children without coordinates are appended after the located ones.
			TreeMap<Float, ArrayList<Content>> sortedMap = new TreeMap<Float, ArrayList<Content>>();
			ArrayList<Content> unlocated = new ArrayList<Content>();
			for(int i=0; i<list.size(); i++){
				Content listElem = list.get(i);
				
				Log.d(TAG, "listaElem: "+list.get(i).getId());
				
				GpsCoordinates coordinate = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectFirstByContentId(listElem.getId());
				if(coordinate!=null){
					Log.d(TAG, "gps: "+coordinate.getGpsLat()+" "+coordinate.getGpsLng());
					Location loc2 = new Location("");
					loc2.setLatitude(coordinate.getGpsLat());
					loc2.setLongitude(coordinate.getGpsLng());
					float dist = MyLocation.myLocation.distanceTo(loc2);
					Log.d(TAG, "distance: "+MyLocation.myLocation.distanceTo(loc2));
					if(!sortedMap.containsKey(dist))
						sortedMap.put(dist, new ArrayList<Content>());
					// Children at exactly the same distance share one bucket in arrival order, so
					// none is lost.
					sortedMap.get(dist).add(listElem);
					String html = listElem.getContent_start();
					if(html != null){
						String newhtml = html.replace("@DISTANCE@", dist >= 1000? String.format("%.1f", (dist/1000))+" km":(int)dist+" m");
						listElem.setContent_start(newhtml);
						listElem.setContent_start(listElem.getContent_start().replace("distance_hide", "distance"));
					}
				} else {
					unlocated.add(listElem);
				}
			}
			// The map's ascending keys give nearest-first order; unlocated children go after all
			// located ones, in their original order.
			for(ArrayList<Content> group : sortedMap.values()){
				sorted.addAll(group);
			}
			sorted.addAll(unlocated);
			list = sorted;
			// One location-sorted render consumes the flag for all three page types.
			locationReady = false;
			CPDynamicList.locationReady= false;
			SearchPage.locationReady= false;
		}
		
		
		for(int i=0; i<list.size(); i++){
			String html = list.get(i).getContent_start();
			if(html != null)
				contentText += html;
		}
		
		if(getContent().getContent_end() != null)			
			contentText += getContent().getContent_end();
		
		setContentPart(Enums.PagePartName.ptnBody, contentText);
		listItems = list;
	}
	
	@Override
	protected void renderStyle() {
		super.renderStyle();
	}

}
