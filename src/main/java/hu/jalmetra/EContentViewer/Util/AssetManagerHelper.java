/*
 * Copies selected files from one asset folder into a directory on storage. It lists the asset
 * folder and keeps the names matching a regular expression. Each kept file is streamed through an
 * 8 KB buffer into a file of the same name in the destination.
 */
package hu.jalmetra.EContentViewer.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

public class AssetManagerHelper {
	private static final String TAG = "AssetManagerHelper";

	private final AssetManager mAssetManager;

	public AssetManagerHelper(Context context) {
		mAssetManager = context.getAssets();
	}

	/** Copies the files of an asset folder whose names match fileNameRegex into destDir. */
	public void copyAssetsFolder(String assetDir, String destDir, String fileNameRegex) {
		try {
			String[] names = mAssetManager.list(assetDir);
			// A null listing means nothing to copy, and the destination folder is then not
			// created.
			if (names == null)
				return;
			// Creates the destination and any missing parents; an existing directory is left as it
			// is.
			new File(destDir).mkdirs();
			for (String name : names) {
				// String.matches needs the whole name to match, so ".*\\.mp3" keeps "a.mp3" but
				// "mp3" alone keeps only a file named exactly mp3.
				if (!name.matches(fileNameRegex))
					continue;
				// Asset paths are joined with Path.combine, so a trailing or leading "/" on
				// assetDir or name gives a single separator.
				InputStream in = mAssetManager.open(Path.combine(assetDir, name));
				OutputStream out = new FileOutputStream(new File(destDir, name));
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1)
						out.write(buffer, 0, len);
				} finally {
					in.close();
					out.close();
				}
				Log.d(TAG, "copied asset " + name + " to " + destDir);
			}
		} catch (IOException e) {
			Log.e(TAG, "copyAssetsFolder " + assetDir, e);
		}
	}
}
