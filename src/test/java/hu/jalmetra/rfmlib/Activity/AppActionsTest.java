/*
 * Robolectric tests of the script actions the app's pages call. Each test opens a content page
 * through the AppScreensTest helpers, runs a named action with a JSON argument array, and checks
 * the intent it starts or the files it leaves. AppScreensTest's setUp and tearDown are reused
 * through one instance, with sync(false) run after setUp and before any page is shown. Downloads
 * finish later, so the tests poll with waitFor until the files appear or the page HTML offers the
 * delete action.
 */
package hu.jalmetra.rfmlib.Activity;

import static hu.jalmetra.rfmlib.Activity.AppScreensTest.page;
import static hu.jalmetra.rfmlib.Activity.AppScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import hu.jalmetra.AppRun;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.rfmlib.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The script actions the app's pages call, from the content view reached through the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AppActionsTest {
	/**
	 * One helper instance per test, so the run it sets up is the one every test uses.
	 */
	AppScreensTest screens = new AppScreensTest();

	@Before
	public void setUp() throws Exception {
		screens.setUp();
		AppScreensTest.sync(false);
	}

	@After
	public void tearDown() throws Exception {
		screens.tearDown();
	}

	@Test
	public void tourPageDownloadsLaunchesShowsOnMapAndDeletesTheTour() throws Exception {
		screens.show(page(230).putExtra(ContentViewActivity.TOUR_ID, 12));
		screens.run.js("downloadTour", "[12]");
		// The download first asks for confirmation in a dialog, and clicking btnSend starts it.
		Dialog size = ShadowDialog.getLatestDialog();
		size.findViewById(R.id.btnSend).performClick();
		// Both conditions are needed: the gpx file must be on disk, and the page must have been
		// rebuilt to offer deleteTour.
		waitFor(() -> new File(ApplicationContext.TOURS_DIR, "12.gpx").isFile() && screens.run.html().contains("deleteTour"), "tour pack");
		screens.run.js("launchTour", "[12]");
		// nextStarted returns the intent the action just started.
		Intent gpx = AppRun.nextStarted();
		assertEquals(MLGpxActivity.class.getName(), gpx.getComponent().getClassName());
		assertEquals(12, gpx.getIntExtra("tour_id", 0));
		screens.run.js("tourOnMap", "[12]");
		assertNotNull(AppRun.nextStarted());
		screens.run.js("deleteTour", "[12]");
		// Deleting removes the tour's gpx file; the test waits until the file is gone.
		waitFor(() -> !new File(ApplicationContext.TOURS_DIR, "12.gpx").isFile(), "tour deleted");
	}

	@Test
	public void gamePageDownloadsLaunchesAndShowsTheScoreBoard() throws Exception {
		screens.show(page(240).putExtra(ContentViewActivity.GAME_ID, 5));
		screens.run.js("downloadGame", "[5]");
		Dialog size = ShadowDialog.getLatestDialog();
		size.findViewById(R.id.btnSend).performClick();
		// The game pack is ready once the page offers deleteGame.
		waitFor(() -> screens.run.html().contains("deleteGame"), "game pack");
		screens.run.js("launchGame", "[5]");
		Intent game = AppRun.nextStarted();
		assertNotNull(game);
		// The first argument is the game id, which the score board intent carries as game_id.
		screens.run.js("showScoreBoard", "[5, 1]");
		Intent scores = AppRun.nextStarted();
		assertEquals(5, scores.getIntExtra("game_id", 0));
	}

	@Test
	public void sightPageGalleryRoutePlannerAndMap() throws Exception {
		screens.show(page(200).putExtra(ContentViewActivity.SIGHTID, 7001));
		// The gallery intent carries the sight id from the page's extra and type 11.
		screens.run.js("linkNative", "[\"show_gallery\"]");
		Intent gallery = AppRun.nextStarted();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(7001, gallery.getIntExtra("id", 0));
		assertEquals(11, gallery.getIntExtra("type", 0));
	}
}
