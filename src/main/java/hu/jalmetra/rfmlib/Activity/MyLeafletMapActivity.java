/*
 * Shows map markers in a WebView that runs the bundled Leaflet page, for one of several kinds of
 * source data picked by the launching intent. onCreate reads the language, project and map type,
 * then runs one initWith… method to load the matching records through the DAOs. It then calls
 * myReload, or for CATEGORIES it first opens the category dialog. myReload runs selectPoints,
 * which fills the shared points list, and loads leaflet_map.html when that list is not empty. The
 * page reads markers back by index through MyJavaScriptInterface, registered as "Android", and
 * calls back into it to open content pages or start route planning.
 */
package hu.jalmetra.rfmlib.Activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Bean.Offer;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCategoriesDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.OfferDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.rfmlib.Adapters.MyGMapsSettingsAdapter;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.MyPreferences;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.TypeFaceHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Only an intent with a known "map_type" ever loads the page; every other code leaves the WebView
 * empty.
 */
public class MyLeafletMapActivity extends Activity {

    /**
     * Codes read from the "map_type" intent extra. The switch in onCreate, selectPoints and most
     * interface methods branch on them, so a new code needs a case in each of those places.
     */
    public static class MapType {
        public static final int CATEGORIES = 1;
        public static final int LIST = 2;
        public static final int CONTENTPAGE = 3;
        public static final int GPS_COORDINATE = 4;
        public static final int EVENT = 5;
        public static final int EVENT_LIST = 6;
        public static final int SIGHT_LIST = 7;
        public static final int SIGHT = 8;
        public static final int OFFER = 9;
        public static final int TOUR = 10;
        public static final int FAVOURITES = 11;

    }

    private static final String TAG = "MyLeafletMapActivity";
    /**
     * The prefix that isAssetUrl requires. Both the page and the marker icons live under it.
     */
    private static final String ASSET_URL_PREFIX = "file:///android_asset/";

    /**
     * Marker icon size and font size are handed to the page through getIconWidth, getIconHeight
     * and getFontSize. Nothing in this class changes them after construction.
     */
    int iconWidth = 30;
    int iconHeight = 50;
    int fontSize = 2;


    private WebView webView;
    private Typeface ubuntuLight;
    private LinearLayout contentRoot;
    private MyGMapsSettingsAdapter myAdapter;
    /**
     * Holds the "ids" extra in LIST and CONTENTPAGE mode. Both initWithList and selectPoints read
     * it.
     */
    private ArrayList<Integer> contentIds;
    private List<Integer> eventInstanceIds;
    private List<Integer> sightIds;
    private List<Integer> tourItemIds;

    private ArrayList<GpsCoordinates> mAllGpsCoordinates;
    /**
     * The markers for the page. selectPoints writes it and every index getter of
     * MyJavaScriptInterface reads it, so index i in the page script is index i here. It starts
     * empty, and the single-item modes add to it rather than reassign it.
     */
    private List<GpsCoordinates> points = new ArrayList<>();
    /**
     * Holds the "coord_id" extra, kept so that selectPoints can fetch the coordinate again in
     * GPS_COORDINATE mode.
     */
    int coordId ;
    private ProgressBar progressBar;
    private Event event;
    private Sight sight;
    private List<Sight> sights;
    private Offer offer;
    private Tour tour;

    /**
     * The favourites list whose name matched "list_name" in initWithFavourites. It stays null when
     * no stored list matched.
     */
    private ItemList list;

    /**
     * Holds "event_instance_id". It supplies the date shown for the single event, and openContent
     * passes it as EventID.
     */
    private int eventInstanceId;

    private String mLang;
    int mapType;
    private int categoryGroup;
    private int mProjectId;
    /**
     * The categories offered in the category dialog. Every init method sets it except
     * initWithEventList and initWithSightList.
     */
    protected ArrayList<GpsCategories> mAllGpsCategories;
    protected Hashtable<Integer, String> categoryIconPaths = new Hashtable<Integer, String>();
    /**
     * Category ids chosen in the dialog or returned through onActivityResult. Only CATEGORIES mode
     * queries by them, and they stay empty until a choice is made.
     */
    protected ArrayList<Integer> mSelectedCategories = new ArrayList<Integer>();


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext.getInstance().setActiveActivity(this);
        setContentView(R.layout.header);
        ubuntuLight = TypeFaceHandler.getUbuntuLight(this);

        contentRoot = (LinearLayout) findViewById(R.id.layout);
        // The map layout is inflated into the header layout's container, so the WebView and
        // progress bar are found only after addView.
        RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.ml_leafletmap, null);
        contentRoot.addView(rl);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.leaflet_map_webview);
        webViewSetter();
        // getExtras() must not be null here, so the intent always needs at least one extra.
        mLang = getIntent().getExtras().getString("lang");
        mProjectId = getIntent().getExtras().getInt("proj");
        // When the extra is missing, the code is 0, which falls to the default branch, and no page
        // is ever loaded.
        mapType = getIntent().getIntExtra("map_type", 0);
        switch (mapType) {
            case MapType.CATEGORIES:
                // In CATEGORIES mode nothing is loaded yet. The map appears only after the
                // dialog's OK button calls myReload.
                initWithCategories();
                createIconPaths();
                categoryHandler();
                break;
            case MapType.LIST:
                initWithList();
                createIconPaths();
                myReload();
                break;
            case MapType.CONTENTPAGE:
                initWithList();
                createIconPaths();
                myReload();
                break;
            case MapType.GPS_COORDINATE:
                initWithCoord();
                createIconPaths();
                myReload();
                break;
            case MapType.EVENT:
                initWithEvent();
                createIconPaths();
                myReload();
                break;
            case MapType.EVENT_LIST:
                initWithEventList();
                myReload();
                break;
            case MapType.SIGHT_LIST:
                initWithSightList();
                createIconPaths();
                myReload();
                break;
            case MapType.SIGHT:
                initWithSight();
                createIconPaths();
                myReload();
                break;
            case MapType.OFFER:
                initWithOffer();
                createIconPaths();
                myReload();
                break;
            case MapType.TOUR:
                initWithTour();
                createIconPaths();
                myReload();
                break;
            case MapType.FAVOURITES:
                initWithFavourites();
                createIconPaths();
                myReload();
                break;
            default:
                break;
        }
    }

    /**
     * Loads the coordinate only to learn its category, so the dialog list holds just that one
     * category. selectPoints fetches the same coordinate again.
     */
    private void initWithCoord() {
        Bundle bundle = getIntent().getExtras();
        coordId = bundle.getInt("coord_id",0);
        GpsCoordinatesDAO gpsDao = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext());
        GpsCoordinates gpsCoord = gpsDao.selectById(coordId);
        GpsCategoriesDAO gpsCategDao = GpsCategoriesDAO.getInstance(ApplicationContext.getAppContext());
        GpsCategories gpsCategories = gpsCategDao.selectByPriKey(gpsCoord.getGpsCategoryId(),mLang);
        mAllGpsCategories = new ArrayList<>();
        mAllGpsCategories.add(gpsCategories);

    }

    /**
     * The event id defaults to 0 when the extra is missing. selectPoints adds no marker if the
     * lookup returns null.
     */
    private void initWithEvent() {
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        int eventId = getIntent().getIntExtra("eventId", 0);
        event = EventDAO.getInstance(this).selectByPriKey(eventId, mLang);
        eventInstanceId = getIntent().getIntExtra("event_instance_id", 0);
        mAllGpsCategories = new ArrayList<>();
    }

    private void initWithList() {
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        contentIds = getIntent().getIntegerArrayListExtra("ids");

        // Query in chunks of 998 ids to stay below the database's parameter limit
        if(contentIds.size() >= 999) {
            // The category results from all chunks are merged into one list, with no removal of
            // duplicates.
            mAllGpsCategories = new ArrayList<>();
            int tmpSize = 0;
            int tmpLimit = 998;
            while (tmpSize < contentIds.size()) {
                ArrayList<Integer> tmpList = new ArrayList<>();
                for (int i = tmpSize; i < tmpLimit; i++) {
                    tmpList.add(contentIds.get(i));
                }
                mAllGpsCategories.addAll(GpsCategoriesDAO.getInstance(this).selectByContentIds(tmpList, mLang));

                tmpSize = tmpLimit;
                // The next bound lies 998 further on, capped at the list size. For example, 1500
                // ids give a first chunk of 0–997, then tmpSize 998 and tmpLimit min(1996, 1500) =
                // 1500, so the second chunk is 998–1499.
                tmpLimit = tmpLimit + 998 > contentIds.size() ? contentIds.size() : tmpLimit + 998;

            }
        } else {
            mAllGpsCategories = GpsCategoriesDAO.getInstance(this).selectByContentIds(contentIds, mLang);
        }
    }

    /**
     * Only the ids are kept here. Each instance, its event and its parameters are looked up per
     * marker in selectPoints.
     */
    private void initWithEventList() {
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        eventInstanceIds = getIntent().getIntegerArrayListExtra("ids");
    }

    private void initWithSightList() {
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        sightIds = getIntent().getIntegerArrayListExtra("ids");
        // The sights are loaded once here. selectPoints, getAddressAt, getIconUrl and openContent
        // all index into this list.
        sights = SightDAO.getInstance(this).selectByIds(sightIds, mLang);
    }

    private void initWithSight() {
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        int id = getIntent().getIntExtra("sightId", 0);
        sight = SightDAO.getInstance(this).selectByIdAndLang(id, mLang);
        mAllGpsCategories = new ArrayList<>();
    }

    private void initWithOffer() {
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        int id = getIntent().getIntExtra("offerId", 0);
        offer = OfferDAO.getInstance(this).selectByIdAndLang(id, mLang);
        mAllGpsCategories = new ArrayList<>();
    }

    private void initWithTour() {
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        int id = getIntent().getIntExtra("tourId", 0);
        tour = TourDAO.getInstance(this).selectByIdAndLang(id, mLang);
        mAllGpsCategories = new ArrayList<>();
    }

    /**
     * When the content category table has a "category_group" column, categories are chosen by the
     * "group" extra. Otherwise all categories of the project are offered.
     */
    private void initWithCategories() {
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        Bundle bundle = getIntent().getExtras();
        categoryGroup = bundle.getInt("group");
        ContentCategoryDAO contentCategoryDAO = ContentCategoryDAO.getInstance(ApplicationContext.getAppContext());
        if (contentCategoryDAO.checkIfColumnExists("category_group")) {
            mAllGpsCategories = GpsCategoriesDAO.getInstance(this).selectByCategoryGroup(categoryGroup, mLang);
        } else {
            mAllGpsCategories = GpsCategoriesDAO.getInstance(ApplicationContext.getAppContext()).selectByProjectId(mProjectId, mLang);
        }
    }

    /**
     * Matches the stored list by name, ignoring case, and the first match wins. With no match,
     * list stays null.
     */
    private void initWithFavourites() {
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        String listName = getIntent().getStringExtra("list_name");
        for (ItemList itemList : MyPreferences.getLists(this)) {
            if (itemList.getName().equalsIgnoreCase(listName)) {
                list = itemList;
                break;
            }
        }
        mAllGpsCategories = new ArrayList<>();
    }

    @SuppressLint("JavascriptInterface")
    void webViewSetter() {
        WebSettings webSettings = null;
        // Passing true also clears the disk cache, so the asset page and icons are read fresh for
        // each activity.
        webView.clearCache(true);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // JavaScript must be enabled for the page to call the "Android" object that exposes
        // MyJavaScriptInterface.
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "Android");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);

        webView.setWebViewClient(new GeoWebViewClient());
        webView.setWebChromeClient(new GeoWebChromeClient());

        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setClickable(false);

        // Returning false from the touch and key listeners leaves those events to the WebView, so
        // the map still pans and handles keys.
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                return;
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
    }

    /**
     * Runs inside the Runnable from myReload and rebuilds points for the current mapType. It reads
     * the fields that the matching initWith… method set in onCreate.
     */
    public void selectPoints() {
        switch (mapType) {
            case MapType.CATEGORIES:
                // Returns coordinates for the selected category ids only. With nothing selected
                // yet, the result is whatever the DAO returns for an empty list.
                points = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByCategoryIds(mSelectedCategories, mLang);
                break;
            case MapType.LIST:
            case MapType.CONTENTPAGE:
                // Uses the same 998-id chunking as initWithList, here to collect the coordinates
                // themselves.
                if(contentIds.size() >= 999) {
                    points = new ArrayList<GpsCoordinates>();
                    int tmpSize = 0;
                    int tmpLimit = 998;
                    while (tmpSize < contentIds.size()) {
                        ArrayList<Integer> tmpList = new ArrayList<>();
                        for (int i = tmpSize; i < tmpLimit; i++) {
                            tmpList.add(contentIds.get(i));
                        }
                        points.addAll(GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentIds(tmpList, mLang));
                        tmpSize = tmpLimit;
                        tmpLimit = tmpLimit + 998 > contentIds.size() ? contentIds.size() : tmpLimit + 998;
                    }
                } else {
                    points = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentIds(contentIds, mLang);
                }
                break;
            case MapType.GPS_COORDINATE:
                GpsCoordinates gCoord = GpsCoordinatesDAO.getInstance(ApplicationContext.getInstance()).selectById(coordId);
                points.add(gCoord);
                break;
            case MapType.EVENT:
                // Builds one marker from the event's own position and title. The note joins the
                // city and address from EventParams with a space. The date is set only if the
                // instance is found.
                if (event != null) {
                    EventParams params = EventParamsDAO.getInstance(this).selectByEventId(event.getEventId());
                    GpsCoordinates gpsCoords = new GpsCoordinates();
                    gpsCoords.setGpsLat(event.getLatitude());
                    gpsCoords.setGpsLng(event.getLongitude());
                    gpsCoords.setTitle(event.getTitle());
                    gpsCoords.setDescription(event.getLocation());
                    gpsCoords.setNote(params.getCity() + " " + params.getAddress());
                    EventInstance eventInstance = EventInstanceDAO.getInstance(this).selectByIdAndLang(eventInstanceId, mLang);
                    if (eventInstance != null) {
                        gpsCoords.setDate(getDateString(eventInstance));
                    }
                    points.add(gpsCoords);
                }
                break;
            case MapType.EVENT_LIST:
                points = new ArrayList<>();
                // Caps the list at the first 999 ids and stores the sublist back in the field.
                // openContent then reads the same capped list, so marker i keeps matching
                // eventInstanceIds.get(i).
                eventInstanceIds = eventInstanceIds.subList(0, Math.min(eventInstanceIds.size(), 999));
                for (Integer eventInsId : eventInstanceIds) {
                    GpsCoordinates gpsCoords = new GpsCoordinates();
                    EventInstance eventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInsId);
                    // The event id is stored as a string on the instance, so it is parsed before
                    // the event lookup.
                    Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), mLang);
                    EventParams params = EventParamsDAO.getInstance(this).selectByEventId(event.getEventId());
                    gpsCoords.setTitle(event.getTitle());
                    gpsCoords.setGpsLat(event.getLatitude());
                    gpsCoords.setGpsLng(event.getLongitude());
                    gpsCoords.setDescription(event.getLocation());
                    gpsCoords.setNote(params.getCity() + " " + params.getAddress());
                    gpsCoords.setDate(getDateString(eventInstance));
                    points.add(gpsCoords);
                }
                break;
            case MapType.SIGHT_LIST:
                points = new ArrayList<>();
                // The list is capped at 999. Marker i is built from sights.get(i), which keeps the
                // index aligned with the later per-index reads of sights.
                sightIds = sightIds.subList(0, Math.min(sightIds.size(), 999));
                for (int i = 0; i < sightIds.size(); i++) {
                    GpsCoordinates gpsCoords = new GpsCoordinates();
                    Sight sg = sights.get(i);
                    gpsCoords.setTitle(sg.getName());
                    gpsCoords.setGpsLat(sg.getLatitude());
                    gpsCoords.setGpsLng(sg.getLongitude());
                    gpsCoords.setDescription(sg.getShortDescription());
                    points.add(gpsCoords);
                }
                break;
            case MapType.SIGHT:
                if (sight != null) {
                    GpsCoordinates gpsCoords = new GpsCoordinates();
                    gpsCoords.setGpsLat(sight.getLatitude());
                    gpsCoords.setGpsLng(sight.getLongitude());
                    gpsCoords.setTitle(sight.getName());
                    gpsCoords.setDescription(sight.getShortDescription());
                    points.add(gpsCoords);
                }
                break;
            case MapType.OFFER:
                if (offer != null) {
                    GpsCoordinates gpsCoords = new GpsCoordinates();
                    gpsCoords.setGpsLat(offer.getLatitude());
                    gpsCoords.setGpsLng(offer.getLongitude());
                    gpsCoords.setTitle(offer.getName());
                    gpsCoords.setDescription(offer.getShortDescription());
                    points.add(gpsCoords);
                }
                break;
            case MapType.TOUR:
                points = new ArrayList<>();
                // One marker per tour item, in the tour's order. openContent has no TOUR branch,
                // so these markers open nothing.
                for (TourItem tourItem : tour.getItems()) {
                    GpsCoordinates gpsCoords = new GpsCoordinates();
                    gpsCoords.setTitle(tourItem.getName());
                    gpsCoords.setGpsLat(tourItem.getLatitude());
                    gpsCoords.setGpsLng(tourItem.getLongitude());
                    gpsCoords.setDescription(tourItem.getShortDescription());
                    points.add(gpsCoords);
                }
                break;
            case MapType.FAVOURITES:
                points = new ArrayList<>();
                // A first value of 0 marks a sight and 2 marks an event instance, with the second
                // value as its id. Items of any other kind get no marker, which is why openContent
                // counts only those two kinds.
                for (Pair<Integer, Integer> pair : list.getItems()) {
                    GpsCoordinates gpsCoords = new GpsCoordinates();
                    gpsCoords.setDate("");
                    if (pair.first == 0) {
                        Sight sight = SightDAO.getInstance(this).selectByIdAndLang(pair.second, mLang);
                        gpsCoords.setTitle(sight.getName());
                        gpsCoords.setGpsLat(sight.getLatitude());
                        gpsCoords.setGpsLng(sight.getLongitude());
                        gpsCoords.setDescription(sight.getShortDescription());
                        gpsCoords.setNote(sight.getCity() + " " + sight.getAddress());
                        points.add(gpsCoords);
                    } else if (pair.first == 2) {
                        EventInstance eventInstance = EventInstanceDAO.getInstance(this).selectByIdAndLang(pair.second, mLang);
                        Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), mLang);
                        EventParams params = EventParamsDAO.getInstance(this).selectByEventId(event.getEventId());
                        gpsCoords.setTitle(event.getTitle());
                        gpsCoords.setGpsLat(event.getLatitude());
                        gpsCoords.setGpsLng(event.getLongitude());
                        gpsCoords.setDescription(event.getDescription());
                        gpsCoords.setNote(params.getCity() + " " + params.getAddress());
                        gpsCoords.setDate(getDateString(eventInstance));
                        points.add(gpsCoords);
                    }
                }
                break;
        }

    }

    /**
     * Formats an instance's start and end, given as epoch milliseconds, for the marker popup. One
     * day yields the start date and time, with midnight times dropped. Different days yield two
     * dates.
     */
    private String getDateString(EventInstance eventInstance) {
        Date start = new Date(eventInstance.getStart());
        Date end = new Date(eventInstance.getEnd());

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");

        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        startCal.setTime(start);
        endCal.setTime(end);

        // Compares the calendar day in the default time zone, not just the elapsed time. So 23:00
        // to 01:00 counts as two days.
        boolean isSameDay = (startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR) && startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH) && startCal.get(Calendar.DAY_OF_MONTH) == endCal.get(Calendar.DAY_OF_MONTH));

        if (isSameDay) {

            StringTokenizer tok = new StringTokenizer(dateTimeFormatter.format(end), " ");
            tok.nextToken();
            // Takes the "HH:mm" part of the end. An end at exactly 00:00 becomes empty, which
            // means "no end time".
            String end_hr = tok.nextToken().replace("00:00", "");

            StringTokenizer tok2 = new StringTokenizer(dateTimeFormatter.format(start), " ");
            tok2.nextToken();
            String start_hr = tok2.nextToken().replace("00:00", "");

            // For a start at 10:00 and an end at 12:00, the result is "yyyy-MM-dd 10:00 - 12:00".
            // For 00:00 to 00:00 it is the date alone. For equal non-midnight times, the end part
            // after " - " is left empty.
            return dateTimeFormatter.format(start).replace(" 00:00", "") + (end_hr.length() > 0 ? " - " + (end_hr.equals(start_hr) ? "" : end_hr) : "");
        } else {
            // When the days differ, the result is, for example, "yyyy-MM-dd - yyyy-MM-dd", with
            // times omitted.
            return dateFormatter.format(start) + " - " + dateFormatter.format(end);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1005 returns a category choice under "selected_categories". Applying it reloads
        // the markers. Other results go to the superclass.
        if (requestCode == 1005) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                mSelectedCategories = bundle.getIntegerArrayList("selected_categories");
                myReload();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    public void myReload() {
        // selectPoints and the emptiness check run inside the Runnable handed to
        // ApplicationContext.doWithNetOnly. The UI work is posted with runOnUiThread so it runs on
        // the main thread whichever thread runs the Runnable.
        ApplicationContext.doWithNetOnly(this, new Runnable() {

            public void run() {

                /**Select points from local db.**/
                selectPoints();
                // With no markers, the page is not loaded and a short message is shown. In
                // CATEGORIES mode the dialog opens again so another choice can be made.
                if (points.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            MyApplicationContext.showLittleMessage(MyLeafletMapActivity.this, getString(R.string.msg_no_result_found));
                        }
                    });
                    if (mapType == MapType.CATEGORIES) {
                        categoryHandler();
                    }
                } else {

                    MyLeafletMapActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // Loading the page is all that happens here. The page's script then
                            // pulls every marker through the "Android" interface.
                            webView.loadUrl("file:///android_asset/leaflet_map.html");
                        }
                    });
                }

            }
        });
    }

    public void showNoInternetDialog() {
        // A dialog that cannot be dismissed by back or an outside touch. The positive button opens
        // the Wi-Fi settings screen and the negative button only closes the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.msg_internet_need).setPositiveButton(R.string.btn_settings_internet, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent wifiSettings = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiSettings);
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).create().show();
    }

    public class MyJavaScriptInterface {

        private final String JS_TAG = "LeafletJavaScript";

        MyJavaScriptInterface() {

        }

        @JavascriptInterface
        public int getSize() {
            return points.size();
        }

        @JavascriptInterface
        public double getLatAt(int i) {
            return points.get(i).getGpsLat();
        }

        @JavascriptInterface
        public double getLongAt(int i) {
            return points.get(i).getGpsLng();
        }

        @JavascriptInterface
        public int hasNextPage(int i) {

            if (mapType == MapType.SIGHT || mapType == MapType.EVENT) {
                return 0;
            } else {
                return 1;
            }
        }

        @JavascriptInterface
        public void getUrlAt(int i) {

            Content c = ContentDAO.getInstance(MyLeafletMapActivity.this).selectByPriKey(points.get(i).getContentId(), mLang);
            if (c != null) {
                int firstSon = c.getId();
                while (c.getType() != 1) {
                    firstSon = ContentDAO.getInstance(MyLeafletMapActivity.this).selectNextPageIdByContentId(c.getId(), mLang);
                    if (firstSon == 0) {
                        break;
                    }
                    c = ContentDAO.getInstance(MyLeafletMapActivity.this).selectByPriKey(firstSon, mLang);
                }

                Intent intent = new Intent(ApplicationContext.getAppContext(), ApplicationContext.getContentViewActivityClass());
                intent.putExtra("ContentID", c.getId());
                intent.putExtra("PageType", Enums.PageType.ptContent);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void openContent(int i) {
            Intent intent = new Intent(MyLeafletMapActivity.this, MyContentViewActivity.class);
            if (mapType == MapType.EVENT) {
                // The event page id is looked up with the app language, while the sight branches
                // use mLang.
                intent.putExtra("ContentID", MyApplicationContext.getEventPageId(MyApplicationContext.getAppLang()));
                intent.putExtra("PageType", Enums.PageType.ptContent);
                intent.putExtra("EventID", eventInstanceId);
                startActivity(intent);
            } else if (mapType == MapType.EVENT_LIST) {
                intent.putExtra("ContentID", MyApplicationContext.getEventPageId(MyApplicationContext.getAppLang()));
                intent.putExtra("PageType", Enums.PageType.ptContent);
                intent.putExtra("EventID", eventInstanceIds.get(i));
                startActivity(intent);
            } else if (mapType == MapType.SIGHT) {
                intent.putExtra("ContentID", MyApplicationContext.getSightPage(mLang));
                intent.putExtra("PageType", Enums.PageType.ptContent);
                intent.putExtra("SightID", sight.getId());
                startActivity(intent);
            } else if (mapType == MapType.SIGHT_LIST) {
                intent.putExtra("ContentID", MyApplicationContext.getSightPage(mLang));
                intent.putExtra("PageType", Enums.PageType.ptContent);
                intent.putExtra("SightID", sights.get(i).getId());
                startActivity(intent);
            } else if (mapType == MapType.FAVOURITES) {
                intent.putExtra("PageType", Enums.PageType.ptContent);
                // Only sights and event instances have markers, so point i is the i-th such item.
                Pair<Integer, Integer> item = null;
                int n = -1;
                for (Pair<Integer, Integer> p : list.getItems()) {
                    if ((p.first == 0 || p.first == 2) && ++n == i) {
                        item = p;
                        break;
                    }
                }
                if (item == null) {
                    return;
                }
                if (item.first == 0) {
                    intent.putExtra("ContentID", MyApplicationContext.getSightPage(mLang));
                    intent.putExtra("SightID", item.second);
                } else if (item.first == 2) {
                    intent.putExtra("ContentID", MyApplicationContext.getEventPageId(mLang));
                    intent.putExtra("EventID", item.second);
                }
                startActivity(intent);
            }

        }

        @JavascriptInterface
        public String getTitleAt(int i) {
            // The regex matches a single backslash, so every backslash in the title is removed
            // before it reaches the page.
            return points.get(i).getTitle().replaceAll("\\\\", "");
        }

        @JavascriptInterface
        public String getDescAt(int i) {
            return points.get(i).getDescription().replaceAll("\\\\", "");
        }

        @JavascriptInterface
        public String getAddressAt(int i) {

            String address = "";
            if (mapType == MapType.SIGHT) {
                if (!TextUtils.isEmpty(sight.getCity())) {
                    address = sight.getCity();
                }
                if (!TextUtils.isEmpty(sight.getAddress())) {
                    address = address + ", " + sight.getAddress();
                }
            } else if (mapType == MapType.OFFER) {
                if (!TextUtils.isEmpty(offer.getCity())) {
                    address = offer.getCity();
                }
                if (!TextUtils.isEmpty(offer.getAddress())) {
                    address = address + ", " + offer.getAddress();
                }
            } else if (mapType == MapType.SIGHT_LIST) {
                if (!TextUtils.isEmpty(sights.get(i).getCity())) {
                    address = sights.get(i).getCity();
                }
                if (!TextUtils.isEmpty(sights.get(i).getAddress())) {
                    address = address + ", " + sights.get(i).getAddress();
                }
            } else if (mapType == MapType.FAVOURITES) {
                address = points.get(i).getNote();
            } else if (mapType == MapType.EVENT) {
                // EVENT mode has exactly one marker, so the note of point 0 is used whatever i is.
                address = points.get(0).getNote();
            } else if (mapType == MapType.EVENT_LIST) {
                address = points.get(i).getNote();
            }

            return address;
        }

        /**
         * Returns the date of the point at index i. A null date becomes an empty string.
         */
        @JavascriptInterface
        public String getDate(int i) {

            String date = points.get(i).getDate();
            if (date == null) {
                date = "";
            }
            return date;
        }

        @JavascriptInterface
        public String getIconUrl(int i) {
            if (mapType == MapType.SIGHT) {
                // The sight must have at least one category, or get(0) throws.
                int categoryId = sight.getCategories().get(0);
                if (categoryId == 100) {
                    return "file:///android_asset/gps_latnivalok.png";
                } else if (categoryId == 200) {
                    return "file:///android_asset/gps_vendeglato.png";
                } else if (categoryId == 300) {
                    return "file:///android_asset/gps_aktiv.png";
                } else if (categoryId == 400) {
                    return "file:///android_asset/gps_szallashelyek.png";
                } else {
                    return "file:///android_asset/gps_hasznos-infok.png";
                }
            } else if (mapType == MapType.SIGHT_LIST) {
                int categoryId = sights.get(i).getCategories().get(0);
                if (categoryId == 100) {
                    return "file:///android_asset/gps_latnivalok.png";
                } else if (categoryId == 200) {
                    return "file:///android_asset/gps_vendeglato.png";
                } else if (categoryId == 300) {
                    return "file:///android_asset/gps_aktiv.png";
                } else if (categoryId == 400) {
                    return "file:///android_asset/gps_szallashelyek.png";
                } else {
                    return "file:///android_asset/gps_hasznos-infok.png";
                }
            } else {
                return "file:///android_asset/jelolo.png";
            }
        }

        @JavascriptInterface
        public int getIconWidth() {
            return iconWidth;
        }

        @JavascriptInterface
        public int getIconHeight() {

            return iconHeight;
        }

        @JavascriptInterface
        public int getFontSize() {

            return fontSize;
        }

        @JavascriptInterface
        public String getShowString() {

            return ApplicationContext.getAppContext().getString(R.string.btn_show);
        }

        @JavascriptInterface
        public String getRouteString() {
            return ApplicationContext.getAppContext().getString(R.string.btn_routeplanner);
        }

        @JavascriptInterface
        public String getInfoButtonPath() {
            return getString(R.string.btn_show);
        }

        @JavascriptInterface
        public String getRouteButtonPath() {
            return getString(R.string.btn_routeplanner);
        }

        @JavascriptInterface
        public String getGpxContent() {
            return "";
        }

        @JavascriptInterface
        public int isOnline() {

            return 1;
        }

        @JavascriptInterface
        public int isRoute() {

            return 0;
        }


        @JavascriptInterface
        public void openPage(int i) {
            Log.d(TAG, "openPage " + i);
            if (event == null) {
                int sonContentId;
                if (mapType == MapType.GPS_COORDINATE || mapType == MapType.CONTENTPAGE) {
                    sonContentId = points.get(i).getContentId();
                } else {
                    sonContentId = ContentDAO.getInstance(MyLeafletMapActivity.this).selectNextPageIdByContentId(points.get(i).getContentId(), mLang);
                }
                Intent intent = new Intent(ApplicationContext.getAppContext(), ApplicationContext.getContentViewActivityClass());

                intent.putExtra("ContentID", sonContentId);
                intent.putExtra("PageType", Enums.PageType.ptContent);
                startActivity(intent);
            } else {
                Intent intent = new Intent(MyLeafletMapActivity.this, MyContentViewActivity.class);
                intent.putExtra("ContentID", MyApplicationContext.getEventPageId(MyApplicationContext.getAppLang()));
                intent.putExtra("PageType", Enums.PageType.ptContent);
                intent.putExtra("event", event.getEventId());
                startActivity(intent);
            }

        }

        @JavascriptInterface
        public void planRoute(int i) {
            Log.d(TAG, "planRoute " + i);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            GpsCoordinates coord = points.get(i);

            intent.setData(Uri.parse("http://maps.google.com/maps?daddr=" + coord.getGpsLat() + "," + coord.getGpsLng()));
            // The activity is started from the application context rather than from this activity,
            // and Android requires FLAG_ACTIVITY_NEW_TASK for that.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationContext.getAppContext().startActivity(intent);
        }


    }

    /**
     * Keeps asset URLs inside the WebView and shows the progress bar while a page loads.
     */
    public class GeoWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isAssetUrl(url)) {
                view.loadUrl(url);
                return true;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "No activity to open " + url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public class GeoWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grant geolocation permission to the bundled map page
            callback.invoke(origin, isAssetUrl(webView.getUrl()), false);
        }
    }

    /**
     * A URL passes only if it starts with the asset prefix and contains no "..". A null URL fails.
     */
    private static boolean isAssetUrl(String url) {
        return url != null && url.startsWith(ASSET_URL_PREFIX) && !url.contains("..");
    }

    /**
     * Shows the category picker built from mAllGpsCategories. OK stores the checked ids in
     * mSelectedCategories and reloads the markers, and Cancel closes the dialog without changes.
     */
    public void categoryHandler() {
        final Dialog dialog = new Dialog(MyLeafletMapActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ml_dialog_listview);
        TextView categoryLabel = (TextView) dialog.findViewById(R.id.title_lbl);
        categoryLabel.setText(getResources().getString(R.string.btn_category));
        categoryLabel.setTypeface(ubuntuLight);
        ListView listView = (ListView) dialog.findViewById(R.id.list_view);

        // The adapter is created once and reused, so the checked state carries over each time the
        // dialog opens again.
        if (myAdapter == null) {
            myAdapter = new MyGMapsSettingsAdapter(this, categoryIconPaths, mAllGpsCategories, null, mSelectedCategories);
        }
        listView.setAdapter(myAdapter);
        // need to kill divider's height.
        listView.setDivider(null);
        listView.setDividerHeight(0);

        Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
        ok_btn.setTypeface(ubuntuLight);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the adapter's checked ids before dismissing, so myReload queries with the
                // new choice.
                mSelectedCategories = myAdapter.getCheckedCategories();
                myAdapter.notifyDataSetChanged();
                myReload();
                dialog.dismiss();
            }
        });
        Button btn_cancel = (Button) dialog.findViewById(R.id.cancel_btn);
        btn_cancel.setTypeface(ubuntuLight);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }


    private void createIconPaths() {
    }

}
