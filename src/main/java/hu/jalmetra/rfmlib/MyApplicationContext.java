/*
 * The app's Application subclass. onCreate names the app's content view and settings activities
 * before the base starts up. Static getters turn keys into page ids and orderings through
 * getPageParam in the given language. Static fields carry the user's selection from one screen to
 * the next. The selection fields live as long as the process and change only when a setter is
 * called.
 */
package hu.jalmetra.rfmlib;

import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.rfmlib.Activity.ML_Settings;
import hu.jalmetra.rfmlib.Activity.MyContentViewActivity;

/**
 * The app's Application: its special pages (project params of the content package), its folders and
 * what the user has selected on one screen for the next.
 */
public class MyApplicationContext extends ApplicationContext {

	private static Event selectedEvent;
	private static Sight selectedSight;
	private static Tour selectedTour;
	private static TourItem selectedTourItem;
	private static Game selectedGame;
	/**
	 * Starts at 0 until setSelectedGameLevel is called.
	 */
	private static int selectedGameLevel;

	@Override
	public void onCreate() {
		// Both classes are set before super.onCreate, so any code the base onCreate runs already
		// sees the app's activities.
		contentViewActivityClass = MyContentViewActivity.class;
		settingsActivityClass = ML_Settings.class;
		super.onCreate();
	}

	// ---- special pages ----

	public static int getAboutPage(String lang) { return getPageParam("about_page", lang); }
	/**
	 * Each getter reads the param of its fixed key for the given language, so the same getter can
	 * give different page ids in different languages.
	 */
	public static int getLibraryPage(String lang) { return getPageParam("library_page", lang); }
	public static int getMediaOfferPage(String lang) { return getPageParam("media_offer_page", lang); }
	public static int getEventPageId(String lang) { return getPageParam("event_page", lang); }
	public static int getSightPage(String lang) { return getPageParam("sight_page", lang); }
	public static int getSightListPage(String lang) { return getPageParam("sight_list_page", lang); }
	public static int getSightListItem(String lang) { return getPageParam("sight_list_item", lang); }
	public static int getOfferPage(String lang) { return getPageParam("offer_page", lang); }
	public static int getOfferListPage(String lang) { return getPageParam("offer_list_page", lang); }
	public static int getOfferListItem(String lang) { return getPageParam("offer_list_item", lang); }
	public static int getTourPage(String lang) { return getPageParam("tour_page", lang); }
	public static int getToursListPage(String lang) { return getPageParam("tours_list_page", lang); }
	public static int getTourListItem(String lang) { return getPageParam("tour_list_item", lang); }
	public static int getTourItemPage(String lang) { return getPageParam("tour_item_page", lang); }
	public static int getTourItemsListPage(String lang) { return getPageParam("tour_items_list_page", lang); }
	public static int getTourItemListItem(String lang) { return getPageParam("tour_item_list_item", lang); }
	public static int getGamePage(String lang) { return getPageParam("game_page", lang); }
	public static int getGameListPage(String lang) { return getPageParam("game_list_page", lang); }
	public static int getGameListItem(String lang) { return getPageParam("game_list_item", lang); }
	public static int getNationalValuePage(String lang) { return getPageParam("national_value_page", lang); }
	public static int getNationalValueListPage(String lang) { return getPageParam("national_value_list_page", lang); }
	public static int getNationalValueListItem(String lang) { return getPageParam("national_value_list_item", lang); }
	public static int getToDoListPage(String lang) { return getPageParam("todo_list_page", lang); }
	public static int getToDoListSightItem(String lang) { return getPageParam("todo_list_sight_item", lang); }
	public static int getToDoListTourItem(String lang) { return getPageParam("todo_list_tour_item", lang); }
	public static int getToDoListEventItem(String lang) { return getPageParam("todo_list_event_item", lang); }
	/** The events' dynamic list page. */
	public static int getEsemenyekDinamikusListalap(String lang) { return getPageParam("events_dynamic_list_page", lang); }

	/** The pages a notification opens, in the content language. */
	public static int getEventPageId() { return getEventPageId(getContentLang()); }
	public static int getTourPage() { return getTourPage(getContentLang()); }
	public static int getOfferPage() { return getOfferPage(getContentLang()); }
	public static int getSightPage() { return getSightPage(getContentLang()); }

	// ---- orderings ----

	public static int getDefaultOrdering(String lang) { return getPageParam("default_ordering", lang); }
	/** The events' default ordering. */
	public static int getEsemenyekAlapRendezes(String lang) { return getPageParam("events_default_ordering", lang); }
	/** The sights' default ordering. */
	public static int getLatnivalokAlapRendezes(String lang) { return getPageParam("sights_default_ordering", lang); }

	/** The default ordering of one list, else the app's. */
	public static int getAlapRendezes(int parentId, String lang) {
		// The key is built from the list's id: for parentId 42 it reads "default_ordering_42". A
		// result of 0 counts as "no ordering set" and falls back to the "default_ordering" param.
		int ordering = getPageParam("default_ordering_" + parentId, lang);
		return ordering != 0 ? ordering : getDefaultOrdering(lang);
	}

	// ---- selection handed from one screen to the next ----

	public static Event getSelectedEvent() { return selectedEvent; }
	public static void setSelectedEvent(Event event) { selectedEvent = event; }
	public static Sight getSelectedSight() { return selectedSight; }
	public static void setSelectedSight(Sight sight) { selectedSight = sight; }
	public static Tour getSelectedTour() { return selectedTour; }
	public static void setSelectedTour(Tour tour) { selectedTour = tour; }
	public static TourItem getSelectedTourItem() { return selectedTourItem; }
	public static void setSelectedTourItem(TourItem item) { selectedTourItem = item; }
	public static void setSelectedGame(Game game) { selectedGame = game; }
	public static int getSelectedGameLevel() { return selectedGameLevel; }
	public static void setSelectedGameLevel(int level) { selectedGameLevel = level; }

	// ---- device ----

	/** {width, height} of the screen in pixels. */
	public static int[] getScreenDimension() {
		// The values come from the application's current display metrics, so width and height
		// follow the orientation at the time of the call.
		DisplayMetrics dm = getAppContext().getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static String getDeviceId_2() {
		// ANDROID_ID is this device's id as the platform reports it; MyConn uses it as the device
		// parameter in every push call.
		return Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void showLittleMessage(Context context, String message) {
		// A short Toast on the given context.
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
