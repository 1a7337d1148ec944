/*
 * Displays one content page of a project in a web view. The page id, page type and language come
 * from saved state or intent extras. loadContentData picks a PageBase from the content's type and
 * renders it into the view. Most menu and link handlers navigate by starting another instance of
 * the same activity class with different extras. List pages can be reordered, filtered by
 * category, searched and sorted by distance, and these choices reach the next instance through the
 * KEY_ extras. An optional audio track plays through a MediaPlayer whose state is kept in
 * mMediaState and shown on a control bar inflated beside the web view.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import hu.jalmetra.EContentViewer.Adapters.MultiChoiceAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Enums.PageType;
import hu.jalmetra.EContentViewer.Exceptions.ContentTypeNotSupportedException;
import hu.jalmetra.EContentViewer.Exceptions.PageTypeNotSupportedException;
import hu.jalmetra.EContentViewer.Pages.CPCalendar;
import hu.jalmetra.EContentViewer.Pages.CPDynamicList;
import hu.jalmetra.EContentViewer.Pages.CPEvent;
import hu.jalmetra.EContentViewer.Pages.CPEventList;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.SharedContext;
import hu.jalmetra.EContentViewer.Util.MyCalendarHelper;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.EContentViewer.db.Bean.ContentOrdering;
import hu.jalmetra.EContentViewer.db.Bean.ContentToContent;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.Favourite;
import hu.jalmetra.EContentViewer.db.Bean.Files;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.Rss_feeds;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDynamicItemsDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentMetaDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentOrderingDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.FavouriteDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.RSSFeedDAO;
import hu.jalmetra.EContentViewer.db.DAO.SchematicMapLinksDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourItemDAO;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.Activity.MyLeafletMapActivity;
import hu.jalmetra.rfmlib.Activity.MyProjectActivity;
import hu.jalmetra.rfmlib.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The activity is itself the prepared and completion listener and the MediaPlayerControl. The
 * player built in createMediaPlayer reports back here, and the control callbacks below act on that
 * single player held in mMPlayer.
 */
public class ContentViewActivity extends PageViewBaseActivity implements
		MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl,
		MediaPlayer.OnCompletionListener {

	/**
	 * Intent key for the event list variant. getIntentExtras reads it into eventListType, which
	 * selects the page class for type 11 content. createWithCalendar sends 6 and the
	 * content-events menu item sends 3.
	 */
	public static final String LISTTYPE = "listType";

	public final static String TAG = "ContentViewActivity";
	/**
	 * Boolean extra that marks a page opened from a scanned code. Within this class, only
	 * onActivityResult sends true. When it is true, initMediaController builds the control bar for
	 * any content type and refreshMediaController hides the prev and next buttons.
	 */
	public static final String QRCODE_NAVIGATED = "qrcode_navigated";

	/**
	 * Key for the page id, used both in navigation intents and in the saved instance state, so
	 * restoreState reads it the same way from either bundle.
	 */
	public static final String CONTENTID = "ContentID";
	public static final String SIGHTID = "SightID";
	public static final String TOUR_ITEM_ID = "TourIteId";
	public static final String TOUR_ID = "TourId";
	public static final String OFFERID = "OfferId";
	public static final String PROVIDERID = "ProviderId";
	public static final String NATIONAL_VALUE_ID = "NationalValueId";
	public static final String PAGETYPE = "PageType";
	public static final String GAME_ID = "GameId";
	public static final String ITEM_LIST_NAME = "itemListName";
	public static final String LANG = "Lang";
	public static final String PACKID = "PackId";
	public static final String MEDIASTATE = "mediastate";

	public static final String EVENTDAY = "eventDay";
	public static final String EVENT_FROM = "eventFrom";
	public static final String EVENT_TO = "eventTo";
	/**
	 * Sentinel ordering id that stands for distance ordering. The ordering dialog,
	 * createWithLinkOrderType and showOnListPage store it in contentOrderingId, and
	 * loadDynamicListPage sorts by distance when it sees it. A stored ordering with this same id
	 * would also be treated as distance ordering.
	 */
	public static final int GPS_ORDERING_ID = 9999;
	/**
	 * Dialog id passed to showDialog when no audio file can be prepared. onCreateDialog answers it
	 * by opening audioDownloadDialog.
	 */
	public static final int MEDIA_DIALOG_ID = 3000;

	/**
	 * Id of the page on screen. 0 means no page has been chosen, and initWithContentId and
	 * loadContentData resolve it to the default project's start page. The audio prev and next
	 * buttons can overwrite it before they call refreshContent.
	 */
	public int mContentId;
	/**
	 * Row for mContentId in mLang. It is null until loadContentData or onPrepareOptionsMenu loads
	 * it, and most of the has...MenuItem checks return false while it is null.
	 */
	public Content mContent;
	/**
	 * Read from the LISTTYPE extra with a default of 0. It is used only when the content type is
	 * 11, where each value picks a different calendar or event list page.
	 */
	protected int eventListType;
	/**
	 * Day passed to the calendar and event list pages, read from the EVENTDAY extra as a long with
	 * a default of 0.
	 */
	protected long eventDay;
	public int mEventId;
	public int mSightId;
	public int mOfferId;
	public int mProviderId;
	public int mNationalValueId;
	public int mTourId;
	public int mTourItemId;
	public String mItemListName;
	public int mGameId;
	public String mLang;
	public int mPackId;

	/**
	 * Read from the "EventID" extra with a default of 0. A nonzero value shows the
	 * add/remove-event and insert-into-calendar menu items, and for type 11 with list type 4 it
	 * names the event instance to show.
	 */
	public int eventInstanceId;

	/**
	 * Taken from saved state or extras, falling back to ptContent. ptFavourite makes list pages
	 * load the favourite page. initWithContentId sets ptProjectList when more than one project
	 * exists.
	 */
	public PageType mPageType;

	/**
	 * Project that owns mContent. loadContentData loads it, and createWithFavorites and
	 * onPrepareOptionsMenu load it lazily when it is still null.
	 */
	public Project mProject;

	protected MediaPlayer mMPlayer = null;
	public static final String KEY_CONTENT_ORDERING_ID = "content_ordering_id";
	/**
	 * Player state: 1 is idle or stopped, 2 is playing and 3 is paused, as set by startPlaying,
	 * pausePlaying and stopPlaying. It is saved under MEDIASTATE so that the menu and the control
	 * bar show the right buttons after the activity is recreated.
	 */
	public int mMediaState = 1;

	/**
	 * Computed in loadContentData for list types 2 and 22. When true, the ordering dialog offers
	 * the GPS entry and the show-on-map checks succeed without counting coordinates.
	 */
	public boolean listItemsHasGpsCoordinates;
	public static final String KEY_SELECTED_CATEGORY_IDS = "selected_category_ids";
	/**
	 * Category filter for dynamic lists. null means no choice has been made yet, and
	 * loadDynamicListPage then fills in the defaults. categoryHandler replaces it with the
	 * adapter's selection.
	 */
	public ArrayList<Integer> selectedCategoryIds;
	public static final String KEY_RESULT_IDS = "result_ids";
	/**
	 * Ids found by searchHandler, arriving through KEY_RESULT_IDS. When it is non-null,
	 * loadDynamicListPage builds the list only from these ids.
	 */
	public ArrayList<Integer> resultListItemIds;
	/**
	 * The previous category selection. categoryHandler compares it with the new selection to
	 * decide whether a reload is needed. It starts empty.
	 */
	public ArrayList<Integer> oldSelectedCategoryIds = new ArrayList<Integer>();
	/**
	 * 0 means the default ordering, which loadDynamicListPage resolves from the database.
	 * GPS_ORDERING_ID means distance ordering, and any other value is a stored ordering id.
	 */
	public int contentOrderingId;
	/**
	 * Filled from the "lat" and "lng" extras, each defaulting to 0.
	 */
	public Location contentPageLocation = new Location("");
	protected int selectedDistance;
	public int mManufacturerId;
	private Boolean mQRNavigated;
	protected static final String FB_LINK = "fb_link";
	protected static final String FB_NAME = "fb_name";
	/**
	 * Control bar view. initMediaController inflates it only once, the first time its type check
	 * passes, and adds it to the web view's parent. refreshMediaController uses null here to tell
	 * that it has not been built yet.
	 */
	private View mMediaControl;
	/**
	 * Static, so it is shared by every instance of this activity and keeps the last path set.
	 * initMediaPlayer overwrites it only when it finds a file row.
	 */
	public static String mAudioPath;

	// it use to create audio player
	public void createMediaPlayer() {
		// The activity is registered for both callbacks, so onCompletion can reset the state for
		// this player. The state goes back to 1, and initMediaController builds or refreshes the
		// control bar.
		mMPlayer = new MediaPlayer();
		mMPlayer.setOnPreparedListener(this);
		mMPlayer.setOnCompletionListener(this);
		mMediaState = 1;
		initMediaController();
	}

	// it use to create view port, zoom is enabled only for content type 5
	@Override
	public void createViewPort() {
		super.createViewPort();
		// super.createViewPort must run first because it sets up appView. The zoom settings apply
		// only once mContent has been loaded.
		if (appView != null) {
			WebSettings ws = appView.getSettings();
			if (mContent != null) {
				ws.setSupportZoom(mContent.getType() == 5);
				ws.setBuiltInZoomControls(mContent.getType() == 5);
			}
		}
	}

	/**
	 * Routes a page id. 0 finishes this page and restarts at the start page. The favourite page id
	 * opens the favourites, and the project's calendar page id opens CalendarViewActivity. Any
	 * other id opens a new instance without the QR flag. For example, an id equal to
	 * mProject.getCalendar_page() goes to loadCalendarPage. The third test needs mProject to be
	 * loaded.
	 */
	public void createWithContent(int contentId) {
		if (contentId == 0) {
			finish();
			backToFirstPage();
		} else if (contentId == ApplicationContext.getFavouritePageId(mLang)) {
			createWithFavorites();
		} else if (contentId == mProject.getCalendar_page()) {
			loadCalendarPage();
		} else
			createWithContent(contentId, false);
	}

	/**
	 * The three flags make the start page the only activity, in a fresh task, so back navigation
	 * no longer reaches the pages opened before it.
	 */
	public void backToFirstPage() {
		Intent i = new Intent(this,
				ApplicationContext.getContentViewActivityClass());
		i.putExtra(CONTENTID, mProject.getStart_page());
		i.putExtra(PAGETYPE, PageType.ptContent);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.putExtra(QRCODE_NAVIGATED, false);
		startActivity(i);
	}

	/**
	 * Always starts a new instance and leaves this one running, so pressing back returns here.
	 * Callers that want to replace the page call finish themselves.
	 */
	public void createWithContent(int contentId, Boolean qrcode) {
		Log.d(TAG, String.format("createWithContent called: %d", contentId));
		Intent i = new Intent(this,
				ApplicationContext.getContentViewActivityClass());
		i.putExtra(CONTENTID, contentId);
		i.putExtra(PAGETYPE, PageType.ptContent);
		i.putExtra(QRCODE_NAVIGATED, qrcode);
		startActivity(i);
	}

	/**
	 * Finds the first sibling list in ApplicationContext.parentNextPages that contains the current
	 * id. loadContentData fills these lists for list pages. The method then moves to the id after
	 * the current one. For example, with [10, 12, 15] and current id 12 it opens 15 and finishes
	 * this page. With current id 15 nextId stays 0 and nothing happens.
	 */
	public void createNextContent() {

		ArrayList<Integer> nextIds = new ArrayList<Integer>();
		int nextId = 0;
		for (int i = 0; i < ApplicationContext.parentNextPages.size(); i++) {
			if (ApplicationContext.parentNextPages.valueAt(i).contains(
					mContentId)) {
				nextIds = ApplicationContext.parentNextPages.valueAt(i);
				break;

			}
		}
		// The pre-increment reads the following element. The loop ends right after, so the changed
		// index is never used again.
		for (int i = 0; i < nextIds.size(); i++) {
			if (nextIds.get(i) == mContentId)
				if (i != (nextIds.size() - 1)) {
					nextId = nextIds.get(++i);
					break;

				}
		}
		if (nextId != 0) {
			createWithContent(nextId);
			finish();
		}

	}

	/**
	 * Mirror of createNextContent that steps backwards. With [10, 12, 15] and current id 12 it
	 * opens 10. At the first element, or when no list holds the id, nextId stays 0 and the page
	 * stays.
	 */
	public void createPrevContent() {

		ArrayList<Integer> nextIds = new ArrayList<Integer>();
		int nextId = 0;
		for (int i = 0; i < ApplicationContext.parentNextPages.size(); i++) {
			if (ApplicationContext.parentNextPages.valueAt(i).contains(
					mContentId)) {
				nextIds = ApplicationContext.parentNextPages.valueAt(i);
				break;
			}
		}
		for (int i = 0; i < nextIds.size(); i++) {
			if (nextIds.get(i) == mContentId)

				if (i != 0) {
					nextId = nextIds.get(--i);
					break;
				}
		}
		if (nextId != 0) {
			createWithContent(nextId);
			finish();
		}
	}

	// it opens the favourite page
	public void createWithFavorites() {
		// mContent must already be loaded when mProject is null. Nothing opens when the project
		// has no favourite page (0).
		if (mProject == null)
			mProject = ProjectDAO.getInstance(getApplicationContext())
					.selectByPriKey(mContent.getProjectId(), mLang);

		if (mProject != null && mProject.getFavorite_page() != 0) {
			Intent i = new Intent(this,
					ApplicationContext.getContentViewActivityClass());
			i.putExtra(CONTENTID, mProject.getFavorite_page());
			i.putExtra(PAGETYPE, PageType.ptFavourite);
			startActivity(i);
		}
	}

	// it use to create calendar
	public void createWithCalendar() {
		Log.d(TAG, "createWithCalendar");
		// LISTTYPE 6 asks for the day event list variant.
		Intent i = new Intent(this, CalendarViewActivity.class);
		i.putExtra(CONTENTID, mProject.getEvent_list_page());
		i.putExtra(LISTTYPE, 6);
		startActivity(i);
	}

	// it start content page with event
	public void createWithContentWithEvent(int contentId, int eventId) {

		// Opens a page with its event id passed under the key "event", in addition to the usual
		// extras.
		Intent i = new Intent(this,
				ApplicationContext.getContentViewActivityClass());
		i.putExtra(CONTENTID, contentId);
		i.putExtra(PAGETYPE, PageType.ptContent);
		i.putExtra(QRCODE_NAVIGATED, false);
		i.putExtra("event", eventId);
		startActivity(i);
	}

	public void createWithEventContent(int eventId) {
	}

	public void createWithQRCode() {
		// Starts the ZXing scan screen. The scanned text comes back through onActivityResult,
		// which opens the page id it names.
		new IntentIntegrator(this).initiateScan();
	}

	public void createWithRSS() {
		Log.d(TAG, "createWithRSS");
		handleRss();
	}

	/**
	 * A nonzero id shows that content on the map through showOnMapHandler. For 0 the current page
	 * decides: type 1 opens the map/route dialog, types 2 and 22 go to listPageMapHandler, and
	 * other types do nothing.
	 */
	public void createWithMap(int contentId) {
		if (contentId != 0) {
			Content c = ContentDAO.getInstance(getApplicationContext())
					.selectByPriKey(contentId, mLang);
			showOnMapHandler(c);

		} else {
			if (mContent.getType() == 1)
				contentPageMapHandler();
			else if (mContent.getType() == 2 || mContent.getType() == 22)
				listPageMapHandler();
		}

	}

	public void createWithOfflineMap(int contentId) {

		Intent i = new Intent(this, OfflineMapActivity.class);
		i.putExtra(CONTENTID, contentId);
		startActivity(i);
	}

	public void createWithSightContent(int sightId) {
	}

	public void createWithTourContent(int tourId) {
	}

	public void createWithGameContent(int gameId) {
	}

	public void createWithTourItemContent(int tourItemId) {
	}

	/**
	 * Compares case-insensitively. Strings other than "search" and "facebook" are ignored.
	 */
	public void createWithNative(String str) {
		if (str.equalsIgnoreCase("search")) {
			searchHandler();
		} else if (str.equalsIgnoreCase("facebook")) {
			shareIt();
		}
	}

	public void createWithManufacturerContent(int manufacturerId) {
	}

	public void createWithLeafletMap(ArrayList<Integer> ids) {
		// The map screen receives only the project, the language and has_cats set to true.
		Intent i = new Intent(this, MyLeafletMapActivity.class);
		i.putExtra("proj", mProject.getId());
		i.putExtra("lang", mLang);
		i.putExtra("has_cats", true);
		startActivity(i);

	}

	/**
	 * Handles an ordering link. -1 asks MyLocation for the device position and then reloads
	 * through showOnListPage. -2 uses this page's stored coordinates as the reference position
	 * instead. Any other id is stored and the page reloads. For example, orderId 3 sets
	 * contentOrderingId to 3 and calls refreshContent.
	 */
	public void createWithLinkOrderType(int orderId) {
		Log.d(TAG, "createWithLinkOrderType " + orderId);
		if (orderId == -1) {
			// gps ordering
			Log.d(TAG, "gps ordering");
			contentOrderingId = GPS_ORDERING_ID;
			new MyLocation(this, new Runnable() {
				@Override
				public void run() {
					showOnListPage(mContentId);
				}
			});

		} else if (orderId == -2) {
			// gps coordinates ordering
			contentOrderingId = GPS_ORDERING_ID;
			GpsCoordinates gpsCoordinates = GpsCoordinatesDAO.getInstance(
					ApplicationContext.getAppContext())
					.selectByPriKey(mContentId, mLang);
			Location coordinatesLocation = new Location("");

			coordinatesLocation.setLatitude(gpsCoordinates.getGpsLat());
			coordinatesLocation.setLongitude(gpsCoordinates.getGpsLng());

			// MyLocation.myLocation is static. loadDynamicListPage measures distances from it, and
			// setting the locationReady flags on both list page classes lets them sort from these
			// coordinates the next time they load.
			MyLocation.myLocation = coordinatesLocation;
			CPDynamicList.locationReady = true;
			CPList.locationReady = true;

		} else {
			contentOrderingId = orderId;
			refreshContent();
		}

	}

	public void createWithPackContent(int packId) {
	}

	public void createWithSupplierContent(int supplierId) {
	}

	public void createWithOfferContent(int offerId) {
	}

	public void createWithNationalValueContent(int nationalValueId) {
	}

	public void downloadGame(int gameId) {
	}

	public void launchGame(int gameId) {
	}

	public void launchGame(int contentId, int eventId) {
	}

	public void newGame(int gameId) {
	}

	public void updateGame(int gameId) {
	}

	public void deleteGame(int gameId) {
	}

	public void downloadTour(int tourId) {
	}

	public void launchTour(int tourId) {
	}

	public void deleteTour(int tourId) {
	}

	public void updateTour(int tourId) {
	}

	/**
	 * On a type 1 page with a favourite item id, it toggles the favourite row for this content and
	 * project: delete if it exists, insert otherwise. On any other page it opens the favourites
	 * page. This matches the two labels hasFavoritMenuItem gives the same menu item.
	 */
	public void favouritesHandler() {
		if (mContent.getFavoriteItemId() != 0 && mContent.getType() == 1) {
			if (FavouriteDAO.getInstance(this).checkIfExist(mContentId,
					mContent.getProjectId())) {
				FavouriteDAO.getInstance(this).delete(mContentId,
						mContent.getProjectId());
			} else {
				FavouriteDAO.getInstance(this).insert(
						new Favourite(mContentId, mContent.getProjectId()));
			}
		} else
			createWithFavorites();
	}

	/**
	 * Called through MediaPlayerControl, so mMPlayer must already exist. The same holds for
	 * getDuration, isPlaying and seekTo.
	 */
	@Override
	public int getCurrentPosition() {
		return mMPlayer.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return mMPlayer.getDuration();
	}

	/**
	 * True on type 4 pages and on the project's start page.
	 */
	protected boolean hasAboutMenuItem() {
		if (mContent == null || mProject == null) {
			return false;
		} else if ((mContent.getType() == 4)
				|| mContentId == mProject.getStart_page()) {
			return true;
		} else
			return false;
	}

	/**
	 * Needs a project that collects events and has a calendar page. The current page must be
	 * either the start page or the page the start page links to as its next page, which is looked
	 * up in the database on each call.
	 */
	protected boolean hasCalendarMenuItem() {
		if (mContent == null || mProject == null) {
			return false;
		}
		boolean result;
		ContentDAO contentDAO = ContentDAO.getInstance(this);
		int startPage = mProject.getStart_page();
		int next_page = contentDAO.selectNextPageIdByContentId(startPage, mLang);

		result = (mProject.getCollect_events() == 1
				&& mProject.getCalendar_page() != 0 && (mContentId == mProject
				.getStart_page() || mContentId == next_page));

		return result;
	}

	protected boolean hasInsertIntoCalendarMenuItem() {
		return eventInstanceId != 0;
	}

	/**
	 * Returns true whenever an event instance is present. When that instance is already selected
	 * (1), it also relabels the menu item as the remove action. Otherwise the title and icon from
	 * the menu resource stay.
	 */
	protected boolean hasAddRemoveEventMenuItem(Menu menu) {
		if (eventInstanceId != 0) {
			EventInstance eventInstance = EventInstanceDAO.getInstance(
					ApplicationContext.getAppContext()).getEventInstanceById(
					eventInstanceId);
			if (eventInstance.getSelected() == 1) {
				menu.findItem(R.id.addremoveeventitem).setTitle(
						R.string.btn_event_remove);

				menu.findItem(R.id.addremoveeventitem).setIcon(
						R.drawable.esemeny_eltavolitas);
			}
			return true;
		} else
			return false;
	}

	/**
	 * Needs event collection on the project and at least one calendar entry for this content in
	 * mLang.
	 */
	protected boolean hasContentEventsMenuItem() {
		if (mContent == null || mProject == null)
			return false;
		boolean result;
		result = mProject.getCollect_events() == 1
				&& EventInstanceDAO.getInstance(this)
						.checkIfCalendarEntryExistsByContentId(mContentId,
								mLang);
		return result;
	}

	/**
	 * Has two modes. On a type 1 page that has a favourite item id, in a project with a favourite
	 * page, the item toggles add/remove and its label shows which one. Otherwise the item links to
	 * the favourite page. For example, with favourite page 50 the item shows on page 40 but not on
	 * page 50.
	 */
	protected boolean hasFavoritMenuItem(Menu menu) {
		if (mContent == null || mProject == null) {
			return false;
		}
		boolean result;
		result = mContent.getFavoriteItemId() != 0
				&& mProject.getFavorite_page() != 0
				&& mContent.getType() == 1;

		if (result) {
			if (FavouriteDAO.getInstance(this).checkIfExist(mContentId,
					mContent.getProjectId())) {
				menu.findItem(R.id.favitem)
						.setTitle(R.string.btn_favorit_remove);
				menu.findItem(R.id.favitem).setIcon(
						R.drawable.kedvencek_minusz_szurke);
			} else {
				menu.findItem(R.id.favitem)
						.setTitle(R.string.btn_favorit_add);
				menu.findItem(R.id.favitem).setIcon(
						R.drawable.kedvencek_plusz_szurke);
			}
		} else {
			return mContentId != mProject.getFavorite_page()
					&& mProject.getFavorite_page() != 0;
		}
		return result;
	}

	/**
	 * Uses the content's own help page and falls back to the project's. The item is hidden when
	 * neither is set or when the user is already on that help page. onOptionsItemSelected uses the
	 * same fallback.
	 */
	protected boolean hasHelpMenuItem() {
		if (mContent == null || mProject == null) {
			return false;
		} else {
			int helpId = mContent.getHelp_id();
			if (helpId == 0)
				helpId = mProject.getHelp_page();
			return helpId > 0 && mContentId != helpId;
		}
	}

	/**
	 * mContent must be loaded. The item shows only on list types 2 and 22, and only when distance
	 * ordering is possible or stored orderings exist.
	 */
	public boolean hasOrderingMenuItem() {
		return ((mContent.getType() == 22 || mContent.getType() == 2) && (listItemsHasGpsCoordinates || ContentToContentDAO
				.getInstance(ApplicationContext.getAppContext())
				.checkOrdering(mContentId, mLang)));
	}

	/**
	 * Only type 22 lists with categories in mLang show the category filter.
	 */
	public boolean hasCategoryMenuItem() {
		return (mContent.getType() == 22 && ContentDynamicItemsDAO.getInstance(
				ApplicationContext.getAppContext()).checkCategory(mContentId,
				mLang));
	}

	protected boolean hasLanguageMenuItem() {
		if (mContent == null) {
			return false;
		}
		// Counts the languages in which this content exists. One language gives nothing to switch
		// to.
		return ContentDAO.getInstance(this).getLangNumber(mContentId) > 1;
	}

	/**
	 * With framework version "1" or "2", the project's RSS flag alone decides. With any other
	 * version, the item also needs the start page and at least one type 1 feed in the default app
	 * language.
	 */
	private boolean hasRssMenuItem() {
		if (mContent == null || mProject == null) {
			return false;
		} else if (ApplicationContext.getFWVersion().equalsIgnoreCase("1")
				|| ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
			if (mProject.getCollect_rss() == 1) {
				return true;
			}
		} else if (mProject.getCollect_rss() == 1
				&& mContentId == mProject.getStart_page()
				&& RSSFeedDAO
						.getInstance(ApplicationContext.getAppContext())
						.getType1RssFeedsByDefaultAppLang().size() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * True on the project's search page. On a type 22 list, it is true when the children left by
	 * the current ordering and category filter have searchable meta data. Every other case returns
	 * false.
	 */
	protected boolean hasSearchMenuItem() {

		Log.d(TAG, "hasSearchMenuItem");
		if (mProject.getSearch_page() != 0
				&& mContentId == mProject.getSearch_page())
			return true;
		if (mContent.getType() == 22) {
			ArrayList<Content> contents = ContentToContentDAO.getInstance(
					ApplicationContext.getAppContext()).getChildrenOrderedAndSelected(
					mContentId, mLang, contentOrderingId,
					selectedCategoryIds);

			ArrayList<Integer> ids = new ArrayList<Integer>();
			for (Content content : contents) {
				ids.add(content.getId());
			}
			return ContentMetaDAO.getInstance(ApplicationContext.getAppContext())
					.checkSearch(ids, mLang);
		}
		return false;
	}

	protected boolean hasShematicMapMenuItem() {
		if (mContent == null) {
			return false;
		}
		return mContent.getSchematic_map_link_id() != 0
				&& SchematicMapLinksDAO.getInstance(this)
						.checkIfExist(mContent.getSchematic_map_link_id());
	}

	/**
	 * Never shown on the start page. A list whose children have GPS data shows it at once.
	 * Otherwise the next-page ids cached for this list are counted in the coordinate table.
	 * Non-list types collect no ids and return false. The cache lookup relies on loadContentData
	 * having filled it for list types.
	 */
	protected boolean hasShowOnMapMenuItem() {
		if (mContent == null) {
			return false;
		}
		if (mContentId == mProject.getStart_page())
			return false;
		ArrayList<Integer> ids = new ArrayList<Integer>();
		if (mContent.getType() == 2 || mContent.getType() == 22) {
			if (listItemsHasGpsCoordinates)
				return true;
			else {
				ids.addAll(ApplicationContext.parentNextPages.get(mContentId));
			}
		}

		if (ids.size() > 0) {
			int counter = GpsCoordinatesDAO.getInstance(this)
					.selectCountByContentIDs(ids, mLang);
			Log.d(TAG, "counter: " + counter);
			return (counter > 0);
		} else {
			return false;
		}
	}

	/**
	 * Only type 1 pages with at least one coordinate row for their own id show the single-page map
	 * item.
	 */
	protected boolean hasContentPageMapMenuItem() {
		if (mContent.getType() == 1) {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			ids.add(mContentId);
			int counter = GpsCoordinatesDAO.getInstance(this)
					.selectCountByContentIDs(ids, mLang);
			return (counter > 0);
		} else {
			return false;
		}
	}

	public void helpPageHandler(int helpContentId) {
		if (helpContentId != 0)
			createWithContent(helpContentId);
	}

	/**
	 * All three items are hidden first, so a page without audio, or a project with audio off,
	 * shows none. State 1 shows start, state 2 shows pause and stop, and state 3 shows start and
	 * stop.
	 */
	private void initAudioMenu(Menu menu) {
		menu.findItem(R.id.startitem).setVisible(false);
		menu.findItem(R.id.pauseitem).setVisible(false);
		menu.findItem(R.id.stopitem).setVisible(false);

		if (mContent == null || mProject == null) {
			return;
		} else if (mContent.getAudioId() == 0
				|| mProject.getCollect_audio() != 1) {

			return;
		}
		switch (mMediaState) {
		case 1:
			menu.findItem(R.id.startitem).setVisible(true);
			break;
		case 2:
			menu.findItem(R.id.pauseitem).setVisible(true);
			menu.findItem(R.id.stopitem).setVisible(true);
			break;
		case 3:
			menu.findItem(R.id.startitem).setVisible(true);
			menu.findItem(R.id.stopitem).setVisible(true);
			break;
		}
	}

	/**
	 * If the bar does not exist yet, initMediaController builds it, and that method calls back
	 * here once it is wired. Fast-forward and rewind are always hidden. Prev and next are hidden
	 * for QR pages. Then the state chooses play (1, 3) or pause (2).
	 */
	private void refreshMediaController() {

		if (mMediaControl == null) {
			initMediaController();
			return;
		}
		Button playBtn = (Button) mMediaControl.findViewById(R.id.play_button);
		Button pauseBtn = (Button) mMediaControl.findViewById(R.id.pause_button);
		Button prevBtn = (Button) mMediaControl.findViewById(R.id.prev_button);
		Button nextBtn = (Button) mMediaControl.findViewById(R.id.next_button);
		Button fforwardBtn = (Button) mMediaControl
				.findViewById(R.id.ff_button);
		Button rewindBtn = (Button) mMediaControl.findViewById(R.id.rew_button);

		playBtn.setVisibility(View.VISIBLE);
		pauseBtn.setVisibility(View.INVISIBLE);
		prevBtn.setVisibility(View.VISIBLE);
		nextBtn.setVisibility(View.VISIBLE);
		fforwardBtn.setVisibility(View.INVISIBLE);
		rewindBtn.setVisibility(View.INVISIBLE);
		if (mQRNavigated) {
			prevBtn.setVisibility(View.INVISIBLE);
			nextBtn.setVisibility(View.INVISIBLE);
		}
		switch (mMediaState) {
		case 1:
			playBtn.setVisibility(View.VISIBLE);
			pauseBtn.setVisibility(View.INVISIBLE);
			break;
		case 2:
			playBtn.setVisibility(View.INVISIBLE);
			pauseBtn.setVisibility(View.VISIBLE);
			break;
		case 3:
			playBtn.setVisibility(View.VISIBLE);
			pauseBtn.setVisibility(View.INVISIBLE);
			break;
		}
	}

	// it use to initialize media controller
	private void initMediaController() {
		// Returns early unless the page is type 6 or QR-navigated. The bar is inflated once and
		// added to the web view's parent, so appView must already be attached.
		if (mContent.getType() != 6 && !mQRNavigated)
			return;
		if (mMediaControl == null) {
			mMediaControl = LayoutInflater.from(ContentViewActivity.this).inflate(R.layout.media_controller, null);
			((android.view.ViewGroup) appView.getParent()).addView(mMediaControl);
		}
		Button playBtn = (Button) (mMediaControl
				.findViewById(R.id.play_button));
		Button pauseBtn = (Button) (mMediaControl
				.findViewById(R.id.pause_button));
		Button prevBtn = (Button) (mMediaControl
				.findViewById(R.id.prev_button));
		Button nextBtn = (Button) (mMediaControl
				.findViewById(R.id.next_button));
		Button fforwardBtn = (Button) (mMediaControl
				.findViewById(R.id.ff_button));
		Button rewindBtn = (Button) (mMediaControl
				.findViewById(R.id.rew_button));

		View.OnClickListener playBtnListener = new View.OnClickListener() {
			public void onClick(View view) {
				startPlaying();
			}
		};
		View.OnClickListener pauseBtnListener = new View.OnClickListener() {
			public void onClick(View view) {
				pausePlaying();
			}
		};
		// groupIndex, groupList and schematicMapId live in SharedContext and are shared with the
		// pages that set them. At index 0 it moves mContentId to the previous child of the
		// schematic map, trying mLang first and then the content language. Otherwise it steps the
		// index back, never below 0. For example, index 2 becomes 1. Either way the page reloads
		// in place.
		View.OnClickListener prevBtnListener = new View.OnClickListener() {
			public void onClick(View view) {
				Integer groupIndex = (Integer) SharedContext
						.getValue("groupIndex");
				Integer schematicMapId = (Integer) SharedContext
						.getValue("schematicMapId");
				if (groupIndex.intValue() == 0) {
					if (schematicMapId != null) {
						ContentToContent ctc = ContentToContentDAO
								.getInstance(ContentViewActivity.this)
								.selectPrevChild(schematicMapId, mContentId,
										mLang);
						if (ctc == null) {
							ctc = ContentToContentDAO.getInstance(
									ContentViewActivity.this).selectPrevChild(
									schematicMapId, mContentId,
									ApplicationContext.getContentLang());
						}
						if (ctc != null) {
							if (mContentId != ctc.getChildId()) {
								mContentId = ctc.getChildId();
							}
						}
					}
				} else {
					SharedContext.pushValue("groupIndex",
							groupIndex > 0 ? (groupIndex - 1) : 0);
				}
				refreshContent();
			}
		};
		// At the last index of groupList it moves mContentId to the next child of the schematic
		// map, with the same language fallback as prev. Otherwise it raises the index, capped at
		// size - 1. For example, with 3 items index 1 becomes 2, and index 2 moves on to the next
		// page.
		View.OnClickListener nextBtnListener = new View.OnClickListener() {
			public void onClick(View view) {
				ArrayList<Integer> groupList = (ArrayList<Integer>) SharedContext
						.getValue("groupList");
				Integer groupIndex = (Integer) SharedContext
						.getValue("groupIndex");
				Integer schematicMapId = (Integer) SharedContext
						.getValue("schematicMapId");
				if (groupIndex.intValue() == (groupList.size() - 1)) {
					if (schematicMapId != null) {
						ContentToContent ctc = ContentToContentDAO
								.getInstance(ContentViewActivity.this)
								.selectNextChild(schematicMapId, mContentId,
										mLang);
						if (ctc == null) {
							ctc = ContentToContentDAO.getInstance(
									ContentViewActivity.this).selectNextChild(
									schematicMapId, mContentId,
									ApplicationContext.getContentLang());
						}
						if (ctc != null) {
							if (mContentId != ctc.getChildId()) {
								mContentId = ctc.getChildId();
							}
						}
					}
				} else {
					SharedContext.pushValue("groupIndex",
							groupIndex < (groupList.size() - 1) ? (groupIndex + 1)
									: (groupList.size() - 1));
				}
				refreshContent();
			}
		};
		playBtn.setOnClickListener(playBtnListener);
		pauseBtn.setOnClickListener(pauseBtnListener);
		nextBtn.setOnClickListener(nextBtnListener);
		prevBtn.setOnClickListener(prevBtnListener);

		refreshMediaController();
	}

	/**
	 * Resets the player so that it can be loaded again after a stop. The audio comes from one of
	 * three sources. On the tour item page it is the tour item's file. For type 6 it is the audio
	 * of the content at groupList[groupIndex]. Otherwise it is the current content's audio id.
	 * prepare() is synchronous, so true means the player is ready to start. Any exception is
	 * printed and leaves false.
	 */
	private boolean initMediaPlayer() {

		if (mMPlayer == null) {
			createMediaPlayer();
		}
		mMPlayer.reset();
		boolean result = false;

		Files audioFile = null;
		if (mContentId == MyApplicationContext.getTourItemPage(mLang)) {
			TourItem tourItem = TourItemDAO.getInstance(this).selectByIdAndLang(
					mTourItemId, mLang);
			if (tourItem != null) {

				File audio = new File(tourItem.getAudioFile());
				if (audio.exists()) {
					try {
						mMPlayer.setDataSource(audio.getAbsolutePath());
						mMPlayer.prepare();
						result = true;
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		} else if (mContent.getType() == 6) {
			ArrayList<Integer> list = (ArrayList<Integer>) SharedContext
					.getValue("groupList");
			Integer index = (Integer) SharedContext
					.getValue("groupIndex");
			if (list != null && index != null) {
				Content content = ContentDAO.getInstance(this).selectByPriKey(
						list.get(index), mLang);
				audioFile = FileDAO.getInstance(this).selectByIdAndLang(
						content.getAudioId(), content.getLang());

			}
		} else {
			audioFile = FileDAO.getInstance(this).selectByIdAndLang(
					mContent.getAudioId(), mLang);
		}
		if (audioFile != null)
			mAudioPath = audioFile.getPath().replace("file://", "");

		// A null or empty path is replaced before File is constructed, so the existence check
		// below runs instead of the constructor failing.
		File audio = new File((Toolkit.isNullOrEmpty(mAudioPath)) ? "" + ""
				: mAudioPath);
		try {
			if (audio.exists()) {
				mMPlayer.setDataSource(mAudioPath);
				mMPlayer.prepare();
				result = true;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Resolves id 0. With a single project, counting a null list as one, it shows the default
	 * project's start page as the first page. With several projects, it switches to the project
	 * list page and keeps the id at 0. A nonzero id is marked as first page only when it equals
	 * the first page id for mLang.
	 */
	public void initWithContentId(int contentId) {
		mContentId = contentId;
		mFirstPage = false;

		int project_id = ProjectDAO.getInstance(this).getDefaultProject();
		// select first page
		if (mContentId == 0) {

			ArrayList<Project> projectList = ProjectDAO.getInstance(this)
					.getProjectsGrouped();

			int projListSize = 1;
			if (projectList != null) {
				projListSize = projectList.size();
			}

			if (projListSize == 1)// one project
			{

				Project p = ProjectDAO.getInstance(this).selectByPriKey(
						project_id, mLang);
				if (p != null) {
					mContentId = p.getStart_page();
					mFirstPage = true;
				}
			} else {// more projects
				mPageType = PageType.ptProjectList;
				mContentId = 0;
				mFirstPage = true;
			}
		} else if (mContentId == ApplicationContext.getFirstPageId(mLang)) {
			mFirstPage = true;
		}
	}

	@Override
	public boolean isPlaying() {
		return mMPlayer.isPlaying();
	}

	/**
	 * Offers each language this content exists in, with the current one checked. Tapping a radio
	 * button changes mLang at once, and OK reloads the page when the language differs from the one
	 * at opening.
	 */
	public void languageChangeHandler() {
		final String oldLang = mLang;
		final CharSequence[] langCodes = ContentDAO.getInstance(this)
				.getLangStringArray(mContentId);

		int checked_index = 0;

		CharSequence[] langStrings = new CharSequence[langCodes.length];

		for (int i = 0; i < langStrings.length; i++) {

			if (mLang.equals(langCodes[i])) {
				checked_index = i;
			}
			langStrings[i] = Toolkit.convertLangCodeToString(this, langCodes[i]);
		}
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_singlechoice);
		TextView title_tv = (TextView) dialog.findViewById(R.id.title_lbl);
		title_tv.setText(R.string.btn_lang_change);
		RadioGroup radio_group = (RadioGroup) dialog
				.findViewById(R.id.radio_group);
		Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
		ok_btn.setText(R.string.btn_ok);
		RadioButton radio_btn;
		for (int i = 0; i < langStrings.length; i++) {
			radio_btn = new RadioButton(this);
			radio_btn.setText(langStrings[i]);
			radio_btn.setTextColor(Color.BLACK);
			final int rb_index = i;
			radio_btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					mLang = langCodes[rb_index].toString();

				}
			});
			radio_group.addView(radio_btn);
		}
		((RadioButton) radio_group.getChildAt(checked_index)).setChecked(true);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mLang != oldLang) {
					refreshContent();
				}
				dialog.dismiss();
			}
		});
		dialog.getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();

	}

	/**
	 * The choices are the stored orderings of this list, plus the GPS entry when the children have
	 * coordinates, plus a Default entry with id 0 when a default ordering exists. The entry
	 * matching the current id is checked, or the first entry if none matches. Tapping an entry
	 * sets contentOrderingId immediately.
	 */
	public void listOrderingHandler() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_singlechoice);
		TextView title_tv = (TextView) dialog.findViewById(R.id.title_lbl);
		title_tv.setText(R.string.btn_ordering);
		RadioGroup radio_group = (RadioGroup) dialog
				.findViewById(R.id.radio_group);
		Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
		ok_btn.setText(R.string.btn_ok);
		RadioButton radio_btn;
		final int oldContentOrderingId = contentOrderingId;
		final boolean listItemsHasGpsCoordinates1 = listItemsHasGpsCoordinates;
		boolean checkDefaultOrdering = ContentToContentDAO.getInstance(
				ApplicationContext.getAppContext()).checkDefaultOrdering(mContentId,
				mLang);
		final ArrayList<ContentOrdering> contentOrderings = ContentOrderingDAO
				.getInstance(ApplicationContext.getAppContext())
				.selectContentOrderings(mContentId, mLang);

		if (listItemsHasGpsCoordinates1) {
			contentOrderings.add(new ContentOrdering(GPS_ORDERING_ID,
					mProject.getId(), mLang,
					getString(R.string.btn_gpsordering)));
		}

		if (checkDefaultOrdering)
			contentOrderings.add(new ContentOrdering(0, mProject.getId(), mLang,
					getString(R.string.lbl_default)));

		int checked_index = 0;
		for (int i = 0; i < contentOrderings.size(); i++) {
			if (contentOrderings.get(i).getId() == oldContentOrderingId) {
				checked_index = i;
			}
		}
		ArrayList<String> orderStrings = new ArrayList<String>();

		for (int i = 0; i < contentOrderings.size(); i++) {
			orderStrings.add(contentOrderings.get(i).getName());
		}

		for (int i = 0; i < contentOrderings.size(); i++) {
			radio_btn = new RadioButton(this);
			radio_btn.setText(orderStrings.get(i));
			radio_btn.setTextColor(Color.BLACK);
			final int rb_index = i;
			radio_btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					contentOrderingId = contentOrderings.get(rb_index).getId();

				}
			});
			radio_group.addView(radio_btn);
		}

		((RadioButton) radio_group.getChildAt(checked_index)).setChecked(true);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The GPS choice always fetches a fresh position and then reloads through
				// showOnListPage. Other choices reload only when the id changed. For example,
				// going from 0 to 5 reloads, and picking 5 again does not.
				if (contentOrderingId == GPS_ORDERING_ID) {
					new MyLocation(
							ContentViewActivity.this, new Runnable() {
								@Override
								public void run() {
									showOnListPage(mContentId);
								}
							});
				} else if (oldContentOrderingId != contentOrderingId) {
					mPageType = PageType.ptContent;
					refreshContent();
				}
				dialog.dismiss();
			}
		});
		dialog.getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();

	}

	public void listPageMapHandler() {
	}

	/**
	 * Lists the categories of this list with a per-category optional flag for MultiChoiceAdapter,
	 * which starts from the current selection. On OK the new selection is taken. Under GPS
	 * ordering the position is fetched again and the page reloads.
	 */
	public void categoryHandler() {

		final ArrayList<ContentCategory> categories = ContentCategoryDAO
				.getInstance(ApplicationContext.getAppContext()).selectCategoriesByContentId(mContentId,
						mLang);

		boolean[] isOptional = new boolean[categories.size()];
		for (int i = 0; i < categories.size(); i++) {
			isOptional[i] = ContentDynamicItemsDAO.getInstance(
					ApplicationContext.getAppContext()).isOptional(mContentId,
					categories.get(i).getId());
		}

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_listview);
		TextView title_tv = (TextView) dialog.findViewById(R.id.title_lbl);
		title_tv.setText(R.string.btn_category);
		final ListView listView = (ListView) dialog
				.findViewById(R.id.list_view);
		final MultiChoiceAdapter myAdapter = new MultiChoiceAdapter(
				ApplicationContext.getAppContext(), categories, isOptional, mContentId,
				selectedCategoryIds);

		listView.setAdapter(myAdapter);

		Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
		ok_btn.setText(R.string.btn_ok);
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedCategoryIds = myAdapter.getSelectedCategories();
				if (contentOrderingId == GPS_ORDERING_ID) {
					new MyLocation(
							ContentViewActivity.this, new Runnable() {
								@Override
								public void run() {
									showOnListPage(mContentId);
								}
							});
				} else {
					// Compares the two selections as sets in both directions, so order and
					// duplicates do not count. For example, old [1, 2] and new [2, 1] cause no
					// reload, while new [1] does. The copy afterwards makes the next dialog
					// compare against this choice.
					if (!oldSelectedCategoryIds
							.containsAll(selectedCategoryIds)
							|| !selectedCategoryIds
									.containsAll(oldSelectedCategoryIds)) {
						mPageType = PageType.ptContent;
						refreshContent();
					}
					oldSelectedCategoryIds.clear();
					for (int i = 0; i < selectedCategoryIds.size(); i++) {
						oldSelectedCategoryIds.add(selectedCategoryIds.get(i));
					}

				}

				dialog.dismiss();
			}
		});

		dialog.getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	public void searchHandler() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_search);

		final EditText search_txt = (EditText) dialog
				.findViewById(R.id.search_textbox);

		Button search_btn = (Button) dialog.findViewById(R.id.search_btn);
		search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String searchText = search_txt.getText().toString();
				// Fewer than three characters only shows a toast. For example, "ab" is rejected
				// and "abc" is searched.
				if (searchText.length() < 3) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.msg_too_short),
							Toast.LENGTH_SHORT).show();
				} else {
					// The search runs over the children matching the current categories, or over
					// all children when no category is chosen (a plain list). The results open a
					// new instance of this page with those ids and categories.
					ArrayList<Integer> childIds = new ArrayList<Integer>();
					if (selectedCategoryIds == null) {
						for (Content child : ContentToContentDAO.getInstance(
								ApplicationContext.getAppContext()).getChildren(mContentId, mLang))
							childIds.add(child.getId());
					} else
						childIds = ContentToContentDAO
								.getInstance(ApplicationContext.getAppContext())
								.getChildrenIdsSelected(mContentId, mLang,
										selectedCategoryIds);
					// The new instance gets the matching ids and categories but no ordering extra,
					// so its ordering starts at 0 and resolves to the default.
					ArrayList<Integer> ids = ContentMetaDAO.getInstance(
							ApplicationContext.getAppContext()).searchInListItems(
							childIds, searchText, mLang);
					Intent i = new Intent(ContentViewActivity.this,
							ApplicationContext.getContentViewActivityClass());
					i.putExtra(CONTENTID, mContentId);
					i.putExtra(PAGETYPE, PageType.ptContent);
					i.putExtra(QRCODE_NAVIGATED, false);
					i.putExtra(KEY_RESULT_IDS, ids);
					i.putExtra(KEY_SELECTED_CATEGORY_IDS, selectedCategoryIds);
					startActivity(i);
				}
				dialog.dismiss();
			}
		});

		dialog.getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * Runs on the AsyncTask worker thread in both onCreate and refreshContent, and leaves the page
	 * to render in mPage. Id 0 resolves to the default project's start page and shows the project
	 * list page. Any other id loads the content and its project, and the language is taken from
	 * the project.
	 */
	protected void loadContentData() throws PageTypeNotSupportedException,
			ContentTypeNotSupportedException {
		final PageFactory pageFactory = ApplicationContext.getPageFactory();
		if (mContentId == 0) {
			int defaultProj = ProjectDAO.getInstance(this)
					.getDefaultProject();
			Project p = ProjectDAO.getInstance(this).selectByPriKey(
					defaultProj, mLang);
			if (p != null) {
				mContentId = p.getStart_page();
			}
			if (mContentId > 0)
				mContent = ContentDAO.getInstance(this).selectByPriKey(
						mContentId, mLang);
			mPage = pageFactory.createPage(PageType.ptProjectList, mContentId,
					mLang);
		} else {
			if (mContentId > 0) {
				mContent = ContentDAO.getInstance(this).selectByPriKey(
						mContentId, mLang);
				this.mProject = ProjectDAO.getInstance(this).selectByPriKey(
						mContent.getProjectId(), mLang);
				if (mProject != null)
					if (mProject.getLang() != mLang)
						mLang = mProject.getLang();
			}
			// For list types the GPS flag is recomputed on every load. The next-page ids are
			// cached per list id in ApplicationContext.parentNextPages only on first load, so
			// later loads and the prev/next navigation reuse that cached list.
			if (mContent.getType() == 2 || mContent.getType() == 22) {
				listItemsHasGpsCoordinates = checkIfListItemsHasGpsCoordinates(
						mContentId, mLang);

				if (ApplicationContext.parentNextPages.get(mContentId, null) == null) {
					ArrayList<Integer> ids = ContentDAO.getInstance(
							ApplicationContext.getAppContext()).selectNextPageIdsByContentId(
							mContentId, mLang);
					ApplicationContext.parentNextPages.append(mContentId, ids);
				}
			}

			// The page class follows the content type. Type 1 gives a content page. Type 24 hands
			// off to the walk screen. Types 22 and 2 give a dynamic or plain list, or the
			// favourite page under ptFavourite. Type 11 picks by eventListType: -1 calendar, 0, 2
			// and 6 a day list, 1 a plain event list, 3 this content's events, 4 one event
			// instance. Other values use the factory. Any remaining type goes to the page factory
			// with mPageType.
			if (mContent.getType() == 1) {
				mPage = loadContentPage();
			} else if (mContent.getType() == 24) {
				walkPageHandler();
			} else if (mContent.getType() == 22) {
				if (mPageType == PageType.ptFavourite)
					mPage = loadFavouritePage();
				else
					mPage = loadDynamicListPage();

			} else if (mContent.getType() == 2) {
				if (mPageType == PageType.ptFavourite)
					mPage = loadFavouritePage();
				else
					mPage = loadListPage();
			}
				else if (mContent.getType() == 11) {
					// event list types
					if (eventListType == -1)
						mPage = new CPCalendar(mProject.getCalendar_page(),
								mLang, eventDay);
					else if (eventListType == 0)
						mPage = new CPEventList(mProject.getEvent_list_page(),
								mLang, eventListType, eventDay);
					else if (eventListType == 2)
						mPage = loadDayEventPage();
					else if (eventListType == 1)
						mPage = new CPEventList(mProject.getEvent_list_page(),
								mLang, eventListType);
					else if (eventListType == 3)
						mPage = new CPEventList(mProject.getEvent_list_page(),
								mLang, eventListType, mContentId);
					else if (eventListType == 4) {
						int eventPage = mProject.getEvent_page();
						// When the project has no event page (0), the current page id is used. For
						// example, event page 0 on page 40 gives CPEvent on page 40.
						eventPage = (eventPage != 0) ? eventPage : mContentId;
						mPage = new CPEvent(eventInstanceId, eventPage, mLang);
					}

					else if (eventListType == 6)
						mPage = new CPEventList(mProject.getEvent_list_page(),
								mLang, eventListType, eventDay);
					else
						mPage = PageFactory.getInstance().createPage(PageType.ptContent,
								mContentId, mLang);

				} else
					mPage = pageFactory.createPage(mPageType, mContentId, mLang);

		}
	}


	// for WalkPageHandler
	public void walkPageHandler() {

		// Finishes this page, so back returns past it from the walk screen.
		Intent intent = new Intent(this, GpxActivity.class);
		intent.putExtra("content_id", mContentId);
		intent.putExtra("lang", mLang);
		startActivity(intent);
		finish();
	}

	// it open event in list type when it clicked on calendar
	public PageBase loadDayEventPage() throws PageTypeNotSupportedException,
			ContentTypeNotSupportedException {

		return new CPEventList(mProject.getEvent_list_page(), mLang,
				eventListType, eventDay);
	}

	/**
	 * loadFavouritePage, loadContentPage and loadListPage all build the page through the factory
	 * from mPageType, mContentId and mLang. Only the branch that calls them differs.
	 */
	public PageBase loadFavouritePage() throws PageTypeNotSupportedException,
			ContentTypeNotSupportedException {
		Log.d(TAG, "loadFavouritePage");
		return ApplicationContext.getPageFactory().createPage(mPageType, mContentId,
				mLang);
	}

	public PageBase loadContentPage() throws PageTypeNotSupportedException,
			ContentTypeNotSupportedException {
		return ApplicationContext.getPageFactory().createPage(mPageType, mContentId,
				mLang);
	}

	// Check if children of the list items has gps coordinates
	public boolean checkIfListItemsHasGpsCoordinates(int contentId,
			String contentLang) {
		return GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext())
				.checkListItemsHasGps(contentId, contentLang);
	}

	public void loadCalendarPage() {
		Log.d(TAG, "loadCalendarPage");
		Intent intent = new Intent(this, CalendarViewActivity.class);
		intent.putExtra(CONTENTID, mProject.getCalendar_page());
		startActivity(intent);
	}

	public PageBase loadListPage() throws PageTypeNotSupportedException,
			ContentTypeNotSupportedException {
		return ApplicationContext.getPageFactory().createPage(mPageType, mContentId,
				mLang);
	}

	/**
	 * Builds the rows of a type 22 list. Missing categories and an ordering of 0 are first filled
	 * from the database. Under GPS ordering the candidates are sorted by distance, labelled and
	 * filtered by category. Otherwise search results are ordered and then filtered, or the DAO
	 * orders and filters all children in one query.
	 */
	public PageBase loadDynamicListPage()
			throws PageTypeNotSupportedException,
			ContentTypeNotSupportedException {

		Log.d(TAG, "dinamikus listalap");
		ArrayList<Content> contentsWithLocations = new ArrayList<Content>();
		ArrayList<Content> contentsWithCategory = new ArrayList<Content>();

		// if no category was set, get default
		if (selectedCategoryIds == null) {
			selectedCategoryIds = ContentDynamicItemsDAO.getInstance(
					ApplicationContext.getAppContext()).selectDefaultByContentId(mContentId);
		}
		// If the database also answers 0, the list keeps the default ordering.
		if (contentOrderingId == 0) {
			contentOrderingId = ContentDAO.getInstance(
					ApplicationContext.getAppContext()).selectDefaultOrdering(mContentId,
					mLang);
		}
		if (contentOrderingId == GPS_ORDERING_ID)// GPS ordering
		{
			// sorting with distance
			TreeMap<Float, Integer> sortedDistancesMap = new TreeMap<Float, Integer>();
			List<GpsCoordinates> gpsCoordinatesList = new ArrayList<GpsCoordinates>();
			// Without search results, every child that has GPS data is a candidate. With search
			// results, only those ids are candidates.
			if (resultListItemIds == null) {
				ArrayList<Integer> listItemIds = new ArrayList<Integer>();
				ArrayList<Content> children = ContentToContentDAO.getInstance(
						ApplicationContext.getAppContext()).getChildrenWithGps(mContentId,
						mLang);
				for (int i = 0; i < children.size(); i++) {
					listItemIds.add(children.get(i).getId());
				}
				gpsCoordinatesList = GpsCoordinatesDAO.getInstance(
						ApplicationContext.getAppContext()).selectByContentIds(
						listItemIds, mLang);
			} else {
				// is there search result?
				gpsCoordinatesList = GpsCoordinatesDAO.getInstance(
						ApplicationContext.getAppContext()).selectByContentIds(
						resultListItemIds, mLang);
			}

			for (int i = 0; i < gpsCoordinatesList.size(); i++) {
				GpsCoordinates gpsCoordinates = gpsCoordinatesList.get(i);

				// Distance in meters from MyLocation.myLocation, which must already be set by a
				// MyLocation callback or by ordering link -2.
				Location contentLocation = new Location("");
				contentLocation.setLatitude(gpsCoordinates.getGpsLat());
				contentLocation.setLongitude(gpsCoordinates.getGpsLng());
				// distance between current location and sight
				float meters = MyLocation.myLocation
						.distanceTo(contentLocation);
				// The map is keyed by distance, so an item at exactly the same distance as an
				// earlier one gets the next larger float key and both are kept. Iterating the
				// TreeMap then yields ids from nearest to farthest.
				while (sortedDistancesMap.containsKey(meters))
					meters = Math.nextUp(meters);
				sortedDistancesMap.put(meters, gpsCoordinates.getContentId());
			}

			// sort algorithm end
			ArrayList<Integer> listIds2 = new ArrayList<Integer>();
			// The ids come out of the TreeMap nearest first. The matching loop below walks the
			// map, so the result keeps this order whatever order selectAllByPriKey returns.
			for (int id : sortedDistancesMap.values()) {
				listIds2.add(Integer.valueOf(id));
			}

			ArrayList<Content> children = ContentDAO.getInstance(
					ApplicationContext.getAppContext()).selectAllByPriKey(listIds2,
					mLang);

			for (Map.Entry<Float, Integer> myEntry : sortedDistancesMap.entrySet()) {

				int foreign_id = myEntry.getValue();
				float distance = myEntry.getKey();

				for (Content content : children) {
					if (foreign_id == content.getId()) {
						String distanceMeasurement;
						// From 1 km upwards one decimal is shown, otherwise whole meters,
						// truncated. For example, 1534.2 m gives "1.5 km" and 850.7 m gives "850
						// m". String.format uses the default locale, so the decimal separator may
						// be a comma.
						float km = (distance / 1000);
						if (km >= 1) {
							distanceMeasurement = String.format("%.1f", km)
									+ " km";
						} else {
							distanceMeasurement = (int) distance + " m";
						}

						// The row's start markup holds a @DISTANCE@ placeholder and a
						// distance_hide class. Both are replaced, so the distance text appears
						// only in distance ordering.
						if (content.getContent_start() != null) {
							content.setContent_start(content.getContent_start()
									.replace("@DISTANCE@", distanceMeasurement));
							content.setContent_start(content.getContent_start()
									.replace("distance_hide", "distance"));
						}
						contentsWithLocations.add(content);
						break;
					}
				}

			}

			// Dynamic list
			ArrayList<Integer> contentsIdsWithCats = ContentToCategoryDAO
					.getInstance(ApplicationContext.getAppContext())
					.selectContentIdsByCategories(selectedCategoryIds);

			for (int i = 0; i < contentsWithLocations.size(); i++) {
				if (contentsIdsWithCats.contains(contentsWithLocations.get(i)
						.getId())) {
					contentsWithCategory.add(contentsWithLocations.get(i));
				}
			}

		} else {
			// Search results are ordered by the chosen ordering first, then filtered by category.
			if (resultListItemIds != null) {
				Log.d(TAG, "result list items: " + resultListItemIds);
				ArrayList<Content> result = ContentDAO.getInstance(
						ApplicationContext.getAppContext()).getContentsOrdered(
						mContentId, mLang, contentOrderingId, resultListItemIds);

				// Dynamic list
				ArrayList<Integer> contentsIdsWithCats = ContentToCategoryDAO
						.getInstance(ApplicationContext.getAppContext())
						.selectContentIdsByCategories(selectedCategoryIds);

				for (int i = 0; i < result.size(); i++) {
					if (contentsIdsWithCats.contains(result.get(i).getId())) {
						contentsWithCategory.add(result.get(i));
					}
				}

			} else {

				contentsWithCategory = ContentToContentDAO.getInstance(
						ApplicationContext.getAppContext()).getChildrenOrderedAndSelected(
						mContentId, mLang, contentOrderingId,
						selectedCategoryIds);
			}

		}

		CPDynamicList dynamicList = new CPDynamicList(mContentId, mLang,
				contentsWithCategory);

		return dynamicList;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_CANCELED) {
			return;
		} else {
			try {
				IntentResult scanResult;
				scanResult = IntentIntegrator.parseActivityResult(requestCode,
						resultCode, data);
				if (scanResult != null) {
					Log.d(TAG, "Scanned: " + scanResult.getContents() + ", "
							+ scanResult.getFormatName());
					if (scanResult.getFormatName().equalsIgnoreCase("QR_CODE")) {
						Uri u = Uri.parse(scanResult.getContents());
						List<String> l = u.getPathSegments();
						Integer cId = Integer
								.valueOf(l.get(l.size() - 1));
						if (cId != null) {
							createWithContent(cId, true);
						}
					}
				} else {
					super.onActivityResult(requestCode, resultCode, data);
					refreshContent();
				}
			} catch (Exception e) {
				// This also catches a last segment that is not a number (NumberFormatException)
				// and a text with no path segments.
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		Log.d(TAG, "onCompletion");
		// Only a track that was playing (2) is reset to 1. initMediaController returns early for
		// non-type-6 pages unless they were opened from a QR code.
		if (mMediaState == 2) {
			mMediaState = 1;
			refreshMediaController();
			if (mContent.getType() != 6) {
				initMediaController();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins. For example, after a rotation the saved content id is used. On a first
		// start the saved bundle is null or has no id, so the intent extras, which use the same
		// keys, are read instead.
		restoreState(savedInstanceState);
		if (savedInstanceState == null
				|| !savedInstanceState.containsKey(CONTENTID)) {
			restoreState(getIntent().getExtras());
		}
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setTitle("");

		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				// onPreExecute runs on the UI thread, so the id and extras are settled before
				// loadContentData runs on the worker thread.
				initWithContentId(mContentId);
				getIntentExtras();
			}

			;

			@Override
			protected Boolean doInBackground(Void... params) {

				try {
					loadContentData();
				} catch (PageTypeNotSupportedException e) {
					e.printStackTrace();
					return false;
				} catch (ContentTypeNotSupportedException e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				try {
					// A page that failed to load leaves mPage null. The resulting
					// NullPointerException is turned into a not-found toast and the page closes.
					loadUrlWithData(mBaseUrl, mPage.renderContent().getBytes());

				} catch (NullPointerException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							R.string.err_content_not_found, Toast.LENGTH_SHORT)
							.show();
					finish();
				}

				if (result) {

					createViewPort();
				} else {
					// ha RSS tartalom
					if (mContent != null
							&& mContent.getType() == 20) {
						spinnerStop();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(
										ContentViewActivity.this,
										RSSActivity.class);
								startActivity(intent);
							}
						});
						finish();
					}
				}
				if (mContent == null) {
					Toast.makeText(getApplicationContext(),
							R.string.err_content_not_found, Toast.LENGTH_SHORT)
							.show();
					finish();
				}

				if (ProjectDAO.getInstance(ApplicationContext.getAppContext()).isThereAnyCollectRss()) {

					if (ApplicationContext.isShowRss())
						bottomRssShow(mContentId);
				}

				// myPostExecute is an extension point that does nothing here. The control bar is
				// built only after the content is known, because initMediaController reads
				// mContent.
				myPostExecute();
				if (mContent != null)
					initMediaController();

			}

			;
		}.execute();

	}

	/**
	 * Assumes the intent has an extras bundle. Absent values default to 0 or null. The ordering,
	 * category and search keys are the ones sent by searchHandler and showOnListPage.
	 */
	public void getIntentExtras() {
		contentOrderingId = getIntent().getExtras().getInt(
				KEY_CONTENT_ORDERING_ID, 0);
		selectedCategoryIds = getIntent().getExtras()
				.getIntegerArrayList(KEY_SELECTED_CATEGORY_IDS);

		resultListItemIds = getIntent().getExtras().getIntegerArrayList(
				KEY_RESULT_IDS);

		contentPageLocation.setLatitude(getIntent().getExtras().getDouble(
				"lat", 0));
		contentPageLocation.setLongitude(getIntent().getExtras().getDouble(
				"lng", 0));

		selectedDistance = getIntent().getExtras().getInt("selected_distance");

		eventInstanceId = getIntent().getExtras().getInt("EventID", 0);
		// get day
		eventDay = getIntent().getLongExtra(ContentViewActivity.EVENTDAY, 0);
		// get eventlisttype
		eventListType = getIntent().getIntExtra(ContentViewActivity.LISTTYPE,
				0);
	}

	public void linkNavigation() {
		Log.d(TAG, "linkNavigation");
	}

	/**
	 * The children are read from a fixed parent id, and contentId is only passed on as an extra.
	 * The activity that ApplicationContext records as active is finished before the map opens.
	 */
	public void leafletMapHandler(int contentId, String lang) {
		ArrayList<Integer> parentIds = new ArrayList<Integer>();

		ArrayList<Content> children = ContentToContentDAO.getInstance(
				ApplicationContext.getAppContext()).getChildren(62944, lang);

		for (Content content : children) {
			parentIds.add(content.getId());
		}
		Intent i = new Intent(this, MyLeafletMapActivity.class);
		i.putExtra("id", parentIds);
		i.putExtra("content_id", contentId);
		i.putExtra("proj", ApplicationContext.getDefaultProject());
		i.putExtra("lang", lang);
		i.putExtra("display_version", 1);
		ApplicationContext.getInstance().getActiveActivity().finish();
		Log.d(TAG, "startActivity(intent);");
		startActivity(i);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass handles its own items first. Every item then falls through the dispatch
		// and the method reports the event as handled.
		super.onOptionsItemSelected(item);
		int itemId = item.getItemId();
		if (itemId == R.id.startitem) {
			startPlaying();
		} else if (itemId == R.id.pauseitem) {
			pausePlaying();
		} else if (itemId == R.id.stopitem) {
			stopPlaying();
		} else if (itemId == R.id.favitem) {
			favouritesHandler();
		} else if (itemId == R.id.langitem) {
			languageChangeHandler();
		} else if (itemId == R.id.helpitem) {
			int helpId = mContent.getHelp_id();
			helpPageHandler(helpId == 0 ? mProject.getHelp_page() : helpId);
		} else if (itemId == R.id.mapitem) {
			showOnMapHandler(mContent);
		} else if (itemId == R.id.contentpage_mapmenuitem) {
			contentPageMapHandler();
		} else if (itemId == R.id.schem_mapitem) {
			showOnSchematicMapHandler();
		} else if (itemId == R.id.calendaritem) {
			Intent i = new Intent(this, CalendarViewActivity.class);
			i.putExtra(CONTENTID, mProject.getCalendar_page());
			startActivity(i);
		} else if (itemId == R.id.contenteventsitem) {
			Intent i1 = new Intent(this, CalendarViewActivity.class);
			i1.putExtra(CONTENTID, mContentId);
			i1.putExtra(LISTTYPE, 3);
			startActivity(i1);
		} else if (itemId == R.id.shareitem) {
			shareIt();
		} else if (itemId == R.id.orderingitem) {
			listOrderingHandler();
		} else if (itemId == R.id.categoryitem) {
			categoryHandler();
		} else if (itemId == R.id.searchitem) {
			searchHandler();
		} else if (itemId == R.id.addremoveeventitem) {
			addremoveMyEvent(mContentId, eventInstanceId);
		} else if (itemId == R.id.insertintocalendar) {
			insertIntoCalendarHandler();
		} else if (itemId == R.id.rssitem) {
			handleRss();
		}
		return true;
	}

	/**
	 * Exactly one type 1 feed in mLang opens directly. Zero or several feeds open the RSS list
	 * screen.
	 */
	public void handleRss() {
		ArrayList<Rss_feeds> rssFeedList = RSSFeedDAO.getInstance(
				ApplicationContext.getAppContext()).selectAllByTypeAndLang(1, mLang);

		if (rssFeedList.size() == 1) {
			Rss_feeds firstRssFeed = rssFeedList.get(0);
			loadRssFeed(firstRssFeed.getRss_feed_id(), mLang);
		} else
			startActivity(new Intent(this, RSSActivity.class));
	}

	public void loadRssFeed(int feedId, String lang) {
		String url = RSSFeedDAO.getInstance(getApplicationContext())
				.getUrlById(feedId, lang);
		// Conn.isOnline returns 0 when offline, and then only a toast is shown.
		if (Conn.isOnline() != 0) {
			Intent intent = new Intent(this, RSSFeedItemListActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		} else {
			Toast.makeText(this, R.string.msg_wifi_need, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * The instance stores its event id as a string, parsed with Integer.parseInt. A non-numeric
	 * value throws NumberFormatException.
	 */
	public void insertIntoCalendarHandler() {
		EventInstance eventInstance = EventInstanceDAO.getInstance(
				ApplicationContext.getAppContext()).getEventInstanceById(eventInstanceId);
		Event event = EventDAO.getInstance(ApplicationContext.getAppContext())
				.selectByPriKey(Integer.parseInt(eventInstance.getEventId()),
						mLang);

		MyCalendarHelper helper = new MyCalendarHelper(this);
		helper.insertIntoCalendar(eventInstance, event);

	}

	public void linkChildren() {
		Log.d(TAG, "linkChildren");
	}

	public void linkContentCategory(int contentId) {

	}

	public void linkFavorites() {
		favouritesHandler();
	}

	@Override
	protected void onPause() {
		// Pausing through pausePlaying sets state 3, so startPlaying resumes from the same
		// position when the user returns.
		if (mMPlayer != null) {
			if (mMPlayer.isPlaying()) {
				pausePlaying();
			}
		}
		super.onPause();
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		// prepare() in initMediaPlayer is synchronous, so nothing has to wait for this callback.
		Log.d(TAG, "onPrepared");
	}

	/**
	 * Recomputed each time the menu opens. Content and project load lazily, and the content must
	 * exist for the project lookup. Settings, about and QR items are forced visible only on the
	 * default project's start page; elsewhere the menu resource decides. hasFavoritMenuItem and
	 * hasAddRemoveEventMenuItem also relabel their items.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.d(TAG, "onPrepareOptionsMenu");
		boolean result = super.onPrepareOptionsMenu(menu);
		if (mContent == null) {
			mContent = ContentDAO.getInstance(this).selectByPriKey(mContentId,
					mLang);
		}
		if (mProject == null) {
			mProject = ProjectDAO.getInstance(this).selectByPriKey(
					mContent.getProjectId(), mLang);
		}

		if (mProject.getId() == ApplicationContext.getDefaultProject()
				&& mContentId == mProject.getStart_page()) {
			menu.findItem(R.id.settingsitem).setVisible(true);
			menu.findItem(R.id.aboutitem).setVisible(true);
			menu.findItem(R.id.qrcodeitem).setVisible(ApplicationContext.hasQRCodeNavigation());
		}

		menu.findItem(R.id.helpitem).setVisible(hasHelpMenuItem());

		menu.findItem(R.id.mapitem).setVisible(hasShowOnMapMenuItem());

		menu.findItem(R.id.langitem).setVisible(hasLanguageMenuItem());

		menu.findItem(R.id.schem_mapitem).setVisible(hasShematicMapMenuItem());

		menu.findItem(R.id.contenteventsitem).setVisible(
				hasContentEventsMenuItem());

		menu.findItem(R.id.calendaritem).setVisible(hasCalendarMenuItem());

		menu.findItem(R.id.rssitem).setVisible(hasRssMenuItem());
		menu.findItem(R.id.favitem).setVisible(hasFavoritMenuItem(menu));
		menu.findItem(R.id.langitem).setVisible(hasLanguageMenuItem());

		menu.findItem(R.id.shareitem).setVisible(hasShareMenuItem());

		menu.findItem(R.id.orderingitem).setVisible(hasOrderingMenuItem());

		menu.findItem(R.id.categoryitem).setVisible(hasCategoryMenuItem());

		menu.findItem(R.id.searchitem).setVisible(hasSearchMenuItem());

		menu.findItem(R.id.contentpage_mapmenuitem).setVisible(
				hasContentPageMapMenuItem());
		menu.findItem(R.id.addremoveeventitem).setVisible(
				hasAddRemoveEventMenuItem(menu));
		menu.findItem(R.id.insertintocalendar).setVisible(
				hasInsertIntoCalendarMenuItem());
		initAudioMenu(menu);
		return result;
	}

	/**
	 * Needs sharing enabled on the project and a non-empty share link on the content.
	 */
	public boolean hasShareMenuItem() {
		if (mContent == null || mProject == null) {
			return false;
		} else
			return (mProject.getCanShare() == 1
					&& !Toolkit.isNullOrEmpty(mContent.getShareLink()));
	}

	public void shareIt() {
		String link = mContent.getShareLink();

		String shareName = mContent.getShareName();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so restored values overwrite whatever onCreate read from the
		// intent.
		restoreState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(CONTENTID, mContentId);
		// The ids, page type, language, QR flag and media state survive recreation. Ordering
		// and categories come again from the intent.
		outState.putSerializable(PAGETYPE, mPageType);
		outState.putString(LANG, mLang);
		outState.putBoolean(QRCODE_NAVIGATED, mQRNavigated);

		outState.putInt(MEDIASTATE, mMediaState);
		outState.putInt(SIGHTID, mSightId);
		outState.putInt(OFFERID, mOfferId);
		outState.putInt(PROVIDERID, mProviderId);
		outState.putInt(NATIONAL_VALUE_ID, mNationalValueId);
		outState.putInt(TOUR_ID, mTourId);
		outState.putInt(GAME_ID, mGameId);
		outState.putInt(TOUR_ITEM_ID, mTourItemId);
		outState.putString(ITEM_LIST_NAME, mItemListName);
		outState.putInt(PACKID, mPackId);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * MediaPlayerControl entry point. It changes the state without refreshing the control bar,
	 * unlike pausePlaying.
	 */
	@Override
	public void pause() {
		Log.d(TAG, "media pause");
		mMediaState = 3;
		mMPlayer.pause();
	}

	public void pausePlaying() {
		Log.d(TAG, "pausePlaying");
		mMPlayer.pause();
		mMediaState = 3;
		refreshMediaController();
	}

	@Override
	public boolean refreshContent() {

		// Reloads into this same activity from the current fields: id, language, ordering and
		// categories. Load errors are only printed, and mPage from the previous load is rendered
		// instead. The method returns true at once, before the load finishes.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				spinnerStart(null, getString(R.string.msg_loadwait));
			};

			@Override
			protected Void doInBackground(Void... arg0) {

				try {
					loadContentData();
				} catch (PageTypeNotSupportedException e) {
					e.printStackTrace();
				} catch (ContentTypeNotSupportedException e) {
					e.printStackTrace();
				}
				return null;
			}

			;

			@Override
			protected void onPostExecute(Void result) {
				loadUrlWithData(mBaseUrl, mPage.renderContent().getBytes());
				// Web view history and cache are cleared after each reload, and refreshFinished
				// runs last, once the new page is shown.
				clearHistory();
				clearCache();
				spinnerStop();
				refreshFinished();
			}

			;
		}.execute();
		return true;
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		// Reads the same keys from saved state or from intent extras. A null bundle only reaches
		// the superclass. A missing page type becomes ptContent, an empty language becomes the
		// content language, and a missing media state becomes 1.
		if (savedInstanceState != null) {

			mContentId = savedInstanceState.getInt(CONTENTID, 0);
			Log.d("MyContentViewActivity", "restoreState " + mContentId);
			mEventId = savedInstanceState.getInt("EventID");
			mSightId = savedInstanceState.getInt(SIGHTID, 0);
			mOfferId = savedInstanceState.getInt(OFFERID, 0);
			mProviderId = savedInstanceState.getInt(PROVIDERID, 0);
			mNationalValueId = savedInstanceState.getInt(NATIONAL_VALUE_ID, 0);
			mTourId = savedInstanceState.getInt(TOUR_ID, 0);
			mGameId = savedInstanceState.getInt(GAME_ID, 0);
			mTourItemId = savedInstanceState.getInt(TOUR_ITEM_ID, 0);
			mItemListName = savedInstanceState.getString(ITEM_LIST_NAME);
			mPackId = savedInstanceState.getInt(PACKID, 0);

			mPageType = (PageType) savedInstanceState
					.getSerializable("PageType");
			if (mPageType == null) {
				mPageType = PageType.ptContent;
			}
			mLang = savedInstanceState.getString(LANG);
			if (Toolkit.isNullOrEmpty(mLang)) {
				mLang = ApplicationContext.getContentLang();
			}
			mQRNavigated = savedInstanceState.getBoolean(QRCODE_NAVIGATED,
					false);

			mMediaState = savedInstanceState.getInt(MEDIASTATE, 1);
		}
		super.restoreState(savedInstanceState);
	}

	@Override
	public void seekTo(int pos) {

		mMPlayer.seekTo(pos);
	}

	private void showAudioControl() {
		createMediaPlayer();
	}

	/**
	 * For list types with GPS children, each child adds its next page when it has one, otherwise
	 * its own id. For example, child 7 with next page 12 adds 12, and child 8 with next page 0
	 * adds 8. Lists without GPS use the cached next-page ids. Other types send only their own id.
	 * An empty id list opens nothing.
	 */
	public void showOnLeafletMapHandler(int contentId) {

		Intent i = new Intent(this, MyLeafletMapActivity.class);

		ArrayList<Integer> ids = new ArrayList<Integer>();
		Content c = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectById(
				contentId);

		if (c.getType() == 2 || c.getType() == 22) {

			if (listItemsHasGpsCoordinates) {
				ArrayList<Content> children = new ArrayList<Content>();
				if (mContent.getType() == 2)
					children = ContentToContentDAO.getInstance(
							ApplicationContext.getAppContext())
							.getChildren(mContentId, mLang);

				else {
					children = ContentToContentDAO.getInstance(
							ApplicationContext.getAppContext())
							.getChildrenOrderedAndSelected(mContentId, mLang,
									contentOrderingId, selectedCategoryIds);
				}

				for (Content child : children) {
					int idToPut;
					if (child.getNextPage() != 0) {
						idToPut = child.getNextPage();
						ids.add(idToPut);
					} else {
						idToPut = child.getId();
						ids.add(idToPut);
					}
				}

			} else {
				ids.addAll(ApplicationContext.parentNextPages.get(mContentId));
			}
		} else {
			ids.add(c.getId());
		}
		if (ids.size() > 0) {
			for (Integer integer : ids) {
				Log.d(TAG, "id: " + integer);
			}
			i.putExtra("ids", ids);
			i.putExtra("proj", c.getProjectId());
			i.putExtra("lang", c.getLang());
			i.putExtra("display_version", 0);
			startActivity(i);
		}

	}

	/**
	 * The radio ids 1 and 2 are set by hand so that getCheckedRadioButtonId matches the switch.
	 * Option 1 opens the map on this coordinate. Option 2 waits for the device position and opens
	 * a maps directions URL from there to the coordinate.
	 */
	public void showOnMap(final int coordId) {
		Log.d(TAG, "showOnMap gps coordinate id: " + coordId);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_singlechoice);
		TextView title_tv = (TextView) dialog.findViewById(R.id.title_lbl);
		title_tv.setText(R.string.btn_map);
		final RadioGroup radio_group = (RadioGroup) dialog
				.findViewById(R.id.radio_group);
		Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
		ok_btn.setText(R.string.btn_ok);

		RadioButton showOnMap = new RadioButton(this);
		showOnMap.setText(R.string.btn_showonmap);
		showOnMap.setTextColor(Color.BLACK);
		showOnMap.setId(1);
		showOnMap.setChecked(true);

		RadioButton showOnRouteMap = new RadioButton(this);
		showOnRouteMap.setText(R.string.btn_routeplanner);
		showOnRouteMap.setTextColor(Color.BLACK);
		showOnRouteMap.setId(2);

		radio_group.addView(showOnMap);
		radio_group.addView(showOnRouteMap);

		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				int checked_id = radio_group.getCheckedRadioButtonId();
				switch (checked_id) {
				case 1:
					Intent mapIntent = new Intent(ContentViewActivity.this, MyLeafletMapActivity.class);
					mapIntent.putExtra("proj", mProject.getId());
					mapIntent.putExtra("lang", mLang);
					mapIntent.putExtra("map_type", MyLeafletMapActivity.MapType.GPS_COORDINATE);
					mapIntent.putExtra("coord_id", coordId);
					startActivity(mapIntent);
					break;
				case 2:
					new MyLocation(
							ContentViewActivity.this, new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent(
											android.content.Intent.ACTION_VIEW);
									GpsCoordinates gpsCoordinate = GpsCoordinatesDAO
											.getInstance(
													ApplicationContext.getAppContext())
											.selectById(coordId);
									intent.setData(Uri
											.parse("http://maps.google.com/maps?saddr="
													+ MyLocation.myLocation
															.getLatitude()
													+ ","
													+ MyLocation.myLocation
															.getLongitude()
													+ "&daddr="
													+ gpsCoordinate
															.getGpsLat()
													+ ","
													+ gpsCoordinate
															.getGpsLng()));

									// The intent is started from the application context, which is
									// not an activity, so FLAG_ACTIVITY_NEW_TASK is required.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									ApplicationContext.getAppContext().startActivity(
											intent);
								}
							});
				default:
					break;
				}
				dialog.dismiss();
			}
		});
		dialog.getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();

	}

	/**
	 * Same two-choice dialog as showOnMap, but for the current content. Option 1 calls
	 * showSinglePointOnMap and option 2 plans a route to the content's first coordinate.
	 */
	public void contentPageMapHandler() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_singlechoice);
		TextView title_tv = (TextView) dialog.findViewById(R.id.title_lbl);
		title_tv.setText(R.string.btn_map);
		final RadioGroup radio_group = (RadioGroup) dialog
				.findViewById(R.id.radio_group);
		Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
		ok_btn.setText(R.string.btn_ok);

		RadioButton showOnMap = new RadioButton(this);
		showOnMap.setText(R.string.btn_showonmap);
		showOnMap.setTextColor(Color.BLACK);
		showOnMap.setId(1);
		showOnMap.setChecked(true);

		RadioButton showOnRouteMap = new RadioButton(this);
		showOnRouteMap.setText(R.string.btn_routeplanner);
		showOnRouteMap.setTextColor(Color.BLACK);
		showOnRouteMap.setId(2);

		radio_group.addView(showOnMap);
		radio_group.addView(showOnRouteMap);

		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				int checked_id = radio_group.getCheckedRadioButtonId();
				switch (checked_id) {
				case 1:
					showSinglePointOnMap(mContent);
					break;
				case 2:
					showOnRoutePlanner(mContentId);
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		});
		dialog.getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	public void showOnRoutePlannerToCoordinates(final int coordId) {
		Log.d(TAG, "open on google maps");

		new MyLocation(this, new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				GpsCoordinates gpsCoordinate = GpsCoordinatesDAO.getInstance(
						ApplicationContext.getAppContext()).selectById(coordId);
				intent.setData(Uri
						.parse("http://maps.google.com/maps?saddr="
								+ MyLocation.myLocation.getLatitude() + ","
								+ MyLocation.myLocation.getLongitude()
								+ "&daddr=" + gpsCoordinate.getGpsLat() + ","
								+ gpsCoordinate.getGpsLng()));

				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ApplicationContext.getAppContext().startActivity(intent);
			}
		});

	}

	/**
	 * Marks the list location as ready. Another list opens in a new instance with distance
	 * ordering and the current filters. The current list reloads in place, since contentOrderingId
	 * already holds GPS_ORDERING_ID.
	 */
	public void showOnListPage(int contentId) {

		CPList.locationReady = true;
		if (mContentId != contentId) {

			Intent intent = new Intent(ContentViewActivity.this,
					ApplicationContext.getContentViewActivityClass());
			intent.putExtra(CONTENTID, contentId);
			intent.putExtra(QRCODE_NAVIGATED, false);
			intent.putExtra(KEY_CONTENT_ORDERING_ID, GPS_ORDERING_ID);
			if (selectedCategoryIds != null)

				intent.putIntegerArrayListExtra("selected_categories",
						selectedCategoryIds);

			if (resultListItemIds != null)
				intent.putIntegerArrayListExtra("result", resultListItemIds);
			startActivity(intent);
		} else {
			refreshContent();
		}
	}

	public void showOnMapHandler(Content c) {
	}

	protected void showSinglePointOnMap(Content content) {

	}

	public void showOnSchematicMapHandler() {

		// The current page id is sent both as the page and as the base content, with the content's
		// schematic map link.
		Intent i = new Intent(this, SchematicMapViewActivity.class);
		i.putExtra(CONTENTID, mContentId);
		i.putExtra("basecontentid", mContentId);
		i.putExtra("schematicmaplinkid", mContent.getSchematic_map_link_id());
		i.putExtra(PAGETYPE, PageType.ptSchematicMapItem);
		startActivity(i);
	}

	@Override
	public void startActivity(Intent intent) {
		// Every navigation in this class passes through here, so each start is logged with this
		// activity's toString.
		super.startActivity(intent);
		Log.d(TAG, "start activity: " + toString());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// For the media id it builds and shows its own Dialog, then returns the superclass's
		// result for the id.
		if (id == MEDIA_DIALOG_ID)
			audioDownloadDialog();

		return super.onCreateDialog(id);
	}

	private void audioDownloadDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_yesnoquestion);

		TextView tv = (TextView) dialog.findViewById(R.id.question_text);
		tv.setText(R.string.msg_audio_not_found);

		Button yesBtn = (Button) dialog.findViewById(R.id.positive_btn);

		yesBtn.setText(R.string.btn_settings);

		// Opens the project screen on tab 1. The other button only closes the dialog.
		yesBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Intent newIntent = new Intent(ContentViewActivity.this,
						MyProjectActivity.class);
				newIntent.putExtra("activetab", 1);
				startActivity(newIntent);
			}
		});

		Button negativeBtn = (Button) dialog.findViewById(R.id.negative_btn);
		negativeBtn.setText(R.string.btn_ok);
		negativeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	public void linkCalculator(int parentId) {
	}

	/**
	 * Acts as a toggle. From 1 it prepares and starts, moving to 2. If no file could be prepared,
	 * it shows the download dialog on the UI thread and returns without refreshing. From 2 it
	 * stops, and from 3 it resumes where it paused. For example, tapping during playback stops the
	 * track, and the next tap prepares it again.
	 */
	public void startPlaying() {

		Log.d(TAG, "startPlaying");
		switch (mMediaState) {
		case 1:
			if (initMediaPlayer()) {
				mMPlayer.start();
				mMediaState = 2;
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDialog(MEDIA_DIALOG_ID);
					}
				});
				return;
			}

			break;
		case 2:
			stopPlaying();
			break;
		case 3:
			mMPlayer.start();
			mMediaState = 2;
			break;
		}
		refreshMediaController();
	}

	@Override
	public void start() {

		Log.d(TAG, "media start");
		mMediaState = 2;

		mMPlayer.start();
	}

	/**
	 * MediaPlayerControl entry point. After stop() the player must be prepared again, which
	 * startPlaying does through initMediaPlayer because the state is back at 1.
	 */
	public void stop() {
		Log.d(TAG, "media stop");
		mMediaState = 1;
		mMPlayer.pause();
		mMPlayer.seekTo(0);
		mMPlayer.stop();
	}

	public void stopPlaying() {

		Log.d(TAG, "stopPlaying");
		// Returning to state 1 makes the next startPlaying reset and prepare the player again,
		// since a stopped MediaPlayer cannot start until it is prepared.
		mMPlayer.stop();
		mMediaState = 1;
		refreshMediaController();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void addremoveMyEvent(int contentId, int eventInstanceId2) {

		// An unknown instance id leaves everything unchanged and sets no result.
		EventInstance eventInstance = EventInstanceDAO.getInstance(
				ApplicationContext.getAppContext()).getEventInstanceById(eventInstanceId2);
		if (eventInstance != null) {
			// Selected toggles between 1 and 0. The result becomes RESULT_OK only when the
			// database write succeeds.
			eventInstance
					.setSelected(eventInstance.getSelected() == 1 ? 0 : 1);

			if (EventInstanceDAO.getInstance(ApplicationContext.getAppContext())
					.insertOrUpdate(eventInstance)) {
				setResult(RESULT_OK);
			}
		}

	}

	public void refresh() {
		// Calls the onRestart lifecycle method directly instead of waiting for the system to
		// restart the activity.
		this.onRestart();
	}

	public void showOnRoutePlanner(int contentId) {
		final int c_id = contentId;

		Log.d(TAG, "open on google maps");

		// The route ends at the content's first coordinate row, and the start point is read from
		// MyLocation only after its callback runs.
		new MyLocation(this, new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				GpsCoordinates gpsCoordinate = GpsCoordinatesDAO.getInstance(
						ApplicationContext.getAppContext()).selectFirstByContentId(c_id);
				intent.setData(Uri
						.parse("http://maps.google.com/maps?saddr="
								+ MyLocation.myLocation.getLatitude() + ","
								+ MyLocation.myLocation.getLongitude()
								+ "&daddr=" + gpsCoordinate.getGpsLat() + ","
								+ gpsCoordinate.getGpsLng()));

				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ApplicationContext.getAppContext().startActivity(intent);
			}
		});

	}

	/**
	 * Empty here. It runs at the end of onCreate's onPostExecute, while refreshFinished runs at
	 * the end of each refreshContent.
	 */
	public void myPostExecute() {
	}

	public void refreshFinished() {
	}

	public void showScoreBoard(int gameId, int levelId) {
	}

	public void tourOnMap(int tourId) {
	}

	public PageBase loadSightListPage() {
		return null;
	}

	public PageBase loadSightPage() throws PageTypeNotSupportedException,
			ContentTypeNotSupportedException {
		return null;
	}

	public void saveOrShowFile(String fileName) {
	}

	/**
	 * The image path is the app path joined with "/" + link + ".jpg". For example, link "abc"
	 * loads "abc.jpg" under the app path. Tapping the image closes the full-screen dialog.
	 */
	public void linkPic(String link, String title) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_pic);
		TextView title_tv = (TextView) dialog.findViewById(R.id.text_view);
		title_tv.setText(title);
		ImageView image = (ImageView) dialog.findViewById(R.id.image_view);

		image.setImageURI(Uri.parse(Path.combine(
				ApplicationContext.getAppPath(),
				File.separator + link + ".jpg")));

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		dialog.show();
	}

	public void playAudio() {
		Log.d(TAG, "playAudio");
	}

	public void linkParent() {
		Log.d(TAG, "linkParent");
	}

	public void audioHandler(int id) {

		Files audioFile = FileDAO.getInstance(this).selectByPriKey(id,
				mContentId);
		File f = new File(audioFile.getPath().replace("file://", ""));
		if (f.exists()) {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(audioFile.getPath()), "audio/mp3");
			try {
				startActivity(intent);

			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Fixed MediaPlayerControl answers: pausing and seeking in both directions are always allowed,
	 * and the session id and buffer percentage are reported as 0.
	 */
	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

}
