/*
 * AsyncTask form of zip extraction that drives a ProgressDialog. doInBackground extracts every
 * entry under _location on a worker thread, onProgressUpdate advances the dialog on the UI thread,
 * and onPostExecute optionally deletes the archive. isReady turns true once the task has finished
 * or been cancelled, so callers can poll it. There are no redirects, so every entry gets the
 * containment check, and a failure sets a flag instead of throwing.
 */
package hu.jalmetra.EContentViewer.Util;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class DecompressTask extends AsyncTask<Void, Integer, Integer> {
    private static final String TAG = "Decompress";
    private static final int CHUNK_SIZE = 1024 * 32;
    private String _zipFile;
    private String _location;
    ProgressDialog mProgress;
    private boolean mDone;
    /**
     * Set by doInBackground on any exception and read by onPostExecute.
     */
    private boolean mFailed;
    byte[] _fileIOBuffer = new byte[CHUNK_SIZE];
    private int per = 0;
    int totalSize = 0;
    boolean mDeleteOnFinish;

    public DecompressTask(String zipFile, String location, ProgressDialog progress, boolean deleteOnFinish) {
        _zipFile = zipFile;
        _location = location;

        _dirChecker("");
        mProgress = progress;
        mDeleteOnFinish = deleteOnFinish;
        mDone = false;

        Log.d("TAG", "zip konstruktor");
    }

    public Boolean isReady() {
        return mDone;
    }

    /**
     * Cancellation also marks the task ready, so anyone polling isReady stops waiting; AsyncTask
     * does not call onPostExecute in that case.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        mDone = true;
    }

    /**
     * Creates only the parent folders of the combined path, which is what a file entry's output
     * stream needs.
     */
    private void _dirChecker(String dir) {
        File f = new File(Path.combine(_location, dir));
        if (!f.isDirectory()) {
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
        }
    }

    /**
     * Throws when an entry's canonical path lies outside _location. The base's trailing separator
     * keeps a sibling folder with a longer name from matching, and the second test admits the
     * location itself.
     */
    private void _checkEntry(String name) throws IOException {
        String base = new File(_location).getCanonicalPath();
        if (!base.endsWith(File.separator)) base += File.separator;
        String target = new File(Path.combine(_location, name)).getCanonicalPath();
        if (!target.startsWith(base) && !(target + File.separator).equals(base)) {
            throw new IOException("Entry outside of target directory: " + name);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        FileInputStream fin;
        FileOutputStream fout;
        ZipInputStream zin;

        try {
            ZipFile zf = new ZipFile(_zipFile);
            // The maximum counts all entries, directories included, while progress counts only
            // file entries.
            mProgress.setMax(zf.size());

            fin = new FileInputStream(_zipFile);
            zin = new ZipInputStream(fin);
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                Log.v(TAG, "Unzipping " + ze.getName());

                _checkEntry(ze.getName());

                if (ze.isDirectory()) {
                    _dirChecker(ze.getName());
                } else {
                    Log.d("TAG", "************************************" + per + "      " + "*************************************");
                    per++;
                    // publishProgress hands the running file count to onProgressUpdate on the UI
                    // thread.
                    this.publishProgress(per);

                    _dirChecker(ze.getName());

                    fout = new FileOutputStream(Path.combine(_location, ze.getName()));

                    // Reads up to 32768 bytes at a time until the entry ends, adding each read to
                    // totalSize.
                    for (int c = zin.read(_fileIOBuffer); c > 0; c = zin.read(_fileIOBuffer)) {
                        fout.write(_fileIOBuffer, 0, c);
                        totalSize += c;
                    }

                    zin.closeEntry();
                    fout.close();
                }

            }
            zin.close();
        } catch (Exception e) {
            Log.e(TAG, "unzip", e);
            mFailed = true;
        }

        return totalSize;
    }

    @Override
    protected void onPostExecute(Integer result) {
        Log.i(TAG, "Completed. Total size: " + result);
        // The archive is kept when extraction failed.
        if(mDeleteOnFinish && !mFailed) new File(_zipFile).delete();

        mDone = true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Log.d("TAG", per + "      " + "*************************************");
        // values[0] is the file-entry count sent by publishProgress.
        mProgress.setProgress(values[0]);
    }
}
