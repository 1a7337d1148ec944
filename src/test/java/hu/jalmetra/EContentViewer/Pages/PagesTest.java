/*
 * Robolectric tests that fill a fresh database with projects, contents, parent-child links, one
 * schematic map link and one event through the DAOs, then build pages from those rows with
 * PageFactory and check the HTML that PageChecks.render returns. setUp runs before each test and
 * sets things up in order: it resets the install, opens the shared DatabaseHandler, initialises
 * the PageFactory singleton and only then inserts rows. The group and schematic-map pages read and
 * push values in SharedContext, and that state carries from one page build to the next. So the
 * order of render calls and pushValue calls inside a test is part of what is checked.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.AppRun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.SharedContext;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.ContentToContent;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.SchematicMapLinks;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.SchematicMapLinksDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Builds each page type from rows put in through the DAOs and checks the rows it shows and that
 * every function its markup and scripts call is defined by the page or the asset scripts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationContext.class)
public class PagesTest {

	/**
	 * Every row and every page request uses this one language, so lookups by id and language
	 * always find the rows seeded here.
	 */
	private static final String LANG = "hu";
	private Context ctx;
	private PageFactory factory;

	/**
	 * Builds a translated content row of the given type in the given project. content_end is a
	 * marker unique to the id, so the type test can tell whether a page also wrote a row's end
	 * markup.
	 */
	private static Content content(int id, int type, int project, String start) {
		Content c = new Content();
		c.setId(id);
		c.setType(type);
		c.setProject(project);
		c.setLang(LANG);
		c.setTranslated(1);
		c.setContent_start(start);
		c.setContent_end("<!-- end " + id + " -->");
		return c;
	}

	/**
	 * Parent-child row with a weight. Group 17's children get weights 1 and 2, and the group test
	 * expects its child list in that order, 18 then 19.
	 */
	public static ContentToContent link(int parent, int child, int weight) {
		ContentToContent cc = new ContentToContent();
		cc.setParentId(parent);
		cc.setChildId(child);
		cc.setLang(LANG);
		cc.setWeight(weight);
		return cc;
	}

	/**
	 * Every project's calendar page is content 90, the row that the calendar test expects to come
	 * back as a CPCalendar.
	 */
	private static Project project(int id, int startPage) {
		Project p = new Project();
		p.setId(id);
		p.setLang(LANG);
		p.setDefault_lang(LANG);
		p.setStart_page(startPage);
		p.setCalendar_page(90);
		return p;
	}

	@Before
	public void setUp() throws Exception {
		// freshInstall leaves no database file behind, as DataLayerTest checks, so each test's
		// open() starts again from the asset database, and rows from an earlier test are gone.
		AppRun.freshInstall();
		ctx = ApplicationContext.getAppContext();
		DatabaseHandler.getInstance(ctx).open();
		// initInstance has to run before getInstance, because the factory is a singleton built
		// from the app context.
		PageFactory.initInstance(ctx);
		factory = PageFactory.getInstance();

		// Project 1 starts at content 11 and project 2 at content 20; the project list test
		// expects list entries carrying exactly these two ids.
		ProjectDAO.getInstance(ctx).insert(project(1, 11));
		ProjectDAO.getInstance(ctx).insert(project(2, 20));

		// Hot spot 16 points at schematic map link 1, and that link points at content 15. So the
		// map-item page for 16 shows 15's map and stores 15 as schematicMapId.
		Content hotSpot = content(16, 8, 1, "<div class=\"hotspot\">Hot spot</div>");
		hotSpot.setSchematic_map_link_id(1);
		// Project 2's list item leads on to page 20. The project list is expected to rewrite it as
		// an entry with content_id 20 that keeps its own text.
		Content listItemOfProject2 = content(21, 3, 2, "<li>Second project</li>");
		listItemOfProject2.setNext_page_id(20);
		// Content 13 is a child of both list 12 and media list 91, so both of those pages are
		// expected to show "Item A" from it.
		ContentDAO.getInstance(ctx).insertAll(Arrays.asList(
				content(11, 1, 1, "<div class=\"main content\">Content one</div>"),
				content(12, 2, 1, "<ul class=\"list\">"),
				content(13, 3, 1, "<li onclick=\"linkMe(11)\">Item A</li>"),
				content(14, 4, 1, "<div class=\"help\">Help text</div>"),
				content(15, 5, 1, "<img id=\"image\" src=\"map.png\" usemap=\"#m\"/><map name=\"m\">"
						+ "<area shape=\"rect\" coords=\"0,0,10,10\" href=\"javascript:linkMe(16)\"/></map>"),
				hotSpot,
				content(17, 6, 1, "<div class=\"group\">"),
				content(18, 1, 1, "<p>Child one</p>"),
				content(19, 1, 1, "<p>Child two <a onclick=\"audioHandler(5)\">play</a></p>"),
				content(20, 1, 2, "<div>Start of project 2</div>"),
				listItemOfProject2,
				content(90, 9, 1, "<div class=\"calendar-page\">"),
				content(91, 18, 1, "<ul class=\"media\"><li onclick=\"audioHandler(7)\">Track</li>"),
				content(92, 23, 1, "<div>Dynamic item</div>"),
				content(93, 24, 1, "<div>Walk</div>")));
		ContentToContentDAO.getInstance(ctx).insertAll(Arrays.asList(
				link(12, 13, 1), link(17, 18, 1), link(17, 19, 2), link(91, 13, 1), link(15, 16, 1)));

		// Map link 1 ties the hot spot to schematic map content 15.
		SchematicMapLinks map = new SchematicMapLinks();
		map.setId(1);
		map.setContentId(15);
		SchematicMapLinksDAO.getInstance(ctx).insert(map);

		// One event on content 11, with one instance running from noon of day 12 to noon of day 13
		// of the current month. The calendar test expects links for exactly those two days.
		Event event = new Event();
		event.setEventId(1);
		event.setLang(LANG);
		event.setProjectId(1);
		event.setContentId(11);
		event.setTitle("Concert");
		EventDAO.getInstance(ctx).insertAll(new ArrayList<Event>(Arrays.asList(event)));
		EventInstance ei = new EventInstance();
		ei.setEventInstanceId(1);
		ei.setEventId("1");
		ei.setEventLang(LANG);
		ei.setStart(noonOfDay(12));
		ei.setEnd(noonOfDay(13));
		EventInstanceDAO.getInstance(ctx).insertAll(new ArrayList<EventInstance>(Arrays.asList(ei)));
	}

	/**
	 * Noon of the given day in the current month and year, in the default time zone. Minutes and
	 * seconds keep their current values, but the tests only ever compare the yyyy-MM-dd part.
	 */
	private static long noonOfDay(int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		c.set(Calendar.HOUR_OF_DAY, 12);
		return c.getTimeInMillis();
	}

	/**
	 * All HTML checks go through PageChecks.render, so every page in these tests is turned into
	 * markup the same way.
	 */
	private String render(PageBase page) throws Exception {
		return PageChecks.render(page);
	}

	@Test
	public void contentTypesRenderThroughFactory() throws Exception {
		// Each case holds a content id, the page class the factory must return for it, and a text
		// the HTML must contain. List 12 and media list 91 pass through their child 13's "Item A".
		Object[][] cases = {
				{ 11, CPContent.class, "Content one" },
				{ 12, CPList.class, "Item A" },
				{ 13, CPListItem.class, "Item A" },
				{ 14, CPHelp.class, "Help text" },
				{ 15, CPSchematicMap.class, "usemap=\"#m\"" },
				{ 16, CPHotSpot.class, "Hot spot" },
				{ 91, CPMediaList.class, "Item A" },
				{ 92, CPDynamicListItem.class, "Dynamic item" },
				{ 93, CPWalkPage.class, "Walk" } };
		for (Object[] c : cases) {
			PageBase page = factory.createPage(Enums.PageType.ptContent, (Integer) c[0], LANG);
			assertEquals(c[1], page.getClass());
			String html = render(page);
			assertTrue(c[0] + " shows " + c[2], html.contains((String) c[2]));
			// the schematic map shows its start markup only
			assertEquals(!c[1].equals(CPSchematicMap.class), html.contains("<!-- end " + c[0] + " -->"));
		}
		// The owner project comes from row 13's project field, which is 1.
		assertEquals(1, ((ContentPage) factory.createContentPage(13, LANG)).getOwnerProjectID());
	}

	@Test
	public void groupShowsOneChildAndKeepsItsIndex() throws Exception {
		// Group 17 shows only the child at the current index. The first build starts at index 0,
		// so "Child one" appears and "Child two" does not.
		String html = render(factory.createPage(Enums.PageType.ptContent, 17, LANG));
		assertTrue(html.contains("Child one"));
		assertFalse(html.contains("Child two"));
		// Building the group stores its child ids and the index in SharedContext, where later
		// builds of the same group read them back.
		assertEquals(Arrays.asList(18, 19), SharedContext.getValue("groupList"));
		assertEquals(0, SharedContext.getValue("groupIndex"));

		// the media bar steps the index and rebuilds the page of the same group
		SharedContext.pushValue("groupIndex", 1);
		// Same group id, so the pushed index 1 is kept and the second child is shown.
		html = render(factory.createPage(Enums.PageType.ptContent, 17, LANG));
		assertTrue(html.contains("Child two"));
		assertEquals(1, SharedContext.getValue("groupIndex"));

		// another page's group starts again at its first child
		SharedContext.pushValue("groupId", 99);
		// Built directly rather than through the factory. The groupId no longer matches 17, so the
		// index pushed as 1 must fall back to 0.
		render(new CPGroup(17, LANG));
		assertEquals(0, SharedContext.getValue("groupIndex"));
	}

	@Test
	public void calendarLinksTheDaysWithEvents() throws Exception {
		// Project 1's calendar page is content 90, which the factory must map to CPCalendar.
		PageBase page = factory.createPage(Enums.PageType.ptContent, 90, LANG);
		assertEquals(CPCalendar.class, page.getClass());
		String html = render(page);
		// Locale.US keeps the date format the same whatever the device locale is.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		assertTrue(html.contains("navigateCalendarDay(90, '" + f.format(noonOfDay(12)) + "')"));
		assertTrue(html.contains("navigateCalendarDay(90, '" + f.format(noonOfDay(13)) + "')"));
		// Day 14 has no event instance, so it must not be a link.
		assertFalse(html.contains("navigateCalendarDay(90, '" + f.format(noonOfDay(14)) + "')"));
		// Day 1 is set before a month is added, so the expected next-month link always carries the
		// first day of the month after the current one.
		Calendar next = Calendar.getInstance();
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		assertTrue(html.contains("navigateCalendar(90, '" + f.format(next.getTime()) + "')"));

		// a day of another month shows that month, whose days have no events
		next.add(Calendar.MONTH, 1);
		// Built with a time two months ahead, the calendar shows that month. The only event
		// instance is in the current month, so no day there links anywhere.
		html = render(new CPCalendar(90, LANG, next.getTimeInMillis()));
		assertFalse(html.contains("navigateCalendarDay("));
	}

	@Test
	public void projectListOpensEachProjectsStartPage() throws Exception {
		// Passing 11, project 1's start page, lists every project; each entry carries its
		// project's start page id as content_id.
		String html = render(factory.createPage(Enums.PageType.ptProjectList, 11, LANG));
		assertTrue(html.contains("<li class=\"project\" content_id='11'>"));
		assertTrue(html.contains("<li class=\"project\" content_id='20'>Second project</li>"));
		// Clicking an entry reads content_id from the nearest li and opens that page through the
		// plugin.
		assertTrue(html.contains("MyPlugin.linkMe($(this).closest('li').attr('content_id'))"));
	}

	@Test
	public void schematicMapItemShowsTheMapOfTheBaseContent() throws Exception {
		// A map item page for hot spot 16 shows map 15's markup and marks item 16 on it through a
		// script call.
		PageBase page = factory.createPage(Enums.PageType.ptSchematicMapItem, 16, LANG);
		String html = render(page);
		assertTrue(html.contains("usemap=\"#m\""));
		assertTrue(html.contains("markMapItem(16);"));
		assertEquals(15, SharedContext.getValue("schematicMapId"));
	}

	@Test
	public void rowTemplateHoldersToleratePagesWithoutRow() throws Exception {
		// An event list item holder loads row 13 even though that row's type is a list item.
		ContentPage holder = new CPEventListItem(13, LANG);
		assertEquals("<li onclick=\"linkMe(11)\">Item A</li>", holder.getContent().getContent_start());
		// Id 0 has no row: the content is null, the owner project falls back to 0, and the page
		// still renders a body.
		ContentPage none = new CPListItem(0, LANG);
		assertEquals(null, none.getContent());
		assertEquals(0, none.getOwnerProjectID());
		assertTrue(render(none).contains("<body"));
	}
}
