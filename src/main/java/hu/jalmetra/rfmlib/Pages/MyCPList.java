/*
 * Renders a list page from the children of the current content, filtered to search result ids when
 * they are given and ordered by distance from the device when the location flag is set. It then
 * adds a strip of cards for highlighted events, which replaces a placeholder in the page markup.
 * Before filtering, each child's next-page value is recorded under this content's id in
 * ApplicationContext.parentNextPages. When the public static locationReady flag is true, one
 * distance sort runs, and renderBody then clears the flag here and on CPDynamicList and
 * SearchPage. The children as rendered are stored for getListItems, which returns null until
 * renderBody has run.
 */
package hu.jalmetra.rfmlib.Pages;

import android.location.Location;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPDynamicList;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.Pages.SearchPage;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.rfmlib.MyApplicationContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCPList extends ContentPage {
    private static final String TAG = "CPList";

    /**
     * Assigned only at the end of renderBody, from the local list of that name, so it holds the
     * children in their rendered order.
     */
    ArrayList<Content> listItems;
    /**
     * A null value turns off the search filter in renderBody.
     */
    ArrayList<Integer> resultIds;

    public MyCPList(int id, String lang) {
        super(id, lang);
    }

    public MyCPList(int id, String lang, ArrayList<Integer> resultIds) {
        super(id, lang);
        this.resultIds = resultIds;
    }

    /**
     * Static, so a true value affects the next render of any MyCPList.
     */
    public static boolean locationReady;

    public ArrayList<Content> getListItems() {
        return listItems;
    }

    @Override
    protected void renderBody() {
        Log.d(TAG, "renderBody");
        String html = "";
        if (getContent().getContent_start() != null) {
            html += getContent().getContent_start();
        }

        ContentToContentDAO contentToContentDAO = ContentToContentDAO.getInstance(getContext());
        // This local variable shadows the field, which is written only after rendering.
        ArrayList<Content> listItems = contentToContentDAO.getChildren(getContent().getId(), getLang());

        //töltsük fel a következő oldalak listáját
        ArrayList<Integer> nextpages = new ArrayList<>();
        for (Content c: listItems) {
            nextpages.add(c.getNextPage());
        }
        // Recorded from all the children, before the search filter narrows them.
        ApplicationContext.parentNextPages.append(getContent().getId(), nextpages);

        // A search result shows only the children it found.
        if (resultIds != null) {
            ArrayList<Content> found = new ArrayList<>();
            for (Content c : listItems) {
                if (resultIds.contains(c.getId())) {
                    found.add(c);
                }
            }
            listItems = found;
        }

        if (locationReady) {
            Log.d(TAG, "getMyLocation");
            ArrayList<Content> orderedList = new ArrayList<>();
            // A TreeMap keeps its keys in ascending order, so iterating its values gives the
            // nearest children first.
            TreeMap<Float, ArrayList<Content>> contentMap = new TreeMap<>();
            ArrayList<Content> withoutCoordinates = new ArrayList<>();
            for (Content listaElem : listItems) {
                Log.d(TAG, "listaElem: " + listaElem.getId());
                GpsCoordinatesDAO gpsCoordinatesDAO = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext());
                // Children without coordinates follow the located ones.
                GpsCoordinates gpsCoordinates = gpsCoordinatesDAO.selectFirstByContentId(listaElem.getId());

                if (gpsCoordinates != null) {
                    Log.d(TAG, "gps: " + gpsCoordinates.getGpsLat() + " " + gpsCoordinates.getGpsLng());
                    Location gpsLocation = new Location("");
                    gpsLocation.setLatitude(gpsCoordinates.getGpsLat());
                    gpsLocation.setLongitude(gpsCoordinates.getGpsLng());
                    // distanceTo returns metres; MyLocation.myLocation must be non-null whenever
                    // locationReady is true.
                    float distance = MyLocation.myLocation.distanceTo(gpsLocation);
                    Log.d(TAG, "distance: " + MyLocation.myLocation.distanceTo(gpsLocation));
                    // Keyed by distance; children at exactly the same distance share one entry
                    // and keep their original order.
                    if (!contentMap.containsKey(distance)) {
                        contentMap.put(distance, new ArrayList<Content>());
                    }
                    contentMap.get(distance).add(listaElem);
                    if (listaElem.getContent_start() != null) {
                        // Replaces @DISTANCE@: 1000 m or more is shown in km with one decimal,
                        // e.g. 2345 m gives "2.3 km" (the decimal sign follows the default
                        // locale); less is shown as whole metres, truncated, e.g. 845.7 gives "845
                        // m".
                        listaElem.setContent_start(listaElem.getContent_start().replace("@DISTANCE@", distance >= 1000 ? String.format("%.1f", (distance/1000)) + " km" : (int) distance + " m"));
                        // These edits change the child Content object itself, not a copy made for
                        // this render.
                        listaElem.setContent_start(listaElem.getContent_start().replace("distance_hide","distance"));
                    }
                } else {
                    withoutCoordinates.add(listaElem);
                }
            }

            // list ordered by distance
            for (ArrayList<Content> value : contentMap.values()) {
                orderedList.addAll(value);
            }
            orderedList.addAll(withoutCoordinates);
            listItems = orderedList;

            // Cleared after a single sort, so later renders keep the unsorted order unless the
            // flag is set again.
            locationReady = false;
            CPDynamicList.locationReady = false;
            SearchPage.locationReady = false;
        }

        for (Content listItem : listItems) {
            if (listItem.getContent_start() != null) {
                html += listItem.getContent_start();
            }
        }

        EventDAO eventDAO;
        EventInstanceDAO eventInstanceDAO;
        List<Event> mainPageEvents;

        eventDAO = EventDAO.getInstance(getContext());
        eventInstanceDAO = EventInstanceDAO.getInstance(getContext());
        mainPageEvents = eventDAO.selectHighlightedEvents(lang);


        String content2 = "<div class=\"cards\">";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

        if (mainPageEvents != null) {
            for (Event mainPageEvent : mainPageEvents) {
                long eventMinStart = Long.MAX_VALUE;
                long eventMaxEnd = Long.MIN_VALUE;

                List<EventInstance> mainPageEventInstances = eventInstanceDAO.selectByEventID(mainPageEvent.getEventId(), lang);
                // Event parameters are looked up by event id only, without the language.
                EventParams eventParams = EventParamsDAO.getInstance(getContext()).selectByEventId(mainPageEvent.getEventId());

                if (mainPageEventInstances != null) {
                    for (EventInstance mainPageEventInstance : mainPageEventInstances) {
                        eventMinStart = Math.min(eventMinStart, mainPageEventInstance.getStart());
                        eventMaxEnd = Math.max(eventMaxEnd, mainPageEventInstance.getEnd());
                    }
                }

                String title = "";

                try {
                    // A parse failure or a missing params row leaves the title empty.
                    if (eventParams != null) {
                        JSONObject jsonObject = new JSONObject(eventParams.getParams());
                        title = jsonObject.getString("title");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                EventImageDAO.getInstance(getContext()).selectImagesOfEvent(mainPageEvent.getEventId());

                // For example, event 5 uses <event images dir>/5.png as its card image.
                String imagePath = MyApplicationContext.getEventImagesDir() + File.separator + mainPageEvent.getEventId() + ".png";

                // Each card opens the event's first instance; an event with no instances has no card.
                if (mainPageEventInstances == null || mainPageEventInstances.isEmpty())
                    continue;
                content2 += ("<a onClick=\"navigateEventContent("+mainPageEventInstances.get(0).getEventInstanceId()+")\"><div class=\"mini card\">" +
                    "<div class=\"image\"><img src=\"" + imagePath + "\"/></div>" +
                    "</div></a>"
                );
            }
        }

        // With no highlighted events, the strip is an empty cards div.
        content2 += "</div>";

        html += getContent().getContent_end() != null ? getContent().getContent_end() : "";
        // The placeholder is replaced after the end markup has been appended, so it may sit in the
        // start markup, in any child's markup or in the end markup.
        html = html.replace("<!-- PH_KIEMELT_ESEMENY_KARTYAK_PH -->", content2);

        setContentPart(Enums.PagePartName.ptnBody, html);

        this.listItems = listItems;
    }

    @Override
    protected void renderStyle() {
        super.renderStyle();
    }
}
