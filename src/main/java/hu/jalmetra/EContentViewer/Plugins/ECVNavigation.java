/*
 * Dispatches named actions sent from web content to the activity hosting the plugin. The execute
 * method compares the action string against a fixed set of names and reads that action's arguments
 * from the JSON array on the calling thread. It then posts a Runnable to the UI thread, which
 * casts the current activity to ContentViewActivity or CalendarViewActivity, calls the matching
 * method, and reports success through the callback. The caller gets true when the action is
 * recognised and false otherwise, so the true result only means the work was queued, not that it
 * finished.
 */
package hu.jalmetra.EContentViewer.Plugins;

import android.util.Log;
import android.webkit.JavascriptInterface;

import hu.jalmetra.EContentViewer.Activity.CalendarViewActivity;
import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.cordova.CallbackContext;
import hu.jalmetra.EContentViewer.cordova.CordovaPlugin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds no state of its own; each call reads the current activity afresh through the inherited
 * cordova field, so the activity type at the moment the Runnable runs decides which casts succeed.
 */
public class ECVNavigation extends CordovaPlugin {

    /**
     * Argument reads happen before anything is posted, so a missing or non-numeric argument raises
     * JSONException out of execute and no UI work or callback follows. Most branches cast without
     * a type check, so the action must only be sent while the matching activity type is in front.
     */
    @Override
    @JavascriptInterface
    public boolean execute(final String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Logs every incoming action name, recognised or not, which makes unknown names visible in
        // logcat before the false return.
        Log.d("ECVNavigation", "Plugin Called: " + action);

        // Branches test with equals on the action, so a null action throws NullPointerException
        // here before any branch runs.
        if (action.equals("linkMe")){
            // JSONArray.getInt also accepts a numeric string such as "42" and coerces it, but
            // throws JSONException for an absent index or text that is not a number.
            final int contentId = args.getInt(0);
            // Activity methods that touch views must run on the main thread; runOnUiThread runs
            // the Runnable at once if already there, otherwise queues it, so execute can return
            // before the activity call happens.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithContent(contentId);
                    // Success is sent only after the activity method returns; if that method or
                    // the cast throws, no callback is ever delivered for this call.
                    callbackContext.success();
                }
            });
            // Returning true here only signals that the action name matched, while the outcome
            // reaches the web side later through callbackContext.
            return true;
        } else if (action.equals("linkNext")){
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createNextContent();
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkPrev")){
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createPrevContent();
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkCalendar")){
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithCalendar();
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkQRCode")){
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithQRCode();
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkMap")) {
            final int contentId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithMap(contentId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkOfflineMap")) {
            final int contentId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithOfflineMap(contentId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkNative")) {
            // getString reads the first element as text; the same value is logged and then passed
            // unchanged to createWithNative.
            final String str = args.getString(0);
            Log.d("ECVNavigation", "ECVNavigation: " + str);

            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithNative(str);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkRSS")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithRSS();
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("audioHandler")) {
            // The audio id is passed straight to the activity's audioHandler, which decides what
            // to do with it; this branch does no range check.
            final int audioId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).audioHandler(audioId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("navigateCalendar")) {
            final int contentId = args.getInt(0);
            // The second argument is required; getString throws JSONException when it is absent,
            // before any parsing is tried.
            String eventDayStr = args.getString(1);
            // A new formatter per call avoids sharing a SimpleDateFormat across threads. It is
            // lenient by default and parses in the default time zone, so a month value of 13 rolls
            // over into January of the following year, and the result is local midnight of the
            // parsed day.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            // eventDay starts at 0 so that a string that cannot be parsed yields epoch
            // milliseconds rather than leaving the value unset.
            long eventDay = 0;
            try {
                // parse reads from the start of the string and stops at the end of the pattern, so
                // trailing text after the day is ignored rather than rejected.
                date = formatter.parse(eventDayStr);
                eventDay = date.getTime();
            } catch (ParseException e) {
                // The parse failure is only printed; the calendar call below still runs with
                // dateMillis equal to 0.
                e.printStackTrace();
            }
            // The Runnable may only capture effectively final locals, and eventDay is reassigned
            // inside the try, so its value is copied into a final variable first.
            final long dateMillis = eventDay;
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((CalendarViewActivity) cordova.getActivity()).refreshCalendar(contentId, dateMillis);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("navigateCalendarDay")) {
            final int contentId = args.getInt(0);
            String eventDayStr = args.getString(1);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            long eventDay = 0;
            try {
                date = formatter.parse(eventDayStr);
                eventDay = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            final long dateMillis = eventDay;
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((CalendarViewActivity) cordova.getActivity()).createWithDayEvent(contentId, dateMillis);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("navigateEventContent")){
            final int eventInstanceId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Tries the calendar activity first and falls back to the content activity
                    // when the cast fails; if the activity is neither type, the second cast throws
                    // and success is not sent.
                    try {
                        ((CalendarViewActivity) cordova.getActivity()).createWithEventContent(eventInstanceId);
                    } catch (ClassCastException cce) {
                        ((ContentViewActivity) cordova.getActivity()).createWithEventContent(eventInstanceId);
                    }
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("navigateOfferContent")){
            final int offerId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Offer navigation uses the same two-step cast as event content, so both
                    // activity types can open an offer.
                    try {
                        ((CalendarViewActivity) cordova.getActivity()).createWithOfferContent(offerId);
                    } catch (ClassCastException cce) {
                        ((ContentViewActivity) cordova.getActivity()).createWithOfferContent(offerId);
                    }
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("navigateSupplierContent")){
            final int supplierId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((ContentViewActivity) cordova.getActivity()).createWithSupplierContent(supplierId);
                    } catch (ClassCastException cce) {
                        // ignored when the current activity is not a content view
                    }
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("navigatePackContent")){
            final int packId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same as navigateSupplierContent: a non-content-view activity is skipped
                    // silently and still gets success.
                    try {
                        ((ContentViewActivity) cordova.getActivity()).createWithPackContent(packId);
                    } catch (ClassCastException cce) {
                        // ignored when the current activity is not a content view
                    }
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("navigateSightContent")){
            // Sight, national value, tour, game and tour item navigation all cast straight to
            // ContentViewActivity without a fallback.
            final int sightId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithSightContent(sightId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("navigateNationalValueContent")){
            final int nationalValueId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithNationalValueContent(nationalValueId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("navigateTourContent")){
            final int tourId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithTourContent(tourId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("navigateGameContent")){
            final int gameId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithGameContent(gameId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("navigateTourItemContent")){
            final int tourItemId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithTourItemContent(tourItemId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("launchTour")){
            // Tour actions (launch, download, delete, update, show on map) all take only the tour
            // id and leave any progress or failure reporting to the activity, since success is
            // sent as soon as the call returns.
            final int tourId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).launchTour(tourId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("downloadTour")){
            final int tourId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).downloadTour(tourId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("deleteTour")){
            final int tourId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).deleteTour(tourId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("updateTour")){
            final int tourId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).updateTour(tourId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("tourOnMap")){
            final int tourId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).tourOnMap(tourId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("launchGame")){
            final int gameId = args.getInt(0);
            // A one-element array lets the level be assigned inside the try block while the array
            // reference stays final and can be captured by the Runnable.
            final int[] levelId = new int[1];
            try {
                // The level is optional: when the second element is missing or not numeric, the
                // JSONException is caught and the array keeps its default of 0.
                levelId[0] = args.getInt(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Level 0 selects the one-argument overload, so an explicit level of 0 behaves
                    // exactly like an absent level.
                    if (levelId[0] == 0) {
                        ((ContentViewActivity) cordova.getActivity()).launchGame(gameId);
                    } else {
                        ((ContentViewActivity) cordova.getActivity()).launchGame(gameId, levelId[0]);
                    }
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("downloadGame")){
            // Game download, delete, update and new-game actions mirror the tour actions: one id,
            // cast to the content activity, success after the call returns.
            final int gameId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).downloadGame(gameId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("deleteGame")){
            final int gameId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).deleteGame(gameId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("updateGame")){
            final int gameId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).updateGame(gameId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("newGame")){
            final int gameId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).newGame(gameId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("showScoreBoard")){
            final int gameId = args.getInt(0);
            // Unlike launchGame, the level is mandatory here; a missing second element throws
            // JSONException out of execute.
            final int levelId = args.getInt(1);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).showScoreBoard(gameId, levelId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("navigateCalendarMonth")){
            // The first argument is read as an event instance id and passed to
            // createWithEventsOfMonth, which picks the month to show from it.
            final int eventInstanceId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((CalendarViewActivity) cordova.getActivity()).createWithEventsOfMonth(eventInstanceId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkContentWithEvent")){
            final int contentId = args.getInt(0);
            // Both ids are required, and the call goes only to the calendar activity with the
            // content id first and the event instance id second.
            final int eventInstanceId = args.getInt(1);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((CalendarViewActivity) cordova.getActivity()).createWithContentWithEvent(contentId, eventInstanceId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("addremoveMyEvent")){
            final int contentId = args.getInt(0);
            final int eventInstanceId = args.getInt(1);
            // All three integers are read up front even though itemType is used only when the
            // calendar activity is in front.
            final int itemType = args.getInt(2);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This branch checks with instanceof instead of catching ClassCastException;
                    // the content activity receives only the two ids, so itemType is dropped on
                    // that path.
                    if (cordova.getActivity() instanceof CalendarViewActivity)
                        ((CalendarViewActivity) cordova.getActivity()).addremoveMyEvent(contentId, eventInstanceId, itemType);
                    else
                        ((ContentViewActivity) cordova.getActivity()).addremoveMyEvent(contentId, eventInstanceId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("gpsCoordinate")){
            // The coordinate id is handed to showOnMap; this branch does no range check on it.
            final int coordId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).showOnMap(coordId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkLeafletMap")){
            // Every element of args is read as an integer category id in order; an empty array
            // gives an empty list, and any non-numeric element throws JSONException before
            // anything is posted.
            ArrayList<Integer> categoryIds = new ArrayList<>();
            for (int i=0; i<args.length(); i++) {
                categoryIds.add(args.getInt(i));
            }
            // The Runnable receives a reference to this list rather than a copy, so the activity
            // works with the same list built above.
            final ArrayList<Integer> finalCategoryIds = categoryIds;
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithLeafletMap(finalCategoryIds);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkOrderType")){
            // The order type and calculator branches each pass a single integer id unchanged to
            // their activity method.
            final int id = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithLinkOrderType(id);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkCalculatorID")){
            final int id = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).linkCalculator(id);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkFileDownload")){
            // The URL string is passed as received; whether the file is saved or shown is decided
            // inside saveOrShowFile.
            final String url = args.getString(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).saveOrShowFile(url);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkContentCategory")){
            // The category id goes unchanged to linkContentCategory on the content activity.
            final int contentCategoryId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).linkContentCategory(contentCategoryId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkFavorites")){
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).linkFavorites();
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkPic")){
            // Both the image source and its alt text are required positional strings; a missing
            // alt throws JSONException even when src is present.
            final String src = args.getString(0);
            final String alt = args.getString(1);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).linkPic(src, alt);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("playAudio")){
            // playAudio, linkParent, linkChildren and linkNavigation take no arguments and act on
            // whatever content the activity currently shows.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).playAudio();
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkParent")){
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).linkParent();
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkChildren")){
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).linkChildren();
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkNavigation")){
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).linkNavigation();
                    callbackContext.success();
                }
            });
            return true;
        }
        // Reached only when no name matched; nothing is posted to the UI thread and the callback
        // is left untouched.
        return false;
    }
}
