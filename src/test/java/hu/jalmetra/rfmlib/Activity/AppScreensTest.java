/*
 * Drives the app through Robolectric: each test starts from the home content view that setUp gets
 * from AppRun.start, then clicks views or builds content-view intents and checks either the
 * intents the app starts or the page HTML from run.html(). Three helpers carry the shared flow.
 * page builds the intent. show sets up the activity, makes it run.foreground and polls until the
 * page is there. waitFor pumps AppRun.idle until a condition holds or 20 seconds pass. sync fills
 * the database that the page tests read, so it must run before any show that expects data rows.
 */
package hu.jalmetra.rfmlib.Activity;

import hu.jalmetra.rfmlib.Pages.AppPagesTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.Pair;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Toast;

import hu.jalmetra.AppRun;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownload;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Enums.PageType;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.MyPreferences;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.AsyncTasks.SightsDownload;
import hu.jalmetra.rfmlib.Receiver.MyFirebaseMessagingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app from its launcher to its content view (AppRun, against the stub server and the sample
 * package), then its side menu, the pages loadContentData picks and a push message.
 */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
	/**
	 * Language given to every inserted sight, category and value, and used for the event-instance
	 * lookup, so the pages find the rows under this language.
	 */
	static final String LANG = "hu";
	/**
	 * JUnit builds a new test instance per test, so each test gets its own AppRun.
	 */
	AppRun run = new AppRun();
	Application app;
	/**
	 * The home screen that run.start(null) returns, cast because the tests call
	 * MyContentViewActivity members such as categoryHandler.
	 */
	MyContentViewActivity home;

	@Before
	public void setUp() throws Exception {
		home = (MyContentViewActivity) run.start(null);
		app = (Application) ApplicationContext.getAppContext();
	}

	/** Later test classes get the app's singletons fresh, not bound to this test's database. */
	@After
	public void tearDown() throws Exception {
		AppRun.idle();
		AppRun.freshInstall();
	}

	@Test
	public void sideMenuItemsOpenTheirPagesAndHomeReturnsToTheFirstPage() throws Exception {
		// The first page must already hold its welcome text before the menu is used, proving start
		// waited for the page.
		assertTrue(run.html().contains("Üdvözöljük"));
		View menuButton = home.findViewById(R.id.btnMenu);
		assertEquals(View.VISIBLE, menuButton.getVisibility());
		// The side menu is opened here, before any of its item views are clicked below.
		menuButton.performClick();
		// Each pair is a menu item view id and the content id its click must put into the started
		// intent, e.g. item_about gives 270.
		int[][] items = { { R.id.item_about_library, 271 }, { R.id.item_offer, 221 }, { R.id.item_events, 110 },
				{ R.id.itemn_tours, 231 }, { R.id.item_games, 241 }, { R.id.item_about, 270 } };
		for (int[] item : items) {
			home.findViewById(item[0]).performClick();
			// nextStarted takes the intents in launch order, so each click is checked against
			// exactly the intent it started.
			Intent i = AppRun.nextStarted();
			assertEquals(MyContentViewActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(item[1], i.getIntExtra(ContentViewActivity.CONTENTID, 0));
		}
		// The account item starts no content view; it opens a VIEW intent on the guide file
		// instead.
		home.findViewById(R.id.item_account).performClick();
		Intent account = AppRun.nextStarted();
		assertEquals(Intent.ACTION_VIEW, account.getAction());
		assertTrue(account.getDataString().endsWith("/files/guide.pdf"));

		// a page other than the first shows the home button, which restarts at the first page
		MyContentViewActivity about = open(270);
		assertTrue(run.html().contains("Névjegy"));
		// The menu button is visible on the home page but gone on other pages, where the home
		// button takes its place.
		assertEquals(View.GONE, about.findViewById(R.id.btnMenu).getVisibility());
		about.findViewById(R.id.btnHome).performClick();
		Intent first = AppRun.nextStarted();
		assertEquals(100, first.getIntExtra(ContentViewActivity.CONTENTID, 0));
		// The flag check is bitwise because the intent can carry other flags besides
		// FLAG_ACTIVITY_CLEAR_TASK.
		assertTrue((first.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	@Test
	public void menuSwitchesRegisterAtTheStubsChannelsAndKeepTheSettings() throws Exception {
		// the device's id, which Robolectric leaves unset
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3");
		final SwitchCompat push = (SwitchCompat) home.findViewById(R.id.sw_notifications);
		// A fresh install has push off, so checking the switch is what triggers registration.
		assertFalse(push.isChecked());
		push.setChecked(true);
		// Registration runs in the background, so the wait covers both stub channels and the
		// result toast; checking only one channel could pass too early.
		waitFor(() -> !AppRun.server.getRegisteredDevices(1).isEmpty() && !AppRun.server.getRegisteredDevices(2).isEmpty()
				&& ShadowToast.getTextOfLatestToast() != null, "register");
		assertEquals(home.getString(R.string.notifications_reg_success), ShadowToast.getTextOfLatestToast());
		assertTrue(AppRun.server.getRegisteredDevices(2).contains("a1b2c3"));
		// The two channels registered at the stub are also saved in the preferences.
		assertEquals(2, MyPreferences.getPushChannels(app).size());
		push.setChecked(false);
		// Unregistering is awaited by channel 1 emptying and by the toast text changing to the
		// unregister message, since the old register toast is still the latest toast until then.
		waitFor(() -> AppRun.server.getRegisteredDevices(1).isEmpty()
				&& home.getString(R.string.notifications_unreg_success).equals(ShadowToast.getTextOfLatestToast()), "unregister");

		SwitchCompat auto = (SwitchCompat) home.findViewById(R.id.sw_auto_update);
		SwitchCompat mobile = (SwitchCompat) home.findViewById(R.id.sw_mobile_allowed);
		// The switches are flipped relative to their current values, so the test holds whatever
		// the defaults are.
		boolean autoWas = MyApplicationContext.getAutoUpdateCheck(), mobileWas = MyApplicationContext.isUseMobileData();
		auto.setChecked(!autoWas);
		mobile.setChecked(!mobileWas);
		// No wait here: these settings must be applied as soon as the switch changes.
		assertEquals(!autoWas, MyApplicationContext.getAutoUpdateCheck());
		assertEquals(!mobileWas, MyApplicationContext.isUseMobileData());
	}

	@Test
	public void eachPageKindShowsItsRows() throws Exception {
		sync(true);
		// Needs sync(true), which downloads event 501; get(0) takes its first instance and throws
		// if the download gave none.
		int instance = EventInstanceDAO.getInstance(app).selectIdsByEventID(501, LANG).get(0);
		// The saved list holds the sight 7002, the tour 12 and the event instance, which page 260
		// must show.
		MyPreferences.saveLists(app, Arrays.asList(new ItemList("Hétvége", new ArrayList<Pair<Integer, Integer>>(
				Arrays.asList(new Pair<>(0, 7002), new Pair<>(1, 12), new Pair<>(2, instance))))));
		// Each row is page id, extra key, extra value and a text the page must contain; a null key
		// means the page needs no extra, and "cat" marks a category-list extra.
		Object[][] pages = {
				{ 200, ContentViewActivity.SIGHTID, 7001, "Budavári Palota" },
				{ 201, "cat", 100, "Mátyás-templom" },
				{ 210, "EventID", instance, "Nyári koncert" },
				{ 110, null, 0, "Nyári koncert" },
				{ 221, null, 0, "Kedvezményes belépő" },
				{ 220, ContentViewActivity.OFFERID, 302, "Városnéző busz" },
				{ 231, null, 0, "Vársétány" },
				{ 230, ContentViewActivity.TOUR_ID, 12, "Vársétány" },
				{ 234, ContentViewActivity.TOUR_ID, 12, "Kapu" },
				{ 233, ContentViewActivity.TOUR_ITEM_ID, 121, "Kapu" },
				{ 241, null, 0, "Vár kincse" },
				{ 240, ContentViewActivity.GAME_ID, 5, "Vár kincse" },
				{ 251, null, 0, "Zsolnay-kút" },
				{ 250, ContentViewActivity.NATIONAL_VALUE_ID, 8002, "Halászbástya" },
				{ 260, ContentViewActivity.ITEM_LIST_NAME, "Hétvége", "Mátyás-templom" },
				{ 270, null, 0, "Névjegy" },
				{ 272, null, 0, "Médiaajánló" },
				{ 101, null, 0, "Vár" } };
		for (Object[] p : pages) {
			Intent i = page((Integer) p[0]);
			// Integer values go in as int extras and the one String value (the list name) as a
			// String extra, matching how each page reads its key.
			if ("cat".equals(p[1]))
				i.putIntegerArrayListExtra(ContentViewActivity.KEY_SELECTED_CATEGORY_IDS, new ArrayList<>(Arrays.asList(100)));
			else if (p[1] instanceof String && p[2] instanceof Integer)
				i.putExtra((String) p[1], (Integer) p[2]);
			else if (p[1] != null)
				i.putExtra((String) p[1], (String) p[2]);
			// Page 233 needs the tour id as well as the tour item id 121, and the table has room
			// for only one extra.
			if ((Integer) p[0] == 233)
				i.putExtra(ContentViewActivity.TOUR_ID, 12);
			show(i);
			assertTrue(p[0] + " shows " + p[3], run.html().contains((String) p[3]));
		}
		// the to-do list has the tour and the event too
		show(page(260).putExtra(ContentViewActivity.ITEM_LIST_NAME, "Hétvége"));
		assertTrue(run.html().contains("Vársétány") && run.html().contains("Nyári koncert"));
	}

	@Test
	public void favouritesLastSeenDynamicListOrderingAndCategories() throws Exception {
		sync(false);
		// Only 7002 is a favourite, so the favourites page must show it and not 7001.
		MyPreferences.addFavourite(app, 7002);
		show(page(290).putExtra(ContentViewActivity.PAGETYPE, PageType.ptFavourite));
		assertTrue(run.html().contains("Mátyás-templom") && !run.html().contains("Budavári Palota"));

		// a sight page seen is listed on the last-seen page
		show(page(200).putExtra(ContentViewActivity.SIGHTID, 7001));
		show(page(290).putExtra(ContentViewActivity.PAGETYPE, PageType.ptLastSeen));
		assertTrue(run.html().contains("Budavári Palota"));

		// the dynamic list: distance ordering asks for the radius and categories, then lists the sights
		MyContentViewActivity list = show(page(290));
		// Calls the page's script handler with ordering -2, which opens the distance dialog rather
		// than reloading at once.
		run.js("linkOrderType", "[-2]");
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.btnOk).performClick();
		Intent sorted = AppRun.nextStarted();
		assertNotNull(sorted);
		// OK restarts the list with the ordering id and a positive radius taken from the dialog.
		assertEquals(12345678, sorted.getIntExtra(ContentViewActivity.KEY_CONTENT_ORDERING_ID, 0));
		assertTrue(sorted.getIntExtra("selected_distance", 0) > 0);
		show(sorted);
		assertTrue(run.html().contains("Budavári Palota"));

		// the category dialog of a list page reloads it with the chosen categories
		list = show(page(201).putIntegerArrayListExtra(ContentViewActivity.KEY_SELECTED_CATEGORY_IDS, new ArrayList<>(Arrays.asList(100))));
		// categoryHandler is called directly to open the category dialog; its list must hold the
		// categories that sync inserted.
		list.categoryHandler();
		d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		android.widget.ListView lv = (android.widget.ListView) d.findViewById(R.id.list_view);
		assertTrue(lv.getAdapter().getCount() > 0);
		d.findViewById(R.id.ok_btn).performClick();
		// OK must close the dialog.
		assertFalse(d.isShowing());
	}

	@Test
	public void pushMessageBecomesANotificationThatOpensTheTourThroughTheSplash() throws Exception {
		sync(false);
		// The data keys are the message fields the service reads; "tour" is sent as the string
		// "12".
		Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
				.putExtra("from", "sender").putExtra("message", "Új túra").putExtra("tour", "12");
		// Proves the manifest routes the messaging action to this service before the service is
		// started by hand.
		assertEquals(MyFirebaseMessagingService.class.getName(),
				app.getPackageManager().queryIntentServices(push, 0).get(0).serviceInfo.name);
		// The service is built and started directly with the push intent, so no real messaging
		// backend is involved.
		Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification posted is the one from this message.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Új túra", shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MySplashActivity.class.getName(), open.getComponent().getClassName());

		// Starting from the notification's splash intent must end on a content view carrying the
		// tour id as the int 12, parsed from the string extra.
		MyContentViewActivity tour = (MyContentViewActivity) run.start(open);
		assertEquals(12, tour.getIntent().getIntExtra(ContentViewActivity.TOUR_ID, 0));
		assertTrue(run.html().contains("Vársétány"));
	}

	// ---- helpers ----

	static Intent page(int id) {
		// Every page starts as ptContent; callers that need another page type put PAGETYPE again,
		// and the later putExtra replaces this one.
		return new Intent(ApplicationContext.getAppContext(), MyContentViewActivity.class).putExtra(ContentViewActivity.CONTENTID, id)
				.putExtra(ContentViewActivity.PAGETYPE, PageType.ptContent);
	}

	MyContentViewActivity open(int id) {
		return show(page(id));
	}

	/** Shows the content view of the intent and waits for its page. */
	MyContentViewActivity show(Intent i) {
		// setup() runs the activity through create, start and resume, after which the page loads
		// in the background.
		final MyContentViewActivity a = Robolectric.buildActivity(MyContentViewActivity.class, i).setup().get();
		// Set before the wait because the wait polls run.html() for this activity's page.
		run.foreground = a;
		// Both the page HTML and the base layout must exist before tests click or read anything.
		waitFor(() -> run.html() != null && a.findViewById(R.id.baseLayout) != null, "page " + i.getIntExtra("ContentID", 0));
		return a;
	}

	static void waitFor(java.util.function.BooleanSupplier done, String what) {
		// Deadline of 20 seconds, polled every 20 ms; a condition already true returns at once
		// without idling.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			// Idling between polls lets posted work and background tasks move on while this thread
			// waits.
			AppRun.idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Interruption is wrapped in an unchecked exception, so callers need no throws
				// clause for it.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * The tourism API's events, offers, tours and games through the app's own sync tasks; sights and
	 * national values (no API data in the stub) put in through their DAOs.
	 */
	static void sync(boolean events) throws Exception {
		Context ctx = ApplicationContext.getAppContext();
		// One flag serves both downloads; onFinish sets it.
		final AtomicBoolean done = new AtomicBoolean();
		if (events) {
			new NativeEventsDownload(ctx) {
				@Override
				public void onFinish() {
					done.set(true);
				}
			}.execute();
			waitFor(done::get, "events");
			// The flag is cleared so the sights wait cannot pass on the events result.
			done.set(false);
		}
		new SightsDownload(ctx) {
			@Override
			public void onFinish() {
				done.set(true);
			}
		}.execute();
		waitFor(done::get, "sights");
		// The sight tables are created before the DAO inserts below, which write into them.
		DatabaseHandler.getInstance(ctx).open().createSightsTablesIfNeeded();
		// a sight has a main category and a subcategory
		for (int id : new int[] { 100, 101 }) {
			// Categories 100 and 101 match the ids every test sight lists and the category filter
			// the page tests use.
			SightCategory c = new SightCategory();
			c.setId(id);
			c.setName(id == 100 ? "Látnivaló" : "Múzeum");
			c.setLang(LANG);
			SightCategoryDAO.getInstance(ctx).insertAll(Arrays.asList(c));
		}
		// Two sights, so the favourite and last-seen pages can show that one row is there and the
		// other is not.
		SightDAO.getInstance(ctx).insertAll(Arrays.asList(sight(7001, "Budavári Palota"), sight(7002, "Mátyás-templom")));
		NationalValueCategoryDAO.getInstance(ctx).insertAll(Arrays.asList(new NationalValue.Category(1, "Épített környezet", LANG)));
		// Two national values, shown on the list page 251 and the detail page 250.
		NationalValueDAO.getInstance(ctx).insertAll(Arrays.asList(AppPagesTest.nationalValue(8001, "Zsolnay-kút"), AppPagesTest.nationalValue(8002, "Halászbástya")));
	}

	static Sight sight(int id, String name) {
		Sight s = new Sight();
		s.setId(id);
		s.setName(name);
		s.setLang(LANG);
		s.setCity("Budapest");
		// The address ends with id minus 7000, so 7001 gets 1 and 7002 gets 2.
		s.setAddress("Szent György tér " + (id - 7000));
		s.setLongDescription("A vár része.");
		s.setLatitude(47.496f);
		s.setLongitude(19.039f);
		s.setFullAccess(1);
		s.setPhones(Arrays.asList("+36 1 111 1111"));
		s.setEmails(new ArrayList<String>());
		s.setAdditionalUrls(new ArrayList<Url>());
		// Each sight has both a main category and a subcategory.
		s.setCategories(Arrays.asList(100, 101));
		return s;
	}

}
