package hu.jalmetra.rfmlib.Activity;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.tinymission.rss.SpinnerDialog;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameLevel;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.RssFeedItems;
import hu.jalmetra.EContentViewer.db.Bean.Rss_feeds;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.RSSFeedDAO;
import hu.jalmetra.EContentViewer.db.DAO.RssFeedItemsDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.MagyarLatnivalok.SendMessage;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.MyPreferences;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.Util.MyMyLocation;
import hu.jalmetra.rfmlib.custom.ImageSwiperDetector;
import hu.jalmetra.rfmlib.dialog.ML_BaseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

public class MyContentViewActivity extends ContentViewActivity{
	
	public int categoryGroup;
	
	public static class CategoryGroup{
		public static final int CG_Vendeglatohelyek = 1;
		public static final int CG_Latnivalok = 2;
		public static final int CG_Szallashelyek = 3;
		public static final int CG_Esemenyek = 4;
		public static final int CG_Kektura = 5;
		public static final int CG_Szabadido = 6;
	}
	
	
	private Runnable locationRunnable;

	Hashtable<Integer,ArrayList<Content>> orderedListItems=new Hashtable<Integer,ArrayList<Content>>();
	Hashtable<Integer,ArrayList<Integer>> orderedSightListItems = new Hashtable<>();
	
	private ViewFlipper flipper;
	private LinearLayout llPoints;
	private RelativeLayout rlHighlight, rlContest;
	private ArrayList<Event> highlightEvents, contestEvents;
	private int selectedImagePosition = 0;

	@Override
	protected void onRestart() {
		super.onRestart();
		// Highlighted events are refreshed only on the first page of the current language; every
		// other page hides both the highlight and the contest banners.
		if (mContent!=null && mContent.getId() == MyApplicationContext.getFirstPageId(mLang)) {
			final ArrayList<Event>hEvents = EventDAO.getInstance(this).selectValidHighlightedEvents(mLang);
			// The contest query result is not kept; only the highlighted events get their images
			// loaded.
			EventDAO.getInstance(this).selectValidContestEvents(mLang);
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
					// Only the first image of each event is decoded, from its file path, off the
					// main thread; a failed decode is printed and leaves that event without a
					// highlight image.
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
				}
			}.execute();
		} else {
			setContestVisibility(View.GONE);
			setHighlightVisibility(View.GONE);
		}

		RelativeLayout rlBaseLayout = (RelativeLayout)findViewById(R.id.baseLayout);
		ArrayList<Rss_feeds> rssFeeds = RSSFeedDAO.getInstance(this).selectAllRssFeed();
		// Type 22 is the list page; it skips the rest of this method.
		if (mContent!=null && mContent.getType()!=22) {
			// Content pages (type 1) in these category groups return early, before the first-page
			// check below.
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

	@Override
	protected void onResume() {
		super.onResume();
		loadJavaScript();
	}

	@Override
	public void loadJavaScript() {
		// JavaScript is pushed only once both the content and the web view exist; the state is
		// reapplied on every resume because the favourite and rating state can change on other
		// screens.
		if (mContent != null && appView != null) {
			//Tartalom oldal
			if (mContent.getType() == 1) {
				if (MyPreferences.isRatedPage(this, mContentId))
					javaScriptContentPageAddRated();
			}
			//Lista oldal
			else if (mContent.getType() == 22) {
				ArrayList<Integer> favoutiteListItems = MyPreferences.getFavouriteListItems(this, mLang);
				ArrayList<Integer> ratedListItems = MyPreferences.getRatedListItems(this, mLang);
				// List pages (type 22) look up the cached items under the current ordering id;
				// with no entry for that ordering, nothing is updated.
				ArrayList<Content> contents = orderedListItems.get(contentOrderingId);
				if (contents != null)
					for (Content content : contents) {
						if (favoutiteListItems.contains(content.getId()))
							javaScriptListPageAddFav(content.getId());
						else
							javaScriptListPageRemoveFav(content.getId());
						if (ratedListItems.contains(content.getId()))
							javaScriptListPageAddRated(content.getId());
						else
							javaScriptListPageRemoveRated(content.getId());
					}
			} else if (mContent.getType() == 28) {
				// Type 28 lists keep only content ids, so each id's favourite and rated state is
				// read per item from the preferences.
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


	/**
	 * Element ids on list pages are the content id followed by "fav" or "rate", for example 42fav
	 * and 42rate.
	 */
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
	 * The banner view is looked up lazily on first use, so this can be called before the field is
	 * set elsewhere.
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
	 * The flipper gets one image per event and the dot row gets one dot per event, so child index
	 * i of the dot row matches event i.
	 */
	public void setHighlightedEvents(ArrayList<Event> events) {
		this.highlightEvents = events;
		if (events != null && !events.isEmpty()) {
			setHighlightVisibility(View.VISIBLE);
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
			flipper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openHighlightedEvents();
				}
			});
			// The flipper is dereferenced above when the listeners are set, so this check comes
			// after the first use.
			if (this.flipper != null) {
				this.flipper.removeAllViews();
				for (Event e : events) {
					ImageView imageView = new ImageView(this);
					imageView.setImageBitmap(e.getHighlightImage());
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					this.flipper.addView(imageView);
				}
				llPoints.removeAllViews();
				for (int i = 0; i < this.highlightEvents.size(); i++) {
					ImageView point = new ImageView(this);
					point.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					point.setImageResource(i == this.selectedImagePosition ? R.drawable.dot_selected : R.drawable.dot_unselected);
					// Dots are 15 by 15 pixels with a 10 pixel gap on the right.
					point.getLayoutParams().width = 15;
					point.getLayoutParams().height = 15;
					((LinearLayout.LayoutParams)point.getLayoutParams()).setMargins(0, 0, 10, 0);
					llPoints.addView(point);
				}

				// Auto-flipping starts only with more than one event, moving on every 5000 ms.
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
		ArrayList<Integer> contestIds = EventDAO.getInstance(this).selectValidContestEventIds(mLang);
		Intent intent = new Intent();
		// With more than one contest event a list is opened, otherwise the single event is opened
		// directly; this assumes the list is not empty.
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
	 * A PDF is made only for the to-do list page and only when the named item list has items; a
	 * null result closes the spinner without offering to share.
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
						// The spinner is dismissed after the share dialog is built, whether or not
						// a file was produced.
						spinnerDialog.dismiss();
					}
				}, null);
			}
		}
	}

	/**
	 * This assumes the dot row holds one child per highlighted event, as set up by
	 * setHighlightedEvents.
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
		// Request code 232 is matched in onRequestPermissionsResult, where a grant triggers
		// addToCalendar.
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR}, 232);
	}

	private boolean hasLocationPermission() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	private void requestLocationPermission() {
		// Request code 231 is matched in onRequestPermissionsResult; a grant runs locationRunnable
		// once a location is available, so locationRunnable has to be set before this request.
		ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 231);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 232:
				// A denied or cancelled request, with an empty result array, does nothing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					addToCalendar();
				}
				break;
			case 231:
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false here and in onPrepareOptionsMenu keeps the options menu from showing.
		return false;
	}

	@Override
	public boolean checkIfListItemsHasGpsCoordinates(int listId, String listType) {
		// Every list is treated as having GPS coordinates.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * A game with no items counts as completed.
	 */
	private boolean isGameCompleted(Game game) {
		for (GameItem gameItem : game.getItems()) {
			if (!gameItem.isCompleted()) {
				return false;
			}
		}
		return true;
	}

	private void saveGame() {
		GameState state = GameUtil.getInstance().getStateOfGame(mGameId, MyApplicationContext.getSelectedGameLevel());
		if (state != null) {
			GameUtil.getInstance().saveGame(state, "Player", mLang);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A game id of 0 means no game was passed in directly, so it is taken from the tour; this
		// assumes the tour row exists for mTourId and mLang.
		if (mGameId == 0) {
			mGameId = TourDAO.getInstance(this).selectByIdAndLang(mTourId, mLang).getGameId();
		}

		Game game = GameDAO.getInstance(this).selectByIdAndLang(mGameId, mLang);
		// Completion flags are applied for the selected level before the completion check, so the
		// check sees the state of that level and not the defaults from the database.
		GameUtil.getInstance().setItemsCompleted(game, MyApplicationContext.getSelectedGameLevel());

		// 233: result of a game activity
		if (requestCode == 233 && resultCode == RESULT_OK && game != null && isGameCompleted(game)) {
			BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
				@Override
				public void onSend() {
					// The state is saved before it is removed; swapping the two would persist
					// nothing.
					saveGame();
					GameUtil.getInstance().removeState(GameUtil.getInstance().getStateOfGame(mGameId, MyApplicationContext.getSelectedGameLevel()));
					refreshContent();
				}

				@Override
				public void onNegativeButtonClicked() {

				}
			};

			GameLevel selectedGameLevel = null;
			// Levels are matched by id against the globally selected level; when none matches,
			// only the score and the generic text are shown.
			for (GameLevel gl : game.getLevels()) {
				if (gl.getId() == MyApplicationContext.getSelectedGameLevel()) {
					selectedGameLevel = gl;
					break;
				}
			}

			GameState gameState = GameUtil.getInstance().getStateOfGame(mGameId, MyApplicationContext.getSelectedGameLevel());
			// The score shown and the score used to pick a message come from the same GameState
			// lookup as the saved state.
			String score = getString(R.string.your_score) + "\n" + gameState.getScore() + "\n\n";

			String messageForUser = null;
			if (selectedGameLevel != null) {
				for (GameLevel.Message message : selectedGameLevel.getMessages()) {
					// Message ranges are inclusive at both ends and the first match wins, so
					// overlapping ranges resolve in list order; for example a score of 10 matches
					// a range 5..10 listed before 10..20.
					if (gameState.getScore() >= message.from && gameState.getScore() <= message.to) {
						messageForUser = message.message;
						break;
					}
				}
			}
			// With no matching range, or a matching message that is empty, the generic
			// congratulation is used.
			if (TextUtils.isEmpty(messageForUser)) {
				messageForUser = getString(R.string.congrat_game_end);
			}
			dialog.setQuestion(score + messageForUser);
			dialog.show();
		}
	}
}
