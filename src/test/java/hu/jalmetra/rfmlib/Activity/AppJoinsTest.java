/*
 * Checks screens and parts that the content view opens or hands data to, using AppScreensTest's
 * launcher fixture. The side menu starts settings, whose buttons sync events and sights; the
 * events and offer menu items then list the synced data. The native search page opened from a
 * content page starts a result list or a no-result dialog. The first page's highlighted-event
 * flipper and contest banner are built from events stored in the database. setUp copies the
 * fixture's fields, and tearDown delegates to the fixture.
 */
package hu.jalmetra.rfmlib.Activity;

import static hu.jalmetra.rfmlib.Activity.AppScreensTest.page;
import static hu.jalmetra.rfmlib.Activity.AppScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import hu.jalmetra.AppRun;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Bean.NativeEvent;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.db.DAO.NativeEventDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.rfmlib.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Screens and parts the content view now opens or hands on: settings, search, highlighted and contest events. */
@RunWith(RobolectricTestRunner.class)
public class AppJoinsTest {
	AppScreensTest screens = new AppScreensTest();
	AppRun run;
	Application app;
	MyContentViewActivity home;

	@Before
	public void setUp() throws Exception {
		screens.setUp();
		run = screens.run;
		app = screens.app;
		// home is the launcher's first page as the fixture left it; the side-menu taps below all
		// go through it.
		home = screens.home;
	}

	@After
	public void tearDown() throws Exception {
		screens.tearDown();
	}

	@Test
	public void settingsFromTheSideMenuSyncEventsAndOffers() throws Exception {
		home.findViewById(R.id.btnMenu).performClick();
		home.findViewById(R.id.item_settings).performClick();
		ML_Settings settings = run.follow(ML_Settings.class);
		// Both last-update stamps are zeroed, so each wait below passes only once a new sync has
		// stamped it.
		Prefs.saveLastEventUpdate(app, 0);
		Prefs.saveLastSightUpdate(app, 0);
		settings.findViewById(R.id.bt_download_events).performClick();
		waitFor(() -> Prefs.getLastEventUpdate(app) > 0, "events sync");
		settings.findViewById(R.id.bt_download_sights).performClick();
		waitFor(() -> Prefs.getLastSightUpdate(app) > 0, "sights sync");
		// Each menu item starts a list page that screens.show opens. The lists must contain the
		// event and the offer the sync just stored.
		home.findViewById(R.id.item_events).performClick();
		screens.show(AppRun.nextStarted());
		assertTrue(run.html().contains("Nyári koncert"));
		home.findViewById(R.id.item_offer).performClick();
		screens.show(AppRun.nextStarted());
		assertTrue(run.html().contains("Városnéző busz"));
	}

	@Test
	public void searchScreenFromThePageFindsTwoSightsOrNone() throws Exception {
		AppScreensTest.sync(false);
		// Category 102 is stored so that group 100 has two categories to choose from.
		SightCategory church = new SightCategory();
		church.setId(102);
		church.setName("Templom");
		church.setLang("hu");
		SightCategoryDAO.getInstance(app).insertAll(Arrays.asList(church));
		// Sight 7003 is added so that the term "vár" has a second match: the results must include
		// "Budavári Palota" and "Várkert Bazár" but not "Mátyás-templom".
		SightDAO.getInstance(app).insertAll(Arrays.asList(AppScreensTest.sight(7003, "Várkert Bazár")));
		run.js("linkNative", "[\"search_page_native#100\"]");
		final VeryNewSearchPage search = run.follow(VeryNewSearchPage.class);
		// The search button is enabled only once the categories have loaded.
		waitFor(() -> search.findViewById(R.id.btnSearch).isEnabled(), "sight categories");
		// one of the group's two categories ticked: a full selection is emptied right after the start,
		// and Robolectric hands the intent on unparcelled
		search.categoryCheckBoxes.get(0).performClick();
		((EditText) search.findViewById(R.id.etLatnivalo)).setText("vár");
		search.findViewById(R.id.btnSearch).performClick();
		screens.show(AppRun.nextStarted());
		assertTrue(run.html().contains("Budavári Palota") && run.html().contains("Várkert Bazár") && !run.html().contains("Mátyás-templom"));

		((EditText) search.findViewById(R.id.etLatnivalo)).setText("Opera");
		search.findViewById(R.id.btnSearch).performClick();
		screens.show(AppRun.nextStarted());
		TextView question = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView);
		assertEquals(app.getString(R.string.msg_no_result_found), question.getText().toString());
	}

	@Test
	public void firstPageShowsHighlightedEventsAndTheContestBannerOpensTheContestList() throws Exception {
		AppScreensTest.sync(true);
		// a second highlighted contest event beside the sample's
		NativeEventDAO.getInstance(app).insertAll(new ArrayList<>(Arrays.asList(new Gson().fromJson("{id: 504, name: 'Őszi fesztivál', language: 'hu',"
				+ " highlighted: true, validFrom: 1, validTo: 4118032800000, contestUrl: 'http://127.0.0.1:8390/files/guide.pdf?game=2'}", NativeEvent.class))));
		MyContentViewActivity first = screens.show(page(100));
		AppRun.idle();
		assertEquals(View.VISIBLE, first.findViewById(R.id.rl_highlight).getVisibility());
		// The flipper holds one view per highlighted event: 501 from the sample and 504.
		assertEquals(2, ((ViewFlipper) first.findViewById(R.id.flipper)).getChildCount());
		first.findViewById(R.id.rl_contest).performClick();
		Intent list = AppRun.nextStarted();
		assertEquals(HighlightedEventListActivity.class.getName(), list.getComponent().getClassName());
		// The contest banner passes both contest event ids, 501 and 504, in that order.
		assertEquals(Arrays.asList(501, 504), list.getIntegerArrayListExtra("eventIds"));

		// back on the launcher's first page after the sync
		home.onRestart();
		// Pending work is let run after onRestart so the flipper has been rebuilt before its
		// children are counted.
		AppRun.idle();
		assertEquals(2, ((ViewFlipper) home.findViewById(R.id.flipper)).getChildCount());
	}
}
