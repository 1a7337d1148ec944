/*
 * Starts the app as the launcher would, through AppRun, and checks what the user then reaches. It
 * covers the menu's list pages, the calendar, a push notification reopening the event page, and
 * the sample sights and national values on their lists. Each test also scans the Robolectric log
 * for "no such table", which would show that a page read a table the start never created. Between
 * tests, tearDown first idles pending work and then resets to a fresh install.
 */
package hu.jalmetra.rfmlib.Activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import hu.jalmetra.AppRun;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Activity.CalendarViewActivity;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.Receiver.MyFirebaseMessagingService;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The app's start from the launcher: the event tables, the tourism syncs and the shipped sample sights. */
@RunWith(RobolectricTestRunner.class)
public class AppStartSyncTest {
	/**
	 * JUnit 4 builds a new test object for every test method, so each test gets its own AppRun.
	 */
	AppRun run = new AppRun();

	@After
	public void tearDown() throws Exception {
		// Idling first lets work the test left queued finish before the install is reset under it.
		AppRun.idle();
		AppRun.freshInstall();
	}

	@Test
	public void freshStartFillsTheMenuPagesAndTheEventList() throws Exception {
		MyContentViewActivity home = (MyContentViewActivity) run.start(null);
		// The menu item ids pair by index with the titles in shown. For example, k = 0 clicks
		// item_events and expects the sample concert on the page that opens.
		int[] items = { R.id.item_events, R.id.item_offer, R.id.itemn_tours, R.id.item_games };
		String[] shown = { "Nyári koncert", "Kedvezményes belépő", "Vársétány", "Vár kincse" };
		for (int k = 0; k < items.length; k++) {
			// Set back to home before every round, so the next menu click and follow start again
			// from the home screen.
			run.foreground = home;
			home.findViewById(R.id.btnMenu).performClick();
			home.findViewById(items[k]).performClick();
			run.follow(MyContentViewActivity.class);
			// The title doubles as the failure message, so a failure names the page that lacked
			// its row.
			assertTrue(shown[k], run.html().contains(shown[k]));
		}
		run.foreground = home;
		// The calendar link is called as a page script would call it, with an empty JSON argument
		// list.
		run.js("linkCalendar", "[]");
		run.follow(CalendarViewActivity.class);
		assertTrue(run.html().contains("Nyári koncert"));
		for (ShadowLog.LogItem l : ShadowLog.getLogs())
			assertFalse(l.msg, String.valueOf(l.msg).contains("no such table"));
	}

	@Test
	public void withBothAutoUpdatesOffTheStartAsksNothingOfTheTourismApi() throws Exception {
		Context app = ApplicationContext.getAppContext();
		Prefs.saveAutoUpdate(app, false);
		Prefs.saveSightsAutoUpdate(app, false);
		// The request count taken before start restricts the loop below to the requests this start
		// made.
		int before = AppRun.pointAtStub().getRequests().size();
		run.start(null);
		List<String> requests = AppRun.server.getRequests();
		// The start must still reach the server, so the /api/ check below cannot pass with no
		// requests at all.
		assertTrue(requests.size() > before);
		for (String r : requests.subList(before, requests.size()))
			assertFalse(r, r.startsWith("/api/"));
		// the event tables are made even when no sync runs
		for (ShadowLog.LogItem l : ShadowLog.getLogs())
			assertFalse(l.msg, String.valueOf(l.msg).contains("no such table"));
	}

	@Test
	public void eventPushOpensTheEventsPageWithItsTitle() throws Exception {
		run.start(null);
		Context app = ApplicationContext.getAppContext();
		// The push message is a Firebase messaging intent for the app's package, carrying the text
		// and event id 501.
		Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
				.putExtra("from", "sender").putExtra("message", "Koncert").putExtra("event", "501");
		Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// This reads the saved intent behind the first notification's PendingIntent. Starting it
		// replays the tap on the notification.
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		run.start(open);
		assertTrue(run.html().contains("<h1>Nyári koncert</h1>"));
	}

	@Test
	public void sampleSightsAndNationalValuesShowOnTheirListPages() throws Exception {
		run.start(null);
		run.js("linkMe", "[251]");
		run.follow(MyContentViewActivity.class);
		assertTrue(run.html().contains("Herendi porcelán") && run.html().contains("Tokaji aszú"));
		// the sight list from the search screen: an empty search in the sample's first category
		run.js("linkNative", "[\"search_page_native#0\"]");
		final VeryNewSearchPage search = run.follow(VeryNewSearchPage.class);
		// categoryCheckBoxes is read only after the Search button becomes enabled, which is the
		// sign that the categories have loaded.
		AppRun.waitFor(() -> search.findViewById(R.id.btnSearch).isEnabled(), "sight categories");
		search.categoryCheckBoxes.get(0).performClick();
		search.findViewById(R.id.btnSearch).performClick();
		run.follow(MyContentViewActivity.class);
		assertTrue(run.html().contains("Szent István-bazilika") && run.html().contains("Hősök tere"));
	}
}
