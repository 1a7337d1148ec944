/*
 * Shows the app's pages in a Cordova web view and handles the native commands those pages send:
 * opening related pages, maps and routes, galleries, games, tours, favourite lists, sharing and
 * calendar entries. loadContentData picks a page object from the content id and type, and the list
 * loaders fill the finalXList fields and the per-ordering caches, cap each list at LIMIT and set
 * tooMuch. myPostExecute expects those fields filled: it moves appView into the header layout,
 * starts the first-page highlight and contest strips, and opens a no-result or too-many dialog.
 * Most navigation starts a new instance of this activity with a ContentID extra. Actions that need
 * the location park a Runnable in locationRunnable and run it after the permission result.
 */
package hu.jalmetra.rfmlib.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;
import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.Enums.PageType;
import hu.jalmetra.EContentViewer.MyWebView;
import hu.jalmetra.EContentViewer.cordova.CordovaChromeClient;
import hu.jalmetra.EContentViewer.cordova.CordovaWebView;
import hu.jalmetra.EContentViewer.cordova.CordovaWebViewClient;
import hu.jalmetra.EContentViewer.cordova.LOG;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.RssFeedItems;
import hu.jalmetra.EContentViewer.db.Bean.Rss_feeds;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;
import hu.jalmetra.EContentViewer.db.DAO.RSSFeedDAO;
import hu.jalmetra.EContentViewer.db.DAO.RssFeedItemsDAO;
import hu.jalmetra.rfmlib.MLCordovaWebViewClient;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.MyMenu;
import hu.jalmetra.rfmlib.MyPreferences;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.dialog.ML_BaseDialog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import com.tinymission.rss.SpinnerDialog;
import hu.jalmetra.EContentViewer.Activity.SchematicMapActivity;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Bean.Offer;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.OfferDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.rfmlib.CalendarHandler;
import hu.jalmetra.rfmlib.MyConn;
import hu.jalmetra.rfmlib.db.Bean.MyEvent;
import java.io.File;
import java.util.Date;
import java.util.List;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameLevel;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.rfmlib.game.CrossWordGameActivity;
import hu.jalmetra.rfmlib.game.HangmanGameActivity;
import hu.jalmetra.rfmlib.game.LetterShuffleGameActivity;
import hu.jalmetra.rfmlib.game.MemoryGameActivity;
import hu.jalmetra.rfmlib.game.OrderGameActivity;
import hu.jalmetra.rfmlib.game.QuizGameActivity;
import hu.jalmetra.rfmlib.game.ScratchGameActivity;
import hu.jalmetra.rfmlib.game.SliderGameActivity;
import hu.jalmetra.rfmlib.game.TypeQuizActivity;
import hu.jalmetra.rfmlib.game.WordSearchGameActivity;
import hu.jalmetra.rfmlib.game.YesNoQuizGameActivity;
import java.util.Iterator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.support.v4.util.Pair;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.Util.TourUtil;
import hu.jalmetra.EContentViewer.db.DAO.DownloadedFileDAO;
import hu.jalmetra.rfmlib.AsyncTasks.FileDownload;
import hu.jalmetra.rfmlib.dialog.ListsDialog;
import hu.jalmetra.rfmlib.dialog.NetCheckDialog3;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.Pages.CPCalendar;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.EContentViewer.Pages.CPEvent;
import hu.jalmetra.EContentViewer.Pages.CPEventList;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.rfmlib.Pages.CPAbout;
import hu.jalmetra.rfmlib.Pages.CPGame;
import hu.jalmetra.rfmlib.Pages.CPNationalValue;
import hu.jalmetra.rfmlib.Pages.CPNativeEvent;
import hu.jalmetra.rfmlib.Pages.CPOffer;
import hu.jalmetra.rfmlib.Pages.CPSight;
import hu.jalmetra.rfmlib.Pages.CPToDoList;
import hu.jalmetra.rfmlib.Pages.CPTour;
import hu.jalmetra.rfmlib.Pages.CPTourItem;
import hu.jalmetra.rfmlib.Pages.MyCPContent;
import hu.jalmetra.rfmlib.Util.MyMyLocation;
import android.text.TextUtils;
import android.widget.Toast;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.DAO.EventCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.NativeEventDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCityDAO;
import hu.jalmetra.rfmlib.Pages.CPNativeEventList;
import hu.jalmetra.rfmlib.Pages.CPSightList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.db.DAO.ContentDynamicItemsDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueDAO;
import hu.jalmetra.rfmlib.Pages.CPGameList;
import hu.jalmetra.rfmlib.Pages.CPNationalValueList;
import hu.jalmetra.rfmlib.Pages.CPOffers;
import hu.jalmetra.rfmlib.Pages.CPTourItemList;
import hu.jalmetra.rfmlib.Pages.CPTourList;
import hu.jalmetra.rfmlib.Pages.MyCPDynamicList;
import hu.jalmetra.rfmlib.Pages.MyCPList;
import hu.jalmetra.rfmlib.db.DAO.MyContentDAO;
import hu.jalmetra.rfmlib.db.DAO.MyGpsCoordinatesDAO;
import java.util.TreeMap;
import android.widget.ListView;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.EContentViewer.db.DAO.ContentMetaDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.MagyarLatnivalok.SendMessage;
import hu.jalmetra.rfmlib.Adapters.MyMultiChoiceAdapter;
import java.util.Calendar;
import java.util.StringTokenizer;
import android.media.MediaPlayer;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import java.io.IOException;
import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.ImageView;
import hu.jalmetra.rfmlib.custom.ImageSwiperDetector;
import java.util.Arrays;


/**
 * Much of the state used here is inherited from ContentViewActivity rather than declared in this
 * class: mContentId, mLang, mContent, mPage, mPageType, contentOrderingId, selectedDistance,
 * selectedCategoryIds, resultListItemIds, the item ids and appView. Most navigation starts a fresh
 * instance, and the caches below are instance fields. They therefore survive refreshContent on the
 * same page but not a move to another page.
 */
public class MyContentViewActivity extends ContentViewActivity {
	/**
	 * Intent extra keys read in getIntentExtras. showOnListPage writes the category group under
	 * the literal "category_group", which equals KEY_CATEGORY_GROUP, so the two stay in step only
	 * while this value is unchanged.
	 */
	public final static String KEY_CATEGORY_GROUP = "category_group";
	public final static String KEY_SEARCH_WORD = "search_word";
	public final static String KEY_CITY_ID = "city_id";
	public final static String KEY_CITY_NAME = "city_name";
	public final static String KEY_NATIONAL_VALUE_STORE_NAME = "national_value_Store_name";
	public final static String TAG = "MyContentViewActivity";
	/**
	 * SimpleDateFormat instances keep mutable state and are not thread-safe, so these two must be
	 * used from one thread at a time. sdf gives only the day and is used for multi-day ranges;
	 * sdfWithHour adds hours and minutes for events that start and end on the same day.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat sdfWithHour = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Filter inputs copied from the intent in getIntentExtras. The search word, city id and city
	 * name narrow the dynamic, sight and event lists, and nationalValueStoreName narrows the
	 * national value list.
	 */
	String searchWord;
	int cityId;
	String eventCityName, nationalValueStoreName;
	/**
	 * Result lists built by the load methods. myPostExecute checks the one that matches the page
	 * for null or empty to decide on the no-result dialog, and the map handlers pass
	 * finalSightList on as marker ids.
	 */
	ArrayList<Content> finalList;
	ArrayList<Integer> finalOfferList, finalEventList,finalGameList, finalTourList, finalNationalValueList, finalSightList, finalToDoList;
	/**
	 * Set to true by a loader when it cuts a list down to LIMIT entries; myPostExecute then warns
	 * that not everything is shown. Nothing in this class sets it back to false, so once set it
	 * stays set for the life of this activity instance.
	 */
	public boolean tooMuch;
	/**
	 * Maximum entries kept by the list loaders. A result of 350 ids keeps the first 200, in the
	 * order already applied, and sets tooMuch.
	 */
	public final static int LIMIT = 200;
	/**
	 * Per-ordering caches keyed by contentOrderingId. A loader first looks up its key and, on a
	 * hit, reuses the stored list without querying, filtering or sorting again. Filters the
	 * loaders read (distance, categories, search word) therefore only take effect under an
	 * ordering that has no entry yet. The map and JavaScript helpers read the entry for the
	 * current ordering to know which items are on screen.
	 */
	Hashtable<Integer, ArrayList<Content>> orderedListItems = new Hashtable<Integer, ArrayList<Content>>();
	Hashtable<Integer, ArrayList<Integer>> orderedEventListItems = new Hashtable<Integer, ArrayList<Integer>>();
	Hashtable<Integer, ArrayList<Integer>> orderedSightListItems = new Hashtable<Integer, ArrayList<Integer>>();
	/**
	 * Ordering ids that select distance-based lists: ORDERING_TO_PLACE measures from a chosen
	 * place (contentPageLocation or a city), ORDERING_TO_POSITION from the device location.
	 * Together with the inherited GPS_ORDERING_ID they are tested by the loaders and also serve as
	 * cache keys.
	 */
	public static final int ORDERING_TO_PLACE = 12345678;
	public static final int ORDERING_TO_POSITION = 91011121;
	/** Category listában lévő kategóriacsoportok id-ja */
	public int categoryGroup;
	/**
	 * Views of the highlight carousel and the contest strip on the first page. They are found in
	 * myPostExecute, or looked up lazily by the visibility setters when those run first.
	 */
	private ViewFlipper flipper;
	private LinearLayout llPoints;
	private RelativeLayout rlHighlight, rlContest;
	/**
	 * Events last passed to setHighlightedEvents. setSelectedImagePosition loops over its size, so
	 * it must match the number of dots added to llPoints.
	 */
	private ArrayList<Event> highlightEvents, contestEvents;
	/**
	 * Index of the carousel image whose dot is drawn as selected when the dots are built.
	 */
	private int selectedImagePosition = 0;
	/**
	 * Action waiting for the location permission. Every shown call of requestLocationPermission
	 * stores its Runnable here first, and onRequestPermissionsResult runs it after a location fix
	 * once the permission is granted. A later request replaces an earlier one that is still
	 * pending.
	 */
	private Runnable locationRunnable;
	/**
	 * Request codes that route results back: the two permission codes go to
	 * onRequestPermissionsResult, and REQUEST_GAME to onActivityResult, which ignores every other
	 * request code.
	 */
	public static final int REQUEST_PERMISSION_LOCATION = 231;
	public static final int REQUEST_PERMISSION_CALENDAR = 232;
	public static final int REQUEST_GAME = 233;


	
	/**
	 * Creates the web view used for the pages and hands it, with an MLCordovaWebViewClient and a
	 * CordovaChromeClient, to the three-argument init below.
	 */
	@Override
	public void init() {
		 Log.d(TAG, ">>>> init() called");
		 // Both key handlers return false, so the view reports key presses as not handled and they
		 // continue on to the activity, the Back key included.
		 MyWebView webview = new MyWebView(this){
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				return false;
			}
			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event) {
				return false;
			}
		};
		webview.setFirstPage(mFirstPage);
		webview.bindButton(false);
		// initWebSettings is inherited; it receives this view's settings before the view is
		// attached to any layout.
		initWebSettings(webview.getSettings());
		init(webview, new MLCordovaWebViewClient(this, webview), new CordovaChromeClient(this, webview));
	}

	/**
	 * Connects the two clients and the web view in both directions, sizes the view to fill its
	 * parent, and adds it hidden to root, which becomes the content view. myPostExecute later
	 * moves appView out of root into the header layout.
	 */
	@SuppressLint("NewApi")
	@Override
	public void init(CordovaWebView webview, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient) {
		LOG.d(TAG, "CordovaActivity.init()");
		appView = webview;
		appView.setId(0);
		appView.setWebViewClient(webViewClient);
		appView.setWebChromeClient(webChromeClient);
		// The clients are given the view as well as the view the clients, because each client
		// keeps its own reference to the view it serves.
		webViewClient.setWebView(appView);
		webChromeClient.setWebView(appView);
	
		// Weight 1.0 lets the view take all remaining space when its parent is a LinearLayout.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
		appView.setLayoutParams(layoutParams);
		// Overscroll is switched off only when the DisallowOverscroll property is true and the
		// device runs API level 9 or later, where setOverScrollMode exists.
		if (this.getBooleanProperty("DisallowOverscroll", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			appView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		// Added invisible, so nothing is drawn until a later step sets the view to visible.
		appView.setVisibility(View.INVISIBLE);
		root.addView(appView);
		setContentView(root);
		cancelLoadUrl = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Locks portrait, replaces the content view with R.layout.header and moves appView into it,
	 * starts the highlight and contest strips on the first page, builds the menu, saves the page
	 * to the history preferences, and finally shows a dialog when the list field of this page is
	 * empty or was cut to LIMIT. It reads finalEventList, finalList, finalSightList,
	 * finalNationalValueList and finalToDoList, so the load methods must have filled them before
	 * it runs.
	 */
	@Override
	public void myPostExecute() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The new layout replaces root in the window, but appView still has root as its parent,
		// hence the removal in the try block below.
		setContentView(R.layout.header);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		try {
			// A view can have only one parent, so appView is detached from its parent (root, or the
			// RSS strip's layout in root) before it is added to the header layout. If that fails,
			// the exception is logged and layout setup continues.
			((ViewGroup) appView.getParent()).removeView(appView);
			layout.addView(appView);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These lookups only work after setContentView(R.layout.header), since the views exist
		// only in that layout.
		rlContest = (RelativeLayout) findViewById(R.id.rl_contest);
		rlHighlight = (RelativeLayout) findViewById(R.id.rl_highlight);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		llPoints = (LinearLayout) findViewById(R.id.ll_points);
		// Only the first page of the current language gets the carousel and contest strip. The two
		// event queries run here on the main thread; only the image decoding moves to the
		// background task.
		if (mContent != null && (mContent.getId() == MyApplicationContext.getFirstPageId(mLang))) {
			final ArrayList<Event> hEvents = EventDAO.getInstance(MyContentViewActivity.this)
					.selectValidHighlightedEvents(mLang);
			final ArrayList<Event> cEvents = EventDAO.getInstance(MyContentViewActivity.this)
					.selectValidContestEvents(mLang);
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... arg0) {
					// For each highlighted event only the first stored image is decoded and
					// attached; an event without images keeps whatever highlight image it had.
					// BitmapFactory.decodeFile returns null for a missing or undecodable file
					// rather than throwing, so such an event gets a null image and an empty slide.
					if (hEvents != null) {
						for (Event e : hEvents) {
							ArrayList<EventImage> images = EventImageDAO.getInstance(MyContentViewActivity.this)
									.selectImagesOfEvent(e.getEventId());
							if (images != null && !images.isEmpty()) {
								String path = images.get(0).getPath();
								try {
									Bitmap bitmap = BitmapFactory.decodeFile(path);
									
									
									e.setHighlightImage(bitmap);
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}
						}
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// onPostExecute runs on the main thread, so the carousel and contest views are
					// built here once all bitmaps are ready.
					setHighlightedEvents(hEvents);
					setContestEvents(cEvents);
				}
			}.execute();

		} else {
			// Every page other than the first hides both strips.
			setContestVisibility(LinearLayout.GONE);
			setHighlightVisibility(LinearLayout.GONE);
		}

		RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
		setMenu();

		if (mContent != null) {
			if (mContent.getType() == 28
					|| mContent.getType() == 11
					|| mContent.getType() == 27
					|| mContent.getType() == 10 || mContentId == ApplicationContext.getFirstPageId(mLang)) {
			}
			// setMessagesCount itself does nothing outside the first page.
			setMessagesCount();

		}
		// Content pages of type 1 are saved to both history preferences only when they belong to
		// one of these five category groups; CG_Kektura and any other group value are not saved.
		if (mContent.getType() == 1) {
			if (categoryGroup == CategoryGroup.CG_Esemenyek
					|| categoryGroup == CategoryGroup.CG_Latnivalok
					|| categoryGroup == CategoryGroup.CG_Szabadido
					|| categoryGroup == CategoryGroup.CG_Szallashelyek
					|| categoryGroup == CategoryGroup.CG_Vendeglatohelyek){
				MyPreferences.savePageWithCategoryGroup(MyContentViewActivity.this, mContentId);
				MyPreferences.savePage(MyContentViewActivity.this, mContentId);
			}
		}
		if (mContent.getType() == 27) {
			// Type 27 pages save mSightId rather than mContentId, so the stored entry names the
			// sight being shown.
			MyPreferences.savePage(MyContentViewActivity.this, mSightId);
		}
		// Event list page: an empty or missing result shows msg_no_result_found, and pressing OK
		// finishes the activity so the user returns to the previous page. A result cut to LIMIT
		// only shows warning_too_much and the page stays.
		if (mContent.getId() == MyApplicationContext.getEventListPageId(mLang)) {
			if (finalEventList == null || finalEventList.isEmpty()) {
				// ML_BaseDialog is created with no title and no negative text, leaving one OK
				// button whose handler is onSend.
				ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, null, getResources().getString(R.string.btn_ok), null) {
					@Override
					public void onSend() {
						this.dismiss();
						MyContentViewActivity.this.finish();
					}

					@Override
					public void onNegativeButtonClicked() {
					}
				};
				dialog.setQuestion(getResources().getString(R.string.msg_no_result_found));
				dialog.show();
			} else {
				if (tooMuch) {
					ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, null, getResources().getString(R.string.btn_ok), null) {
						@Override
						public void onSend() {
							this.dismiss();
						}

						@Override
						public void onNegativeButtonClicked() {
						}
					};
					dialog.setQuestion(getResources().getString(R.string.warning_too_much));
					dialog.show();
				}
			}
		}
		// The same two dialogs for dynamic list pages (type 22), based on finalList, which
		// loadDynamicListPage fills.
		if (mContent.getType() == 22) {
			if (finalList == null || finalList.isEmpty()) {
				ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, null, getResources().getString(R.string.btn_ok), null) {
					@Override
					public void onSend() {
						this.dismiss();
						MyContentViewActivity.this.finish();
					}

					@Override
					public void onNegativeButtonClicked() {
					}
				};
				dialog.setQuestion(getResources().getString(R.string.msg_no_result_found));
				dialog.show();
			} else {
				if (tooMuch) {
					ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, null, getResources().getString(R.string.btn_ok), null) {
						@Override
						public void onSend() {
							this.dismiss();
						}

						@Override
						public void onNegativeButtonClicked() {
						}
					};
					dialog.setQuestion(getResources().getString(R.string.warning_too_much));
					dialog.show();
				}
			}
		}
		// Same check for the sight list page, based on finalSightList from loadSightListPage.
		if (mContent.getId() == MyApplicationContext.getSightListPage(mLang)) {
			if (finalSightList == null || finalSightList.isEmpty()) {
				ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, null, getResources().getString(R.string.btn_ok), null) {
					@Override
					public void onSend() {
						this.dismiss();
						MyContentViewActivity.this.finish();
					}

					@Override
					public void onNegativeButtonClicked() {
					}
				};
				dialog.setQuestion(getResources().getString(R.string.msg_no_result_found));
				dialog.show();
			} else {
				if (tooMuch) {
					ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, null, getResources().getString(R.string.btn_ok), null) {
						@Override
						public void onSend() {
							this.dismiss();
						}

						@Override
						public void onNegativeButtonClicked() {
						}
					};
					dialog.setQuestion(getResources().getString(R.string.warning_too_much));
					dialog.show();
				}
			}
		}
		// Same check for the national value list page, based on finalNationalValueList.
		if (mContent.getId() == MyApplicationContext.getNationalValueListPage(mLang)) {
			if (finalNationalValueList == null || finalNationalValueList.isEmpty()) {
				ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, null, getResources().getString(R.string.btn_ok), null) {
					@Override
					public void onSend() {
						this.dismiss();
						MyContentViewActivity.this.finish();
					}

					@Override
					public void onNegativeButtonClicked() {
					}
				};
				dialog.setQuestion(getResources().getString(R.string.msg_no_result_found));
				dialog.show();
			} else {
				if (tooMuch) {
					ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, null, getResources().getString(R.string.btn_ok), null) {
						@Override
						public void onSend() {
							this.dismiss();
						}

						@Override
						public void onNegativeButtonClicked() {
						}
					};
					dialog.setQuestion(getResources().getString(R.string.warning_too_much));
					dialog.show();
				}
			}
		}
		// Same check for the to-do list page. loadToDoListPage leaves finalToDoList empty when no
		// saved list matches mItemListName, so that case also shows the no-result dialog and
		// closes the page.
		if (mContent.getId() == MyApplicationContext.getToDoListPage(mLang)) {
			if (finalToDoList == null || finalToDoList.isEmpty()) {
				ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, null, getResources().getString(R.string.btn_ok), null) {
					@Override
					public void onSend() {
						this.dismiss();
						MyContentViewActivity.this.finish();
					}

					@Override
					public void onNegativeButtonClicked() {
					}
				};
				dialog.setQuestion(getResources().getString(R.string.msg_no_result_found));
				dialog.show();
			} else {
				if (tooMuch) {
					ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, null, getResources().getString(R.string.btn_ok), null) {
						@Override
						public void onSend() {
							this.dismiss();
						}

						@Override
						public void onNegativeButtonClicked() {
						}
					};
					dialog.setQuestion(getResources().getString(R.string.warning_too_much));
					dialog.show();
				}
			}
		}
	}

	/**
	 * Acts only on the first page. There it refreshes the stored RSS items in the background, but
	 * only when Conn.isOnline() reports a non-zero status.
	 */
	private void setMessagesCount() {
		if (mContentId == ApplicationContext.getFirstPageId(mLang)) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					int internetConnectionStatus = Conn.isOnline();
					if (internetConnectionStatus != 0) {
						ApplicationContext.downloadRssFeedItems();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					ArrayList<Rss_feeds> rssFeeds = RSSFeedDAO.getInstance(MyContentViewActivity.this).selectAllRssFeed();
					if (!rssFeeds.isEmpty()) {
						ArrayList<RssFeedItems> rssFeedItems = RssFeedItemsDAO.getInstance(MyContentViewActivity.this)
								.selectRssFeedItemsByRssFeedId(rssFeeds.get(0).getRss_feed_id());
						long lastRssCheck = MyPreferences.getLastRssCheck(MyContentViewActivity.this);
						int nbrOfNewMessages = 0;
						for (RssFeedItems r : rssFeedItems) {
							long rssDate = r.getPubDate();
							if (rssDate > lastRssCheck) {
								nbrOfNewMessages++;
							} else if (rssDate == lastRssCheck) {
								nbrOfNewMessages += 0;
							} else {
								continue;
							}
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * Builds MyMenu from the btnMenu and btnHome views of the header and adds its layout to
	 * baseLayout. Menu items arrive as names in onMenuItem and are mapped to the launch helpers
	 * below.
	 */
	private void setMenu() {
		RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
		MyMenu menu = new MyMenu(MyContentViewActivity.this, baseLayout.findViewById(R.id.btnMenu),
				baseLayout.findViewById(R.id.btnHome), mLang);
		baseLayout.addView(menu.getMenuLayout());
		// Only the first page keeps the menu button; every other page shows the home button in its
		// place.
		if (MyApplicationContext.getFirstPageId(mLang) != mContentId) {
			baseLayout.findViewById(R.id.btnHome).setVisibility(View.VISIBLE);
			baseLayout.findViewById(R.id.btnMenu).setVisibility(View.GONE);
		}
		menu.setMenuListener(new MyMenu.MenuListener() {
			@Override
			public void onMenuItem(String contentName) {
				// Names not listed fall to the empty default branch and do nothing.
				switch (contentName) {
				case "tours":
					launchTours();
					break;
				case "offer":
					launchOffers();
					break;
				case "events":
					launchEvents();
					break;
				case "games":
					launchGames();
					break;
				case "about_library":
					launchAboutLibrary();
					break;
				case "account":
					launchAccount();
					break;
				case "settings":
					launchSettings();
					break;
				case "about":
					launchAbout();

				default:
					break;
				}
			}
		});
	}

	/**
	 * Reads this class's extras after the superclass has read its own. super must run first
	 * because the category group fallback below looks up by mContentId.
	 */
	@Override
	public void getIntentExtras() {
		super.getIntentExtras();
		categoryGroup = getIntent().getIntExtra(KEY_CATEGORY_GROUP, 0);
		// 0 is what getIntExtra returns for a missing extra; in that case the group is taken from
		// the category of the content being shown.
		if (categoryGroup == 0) {
			categoryGroup = ContentCategoryDAO.getInstance(ApplicationContext.getAppContext())
					.selectCategoryGroupByContentId(mContentId);
		}
		// getStringExtra returns null for a missing extra, so searchWord, eventCityName and
		// nationalValueStoreName may be null; the loaders test the first two with
		// Toolkit.isNullOrEmpty or TextUtils.isEmpty.
		searchWord = getIntent().getStringExtra(KEY_SEARCH_WORD);
		cityId = getIntent().getIntExtra(KEY_CITY_ID, 0);
		eventCityName = getIntent().getStringExtra(KEY_CITY_NAME);
		nationalValueStoreName = getIntent().getStringExtra(KEY_NATIONAL_VALUE_STORE_NAME);
	}

	@Override
	public void walkPageHandler() {
		// Replaces the walk page with MLGpxActivity; finish() removes this instance so Back skips
		// the walk page.
		Intent intent = new Intent(MyContentViewActivity.this, MLGpxActivity.class);
		intent.putExtra("content_id", mContentId);
		intent.putExtra("lang", mLang);
		startActivity(intent);
		finish();
	}

	/**
	 * Dispatches commands sent by the page script as strings. Prefix tests use startsWith and are
	 * case-sensitive, exact commands use equalsIgnoreCase, and anything not matched here goes to
	 * the superclass.
	 */
	@Override
	public void createWithNative(String parameter) {
		// The text after the 19-character prefix is a comma list of category ids, and only the
		// first is used: "search_page_native#5,7" gives [5, 7] and opens the search with group 5.
		// Each part must parse as an int, so an empty list after the prefix throws
		// NumberFormatException.
		if (parameter.startsWith("search_page_native#")) {
			String searchCategories = parameter.substring(19);
			ArrayList<String> categories = splitStrByComma(searchCategories);
			ArrayList<Integer> searchCategoryIds = new ArrayList<Integer>();
			for (String category : categories) {
				searchCategoryIds.add(Integer.parseInt(category));
			}
			launchSearch(searchCategoryIds.get(0));
		} else if (parameter.equalsIgnoreCase("search_events")) {
			launchEvents();
		} else if (parameter.equalsIgnoreCase("search_page") || parameter.equalsIgnoreCase("search_national_values")) {
			launchSearch(categoryGroup);
		} else if (parameter.equalsIgnoreCase("search_tours")) {
			launchTours();
		} else if (parameter.equalsIgnoreCase("search_games")) {
			launchGames();
		} else if (parameter.equalsIgnoreCase("offers")) {
			launchOffers();
		} else if (parameter.equalsIgnoreCase("sendMessage")) {
			showSendMessageDialog();
		} else if (parameter.equalsIgnoreCase("lists")) {
			openFavouritePage();
		}else if (parameter.equalsIgnoreCase("addToCalendar")) {
			if(hasCalendarPermission())
				addToCalendar();
			else
				requestCalendarPermission();
		} else if (parameter.equalsIgnoreCase("rate")) {

		}else if( parameter.startsWith("contest")){
			contest();
		}else if(parameter.equalsIgnoreCase("show_gallery")){
			if(mSightId != 0)
				showGallery(mSightId, GalleryActivity.TYPE_SIGHT);
			else if(eventInstanceId != 0)
				showGallery(eventInstanceId, GalleryActivity.TYPE_EVENT);
			else if(mNationalValueId != 0)
				showGallery(mNationalValueId, GalleryActivity.TYPE_NATIONAL_VALUE);
			else if(mTourId != 0)
				showGallery(mTourId, GalleryActivity.TYPE_TOUR);
			else if(mTourItemId != 0)
				showGallery(mTourItemId, GalleryActivity.TYPE_TOUR_ITEM);
			else if(mOfferId != 0)
				showGallery(mOfferId, GalleryActivity.TYPE_OFFER);
		}else if(parameter.equalsIgnoreCase("printList")){
			downloadAndSharePdf();
		}else if(parameter.equalsIgnoreCase("contest")){
			contest();
		}else if(parameter.equalsIgnoreCase("recommendApp")){
			recommendApp();
		}else if(parameter.startsWith("back")){
			back(Integer.parseInt(parameter.substring(parameter.indexOf("#")+1)));
		}else{
			super.createWithNative(parameter);
		}
	}

	

	/**
	 * The launch helpers each start a new instance of this activity on a fixed page id for the
	 * current language with PageType ptContent and FLAG_ACTIVITY_NEW_TASK; launchAbout also passes
	 * the language explicitly.
	 */
	private void launchEvents() {
		Intent intent = new Intent(MyContentViewActivity.this, MyContentViewActivity.class);
		intent.putExtra("ContentID", MyApplicationContext.getEventListPageId(mLang));
		intent.putExtra("PageType", PageType.ptContent);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void launchTours() {
		Intent intent = new Intent(MyContentViewActivity.this, MyContentViewActivity.class);
		intent.putExtra("ContentID", MyApplicationContext.getToursListPage(mLang));
		intent.putExtra("PageType", PageType.ptContent);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	private void launchGames() {
		Intent intent = new Intent(MyContentViewActivity.this, MyContentViewActivity.class);
		intent.putExtra("ContentID", MyApplicationContext.getGameListPage(mLang));
		intent.putExtra("PageType", PageType.ptContent);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void launchAboutLibrary() {
		Intent intent = new Intent(MyContentViewActivity.this, MyContentViewActivity.class);
		intent.putExtra("ContentID", MyApplicationContext.getLibraryPage(mLang));
		intent.putExtra("PageType", PageType.ptContent);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void launchOffers() {
		Intent intent = new Intent(MyContentViewActivity.this, MyContentViewActivity.class);
		intent.putExtra("ContentID", MyApplicationContext.getOfferListPage(mLang));
		intent.putExtra("PageType", PageType.ptContent);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	/**
	 * Opens the URL stored under the online_catalogue_url project parameter with whatever app
	 * handles ACTION_VIEW for it.
	 */
	private void launchAccount() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(ProjectParamDAO.getInstance(MyContentViewActivity.this).selectByKey("online_catalogue_url").getValue()));
		startActivity(intent);
	}

	/**
	 * VeryNewSearchPage receives the category group to search in and the language.
	 */
	private void launchSearch(int group) {
		Intent intent = new Intent(MyContentViewActivity.this, VeryNewSearchPage.class);
		intent.putExtra("group", group);
		intent.putExtra("lang", mLang);
		startActivity(intent);
	}

	private void launchSettings() {
		Intent intent = new Intent(MyContentViewActivity.this, ML_Settings.class);
		intent.putExtra("lang", mLang);
		startActivity(intent);
	}

	private void launchAbout() {
		Intent intent = new Intent(MyContentViewActivity.this, MyContentViewActivity.class);
		intent.putExtra("lang", mLang);
		intent.putExtra("ContentID", MyApplicationContext.getAboutPage(mLang));
		intent.putExtra("PageType", PageType.ptContent);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	/**
	 * Opens the tour item list for the tour held by MyApplicationContext.getSelectedTour(), so a
	 * tour must have been selected before this runs.
	 */
	private void back(int id) {
		Intent intent = new Intent(MyContentViewActivity.this, MyContentViewActivity.class);
		intent.putExtra("ContentID", MyApplicationContext.getTourItemsListPage(mLang));
		intent.putExtra("PageType", PageType.ptContent);
		intent.putExtra("TourId", MyApplicationContext.getSelectedTour().getId());
		startActivity(intent);
	}


    /**
     * Starts GalleryActivity for the given id and one of GalleryActivity's TYPE_ constants,
     * handing the start to MyApplicationContext.doWithNetOnly as a Runnable.
     */
    private void showGallery(final int id, final int type) {
        MyApplicationContext.doWithNetOnly(this,
                new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MyContentViewActivity.this, GalleryActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("type", type);
                        intent.putExtra("lang", mLang);
                        startActivity(intent);
                    }
                }
                , "");
    }

    /**
     * Builds a MyEvent from the current event instance (start, end and all-day flag), the event
     * (title) and its params (address and city) and passes it to CalendarHandler.insertWithIntent.
     * It is reached only with WRITE_CALENDAR granted, from createWithNative or from the permission
     * result.
     */
    private void addToCalendar() {
        MyEvent e = new MyEvent();
        EventInstance ei = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
        // The instance stores its event id as a string, so it is parsed before the event lookup.
        Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(ei.getEventId()), mLang);
        EventParams params = EventParamsDAO.getInstance(this).selectByEventId(event.getEventId());
        String title = event.getTitle();
        String address = params.getAddress();
        // The formatted day is used only in the log line below.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd").format(new Date(ei.getStart()));
        e.setName(title);
        e.setAddress(address);
        e.setFrom(ei.getStart());
        e.setTo(ei.getEnd());
        e.setAllDay(ei.getAllDay());
        // This replaces the address set above, so the entry gets "city, address" (the city alone
        // without an address).
        e.setAddress(address == null ? params.getCity() : params.getCity() + ", " + address);
        Log.d("MyContentViewActivity", "timestamp: " + timestamp);
        CalendarHandler.insertWithIntent(this, e);


    }

    private void contest()
    {

        // A missing offer ends the method without any message.
        final Offer offer = OfferDAO.getInstance(this).selectByIdAndLang(mOfferId, mLang);
        if(offer == null)
        {
            return;
        }
        // Type 15: external contest page, opened directly in the browser
        final List<Url> outerContestUrls = Url.getUrlsByType(offer.getAdditionalUrls(), Url.Type.OUTER_CONTEST);
        // This check and the next are independent: an offer with both kinds of URL opens the outer
        // page and also starts the registration below.
        if(outerContestUrls != null && !outerContestUrls.isEmpty())
        {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(outerContestUrls.get(0).url));
            startActivity(i);
        }
        // Type 16: internal contest page, opened after registering the device for the offer
        final List<Url> innerContestUrls = Url.getUrlsByType(offer.getAdditionalUrls(), Url.Type.INNER_CONTEST);
        if(innerContestUrls != null && !innerContestUrls.isEmpty())
        {
            // When Conn.isOnline() reports 0 the inner contest is skipped without a message.
            if(Conn.isOnline() != 0)
            new AsyncTask<Void, Void, Void>() {

                // A spinner that cannot be cancelled covers the screen while the registration
                // runs.
                SpinnerDialog sd;

                boolean success;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    sd = new SpinnerDialog(MyContentViewActivity.this);
                    sd.setCancelable(false);
                    sd.show();
                }

                @Override
                protected Void doInBackground(Void... aVoid) {
                    // Runs off the main thread because MyConn.enterContest is called here in the
                    // background; the result is kept in a field so onPostExecute, on the main
                    // thread, can read it.
                    success = MyConn.enterContest(offer.getId());
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    sd.dismiss();
                    // On success the inner URL gets the offer id, the device id from
                    // MyApplicationContext.getDeviceId_2() and platform=android as query
                    // parameters, e.g. url + "?offer_id=5&device_id=...&platform=android".
                    if (success) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(innerContestUrls.get(0).url + "?offer_id=" + offer.getId() + "&device_id=" +
                                MyApplicationContext.getDeviceId_2() + "&platform=android"));
                        startActivity(i);
                    } else {

                        // On failure a single-button dialog shows notifications_reg_failed; its
                        // button handlers do nothing.
                        String ok = MyContentViewActivity.this.getString(R.string.ok);
                        ML_BaseDialog bd = new ML_BaseDialog(MyContentViewActivity.this, "", ok, "")
                        {

                            @Override
                            public void onSend()
                            {

                            }

                            @Override
                            public void onNegativeButtonClicked()
                            {

                            }
                        };
                        bd.setQuestion(MyContentViewActivity.this.getString(R.string.notifications_reg_failed));
                        bd.show();
                    }
                }
            }.execute();
        }
    }



    /**
     * The createWith*Content handlers each open this activity on the detail page for one kind of
     * item and pass the item id under its own extra key: EventID, SightID, OfferId,
     * NationalValueId, TourId, GameId and TourIteId.
     */
    @Override
    public void createWithEventContent(int evOccId) {
        Log.d("MyContentViewActivity", String.format(">>>>> createWithEventContent(%s)", evOccId));
        // The passed id is looked up first and the found instance's own id is sent on, so the id
        // must exist in the database.
        EventInstance instance = EventInstanceDAO.getInstance(this).getEventInstanceById(evOccId);
        Intent intent = new Intent(this, MyContentViewActivity.class);
        // The event page id is taken for MyApplicationContext.getAppLang() rather than for mLang.
        intent.putExtra("ContentID", MyApplicationContext.getEventPageId(MyApplicationContext.getAppLang()));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.putExtra("EventID", instance.getEventInstanceId());
        startActivity(intent);
    }

    @Override
    public void createWithSightContent(int sightId) {
        Log.d("MyContentViewActivity", String.format(">>>>> createWithSightContent(%s)", sightId));
        Intent intent = new Intent(this, MyContentViewActivity.class);
        intent.putExtra("ContentID", MyApplicationContext.getSightPage(mLang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.putExtra("SightID", sightId);
        startActivity(intent);
    }

    @Override
    public void createWithOfferContent(int offerId) {
        Log.d("MyContentViewActivity", String.format(">>>>> createWithOfferContent(%s)", offerId));
        Intent intent = new Intent(this, MyContentViewActivity.class);
        intent.putExtra("ContentID", MyApplicationContext.getOfferPage(mLang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.putExtra("OfferId", offerId);
        startActivity(intent);
    }

    @Override
    public void createWithNationalValueContent(int nationalValueId) {
        Log.d("MyContentViewActivity", String.format(">>>>> createWithNationalValueContent(%s)", nationalValueId));
        Intent intent = new Intent(this, MyContentViewActivity.class);
        intent.putExtra("ContentID", MyApplicationContext.getNationalValuePage(mLang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.putExtra("NationalValueId", nationalValueId);
        startActivity(intent);
    }

    @Override
    public void createWithTourContent(int tourId) {
        Log.d("MyContentViewActivity", String.format(">>>>> createWithTourContent(%s)", tourId));
        Intent intent = new Intent(this, MyContentViewActivity.class);
        intent.putExtra("ContentID", MyApplicationContext.getTourPage(mLang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.putExtra("TourId", tourId);
        startActivity(intent);
    }

    @Override
    public void createWithGameContent(int gameId) {
        Log.d("MyContentViewActivity", String.format(">>>>> createWithGameContent(%s)", gameId));
        Intent intent = new Intent(this, MyContentViewActivity.class);
        intent.putExtra("ContentID", MyApplicationContext.getGamePage(mLang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.putExtra("GameId", gameId);
        startActivity(intent);
    }

    @Override
    public void createWithTourItemContent(int tourItemId) {
        Log.d("MyContentViewActivity", String.format(">>>>> createWithTourItemContent(%s)", tourItemId));
        Intent intent = new Intent(this, MyContentViewActivity.class);
        intent.putExtra("ContentID", MyApplicationContext.getTourItemPage(mLang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.putExtra("TourIteId", tourItemId);
        // setFlags replaces any earlier flags; FLAG_ACTIVITY_NO_HISTORY keeps the tour item page
        // off the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    /**
     * Chooses a view for a tour. With items and a <tourId>.gpx file: online opens the GPX map,
     * offline the tour item list. With items and no file: map type 0 opens the list, 2 opens the
     * GPX map online and the list offline, 1 opens the schematic map. With no items but a file:
     * the GPX map. Every other case, including a missing tour, opens nothing.
     */
    @Override
    public void launchTour(int tourId) {
        

        Tour tour = TourDAO.getInstance(this).selectByIdAndLang(tourId, mLang);
        // The GPX file is looked for as TOURS_DIR/<tourId>.gpx, so tour 12 gives .../12.gpx.
        File f = new File(ApplicationContext.TOURS_DIR + File.separator + tourId + ".gpx");

        if (tour != null) {
            if (tour.getItems() != null && !tour.getItems().isEmpty()) {
                if(f.exists()) {
                    if(Conn.isOnline() != 0) {
                        Intent gpxIntent = new Intent(this, MLGpxActivity.class);
                        gpxIntent.putExtra("tour_id", tourId);
                        gpxIntent.putExtra("lang", mLang);
                        // Every has_contour extra sent from this class is 1.
                        gpxIntent.putExtra("has_contour", 1);
                        startActivity(gpxIntent);
                    }
                    else {
                        Intent intent = new Intent(MyContentViewActivity.this, MyContentViewActivity.class);
                        intent.putExtra("ContentID", MyApplicationContext.getTourItemsListPage(mLang));
                        intent.putExtra("PageType", Enums.PageType.ptContent);
                        intent.putExtra("TourId", tourId);
                        startActivity(intent);
                    }
                }
                else {
                    if (tour.getMapType() == 0) {
                        Intent intent = new Intent(MyContentViewActivity.this, MyContentViewActivity.class);
                        intent.putExtra("ContentID", MyApplicationContext.getTourItemsListPage(mLang));
                        intent.putExtra("PageType", Enums.PageType.ptContent);
                        intent.putExtra("TourId", tourId);
                        startActivity(intent);
                    }
                    else if (tour.getMapType() == 2) {
                        if(Conn.isOnline() != 0) {
                            Intent gpxIntent = new Intent(this, MLGpxActivity.class);
                            gpxIntent.putExtra("tour_id", tourId);
                            gpxIntent.putExtra("lang", mLang);
                            gpxIntent.putExtra("has_contour", 1);
                            startActivity(gpxIntent);
                        }
                        else {
                            Intent intent = new Intent(MyContentViewActivity.this, MyContentViewActivity.class);
                            intent.putExtra("ContentID", MyApplicationContext.getTourItemsListPage(mLang));
                            intent.putExtra("PageType", Enums.PageType.ptContent);
                            intent.putExtra("TourId", tourId);
                            startActivity(intent);
                        }
                    } else if (tour.getMapType() == 1) {
                        Intent intent = new Intent(MyContentViewActivity.this, SchematicMapActivity.class);
                        intent.putExtra("tourId", tourId);
                        // The schematic map also receives the mTourItemId of this page.
                        intent.putExtra("tourItemId", mTourItemId);
                        intent.putExtra("lang", mLang);
                        startActivity(intent);
                    }
                }
            }
            else if((tour.getItems() == null || tour.getItems().isEmpty()) && f.exists())
            {
                Intent gpxIntent = new Intent(this, MLGpxActivity.class);
                gpxIntent.putExtra("tour_id", tourId);
                gpxIntent.putExtra("lang", mLang);
                gpxIntent.putExtra("has_contour", 1);
                startActivity(gpxIntent);
            }
        }
    }


    /**
     * Opens a game at its first level. A downloaded game goes straight to its single task screen,
     * or to GameStatesActivity when it has more items; a game not yet downloaded first gets a
     * download dialog and then the same dispatch. Every game screen is started with REQUEST_GAME
     * so onActivityResult can score it.
     */
    @Override
    public void launchGame(int gameId) {
        super.launchGame(mGameId);

        // An empty or null level list gives level id 0 for the task lookup below.
        Game game = GameDAO.getInstance(this).selectByIdAndLang(gameId, mLang);
        // A one-element array instead of an int, so the download task's onPostExecute, an inner
        // class, can set the level after the pack has been processed.
        final int[] levelId = {
                (game.getLevels() == null || game.getLevels().isEmpty()) ? 0 : game.getLevels().get(0).getId()
        };

        if (MyApplicationContext.isGameExists(gameId)) {
            // The selected level is stored globally first; onActivityResult and saveGame read it
            // back with getSelectedGameLevel.
            MyApplicationContext.setSelectedGameLevel(levelId[0]);

            // A game with exactly one item is played directly; any other item count, 0 included,
            // opens GameStatesActivity.
            if (game.getItems().size() == 1) {
                GameItem item = game.getItems().get(0);

                int taskId = 0;
                int gameType = 0;

                // Takes the first task mapped to the chosen level. If none matches, taskId stays 0
                // and no screen opens.
                for (GameItem.TaskToLevel taskToLevel : item.getTaskToLevels()) {
                    if (taskToLevel.gameLevelId == levelId[0]) {
                        taskId = taskToLevel.gameTaskId;
                        gameType = taskToLevel.gameType;
                        break;
                    }
                }

                // Open the game screen that matches the task's game type
                if (taskId != 0) {
                    if (gameType == Game.Type.Memory) {
                        Intent intent = new Intent(this, MemoryGameActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("level_id", levelId[0]);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);

                        startActivityForResult(intent, REQUEST_GAME);
                    } else if (gameType == Game.Type.Slider) {
                        Intent intent = new Intent(this, SliderGameActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("level_id", levelId[0]);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);

                        startActivityForResult(intent, REQUEST_GAME);
                    } else if (gameType == Game.Type.QUIZ_SIMPLE) {
                        Intent intent = new Intent(this, QuizGameActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("level_id", levelId[0]);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("quiz_type", gameType);
                        intent.putExtra("lang", mLang);

                        startActivityForResult(intent, REQUEST_GAME);
                    } else if (gameType == Game.Type.QUIZ_MULTI) {
                        Intent intent = new Intent(this, QuizGameActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("level_id", levelId[0]);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("quiz_type", gameType);
                        intent.putExtra("lang", mLang);

                        startActivityForResult(intent, REQUEST_GAME);
                    } else if (gameType == Game.Type.YES_NO_QUIZ) {
                        Intent intent = new Intent(this, YesNoQuizGameActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("level_id", levelId[0]);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);

                        startActivityForResult(intent, REQUEST_GAME);
                    } else if (gameType == Game.Type.TYPE_QUIZ) {
                        Intent intent = new Intent(this, TypeQuizActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("level_id", levelId[0]);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);

                        startActivityForResult(intent, REQUEST_GAME);
                    } else if (gameType == Game.Type.LETTER_SHUFFLE) {
                        Intent intent = new Intent(this, LetterShuffleGameActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("level_id", levelId[0]);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);

                        startActivityForResult(intent, REQUEST_GAME);
                    } else if (gameType == Game.Type.SCRATCH_GAME) {
                        Intent intent = new Intent(this, ScratchGameActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("level_id", levelId[0]);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);

                        startActivityForResult(intent, REQUEST_GAME);
                    } else if (gameType == Game.Type.PUT_ORDER_GAME) {
                        Intent intent = new Intent(this, OrderGameActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("level_id", levelId[0]);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);

                        startActivityForResult(intent, REQUEST_GAME);
                    } else if (gameType == Game.Type.HANGMAN) {
                        Intent intent = new Intent(this, HangmanGameActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("level_id", levelId[0]);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);

                        startActivityForResult(intent, REQUEST_GAME);
                    } else if (gameType == Game.Type.WORD_SEARCH) {
                        Intent intent = new Intent(this, WordSearchGameActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("level_id", levelId[0]);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);

                        startActivityForResult(intent, REQUEST_GAME);
                    } else if (gameType == Game.Type.CROSS_WORD) {
                        Intent intent = new Intent(this, CrossWordGameActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("level_id", levelId[0]);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);

                        startActivityForResult(intent, REQUEST_GAME);
                    }
                }
            } else {
                // With more than one item GameStatesActivity opens for the first level, also with
                // REQUEST_GAME.
                Intent intent = new Intent(this, GameStatesActivity.class);
                intent.putExtra("game_id", gameId);
                intent.putExtra("level_id", levelId[0]);
                intent.putExtra("lang", mLang);

                startActivityForResult(intent, REQUEST_GAME);
            }
        } else {
            // Game not downloaded yet: offer the download, then open the game
            MyApplicationContext.doWithCheckNetDialog(this, new Runnable() {
                @Override
                public void run() {
                    // The game is read again inside the Runnable; if it is missing for this
                    // language, no dialog is shown.
                    Game game = GameDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(gameId, mLang);

                    if (game != null) {
                        game.getZipFile();

                        String title = getString(R.string.download);
                        String ok = getString(R.string.ok);
                        String cancel = getString(R.string.cancel);

                        final Game finalGame = game;

                        ML_BaseDialog mlBaseDialog = new ML_BaseDialog(MyContentViewActivity.this, title, ok, cancel) {
                            @Override
                            public void onSend() {
                                // The game is registered once the user confirms the download.
                                ApplicationContext.addGame(gameId);
                                new AsyncTask<Void, Void, Void>() {
                                    SpinnerDialog sd;

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        sd = new SpinnerDialog(MyContentViewActivity.this);
                                        sd.setCancelable(false);
                                        try {
                                            sd.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        // Download and unpacking both run off the main thread, and
                                        // processGamePack starts only after downloadGame has
                                        // returned.
                                        Conn.downloadGame(finalGame.getZipFile(), finalGame.getId());

                                        GameUtil.getInstance().processGamePack(gameId, mLang);

                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void r) {
                                        super.onPostExecute(r);
                                        sd.dismiss();

                                        // The update flag is cleared both on the in-memory object
                                        // and in the database.
                                        finalGame.setHasUpdate(false);
                                        GameDAO.getInstance(MyContentViewActivity.this).setUpdate(gameId, false);

                                        // The game is read again after processing so the level
                                        // list of the new pack is used; its first level becomes
                                        // the one to play.
                                        Game game = GameDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(gameId, mLang);
                                        levelId[0] = game.getLevels().get(0).getId();

                                        // From here the dispatch repeats the one above with the
                                        // freshly read game.
                                        if (game.getItems().size() == 1) {
                                            GameItem item = game.getItems().get(0);

                                            int taskId = 0;
                                            int gameType = 0;

                                            for (GameItem.TaskToLevel taskToLevel : item.getTaskToLevels()) {
                                                if (taskToLevel.gameLevelId == levelId[0]) {
                                                    taskId = taskToLevel.gameTaskId;
                                                    gameType = taskToLevel.gameType;
                                                    break;
                                                }
                                            }

                                            if (taskId != 0) {
                                                if (gameType == Game.Type.Memory) {
                                                    Intent intent = new Intent(MyContentViewActivity.this, MemoryGameActivity.class);
                                                    intent.putExtra("task_id", taskId);
                                                    intent.putExtra("level_id", levelId[0]);
                                                    intent.putExtra("game_id", gameId);
                                                    intent.putExtra("game_item_id", item.getId());
                                                    intent.putExtra("lang", mLang);

                                                    startActivityForResult(intent, REQUEST_GAME);
                                                } else if (gameType == Game.Type.Slider) {
                                                    Intent intent = new Intent(MyContentViewActivity.this, SliderGameActivity.class);
                                                    intent.putExtra("task_id", taskId);
                                                    intent.putExtra("level_id", levelId[0]);
                                                    intent.putExtra("game_id", gameId);
                                                    intent.putExtra("game_item_id", item.getId());
                                                    intent.putExtra("lang", mLang);

                                                    startActivityForResult(intent, REQUEST_GAME);
                                                } else if (gameType == Game.Type.QUIZ_SIMPLE) {
                                                    Intent intent = new Intent(MyContentViewActivity.this, QuizGameActivity.class);
                                                    intent.putExtra("task_id", taskId);
                                                    intent.putExtra("level_id", levelId[0]);
                                                    intent.putExtra("game_id", gameId);
                                                    intent.putExtra("game_item_id", item.getId());
                                                    intent.putExtra("quiz_type", gameType);
                                                    intent.putExtra("lang", mLang);

                                                    startActivityForResult(intent, REQUEST_GAME);
                                                } else if (gameType == Game.Type.QUIZ_MULTI) {
                                                    Intent intent = new Intent(MyContentViewActivity.this, QuizGameActivity.class);
                                                    intent.putExtra("task_id", taskId);
                                                    intent.putExtra("level_id", levelId[0]);
                                                    intent.putExtra("game_id", gameId);
                                                    intent.putExtra("game_item_id", item.getId());
                                                    intent.putExtra("quiz_type", gameType);
                                                    intent.putExtra("lang", mLang);

                                                    startActivityForResult(intent, REQUEST_GAME);
                                                } else if (gameType == Game.Type.YES_NO_QUIZ) {
                                                    Intent intent = new Intent(MyContentViewActivity.this, YesNoQuizGameActivity.class);
                                                    intent.putExtra("task_id", taskId);
                                                    intent.putExtra("level_id", levelId[0]);
                                                    intent.putExtra("game_id", gameId);
                                                    intent.putExtra("game_item_id", item.getId());
                                                    intent.putExtra("lang", mLang);

                                                    startActivityForResult(intent, REQUEST_GAME);
                                                } else if (gameType == Game.Type.TYPE_QUIZ) {
                                                    Intent intent = new Intent(MyContentViewActivity.this, TypeQuizActivity.class);
                                                    intent.putExtra("task_id", taskId);
                                                    intent.putExtra("level_id", levelId[0]);
                                                    intent.putExtra("game_id", gameId);
                                                    intent.putExtra("game_item_id", item.getId());
                                                    intent.putExtra("lang", mLang);

                                                    startActivityForResult(intent, REQUEST_GAME);
                                                } else if (gameType == Game.Type.LETTER_SHUFFLE) {
                                                    Intent intent = new Intent(MyContentViewActivity.this, LetterShuffleGameActivity.class);
                                                    intent.putExtra("task_id", taskId);
                                                    intent.putExtra("level_id", levelId[0]);
                                                    intent.putExtra("game_id", gameId);
                                                    intent.putExtra("game_item_id", item.getId());
                                                    intent.putExtra("lang", mLang);

                                                    startActivityForResult(intent, REQUEST_GAME);
                                                } else if (gameType == Game.Type.SCRATCH_GAME) {
                                                    Intent intent = new Intent(MyContentViewActivity.this, ScratchGameActivity.class);
                                                    intent.putExtra("task_id", taskId);
                                                    intent.putExtra("level_id", levelId[0]);
                                                    intent.putExtra("game_id", gameId);
                                                    intent.putExtra("game_item_id", item.getId());
                                                    intent.putExtra("lang", mLang);

                                                    startActivityForResult(intent, REQUEST_GAME);
                                                } else if (gameType == Game.Type.PUT_ORDER_GAME) {
                                                    Intent intent = new Intent(MyContentViewActivity.this, OrderGameActivity.class);
                                                    intent.putExtra("task_id", taskId);
                                                    intent.putExtra("level_id", levelId[0]);
                                                    intent.putExtra("game_id", gameId);
                                                    intent.putExtra("game_item_id", item.getId());
                                                    intent.putExtra("lang", mLang);

                                                    startActivityForResult(intent, REQUEST_GAME);
                                                } else if (gameType == Game.Type.HANGMAN) {
                                                    Intent intent = new Intent(MyContentViewActivity.this, HangmanGameActivity.class);
                                                    intent.putExtra("task_id", taskId);
                                                    intent.putExtra("level_id", levelId[0]);
                                                    intent.putExtra("game_id", gameId);
                                                    intent.putExtra("game_item_id", item.getId());
                                                    intent.putExtra("lang", mLang);

                                                    startActivityForResult(intent, REQUEST_GAME);
                                                } else if (gameType == Game.Type.WORD_SEARCH) {
                                                    Intent intent = new Intent(MyContentViewActivity.this, WordSearchGameActivity.class);
                                                    intent.putExtra("task_id", taskId);
                                                    intent.putExtra("level_id", levelId[0]);
                                                    intent.putExtra("game_id", gameId);
                                                    intent.putExtra("game_item_id", item.getId());
                                                    intent.putExtra("lang", mLang);

                                                    startActivityForResult(intent, REQUEST_GAME);
                                                } else if (gameType == Game.Type.CROSS_WORD) {
                                                    Intent intent = new Intent(MyContentViewActivity.this, CrossWordGameActivity.class);
                                                    intent.putExtra("task_id", taskId);
                                                    intent.putExtra("level_id", levelId[0]);
                                                    intent.putExtra("game_id", gameId);
                                                    intent.putExtra("game_item_id", item.getId());
                                                    intent.putExtra("lang", mLang);

                                                    startActivityForResult(intent, REQUEST_GAME);
                                                }
                                            }
                                        } else {
                                            Intent intent = new Intent(MyContentViewActivity.this, GameStatesActivity.class);
                                            intent.putExtra("game_id", gameId);
                                            intent.putExtra("level_id", levelId[0]);
                                            intent.putExtra("lang", mLang);

                                            startActivityForResult(intent, REQUEST_GAME);
                                        }
                                    }
                                }.execute();
                            }

                            @Override
                            public void onNegativeButtonClicked() {

                            }
                        };

                        // The size is divided by 1000 twice and shown with one decimal, so 2500000
                        // becomes "2.5". String.format uses the default locale, so the decimal
                        // separator may be a comma.
                        mlBaseDialog.setQuestion(getString(R.string.msg_expected_size,
                                String.format("%.1f", game.getZipFileSize() / 1000.0f / 1000.0f)));
                        mlBaseDialog.show();
                    }
                }
            });
        }
    }


    /**
     * Opens a given level of a game. The level is stored as the selected one before dispatching;
     * one item opens the task screen mapped to this level, several items open GameStatesActivity.
     * There is no download step here, and a game missing for this language opens nothing.
     */
    @Override
    public void launchGame(final int gameId, final int levelId) {
        super.launchGame(gameId, levelId);
        MyApplicationContext.setSelectedGameLevel(levelId);

        Game game = GameDAO.getInstance(this).selectByIdAndLang(gameId, mLang);
        if (game != null) {
            // Exactly one item is played directly; any other count goes to GameStatesActivity.
            if(game.getItems().size() == 1) {
                List<GameItem> items = game.getItems();
                GameItem item = items.get(0);
                int gameTaskId = 0;
                int gameType = 0;
                // Stops at the first task for the level; no match leaves gameTaskId 0 and nothing
                // opens.
                for (GameItem.TaskToLevel each:item.getTaskToLevels()) {
                    if(each.gameLevelId == levelId){
                        gameTaskId = each.gameTaskId;
                        gameType= each.gameType;
                        break;
                    }
                }
                if(gameTaskId != 0) {
                    if(gameType == Game.Type.Memory){
                        Intent intent = new Intent(this,MemoryGameActivity.class);
                        intent.putExtra("task_id",gameTaskId);
                        intent.putExtra("level_id",levelId);
                        intent.putExtra("game_id",gameId);
                        intent.putExtra("game_item_id",item.getId());
                        intent.putExtra("lang",mLang);
                        startActivityForResult(intent, REQUEST_GAME);

                    } else if(gameType == Game.Type.Slider){
                        Intent intent = new Intent(this,SliderGameActivity.class);
                        intent.putExtra("task_id",gameTaskId);
                        intent.putExtra("level_id",levelId);
                        intent.putExtra("game_id",gameId);
                        intent.putExtra("game_item_id",item.getId());
                        intent.putExtra("lang",mLang);
                        startActivityForResult(intent, REQUEST_GAME);

                    } else if(gameType == Game.Type.QUIZ_SIMPLE) {
                        Intent intent = new Intent(this,QuizGameActivity.class);
                        intent.putExtra("task_id",gameTaskId);
                        intent.putExtra("level_id",levelId);
                        intent.putExtra("game_id",gameId);
                        intent.putExtra("game_item_id",item.getId());
                        intent.putExtra("quiz_type",gameType);
                        intent.putExtra("lang",mLang);
                        startActivityForResult(intent, REQUEST_GAME);

                    } else if(gameType == Game.Type.QUIZ_MULTI) {
                        Intent intent = new Intent(this,QuizGameActivity.class);
                        intent.putExtra("task_id",gameTaskId);
                        intent.putExtra("level_id",levelId);
                        intent.putExtra("game_id",gameId);
                        intent.putExtra("game_item_id",item.getId());
                        intent.putExtra("quiz_type",gameType);
                        intent.putExtra("lang",mLang);
                        startActivityForResult(intent, REQUEST_GAME);
                    }
                    else if(gameType == Game.Type.YES_NO_QUIZ) {
                        Intent intent = new Intent(this,YesNoQuizGameActivity.class);
                        intent.putExtra("task_id",gameTaskId);
                        intent.putExtra("level_id",levelId);
                        intent.putExtra("game_id",gameId);
                        intent.putExtra("game_item_id",item.getId());
                        intent.putExtra("lang",mLang);
                        startActivityForResult(intent, REQUEST_GAME);
                    }
                    else if(gameType == Game.Type.TYPE_QUIZ) {
                        Intent intent = new Intent(this,TypeQuizActivity.class);
                        intent.putExtra("task_id",gameTaskId);
                        intent.putExtra("level_id",levelId);
                        intent.putExtra("game_id",gameId);
                        intent.putExtra("game_item_id",item.getId());
                        intent.putExtra("lang",mLang);
                        startActivityForResult(intent, REQUEST_GAME);
                    }
                    else if(gameType == Game.Type.LETTER_SHUFFLE) {
                        Intent intent = new Intent(this,LetterShuffleGameActivity.class);
                        intent.putExtra("task_id",gameTaskId);
                        intent.putExtra("level_id",levelId);
                        intent.putExtra("game_id",gameId);
                        intent.putExtra("game_item_id",item.getId());
                        intent.putExtra("lang",mLang);
                        startActivityForResult(intent, REQUEST_GAME);
                    }
                    else if(gameType == Game.Type.SCRATCH_GAME) {
                        Intent intent = new Intent(this, ScratchGameActivity.class);
                        intent.putExtra("task_id",gameTaskId);
                        intent.putExtra("level_id",levelId);
                        intent.putExtra("game_id",gameId);
                        intent.putExtra("game_item_id",item.getId());
                        intent.putExtra("lang",mLang);
                        startActivityForResult(intent, REQUEST_GAME);
                    }
                    else if(gameType == Game.Type.PUT_ORDER_GAME) {
                        Intent intent = new Intent(this, OrderGameActivity.class);
                        intent.putExtra("task_id",gameTaskId);
                        intent.putExtra("level_id",levelId);
                        intent.putExtra("game_id",gameId);
                        intent.putExtra("game_item_id",item.getId());
                        intent.putExtra("lang",mLang);
                        startActivityForResult(intent, REQUEST_GAME);
                    }
                    else if(gameType == Game.Type.HANGMAN) {
                        Intent intent = new Intent(this, HangmanGameActivity.class);
                        intent.putExtra("task_id",gameTaskId);
                        intent.putExtra("level_id",levelId);
                        intent.putExtra("game_id",gameId);
                        intent.putExtra("game_item_id",item.getId());
                        intent.putExtra("lang",mLang);
                        startActivityForResult(intent, REQUEST_GAME);
                    }
                    else if(gameType == Game.Type.WORD_SEARCH) {
                        Intent intent = new Intent(this, WordSearchGameActivity.class);
                        intent.putExtra("task_id",gameTaskId);
                        intent.putExtra("level_id",levelId);
                        intent.putExtra("game_id",gameId);
                        intent.putExtra("game_item_id",item.getId());
                        intent.putExtra("lang",mLang);
                        startActivityForResult(intent, REQUEST_GAME);
                    }
                    else if(gameType == Game.Type.CROSS_WORD) {
                        Intent intent = new Intent(this, CrossWordGameActivity.class);
                        intent.putExtra("task_id",gameTaskId);
                        intent.putExtra("level_id",levelId);
                        intent.putExtra("game_id",gameId);
                        intent.putExtra("game_item_id",item.getId());
                        intent.putExtra("lang",mLang);
                        startActivityForResult(intent, REQUEST_GAME);
                    }
                }
            } else {
                Intent intent = new Intent(this,GameStatesActivity.class);
                intent.putExtra("game_id", gameId);
                intent.putExtra("level_id",levelId);
                intent.putExtra("lang", mLang);
                startActivityForResult(intent, REQUEST_GAME);
            }
        }
    }

    /**
     * Asks, behind doWithCheckNetDialog, whether to download a tour and shows the pack size. On OK
     * the pack is downloaded and processed in the background, then the page is refreshed to show
     * the new state.
     */
    @Override
    public void downloadTour(final int tourId) {
        MyApplicationContext.doWithCheckNetDialog(this, new Runnable() {
            @Override
            public void run() {
                Tour tour = TourDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(tourId, mLang);
                if(tour != null) {
                    // The tour is registered with addTour while the dialog is being built, before
                    // the user answers.
                    ApplicationContext.addTour(tourId);
                    tour.getZipFile();
                    String title = getString(R.string.download);
                    String btn_ok = getString(R.string.ok);
                    String btn_cancel = getString(R.string.cancel);

                    final Tour finalTour = tour;
                    ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, title, btn_ok, btn_cancel) {
                        @Override
                        public void onSend() {
                            AsyncTask<Void, Void, Void> downloadTask = new AsyncTask<Void, Void, Void>() {
                                private SpinnerDialog sd;

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    sd = new SpinnerDialog(MyContentViewActivity.this);
                                    sd.setCancelable(false);
                                    sd.show();
                                }

                                @Override
                                protected Void doInBackground(Void... voids) {
                                    Conn.downloadTour(finalTour.getZipFile(),finalTour.getId());
                                    TourUtil.getInstance().processTourPack(tourId, mLang);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    sd.dismiss();
                                    refreshContent();
                                }
                            };
                            downloadTask.execute();
                        }

                        @Override
                        public void onNegativeButtonClicked() {

                        }
                    };
                    // Size shown the same way as for games: 1500000 appears as "1.5".
                    float downloadSize = tour.getZipFileSize() / 1000f / 1000f;
                    dialog.setQuestion(getString(R.string.msg_expected_size, String.format("%.1f", downloadSize)));
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void downloadGame(final int gameId) {
        MyApplicationContext.doWithCheckNetDialog(this, new Runnable() {
            @Override
            public void run() {
                Game game = GameDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(gameId, mLang);
                if(game != null) {
                    game.getZipFile();
                    String title = getString(R.string.download);
                    String btn_ok = getString(R.string.ok);
                    String btn_cancel = getString(R.string.cancel);

                    ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, title, btn_ok, btn_cancel) {
                        @Override
                        public void onSend() {
                            // The game is registered once the user confirms the download.
                            ApplicationContext.addGame(gameId);
                            AsyncTask<Void, Void, Void> downloadTask = new AsyncTask<Void, Void, Void>() {
                                private SpinnerDialog sd;

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    sd = new SpinnerDialog(MyContentViewActivity.this);
                                    sd.setCancelable(false);

                                    try {
                                        sd.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                protected Void doInBackground(Void... voids) {
                                    Conn.downloadGame(game.getId());
                                    GameUtil.getInstance().processGamePack(gameId, mLang);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    sd.dismiss();
                                    // The update flag is cleared in memory and in the database
                                    // before the page is refreshed.
                                    game.setHasUpdate(false);
                                    GameDAO.getInstance(MyContentViewActivity.this).setUpdate(gameId, false);
                                    refreshContent();
                                }
                            };
                            downloadTask.execute();
                        }

                        @Override
                        public void onNegativeButtonClicked() {

                        }
                    };
                    float downloadSize = game.getZipFileSize() / 1000f / 1000f;
                    dialog.setQuestion(getString(R.string.msg_expected_size, String.format("%.1f", downloadSize)));
                    dialog.show();
                }
            }
        });

    }

    /**
     * Removes the tour through ApplicationContext and re-renders the page.
     */
    @Override
    public void deleteTour(int tourId) {
        ApplicationContext.deleteTour(tourId);
        refreshContent();
    }

    /**
     * An update is a delete followed by downloadTour, so cancelling the size dialog leaves the
     * tour deleted.
     */
    @Override
    public void updateTour(int tourId) {
        ApplicationContext.deleteTour(tourId);
        downloadTour(tourId);
    }

    @Override
    public void deleteGame(int gameId) {
        ApplicationContext.deleteGame(gameId);
        refreshContent();
    }

    /**
     * Same pattern for games: delete, then the confirm-and-download flow of downloadGame;
     * cancelling leaves the game deleted.
     */
    @Override
    public void updateGame(int gameId) {
        ApplicationContext.deleteGame(gameId);
        downloadGame(gameId);
    }

    /**
     * Starts a game over by dropping its first saved state from the stored list and refreshing the
     * page. List.remove matches by equals, so the stored GameState must compare equal to the one
     * GameUtil returns. A game without saved states is left alone.
     */
    @Override
    public void newGame(final int gameId) {
        GameUtil util = GameUtil.getInstance();
        List<GameState> states = util.getStatesOfGame(gameId);
        if (states != null && !states.isEmpty()) {
            List<GameState> allStates = MyPreferences.getGameStates(this);
            allStates.remove(states.get(0));
            MyPreferences.saveGameStates(this, allStates);
            refreshContent();
        }
    }

    /**
     * Opens GameScoresActivity for one game level in the current language.
     */
    @Override
    public void showScoreBoard(int gameId, int levelId) {
        Intent intent = new Intent(this, GameScoresActivity.class);
        intent.putExtra("game_id", gameId);
        intent.putExtra("level_id", levelId);
        intent.putExtra("lang", mLang);
        startActivity(intent);
    }

    /**
     * The map type is read from MyApplicationContext.getSelectedTour(), not from the tourId
     * argument, so a tour must be selected; the GPX map is started behind doWithCheckNetDialog.
     */
    @Override
    public void tourOnMap(final int tourId) {
        // map type 1: schematic map, otherwise GPX map
        if (MyApplicationContext.getSelectedTour().getMapType() == 1) {
            Intent intent = new Intent(this, SchematicMapActivity.class);
            intent.putExtra("tourId", tourId);
            intent.putExtra("lang", mLang);
            startActivity(intent);
        } else {
            MyApplicationContext.doWithCheckNetDialog(this, new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MyContentViewActivity.this, MLGpxActivity.class);
                    intent.putExtra("tour_id", tourId);
                    intent.putExtra("lang", mLang);
                    intent.putExtra("has_contour", 1);
                    startActivity(intent);
                }
            });
        }
    }

    private ArrayList<String> splitStr(String text) {
        String[] tmpArr = text.split("#");
        ArrayList<String> tmpList = new ArrayList<String>();
        for (int i = 0; i < tmpArr.length; i++) {
            tmpList.add(tmpArr[i]);
        }
        return tmpList;
    }

    /**
     * Splits on commas into a list. String.split drops trailing empty parts, so "5,7," gives [5,
     * 7], while "" gives [""] and ",5" gives ["", "5"].
     */
    private ArrayList<String> splitStrByComma(String text) {
        String[] tmpArr = text.split(",");
        ArrayList<String> tmpList = new ArrayList<String>();
        for (int i = 0; i < tmpArr.length; i++) {
            tmpList.add(tmpArr[i]);
        }
        return tmpList;
    }

    /**
     * Tells whether any saved list holds an item with the same type and id. The Integer parts are
     * compared with equals because == on boxed values compares references, which for values such
     * as 200 outside the small-value cache can differ even when the numbers match.
     */
    private boolean contains(Pair<Integer, Integer> item) {
        Iterator<ItemList> iterator = MyPreferences.getLists(this).iterator();
        while (iterator.hasNext()) {
            for (Pair<Integer, Integer> inner : iterator.next().getItems()) {
                if (item.first.equals(inner.first) && item.second.equals(inner.second)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Toggles the favourite state of the shown page. Sights, tours and event instances go into
     * named lists through ListsDialog; every other page is a single favourite flag in preferences,
     * toggled directly, with the page's fav button updated through JavaScript.
     */
    @Override
    public void favouritesHandler() {
        // item type: 0 = sight, 1 = tour, 2 = event instance
        Pair<Integer, Integer> item = null;
        // Only one kind of item is used, checked in this order: sight, then tour, then event
        // instance. Any other page (an offer, a content page) is itself a favourite or not.
        if (mSightId != 0) {
            item = new Pair<>(0, mSightId);
        } else if (mTourId != 0) {
            item = new Pair<>(1, mTourId);
        } else if (eventInstanceId != 0) {
            item = new Pair<>(2, eventInstanceId);
        } else {
            // Offer pages store the offer id, other pages the content id.
            int page = mOfferId != 0 ? mOfferId : mContentId;
            if (MyPreferences.isFavouritePage(this, page)) {
                MyPreferences.removeFavourite(this, page);
                javaScriptContentPageRemoveFav();
            } else {
                MyPreferences.addFavourite(this, page);
                javaScriptContentPageAddFav();
            }
            return;
        }

        final Pair<Integer, Integer> finalItem = item;

        // When the dialog finishes, the item is looked up again in every list since the user may
        // have added or removed it; the fav button shows active when the item is in at least one
        // list.
        new ListsDialog(this, finalItem) {
            @Override
            public void onReady() {
                if (contains(finalItem)) {
                    javaScriptContentPageAddFav();
                } else {
                    javaScriptContentPageRemoveFav();
                }
            }
        }.show();
    }

    /**
     * Opens ItemListActivity when at least one saved list exists; otherwise a single-button dialog
     * shows no_lists.
     */
    private void openFavouritePage() {
        List<ItemList> lists = MyPreferences.getLists(this);
        if (lists == null || lists.isEmpty()) {
            ML_BaseDialog dialog = new ML_BaseDialog(this, null, getResources().getString(R.string.btn_ok), null) {
                @Override
                public void onSend() {
                    dismiss();
                }

                @Override
                public void onNegativeButtonClicked() {
                }
            };
            dialog.setQuestion(getResources().getString(R.string.no_lists));
            dialog.show();
        } else {
            Intent intent = new Intent(this, ItemListActivity.class);
            intent.putExtra("lang", mLang);
            startActivity(intent);
        }
    }

    /**
     * Shows a file attached to this content, downloading it first when no path is stored. The
     * downloaded_files table is created on first use, and a stored path for mContentId opens
     * directly. Otherwise FileDownload runs at once for net status 1, and for status 2 only when
     * ApplicationContext.isUseMobileData() is true. Status 2 without it and status 0 show
     * NetCheckDialog3, where onAgain retries and onSettings opens the Wi-Fi settings. Any other
     * status does nothing.
     */
    @Override
    public void saveOrShowFile(final String imgPath) {
        if (!DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).checkIfTableExist()) {
            DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).createDownloadedFilesTable();
        }
        String savedFilePath = DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).selectImgPathByContentId(mContentId);
        if (Toolkit.isNullOrEmpty(savedFilePath)) {
            int netStat = Conn.isOnline();
            if (netStat == 1) {
                new FileDownload(this, imgPath, mContentId).execute();
            } else if (netStat == 2) {
                if (ApplicationContext.isUseMobileData()) {
                    new FileDownload(this, imgPath, mContentId).execute();
                } else {
                    new NetCheckDialog3(this) {

                        @Override
                        public void onSettings() {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }

                        @Override
                        public void onAgain() {
                            new FileDownload(MyContentViewActivity.this, imgPath, mContentId).execute();
                        }
                    }.show();
                }
            } else if (netStat == 0) {
                new NetCheckDialog3(this) {
                    @Override
                    public void onSettings() {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }

                    @Override
                    public void onAgain() {
                        new FileDownload(MyContentViewActivity.this, imgPath, mContentId).execute();
                    }
                }.show();
            }
        } else {
            showFile(savedFilePath);
        }
    }

    /**
     * Opens the file in an external viewer: PDFs with a PDF reader, anything else as an image.
     */
    public void showFile(String strLocalPath) {
        // The suffix test is case-sensitive: only ".pdf" and ".PDF" count, so "a.Pdf" takes the
        // image branch. A PDF opens only if checkPdfReader finds a viewer; otherwise that method
        // shows its own dialog and nothing is started here.
        if (strLocalPath.endsWith(".pdf") || strLocalPath.endsWith(".PDF")) {
            if (checkPdfReader()) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + strLocalPath), "application/pdf");
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + strLocalPath), "image/*");
            startActivity(intent);
        }
    }

    /**
     * Returns true when some activity handles ACTION_VIEW for application/pdf. Otherwise it shows
     * a dialog whose positive button opens a store page for a PDF reader, and returns false at
     * once without waiting for the user.
     */
    public boolean checkPdfReader() {
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setType("application/pdf");
        if (!isAvailable(ApplicationContext.getAppContext(), target)) {
            String btnYes = getResources().getString(R.string.btn_yes);
            String btnCancel = getResources().getString(R.string.btn_cancel);
            String msg = getResources().getString(R.string.msg_app_not_found);
            ML_BaseDialog dialog = new ML_BaseDialog(this,"PDF", btnYes, btnCancel) {
                @Override
                public void onSend() {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setData(Uri.parse("market://details?id=com.adobe.reader"));
                    startActivity(install);
                }

                @Override
                public void onNegativeButtonClicked() {
                    dismiss();
                }
            };
            dialog.setQuestion(msg);
            dialog.show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, which
     * startActivity needs for an implicit intent, so a non-empty result means the intent can be
     * started.
     */
    public static boolean isAvailable(Context ctx, Intent intent) {
        final PackageManager mgr = ctx.getPackageManager();
        List<ResolveInfo> list =
                mgr.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }


    //Rendezések kezelése
    @Override
    public void createWithLinkOrderType(int content_ordering_id) {
        // Event list page: -1 picks a distance ordering, reusing a cached event list if one
        // exists, otherwise fetching the location first and asking for the permission if needed;
        // -2 is ignored; -3 reloads with that ordering; any other id reloads with the default
        // event ordering from getEsemenyekAlapRendezes.
        if (mContentId == MyApplicationContext.getEventListPageId(mLang)) {
            if (content_ordering_id == -1) {
                if (orderedEventListItems.get(GPS_ORDERING_ID) != null) {
                    contentOrderingId = GPS_ORDERING_ID;
                    refreshContent();
                } else if (orderedEventListItems.get(ORDERING_TO_PLACE) != null) {
                    contentOrderingId = ORDERING_TO_PLACE;
                    refreshContent();
                } else if (orderedEventListItems.get(ORDERING_TO_POSITION) != null) {
                    contentOrderingId = GPS_ORDERING_ID;
                    refreshContent();
                }else {
                    if (hasLocationPermission()) {
                        // MyMyLocation runs the Runnable once it has a location; the new ordering
                        // is applied only then.
                        new MyMyLocation(MyContentViewActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                contentOrderingId = GPS_ORDERING_ID;
                                refreshContent();

                            }
                        }, null, null);
                    } else {
                        // Kept for onRequestPermissionsResult, which fetches a location and runs
                        // it once the permission is granted.
                        locationRunnable = new Runnable() {
                            @Override
                            public void run() {
                                contentOrderingId = GPS_ORDERING_ID;
                                refreshContent();

                            }
                        };
                        requestLocationPermission();
                    }
                }
            } else if (content_ordering_id == -2) {
                // ignored on the event list page
            } else if (content_ordering_id == -3) {
                contentOrderingId = content_ordering_id;
                refreshContent();
            } else {
                contentOrderingId = MyApplicationContext.getEsemenyekAlapRendezes(mLang);
                refreshContent();
            }
        } else if (mContent.getId() == MyApplicationContext.getNationalValueListPage(mLang)) {
            if (content_ordering_id == -6) {
                contentOrderingId = content_ordering_id;
                refreshContent();
            } else if (content_ordering_id == -3) {
                contentOrderingId = -3;
                refreshContent();
            }
        } else {
            // Other pages: -1 reuses a cached distance list if one exists, otherwise sets GPS
            // ordering and reloads through showOnListPage after a location fix; -2 opens the
            // distance dialog; any other id is applied as given.
            if (content_ordering_id == -1) {
                if (orderedListItems.get(GPS_ORDERING_ID) != null) {
                    contentOrderingId = GPS_ORDERING_ID;
                    refreshContent();
                } else if (orderedListItems.get(ORDERING_TO_PLACE) != null) {
                    contentOrderingId = ORDERING_TO_PLACE;
                    refreshContent();
                } else if (orderedListItems.get(ORDERING_TO_POSITION) != null) {
                    contentOrderingId = ORDERING_TO_POSITION;
                    refreshContent();
                } else {
                    // The ordering is set before the location arrives, so showOnListPage, which
                    // refreshes this page when the id matches, loads it with GPS ordering.
                    contentOrderingId = GPS_ORDERING_ID;
                    if (hasLocationPermission()) {
                        new MyMyLocation(MyContentViewActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                showOnListPage(mContentId);
                            }
                        }, null, null);
                    } else {
                        locationRunnable = new Runnable() {
                            @Override
                            public void run() {
                                showOnListPage(mContentId);
                            }
                        };
                        requestLocationPermission();
                    }
                }
            } else if (content_ordering_id == -2) {
                contentPageDistanceDialog();
            } else {
                contentOrderingId = content_ordering_id;
                refreshContent();
            }
        }
    }

    /**
     * Dialog for finding places near the current item: four category checkboxes, a three-step
     * distance bar (10, 20 or 30) and OK, which opens the sight list ordered by ORDERING_TO_PLACE
     * around this page's sight or event.
     */
    public void contentPageDistanceDialog() {
        // Starts at 10 to match the bar's initial position 0.
        selectedDistance = 10;

        final Dialog dialog = new Dialog(MyContentViewActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.ml_dialog_contentpage_map);

        final MyCheckBox chbLatnivalok = (MyCheckBox) dialog.findViewById(R.id.cb_latnivalok);
        chbLatnivalok.setChecked(true);
        chbLatnivalok.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);

        final MyCheckBox chbEsemenyek = (MyCheckBox) dialog.findViewById(R.id.cb_esemenyek);
        chbEsemenyek.setChecked(true);
        chbEsemenyek.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);

        final MyCheckBox chbSzorakozas = (MyCheckBox) dialog.findViewById(R.id.cb_szorakozas);
        chbSzorakozas.setChecked(true);
        chbSzorakozas.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);

        final MyCheckBox chbSzallashelyek = (MyCheckBox) dialog.findViewById(R.id.cb_szallasok);
        chbSzallashelyek.setChecked(true);
        chbSzallashelyek.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);

        final MyCheckBox chbVendeglatohelyek = (MyCheckBox) dialog.findViewById(R.id.cb_vendeglatohelyek);
        chbVendeglatohelyek.setChecked(true);
        chbVendeglatohelyek.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);

        final TextView tv10 = (TextView) dialog.findViewById(R.id.tv10p);
        final TextView tv20 = (TextView) dialog.findViewById(R.id.tv20p);
        final TextView tv30 = (TextView) dialog.findViewById(R.id.tv30p);
        final ArrayList<TextView> tvList = new ArrayList<>();
        tvList.add(tv10);
        tvList.add(tv20);
        tvList.add(tv30);

        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar_2);
        // Max 2 gives three positions, 0 to 2, one per distance label.
        seekBar.setMax(2);
        seekBar.setProgress(0);

        tvList.get(0).setTextColor(getResources().getColor(R.color.ml_orange));


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Colours the label at the new position and resets the other two; the fixed 3
                // matches the three labels in tvList.
                tvList.get(progress).setTextColor(getResources().getColor(R.color.ml_orange));
                for (int i = 0; i < 3; i++) {
                    if (i != progress) {
                        tvList.get(i).setTextColor(getResources().getColor(R.color.dialog_text));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // selectedDistance is set when a drag ends or a label is tapped; progress is
                // mapped to kilometres as 0 -> 10, 1 -> 20, 2 -> 30.
                switch (seekBar.getProgress()) {
                    case 0:
                        selectedDistance = 10;
                        break;
                    case 1:
                        selectedDistance = 20;
                        break;
                    case 2:
                        selectedDistance = 30;
                        break;
                }
            }
        });


        for (int i = 0; i < tvList.size(); i++) {
            final int finali = i;
            tvList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setProgress from code calls onProgressChanged, so the labels recolour, but
                    // not onStopTrackingTouch, which is why selectedDistance is set here as well:
                    // label 2 gives (2 + 1) * 10 = 30.
                    seekBar.setProgress(finali);
                    selectedDistance = (finali + 1) * 10;
                }
            });
        }

        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The location starts with latitude and longitude 0 and is filled in only when the
                // sight or event below is found; in any other case the sight list is opened with 0, 0 as
                // coordinates.
                contentPageLocation = new Location("");
                // Only the sight page and the event page fill the location, each looked up in the
                // current language.
                if (mContentId == MyApplicationContext.getSightPage(mLang)) {
                    Sight sight = SightDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(mSightId, mLang);
                    if (sight != null) {
                        GpsCoordinates gps = new GpsCoordinates();

                        gps.setTitle(sight.getName());
                        gps.setDescription(sight.getShortDescription());
                        gps.setGpsLat(sight.getLatitude());
                        gps.setGpsLng(sight.getLongitude());
                        gps.setLang(mLang);
                        contentPageLocation.setLatitude(gps.getGpsLat());
                        contentPageLocation.setLongitude(gps.getGpsLng());

                    }
                } else if (mContentId == MyApplicationContext.getEventPageId(mLang)) {
                    Event event = EventDAO.getInstance(getActivity()).selectByEventInstanceIdAndLang(eventInstanceId, mLang);
                    if (event != null) {
                        GpsCoordinates gps = new GpsCoordinates();
                        gps.setTitle(event.getTitle());
                        gps.setDescription(event.getDescription());
                        gps.setGpsLat(event.getLatitude());
                        gps.setGpsLng(event.getLongitude());
                        gps.setLang(mLang);
                        contentPageLocation.setLatitude(gps.getGpsLat());
                        contentPageLocation.setLongitude(gps.getGpsLng());
                    }
                }

                ArrayList<Integer> checkedCategories = new ArrayList<>();


                // events are not added as a category here
                chbEsemenyek.isChecked();

                // Each ticked checkbox adds its fixed category id; the resulting list replaces
                // selectedCategoryIds and is sent to the sight list as selected_category_ids. With
                // all four unticked the list is empty.
                if (chbLatnivalok.isChecked()) {
                    checkedCategories.add(100);
                }
                if (chbSzallashelyek.isChecked()) {
                    checkedCategories.add(400);
                }
                if (chbSzorakozas.isChecked()) {
                    checkedCategories.add(300);
                }
                if (chbVendeglatohelyek.isChecked()) {
                    checkedCategories.add(200);
                }
                selectedCategoryIds = new ArrayList<>();
                selectedCategoryIds = checkedCategories;

                // The sight list opens through ApplicationContext.getContentViewActivityClass()
                // with ORDERING_TO_PLACE and the chosen distance; the place coordinates go as lat
                // and lng.
                Intent i = new Intent(MyContentViewActivity.this, ApplicationContext.getContentViewActivityClass());
                i.putExtra("selected_category_ids", selectedCategoryIds);
                i.putExtra("ContentID", MyApplicationContext.getSightListPage(mLang));
                i.putExtra("PageType", Enums.PageType.ptContent);
                i.putExtra("qrcode_navigated", false);
                i.putExtra("lat", contentPageLocation.getLatitude());
                i.putExtra("lng", contentPageLocation.getLongitude());
                i.putExtra("content_ordering_id", ORDERING_TO_PLACE);
                i.putExtra("selected_distance", selectedDistance);
                startActivity(i);
                dialog.dismiss();
            }
        });
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    //LOAD PAGES
    @Override
    public PageBase loadContentPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        // The load*Page methods below wrap the id of the item being shown in its page class;
        // loadContentData chooses among them by page id.
        return new MyCPContent(mContentId, mLang);
    }

    @Override
    public PageBase loadSightPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        return new CPSight(mSightId, mLang);
    }

    public PageBase loadNationalValuePage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        return new CPNationalValue(mNationalValueId, mLang);
    }

    public PageBase loadOfferPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        return new CPOffer(mOfferId, mLang);
    }

    public PageBase loadTourPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        return new CPTour(mTourId, mLang);
    }

    public PageBase loadGamePage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        GameDAO.getInstance(this).selectByIdAndLang(mGameId, mLang);
        return new CPGame(mGameId, mLang);
    }

    public PageBase loadAboutPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        return new CPAbout(mContentId, mLang);
    }

    public PageBase loadMediaOfferPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        return new CPContent(mContentId, mLang);
    }

    public PageBase loadTourItemPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        return new CPTourItem(mContentId, mLang, mTourItemId);
    }

    /**
     * Builds the to-do list page from the saved list named mItemListName. finalToDoList keeps only
     * the item ids, dropping the type part of each pair, and stays empty when no list has that
     * name, which myPostExecute treats as no result.
     */
    public PageBase loadToDoListPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        MyPreferences.getFavourites(this);
        finalToDoList = new ArrayList<>();

        // first list whose name matches the selected one
        ItemList myList = null;
        for (ItemList list : MyPreferences.getLists(this)) {
            // getName() of every saved list checked must be non-null, since equals is called on
            // it.
            if (list.getName().equals(mItemListName)) {
                myList = list;
                break;
            }
        }
        if (myList != null) {
            for (Pair<Integer, Integer> item : myList.getItems()) {
                finalToDoList.add(item.second);
            }
        }


        return new CPToDoList(mContentId, mLang, 0, myList);
    }

    /**
     * Chooses mPage for the current content. Content id 0 means the default project's start page
     * shown as a project list. Otherwise the content and its project are loaded, then special
     * pages are matched by id in a fixed order and the rest by content type.
     */
    @Override
    protected void loadContentData() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {

        Log.d("MyContentViewActivity", "loadContentData " + mContentId);
        PageFactory pageFactory = ApplicationContext.getPageFactory();
        // With no id, the start page of the default project is used; if that project is missing,
        // mContentId stays 0 and no content is loaded.
        if (mContentId == 0) {
            int defaultProjectId = ProjectDAO.getInstance(this).getDefaultProject();
            Project project = ProjectDAO.getInstance(this).selectByPriKey(defaultProjectId, mLang);
            mProject = project;
            if (project != null) {
                mContentId = project.getStart_page();
            }

            if (mContentId > 0) {
                mContent = ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);

            }
            // The project list page is built for the start page id, which is still 0 when no
            // project was found.
            mPage = pageFactory.createPage(Enums.PageType.ptProjectList, mContentId, mLang);
        } else {
            if (mContentId > 0) {
                mContent = ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);
                mProject = ProjectDAO.getInstance(this).selectByPriKey(mContent.getProjectId(), mLang);

                // A content belonging to a project in another language switches mLang to that
                // project's language, so every later lookup uses it.
                if (mProject != null && mProject.getLang() != mLang) {
                    mLang = mProject.getLang();
                }
            }
            // List pages of type 2 and 22 store their next-page ids in
            // ApplicationContext.parentNextPages once per content id; later visits find the entry
            // and skip the query.
            if (mContent.getType() == 2 || mContent.getType() == 22) {
                // checkIfListItemsHasGpsCoordinates is overridden near the end of this class to
                // return true.
                listItemsHasGpsCoordinates = checkIfListItemsHasGpsCoordinates(mContentId, mLang);
                if (ApplicationContext.parentNextPages.get(mContentId, null) == null) {
                    ArrayList<Integer> nextPages = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectNextPageIdsByContentId(mContentId, mLang);
                    ApplicationContext.parentNextPages.append(mContentId, nextPages);
                }
            }
            // Page ids are tested before content types, so a content whose id matches one of these
            // special pages never reaches the type branches below.
            if (mContent.getId() == MyApplicationContext.getSightPage(mLang)) {
                mPage = loadSightPage();
            } else if (mContent.getId() == MyApplicationContext.getTourPage(mLang)) {
                mPage = loadTourPage();
            } else if (mContent.getId() == MyApplicationContext.getGamePage(mLang)) {
                mPage = loadGamePage();
            } else if (mContent.getId() == MyApplicationContext.getSightListPage(mLang)) {
                mPage = loadSightListPage();

            } else if (mContent.getId() == MyApplicationContext.getNationalValueListPage(mLang)) {
                mPage = loadNationalValueListPage();
            } else if (mContent.getId() == MyApplicationContext.getOfferListPage(mLang)) {
                mPage = loadOfferListPage();

            } else if (mContent.getId() == MyApplicationContext.getOfferPage(mLang)) {
                mPage = loadOfferPage();

            } else if (mContent.getId() == MyApplicationContext.getToursListPage(mLang)) {
                mPage = loadTourListPage();
            } else if (mContent.getId() == MyApplicationContext.getGameListPage(mLang)) {
                mPage = loadGameListPage();

            } else if (mContent.getId() == MyApplicationContext.getNationalValuePage(mLang)) {
                mPage = loadNationalValuePage();

            } else if (mContent.getId() == MyApplicationContext.getTourItemsListPage(mLang)) {
                mPage = loadTourItemsListPage();

            } else if (mContent.getId() == MyApplicationContext.getTourItemPage(mLang)) {
                mPage = loadTourItemPage();

            } else if (mContent.getId() == MyApplicationContext.getToDoListPage(mLang)) {
                mPage = loadToDoListPage();

            } else if (mContent.getId() == MyApplicationContext.getAboutPage(mLang)) {
                mPage = loadAboutPage();

            } else if (mContent.getId() == MyApplicationContext.getMediaOfferPage(mLang)) {
                mPage = loadMediaOfferPage();

            } else if (mContent.getId() == MyApplicationContext.getEventPageId(mLang)) {
                // The event page itself is built from eventInstanceId.
                mPage = new CPNativeEvent(eventInstanceId, mContentId, mLang);

            } else if (mContent.getType() == 10) { //event
                int event_page = mProject.getEvent_page();
                int event_page_id = event_page == 0 ? mContentId : event_page;
                mPage = new CPNativeEvent(eventInstanceId, event_page_id, mLang);

            } else if (mContent.getType() == 11) {
                // eventListType selects the view: -1 the calendar, 0 and 7 the native event list,
                // 2 a day view, 1, 3 and 6 a CPEventList with different extra arguments, 4 a
                // single CPEvent; any other value falls back to a plain content page.
                if (eventListType == -1) {
                    mPage = new CPCalendar(mProject.getCalendar_page(), mLang, eventDay);
                } else if (eventListType == 0) {
                    mPage = loadEventListPage();
                } else if (eventListType == 2) {
                    mPage = loadDayEventPage();
                } else if (eventListType == 1) {
                    mPage = new CPEventList(mProject.getEvent_list_page(), mLang, eventListType);
                } else if (eventListType == 3) {
                    mPage = new CPEventList(mProject.getEvent_list_page(), mLang, eventListType, mContentId);
                } else if (eventListType == 4) {
                    int event_page = mProject.getEvent_page();
                    int event_page_id = event_page == 0 ? mContentId : event_page;
                    mPage = new CPEvent(eventInstanceId, event_page_id, mLang);
                } else if (eventListType == 6) {
                    mPage = new CPEventList(mProject.getEvent_list_page(), mLang, eventListType, eventDay);
                } else if (eventListType == 7) {
                    mPage = loadEventListPage();
                } else {
                    mPage = PageFactory.getInstance().createPage(Enums.PageType.ptContent, mContentId, mLang);
                }


            } else if (mContent.getType() == 24) {//pagetype walk
                mPage = PageFactory.getInstance().createPage(Enums.PageType.ptContent, mContentId, mLang);
                // Walk pages hand over to the GPX activity at once and close this one.
                walkPageHandler();

            } else if (mContent.getType() == 22) {
                if (mPageType == Enums.PageType.ptFavourite) {
                    mPage = loadFavouritePage();
                } else if (mPageType == Enums.PageType.ptLastSeen) {
                    mPage = loadLastSeenPage();
                } else {
                    mPage = loadDynamicListPage();
                }
            } else if (mContent.getType() == 2) {
                if (mPageType == Enums.PageType.ptFavourite) {
                    mPage = loadFavouritePage();
                } else if (mPageType == Enums.PageType.ptLastSeen) {
                    mPage = loadLastSeenPage();
                } else {
                    Log.d("MyContentViewActivity", "loadContentData -> loadListPage");
                    mPage = loadListPage();


                }
            } else if (mContent.getType() == 1) {
                mPage = loadContentPage();

            } else {
                mPage = pageFactory.createPage(mPageType, mContentId, mLang);
            }
        }
    }

	

	/**
	 * Favourite and last-seen pages both render their saved page ids with CPSightList under the
	 * current ordering.
	 */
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

	
	/**
	 * Builds the native event list. Ids come from one of three sources: every instance of the
	 * highlighted events, a sibling or child list passed by linkParent or linkChildren, or every
	 * event instance for the language, which is then filtered by distance, sorted by the current
	 * ordering, capped at LIMIT and cached. All three end with the same infinite-scroll script.
	 */
	public PageBase loadEventListPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException{
		
		boolean containsIdList=getIntent().getBooleanExtra("sibling", false);
		CPNativeEventList contentPage=null;
		
		// The highlighted list is neither filtered, sorted, capped nor cached.
		if (getIntent().getBooleanExtra("highlighted", false)){
			List<Event> evList=EventDAO.getInstance(getContext()).selectHighlightedEvents(mLang);
			finalEventList=new ArrayList<Integer>();
			if (evList!=null)
			for (Event event:evList){
				List<Integer> tmpList=EventInstanceDAO.getInstance(this).selectIdsByEventID(event.getEventId(), mLang);
				finalEventList.addAll(tmpList);
				
			}
			contentPage=new CPNativeEventList(mContentId, mLang, finalEventList, contentOrderingId);
			
		}else{
			getIntent().getLongExtra("eventFrom", 0);
			getIntent().getLongExtra("eventTo", 0);
		
		
			finalEventList=new ArrayList<Integer>();
			if (containsIdList){
				ArrayList<Integer> siblingIds=getIntent().getIntegerArrayListExtra("siblingIds");
				finalEventList=new ArrayList<Integer>();			
						
					// The passed list is used as it is, without capping or caching;
					// getIntegerArrayListExtra returns null for a missing extra, which
					// myPostExecute then treats as no result.
					finalEventList=siblingIds;
				
				
				contentPage=new CPNativeEventList(mContentId, mLang, finalEventList, contentOrderingId);
				
			}else{		
				
				// A cached list for this ordering skips the whole query, filter and sort.
				if (orderedEventListItems.get(contentOrderingId)!=null){
						
					finalEventList=orderedEventListItems.get(contentOrderingId);
			  }else{	
				
				finalEventList=NativeEventDAO.getInstance(this).selectAllToLang(mLang);
			
			
				// Distance filtering only runs with a positive selectedDistance. The radius is
				// compared in metres: 20 means 20000 m, so an event at 20500 m is dropped and one
				// at exactly 20000 m kept.
				if (selectedDistance>0){
					if (contentOrderingId==ORDERING_TO_PLACE){
						//select city location
							EventCity selectedCity=EventCityDAO.getInstance(this).selectByName(eventCityName);
							
							// The centre is the city named eventCityName; when no such city is
							// found the list stays unfiltered.
							if (selectedCity!=null){
								Location cityLocation=new Location("");
								cityLocation.setLatitude(selectedCity.getLatitude());
								cityLocation.setLongitude(selectedCity.getLongitude());
								ArrayList<Integer> eventsToRemove=new ArrayList<Integer>();
								// Each id is resolved to its instance and then to its event,
								// because only the event holds the coordinates.
								for (Integer id:finalEventList){
									EventInstance eventInstance=EventInstanceDAO.getInstance(this).getEventInstanceById(id);
									Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), mLang);
									Location eventLocation=new Location("");
									eventLocation.setLatitude(event.getLatitude());
									eventLocation.setLongitude(event.getLongitude());
									float _distance=cityLocation.distanceTo(eventLocation);
								
								
									if (_distance>selectedDistance*1000){
										eventsToRemove.add(eventInstance.getEventInstanceId());
									}
								}
								// Removal happens after the loop; removing inside the for-each
								// would throw ConcurrentModificationException.
								finalEventList.removeAll(eventsToRemove);
							}
						
					}else{
						//from my loc
						Location l=MyLocation.myLocation;
						
						// Without a device location nothing is filtered and a location_fail toast
						// is posted through runOnUiThread, since a Toast must be shown from the
						// main thread.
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
								this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(MyContentViewActivity.this,getString(R.string.location_fail), Toast.LENGTH_SHORT).show();
										
									}
								});
							}
					}
				}
				
				
				// The ids are resolved to instances once; the sorts below work on these.
				ArrayList<EventInstance> evList=new ArrayList<EventInstance>();
				for (int i=0;i<finalEventList.size(); i++){
					evList.add(EventInstanceDAO.getInstance(this).getEventInstanceById(finalEventList.get(i)));
				}
				
				// Ordering by distance from the device: the instances go into a HashMap keyed by
				// instance id, so a duplicated id appears only once, and are sorted by the
				// distance of their events from MyLocation.myLocation, which must be set.
				if (contentOrderingId==GPS_ORDERING_ID){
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
				    // The sorted keys replace the list's contents in place.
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
							// Ascending start time; Collections.sort is stable, so instances with
							// the same start keep their earlier order.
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
				        	
				            // Titles are compared ignoring case, so "abc" and "ABC" count as equal
				            // and keep the relative order they had in the HashMap's iteration.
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
					// Keeps the first LIMIT ids in the chosen order: 350 ids become the first 200,
					// and tooMuch is set.
					if (finalEventList.size()>LIMIT){
						ArrayList<Integer> finalEventListTmp=new ArrayList<Integer>();
						for (int i=0;i<LIMIT;i++){
							finalEventListTmp.add(finalEventList.get(i));
						}
						finalEventList=finalEventListTmp;							
						tooMuch=true;
					}
				}
				
				// Cached under the ordering used, with any distance filtering applied above
				// included.
				orderedEventListItems.put(contentOrderingId, finalEventList);
			}		
			
			// The page id here is the event list page for the language, not mContentId.
			contentPage=new CPNativeEventList(MyApplicationContext.getEventListPageId(mLang), mLang, finalEventList, contentOrderingId);
			
			// Only GPS ordering passes the device location to the page; every other ordering
			// passes null.
			if (contentOrderingId!=GPS_ORDERING_ID){
				contentPage.setLocation(null);
			}else{
					contentPage.setLocation(MyLocation.myLocation);
			}
			}
		
		
		}
		// Infinite-scroll script for the page: whenever the scroll top plus the window height
		// reaches the body height it calls LIST.collectItems(i), and insert(html) appends the
		// given markup to the ul element and advances i. The counter starts at 10 here.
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

	
	/**
	 * Builds the sight list for the current ordering, defaulting the ordering first. On a cache
	 * miss it starts from finalSightList or a search by categories, word and city, filters by
	 * distance, sorts by distance for GPS and ORDERING_TO_POSITION, caps at LIMIT and caches the
	 * result.
	 */
	@Override
	public PageBase loadSightListPage() {
		
		
		
		if (contentOrderingId==0){
			contentOrderingId=MyApplicationContext.getDefaultOrdering(mLang);
		}
		
		
		if (orderedSightListItems.get(contentOrderingId)!=null){
			
			finalSightList=orderedSightListItems.get(contentOrderingId);

		}else{
			
			List<Sight> sightList=null;
			// An already filled finalSightList, e.g. from an earlier load under another ordering,
			// is taken as the starting set with no new query.
			if (finalSightList==null || finalSightList.isEmpty()){
				// With a city name and a distance the city is not used as a name filter (empty
				// string) but serves below as the centre of the distance box. Without a distance
				// the search is limited to the city by name.
				if (!TextUtils.isEmpty(eventCityName) && selectedDistance>0){
					finalSightList=SightDAO.getInstance(MyContentViewActivity.this).selectSightIdsBySearchWordAndCity(selectedCategoryIds,mLang, searchWord,"");
				}else{
					finalSightList=SightDAO.getInstance(MyContentViewActivity.this).selectSightIdsBySearchWordAndCity(selectedCategoryIds,mLang, searchWord,eventCityName);
				}	
				sightList=SightDAO.getInstance(MyContentViewActivity.this).selectByIds(finalSightList, mLang);
			}
			
			if (selectedDistance>0){
				// For ORDERING_TO_PLACE the centre is the named city; failing that the selected
				// sight, then the selected event, from MyApplicationContext. If none of the three
				// exists nothing is filtered.
				if (contentOrderingId==ORDERING_TO_PLACE){
					//select city location
					EventCity selectedCity= SightCityDAO.getInstance(MyContentViewActivity.this).selectByName(eventCityName);				
					if (selectedCity!=null){
						Location cityLocation=new Location("");
						cityLocation.setLatitude(selectedCity.getLatitude());
						cityLocation.setLongitude(selectedCity.getLongitude());
						ArrayList<Integer> sightsToRemove=new ArrayList<Integer>();
						
						
						// sightList is indexed in step with finalSightList, so this relies on
						// selectByIds returning one Sight per id in the same order. sightList is
						// loaded here when the query above did not set it.
						if (sightList==null){
							sightList=SightDAO.getInstance(MyContentViewActivity.this).selectByIds(finalSightList, mLang);
						}
						for (int i=0;i<finalSightList.size(); i++){
							Sight sight=sightList.get(i);	
							//approximate bounding box in degrees around the city
							if (selectedDistance==30){
								
								// A sight is removed when its latitude or longitude lies outside
								// the square of the given half-width around the city, the same
								// offset on both axes; points exactly on the edge stay since the
								// tests are strict. Distances other than 10, 20 and 30 remove
								// nothing.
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
							// Exact distance in metres from the selected sight: with 10, every
							// sight more than 10000 m away is removed.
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
					
				}else if (contentOrderingId!=GPS_ORDERING_ID && contentOrderingId!=-3){					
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
			
			
			if (contentOrderingId==0){
				contentOrderingId=MyApplicationContext.getDefaultOrdering(mLang);
			}		
			// Sorted by distance from MyLocation.myLocation, which must be set. The HashMap is
			// keyed by sight id, so a duplicated id appears only once.
			if (contentOrderingId==GPS_ORDERING_ID || contentOrderingId==ORDERING_TO_POSITION){
				//from my loc	
			    HashMap<Integer, Sight> hashMap=new HashMap<Integer, Sight>();
			    for(int i=0 ;i<finalSightList.size(); i++){
			    	int _id=finalSightList.get(i);
			    	Sight sight=SightDAO.getInstance(this).selectByIdAndLang(_id, mLang);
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
			    // A new list is built rather than clearing the old one, so a list object cached
			    // under another ordering keeps its contents.
			    finalSightList=new ArrayList<Integer>();			    
			     
			    for(Iterator<Map.Entry<Integer,Sight>> it = list.iterator(); it.hasNext(); ) {
			        Map.Entry<Integer,Sight> entry = it.next();
			        finalSightList.add(entry.getKey());
			    }
			    
			}
			if (finalSightList!=null && !finalSightList.isEmpty()){				
				// Same LIMIT cap as the other loaders, also setting tooMuch.
				if (finalSightList.size()>LIMIT){
					ArrayList<Integer> finalSightListTmp=new ArrayList<Integer>();
					for (int i=0;i<LIMIT;i++){
						finalSightListTmp.add(finalSightList.get(i));
					}
						finalSightList=finalSightListTmp;							
						tooMuch=true;
				}
			}
			
			orderedSightListItems.put(contentOrderingId, finalSightList);
			
		}
		
		
		CPSightList contentPage=new CPSightList(mContentId, mLang, finalSightList, contentOrderingId);	
		
		// The three distance orderings pass the device location to the page; every other ordering
		// passes null.
		if (contentOrderingId==ORDERING_TO_POSITION || contentOrderingId==ORDERING_TO_PLACE || contentOrderingId==GPS_ORDERING_ID){
				contentPage.setLocation(MyLocation.myLocation);
		}else{
			contentPage.setLocation(null);
		}
		
		// Same infinite-scroll script as the event list, with the counter starting at 10.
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

	/**
	 * Builds the offer list. Every call queries all offer ids for the language again; there is no
	 * cache. -3 sorts by name, -4 by dateFrom, other orderings keep the query order, and the list
	 * is then capped at LIMIT.
	 */
	public PageBase loadOfferListPage(){
    	PageBase retval=null;
    	
    	// The cast requires selectAllIds to return an ArrayList.
    	finalOfferList = (ArrayList<Integer>) OfferDAO.getInstance(this).selectAllIds(mLang);
    	
		if (contentOrderingId == 0)
			contentOrderingId = MyApplicationContext.getDefaultOrdering(mLang);
    	
    	if(contentOrderingId == -3){
    		//A-Z ORDER
    		HashMap<Integer, Offer> offerMap = new HashMap<Integer, Offer>();
    		for(int i=0;i<finalOfferList.size();++i){
    			int id = finalOfferList.get(i);
    			Offer offer = OfferDAO.getInstance(this).selectByIdAndLang(id, mLang);
    			offerMap.put(id, offer);
    		}
    		// The entries are copied into a raw LinkedList, sorted, and their keys written back
    		// into finalOfferList in that order.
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
    		    Map.Entry<Integer, Offer> entry = it.next();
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
    				// The arguments are swapped, so the greatest dateFrom string comes first; the
    				// comparison is on strings and ignores case.
    				return (o2.getValue().getDateFrom()).compareToIgnoreCase(o1.getValue().getDateFrom());
    			}
    		});
    		finalOfferList.clear();
    		for (Iterator<Map.Entry<Integer, Offer>> it = list.iterator(); it.hasNext();) {
    		    Map.Entry<Integer, Offer> entry = it.next();
    		    finalOfferList.add(entry.getKey());
    		}
    	}
    	
    	if(finalOfferList != null && !finalOfferList.isEmpty() && finalOfferList.size() > LIMIT){
    		ArrayList<Integer> finalOfferListTMP = new ArrayList<Integer>();
    		
    		for(int n=0;n<LIMIT;++n){
    			finalOfferListTMP.add(finalOfferList.get(n));
    		}
    		
    		finalOfferList = finalOfferListTMP;
    		
			tooMuch = true;
    	}
    	
		retval=new CPOffers(mContentId, mLang, finalOfferList, this.contentOrderingId);
		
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

    
    /**
     * Builds the national value list from a search by categories, word and store name. It is
     * sorted by name whatever contentOrderingId is; the ordering id is only defaulted and passed
     * on to the page. The LIMIT cap then applies.
     */
    public PageBase loadNationalValueListPage(){
    	PageBase retval=null;
    	
    	finalNationalValueList = NationalValueDAO.getInstance(this).selectBySearchWordAndCity(selectedCategoryIds,mLang,searchWord,nationalValueStoreName);
    	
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
		    Map.Entry<Integer, NationalValue> entry = it.next();
		    finalNationalValueList.add(entry.getKey());
		}
		
    	if(finalNationalValueList != null && !finalNationalValueList.isEmpty() && finalNationalValueList.size() > LIMIT){
    		ArrayList<Integer> finalNationalValueListTMP = new ArrayList<Integer>();
    		
    		for(int n=0;n<LIMIT;++n){
    			finalNationalValueListTMP.add(finalNationalValueList.get(n));
    		}
    		
    		finalNationalValueList = finalNationalValueListTMP;
    		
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

    
    /**
     * Tour and game lists show every id for the language in query order, without sorting, capping
     * or caching.
     */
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

	
	/**
	 * Lists the items of mTourId, passing 0 as the ordering.
	 */
	public PageBase loadTourItemsListPage(){
    	PageBase retval=null;
    	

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

	/**
	 * The tours list page gets a CPTourList of all tours; every other plain list uses MyCPList
	 * with resultListItemIds, which may be null.
	 */
	@Override
	public PageBase loadListPage() throws Exceptions.PageTypeNotSupportedException,
			Exceptions.ContentTypeNotSupportedException {
		PageBase retval = null;
		if (mContentId == MyApplicationContext.getToursListPage(mLang)) {
			retval = new CPTourList(mContentId, mLang, TourDAO.getInstance(this).selectAllIds(mLang),0);
		} else {
			retval = new MyCPList(mContentId, mLang, resultListItemIds);
		}
		return retval;
	}

	
	/**
	 * Builds a dynamic list page. For the three distance orderings it collects GPS points, keys
	 * content ids by distance in a TreeMap so they come out nearest first, loads the contents and
	 * writes the distance into each item's start markup. Other orderings query contents by result
	 * ids, city, search word or page defaults. Each result is capped at LIMIT, its fav and rate
	 * buttons get ids, and it is cached by ordering.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public PageBase loadDynamicListPage() throws Exceptions.PageTypeNotSupportedException,
			Exceptions.ContentTypeNotSupportedException {
		this.finalList = new ArrayList<Content>();
		if (orderedListItems.get(contentOrderingId) != null) {
			finalList = orderedListItems.get(contentOrderingId);
		} else {
		
	    		if (contentOrderingId == ORDERING_TO_POSITION || contentOrderingId == ORDERING_TO_PLACE || contentOrderingId == GPS_ORDERING_ID){
	    			// TreeMap keys are distances, so two points at the same distance would
	    			// overwrite each other; the loop below moves the later one to a free key.
	    			TreeMap<Float, Integer> listDistanceId = new TreeMap<Float, Integer>();
	    			List<GpsCoordinates> gpsList = new ArrayList<GpsCoordinates>();
	    			List<Integer> listIds = null;
					// A search word narrows the candidate ids; without one the points come from a
					// distance query.
					if (!Toolkit.isNullOrEmpty(searchWord)) {
						listIds = MyContentDAO.getInstance(ApplicationContext.getAppContext()).selectListItemIdsBySearchWord(selectedCategoryIds, mLang, searchWord, this.mContentId, contentOrderingId);
					}
	    			
					// GPS ordering takes its ids from the list cached under the page's default
					// ordering, replacing any search result above; that list must already be in
					// the cache.
					if(contentOrderingId == GPS_ORDERING_ID){
						ArrayList<Content> contList = orderedListItems.get(ContentDAO.getInstance(ApplicationContext.getAppContext()).selectDefaultOrdering(mContentId,mLang));
						listIds = new ArrayList<Integer>();
						for(Content cont : contList){
							listIds.add(cont.getId());
						}
					}
					
	    			// With no ids, points within selectedDistance of the place (ORDERING_TO_PLACE)
	    			// or of the device are queried; a null centre gives an empty list.
	    			if (listIds == null) {
	    				Location loc = new Location("");
	    				if(contentOrderingId == ORDERING_TO_PLACE)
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
	    					// Chunks cover [i, to): with 2000 ids the three calls get indexes
	    					// 0-997, 998-1995 and 1996-1999, that is 998, 998 and 4 ids, so no
	    					// call receives 999 or more.
	    					int i=0, to=998;
	    					List<Integer> tmpList = null;
	    					gpsList = new ArrayList<GpsCoordinates>();
	    					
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
	    					// GPS and ORDERING_TO_POSITION measure from the device location,
	    					// ORDERING_TO_PLACE from contentPageLocation.
	    					if(contentOrderingId == GPS_ORDERING_ID || contentOrderingId == ORDERING_TO_POSITION)
	    						distance = MyMyLocation.myLocation.distanceTo(tmpLoc);
	    					else
	    						distance = contentPageLocation.distanceTo(tmpLoc);
	    					
	    					// GPS ordering keeps every point; the others keep points up to
	    					// selectedDistance kilometres, so 10 allows 10000 m.
	    					if(contentOrderingId == GPS_ORDERING_ID || selectedDistance*1000 >= distance){
	    						// keep equal distances apart as distinct keys
	    						while (listDistanceId.get(distance) != null) {
	    							// Keys are float metres and are also printed later, so two
	    							// items at 1500.0 m become 1500.0 and 1501.0, a third 1502.0,
	    							// and each still shows as "1.5 km".
	    							distance += 1;
	    						}
	
	    						listDistanceId.put(distance, tmpGpsCoordinates.getContentId());
	    					}
	    				}
	    			}
	
	
	
	    			ArrayList<Integer> contentIdList = new ArrayList<Integer>();
	    			// TreeMap values iterate in ascending key order, so contentIdList is nearest
	    			// first.
	    			for (Integer l : listDistanceId.values()) {
	    				contentIdList.add(l.intValue());
	    			}
					
					List<Content> tmpContList;
					
					// query in chunks of 998 ids
					if(contentIdList.size() >= 999){
    					int i=0, to=998;
    					tmpContList = new ArrayList<Content>();
    					ArrayList<Integer> tmpList = null;
    					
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

	    			// Walks the map in distance order and takes the matching loaded content for
	    			// each id, so finalList keeps the nearest-first order whatever order the DAO
	    			// returned.
	    			Iterator<Map.Entry<Float, Integer>> it = listDistanceId.entrySet().iterator();
	    			while (it.hasNext()) {
	    				Map.Entry pair = (Map.Entry)it.next();
	    				Integer cId = (Integer)pair.getValue();
	    				Float distance = (Float)pair.getKey();
	
	    				for (int i = 0; i < tmpContList.size(); i++) {
	    					Content tmpC = tmpContList.get(i);

	    					if (cId == tmpC.getId()) {
	    						String tmpStart = tmpC.getContent_start();
	    						String dist = "";
	    						// 1500 m prints as "1.5 km" and 850.7 m as "850 m", since the cast
	    						// truncates; the decimal separator follows the default locale.
	    						if(distance/1000 >= 1)	{
    								dist = String.format("%.1f", distance/1000) + " km";
    							} else {
    								dist = (int)distance.floatValue() + " m";
    							}
	    						if (tmpStart != null) {
	    							// The @DISTANCE@ placeholder in the item markup receives the
	    							// text, and the class distance_hide is renamed to distance.
	    							tmpC.setContent_start(tmpStart.replace("@DISTANCE@", (dist)));
	    							tmpC.setContent_start(tmpC.getContent_start().replace("distance_hide","distance"));
	    						}
	    						finalList.add(tmpC);
	    						break;
	    					}
	    				}
	    			}
	    			// For the two place-based orderings the shown order is kept in
	    			// resultListItemIds; a later uncached load under another non-distance ordering
	    			// then takes the simple branch with these ids first.
	    			if(contentOrderingId == ORDERING_TO_POSITION || contentOrderingId == ORDERING_TO_PLACE){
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
						// A city id is used only when there are no result ids; a search word then
						// narrows the city's items.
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
						// Search word without a city.
						finalList = MyContentDAO
								.getInstance(ApplicationContext.getAppContext())
								.selectListItemsBySearchWord(selectedCategoryIds, mLang,
										searchWord, mContentId, contentOrderingId);
					} else {
						// With no filter at all, the ordering and categories fall back to the page
						// defaults stored in the database; both are written to the fields, so
						// later loads reuse them.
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
	    		
	    		// Cap at LIMIT, as in the other loaders, setting tooMuch.
	    		if(finalList != null && !finalList.isEmpty() && finalList.size() > LIMIT){
		    		ArrayList<Content> finalListTMP = new ArrayList<Content>();
		    		
		    		for(int n=0;n<LIMIT;++n){
		    			finalListTMP.add(finalList.get(n));
		    		}
		    		
		    		finalList = finalListTMP;
		    		
					tooMuch = true;
		    	}
	    		
	    		if(finalList != null){
		    		for(int i=0;i<finalList.size();++i){
		    			Content content = finalList.get(i);
		    			String start = content.getContent_start();
		    			// Adds id attributes to the favourite and rating buttons so the
		    			// javaScriptListPage* helpers can find them: content 42 gets id="42fav"
		    			// and id="42rate". The match is on the start of the class value, so a
		    			// class already ending in _aktiv gets the id as well.
		    			if(start != null)
		    				start = start.replace("class=\"kedvencek-gomb", "id=\"" + content.getId() + "fav\" class=\"kedvencek-gomb").replace("class=\"ertekeles-gomb", "id=\"" + content.getId() + "rate\" class=\"ertekeles-gomb");
		    			
		    			content.setContent_start(start);
		    		}
	    		}

			// Cached for every ordering, simple branch included, so loadJavaScript and the map
			// handlers find the shown items.
			orderedListItems.put(contentOrderingId, finalList);
		}

		PageBase retval = new MyCPDynamicList(mContentId, mLang, finalList,
				contentOrderingId);

		// Same scroll script as the other lists, but the counter starts at 0.
		retval.setContentPart(
						Enums.PagePartName.ptnScript,
						new String(
								"var i = 0; \n"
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

 	
	/**
	 * Opens the Leaflet map of the project's categories with has_cats and cat_handler set, started
	 * behind doWithNetOnly.
	 */
	@Override
	public void createWithLeafletMap(final ArrayList<Integer> ids){
		MyApplicationContext.doWithNetOnly(this, new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(MyContentViewActivity.this,
						MyLeafletMapActivity.class);
				intent.putExtra("proj", mProject.getId());
				intent.putExtra("lang", mLang);
				intent.putExtra("has_cats", true);
				intent.putExtra("cat_handler", true);
				intent.putExtra("map_type", MyLeafletMapActivity.MapType.CATEGORIES);
				MyContentViewActivity.this.startActivity(intent);
			}
		}, "");
	}

	 
	@Override
	public void showOnMapHandler(Content pageContent) {
		// Content pages of type 1 go to contentPageMapHandler and add no ids, so nothing more
		// happens here. List pages (2 and 22) send every item cached under the current ordering;
		// any other content sends only itself with single set. The map opens only when at least
		// one id was collected.
		ArrayList<Integer> ids = new ArrayList<Integer>();
		final Intent intent = new Intent(MyContentViewActivity.this,
				MyLeafletMapActivity.class);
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

		if (ids.size() > 0) {
			Log.d("MyContentViewActivity", "showOnMapHandler ids size: "
					+ ids.size());
			intent.putExtra("ids", ids);
			intent.putExtra("proj", mProject.getId());
			intent.putExtra("lang", mLang);
			intent.putExtra("map_type", MyLeafletMapActivity.MapType.LIST);
			MyApplicationContext.doWithNetOnly(this, new Runnable() {
				@Override
				public void run() {
					MyContentViewActivity.this.startActivity(intent);
				}
			}, "");
		}
	}


	/**
	 * Shows every category in a multi-choice dialog with icons and applies the new choice when OK
	 * is pressed.
	 */
	@Override
	public void categoryHandler() {
		ArrayList<ContentCategory> categoryList = ContentCategoryDAO.getInstance(ApplicationContext.getAppContext())
				.selectCategoriesByGroups(mLang, null);

		// Every row starts as true in this array; the adapter also receives the current
		// selectedCategoryIds.
		boolean[] selectedCategories = new boolean[categoryList.size()];
		for(int i =0; i < categoryList.size(); i++) {
			selectedCategories[i] = true;
		}

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ml_dialog_listview);

		TextView titleLbl = (TextView) dialog.findViewById(R.id.title_lbl);
		titleLbl.setText(getResources().getString(R.string.dialog_title_categories));
		ListView listView = (ListView) dialog.findViewById(R.id.list_view);

		//ikonok összeállítása
		Hashtable<Integer, String> iconUrls = new Hashtable<Integer, String>();
		ArrayList<Integer> categoryIds = new ArrayList<>();
		for(int i=0; i<categoryList.size(); i++){
			int id = categoryList.get(i).getId();
			categoryIds.add(id);
			// Only categories with a stored icon path get an entry; Hashtable rejects null values,
			// so null or empty paths are skipped rather than stored.
			String path = FileDAO.getInstance(ApplicationContext.getAppContext()).selectPathByContentCategoryId(id, mLang);
			if(!Toolkit.isNullOrEmpty(path)){
				iconUrls.put(id, path);
			}
		}
		final MyMultiChoiceAdapter myAdapter = new MyMultiChoiceAdapter(ApplicationContext.getAppContext(), categoryList,
				selectedCategories, 0, this.selectedCategoryIds, iconUrls);
		listView.setAdapter(myAdapter);


		Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});


		Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
		okBtn.setText(R.string.btn_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedCategoryIds = myAdapter.getSelectedCategories();

				// Under GPS ordering the list is rebuilt around a fresh location through
				// showOnListPage; oldSelectedCategoryIds is not updated in this branch.
				if (contentOrderingId == GPS_ORDERING_ID) {
					if (hasLocationPermission()) {
						new MyMyLocation(MyContentViewActivity.this, new Runnable() {
							@Override
							public void run() {
								showOnListPage(mContentId);
							}
						}, null, null);
					} else {
						locationRunnable = new Runnable() {
							@Override
							public void run() {
								showOnListPage(mContentId);
							}
						};
						requestLocationPermission();
					}
				} else {
					// The two containsAll checks compare the selections as sets: [1, 2] against
					// [2, 1] counts as unchanged and does not refresh, [1, 2] against [1] does.
					// mPageType is reset to ptContent so a favourite or last-seen view reloads as
					// the normal list.
					if (!oldSelectedCategoryIds.containsAll(selectedCategoryIds)
							|| !selectedCategoryIds.containsAll(oldSelectedCategoryIds)) {
						// szűrési jellemző változott
						mPageType = Enums.PageType.ptContent;
						refreshContent();
					}
					// Copying the values makes the next comparison independent of the list object
					// the adapter returned.
					oldSelectedCategoryIds.clear();
					for (int i = 0; i < selectedCategoryIds.size(); i++) {
						oldSelectedCategoryIds.add(selectedCategoryIds.get(i));
					}
				}
				dialog.dismiss();
			}
		});

		dialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}


	@Override
	public void showOnListPage(int id) {
        // Sets the static MyCPList.locationReady flag when a MyCPList is shown. For another
        // content id a new instance opens with GPS ordering and the current distance, categories
        // and result ids; for this page the content is just refreshed.
        if (mPage instanceof MyCPList)
            MyCPList.locationReady = true;
        if(mContentId != id) {
            Intent contentIntent = new Intent(MyContentViewActivity.this, MyContentViewActivity.class);
            contentIntent.putExtra("category_group", categoryGroup);
            contentIntent.putExtra("ContentID", id);
            contentIntent.putExtra("qrcode_navigated", false);
            contentIntent.putExtra("content_ordering_id", GPS_ORDERING_ID);
            contentIntent.putExtra("selected_distance", selectedDistance);
            if(selectedCategoryIds != null) {
                contentIntent.putIntegerArrayListExtra("selected_category_ids", selectedCategoryIds);
            }
            if(resultListItemIds != null) {
                contentIntent.putIntegerArrayListExtra("result_ids", resultListItemIds);
            }
            startActivity(contentIntent);
        }
        else{
            refreshContent();
        }
	}


	public ArrayList<Integer> getResultListItemIds() {
		return resultListItemIds;
	}


	private void recommendApp() {
		SendMessage.sendOther(this, getString(R.string.thanks_for_sharing));
	}


	private void showSendMessageDialog() {
		String message = "";
		// The share text depends on the page; pages other than these four send an empty text
		// through SendMessage.sendOther.
		if(mContent.getId() == MyApplicationContext.getNationalValuePage(mLang)) {
			message = getMessageFromNationalValue();
		}
		else if(mContent.getId() == MyApplicationContext.getSightPage(mLang)) {
			message = getMessageFromSight();
		}
		else if(mContent.getId() == MyApplicationContext.getEventPageId(mLang)) {
			message = getMessageFromEvent();
		}
		else if(mContent.getId() == MyApplicationContext.getOfferPage(mLang)) {
			message = getMessageFromOffer();
		}
		SendMessage.sendOther(this, message);

	}

	/**
	 * Share text: name, address with city and coordinates, the blocks separated by blank lines,
	 * followed by share_message. A missing sight leaves only share_message.
	 */
	private String getMessageFromSight() {
		String message = "";
		Sight sight = SightDAO.getInstance(this).selectByIdAndLang(mSightId, mLang);
		if(sight != null) {
			String name = sight.getName();
			String address = getString(R.string.address) + " " + sight.getCity() + ", "+ sight.getAddress();
			String coord = getString(R.string.gps) + " " + sight.getLatitude() + ", " +sight.getLongitude();
			List<String> phones = sight.getPhones();
			List<String> emails = sight.getEmails();


			if(!Toolkit.isNullOrEmpty(name)) message += name + "\n\n";
			if(!Toolkit.isNullOrEmpty(address)) message += address + "\n\n";
			message += coord+"\n";

		}
		message += getString(R.string.share_message);

		return message;
	}

	private String getMessageFromEvent() {
		String message = "";

		EventInstance instance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
		// The instance's string event id is parsed for both the event and its params.
		Event e = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(instance.getEventId()), mLang);
		EventParams params =EventParamsDAO.getInstance(this).selectByEventId(Integer.parseInt(instance.getEventId()));

		String name = e.getTitle();
		String address = params.getAddress();
		String url = params.getHomepageUrl();
		String city = params.getCity();
		List<String> phones = params.getPhones();
		List<String> emails = params.getEmails();

		if(!Toolkit.isNullOrEmpty(name)) message += name + "\n\n";
		// The address is written only when one exists, with the city in front when there is one,
		// giving "<address label> City, Street 1".
		if(!Toolkit.isNullOrEmpty(address)) {
			message += getString(R.string.address)+" ";
			if(!Toolkit.isNullOrEmpty(city)) message += city+", ";
			message += address + "\n\n";
		}



		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		Date startDate = new Date(instance.getStart());
		Date endDate = new Date(instance.getEnd());
		startCal.setTime(startDate);
		endCal.setTime(endDate);

		// Same day means equal year, month and day in the default time zone.
		boolean sameDay = startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR) &&
				startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH) &&
				startCal.get(Calendar.DATE) == endCal.get(Calendar.DATE);

		String end = "";
		String start = "";
		// Same day: the end keeps only its time, and 00:00 is dropped from both ends, so 10:00 to
		// 12:00 gives "D 10:00 - 12:00" with D the formatted day, and 00:00 to 00:00 gives just
		// "D". Different days give "D1 - D2" without times.
		if(sameDay) {
			StringTokenizer st = new StringTokenizer(sdfWithHour.format(endDate), " ");
			st.nextToken();
			end = st.nextToken();
			end = end.replace("00:00", "");
			start = sdfWithHour.format(startDate).replace(" 00:00","");
			if(end.length() > 0) end = " - "+end;
		}
		else {
			start = sdf.format(startDate);
			end = " - "+sdf.format(endDate);
		}


		message += start + end + "\n\n";

		// The coordinates come from the event, followed by the homepage URL if any and then
		// share_message.
		String coord = getString(R.string.gps) + " " + e.getLatitude() + ", " +e.getLongitude()+"\n";
		message += coord;
		if(!Toolkit.isNullOrEmpty(url)) message += url+"\n\n";
		message += getString(R.string.share_message);
		return message;
	}

	/**
	 * National value text: name and getDatabase() on their own lines, then share_message.
	 */
	private String getMessageFromNationalValue() {
		String message = "";
		NationalValue nationalValue = NationalValueDAO.getInstance(this).selectByIdAndLang(mNationalValueId, mLang);
		if(nationalValue != null) {
			String name = nationalValue.getName()+"\n";
			String desc = nationalValue.getDatabase()+"\n";
			message += name;
			message += desc;
		}
		message += getString(R.string.share_message);
		return message;
	}

	/**
	 * Offer text: the name followed by three line breaks, then share_message.
	 */
	private String getMessageFromOffer() {
		String message = "";
		Offer offer = OfferDAO.getInstance(this).selectByIdAndLang(mOfferId, mLang);
		if(offer != null) {
			String name = offer.getName()+"\n\n";
			message += name + "\n";
		}
		message += getString(R.string.share_message);
		return message;
	}


	/**
	 * Fills the email_subject format with the page's title meta value in the current language.
	 */
	private String getEmailSubject() {
		ContentMetaDAO dao = ContentMetaDAO.getInstance(ApplicationContext.getAppContext());
		String name = dao.getValueByContentIdAndKey(mContentId, "title", mLang);
		return String.format(getResources().getString(R.string.email_subject), name);
	}

	private String getEmailMessageFromSight() {
		String ret = "";
		Sight sight = SightDAO.getInstance(this).selectByIdAndLang(mSightId, mLang);
		if(sight != null) {
			String catName = "";
			String name = sight.getName();
			String address = sight.getAddress();
			List<String> phones = sight.getPhones();
			List<String> emails = sight.getEmails();

			// 2. megnevezés
			switch(sight.getCategories().get(0)) {
				case 100:
					catName = getResources().getString(R.string.email_cg_latnivalot);
					break;
				case 4:
					catName = getResources().getString(R.string.email_cg_esemenyt);
					break;
				case 400:
					catName = getResources().getString(R.string.email_cg_szallashelyet);
					break;
				case 200:
					catName = getResources().getString(R.string.email_cg_vendeglatohelyet);
					break;
				case 300:
					catName = getResources().getString(R.string.email_cg_szorakozast);
					break;
			}
			// The first category id picks one of the email_cg_* phrases for email_content_start;
			// an id outside the switch leaves the phrase empty. The body is HTML with <b> labels
			// and <br /> breaks.
			ret = String.format(getResources().getString(R.string.email_content_start)+"<br /><br />", catName);

			if (!Toolkit.isNullOrEmpty(name)) {
				ret += "<b>"+ getResources().getString(R.string.email_megnevezes)+"</b> "+name+"<br /><br />";
			}

			// 1. kategória forditás ID alapján
			SightCategory poi = SightCategoryDAO.getInstance(this).selectByIdAndLang(sight.getCategories().get(1), mLang);
			// The second category id is looked up as a SightCategory, so the sight needs at least
			// two categories.
			ret += "<b>"+getResources().getString(R.string.email_kategoria)+"</b> "+poi.getName() + "<br /><br />";

			if(!Toolkit.isNullOrEmpty(address)) {
				ret += "<b>"+getResources().getString(R.string.email_cim)+"</b> "+address+"<br /><br />";
			}


			if (phones.size() > 0) {
				for (String phone : phones) {
					if(!Toolkit.isNullOrEmpty(phone)) ret += "<b>"+getResources().getString(R.string.email_tel)+"</b> "+phone + "<br /><br />";;
				}
			}


			for (String email : emails) {
				if(!Toolkit.isNullOrEmpty(email)) {
					ret += "<b>"+getResources().getString(R.string.email_email)+"</b> "+email + "<br /><br />";
				}
			}


			ret += (getResources().getString(R.string.email_content_end) + "<br />");
			String link = getResources().getString(R.string.email_link);
			ret += "<a href='" + link + "'>" + link + "</a>";
		}

		return ret;
	}

	private String getEmailMessageFromEvent() {

		String ret = "";

		EventInstance eventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
		Event e = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), mLang);
		EventParams params =EventParamsDAO.getInstance(this).selectByEventId(Integer.parseInt(eventInstance.getEventId()));

		String name = e.getTitle();
		String address = params.getAddress();
		String city = params.getCity();
		String url = params.getHomepageUrl();
		ArrayList<String> phones = params.getPhones();
		ArrayList<String> emails = params.getEmails();

		// Event emails always use the email_cg_esemenyt phrase and list name, address,
		// coordinates, the date in the same format as the share text, phones, emails, homepage and
		// a block of fixed links.
		String catName = getResources().getString(R.string.email_cg_esemenyt);
		String ret1 = String.format(getResources().getString(R.string.email_content_start)+"<br /><br />", catName);

		if (!Toolkit.isNullOrEmpty(name)) {
			ret1 += "<b>"+ getResources().getString(R.string.email_megnevezes)+"</b> "+name+"<br /><br />";
		}

		if(!Toolkit.isNullOrEmpty(address)) {
			ret1 += "<b>"+getResources().getString(R.string.email_cim)+"</b> ";
			if(!Toolkit.isNullOrEmpty(city)) ret1 += city+", ";
			ret1 += address+"<br /><br />";
		}

		ret1 += "<b>"+getString(R.string.gps)+"</b> " +e.getLatitude() + ", " +e.getLongitude()+"<br /><br />";


		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		Date startDate = new Date(eventInstance.getStart());
		Date endDate = new Date(eventInstance.getEnd());
		startCal.setTime(startDate);
		endCal.setTime(endDate);

		boolean sameDay = startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR) &&
				startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH) &&
				startCal.get(Calendar.DATE) == endCal.get(Calendar.DATE);

		String end = "";
		String start = "";
		if(sameDay) {
			StringTokenizer st = new StringTokenizer(sdfWithHour.format(endDate), " ");
			st.nextToken();
			end = st.nextToken();
			end = end.replace("00:00", "");
			start = sdfWithHour.format(startDate).replace(" 00:00","");
			if(end.length() > 0) end = " - "+end;
		}
		else {
			start = sdf.format(startDate);
			end = " - "+sdf.format(endDate);
		}


		ret1 +="<b>"+getString(R.string.email_date)+"</b>: "+ start + end + "<br><br>";



		if (phones.size() > 0) {
			ret1 += "<b>"+getResources().getString(R.string.email_tel)+"</b> ";
		}
		for (String phone : phones) {
			if(!Toolkit.isNullOrEmpty(phone)) ret1 += phone+"<br>";;
		}
		ret1 += "<br />";

		if(emails.size() > 0) {
			ret1 += "<b>"+getResources().getString(R.string.email_email)+"</b> ";
		}
		for (String email : emails) {
			if(!Toolkit.isNullOrEmpty(email)) {
				ret1 += email+"<br>";
			}
		}

		ret1 += "<br />";
		if(!Toolkit.isNullOrEmpty(url)) {
			ret1 += "<b>"+getResources().getString(R.string.email_web)+"</b> "+url+"<br /><br />";
		}
		String eventUrl = "http://events.example/program/view?id="+e.getEventId();
		ret1+=getString(R.string.email_event_page)+"<a href='"+eventUrl+"'>"+eventUrl+"</a><br /><br />";
		ret1+=getString(R.string.email_events_api_info)+" <a href='www.eventguide.example'>www.eventguide.example</a><br /><br />";
		ret1+=getString(R.string.email_rss)+"<a href='http://api.events.example/rss'>http://api.events.example/rss</a><br /><br />";
		ret1+=(getResources().getString(R.string.email_content_end)+"<br />");
		String link = getResources().getString(R.string.email_link);
		ret1+="<a href='" + link + "'>" + link + "</a>";
		ret += ret1;
		return ret;
	}

	/***** MAP **************************************/
	@Override
	public void showOnMap(final int coordId) {
		// Lets the user choose between showing a coordinate on the Leaflet map and planning a
		// route to it. Two MyCheckBox views act as radio buttons: tags 1 and 2 identify the
		// choice, and a click checks the clicked box and unchecks the other.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_contentpagemap);

		final MyCheckBox rb_map = (MyCheckBox) dialog.findViewById(R.id.rb_map);
		final MyCheckBox rb_route = (MyCheckBox) dialog.findViewById(R.id.rb_route);
		rb_map.setTag(1);
		rb_route.setTag(2);
		final ArrayList<MyCheckBox> radioButtons = new ArrayList<MyCheckBox>();
		radioButtons.add(rb_map);
		radioButtons.add(rb_route);

		for(final MyCheckBox radioButton : radioButtons) {
			radioButton.setDrawable(R.drawable.radio_btn_checked, R.drawable.radio_btn_unchecked);
			radioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					for(MyCheckBox b : radioButtons) {
						if(b == v) {
							b.setChecked(true);
						}
						else {
							b.setChecked(false);
						}
					}
				}
			});
		}

		// The map option starts checked.
		radioButtons.get(0).setChecked(true);


		Button ok_btn = (Button) dialog.findViewById(R.id.btn_ok);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// selectedType stays 0 if no box is checked; the switch then does nothing and the
				// dialog just closes.
				int selectedType = 0;
				for(MyCheckBox b : radioButtons) {
					if(b.isChecked()) {
						selectedType = (int)b.getTag();
						break;
					}
				}
				switch(selectedType) {
					case 1:
						final Intent intent = new Intent(MyContentViewActivity.this, MyLeafletMapActivity.class);
						intent.putExtra("proj", mProject.getId());
						intent.putExtra("lang", mLang);
						intent.putExtra("map_type", MyLeafletMapActivity.MapType.GPS_COORDINATE);
						intent.putExtra("coord_id", coordId);
						MyApplicationContext.doWithNetOnly(MyContentViewActivity.this, new Runnable() {
							@Override
							public void run() {
								MyContentViewActivity.this.startActivity(intent);
							}
						}, "");
						break;
					case 2:
						MyContentViewActivity.this.showOnRoutePlannerToCoordinates(coordId);
						break;
				}
				dialog.dismiss();
			}
		});

		Button cancel_btn = (Button) dialog.findViewById(R.id.btn_cancel);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

    
	/**
	 * Opens a route in an external maps app from the device location to this page's event (type
	 * 10) or to the GPS coordinate coordId. With the location permission the route is built after
	 * MyMyLocation reports a location; without it the same steps are stored in locationRunnable
	 * and the permission is requested.
	 */
	@Override
	public void showOnRoutePlannerToCoordinates(final int coordId) {
		   Log.d("MyContentViewActivity", "open on google maps");
		   
		   if (hasLocationPermission()) {
			   new MyMyLocation(this, new Runnable() {
					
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
				       
				        // The route URL carries start and destination as saddr and daddr
				        // latitude,longitude pairs. It is started from the application context,
				        // which needs FLAG_ACTIVITY_NEW_TASK because that context is not an
				        // activity.
				        intent.setData(Uri.parse("http://maps.google.com/maps?saddr="+MyLocation.myLocation.getLatitude()+","+MyLocation.myLocation.getLongitude()+"&daddr="+gpsCoordinate.getGpsLat()+","+gpsCoordinate.getGpsLng()));
				        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        ApplicationContext.getAppContext().startActivity(intent);
					}
				},null,null);
		   }
		   else{
				   
				   // Without location permission the route is stored here and permission is
				   // requested; it runs once the permission is granted.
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
				   requestLocationPermission();
					
		   }
			      
	}

	/**
	 * Opens the Leaflet map for the item of this page: the event on the event page, the sight or
	 * offer on their pages, and the content itself otherwise. If the event, sight or offer is not
	 * found, no map_type is set and the map still opens.
	 */
	public void contentPageMapHandler() {
		final Intent intent = new Intent(this, MyLeafletMapActivity.class);
		intent.putExtra("proj", mProject.getId());
		intent.putExtra("lang", mLang);
        ArrayList<Integer> ids = new ArrayList<Integer>();
        if (mContentId == MyApplicationContext.getEventPageId(mLang)) {
        	EventInstance eventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
        	Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()),mLang);
        	if (event != null) {
        		intent.putExtra("map_type", MyLeafletMapActivity.MapType.EVENT);
        		intent.putExtra("eventId",event.getEventId());
        		intent.putExtra("event_instance_id", eventInstanceId);
			}
		}else if (mContentId == MyApplicationContext.getSightPage(mLang)) {
			Sight sight = SightDAO.getInstance(this).selectByIdAndLang(mSightId, mLang);
			if (sight != null) {
				intent.putExtra("map_type", MyLeafletMapActivity.MapType.SIGHT);
				intent.putExtra("sightId",sight.getId());
			}
		}else if (mContentId == MyApplicationContext.getOfferPage(mLang)) {
			Offer offer = OfferDAO.getInstance(getActivity()).selectByIdAndLang(mOfferId, mLang);
			if (offer != null) {
				intent.putExtra("map_type", MyLeafletMapActivity.MapType.OFFER);
				intent.putExtra("offerId",offer.getId());
			}
		}else {
			ids.add(mContentId);
			intent.putExtra("map_type", MyLeafletMapActivity.MapType.CONTENTPAGE);
			intent.putExtra("ids", ids);
		}		
		
		MyApplicationContext.doWithNetOnly(this, new Runnable() {
			@Override
			public void run() {
				
				startActivity(intent);						
						
					}
				}, "");
	}

	public void createWithMap(int id) {		
		 // A non-zero id maps that content. 0 maps the current page: as a single item for type 1,
		 // event, sight and offer pages, or as a list for types 2, 22, 11 and 28.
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

	/**
	 * Route from the device location to this page's event (type 10), to the sight with the given
	 * id (type 27), or to the first GPS coordinate stored for that content id, built once
	 * MyLocation runs the Runnable.
	 */
	public void showOnRoutePlanner(final int id) {
		   Log.d("MyContentViewActivity", "open on google maps");
			      new MyLocation(this, new Runnable() {
					
					@Override
					public void run() {
				   
				     Intent intent=new Intent(android.content.Intent.ACTION_VIEW);
				     GpsCoordinates gpsCoordinate = null;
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

	/**
	 * Opens the Leaflet map for the items of a list page: the cached event ids, finalSightList,
	 * the named favourite list, or the content items cached under the current or default ordering,
	 * falling back to a MyCPList page's own items. An empty sight or content list opens nothing;
	 * the event list opens even without ids.
	 */
	public void listPageMapHandler() { 
		final Intent intent = new Intent(this, MyLeafletMapActivity.class);
		intent.putExtra("proj", mProject.getId());
		intent.putExtra("lang", mLang);
		

		if (mContentId == MyApplicationContext.getEventListPageId(mLang)  ) {
			intent.putExtra("map_type", MyLeafletMapActivity.MapType.EVENT_LIST);
			ArrayList<Integer> ids = orderedEventListItems.get(contentOrderingId);
			if (ids != null) {
				if(!ids.isEmpty()){
					intent.putExtra("ids", ids);
				}
			}
		}else if (mContentId == MyApplicationContext.getSightListPage(mLang)  ) {
			intent.putExtra("map_type", MyLeafletMapActivity.MapType.SIGHT_LIST);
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
			intent.putExtra("map_type", MyLeafletMapActivity.MapType.FAVOURITES);
			intent.putExtra("list_name",mItemListName);
		}else{
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ArrayList<Content> contentList = orderedListItems.get(contentOrderingId);
		if (contentList == null) {
			contentList = orderedListItems.get(MyApplicationContext.getDefaultOrdering(mLang));
		}
		// A plain list page (type 2) keeps its items on its page.
		if (contentList == null && mPage instanceof MyCPList) {
			contentList = ((MyCPList) mPage).getListItems();
		}
		if (contentList == null) {
			return;
		}
		for(Content c : contentList){
			ids.add(c.getId());			
		}
		intent.putExtra("map_type", MyLeafletMapActivity.MapType.LIST);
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
		// Finds this event's parent through its params; 0 means no parent and nothing happens. The
		// parent's children open as an event list through the sibling extras that
		// loadEventListPage reads.
		EventInstance eventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
		Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()),mLang);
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
		// Children are the instances whose parent id is this event's id. They open with the same
		// sibling extras even when the list is empty, and the event list then shows its no-result
		// dialog.
		ArrayList<Integer> children = EventInstanceDAO.getInstance(this).selectEventInstancesByParentId(event.getEventId());	//children
		Intent intent = new Intent(this,MyContentViewActivity.class);
		intent.putExtra("ContentID", MyApplicationContext.getEventListPageId(mLang));
		intent.putIntegerArrayListExtra("siblingIds", children);
		intent.putExtra("sibling", true);
		startActivity(intent);
	}

	
	@Override
	public void linkNavigation() {
        // The whole navigation goes into locationRunnable so it can run now or after the
        // permission result. Inside, MyMyLocation fetches a location, and the route goes to the
        // sight, offer, event or selected tour item of this page; other pages open nothing.
        locationRunnable = new Runnable() {
			
			@Override
			public void run() {
				
		        new MyMyLocation(MyContentViewActivity.this, new Runnable() {
					@Override
					public void run() {	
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
		// With the permission granted the Runnable runs at once; otherwise
		// onRequestPermissionsResult runs it after a location fix.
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

	
	/**
	 * Toggles audio for the page. A MediaPlayer is created on first use with this activity as its
	 * prepared and completion listener. A playing player is stopped and reset, which returns it to
	 * the idle state so a new data source can be set next time, and the page button shows play.
	 * Otherwise the page's audio file plays if present, or audioDownloadDialog opens.
	 */
	@Override
	public void playAudio() {
	    Log.d("MyContentViewActivity", "playAudio");
		  if (mMPlayer == null) {
			  mMPlayer = new MediaPlayer(); 
			  mMPlayer.setOnPreparedListener(this);
			  mMPlayer.setOnCompletionListener(this);
		  }
		  if (mMPlayer.isPlaying()) {
			  mMPlayer.stop();
			  mMPlayer.reset();
			  javaScriptStop();
		  }else {
			  // The file path is <app path>/<default project>/files/<audio id>.mp3.
			  String filesPath= ApplicationContext.getAppPath() +  File.separator  + ApplicationContext.getDefaultProject() + File.separator + "files" + File.separator;
			  File file = new File(filesPath + mContent.getAudioId()+".mp3");
			  if (file.exists()) {
					try {
						mMPlayer.setDataSource(file.getAbsolutePath());
						// prepare() is synchronous, so the calling thread waits until the player
						// is ready; each caught exception is logged and nothing plays.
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

	
	
	/**
	 * Offers to open MyProjectActivity on tab 1 when the audio file is missing; the dialog uses
	 * the colours set below.
	 */
	private void audioDownloadDialog(){
		String heading = getResources().getString(R.string.application_name);
		String YesButton =  getResources().getString(R.string.btn_settings);
		String NoButton =  getResources().getString(R.string.btn_cancel);
		BaseDialog dialog = new BaseDialog(this, heading, YesButton, NoButton) {

			@Override
			public void onSend() {
				
				Intent intent = new Intent(MyContentViewActivity.this, MyProjectActivity.class);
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

	
	/**
	 * finish() followed by System.exit(0) ends the whole process, not just this page.
	 */
	public void confirmExitHandler() {
		String heading = getResources().getString(R.string.application_name);
		String YesButton =  getResources().getString(R.string.btn_exit);
		String NoButton =  getResources().getString(R.string.btn_cancel);
		ML_BaseDialog dialog = new ML_BaseDialog(this, heading, YesButton, NoButton) {

			@Override
			public void onSend() {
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

	
	/**
	 * Category group ids compared with categoryGroup in myPostExecute and onRestart; CG_Kektura
	 * appears in neither comparison.
	 */
	public static class CategoryGroup{
		public static final int CG_Vendeglatohelyek = 1;
		public static final int CG_Latnivalok = 2;
		public static final int CG_Szallashelyek = 3;
		public static final int CG_Esemenyek = 4;
		public static final int CG_Kektura = 5;
		public static final int CG_Szabadido = 6;
	}

	/**
	 * Returning to the first page reloads the highlight and contest strips the same way
	 * myPostExecute does; other pages hide them again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (mContent!=null && mContent.getId() == MyApplicationContext.getFirstPageId(mLang)) {
			final ArrayList<Event>hEvents = EventDAO.getInstance(this).selectValidHighlightedEvents(mLang);
			// Only the highlighted events get their images loaded.
			final ArrayList<Event> cEvents = EventDAO.getInstance(this).selectValidContestEvents(mLang);
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
					if (hEvents != null) {
						for (Event event : hEvents) {
							ArrayList<EventImage> eventImages = EventImageDAO.getInstance(MyContentViewActivity.this).selectImagesOfEvent(event.getEventId());
							if (eventImages != null && !eventImages.isEmpty()) {
								String path = eventImages.get(0).getPath();
								try {
									event.setHighlightImage(BitmapFactory.decodeFile(path));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					setHighlightedEvents(hEvents);
					setContestEvents(cEvents);
				}
			}.execute();
		} else {
			setContestVisibility(View.GONE);
			setHighlightVisibility(View.GONE);
		}

		RelativeLayout rlBaseLayout = (RelativeLayout)findViewById(R.id.baseLayout);
		ArrayList<Rss_feeds> rssFeeds = RSSFeedDAO.getInstance(this).selectAllRssFeed();
		if (mContent!=null && mContent.getType()!=22) {
			if (mContent.getType() == 1) {
				if (	categoryGroup == MyContentViewActivity.CategoryGroup.CG_Esemenyek ||
						categoryGroup == MyContentViewActivity.CategoryGroup.CG_Latnivalok ||
						categoryGroup == MyContentViewActivity.CategoryGroup.CG_Szabadido ||
						categoryGroup == MyContentViewActivity.CategoryGroup.CG_Szallashelyek ||
						categoryGroup == MyContentViewActivity.CategoryGroup.CG_Vendeglatohelyek
						) {
					return;
				}
			}
			//Kezdo oldal
			if (mContentId == ApplicationContext.getFirstPageId(mLang) && !rssFeeds.isEmpty()) {
				ArrayList<RssFeedItems> rssFeedItems = RssFeedItemsDAO.getInstance(this).selectRssFeedItemsByRssFeedId(rssFeeds.get(0).getRss_feed_id());

				long lastCheck = MyPreferences.getLastRssCheck(this);
				for (RssFeedItems rssFeedItem : rssFeedItems) {
					long rssPubDate = rssFeedItem.getPubDate();
					if (rssPubDate < lastCheck) {
					} else if (rssPubDate == lastCheck) {
					} else {
					}
				}
			}
		}
	}

	/**
	 * Re-applies favourite and rating states to the page each time it becomes visible, e.g. after
	 * they changed on another page.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadJavaScript();
	}

	/**
	 * Pushes stored favourite and rating states into the loaded page through JavaScript: the rated
	 * state of the single button on content pages (type 1), and per-item buttons on dynamic lists
	 * (22) and sight lists (28) for the items cached under the current ordering. Nothing happens
	 * before mContent and appView exist.
	 */
	@Override
	public void loadJavaScript() {
		if (mContent != null && appView != null) {
			//Tartalom oldal
			if (mContent.getType() == 1) {
				if (MyPreferences.isRatedPage(this, mContentId))
					javaScriptContentPageAddRated();
			}
			//Lista oldal
			else if (mContent.getType() == 22) {
				// Dynamic list items are checked against the language's stored favourite and rated
				// lists, sight list items against the per-page preferences.
				ArrayList<Integer> favouriteListItems = MyPreferences.getFavouriteListItems(this, mLang);
				ArrayList<Integer> ratedListItems = MyPreferences.getRatedListItems(this, mLang);
				ArrayList<Content> contents = orderedListItems.get(contentOrderingId);
				if (contents != null)
					for (Content content : contents) {
						if (favouriteListItems.contains(content.getId()))
							javaScriptListPageAddFav(content.getId());
						else
							javaScriptListPageRemoveFav(content.getId());
						if (ratedListItems.contains(content.getId()))
							javaScriptListPageAddRated(content.getId());
						else
							javaScriptListPageRemoveRated(content.getId());
					}
			} else if (mContent.getType() == 28) {
				ArrayList<Integer> contents = orderedSightListItems.get(contentOrderingId);
				if (contents != null)
					for (Integer content : contents) {
						if (MyPreferences.isFavouritePage(this, content))
							javaScriptListPageAddFav(content);
						else
							javaScriptListPageRemoveFav(content);
						if (MyPreferences.isRatedPage(this, content))
							javaScriptListPageAddRated(content);
						else
							javaScriptListPageRemoveRated(content);
					}
			}
		}
	}

	/**
	 * These helpers run a javascript: URL in appView that sets the class of one element. Content
	 * pages use the fixed ids fav, rate and play; list pages use "<id>fav" and "<id>rate", which
	 * loadDynamicListPage inserts. A missing element fails inside the page script and does not
	 * reach Java.
	 */
	public void javaScriptContentPageAddFav() {
		appView.loadUrl("javascript: document.getElementById(\"fav\").setAttribute(\"class\", \"kedvencek-gomb_aktiv\");");
	}

	public void javaScriptContentPageRemoveFav() {
		appView.loadUrl("javascript: document.getElementById(\"fav\").setAttribute(\"class\", \"kedvencek-gomb\");");
	}

	public void javaScriptContentPageAddRated() {
		appView.loadUrl("javascript: document.getElementById(\"rate\").setAttribute(\"class\", \"ertekeles-gomb_aktiv\");");
	}

	public void javaScriptContentPageRemoveRated() {
		appView.loadUrl("javascript: document.getElementById(\"rate\").setAttribute(\"class\", \"ertekeles-gomb\");");
	}


	public void javaScriptListPageAddFav(int id) {
		appView.loadUrl("javascript: document.getElementById(\""+id+"fav\").setAttribute(\"class\", \"kedvencek-gomb_aktiv\");");
	}

	public void javaScriptListPageRemoveFav(int id) {
		appView.loadUrl("javascript: document.getElementById(\""+id+"fav\").setAttribute(\"class\", \"kedvencek-gomb\");");
	}

	public void javaScriptListPageAddRated(int id) {
		appView.loadUrl("javascript: document.getElementById(\""+id+"rate\").setAttribute(\"class\", \"ertekeles-gomb_aktiv\");");
	}

	public void javaScriptListPageRemoveRated(int id) {
		appView.loadUrl("javascript: document.getElementById(\"" + id + "rate\").setAttribute(\"class\", \"ertekeles-gomb\");");
	}

	public void javaScriptPlaying(){
		appView.loadUrl("javascript: document.getElementById(\"play\").setAttribute(\"class\", \"stop\");");
	}

	public void javaScriptStop(){
		appView.loadUrl("javascript: document.getElementById(\"play\").setAttribute(\"class\", \"play\");");
	}

	/**
	 * Looks the view up on first use, so the setter also works when called before myPostExecute
	 * stored it.
	 */
	public void setHighlightVisibility(int state) {
		if (rlHighlight == null) {
			rlHighlight = (RelativeLayout)findViewById(R.id.rl_highlight);
		}
		rlHighlight.setVisibility(state);
	}

	public void setContestVisibility(int state) {
		if (rlContest == null) {
			rlContest = (RelativeLayout)findViewById(R.id.rl_contest);
		}
		rlContest.setVisibility(state);
	}

	/**
	 * Fills the carousel: one image per event in the flipper, one dot per event in llPoints, swipe
	 * and tap handlers, and automatic flipping every 5000 ms when there is more than one event. A
	 * null or empty list hides the strip.
	 */
	public void setHighlightedEvents(ArrayList<Event> events) {
		this.highlightEvents = events;
		if (events != null && !events.isEmpty()) {
			setHighlightVisibility(View.VISIBLE);
			// A swipe changes the shown child, then onChange updates the dots from
			// flipper.getDisplayedChild().
			ImageSwiperDetector mySwipeDetector = new ImageSwiperDetector(this, this.flipper) {
				@Override
				public void onChange() {
					setSelectedImagePosition(MyContentViewActivity.this.flipper.getDisplayedChild());
				}
			};

			final GestureDetector gesture = new GestureDetector(mySwipeDetector);
			flipper.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return gesture.onTouchEvent(motionEvent);
				}
			});
			// A tap anywhere on the carousel opens the list of all highlighted events, not only
			// the one shown.
			flipper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openHighlightedEvents();
				}
			});
			if (this.flipper != null) {
				this.flipper.removeAllViews();
				for (Event e : events) {
					ImageView imageView = new ImageView(this);
					// The bitmaps were decoded earlier in the background task; a null image leaves
					// the slide empty.
					imageView.setImageBitmap(e.getHighlightImage());
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					this.flipper.addView(imageView);
				}
				llPoints.removeAllViews();
				for (int i = 0; i < this.highlightEvents.size(); i++) {
					ImageView point = new ImageView(this);
					point.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					point.setImageResource(i == this.selectedImagePosition ? R.drawable.dot_selected : R.drawable.dot_unselected);
					// Sizes are in pixels: 15 by 15 with a 10 pixel right margin.
					point.getLayoutParams().width = 15;
					point.getLayoutParams().height = 15;
					((LinearLayout.LayoutParams)point.getLayoutParams()).setMargins(0, 0, 10, 0);
					llPoints.addView(point);
				}

				if (events.size() > 1) {
					flipper.setAutoStart(true);
					flipper.setFlipInterval(5000); // time unit in ms
					flipper.startFlipping();
				}
			}
		} else {
			setHighlightVisibility(View.GONE);
		}
	}

	/**
	 * setContestVisibility runs first because it looks up rlContest when it is still null, and the
	 * click listener below needs that view.
	 */
	private void setContestEvents(ArrayList<Event> events) {
		this.contestEvents = events;
		if (events != null && !events.isEmpty()) {
			setContestVisibility(View.VISIBLE);
			rlContest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openContestEvents();
				}
			});
		} else {
			setContestVisibility(View.GONE);
		}
	}

	/**
	 * Opens the event list page with highlighted set, which makes loadEventListPage list every
	 * instance of the highlighted events; listType is 7.
	 */
	private void openHighlightedEvents() {
		Intent intent = new Intent(MyContentViewActivity.this, MyContentViewActivity.class);
		intent.putExtra("isEvents", true);
		intent.putExtra("highlighted", true);
		intent.putExtra("ContentID", MyApplicationContext.getEventListPageId(mLang));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("listType", 7);
		intent.putExtra("lang", mLang);
		startActivity(intent);
	}

	private void openContestEvents() {
		// More than one id opens the list activity, otherwise the single event activity with the
		// first id. The list must not be empty; the contest strip calling this is shown only when
		// contest events were found.
		ArrayList<Integer> contestIds = EventDAO.getInstance(this).selectValidContestEventIds(mLang);
		Intent intent = new Intent();
		if (contestIds.size() > 1) {
			intent.setClass(MyContentViewActivity.this, HighlightedEventListActivity.class);
			intent.putIntegerArrayListExtra("eventIds", contestIds);
		} else {
			intent.setClass(MyContentViewActivity.this, HighlightedEventActivity.class);
			intent.putExtra("eventId", contestIds.get(0));
		}
		intent.putExtra("lang", mLang);
		startActivity(intent);
	}

	/**
	 * Only on the to-do list page with a non-empty saved list: the PDF is generated in the
	 * background behind ApplicationContext.doWithCheckNetDialog, and when a file comes back a
	 * dialog offers to share it through SendMessage.sendPhotos. The spinner is dismissed either
	 * way.
	 */
	private void downloadAndSharePdf() {
		if (mContent.getId() == MyApplicationContext.getToDoListPage(mLang)) {
			final ItemList itemlist = MyPreferences.getItemListByName(this, mItemListName);
			if (itemlist != null && itemlist.getItems() != null && !itemlist.getItems().isEmpty()) {
				ApplicationContext.doWithCheckNetDialog(this, new AsyncTask<Void, Void, Void>() {

					private SpinnerDialog spinnerDialog;
					private File result = null;

					@Override
					protected void onPreExecute() {
						spinnerDialog = new SpinnerDialog(MyContentViewActivity.this);
						spinnerDialog.setCancelable(false);
						spinnerDialog.show();
					}

					@Override
					protected Void doInBackground(Void... params) {
						result = Conn.generatePdfForBucketList(itemlist);
						return null;
					}

					@Override
					protected void onPostExecute(Void aVoid) {
						super.onPostExecute(aVoid);
						if (result != null) {
							ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, getString(R.string.share), getString(R.string.btn_ok), "") {
								@Override
								public void onSend() {
									SendMessage.sendPhotos(MyContentViewActivity.this, Arrays.asList(result.getAbsolutePath()));
								}

								@Override
								public void onNegativeButtonClicked() {

								}
							};
							dialog.setQuestion(getString(R.string.download_list, mItemListName));
							dialog.show();
						}
						spinnerDialog.dismiss();
					}
				}, null);
			}
		}
	}

	/**
	 * Marks the dot at newPosition as selected and every other one unselected; llPoints must hold
	 * one ImageView per highlighted event.
	 */
	private void setSelectedImagePosition(int newPosition) {
		this.selectedImagePosition = newPosition;
		for (int i=0; i<this.highlightEvents.size(); i++) {
			ImageView imageView = (ImageView)llPoints.getChildAt(i);
			imageView.setImageResource(i == selectedImagePosition ? R.drawable.dot_selected : R.drawable.dot_unselected);
		}
	}

	private boolean hasCalendarPermission() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
	}

	private void requestCalendarPermission() {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR}, REQUEST_PERMISSION_CALENDAR);
	}

	private boolean hasLocationPermission() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	private void requestLocationPermission() {
		ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION);
	}

	/**
	 * Calendar granted: the entry is added. Location granted: a fresh location is fetched first,
	 * then locationRunnable runs. A denial does nothing and the pending Runnable stays stored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_PERMISSION_CALENDAR:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					addToCalendar();
				}
				break;
			case REQUEST_PERMISSION_LOCATION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					new MyMyLocation(this, new Runnable() {
						@Override
						public void run() {
							locationRunnable.run();
						}
					}, null, null);
				}
				break;
		}
	}

	/**
	 * Returning false from both menu callbacks keeps the options menu from showing.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Every list counts as having coordinates, whatever the id and type.
	 */
	@Override
	public boolean checkIfListItemsHasGpsCoordinates(int listId, String listType) {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * True when every item of the game is completed; a game with no items counts as completed.
	 */
	private boolean isGameCompleted(Game game) {
		for (GameItem gameItem : game.getItems()) {
			if (!gameItem.isCompleted()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Saves the state of the current game and selected level under the player name "Player";
	 * nothing happens when there is no state.
	 */
	private void saveGame() {
		GameState state = GameUtil.getInstance().getStateOfGame(mGameId, MyApplicationContext.getSelectedGameLevel());
		if (state != null) {
			GameUtil.getInstance().saveGame(state, "Player", mLang);
		}
	}

	/**
	 * Handles only results of game screens. When mGameId is 0 the game id is taken from the tour
	 * of this page. The level's items are marked completed, and when the screen returned RESULT_OK
	 * and every item is done, a dialog shows the score and a message; OK saves the game, removes
	 * its state and refreshes the page.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_GAME)
			return;

		if (mGameId == 0) {
			mGameId = TourDAO.getInstance(this).selectByIdAndLang(mTourId, mLang).getGameId();
		}

		Game game = GameDAO.getInstance(this).selectByIdAndLang(mGameId, mLang);
		GameUtil.getInstance().setItemsCompleted(game, MyApplicationContext.getSelectedGameLevel());

		// 233: result of a game activity
		if (requestCode == REQUEST_GAME && resultCode == RESULT_OK && game != null && isGameCompleted(game)) {
			BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
				@Override
				public void onSend() {
					saveGame();
					GameUtil.getInstance().removeState(GameUtil.getInstance().getStateOfGame(mGameId, MyApplicationContext.getSelectedGameLevel()));
					refreshContent();
				}

				@Override
				public void onNegativeButtonClicked() {

				}
			};

			// Finds the level that was played by the id stored in MyApplicationContext.
			GameLevel selectedGameLevel = null;
			for (GameLevel gl : game.getLevels()) {
				if (gl.getId() == MyApplicationContext.getSelectedGameLevel()) {
					selectedGameLevel = gl;
					break;
				}
			}

			GameState gameState = GameUtil.getInstance().getStateOfGame(mGameId, MyApplicationContext.getSelectedGameLevel());
			String score = getString(R.string.your_score) + "\n" + gameState.getScore() + "\n\n";

			String messageForUser = null;
			if (selectedGameLevel != null) {
				// The first message whose inclusive range holds the score wins: with ranges 0-50
				// and 51-100, a score of 50 gets the first and 75 the second. Without a match,
				// congrat_game_end is shown.
				for (GameLevel.Message message : selectedGameLevel.getMessages()) {
					if (gameState.getScore() >= message.from && gameState.getScore() <= message.to) {
						messageForUser = message.message;
						break;
					}
				}
			}
			if (TextUtils.isEmpty(messageForUser)) {
				messageForUser = getString(R.string.congrat_game_end);
			}
			dialog.setQuestion(score + messageForUser);
			dialog.show();
		}
	}
}
