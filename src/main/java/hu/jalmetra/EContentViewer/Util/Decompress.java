/*
 * Extracts a zip archive into a target directory on the calling thread, reports progress through
 * Conn and wraps any failure in an ApplicationException. Callers construct it, may register
 * redirects with addexception, and then call doWork. doWork streams each entry through one shared
 * 32 KiB buffer and writes matching entries to their registered path. getRoot reads the archive
 * separately to find the folder name before the first separator.
 */
package hu.jalmetra.EContentViewer.Util;

import android.util.Log;
import android.util.Pair;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.rfmlib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class Decompress {
    private static final String TAG = "Decompress";
    private static final int CHUNK_SIZE = 1024 * 32;
    private String _zipFile;
    private String _location;
    private boolean mDone;
    public byte[] _fileIOBuffer = new byte[CHUNK_SIZE];
    private int per = 0;
    // Entries whose name contains "first" are written to the path "second" instead of the target location
    public ArrayList<Pair<String, String>> exceptions;
    /**
     * Running count of uncompressed bytes written by doWork and returned as its result; nothing in
     * the class resets it between calls.
     */
    int totalSize = 0;
    boolean mDeleteOnFinish;

    public Decompress(String zipFile, String location, boolean deleteOnFinish) {
        _zipFile = zipFile;
        _location = location;
        exceptions = new ArrayList<Pair<String, String>>();
        // Makes sure the parent of the target location exists before any entry is written.
        _dirChecker("");
        mDeleteOnFinish = deleteOnFinish;
        mDone = false;
    }

    public Boolean isReady() {
        return mDone;
    }

    public void addexception(String first, String second) {
        exceptions.add(new Pair<String, String>(first, second));
    }

    /**
     * Creates the parent directories of the path an entry will be written to: the registered path
     * when dir matches a redirect, otherwise dir combined with _location. The path itself is not
     * created, which is exactly what a file entry's output stream needs.
     */
    public void _dirChecker(String dir) {
        int i = isItAnException(dir);
        File f;

        if (i != -1)
            f = new File(exceptions.get(i).second);
        else
            f = new File(Path.combine(_location, dir));

        if (!f.isDirectory()) {
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
        }
    }

    /**
     * Throws unless the entry's canonical path stays under _location. Giving the base a trailing
     * separator stops a sibling such as /data/x2 from matching /data/x, and the second test admits
     * the location itself. For example, location /data/x with an entry that resolves to /data/y
     * fails both tests.
     */
    private void _checkEntry(String name) throws IOException {
        String base = new File(_location).getCanonicalPath();
        if (!base.endsWith(File.separator)) base += File.separator;
        String target = new File(Path.combine(_location, name)).getCanonicalPath();
        if (!target.startsWith(base) && !(target + File.separator).equals(base)) {
            throw new IOException("Entry outside of target directory: " + name);
        }
    }

    /**
     * Returns the index of the first registered key that occurs anywhere in the name, or -1.
     * Because this is a substring match, the order of addexception calls decides which redirect
     * wins when several keys match.
     */
    public int isItAnException(String dir) {
        for (int i = 0; i < exceptions.size(); i++) {
            if (dir.contains(exceptions.get(i).first)) {
                return i;
            }
        }
        return -1;
    }

    public Integer doWork() throws Exceptions.ApplicationException {
        FileInputStream fin = null;
        FileOutputStream fout = null;
        ZipInputStream zin = null;

        try {
            ZipFile zf = new ZipFile(_zipFile);
            // The maximum is the archive's total entry count, directories included, while per
            // below counts file entries only.
            Conn.sendMax(zf.size());
            Conn.sendMessage(ApplicationContext.getAppContext().
                getString(R.string.msg_process_sights) + "2/12");

            fin = new FileInputStream(_zipFile);
            zin = new ZipInputStream(fin);
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                Log.v(TAG, "Unzipping " + ze.getName());

                // Redirected entries skip the containment check because their output goes to the
                // registered path, not under _location.
                if (isItAnException(ze.getName()) == -1) {
                    _checkEntry(ze.getName());
                }

                if (ze.isDirectory()) {
                    _dirChecker(ze.getName());
                } else {
                    per++;
                    Conn.sendProgress(per);

                    _dirChecker(ze.getName());

                    int p = isItAnException(ze.getName());

                    if (p != -1)
                        fout = new FileOutputStream(exceptions.get(p).second);
                    else
                        fout = new FileOutputStream(Path.combine(_location, ze.getName()));

                    // Each read returns at most 32768 bytes, and the loop ends when read signals
                    // the end of the entry; a 70,000-byte entry therefore takes at least three
                    // writes.
                    for (int c = zin.read(_fileIOBuffer); c > 0; c = zin.read(_fileIOBuffer)) {
                        fout.write(_fileIOBuffer, 0, c);
                        totalSize += c;
                    }

                    zin.closeEntry();
                    fout.flush();
                    fout.close();
                }

            }
            zin.close();
            // The archive is deleted only after every entry has been extracted, and only when
            // deletion was requested and debug mode is off.
            if(mDeleteOnFinish && !ApplicationContext.isDebugMode()) new File(_zipFile).delete();
        } catch (Exception e) {
            Log.e(TAG, "unzip", e);
            throw new Exceptions.ApplicationException(TAG, e);
        }

        return totalSize;
    }

    public String getRoot() {
        String res = "";
        try {
            FileInputStream fin = new FileInputStream(_zipFile);
            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry ze;

            while ((ze = zin.getNextEntry()) != null) {
                try {
                    // Takes the text before the first separator in the first entry name that has
                    // one, so "book/index.html" gives "book". A name without a separator makes
                    // substring throw; that is caught, and the loop moves on to the next entry.
                    // The result stays "" if no entry qualifies or the file cannot be read.
                    res = ze.getName().substring(0, ze.getName().indexOf(File.separator));
                    break;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.d(TAG, "res: " + res);
                }
            }
            zin.closeEntry();
            zin.close();
        } catch (IOException xe) {
            xe.printStackTrace();
        }

        Log.d(TAG, _zipFile + " " + res);
        return res;
    }
}
