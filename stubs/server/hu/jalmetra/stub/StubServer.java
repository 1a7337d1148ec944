/*
 * Binds only to the loopback address and routes every request through a single handler: dispatch
 * records the path, then sends it by prefix to the file, project, PDF, push or tourism-API branch.
 * Any exception thrown there becomes a 500 response carrying the exception's text, and the
 * exchange is closed either way. The data files are read again on each request, so edits show up
 * without a restart. Push registrations, contest entries and game sign-ups live only in
 * synchronized in-memory collections and are lost when the process ends. Construction only binds
 * the port; start must be called before any request is served. getRequests and
 * getRegisteredDevices return copies, so tests can inspect them while the server keeps running.
 */
package hu.jalmetra.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in, on this machine, for the three servers the app talks to. Tests start it in-process;
 * the local run starts it from the repository root (it needs only its own class and gson):
 * <pre>
 * mvn -q test-compile
 * mvn -q dependency:build-classpath -DincludeArtifactIds=gson -Dmdep.outputFile=target/stub.cp
 * java -cp target/test-classes:$(cat target/stub.cp) hu.jalmetra.stub.StubServer [port] [data dir]
 * </pre>
 * (port 8390 and stubs/data by default; see the README).
 * <ul>
 * <li>Content server (the app's "server_url" setting): /projects, /projects/update,
 * /projects/package, /projects/audio, /projects/audio/package, /files/..., and /pdf/list (POST: the
 * PDF of an item list)</li>
 * <li>Push-channel server (same address): /push/channels, /push/register, /push/unregister,
 * /push/contest, /push/game</li>
 * <li>Tourism API, http://api.turisztikaiadatbazis.hu/api/..., reached through the JVM's
 * http.proxyHost/http.proxyPort pointing here (the request line then carries the full URL).</li>
 * </ul>
 * Every answer is computed from the request and the files under the data directory: project
 * packages are folders zipped on the fly, update info compares versions and dates with the request,
 * push registrations, contest entries and game sign-ups are recorded while the server runs.
 */
public class StubServer
{
	public static final int DEFAULT_PORT = 8390;
	private static final String DATE = "yyyy-MM-dd HH:mm:ss";

	private final HttpServer server;
	private final File data;
	/** channel id -> device ids registered to it */
	private final Map<String, Set<String>> registrations = Collections.synchronizedMap(new HashMap<String, Set<String>>());
	/** "offerId/deviceId" of every contest entry, "eventId/deviceId" of every game sign-up */
	private final Set<String> contestEntries = Collections.synchronizedSet(new HashSet<String>());
	private final Set<String> gameApplications = Collections.synchronizedSet(new HashSet<String>());
	/** paths of the requests served, in order */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public StubServer(File dataDir, int port) throws IOException
	{
		data = dataDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException
			{
				try
				{
					dispatch(ex);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				}
				finally
				{
					ex.close();
				}
			}
		});
	}

	public StubServer start()
	{
		server.start();
		return this;
	}

	public void stop()
	{
		server.stop(0);
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	/** Paths of the requests served so far, in order. */
	public List<String> getRequests()
	{
		return new ArrayList<String>(requests);
	}

	public Set<String> getRegisteredDevices(int channelId)
	{
		Set<String> s = registrations.get(Integer.toString(channelId));
		return s == null ? new HashSet<String>() : new HashSet<String>(s);
	}

	// ---- dispatch ----

	private void dispatch(HttpExchange ex) throws Exception
	{
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		requests.add(path);
		if (path.startsWith("/api/"))
		{
			api(ex, path.substring("/api/".length()), q);
			return;
		}
		if (path.startsWith("/files/"))
		{
			File f = new File(data, "content/files/" + path.substring("/files/".length()));
			if (!f.isFile() || !inside(f))
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
			return;
		}
		if (path.equals("/projects"))
			json(ex, projectIds(q.get("app")));
		else if (path.equals("/projects/update"))
			json(ex, updateInfo(ints(q.get("ids")), ints(q.get("versions"))));
		else if (path.equals("/projects/package"))
			projectPackage(ex, ints(q.get("ids")), ints(q.get("versions")), "true".equals(q.get("forced")));
		else if (path.equals("/projects/audio"))
			json(ex, audioPackages(ints(q.get("ids"))));
		else if (path.equals("/projects/audio/package"))
		{
			File dir = new File(data, "content/projects/" + q.get("id") + "/audio/" + q.get("lang"));
			if (dir.isDirectory())
				send(ex, 200, "application/zip", zip(dir, ""));
			else
				send(ex, 404, "text/plain", "no audio".getBytes(StandardCharsets.UTF_8));
		}
		else if (path.equals("/pdf/list"))
		{
			JsonElement body = "POST".equals(ex.getRequestMethod())
					? JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)) : null;
			if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("items"))
				send(ex, 400, "text/plain", "a list is expected".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, "application/pdf", listPdf(body.getAsJsonObject()));
		}
		else if (path.startsWith("/push/"))
			push(ex, path.substring("/push/".length()), q);
		else
			send(ex, 404, "text/plain", "unknown".getBytes(StandardCharsets.UTF_8));
	}

	// ---- content server ----

	private List<JsonObject> projects()
	{
		List<JsonObject> list = new ArrayList<JsonObject>();
		File[] dirs = new File(data, "content/projects").listFiles();
		if (dirs == null)
			return list;
		Arrays.sort(dirs);
		for (File d : dirs)
		{
			File f = new File(d, "project.json");
			if (f.isFile())
				list.add(read(f).getAsJsonObject());
		}
		return list;
	}

	private JsonObject project(int id)
	{
		for (JsonObject p : projects())
			if (p.get("id").getAsInt() == id)
				return p;
		return null;
	}

	private JsonArray projectIds(String app)
	{
		JsonArray ids = new JsonArray();
		for (JsonObject p : projects())
			if (app != null && app.equals(p.get("app").getAsString()))
				ids.add(p.get("id").getAsInt());
		return ids;
	}

	/** One entry per known project asked for: updateable when the server's version is newer than the app's. */
	private JsonArray updateInfo(List<Integer> ids, List<Integer> versions) throws IOException
	{
		JsonArray res = new JsonArray();
		for (int i = 0; i < ids.size(); i++)
		{
			JsonObject p = project(ids.get(i));
			if (p == null)
				continue;
			int have = i < versions.size() ? versions.get(i) : 0;
			JsonObject o = new JsonObject();
			o.addProperty("id", ids.get(i));
			o.addProperty("version", p.get("version").getAsInt());
			o.addProperty("updateable", p.get("version").getAsInt() > have);
			o.addProperty("size", zip(new File(data, "content/projects/" + ids.get(i) + "/package"), ids.get(i) + "/").length);
			o.add("updateMessages", p.get("updateMessages"));
			res.add(o);
		}
		return res;
	}

	/** One zip with a folder per project (its package folder); forced takes the ones not newer too. 204 when none is left. */
	private void projectPackage(HttpExchange ex, List<Integer> ids, List<Integer> versions, boolean forced) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);
		int n = 0;
		for (int i = 0; i < ids.size(); i++)
		{
			JsonObject p = project(ids.get(i));
			int have = i < versions.size() ? versions.get(i) : 0;
			if (p == null || (!forced && p.get("version").getAsInt() <= have))
				continue;
			addDir(zos, new File(data, "content/projects/" + ids.get(i) + "/package"), ids.get(i) + "/");
			n++;
		}
		zos.close();
		if (n == 0)
			send(ex, 204, null, null);
		else
			send(ex, 200, "application/zip", bos.toByteArray());
	}

	private JsonArray audioPackages(List<Integer> ids) throws IOException
	{
		JsonArray res = new JsonArray();
		for (int id : ids)
		{
			File[] langs = new File(data, "content/projects/" + id + "/audio").listFiles();
			if (langs == null)
				continue;
			Arrays.sort(langs);
			for (File l : langs)
			{
				String[] files = l.list();
				JsonObject o = new JsonObject();
				o.addProperty("projectId", id);
				o.addProperty("lang", l.getName());
				o.addProperty("count", files == null ? 0 : files.length);
				o.addProperty("size", zip(l, "").length);
				res.add(o);
			}
		}
		return res;
	}

	/**
	 * A one-page A4 PDF: the list's name, then a numbered line per item (events with their start),
	 * in Helvetica with WinAnsiEncoding (ő, ű written as ö, ü, which it lacks).
	 */
	private static byte[] listPdf(JsonObject list) throws IOException
	{
		StringBuilder text = new StringBuilder("BT /F1 18 Tf 50 790 Td (")
				.append(pdfText(list.has("name") ? list.get("name").getAsString() : "")).append(") Tj /F1 12 Tf 0 -30 Td");
		int n = 0;
		for (JsonElement e : list.getAsJsonArray("items"))
		{
			JsonObject o = e.getAsJsonObject();
			String line = ++n + ". " + o.get("title").getAsString();
			if (o.has("start"))
				line += " (" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(o.get("start").getAsLong())) + ")";
			text.append(" (").append(pdfText(line)).append(") Tj 0 -18 Td");
		}
		text.append(" ET");
		byte[] content = text.toString().getBytes("windows-1252");
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
				"<< /Length " + content.length + " >>\nstream\n" };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++)
		{
			xref.append(String.format("%010d 00000 n \n", out.size()));
			out.write(((i + 1) + " 0 obj\n" + objects[i]).getBytes(StandardCharsets.US_ASCII));
			if (i == objects.length - 1)
			{
				out.write(content);
				out.write("\nendstream".getBytes(StandardCharsets.US_ASCII));
			}
			out.write("\nendobj\n".getBytes(StandardCharsets.US_ASCII));
		}
		int start = out.size();
		out.write((xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n")
				.getBytes(StandardCharsets.US_ASCII));
		return out.toByteArray();
	}

	/** A PDF string's text: brackets and backslashes escaped. */
	private static String pdfText(String s)
	{
		return s.replace('ő', 'ö').replace('ű', 'ü').replace('Ő', 'Ö').replace('Ű', 'Ü')
				.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
	}

	// ---- push-channel server ----

	private void push(HttpExchange ex, String what, Map<String, String> q) throws IOException
	{
		String device = q.get("device");
		if (what.equals("channels"))
		{
			JsonArray channels = read(new File(data, "push/channels.json")).getAsJsonArray();
			for (JsonElement e : channels)
			{
				JsonObject c = e.getAsJsonObject();
				Set<String> devs = registrations.get(c.get("id").getAsString());
				c.addProperty("registered", devs != null && devs.contains(device));
			}
			json(ex, channels);
			return;
		}
		JsonObject res = new JsonObject();
		if (what.equals("register") || what.equals("unregister"))
		{
			String channel = q.get("channel");
			boolean known = false;
			for (JsonElement e : read(new File(data, "push/channels.json")).getAsJsonArray())
				known |= e.getAsJsonObject().get("id").getAsString().equals(channel);
			boolean ok = false;
			if (known && device != null && !device.isEmpty())
			{
				synchronized (registrations)
				{
					if (!registrations.containsKey(channel))
						registrations.put(channel, new HashSet<String>());
					if (what.equals("register"))
					{
						registrations.get(channel).add(device);
						ok = true;
					}
					else
						ok = registrations.get(channel).remove(device);
				}
			}
			res.addProperty("success", ok);
			json(ex, res);
		}
		else if (what.equals("contest"))
		{
			// one entry per device and offer; the offer must exist
			boolean ok = findById(apiList("offers.json"), q.get("offer")) != null && device != null
					&& contestEntries.add(q.get("offer") + "/" + device);
			res.addProperty("success", ok);
			json(ex, res);
		}
		else if (what.equals("game"))
		{
			// "1" = signed up; "0" = unknown event or already signed up
			boolean ok = findById(apiList("events.json"), q.get("event")) != null && device != null
					&& gameApplications.add(q.get("event") + "/" + device);
			send(ex, 200, "text/plain", (ok ? "1" : "0").getBytes(StandardCharsets.UTF_8));
		}
		else
			send(ex, 404, "text/plain", "unknown".getBytes(StandardCharsets.UTF_8));
	}

	// ---- tourism API ----

	private void api(HttpExchange ex, String path, Map<String, String> q) throws Exception
	{
		// packs are plain files behind the URLs the lists give
		if (path.matches("(tours|games)/\\d+/pack"))
		{
			File dir = new File(data, "api/" + path.substring(0, path.length() - "/pack".length()));
			if (dir.isDirectory())
				send(ex, 200, "application/zip", zip(dir, ""));
			else
				send(ex, 404, "text/plain", "no pack".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (isEmpty(q.get("key")))
		{
			send(ex, 401, "text/plain", "api key missing".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String group = q.get("group");
		String lang = q.get("lang");
		JsonObject res = new JsonObject();
		switch (path)
		{
			case "events/updated":
				// events changed after "since" (ms)
				long since = Long.parseLong(q.get("since"));
				boolean updated = false;
				for (JsonObject e : filter(apiList("events.json"), group, null))
					updated |= date(e.get("updatedAt").getAsString()) > since;
				res.addProperty("updated", updated);
				json(ex, res);
				break;
			case "events":
				// "reduced": only the events that have not ended yet
				List<JsonObject> events = filter(apiList("events.json"), group, lang);
				JsonArray out = new JsonArray();
				for (JsonObject e : events)
					if (!"1".equals(q.get("reduced")) || e.get("dateTo").getAsLong() >= System.currentTimeMillis())
						out.add(e);
				json(ex, out);
				break;
			case "events/categories":
				json(ex, read(new File(data, "api/event_categories.json")));
				break;
			case "cities":
				json(ex, read(new File(data, "api/cities.json")));
				break;
			case "offers/updated":
				long s = minutes(q.get("since"));
				boolean upd = false;
				for (JsonObject o : filter(apiList("offers.json"), group, null))
					upd |= date(o.get("updatedAt").getAsString()) > s;
				for (JsonObject o : filter(apiList("deleted_offers.json"), group, null))
					upd |= date(o.get("deletedAt").getAsString()) > s;
				res.addProperty("updated", upd);
				json(ex, res);
				break;
			case "offers":
				json(ex, array(filter(apiList("offers.json"), group, lang)));
				break;
			case "offers/deleted":
				long s2 = minutes(q.get("since"));
				JsonArray ids = new JsonArray();
				for (JsonObject o : filter(apiList("deleted_offers.json"), group, null))
					if (date(o.get("deletedAt").getAsString()) > s2)
						ids.add(o.get("id").getAsInt());
				json(ex, ids);
				break;
			case "offers/categories":
				json(ex, array(filter(apiList("offer_categories.json"), null, lang)));
				break;
			case "tours/updates":
			case "games/updates":
				String file = path.startsWith("tours") ? "tours.json" : "games.json";
				for (JsonObject t : filter(apiList(file), group, lang))
					res.addProperty(t.get("id").getAsString(), t.get("updatedAt").getAsString());
				json(ex, res);
				break;
			case "tours":
				json(ex, array(filter(apiList("tours.json"), group, lang)));
				break;
			case "tours/cities":
				json(ex, read(new File(data, "api/tour_cities.json")));
				break;
			case "tours/categories":
				json(ex, array(filter(apiList("tour_categories.json"), null, lang)));
				break;
			case "games":
				json(ex, array(filter(apiList("games.json"), group, lang)));
				break;
			case "games/types":
				json(ex, read(new File(data, "api/game_types.json")));
				break;
			default:
				send(ex, 404, "text/plain", "unknown".getBytes(StandardCharsets.UTF_8));
		}
	}

	private List<JsonObject> apiList(String name)
	{
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : read(new File(data, "api/" + name)).getAsJsonArray())
			list.add(e.getAsJsonObject());
		return list;
	}

	/** Items of the group (when they name one) and of the language (when asked and they name one). */
	private static List<JsonObject> filter(List<JsonObject> list, String group, String lang)
	{
		List<JsonObject> res = new ArrayList<JsonObject>();
		for (JsonObject o : list)
		{
			if (group != null && o.has("group") && !group.equals(o.get("group").getAsString()))
				continue;
			String l = o.has("language") ? o.get("language").getAsString() : o.has("lang") ? o.get("lang").getAsString() : null;
			if (lang != null && l != null && !lang.equals(l))
				continue;
			res.add(o);
		}
		return res;
	}

	private static JsonObject findById(List<JsonObject> list, String id)
	{
		for (JsonObject o : list)
			if (o.get("id").getAsString().equals(id))
				return o;
		return null;
	}

	private static JsonArray array(List<JsonObject> list)
	{
		JsonArray a = new JsonArray();
		for (JsonObject o : list)
			a.add(o);
		return a;
	}

	private static long date(String s) throws ParseException
	{
		return new SimpleDateFormat(DATE).parse(s).getTime();
	}

	private static long minutes(String s) throws ParseException
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s).getTime();
	}

	// ---- helpers ----

	private boolean inside(File f) throws IOException
	{
		return f.getCanonicalPath().startsWith(new File(data, "content/files").getCanonicalPath() + File.separator);
	}

	private static JsonElement read(File f)
	{
		try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))
		{
			return JsonParser.parseReader(r);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(f + ": " + e, e);
		}
	}

	private static byte[] zip(File dir, String prefix) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);
		addDir(zos, dir, prefix);
		zos.close();
		return bos.toByteArray();
	}

	private static void addDir(ZipOutputStream zos, File dir, String prefix) throws IOException
	{
		File[] files = dir.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (File f : files)
		{
			if (f.isDirectory())
			{
				zos.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
				zos.closeEntry();
				addDir(zos, f, prefix + f.getName() + "/");
			}
			else
			{
				zos.putNextEntry(new ZipEntry(prefix + f.getName()));
				zos.write(Files.readAllBytes(f.toPath()));
				zos.closeEntry();
			}
		}
	}

	private static byte[] readAll(java.io.InputStream in) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n = in.read(buf); n > 0; n = in.read(buf))
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	private static List<Integer> ints(String csv)
	{
		List<Integer> res = new ArrayList<Integer>();
		if (isEmpty(csv))
			return res;
		for (String s : csv.split(","))
			res.add(Integer.parseInt(s.trim()));
		return res;
	}

	private static boolean isEmpty(String s)
	{
		return s == null || s.isEmpty();
	}

	private static Map<String, String> query(String raw) throws IOException
	{
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null)
			return q;
		for (String kv : raw.split("&"))
		{
			int i = kv.indexOf('=');
			if (i > 0)
				q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return q;
	}

	private static void json(HttpExchange ex, JsonElement e) throws IOException
	{
		send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(e).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		if (type != null)
			ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null)
		{
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File dir = new File(args.length > 1 ? args[1] : "stubs/data");
		StubServer s = new StubServer(dir, port).start();
		System.out.println("stub server on http://127.0.0.1:" + s.getPort() + "/ (data " + dir.getAbsolutePath() + ")");
	}
}
