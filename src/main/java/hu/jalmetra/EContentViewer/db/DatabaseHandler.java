/*
 * Manages the app's SQLite database file on top of SQLiteOpenHelper. The first construction for a
 * missing file copies a seed database from assets, either a plain .jet file or the first entry of
 * a zip, chosen by mUsePreinstalledData. getWritableDatabase then lets the helper's onCreate or
 * onUpgrade run, and onUpgrade may apply versioned migration scripts found under the "sql" asset
 * folder. getInstance keeps one shared handler and rebuilds it when another mode is asked for;
 * mode 2 works on a separate ".bak" file, which updateDbFile later copies over the main file when
 * the two schema versions differ. Inserts, updates, execSQL and rawQuery count calls made inside
 * an open transaction, and executeBatchSql runs script text as separate statements in one
 * transaction.
 */
package hu.jalmetra.EContentViewer.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.Util.Toolkit;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The helper's callbacks run from the getWritableDatabase call in the constructor. Afterwards the
 * db field is closed, reopened and swapped by close, open, read and readWrite, so getDb or
 * beginTransaction should be used wherever the connection may have been closed.
 */
public class DatabaseHandler extends SQLiteOpenHelper
{
	private static final String TAG = "DatabaseHandler";

	/**
	 * Kept as the SQLite user_version: passed to the helper so that version 0 triggers onCreate
	 * and a lower version triggers onUpgrade, compared in isRecentVersion, and written by
	 * migrateDatabase when every script succeeds.
	 */
	public static final int DATABASE_VERSION = 11;

	public static final String DATABASE_NAME = "Database.db";
	
	/**
	 * Static, so it must be set before the construction that copies a seed file. False selects
	 * db/Database.jet and true selects db/Database.zip; in mode 1 only the zipped copy leaves the
	 * data marked up to date.
	 */
	private static boolean mUsePreinstalledData;

	/**
	 * Number of counted operations after which an open transaction is committed and a fresh one
	 * begun. With 5000, a run of 12,000 inserts in one transaction commits after the 5,000th and
	 * the 10,000th, and the last 2,000 commit when the caller marks the transaction successful and
	 * ends it.
	 */
	public static final int TRAN_LIMIT = 5000;
	
	/**
	 * Shared by execInsertUpdateSql, execSQL, rawQuery and update. It returns to 0 on reaching
	 * TRAN_LIMIT, and update also clears it when called outside a transaction, so a count can
	 * carry over from one transaction into the next.
	 */
	private int mTranCount;
	
	/**
	 * Absolute path of the file opened by the most recently constructed handler. Being static, a
	 * new handler for the other mode overwrites it, and copyDb, read and readWrite all open
	 * whatever it currently names.
	 */
	private static String path;
	/**
	 * Database.db, or Database.db.bak in mode 2; the seed copy and open() use it for this
	 * instance.
	 */
	private String mDBName;
	
	/**
	 * Chunk size in bytes for every file and zip copy in this class.
	 */
	int BUFFER = 8096;

	/**
	 * Reported by isValid. Both flags start true in the constructor; onCreate clears both, and
	 * setValid and setUpToDate let callers change them.
	 */
	private boolean mValidStructure;
	/**
	 * In mode 1 a fresh copy sets it to whether the zipped preinstalled data was used;
	 * updateDbFile returns the shared handler's value.
	 */
	private boolean mValidData;
	/**
	 * The single handler returned by getInstance; updateDbFile reaches its connection and data
	 * flag through this field, so it must have been created first.
	 */
	private static DatabaseHandler databaseHandler = null;

	/**
	 * Static, so the most recent constructor's context serves every instance for assets and
	 * database paths; getInstance always passes the application context.
	 */
	protected static Context mContext;

	/**
	 * 1 for the main file, 2 for the .bak file; getInstance compares it to decide whether the
	 * shared handler must be rebuilt. The initializer is overwritten by the constructor.
	 */
	protected int mMode = Context.MODE_PRIVATE;
	/**
	 * Set from getWritableDatabase in the constructor and later replaced by read or readWrite
	 * whenever the file has to be reopened.
	 */
	protected SQLiteDatabase db;

	/**
	 * Any context and mode are accepted; mode 2 selects the .bak file and any other value the main
	 * file. A missing file is first filled from assets, then the helper opens it so its callbacks
	 * can run. Whatever the copy or the open throws is passed on.
	 */
	public DatabaseHandler(Context context, int mode) throws Exception
	{
		// A 2-es mód a tartalék (.bak) adatbázisfájlt használja.
		super(
			context, 
			DATABASE_NAME + (mode == 2 ? ".bak" : ""), 
			null, 
			DATABASE_VERSION
		);
		
		Log.d(TAG, "DatabaseHandler " + context + " mode: " + mode);
		
		mContext = context;
		mMode = mode;
		mTranCount = 0;

		boolean needToCreateDb;
		
		File file;
		
		mValidStructure = true;
		mValidData = true;
		
		// Must match the name given to super, so the seed copy lands in the same file the helper
		// then opens. The static path is overwritten by every instance.
		mDBName = DATABASE_NAME + (mode == 2 ? ".bak" : "");
		path = context.getDatabasePath(mDBName).getAbsolutePath();

		file = new File(path);
		
		// Only a missing file is seeded; an existing file, even an outdated one, is opened as it
		// is and left to the helper's version check.
		needToCreateDb = !file.exists();
		
		Log.d(TAG, "needToCreate: " + needToCreateDb);
		try
		{
			if(needToCreateDb)
			{
				// Returns 1 for the zipped seed and 2 for the .jet seed, or throws; the value
				// decides the data flag below.
				int result = copyDbFromAssets();
				
				Log.d(TAG, "result: " + result);
				// In mode 2 the data flag is cleared only for a result of 0 and otherwise stays
				// true; the else branch just keeps the structure flag set.
				if(result == 0 || mMode == 2)
				{
					if(result == 0)
					{
						mValidData = false;
					}
				}
				else
				{
					mValidStructure = true;
				}

				if(mMode != 2)
				{
					// In mode 1 a fresh copy counts as current data only for the zipped seed:
					// result 1 gives true, result 2 (the .jet seed) gives false.
					mValidData = (result == 1);
				}
			}

			// Opening here lets the helper compare user_version with DATABASE_VERSION: version 0
			// calls onCreate, which clears both flags, and a lower version calls onUpgrade.
			db = getWritableDatabase();
		}
		catch(Exception exception)
		{
			// A file created by this constructor is deleted on failure, so the next attempt finds
			// it missing and copies the seed again; a file that existed before is kept.
			if(needToCreateDb && file.exists() == true)
			{
				file.delete();
			}
			throw exception;
		}
	}

	/**
	 * True unless onCreate ran during the open or setValid(false) was called.
	 */
	public boolean isValid()
	{
		Log.d(TAG, "isValid");
		return mValidStructure;
	}

	/**
	 * False after a .jet seed in mode 1, after onCreate, or after setUpToDate(false).
	 */
	public boolean isUpToDate()
	{
		Log.d(TAG, "isUpToDate " + mValidData);
		return mValidData;
	}

	/**
	 * Affects only later constructions that find their file missing.
	 */
	public static void setUsePreinstalledData(boolean usePreinstalledData)
	{
		Log.d(TAG, "setUsePreinstalledData: " + usePreinstalledData);
		mUsePreinstalledData = usePreinstalledData;
	}

	/**
	 * Reads user_version through getDb, which reopens a closed connection; any exception counts as
	 * not recent. Example: a file at version 10 against DATABASE_VERSION 11 gives false.
	 */
	public Boolean isRecentVersion()
	{
		Boolean validStatus = false;

		Log.d(TAG, "isRecentVersion");
		try
		{
			int userVersion = getDb().getVersion();

			if(userVersion == DATABASE_VERSION)
			{
				validStatus = true;
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();

			validStatus = false;
		}

		return validStatus;
	}

	/**
	 * Creates the shared handler from the application context on first use. Asking for the other
	 * mode ends any open transaction, closes the current handler and builds a new one; if that
	 * construction throws, the field still refers to the old handler.
	 */
	public static DatabaseHandler getInstance(Context context, int mode) throws Exception
	{
		if (databaseHandler == null)
		{
			databaseHandler = new DatabaseHandler(context.getApplicationContext(), mode);
		}
		else if(databaseHandler.mMode != mode)
		{
			// close() skips a connection that is inside a transaction, so the transaction is ended
			// first; unless the caller already marked it successful, its uncommitted work is
			// rolled back.
			if(databaseHandler.getDb().inTransaction())
			{
				databaseHandler.endTransaction();
			}
			databaseHandler.close();
			
			databaseHandler = new DatabaseHandler(context.getApplicationContext(), mode);
		}
		return databaseHandler;
	}

	/**
	 * Mode 1, the main Database.db file.
	 */
	public static DatabaseHandler getInstance(Context context) throws Exception
	{
		return getInstance(context, 1);
	}
	
	/**
	 * Adatbázis séma összehasonlítása.
	 * 
	 * @param context
	 * 				Context.
	 * @return
	 * 		True, ha a két adatbázis sémaverziója eltér, ellenkező esetben (vagy hiba esetén) false.
	 */
	public static Boolean isSchemaChanged(Context context)
	{
		SQLiteDatabase backupDatabase;
		SQLiteDatabase targetDatabase;		
		
		// Kept null until opened, so the finally block closes only what was actually opened.
		backupDatabase = null;
		targetDatabase = null;

		try
		{
			int backupDatabaseVersion;
			int targetDatabaseVersion;
			
			// Both files are opened read-only and apart from the shared handler; a missing .bak or
			// main file makes openDatabase throw, which yields false.
			backupDatabase = SQLiteDatabase.openDatabase(
				context.getDatabasePath(DATABASE_NAME + '.' + "bak").getPath(), null, SQLiteDatabase.OPEN_READONLY);
			targetDatabase = SQLiteDatabase.openDatabase(
				context.getDatabasePath(DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);

			// Olvassuk le a tartalék adatbázis sémaverzióját.			
			Cursor cursor = backupDatabase.rawQuery("PRAGMA schema_version", null);
			if(cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				backupDatabaseVersion = cursor.getInt(cursor.getColumnIndex("schema_version"));
			}
			else
			{
				backupDatabaseVersion = -1;
			}
			cursor.close();
			
			// Olvassuk le a cél adatbázis sémaverzióját.			
			cursor = targetDatabase.rawQuery("PRAGMA schema_version", null);
			if(cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				targetDatabaseVersion = cursor.getInt(cursor.getColumnIndex("schema_version"));
			}
			else
			{
				targetDatabaseVersion = -1;
			}
			cursor.close();
			
			// True only when the counters differ, for example 14 in the .bak and 12 in the main
			// file; equal counters, including both -1, give false.
			return !(backupDatabaseVersion == targetDatabaseVersion);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(backupDatabase != null && backupDatabase.isOpen() == true)
			{
				backupDatabase.close();
			}
			
			if(targetDatabase != null && targetDatabase.isOpen() == true)
			{
				targetDatabase.close();
			}
		}
	}

	/**
	 * Adatbázisfájl cseréje.
	 * 
	 * @param context
	 * 				Context.
	 * @return
	 * 		Az adatok érvényessége, ha sikerült a művelet, ellenkező esetben false.
	 */
	public static Boolean updateDbFile(Context context)
	{
		// Closes the shared handler's connection, then either copies the .bak over the main file
		// when the schemas differ, or deletes the .bak and keeps the main file when they match.
		// Returns false if the copy fails or anything throws, including a missing shared handler;
		// otherwise returns the shared handler's data flag.
		Log.d(TAG, " >>> updateDbFile called.");
		try
		{
			File backupFile = context.getDatabasePath(DATABASE_NAME + '.' + "bak");
			File targetFile = context.getDatabasePath(DATABASE_NAME);
			
			// Closed before the files are compared and overwritten; later users must reopen it
			// through getDb or open.
			databaseHandler.db.close();
						
			if(isSchemaChanged(context))
			{
				// The .bak is deleted only after a successful copy, so on failure it remains on
				// disk.
				if(Toolkit.copy(backupFile, targetFile))
				{
					backupFile.delete();
				}
				else
				{
					return false;
				}
			}
			else
			{
				if(backupFile.exists())
				{
					backupFile.delete();
				}
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "Error occured in updateDbFile method.");
			e.printStackTrace();
			return false;
		}
		return databaseHandler.mValidData;
	}

	/**
	 * Moves a Database.db that sits directly in the app's data directory into the standard
	 * databases directory, creating that directory first, but only when no file is there yet; the
	 * source is deleted after a successful copy. Returns true only when that move happened; errors
	 * are logged and give false.
	 */
	public static boolean correctDbFile(Context context)
	{
		try
		{
			File sourceFile = new File(String.format("%s/%s", context.getApplicationInfo().dataDir, DATABASE_NAME));
			File destFile = context.getDatabasePath(DATABASE_NAME);
			
			if(sourceFile.exists() && !destFile.exists())
			{
				Log.d(TAG, ">>> correctDbFile called.");
				destFile.getParentFile().mkdirs();
				if(Toolkit.copy(sourceFile, destFile))
				{
					sourceFile.delete();
					return true;
				}
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "Error occured in correctDbFile method.");
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Reopens a closed connection first, since beginning a transaction on a closed SQLiteDatabase
	 * throws.
	 */
	public void beginTransaction()
	{
		if(this.db.isOpen() == false)
		{
			this.open();
		}
		this.db.beginTransaction();
	}

	/**
	 * Overrides the helper's close without calling it and closes db only when no transaction is
	 * open; during a transaction it does nothing, so the transaction can still be ended.
	 */
	@Override
	public void close()
	{
		if(this.db != null && this.db.isOpen() == true && !this.db.inTransaction())
		{
			this.db.close();
		}
	}
	
	/**
	 * Writes the first entry of db/Database.zip into this instance's database file and returns 1,
	 * or 0 when the archive has no entry. The target is opened for writing before the archive is
	 * read, so it is created or truncated either way.
	 */
	private int copyFromZip() throws IOException
	{
		int result = 0;

		AssetManager assetManager = mContext.getAssets();

		File targetFile = mContext.getDatabasePath(mDBName);
		targetFile.getParentFile().mkdirs();

		FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, BUFFER);
		
		InputStream inputStream = assetManager.open("db/Database.zip");
		ZipInputStream zis = new ZipInputStream(inputStream);
		
		ZipEntry zipEntry = zis.getNextEntry();

		String s;
		byte[] buffer;
		
		int n;

		if(zipEntry != null)
		{
			Log.d(TAG, "zipped DB file found...");

			s = targetFile.getPath();
			Log.d(TAG, "copy to path: " + s);

			buffer = new byte[BUFFER];
			while((n = zis.read(buffer, 0, BUFFER)) != -1)
			{
				bufferedOutputStream.write(buffer, 0, n);
			}

			bufferedOutputStream.flush();
			bufferedOutputStream.close();

			zis.closeEntry();
			result = 1;
			Log.d(TAG, "Copying DB from assets (ZIP) Done");
		}
		
		return result;
	}

	/**
	 * Copies an asset into this instance's database file: type 1 unpacks the first zip entry,
	 * while any other type, or a zip without an entry, falls through to copying from the plain
	 * asset stream. The target is truncated before anything is read.
	 */
	private void copyFrom(String path, int type) throws IOException
	{
		Log.d(TAG, "copyFrom: " + path + " " + type);
		
		AssetManager assetManager = mContext.getAssets();

		File targetFile = mContext.getDatabasePath(mDBName);
		targetFile.getParentFile().mkdirs();

		FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, BUFFER);
		
		InputStream is = assetManager.open(path);
		ZipInputStream zis = null;
		ZipEntry zipEntry = null;
		
		if(type == 1)
		{
			zis = new ZipInputStream(is);
			zipEntry = zis.getNextEntry();
		}

		byte[] buffer;
		int n;
		
		buffer = new byte[BUFFER];
		if(type == 1 && zipEntry != null)
		{
			while((n = zis.read(buffer, 0, BUFFER)) != -1)
			{
				bufferedOutputStream.write(buffer, 0, n);
			}
		}
		else
		{
			// Reset so the closing log reports the plain copy and closeEntry is skipped.
			type = 2;
			
			while((n = is.read(buffer, 0, BUFFER)) != -1)
			{
				bufferedOutputStream.write(buffer, 0, n);
			}
		}
		bufferedOutputStream.flush();
		bufferedOutputStream.close();
		if(type == 1 && zis != null)
		{
			zis.closeEntry();
		}
		
		Log.d(TAG, String.format("Copying DB from assets (%s) Done", type == 1 ? "ZIP" : "JET"));
	}
	
	/**
	 * Returns 2 after copying db/Database.jet and 1 after unpacking db/Database.zip. An
	 * IOException is logged and rethrown, letting the constructor remove the partly written file.
	 */
	private int copyDbFromAssets() throws IOException
	{
		int result = 0;
		
		Log.d(TAG, "copyDbFromAssets");
		try
		{
			Log.d(TAG, "Copying DB from assets");
			result = 2;
			if(!mUsePreinstalledData)
			{
				copyFrom("db/Database.jet", 2);
			}
			else
			{
				copyFrom("db/Database.zip", 1);
				result = 1;
			}
		}
		catch(IOException ioe)
		{
			Log.d(TAG, "Copying zipped DB from assets failed.");
			throw ioe;
		}
		return result;
	}

	/**
	 * Copies the file named by the static path, the last constructed handler's file, into the
	 * given folder as Database.db, creating the folder if needed. A missing source only logs, and
	 * any error is logged and swallowed, so the caller gets no failure signal.
	 */
	public void copyDb(String path)
	{
		Log.d(TAG, "copyDb: " + path);
		try
		{
			FileInputStream fis;
			OutputStream os;
			
			int c;
			byte[] buff;
			File oldDB;
			Log.d(TAG, String.format("Path:%s", path));

			// Path to the current DB
			oldDB = new File(DatabaseHandler.path);

			if(oldDB.exists())
			{
				fis = new FileInputStream(oldDB);

				File f = new File(path);
				if(f.exists() == false)
				{
					f.mkdirs();
				}

				// Target file in the given folder
				os = new FileOutputStream(Path.combine(path, DATABASE_NAME));
				buff = new byte[BUFFER];
				
				while ((c = fis.read(buff)) != -1)
				{
					os.write(buff, 0, c);
				}
				Log.d(TAG, "DB Copy Done");

				os.flush();
				os.close();
				fis.close();
			}
			else
			{
				Log.d(TAG, "file doesn't exist");
			}
		}
		catch (Exception e)
		{
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}
	}

	public void endTransaction()
	{
		this.db.endTransaction();
	}

	/**
	 * Inserts with CONFLICT_REPLACE, so a row that collides on a unique or primary key is deleted
	 * and the new one written. Returns the new row id narrowed to int, or -1 for null values or a
	 * failed insert.
	 */
	public int execInsertUpdateSql(String table, ContentValues contentValues)
	{
		Long result = Long.valueOf(-1);

		if(contentValues != null)
		{
			result = this.getDb().insertWithOnConflict(table, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
			if (this.getDb().inTransaction() == true)
			{
				mTranCount++;
				// Inside a transaction every TRAN_LIMIT-th call commits the work so far and opens
				// a new transaction, bounding each transaction's size; the caller's later
				// setTransactionSuccessful and endTransaction then act on the replacement.
				if (mTranCount == TRAN_LIMIT)
				{
					setTransactionSuccessful();
					endTransaction();
					mTranCount = 0;
					beginTransaction();
				}
			}
		}
		return result.intValue();
	}

	/**
	 * Runs one statement with the same TRAN_LIMIT counting as execInsertUpdateSql.
	 */
	public void execSQL(String SQL)
	{
		this.getDb().execSQL(SQL);

		if ( this.getDb().inTransaction() == true )
		{
			mTranCount++;
			if (mTranCount==TRAN_LIMIT)
			{
				setTransactionSuccessful();
				endTransaction();
				mTranCount=0;
				beginTransaction();
			}
		}
	}

	/**
	 * Fills each '?' with the next parameter as an escaped SQL string literal, then runs the
	 * result as a batch. Example: "UPDATE t SET a=? WHERE b=?" with {"x?", "O'K"} gives "UPDATE t
	 * SET a='x?' WHERE b='O''K'".
	 */
	public void executeBatchRawQuery(String sql, String[] params) throws SQLException
	{
		String s = sql;
		
		if(params != null)
		{
			int from = 0;
			for (String p : params)
			{
				// The search resumes after the last inserted literal, so a '?' inside a parameter
				// value is not replaced; once no '?' remains, further parameters are ignored, and
				// with too few parameters the extra '?' stay in the SQL.
				int i = s.indexOf('?', from);
				if (i < 0)
				{
					break;
				}
				String literal = DatabaseUtils.sqlEscapeString(p);
				s = s.substring(0, i) + literal + s.substring(i + 1);
				from = i + literal.length();
			}
		}
		// Uses the db field directly rather than getDb, so a closed connection is not reopened
		// here.
		executeBatchSql(s, this.db);
	}

	/**
	 * Runs on the current connection, reopened through getDb if closed.
	 */
	public void executeBatchSql(String sqlString) throws SQLException
	{
		this.executeBatchSql(sqlString, this.getDb());
	}

	/**
	 * Strips comments, splits the text into statements and runs them all in one transaction on the
	 * given database. A failing statement is logged and rethrown, and because
	 * setTransactionSuccessful was not reached, the endTransaction in finally rolls this level
	 * back. migrateDatabase, createDatabase and fillDatabase wrap it in their own transaction,
	 * making this one nested.
	 */
	public void executeBatchSql(String sqlString, SQLiteDatabase db) throws SQLException
	{
		String s = sqlString;
		
		String[] sqlStatements;
		Pattern sqlPattern;
		Matcher matcher;
		
		Pattern p;

		sqlPattern = Pattern.compile("(?:/\\*[^;]*?\\*/)|(?:--[^;]*?$)", Pattern.MULTILINE|Pattern.DOTALL);
		matcher = sqlPattern.matcher(s);
		s = matcher.replaceAll("");
		
		// Splits at a ';' only when an even number of single quotes follows it, that is, outside a
		// quoted string. Example: "INSERT INTO t VALUES('a;b'); DELETE FROM t" splits only at the
		// second ';', since one quote follows the first.
		p = Pattern.compile(";(?=([^']*'[^']*')*[^']*$)");
		sqlStatements = p.split(s);

		db.beginTransaction();
		try
		{
			for (String statement : sqlStatements)
			{
				s = statement.trim();
				// The batch already runs in one transaction, so script-level BEGIN TRANSACTION and
				// COMMIT TRANSACTION are dropped, along with pieces that are blank after trimming.
				// The test is a substring match on the upper-cased text, so any statement
				// containing either phrase is skipped.
				if (!s.toUpperCase(Locale.US).contains("BEGIN TRANSACTION")
					&& !s.toUpperCase(Locale.US).contains("COMMIT TRANSACTION")
					&& !s.equalsIgnoreCase("")
				)
				{
					Log.d(TAG, String.format("SQL statement: %s", s));
					db.execSQL(s);
				}
			}
			db.setTransactionSuccessful();
		}
		catch(Exception exception)
		{
			Log.e(TAG, "error in execBatchSql method");
			exception.printStackTrace();
			throw exception;
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Reopens through open() when the connection has been closed, for example after updateDbFile
	 * or close().
	 */
	public SQLiteDatabase getDb()
	{
		if(this.db.isOpen() == false)
		{
			this.open();
		}
		return this.db;
	}

	/**
	 * Reads user_version from the db field as it is, without reopening.
	 */
	protected int getVersion()
	{
		Log.d(TAG, "getVersion");
		return this.db.getVersion();
	}

	/**
	 * Runs each matching migration script in ascending version order, each inside its own
	 * transaction with executeBatchSql nested in it. A failed script is counted and logged while
	 * the rest still run; user_version is written only when none failed. An IOException while
	 * listing or reading assets stops the run and is only printed.
	 */
	public void migrateDatabase(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		Log.d(TAG, "Migrating database...");

		AssetManager assetManager;

		TreeMap<Integer, String> migrationFiles;

		int failedFileCount;

		assetManager = mContext.getAssets();

		try
		{
			// Keeps versions greater than oldVersion and not greater than newVersion; the TreeMap
			// keys keep them sorted. Example: upgrading from 9 to 11 picks the scripts numbered 10
			// and 11.
			migrationFiles = processMigrationFiles(assetManager, "sql", oldVersion, newVersion);

			failedFileCount = 0;

			for(Map.Entry<Integer, String> migrationFile : migrationFiles.entrySet())
			{
				Log.d(TAG, String.format("Migration file processing: %s", migrationFile.getValue()));

				InputStream inputStream = assetManager.open(migrationFile.getValue());
				String migrationSql = Toolkit.toString(inputStream);
				try
				{
					// Each script gets its own transaction level, opened here and ended in finally
					// whether or not the script failed.
					database.beginTransaction();
					this.executeBatchSql(migrationSql, database);
					database.setTransactionSuccessful();
					Log.d(TAG, String.format("Migration file processed: %s", migrationFile.getValue()));
				}
				catch (Exception e)
				{
					Log.e(TAG, "Migration error.");
					failedFileCount++;
					e.printStackTrace();
				}
				finally
				{
					database.endTransaction();
				}
			}

			// DATABASE_VERSION is written rather than newVersion; coming from the helper both are
			// the same value.
			if (failedFileCount == 0)
			{
				database.setVersion(DATABASE_VERSION);
				Log.d(TAG, String.format("Migration SUCCEEDED."));
			}
			else
			{
				Log.d(TAG, String.format("Migration NOT SUCCEEDED."));
			}
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
	}

	/**
	 * Called by the helper when the opened file has user_version 0, for example a seed without a
	 * version. It creates nothing and only marks structure and data as invalid.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Log.d(TAG, "DatabaseHandler onCreate");
		mValidStructure = false;
		mValidData = false;
	}

	/**
	 * Runs every create script under "sql" in version order, each in its own transaction, and
	 * returns true only when all succeeded, including when none were found. Only SQLExceptions are
	 * counted; an IOException ends the run with false, and other exceptions propagate.
	 */
	private boolean createDatabase(SQLiteDatabase database)
	{
		Log.d(TAG, String.format("Creating database..."));

		AssetManager assetManager;

		TreeMap<Integer, String> createFiles;

		int failedFileCount;

		assetManager = mContext.getAssets();

		try
		{
			createFiles = processCreateFiles(assetManager, "sql");

			failedFileCount = 0;

			for(Map.Entry<Integer, String> createFile : createFiles.entrySet())
			{
				InputStream inputStream = assetManager.open(createFile.getValue());
				String createSql = Toolkit.toString(inputStream);
				try
				{
					database.beginTransaction();
					this.executeBatchSql(createSql, database);
					database.setTransactionSuccessful();
					Log.d(TAG, String.format("Database create file processed: %s", createFile.getValue()));
				}
				catch (SQLException sqlException)
				{
					Log.e(TAG, "Database create error.");
					failedFileCount++;
					sqlException.printStackTrace();
				}
				finally
				{
					database.endTransaction();
				}
			}

			if (failedFileCount == 0)
			{
				Log.d(TAG, String.format("Create database SUCCEEDED."));
				return true;
			}
			else
			{
				Log.d(TAG, String.format("Create database NOT SUCCEEDED."));
			}
		}
		catch (IOException ioException)
		{
			ioException.printStackTrace();
		}
		return false;
	}

	/**
	 * Same flow as createDatabase for data scripts, except that finding no data script returns
	 * false.
	 */
	private boolean fillDatabase(SQLiteDatabase database)
	{
		Log.d(TAG, String.format("Filling up database..."));

		AssetManager assetManager;

		TreeMap<Integer, String> dataFiles;

		int failedFileCount;

		assetManager = mContext.getAssets();

		try
		{
			dataFiles = processDataFiles(assetManager, "sql");

			if(dataFiles.size() != 0)
			{

				failedFileCount = 0;

				for(Map.Entry<Integer, String> dataFile : dataFiles.entrySet())
				{
					InputStream inputStream = assetManager.open(dataFile.getValue());
					String dataSql = Toolkit.toString(inputStream);
					try
					{
						database.beginTransaction();
						this.executeBatchSql(dataSql, database);
						database.setTransactionSuccessful();
						Log.d(TAG, String.format("Database data file processed: %s", dataFile.getValue()));
					}
					catch (SQLException sqlException)
					{
						Log.e(TAG, "Database fill error.");
						failedFileCount++;
						sqlException.printStackTrace();
					}
					finally
					{
						database.endTransaction();
					}

				}

				if (failedFileCount == 0)
				{
					Log.d(TAG, String.format("Filling database SUCCEEDED."));
					return true;
				}
				else
				{
					Log.d(TAG, String.format("Filling database NOT SUCCEEDED."));
				}
			}
			else
			{
				return false;
			}
		}
		catch (IOException ioException)
		{
			ioException.printStackTrace();
		}
		return false;
	}

	/**
	 * Migrates only when ApplicationContext.getFWVersion() is "1" or "2", ignoring case; any other
	 * value leaves the upgrade to do nothing here. The helper runs this inside its own transaction
	 * and records newVersion afterwards.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.d(TAG, String.format(">>> onUpgrade old:%s new:%s", oldVersion, newVersion));
		if(ApplicationContext.getFWVersion().equalsIgnoreCase("1") || ApplicationContext.getFWVersion().equalsIgnoreCase("2"))
		{
			this.migrateDatabase(db, oldVersion, newVersion);
		}
	}

	/**
	 * Fills the static path if it is empty, then routes a read-only connection through read() and
	 * everything else, no connection or a writable one, through readWrite(); returns this for
	 * chaining.
	 */
	public DatabaseHandler open() throws SQLException
	{
		if(Toolkit.isNullOrEmpty(DatabaseHandler.path) == true)
		{
			DatabaseHandler.path = mContext.getDatabasePath(mDBName).getAbsolutePath();
		}

		if(this.db == null)
		{
			this.readWrite();
		}
		// A 'db' tagváltozó megvan, azonban olvasási módba van nyitva az adatbázis
		else if(this.db.isReadOnly() == true)
		{
			this.read();
		}
		// A 'db' tagváltozó megvan, és írási/olvasási módban van megnyitva az adatbázis
		else
		{
			this.readWrite();
		}
		return this;
	}

	/**
	 * Walks the asset tree recursively from path. A leaf whose full path ends in .sql and contains
	 * "migrate", directory names included, is keyed by its version, and each child's map is merged
	 * into this one through Toolkit.combine. The currentFWVersion parameter receives the old
	 * database version.
	 */
	private TreeMap<Integer, String> processMigrationFiles(AssetManager assetManager, String path, int currentFWVersion, int softwareDatabaseVersion) throws IOException
	{
		Log.d(TAG, "processMigrationFiles");

		TreeMap<Integer, String> treeMap;

		String[] dirs;

		int databaseVersion;

		treeMap = new TreeMap<Integer, String>();

		// Vegyük számba az adott asset útvonal elemeit.
		dirs = assetManager.list(path);

		// Ha az elemnek nincs gyermeke (fájl), akkor csak a .sql kiterjesztésű migrációs szkripteket tartjuk meg.
		if((dirs == null || dirs.length == 0) && path.endsWith(".sql") && path.contains("migrate"))
		{
			// The version is every digit of the whole asset path joined together, so
			// "sql/migrate_11.sql" gives 11 but "sql/v2/migrate_11.sql" gives 211; a matching path
			// with no digit makes parseInt throw NumberFormatException.
			Log.d(TAG, String.format("Migration file found: %s", path));

			// Jelenlegi, új scriptfájl verziójának kiszedése a szöveges nevéből, számjeggyé alakítása.
			databaseVersion = Integer.parseInt(path.replaceAll("[^0-9]", ""));

			// Csak a régi verziónál nagyobb, de az új verziónál nem nagyobb szkriptek kerülnek a feldolgozási listába.
			if(databaseVersion <= softwareDatabaseVersion && databaseVersion > currentFWVersion)
			{
				// Amennyiben a jelenlegi verziószám nem szerepel korábban regisztrált verzióként a frissítési listában, úgy vegyük föl
				// azt.
				if (treeMap.containsKey(databaseVersion) == false)
				{
					Log.d(TAG, String.format("Migration file added: %s", path, databaseVersion));
					treeMap.put(databaseVersion, path);
				}
			}
			else
			{
				// A script outside the window is left out, for example migrate_9 when upgrading
				// from 9.
				Log.d(TAG, String.format("Migration file skipped: %s", path));
			}
		}
		// Könyvtár elemein megyünk végig rekurzívan.
		for(String dir : dirs)
		{
			// Az aktuális elem eredményét összevonjuk az eredményhalmazzal.
			Toolkit.combine(
				processMigrationFiles(assetManager, Path.combine(path, dir), currentFWVersion, softwareDatabaseVersion),
				treeMap
			);
		}
		return treeMap;
	}

	/**
	 * Same recursive walk and digit-based key for leaves ending in .sql whose path contains
	 * "create", with no version window.
	 */
	private TreeMap<Integer, String> processCreateFiles(AssetManager assetManager, String path) throws IOException
	{
		Log.d(TAG, "processCreateFiles");

		TreeMap<Integer, String> treeMap;

		String[] dirs;

		int databaseVersion;

		treeMap = new TreeMap<Integer, String>();

		// Vegyük számba az adott asset útvonal elemeit.
		dirs = assetManager.list(path);

		// Ha az elemnek nincs gyermeke (fájl), akkor csak a .sql kiterjesztésű létrehozó szkripteket tartjuk meg.
		if((dirs == null || dirs.length == 0) && path.endsWith(".sql") && path.contains("create"))
		{
			// Jelenlegi, új scriptfájl verziójának kiszedése a szöveges nevéből, számjeggyé alakítása.
			databaseVersion = Integer.parseInt(path.replaceAll("[^0-9]", ""));
			treeMap.put(databaseVersion, path);
		}
		// Könyvtár elemein megyünk végig rekurzívan.
		for(String dir : dirs)
		{
			// Az aktuális elem eredményét összevonjuk az eredményhalmazzal.
			Toolkit.combine(
				processCreateFiles(assetManager, Path.combine(path, dir)),
				treeMap
			);
		}
		return treeMap;
	}

	/**
	 * Same walk for leaves ending in .sql whose path contains "data" anywhere, directory names
	 * included.
	 */
	private TreeMap<Integer, String> processDataFiles(AssetManager assetManager, String path) throws IOException
	{
		Log.d(TAG, "processDataFiles");

		TreeMap<Integer, String> treeMap;

		String[] dirs;

		int databaseVersion;

		treeMap = new TreeMap<Integer, String>();

		// Vegyük számba az adott asset útvonal elemeit.
		dirs = assetManager.list(path);

		// Ha az elemnek nincs gyermeke (fájl), akkor csak a .sql kiterjesztésű adatfeltöltő szkripteket tartjuk meg.
		if((dirs == null || dirs.length == 0) && path.endsWith(".sql") && path.contains("data"))
		{
			// Jelenlegi, új scriptfájl verziójának kiszedése a szöveges nevéből, számjeggyé alakítása.
			databaseVersion = Integer.parseInt(path.replaceAll("[^0-9]", ""));
			treeMap.put(databaseVersion, path);
		}
		// Könyvtár elemein megyünk végig rekurzívan.
		for(String dir : dirs)
		{
			// Az aktuális elem eredményét összevonjuk az eredményhalmazzal.
			Toolkit.combine(
				processDataFiles(assetManager, Path.combine(path, dir)),
				treeMap
			);
		}
		return treeMap;
	}

	/**
	 * Counts toward TRAN_LIMIT like a write; the cursor is returned unread, and the caller must
	 * close it.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs)
	{
		Cursor cursor;

		cursor = this.getDb().rawQuery(sql, selectionArgs);

		if(this.getDb().inTransaction() == true)
		{
			mTranCount++;
			if(mTranCount == TRAN_LIMIT)
			{
				setTransactionSuccessful();
				endTransaction();
				mTranCount = 0;
				beginTransaction();
			}
		}
		return cursor;
	}

	private void read()
	{
		// Nincs a db tagváltozóba betöltve semmi.
		if(this.db == null)
		{
			// CREATE_IF_NECESSARY creates an empty file when none exists at the path, and
			// NO_LOCALIZED_COLLATORS skips the locale collator setup.
			this.db = SQLiteDatabase.openDatabase(
				DatabaseHandler.path,
				null,
				SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS
			);
		}
		// Van a db-vel megnyitott tranzakció.
		else if(this.db.inTransaction() == true)
		{
			// Ha az adatbázis nincs nyitva, nyissuk meg újra.
			if(this.db.isOpen() == false)
			{
				this.db = SQLiteDatabase.openDatabase(
					DatabaseHandler.path,
					null,
					SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS
				);
			}
		}
		// Az adatbáziskezelő példány nem tranzakciója folyamatban.
		else
		{
			// Nem csak olvasási módban van megnyitva az adatbázis.
			if(this.db.isReadOnly() == false)
			{
				// Zárd ezt a handlert, és nyisd meg újra.
				if(this.db.isOpen() == true)
				{
					// The old handle is closed before replacement, so two handles to the file are
					// not left open.
					this.db.close();
				}
				this.db = SQLiteDatabase.openDatabase(
					DatabaseHandler.path,
					null,
					SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS
				);
			}
		}

		// PERSIST naplózási mód beállítása.
		this.db.rawQuery("PRAGMA journal_mode=PERSIST", null).close();
	}

	/**
	 * Opens when there is no connection or it is closed, and replaces a read-only connection only
	 * while no transaction is open, since a new handle would not carry the old transaction; an
	 * open writable connection is kept. Unlike read(), the flags omit NO_LOCALIZED_COLLATORS.
	 */
	private void readWrite()
	{
		if(this.db == null)
		{
			this.db = SQLiteDatabase.openDatabase(
				path,
				null,
				SQLiteDatabase.CREATE_IF_NECESSARY
			);
		}
		// Nyitva van az adatbázis, és nincs folyamatban tranzakció.
		else if(this.db.isOpen() == true && this.db.inTransaction() == false)
		{
			// Csak olvasási módban van megnyitva az adatbázis.
			if(this.db.isReadOnly() == true)
			{
				// Zárd ezt a handlert, és nyisd meg írás-olvasás módban.
				if(this.db.isOpen() == true)
				{
					this.db.close();
				}
				this.db = SQLiteDatabase.openDatabase(
					path,
					null,
					SQLiteDatabase.CREATE_IF_NECESSARY
				);
			}
		}
		// Ha az adatbázis nincs nyitva, nyissuk meg újra.
		else if(this.db.isOpen() == false)
		{
			this.db = SQLiteDatabase.openDatabase(
				path,
				null,
				SQLiteDatabase.CREATE_IF_NECESSARY
			);
		}

		// PERSIST naplózási mód beállítása.
		this.db.rawQuery("PRAGMA journal_mode=PERSIST", null).close();
	}

	/**
	 * Delegates to db without reopening; it needs a transaction open on this connection.
	 */
	public void setTransactionSuccessful()
	{
		this.db.setTransactionSuccessful();
	}

	/**
	 * Writes user_version, the value compared with DATABASE_VERSION by isRecentVersion and by the
	 * helper on its next open.
	 */
	public void setVersion(int version)
	{
		Log.d(TAG, "set version: " + version);
		this.db.setVersion(version);
	}

	/**
	 * Returns the number of changed rows and counts toward TRAN_LIMIT inside a transaction.
	 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
	{
		int result;

		result = this.getDb().update(table, values, whereClause, whereArgs);

		if(this.getDb().inTransaction() == true)
		{
			mTranCount++;
			if(mTranCount == TRAN_LIMIT)
			{
				setTransactionSuccessful();
				endTransaction();
				mTranCount = 0;
				beginTransaction();
			}
		}
		else if(mTranCount != 0)
		{
			// Outside a transaction the counter is cleared, so a leftover count does not shorten
			// the next transaction's first chunk.
			mTranCount = 0;
		}
		return result;
	}

	/**
	 * Lets callers record that the data was refreshed or invalidated; updateDbFile returns this
	 * value for the shared handler.
	 */
	public void setUpToDate(boolean value)
	{
		Log.d(TAG, "setUpToDate");
		mValidData = value;
	}

	public void setValid(boolean value)
	{
		Log.d(TAG, "setValid");
		mValidStructure = value;
	}

	/**
	 * Moves Database.db aside to Database.db.tmp through the application context, and
	 * renameDBFileFromBack moves it back; neither touches the shared handler's connection.
	 */
	public static void renameDBFileToBack()
	{
		File dbFileToRename = new File(ApplicationContext.getAppContext()
			.getDatabasePath(DATABASE_NAME)
			.getAbsolutePath()
		);

		File renamedDbFile = ApplicationContext.getAppContext()
			.getDatabasePath(DATABASE_NAME + ".tmp");

		dbFileToRename.renameTo(renamedDbFile);
	}

	//Fájlnevek visszaállítása
	public static void renameDBFileFromBack()
	{
		File dbFileToRename = new File(ApplicationContext.getAppContext()
			.getDatabasePath(DATABASE_NAME + ".tmp")
			.getAbsolutePath()
		);

		File renamedDbFile = ApplicationContext.getAppContext()
			.getDatabasePath(DATABASE_NAME);

		dbFileToRename.renameTo(renamedDbFile);
	}

	/**
	 * CREATE TABLE IF NOT EXISTS leaves existing event tables untouched, and the ALTERs after it
	 * add columns that older copies of the tables may lack. Nothing runs when db is null.
	 */
	public void createEventsTablesIfNeeded()
	{
		if(this.db != null)
		{
			this.db.execSQL(
				"CREATE TABLE IF NOT EXISTS eventCategory("
				+ "\r\nid integer primary key not null,"
				+ "\r\nname text,"
				+ "\r\nslug text"
				+ "\r\n)"
			);
			this.db.execSQL("CREATE TABLE IF NOT EXISTS eventToCategory(eventId number, categoryId number, PRIMARY KEY(eventId, categoryId))");
			this.db.execSQL(
				"CREATE TABLE IF NOT EXISTS eventParams("
				+ "\r\neventId integer primary key not null,"
				+ "\r\ntype integer,"
				+ "\r\naddress text,"
				+ "\r\nlocationName text,"
				+ "\r\nlocationDescription text,"
				+ "\r\nshortDescription text,"
				+ "\r\nlongDescription text,"
				+ "\r\ndateDescription text,"
				+ "\r\ncity text,"
				+ "\r\nthumbnail text,"
				+ "\r\nparams text,"
				+ "\r\nemails text,"
				+ "\r\nlinks text,"
				+ "\r\nphones text,"
				+ "\r\nyoutubeUrls text,"
				+ "\r\ncontributors text,"
				+ "\r\norganizers text,"
				+ "\r\nimages text,"
				+ "\r\nparentId text,"
				+ "\r\nparentName text,"
				+ "\r\nlocationId integer,"
				+ "\r\npostcode text,"
				+ "\r\nhomepageUrl text,"
				+ "\r\nfacebookUrl text,"
				+ "\r\ngooglePlusUrl text,"
				+ "\r\ntwitterUrl text,"
				+ "\r\npinterestUrl text,"
				+ "\r\ninstagramUrl text,"
				+ "\r\nslug text,"
				+ "\r\nhighlighted integer,"
				+ "\r\nvalidFrom integer,"
				+ "\r\nvalidTo integer,"
				+ "\r\ncontestUrl text,"
				+ "\r\nfacebookEventUrl text,"
				+ "\r\nticketUrl text,"
				+ "\r\nlabel text,"
				+ "\r\nown integer)");
			this.db.execSQL("CREATE TABLE IF NOT EXISTS eventCity (name text, latitude double, longitude double)");
			this.db.execSQL("CREATE TABLE IF NOT EXISTS eventImage (eventId text,url text,path text,name text,description,PRIMARY KEY(eventId, url))");
			this.db.execSQL("CREATE TABLE IF NOT EXISTS rss_feed_items("
				+ "title TEXT, "
				+ "link TEXT, "
				+ "desc TEXT, "
				+ "pub_date DATETIME, "
				+ "img_path TEXT, "
				+ "rss_feed_id INTEGER,"
				+ "PRIMARY KEY(title, pub_date));");
			try
			{
				// On a table just created above, path already exists, so SQLite rejects the ALTER
				// with a duplicate-column error that is only printed; on an older table without it
				// the column is added.
				this.db.execSQL("ALTER TABLE eventImage ADD path text");
			}
			catch(SQLException sqlException)
			{
				sqlException.printStackTrace();
			}
			try
			{
				// event_instances is not created in this method; if it is missing or already has
				// the column, the SQLException is printed and setup continues.
				this.db.execSQL("ALTER TABLE event_instances ADD occasions text");
			}
			catch(SQLException sqlException)
			{
				sqlException.printStackTrace();
			}
			try
			{
				// Each column has its own try block, so an existing facebookEventUrl does not
				// prevent the ticketUrl ALTER.
				this.db.execSQL("ALTER TABLE eventParams ADD facebookEventUrl text");
			}
			catch(SQLException sqlException)
			{
				sqlException.printStackTrace();
			}
			try
			{
				this.db.execSQL("ALTER TABLE eventParams ADD ticketUrl text");
			}
			catch(SQLException sqlException)
			{
				sqlException.printStackTrace();
			}
			try
			{
				this.db.execSQL("ALTER TABLE eventParams ADD label text");
			}
			catch(SQLException sqlException)
			{
				sqlException.printStackTrace();
			}
		}
	}

	/**
	 * Creates the sight tables if absent; unlike the event setup it adds no columns, so an
	 * existing older table keeps its old columns.
	 */
	public void createSightsTablesIfNeeded()
	{
		if(this.db != null)
		{
			this.db.execSQL(
				"CREATE TABLE IF NOT EXISTS sights("
				+ "\r\nid integer primary key not null,"
				+ "\r\nlid integer,"
				+ "\r\nname text,"
				+ "\r\nlang text,"
				+ "\r\nlocationId integer,"
				+ "\r\nlocationName text,"
				+ "\r\nshortDescription text,"
				+ "\r\nlongDescription text,"
				+ "\r\npostCode text,"
				+ "\r\ncity text,"
				+ "\r\naddress text,"
				+ "\r\nlocationDescription text,"
				+ "\r\nlatitude real,"
				+ "\r\nlongitude real,"
				+ "\r\nthumbnail text,"
				+ "\r\nemails text,"
				+ "\r\nphones text,"
				+ "\r\nadditionalUrls text,"
				+ "\r\ngoogleMapsPlaceId text,"
				+ "\r\ngoogleMapsUrl text,"
				+ "\r\nfullAccess integer,"
				+ "\r\nparams text,"
				+ "\r\ngroupName text,"
				+ "\r\nfiles text,"
				+ "\r\nupdated text)"
			);
			this.db.execSQL(
				"CREATE TABLE IF NOT EXISTS sightCategory("
				+ "\r\nid integer primary key not null,"
				+ "\r\nname text,"
				+ "\r\nlang text,"
				+ "\r\nfile_id text,"
				+ "\r\ngps_id)"
			);
			this.db.execSQL("CREATE TABLE IF NOT EXISTS sightToCategory(sightId number, categoryId number, PRIMARY KEY(sightId, categoryId))");
			this.db.execSQL("CREATE TABLE IF NOT EXISTS sightImage (id number,sightId text,url text,path text,name text,description)");
			this.db.execSQL("CREATE TABLE IF NOT EXISTS sightCity (name text, latitude double, longitude double)");
		}
	}

	/**
	 * Creates the tour, offer and national value tables if absent; only tour_item also gets a
	 * guarded ALTER.
	 */
	public void createTourTablesIfNeeded()
	{
		if(this.db != null)
		{
			this.db.execSQL("CREATE TABLE IF NOT EXISTS tour_category (id integer, name text, language text, PRIMARY KEY (id, language))");
			this.db.execSQL("CREATE TABLE IF NOT EXISTS tour_city (name text, latitude double, longitude double)");
			this.db.execSQL(
				"CREATE TABLE IF NOT EXISTS tour("
					+ "\r\nid integer primary key not null,"
					+ "\r\nlid integer,"
					+ "\r\nname text,"
					+ "\r\nperiod text,"
					+ "\r\nlength real,"
					+ "\r\nelevation integer,"
					+ "\r\ndifficulty integer,"
					+ "\r\nhas_audio_guide integer,"
					+ "\r\nfree integer,"
					+ "\r\nnet_price real,"
					+ "\r\ngross_price real,"
					+ "\r\nvat integer,"
					+ "\r\nlang text,"
					+ "\r\nsight_id integer,"
					+ "\r\nthematics_id integer,"
					+ "\r\nregion_id integer,"
					+ "\r\nlocation_id integer,"
					+ "\r\nlocation_name text,"
					+ "\r\nshort_description text,"
					+ "\r\nlong_description text,"
					+ "\r\npostCode text,"
					+ "\r\ncountry text,"
					+ "\r\ncity text,"
					+ "\r\naddress text,"
					+ "\r\nlocation_description text,"
					+ "\r\nlatitude real,"
					+ "\r\nlongitude real,"
					+ "\r\nthumbnail text,"
					+ "\r\ngoogle_maps_api_place_id text,"
					+ "\r\ngoogle_maps_url text,"
					+ "\r\ncategory text,"
					+ "\r\nparams text,"
					+ "\r\ngame_id integer,"
					+ "\r\ngame_description text,"
					+ "\r\ngame_button text,"
					+ "\r\nt_group text,"
					+ "\r\nupdated_at text,"
					+ "\r\nzip_file text,"
					+ "\r\nzip_file_size number,"
					+ "\r\nhas_update integer,"
					+ "\r\nmap_type integer,"
					+ "\r\nmap_view integer,"
					+ "\r\nmap_file_url text,"
					+ "\r\nmap_file_size integer,"
					+ "\r\nfiles text,"
					+ "\r\nemails text,"
					+ "\r\nphones text,"
					+ "\r\nadditional_urls text,"
					+ "\r\ngalleries text,"
					+ "\r\nlinks text)"
			);
			this.db.execSQL(
				"CREATE TABLE IF NOT EXISTS tour_item("
					+ "\r\nid integer primary key not null,"
					+ "\r\ntour_id integer,"
					+ "\r\ntype_id integer,"
					+ "\r\nsight_id integer,"
					+ "\r\nname text,"
					+ "\r\nlang text,"
					+ "\r\nshort_description text,"
					+ "\r\nlong_description text,"
					+ "\r\naudio_file text,"
					+ "\r\nparams text,"
					+ "\r\nshape_type integer,"
					+ "\r\nt_order integer,"
					+ "\r\nlatitude real,"
					+ "\r\nlongitude real,"
					+ "\r\ngalleries text,"
					+ "\r\nfiles text,"
					+ "\r\ncenter_x number,"
					+ "\r\ncenter_y number,"
					+ "\r\nradius number,"
					+ "\r\ncoordinates text)"
			);
			try
			{
				// Same duplicate-column pattern as in the event setup: fails harmlessly when
				// audio_file already exists.
				this.db.execSQL("ALTER TABLE tour_item ADD audio_file text");
			}
			catch(SQLException sqlException)
			{
				sqlException.printStackTrace();
			}
			this.db.execSQL(
				"CREATE TABLE IF NOT EXISTS offer("
					+ "\r\nid integer primary key not null,"
					+ "\r\nlid integer,"
					+ "\r\nname text,"
					+ "\r\ndate_from text,"
					+ "\r\ndate_to text,"
					+ "\r\nlang text,"
					+ "\r\nsight_id integer,"
					+ "\r\nprogram_id integer,"
					+ "\r\nshort_description text,"
					+ "\r\nlong_description text,"
					+ "\r\npostCode text,"
					+ "\r\ncountry text,"
					+ "\r\ncity text,"
					+ "\r\naddress text,"
					+ "\r\nlocation_description text,"
					+ "\r\nlatitude real,"
					+ "\r\nlongitude real,"
					+ "\r\nthumbnail text,"
					+ "\r\ngoogle_maps_api_place_id text,"
					+ "\r\ngoogle_maps_url text,"
					+ "\r\nparams text,"
					+ "\r\no_group text,"
					+ "\r\nupdated_at text,"
					+ "\r\ncategories text,"
					+ "\r\nemails text,"
					+ "\r\nphones text,"
					+ "\r\nadditional_urls text,"
					+ "\r\ngalleries text,"
					+ "\r\nfiles text,"
					+ "\r\nlinks text)"
			);
			this.db.execSQL("CREATE TABLE IF NOT EXISTS offer_category (id integer, name text, lang text, PRIMARY KEY (id, lang))");
			this.db.execSQL(
				"CREATE TABLE IF NOT EXISTS national_value("
					+ "\r\nid integer primary key not null,"
					+ "\r\nlid integer,"
					+ "\r\nname text,"
					+ "\r\nlanguage text,"
					+ "\r\ntype integer,"
					+ "\r\nsight_id integer,"
					+ "\r\ncategory_id integer,"
					+ "\r\ndecree text,"
					+ "\r\ndatabase text,"
					+ "\r\ndatabase_url text,"
					+ "\r\nreason text,"
					+ "\r\nsource text,"
					+ "\r\nshort_description text,"
					+ "\r\nlong_description text,"
					+ "\r\npostCode text,"
					+ "\r\ncountry text,"
					+ "\r\ncity text,"
					+ "\r\naddress text,"
					+ "\r\nlocation_description text,"
					+ "\r\nlatitude real,"
					+ "\r\nlongitude real,"
					+ "\r\nthumbnail text,"
					+ "\r\nparams text,"
					+ "\r\nnv_group text,"
					+ "\r\nupdated_at text,"
					+ "\r\nurls text,"
					+ "\r\ngalleries text,"
					+ "\r\nlinks text)"
			);
			this.db.execSQL(
				"CREATE TABLE IF NOT EXISTS national_value_category("
					+ "\r\nid integer primary key not null,"
					+ "\r\nname text,"
					+ "\r\nlanguage text)"
			);
			this.db.execSQL(
				"CREATE TABLE IF NOT EXISTS national_value_store("
					+ "\r\nname text primary key not null)"
			);
		}
	}

	/**
	 * Creates the game tables if absent; existing tables get no new columns.
	 */
	public void createGameTablesIfNeeded()
	{
		if(this.db != null)
		{
			this.db.execSQL(
				"CREATE TABLE IF NOT EXISTS game("
					+ "\r\nid integer primary key not null,"
					+ "\r\nlid integer,"
					+ "\r\nname text,"
					+ "\r\nlang text,"
					+ "\r\nsave_results integer,"
					+ "\r\nmap_type integer,"
					+ "\r\nmap_view integer,"
					+ "\r\nmap_file text,"
					+ "\r\nshort_description text,"
					+ "\r\nlong_description text,"
					+ "\r\nlong_description_html text,"
					+ "\r\ngame_description text,"
					+ "\r\ncountry text,"
					+ "\r\ncity text,"
					+ "\r\nqr_code integer,"
					+ "\r\nthumbnail text,"
					+ "\r\nparams text,"
					+ "\r\ng_group text,"
					+ "\r\nupdated_at text,"
					+ "\r\nmap_file_url text,"
					+ "\r\nfull_access integer,"
					+ "\r\nzip_file text,"
					+ "\r\nzip_file_size number,"
					+ "\r\nhas_update integer,"
					+ "\r\ngalleries text,"
					+ "\r\nlevels text,"
					+ "\r\nlinks text)"
			);
			this.db.execSQL(
				"CREATE TABLE IF NOT EXISTS game_item("
					+ "\r\nid integer primary key not null,"
					+ "\r\ngame_id integer,"
					+ "\r\ntype_id integer,"
					+ "\r\nsort_order integer,"
					+ "\r\nname text,"
					+ "\r\nshort_description text,"
					+ "\r\nlong_description text,"
					+ "\r\nlong_description_html text,"
					+ "\r\nlatitude real,"
					+ "\r\nlongitude real,"
					+ "\r\nshape_type integer,"
					+ "\r\nqr_code text,"
					+ "\r\nparams text,"
					+ "\r\ncoordinates text,"
					+ "\r\ngalleries text,"
					+ "\r\ntask_to_levels text)"
			);
			this.db.execSQL(
				"CREATE TABLE IF NOT EXISTS game_task("
					+ "\r\nid integer,"
					+ "\r\ntype_id integer,"
					+ "\r\ntime integer,"
					+ "\r\nscore integer,"
					+ "\r\ntask_items text, PRIMARY KEY(id))"
			);
			this.db.execSQL("CREATE TABLE IF NOT EXISTS task_to_item (task_id integer,item_id integer,level_id integer,PRIMARY KEY(item_id, level_id))");
			this.db.execSQL(
				"CREATE TABLE IF NOT EXISTS game_type("
					+ "\r\nid integer primary key not null,"
					+ "\r\nname text,"
					+ "\r\ndescription text)"
			);
		}
	}

	/**
	 * Empties the event tables without dropping them; events and event_instances are not created
	 * in this class, so they must already exist. There are no try blocks, so the first failing
	 * DELETE throws and later ones don't run, while earlier deletes stay unless an enclosing
	 * transaction rolls them back.
	 */
	public void clearEventTables()
	{
		if(this.db != null)
		{
			this.db.execSQL("DELETE FROM eventCategory");
			this.db.execSQL("DELETE FROM eventToCategory");
			this.db.execSQL("DELETE FROM eventParams");
			this.db.execSQL("DELETE FROM eventCity");
			this.db.execSQL("DELETE FROM eventImage");
			this.db.execSQL("DELETE FROM events");
			this.db.execSQL("DELETE FROM event_instances");
		}
	}

	/**
	 * Same rules as clearEventTables for the five tables created by createSightsTablesIfNeeded.
	 */
	public void clearSightTables()
	{
		if(this.db != null)
		{
			this.db.execSQL("DELETE from sightCategory");
			this.db.execSQL("DELETE FROM sightToCategory");
			this.db.execSQL("DELETE FROM sightImage");
			this.db.execSQL("DELETE from sights");
			this.db.execSQL("DELETE FROM sightCity");
		}
	}

	/**
	 * Empties all nine tables that createTourTablesIfNeeded creates, under the same failure rules
	 * as clearEventTables.
	 */
	public void clearTourTables()
	{
		if(this.db != null)
		{
			this.db.execSQL("DELETE FROM tour_category");
			this.db.execSQL("DELETE FROM tour_city");
			this.db.execSQL("DELETE from tour");
			this.db.execSQL("DELETE from tour_item");
			this.db.execSQL("DELETE from offer");
			this.db.execSQL("DELETE FROM offer_category");
			this.db.execSQL("DELETE from national_value");
			this.db.execSQL("DELETE from national_value_category");
			this.db.execSQL("DELETE from national_value_store");
		}
	}
}
