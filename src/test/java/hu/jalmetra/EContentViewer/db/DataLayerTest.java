/*
 * Checks the DatabaseHandler and the DAO singletons against the database the build makes from the
 * schema. Each test resets the install, checks that the database file is gone, and opens the
 * handler, which creates the file. Rows then go in as raw SQL through the sql helper before the
 * DAO methods are called. Writing rows directly leaves each test free to set exactly the rows a
 * query sees, apart from what the DAO under test writes itself.
 */
package hu.jalmetra.EContentViewer.db;

import hu.jalmetra.AppRun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.DownloadedFile;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.Favourite;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.*;
import hu.jalmetra.rfmlib.db.DAO.MyContentDAO;
import hu.jalmetra.rfmlib.db.DAO.MyGpsCoordinatesDAO;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The data layer through the app's own DatabaseHandler and DAOs, on the database the build makes
 * from src/main/db/schema.sql.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	private Context ctx;
	private SQLiteDatabase db;

	/** The handler and the DAOs are singletons: each test starts on a fresh install. */
	@Before
	public void freshInstall() throws Exception {
		AppRun.freshInstall();
		ctx = ApplicationContext.getAppContext();
		// The file must not exist before open, so the first open is the one that creates the
		// database.
		assertFalse(ctx.getDatabasePath(DatabaseHandler.DATABASE_NAME).exists());
		db = DatabaseHandler.getInstance(ctx).open().getDb();
	}

	/**
	 * execSQL runs one statement per call, so the helper runs them one at a time, in order.
	 */
	private void sql(String... statements) {
		for (String s : statements) {
			db.execSQL(s);
		}
	}

	@Test
	public void firstStartCopiesTheAssetDatabase() {
		assertTrue(ctx.getDatabasePath(DatabaseHandler.DATABASE_NAME).exists());
		assertEquals(DatabaseHandler.DATABASE_VERSION, db.getVersion());
		Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name IN ('content','content_to_content',"
				+ "'content_to_category','content_category','content_dynamic_items','content_meta','gps_coordinates','file','favourite',"
				+ "'project','events','event_instances','rss_feeds','metadata','page_param','project_param','walk_item','nativeEvent',"
				+ "'gps_categories','schematic_map_links','content_ordering')", null);
		c.moveToFirst();
		// The IN list names 21 tables, so 21 means every one of them exists.
		assertEquals(21, c.getInt(0));
		c.close();
	}

	@Test
	public void projectDefaultAndLanguageFallback() {
		// Project 7 has a Hungarian and an English row with different start pages; project 9 is
		// marked as the default.
		sql("INSERT INTO project (id, lang, default_language, start_page, collect_rss, publish_date) VALUES (7, 'hu', 'hu', 100, 0, '2024-01-01')",
				"INSERT INTO project (id, lang, default_language, start_page, collect_rss) VALUES (7, 'en', 'hu', 200, 1)",
				"INSERT INTO project (id, lang, default_language, is_default) VALUES (9, 'hu', 'hu', 1)");
		ProjectDAO dao = ProjectDAO.getInstance(ctx);
		assertEquals(9, dao.getDefaultProject());
		assertEquals(200, dao.selectByPriKey(7, "en").getStart_page());
		// no German row: the default language's row comes back, and the caller switches language
		assertEquals("hu", dao.selectByPriKey(7, "de").getLang());
		assertEquals("hu", dao.selectByIdNoLang(7).getLang());
		// a content with no row in the content language: its project's default language
		sql("INSERT INTO content (id, lang, type, project_id) VALUES (300, 'hu', 1, 7)");
		ApplicationContext.setContentLang("en");
		assertEquals("hu", ContentDAO.getInstance(ctx).selectById(300).getLang());
		// With no project 8 the lookup returns null.
		assertNull(dao.selectByPriKey(8, "hu"));
		// Projects 7 and 9 make two groups, though 7 has two rows.
		assertEquals(2, dao.getProjectsGrouped().size());
		// Only project 7's English row collects RSS, and no row collects events.
		assertTrue(dao.isThereAnyCollectRss());
		assertFalse(dao.isThereAnyCollectEvents());
		// a changed publish date counts once
		assertTrue(dao.updatePreviousPublishDate(new ArrayList<Integer>(Arrays.asList(7))));
		assertFalse(dao.updatePreviousPublishDate(new ArrayList<Integer>(Arrays.asList(7))));
	}

	@Test
	public void myEventsToggleAndEventDays() {
		sql("INSERT INTO events (event_id, lang, project_id, content_id, title) VALUES (5, 'hu', 1, 40, 'Concert')");
		long now = System.currentTimeMillis(); // framework version "2": milliseconds
		long day = 86400000L;
		ArrayList<EventInstance> list = new ArrayList<EventInstance>();
		for (int i = 1; i <= 2; i++) {
			EventInstance ei = new EventInstance();
			ei.setEventInstanceId(i);
			ei.setEventId("5");
			ei.setEventLang("hu");
			// Instance 1 began three days ago and ended an hour later; instance 2 starts tomorrow
			// and has no end (-1).
			ei.setStart(i == 1 ? now - 3 * day : now + day);
			ei.setEnd(i == 1 ? now - 3 * day + 3600000 : -1);
			// Each instance gets one occasion, 10 to 20, read back below.
			ei.addOccasion(10, 20);
			list.add(ei);
		}
		EventInstanceDAO dao = EventInstanceDAO.getInstance(ctx);
		dao.insertAll(list);
		assertEquals(2, dao.getAllEvents(1, "hu").size());
		// Event 5 is stored with content_id 40, so a calendar entry exists for that content.
		assertTrue(dao.checkIfCalendarEntryExistsByContentId(40, "hu"));
		assertEquals(Arrays.asList(1, 2), dao.selectIdsByEventID(5, "hu"));
		// A day lookup for tomorrow finds only instance 2.
		assertEquals(2, dao.getDayEvents(1, "hu", now + day).get(0).getEventInstanceId());

		// "my events": the toggle is written back with insertOrUpdate
		EventInstance ei = dao.getEventInstanceById(2);
		assertEquals(10, ei.getOccasions().get(0)[0]);
		// Flips the selected flag between 0 and 1.
		ei.setSelected(ei.getSelected() == 1 ? 0 : 1);
		assertTrue(dao.insertOrUpdate(ei));
		assertEquals(2, dao.getMyEvents(1, "hu").get(0).getEventInstanceId());
		// Selecting an instance does not change how many events getAllEvents returns.
		assertEquals(2, dao.getAllEvents(1, "hu").size());

		// old instances go, the one to come (no end) stays
		assertTrue(EventDAO.getInstance(ctx).deleteOldEvents());
		assertNull(dao.getEventInstanceById(1));
		assertEquals(1, dao.getAllEvents(1, "hu").size());
	}

	@Test
	public void favouriteToggle() {
		FavouriteDAO dao = FavouriteDAO.getInstance(ctx);
		assertFalse(dao.checkIfExist(30, 1));
		// Favourites are keyed by content id and project id.
		dao.insert(new Favourite(30, 1));
		dao.insert(new Favourite(31, 2));
		assertTrue(dao.checkIfExist(30, 1));
		assertEquals(30, dao.selectByProjectId(1).get(0).getContent_id());
		// Deletes only the pair (30, 1), so (31, 2) stays.
		dao.delete(30, 1);
		assertFalse(dao.checkIfExist(30, 1));
		assertTrue(dao.checkIfExist(31, 2));
	}

	@Test
	public void childrenInOrderingAndWeightOrder() {
		sql("INSERT INTO content (id, lang, type, ordering) VALUES (10, 'hu', 2, 0)");
		// Each row is child id, weight, ordering. With the parent's ordering at 0 the ordering-0
		// rows come back by weight: 12 (1), 13 (2), 11 (3).
		int[][] links = { { 11, 3, 0 }, { 12, 1, 0 }, { 13, 2, 0 }, { 11, 1, 5 }, { 13, 2, 5 } };
		for (int[] l : links) {
			// Children 11 and 13 appear twice in the links, so their content rows are inserted
			// with OR IGNORE.
			sql("INSERT OR IGNORE INTO content (id, lang, type) VALUES (" + l[0] + ", 'hu', 1)",
					"INSERT INTO content_to_content (parent_id, child_id, weight, lang, ordering) VALUES (10, " + l[0] + ", " + l[1] + ", 'hu', " + l[2] + ")");
		}
		sql("INSERT INTO content_ordering (id, project_id, lang, name) VALUES (5, 1, 'hu', 'ABC')");
		assertEquals(Arrays.asList(12, 13, 11), ids(ContentToContentDAO.getInstance(ctx).getChildren(10, "hu")));
		// With the parent's ordering set to 5, only the ordering-5 rows are listed, by weight: 11
		// (1), 13 (2).
		sql("UPDATE content SET ordering=5 WHERE id=10");
		assertEquals(Arrays.asList(11, 13), ids(ContentToContentDAO.getInstance(ctx).getChildren(10, "hu")));
		assertEquals("ABC", ContentOrderingDAO.getInstance(ctx).selectContentOrderings(10, "hu").get(0).getName());
		// Content 11's own ordering is unset, so it has no orderings.
		assertTrue(ContentOrderingDAO.getInstance(ctx).selectContentOrderings(11, "hu").isEmpty());
	}

	private static ArrayList<Integer> ids(ArrayList<Content> contents) {
		ArrayList<Integer> ret = new ArrayList<Integer>();
		for (Content c : contents) {
			ret.add(c.getId());
		}
		return ret;
	}

	@Test
	public void nearMeAndMapLookups() {
		// parent 1 lists 2 (near), 3 (farther) and 4 (outside the box), all in category 8
		sql("INSERT INTO content (id, lang, type) VALUES (2, 'hu', 1), (3, 'hu', 1), (4, 'hu', 1)",
				"INSERT INTO content_to_content (parent_id, child_id, weight, lang, ordering) VALUES (1, 2, 1, 'hu', 0), (1, 3, 2, 'hu', 0), (1, 4, 3, 'hu', 0)",
				"INSERT INTO content_to_category (content, category) VALUES (2, 8), (3, 8), (4, 8)",
				"INSERT INTO gps_coordinates (id, content_id, lang, gps_lat, gps_lng, gps_category_id) VALUES"
						+ " (21, 2, 'hu', 47.501, 19.001, 6), (22, 3, 'hu', 47.52, 19.03, 6), (23, 4, 'hu', 48.5, 20.0, 7)",
				"INSERT INTO gps_categories (gps_category_id, lang, name, project_id) VALUES (6, 'hu', 'Museums', 1), (7, 'hu', 'Walks', 1)",
				"INSERT INTO walk_item (walk_item_id, lang, gps_category_id) VALUES (1, 'hu', 7)");
		Location here = new Location("test");
		here.setLatitude(47.5);
		here.setLongitude(19.0);
		ArrayList<GpsCoordinates> near = MyGpsCoordinatesDAO.getInstance(ctx).selectWithDistance(1, "hu",
				new ArrayList<Integer>(Arrays.asList(8)), here, 10);
		assertEquals(2, near.size());
		assertEquals(2, near.get(0).getContentId());
		assertEquals(3, near.get(1).getContentId());

		GpsCoordinatesDAO gps = GpsCoordinatesDAO.getInstance(ctx);
		assertEquals(3, gps.selectByContentIds(Arrays.asList(2, 3, 4), "hu").size());
		// Of contents 2 and 4 both have a coordinate row, so the count is 2.
		assertEquals(2, gps.selectCountByContentIDs(new ArrayList<Integer>(Arrays.asList(2, 4)), "hu"));
		assertTrue(gps.checkListItemsHasGps(1, "hu"));
		assertEquals(6, gps.selectById(22).getGpsCategoryId());
		// Content 1 has no coordinate row, so null comes back.
		assertNull(gps.selectFirstByContentId(1));

		GpsCategoriesDAO cats = GpsCategoriesDAO.getInstance(ctx);
		// Contents 2 and 3 are both in category 6, so one category comes back.
		assertEquals(1, cats.selectByContentIds(new ArrayList<Integer>(Arrays.asList(2, 3)), "hu").size());
		assertEquals(2, cats.selectByProjectId(1, "hu").size());
		// Category 7 is used by a walk item and is left out, leaving Museums.
		assertEquals("Museums", cats.selectByProjectIdWithoutWalkItems(1, "hu").get(0).getName());
	}

	@Test
	public void listFilteringAndSearch() {
		sql("INSERT INTO content_category (id, lang, name) VALUES (8, 'hu', 'Food'), (9, 'hu', 'Art')",
				"INSERT INTO content_dynamic_items (content, category, category_default, category_optional) VALUES (1, 8, 1, 0), (1, 9, 0, 1)",
				"INSERT INTO content_to_category (content, category) VALUES (2, 8), (3, 9)",
				"INSERT INTO content_meta (content_id, lang, key, value) VALUES (2, 'hu', 'search', 'gulyás leves'), (3, 'hu', 'search', 'Leves galéria'),"
						+ " (3, 'hu', 'title', 'Galéria')",
				"INSERT INTO content (id, lang, type) VALUES (2, 'hu', 1)",
				"INSERT INTO content_to_content (parent_id, child_id, lang) VALUES (1, 2, 'hu')");
		ContentDynamicItemsDAO dyn = ContentDynamicItemsDAO.getInstance(ctx);
		assertTrue(dyn.checkCategory(1, "hu"));
		assertFalse(dyn.checkCategory(1, "en"));
		// Category 9 is marked optional for content 1, and category 8 is its default.
		assertTrue(dyn.isOptional(1, 9));
		assertEquals(Arrays.asList(8), dyn.selectDefaultByContentId(1));

		ContentToCategoryDAO c2cat = ContentToCategoryDAO.getInstance(ctx);
		assertTrue(c2cat.contentIsInCategories(3, new ArrayList<Integer>(Arrays.asList(8, 9))));
		// An empty category list matches nothing.
		assertFalse(c2cat.contentIsInCategories(3, new ArrayList<Integer>()));
		assertEquals(Arrays.asList(2), c2cat.selectContentIdsByCategories(new ArrayList<Integer>(Arrays.asList(8))));

		ContentMetaDAO meta = ContentMetaDAO.getInstance(ctx);
		// the hits come in the order of the list
		assertEquals(Arrays.asList(3, 2), meta.searchInListItems(new ArrayList<Integer>(Arrays.asList(3, 4, 2)), "leves", "hu"));
		assertTrue(meta.checkSearch(new ArrayList<Integer>(Arrays.asList(2)), "hu"));
		assertEquals("Galéria", meta.getValueByContentIdAndKey(3, "title", "hu"));
		// a list's children by search word and category
		assertEquals(Arrays.asList(2), MyContentDAO.getInstance(ctx).selectListItemIdsBySearchWord(new ArrayList<Integer>(Arrays.asList(8)), "hu", "leves", 1, 0));
	}

	@Test
	public void filesAndSchematicMapLinks() {
		sql("INSERT INTO file (file_id, lang, project_id, content_id, gps_category_id, path) VALUES"
				+ " (1, 'hu', 1, 40, 0, 'file://@ANDROID_PACKAGE_PATH@/www/res/1/files/a.mp3'),"
				+ " (2, 'hu', 1, 40, 0, 'file:///x/route.gpx'), (3, 'hu', 1, 0, 6, 'file:///x/icon.png')",
				"INSERT INTO schematic_map_links (id, content_id) VALUES (4, 50)");
		FileDAO files = FileDAO.getInstance(ctx);
		files.updateFiles();
		String audio = files.selectByIdAndLang(1, "hu").getPath();
		assertEquals("file://" + new File(ApplicationContext.getAppPath(), "1/files/a.mp3").getPath(), audio);
		assertEquals("file:///x/route.gpx", files.getGpxByContentId(40));
		// The result maps a GPS category id to its file path; category 7 has no file.
		assertEquals("file:///x/icon.png", files.selectPathByGpsCategoryIds("hu", new ArrayList<Integer>(Arrays.asList(6, 7))).get(6));
		assertNull(files.selectByPriKey(1, 41));

		// DAOBase's id-keyed defaults
		SchematicMapLinksDAO links = SchematicMapLinksDAO.getInstance(ctx);
		// The id-keyed lookups here work on schematic_map_links rows.
		assertTrue(links.checkIfExist(4));
		assertEquals(50, links.selectById(4).getContentId());
		links.delete(4);
		assertFalse(links.checkIfExist(4));
	}

	@Test
	public void downloadedFileCache() {
		DownloadedFileDAO dao = DownloadedFileDAO.getInstance(ctx);
		// the table is made on demand
		assertFalse(dao.checkIfTableExist());
		dao.createDownloadedFilesTable();
		assertTrue(dao.checkIfTableExist());
		// Nothing is cached for content 60 yet, so null comes back.
		assertNull(dao.selectImgPathByContentId(60));
		DownloadedFile f = new DownloadedFile();
		f.setContentId(60);
		f.setImgPath("/sdcard/a.pdf");
		dao.insert(f);
		assertEquals("/sdcard/a.pdf", dao.selectImgPathByContentId(60));
		assertEquals(Arrays.asList("/sdcard/a.pdf"), dao.collectImgPaths());
		// Rows are deleted by their path, not by content id.
		dao.delete("/sdcard/a.pdf");
		assertTrue(dao.collectImgPaths().isEmpty());
	}
}
