/*
 * Hosts calendar and event pages in a web view and picks which page to render from an integer list
 * type, read from the launching intent or from saved state. onCreate resolves the content,
 * project, event and event instance for that type through the DAOs, and refreshContent turns the
 * same type into a page object whose rendered HTML is loaded. Moving to another list type starts a
 * new instance of this activity with ContentID, listType, eventDay and EventID extras. Event
 * details are opened for a result, so this screen re-renders after the user toggles the event
 * there. In calendar mode (-1), horizontal swipes move between months.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.CustomGestureDetector;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.MyWebView;
import hu.jalmetra.EContentViewer.Pages.CPCalendar;
import hu.jalmetra.EContentViewer.Pages.CPEvent;
import hu.jalmetra.EContentViewer.Pages.CPEventList;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.SwipeInterface;
import hu.jalmetra.EContentViewer.Util.MyCalendarHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.rfmlib.R;

import java.util.GregorianCalendar;

public class CalendarViewActivity extends ContentViewActivity implements SwipeInterface {

	private static final String TAG = "CalendarViewActivity";
	/**
	 * The string values of these keys are also written out directly in the intents built below, so
	 * changing a constant means changing those literals too.
	 */
	public static final String LISTTYPE = "listType";
	public static final String CONTENTID = "ContentID";
	public static final String LANG = "Lang";
	public static final String EVENTID = "EventID";
	public static final String EVENTDAY = "eventDay";
	/**
	 * The list type selects the page: -1 is the month calendar, 0, 2 and 6 are day-based event
	 * lists, 1 is the list without a day, 3 is a list filtered by mContentId, 4 is a single event,
	 * and any other value renders mContentId as an ordinary content page.
	 */
	int mListType;
	long mEventDay;
	int mEventInstanceId;
	Event mEvent;
	EventInstance mEventInstance;
	protected static final int EVENT_CONTENT_REQUEST_CODE = 1000;
	
	PageBase mPage = null;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only event screens started by createWithEventContent use this request code, and they
		// report RESULT_OK after a successful toggle in addremoveMyEvent.
		if(requestCode == EVENT_CONTENT_REQUEST_CODE){
			if(resultCode == RESULT_OK){
				refreshContent();
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Initial app display
	@Override
	public void init() {
		Log.d(TAG, ">>>> init() called");
		super.init();
		MyWebView mWebView = (MyWebView) appView;
		// The custom detector receives this activity as its SwipeInterface, which is how swipes on
		// the web view reach onLeftToRight and onRightToLeft.
		mWebView.setGestureDetector(new GestureDetector(new CustomGestureDetector(this, mWebView)));
	}

	public void addremoveMyEvent(int contentId, int eventInstanceId, int listType) {
		Log.d(TAG, String.format(">>>>> addremoveMyEvent(%s, %s, %s)", contentId, eventInstanceId, listType));
		EventInstance ei = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
		if (ei != null) {
			mEventDay = ei.getStart();
			// Selection flips between 1 and 0, and any value other than 1 becomes 1; for example,
			// 0 becomes 1 and 1 becomes 0.
			ei.setSelected(ei.getSelected() == 1 ? 0 : 1);
			// The new instance and the OK result are kept only when the database write reports
			// success, so a failed write leaves both unchanged.
			if(EventInstanceDAO.getInstance(this).insertOrUpdate(ei)){
				mEventInstance = ei;
				this.setResult(RESULT_OK);
			}
		}
	}

	public void createCalendar(int contentId, long eventDay) {
		Log.d(TAG, String.format(">>>>> createCalendar (%s, %s)", contentId, eventDay));
		mContentId = contentId;
		mEventDay = eventDay;
		mContent =  ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);
		mProject = ProjectDAO.getInstance(this).selectByPriKey(mContent.getProjectId(), mLang);
		if (mProject != null) {
			if (mProject.getLang() != mLang)
				mLang = mProject.getLang();
		}
		mListType = -1;
		refreshContent();
	}
	
	public void createWithDayEvent(int contentId, long eventDay) {
		// The event list page comes from the default project and not from mProject, so the day
		// list opens on that project's page.
		int id = ProjectDAO.getInstance(ApplicationContext.getAppContext())
    			.selectByPriKey(ApplicationContext.getDefaultProject(), mLang)
    			.getEvent_list_page();
        Log.d(TAG, String.format(">>>>> createWithDayEvent(%s, %s)", id, eventDay));
                
        Intent intent = new Intent(this, CalendarViewActivity.class);
        intent.putExtra( "ContentID",  id);
        intent.putExtra( "eventDay",  eventDay);
        // List type 2 makes refreshContent build a CPEventList for the passed day.
        intent.putExtra( "listType", 2);
        startActivity(intent);
	}

	@Override
	public void createWithEventContent(int eventInstanceId) {
		Log.d(TAG, String.format(">>>>> createWithEventContent(%s)", eventInstanceId));
		EventInstance ei = EventInstanceDAO.getInstance(this.getApplicationContext()).getEventInstanceById(eventInstanceId);
		mEvent = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(ei.getEventId()), ei.getEventLang());
        Intent intent = new Intent(this, CalendarViewActivity.class);
		// An event without its own content (id 0) opens as list type 4 on this screen's content.
		// An event with content and an empty description opens its own content id as a plain page
		// (type 5). An event with content and a description also uses type 4.
		if (mEvent.getContentId() == 0) {
			intent.putExtra( "EventID", eventInstanceId);
	        intent.putExtra( "ContentID", mContentId);
	        intent.putExtra( "listType", 4);
		} else {
			intent.putExtra( "EventID", eventInstanceId);
			if(Toolkit.isNullOrEmpty(mEvent.getDescription())) {
		        intent.putExtra( "ContentID", mEvent.getContentId());
		        intent.putExtra( "listType", 5);
			}
			else {
		        intent.putExtra( "ContentID", mContentId);
		        intent.putExtra( "listType", 4);
			}
		}
		this.startActivityForResult(intent, EVENT_CONTENT_REQUEST_CODE);
	}
		
	@Override
	protected boolean hasAddRemoveEventMenuItem(Menu menu) {
		boolean result = false;
		// Add/remove applies only once an event instance is loaded, which in this class happens
		// for list type 4, for the final branch of onCreate, and after a toggle.
		if (mEventInstanceId == 0 || mEventInstance == null) {
			return result;
		}
		// Changing the title and icon here, while the menu is being prepared, is how the same item
		// reads as "remove" for an event that is already selected.
		if (mEventInstance.getSelected() == 1) {
			menu.findItem(R.id.addremoveeventitem).setTitle(R.string.btn_event_remove);
			menu.findItem(R.id.addremoveeventitem).setIcon(R.drawable.esemeny_eltavolitas);
		}
		if (mProject.getCollect_events() == 1 && (mListType == 5 || mListType == 4)) {
			result = true;
		}
		return result;
	}

	protected boolean hasAllEventMenuItem() {
		if (mProject == null) {
			return false;
		}
		boolean result = false;
		// The all-events item is visible only for types -1, 2, 3 and any other value outside {0,
		// 1, 4, 5, 6}.
		if (mProject.getCollect_events() == 1 && mListType != 0
				&& mListType != 4
				&& mListType != 5
				&& mListType != 6
				&& mListType != 1) {
			result = true;
		}
		return result;
	}

	protected boolean hasMyEventMenuItem() {
		if (mProject == null) {
			return false;
		}
		boolean result = false;
		// My-events is hidden on the my-events list itself (1) and on single-event screens (4, 5).
		if (mProject.getCollect_events() == 1 && mListType != 1
				&& mListType != 4
				&& mListType != 5) {
			result = true;
		}
		return result;
	}

	@Override
	protected boolean hasInsertIntoCalendarMenuItem() {
		boolean result = false;
		if (mEventInstanceId == 0 || mEventInstance == null) {
			return result;
		}
		if (mProject.getCollect_events() == 1 && (mListType == 5 || mListType == 4)) {
			result = true;
		}
		return result;
	}

	@Override
	public boolean hasShareMenuItem() {
		return false;
	}

	public void initWithCalendar(int contentId,long eventDay, int listType) {
		Log.d(TAG, "initWithCalendar " + contentId + " " + eventDay + " " + listType);
		mContentId = contentId;
		// The content record is read only to find its project; the calendar itself is rendered
		// later from that project's calendar page.
		mContent =  ContentDAO.getInstance(this).selectByPriKey(contentId, mLang);
		mProject = ProjectDAO.getInstance(this).selectByPriKey(mContent.getProjectId(), mLang);
		if (mProject != null) {
			if (mProject.getLang() != mLang)
				mLang = mProject.getLang();
		}
		mEventDay = eventDay;
		mListType = listType;		
	}

	public void initWithContentEvent(int contentId) {
		Log.d(TAG, "initWithContentEvent " + contentId);
		mContent =  ContentDAO.getInstance(this).selectByPriKey(contentId, mLang);
		mProject = ProjectDAO.getInstance(this).selectByPriKey(mContent.getProjectId(), mLang);
		if (mProject != null) {
			if (mProject.getLang() != mLang)
				mLang = mProject.getLang();
		}
		// mContent is replaced by the project's event page for orientation handling, while
		// mContentId keeps the original id, which refreshContent later passes to CPEventList as
		// the filter for type 3.
		mContent =  ContentDAO.getInstance(this).selectByPriKey(mProject.getEvent_page(), mLang);
		mContentId = contentId;
		mListType = 3;
	}

	public void initWithEventContent(int eventInstanceId) {
		Log.d(TAG, "initWithEventContent " + eventInstanceId);
		mEventInstanceId = eventInstanceId;
		mEventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(mEventInstanceId);
		// The chain runs from instance to event to project to page, so each lookup depends on the
		// previous one returning a record.
		mEvent = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(mEventInstance.getEventId()), mEventInstance.getEventLang());
		mProject = ProjectDAO.getInstance(this).selectByPriKey(mEvent.getProjectId(), mLang);
		if (mProject != null) {
			if (mProject.getLang() != mLang)
				mLang = mProject.getLang();
		}
		// A project event page of 0 means there is none, so the event's own content is used
		// instead; refreshContent applies the same fallback for type 4.
		mContentId = mProject.getEvent_page();
		if (mContentId != 0)
			mContent =  ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);
		else {
			mContentId = mEvent.getContentId();
			mContent =  ContentDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(mEvent.getContentId(), mLang);
		}
		mListType = 4;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Check whether we're recreating a previously destroyed instance
		restoreState(savedInstanceState);
		if (savedInstanceState == null) {
			// Initialize members from the intent extras for a new instance
			Bundle extras = getIntent().getExtras();
			// If the intent has no extras, the exception skips every assignment, so mListType
			// stays at the field default 0 and the final branch below is taken.
			try {
				mContentId = extras.getInt(CONTENTID, 0);
				mListType = extras.getInt(LISTTYPE, -1);
				mEventDay = extras.getLong(EVENTDAY, System.currentTimeMillis());
				mEventInstanceId = extras.getInt(EVENTID, 0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}		
		}
		// A null language can come from saved state that was written without one; the app-wide
		// content language fills it in.
		if (Toolkit.isNullOrEmpty(mLang))
			mLang = ApplicationContext.getContentLang();
		try {
			if(mListType == -1) {
				initWithCalendar(mContentId, mEventDay, mListType);
			} else if (mListType == 4) {
				initWithEventContent(mEventInstanceId);
			} else if (mListType == 3) {
				initWithContentEvent(mContentId);
			} else {
				mEventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(mEventInstanceId);
				mContent =  ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);
				mProject = ProjectDAO.getInstance(this).selectByPriKey(mContent.getProjectId(), mLang);
				if (mProject != null) {
					if (mProject.getLang() != mLang)
						mLang = mProject.getLang();
				}
			}			
		} catch (Exception e) {
			Log.e(TAG, "Initialization error.");
		}
		super.onCreate(savedInstanceState);
	}
	public void createWithEventsOfMonth(int contentId) {
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.addremoveeventitem:
			addremoveMyEvent(mContentId, mEventInstanceId, mListType);
			return true;
		case R.id.myeventlistitem:
            Intent intentMyEvents = new Intent(this, CalendarViewActivity.class);
            intentMyEvents.putExtra( "ContentID",  ApplicationContext.getEventListPageId(mLang));
            intentMyEvents.putExtra( "listType", 1);
			startActivity(intentMyEvents);
			return true;
		case R.id.eventlistitem:
            Intent intentAllEvents = new Intent(this, CalendarViewActivity.class);
            intentAllEvents.putExtra( "ContentID",  ApplicationContext.getEventListPageId(mLang));
            intentAllEvents.putExtra( "eventDay",  mEventDay);
            intentAllEvents.putExtra( "listType", 0);
			startActivity(intentAllEvents);
			return true;
		case R.id.insertintocalendar:
			insertEventIntoCalendarHandler();
			return true;
		default:
			// Unhandled items are still passed to the base class, but true is returned whatever
			// that call returns.
			super.onOptionsItemSelected(item);
			return true;
		}
	}

	public void insertEventIntoCalendarHandler() {
		if(mEventInstance == null) {
			mEventInstance = EventInstanceDAO.getInstance(ApplicationContext.getAppContext()).getEventInstanceById(eventInstanceId);
			mEvent = EventDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(Integer.parseInt(mEventInstance.getEventId()), mLang);
		}
		// The helper writes the loaded instance and its event to the device calendar.
		MyCalendarHelper ci = new MyCalendarHelper(this);
		ci.insertIntoCalendar(mEventInstance, mEvent);	
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.myeventlistitem).setVisible(hasMyEventMenuItem());
		menu.findItem(R.id.eventlistitem).setVisible(hasAllEventMenuItem());
		menu.findItem(R.id.addremoveeventitem).setVisible(hasAddRemoveEventMenuItem(menu));
        // The calendar and content-events items from the shared menu are always hidden on this
        // screen.
        menu.findItem(R.id.calendaritem).setVisible(false);
		menu.findItem(R.id.contenteventsitem).setVisible(false);
		menu.findItem(R.id.insertintocalendar).setVisible(hasInsertIntoCalendarMenuItem());
		return result;
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreState(savedInstanceState);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mEventInstanceId is written here and read back in restoreState.
		outState.putInt(EVENTID, mEventInstanceId);
		outState.putInt(LISTTYPE, mListType);
        outState.putLong(EVENTDAY, mEventDay);
		// The language is stored under the key "lang" and not under LANG, and restoreState reads
		// it back from "lang".
		outState.putString("lang", mLang);
	}
	public void refreshCalendar(int contentId, long eventDay) {
		Log.d(TAG, String.format(">>>>> refreshCalendar(%s, %s)", contentId, eventDay));
		mContentId = contentId;
		mEventDay = eventDay;
		mContent =  ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);
		mProject = ProjectDAO.getInstance(this).selectByPriKey(mContent.getProjectId(), mLang);
		if (mProject != null) {
			if (mProject.getLang() != mLang)
				mLang = mProject.getLang();
		}
		// Refreshing always switches back to calendar mode, whatever list was shown.
		mListType = -1;
		// The render is posted to the UI thread because it loads the web view and starts a
		// spinner.
		this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	refreshContent();
			}
		});
	}
	
	@Override
	public boolean refreshContent() {
		Log.d(TAG, "refreshContent");

		try {
			if (mListType == -1) {
				mPage = new CPCalendar(mProject.getCalendar_page(),mLang, mEventDay);
			} else if (mListType == 2 || mListType == 0) {
				mPage = new CPEventList(mProject.getEvent_list_page(), mLang, mListType, mEventDay);
			} else if (mListType == 1) {
				mPage = new CPEventList(mProject.getEvent_list_page(), mLang, mListType);
			} else if (mListType == 3) {
				mPage = new CPEventList(mProject.getEvent_list_page(), mLang, mListType, mContentId);
			} else if (mListType == 4) {
				int eventPageId = mProject.getEvent_page();
				// When the project has no event page (0), mContentId is used instead, matching the
				// fallback in initWithEventContent.
				eventPageId = eventPageId == 0 ? mContentId : eventPageId;
				mPage = new CPEvent(mEventInstanceId, eventPageId, mLang);
			} else if (mListType == 6) {
				mPage = new CPEventList(mProject.getEvent_list_page(), mLang, mListType, mEventDay);
			} else {
				mPage = PageFactory.getInstance().createPage(Enums.PageType.ptContent, mContentId, mLang);
			}
		}  catch (Exceptions.PageTypeNotSupportedException e) {
			e.printStackTrace();
		}  catch (Exceptions.ContentTypeNotSupportedException c) {
			c.printStackTrace();
			return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		if(mContent != null)
			this.orientationLockHandler(mContent.getOrientation());
		
        spinnerStart(null, getString(R.string.msg_loadwait));
        
		// The page HTML is loaded as bytes under mBaseUrl, and history and cache are cleared
		// afterwards so that earlier renders do not stay in the web view.
		this.loadUrlWithData(mBaseUrl, mPage.renderContent().getBytes());
		this.clearHistory();
		this.clearCache();
		return true;
	}
	
	@Override
	protected void restoreState(Bundle savedInstanceState) {
		// Defaults match onCreate: type -1 (calendar) and the current time as the day.
		if(savedInstanceState != null) {
			mEventInstanceId = savedInstanceState.getInt(EVENTID, 0);
			mListType = savedInstanceState.getInt(LISTTYPE, -1);
			mEventDay = savedInstanceState.getLong(EVENTDAY, System.currentTimeMillis());
			mLang = savedInstanceState.getString("lang");
		}
		super.restoreState(savedInstanceState);
	}

	@Override
	public void onLeftToRight(View v) {
		// Swipes change months only in calendar mode; on list and event screens they are ignored.
		if (mListType == -1) {
			GregorianCalendar tmp = new GregorianCalendar(ApplicationContext.getCurrentLocale());
			tmp.setTimeInMillis(mEventDay);
			tmp.set(GregorianCalendar.HOUR, 0);
			tmp.set(GregorianCalendar.MINUTE, 0);
			tmp.set(GregorianCalendar.SECOND, 0);
			tmp.set(GregorianCalendar.MILLISECOND, 0);
			// Setting the day to 1 before changing the month keeps a late day, such as the 31st,
			// from rolling into the following month. Reading MONTH forces the calendar to
			// recompute with that day.
			tmp.set(GregorianCalendar.DATE, 1);
			// Month arithmetic relies on lenient normalisation, so January minus one becomes
			// December of the previous year.
			tmp.set(GregorianCalendar.MONTH, tmp.get(GregorianCalendar.MONTH) - 1);
			tmp.set(GregorianCalendar.DATE, 1);
			// Browsing back is not allowed before the current month
			long eventDay = tmp.getTimeInMillis();
			int newYear = tmp.get(tmp.YEAR);
			int newMonth = tmp.get(tmp.MONTH);
			tmp.setTimeInMillis(System.currentTimeMillis());
			int occYear = tmp.get(tmp.YEAR);
			int occMonth = tmp.get(tmp.MONTH);
			// The earlier month is shown only if it is not before the current month. For example,
			// while viewing the current month, the target is one month earlier, so neither test
			// passes and nothing happens.
			if (newYear > occYear) {
				refreshCalendar(mContentId, eventDay);
			} else if (newYear == occYear && newMonth >= occMonth) {
				refreshCalendar(mContentId, eventDay);				
			}
		}
	}

	@Override
	public void onRightToLeft(View v) {
		if (mListType == -1) {
			GregorianCalendar tmp = new GregorianCalendar(ApplicationContext.getCurrentLocale());
			tmp.setTimeInMillis(mEventDay);
			tmp.set(GregorianCalendar.HOUR, 0);
			tmp.set(GregorianCalendar.MINUTE, 0);
			tmp.set(GregorianCalendar.SECOND, 0);
			tmp.set(GregorianCalendar.MILLISECOND, 0);
			tmp.set(GregorianCalendar.DATE, 1);
			// December plus one normalises to January of the next year, and forward browsing has
			// no limit.
			tmp.set(GregorianCalendar.MONTH, tmp.get(GregorianCalendar.MONTH) + 1);
			tmp.set(GregorianCalendar.DATE, 1);
			long eventDay = tmp.getTimeInMillis();
			refreshCalendar(mContentId, eventDay);		
		}
	}

}
