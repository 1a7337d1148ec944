/*
 * Shows a tour's or a game's items as markers on a static schematic image, drawn by a local
 * Leaflet HTML page inside a WebView. There are also buttons to step through tour items and play
 * each item's audio. onCreate reads the ids and language from the launching Intent, loads the tour
 * and the game through their DAOs, and sorts their items by order. myReload then loads the page,
 * and the page pulls the image path and size, the marker count, coordinates, shapes and labels
 * through the nested bridge exposed as "Android". When the page has finished loading,
 * GeoWebViewClient steps the selection to the requested tour item. Audio uses a single reused
 * MediaPlayer whose state is tracked in mMediaState.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourItemDAO;
import hu.jalmetra.rfmlib.Activity.MyContentViewActivity;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.TypeFaceHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements the MediaPlayer listener and control interfaces itself, so the player it creates
 * reports prepare and completion back here, and control calls are forwarded to that player.
 */
public class SchematicMapActivity extends Activity implements MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl,
        MediaPlayer.OnCompletionListener {

    private static final String TAG = "SchematicMapActivity";
    private WebView webView;
    private ProgressBar progressBar;
    private LinearLayout contentRoot;
    /**
     * Language code from the "lang" extra; every DAO lookup and content page id in this class is
     * resolved with it.
     */
    private String mLang;
    private int mProjectId;
    private Typeface ubuntuLight;
    private Tour tour;
    private Game game;
    /**
     * tourId, tourItemId and gameId fall back to 0 when the launching Intent lacks the extra.
     */
    private int tourId;
    private int tourItemId;
    private int gameId;
    /**
     * Starts as an empty list, so when no tour is found the tour-only code below sees an empty
     * list rather than null.
     */
    private List<TourItem> items = new ArrayList<TourItem>();
    /**
     * Index into items of the selected tour item. It stays -1 until the page finishes loading and
     * right() moves it to 0.
     */
    int tourItemPosition = -1;
    private List<GameItem> gameItems = new ArrayList<GameItem>();
    LinearLayout llButtons;
    ImageView ivLeft;
    ImageView ivRight;
    ImageView ivList;
    ImageView ivAudio;

    // media states: 1 = stopped, 2 = playing, 3 = paused
    private int mMediaState = 1;
    /**
     * Created lazily by initMediaPlayer and reused for every later item; onPause relies on it
     * being null until the first playback.
     */
    private MediaPlayer mMPlayer = null;
    private String mAudioPath;
    /**
     * These three values are handed unchanged to the page by the bridge getters getIconWidth,
     * getIconHeight and getFontSize.
     */
    int iconWidth = 20;
    int iconHeight = 30;
    int fontSize = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationContext.getInstance().setActiveActivity(this);

        setContentView(R.layout.header);
        ubuntuLight = TypeFaceHandler.getUbuntuLight(this);
        contentRoot = (LinearLayout) findViewById(R.id.layout);
        // The map layout is inflated without a parent and added into the header layout's
        // container, so the header's back and menu buttons stay above the map.
        RelativeLayout view = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.ml_leafletmap, null);
        contentRoot.addView(view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.leaflet_map_webview);
        ((ImageButton) findViewById(R.id.btnMenu)).setImageResource(R.drawable.ic_home);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToFirstPage();
            }
        });

        // Must run before myReload, so that the JavaScript bridge and both clients are attached
        // before the page loads and starts calling them.
        webViewSetter();

        // The launching Intent must carry extras; "lang" and "proj" are read from its extras
        // Bundle directly.
        this.mLang = getIntent().getExtras().getString("lang");
        this.mProjectId = getIntent().getExtras().getInt("proj");
        tourId = getIntent().getIntExtra("tourId", 0);
        tour = TourDAO.getInstance(this).selectByIdAndLang(getIntent().getIntExtra("tourId", 0), this.mLang);
        tourItemId = getIntent().getIntExtra("tourItemId", 0);
        gameId = getIntent().getIntExtra("game_id", 0);

        llButtons = (LinearLayout) findViewById(R.id.ll_buttons);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        ivList = (ImageView) findViewById(R.id.iv_list);
        ivAudio = (ImageView) findViewById(R.id.iv_audio);
        // Kept disabled until GeoWebViewClient.onPageFinished, since the buttons drive marker
        // popups that only exist once the page has loaded.
        llButtons.setEnabled(false);


        // Either lookup may yield null. When both a tour and a game are found, the tour takes
        // precedence in myReload and in every bridge method.
        tour = TourDAO.getInstance(this).selectByIdAndLang(tourId, mLang);
        if (tour != null) {
            items = tour.getItems();
        }
        game = GameDAO.getInstance(this).selectByIdAndLang(gameId, mLang);
        if (game != null) {
            gameItems = game.getItems();
        }
        // Sorting by getOrder makes a list position match the item's place in the sequence;
        // left(), right() and openContent all index items by position.
        if (items != null) {
            Collections.sort(items, new Comparator<TourItem>() {
                @Override
                public int compare(TourItem tourItem1, TourItem tourItem2) {
                    // Equal orders compare as 0, so the stable sort keeps ties in their order.
                    return tourItem1.getOrder() > tourItem2.getOrder() ? 1 : (tourItem1.getOrder() < tourItem2.getOrder() ? -1 : 0);
                }
            });
        }

        // Game items get the same ascending-order sort as tour items.
        if (gameItems != null) {
            Collections.sort(gameItems, new Comparator<GameItem>() {
                @Override
                public int compare(GameItem gameItem1, GameItem gameItem2) {
                    return gameItem1.getOrder() > gameItem2.getOrder() ? 1 : (gameItem1.getOrder() < gameItem2.getOrder() ? -1 : 0);
                }
            });
        }

        // The step, list and audio buttons are wired only when the tour has items; a game-only
        // screen hides the bar instead.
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
                    // Taps are ignored while tourItemPosition is still -1, before the page has
                    // selected an item.
                    if (tourItemPosition >= 0) {
                        playAudio();
                    }
                }
            });
            // Sets the initial audio button state from the first item, which is the one right()
            // selects on page load (-1 becomes 0). Items with no audio file get a
            // half-transparent, disabled button.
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
        myReload();
    }

    /**
     * Stops playback when the activity leaves the foreground; stopPlaying sets the state to 1, so
     * the next tap prepares the file again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mMPlayer != null) {
            if (mMPlayer.isPlaying()) {
                stopPlaying();
            }
        }
    }

    @SuppressLint({"JavascriptInterface"})
    void webViewSetter() {
        // Passing true also deletes disk-cached files, not only the in-memory cache.
        webView.clearCache(true);
        WebSettings localWebSettings = webView.getSettings();
        localWebSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "Android");
        localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        localWebSettings.setDatabaseEnabled(true);
        localWebSettings.setDomStorageEnabled(true);
        localWebSettings.setGeolocationEnabled(true);
        webView.setWebViewClient(new GeoWebViewClient());
        webView.setWebChromeClient(new GeoWebChromeClient());
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setClickable(false);

        // Returning false leaves the touch event unconsumed, so the WebView still handles pans and
        // taps itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Returning false likewise lets the WebView's own key handling run.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
    }

    /**
     * Loads the schematic page only when the chosen tour or game has items. A tour with no items
     * shows a "no result" message instead, and a game with no items loads nothing. Both actions
     * are posted with runOnUiThread because WebView and message calls must run on the UI thread,
     * which makes this method callable from any thread.
     */
    public void myReload() {
        if (tour != null) {
            if (tour.getItems() != null && !tour.getItems().isEmpty()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("file:///android_asset/leaflet_schematic.html");
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyApplicationContext.showLittleMessage(
                                SchematicMapActivity.this,
                                SchematicMapActivity.this
                                        .getString(R.string.msg_no_result_found));
                    }
                });
            }
        } else if (game != null) {
            if (game.getItems() != null && !game.getItems().isEmpty()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("file:///android_asset/leaflet_schematic.html");
                    }
                });
            }
        }
    }

    public class MyJavaScriptInterface {
        private final String JS_TAG = "LeafletJavaScript";

        MyJavaScriptInterface() {
        }

        /**
         * Tells the page which data set is shown: 1 for a tour, 2 for a game, 0 for neither.
         */
        @JavascriptInterface
        public int getType() {
            if (tour != null) {
                return 1;
            } else if (game != null) {
                return 2;
            } else {
                return 0;
            }
        }

        /**
         * getGpxContent, isRoute and hasNextPage return fixed values whatever tour or game is
         * loaded.
         */
        @JavascriptInterface
        public String getGpxContent() {
            return "";
        }

        // true if there is a route
        @JavascriptInterface
        public int isRoute() {
            return 0;
        }

        @JavascriptInterface
        public int hasNextPage(int markerId) {
            return 1;
        }

        @JavascriptInterface
        public void openPage(int markerId) {
            Log.d(TAG, "openPage " + markerId);
        }

        /**
         * Turns the marker index into a tour item id through the sorted items list and opens that
         * item's content page. With FLAG_ACTIVITY_NO_HISTORY the content page does not stay on the
         * back stack once it is left. The reader must use the extra key "TourIteId" exactly as
         * spelled here.
         */
        @JavascriptInterface
        public void openContent(int markerId) {
            Log.d(TAG, "openPage " + markerId);
            int tourItemId = items.get(markerId).getId();
            Intent i = new Intent(
                    SchematicMapActivity.this,
                    MyContentViewActivity.class);
            i.putExtra("ContentID", MyApplicationContext
                    .getTourItemPage(mLang));
            i.putExtra("PageType", Enums.PageType.ptContent);
            i.putExtra("TourIteId", tourItemId);
            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(i);
        }

        /**
         * getDescAt and getTitleAt read the item at the given position from the tour if one is
         * loaded, otherwise from the game.
         */
        @JavascriptInterface
        public String getDescAt(int markerId) {
            if (tour != null) {
                return tour.getItems().get(markerId).getShortDescription();
            } else if (game != null) {
                return game.getItems().get(markerId).getShortDescription();
            } else {
                return "";
            }
        }

        @JavascriptInterface
        public String getTitleAt(int markerId) {
            if (tour != null) {
                return tour.getItems().get(markerId).getName();
            } else if (game != null) {
                return game.getItems().get(markerId).getName();
            } else {
                return "";
            }
        }

        /**
         * A tour's image is TOURS_DIR plus the tour id and ".jpg", so tour 7 gives TOURS_DIR +
         * "/7.jpg". A game's image is its map file inside its game directory.
         */
        @JavascriptInterface
        public String getImagePath() {
            if (tour != null) {
                return ApplicationContext.TOURS_DIR + File.separator + tour.getId() + ".jpg";
            } else if (game != null) {
                return ApplicationContext.getGameDir(game.getId()) + File.separator + game.getMapFile();
            } else {
                return "";
            }
        }

        /**
         * Decodes the full bitmap from the same path as getImagePath just to read its size, and
         * does so on every call. It requires a tour or game whose image file decodes.
         */
        @JavascriptInterface
        public double getImageWidth() {
            Bitmap image = null;
            if (tour != null) {
                image = BitmapFactory.decodeFile(ApplicationContext.TOURS_DIR + File.separator + tour.getId() + ".jpg");
            } else if (game != null) {
                image = BitmapFactory.decodeFile(ApplicationContext.getGameDir(game.getId()) + File.separator + game.getMapFile());
            }
            return image.getWidth();
        }

        /**
         * Same decoding as getImageWidth, returning the height instead.
         */
        @JavascriptInterface
        public double getImageHeight() {
            Bitmap image = null;
            if (tour != null) {
                image = BitmapFactory.decodeFile(ApplicationContext.TOURS_DIR + File.separator + tour.getId() + ".jpg");
            } else if (game != null) {
                image = BitmapFactory.decodeFile(ApplicationContext.getGameDir(game.getId()) + File.separator + game.getMapFile());
            }
            return image.getHeight();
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

        /**
         * Number of markers the page should draw, taken from the tour if present, otherwise from
         * the game.
         */
        @JavascriptInterface
        public int getSize() {
            if (tour != null) {
                return tour.getItems().size();
            } else if (game != null) {
                return game.getItems().size();
            } else {
                return 0;
            }
        }

        /**
         * Tours use the item's stored centre. Games use the first element of the first coordinate
         * pair, and 0 when there is none. For coordinates [(120.0, 45.0), ...], getX gives 120.0
         * and getY gives 45.0.
         */
        @JavascriptInterface
        public double getX(int index) {
            if (tour != null) {
                return tour.getItems().get(index).getCenterX();
            } else if (game != null && game.getItems().get(index).getCoordinates() != null && !game.getItems().get(index).getCoordinates().isEmpty()) {
                return game.getItems().get(index).getCoordinates().get(0).first;
            }
            return 0;
        }

        @JavascriptInterface
        public double getY(int index) {
            if (tour != null) {
                return tour.getItems().get(index).getCenterY();
            } else if (game != null && game.getItems().get(index).getCoordinates() != null && !game.getItems().get(index).getCoordinates().isEmpty()) {
                return game.getItems().get(index).getCoordinates().get(0).second;
            }
            return 0;
        }

        /**
         * Tours supply a per-item radius; every game marker gets a fixed radius of 10.
         */
        @JavascriptInterface
        public double getRadius(int index) {
            if (tour != null) {
                return tour.getItems().get(index).getRadius();
            } else if (game != null) {
                return 10;
            }
            return 0;
        }

        @JavascriptInterface
        public int getShapeType(int index) {
            if (tour != null) {
                return tour.getItems().get(index).getShapeType();
            } else if (game != null) {
                return game.getItems().get(index).getShapeType();
            }
            return 0;
        }

        /**
         * Returns the same asset URL for every marker; the index is not used.
         */
        @JavascriptInterface
        public String getIconUrl(int index) {
            String url = "file:///android_asset/";
            url += "jelolo_sarga.png";
            return url;
        }

        @JavascriptInterface
        public int isOnline() {
            return 1;
        }

        /**
         * The label strings come from the app's resources, so the page shows them in the current
         * locale.
         */
        @JavascriptInterface
        public String getShowString() {
            return new String(ApplicationContext.getAppContext().getString(
                    R.string.btn_show));
        }

        @JavascriptInterface
        public String getRouteString() {
            return new String(ApplicationContext.getAppContext().getString(
                    R.string.btn_routeplanner));
        }

        @JavascriptInterface
        public String getInfoButtonPath() {
            return getString(
                    R.string.btn_show);
        }

        @JavascriptInterface
        public String getRouteButtonPath() {
            return getString(
                    R.string.btn_routeplanner);
        }
    }

    /**
     * Moves the selection back with wraparound: with 4 items, position 0 becomes -1 and then 3. It
     * updates the audio button for the new item, then runs markers[pos].openPopup() in the page.
     * The page's marker indices must therefore match the sorted item positions.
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
        webView.loadUrl("javascript:markers[" + tourItemPosition + "].openPopup()");
    }

    /**
     * Moves the selection forward with wraparound: with 4 items, 3 becomes 4 and then 0, and the
     * first call after load turns -1 into 0.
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
    }


    /**
     * Opens the list of this tour's items. No NO_HISTORY flag is set, so Back returns to this map.
     */
    private void list() {
        Intent i = new Intent(this, MyContentViewActivity.class);
        i.putExtra("ContentID", MyApplicationContext.getTourItemsListPage(mLang));
        i.putExtra("PageType", Enums.PageType.ptContent);
        i.putExtra("TourId", tourId);
        startActivity(i);
    }

    /**
     * Restarts the app at the first content page for the current language. CLEAR_TASK together
     * with NEW_TASK removes every activity in the task, this one included.
     */
    public void backToFirstPage() {
        Intent intent = new Intent(this, ApplicationContext.getContentViewActivityClass());
        intent.putExtra("ContentID", ApplicationContext.getFirstPageId(this.mLang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("qrcode_navigated", false);
        startActivity(intent);
    }

    /**
     * Toggles playback on each tap. In state 1 it prepares the selected item's file and starts it
     * (state 2), in state 2 it stops (state 1), and in state 3 it resumes. If preparation fails, a
     * managed dialog is shown and the state stays 1, so the next tap retries.
     */
    public void playAudio() {
        Log.d(TAG, "startPlaying");
        switch (mMediaState) {
            case 1: {
                if (!initMediaPlayer()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(3000);
                        }
                    });
                    break;
                }
                mMPlayer.start();
                mMediaState = 2;
            }
            break;
            case 2: {
                stopPlaying();
            }
            break;
            case 3: {
                mMPlayer.start();
                break;
            }
        }
    }

    /**
     * After stop() a MediaPlayer must be prepared again before start(). Setting state 1 sends the
     * next playAudio through initMediaPlayer, which resets and prepares it.
     */
    public void stopPlaying() {
        Log.d(TAG, "stopPlaying");
        this.mMPlayer.stop();
        mMediaState = 1;
    }


    /**
     * Registers this activity as the prepare and completion listener on the new player.
     */
    public void createMediaPlayer() {
        this.mMPlayer = new MediaPlayer();
        this.mMPlayer.setOnPreparedListener(this);
        this.mMPlayer.setOnCompletionListener(this);
        mMediaState = 2;
    }

    /**
     * reset() returns a reused player to its idle state, so setDataSource is allowed again for a
     * different item. The item is reloaded from the DAO by id and language to get its audio path.
     * prepare() is synchronous, so a true result means the player is ready to start, while any
     * caught exception leaves the result false.
     */
    private boolean initMediaPlayer() {
        if (mMPlayer == null) {
            createMediaPlayer();
        }
        mMPlayer.reset();
        boolean myOk = false;
        TourItem tourItem = TourItemDAO.getInstance(this).selectByIdAndLang(items.get(tourItemPosition).getId(), mLang);
        if (tourItem != null) {
            if (tourItem.getAudioFile() != null) {
                File file = new File(tourItem.getAudioFile());
                if (file.exists()) {
                    try {
                        mMPlayer.setDataSource(file.getAbsolutePath());
                        mMPlayer.prepare();
                        myOk = true;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        File file = new File(Toolkit.isNullOrEmpty(mAudioPath) ? "" : mAudioPath);
        try {
            if (file.exists()) {
                mMPlayer.setDataSource(mAudioPath);
                mMPlayer.prepare();
                myOk = true;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return myOk;
    }

    /**
     * Called when playback reaches the end; a playing state returns to 1, so the next tap prepares
     * the file again rather than resuming.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion");
        if (mMediaState == 2) {
            mMediaState = 1;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "onPrepared");
    }

    /**
     * start() and pause() are MediaController entry points, and they keep mMediaState in step with
     * the player (2 for playing, 3 for paused).
     */
    @Override
    public void start() {
        Log.d(TAG, "media start");
        mMediaState = 2;
        mMPlayer.start();
    }

    @Override
    public void pause() {
        Log.d(TAG, "media pause");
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
    public void seekTo(int pos) {
        mMPlayer.seekTo(pos);

    }

    @Override
    public boolean isPlaying() {
        return mMPlayer.isPlaying();
    }

    /**
     * Playback reads a local file, so no buffering progress is reported.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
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

    // region Custom webViewClient
    public class GeoWebViewClient extends WebViewClient {
        /**
         * Loads every navigation in this same WebView instead of handing it to another app;
         * returning true marks the URL as handled here.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        /**
         * Progress spinner is visible while a page loads and is hidden in onPageFinished.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Enables the button bar, selects the first item with right(), then steps on until the
         * requested tourItemId is selected. With ids [5, 9, 12] and tourItemId 12, the first
         * right() gives 0, and the loop passes 5 to reach 1, then 9 to reach 2, then stops at 12.
         * An id that is not found makes the loop step once per item, wrapping back to 0.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            llButtons.setEnabled(true);
            if (items != null && !items.isEmpty()) {
                right();
                if (tourItemId != 0) {
                    for (TourItem item : items) {
                        if (item.getId() == tourItemId) {
                            break;
                        }
                        right();
                    }
                }
            }
        }
    }

    // endregion

    // region WebChromeClient
    public class GeoWebChromeClient extends WebChromeClient {
        /**
         * Grants geolocation to every origin that asks, without remembering the choice, since the
         * last argument is false.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            callback.invoke(origin, true, false);
        }
    }
    // endregion


}
