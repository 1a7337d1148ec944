/*
 * Applies a downloaded tour pack to a stored tour. It loads the tour and its items for one
 * language, then reads the pack's JSON. For every JSON item it finds the stored item with the same
 * id and points its audio file and image gallery at files inside the pack folder. It then sets the
 * items on the tour and saves the tour. One shared instance is created on first use.
 */
package hu.jalmetra.EContentViewer.Util;

import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourItemDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a downloaded tour pack (sibling of GameUtil). Conn.downloadTour unpacks it into
 * TOURS_DIR/&lt;id&gt;/ (map.gpx and map.jpg become TOURS_DIR/&lt;id&gt;.gpx and .jpg); there
 * tour_&lt;id&gt;.json gives the files of the tour's items:
 * { "tour_items": [ { "id", "audio_file", "image_gallery": [ { "name", "description", "file" } ] } ] }
 * with file names relative to the pack folder.
 */
public class TourUtil
{
	private static final String TAG = "TourUtil";
	private static TourUtil instance;

	public static TourUtil getInstance()
	{
		if (instance == null)
			instance = new TourUtil();
		return instance;
	}

	/**
	 * Points the stored items of the tour at the pack's files and saves them; returns the tour, or
	 * null when it is not stored. A missing or broken pack file leaves the items as they are.
	 */
	public Tour processTourPack(int tourId, String lang)
	{
		Tour tour = TourDAO.getInstance(ApplicationContext.getAppContext()).selectByIdAndLang(tourId, lang);
		if (tour == null)
			return null;
		List<TourItem> items = TourItemDAO.getInstance(ApplicationContext.getAppContext()).selectByTour(tourId, lang);
		// Pack file names are resolved against TOURS_DIR/<tourId>, for example tour 7 gives
		// TOURS_DIR/7/tour_7.json.
		String dir = Path.combine(ApplicationContext.TOURS_DIR, Integer.toString(tourId));
		try
		{
			FileInputStream in = new FileInputStream(new File(dir, "tour_" + tourId + ".json"));
			JSONObject object = new JSONObject(Toolkit.toString(in));
			in.close();
			JSONArray array = object.getJSONArray("tour_items");
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject o = array.getJSONObject(i);
				for (TourItem item : items)
				{
					// Each JSON item is matched to stored items by id; a JSON id with no stored
					// item is skipped, and stored items without JSON entries keep their values.
					if (item.getId() != o.getInt("id"))
						continue;
					// Audio is replaced only when the key is present, so an item without it keeps
					// its earlier audio path.
					if (o.has("audio_file"))
						item.setAudioFile(Path.combine(dir, o.getString("audio_file")));
					// optJSONArray returns null for a missing gallery, which leaves the item's
					// gallery unchanged; an empty array clears it.
					JSONArray g = o.optJSONArray("image_gallery");
					if (g != null)
					{
						List<ImageGallery> gallery = new ArrayList<ImageGallery>();
						for (int j = 0; j < g.length(); j++)
						{
							ImageGallery image = new ImageGallery();
							image.setName(g.getJSONObject(j).getString("name"));
							image.setDescription(g.getJSONObject(j).getString("description"));
							// A missing name, description or file key throws JSONException, which
							// skips the whole save below.
							image.setPath(Path.combine(dir, g.getJSONObject(j).getString("file")));
							gallery.add(image);
						}
						item.setGalleries(gallery);
					}
				}
			}
			// Items are set and saved only after the whole file has been read; any exception skips
			// both, although items already edited in memory keep their changes.
			tour.setItems(items);
			TourDAO.getInstance(ApplicationContext.getAppContext()).update(tour);
		}
		catch (JSONException e)
		{
			Log.e(TAG, "tour pack " + tourId, e);
		}
		catch (Exception e)
		{
			Log.e(TAG, "tour pack " + tourId, e);
		}
		// The stored tour is returned even when the pack could not be applied.
		return tour;
	}
}
