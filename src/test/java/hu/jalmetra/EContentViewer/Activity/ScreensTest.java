/*
 * Drives the app's screens end to end under Robolectric. Each test starts the app through an
 * AppRun helper, calls the page script's bridge functions by name with run.js, and takes the
 * activity the app starts next with run.follow. It then checks the page's HTML through run.html,
 * or a view, dialog or database row. The helper keeps the activity in front in run.foreground, and
 * several tests set it back by hand before using an earlier screen. Tests that need more server
 * content swap the static AppRun.server for a while and put the shared one back in a finally
 * block.
 */
package hu.jalmetra.EContentViewer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import hu.jalmetra.AppRun;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.rfmlib.Activity.MLGpxActivity;
import hu.jalmetra.rfmlib.Activity.MyLeafletMapActivity;
import hu.jalmetra.rfmlib.dialog.ListsDialog;
import hu.jalmetra.rfmlib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The screens' jobs, each run from the program's start (the launcher) in Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * The intent action the QR test registers a resolving activity for and then expects on the
	 * intent the page starts.
	 */
	private static final String SCAN = "com.google.zxing.client.android.SCAN";
	/**
	 * JUnit makes a new ScreensTest for each test method, so each test gets its own AppRun and its
	 * foreground state does not carry over.
	 */
	private final AppRun run = new AppRun();

	/** Drops the singletons that hold this test's database, so later tests start from their own. */
	@After
	public void tearDown() throws Exception {
		AppRun.freshInstall();
	}

	/** Opens a page through the page script's linkMe and follows the program to it. */
	private ContentViewActivity open(int contentId) {
		// The bridge takes its arguments as an array literal, so id 103 is sent as "[103]". The
		// cast needs the configured content view class to be a ContentViewActivity.
		run.js("linkMe", "[" + contentId + "]");
		return (ContentViewActivity) run.follow(ApplicationContext.getContentViewActivityClass());
	}

	/**
	 * Polls through AppRun.waitFor until the current HTML contains the text, which is also passed
	 * as waitFor's second argument. It is used where the page changes after a click rather than at
	 * once.
	 */
	private void showing(final String text) {
		AppRun.waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return run.html().contains(text);
			}
		}, text);
	}

	/**
	 * Counts the requests for the package path in the shared stub server's request log. Taking the
	 * count before and after a second start shows whether the package was fetched again.
	 */
	private int packageDownloads() {
		int n = 0;
		for (String r : AppRun.server.getRequests())
			if (r.contains("/projects/package"))
				n++;
		return n;
	}

	@Test
	public void freshStartShowsFirstPage() throws Exception {
		Activity shown = run.start(null);
		assertEquals(ApplicationContext.getContentViewActivityClass(), shown.getClass());
		assertTrue(run.html(), run.html().contains("Üdvözöljük"));
		// A nonzero count shows the first start fetched the package rather than finding it stored.
		assertTrue(packageDownloads() > 0);
	}

	@Test
	public void secondStartFindsContent() throws Exception {
		run.start(null);
		int downloads = packageDownloads();
		// A second AppRun on the same install, with no tearDown in between, so it finds the
		// database the first start filled.
		AppRun second = new AppRun();
		second.start(null);
		assertTrue(second.html().contains("Üdvözöljük"));
		// An unchanged count means the second start made no new package request.
		assertEquals(downloads, packageDownloads());
	}

	@Test
	public void notificationExtrasReachContentView() throws Exception {
		// A start intent carrying the "ContentID" extra, which should open page 103 instead of the
		// start page.
		Intent extras = new Intent().putExtra("ContentID", 103);
		run.start(extras);
		assertEquals(103, ((ContentViewActivity) run.foreground).mContentId);
		assertTrue(run.html().contains("A főtér temploma"));
	}

	@Test
	public void severalProjectsShowTheProjectList() throws Exception {
		// a stub that also serves the second sample project (stubs/extra/2)
		java.nio.file.Path data = java.nio.file.Files.createTempDirectory("stub");
		// The base data is copied first and the second project is laid over it under
		// content/projects/2, so this server serves two projects.
		AppRun.copy(new java.io.File("stubs/data").toPath(), data);
		AppRun.copy(new java.io.File("stubs/extra/2").toPath(), data.resolve("content/projects/2"));
		hu.jalmetra.stub.StubServer shared = AppRun.server;
		AppRun.server = new hu.jalmetra.stub.StubServer(data.toFile(), 0).start();
		// Only the start runs against the two-project server. The open(300) below runs after the
		// shared server is back, so project 2's page must come from what the start stored.
		try {
			run.start(null);
		} finally {
			// Stopping and restoring in finally means later tests get the shared server back even
			// if the start throws.
			AppRun.server.stop();
			AppRun.server = shared;
		}
		// content id 0 with two projects: a row per project, pointing at its start page
		String list = run.html();
		assertTrue(list, list.contains("project-list") && list.contains("content_id='100'><div class=\"title\">Városnéző")
				&& list.contains("content_id='300'><div class=\"title\">Falusi séták"));
		ContentViewActivity second = open(300);
		assertTrue(run.html().contains("A környék falvai."));
		// Project id 2 shows that the page opened from the list row belongs to the second project.
		assertEquals(2, second.mProject.getId());
	}

	@Test
	public void linksBetweenPages() throws Exception {
		run.start(null);
		open(101);
		assertTrue(run.html().contains("Látnivalók"));
		open(103);
		assertTrue(run.html().contains("A főtér temploma"));
		// the list keeps its pages' next pages (102 -> 103 -> 106): next and prev step along them
		run.js("linkNext", "[]");
		run.follow(ApplicationContext.getContentViewActivityClass());
		assertTrue(run.html().contains("Várostérkép"));
		run.js("linkPrev", "[]");
		run.follow(ApplicationContext.getContentViewActivityClass());
		assertTrue(run.html().contains("A főtér temploma"));
	}

	@Test
	public void groupPrevNextStepsThroughItsPages() throws Exception {
		run.start(null);
		ContentViewActivity group = open(121);
		assertTrue(run.html().contains("A középkori vár"));
		// Called with index 0 before the media bar's buttons are clicked.
		run.js("audioHandler", "[0]");
		// The bar is held in a private field, so it is read by reflection.
		Field f = ContentViewActivity.class.getDeclaredField("mMediaControl");
		f.setAccessible(true);
		View bar = (View) f.get(group);
		bar.findViewById(R.id.next_button).performClick();
		// The page changes after the click rather than during it, so showing polls for the text.
		showing("A főtér temploma");
		bar.findViewById(R.id.prev_button).performClick();
		showing("A középkori vár");
	}

	@Test
	public void walkPageOpensGpxMap() throws Exception {
		run.start(null);
		run.js("linkMe", "[105]");
		// the walk page hands over to the GPX map at once and closes
		Activity walk = Robolectric.buildActivity(ApplicationContext.getContentViewActivityClass(), AppRun.nextStarted()).setup().get();
		MLGpxActivity map = run.follow(MLGpxActivity.class);
		assertTrue(walk.isFinishing());
		// The map's WebView must have been given a URL, read from the shadow's last loaded URL.
		assertNotNull(shadowOf((WebView) map.findViewById(R.id.leaflet_map_webview)).getLastLoadedUrl());
	}

	@Test
	public void calendarDayEventMyEventsAndDeviceCalendar() throws Exception {
		// the package's events: the events sync at start would replace them with the tourism API's
		hu.jalmetra.EContentViewer.Prefs.saveAutoUpdate(ApplicationContext.getAppContext(), false);
		run.start(null);
		run.js("linkMe", "[120]");
		CalendarViewActivity month = run.follow(CalendarViewActivity.class);
		// The month page must link to one of its days through navigateCalendarDay.
		run.js("navigateCalendar", "[120, \"2030-06-01\"]");
		assertTrue(run.html(), run.html().contains("navigateCalendarDay(120, '2030-06-15')"));
		// a swipe from right to left on the page turns to the next month
		View page = month.findViewById(100);
		long t = SystemClock.uptimeMillis();
		// The x coordinate falls from 600 to 200 at a fixed y of 300 over 20 ms, a leftward move
		// of 400 pixels.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400, 300, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 300, 0));
		// Lets the work posted by the swipe run before the HTML is read.
		AppRun.idle();
		assertTrue(run.html(), run.html().contains("július 2030"));
		run.js("navigateCalendarDay", "[120, \"2030-06-15\"]");
		run.follow(CalendarViewActivity.class);
		assertTrue(run.html().contains("Orgonakoncert"));
		run.js("navigateEventContent", "[1]");
		CalendarViewActivity event = run.follow(CalendarViewActivity.class);
		assertTrue(run.html(), run.html().contains("Esti koncert a templomban."));
		run.js("addremoveMyEvent", "[110, 1, 4]");
		// The toggle is checked in the database through EventInstanceDAO, not on the page.
		assertEquals(1, EventInstanceDAO.getInstance(event).getEventInstanceById(1).getSelected());
		assertEquals(Activity.RESULT_OK, shadowOf(event).getResultCode());
		// the device has one calendar; the event goes into it
		RoboCursor calendars = new RoboCursor();
		calendars.setColumnNames(Arrays.asList("_id", "name"));
		calendars.setResults(new Object[][] { { "3", "Saját" } });
		// Set before the menu click. The shadow resolver answers queries on this URI with this
		// single-row cursor, so the dialog offers one calendar.
		shadowOf(event.getContentResolver()).setCursor(Uri.parse("content://com.android.calendar/calendars"), calendars);
		shadowOf(event).clickMenuItem(R.id.insertintocalendar);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		// The shadow resolver records inserts, and the first one recorded is the event written by
		// the OK click.
		ShadowContentResolver.InsertStatement insert = shadowOf(event.getContentResolver()).getInsertStatements().get(0);
		assertEquals("content://com.android.calendar/events", insert.getUri().toString());
		assertEquals("Orgonakoncert", insert.getContentValues().getAsString("title"));
	}

	@Test
	public void schematicMapItem() throws Exception {
		run.start(null);
		open(103);
		shadowOf(run.foreground).clickMenuItem(R.id.schem_mapitem);
		run.follow(SchematicMapViewActivity.class);
		// The marker call names 103, the page the map was opened from.
		assertTrue(run.html(), run.html().contains("Óváros sémája") && run.html().contains("markMapItem(103)"));
	}

	@Test
	public void offlineMapShowsTheMapFile() throws Exception {
		run.start(null);
		run.js("linkOfflineMap", "[106]");
		OfflineMapActivity map = run.follow(OfflineMapActivity.class);
		ImageView image = (ImageView) map.findViewById(R.id.offlineMapImageView);
		// The width of the bitmap shown must match the map image the stub data holds for page 106.
		assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void leafletMapFromContentPage() throws Exception {
		run.start(null);
		run.js("linkLeafletMap", "[1]");
		MyLeafletMapActivity map = run.follow(MyLeafletMapActivity.class);
		// A default of 0 makes a missing "proj" extra fail the check.
		assertEquals(1, map.getIntent().getIntExtra("proj", 0));
	}

	@Test
	public void favouritesOpenTheListsDialog() throws Exception {
		// Started with an "EventID" extra.
		run.start(new Intent().putExtra("EventID", 1));
		run.js("linkFavorites", "[]");
		// linkFavorites opens a dialog over the current screen instead of starting an activity, so
		// the latest dialog is checked.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ListsDialog && dialog.isShowing());
	}

	@Test
	public void rssFeedAndItem() throws Exception {
		run.start(null);
		run.js("linkRSS", "[]");
		final RSSFeedItemListActivity list = run.follow(RSSFeedItemListActivity.class);
		// The feed loads in the background, so the test waits until the list adapter exists and
		// holds at least one item.
		AppRun.waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return list.getListAdapter() != null && list.getListAdapter().getCount() > 0;
			}
		}, "feed items");
		ListView lv = list.getListView();
		shadowOf(lv).performItemClick(0);
		FeedSummaryActivity item = run.follow(FeedSummaryActivity.class);
		assertTrue(((TextView) item.findViewById(R.id.feed_summary_title)).getText().length() > 0);
	}

	@Test
	public void qrCodeOpensScannedPage() throws Exception {
		ContentViewActivity page = (ContentViewActivity) run.start(null);
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		// Registers an activity for the scan intent with the default category, so the scan request
		// has an activity to resolve to.
		shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(SCAN).addCategory(Intent.CATEGORY_DEFAULT), scanner);
		run.js("linkQRCode", "[]");
		Intent scan = AppRun.nextStarted();
		assertEquals(SCAN, scan.getAction());
		// Delivers a result to the page for the scan intent it started; the scanned text ends in
		// page id 103.
		shadowOf(page).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "http://guide.example/page/103").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		run.follow(ApplicationContext.getContentViewActivityClass());
		assertTrue(run.html().contains("A főtér temploma"));
	}

	@Test
	public void settingsAndAbout() throws Exception {
		ContentViewActivity page = (ContentViewActivity) run.start(null);
		shadowOf(page).clickMenuItem(R.id.aboutitem);
		AboutActivity about = run.follow(AboutActivity.class);
		// The year text must be four digits followed by a dot.
		assertTrue(((TextView) about.findViewById(R.id.about_year)).getText().toString().matches("\\d{4}\\."));
		// follow moved the foreground to the about screen, so the page is put back before its
		// settings menu item is clicked.
		run.foreground = page;
		shadowOf(page).clickMenuItem(R.id.settingsitem);
		Activity settings = run.follow(ApplicationContext.getSettingsActivityClass());
		assertTrue(!settings.isFinishing() && settings.findViewById(R.id.baseLayout) != null);
	}

	@Test
	public void backOnFirstPageAsksBeforeExit() throws Exception {
		Activity page = run.start(null);
		// Back on the start page opens a confirm dialog rather than leaving at once.
		page.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(page.getString(R.string.msg_confirm_exit), ((TextView) dialog.findViewById(R.id.textView)).getText().toString());
		// The second button closes the dialog, and the page must stay open.
		dialog.findViewById(R.id.btn2).performClick();
		assertTrue(!dialog.isShowing() && !page.isFinishing());
	}
}
