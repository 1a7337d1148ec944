/*
 * Exercises more of the content view's script actions and the app's other screens, starting from
 * AppScreensTest's fixture with events and sights already synced. The tests cover game and tour
 * packs, deleting a saved list, printing and sharing, calendar entries, route and map intents in
 * every map mode, audio download then playback, the GPX tour map, the native search page,
 * highlighted and contest events, RSS messages, and the projects and settings screens. The helpers
 * at the end are shared with the other test classes: js and drain wait out background work, send
 * presses a dialog's send button, shared unwraps a share chooser, and map, mapView and assertMap
 * build and check the Leaflet map screen. Actions go through js so that no background task is
 * still running when the page reads the database.
 */
package hu.jalmetra.rfmlib.Activity;

import static hu.jalmetra.rfmlib.Activity.AppScreensTest.page;
import static hu.jalmetra.rfmlib.Activity.AppScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v4.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import hu.jalmetra.AppRun;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.rfmlib.MyPreferences;
import hu.jalmetra.rfmlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** More of the content view's script actions, and the app's maps, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class AppMoreTest {
	/**
	 * Used only as a fixture; its run and app are copied in setUp.
	 */
	AppScreensTest screens = new AppScreensTest();
	AppRun run;
	Application app;

	@Before
	public void setUp() throws Exception {
		screens.setUp();
		run = screens.run;
		app = screens.app;
		// Every test starts with events and sights synced and with no background work pending.
		AppScreensTest.sync(true);
		drain();
	}

	@After
	public void tearDown() throws Exception {
		screens.tearDown();
	}

	@Test
	public void gameNewDeleteUpdateAndTourUpdate() throws Exception {
		screens.show(page(240).putExtra(ContentViewActivity.GAME_ID, 5));
		js("downloadGame", "[5]");
		send();
		waitFor(() -> run.html().contains("deleteGame"), "game pack");
		// a saved state offers a new game, which drops the state
		GameState state = new GameState();
		state.setGameId(5);
		// The level id comes from the stored game, so the saved state points at a level that
		// exists.
		state.setGameLevelId(GameDAO.getInstance(app).selectByIdAndLang(5, "hu").getLevels().get(0).getId());
		MyPreferences.saveGameStates(app, new ArrayList<>(Arrays.asList(state)));
		js("newGame", "[5]");
		// newGame must clear all saved states, and the page must offer launchGame for game 5.
		waitFor(() -> MyPreferences.getGameStates(app).isEmpty() && run.html().contains("launchGame(5,"), "new game");
		js("deleteGame", "[5]");
		waitFor(() -> !ApplicationContext.isGameExists(5) && !run.html().contains("deleteGame"), "game deleted");
		js("updateGame", "[5]");
		send();
		waitFor(() -> ApplicationContext.isGameExists(5) && run.html().contains("deleteGame"), "game updated");

		screens.show(page(230).putExtra(ContentViewActivity.TOUR_ID, 12));
		js("downloadTour", "[12]");
		send();
		final File gpx = new File(ApplicationContext.TOURS_DIR, "12.gpx");
		waitFor(() -> gpx.isFile() && run.html().contains("deleteTour"), "tour pack");
		js("updateTour", "[12]");
		// updateTour deletes the tour's GPX file at once, before the download dialog is confirmed;
		// send then brings it back.
		assertFalse(gpx.isFile());
		send();
		waitFor(gpx::isFile, "tour updated");
	}

	@Test
	public void gameListPageDownloadsAGame() throws Exception {
		screens.show(page(241));
		js("downloadGame", "[5]");
		send();
		// Both checks read the stored game's level list, which stays null or empty until the pack
		// is imported.
		waitFor(() -> GameDAO.getInstance(app).selectByIdAndLang(5, "hu").getLevels() != null
				&& !GameDAO.getInstance(app).selectByIdAndLang(5, "hu").getLevels().isEmpty(), "game pack");
	}

	@Test
	public void listsScreenDeletesAList() throws Exception {
		MyPreferences.saveLists(app, Arrays.asList(new ItemList("Kedvencek", new ArrayList<Pair<Integer, Integer>>()),
				new ItemList("Hétvége", new ArrayList<Pair<Integer, Integer>>())));
		js("linkNative", "[\"lists\"]");
		ItemListActivity lists = run.follow(ItemListActivity.class);
		android.view.ViewGroup layout = (android.view.ViewGroup) lists.findViewById(R.id.layout);
		// The list screen's RecyclerView is taken as the last child of its layout.
		android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) layout.getChildAt(layout.getChildCount() - 1);
		// Position 1 is "Hétvége". Its delete is confirmed with send, leaving only "Kedvencek".
		rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_delete).performClick();
		send();
		assertEquals(1, MyPreferences.getLists(app).size());
		assertEquals("Kedvencek", MyPreferences.getLists(app).get(0).getName());
	}

	@Test
	public void printListShareAndAddToCalendar() throws Exception {
		int instance = EventInstanceDAO.getInstance(app).selectIdsByEventID(501, "hu").get(0);
		// The list holds sight 7002 and the instance of event 501, so its PDF and map cover two
		// items.
		MyPreferences.saveLists(app, Arrays.asList(new ItemList("Hétvége", new ArrayList<Pair<Integer, Integer>>(
				Arrays.asList(new Pair<>(0, 7002), new Pair<>(2, instance))))));
		// the to-do list's PDF from the content server, offered to share
		screens.show(page(260).putExtra(ContentViewActivity.ITEM_LIST_NAME, "Hétvége"));
		// The latest dialog is recorded first, so the wait can tell the PDF dialog apart from any
		// earlier one.
		final Dialog before = ShadowDialog.getLatestDialog();
		js("linkNative", "[\"printList\"]");
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btnSend) != null, "pdf");
		// The PDF is saved under lists/ with the list's name as its file name.
		File pdf = new File(ApplicationContext.getAppPath(), "lists/Hétvége.pdf");
		assertTrue(pdf.length() > 0);
		// Sending from the PDF dialog starts a share chooser wrapping an ACTION_SEND of type
		// application/pdf.
		send();
		Intent share = shared();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("application/pdf", share.getType());

		// a sight is shared as text
		screens.show(page(200).putExtra(ContentViewActivity.SIGHTID, 7001));
		js("linkNative", "[\"sendMessage\"]");
		assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).contains("Budavári Palota"));

		// an event goes into the device calendar once the permission is given
		MyContentViewActivity event = screens.show(page(210).putExtra("EventID", instance));
		js("linkNative", "[\"addToCalendar\"]");
		// Without the permission, addToCalendar first asks for it with
		// REQUEST_PERMISSION_CALENDAR.
		assertEquals(MyContentViewActivity.REQUEST_PERMISSION_CALENDAR, shadowOf(event).getLastRequestedPermission().requestCode);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
		// The grant result is delivered by hand; 0 is PackageManager.PERMISSION_GRANTED.
		event.onRequestPermissionsResult(MyContentViewActivity.REQUEST_PERMISSION_CALENDAR, new String[] { Manifest.permission.WRITE_CALENDAR }, new int[] { 0 });
		Intent cal = AppRun.nextStarted();
		assertEquals(Intent.ACTION_INSERT, cal.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, cal.getData());
		assertEquals("Nyári koncert", cal.getStringExtra("title"));
		// With the address present, the location joins city and address, "Budapest, Fő tér 1.".
		assertEquals("Budapest, Fő tér 1.", cal.getStringExtra("eventLocation"));
		// A second tap, with the permission already held, starts the insert intent without asking.
		js("linkNative", "[\"addToCalendar\"]");
		assertEquals("Nyári koncert", AppRun.nextStarted().getStringExtra("title"));
	}

	@Test
	public void routePlannerShowOnMapAndTheMapModes() throws Exception {
		// The device location becomes the route's start point; it appears as saddr=47.5,19.0 in
		// the URL below.
		AppRun.locatedAt(47.5, 19.0);

		screens.show(page(200).putExtra(ContentViewActivity.SIGHTID, 7001));
		js("linkNavigation", "[]");
		assertTrue(AppRun.nextStarted().getDataString().startsWith("http://maps.google.com/maps?saddr=47.5,19.0&daddr=47.496"));
		js("linkMap", "[0]");
		Intent sightMap = AppRun.nextStarted();
		// A single sight's map opens in map type 8 with one point.
		assertEquals(8, sightMap.getIntExtra("map_type", 0));
		assertMap(sightMap, 1, "Budavári Palota");

		// a coordinate: on the map, or the route to it
		screens.show(page(102));
		js("gpsCoordinate", "[1]");
		Dialog d = ShadowDialog.getLatestDialog();
		// OK with the dialog's default choice shows the point on the map in type 4; choosing
		// rb_route first starts the route URL to that point instead.
		d.findViewById(R.id.btn_ok).performClick();
		Intent coord = AppRun.nextStarted();
		assertEquals(4, coord.getIntExtra("map_type", 0));
		assertMap(coord, 1, "Vár");
		js("gpsCoordinate", "[1]");
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.rb_route).performClick();
		d.findViewById(R.id.btn_ok).performClick();
		assertTrue(AppRun.nextStarted().getDataString().endsWith("daddr=47.4979,19.0402"));

		// the other modes, as the list pages and screens start them
		int instance = EventInstanceDAO.getInstance(app).selectIdsByEventID(501, "hu").get(0);
		MyPreferences.saveLists(app, Arrays.asList(new ItemList("Hétvége", new ArrayList<Pair<Integer, Integer>>(
				Arrays.asList(new Pair<>(0, 7002), new Pair<>(2, instance))))));
		assertMap(map(5).putExtra("eventId", 501).putExtra("event_instance_id", instance), 1, "Nyári koncert");
		assertMap(map(6).putIntegerArrayListExtra("ids", new ArrayList<>(Arrays.asList(instance))), 1, "Nyári koncert");
		assertMap(map(7).putIntegerArrayListExtra("ids", new ArrayList<>(Arrays.asList(7001, 7002))), 2, null);
		assertMap(map(9).putExtra("offerId", 302), 1, "Városnéző busz");
		// Count -1 accepts any non-empty point list, since the tour's size is not fixed here.
		assertMap(map(10).putExtra("tourId", 12), -1, null);
		// The list name is passed in lower case while it was saved as "Hétvége", and the map still
		// finds both of its items.
		assertMap(map(11).putExtra("list_name", "hétvége"), 2, "Mátyás-templom");
		assertMap(map(2).putIntegerArrayListExtra("ids", new ArrayList<>(Arrays.asList(102, 103))), 2, "Vár");
		// the category map asks for the categories first
		MyLeafletMapActivity cats = Robolectric.buildActivity(MyLeafletMapActivity.class, map(1)).setup().get();
		Dialog chooser = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) chooser.findViewById(R.id.list_view);
		// The category chooser offers one category; ticking it and pressing OK loads the map page.
		assertEquals(1, lv.getAdapter().getCount());
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.cb_category).performClick();
		chooser.findViewById(R.id.ok_btn).performClick();
		AppRun.idle();
		assertEquals("file:///android_asset/leaflet_map.html", shadowOf(mapView(cats)).getLastLoadedUrl());
	}

	@Test
	public void audioIsDownloadedOnTheProjectsScreenThenPlays() throws Exception {
		MyContentViewActivity castle = screens.show(page(102));
		js("playAudio", "[]");
		// With no audio file present, playAudio shows a dialog, and sending it opens the projects
		// screen on tab 1.
		send();
		Intent projects = AppRun.nextStarted();
		assertEquals(MyProjectActivity.class.getName(), projects.getComponent().getClassName());
		assertEquals(1, projects.getIntExtra("activetab", 0));

		final MyProjectActivity p = Robolectric.buildActivity(MyProjectActivity.class, projects).setup().get();
		p.findViewById(R.id.button2).performClick();
		final ListView media = (ListView) p.findViewById(R.id.langList);
		waitFor(() -> media.getAdapter() != null && media.getAdapter().getCount() > 0, "audio packages");
		// The audio package for parameter 1 in Hungarian is downloaded; its mp3 lands in the
		// default project's files folder.
		p.downloadAudioFileByParam(1, "hu");
		final File mp3 = new File(ApplicationContext.getAppPath(), ApplicationContext.getDefaultProject() + "/files/1001.mp3");
		waitFor(mp3::isFile, "audio package");
		p.findViewById(R.id.ll1).performClick();
		final ListView content = (ListView) p.findViewById(R.id.contentList);
		waitFor(() -> content.getAdapter() != null && content.getAdapter().getCount() > 0, "update check");

		run.foreground = castle;
		// Robolectric's ShadowMediaPlayer needs media info registered for a data source before it
		// can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The first call starts playback and tells the page "stop"; the second call toggles back,
		// and the page gets "play".
		castle.playAudio();
		assertTrue(shadowOf(mapView(castle)).getLastLoadedUrl().contains("\"stop\""));
		castle.playAudio();
		assertTrue(shadowOf(mapView(castle)).getLastLoadedUrl().contains("\"play\""));
	}


	@Test
	public void gpxMapOfATourStepsThroughItsItems() throws Exception {
		screens.show(page(230).putExtra(ContentViewActivity.TOUR_ID, 12));
		js("downloadTour", "[12]");
		send();
		waitFor(() -> new File(ApplicationContext.TOURS_DIR, "12.gpx").isFile() && run.html().contains("deleteTour"), "tour pack");
		js("launchTour", "[12]");
		MLGpxActivity gpx = run.follow(MLGpxActivity.class);
		AppRun.idle();
		WebView w = mapView(gpx);
		assertTrue(shadowOf(w).getLastLoadedUrl().endsWith("/ml_gpx_map.html"));
		MLGpxActivity.MyJavaScriptInterface js = (MLGpxActivity.MyJavaScriptInterface) shadowOf(w).getJavascriptInterface("Android");
		// The GPX map is opened in type 1, with the track's XML and two points.
		assertEquals(1, js.getType());
		assertTrue(js.getGpxContent().contains("<gpx"));
		assertEquals(2, js.getCoordinatesSize());
		assertEquals(android.view.View.VISIBLE, gpx.findViewById(R.id.ll_buttons).getVisibility());
		// Stepping right pans the map with a script call.
		gpx.findViewById(R.id.iv_right).performClick();
		assertTrue(shadowOf(w).getLastLoadedUrl().startsWith("javascript:map.panTo"));
		// The list button opens content 234 with tour 12 passed along.
		gpx.findViewById(R.id.iv_list).performClick();
		Intent items = AppRun.nextStarted();
		assertEquals(234, items.getIntExtra(ContentViewActivity.CONTENTID, 0));
		assertEquals(12, items.getIntExtra(ContentViewActivity.TOUR_ID, 0));
	}

	@Test
	public void searchScreenStartsTheListPagesWithTheirExtras() throws Exception {
		final VeryNewSearchPage sights = Robolectric.buildActivity(VeryNewSearchPage.class,
				new Intent(app, VeryNewSearchPage.class).putExtra("group", 100).putExtra("lang", "hu").putExtra("hint", "Név")).setup().get();
		waitFor(() -> sights.findViewById(R.id.btnSearch).isEnabled(), "sight categories");
		((android.widget.EditText) sights.findViewById(R.id.etLatnivalo)).setText("Má");
		sights.findViewById(R.id.btnSearch).performClick();
		// "Má" starts nothing and shows a dialog instead; the longer "Mátyás" starts list page 201
		// with the search word.
		assertEquals(null, AppRun.nextStarted());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		((android.widget.EditText) sights.findViewById(R.id.etLatnivalo)).setText("Mátyás");
		sights.findViewById(R.id.btnSearch).performClick();
		Intent list = AppRun.nextStarted();
		assertEquals(201, list.getIntExtra(ContentViewActivity.CONTENTID, 0));
		assertEquals("Mátyás", list.getStringExtra("search_word"));
		// a device parcels the intent at startActivity, before the screen empties its category list
		// again; Robolectric keeps the list object itself, so the ids it carried are put back
		list.putIntegerArrayListExtra("selected_category_ids", new ArrayList<>(Arrays.asList(101)));
		screens.show(list);
		assertTrue(run.html().contains("Mátyás-templom") && !run.html().contains("Budavári Palota"));

		// Group 4 searches events. With no term, the button starts event list 110 with listType 0
		// and a from–to range whose end is later than its start.
		final VeryNewSearchPage events = Robolectric.buildActivity(VeryNewSearchPage.class,
				new Intent(app, VeryNewSearchPage.class).putExtra("group", 4).putExtra("lang", "hu")).setup().get();
		waitFor(() -> events.findViewById(R.id.btnSearch).isEnabled(), "event categories");
		events.findViewById(R.id.btnSearch).performClick();
		Intent evList = AppRun.nextStarted();
		assertEquals(110, evList.getIntExtra(ContentViewActivity.CONTENTID, 0));
		assertEquals(0, evList.getIntExtra("listType", -1));
		assertTrue(evList.getLongExtra("eventTo", 0) > evList.getLongExtra("eventFrom", 0));
	}

	@Test
	public void highlightedAndContestEvents() throws Exception {
		// ANDROID_ID is fixed so that the contest page URL must end with device_id=a1b2c3.
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3");
		// the highlighted banner's list: the events in category 100
		screens.show(page(110).putExtra("highlighted", true).putExtra("isEvents", true).putExtra("listType", 7));
		assertTrue(run.html().contains("Nyári koncert"));

		// the contest events, one opened: a game the device signs up for
		ArrayList<Integer> contest = hu.jalmetra.EContentViewer.db.DAO.EventDAO.getInstance(app).selectValidContestEventIds("hu");
		// Only event 501 is a valid contest event in the synced data.
		assertEquals(Arrays.asList(501), contest);
		HighlightedEventListActivity list = Robolectric.buildActivity(HighlightedEventListActivity.class,
				new Intent(app, HighlightedEventListActivity.class).putIntegerArrayListExtra("eventIds", contest).putExtra("lang", "hu")).setup().get();
		// The list is found by type inside the layout, since no id for it is used here.
		ListView lv = findList(list.findViewById(R.id.layout));
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		Intent one = AppRun.nextStarted();
		assertEquals(501, one.getIntExtra("eventId", 0));
		HighlightedEventActivity event = Robolectric.buildActivity(HighlightedEventActivity.class, one).setup().get();
		assertEquals("Nyári koncert", ((android.widget.TextView) event.findViewById(R.id.tv_title)).getText().toString());
		// The event screen hides its map row.
		assertEquals(android.view.View.GONE, event.findViewById(R.id.rl_map).getVisibility());
		// an e-mail row writes to its address
		((android.view.ViewGroup) event.findViewById(R.id.ll_emails)).getChildAt(0).performClick();
		android.net.Uri mail = shared().getData();
		assertEquals("mailto", mail.getScheme());
		assertEquals("info@example.org", mail.getSchemeSpecificPart());
		event.findViewById(R.id.rl_apply_for_game).performClick();
		final Intent[] page = new Intent[1];
		// The contest page is started later, so the test polls nextStarted until an intent
		// arrives.
		waitFor(() -> (page[0] = AppRun.nextStarted()) != null, "contest page");
		assertTrue(page[0].getDataString().endsWith("game=1&event_id=501&device_id=a1b2c3"));
	}

	@Test
	public void messagesListAndMessage() throws Exception {
		final hu.jalmetra.EContentViewer.db.DAO.RssFeedItemsDAO items = hu.jalmetra.EContentViewer.db.DAO.RssFeedItemsDAO.getInstance(app);
		waitFor(() -> !items.selectRssFeedItemsByRssFeedId(1).isEmpty(), "news");
		MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class,
				new Intent(app, MessagesActivity.class).putExtra("feedId", 1).putExtra("lang", "hu")).setup().get();
		ListView lv = (ListView) messages.findViewById(android.R.id.list);
		// The messages list shows exactly as many rows as the feed's stored items.
		assertEquals(items.selectRssFeedItemsByRssFeedId(1).size(), lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		Intent open = AppRun.nextStarted();
		MessageActivity message = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		assertEquals(items.selectRssFeedItemsByRssFeedId(1).get(0).getTitle(),
				((android.widget.TextView) message.findViewById(R.id.feed_summary_title)).getText().toString());
		// The menu button on both the message and the messages list starts content 100, the first
		// page.
		message.findViewById(R.id.btnMenu).performClick();
		Intent home = AppRun.nextStarted();
		assertEquals(100, home.getIntExtra(ContentViewActivity.CONTENTID, 0));
		messages.findViewById(R.id.btnMenu).performClick();
		assertEquals(100, AppRun.nextStarted().getIntExtra(ContentViewActivity.CONTENTID, 0));
	}

	@Test
	public void projectsScreenAndSettingsLanguageSyncsAndContentUpdate() throws Exception {
		final ML_ProjectActivity projects = Robolectric.buildActivity(ML_ProjectActivity.class).setup().get();
		projects.findViewById(R.id.ll1).performClick();
		final ListView content = (ListView) projects.findViewById(R.id.contentList);
		waitFor(() -> content.getAdapter() != null && content.getAdapter().getCount() > 0, "update check");

		// the settings screen, as the content view's launchSettings starts it
		Intent i = new Intent(app, ML_Settings.class).putExtra("lang", "hu");
		final ML_Settings settings = Robolectric.buildActivity(ML_Settings.class, i).setup().get();
		// The event stamp is zeroed, so that wait passes only after the button's sync.
		hu.jalmetra.EContentViewer.Prefs.saveLastEventUpdate(app, 0);
		settings.findViewById(R.id.bt_download_events).performClick();
		waitFor(() -> hu.jalmetra.EContentViewer.Prefs.getLastEventUpdate(app) > 0, "events sync");
		settings.findViewById(R.id.bt_download_sights).performClick();
		waitFor(() -> hu.jalmetra.EContentViewer.Prefs.getLastSightUpdate(app) > 0, "sights sync");
		// nothing newer on the server
		settings.findViewById(R.id.btnCheckUpdates).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btnSend) != null, "no update");
		// The no-update dialog is dismissed so later dialog lookups do not find it.
		ShadowDialog.getLatestDialog().dismiss();
		// the language: English content
		android.widget.Spinner lang = (android.widget.Spinner) settings.findViewById(R.id.spinner_lang);
		// The spinner position of "en" is found by value; it stays -1 if the adapter has no such
		// entry.
		int en = -1;
		for (int k = 0; k < lang.getAdapter().getCount(); k++)
			if ("en".equals(((hu.jalmetra.EContentViewer.Adapters.KeyValueAdapter) lang.getAdapter()).getValue(k)))
				en = k;
		lang.setSelection(en);
		AppRun.idle();
		assertEquals("en", ApplicationContext.getContentLang());
		settings.finish();
		// Finishing settings after a language change returns RESULT_OK.
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// The content language is set back to Hungarian, the language every other test expects.
		ApplicationContext.setContentLang("hu");
	}

	// ---- helpers ----

	/**
	 * A page action once the app's background work has run out: the app's DAOs share one database
	 * connection that a background task may close while the main thread reads.
	 */
	void js(String action, String args) {
		drain();
		run.js(action, args);
	}

	/** Waits until the tasks queued so far on the app's background executor have run. */
	static void drain() {
		// AsyncTask.execute runs tasks one after another on its serial executor, so this empty
		// task finishes only after everything queued before it. It does not wait for work on other
		// executors.
		final android.os.AsyncTask<Void, Void, Void> marker = new android.os.AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... v) {
				return null;
			}
		}.execute();
		waitFor(() -> marker.getStatus() == android.os.AsyncTask.Status.FINISHED, "background work");
	}

	/**
	 * Depth-first search: returns the first ListView in child order, or null when the tree has
	 * none.
	 */
	static ListView findList(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/** Presses the send (OK) button of the newest dialog showing one. */
	static void send() {
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Dialogs are searched from the newest, and only showing ones with a send button count.
		// Fails the test when none is found.
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.btnSend) != null) {
				shown.get(i).findViewById(R.id.btnSend).performClick();
				return;
			}
		throw new AssertionError("no dialog to send");
	}

	/** The intent a share chooser offers. */
	static Intent shared() {
		Intent chooser = AppRun.nextStarted();
		// The chooser's action is asserted before its wrapped intent is taken from EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static Intent map(int type) {
		// Every map mode is started for Hungarian and project 1; only map_type and the extras the
		// caller adds differ.
		return new Intent(ApplicationContext.getAppContext(), MyLeafletMapActivity.class).putExtra("lang", "hu").putExtra("proj", 1)
				.putExtra("map_type", type);
	}

	static WebView mapView(android.app.Activity a) {
		View v = a.findViewById(R.id.leaflet_map_webview);
		// Screens without the Leaflet view id, such as the GPX map or the content view, fall back
		// to the first WebView found in the window.
		return v != null ? (WebView) v : findWebView(a.getWindow().getDecorView());
	}

	/**
	 * Same depth-first search as findList, for WebView.
	 */
	private static WebView findWebView(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
				if (w != null)
					return w;
			}
		return null;
	}

	/** Opens the map of the intent: its page is loaded and its bridge gives the points (count -1: any). */
	static MyLeafletMapActivity assertMap(Intent i, int count, String firstTitle) {
		MyLeafletMapActivity m = Robolectric.buildActivity(MyLeafletMapActivity.class, i).setup().get();
		// Pending work is let run so the map page has loaded and its bridge has its points before
		// they are read.
		AppRun.idle();
		WebView w = mapView(m);
		assertEquals("file:///android_asset/leaflet_map.html", shadowOf(w).getLastLoadedUrl());
		MyLeafletMapActivity.MyJavaScriptInterface js = (MyLeafletMapActivity.MyJavaScriptInterface) shadowOf(w).getJavascriptInterface("Android");
		assertNotNull(js);
		if (count >= 0)
			assertEquals(count, js.getSize());
		else
			assertTrue(js.getSize() > 0);
		// The title may match a point at any index, not only the first; |= keeps scanning once a
		// match is found.
		if (firstTitle != null) {
			boolean found = false;
			for (int k = 0; k < js.getSize(); k++)
				found |= firstTitle.equals(js.getTitleAt(k));
			assertTrue(firstTitle, found);
		}
		return m;
	}
}
