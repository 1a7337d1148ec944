/*
 * Imports content packages in two steps. parsePackageInZip lists the zip's top-level
 * "<project>/package.xml" entries, unpacks the zip into the app path and queues those XML paths.
 * parseXml then takes the queue in order: each XML is parsed fully into per-table row lists, and
 * then written inside one database transaction. Inside that transaction the project's old rows are
 * deleted from each named table before the new rows are inserted. A successful import records
 * project to version in mImported and deletes the XML. takeImportedVersions hands that record to
 * the caller and clears it. Progress for each table is broadcast through Conn.
 */
package hu.jalmetra.EContentViewer.Util;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;
import android.util.Xml;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.DAOBase;
import hu.jalmetra.EContentViewer.db.DAO.MetadataDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;
import hu.jalmetra.EContentViewer.db.DAO.RSSFeedDAO;
import hu.jalmetra.EContentViewer.db.DAO.WalkItemDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.rfmlib.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads content packages into the database.
 * <p>
 * A package zip holds one folder per project, named by the project id: package.xml, files/
 * (images, audio as &lt;audio id&gt;.mp3, gpx), templates/. It is unpacked into the app path.
 * package.xml carries the rows of the content tables, each column as an attribute or, for long
 * text such as HTML, as a child element:
 * <pre>
 * &lt;package project="1" version="2"&gt;
 *   &lt;table name="content"&gt;
 *     &lt;row id="10" lang="hu" type="1" project_id="1"&gt;&lt;content_start&gt;&lt;![CDATA[&lt;h1&gt;..]]&gt;&lt;/content_start&gt;&lt;/row&gt;
 *   &lt;/table&gt;
 * &lt;/package&gt;
 * </pre>
 * Importing a package first removes the project's rows from the tables it names (those with a
 * project_id column, and its project row), then writes the rows: content, content_to_content,
 * metadata, project_param, rss_feeds and walk_item through their DAOs' insertAll, the other tables
 * with DatabaseHandler.execInsertUpdateSql (insert or replace).
 */
public class ContentParser
{
	private static final String TAG = "ContentParser";
	public static final String PACKAGE_XML = "package.xml";

	/** package XMLs unpacked and not yet imported */
	private final ArrayList<String> mPending = new ArrayList<String>();
	/** project id -> version of the packages imported since the last takeImportedVersions() */
	private final Map<Integer, Integer> mImported = new LinkedHashMap<Integer, Integer>();

	/** Unpacks a content package into the app path and notes the package XMLs it holds. */
	public void parsePackageInZip(String zipPath) throws Exceptions.ApplicationException
	{
		// Paths are collected first and queued only after the unpack succeeds, so a failed zip
		// leaves the queue unchanged.
		ArrayList<String> xmls = new ArrayList<String>();
		try
		{
			ZipFile zf = new ZipFile(zipPath);
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements())
			{
				String name = entries.nextElement().getName();
				// Only package.xml one folder deep counts: "1/package.xml" matches, while
				// "package.xml" at the root or "1/files/package.xml" does not.
				if (name.matches("^[^/]+/" + PACKAGE_XML + "$"))
					xmls.add(Path.combine(ApplicationContext.getAppPath(), name));
			}
			zf.close();
		}
		catch (Exception e)
		{
			throw new Exceptions.ApplicationException(TAG, e);
		}
		Log.d(TAG, "unzip " + zipPath + ": " + xmls);
		// The listing zip is closed before unpacking; any failure from Decompress is not caught
		// here.
		new Decompress(zipPath, ApplicationContext.getAppPath(), true).doWork();
		mPending.addAll(xmls);
	}

	/** Writes every unpacked package XML into the database, each in one transaction. */
	public void parseXml() throws Exceptions.ApplicationException
	{
		while (!mPending.isEmpty())
		{
			// The head is removed only after importPackage returns, so an exception leaves the
			// failed XML and every later one queued for the next parseXml call.
			String xml = mPending.get(0);
			importPackage(xml);
			mPending.remove(0);
			// Only imported XMLs are deleted; the rest of the unpacked project folder stays.
			new File(xml).delete();
		}
	}

	/** Versions of the packages imported since the last call (project id -> version), then forgets them. */
	public Map<Integer, Integer> takeImportedVersions()
	{
		// Returns a copy so that clearing the field does not empty the map handed to the caller.
		Map<Integer, Integer> res = new LinkedHashMap<Integer, Integer>(mImported);
		mImported.clear();
		return res;
	}

	/** Unpacks a project's audio zip (&lt;audio id&gt;.mp3 files) into &lt;app path&gt;/&lt;project&gt;/files. */
	public void processAudioZip(String zipFile, int projectId, Activity activity) throws Exceptions.ApplicationException
	{
		Log.d(TAG, "audio " + zipFile + " -> project " + projectId);
		// Entries land in <app path>/<projectId>/files, for example project 3 gives
		// .../3/files/<audio id>.mp3.
		new Decompress(zipFile, Path.combine(ApplicationContext.getAppPath(), projectId + File.separator + "files"), true).doWork();
	}

	private void importPackage(String xml) throws Exceptions.ApplicationException
	{
		int project;
		int version;
		// LinkedHashMap keeps the tables in document order, which is the order they are deleted
		// and written.
		Map<String, List<ContentValues>> tables = new LinkedHashMap<String, List<ContentValues>>();
		InputStream in = null;
		try
		{
			in = new FileInputStream(xml);
			XmlPullParser p = Xml.newPullParser();
			p.setInput(in, "UTF-8");
			// nextTag skips whitespace and fails on any other text, so the root must be the first
			// element.
			p.nextTag();
			p.require(XmlPullParser.START_TAG, null, "package");
			// A missing or non-numeric project or version attribute makes parseInt throw, which is
			// wrapped as ApplicationException and nothing is written.
			project = Integer.parseInt(p.getAttributeValue(null, "project"));
			version = Integer.parseInt(p.getAttributeValue(null, "version"));
			while (p.nextTag() == XmlPullParser.START_TAG)
			{
				p.require(XmlPullParser.START_TAG, null, "table");
				String table = p.getAttributeValue(null, "name");
				// Several <table> elements with the same name add their rows to one list.
				if (!tables.containsKey(table))
					tables.put(table, new ArrayList<ContentValues>());
				while (p.nextTag() == XmlPullParser.START_TAG)
				{
					p.require(XmlPullParser.START_TAG, null, "row");
					ContentValues cv = new ContentValues();
					// Attribute values go in as strings, so column typing is left to the DAO or to
					// SQLite.
					for (int i = 0; i < p.getAttributeCount(); i++)
						cv.put(p.getAttributeName(i), p.getAttributeValue(i));
					// Each child element of a row becomes a column; nextText returns its text,
					// including CDATA, and leaves the parser on its end tag, so the next nextTag
					// moves on correctly.
					while (p.nextTag() == XmlPullParser.START_TAG)
					{
						String column = p.getName();
						cv.put(column, p.nextText());
					}
					tables.get(table).add(cv);
				}
			}
		}
		catch (Exception e)
		{
			throw new Exceptions.ApplicationException(TAG, e);
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (Exception e)
			{
				Log.e(TAG, "close", e);
			}
		}

		// Parsing is fully done before the database is touched, so a malformed XML changes no
		// rows.
		Log.d(TAG, "package " + xml + ": project " + project + " version " + version + " tables " + tables.keySet());
		DatabaseHandler db = null;
		try
		{
			db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			// All tables of one package share this transaction, so a failing table also undoes the
			// deletes and inserts of the tables before it.
			db.beginTransaction();
			for (Map.Entry<String, List<ContentValues>> t : tables.entrySet())
			{
				Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_processing) + " " + t.getKey());
				Conn.sendMax(t.getValue().size());
				// Deleting before inserting means rows dropped from the new package disappear
				// rather than linger from the old version.
				removeProjectRows(db, t.getKey(), project);
				insert(db, t.getKey(), t.getValue());
			}
			db.setTransactionSuccessful();
			// The version is recorded only after every table succeeded.
			mImported.put(project, version);
		}
		catch (Exception e)
		{
			throw new Exceptions.ApplicationException(TAG, e);
		}
		finally
		{
			// Runs on success and failure alike; only the path that reached
			// setTransactionSuccessful keeps the changes.
			if (db != null)
				db.endTransaction();
		}
	}

	private void removeProjectRows(DatabaseHandler db, String table, int project)
	{
		// The project table holds the project as its own id, so its row is deleted by id; other
		// tables are checked for a project_id column.
		String column = table.equals("project") ? "id" : null;
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		while (column == null && c.moveToNext())
			if ("project_id".equals(c.getString(c.getColumnIndex("name"))))
				column = "project_id";
		c.close();
		// Tables without a project_id column keep their rows, so there the insert-or-replace of
		// the fallback path is what overwrites old data.
		if (column != null)
			db.getDb().delete(table, column + "=?", new String[] { Integer.toString(project) });
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void insert(DatabaseHandler db, String table, List<ContentValues> rows)
	{
		android.content.Context ctx = ApplicationContext.getAppContext();
		DAOBase dao = null;
		// Only these six tables go through a bean DAO; any other name leaves dao null.
		if (table.equals("content"))
			dao = ContentDAO.getInstance(ctx);
		else if (table.equals("content_to_content"))
			dao = ContentToContentDAO.getInstance(ctx);
		else if (table.equals("metadata"))
			dao = MetadataDAO.getInstance(ctx);
		else if (table.equals("project_param"))
			dao = ProjectParamDAO.getInstance(ctx);
		else if (table.equals("rss_feeds"))
			dao = RSSFeedDAO.getInstance(ctx);
		else if (table.equals("walk_item"))
			dao = WalkItemDAO.getInstance(ctx);

		if (dao == null)
		{
			// Progress counts from 1 so that the last row reports the list size sent as max.
			int i = 1;
			for (ContentValues cv : rows)
			{
				db.execInsertUpdateSql(table, cv);
				Conn.sendProgress(i++);
			}
			return;
		}
		List beans = new ArrayList();
		for (ContentValues cv : rows)
			beans.add(dao.initWithContentValues(cv));
		// insertAll is called through each concrete DAO type; the final else can only be
		// WalkItemDAO because dao is not null here.
		if (dao instanceof ContentDAO)
			((ContentDAO)dao).insertAll(beans);
		else if (dao instanceof ContentToContentDAO)
			((ContentToContentDAO)dao).insertAll(beans);
		else if (dao instanceof MetadataDAO)
			((MetadataDAO)dao).insertAll(beans);
		else if (dao instanceof ProjectParamDAO)
			((ProjectParamDAO)dao).insertAll(beans);
		else if (dao instanceof RSSFeedDAO)
			((RSSFeedDAO)dao).insertAll(beans);
		else
			((WalkItemDAO)dao).insertAll(beans);
	}
}
