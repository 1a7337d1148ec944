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

public class MyContentViewActivity extends ContentViewActivity {
	public final static String KEY_CATEGORY_GROUP = "category_group";
	public final static String KEY_SEARCH_WORD = "search_word";
	public final static String KEY_CITY_ID = "city_id";
	public final static String KEY_CITY_NAME = "city_name";
	public final static String KEY_NATIONAL_VALUE_STORE_NAME = "national_value_Store_name";
	public final static String TAG = "MyContentViewActivity";
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat sdfWithHour = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	String searchWord;
	int cityId;
	String eventCityName, nationalValueStoreName;
	ArrayList<Content> finalList;
	ArrayList<Integer> finalOfferList, finalEventList,finalGameList, finalTourList, finalNationalValueList, finalSightList, finalToDoList;
	public boolean tooMuch;
	public final static int LIMIT = 200;
	Hashtable<Integer, ArrayList<Content>> orderedListItems = new Hashtable<Integer, ArrayList<Content>>();
	Hashtable<Integer, ArrayList<Integer>> orderedEventListItems = new Hashtable<Integer, ArrayList<Integer>>();
	Hashtable<Integer, ArrayList<Integer>> orderedSightListItems = new Hashtable<Integer, ArrayList<Integer>>();
	public static final int ORDERING_TO_PLACE = 12345678;
	public static final int ORDERING_TO_POSITION = 91011121;
	public int categoryGroup;
	private ViewFlipper flipper;
	private LinearLayout llPoints;
	private RelativeLayout rlHighlight, rlContest;
	private ArrayList<Event> highlightEvents, contestEvents;
	private int selectedImagePosition = 0;
	private Runnable locationRunnable;
	public static final int REQUEST_PERMISSION_LOCATION = 231;
	public static final int REQUEST_PERMISSION_CALENDAR = 232;
	public static final int REQUEST_GAME = 233;


	
	@Override
	public void init() {
		 Log.d(TAG, ">>>> init() called");
		 // Both key handlers return false, so the web view never consumes key events and they pass
		 // on to the activity.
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
		initWebSettings(webview.getSettings());
		init(webview, new MLCordovaWebViewClient(this, webview), new CordovaChromeClient(this, webview));
	}

	@SuppressLint("NewApi")
	@Override
	public void init(CordovaWebView webview, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient) {
		LOG.d(TAG, "CordovaActivity.init()");
		appView = webview;
		appView.setId(0);
		appView.setWebViewClient(webViewClient);
		appView.setWebChromeClient(webChromeClient);
		webViewClient.setWebView(appView);
		webChromeClient.setWebView(appView);
	
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
		appView.setLayoutParams(layoutParams);
		if (this.getBooleanProperty("DisallowOverscroll", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			appView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		// The web view is attached hidden. Nothing here makes it visible again.
		appView.setVisibility(View.INVISIBLE);
		root.addView(appView);
		setContentView(root);
		cancelLoadUrl = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void myPostExecute() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.header);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		try {
			// A view can have only one parent, so appView is detached from root before it is added
			// to the header layout. If it already has no parent, the exception is logged and
			// layout setup continues.
			root.removeView(appView);
			layout.addView(appView);
		} catch (Exception e) {
			e.printStackTrace();
		}

		rlContest = (RelativeLayout) findViewById(R.id.rl_contest);
		rlHighlight = (RelativeLayout) findViewById(R.id.rl_highlight);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		llPoints = (LinearLayout) findViewById(R.id.ll_points);
		// Highlighted events are only loaded on the language's first page. On any other page the
		// contest and highlight areas are hidden instead.
		if (mContent != null && (mContent.getId() == MyApplicationContext.getFirstPageId(mLang))) {
			final ArrayList<Event> hEvents = EventDAO.getInstance(MyContentViewActivity.this)
					.selectValidHighlightedEvents(mLang);
			// The result of this query is not kept.
			EventDAO.getInstance(MyContentViewActivity.this)
					.selectValidContestEvents(mLang);
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... arg0) {
					// Runs off the main thread, because decoding bitmaps from disk can be slow.
					// Only the first image of each event is used. Events with no images keep their
					// current highlight image.
					if (hEvents != null) {
						for (Event e : hEvents) {
							ArrayList<EventImage> images = EventImageDAO.getInstance(MyContentViewActivity.this)
									.selectImagesOfEvent(e.getEventId());
							if (images != null && !images.isEmpty()) {
								String path = images.get(0).getPath();
								try {
									// decodeFile returns null rather than throwing when the file
									// cannot be decoded, so the highlight image may be set to
									// null.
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
				}
			}.execute();

		} else {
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
			setMessagesCount();

		}
		// The page is remembered only for type 1 content in category groups 1, 2, 3, 4 or 6. Both
		// the category-group page and the plain page are saved.
		if (mContent.getType() == 1) {
			if (categoryGroup == 4
					|| categoryGroup == 2
					|| categoryGroup == 6
					|| categoryGroup == 3
					|| categoryGroup == 1){
				MyPreferences.savePageWithCategoryGroup(MyContentViewActivity.this, mContentId);
				MyPreferences.savePage(MyContentViewActivity.this, mContentId);
			}
		}
		// For type 27 the sight id is saved, not the content id.
		if (mContent.getType() == 27) {
			MyPreferences.savePage(MyContentViewActivity.this, mSightId);
		}
		// An empty result list shows a "no result" dialog whose OK button closes this activity. A
		// non-empty list with tooMuch set shows a warning that only dismisses itself. The four
		// list blocks below follow the same rule.
		if (mContent.getId() == MyApplicationContext.getEventListPageId(mLang)) {
			if (finalEventList == null || finalEventList.isEmpty()) {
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

	private void setMessagesCount() {
		// The message check only runs on the first page of the current language.
		if (mContentId == ApplicationContext.getFirstPageId(mLang)) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					int internetConnectionStatus = Conn.isOnline();
					// The feed is downloaded only when Conn.isOnline() is non-zero. Offline, the
					// count below still runs against the items already stored.
					if (internetConnectionStatus != 0) {
						ApplicationContext.downloadRssFeedItems();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// onPostExecute runs on the main thread after the download finishes, so the
					// database read sees any newly fetched items.
					ArrayList<Rss_feeds> rssFeeds = RSSFeedDAO.getInstance(MyContentViewActivity.this).selectAllRssFeed();
					// Only the first stored feed is examined.
					if (!rssFeeds.isEmpty()) {
						ArrayList<RssFeedItems> rssFeedItems = RssFeedItemsDAO.getInstance(MyContentViewActivity.this)
								.selectRssFeedItemsByRssFeedId(rssFeeds.get(0).getRss_feed_id());
						long lastRssCheck = MyPreferences.getLastRssCheck(MyContentViewActivity.this);
						int nbrOfNewMessages = 0;
						for (RssFeedItems r : rssFeedItems) {
							long rssDate = r.getPubDate();
							// Items published strictly after the last check are counted as new.
							// Items at or before it add nothing. For example, with a last check of
							// 100, dates 90, 100 and 150 give a count of 1.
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

	private void setMenu() {
		RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
		MyMenu menu = new MyMenu(MyContentViewActivity.this, baseLayout.findViewById(R.id.btnMenu),
				baseLayout.findViewById(R.id.btnHome), mLang);
		baseLayout.addView(menu.getMenuLayout());
		// Pages other than the first page show the home button in place of the menu button.
		if (MyApplicationContext.getFirstPageId(mLang) != mContentId) {
			baseLayout.findViewById(R.id.btnHome).setVisibility(View.VISIBLE);
			baseLayout.findViewById(R.id.btnMenu).setVisibility(View.GONE);
		}
		menu.setMenuListener(new MyMenu.MenuListener() {
			@Override
			public void onMenuItem(String contentName) {
				// The menu item names are matched case-sensitively. Unknown names do nothing.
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

	@Override
	public void getIntentExtras() {
		super.getIntentExtras();
		categoryGroup = getIntent().getIntExtra(KEY_CATEGORY_GROUP, 0);
		// 0 is the default when the extra is absent. In that case the category group is looked up
		// from the content id, so mContentId must already be set by super.getIntentExtras().
		if (categoryGroup == 0) {
			categoryGroup = ContentCategoryDAO.getInstance(ApplicationContext.getAppContext())
					.selectCategoryGroupByContentId(mContentId);
		}
		searchWord = getIntent().getStringExtra(KEY_SEARCH_WORD);
		cityId = getIntent().getIntExtra(KEY_CITY_ID, 0);
		eventCityName = getIntent().getStringExtra(KEY_CITY_NAME);
		nationalValueStoreName = getIntent().getStringExtra(KEY_NATIONAL_VALUE_STORE_NAME);
	}

	@Override
	public void walkPageHandler() {
		// The GPX screen replaces this one. finish() means Back does not return to this page.
		Intent intent = new Intent(MyContentViewActivity.this, MLGpxActivity.class);
		intent.putExtra("content_id", mContentId);
		intent.putExtra("lang", mLang);
		startActivity(intent);
		finish();
	}

	@Override
	public void createWithNative(String parameter) {
		// Dispatches commands coming from the web page. Any command not matched here is passed to
		// the superclass.
		if (parameter.startsWith("search_page_native#")) {
			// The prefix "search_page_native#" is 19 characters long, so the substring is the
			// comma-separated category list after it. For example, "search_page_native#3,7" yields
			// "3,7", which becomes ids 3 and 7. A non-numeric entry makes Integer.parseInt throw
			// NumberFormatException.
			String searchCategories = parameter.substring(19);
			ArrayList<String> categories = splitStrByComma(searchCategories);
			ArrayList<Integer> searchCategoryIds = new ArrayList<Integer>();
			for (String category : categories) {
				searchCategoryIds.add(Integer.parseInt(category));
			}
		} else if (parameter.equalsIgnoreCase("search_events")) {
			launchEvents();
		} else if (parameter.equalsIgnoreCase("search_page") || parameter.equalsIgnoreCase("search_national_values")) {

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
			// The calendar is only written when permission is already granted. Otherwise
			// permission is requested first.
			if(hasCalendarPermission())
				addToCalendar();
			else
				requestCalendarPermission();
		} else if (parameter.equalsIgnoreCase("rate")) {

		}else if( parameter.startsWith("contest")){
			contest();
		}else if(parameter.equalsIgnoreCase("show_gallery")){
			// The first non-zero id wins, in this order: sight, event instance, national value,
			// tour, tour item, offer. The second argument tells showGallery which kind of id it
			// receives. If all ids are 0, nothing is shown.
			if(mSightId != 0)
				showGallery(mSightId, 11);
			else if(eventInstanceId != 0)
				showGallery(eventInstanceId, 13);
			else if(mNationalValueId != 0)
				showGallery(mNationalValueId, 14);
			else if(mTourId != 0)
				showGallery(mTourId, 15);
			else if(mTourItemId != 0)
				showGallery(mTourItemId, 16);
			else if(mOfferId != 0)
				showGallery(mOfferId, 17);
		}else if(parameter.equalsIgnoreCase("printList")){
			downloadAndSharePdf();
		}else if(parameter.equalsIgnoreCase("contest")){
			contest();
		}else if(parameter.equalsIgnoreCase("recommendApp")){
			recommendApp();
		}else if(parameter.startsWith("back")){
			// Parses the number after the first '#', so "back#42" passes 42. With no '#', indexOf
			// returns -1 and the whole string is parsed, which throws NumberFormatException.
			back(Integer.parseInt(parameter.substring(parameter.indexOf("#")+1)));
		}else{
			super.createWithNative(parameter);
		}
	}

	

	private void launchEvents() {
		// Each launch opens a new instance of this same activity, pointed at the list page id for
		// the current language.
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
	
	private void launchAccount() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the catalogue URL in an external viewer. The "online_catalogue_url" parameter must
		// exist, since getValue() is called on the lookup result directly.
		intent.setData(Uri.parse(ProjectParamDAO.getInstance(MyContentViewActivity.this).selectByKey("online_catalogue_url").getValue()));
		startActivity(intent);
	}

	private void launchSettings() {
		Intent intent = new Intent(MyContentViewActivity.this, ML_Settings.class);
		intent.putExtra("lang", mLang);
		startActivity(intent);
	}

	private void launchAbout() {
		Intent intent = new Intent(MyContentViewActivity.this, MyContentViewActivity.class);
		// Unlike the other launchers, this one also passes the language.
		intent.putExtra("lang", mLang);
		intent.putExtra("ContentID", MyApplicationContext.getAboutPage(mLang));
		intent.putExtra("PageType", PageType.ptContent);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	private void back(int id) {
		Intent intent = new Intent(MyContentViewActivity.this, MyContentViewActivity.class);
		// Opens the tour item list for the currently selected tour, so a tour must have been
		// selected before this is called.
		intent.putExtra("ContentID", MyApplicationContext.getTourItemsListPage(mLang));
		intent.putExtra("PageType", PageType.ptContent);
		intent.putExtra("TourId", MyApplicationContext.getSelectedTour().getId());
		startActivity(intent);
	}
}
