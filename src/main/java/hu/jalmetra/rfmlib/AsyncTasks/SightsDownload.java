/*
 * Refreshes the locally stored offers, tours and games from a remote service on a background
 * thread, then calls the subclass's onFinish on the UI thread. doInBackground first makes the
 * directories and tables, then runs three passes in order. Offers are checked with the since
 * timestamp and, when changed, replaced in full. Tours and games are compared id by id against the
 * update dates held in the database; ids gone from the server are removed, and the full lists are
 * fetched only if something is new or newer. The last-update preference is written at the end so
 * that the next run's since value moves forward.
 */
package hu.jalmetra.rfmlib.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Offer;
import hu.jalmetra.EContentViewer.Bean.OfferCategory;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourCategory;
import hu.jalmetra.EContentViewer.Bean.TourCity;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTypeDAO;
import hu.jalmetra.EContentViewer.db.DAO.OfferCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.OfferDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Hirdetések, túrák és játékok aszinkron frissítése
 */
public abstract class SightsDownload extends AsyncTask<Void, Void, Void> {

    private Context context;
    private String url;
    private String groupId;
    private String apiKey;
    private String lang;
    /**
     * since is used only by the offer check and the deleted-offer request; tours and games compare
     * stored dates instead.
     */
    private String since;

    private String version;

    private boolean hasUpdate;



    public SightsDownload(Context context) {
        this.context = context;
        this.url = "http://api.turisztikaiadatbazis.hu/";
        this.groupId = "79";
        this.apiKey = "YOUR_API_KEY";
        this.lang = "hu";

        long lastUpdate = Prefs.getLastSightUpdate(context);
        // Turns the stored last update time in milliseconds into text, with the literal %20
        // between the date and the time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd%20HH:mm");
        since = sdf.format(new Date( lastUpdate ));
    }

    public SightsDownload(Context context, String since) {
        this.context = context;
        this.url = "http://api.turisztikaiadatbazis.hu/";
        this.groupId = "79";
        this.apiKey = "YOUR_API_KEY";
        this.lang = "hu";
        this.since = since;
    }


    public SightsDownload(Context context, String url, String groupId, String apiKey, String lang) {
        // Calls the one-argument constructor, so since still comes from preferences; only the
        // connection settings are then replaced.
        this(context);
        this.url = url;
        this.groupId = groupId;
        this.apiKey = apiKey;
        this.lang = lang;
    }




    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        ApplicationContext.createOfferImagesDir();
        ApplicationContext.createToursDir();
        ApplicationContext.createGamesDir();

        try {
            // Each call opens the handler again before creating one group of tables. An exception
            // skips the remaining groups, but the download still continues.
            DatabaseHandler.getInstance(context).open().createSightsTablesIfNeeded();
            DatabaseHandler.getInstance(context).open().createTourTablesIfNeeded();
            DatabaseHandler.getInstance(context).open().createGameTablesIfNeeded();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // hirdetesek ujrafeldolgozasara szukseg lehet
        List<Offer> offers = null;
        List<Integer> deletedOffers = null;
        List<OfferCategory> offerCategories = null;
        boolean offersHasNew = Conn.checkOffersUpdate(since, apiKey, groupId);

        if (offersHasNew) {
            offers = Conn.getOffers(groupId, apiKey, lang);
            deletedOffers = Conn.getDeletedOffers(apiKey, groupId, lang, since);
            offerCategories = Conn.getOfferCategories(groupId, apiKey, lang);
        }

        // ujrafeldolgozas
        if (offers != null && offerCategories != null) {
            removeDeletedOffers(deletedOffers);
            insertOrUpdateOffers(offers, offerCategories);
        }


        // tourok ellenorzese, letezik-e uj vagy frissult valamelyik
        Map<Integer, Date> newerUpdates = Conn.tourUpdateInfo(apiKey, groupId, lang);
        // newerUpdates maps server tour ids to their update dates, and oldUpdates does the same
        // for stored tours in this language. The loop below removes entries from newerUpdates, so
        // that map must be modifiable.
        Map<Integer, Date> oldUpdates = TourDAO.getInstance(context).selectUpdateInfo(lang);

        List<Integer> deleted = new ArrayList<>();
        boolean tourHasNew = false;

        // kilistazzuk a torolt elemeket, es meghatarozzuk, hogy letezik-e uj
        for(Map.Entry<Integer, Date> item : oldUpdates.entrySet()){
            if (newerUpdates.containsKey(item.getKey())) {
                Date newer = newerUpdates.get(item.getKey());
                if (newer != null && newer.after(item.getValue())) {
                    tourHasNew = true;
                }
                newerUpdates.remove(item.getKey()); // ezek azok az elemek, amik meg nem szerepeltek a listaban /uj elemek/
            } else {
                deleted.add(item.getKey()); // ezeket az elemeket ki kell vegezni
            }
        }

        if (!newerUpdates.isEmpty()) tourHasNew = true;
        if (!deleted.isEmpty()) {
            // Deletion happens before and apart from the full fetch, so removed tours lose their
            // data and rows even if getTours later returns null.
            removeDeletedTours(deleted);
        }

        // ujrafeldolgozas /szukseg eseten/
        if (tourHasNew) {
            List<Tour> tours = Conn.getTours(groupId, apiKey, lang);
            if (tours != null) {
                for (Tour tour : tours) {
                    // Marks only tours that already existed and have a later update date. The
                    // per-tour catch means a tour whose date cannot be compared is left unmarked
                    // while the rest are still checked.
                    try {
                        if (oldUpdates.containsKey(tour.getId())) {
                            if (tour.getUpdatedAtDate().after(oldUpdates.get(tour.getId()))) {
                                tour.setHasUpdate(true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            List<TourCity> cities = Conn.getTourCities(groupId, apiKey, lang);
            List<TourCategory> categories = Conn.getTourCategories(groupId, apiKey, lang);
            // All three lists are needed. If any of them is null, no tour data is written this run
            // and the hasUpdate flags set above are dropped.
            if (tours != null && categories != null && cities != null) {
                insertOrUpdateTours(tours, categories, cities);
            }

        }




        // gamesek-nel ugyan az, mint oben
        Map<Integer, Date> newerGameUpdates = Conn.gameUpdateInfo(apiKey, groupId, lang);
        Map<Integer, Date> oldGameUpdates = GameDAO.getInstance(context).selectUpdateInfo(lang);

        boolean gameHasNew = false;
        List<Integer> deletedGames = new ArrayList<>();
        // Same matching as for tours: server ids left over afterward are new games, and stored ids
        // missing on the server are deleted.
        for(Map.Entry<Integer, Date> item : oldGameUpdates.entrySet()){
            if (newerGameUpdates.containsKey(item.getKey())) {
                Date newer = newerGameUpdates.get(item.getKey());
                if (newer != null && newer.after(item.getValue())) {
                    gameHasNew = true;
                }
                newerGameUpdates.remove(item.getKey()); // ezek azok az elemek, amik meg nem szerepeltek a listaban
            } else {
                deletedGames.add(item.getKey()); // ezeket az elemeket ki kell vegezni
            }
        }

        if (!newerGameUpdates.isEmpty()) gameHasNew = true;
        if (!deletedGames.isEmpty()) {
            removeDeletedGames(deletedGames);
        }

        if (gameHasNew) {
            List<Game> games = Conn.getGames(groupId, apiKey, lang);
            if (games != null) {
                for (Game game : games) {
                    try {
                        if (oldGameUpdates.containsKey(game.getId())) {
                            if (game.getUpdatedAtDate().after(oldGameUpdates.get(game.getId()))) {
                                game.setHasUpdate(true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Game types are requested without the language, unlike the other lists.
            List<GameType> types = Conn.getGameTypes(groupId, apiKey);
            if (games != null && types != null) {
                insertOrUpdateGames(games, types);
            }
        }

        // The timestamp moves forward when any pass found changes, unless the offer or offer
        // category fetch returned null. The next run then asks only for changes after this time.
        boolean offersFailed = offersHasNew && (offers == null || offerCategories == null);
        // Example: with no offer change and a newer tour, offersFailed is false and the time is
        // saved. With an offer change and a null category list, saving is blocked even if tours
        // and games were updated.
        if ((tourHasNew || gameHasNew || offersHasNew) && !offersFailed) {
            Prefs.saveLastSightUpdate(context, System.currentTimeMillis());
        }

        return null;
    }


    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // onFinish runs on the UI thread once doInBackground has returned, whether or not anything
        // was fetched or stored.
        onFinish();
    }

    public abstract void onFinish();

    private void insertOrUpdateOffers(List<Offer> offers, List<OfferCategory> categories) {
        try {
            // Replaces both tables outright: each is cleared and then filled with the fetched
            // list, categories first. One try covers all four calls, so an exception midway leaves
            // the earlier steps done.
            OfferCategoryDAO.getInstance(context).clear();
            OfferCategoryDAO.getInstance(context).insertAll(categories);

            OfferDAO.getInstance(context).clear();
            OfferDAO.getInstance(context).insertAll(offers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void insertOrUpdateTours(List<Tour> tours, List<TourCategory> categories, List<TourCity> cities) {
        try {
            TourCategoryDAO.getInstance(context).clear();
            TourCategoryDAO.getInstance(context).insertAll(categories);

            // Tours are upserted rather than cleared, so stored tours disappear only through
            // removeDeletedTours. Categories and cities, by contrast, are replaced in full.
            TourDAO.getInstance(context).insertOrUpdateAll(tours);

            TourCityDAO.getInstance(context).clear();
            TourCityDAO.getInstance(context).insertAll(cities);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void insertOrUpdateGames(List<Game> games, List<GameType> gameTypes) {
        try {
            // a játékokat nem töröljük, csak felülírjuk
            GameDAO.getInstance(context).insertOrUpdateAll(games);

            // Game types are replaced in full after the games are upserted.
            GameTypeDAO.getInstance(context).clear();
            GameTypeDAO.getInstance(context).insertAll(gameTypes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeDeletedTours(List<Integer> deleted) {
        // Removes each tour's stored data through ApplicationContext, then deletes all the
        // matching rows in one DAO call.
        for (Integer del : deleted) {
            ApplicationContext.deleteTour(del);
        }

        TourDAO.getInstance(context).deleteAll(deleted);
    }

    private void removeDeletedGames(List<Integer> deleted) {
        // Removes each game's stored data through ApplicationContext, then deletes all the
        // matching rows in one DAO call.
        for (Integer del : deleted) {
            ApplicationContext.deleteGame(del);
        }

        GameDAO.getInstance(context).deleteAll(deleted);
    }

    private void removeDeletedOffers(List<Integer> deleted) {
        // For offers, only the database rows are removed; no per-offer data is deleted here.
        OfferDAO.getInstance(context).deleteAll(deleted);
    }
}
