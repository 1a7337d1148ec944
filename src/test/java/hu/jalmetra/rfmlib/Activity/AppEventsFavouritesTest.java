/*
 * Drives the app from its launcher through AppRun, one scenario per test. The scenarios are RSS
 * items with a valid, missing or unparsable pubDate; the event list page built from packaged and
 * synced events; an event whose address was removed from the served events JSON; the star that
 * selects an event instance; and the favourite toggle on offer and content pages. Each test starts
 * the app with run.start, fires page actions by their script names through run.js, and takes the
 * screen each action opens with run.follow. tearDown resets the install so every test begins from
 * the same data.
 */
package hu.jalmetra.rfmlib.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.util.Pair;
import android.widget.TextView;

import hu.jalmetra.AppRun;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Activity.FeedSummaryActivity;
import hu.jalmetra.EContentViewer.Activity.RSSFeedItemListActivity;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.rfmlib.MyPreferences;
import hu.jalmetra.rfmlib.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the launcher: RSS items without a date, the event list with events of the content package
 * and missing addresses, the event list's star, and favourite pages and offers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppEventsFavouritesTest {
	/**
	 * JUnit makes a new instance for every test method, so each test gets its own AppRun and
	 * foreground.
	 */
	AppRun run = new AppRun();

	@After
	public void tearDown() throws Exception {
		// Pending work is let run before the reset, so nothing started by the test is still
		// running when freshInstall clears the state.
		AppRun.idle();
		AppRun.freshInstall();
	}

	@Test
	public void rssItemWithoutADateShowsNoDate() throws Exception {
		Path data = AppRun.serveCopy();
		// The feed is rewritten before run.start, so the app reads this three-item version: item 0
		// has a well-formed date, item 1 has no pubDate and item 2 has a pubDate that is not a
		// date.
		Files.write(data.resolve("content/files/news.xml"), ("<rss version=\"2.0\"><channel><title>Hírek</title>"
				+ "<item><title>Dated</title><pubDate>Wed, 01 May 2024 10:00:00 +0000</pubDate></item>"
				+ "<item><title>Undated</title></item><item><title>Bad</title><pubDate>tegnap</pubDate></item>"
				+ "</channel></rss>").getBytes(StandardCharsets.UTF_8));
		run.start(null);
		run.js("linkRSS", "[]");
		final RSSFeedItemListActivity list = run.follow(RSSFeedItemListActivity.class);
		AppRun.waitFor(() -> list.getListAdapter() != null, "feed items");
		// Only item 0 may show a date. The check expects a non-empty date text when i == 0 and an
		// empty one for items 1 and 2, and uses the item's title extra as the failure message.
		for (int i = 0; i < 3; i++) {
			shadowOf(list.getListView()).performItemClick(i);
			FeedSummaryActivity item = run.follow(FeedSummaryActivity.class);
			String date = ((TextView) item.findViewById(R.id.feed_summary_publish_date)).getText().toString();
			assertEquals(item.getIntent().getStringExtra("title"), i == 0, date.length() > 0);
		}
	}

	@Test
	public void eventListShowsAnEventOfTheContentPackage() throws Exception {
		// before any tourism sync (the start's sync is off) the list has the package's event only,
		// which has no params row
		hu.jalmetra.EContentViewer.Prefs.saveAutoUpdate(ApplicationContext.getAppContext(), false);
		run.start(null);
		run.js("linkMe", "[110]");
		run.follow(MyContentViewActivity.class);
		assertTrue(run.html(), run.html().contains("<h2>Orgonakoncert</h2>"));
	}

	@Test
	public void missingAddressIsLeftOutOfTheListAndTheCalendar() throws Exception {
		Path data = AppRun.serveCopy();
		// The address key and its trailing comma-space are removed together so the JSON stays
		// valid. The event keeps only its city, so both the list and the calendar intent must show
		// "Budapest" alone.
		AppRun.edit(data.resolve("api/events.json"), "\"address\": \"Fő tér 1.\", ", "");
		run.start(null);
		// The edited events are synced before the list page is opened; otherwise the list would
		// still show the packaged data.
		AppScreensTest.sync(true);
		run.js("linkMe", "[110]");
		run.follow(MyContentViewActivity.class);
		assertTrue(run.html(), run.html().contains("<p>Budapest</p>"));
		// Instance ids are assigned on import, so the first Hungarian instance of event 501 is
		// looked up rather than hard-coded.
		int instance = EventInstanceDAO.getInstance(ApplicationContext.getAppContext()).selectIdsByEventID(501, "hu").get(0);
		run.js("navigateEventContent", "[" + instance + "]");
		run.follow(MyContentViewActivity.class);
		// With WRITE_CALENDAR already granted, addToCalendar starts the insert intent at once, so
		// nextStarted returns it directly.
		shadowOf((Application) ApplicationContext.getAppContext()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
		run.js("linkNative", "[\"addToCalendar\"]");
		assertEquals("Budapest", AppRun.nextStarted().getStringExtra("eventLocation"));
	}

	@Test
	public void eventListStarMarksMyEvent() throws Exception {
		run.start(null);
		run.js("linkMe", "[110]");
		run.follow(MyContentViewActivity.class);
		run.js("addremoveMyEvent", "[110, 1, 123]");
		// After the star action, event instance 1 must read back with its selected flag set to 1.
		assertEquals(1, EventInstanceDAO.getInstance(ApplicationContext.getAppContext()).getEventInstanceById(1).getSelected());
	}

	@Test
	public void favouriteOnAnOfferPageWhileAListHoldsItems() throws Exception {
		run.start(null);
		AppScreensTest.sync(false);
		// A saved list already holds the pair (0, 7002) before the offer page opens. This checks
		// that the favourite toggle on an offer still works while a list is not empty.
		MyPreferences.saveLists(ApplicationContext.getAppContext(), Arrays.asList(new ItemList("Hétvége",
				new ArrayList<Pair<Integer, Integer>>(Arrays.asList(new Pair<>(0, 7002))))));
		run.js("linkMe", "[221]");
		MyContentViewActivity offers = run.follow(MyContentViewActivity.class);
		run.js("navigateOfferContent", "[302]");
		run.follow(MyContentViewActivity.class);
		// Before the tap, the offer page carries no active favourite marker class.
		assertFalse(run.html().contains("kedvencek-gomb_aktiv"));
		run.js("linkFavorites", "[]");
		// the offer page, opened again from the list, shows the offer as a favourite
		run.foreground = offers;
		run.js("navigateOfferContent", "[302]");
		run.follow(MyContentViewActivity.class);
		assertTrue(run.html().contains("kedvencek-gomb_aktiv"));
	}

	@Test
	public void favouriteTapsAddAndRemoveContentPages() throws Exception {
		run.start(null);
		// The first tap marks the launcher's page 100 and the tap on page 270 adds it, so the
		// stored favourites read [100, 270] in order of adding. A second tap on 270 removes only
		// that page and leaves [100].
		run.js("linkFavorites", "[]");
		run.js("linkMe", "[270]");
		run.follow(MyContentViewActivity.class);
		run.js("linkFavorites", "[]");
		Application app = (Application) ApplicationContext.getAppContext();
		assertEquals(Arrays.asList(100, 270), MyPreferences.getFavouritePages(app));
		run.js("linkFavorites", "[]");
		assertEquals(Arrays.asList(100), MyPreferences.getFavouritePages(app));
	}
}
