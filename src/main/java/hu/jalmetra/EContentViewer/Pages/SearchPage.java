/*
 * Shows search results as content fragments placed between the page content's start and end
 * markup. The full constructor keeps the result ids that ContentToCategoryDAO places in the given
 * categories and loads them through ContentDAO in its order; the short constructor leaves the list
 * empty. When the shared locationReady flag is set, rendering reorders items by distance from
 * MyLocation.myLocation. It also fills their @DISTANCE@ markers and unhides the distance label,
 * putting items without coordinates last.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.location.Location;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;

import java.util.ArrayList;
import java.util.TreeMap;

public class SearchPage extends ContentPage {

    private static final String TAG = "SearchPage";
    public ArrayList<Integer> resultIds;
    protected ArrayList<Content> listItems = new ArrayList<Content>();
    /**
     * Static, so one flag controls distance ordering for every search page.
     */
    public static boolean locationReady = false;

    public SearchPage(int pId, String pLang) {
        super(pId, pLang);
        resultIds = new ArrayList<Integer>();
        Log.d(TAG, "result: " + resultIds.size());
    }
    
    public SearchPage(int pId, String pLang ,int pProjectId ,ArrayList<Integer>pCategoryIds ,ArrayList<Integer>pResultIds ) {
        super(pId, pLang);
        Log.d(TAG, "***" + pProjectId +" "+pCategoryIds);
       
        resultIds = new ArrayList<Integer>();
        ArrayList<Integer> tmp = new ArrayList<Integer>();
        
        // Ids for which contentIsInCategories is false are dropped before any content rows are
        // loaded.
        for (int i=0; i<pResultIds.size(); i++){
            if (ContentToCategoryDAO.getInstance(ApplicationContext.getAppContext()).contentIsInCategories(pResultIds.get(i), pCategoryIds)){
                tmp.add(pResultIds.get(i));
            }
        }

        listItems = ContentDAO.getInstance(ApplicationContext.getAppContext()).getContentsOrdered(pId, pLang, pProjectId, tmp);
        Log.d(TAG, "result: " + resultIds.size());
    }

    @Override
    protected void renderBody() {
        Log.d(TAG, "renderBody()");
        Log.d(TAG, "result: " + resultIds.size());
        String body = "";
        String content_start;

        content_start = getContent().getContent_start();
        
        // order the items by distance from the current location
        if (locationReady == true){
            Log.d(TAG, "getMyLocation");
            ArrayList<Content> listItemsOrderedByDistance = new ArrayList<Content>();
            // Keyed by distance; an item at an already used distance is keyed just above it, so
            // both are kept. values() yields the items nearest first.
            TreeMap<Float, Content> tree = new TreeMap<Float, Content>();
            ArrayList<Content> withoutCoords = new ArrayList<Content>();

            for(Content listaElem: listItems){
                Log.d(TAG, "listaElem: " + listaElem.getId());
            
                // Only each item's first stored coordinate is used as its position.
                GpsCoordinates coord = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectFirstByContentId(listaElem.getId());
                if (coord != null){
                    Log.d(TAG, "gps: "+ coord.getGpsLat() +" "+coord.getGpsLng());
                    Location gpsLoc = new Location("");
                    gpsLoc.setLatitude(coord.getGpsLat());
                    gpsLoc.setLongitude(coord.getGpsLng());
                    float dist = MyLocation.myLocation.distanceTo(gpsLoc);
                    Log.d(TAG, "distance: " + MyLocation.myLocation.distanceTo(gpsLoc));
                    float key = dist;
                    while (tree.containsKey(key))
                        key = Math.nextUp(key);
                    tree.put(key, listaElem);
                    
                    // Location.distanceTo gives metres, and the km value picks the label. 1234.6 m
                    // gives "1.2 km", with the decimal separator of the default locale, and 850.7
                    // m gives "850 m" by truncation.
                    float tmp = dist/1000;
                    String startTmp = listaElem.getContent_start();
                    if (startTmp != null) {
                        startTmp = startTmp.replace("@DISTANCE@", (tmp>=1) ? String.format("%.1f", tmp)+" km" : (int)dist +" m");
                        // The Content object itself is modified, so a later render of the same
                        // items finds no @DISTANCE@ marker left to fill.
                        listaElem.setContent_start(startTmp);
                        // set visible
                        listaElem.setContent_start(listaElem.getContent_start().replace("distance_hide", "distance"));
                    }
                } else {
                    // Items without coordinates keep their relative order and follow all located
                    // items.
                    withoutCoords.add(listaElem);
                }
            }
            // order list by distance
            for(Content listaElem: tree.values()){
                listItemsOrderedByDistance.add(listaElem);
            }
            listItemsOrderedByDistance.addAll(withoutCoords);
            listItems = listItemsOrderedByDistance;
        }
        
        // Items whose start markup is null add nothing to the body.
        for (Content listaElem: listItems)
        {
            if (listaElem.getContent_start() != null)
                content_start = content_start +  listaElem.getContent_start();
        }

        body = content_start + getContent().getContent_end();
        setContentPart(Enums.PagePartName.ptnBody, body);
    }

    @Override
    protected void renderTitle() {
        setContentPart(Enums.PagePartName.ptnTitle, "Favorites");
    }
}
