package hu.jalmetra.rfmlib.Activity;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.EventCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.NativeEventDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.MyPreferences;
import hu.jalmetra.rfmlib.Pages.CPNativeEventList;
import hu.jalmetra.rfmlib.Pages.CPSightList;
import hu.jalmetra.rfmlib.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MyContentViewActivity extends ContentViewActivity {

	String searchWord;
	String eventCityName;
	Hashtable<Integer, ArrayList<Integer>> orderedSightListItems=new Hashtable<Integer, ArrayList<Integer>>();	
	Hashtable<Integer, ArrayList<Integer>> orderedEventListItems=new Hashtable<Integer, ArrayList<Integer>>();
	

	@Override
	public PageBase loadFavouritePage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
		Log.d("MyContentViewActivity", "loadFavouritePage");

		ArrayList<Integer> pageList=MyPreferences.getFavouritePages(this);
		return new CPSightList(mContentId, mLang, pageList, contentOrderingId);
	}
	
	public PageBase loadLastSeenPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException{
		Log.d("MyContentViewActivity", "loadLastSeenPage");
		
		ArrayList<Integer> pageList=MyPreferences.getSavedPages(this);
		return new CPSightList(mContentId, mLang, pageList, contentOrderingId);
	}
	
	public boolean tooMuch;
	ArrayList<Integer> finalEventList;
	
	public PageBase loadEventListPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException{
		
		// With "sibling" set, the event ids come straight from the "siblingIds" extra and no
		// filtering, sorting, capping or caching applies.
		boolean containsIdList=getIntent().getBooleanExtra("sibling", false);
		CPNativeEventList contentPage=null;
		
		// Highlighted mode lists every instance of every highlighted event, in the order the DAOs
		// return them, without caching.
		if (getIntent().getBooleanExtra("highlighted", false)){
			List<Event> evList=EventDAO.getInstance(getContext()).selectHighlightedEvents(mLang);
			finalEventList=new ArrayList<Integer>();
			for (Event event:evList){
				List<Integer> tmpList=EventInstanceDAO.getInstance(this).selectIdsByEventID(event.getEventId(), mLang);
				finalEventList.addAll(tmpList);
				
			}
			contentPage=new CPNativeEventList(mContentId, mLang, finalEventList, contentOrderingId);
			
		}else{
			// These values are read but not used.
			getIntent().getLongExtra("eventFrom", 0);
			getIntent().getLongExtra("eventTo", 0);
		
		
			finalEventList=new ArrayList<Integer>();
			if (containsIdList){
				ArrayList<Integer> siblingIds=getIntent().getIntegerArrayListExtra("siblingIds");
				finalEventList=new ArrayList<Integer>();			
						
					finalEventList=siblingIds;
				
				
				contentPage=new CPNativeEventList(mContentId, mLang, finalEventList, contentOrderingId);
				
			}else{		
				
				// Cached results per ordering are returned as is; filters are applied only when an
				// ordering is first loaded.
				if (orderedEventListItems.get(contentOrderingId)!=null){
						
					finalEventList=orderedEventListItems.get(contentOrderingId);
			  }else{	
				
				finalEventList=NativeEventDAO.getInstance(this).selectAllToLang(mLang);
			
			
				// Distances are in km (selectedDistance) and Location.distanceTo returns metres,
				// so the limit is scaled by 1000, e.g. 20 km becomes 20000 m.
				if (selectedDistance>0){
					// Ordering 12345678 measures the radius from the city named in eventCityName;
					// if no such city is found, no event is removed.
					if (contentOrderingId==12345678){
						//select city location
							EventCity selectedCity=EventCityDAO.getInstance(this).selectByName(eventCityName);
							
							if (selectedCity!=null){
								Location cityLocation=new Location("");
								cityLocation.setLatitude(selectedCity.getLatitude());
								cityLocation.setLongitude(selectedCity.getLongitude());
								ArrayList<Integer> eventsToRemove=new ArrayList<Integer>();
								for (Integer id:finalEventList){
									EventInstance eventInstance=EventInstanceDAO.getInstance(this).getEventInstanceById(id);
									// Event ids on instances are strings and are parsed to int; a
									// non-numeric id throws NumberFormatException.
									Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), mLang);
									Location eventLocation=new Location("");
									eventLocation.setLatitude(event.getLatitude());
									eventLocation.setLongitude(event.getLongitude());
									float _distance=cityLocation.distanceTo(eventLocation);
								
								
									if (_distance>selectedDistance*1000){
										eventsToRemove.add(eventInstance.getEventInstanceId());
									}
								}
								// Removal is collected first and done after the loop, since
								// removing from finalEventList while iterating over it would throw
								// ConcurrentModificationException.
								finalEventList.removeAll(eventsToRemove);
							}
						
					}else{
						//from my loc
						Location l=MyLocation.myLocation;
						
						if (l!=null){
							
								ArrayList<Integer> eventsToRemove=new ArrayList<Integer>();
								for (Integer id:finalEventList){
									EventInstance eventInstance=EventInstanceDAO.getInstance(this).getEventInstanceById(id);
									Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), mLang);
									Location eventLocation=new Location("");
									eventLocation.setLatitude(event.getLatitude());
									eventLocation.setLongitude(event.getLongitude());
									float _distance=l.distanceTo(eventLocation);
									
									if (_distance>(selectedDistance*1000)){
										eventsToRemove.add(eventInstance.getEventInstanceId());
									}
								}
								finalEventList.removeAll(eventsToRemove);
							}else{
								// Without a device location the list is left unfiltered and the
								// user only gets a short notice.
								this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(MyContentViewActivity.this,getString(R.string.location_fail), Toast.LENGTH_SHORT).show();
										
									}
								});
							}
					}
				}
				
				
				ArrayList<EventInstance> evList=new ArrayList<EventInstance>();
				// Events are loaded as instances so they can be sorted by start time below; the
				// list keeps the same order as finalEventList.
				for (int i=0;i<finalEventList.size(); i++){
					evList.add(EventInstanceDAO.getInstance(this).getEventInstanceById(finalEventList.get(i)));
				}
				
				if (contentOrderingId==9999){
					//sort by distance from my location
				    HashMap<Integer, Event> hashMap=new HashMap<Integer, Event>();
				    for(int i=0 ;i<evList.size(); i++){
				    	EventInstance eventInstance=evList.get(i);
				    	int iId=eventInstance.getEventInstanceId();
				    	Event event=EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), mLang);
				    	hashMap.put(iId, event);
				    }
				     
				    List<Map.Entry<Integer,Event>> list = new LinkedList<Map.Entry<Integer,Event>>(hashMap.entrySet());
				     
				    //sort list based on distance from my location
				    Collections.sort(list, new Comparator<Map.Entry<Integer,Event>>() {
				 
				         @Override
				        public int compare(Map.Entry<Integer, Event> e1,
				                Map.Entry<Integer, Event> e2) {
				        	Location loc1=new Location("");
				        	Location loc2=new Location("");
				        	loc1.setLatitude(e1.getValue().getLatitude());
				        	loc1.setLongitude(e1.getValue().getLongitude());
				        	loc2.setLatitude(e2.getValue().getLatitude());
				        	loc2.setLongitude(e2.getValue().getLongitude());
				        	
				        	// The comparator reads MyLocation.myLocation on every call, so
				        	// ordering 9999 needs a non-null location for the whole sort.
				        	float distanceFromFirst=MyLocation.myLocation.distanceTo(loc1);
				        	float distanceFromSecond=MyLocation.myLocation.distanceTo(loc2);
				            if (distanceFromFirst > distanceFromSecond) {
				                return (1);
				            } else if (distanceFromFirst < distanceFromSecond) {
				                return (-1);
				            } else {
				                return (0);
				            }
				        }
				    });
				    finalEventList.clear();				    
				     
				    for(Iterator<Map.Entry<Integer,Event>> it = list.iterator(); it.hasNext(); ) {
				        Map.Entry<Integer,Event> entry = it.next();
				        finalEventList.add(entry.getKey());
				    }
				    
				}else if (contentOrderingId==3946){
					//sort by date
					
					Collections.sort(evList, new Comparator<EventInstance>() {
						@Override
						public int compare(EventInstance lhs, EventInstance rhs) {
							// Instances compare by start only; Collections.sort is stable, so
							// equal starts keep their loaded order.
							if (lhs.getStart()>rhs.getStart()){
								return 1;
							}else if (lhs.getStart()<rhs.getStart()){
								return -1;
							}else{
								return 0;
							}
						}
					});
					finalEventList.clear();
					for (int i=0;i<evList.size(); i++){
						finalEventList.add(evList.get(i).getEventInstanceId());
					}
					
				}else if (contentOrderingId==-3){
					//sort by alphabet
					
					HashMap<Integer, Event> hashMap=new HashMap<Integer, Event>();
				    for(int i=0 ;i<evList.size(); i++){
				    	EventInstance eventInstance=evList.get(i);
				    	int iId=eventInstance.getEventInstanceId();
				    	Event event=EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), mLang);
				    	hashMap.put(iId, event);
				    }
				     
				    List<Map.Entry<Integer,Event>> list = new LinkedList<Map.Entry<Integer,Event>>(hashMap.entrySet());
				     
				    //sort list based on alphab
				    Collections.sort(list, new Comparator<Map.Entry<Integer,Event>>() {
				 
				         @Override
				        public int compare(Map.Entry<Integer, Event> e1,
				                Map.Entry<Integer, Event> e2) {				        	
				        	
				            // compareToIgnoreCase requires every event title to be non-null.
				            return e1.getValue().getTitle().compareToIgnoreCase(e2.getValue().getTitle());
				        }
				    });					
					
				    finalEventList.clear();				    
				     
				    for(Iterator<Map.Entry<Integer,Event>> it = list.iterator(); it.hasNext(); ) {
				        Map.Entry<Integer,Event> entry = it.next();
				        finalEventList.add(entry.getKey());
				    }
				}
				
				if (finalEventList!=null && !finalEventList.isEmpty()){				
					// Only the first 200 ids are kept, e.g. 350 matches show 200 and set tooMuch.
					if (finalEventList.size()>200){
						ArrayList<Integer> finalEventListTmp=new ArrayList<Integer>();
						for (int i=0;i<200;i++){
							finalEventListTmp.add(finalEventList.get(i));
						}
						finalEventList=finalEventListTmp;							
						tooMuch=true;
					}
				}
				
				orderedEventListItems.put(contentOrderingId, finalEventList);
			}		
			
			// Unlike the sibling and highlighted paths, this page uses the language's event list
			// page id instead of mContentId.
			contentPage=new CPNativeEventList(MyApplicationContext.getEventListPageId(mLang), mLang, finalEventList, contentOrderingId);
			
			// Only the distance ordering 9999 passes the device location to the page.
			if (contentOrderingId!=9999){
				contentPage.setLocation(null);
			}else{
					contentPage.setLocation(MyLocation.myLocation);
			}
			}
		
		
		}
		contentPage.setContentPart(Enums.PagePartName.ptnScript, new String(
				"var i = 10; \n$(window).scroll" +
				 "(function(){\t\t\n" +
						"LIST.debug(i);\n" +
						"\t\tif ($(" +
						"this" +
						").scrollTop() + $(" +
						"this" +
						").innerHeight() " +
						">= $(" +
						"'body'" +
						").innerHeight())" +
						"{\n\t\t\tLIST.collectItems(i);\n" +
						"\t\t\tconsole.log('*** '+i);\n" +
						"\t\t}" +
						"});\nfunction insert(html)" +
						"{\t\n\t\t$(" +
						"'ul'" +
						").append(html);\t\n\t\ti++; \n}\t\n"));
		return contentPage;
	}
	
	
	ArrayList<Integer> finalSightList;
	
	@Override
	public PageBase loadSightListPage() {
		
		
		
		// An ordering id of 0 means none was chosen, so the language default is used; this must
		// happen before the cache lookup so the cache is keyed by the real ordering.
		if (contentOrderingId==0){
			contentOrderingId=MyApplicationContext.getDefaultOrdering(mLang);
		}
		
		
		if (orderedSightListItems.get(contentOrderingId)!=null){
			
			finalSightList=orderedSightListItems.get(contentOrderingId);

		}else{
			
			List<Sight> sightList=null;
			// finalSightList is an instance field, so a list left from an earlier call is reused
			// and filtered in place when the cache has no entry for this ordering.
			if (finalSightList==null || finalSightList.isEmpty()){
				// With a city name and a positive distance, the query is not limited to the city
				// (empty city argument), because the radius filter below keeps sights near the
				// city instead.
				if (!TextUtils.isEmpty(eventCityName) && selectedDistance>0){
					finalSightList=SightDAO.getInstance(MyContentViewActivity.this).selectSightIdsBySearchWordAndCity(selectedCategoryIds,mLang, searchWord,"");
				}else{
					finalSightList=SightDAO.getInstance(MyContentViewActivity.this).selectSightIdsBySearchWordAndCity(selectedCategoryIds,mLang, searchWord,eventCityName);
				}	
				sightList=SightDAO.getInstance(MyContentViewActivity.this).selectByIds(finalSightList, mLang);
			}
			
			if (selectedDistance>0){
				if (contentOrderingId==12345678){
					//select city location
					EventCity selectedCity= SightCityDAO.getInstance(MyContentViewActivity.this).selectByName(eventCityName);				
					if (selectedCity!=null){
						Location cityLocation=new Location("");
						cityLocation.setLatitude(selectedCity.getLatitude());
						cityLocation.setLongitude(selectedCity.getLongitude());
						ArrayList<Integer> sightsToRemove=new ArrayList<Integer>();
						
						
						// sightList is indexed in step with finalSightList, so this relies on
						// selectByIds returning one Sight per id in the same order. sightList is
						// set only when finalSightList was null or empty on entry; otherwise it
						// stays null here.
						for (int i=0;i<finalSightList.size(); i++){
							Sight sight=sightList.get(i);	
							//approximate bounding box in degrees around the city
							if (selectedDistance==30){
								
								if (sight.getLatitude()<cityLocation.getLatitude()-0.13474
										|| sight.getLatitude()>cityLocation.getLatitude()+0.13474
										|| sight.getLongitude()<cityLocation.getLongitude()-0.13474
										|| sight.getLongitude()>cityLocation.getLongitude()+0.13474)
								{
									sightsToRemove.add(sight.getId());
								}
							}else if (selectedDistance==20){
								
								if (sight.getLatitude()<cityLocation.getLatitude()-0.08983
										|| sight.getLatitude()>cityLocation.getLatitude()+0.08983
										|| sight.getLongitude()<cityLocation.getLongitude()-0.08983
										|| sight.getLongitude()>cityLocation.getLongitude()+0.08983)
								{
									sightsToRemove.add(sight.getId());
								}
							}else if (selectedDistance==10){
								
								if (sight.getLatitude()<cityLocation.getLatitude()-0.04492
										|| sight.getLatitude()>cityLocation.getLatitude()+0.04492
										|| sight.getLongitude()<cityLocation.getLongitude()-0.04492
										|| sight.getLongitude()>cityLocation.getLongitude()+0.04492)
								{
									sightsToRemove.add(sight.getId());
								}								
							}
						}					
						finalSightList.removeAll(sightsToRemove);
					}else if (MyApplicationContext.getSelectedSight()!=null){
						Location sightLocation=new Location("");
						sightLocation.setLatitude(MyApplicationContext.getSelectedSight().getLatitude());
						sightLocation.setLongitude(MyApplicationContext.getSelectedSight().getLongitude());
						ArrayList<Integer> sightsToRemove=new ArrayList<Integer>();
						for (Integer id:finalSightList){
							Sight sight=SightDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(Integer.valueOf(id), mLang);
							Location sightLoc=new Location("");
							sightLoc.setLatitude(sight.getLatitude());
							sightLoc.setLongitude(sight.getLongitude());
							float distance=sightLocation.distanceTo(sightLoc);
							if (distance>selectedDistance*1000){
								sightsToRemove.add(sight.getId());
							}
						}				
						finalSightList.removeAll(sightsToRemove);
					}else if (MyApplicationContext.getSelectedEvent()!=null){
						Location eventLocation=new Location("");
						eventLocation.setLatitude(MyApplicationContext.getSelectedEvent().getLatitude());
						eventLocation.setLongitude(MyApplicationContext.getSelectedEvent().getLongitude());
						ArrayList<Integer> sightsToRemove=new ArrayList<Integer>();
						for (Integer id:finalSightList){
							Sight sight=SightDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(Integer.valueOf(id), mLang);
							Location sightLoc=new Location("");
							sightLoc.setLatitude(sight.getLatitude());
							sightLoc.setLongitude(sight.getLongitude());
							float distance=eventLocation.distanceTo(sightLoc);
							if (distance>selectedDistance*1000){
								sightsToRemove.add(sight.getId());
							}
						}				
						finalSightList.removeAll(sightsToRemove);
					}
					
				}else if (contentOrderingId!=9999 && contentOrderingId!=-3){					
					//from my loc		
					Location l=MyLocation.myLocation;						
					if (l!=null){						
						ArrayList<Integer> sightsToRemove=new ArrayList<Integer>();
						for (Integer id:finalSightList){
							Sight sight=SightDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(Integer.valueOf(id), mLang);
							Location sightLoc=new Location("");
							sightLoc.setLatitude(sight.getLatitude());
							sightLoc.setLongitude(sight.getLongitude());
							float distance=l.distanceTo(sightLoc);
							if (distance>selectedDistance*1000){
								sightsToRemove.add(sight.getId());
							}
						}				
						finalSightList.removeAll(sightsToRemove);
					}else{
						this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(MyContentViewActivity.this,getString(R.string.location_fail), Toast.LENGTH_SHORT).show();
								
							}
						});
					}
				}
			}
			
			
			// contentOrderingId was already defaulted at the top of the method, so this only
			// matters if it is reset in between.
			if (contentOrderingId==0){
				contentOrderingId=MyApplicationContext.getDefaultOrdering(mLang);
			}		
			// Sorting by distance reads MyLocation.myLocation inside the comparator, which must
			// not be null here; orderings 9999 and 91011121 assume a known device location.
			if (contentOrderingId==9999 || contentOrderingId==91011121){
				//from my loc	
			    HashMap<Integer, Sight> hashMap=new HashMap<Integer, Sight>();
			    for(int i=0 ;i<finalSightList.size(); i++){
			    	int _id=finalSightList.get(i);
			    	Sight sight=SightDAO.getInstance(this).selectByIdAndLang(_id, mLang);
			    	// Keyed by sight id, so duplicate ids in finalSightList collapse to one entry
			    	// before sorting.
			    	hashMap.put(sight.getId(), sight);
			    }
			     
			    List<Map.Entry<Integer,Sight>> list = new LinkedList<Map.Entry<Integer,Sight>>(hashMap.entrySet());
			     
			    //sort list based on distance from my location
			    Collections.sort(list, new Comparator<Map.Entry<Integer,Sight>>() {
			 
			         @Override
			        public int compare(Map.Entry<Integer, Sight> e1,
			                Map.Entry<Integer, Sight> e2) {
			        	Location loc1=new Location("");
			        	Location loc2=new Location("");
			        	loc1.setLatitude(e1.getValue().getLatitude());
			        	loc1.setLongitude(e1.getValue().getLongitude());
			        	loc2.setLatitude(e2.getValue().getLatitude());
			        	loc2.setLongitude(e2.getValue().getLongitude());
			        	
			        	float distanceFromFirst=MyLocation.myLocation.distanceTo(loc1);
			        	float distanceFromSecond=MyLocation.myLocation.distanceTo(loc2);
			            if (distanceFromFirst > distanceFromSecond) {
			                return (1);
			            } else if (distanceFromFirst < distanceFromSecond) {
			                return (-1);
			            } else {
			                return (0);
			            }
			        }
			    });
			    finalSightList=new ArrayList<Integer>();			    
			     
			    for(Iterator<Map.Entry<Integer,Sight>> it = list.iterator(); it.hasNext(); ) {
			        Map.Entry<Integer,Sight> entry = it.next();
			        finalSightList.add(entry.getKey());
			    }
			    
			}
			// Lists are cut to the first 200 ids after filtering and sorting, so the kept items
			// are the nearest or first in the chosen order; tooMuch is set and never cleared here.
			if (finalSightList!=null && !finalSightList.isEmpty()){				
				if (finalSightList.size()>200){
					ArrayList<Integer> finalSightListTmp=new ArrayList<Integer>();
					for (int i=0;i<200;i++){
						finalSightListTmp.add(finalSightList.get(i));
					}
						finalSightList=finalSightListTmp;							
						tooMuch=true;
				}
			}
			
			// The result is cached per ordering id, so later calls with the same ordering skip the
			// query and filters, even if search word, city or distance changed.
			orderedSightListItems.put(contentOrderingId, finalSightList);
			
		}
		
		
		CPSightList contentPage=new CPSightList(mContentId, mLang, finalSightList, contentOrderingId);	
		
		// Only distance-based orderings pass the device location to the page; others pass null.
		if (contentOrderingId==91011121 || contentOrderingId==12345678 || contentOrderingId==9999){
				contentPage.setLocation(MyLocation.myLocation);
		}else{
			contentPage.setLocation(null);
		}
		
		// Script for the page: each time the view is scrolled to the bottom it asks
		// LIST.collectItems for more, starting at 10, and insert() appends the returned HTML to
		// the list and advances the counter.
		contentPage.setContentPart(Enums.PagePartName.ptnScript, new String(
				"var i = 10; \n$(window).scroll" +
				 "(function(){\t\t\n" +
						"LIST.debug(i);\n" +
						"\t\tif ($(" +
						"this" +
						").scrollTop() + $(" +
						"this" +
						").innerHeight() " +
						">= $(" +
						"'body'" +
						").innerHeight())" +
						"{\n\t\t\tLIST.collectItems(i);\n" +
						"\t\t\tconsole.log('*** '+i);\n" +
						"\t\t}" +
						"});\nfunction insert(html)" +
						"{\t\n\t\t$(" +
						"'ul'" +
						").append(html);\t\n\t\ti++; \n}\t\n"));
		return contentPage;
	}


	
}
