package hu.jalmetra.rfmlib.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Offer;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.OfferDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.Util.MyMyLocation;
import hu.jalmetra.rfmlib.dialog.ML_BaseDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

public class MyContentViewActivity  extends ContentViewActivity{
	
    Hashtable<Integer,ArrayList<Content>> orderedListItems = new  Hashtable<Integer,ArrayList<Content>>();
    Hashtable<Integer,ArrayList<Integer>> orderedEventListItems =new Hashtable<Integer,ArrayList<Integer>>();
    ArrayList<Integer> finalSightList ;
    private Runnable locationRunnable;
    
	@Override
	public void showOnRoutePlannerToCoordinates(final int coordId) {
		   Log.d("MyContentViewActivity", "open on google maps");
		   
		   if (hasLocationPermission()) {
			   // The runnable is handed to MyMyLocation, and the map is opened from inside it, so
			   // the route start reads MyLocation.myLocation rather than a value captured here.
			   new MyMyLocation(this, new Runnable() {
					
					@Override
					public void run() {
						Intent intent=new Intent(android.content.Intent.ACTION_VIEW);
				        GpsCoordinates gpsCoordinate;
				        // Type 10 takes the destination from the event behind eventInstanceId
				        // instead of coordId; if the event lookup returns null the coordinates
				        // stay as a fresh GpsCoordinates holds them.
				        if (mContent.getType() == 10) {
				        	 gpsCoordinate = new GpsCoordinates();
				        	 EventInstance eventInstance = EventInstanceDAO.getInstance(MyContentViewActivity.this).getEventInstanceById(eventInstanceId);
				        	 Event event = EventDAO.getInstance(MyContentViewActivity.this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()),mLang);
				        	 if (event != null) {
				        		 gpsCoordinate.setGpsLat(event.getLatitude());					            
				        		 gpsCoordinate.setGpsLng(event.getLongitude());
							}
						}else {
							gpsCoordinate = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectById(coordId);
							
						}
				       
				        // The URL puts the current position as saddr and the target as daddr, e.g.
				        // saddr=47.5,19.0&daddr=46.2,20.1.
				        intent.setData(Uri.parse("http://maps.google.com/maps?saddr="+MyLocation.myLocation.getLatitude()+","+MyLocation.myLocation.getLongitude()+"&daddr="+gpsCoordinate.getGpsLat()+","+gpsCoordinate.getGpsLng()));
				        // The activity is started from the application context, which is why the
				        // new-task flag is added.
				        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        ApplicationContext.getAppContext().startActivity(intent);
					}
				},null,null);
		   }
		   else{
				   
				   // Without location permission the route is only stored here and nothing opens
				   // now; it runs later only if something else calls locationRunnable.
				   locationRunnable  = new Runnable() {
					
					@Override
					public void run() {
						Intent intent=new Intent(android.content.Intent.ACTION_VIEW);
				        GpsCoordinates gpsCoordinate;
				        if (mContent.getType() == 10) {
				        	 gpsCoordinate = new GpsCoordinates();
				        	 EventInstance eventInstance = EventInstanceDAO.getInstance(MyContentViewActivity.this).getEventInstanceById(eventInstanceId);
				        	 Event event = EventDAO.getInstance(MyContentViewActivity.this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()),mLang);
				        	 if (event != null) {
				        		 gpsCoordinate.setGpsLat(event.getLatitude());					            
				        		 gpsCoordinate.setGpsLng(event.getLongitude());
							}
						}else {
							gpsCoordinate = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectById(coordId);
							
						}
				       
				        intent.setData(Uri.parse("http://maps.google.com/maps?saddr="+MyLocation.myLocation.getLatitude()+","+MyLocation.myLocation.getLongitude()+"&daddr="+gpsCoordinate.getGpsLat()+","+gpsCoordinate.getGpsLng()));
				        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        ApplicationContext.getAppContext().startActivity(intent);
					
					}
				};
					
		   }
			      
	}
	public void contentPageMapHandler() {
		final Intent intent = new Intent(this, MyLeafletMapActivity.class);
		intent.putExtra("proj", mProject.getId());
		intent.putExtra("lang", mLang);
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // The page id chooses the map_type extra: 5 for an event, 8 for a sight, 9 for an offer
        // and 3 for a plain content page; the first three add no map_type when their lookup
        // returns null.
        if (mContentId == MyApplicationContext.getEventPageId(mLang)) {
        	EventInstance eventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
        	Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()),mLang);
        	if (event != null) {
        		intent.putExtra("map_type", 5);
        		intent.putExtra("eventId",event.getEventId());
        		intent.putExtra("event_instance_id", eventInstanceId);
			}
		}else if (mContentId == MyApplicationContext.getSightPage(mLang)) {
			Sight sight = SightDAO.getInstance(this).selectByIdAndLang(mSightId, mLang);
			if (sight != null) {
				intent.putExtra("map_type", 8);
				intent.putExtra("sightId",sight.getId());
			}
		}else if (mContentId == MyApplicationContext.getOfferPage(mLang)) {
			Offer offer = OfferDAO.getInstance(getActivity()).selectByIdAndLang(mOfferId, mLang);
			if (offer != null) {
				intent.putExtra("map_type", 9);
				intent.putExtra("offerId",offer.getId());
			}
		}else {
			ids.add(mContentId);
			intent.putExtra("map_type", 3);
			intent.putExtra("ids", ids);
		}		
		
		// The map activity is started only through doWithNetOnly, so it opens only when that call
		// runs the runnable.
		MyApplicationContext.doWithNetOnly(this, new Runnable() {
			@Override
			public void run() {
				
				startActivity(intent);						
						
					}
				}, "");
	}
	/**
	 * A nonzero id maps that content directly; id 0 chooses a handler from the current page, where
	 * type 1 and the event, sight and offer pages use the single-item map, and types 2, 22, 11 and
	 * 28 use the list map.
	 */
	public void createWithMap(int id) {		
		 if (id != 0) { 
			 showOnMapHandler(ContentDAO.getInstance(getApplicationContext()).selectByPriKey(id,mLang));
		}else {
			 if (mContent.getType() == 1 || mContentId == MyApplicationContext.getEventPageId(mLang)  || mContentId ==MyApplicationContext.getSightPage(mLang) ||  mContentId == MyApplicationContext.getOfferPage(mLang)  ) {
				contentPageMapHandler();
			}else if (mContent.getType() == 2 || mContent.getType() == 22 ||  mContent.getType() == 11  || mContent.getType() == 28  ) {
				listPageMapHandler();
			}else  {
				// other content types open no map
				mContent.getId();
				MyApplicationContext.getTourItemsListPage(mLang);
			}
		}
		
	}
	public void showOnRoutePlanner(final int id) {
		   Log.d("MyContentViewActivity", "open on google maps");
			      new MyLocation(this, new Runnable() {
					
					@Override
					public void run() {
				   
				     Intent intent=new Intent(android.content.Intent.ACTION_VIEW);
				     GpsCoordinates gpsCoordinate = null;
				     // Type 10 resolves the destination through the event instance, type 27
				     // through a sight looked up by the given id, and every other type through the
				     // first coordinate stored for that content id.
				     if (mContent.getType() == 10) {
				    	 gpsCoordinate = new GpsCoordinates();
				    	 EventInstance eventInstance = EventInstanceDAO.getInstance(MyContentViewActivity.this).getEventInstanceById(eventInstanceId);
				    	 Event event = EventDAO.getInstance(MyContentViewActivity.this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()),mLang);
				    	 if (event != null) {
				    		 gpsCoordinate.setGpsLat(event.getLatitude());					            
				    		 gpsCoordinate.setGpsLng(event.getLongitude());
						}
					}
				     else if (mContent.getType() == 27) {

				    		Sight sight = SightDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(id, mLang);
				    		
				    		// A sight that is not found leaves gpsCoordinate null.
				    		if (sight != null) {
				    			gpsCoordinate = new GpsCoordinates();
				    			gpsCoordinate.setTitle(sight.getName());
				    			gpsCoordinate.setDescription(sight.getShortDescription());
				    			gpsCoordinate.setLang(mLang);
				    			gpsCoordinate.setGpsLat(sight.getLatitude());
				    			gpsCoordinate.setGpsLng(sight.getLongitude());
							
						}
						}
				     else {
				    	  
				    	  gpsCoordinate = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectFirstByContentId(id);
				     }
				     
				     intent.setData(Uri.parse("http://maps.google.com/maps?saddr="+MyLocation.myLocation.getLatitude()+","+MyLocation.myLocation.getLongitude()+"&daddr="+gpsCoordinate.getGpsLat()+","+gpsCoordinate.getGpsLng()));
				     
				     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				     ApplicationContext.getAppContext().startActivity(intent);
					}
				});
			
			      
	}
	public void listPageMapHandler() { 
		final Intent intent = new Intent(this, MyLeafletMapActivity.class);
		intent.putExtra("proj", mProject.getId());
		intent.putExtra("lang", mLang);
		

		// Each list page sends its own map_type: 6 for events, 7 for sights, 11 for the to-do list
		// and 2 for other lists.
		if (mContentId == MyApplicationContext.getEventListPageId(mLang)  ) {
			intent.putExtra("map_type", 6);
			ArrayList<Integer> ids = orderedEventListItems.get(contentOrderingId);
			// An event list with no stored ids still opens the map, just without the ids extra,
			// whereas an empty sight list or content list returns without opening anything.
			if (ids != null) {
				if(!ids.isEmpty()){
					intent.putExtra("ids", ids);
				}
			}
		}else if (mContentId == MyApplicationContext.getSightListPage(mLang)  ) {
			intent.putExtra("map_type", 7);
			if (finalSightList !=null) {
				if(finalSightList.size()>0){
					intent.putExtra("ids", finalSightList);
				}else{
					return;
				}
			}else{
				return;
			}
		}else if (mContentId == MyApplicationContext.getToDoListPage(mLang) ) {
			intent.putExtra("map_type", 11);
			intent.putExtra("list_name",mItemListName);
		}else{
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ArrayList<Content> contentList = orderedListItems.get(contentOrderingId);
		// When the current ordering has no entry, the default ordering's list is used instead.
		if (contentList == null) {
			contentList = orderedListItems.get(MyApplicationContext.getDefaultOrdering(mLang));
		}
		for(Content c : contentList){
			ids.add(c.getId());			
		}
		intent.putExtra("map_type", 2);
		if(ids.size()>0){
			intent.putExtra("ids", ids);
		}else{
			return;
		}
		}
		
		MyApplicationContext.doWithNetOnly(this, new Runnable() {
			@Override
			public void run() {
				
				startActivity(intent);
			}
		}, "");
	}
	
	
	@Override
	public void linkParent() {
		super.linkParent();
		EventInstance eventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
		Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()),mLang);
		// Only a nonzero parent id opens a list; the list shows every instance sharing that
		// parent, so siblingIds holds the siblings of this event.
		int parentId = EventParamsDAO.getInstance(this).selectByEventId(event.getEventId()).getParentId();
		if (parentId != 0) {
			ArrayList<Integer> children = EventInstanceDAO.getInstance(this).selectEventInstancesByParentId(parentId);	//children in this case siblings
			Intent intent = new Intent(this,MyContentViewActivity.class);
			intent.putExtra("ContentID", MyApplicationContext.getEventListPageId(mLang));
			intent.putIntegerArrayListExtra("siblingIds", children);
			intent.putExtra("sibling", true);
			startActivity(intent);
		}
	}
	
	@Override
	public void linkChildren() {
		super.linkChildren();
		EventInstance eventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
		Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()),mLang);
		EventParamsDAO.getInstance(this).selectByEventId(event.getEventId());
		// Here the event id itself is used as the parent id, so siblingIds holds this event's
		// children.
		ArrayList<Integer> children = EventInstanceDAO.getInstance(this).selectEventInstancesByParentId(event.getEventId());	//children
		Intent intent = new Intent(this,MyContentViewActivity.class);
		intent.putExtra("ContentID", MyApplicationContext.getEventListPageId(mLang));
		intent.putIntegerArrayListExtra("siblingIds", children);
		intent.putExtra("sibling", true);
		startActivity(intent);
	}
	
	@Override
	public void linkNavigation() {
        // The navigation work is kept in locationRunnable so it can run now when permission is
        // present; otherwise a permission request is made first.
        locationRunnable = new Runnable() {
			
			@Override
			public void run() {
				
		        new MyMyLocation(MyContentViewActivity.this, new Runnable() {
					@Override
					public void run() {	
						// The page id decides which entity supplies the destination: sight, offer,
						// event, or the tour item selected in the application context.
						if(mContent.getId()==MyApplicationContext.getSightPage(mLang)){
										Sight sight = SightDAO.getInstance(getActivity()).selectByIdAndLang(mSightId, mLang);
								    	
										Intent intent=new Intent(android.content.Intent.ACTION_VIEW);						
								        intent.setData(Uri.parse("http://maps.google.com/maps?saddr="+MyLocation.myLocation.getLatitude()+","+MyLocation.myLocation.getLongitude()+"&daddr="+sight.getLatitude()+","+sight.getLongitude()));					    
								        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								        startActivity(intent);
									
								}	else if(mContent.getId()==MyApplicationContext.getOfferPage(mLang)){
											Offer offer = OfferDAO.getInstance(getActivity()).selectByIdAndLang(mOfferId, mLang);
									    	
											Intent intent=new Intent(android.content.Intent.ACTION_VIEW);						
									        intent.setData(Uri.parse("http://maps.google.com/maps?saddr="+MyLocation.myLocation.getLatitude()+","+MyLocation.myLocation.getLongitude()+"&daddr="+offer.getLatitude()+","+offer.getLongitude()));					    
									        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									        startActivity(intent);
										
									}		else if(mContent.getId()==MyApplicationContext.getEventPageId(mLang)){
											Event event = EventDAO.getInstance(MyContentViewActivity.this).selectByEventInstanceIdAndLang(eventInstanceId, mLang);
									    	
											Intent intent=new Intent(android.content.Intent.ACTION_VIEW);						
									        intent.setData(Uri.parse("http://maps.google.com/maps?saddr="+MyLocation.myLocation.getLatitude()+","+MyLocation.myLocation.getLongitude()+"&daddr="+event.getLatitude()+","+event.getLongitude()));					    
									        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									        startActivity(intent);
										
									}else if(mContentId==MyApplicationContext.getTourItemPage(mLang)){
										TourItem tourItem = MyApplicationContext.getSelectedTourItem();
										Intent intent=new Intent(android.content.Intent.ACTION_VIEW);						
								        intent.setData(Uri.parse("http://maps.google.com/maps?saddr="+MyLocation.myLocation.getLatitude()+","+MyLocation.myLocation.getLongitude()+"&daddr="+tourItem.getLatitude()+","+tourItem.getLongitude()));					    
								        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								        startActivity(intent);
									}
									
							}
				},null,null);
			}
		};
		if (hasLocationPermission()) {
			locationRunnable.run();

		} else requestLocationPermission();
	
		
	}
	

	@Override
	public void audioHandler(final int id) {  
				startPlaying();
		
	}
	
	@Override
	public void shareIt() {
		String url = mContent.getShareLink();
		String title = mContent.getShareName();
		// Types 10 and 27 replace the share link with a public view URL built from the event id or
		// sight id; a sight that is not found ends the method early.
		if (mContent.getType() == 10) { 
        	EventInstance eventInstance = EventInstanceDAO.getInstance(MyContentViewActivity.this).getEventInstanceById(eventInstanceId);
        	url ="http://turisztikaiadatbazis.hu/program/view?id="+eventInstance.getEventId();
		}else if (mContent.getType() == 27) { 
			Sight sight = SightDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(mSightId, mLang);
			if (sight != null) {
				url =  "http://turisztikaiadatbazis.hu/sight/view?id="+sight.getId();
			}else{
				return;
			}
		}
		    
	}
	
	@Override
	public void playAudio() {
	    Log.d("MyContentViewActivity", "playAudio");
		  if (mMPlayer == null) {
			  mMPlayer = new MediaPlayer(); 
			  mMPlayer.setOnPreparedListener(this);
			  mMPlayer.setOnCompletionListener(this);
		  }
		  // Tapping while audio plays acts as a stop toggle: stop then reset returns the player to
		  // its idle state so the next tap can set a new data source.
		  if (mMPlayer.isPlaying()) {
			  mMPlayer.stop();
			  mMPlayer.reset();
			  javaScriptStop();
		  }else {
			  // The audio file is looked up as <app path>/<default project>/files/<audio id>.mp3,
			  // so an audio id of 42 maps to ".../files/42.mp3"; a missing file opens the download
			  // dialog instead of playing.
			  String filesPath= ApplicationContext.getAppPath() +  File.separator  + ApplicationContext.getDefaultProject() + File.separator + "files" + File.separator;
			  File file = new File(filesPath + mContent.getAudioId()+".mp3");
			  if (file.exists()) {
					try {
						mMPlayer.setDataSource(file.getAbsolutePath());
						// prepare() runs synchronously on the calling thread, so start() is
						// reached only after preparation completes or throws.
						mMPlayer.prepare(); // might take long! (for buffering, etc)
						mMPlayer.start();
						javaScriptPlaying();
	
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}else {
				audioDownloadDialog();
			}
		  }
	}
	
	
	private void audioDownloadDialog(){
		String heading = getResources().getString(R.string.application_name);
		String YesButton =  getResources().getString(R.string.btn_settings);
		String NoButton =  getResources().getString(R.string.btn_cancel);
		BaseDialog dialog = new BaseDialog(this, heading, YesButton, NoButton) {

			@Override
			public void onSend() {
				
				Intent intent = new Intent(MyContentViewActivity.this, MyProjectActivity.class);
				// activetab 1 asks the project screen to open on that tab.
				intent.putExtra("activetab", 1); 
				MyContentViewActivity.this.startActivity(intent);
			}

			@Override
			public void onNegativeButtonClicked() {
				
				dismiss();
			}

		};
		dialog.setPositiveButtonColor(getResources().getColor(R.color.dialog_button));
		dialog.setNegativeButtonColor(getResources().getColor(R.color.dialog_button));
		dialog.setHeaderColor(getResources().getColor(R.color.dialog_header));
		dialog.setQuestion(getResources().getString(R.string.msg_audio_not_found));
		dialog.show();
	}	
	
	
	
	@Override
	public void backToFirstPage() {
		super.backToFirstPage();
	}
	
	public void confirmExitHandler() {
		String heading = getResources().getString(R.string.application_name);
		String YesButton =  getResources().getString(R.string.btn_exit);
		String NoButton =  getResources().getString(R.string.btn_cancel);
		ML_BaseDialog dialog = new ML_BaseDialog(this, heading, YesButton, NoButton) {

			@Override
			public void onSend() {
				// finish() is called before System.exit(0), so the activity is closed before the
				// process ends.
				MyContentViewActivity.this.finish();
				System.exit(0);
			}

			@Override
			public void onNegativeButtonClicked() {
				dismiss();
			}

		};
		dialog.setQuestion(getResources().getString(R.string.msg_confirm_exit));
		dialog.show();
	}
	
}
