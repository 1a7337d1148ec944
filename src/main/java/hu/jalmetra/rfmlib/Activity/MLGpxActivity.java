/*
 * Shows a map of a tour, a game or a walk by loading a local HTML page into a WebView and
 * answering its JavaScript calls through a bridge object registered as "Android". onCreate loads
 * the tour or game and sorts its items by order. It then reads the GPX track from storage and
 * calls myReload, which rebuilds the shared points list and reloads the page. Once the page has
 * loaded, the bottom buttons step through tour items, opening marker popups and enabling audio
 * playback for items that have an audio file. Location-based actions ask for the fine location
 * permission first and keep the pending action in locationRunnable until the permission result
 * arrives.
 */
package hu.jalmetra.rfmlib.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.Bean.WalkItem;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourItemDAO;
import hu.jalmetra.EContentViewer.db.DAO.WalkItemDAO;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.Util.MyMyLocation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class MLGpxActivity extends NativePageBase implements
        MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl, MediaPlayer.OnCompletionListener {
    private static final String TAG = "MyLeafletMapActivity";
    WebView webView;
    ImageView ivCurrentPosition, ivLeft, ivRight, ivList, ivAudio;
    ProgressBar progressBar;
    /**
     * Whole GPX text with its line breaks removed, left empty when no file could be read; the page
     * reads it through the bridge.
     */
    String gpxContent;
    /**
     * Not read or written anywhere else in this class.
     */
    protected Hashtable<Integer, String> categoryIconPaths = new Hashtable<Integer, String>();
    private Tour tour;
    private Game game;
    private String lang;
    /**
     * Ids and flags read from the launching intent; a missing extra leaves the value at 0.
     */
    private int tourId, gameId, contentId, mapType, hasContour;
    /**
     * Second audio source tried by initMediaPlayer after the item's own file; nothing in this
     * class assigns it, so that attempt is skipped while it stays null.
     */
    private String mAudioPath;
    // 1 = stopped, 2 = playing, 3 = paused
    private int mMediaState = 1;
    /**
     * Created lazily by initMediaPlayer on the first play request and reused after that, with
     * reset() before each new source.
     */
    private MediaPlayer mMPlayer = null;
    /**
     * Index into items of the selected tour item; -1 means none yet, so the first onPageFinished
     * moves it to 0.
     */
    private int tourItemPosition = -1;

    /**
     * Last fix stored by the show-position callbacks before the page is reloaded.
     */
    Location currentLocation;
    /**
     * Pending location action saved while the permission dialog is open and run by
     * onRequestPermissionsResult once access is granted; a later request replaces an earlier one.
     */
    Runnable locationRunnable;
    private List<TourItem> items = new ArrayList<>();
    private List<GameItem> gameItems = new ArrayList<>();
    LinearLayout llButtons;

    /**
     * Marker data the bridge methods index into; rebuilt by selectPoints on every myReload.
     */
    private List<GpsCoordinates> points = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setLayout(getLayoutInflater().inflate(R.layout.ml_leafletmap, null));

        findViewById(R.id.btnHome).setVisibility(View.VISIBLE);
        findViewById(R.id.btnMenu).setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.leaflet_map_webview);
        ivCurrentPosition = (ImageView) findViewById(R.id.iv_current_position);
        llButtons = (LinearLayout) findViewById(R.id.ll_buttons);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        ivList = (ImageView) findViewById(R.id.iv_list);
        ivAudio = (ImageView) findViewById(R.id.iv_audio);

        // Stays disabled until onPageFinished, so the step buttons are not used before the page
        // has built its markers.
        llButtons.setEnabled(false);

        ivCurrentPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCurrentPosition();
            }
        });


        // The bridge and clients must be installed before the first loadUrl in myReload.
        webViewSetter();

        // getExtras() is dereferenced directly, so the activity must be started with extras that
        // include "lang".
        lang = getIntent().getExtras().getString("lang");
        tourId = getIntent().getIntExtra("tour_id", 0);
        gameId = getIntent().getIntExtra("game_id", 0);
        hasContour = getIntent().getIntExtra("has_contour", 0);
        // A walk page (content type 24) sends its content id: its walk items are the points.
        contentId = getIntent().getIntExtra("content_id", 0);
        // Either lookup may return null when its id was not sent; the null checks below and
        // getType() depend on that.
        tour = TourDAO.getInstance(this).selectByIdAndLang(tourId, lang);

        game = GameDAO.getInstance(this).selectByIdAndLang(gameId, lang);

        if (tour != null) {
            items = tour.getItems();
        }

        if (game != null) {
            gameItems = game.getItems();
        }


        // Sorting by order makes the marker index match each item's order, which left() and
        // right() rely on.
        if (gameItems != null) {
            Collections.sort(gameItems, new Comparator<GameItem>() {
                @Override
                public int compare(GameItem gameItem, GameItem t1) {
                    // Equal orders compare as 0, so the stable sort keeps ties in their order.
                    return gameItem.getOrder() > t1.getOrder() ? 1 : (gameItem.getOrder() < t1.getOrder() ? -1 : 0);
                }
            });
        }

        if (items != null) {
            Collections.sort(items, new Comparator<TourItem>() {
                @Override
                public int compare(TourItem tourItem, TourItem t1) {
                    // For example, orders 3, 1, 2 sort to 1, 2, 3, so position 0 is the item with
                    // the lowest order.
                    return tourItem.getOrder() > t1.getOrder() ? 1 : (tourItem.getOrder() < t1.getOrder() ? -1 : 0);
                }
            });
        }


        // The step, list and audio buttons are wired only for tour items; games hide the button
        // bar, and walks keep the layout's default.
        if (items != null && !items.isEmpty()) {
            llButtons.setVisibility(View.VISIBLE);
            ivLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    left();
                }
            });
            ivRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    right();
                }
            });
            ivList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    list();
                }
            });
            ivAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playAudio();
                }
            });

            // The audio button is dimmed to half alpha and disabled when the first item has no
            // audio file, matching position 0 after the first page load.
            if (TextUtils.isEmpty(tour.getItems().get(0).getAudioFile())) {
                ivAudio.setAlpha(0.5f);
                ivAudio.setEnabled(false);
            } else {
                ivAudio.setAlpha(1.0f);
                ivAudio.setEnabled(true);
            }


        } else if (gameItems != null && !gameItems.isEmpty()) {
            llButtons.setVisibility(View.GONE);

        }

        // The GPX text must be read before myReload, so that hasGpx() and getGpxContent() answer
        // correctly when the page starts.
        getGpxContent();
        myReload();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMPlayer != null && mMPlayer.isPlaying()) {
            stopPlaying();
        }
    }


    /**
     * Steps back with wraparound: with 4 items, position 0 becomes -1 and then 3. The audio button
     * is updated, and the marker popup and map center follow.
     */
    private void left() {
        tourItemPosition--;
        if (tourItemPosition < 0) {
            tourItemPosition = items.size() - 1;
        }

        if (TextUtils.isEmpty(tour.getItems().get(tourItemPosition).getAudioFile())) {
            ivAudio.setAlpha(0.5f);
            ivAudio.setEnabled(false);
        } else {
            ivAudio.setAlpha(1.0f);
            ivAudio.setEnabled(true);
        }
        // Marker indexes match positions in items because selectPoints builds points from items in
        // their sorted order.
        webView.loadUrl("javascript:markers[" + tourItemPosition + "].openPopup()");
        webView.loadUrl("javascript:map.panTo(new L.LatLng(" + items.get(tourItemPosition).getLatitude() + ", " + items.get(tourItemPosition).getLongitude() + "))");
    }

    /**
     * Steps forward with wraparound: with 4 items, position 3 becomes 4, which equals the size, so
     * it resets to 0.
     */
    private void right() {
        tourItemPosition++;
        if (tourItemPosition == items.size()) {
            tourItemPosition = 0;
        }
        if (TextUtils.isEmpty(tour.getItems().get(tourItemPosition).getAudioFile())) {
            ivAudio.setAlpha(0.5f);
            ivAudio.setEnabled(false);
        } else {
            ivAudio.setAlpha(1.0f);
            ivAudio.setEnabled(true);
        }
        webView.loadUrl("javascript:markers[" + tourItemPosition + "].openPopup()");
        webView.loadUrl("javascript:map.panTo(new L.LatLng(" + items.get(tourItemPosition).getLatitude() + ", " + items.get(tourItemPosition).getLongitude() + "))");
    }

    /**
     * Opens the tour item list page for the current language and passes TourId so that page can
     * find the tour.
     */
    private void list() {

        Intent intent = new Intent(this, MyContentViewActivity.class);
        intent.putExtra("ContentID", MyApplicationContext.getTourItemsListPage(lang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.putExtra("TourId", tourId);
        startActivity(intent);
    }

    /**
     * Uses mMediaState as a small state machine: paused resumes, playing stops, and stopped
     * prepares the selected item's audio and starts it.
     */
    public void playAudio() {
        Log.d("MyLeafletMapActivity", "startPlaying");

        switch (mMediaState) {
            case 3:
                mMPlayer.start();
                break;
            case 2:
                stopPlaying();
                break;
            case 1:
                // When no source could be prepared, the audio dialog is shown and the state stays
                // stopped.
                if (!initMediaPlayer()) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showDialog(AUDIO_DIALOG_ID);
                        }
                    });
                    return;
                }

                mMPlayer.start();
                mMediaState = 2;
                break;
        }

    }


    /**
     * Stop puts the MediaPlayer in its stopped state, so a new play request must reset and prepare
     * it again; initMediaPlayer does that.
     */
    public void stopPlaying() {
        Log.d("MyLeafletMapActivity", "stopPlaying");
        mMPlayer.stop();
        mMediaState = 1;
    }


    /**
     * Registers this activity as prepared and completion listener so that onCompletion can move
     * the state back to stopped.
     */
    public void createMediaPlayer() {
        mMPlayer = new MediaPlayer();

        mMPlayer.setOnPreparedListener(this);
        mMPlayer.setOnCompletionListener(this);
        mMediaState = 2;

    }

    /**
     * Returns true when at least one source was set and prepared synchronously. The item's own
     * audio file is tried first, then mAudioPath.
     */
    private boolean initMediaPlayer() {

        if (mMPlayer == null) {
            createMediaPlayer();
        }

        // Reset returns the player to its idle state, which setDataSource requires after an
        // earlier play.
        mMPlayer.reset();

        // Before any item is selected the position is -1, so Math.max picks item 0. The item is
        // read again by id to get its audio path in the current language.
        TourItem tourItem = TourItemDAO.getInstance(MLGpxActivity.this).selectByIdAndLang(items.get(Math.max(tourItemPosition, 0)).getId(), lang);
        boolean fileFound = false;

        File aFile = null;


        if (tourItem == null || tourItem.getAudioFile() == null) {
            fileFound = false;

        } else {


            aFile = new File(tourItem.getAudioFile());

            // A missing file leaves fileFound false. Setup exceptions are printed and also leave
            // it false.
            if (aFile.exists()) {

                try {


                    mMPlayer.setDataSource(aFile.getAbsolutePath());
                    mMPlayer.prepare();

                    fileFound = true;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A null or empty mAudioPath is mapped to an empty path because the File constructor
        // throws on null.
        aFile = new File(Toolkit.isNullOrEmpty(mAudioPath) ? "" : mAudioPath);


        try {

            if (aFile.exists()) {
                mMPlayer.setDataSource(mAudioPath);
                mMPlayer.prepare();
                fileFound = true;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileFound;
    }

    /**
     * Builds the path from the tour id under the tours folder, or from the game id and map file
     * name under the games folder. With neither loaded the path is empty, the file is not found
     * and gpxContent ends up empty.
     */
    private void getGpxContent() {
        String gpxText = "";
        String line = null;
        StringBuilder stringBuilder = new StringBuilder();
        String gpxPath = "";

        if (tour != null) {
            gpxPath = ApplicationContext.TOURS_DIR + File.separator + tour.getId() + ".gpx";
        } else if (game != null) {
            gpxPath = ApplicationContext.GAMES_DIR + File.separator + game.getId() + File.separator + game.getMapFile();
        }

        File gpxFile = new File(gpxPath);
        try {
            BufferedReader reader = new BufferedReader(new FileReader(gpxFile.getAbsolutePath()));
            try {
                while ((line = reader.readLine()) != null) {
                    // readLine strips line terminators, so the stored GPX is a single line; XML
                    // parsing does not depend on those breaks.
                    stringBuilder.append(line);
                }

                gpxText = stringBuilder.toString();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The reader is closed in finally so a read failure partway through still releases
                // the file.
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        gpxContent = gpxText;

    }

    /**
     * Fetches the GPX from the tour's map URL, or from the game's URL when there is no tour. It
     * runs on a background AsyncTask thread, then calls myReload so the page reads the new text.
     */
    private void downloadGpxContent() {

        if (tour != null && !TextUtils.isEmpty(tour.getMapFileUrl())) {

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        URL url = new URL(tour.getMapFileUrl());

                        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                        // Only the connect step is limited, to 30 seconds; reads after connecting
                        // have no timeout set here.
                        httpURLConnection.setConnectTimeout(30000);
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        StringBuilder stringBuilder = new StringBuilder();
                        String line = null;

                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuilder.append(line);
                        }

                        bufferedReader.close();

                        gpxContent = stringBuilder.toString();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Reached on failure too, so the page reloads with whatever gpxContent held
                    // before.
                    myReload();

                    return null;
                }
            }.execute();
        } else if (game != null && !TextUtils.isEmpty(game.getMapFileUrl())) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        URL url = new URL(game.getMapFileUrl());

                        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                        httpURLConnection.setConnectTimeout(30000);
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        StringBuilder stringBuilder = new StringBuilder();
                        String line = null;

                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuilder.append(line);
                        }

                        bufferedReader.close();

                        gpxContent = stringBuilder.toString();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    myReload();

                    return null;
                }
            }.execute();
        }
    }

    /**
     * Configures the WebView for the map page: JavaScript with the "Android" bridge, DOM and
     * database storage, geolocation, and the two clients below. Zoom controls are turned off.
     */
    void webViewSetter() {
        // Passing true also clears disk cache files, so the local page and its scripts are read
        // fresh.
        webView.clearCache(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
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

        // These listeners only log, and they return false so the WebView still handles the touch
        // and key events itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("webView", "onTouch");
                return false;
            }
        });

        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("webView", "onClick");
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("webView", "onKey");
                return false;
            }
        });


    }

    /**
     * Keeps file: links inside the WebView and hands other URLs to an external app.
     */
    public class GeoWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isLocalUrl(url)) {
                view.loadUrl(url);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Returning true tells the WebView this method handled the navigation, including the
            // external case.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            // Fires on every page load, including each myReload, so the position is stepped back
            // first and right() reopens the same item after a reload.
            llButtons.setEnabled(true);
            // Example: after the page first loads, position -1 is left unchanged and right() moves
            // it to 0. On a later reload with position 2, it becomes 1 and right() brings it back
            // to 2.
            if (items != null && !items.isEmpty()) {
                if (tourItemPosition >= 0) {
                    tourItemPosition--;
                }
                right();
            }

        }

    }

    /**
     * Answers the page's geolocation prompt without showing a dialog.
     */
    public class GeoWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants access only to file: origins; false for the retain flag means the answer is
            // not remembered and is asked again on the next request.
            callback.invoke(origin, isLocalUrl(origin), false);
        }
    }

    private boolean isLocalUrl(String url) {
        // The scheme check ignores case; a null URL or one without a scheme gives false.
        return url != null && "file".equalsIgnoreCase(Uri.parse(url).getScheme());
    }

    /**
     * Tour items take priority; game items are used only when there are no tour items, and the
     * walk items of a walk page only when there are neither.
     */
    public void selectPoints() {
        // A new list is assigned instead of clearing the old one, so a bridge call still reading
        // the previous list keeps a consistent view.
        points = new ArrayList<GpsCoordinates>();
        if (items != null && !items.isEmpty()) {
            for (TourItem tourItem : items) {
                GpsCoordinates gpc = new GpsCoordinates();
                gpc.setContentId(tourItem.getId());
                gpc.setTitle(tourItem.getName());
                gpc.setGpsLat(tourItem.getLatitude());
                gpc.setGpsLng(tourItem.getLongitude());
                gpc.setDescription(tourItem.getShortDescription());
                points.add(gpc);
            }
        } else if (gameItems != null && !gameItems.isEmpty()) {
            for (GameItem gameItem : gameItems) {
                GpsCoordinates gpc = new GpsCoordinates();
                gpc.setContentId(gameItem.getId());
                gpc.setTitle(gameItem.getName());
                gpc.setGpsLat(gameItem.getLatitude());
                gpc.setGpsLng(gameItem.getLongitude());
                gpc.setDescription(gameItem.getShortDescription());
                points.add(gpc);
            }
        } else if (contentId != 0) {
            // Walk items are read for the default project and current language; they come in the
            // order the DAO returns them and are not sorted here.
            for (WalkItem walkItem : WalkItemDAO.getInstance(this).selectByContentId(contentId, ApplicationContext.getDefaultProject(), lang)) {
                GpsCoordinates gpc = new GpsCoordinates();
                gpc.setContentId(walkItem.getWalk_item_id());
                gpc.setTitle(walkItem.getTitle());
                gpc.setGpsLat(walkItem.getGps_lat());
                gpc.setGpsLng(walkItem.getGps_lng());
                gpc.setDescription(walkItem.getDescription());
                points.add(gpc);
            }
        }
    }

    /**
     * Rebuilds points and reloads the whole map page, so the page gets fresh data from the bridge
     * on its next load. The page load is posted with runOnUiThread because WebView calls must run
     * on the UI thread.
     */
    public void myReload() {
        ApplicationContext.doWithNetOnly(this, new Runnable() {

            @Override
            public void run() {
                selectPoints();

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Each load ends in onPageFinished, which reselects the current tour item.
                        webView.loadUrl("file://" + Path.combine(ApplicationContext.getAppPath(), "/ml_gpx_map.html"));

                    }
                });
            }
        });
    }


    /**
     * Exposed to the page as window.Android. The WebView calls these methods on its own background
     * thread, not on the UI thread.
     */
    public class MyJavaScriptInterface {
        /**
         * Not read by any method of the bridge.
         */
        int selected_index = 0;

        MyJavaScriptInterface() {
        }

        @JavascriptInterface
        public int getType() {
            if (tour != null) {
                return 1;
            } else if (game != null) {
                return 2;
            }
            return 0;
        }

        @JavascriptInterface
        public String getAddressAt(int idx) {
            return "";
        }

        @JavascriptInterface
        public String getIconUrl(int idx) {
            return "";
        }

        @JavascriptInterface
        public int getCoordinatesSize() {
            return points.size();
        }

        @JavascriptInterface
        public double getLatAt(int idx) {
            return points.get(idx).getGpsLat();
        }

        @JavascriptInterface
        public double getLongAt(int idx) {
            return points.get(idx).getGpsLng();
        }

        @JavascriptInterface
        public void openContent(int idx) {
        }

        @JavascriptInterface
        public int hasNextPage(int idx) {
            if (tour != null) {
                return 1;
            }
            return 0;
        }


        @JavascriptInterface
        public void getUrlAt(int idx) {

        }

        @JavascriptInterface
        public void showOnRoutePlanner(final int idx) {
            if (hasLocationPermission()) {
                new MyMyLocation(MLGpxActivity.this, new Runnable() {

                    @Override
                    public void run() {
                        Log.d("MyItemizedOverlay", "open on google maps");

                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?saddr="
                                        + MyMyLocation.myLocation.getLatitude() + ","
                                        + MyMyLocation.myLocation.getLongitude() + "&daddr="
                                        + points.get(idx).getGpsLat()
                                        + "," + points.get(idx).getGpsLng()));
                        // NEW_TASK lets the maps app start in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }, null, null);
            } else {
                requestLocationPermission();
                locationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        new MyMyLocation(MLGpxActivity.this, new Runnable() {

                            @Override
                            public void run() {
                                Log.d("MyItemizedOverlay", "open on google maps");

                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse("http://maps.google.com/maps?saddr="
                                                + MyMyLocation.myLocation.getLatitude() + ","
                                                + MyMyLocation.myLocation.getLongitude() + "&daddr="
                                                + points.get(idx).getGpsLat()
                                                + "," + points.get(idx).getGpsLng()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }, null, null);
                    }
                };
            }

        }

        @JavascriptInterface
        public String getTitleAt(int idx) {
            return points.get(idx).getTitle();
        }

        @JavascriptInterface
        public String getDescAt(int idx) {
            return points.get(idx).getDescription();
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
        public String getGpxPath() {
            return tour.getMapFileUrl();
        }

        @JavascriptInterface
        public String getGpxContent() {
            return TextUtils.isEmpty(gpxContent) ? "" : gpxContent;
        }

        @JavascriptInterface
        public int hasGpx() {
            return Toolkit.isNullOrEmpty(gpxContent) ? 0 : 1;
        }

        @JavascriptInterface
        public void openPage(int idx) {
            Log.d("MyLeafletMapActivity", "openPage " + idx);
            int id = points.get(idx).getContentId();
            Intent intent = new Intent(MLGpxActivity.this, MyContentViewActivity.class);
            intent.putExtra("ContentID", MyApplicationContext.getTourItemPage(lang));
            intent.putExtra("PageType", Enums.PageType.ptContent);
            intent.putExtra("TourIteId", id);
            // FORWARD_RESULT passes any result expected from this activity on to the opened page.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
        }

        @JavascriptInterface
        public void showCurrentPosition() {
            if (hasLocationPermission()) {
                new MyMyLocation(MLGpxActivity.this, new Runnable() {

                    @Override
                    public void run() {
                        currentLocation = MyMyLocation.myLocation;
                        // ReRefresh overlays
                        myReload();
                    }
                }, null, null);
            } else {
                requestLocationPermission();
                locationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        new MyMyLocation(MLGpxActivity.this, new Runnable() {

                            @Override
                            public void run() {
                                currentLocation = MyMyLocation.myLocation;
                                // ReRefresh overlays
                                myReload();
                            }
                        }, null, null);
                    }
                };
            }


        }

        @JavascriptInterface
        public int hasContour() {
            return hasContour;
        }

    }

    /**
     * Runs for the position button. With permission it waits for a location fix, stores it and
     * reloads the map; without permission it asks and saves the same steps for the result
     * callback.
     */
    private void showCurrentPosition() {
        if (hasLocationPermission()) {
            new MyMyLocation(this, new Runnable() {

                @Override
                public void run() {
                    currentLocation = MyMyLocation.myLocation;
                    myReload();
                }
            }, null, null);
        } else {
            requestLocationPermission();
            locationRunnable = new Runnable() {
                @Override
                public void run() {
                    new MyMyLocation(MLGpxActivity.this, new Runnable() {

                        @Override
                        public void run() {
                            currentLocation = MyMyLocation.myLocation;
                            myReload();
                        }
                    }, null, null);
                }
            };
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose either opening Wi-Fi settings or
     * closing it.
     */
    public void showNoInternetDialog() {
        AlertDialog ad = new AlertDialog.Builder(this).setTitle(R.string.app_name)
                .setMessage(R.string.msg_internet_need)
                .setPositiveButton(R.string.btn_settings_internet, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        dialog.dismiss();
                    }
                })
                .setCancelable(false).create();

        ad.show();

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d("MyLeafletMapActivity", "onCompletion");
        if (mMediaState == 2)
            mMediaState = 1;

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d("MyLeafletMapActivity", "onPrepared");
    }


    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }


    @Override
    public void start() {
        Log.d("MyLeafletMapActivity", "media start");
        mMediaState = 2;
        mMPlayer.start();
    }

    @Override
    public void pause() {
        Log.d("MyLeafletMapActivity", "media pause");
        mMediaState = 3;
        mMPlayer.pause();
    }

    @Override
    public int getDuration() {

        return mMPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {

        return mMPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int i) {

        mMPlayer.seekTo(i);
    }

    @Override
    public boolean isPlaying() {

        return mMPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {

        return 0;
    }


    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        // Request code 231 must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 231);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 231) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new MyMyLocation(MLGpxActivity.this, new Runnable() {

                    @Override
                    public void run() {
                        locationRunnable.run();
                    }
                }, null, null);
            }
        }
    }
}
