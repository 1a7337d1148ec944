/*
 * Static helpers shared by the app. They cover string checks and building strings, cursor rows to
 * ContentValues, SQL text for the log, stream-to-string reading, file and asset copying, date
 * formatting, language names and HTML-to-text.
 */
package hu.jalmetra.EContentViewer.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.text.Html;
import android.util.Log;

public class Toolkit {
	private static final String TAG = "Toolkit";

	/** Asset folders that stay in the apk: the database, its scripts, packages and fonts. */
	private static final String[] NOT_COPIED = { "db", "sql", "preinstall", "fonts", "images", "webkit" };

	public static boolean isNullOrEmpty(String s) {
		// Whitespace-only strings are not empty here.
		return s == null || s.length() == 0;
	}

	/** The cursor's current row as ContentValues, each column with its stored type. */
	public static ContentValues convertToContentValues(Cursor cursor) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			String name = cursor.getColumnName(i);
			// Keeps each column's stored SQLite type, so integers stay numbers and NULL stays null
			// rather than becoming strings.
			switch (cursor.getType(i)) {
			case Cursor.FIELD_TYPE_NULL:
				cv.putNull(name);
				break;
			case Cursor.FIELD_TYPE_INTEGER:
				cv.put(name, cursor.getLong(i));
				break;
			case Cursor.FIELD_TYPE_FLOAT:
				cv.put(name, cursor.getDouble(i));
				break;
			case Cursor.FIELD_TYPE_BLOB:
				cv.put(name, cursor.getBlob(i));
				break;
			default:
				cv.put(name, cursor.getString(i));
			}
		}
		return cv;
	}

	/** The SQL with each ? replaced by its quoted parameter, for the log. */
	public static String getSqlForLogging(String sql, List<String> params) {
		// Without parameters the SQL is returned as it is.
		if (sql == null || params == null)
			return sql;
		StringBuilder sb = new StringBuilder();
		int p = 0;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			// Placeholders are filled in order; question marks past the end of the list stay as
			// "?", for example "a=? and b=?" with one parameter x gives "a='x' and b=?".
			if (c == '?' && p < params.size())
				sb.append('\'').append(params.get(p++)).append('\'');
			else
				sb.append(c);
		}
		return sb.toString();
	}

	public static String repeatString(String s, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(s);
		return sb.toString();
	}

	public static String toString(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = is.read(buffer)) != -1)
			bos.write(buffer, 0, len);
		// The whole stream is read to its end and decoded as UTF-8 at once; the caller closes the
		// stream.
		return bos.toString("UTF-8");
	}

	/** Puts every entry of from into into. */
	public static <K, V> void combine(Map<K, V> from, Map<K, V> into) {
		into.putAll(from);
	}

	public static boolean copy(File src, File dst) {
		try {
			InputStream in = new FileInputStream(src);
			try {
				// Delegates to the private stream overload and closes the source stream even when
				// the write fails.
				return copy(in, dst);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "copy failed: " + src, e);
			return false;
		}
	}

	private static boolean copy(InputStream in, File dst) throws IOException {
		File parent = dst.getParentFile();
		// Creates missing parent folders so a destination in a new directory can be written.
		if (parent != null)
			parent.mkdirs();
		OutputStream out = new FileOutputStream(dst);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
		} finally {
			out.close();
		}
		// Always true once reached; failures surface as IOException, which the public copy turns
		// into false.
		return true;
	}

	/** Copies the web assets (index.html, the map pages, scripts, styles, images) to destDir. */
	public static void copyAssets(Context context, String destDir) {
		AssetManager am = context.getAssets();
		try {
			for (String name : am.list("")) {
				boolean skip = false;
				// Only exact top-level names are skipped; a nested folder named like an entry of
				// the list is still copied.
				for (String n : NOT_COPIED)
					skip |= n.equals(name);
				if (!skip)
					copyAsset(am, name, new File(destDir, name));
			}
		} catch (IOException e) {
			Log.e(TAG, "copyAssets failed", e);
		}
	}

	private static void copyAsset(AssetManager am, String path, File dst) throws IOException {
		String[] children = am.list(path);
		// An asset path with children is handled as a folder and walked recursively; one with no
		// children is opened as a file.
		if (children != null && children.length > 0) {
			for (String child : children)
				copyAsset(am, path + "/" + child, new File(dst, child));
			return;
		}
		InputStream in = am.open(path);
		try {
			copy(in, dst);
		} finally {
			in.close();
		}
	}

	/** millis formatted by pattern; without a pattern, as the tourism API's "since" parameter. */
	public static String dateStringFromLong(long millis, String pattern) {
		if (pattern == null)
			pattern = "yyyy-MM-dd%20HH:mm";
		// The device's default locale is used for formatting.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/** The language's own name for a language code, e.g. "hu" -> "magyar". */
	public static String convertLangCodeToString(Context context, CharSequence code) {
		// A language code unknown to the platform yields an empty display name and falls back to
		// the code itself.
		Locale locale = new Locale(code.toString());
		String name = locale.getDisplayLanguage(locale);
		if (isNullOrEmpty(name))
			return code.toString();
		// Only the first character is upper-cased, using the language's own case rules.
		return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
	}

	/** The text of an HTML fragment, for a TextView. */
	public static String CleanHTML(String html) {
		if (html == null)
			return "";
		// Whitespace left at either end by the conversion is trimmed off.
		return Html.fromHtml(html).toString().trim();
	}
}
