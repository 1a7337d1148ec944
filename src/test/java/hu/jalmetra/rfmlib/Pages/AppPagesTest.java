/*
 * Renders each page class of the app from templates inserted by setUp and checks the HTML it
 * produces. setUp inserts project 1, whose params map each page role to a content id, along with
 * the templates, two links for the start page, two sights and two national values. Tests that need
 * events, offers, tours or games call sync first. sync serves an edited copy of stubs/data and
 * runs both download tasks until they finish. List pages go through list, which adds LIST_SCRIPT,
 * and every page is rendered by PageChecks.render. tearDown stops the server and clears the proxy
 * properties only when sync has set them.
 */
package hu.jalmetra.rfmlib.Pages;

import hu.jalmetra.EContentViewer.Pages.PagesTest;
import hu.jalmetra.AppRun;
import static hu.jalmetra.EContentViewer.Pages.PageChecks.render;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.util.Pair;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownload;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.ContentToContent;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueDAO;
import hu.jalmetra.EContentViewer.db.DAO.OfferDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.rfmlib.MyPreferences;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.AsyncTasks.SightsDownload;
import hu.jalmetra.stub.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's page types, each built as MyContentViewActivity builds it, from page templates put in
 * through the DAOs and the tourism API's sample data (stubs/data) synced through SightsDownload
 * and NativeEventsDownload from the stub server; each shows its rows and its script calls resolve.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPagesTest {
	/**
	 * Holds the per-test copy of the stub data, which sync may edit. JUnit deletes the folder
	 * after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Every row is inserted in this one language and every page is built in it, so the language
	 * filters of the DAOs match.
	 */
	private static final String LANG = "hu";
	/** The infinite-scroll script MyContentViewActivity sets on its list pages. */
	private static final String LIST_SCRIPT = "var i = 10; \n$(window).scroll(function(){\t\t\nLIST.debug(i);\n"
			+ "\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n\t\t\tLIST.collectItems(i);\n"
			+ "\t\t}});\nfunction insert(html){\t\n\t\t$('ul').append(html);\t\n\t\ti++; \n}\t\n";

	private Context ctx;
	/**
	 * Stays null unless sync ran, and tearDown uses that to decide whether there is a server to
	 * stop.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		AppRun.freshInstall();
		ctx = ApplicationContext.getAppContext();
		// the tables the app makes before its first sights and tours sync
		DatabaseHandler.getInstance(ctx).open().createSightsTablesIfNeeded();
		DatabaseHandler.getInstance(ctx).open().createTourTablesIfNeeded();
		Project project = new Project();
		project.setId(1);
		project.setLang(LANG);
		project.setDefault_lang(LANG);
		// The start page 280 and the event row template 212 refer to content rows inserted below.
		project.setStart_page(280);
		project.setEvent_list_item_page(212);
		ProjectDAO.getInstance(ctx).insert(project);

		// Maps each page role to a content id that matches a content(...) row below. For example,
		// sight_page 200 is the sight detail template. Both event list roles point at 211.
		Object[][] params = { { "sight_page", 200 }, { "sight_list_page", 201 }, { "sight_list_item", 202 },
				{ "event_page", 210 }, { "event_list_page", 211 }, { "events_dynamic_list_page", 211 },
				{ "offer_page", 220 }, { "offer_list_page", 221 }, { "offer_list_item", 222 }, { "tour_page", 230 },
				{ "tours_list_page", 231 }, { "tour_list_item", 232 }, { "tour_item_page", 233 },
				{ "tour_items_list_page", 234 }, { "tour_item_list_item", 235 }, { "game_page", 240 },
				{ "game_list_page", 241 }, { "game_list_item", 242 }, { "national_value_page", 250 },
				{ "national_value_list_page", 251 }, { "national_value_list_item", 252 }, { "todo_list_page", 260 },
				{ "todo_list_sight_item", 261 }, { "todo_list_tour_item", 262 }, { "todo_list_event_item", 263 },
				{ "about_page", 270 } };
		List<ProjectParam> pp = new ArrayList<ProjectParam>();
		for (Object[] p : params) {
			ProjectParam param = new ProjectParam();
			param.setKey((String) p[0]);
			// Every value is stored as a string, so the Integer ids are converted here.
			param.setValue(p[1].toString());
			pp.add(param);
		}
		ProjectParamDAO.getInstance(ctx).insertAll(pp);

		// The favourites and rating buttons are appended to the detail templates. The tests check
		// whether their classes come out active and whether they get ids.
		String buttons = "<a class=\"kedvencek-gomb\" onClick=\"linkFavorites()\"></a><a class=\"ertekeles-gomb\"></a>";
		Content content = content(295, 1, "<div class=\"play\" onclick=\"playAudio()\">Hang</div>" + buttons);
		// Content 295 is built apart from the list so its audio id can be set to 0 before
		// insertion. The content page test expects the play control to lose its class because of
		// this.
		content.setAudioId(0);
		ContentDAO.getInstance(ctx).insertAll(Arrays.asList(
				content(200, 1, "<h1><!-- PH_TITLE_PH --></h1><p><!-- PH_LOCATION_PH --> | <!-- PH_CATEGORY_PH --></p>"
						+ "<div><!-- PH_DESCRIPTION_PH --></div><!-- PH_BUTTONS_IMAGES_PH --><!-- PH_BUTTONS_DIRECTIONS_PH -->"
						+ "<ul><!-- PH_CONTACT_PHONE_PH --></ul><!-- PH_BLOCK_EVENTS_PH -->" + buttons),
				content(201, 2, "<div class=\"abc-sorrend-gomb\" onClick=\"linkOrderType(-3)\"></div><ul>"),
				content(202, 3, "<li><h2><!-- PH_TITLE_PH --></h2><p><!-- PH_LOCATION_PH -->, <!-- PH_STREET_ADDRESS_PH --></p>"
						+ "<a class=\"kedvencek-gomb off\"></a></li>"),
				content(210, 10, "<h1><!-- PH_TITLE_PH --></h1><p><!-- PH_LOCATION_PH --> <!-- PH_CATEGORY_PH --></p>"
						+ "<!-- PH_EVENT_START_PH --><!-- PH_EVENT_END_PH --><div><!-- PH_DESCRIPTION_PH --></div>"
						+ "<!-- PH_BUTTONS_IMAGES_PH --><!-- PH_BUTTONS_DIRECTIONS_PH --><ul><!-- PH_CONTACT_PHONE_PH --></ul>"
						+ "<a onClick=\"linkNative('addToCalendar')\"></a>" + buttons),
				content(211, 11, "<div class=\"varosok-gomb\"></div><ul>"),
				content(212, 3, "<li><h2><!-- PH_TITLE_PH --></h2><p><!-- PH_DATE_PH --></p><p><!-- PH_ADDRESS_PH --></p>"
						+ "<a class=\"off\"></a></li>"),
				content(220, 1, "<h1><!-- PH_BR_TITLE_PH --></h1><!-- PH_BR_IMAGE_PH --><div><!-- PH_BR_DESC_PH --></div>"
						+ "<!-- PH_BUTTONS_BORROW_PH -->" + buttons),
				content(221, 2, "<div class=\"abc-sorrend-gomb\"></div><ul>"),
				content(222, 3, "<li><h2><!-- PH_BR_TITLE_PH --></h2><!-- PH_BR_IMAGE_PH --></li>"),
				content(230, 1, "<h1><!-- PH_TOUR_TITLE_PH --></h1><p><!-- PH_TOUR_CATEGORY_PH --> <!-- PH_TOUR_TOWN_PH --></p>"
						+ "<!-- PH_TOUR_STOPS_PH --><!-- PH_BUTTONS_TOUR_DOWNLOAD_PH --><!-- PH_BUTTONS_TOUR_START_PH -->"
						+ "<!-- PH_BUTTONS_TOUR_DELETE_PH --><ol><!-- PH_TOUR_STOP_NAME_PH --></ol>" + buttons),
				content(231, 2, "<ul>"),
				content(232, 3, "<li><h2><!-- PH_TOUR_TITLE_PH --></h2><p><!-- PH_TOUR_CATEGORY_PH --></p><!-- PH_TOUR_STOPS_PH --></li>"),
				content(233, 1, "<h1><!-- PH_TOUR_STOP_NUMBER_PH -->. <!-- PH_TOUR_STOP_NAME_PH --></h1>"
						+ "<!-- PH_BUTTONS_PREV_PH --><!-- PH_BUTTONS_LIST_PH --><!-- PH_BUTTONS_NEXT_PH --><!-- PH_BUTTONS_MAPVIEW_PH -->"),
				content(234, 2, "<h1><!-- PH_TOUR_TITLE_PH --></h1><!-- PH_BUTTONS_MAPVIEW_PH --><ul>"),
				content(235, 3, "<li><h2><!-- PH_TOUR_STOP_NAME_PH --></h2><p><!-- PH_TOUR_STOP_DESC_PH --></p></li>"),
				content(240, 1, "<h1><!-- PH_GAME_TITLE_PH --></h1><!-- PH_BUTTONS_GAME_DOWNLOAD_PH --><!-- PH_BUTTONS_GAME_DELETE_PH -->"
						+ "<ul><!-- PH_DIFFICULTY_ITEM_PH --></ul><!-- PH_BUTTONS_NEW_GAME_PH --><!-- PH_BUTTONS_HIGHSCORE_PH -->"),
				content(241, 2, "<ul>"),
				content(242, 3, "<li><h2><!-- PH_GAME_TITLE_PH --></h2><p><!-- PH_GAME_SHORT_DESC_PH --></p></li>"),
				content(250, 1, "<h1><!-- PH_TITLE_PH --></h1><p><!-- PH_CATEGORY_PH --></p><p><!-- PH_LOCATION_PH --></p>"
						+ "<!-- PH_BUTTONS_IMAGES_PH --><!-- PH_DATABASE_PH -->" + buttons),
				content(251, 2, "<div class=\"abc-sorrend-gomb\"></div><ul>"),
				content(252, 3, "<li><h2><!-- PH_TITLE_PH --></h2><p><!-- PH_LOCATION_PH --></p></li>"),
				content(260, 2, "<!-- PH_BUTTONS_PRINT_PDF_PH --><ul>"),
				content(261, 3, "<li><h2><!-- PH_SIGHT_TITLE_PH --></h2></li>"),
				content(262, 3, "<li><h2><!-- PH_TOUR_TITLE_PH --></h2><!-- PH_TOUR_DISTANCE_PH --></li>"),
				content(263, 3, "<li><h2><!-- PH_EVENT_TITLE_PH --></h2><p><!-- PH_EVENT_DATE_PH --></p></li>"),
				content(270, 1, "<p><!-- PH_VERSION_PH --></p>"),
				content(280, 2, "<div class=\"home\"><!-- PH_KIEMELT_ESEMENY_KARTYAK_PH --></div><ul>"),
				content(281, 3, "<li onclick=\"linkMe(282)\">Vár</li>"),
				content(282, 3, "<li onclick=\"linkMe(281)\">Templom</li>"),
				content(290, 22, "<div class=\"legkozelebb-gomb\"></div><ul>"),
				content));
		// Start page 280 gets content 282 with order 1 and content 281 with order 2. The
		// first-list test expects 282's row, which reads linkMe(281), to come first.
		ContentToContentDAO.getInstance(ctx).insertAll(Arrays.asList(PagesTest.link(280, 282, 1), PagesTest.link(280, 281, 2)));

		// Both sights are given categories 100 and 101, so the sight page lists the names of both,
		// joined by a comma.
		SightCategoryDAO.getInstance(ctx).insertAll(Arrays.asList(category(100, "Látnivaló"), category(101, "Múzeum")));
		SightDAO.getInstance(ctx).insertAll(Arrays.asList(sight(7001, "Budavári Palota", "Szent György tér 2."),
				sight(7002, "Mátyás-templom", "Szentháromság tér 2.")));
		// Category 1 matches the setCategoryId(1) that every national value from the helper
		// carries.
		NationalValueCategoryDAO.getInstance(ctx).insertAll(Arrays.asList(new NationalValue.Category(1, "Épített környezet", LANG)));
		NationalValueDAO.getInstance(ctx).insertAll(Arrays.asList(nationalValue(8001, "Zsolnay-kút"), nationalValue(8002, "Halászbástya")));
	}

	@After
	public void tearDown() throws Exception {
		// The singleton handler is closed before the reset, so the next test opens it again.
		DatabaseHandler.getInstance(ctx).close();
		AppRun.freshInstall();
		if (server != null) {
			server.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void sightListShowsTheSightsWithTheirFavourites() throws Exception {
		// The saved list holds the pair (0, 7002), which has the same first element the to-do test
		// uses for sights. Only 7002's favourite button should then render active.
		MyPreferences.saveLists(ctx, Arrays.asList(new ItemList("Hétvége", Arrays.asList(new Pair<Integer, Integer>(0, 7002)))));
		// The ids are passed as 7002 then 7001, and the indexOf check below expects the rows in
		// that same order.
		String html = list(new CPSightList(201, LANG, new ArrayList<Integer>(Arrays.asList(7002, 7001)), 0));
		assertTrue(html.contains("abc-sorrend-gomb_aktiv"));
		assertTrue(html.indexOf("<li sight_id='7002' content_id='201'><h2>Mátyás-templom</h2>")
				< html.indexOf("<li sight_id='7001' content_id='201'><h2>Budavári Palota</h2><p>Budapest, Szent György tér 2.</p>"));
		assertTrue(html.contains("id=\"7002fav\" class=\"kedvencek-gomb_aktiv off\""));
		assertTrue(html.contains("id=\"7001fav\" class=\"kedvencek-gomb off\""));
		assertTrue(html.contains("MyPlugin.navigateSightContent($(this).closest('li').attr('sight_id'))"));
	}

	@Test
	public void sightPageShowsTheSightAndTheEventsOfItsCity() throws Exception {
		sync();
		// Instance ids are made by the sync, so the first instance of sample event 501 is looked
		// up rather than written in.
		int instance = EventInstanceDAO.getInstance(ctx).selectIdsByEventID(501, LANG).get(0);
		String html = render(new CPSight(7001, LANG));
		assertTrue(html.contains("<h1>Budavári Palota</h1><p>Budapest | Látnivaló, Múzeum</p>"));
		assertTrue(html.contains("<a href=\"tel:+36 1 111 1111\">"));
		assertTrue(html.contains("linkNavigation('')"));
		// The event block of the sight page links the instance by its id and opens with the
		// event's title.
		assertTrue(html.contains("navigateEventContent(" + instance + ")\"><div class=\"wide divider\"></div><div class=\"content\"><h1 class=\"title\">Nyári koncert"));
		assertTrue(html.contains("id=\"fav\" class=\"kedvencek-gomb\""));
	}

	@Test
	public void nativeEventListShowsTheChosenInstances() throws Exception {
		sync();
		ArrayList<Integer> ids = EventInstanceDAO.getInstance(ctx).selectIdsByEventID(501, LANG);
		// Only the instances of event 501 are passed in. The other sample event must therefore be
		// missing from the list.
		String html = list(new CPNativeEventList(211, LANG, ids, 0));
		assertTrue(html.contains("<li event_id='" + ids.get(0) + "' content_id='211'><h2>Nyári koncert</h2>"));
		assertTrue(html.contains("<p>Budapest, Fő tér 1.</p>"));
		assertFalse(html.contains("Tavaszi vásár"));
		assertTrue(html.contains("MyPlugin.addremoveMyEvent(211, $(this).closest('li').attr('event_id'), 123)"));
		assertTrue(html.contains("MyPlugin.navigateEventContent("));
	}

	@Test
	public void nativeEventPageShowsTheEventsParams() throws Exception {
		sync();
		int instance = EventInstanceDAO.getInstance(ctx).selectIdsByEventID(501, LANG).get(0);
		String html = render(new CPNativeEvent(instance, 210, LANG));
		assertTrue(html.contains("<h1>Nyári koncert</h1><p> Budapest"));
		assertTrue(html.contains("<div>Egész estés szabadtéri koncert.</div>"));
		assertTrue(html.contains("<a href=\"tel:+36 1 000 0000\">"));
		assertTrue(html.contains("linkNative('addToCalendar')"));
	}

	@Test
	public void offersListTheGroupsOffers() throws Exception {
		sync();
		// All offer ids go in with order argument -3. As in the national value list, the
		// alphabetic-order button then renders active.
		String html = list(new CPOffers(221, LANG, OfferDAO.getInstance(ctx).selectAllIds(LANG), -3));
		assertTrue(html.contains("abc-sorrend-gomb_aktiv"));
		assertTrue(html.contains("<li offer_id='301' content_id='221' ><h2>Kedvezményes belépő</h2>"));
		assertTrue(html.contains("<li offer_id='302' content_id='221' ><h2>Városnéző busz</h2>"));
		// The offer from another group in the sample data must not be listed.
		assertFalse(html.contains("Másik csoport"));
		assertTrue(html.contains("MyPlugin.navigateOfferContent("));
	}

	@Test
	public void offerPageShowsTheOffer() throws Exception {
		sync();
		String html = render(new CPOffer(302, LANG));
		// Only the part up to the "?" is checked, because the image URL carries a query string
		// after it.
		assertTrue(html.contains("<h1>Városnéző busz</h1><img src=\"" + ApplicationContext.getOfferImagesDir() + "/302.png?"));
		assertTrue(html.contains("<a class=\"disabled\">"));
	}

	@Test
	public void tourListShowsEachTourWithItsCategory() throws Exception {
		sync();
		String html = list(new CPTourList(231, LANG, TourDAO.getInstance(ctx).selectAllIds(LANG), 0));
		assertTrue(html.contains("<li tour_id='12' content_id='231'><h2>Vársétány</h2><p>Történelmi</p><div class=\"pill stops\">2</div></li>"));
		assertTrue(html.contains("<li tour_id='13' content_id='231'><h2>Rakpart</h2><p>Természet</p>"));
		assertTrue(html.contains("MyPlugin.navigateTourContent("));
	}

	@Test
	public void tourPageOffersDownloadThenStartAndDelete() throws Exception {
		sync();
		// Before the tour is registered, the page offers only the download button.
		String html = render(new CPTour(12, LANG));
		assertTrue(html.contains("<h1>Vársétány</h1><p>Történelmi Budapest</p>"));
		assertTrue(html.contains("<ol><li class=\"stop\">Kapu</li><li class=\"stop\">Torony</li></ol>"));
		assertTrue(html.contains("downloadTour('12')"));
		assertFalse(html.contains("launchTour("));
		// Registering tour 12 makes the next render offer launch and delete instead of download.
		ApplicationContext.addTour(12);
		html = render(new CPTour(12, LANG));
		assertTrue(html.contains("launchTour('12')") && html.contains("deleteTour('12')"));
		assertFalse(html.contains("downloadTour("));
	}

	@Test
	public void tourItemListShowsTheStopsInOrder() throws Exception {
		sync();
		// Page 234 is built for tour 12, and its rows follow the order of the tour's stops.
		String html = list(new CPTourItemList(234, LANG, 12, 0));
		assertTrue(html.contains("<h1>Vársétány</h1><div class=\"round map alt small button\"><a onClick=\"tourOnMap('12')\">"));
		assertTrue(html.indexOf("<li tour_item_id='121' content_id='234'><h2>Kapu</h2><p>A vár kapuja</p>")
				< html.indexOf("<li tour_item_id='122' content_id='234'><h2>Torony</h2>"));
		assertTrue(html.contains("MyPlugin.navigateTourItemContent("));
	}

	@Test
	public void tourItemPageStepsToItsNeighbours() throws Exception {
		sync();
		// Stop 122 is the second and last stop. Its prev button leads to 121, and its next button
		// renders disabled.
		String html = render(new CPTourItem(233, LANG, 122));
		assertTrue(html.contains("<h1>2. Torony</h1>"));
		assertTrue(html.contains("<div class=\"square prev button\"><a onClick=\"navigateTourItemContent(121)\">"));
		assertTrue(html.contains("<div class=\"square next button disabled\">"));
		// The back link carries the tour id, so it returns to tour 12.
		assertTrue(html.contains("linkNative('back#12')") && html.contains("launchTour('12')"));
	}

	@Test
	public void nationalValueListIsInNameOrder() throws Exception {
		// The ids go in as 8001, 8002 but the rows come out by name, so the 8002 row comes first.
		String html = list(new CPNationalValueList(251, LANG, new ArrayList<Integer>(Arrays.asList(8001, 8002)), -3));
		assertTrue(html.contains("abc-sorrend-gomb_aktiv"));
		assertTrue(html.indexOf("<li national_value_id='8002' content_id='251'><h2>Halászbástya</h2><p>Budapest, I. kerület</p>")
				< html.indexOf("<li national_value_id='8001' content_id='251'><h2>Zsolnay-kút</h2>"));
		assertTrue(html.contains("MyPlugin.navigateNationalValueContent("));
	}

	@Test
	public void nationalValuePageShowsItsCategoryAndRepository() throws Exception {
		String html = render(new CPNationalValue(8001, LANG));
		assertTrue(html.contains("<h1>Zsolnay-kút</h1><p>Épített környezet</p><p>Budapest, Úri utca 1.</p>"));
		// The helper gives national values no images, so the images button renders disabled.
		assertTrue(html.contains("<a  class=\"disabled \"><div class=\"icon\"></div>"));
		// The repository marker becomes a link to the value's database URL, which is built from
		// its id in the helper.
		assertTrue(html.contains("<a href=\"http://ertektar.example/8001\">"));
	}

	@Test
	public void gameListShowsTheGames() throws Exception {
		sync();
		String html = list(new CPGameList(241, LANG, GameDAO.getInstance(ctx).selectAllIds(LANG), 0));
		assertTrue(html.contains("<li game_id='5' content_id='241'><h2>Vár kincse</h2><p>Kincskereső játék</p></li>"));
		assertTrue(html.contains("MyPlugin.navigateGameContent("));
	}

	@Test
	public void gamePageOffersDownloadThenItsLevels() throws Exception {
		sync();
		String html = render(new CPGame(5, LANG));
		assertTrue(html.contains("<h1>Vár kincse</h1><a onClick=\"downloadGame(5)\">"));
		assertFalse(html.contains("launchGame("));
		// the app's downloadGame: registered, pack fetched and read
		ApplicationContext.addGame(5);
		// The pack is fetched through the stub server and then read into the game tables. Only
		// after that does the page list the level with its launch button.
		Conn.downloadGame(5);
		GameUtil.getInstance().processGamePack(5, LANG);
		html = render(new CPGame(5, LANG));
		assertTrue(html.contains("<h1 class=\"title\">Kezdő</h1><div class=\"action\"><a onClick=\"launchGame(5,1)\">"));
		assertTrue(html.contains("deleteGame('5')") && html.contains("showScoreBoard(5,"));
		assertFalse(html.contains("downloadGame("));
	}

	@Test
	public void toDoListMixesSightsToursAndEvents() throws Exception {
		sync();
		int instance = EventInstanceDAO.getInstance(ctx).selectIdsByEventID(501, LANG).get(0);
		// Each pair gives a kind and an id: 0 for sight 7001, 1 for tour 12 and 2 for the event
		// instance. The list mixes all three.
		ItemList list = new ItemList("Hétvége", Arrays.asList(new Pair<Integer, Integer>(0, 7001),
				new Pair<Integer, Integer>(1, 12), new Pair<Integer, Integer>(2, instance)));
		String html = render(new CPToDoList(260, LANG, 0, list));
		assertTrue(html.contains("<a onClick=\"linkNative('printList')\">"));
		assertTrue(html.contains("<li onClick=\"navigateSightContent(7001)\" sight_id='7001' content_id='260'><h2>Budavári Palota</h2>"));
		assertTrue(html.contains("<li onClick=\"navigateTourContent(12)\" tour_id='12' content_id='260'><h2>Vársétány</h2><div class=\"pill distance\">2.5</div>"));
		assertTrue(html.contains("<li onClick=\"navigateEventContent(" + instance + ")\"><h2>Nyári koncert</h2>"));
	}

	@Test
	public void aboutPageShowsTheVersion() throws Exception {
		String html = render(new CPAbout(270, LANG));
		// Only the version label and its ": " are checked, because the version value itself comes
		// from the build.
		assertTrue(html.contains("<p>" + ctx.getString(R.string.lbl_app_version) + ": "));
		assertFalse(html.contains("PH_VERSION_PH"));
	}

	@Test
	public void firstListPageShowsItsRowsAndTheHighlightedEvents() throws Exception {
		sync();
		int instance = EventInstanceDAO.getInstance(ctx).selectIdsByEventID(501, LANG).get(0);
		// Built on start page 280. The rows follow the link order, and the highlighted event cards
		// replace the marker.
		String html = render(new MyCPList(280, LANG));
		assertTrue(html.indexOf("<li onclick=\"linkMe(281)\">Templom</li>") < html.indexOf("<li onclick=\"linkMe(282)\">Vár</li>"));
		assertTrue(html.contains("<div class=\"cards\"><a onClick=\"navigateEventContent(" + instance + ")\"><div class=\"mini card\">"));
		assertFalse(html.contains("PH_KIEMELT_ESEMENY_KARTYAK_PH"));
	}

	@Test
	public void dynamicListShowsTheFirstFourteenRows() throws Exception {
		ArrayList<Content> rows = new ArrayList<Content>();
		// Fifteen row contents of type 23 are built. The dynamic list shows rows 1 to 14 and
		// leaves out row 15.
		for (int i = 1; i <= 15; i++)
			rows.add(content(300 + i, 23, "<li onclick=\"linkMe(" + (300 + i) + ")\">Sor " + i + "</li>"));
		String html = render(new MyCPDynamicList(290, LANG, rows, 91011121));
		assertTrue(html.contains("legkozelebb-gomb_aktiv"));
		assertTrue(html.contains(">Sor 14</li>"));
		assertFalse(html.contains(">Sor 15</li>"));
	}

	@Test
	public void contentPageMarksItsFavouriteAndHidesPlayWithoutAudio() throws Exception {
		// Content 295 as a favourite renders its fav button active. Its audio id 0 empties the
		// play control's class.
		MyPreferences.addFavourite(ctx, 295);
		String html = render(new MyCPContent(295, LANG));
		assertTrue(html.contains("<div class=\"\" onclick=\"playAudio()\">Hang</div>"));
		assertTrue(html.contains("id=\"fav\" class=\"kedvencek-gomb_aktiv\""));
		assertTrue(html.contains("id=\"rate\" class=\"ertekeles-gomb\""));
	}

	// ---- helpers ----

	/** A list page as the activity sets it up: with its infinite-scroll script. */
	private static String list(PageBase page) throws Exception {
		// The script part is set before rendering, as the activity does for its list pages.
		page.setContentPart(Enums.PagePartName.ptnScript, LIST_SCRIPT);
		return render(page);
	}

	/**
	 * Builds a content row of project 1 in LANG, marked translated. Its content_end closes the
	 * <ul> that list-type starts leave open.
	 */
	private static Content content(int id, int type, String start) {
		Content c = new Content();
		c.setId(id);
		c.setType(type);
		c.setProject(1);
		c.setLang(LANG);
		c.setTranslated(1);
		c.setContent_start(start);
		// Types 2, 11 and 22 are the list pages whose starts end with an open <ul>. Every other
		// type gets an empty end.
		c.setContent_end(type == 2 || type == 11 || type == 22 ? "</ul>" : "");
		return c;
	}

	private static SightCategory category(int id, String name) {
		SightCategory c = new SightCategory();
		c.setId(id);
		c.setName(name);
		c.setLang(LANG);
		// The file id is the category id with a 9 in front, so category 100 gets "9100".
		c.setFileId("9" + id);
		return c;
	}

	private static Sight sight(int id, String name, String address) {
		Sight s = new Sight();
		s.setId(id);
		s.setName(name);
		s.setLang(LANG);
		s.setCity("Budapest");
		s.setAddress(address);
		s.setLongDescription("A vár része.");
		s.setLatitude(47.496f);
		s.setLongitude(19.039f);
		s.setFullAccess(1);
		// Every sight gets the same phone, which the sight page test finds as a tel: link.
		s.setPhones(Arrays.asList("+36 1 111 1111"));
		s.setEmails(new ArrayList<String>());
		s.setAdditionalUrls(new ArrayList<Url>());
		s.setCategories(Arrays.asList(100, 101));
		return s;
	}

	public static NationalValue nationalValue(int id, String name) {
		NationalValue v = new NationalValue();
		v.setId(id);
		v.setName(name);
		v.setLanguage(LANG);
		v.setCategoryId(1);
		v.setCity("Budapest");
		v.setAddress("Úri utca 1.");
		v.setLocationDescription("Budapest, I. kerület");
		v.setDatabase("Budapesti Értéktár");
		// Every value's database URL ends in its own id, and the national value page test checks
		// that link.
		v.setDatabaseUrl("http://ertektar.example/" + id);
		return v;
	}

	/**
	 * The tourism API's sample data (stubs/data) through the app's own sync tasks, from the stub
	 * server reached through the JVM's http proxy.
	 */
	private void sync() throws Exception {
		// The data is copied into the temporary folder, so the edits below never touch the files
		// in stubs/data.
		File data = tmp.newFolder("data");
		AppRun.copy(Paths.get("stubs/data"), data.toPath());
		// what the sample lacks and these pages need: the tour's and the game's long description and
		// the tour's urls (the event in the highlighted category 100 is in the sample)
		AppRun.edit(data.toPath().resolve("api/tours.json"), "\"shortDescription\": \"Séta a várban\",",
				"\"shortDescription\": \"Séta a várban\", \"longDescription\": \"Séta a vár falai mentén.\", \"additionalUrls\": [],");
		AppRun.edit(data.toPath().resolve("api/games.json"), "\"shortDescription\": \"Kincskereső játék\",", "\"shortDescription\": \"Kincskereső játék\", \"longDescription\": \"Keresd meg a vár kincsét!\",");
		// Port 0 leaves the choice of port to the server, and getPort reads back the one it took.
		server = new StubServer(data, 0).start();
		// The JDK's HTTP stack honours these proxy properties, so the app's plain HTTP requests go
		// to the stub whatever host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
		// The active network is shown as connected Wi-Fi, so any connectivity check in the app
		// sees a network.
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The finish flags are AtomicBooleans so that waitFor sees values set from other threads.
		final AtomicBoolean sights = new AtomicBoolean();
		final AtomicBoolean events = new AtomicBoolean();
		new SightsDownload(ctx) {
			@Override
			public void onFinish() {
				sights.set(true);
			}
		}.execute();
		new NativeEventsDownload(ctx) {
			@Override
			public void onFinish() {
				events.set(true);
			}
		}.execute();
		// sync returns only after both tasks have called onFinish. Otherwise the pages would
		// render before the data arrived.
		waitFor(() -> sights.get() && events.get());
	}

	/** Runs the main looper until the condition holds (the tasks work on real threads). */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 30 seconds. After it, the loop fails the test instead of hanging.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Each round runs the callbacks posted to the main looper, and the short sleep gives
			// the worker threads time.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A final idle after the condition holds runs whatever the last callbacks posted.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
