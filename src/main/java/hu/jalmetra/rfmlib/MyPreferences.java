/*
 * Static helpers over one private SharedPreferences file named "preferences", reopened on every
 * call with no cached state. Three storage shapes are used: plain values, Gson JSON lists (item
 * lists, push channels, game states and saves), and comma-separated id strings for saved pages,
 * favourites and rated pages. The id strings all pass through addNewElement, removeElement and
 * getElements, which parse the string into an Integer list, change it and write it back. Every
 * write is committed synchronously.
 */
package hu.jalmetra.rfmlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.GameSave;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.rfmlib.db.DAO.MyContentDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class MyPreferences {
	
	public static final String KEY_LOGIN = "login";
	public static final String KEY_GCM_TOKEN = "gcm_token";
	public static final String KEY_PUSH_SUBSCRIBED = "push_subscribed";
	public static final String KEY_LAST_RSS_CHECK = "rss_check";
	public static final String KEY_PUSH_CHANNELS = "push_channels";
	public static final String KEY_HELP_SHOWN = "help_shown";
	public static final String KEY_LAST_UPDATE = "last_update";
	public static final String KEY_GAME_STATES = "game_states";
	public static final String KEY_GAME_SAVES = "game_saves";
	public static final String KEY_LISTS = "lists";
	private static final String KEY_FAVOURITES = "favourites";
	private static final String KEY_RATED = "rated";
	private static final String PREFS_NAME = "preferences";
	private static final String KEY_FONT_SIZE = "font_size";
	private static final String KEY_SAVED_PAGES = "saved_pages";
	
	/**
	 * Stores the whole list as one JSON string, replacing any earlier value.
	 */
	public static void saveLists(Context context, List<ItemList> lists) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(KEY_LISTS, new Gson().toJson(lists));
		e.commit();
	}
	
	/**
	 * Never returns null or empty: with nothing stored the key yields "", Gson turns that into
	 * null, and a default list holding one ItemList named by R.string.menu_fav is built. The
	 * result is written back on every call, so the first read also saves that default.
	 */
	public static List<ItemList> getLists(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Gson gson = new Gson();
		List<ItemList> list = null;
		String json = prefs.getString(KEY_LISTS, "");
		if ( json != null )
			list = gson.fromJson(json, new TypeToken<List<ItemList>>(){}.getType());
		
		if ( list == null || list.isEmpty() ) {
			list = new ArrayList<ItemList>();
			list.add(new ItemList(context.getString(R.string.menu_fav)));
		}
		
		saveLists(context, list);
		
		return list;
	}
	
	/**
	 * Linear search by exact, case-sensitive name; returns the first match or null. getLists never
	 * returns null, and it also rewrites storage on each lookup.
	 */
	public static ItemList getItemListByName(Context context, String name) {
		List<ItemList> list = getLists(context);
		if ( list != null ) {
			for (int i = 0; i < list.size(); i++) {
				if ( list.get(i).getName().equals(name) )
					return list.get(i);
			}
		}
		return null;
	}
	
	public static void saveHelpShown(Context context, boolean isShown) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_HELP_SHOWN, isShown).commit();
	}
	
	public static boolean isHelpShown(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_HELP_SHOWN, false);
	}

	/**
	 * The key is KEY_SAVED_PAGES joined with the category group looked up for the content, so a
	 * group of 3 gives "saved_pages3". getSavedPages reads only the plain key and does not see
	 * these lists.
	 */
	public static void savePageWithCategoryGroup(Context context, int contentId) {
		addNewElement(context, true, KEY_SAVED_PAGES + ContentCategoryDAO.getInstance(ApplicationContext.getAppContext()).selectCategoryGroupByContentId(contentId), contentId);
	}

	/**
	 * Saved pages are capped at 10 with the oldest dropped first; rated and favourite ids below
	 * are passed false and have no cap.
	 */
	public static void savePage(Context context, int contentId) {
		addNewElement(context, true, KEY_SAVED_PAGES, contentId);
	}

	public static void setRated(Context context, int contentId) {
		addNewElement(context, false, KEY_RATED, contentId);
	}
	
	public static void addFavourite(Context context, int contentId) {
		addNewElement(context, false, KEY_FAVOURITES, contentId);
	}
	
	public static void removeFavourite(Context context, int contentId) {
		removeElement(context, KEY_FAVOURITES, contentId);
	}

	public static ArrayList<Integer> getSavedPages(Context context) {
		return getElements(context, KEY_SAVED_PAGES);
	}

	public static ArrayList<Integer> getFavouritePages(Context context) {
		return getElements(context, KEY_FAVOURITES);
	}
	
	public static ArrayList<Integer> getRatedPages(Context context) {
		return getElements(context, KEY_RATED);
	}
	
	/**
	 * Integer.valueOf makes contains compare by value through equals.
	 */
	public static boolean isFavouritePage(Context context, int contentId) {
		ArrayList<Integer> favs = getElements(context, KEY_FAVOURITES);
		return favs.contains(Integer.valueOf(contentId));
	}

	public static boolean isRatedPage(Context context, int contentId) {
		ArrayList<Integer> rated = getElements(context, KEY_RATED);
		return rated.contains(Integer.valueOf(contentId));
	}

	/**
	 * Reads the favourite ids, then lets MyContentDAO pick the matching item ids for the named
	 * list.
	 */
	public static ArrayList<Integer> getFavouriteListItems(Context context, String listName) {
		ArrayList<Integer> favs = getFavouritePages(context);
		return MyContentDAO.getInstance(ApplicationContext.getAppContext()).selectFavouriteItemIdsByContentIds(favs, listName);
	}

	public static ArrayList<Integer> getRatedListItems(Context context, String listName) {
		ArrayList<Integer> ratedPages = getRatedPages(context);
		return MyContentDAO.getInstance(ApplicationContext.getAppContext()).selectListItemIdsByNextPageIds(ratedPages, listName);
	}
	
	/**
	 * Flattens the pairs of every list in order; a pair found in several lists is added once per
	 * list.
	 */
	public static List<Pair<Integer, Integer>> getFavourites(Context context) {
		List<Pair<Integer, Integer>> favs = new ArrayList<Pair<Integer, Integer>>();
		
		List<ItemList> lists = getLists(context);
		for (ItemList itemList : lists) {
			for (Pair<Integer, Integer> item : itemList.getItems()) {
				favs.add(item);
			}
		}
		
		return favs;
	}
	
	/**
	 * Matches when both components are equal by equals; returns false when no list holds the pair.
	 */
	public static boolean containsFavourite(Context context, Pair<Integer, Integer> pair) {
		List<ItemList> lists = getLists(context);
		for (ItemList l : lists) {
			for (Pair<Integer,Integer> p : l.getItems()) {
				if ( p.first.equals(pair.first) && p.second.equals(pair.second) )
					return true;
			}
		}
		return false;
	}
	
	
	
	/**
	 * Appends the id to the comma separated id list stored under the given key,
	 * optionally dropping the oldest entry when the list already holds 10 ids.
	 */
	private static void addNewElement(Context context, boolean getRidofOldestIfFull, String prefString, int contentId) {
		// Stored form is ids joined with a trailing comma, such as "5,8,12,"; StringTokenizer
		// skips the empty token after the last comma. With "1,...,10," saved, a cap and new id 11,
		// id 1 is removed and "2,...,11," is written. A token that is not an integer makes
		// parseInt throw NumberFormatException.
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String elementIDsString = prefs.getString(prefString, "");
		ArrayList<Integer> elementIDs = new ArrayList<Integer>();

		if (!Toolkit.isNullOrEmpty(elementIDsString)) {
			StringTokenizer st = new StringTokenizer(elementIDsString, ",");
			while (st.hasMoreTokens())
				elementIDs.add(Integer.parseInt(st.nextToken()));
		}

		// An id already present is neither moved nor added again, but the unchanged string is
		// still rewritten.
		if (elementIDs.contains(Integer.valueOf(contentId)) == false) {
			if (getRidofOldestIfFull) {
				// Checks for exactly 10 and removes one entry, so a list already longer than 10
				// keeps growing.
				if (elementIDs.size() == 10)
					elementIDs.remove(0);
			}

			elementIDs.add(Integer.valueOf(contentId));
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < elementIDs.size(); i++) {
			sb.append(elementIDs.get(i)).append(",");
		}

		prefs.edit().putString(prefString, sb.toString()).commit();
	}
	
	private static void removeElement(Context context, String prefString, int contentId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String elementIDsString = prefs.getString(prefString, "");
		ArrayList<Integer> elementIDs = new ArrayList<Integer>();
		
		if ( !Toolkit.isNullOrEmpty(elementIDsString) ) {
			StringTokenizer st = new StringTokenizer(elementIDsString, ",");
			while ( st.hasMoreTokens() )
				elementIDs.add(Integer.parseInt(st.nextToken()));
		}
		
		// Passing an Integer picks remove(Object), which removes by value; an int would pick
		// remove(int) and remove by position. Only the first occurrence goes, and an absent id
		// leaves the list unchanged.
		elementIDs.remove(Integer.valueOf(contentId));
		
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < elementIDs.size(); i++)
			sb.append(elementIDs.get(i)).append(",");
		
		prefs.edit().putString(prefString, sb.toString()).commit();
	}

	
	/**
	 * Never returns null; a missing key gives an empty list.
	 */
	private static ArrayList<Integer> getElements(Context context, String prefString) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String elementIDsString = prefs.getString(prefString, "");
		ArrayList<Integer> elementIDs = new ArrayList<Integer>();
		
		if ( !Toolkit.isNullOrEmpty(elementIDsString) ) {
			StringTokenizer st = new StringTokenizer(elementIDsString, ",");
			while ( st.hasMoreTokens() )
				elementIDs.add(Integer.parseInt(st.nextToken()));
		}
		
		return elementIDs;
	}
	
	public static void saveFontSize(Context context, int size) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		try {
			e.putInt(KEY_FONT_SIZE, size);
			e.commit();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	public static int getFontSize(Context context) {
		// Defaults to 100 when no size has been saved.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_FONT_SIZE, 100);
	}

	public static void saveGCMToken(Context context, String value) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		try {
			e.putString(KEY_GCM_TOKEN, value);
			e.commit();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	public static String getGCMToken(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_GCM_TOKEN, "");
	}

	public static void savePushSubscribed(Context context, boolean pushSubscribed) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean(KEY_PUSH_SUBSCRIBED, pushSubscribed);
		e.commit();
	}

	public static boolean isPushSubscribed(Context context) {
		// Defaults to true, so a user who never set the flag counts as subscribed.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_PUSH_SUBSCRIBED, true);
	}
	
	public static void savePushChannels(Context context, ArrayList<PushChannel> channels) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(KEY_PUSH_CHANNELS, new Gson().toJson(channels));
		e.commit();
	}
	
	/**
	 * Unlike the game getters, this returns null when nothing is stored, because Gson turns ""
	 * into null; MyMenu relies on that null to fetch channels from the server.
	 */
	public static ArrayList<PushChannel> getPushChannels(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Gson gson = new Gson();
		ArrayList<PushChannel> channels = null;
		String json = prefs.getString(KEY_PUSH_CHANNELS, "");
		if ( json != null ) {
			channels = gson.fromJson(json, new TypeToken<ArrayList<PushChannel>>(){}.getType());
		}

		return channels;
	}
	
	public static void saveGameStates(Context context, List<GameState> states) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(KEY_GAME_STATES, new Gson().toJson(states));
		e.commit();
	}

	/**
	 * An empty list replaces Gson's null, so callers get an empty list when nothing is stored.
	 */
	public static List<GameState> getGameStates(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Gson gson = new Gson();
		List<GameState> list = null;
		String json = prefs.getString(KEY_GAME_STATES, "");
		if ( json != null ) {
			list = gson.fromJson(json, new TypeToken<ArrayList<GameState>>(){}.getType());
			if ( list == null ) {
				list = new ArrayList<>();
			}
		}
		
		return list;
	}

	public static void saveGameSaves(Context context, List<GameSave> saves) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(KEY_GAME_SAVES, new Gson().toJson(saves));
		e.commit();
	}
	
	/**
	 * Same null-to-empty handling as getGameStates.
	 */
	public static List<GameSave> getGameSaves(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Gson gson = new Gson();
		List<GameSave> list = null;
		String json = prefs.getString(KEY_GAME_SAVES, "");
		if ( json != null ) {
			list = gson.fromJson(json, new TypeToken<ArrayList<GameSave>>(){}.getType());
			if ( list == null ) {
				list = new ArrayList<>();
			}
		}
		
		return list;
	}
	
	
	public static void saveLastRssCheck(Context context, long time) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putLong(KEY_LAST_RSS_CHECK, time);
		e.commit();
	}
	
	public static long getLastRssCheck(Context context) {
		// Defaults to 0 when no check time has been saved.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(KEY_LAST_RSS_CHECK, 0);
	}
	
	/**
	 * Removes every key, including lists and push channels; the next getLists call rebuilds and
	 * saves the default list.
	 */
	public static void clear(Context context) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
