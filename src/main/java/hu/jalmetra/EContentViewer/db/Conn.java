/*
 * Wraps every remote call the app makes: GET helpers open a connection with fixed timeouts, read
 * or save the body and turn non-200 codes into IOExceptions. Content-server calls send project ids
 * with the versions stored in the metadata table and download zips; after the import,
 * updateApplication writes the new versions back, so later checks ask only for newer packages.
 * Tourism API calls build their query through api(), parse JSON with Gson and save each item's
 * thumbnail as a side effect. Progress goes out as broadcasts carrying one extra each.
 */
package hu.jalmetra.EContentViewer.db;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.util.Pair;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Bean.NativeEvent;
import hu.jalmetra.EContentViewer.Bean.Offer;
import hu.jalmetra.EContentViewer.Bean.OfferCategory;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourCategory;
import hu.jalmetra.EContentViewer.Bean.TourCity;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Util.DateUtil;
import hu.jalmetra.EContentViewer.Util.Decompress;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.AudioPackage;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.MetadataDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Network calls of the framework and the "receiver" progress broadcasts every download reports
 * through.
 * <p>
 * Content server (address: Prefs.getServerUrl): "projects?app=" project ids of the app,
 * "projects/update?ids=&versions=" update info per project, "projects/package?ids=&versions=&forced="
 * one zip with a folder per project (204 when nothing is newer), "projects/audio?ids=" audio
 * packages, "projects/audio/package?id=&lang=" an audio zip, "pdf/list" (POST) the PDF of an item
 * list. The installed version of a project is
 * kept in the metadata table ("project_version_<id>").
 * <p>
 * Tourism API (API_URL, JSON named as the beans' fields): "api/events[/updated|/categories]",
 * "api/cities", "api/offers[/updated|/deleted|/categories]", "api/tours[/updates|/cities|/categories]",
 * "api/games[/updates|/types]", packs at "api/tours/<id>/pack" and "api/games/<id>/pack"; every call
 * sends group and key, lists also lang. Dates are "yyyy-MM-dd HH:mm:ss".
 */
public class Conn
{
	private static final String TAG = "Conn";
	/**
	 * Action of every progress broadcast below; a receiver must filter on this same string to get
	 * them.
	 */
	public static final String RECEIVER_ACTION = "receiver";
	public static final String API_URL = "http://api.turisztikaiadatbazis.hu/";
	/** what the parameterless event calls use */
	private static final String API_GROUP = "79";
	/**
	 * Sent as the key, together with API_GROUP, by the calls that take no key of their own.
	 */
	private static final String API_KEY = "YOUR_API_KEY";
	/**
	 * Milliseconds, applied separately to connecting and to each read, so a long download can
	 * exceed 30 s as long as no single read waits that long.
	 */
	private static final int TIMEOUT = 30000;
	/**
	 * Prefixed to a project id to form its metadata key, for example project 12 is stored under
	 * project_version_12; installedVersion reads it and updateApplication writes it.
	 */
	public static final String VERSION_KEY = "project_version_";

	/**
	 * 0 = no connection, 1 = Wi-Fi (or any other non-mobile network), 2 = mobile data
	 */
	@SuppressWarnings("deprecation")
	public static int isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager)ApplicationContext.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return 0;
		// No active network, or one not yet connected, counts as offline; only TYPE_MOBILE gives
		// 2, and any other connected type gives 1.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected())
			return 0;
		if (ni.getType() == ConnectivityManager.TYPE_MOBILE)
			return 2;
		return 1;
	}

	/**
	 * Each progress message is a broadcast on RECEIVER_ACTION with exactly one extra, so a
	 * listener tells the kinds apart by which extra is present.
	 */
	private static void send(Intent intent)
	{
		ApplicationContext.getAppContext().sendBroadcast(intent);
	}

	public static void sendTitle(String title)
	{
		send(new Intent(RECEIVER_ACTION).putExtra("title", title));
	}

	public static void sendMessage(String message)
	{
		send(new Intent(RECEIVER_ACTION).putExtra("message", message));
	}

	public static void sendShow()
	{
		send(new Intent(RECEIVER_ACTION).putExtra("show", true));
	}

	public static void sendClose()
	{
		send(new Intent(RECEIVER_ACTION).putExtra("close", true));
	}

	public static void sendMax(int max)
	{
		send(new Intent(RECEIVER_ACTION).putExtra("max", max));
	}

	public static void sendProgress(int progress)
	{
		send(new Intent(RECEIVER_ACTION).putExtra("progress", progress));
	}

	// ---- HTTP ----

	protected static String getServerUrl()
	{
		// Paths are appended directly after this value, so the stored address has to end with a
		// slash.
		return Prefs.getServerUrl(ApplicationContext.getAppContext());
	}

	/**
	 * Null becomes an empty parameter; otherwise the text is UTF-8 form-encoded, for example "en
	 * US" gives en+US and "a&b" gives a%26b.
	 */
	protected static String enc(String s)
	{
		try
		{
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		}
		catch (IOException e)
		{
			return s;
		}
	}

	/**
	 * Comma-separated with no spaces or trailing comma: [3, 7, 12] gives "3,7,12" and an empty
	 * list gives "".
	 */
	private static String join(List<Integer> ids)
	{
		StringBuilder sb = new StringBuilder();
		for (Integer id : ids)
			sb.append(sb.length() == 0 ? "" : ",").append(id);
		return sb.toString();
	}

	/**
	 * Only opens the connection and sets the timeouts; nothing is sent until the caller reads the
	 * response code or a stream, so the method and headers can still change, as the PDF call does.
	 */
	private static HttpURLConnection open(String url) throws IOException
	{
		Log.d(TAG, "GET " + url);
		HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
		c.setConnectTimeout(TIMEOUT);
		c.setReadTimeout(TIMEOUT);
		return c;
	}

	/** The body of a 200 answer; anything else throws. */
	protected static String getString(String url) throws IOException
	{
		// Decodes the body as UTF-8 and disconnects on every path; a 404, for example, becomes an
		// IOException with the message "<url>: HTTP 404".
		HttpURLConnection c = open(url);
		try
		{
			int code = c.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException(url + ": HTTP " + code);
			return new String(readAll(c.getInputStream()), "UTF-8");
		}
		finally
		{
			c.disconnect();
		}
	}

	/** Writes the answer into file; false when the server has nothing to send (204). */
	protected static boolean saveTo(String url, File file, ProgressDialog pd) throws IOException
	{
		HttpURLConnection c = open(url);
		try
		{
			int code = c.getResponseCode();
			if (code == HttpURLConnection.HTTP_NO_CONTENT)
				return false;
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException(url + ": HTTP " + code);
			// The length is -1 when the server does not state it; the dialog is then left as it
			// was while the bytes are still copied.
			int length = c.getContentLength();
			if (pd != null && length > 0)
			{
				pd.setIndeterminate(false);
				pd.setMax(length);
			}
			file.getParentFile().mkdirs();
			InputStream in = c.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try
			{
				byte[] buf = new byte[32 * 1024];
				int total = 0;
				// A read of -1 ends the loop at end of stream; each chunk is written before the
				// progress moves, so the dialog never runs ahead of the file.
				for (int n = in.read(buf); n > 0; n = in.read(buf))
				{
					out.write(buf, 0, n);
					total += n;
					if (pd != null && length > 0)
						pd.setProgress(total);
				}
			}
			finally
			{
				// These closes also run when a read fails, leaving a partial file that
				// downloadProjects, downloadAudioFiles and downloadFile delete in their catch.
				out.close();
				in.close();
			}
			return true;
		}
		finally
		{
			c.disconnect();
		}
	}

	/**
	 * Collects the whole body in memory in 8 KB steps and closes the stream; used for JSON and the
	 * PDF, while packages go to disk through saveTo.
	 */
	private static byte[] readAll(InputStream in) throws IOException
	{
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n = in.read(buf); n > 0; n = in.read(buf))
			bos.write(buf, 0, n);
		in.close();
		return bos.toByteArray();
	}

	/** The JSON answer as the given type, or null when the call or the parse fails. */
	private static <T> T getJson(String url, Type type)
	{
		try
		{
			// Any failure, whether network, non-200 code or malformed JSON, is logged with the URL
			// and becomes null, so every caller must check for null.
			return new Gson().fromJson(getString(url), type);
		}
		catch (Exception e)
		{
			Log.e(TAG, url, e);
			return null;
		}
	}

	// ---- content server ----

	private static int installedVersion(int projectId)
	{
		// Passes 0 as the default, so a project with no stored version is sent to the server as
		// version 0.
		return MetadataDAO.getInstance(ApplicationContext.getAppContext()).getInt(VERSION_KEY + projectId, 0);
	}

	/**
	 * Lists installed versions in the same order as join lists the ids, so the server can pair
	 * them by position; ids [3, 7] with only project 3 stored at version 5 give "5,0".
	 */
	private static String versions(List<Integer> ids)
	{
		StringBuilder sb = new StringBuilder();
		for (Integer id : ids)
			sb.append(sb.length() == 0 ? "" : ",").append(installedVersion(id));
		return sb.toString();
	}

	/** The ids of the projects of this app. */
	public static ArrayList<Integer> downloadApplicationFW2() throws Exceptions.ApplicationException
	{
		try
		{
			// The app's package name identifies it to the server; the answer is parsed as a JSON
			// array of ints.
			String json = getString(getServerUrl() + "projects?app=" + enc(ApplicationContext.getAppContext().getPackageName()));
			return new Gson().fromJson(json, new TypeToken<ArrayList<Integer>>() {}.getType());
		}
		catch (Exception e)
		{
			throw new Exceptions.ApplicationException(TAG, e);
		}
	}

	/** Update info of the projects, against the versions installed here. */
	public static ArrayList<ProjectUpdateData> checkProjectsUpdate(ArrayList<Integer> projectIds) throws Exceptions.ApplicationException
	{
		try
		{
			String json = getString(getServerUrl() + "projects/update?ids=" + join(projectIds) + "&versions=" + versions(projectIds));
			return new Gson().fromJson(json, new TypeToken<ArrayList<ProjectUpdateData>>() {}.getType());
		}
		catch (Exception e)
		{
			throw new Exceptions.ApplicationException(TAG, e);
		}
	}

	/**
	 * Downloads one zip holding the projects that are newer than the installed ones (all of them
	 * when forced) into the app path; "" when there is none.
	 */
	public static String downloadProjects(ArrayList<Integer> projectIds, boolean forced) throws Exceptions.ApplicationException
	{
		// The timestamp gives each call its own file name, so repeated downloads do not write into
		// the same zip.
		File zip = new File(ApplicationContext.getAppPath(), "projects_" + System.currentTimeMillis() + ".zip");
		try
		{
			// forced is appended as true or false; a 204 means nothing is newer and returns "",
			// which the caller must check for before unpacking.
			if (!saveTo(getServerUrl() + "projects/package?ids=" + join(projectIds) + "&versions=" + versions(projectIds) + "&forced=" + forced, zip, null))
				return "";
			return zip.getAbsolutePath();
		}
		catch (Exception e)
		{
			// Removes any partly written zip before rethrowing, so a failed download leaves no
			// file behind.
			zip.delete();
			throw new Exceptions.ApplicationException(TAG, e);
		}
	}

	/**
	 * Called after the packages were written into the database: records the versions they carried
	 * as installed. True when a package was imported.
	 */
	public static Boolean updateApplication()
	{
		// Must run after the content parser imported the packages; each project id and version it
		// reports is stored under VERSION_KEY, which versions() reads for the next update check
		// and package download.
		Map<Integer, Integer> versions = ApplicationContext.getContentParser().takeImportedVersions();
		for (Map.Entry<Integer, Integer> v : versions.entrySet())
			MetadataDAO.getInstance(ApplicationContext.getAppContext()).putInt(VERSION_KEY + v.getKey(), v.getValue());
		return !versions.isEmpty();
	}

	public static ArrayList<AudioPackage> checkAudioFiles(ArrayList<Integer> projectIds) throws Exceptions.ApplicationException
	{
		try
		{
			String json = getString(getServerUrl() + "projects/audio?ids=" + join(projectIds));
			return new Gson().fromJson(json, new TypeToken<ArrayList<AudioPackage>>() {}.getType());
		}
		catch (Exception e)
		{
			throw new Exceptions.ApplicationException(TAG, e);
		}
	}

	/** Downloads the audio zip of the project in the language into the app path. */
	public static String downloadAudioFiles(int projectId, String lang) throws Exceptions.ApplicationException
	{
		// The name is fixed per project and language, so a new download overwrites the earlier zip
		// of the same pair.
		File zip = new File(ApplicationContext.getAppPath(), "audio_" + projectId + "_" + lang + ".zip");
		try
		{
			// Returns null on a 204, whereas downloadProjects returns "" in the same case, so
			// callers of the two test differently.
			if (!saveTo(getServerUrl() + "projects/audio/package?id=" + projectId + "&lang=" + enc(lang), zip, null))
				return null;
			return zip.getAbsolutePath();
		}
		catch (Exception e)
		{
			zip.delete();
			throw new Exceptions.ApplicationException(TAG, e);
		}
	}

	/** Downloads a file attached to a page into <app path>/downloads; returns its path. */
	public static String downloadFile(String url, ProgressDialog pd) throws Exceptions.ApplicationException
	{
		// The file name is the last path segment without its query: a URL ending in
		// /docs/guide.pdf?v=2 is saved as guide.pdf, and two URLs with the same last segment share
		// one file.
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (name.indexOf('?') >= 0)
			name = name.substring(0, name.indexOf('?'));
		File file = new File(Path.combine(ApplicationContext.getAppPath(), "downloads"), name);
		try
		{
			if (!saveTo(url, file, pd))
				return "";
			return file.getAbsolutePath();
		}
		catch (Exception e)
		{
			file.delete();
			throw new Exceptions.ApplicationException(TAG, e);
		}
	}

	/**
	 * Downloads a tour pack and unpacks it: map.gpx and map.jpg become TOURS_DIR/<id>.gpx and
	 * <id>.jpg, the rest goes to TOURS_DIR/<id>/.
	 */
	public static void downloadTour(String zipUrl, int tourId)
	{
		// Nothing reaches the caller: a failed download or unpack is only logged, and a 204
		// returns without unpacking, so the caller cannot tell the outcomes apart.
		try
		{
			File zip = new File(ApplicationContext.TOURS_DIR, "tour_" + tourId + ".zip");
			if (!saveTo(zipUrl, zip, null))
				return;
			Decompress d = new Decompress(zip.getAbsolutePath(), Path.combine(ApplicationContext.TOURS_DIR, Integer.toString(tourId)), true);
			// The two exceptions are registered before doWork so that map.gpx and map.jpg land
			// next to the per-tour folder, named by the tour id.
			d.addexception("map.gpx", Path.combine(ApplicationContext.TOURS_DIR, tourId + ".gpx"));
			d.addexception("map.jpg", Path.combine(ApplicationContext.TOURS_DIR, tourId + ".jpg"));
			d.doWork();
		}
		catch (Exception e)
		{
			Log.e(TAG, "downloadTour " + tourId, e);
		}
	}

	/** Downloads a game pack and unpacks it into ApplicationContext.getGameDir(id). */
	public static void downloadGame(String zipUrl, int gameId)
	{
		try
		{
			File zip = new File(ApplicationContext.GAMES_DIR, "game_" + gameId + ".zip");
			if (!saveTo(zipUrl, zip, null))
				return;
			new Decompress(zip.getAbsolutePath(), ApplicationContext.getGameDir(gameId), true).doWork();
		}
		catch (Exception e)
		{
			Log.e(TAG, "downloadGame " + gameId, e);
		}
	}

	public static void downloadGame(int gameId)
	{
		downloadGame(API_URL + "api/games/" + gameId + "/pack", gameId);
	}

	/**
	 * Has the content server make a PDF of an item list (the to-do list page's "download"): the
	 * list's name and its items with their titles in the content language go to "pdf/list" as JSON
	 * ({"name", "lang", "items": [{"type" 0 sight / 1 tour / 2 event instance, "id", "title",
	 * "start" (events)}]}); the answer is saved as <app path>/lists/<name>.pdf. Items no longer in
	 * the database are left out. Null when the call fails.
	 */
	public static File generatePdfForBucketList(ItemList list)
	{
		String lang = ApplicationContext.getContentLang();
		Context ctx = ApplicationContext.getAppContext();
		JsonArray items = new JsonArray();
		// Each pair is (type, id): 0 looks up a sight, 1 a tour and 2 an event instance, all in
		// the content language; any other type leaves the title null, so the item is skipped.
		for (Pair<Integer, Integer> p : list.getItems())
		{
			JsonObject o = new JsonObject();
			String title = null;
			if (p.first == 0)
			{
				Sight s = SightDAO.getInstance(ctx).selectByIdAndLang(p.second, lang);
				title = s == null ? null : s.getName();
			}
			else if (p.first == 1)
			{
				Tour t = TourDAO.getInstance(ctx).selectByIdAndLang(p.second, lang);
				title = t == null ? null : t.getName();
			}
			else if (p.first == 2)
			{
				EventInstance ei = EventInstanceDAO.getInstance(ctx).selectByIdAndLang(p.second, lang);
				// The title comes from the instance's event, found by the event id the instance
				// stores as text and parses to int.
				Event e = ei == null ? null : EventDAO.getInstance(ctx).selectByPriKey(Integer.parseInt(ei.getEventId()), lang);
				title = e == null ? null : e.getTitle();
				if (e != null)
					o.addProperty("start", ei.getStart());
			}
			if (title == null)
			{
				Log.d(TAG, "generatePdfForBucketList: no item " + p.first + "/" + p.second + " in " + lang);
				// Dropping the item here means the PDF can list fewer entries than the list holds.
				continue;
			}
			o.addProperty("type", p.first);
			o.addProperty("id", p.second);
			o.addProperty("title", title);
			items.add(o);
		}
		JsonObject body = new JsonObject();
		body.addProperty("name", list.getName());
		body.addProperty("lang", lang);
		body.add("items", items);

		// Characters not allowed in file names become underscores, so "Trip: 1/2" gives "Trip_
		// 1_2"; a null or empty name falls back to list, and a second PDF for the same name
		// overwrites the first.
		String name = Toolkit.isNullOrEmpty(list.getName()) ? "list" : list.getName().replaceAll("[\\\\/:*?\"<>|]", "_");
		File file = new File(Path.combine(ApplicationContext.getAppPath(), "lists"), name + ".pdf");
		HttpURLConnection c = null;
		try
		{
			c = open(getServerUrl() + "pdf/list");
			// POST and output must be set before getOutputStream, which starts the request.
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream os = c.getOutputStream();
			os.write(new Gson().toJson(body).getBytes("UTF-8"));
			os.close();
			int code = c.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("pdf/list: HTTP " + code);
			// The whole PDF is read into memory before the file is opened, so a failed read never
			// truncates an earlier PDF of the same name.
			byte[] pdf = readAll(c.getInputStream());
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try
			{
				out.write(pdf);
			}
			finally
			{
				out.close();
			}
			return file;
		}
		catch (Exception e)
		{
			Log.e(TAG, "generatePdfForBucketList", e);
			// Removes a possibly half-written file; the disconnect in finally runs on every path,
			// success included.
			file.delete();
			return null;
		}
		finally
		{
			if (c != null)
				c.disconnect();
		}
	}

	// ---- tourism API ----

	private static String api(String url, String what, String groupId, String apiKey)
	{
		// api(API_URL, "tours", "5", "k1") gives API_URL followed by api/tours?group=5&key=k1;
		// callers append further parameters with &.
		return url + "api/" + what + "?group=" + enc(groupId) + "&key=" + enc(apiKey);
	}

	private static boolean updated(String url)
	{
		// Expects an object with a boolean updated member; a missing member, a non-object answer
		// or any network error is logged and read as false.
		try
		{
			JsonObject o = JsonParser.parseString(getString(url)).getAsJsonObject();
			return o.get("updated").getAsBoolean();
		}
		catch (Exception e)
		{
			Log.e(TAG, url, e);
			return false;
		}
	}

	/** Whether events changed after since (ms). */
	public static boolean checkEventsUpdate(long since, String apiKey, String groupId)
	{
		// The URL built here already carries group and key, and the overload below appends them
		// once more together with since.
		return checkEventsUpdate(api(API_URL, "events/updated", groupId, apiKey), since, apiKey, groupId);
	}

	public static boolean checkEventsUpdate(String updateUrl, long since, String apiKey, String groupId)
	{
		// Uses & when updateUrl already has a query and ? otherwise; since is sent as a plain
		// millisecond number.
		return updated(updateUrl + (updateUrl.contains("?") ? "&" : "?") + "group=" + enc(groupId) + "&key=" + enc(apiKey) + "&since=" + since);
	}

	/** Events that have not ended yet, in the content language. */
	public static ArrayList<NativeEvent> getAllEventsReduced()
	{
		return getAllEventsReduced(ApplicationContext.getContentLang());
	}

	public static ArrayList<NativeEvent> getAllEventsReduced(String lang)
	{
		return getAllEventsReduced(API_URL, API_GROUP, API_KEY, lang);
	}

	public static ArrayList<NativeEvent> getAllEventsReduced(String url, String groupId, String apiKey, String lang)
	{
		// reduced=1 is what separates this from getAllEvents, which sends the same query without
		// it.
		return events(api(url, "events", groupId, apiKey) + "&lang=" + enc(lang) + "&reduced=1");
	}

	/** All events of the language, past ones too. */
	public static ArrayList<NativeEvent> getAllEvents(String url, String groupId, String apiKey, String lang)
	{
		return events(api(url, "events", groupId, apiKey) + "&lang=" + enc(lang));
	}

	private static ArrayList<NativeEvent> events(String url)
	{
		// A null result is passed through; otherwise every event's thumbnail is fetched before
		// returning, so the call blocks until all images have been tried.
		ArrayList<NativeEvent> events = getJson(url, new TypeToken<ArrayList<NativeEvent>>() {}.getType());
		if (events != null)
			for (NativeEvent e : events)
				saveImage(e.getThumbnail(), ApplicationContext.getEventImagesDir(), e.getId());
		return events;
	}

	public static ArrayList<EventCategory> getEventCategories()
	{
		return getJson(api(API_URL, "events/categories", API_GROUP, API_KEY), new TypeToken<ArrayList<EventCategory>>() {}.getType());
	}

	public static ArrayList<EventCity> getCities()
	{
		return getJson(api(API_URL, "cities", API_GROUP, API_KEY), new TypeToken<ArrayList<EventCity>>() {}.getType());
	}

	/** since: "yyyy-MM-dd%20HH:mm" */
	public static boolean checkOffersUpdate(String since, String apiKey, String groupId)
	{
		// since is appended as is, not through enc, so it must arrive already encoded, as the
		// comment above shows.
		return updated(api(API_URL, "offers/updated", groupId, apiKey) + "&since=" + since);
	}

	public static List<Offer> getOffers(String groupId, String apiKey, String lang)
	{
		List<Offer> offers = getJson(api(API_URL, "offers", groupId, apiKey) + "&lang=" + enc(lang), new TypeToken<ArrayList<Offer>>() {}.getType());
		if (offers != null)
			for (Offer o : offers)
				saveImage(o.getThumbnail(), ApplicationContext.getOfferImagesDir(), o.getId());
		return offers;
	}

	/** Ids of the offers removed after since. */
	public static List<Integer> getDeletedOffers(String apiKey, String groupId, String lang, String since)
	{
		return getJson(api(API_URL, "offers/deleted", groupId, apiKey) + "&lang=" + enc(lang) + "&since=" + since, new TypeToken<ArrayList<Integer>>() {}.getType());
	}

	public static List<OfferCategory> getOfferCategories(String groupId, String apiKey, String lang)
	{
		return getJson(api(API_URL, "offers/categories", groupId, apiKey) + "&lang=" + enc(lang), new TypeToken<ArrayList<OfferCategory>>() {}.getType());
	}

	/** Tour id -> last change on the server; empty when the call fails. */
	public static Map<Integer, Date> tourUpdateInfo(String apiKey, String groupId, String lang)
	{
		return updateInfo(api(API_URL, "tours/updates", groupId, apiKey) + "&lang=" + enc(lang));
	}

	public static Map<Integer, Date> gameUpdateInfo(String apiKey, String groupId, String lang)
	{
		return updateInfo(api(API_URL, "games/updates", groupId, apiKey) + "&lang=" + enc(lang));
	}

	/**
	 * Member names are ids and values are date texts, so {"12": "<date>"} maps 12 to the parsed
	 * date; a non-numeric name throws out of the loop, and the entries read before it are still
	 * returned.
	 */
	private static Map<Integer, Date> updateInfo(String url)
	{
		Map<Integer, Date> res = new HashMap<Integer, Date>();
		try
		{
			JsonObject o = JsonParser.parseString(getString(url)).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : o.entrySet())
				res.put(Integer.parseInt(e.getKey()), DateUtil.parseJsonDateTime(e.getValue().getAsString()));
		}
		catch (Exception e)
		{
			Log.e(TAG, url, e);
		}
		return res;
	}

	public static List<Tour> getTours(String groupId, String apiKey, String lang)
	{
		List<Tour> tours = getJson(api(API_URL, "tours", groupId, apiKey) + "&lang=" + enc(lang), new TypeToken<ArrayList<Tour>>() {}.getType());
		if (tours != null)
			for (Tour t : tours)
			{
				// Parses the server's updatedAt text once, so the bean carries a Date that can be
				// compared with the values of tourUpdateInfo.
				t.setUpdatedAtDate(DateUtil.parseJsonDateTime(t.getUpdatedAt()));
				saveImage(t.getThumbnail(), ApplicationContext.getToursDir(), t.getId());
			}
		return tours;
	}

	public static List<TourCity> getTourCities(String groupId, String apiKey, String lang)
	{
		return getJson(api(API_URL, "tours/cities", groupId, apiKey) + "&lang=" + enc(lang), new TypeToken<ArrayList<TourCity>>() {}.getType());
	}

	public static List<TourCategory> getTourCategories(String groupId, String apiKey, String lang)
	{
		return getJson(api(API_URL, "tours/categories", groupId, apiKey) + "&lang=" + enc(lang), new TypeToken<ArrayList<TourCategory>>() {}.getType());
	}

	public static List<Game> getGames(String groupId, String apiKey, String lang)
	{
		List<Game> games = getJson(api(API_URL, "games", groupId, apiKey) + "&lang=" + enc(lang), new TypeToken<ArrayList<Game>>() {}.getType());
		if (games != null)
			for (Game g : games)
			{
				g.setUpdatedAtDate(DateUtil.parseJsonDateTime(g.getUpdatedAt()));
				saveImage(g.getThumbnail(), ApplicationContext.getGamesDir(), g.getId());
			}
		return games;
	}

	public static List<GameType> getGameTypes(String groupId, String apiKey)
	{
		return getJson(api(API_URL, "games/types", groupId, apiKey), new TypeToken<ArrayList<GameType>>() {}.getType());
	}

	/** The list image of an item, as <dir>/<id>.png; a failure only leaves it out. */
	private static void saveImage(String url, String dir, int id)
	{
		// Items without a thumbnail URL are skipped; the image is always named <id>.png whatever
		// the server sends, and an earlier file with the same id is overwritten.
		if (Toolkit.isNullOrEmpty(url))
			return;
		try
		{
			saveTo(url, new File(dir, id + ".png"), null);
		}
		catch (Exception e)
		{
			Log.e(TAG, url, e);
		}
	}
}
