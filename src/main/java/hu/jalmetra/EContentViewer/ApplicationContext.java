/*
 * Holds the process-wide state of the app. This includes a static self-reference set in onCreate
 * that nearly every static helper reads, and settings and id registers stored in one private
 * SharedPreferences file. It also covers the UI language applied to the resources, the content
 * folders, and download helpers for application data and RSS items. Network-guarded runners wrap a
 * task or Runnable in the Conn.isOnline check, and the dialog variant also checks the mobile-data
 * setting. Because the static methods dereference mInstance, they work only after onCreate has
 * run; subclasses swap the content and settings screens by assigning the two protected class
 * fields.
 */
package hu.jalmetra.EContentViewer;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;

import org.xmlpull.v1.XmlPullParser;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;

import hu.jalmetra.EContentViewer.Util.ContentParser;
import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.Settings;
import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.db.Bean.RssFeedItems;
import hu.jalmetra.EContentViewer.db.Bean.Rss_feeds;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.RSSFeedDAO;
import hu.jalmetra.EContentViewer.db.DAO.RssFeedItemsDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog2;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;
import hu.jalmetra.rfmlib.R;

/**
 * The framework's Application: global state, settings, languages and paths. The app subclasses it
 * (MyApplicationContext) and names its own screens through the class hooks.
 */
public class ApplicationContext extends Application {
	private static final String TAG = "ApplicationContext";
	private static final String PREFS = "app_settings";

	/**
	 * Set in onCreate and null before it, so static helpers called earlier throw
	 * NullPointerException.
	 */
	private static ApplicationContext mInstance;
	/**
	 * Changed only by setActiveActivity; nothing in this class clears it.
	 */
	private Activity mActiveActivity;
	private Runnable mRunAfterContentUpdate;

	/** The content view and settings screens; the app sets its own in onCreate. */
	protected static Class<? extends Activity> contentViewActivityClass = ContentViewActivity.class;
	protected static Class<? extends Activity> settingsActivityClass = Settings.class;

	/**
	 * Filled in onCreate from the files folder and null until then, so getToursDir and getGameDir
	 * need onCreate to have run first.
	 */
	public static String TOURS_DIR;
	public static String GAMES_DIR;

	/** List page id -> the ids of its items, in order, for the next/prev links. */
	public static SparseArray<ArrayList<Integer>> parentNextPages = new SparseArray<ArrayList<Integer>>();

	private static boolean mReady = true;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the paths and updateLanguage, because both reach the instance through
		// static getters.
		mInstance = this;
		TOURS_DIR = Path.combine(getAppPath(), "tours");
		GAMES_DIR = Path.combine(getAppPath(), "games");
		// Applies the saved app language at start, so resources read later come in that language.
		updateLanguage();
	}

	public static ApplicationContext getInstance() {
		return mInstance;
	}

	public static Context getAppContext() {
		return mInstance.getApplicationContext();
	}

	public Activity getActiveActivity() {
		return mActiveActivity;
	}

	public void setActiveActivity(Activity activity) {
		mActiveActivity = activity;
	}

	public Runnable getRunAfterContentUpdate() {
		return mRunAfterContentUpdate;
	}

	protected static SharedPreferences prefs() {
		// All settings and registers share the private file app_settings, and every getter reads
		// it fresh. Setters use apply, which updates memory at once and writes to disk in the
		// background.
		return mInstance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	// ---- configuration (res/values/config.xml) ----

	/** "1"/"2": content comes as project packages (zip); other values: the application-data protocol. */
	public static String getFWVersion() {
		return mInstance.getString(R.string.fw_version);
	}

	public static boolean isDebugMode() {
		return mInstance.getResources().getBoolean(R.bool.debug_mode);
	}

	public static boolean useBuiltInZoom() {
		return mInstance.getResources().getBoolean(R.bool.use_built_in_zoom);
	}

	public static boolean hasQRCodeNavigation() {
		return mInstance.getResources().getBoolean(R.bool.qrcode_navigation);
	}

	// ---- paths ----

	/** Root of the extracted content: index.html, the map pages, <project>/files, packages. */
	public static String getAppPath() {
		return mInstance.getFilesDir().getAbsolutePath();
	}

	public static String getGameDir(int gameId) {
		// Game 7 gets a folder named 7 under GAMES_DIR.
		return Path.combine(GAMES_DIR, Integer.toString(gameId));
	}

	// ---- folders of downloaded data ----

	public static String getEventImagesDir() { return Path.combine(getAppPath(), "event_images"); }
	public static String getOfferImagesDir() { return Path.combine(getAppPath(), "offer_images"); }
	public static String getToursDir() { return TOURS_DIR; }
	public static String getGamesDir() { return GAMES_DIR; }

	public static void createEventImagesDir() { new File(getEventImagesDir()).mkdirs(); }
	public static void createOfferImagesDir() { new File(getOfferImagesDir()).mkdirs(); }
	public static void createToursDir() { new File(getToursDir()).mkdirs(); }
	public static void createGamesDir() { new File(getGamesDir()).mkdirs(); }

	public static void emptyEventImagesDir() {
		// listFiles gives null for a missing folder, so that case does nothing. A subfolder with
		// contents stays, because delete fails on a non-empty directory.
		File[] files = new File(getEventImagesDir()).listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}

	// ---- downloaded tour and game packs ----

	public static boolean isTourExists(int id) {
		// Ids are kept as decimal strings in a string set, so tour 12 is stored as "12".
		return prefs().getStringSet("tours", new HashSet<String>()).contains(Integer.toString(id));
	}

	public static boolean isGameExists(int id) {
		return prefs().getStringSet("games", new HashSet<String>()).contains(Integer.toString(id));
	}

	public static void addTour(int id) {
		register("tours", id, true);
	}

	public static void addGame(int id) {
		register("games", id, true);
	}

	public static void deleteTour(int id) {
		// The registration goes first, then the .gpx and .jpg files beside the folder, then the
		// folder itself. A file that is already missing is skipped, with delete just returning
		// false.
		register("tours", id, false);
		new File(TOURS_DIR, id + ".gpx").delete();
		new File(TOURS_DIR, id + ".jpg").delete();
		deleteRecursive(new File(TOURS_DIR, Integer.toString(id)));
	}

	public static void deleteGame(int id) {
		register("games", id, false);
		deleteRecursive(new File(getGameDir(id)));
	}

	private static void register(String key, int id, boolean add) {
		// The stored set is copied before editing, because the set returned by getStringSet must
		// not be changed in place; edits to it would not reliably persist.
		Set<String> ids = new HashSet<String>(prefs().getStringSet(key, new HashSet<String>()));
		if (add)
			ids.add(Integer.toString(id));
		else
			ids.remove(Integer.toString(id));
		prefs().edit().putStringSet(key, ids).apply();
	}

	private static void deleteRecursive(File f) {
		// Depth-first: children are deleted before their folder, since a directory can only be
		// deleted when empty. For a plain file listFiles returns null, and only the file itself is
		// deleted.
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteRecursive(c);
		f.delete();
	}

	// ---- languages ----

	public static Hashtable<String, String> getAvailableContentLang() {
		return languages(R.array.content_langs);
	}

	public static Hashtable<String, String> getAvailableAppLang() {
		return languages(R.array.app_langs);
	}

	private static Hashtable<String, String> languages(int arrayId) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		// Maps each code in the array to its display name. A Hashtable keeps no order, so callers
		// get the codes unordered.
		for (String code : mInstance.getResources().getStringArray(arrayId))
			result.put(code, Toolkit.convertLangCodeToString(mInstance, code));
		return result;
	}

	public static String getContentLang() {
		// Falls back to the first code of content_langs when nothing is saved.
		return prefs().getString("content_lang", mInstance.getResources().getStringArray(R.array.content_langs)[0]);
	}

	public static void setContentLang(String lang) {
		prefs().edit().putString("content_lang", lang).apply();
	}

	public static String getAppLang() {
		return prefs().getString("app_lang", mInstance.getResources().getStringArray(R.array.app_langs)[0]);
	}

	public static void setAppLang(String lang) {
		prefs().edit().putString("app_lang", lang).apply();
		// updateLanguage runs at once, so strings read afterwards use the new locale; text already
		// set on shown views stays as it was.
		updateLanguage();
	}

	/** RSS feeds follow the content language. */
	public static String getRssLang() {
		return getContentLang();
	}

	public static Locale getCurrentLocale() {
		// Built from the bare code, e.g. "de", with no country part.
		return new Locale(getAppLang());
	}

	/** Applies the UI language to the resources before strings are read. */
	@SuppressWarnings("deprecation")
	public static void updateLanguage() {
		Locale locale = getCurrentLocale();
		// Also sets the JVM default locale, which String.format and date formatting use when no
		// locale is given.
		Locale.setDefault(locale);
		Resources res = mInstance.getResources();
		// Copies the current configuration, sets the locale on the copy and pushes it into the
		// app's Resources.
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	// ---- state and settings ----

	public static void setReady(boolean ready) {
		mReady = ready;
		Log.d(TAG, "ready: " + mReady);
	}

	public static boolean isFirstRun() {
		return prefs().getBoolean("first_run", true);
	}

	public static void setFirstRun(boolean firstRun) {
		prefs().edit().putBoolean("first_run", firstRun).apply();
	}

	public static boolean isDatabaseUpToDate() {
		return prefs().getBoolean("db_up_to_date", false);
	}

	public static void setDatabaseUpToDate(boolean upToDate) {
		prefs().edit().putBoolean("db_up_to_date", upToDate).apply();
	}

	/** Stamps the time of the last successful content update. */
	public static void setLastUpdateInfo() {
		prefs().edit().putLong("last_update", System.currentTimeMillis()).apply();
	}

	public static void setApplicationLastUpdate(long time) {
		prefs().edit().putLong("application_last_update", time).apply();
	}

	/** The chosen project, or the content's default one. */
	public static int getDefaultProject() {
		int id = prefs().getInt("default_project", 0);
		// A stored 0 counts as unset and falls back to ProjectDAO's default project, so 0 cannot
		// be kept as a choice.
		return id != 0 ? id : ProjectDAO.getInstance(mInstance).getDefaultProject();
	}

	public static void setDefaultProject(int projectId) {
		prefs().edit().putInt("default_project", projectId).apply();
	}

	public static void setDefaultHelp(int helpPageId) {
		prefs().edit().putInt("default_help", helpPageId).apply();
	}

	public static boolean getAutoRemoveOldEvents() {
		return prefs().getBoolean("auto_remove_old_events", false);
	}

	public static void setAutoRemoveOldEvents(boolean value) {
		prefs().edit().putBoolean("auto_remove_old_events", value).apply();
	}

	public static boolean getAutoUpdateCheck() {
		return prefs().getBoolean("auto_update_check", true);
	}

	public static void setAutoUpdateCheck(boolean value) {
		prefs().edit().putBoolean("auto_update_check", value).apply();
	}

	public static boolean isUseMobileData() {
		return prefs().getBoolean("use_mobile_data", false);
	}

	public static void setUseMobileData(boolean value) {
		prefs().edit().putBoolean("use_mobile_data", value).apply();
	}

	public static boolean isShowRss() {
		return prefs().getBoolean("show_rss", true);
	}

	public static void setShowRss(boolean value) {
		prefs().edit().putBoolean("show_rss", value).apply();
	}

	/** Text size of the pages in percent (100..150). */
	public int getFontSize() {
		// Defaults to 100 when unset; the range is not checked here.
		return prefs().getInt("font_size", 100);
	}

	public void setFontSize(int size) {
		prefs().edit().putInt("font_size", size).apply();
	}

	public float getDeviceDensity() {
		return getResources().getDisplayMetrics().density;
	}

	public static int getScreenOrientation() {
		return mInstance.getResources().getConfiguration().orientation;
	}

	// ---- special pages (project params of the content package: key, or key_<lang>) ----

	protected static int getPageParam(String key, String lang) {
		ProjectParamDAO dao = ProjectParamDAO.getInstance(mInstance);
		// Tries key_<lang> first, then key alone: first_page with "en" tries first_page_en, then
		// first_page.
		ProjectParam p = dao.selectByKey(key + "_" + lang);
		if (p == null)
			p = dao.selectByKey(key);
		// A missing parameter, a null value or a non-number all give 0. trim lets " 12 " parse as
		// 12.
		if (p == null || p.getValue() == null)
			return 0;
		try {
			return Integer.parseInt(p.getValue().trim());
		} catch (NumberFormatException e) {
			Log.e(TAG, "page param " + key + ": " + p.getValue());
			return 0;
		}
	}

	public static int getFirstPageId(String lang) {
		return getPageParam("first_page", lang);
	}

	public static int getEventListPageId(String lang) {
		return getPageParam("event_list_page", lang);
	}

	public static int getFavouritePageId(String lang) {
		return getPageParam("favourite_page", lang);
	}

	/** The page factory of the content screens, made on first use. */
	public static PageFactory getPageFactory() {
		// Created from the application instance on the first call and reused afterwards.
		if (PageFactory.getInstance() == null)
			PageFactory.initInstance(mInstance);
		return PageFactory.getInstance();
	}

	// ---- screens ----

	public static Class<? extends Activity> getContentViewActivityClass() {
		return contentViewActivityClass;
	}

	public static Class<? extends Activity> getSettingsActivityClass() {
		return settingsActivityClass;
	}

	/** Key hash of the signing certificate (for the share setup), logged by the caller. */
	public static String getPackageHashKey() {
		try {
			PackageInfo info = mInstance.getPackageManager().getPackageInfo(mInstance.getPackageName(), PackageManager.GET_SIGNATURES);
			// Having no signatures gives an empty string, and so does any exception below.
			if (info.signatures == null || info.signatures.length == 0)
				return "";
			Signature signature = info.signatures[0];
			// "SHA" names SHA-1 here. The 20-byte digest of the first certificate is
			// Base64-encoded without line breaks into 28 characters.
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(signature.toByteArray());
			return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(TAG, "getPackageHashKey", e);
			return "";
		}
	}

	// ---- downloads ----

	private static ContentParser mContentParser;

	/** The reader of content packages (see ContentParser for the package format). */
	public static ContentParser getContentParser() {
		if (mContentParser == null)
			mContentParser = new ContentParser();
		return mContentParser;
	}

	/**
	 * On the first run: where the content packages shipped in assets/preinstall (*.zip) will be
	 * in the app path once copied; empty otherwise, and on later runs.
	 */
	public ArrayList<String> checkPreinstallPackage() {
		ArrayList<String> res = new ArrayList<String>();
		// Runs only on the first run; isFirstRun stays true until setFirstRun(false) is stored.
		if (!isFirstRun())
			return res;
		try {
			// The match ignores case and needs at least one character before the dot: "a.ZIP" and
			// "b.zip" match, ".zip" does not. The returned paths point into the app path, and
			// nothing is copied here.
			for (String name : getAssets().list("preinstall"))
				if (name.matches("^.+\\.(?:[zZ][iI][pP])$"))
					res.add(Path.combine(getAppPath(), name));
		} catch (Exception e) {
			Log.e(TAG, "checkPreinstallPackage", e);
		}
		return res;
	}

	/**
	 * Checks the database the last run left: true when it opens as a valid database and its
	 * content was downloaded; false means the content must be downloaded first.
	 */
	public Boolean backupUserData() {
		try {
			// Any exception while opening or checking the database counts as false.
			return DatabaseHandler.getInstance(this).isValid() && isDatabaseUpToDate();
		} catch (Exception e) {
			Log.e(TAG, "backupUserData", e);
			return false;
		}
	}

	/**
	 * The application-data protocol (framework versions other than "1"/"2"): downloads the app's
	 * projects as one package and writes it into the database at once. update: only the projects
	 * newer than the installed ones; a first download, or a last update time of 0, takes all.
	 */
	public void downloadApplicationData(boolean update) throws Exceptions.ApplicationException {
		// all is true when update is false or no earlier application update time was stored. For
		// example, update=true with a stored 0 takes all projects.
		boolean all = !update || prefs().getLong("application_last_update", 0) == 0;
		String zip = Conn.downloadProjects(Conn.downloadApplicationFW2(), all);
		// With no package name, parsing and the up-to-date flag are skipped, but the last-update
		// time below is still stamped.
		if (!Toolkit.isNullOrEmpty(zip)) {
			getContentParser().parsePackageInZip(zip);
			getContentParser().parseXml();
			// The database is marked up to date only when Conn.updateApplication returns true
			// after both parsing steps.
			if (Conn.updateApplication())
				setDatabaseUpToDate(true);
		}
		setApplicationLastUpdate(System.currentTimeMillis());
	}

	/**
	 * Fetches the items of the RSS feeds of the RSS language into rss_feed_items. A feed address
	 * without a scheme is on the content server.
	 */
	public static void downloadRssFeedItems() {
		// ENGLISH keeps the day and month names of the feed dates parseable under any default
		// locale.
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		for (Rss_feeds feed : RSSFeedDAO.getInstance(getAppContext()).getRssFeedsByLang()) {
			String url = feed.getUrl();
			if (!url.startsWith("http"))
				url = Path.combine(Prefs.getServerUrl(getAppContext()), url);
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				c.setConnectTimeout(30000);
				c.setReadTimeout(30000);
				InputStream in = c.getInputStream();
				XmlPullParser p = android.util.Xml.newPullParser();
				p.setInput(in, null);
				RssFeedItems item = null;
				// Walks the pull events: an item start tag opens a new bean, child tags fill it
				// while one is open, and the item end tag inserts it and closes it. Title or link
				// tags outside an item, such as the channel's own, are ignored because item is
				// null then.
				for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
					if (ev == XmlPullParser.START_TAG && p.getName().equals("item")) {
						item = new RssFeedItems();
						item.setRssFeedId(feed.getRss_feed_id());
						item.setImgPath("");
					} else if (ev == XmlPullParser.START_TAG && item != null) {
						// An unparsable pubDate throws and ends this feed at that point. Items
						// already inserted stay, and the outer loop goes on with the next feed.
						String name = p.getName();
						if (name.equals("title"))
							item.setTitle(p.nextText());
						else if (name.equals("link"))
							item.setLink(p.nextText());
						else if (name.equals("description"))
							item.setDescription(p.nextText());
						else if (name.equals("pubDate"))
							item.setPubDate(rfc822.parse(p.nextText().trim()).getTime());
					} else if (ev == XmlPullParser.END_TAG && p.getName().equals("item") && item != null) {
						// Each item is inserted as soon as its end tag is read, one insert per
						// item.
						RssFeedItemsDAO.getInstance(getAppContext()).insertItem(item);
						item = null;
					}
				}
				in.close();
				c.disconnect();
			} catch (Exception e) {
				Log.e(TAG, "rss " + url, e);
			}
		}
	}

	// ---- network checks before a download ----

	/** Runs the task now on Wi-Fi, or on mobile data when allowed; otherwise asks (NetCheckDialog2). */
	public static <P> void doWithCheckNetDialog(Activity activity, final AsyncTask<P, ?, ?> task, final P[] params) {
		doWithCheckNetDialog(activity, task, params, null, null);
	}

	/** As above; onExit runs when the user leaves the question, onSettings after the network settings open. */
	public static <P> void doWithCheckNetDialog(Activity activity, final AsyncTask<P, ?, ?> task, final P[] params, Callable<Void> onExit, Callable<Void> onSettings) {
		checkNet(activity, new Runnable() {
			@Override
			public void run() {
				// An AsyncTask object can be executed only once, so this Runnable must run at most
				// once per task.
				task.execute(params);
			}
		}, onExit, onSettings);
	}

	public static void doWithCheckNetDialog(Activity activity, Runnable runnable) {
		checkNet(activity, runnable, null, null);
	}

	private static void checkNet(final Activity activity, final Runnable go, final Callable<Void> onExit, final Callable<Void> onSettings) {
		final int online = Conn.isOnline();
		// A value of 1 runs the work at once; 2 runs it at once only with the mobile-data setting
		// on. Any other value opens the dialog with the no-internet message.
		if (online == 1 || (online == 2 && isUseMobileData())) {
			go.run();
			return;
		}
		NetCheckDialog2 dialog = new NetCheckDialog2(activity) {
			@Override
			public void onSettings() {
				// Opens the system Wi-Fi settings, then calls onSettings; the dialog does not
				// repeat the check by itself afterwards.
				activity.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
				call(onSettings);
			}

			@Override
			public void onExit() {
				call(onExit);
			}

			/** On mobile data: download anyway; without a network: check again. */
			@Override
			public void onDownload() {
				// online is the value read when this dialog was built. On mobile data, the user's
				// confirmation runs the work; without a network, the whole check repeats and may
				// show a new dialog.
				if (online == 2)
					go.run();
				else
					checkNet(activity, go, onExit, onSettings);
			}
		};
		dialog.setDialogMessage(online == 2 ? R.string.msg_mobile_data : R.string.msg_no_internet);
		dialog.show();
	}

	private static void call(Callable<Void> c) {
		// Null callbacks are allowed and skipped, and a throwing callback is only logged, so the
		// dialog flow continues.
		if (c == null)
			return;
		try {
			c.call();
		} catch (Exception e) {
			Log.e(TAG, "callback", e);
		}
	}

	/** Runs the task when there is a network, otherwise says there is none. */
	public static <P> void doWithNetOnly(Activity activity, AsyncTask<P, ?, ?> task, P... params) {
		// Unlike checkNet, any network, mobile included, is enough here; the mobile-data setting
		// is not consulted.
		if (Conn.isOnline() != 0)
			task.execute(params);
		else
			Toast.makeText(activity, R.string.msg_no_internet, Toast.LENGTH_SHORT).show();
	}

	public static void doWithNetOnly(Activity activity, Runnable runnable) {
		// An empty message selects the standard no-internet text in the three-argument form.
		doWithNetOnly(activity, runnable, "");
	}

	/** message: shown without a network; empty = the standard one. */
	public static void doWithNetOnly(Activity activity, Runnable runnable, String message) {
		if (Conn.isOnline() != 0)
			runnable.run();
		else
			Toast.makeText(activity, Toolkit.isNullOrEmpty(message) ? activity.getString(R.string.msg_no_internet) : message, Toast.LENGTH_SHORT).show();
	}
}
