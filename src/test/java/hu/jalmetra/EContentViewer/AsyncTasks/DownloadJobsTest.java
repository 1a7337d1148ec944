/*
 * Runs the app's download tasks and the network calls of Conn and MyConn against a StubServer that
 * serves a per-test copy of the stub data. Results are checked in the SQLite database, in files
 * under the app path and in the server's request log. setUp resets the install, starts the server
 * on the fresh copy, points both the JVM proxy properties and the server_url preference at it,
 * marks Wi-Fi connected and makes a bare activity the active one. The tasks work on real
 * background threads, so tests wait through waitFor, which idles the main looper between short
 * sleeps. Data is read back through the string and count helpers. tearDown stops the server and
 * clears the proxy properties.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import hu.jalmetra.AppRun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.util.Pair;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.Util.TourUtil;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog2;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.MyConn;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.Activity.MyContentViewActivity;
import hu.jalmetra.rfmlib.AsyncTasks.SightsDownload;
import hu.jalmetra.stub.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The download jobs through the app's own tasks against the stub server (stubs/server), which serves
 * a copy of stubs/data: the content server at the "server_url" setting, the tourism API through the
 * JVM's http proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
	/**
	 * Each test gets its own data folder, so edits such as the version bump or the deleted cities
	 * file do not reach other tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StubServer server;
	private File data;
	private Context ctx;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		AppRun.freshInstall();

		data = tmp.newFolder("data");
		AppRun.copy(new File("stubs/data").toPath(), data.toPath());
		// The server serves straight from this folder, so files changed by write are seen on the
		// next request.
		server = new StubServer(data, 0).start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
		ctx = ApplicationContext.getAppContext();
		// commit() writes synchronously, so the URL is stored before any task reads it.
		ctx.getSharedPreferences("download_prefs", Context.MODE_PRIVATE).edit()
				.putString(Prefs.SERVER_URL, "http://127.0.0.1:" + server.getPort() + "/").commit();
		// Starts each test on a connected Wi-Fi network; the no-network test changes this.
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The bare activity is registered as the app's active one before any task is built.
		ApplicationContext.getInstance().setActiveActivity(activity);
	}

	@After
	public void tearDown() {
		server.stop();
		// Cleared so the proxy settings do not outlive this test class in the same JVM.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void firstRunDownloadsUnzipsAndImportsTheProject() throws Exception {
		runFirstRun();
		// The expected counts are what the stub package for project 1 holds.
		assertEquals(41, count("SELECT COUNT(*) FROM content WHERE project_id=1"));
		assertEquals(5, count("SELECT COUNT(*) FROM content_to_content WHERE parent_id IN (100,101)"));
		assertEquals(2, count("SELECT COUNT(*) FROM walk_item WHERE content_id=105"));
		// Two rows for the one project: the project table holds a row per id and language.
		assertEquals(2, count("SELECT COUNT(*) FROM project WHERE id=1"));
		assertEquals(1, count("SELECT COUNT(*) FROM gps_categories"));
		assertEquals("<h1>Üdvözöljük</h1><p>A város nevezetességei.</p>", string("SELECT content_start FROM content WHERE id=100 AND lang='hu'"));
		assertEquals("100", string("SELECT value FROM project_param WHERE key='first_page'"));
		assertEquals("2", string("SELECT value FROM metadata WHERE key='project_version_1'"));
		assertTrue(new File(ApplicationContext.getAppPath(), "1/files/1001.jpg").isFile());
		assertTrue(new File(ApplicationContext.getAppPath(), "1/templates/template.html").isFile());
		// The package file is gone after a successful import.
		assertFalse(new File(ApplicationContext.getAppPath(), "1/package.xml").exists());
		assertFalse(ApplicationContext.isFirstRun());
		assertTrue(ApplicationContext.isDatabaseUpToDate());
		assertTrue(server.getRequests().contains("/projects/package"));
	}

	@Test
	public void updateCheckOffersANewerVersionAndTheDownloadReplacesTheContent() throws Exception {
		runFirstRun();
		// nothing newer: no question, the flow goes on
		final AtomicBoolean done = new AtomicBoolean();
		// With nothing newer on the server the callback runs with no question asked.
		new ContentUpdateCheck(activity, () -> done.set(true)).execute();
		waitFor(done::get);

		// the server gets version 3 with a changed page
		write("content/projects/1/project.json", read("content/projects/1/project.json").replace("\"version\": 2", "\"version\": 3"));
		write("content/projects/1/package/package.xml", read("content/projects/1/package/package.xml")
				.replace("version=\"2\"", "version=\"3\"").replace("Üdvözöljük", "Isten hozta"));
		done.set(false);
		new ContentUpdateCheck(activity, () -> done.set(true)).execute();
		// The newer version is offered in a dialog, and the callback is called only after the
		// positive button.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog question = ShadowDialog.getLatestDialog();
		question.findViewById(R.id.positive_btn).performClick();
		waitFor(done::get);
		assertEquals("<h1>Isten hozta</h1><p>A város nevezetességei.</p>", string("SELECT content_start FROM content WHERE id=100 AND lang='hu'"));
		assertEquals("3", string("SELECT value FROM metadata WHERE key='project_version_1'"));
		// The count stays at 41, so the update replaces the project's rows instead of adding to
		// them.
		assertEquals(41, count("SELECT COUNT(*) FROM content WHERE project_id=1"));
	}

	@Test
	public void eventsSyncStoresTheComingEventsOnlyWhenTheServerHasChanges() throws Exception {
		runEvents();
		assertEquals(1, count("SELECT COUNT(*) FROM events"));
		assertEquals(2, count("SELECT COUNT(*) FROM eventCategory"));
		long stamp = Prefs.getLastEventUpdate(ctx);
		// A successful sync stores a positive last-update time.
		assertTrue(stamp > 0);
		// no change on the server since the last sync: the tables stay, the time too
		runEvents();
		assertEquals(stamp, Prefs.getLastEventUpdate(ctx));
		assertEquals(1, count("SELECT COUNT(*) FROM events"));
		// a change on the server, but the cities can't be fetched: the stored events stay
		Prefs.saveLastEventUpdate(ctx, 0);
		// With the cities file gone that part of the sync fails.
		Files.delete(new File(data, "api/cities.json").toPath());
		runEvents();
		assertEquals(1, count("SELECT COUNT(*) FROM events"));
		// The failed run leaves the stamp at zero and keeps the stored events.
		assertEquals(0, Prefs.getLastEventUpdate(ctx));
	}

	@Test
	public void sightsSyncAndTourGameAudioPacks() throws Exception {
		final AtomicBoolean done = new AtomicBoolean();
		// The task is subclassed only to learn when it ends: onFinish sets the flag waitFor polls.
		new SightsDownload(ctx) {
			@Override
			public void onFinish() {
				done.set(true);
			}
		}.execute();
		waitFor(done::get);
		assertEquals(2, count("SELECT COUNT(*) FROM offer"));
		assertEquals(2, count("SELECT COUNT(*) FROM offer_category"));
		assertEquals(2, count("SELECT COUNT(*) FROM tour"));
		assertEquals(2, count("SELECT COUNT(*) FROM tour_item WHERE tour_id=12"));
		// a tour that comes without its stops leaves no transaction open on the shared connection
		TourDAO.getInstance(ctx).insertOrUpdateAll(Arrays.asList(new Tour()));
		assertFalse(DatabaseHandler.getInstance(ctx).getDb().inTransaction());
		assertEquals(1, count("SELECT COUNT(*) FROM game"));
		assertEquals(2, count("SELECT COUNT(*) FROM game_type"));
		assertTrue(Prefs.getLastSightUpdate(ctx) > 0);

		// tour pack: map files beside the pack folder, item audio pointed at the pack
		Conn.downloadTour("http://api.turisztikaiadatbazis.hu/api/tours/12/pack", 12);
		TourUtil.getInstance().processTourPack(12, "hu");
		assertTrue(new File(ApplicationContext.TOURS_DIR, "12.gpx").isFile());
		assertTrue(new File(ApplicationContext.TOURS_DIR, "12.jpg").isFile());
		// After processing, the item's audio path points into the tour's pack folder.
		assertTrue(string("SELECT audio_file FROM tour_item WHERE id=121").endsWith("tours/12/audio/121.mp3"));
		// game pack: unpacked into its folder and read by GameUtil
		Conn.downloadGame(5);
		assertNotNull(GameUtil.getInstance().processGamePack(5, "hu"));
		assertEquals("map.jpg", string("SELECT map_file FROM game WHERE id=5"));
		assertEquals(1, count("SELECT COUNT(*) FROM game_item WHERE game_id=5"));
		// audio package and an attached file
		String audio = Conn.downloadAudioFiles(1, "hu");
		ApplicationContext.getContentParser().processAudioZip(audio, 1, activity);
		assertTrue(new File(ApplicationContext.getAppPath(), "1/files/1001.mp3").isFile());
		String pdf = Conn.downloadFile("http://127.0.0.1:" + server.getPort() + "/files/guide.pdf", null);
		// The first bytes must be the PDF header, so the downloaded body is the file rather than
		// an error page.
		assertTrue(new String(Files.readAllBytes(new File(pdf).toPath()), StandardCharsets.UTF_8).startsWith("%PDF"));
	}

	@Test
	public void theContentServerMakesThePdfOfAnItemList() throws Exception {
		// The sights and tour tables are made on demand, so they are created before rows go into
		// them.
		DatabaseHandler.getInstance(ctx).open().createSightsTablesIfNeeded();
		DatabaseHandler.getInstance(ctx).createTourTablesIfNeeded();
		SQLiteDatabase db = DatabaseHandler.getInstance(ctx).getDb();
		db.execSQL("INSERT INTO sights(id, lid, name, lang, locationId, latitude, longitude, fullAccess, params) VALUES (7, 0, 'Vár (felső)', 'hu', 0, 0, 0, 0, '')");
		db.execSQL("INSERT INTO events(event_id, lang, title) VALUES (501, 'hu', 'Nyári koncert')");
		db.execSQL("INSERT INTO event_instances(event_instance_id, event_id, event_lang, start) VALUES (5011, 501, 'hu', 4102466400000)");
		// Fetches the tours from the stub and stores them, so the list can name tour 12.
		TourDAO.getInstance(ctx).insertOrUpdateAll(Conn.getTours("79", "key", "hu"));
		// sight, tour, event instance, and a sight no longer in the database
		ItemList list = new ItemList("Kedvencek", new ArrayList<>(Arrays.asList(new Pair<>(0, 7), new Pair<>(1, 12), new Pair<>(2, 5011), new Pair<>(0, 99))));
		File pdf = Conn.generatePdfForBucketList(list);
		assertEquals(new File(ApplicationContext.getAppPath(), "lists/Kedvencek.pdf"), pdf);
		// Read as windows-1252; the page's text is expected in that encoding, with parentheses
		// escaped by backslashes.
		String text = new String(Files.readAllBytes(pdf.toPath()), "windows-1252");
		assertTrue(text.startsWith("%PDF-1.4") && text.endsWith("%%EOF\n"));
		// The ő of the inserted name is expected as ö, a letter windows-1252 can hold.
		assertTrue(text.contains("(Kedvencek) Tj") && text.contains("(1. Vár \\(felsö\\)) Tj") && text.contains("(2. Vársétány) Tj")
				&& text.contains("(3. Nyári koncert \\(2"));
		// The missing sight gets no numbered line, so the list stops at 3.
		assertFalse(text.contains("(4. "));
		server.stop();
		// The PDF needs the content server, so with the server stopped the call returns null.
		assertNull(Conn.generatePdfForBucketList(list));
	}

	@Test
	public void aFileLinkedFromAPageIsDownloadedRecordedAndShown() throws Exception {
		runFirstRun();
		// a PDF viewer on the device, so showFile opens the file
		Intent view = new Intent(Intent.ACTION_VIEW).setType("application/pdf");
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "pdf.viewer";
		viewer.activityInfo.name = "Viewer";
		shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(view, viewer);
		MyContentViewActivity page = Robolectric.buildActivity(MyContentViewActivity.class,
				new Intent(ctx, MyContentViewActivity.class).putExtra(ContentViewActivity.CONTENTID, 101)).setup().get();
		// Lets the page finish the work it posted while starting before the file call is made.
		shadowOf(Looper.getMainLooper()).idle();
		page.saveOrShowFile("http://127.0.0.1:" + server.getPort() + "/files/guide.pdf");
		// The file is fetched in the background, so the test waits until its row exists for
		// content 101.
		waitFor(() -> count("SELECT COUNT(*) FROM downloaded_files WHERE content_id=101") == 1);
		String path = string("SELECT img_path FROM downloaded_files WHERE content_id=101");
		assertEquals(new File(ApplicationContext.getAppPath(), "downloads/guide.pdf").getAbsolutePath(), path);
		Intent shown = shadowOf(page).getNextStartedActivity();
		assertEquals("file://" + path, shown.getDataString());
		assertEquals("application/pdf", shown.getType());
		// the second time it is shown from the device, with nothing asked of the server
		int served = server.getRequests().size();
		page.saveOrShowFile("http://127.0.0.1:" + server.getPort() + "/files/guide.pdf");
		assertEquals("file://" + path, shadowOf(page).getNextStartedActivity().getDataString());
		assertEquals(served, server.getRequests().size());
	}

	@Test
	public void pushChannelsRegisterAndUnregister() {
		// Sets the device's ANDROID_ID before any call that sends a device id.
		android.provider.Settings.Secure.putString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-1");
		List<PushChannel> channels = MyConn.getAllPushChannels();
		assertEquals(2, channels.size());
		assertFalse(channels.get(0).isRegistered());
		assertTrue(MyConn.registerToChannel(channels.get(0), "hu"));
		// The server records the device id under channel 1, which shows the registration reached
		// it.
		assertTrue(server.getRegisteredDevices(1).contains(MyApplicationContext.getDeviceId_2()));
		assertTrue(MyConn.getAllPushChannels().get(0).isRegistered());
		assertTrue(MyConn.unRegisterToChannel(channels.get(0), "hu"));
		// A second unregister of the same channel returns false.
		assertFalse(MyConn.unRegisterToChannel(channels.get(0), "hu"));
		assertTrue(MyConn.enterContest(301));
		// Entering the same contest again returns false.
		assertFalse(MyConn.enterContest(301));
		assertEquals("1", MyConn.applyForGame("501"));
		// The server answers "1" for game 501 and "0" for 999.
		assertEquals("0", MyConn.applyForGame("999"));
	}

	@Test
	public void serverDownEndsInTheTasksErrorBranches() throws Exception {
		// Stopped before any task runs, so every request fails.
		server.stop();
		new FirstRunDownload(activity, null).execute();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first-run task ends in an error dialog whose message begins with the unknown-error
		// text.
		assertTrue(shadowOf(error).getMessage().toString().startsWith(ctx.getString(R.string.err_unknown)));
		assertEquals(0, count("SELECT COUNT(*) FROM content"));
		// Nothing was imported and the app still counts as on its first run.
		assertTrue(ApplicationContext.isFirstRun());

		runEvents();
		// The events sync fails without setting its stamp, and the channel list comes back as
		// null.
		assertEquals(0, Prefs.getLastEventUpdate(ctx));
		assertNull(MyConn.getAllPushChannels());
	}

	@Test
	public void withoutNetworkTheDownloadWaitsForTheUser() throws Exception {
		setNetwork(ConnectivityManager.TYPE_WIFI, false);
		final AtomicBoolean exited = new AtomicBoolean();
		// With no network the task is not started: a check dialog is shown instead, and its exit
		// button runs the given callable.
		ApplicationContext.doWithCheckNetDialog(activity, new FirstRunDownload(activity, null), new Void[0], new Callable<Void>() {
			@Override
			public Void call() {
				exited.set(true);
				return null;
			}
		}, null);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof NetCheckDialog2 && d.isShowing());
		// An empty request log shows the download did not start before the user chose.
		assertTrue(server.getRequests().isEmpty());
		d.findViewById(R.id.bt_exit).performClick();
		assertTrue(exited.get());
		// on mobile data without permission it asks too, and "download" goes ahead
		setNetwork(ConnectivityManager.TYPE_MOBILE, true);
		final AtomicBoolean ran = new AtomicBoolean();
		// On a connected mobile network the runnable waits for the user as well, until the
		// download button is clicked.
		ApplicationContext.doWithCheckNetDialog(activity, () -> ran.set(true));
		assertFalse(ran.get());
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_download).performClick();
		assertTrue(ran.get());
	}

	// ---- helpers ----

	private void runFirstRun() throws Exception {
		final AtomicBoolean done = new AtomicBoolean();
		// The callback flips the flag that waitFor polls once the first run ends.
		new FirstRunDownload(activity, () -> done.set(true)).execute();
		waitFor(done::get);
	}

	private void runEvents() throws Exception {
		final AtomicBoolean done = new AtomicBoolean();
		// onFinish is overridden only to set the flag that waitFor polls.
		new NativeEventsDownload(ctx) {
			@Override
			public void onFinish() {
				done.set(true);
			}
		}.execute();
		waitFor(done::get);
	}

	private void setNetwork(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) ApplicationContext.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Builds the active network with the given type; the detailed state and the state both
		// follow the connected flag, the subtype is 0 and it counts as available.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** Runs the main looper until the condition holds (background work runs on real threads). */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives the background work up to 30 seconds before the test fails.
		long end = System.currentTimeMillis() + 30000;
		while (!holds(condition)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Runs what the background threads posted to the main thread, then sleeps briefly so
			// they can go on.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more idle after the condition holds, so main-thread work posted at the end runs
		// before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A table the background work has not made yet, or the shared connection it closed under the
	 * read, reads as the condition not holding.
	 */
	private static boolean holds(Callable<Boolean> condition) throws Exception {
		try {
			return condition.call();
		} catch (android.database.sqlite.SQLiteException | IllegalStateException e) {
			return false;
		}
	}

	private int count(String sql) throws Exception {
		// string returns null when the query has no row, so count then throws instead of returning
		// 0.
		return Integer.parseInt(string(sql));
	}

	private String string(String sql) throws Exception {
		// open() is called on every read, so helpers work even if background work closed the
		// shared connection.
		Cursor c = DatabaseHandler.getInstance(ctx).open().getDb().rawQuery(sql, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private String read(String name) throws Exception {
		// Reads a file from this test's data copy as UTF-8.
		return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
	}

	private void write(String name, String text) throws Exception {
		// Overwrites a file in the data copy that the running server serves.
		Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
