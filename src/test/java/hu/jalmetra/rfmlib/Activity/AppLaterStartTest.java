/*
 * Runs start-up paths from the launcher on a served copy of the data. laterStartAnswered creates a
 * second splash over an installed app, waits for the update question, answers it and returns the
 * HTML of the first page; newerVersion bumps the served project to version 3. The other tests
 * cover event lists whose events lack the highlighted category, a sight list page opened by a
 * link, and a distance order on a dynamic list that must not carry over to a plain list.
 */
package hu.jalmetra.rfmlib.Activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;

import hu.jalmetra.AppRun;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Activity.CalendarViewActivity;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.rfmlib.R;

import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * From the launcher: the update question at a later start and the events synced after
 * its download, the event lists when no event is highlighted by category, the sight list page by a
 * link, a distance order kept to its list.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaterStartTest {
	AppRun run = new AppRun();

	@After
	public void tearDown() throws Exception {
		AppRun.idle();
		AppRun.freshInstall();
	}

	/** A later start: the update question shows on the launcher, nothing opens over it, and the answer opens the first page. */
	private String laterStartAnswered(int button) {
		// A splash built after run.start sees an installed app, which is the "later start" the
		// update question belongs to.
		MySplashActivity splash = Robolectric.buildActivity(MySplashActivity.class).setup().get();
		final Dialog[] question = new Dialog[1];
		// All shown dialogs are scanned for one with the question text, since other dialogs may
		// have been shown as well.
		AppRun.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d.findViewById(R.id.question_text) != null)
					question[0] = d;
			return question[0] != null;
		}, "update question");
		// While the question is open, nothing may be started over it.
		assertNull(AppRun.nextStarted());
		question[0].findViewById(button).performClick();
		// The splash becomes foreground, so follow takes the first page that the answer starts
		// from it.
		run.foreground = splash;
		run.follow(MyContentViewActivity.class);
		assertTrue(splash.isFinishing());
		return run.html();
	}

	/** The content server gets version 3 of the package. */
	static Path newerVersion(Path data) throws Exception {
		// Both the project descriptor and the package are bumped from 2 to 3, so the update check
		// and the downloaded package agree. The package path is returned so callers can change its
		// text.
		AppRun.edit(data.resolve("content/projects/1/project.json"), "\"version\": 2", "\"version\": 3");
		AppRun.edit(data.resolve("content/projects/1/package/package.xml"), "version=\"2\"", "version=\"3\"");
		return data.resolve("content/projects/1/package/package.xml");
	}

	@Test
	public void laterStartAsksAboutTheNewerVersionInFront() throws Exception {
		Path data = AppRun.serveCopy();
		run.start(null);
		// The welcome text changes only in version 3. Answering no must keep the old text, and
		// answering yes downloads the new one. The no answer comes first because after yes the
		// newer package is installed.
		AppRun.edit(newerVersion(data), "Üdvözöljük", "Isten hozta");
		assertTrue(laterStartAnswered(R.id.negative_btn).contains("Üdvözöljük"));
		assertTrue(laterStartAnswered(R.id.positive_btn).contains("Isten hozta"));
	}

	@Test
	public void yesAtALaterStartSyncsTheEventsAfterTheDownload() throws Exception {
		Path data = AppRun.serveCopy();
		run.start(null);
		newerVersion(data);
		laterStartAnswered(R.id.positive_btn);
		// The first page is kept so that later actions can be sent from it again.
		MyContentViewActivity home = (MyContentViewActivity) run.foreground;
		run.js("linkMe", "[101]");
		run.follow(MyContentViewActivity.class);
		assertTrue(run.html().contains("<h2>Vár</h2>"));
		run.foreground = home;
		run.js("linkMe", "[110]");
		run.follow(MyContentViewActivity.class);
		assertTrue(run.html().contains("<h2>Nyári koncert</h2>"));
	}

	@Test
	public void eventListsWithNoEventInTheHighlightedCategory() throws Exception {
		// Category 100 is removed from the served events, so no event falls in the highlighted
		// category.
		AppRun.edit(AppRun.serveCopy().resolve("api/events.json"), "\"categories\": [1, 100]", "\"categories\": [1]");
		MyContentViewActivity home = (MyContentViewActivity) run.start(null);
		// the flipper shows the event highlighted by its params; its list has none by category
		home.findViewById(R.id.flipper).performClick();
		run.follow(MyContentViewActivity.class);
		run.foreground = home;
		run.js("linkCalendar", "[]");
		run.follow(CalendarViewActivity.class);
		assertTrue(run.html().contains("<h1>Programok</h1>"));
		// Neither event list may end in the not-found toast.
		assertFalse(ShadowToast.showedToast(home.getString(R.string.err_content_not_found)));
	}

	@Test
	public void sightListPageByALinkListsTheSights() throws Exception {
		run.start(null);
		run.js("linkMe", "[201]");
		run.follow(MyContentViewActivity.class);
		assertTrue(run.html().contains("Szent István-bazilika") && run.html().contains("Hősök tere"));
	}

	@Test
	public void distanceOrderOfADynamicListLeavesTheNextPlainListInItsOrder() throws Exception {
		Application app = (Application) ApplicationContext.getAppContext();
		AppRun.locatedAt(47.4985, 19.0515);
		MyContentViewActivity home = (MyContentViewActivity) run.start(null);
		// a dynamic list in the package
		SQLiteDatabase db = DatabaseHandler.getInstance(app).getDb();
		// Page 295 is a dynamic list on category 100 with no children. Distance order is chosen on
		// it before the plain list is opened.
		db.execSQL("INSERT INTO content(id, lang, type, project_id, content_start, content_end) VALUES (295, 'hu', 22, 1, '<ul>', '</ul>')");
		db.execSQL("INSERT INTO content_dynamic_items(content, category, category_default) VALUES (295, 100, 1)");
		run.js("linkMe", "[295]");
		run.follow(MyContentViewActivity.class);
		run.js("linkOrderType", "[-1]");
		AppRun.idle();
		run.foreground = home;
		run.js("linkMe", "[101]");
		run.follow(MyContentViewActivity.class);
		int first = run.html().indexOf("<h2>Vár</h2>");
		// On plain list 101 the castle must still come before the church, as in stored order, so
		// the dynamic list's distance order did not carry over.
		assertTrue(first >= 0 && first < run.html().indexOf("<h2>Templom</h2>"));
	}
}
