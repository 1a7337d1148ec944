/*
 * Robolectric tests that drive the app through its screens and check the outcome of user jobs,
 * from paging and lists to maps, pushes and game packs. setUp reuses an AppScreensTest instance as
 * its fixture, taking its run and app and opening the database through the DatabaseHandler
 * singleton. Tests seed or change rows with raw SQL, show a page, then read the rendered HTML from
 * run.html() and use waitFor wherever the work finishes asynchronously. tearDown idles AppRun and
 * then calls AppRun.freshInstall.
 */
package hu.jalmetra.rfmlib.Activity;

import static hu.jalmetra.rfmlib.Activity.AppScreensTest.page;
import static hu.jalmetra.rfmlib.Activity.AppScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import hu.jalmetra.AppRun;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.PageViewBaseActivity;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.db.DAO.RssFeedItemsDAO;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.Receiver.MyFirebaseMessagingService;

import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs mended after running them from the launcher: each from the content view on. */
@RunWith(RobolectricTestRunner.class)
public class AppFixesTest {
	/**
	 * Helper instance whose setUp builds the fixture; run and app are read from it after setUp.
	 */
	AppScreensTest screens = new AppScreensTest();
	AppRun run;
	Application app;
	SQLiteDatabase db;

	@Before
	public void setUp() throws Exception {
		// Must come first, because run and app are read from screens right after it.
		screens.setUp();
		run = screens.run;
		app = screens.app;
		// Tests write rows straight through this handle before showing a page.
		db = DatabaseHandler.getInstance(app).getDb();
	}

	@After
	public void tearDown() throws Exception {
		AppRun.idle();
		AppRun.freshInstall();
	}

	@Test
	public void groupPageShowsItsBarAndStepsThroughTheGroup() throws Exception {
		// Page 121 is the first page of a group, so its prev/next bar is visible.
		MyContentViewActivity group = screens.show(page(121));
		assertTrue(run.html().contains("A középkori vár"));
		View next = group.findViewById(R.id.next_button);
		assertTrue(next.isShown());
		next.performClick();
		waitFor(() -> run.html().contains("A főtér temploma"), "next page of the group");
		// at the last page next stays there
		next.performClick();
		// Nothing changes on the page here, so waitFor has nothing to watch; idling lets any
		// scheduled load finish before the page is checked again.
		AppRun.idle();
		assertTrue(run.html().contains("A főtér temploma"));
		group.findViewById(R.id.prev_button).performClick();
		waitFor(() -> run.html().contains("A középkori vár"), "previous page of the group");
	}

	@Test
	public void dynamicListNextBatchFollowsTheFirstItems() throws Exception {
		// Content 295 (type 22) wraps its items in the ul start and end, and content_dynamic_items
		// ties it to category 100 as its default.
		db.execSQL("INSERT INTO content(id, lang, type, project_id, content_start, content_end) VALUES (295, 'hu', 22, 1, '<ul>', '</ul>')");
		db.execSQL("INSERT INTO content_dynamic_items(content, category, category_default) VALUES (295, 100, 1)");
		// Seeds items 401 to 416 as children of 295 with weights 1 to 16, each in category 100.
		for (int n = 1; n <= 16; n++) {
			db.execSQL("INSERT INTO content(id, lang, type, project_id, content_start) VALUES (" + (400 + n) + ", 'hu', 3, 1, '<li>Elem " + n + ".</li>')");
			db.execSQL("INSERT INTO content_to_content(project_id, parent_id, child_id, weight, lang) VALUES (1, 295, " + (400 + n) + ", " + n + ", 'hu')");
			db.execSQL("INSERT INTO content_to_category(content, category) VALUES (" + (400 + n) + ", 100)");
		}
		// The doubled quotes in the SQL literal store 'Fő' with single quotes, so escaping in the
		// later JavaScript call is tested.
		db.execSQL("UPDATE content SET content_start='<li>Elem 16. ''Fő'' tér</li>' WHERE id=416");
		MyContentViewActivity list = screens.show(page(295));
		// The first render shows items up to Elem 14 but not Elem 15, so the rest must come in a
		// later batch.
		assertTrue(run.html().contains("Elem 14.") && !run.html().contains("Elem 15."));
		// scrolled to the bottom, the page's script asks for the next batch from its counter
		Matcher counter = Pattern.compile("var i = (\\d+)").matcher(run.html());
		// The counter from the page's script is passed to collectItems, just as the script would
		// pass it.
		assertTrue(counter.find());
		WebView w = AppMoreTest.mapView(list);
		((PageViewBaseActivity.ListJavaScriptInterface) shadowOf(w).getJavascriptInterface("LIST"))
				.collectItems(Integer.parseInt(counter.group(1)));
		AppRun.idle();
		// The last loaded URL inserts item 16: its single quotes pass through unchanged inside the
		// double-quoted argument, and the slash in the closing tag is escaped as a backslash
		// followed by a slash.
		assertEquals("javascript: insert(\"<li>Elem 16. 'Fő' tér<\\/li>\");", shadowOf(w).getLastLoadedUrl());
	}

	@Test
	public void pageWithAnRssFeedShowsAndItsStripStopsWhenClosed() throws Exception {
		RssFeedItemsDAO items = RssFeedItemsDAO.getInstance(app);
		// The feed must have items before content 103 is linked to feed 1.
		waitFor(() -> !items.selectRssFeedItemsByRssFeedId(1).isEmpty(), "news");
		db.execSQL("UPDATE content SET rss_link=1 WHERE id=103");
		// Built with a controller rather than screens.show so the test can later pause, stop and
		// destroy it.
		ActivityController<MyContentViewActivity> page = Robolectric.buildActivity(MyContentViewActivity.class, page(103)).setup();
		run.foreground = page.get();
		// The null check covers the time before the page has rendered any HTML.
		waitFor(() -> run.html() != null && run.html().contains("A főtér temploma"), "page 103");
		page.pause().stop().destroy();
		// Advances the main looper six seconds past destroy, so any task the strip reschedules
		// would still be queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// A next task time of zero means nothing is left scheduled on the main looper.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void searchOnAPlainListShowsWhatItFinds() throws Exception {
		// Only 103 carries a search value that matches "templom".
		db.execSQL("INSERT INTO content_meta(content_id, lang, key, value) VALUES (102, 'hu', 'search', 'vár'), (103, 'hu', 'search', 'templom')");
		screens.show(page(101));
		// Simulates the page's script calling the native search link, which opens the search
		// dialog.
		run.js("linkNative", "[\"search\"]");
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.search_textbox)).setText("te");
		d.findViewById(R.id.search_btn).performClick();
		// A two-letter term is rejected with the too-short toast.
		assertEquals(app.getString(R.string.msg_too_short), ShadowToast.getTextOfLatestToast());
		run.js("linkNative", "[\"search\"]");
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.search_textbox)).setText("templom");
		d.findViewById(R.id.search_btn).performClick();
		run.follow(MyContentViewActivity.class);
		// Only the page whose search value matched is listed.
		assertTrue(run.html().contains("A főtér temploma") && !run.html().contains("A középkori vár"));
	}

	@Test
	public void listOrderedByDistanceShowsTheNearestFirst() throws Exception {
		// The hidden placeholder is appended to both items; its disappearance is the signal that
		// distances were filled in.
		db.execSQL("UPDATE content SET content_start = content_start || '<span class=\"distance_hide\">@DISTANCE@</span>' WHERE id IN (102, 103)");
		AppRun.locatedAt(47.4985, 19.0515);
		screens.show(page(101));
		// Before reordering, Vár comes before Templom.
		assertTrue(run.html().indexOf("<h2>Vár</h2>") < run.html().indexOf("<h2>Templom</h2>"));
		// Order type -1 switches the list to ordering by distance from the set location.
		run.js("linkOrderType", "[-1]");
		waitFor(() -> !run.html().contains("@DISTANCE@"), "distances");
		assertTrue(run.html().indexOf("<h2>Templom</h2>") < run.html().indexOf("<h2>Vár</h2>"));
		assertTrue(run.html().contains("<span class=\"distance\">37 m</span>"));
	}

	@Test
	public void listOrderedByDistanceKeepsChildrenAtOnePlaceAndThoseWithoutCoordinates() throws Exception {
		// Only item 102 gets the placeholder, and 103 is given new coordinates.
		db.execSQL("UPDATE content SET content_start = content_start || '<span class=\"distance_hide\">@DISTANCE@</span>' WHERE id = 102");
		db.execSQL("UPDATE gps_coordinates SET gps_lat = 47.4979, gps_lng = 19.0402 WHERE content_id = 103");
		AppRun.locatedAt(47.4985, 19.0515);
		screens.show(page(101));
		run.js("linkOrderType", "[-1]");
		waitFor(() -> !run.html().contains("@DISTANCE@"), "distances");
		// Reordering by distance must keep both items on the page.
		assertTrue(run.html().contains("<h2>Vár</h2>") && run.html().contains("<h2>Templom</h2>"));
		// Item 103 now has no coordinates, yet it must stay in the list, after Vár.
		DatabaseHandler.getInstance(app).open().getDb().execSQL("DELETE FROM gps_coordinates WHERE content_id = 103");
		screens.show(page(101));
		run.js("linkOrderType", "[-1]");
		waitFor(() -> !run.html().contains("@DISTANCE@"), "distances");
		assertTrue(run.html().indexOf("<h2>Vár</h2>") < run.html().indexOf("<h2>Templom</h2>"));
	}

	@Test
	public void walkPageOpensItsItemsOnTheMapWithoutAnError() throws Exception {
		run.js("linkMe", "[105]");
		// The intent that linkMe started is built into the walk page.
		Activity walk = Robolectric.buildActivity(MyContentViewActivity.class, AppRun.nextStarted()).setup().get();
		MLGpxActivity map = run.follow(MLGpxActivity.class);
		AppRun.idle();
		// The walk page finishes once it hands over to the map, without the content-not-found
		// toast.
		assertTrue(walk.isFinishing());
		assertFalse(ShadowToast.showedToast(app.getString(R.string.err_content_not_found)));
		MLGpxActivity.MyJavaScriptInterface js = (MLGpxActivity.MyJavaScriptInterface) shadowOf(AppMoreTest.mapView(map))
				.getJavascriptInterface("Android");
		// Both items of walk 105 reach the map, and the second is titled Templom.
		assertEquals(2, js.getCoordinatesSize());
		assertEquals("Templom", js.getTitleAt(1));
	}

	@Test
	public void mapOfAPlainListShowsItsItems() throws Exception {
		screens.show(page(101));
		run.js("linkMap", "[0]");
		Intent map = AppRun.nextStarted();
		assertEquals(MyLeafletMapActivity.class.getName(), map.getComponent().getClassName());
		// The map receives the list's item ids in list order.
		assertEquals(Arrays.asList(102, 103), map.getIntegerArrayListExtra("ids"));
	}

	@Test
	public void projectsScreenForceDownloadsAnUpToDateProject() throws Exception {
		MyProjectActivity p = Robolectric.buildActivity(MyProjectActivity.class).setup().get();
		p.findViewById(R.id.ll1).performClick();
		final ListView content = (ListView) p.findViewById(R.id.contentList);
		// The list fills only after the update check returns.
		waitFor(() -> content.getAdapter() != null && content.getAdapter().getCount() > 0, "update check");
		// nothing ticked: nothing to download
		p.findViewById(R.id.ll_force_download_updates).performClick();
		assertEquals(app.getString(R.string.msg_no_item_selected), ShadowToast.getTextOfLatestToast());
		// getView builds the first row so its checkbox can be reached.
		CheckBox row = (CheckBox) content.getAdapter().getView(0, null, content).findViewById(R.id.cb_content);
		assertTrue(row.isEnabled());
		row.performClick();
		// Request count taken before the click, so only later requests are searched for the
		// package download.
		final int before = AppRun.server.getRequests().size();
		p.findViewById(R.id.ll_force_download_updates).performClick();
		waitFor(() -> AppRun.server.getRequests().subList(before, AppRun.server.getRequests().size()).contains("/projects/package"),
				"forced download");
		// the import takes the synced event's instance: the list page opens without its card
		waitFor(ApplicationContext::isDatabaseUpToDate, "import");
		screens.show(page(101));
		assertTrue(run.html().contains("<h2>Vár</h2>"));
	}

	@Test
	public void pushForAContentPageOpensThatPage() throws Exception {
		// A Firebase messaging intent whose content extra names page 103.
		Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
				.putExtra("from", "sender").putExtra("message", "Új oldal").putExtra("content", "103");
		// Delivers the push with flags 0 and start id 1.
		Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
		Intent now = AppRun.nextStarted();
		// An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((now.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Opens the saved intent behind the first notification's content intent.
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		run.start(open);
		assertTrue(run.html().contains("A főtér temploma"));
	}

	@Test
	public void gameUpdateCancelledLeavesTheGameNotInstalled() throws Exception {
		AppScreensTest.sync(true);
		screens.show(page(240).putExtra(ContentViewActivity.GAME_ID, 5));
		// Installs game 5 first, so updateGame has an installed game to act on.
		download("downloadGame");
		AppMoreTest.drain();
		run.js("updateGame", "[5]");
		// btn2 is the dialog button this test uses to cancel the update.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
		assertFalse(ApplicationContext.isGameExists(5));
		screens.show(page(240).putExtra(ContentViewActivity.GAME_ID, 5));
		// The page offers downloading the game again, and no longer offers deleting it.
		assertTrue(run.html().contains("downloadGame") && !run.html().contains("deleteGame"));
	}

	@Test
	public void gameUpdateThatMovesAnItemToAnotherTaskOpensTheNewTask() throws Exception {
		// The test serves a copy of the data, so editing the files changes only what this test
		// downloads.
		Path data = AppRun.serveCopy();
		AppRun.pointAtStub();
		AppScreensTest.sync(true);
		screens.show(page(240).putExtra(ContentViewActivity.GAME_ID, 5));
		download("downloadGame");
		// the new pack gives the item task 8 instead of 7
		for (String f : new String[] { "game_5.json", "game_5_game_tasks.json" })
			AppRun.edit(data.resolve("api/games/5/" + f), "\"game_task_id\": \"7\"", "\"game_task_id\": \"8\"");
		download("updateGame");
		run.js("launchGame", "[5]");
		Intent task = AppRun.nextStarted();
		// Launching goes to the task the updated pack assigns, not the old task 7.
		assertEquals(8, task.getIntExtra("task_id", 0));
		// Sets up the started activity from the intent's class name, so an error on opening the
		// new task fails the test.
		Robolectric.buildActivity(Class.forName(task.getComponent().getClassName()).asSubclass(Activity.class), task).setup();
	}

	/**
	 * Drains pending work, runs the page action for game 5, sends the queued requests, then waits
	 * until the game exists and the page offers deleteGame.
	 */
	private void download(String action) {
		AppMoreTest.drain();
		run.js(action, "[5]");
		AppMoreTest.send();
		waitFor(() -> ApplicationContext.isGameExists(5) && run.html().contains("deleteGame"), action);
	}
}
