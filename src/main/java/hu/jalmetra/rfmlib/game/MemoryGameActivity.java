/*
 * Runs a timed card-matching round. It reads the task through the DAOs using ids from the
 * launching intent, lays out a grid of face-down image cards, and places each picture on two
 * random cards. A click flips a card in two chained animation stages, and once two cards are face
 * up they are compared by the Bitmap held as each view's default tag: a match hides both, and a
 * mismatch stays open until the next click turns the pair down. A java.util.Timer counts the
 * task's minutes down on a background thread, and a pause flag set by the intro, info and quit
 * dialogs holds it. Confirming the end, timeout or quit dialog saves a GameState item with a score
 * (0 for timeout and quit) to MyPreferences, sets RESULT_OK and finishes the activity.
 */
package hu.jalmetra.rfmlib.game;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemMemory;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameItemDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTaskDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTypeDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.rfmlib.AsyncTasks.SpinnerTask;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.MyPreferences;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.dialog.ImageDialog;
import hu.jalmetra.rfmlib.dialog.InfoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All round state lives in fields shared by the click handlers, the animation callbacks and the
 * timer, so each of them reads what the others last wrote.
 */
public class MemoryGameActivity extends Activity {

    /**
     * Column and row counts; getGame replaces these defaults with the task item's values before
     * any array or view is sized from them.
     */
    private int WIDTH = 4;
    private int HEIGHT = 5;
    // view tag keys: a card has an image assigned / a card's pair has been found
    private final int KEY_FILLED = R.string.ok;
    private final int KEY_GOTCHA = R.string.action_settings;
    /**
     * initTimer recreates this each time, because a cancelled java.util.Timer cannot schedule
     * again.
     */
    private TimerTask timerTask;
    private Timer timer;
    /**
     * Incremented once for each card a click turns face up.
     */
    private int steps;
    /**
     * One decoded picture per pair; after shuffle each Bitmap is the default tag of exactly two
     * cards.
     */
    private Bitmap[] bitmaps;
    /**
     * Shared flip stages: 1 and 2 turn a card face up, and 3 and 4 turn it back down.
     */
    private MyObjectAnimator animator1, animator2, animator3, animator4;
    /**
     * Cards in row-major order, so index = row * columns + column; click positions, firstPos and
     * secondPos all index this array.
     */
    private ImageView[] images;

    /**
     * Results of check(); they are only compared with one another.
     */
    private static final int CHECK_NO = 12;
    private static final int CHECK_YES = 13;
    private static final int CHECK_ALL = 14;

    /**
     * Indexes of the face-up unmatched cards, or -1. Both -1 means no card is open, only firstPos
     * set means one is open, and both set means a mismatched pair is waiting for the next click.
     */
    private int firstPos = -1;
    private int secondPos = -1;
    /**
     * False while a card flips face up, so clicks during turnOn's animation are dropped.
     */
    private boolean enabled;

    /**
     * Read on the timer thread at each tick; while it is true the tick skips the decrement, so the
     * countdown freezes.
     */
    private boolean pauseTimer = false;
    private String sSteps;

    /**
     * Wall-clock millis when play began; it is reset when the intro dialog closes, and
     * showCompletedDialog measures elapsed time from it.
     */
    private long start;
    private String sTime;
    /**
     * Remaining countdown in millis; getScore also derives the score from it.
     */
    private long time;
    private int gameId;
    private int gameLevelId;

    //gameObjects
    private GameTask task;
    private String lang;
    private TextView tvHelp;
    private Game game;
    private GameItem gameItem;
    private TaskItemMemory taskItem;

    private LinearLayout llContainer;
    private ImageView ivQuit;
    private RelativeLayout rlButtons;
    private TextView tvInfo, tvTaskDescription, tvTime;

    {
        steps = 0;
        enabled = true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must come before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_memory_game);
        sTime = getString(R.string.your_time);
        sSteps = getString(R.string.your_steps);

        // This order is required. getGame sets WIDTH and HEIGHT, loadImages sizes bitmaps and
        // images from them, and initUI fills images and sets the tag defaults that shuffle reads.
        // startGame then drives tvTime, which initBoard created.
        getGame();

        loadImages();
        initUI();
        shuffle();
        initAnimations();
        startGame();
    }

    private void startGame() {
        // The countdown starts at once. If the intro dialog opens, the timer is paused right after
        // and start is reset when the dialog closes, so reading time counts toward neither the
        // countdown nor the elapsed time.
        start = System.currentTimeMillis();
        startTimer();
        updateSteps();

        // Only type id 2 shows the long HTML description before play; type id 3 gets just the info
        // button in initBoard.
        if (this.gameItem.getTypeId() == 2) {
            final String html = GameItemDAO.getInstance(this).selectById(this.task.getGameItemId()).getLongDescriptionHTML();
            if (!TextUtils.isEmpty(html)) {
                pauseTimer = true;
                InfoDialog infoDialog = new InfoDialog(this, html, true) {
                    @Override
                    public void onBack() {
                        MemoryGameActivity.this.pauseTimer = false;
                        MemoryGameActivity.this.start = System.currentTimeMillis();
                    }

                    @Override
                    public void onForward() {
                        MemoryGameActivity.this.pauseTimer = false;
                        MemoryGameActivity.this.start = System.currentTimeMillis();
                    }
                };
                infoDialog.setButtonText(getString(R.string.start_game));
                infoDialog.show();
            }
        }
    }

    private void getGame() {
        // Each id defaults to 0 when its extra is missing. The task is looked up by level, item
        // and task id, then stamped with the game and item ids from the intent.
        lang = getIntent().getStringExtra("lang");
        gameLevelId = getIntent().getIntExtra("level_id", 0);
        gameId = getIntent().getIntExtra("game_id", 0);
        int taskId = getIntent().getIntExtra("task_id", 0);
        int gameId = getIntent().getIntExtra("game_id", 0);
        int gameItemId = getIntent().getIntExtra("game_item_id", 0);
        task = GameTaskDAO.getInstance(this).selectById(this.gameLevelId, gameItemId, taskId);
        task.setGameId(gameId);
        task.setGameItemId(gameItemId);
        game = GameDAO.getInstance(this).selectByIdAndLang(gameId, lang);
        gameItem = GameItemDAO.getInstance(this).selectById(gameItemId);
        // Only the first task item is used, and it must be a TaskItemMemory or the cast fails; its
        // column and row counts define the grid.
        taskItem = (TaskItemMemory) task.getTaskItems().get(0);
        WIDTH = taskItem.getColumn();
        HEIGHT = taskItem.getRow();
    }

    private void initTimer() {
        // task.getTime() is in minutes, so a value of 3 gives 180000 ms. Each tick removes 1000,
        // so from a whole-minute start the value reaches exactly 0 and the timeout fires on that
        // tick.
        time = 60 * 1000 * task.getTime();

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's background thread. The display update and the timeout
                // are posted to the UI thread, because views may only be touched there.
                if (!pauseTimer) {
                    time -= 1000;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer();
                            if (time <= 0) {
                                // Cancelling stops further ticks before the out-of-time dialog
                                // opens.
                                timer.cancel();
                                showOutOfTimeDialog();
                            }
                        }
                    });
                }
            }
        };
    }

    private void updateTimer() {
        // Splits the remaining millis into minutes and seconds: 179000 gives min 2 and sec 59,
        // shown as 02:59.
        int min = (int) (time / 1000 / 60);
        int sec = (int) ((time - min * 1000 * 60) / 1000);
        tvTime.setText(String.format("%02d", min) + ":" + String.format("%02d", sec));
    }

    private void initUI() {
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        initBoard();
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int padding = screenWidth / 20;
        // Cards are square. The width left after the two side margins and the 6-pixel gaps between
        // columns is split evenly. On a 1080-pixel screen with 4 columns: padding 54, so (1080 -
        // 108 - 18) / 4 = 238 pixels per card.
        int imageSize = (screenWidth - 2 * padding - (WIDTH - 1) * 6) / WIDTH;

        int currentIdx = 0;
        // One horizontal layout per task row; each card goes into images in the order it is added.
        for (int i = 0; i < taskItem.getRow(); i++) {
            LinearLayout ll = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = padding;
            params.rightMargin =padding;
            params.bottomMargin = 6;
            params.gravity = Gravity.CENTER;
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setLayoutParams(params);
            for (int j = 0; j < taskItem.getColumn(); j++) {
                final ImageView iv = new ImageView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageSize, imageSize);
                // The last card of a row gets no right gap, matching the WIDTH - 1 gaps subtracted
                // above.
                if (j < taskItem.getColumn() - 1) {
                    lp.rightMargin = 6;
                }
                iv.setLayoutParams(lp);
                ll.addView(iv);
                images[currentIdx++] = iv;

            }
            llContainer.addView(ll);
        }
        for (int i = 0; i < WIDTH * HEIGHT; i++) {
            final int fi = i;
            images[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (enabled) {
                        ImageView iv = (ImageView) v;
                        // Three cases by how many cards are open. With none, any unfound card
                        // turns up. With one, the clicked card must be unfound and not the open
                        // card. With two, which only persists after a mismatch, both turn down and
                        // the clicked card turns up unless it was one of them, so a click on
                        // either card just hides the pair.
                        if (firstPos == -1 && secondPos == -1) {
                            if (!(Boolean) iv.getTag(KEY_GOTCHA)) {
                                turnOn(iv, fi);
                                steps++;
                            }
                        } else if (firstPos != -1 && secondPos == -1) {
                            if (!(Boolean) iv.getTag(KEY_GOTCHA) && iv != images[firstPos]) {
                                turnOn(iv, fi);
                                steps++;
                            }
                        } else {
                            turnDown(images[firstPos]);
                            turnDown(images[secondPos]);
                            if (firstPos != fi && secondPos != fi) {
                                turnOn(iv, fi);
                                steps++;
                            }
                        }
                        updateSteps();
                    }
                }
            });
            // These defaults are set before shuffle reads KEY_FILLED and before any click reads
            // KEY_GOTCHA.
            images[i].setTag(KEY_FILLED, false);
            images[i].setTag(KEY_GOTCHA, false);
        }

        ivQuit = (ImageView) findViewById(R.id.iv_quit);
        // The quit icon opens the same dialog as the back button.
        ivQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitDialog();
            }
        });
    }

    private void initBoard() {
        rlButtons = (RelativeLayout) findViewById(R.id.rl_buttons);
        //game_1
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_game1);
        int width = bm.getWidth();
        int height = bm.getHeight();
        int screenWidth = MyApplicationContext.getScreenDimension()[0];
        // The background is scaled to the screen width, keeping its aspect ratio. A 1000 x 400
        // image on a 1080-pixel screen becomes 1080 x 432, and that height becomes the button
        // bar's height.
        Bitmap b = Bitmap.createScaledBitmap(bm, screenWidth, (int) ((float) (height * screenWidth) / width), false);
        int screenHeight = b.getHeight();
        // Button side is 20.93% of the screen width, 226 pixels on a 1080-pixel screen. The
        // overlays below are placed by fractions of the scaled background's size, so they land on
        // the same spots at any width.
        int padding = (int) (screenWidth * 0.2093);

        /* bg */
        LinearLayout.LayoutParams rlParams = (LinearLayout.LayoutParams) rlButtons.getLayoutParams();
        rlParams.width = screenWidth;
        rlParams.height = b.getHeight();
        rlButtons.setLayoutParams(rlParams);
        rlButtons.setBackground(new BitmapDrawable(getResources(), b));

        /* time */
        tvTime = new TextView(this);
        tvTime.setGravity(Gravity.CENTER);
        tvTime.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTime.setText("");
        tvTime.setTextColor(getResources().getColor(R.color.text_dark));
        LinearLayout.LayoutParams glParams = new LinearLayout.LayoutParams(padding, padding / 2);
        tvTime.setLayoutParams(glParams);
        // Centres the time box horizontally: (1080 - 226) / 2 = 427.
        tvTime.setTranslationX((screenWidth - padding) / 2);

        /* description */
        tvTaskDescription = new TextView(this);
        glParams = new LinearLayout.LayoutParams(padding, padding);
        tvTaskDescription.setLayoutParams(glParams);
        tvTaskDescription.setBackgroundResource(R.drawable.active_button);
        tvTaskDescription.setGravity(Gravity.CENTER);
        tvTaskDescription.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvTaskDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvTaskDescription.setTextColor(getResources().getColor(R.color.text_dark));
        tvTaskDescription.setTranslationX(screenWidth * 0.6148f);
        tvTaskDescription.setTranslationY(screenHeight * 0.0406f);
        GameType gt = GameTypeDAO.getInstance(this).selectById(this.task.getGameType());
        String description = "" + (gt != null ? gt.getDescription() : "");
        // The help button is hidden when the game type yields no description; otherwise it shows ?
        // and opens showDescriptionDialog.
        if (Toolkit.isNullOrEmpty(description)) {
            tvTaskDescription.setVisibility(View.INVISIBLE);
        } else {
            tvTaskDescription.setText("?");
            tvTaskDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDescriptionDialog();
                }
            });
        }
        /* info */
        tvInfo = new TextView(this);
        glParams = new LinearLayout.LayoutParams(padding, padding);
        tvInfo.setLayoutParams(glParams);
        tvInfo.setBackgroundResource(R.drawable.active_button);
        tvInfo.setGravity(Gravity.CENTER);
        tvInfo.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvInfo.setTextColor(getResources().getColor(R.color.text_dark));
        tvInfo.setTranslationX(screenWidth * 0.7250f);
        tvInfo.setTranslationY(screenHeight * 0.3452f);
        // Types 2 and 3 get an info button only when the item has long HTML text. For other type
        // ids the view keeps its background but has no text and no click handler.
        switch (gameItem.getTypeId()) {
            case 2:
                final String html = GameItemDAO.getInstance(this).selectById(this.task.getGameItemId()).getLongDescriptionHTML();
                if (!TextUtils.isEmpty(html)) {
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog();
                        }
                    });
                } else {
                    tvInfo.setVisibility(View.INVISIBLE);
                }
                break;
            case 3:
                final String memory = GameItemDAO.getInstance(this).selectById(this.task.getGameItemId()).getLongDescriptionHTML();
                if (!TextUtils.isEmpty(memory)) {
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog();
                        }
                    });
                } else {
                    tvInfo.setVisibility(View.INVISIBLE);
                }
                break;
        }

        // Children are drawn in the order they are added, so tvTime is drawn over the other two
        // where they overlap.
        rlButtons.addView(tvInfo);
        rlButtons.addView(tvTaskDescription);
        rlButtons.addView(tvTime);
    }

    private void loadImages() {
        List<String> strings = new ArrayList<>();
        // Integer division gives the pair count: a 4 x 5 grid gives 10 pictures and 20 card slots.
        int count = WIDTH * HEIGHT / 2;
        bitmaps = new Bitmap[count];
        images = new ImageView[2 * count];
        Random random = new Random();
        // Indexes are drawn from 0 to count - 1, so only the first count entries of the file list
        // are candidates. Repeats are rejected until count distinct paths are collected, and these
        // end up in random order.
        while (strings.size() < count) {
            String s = taskItem.getFiles().get(random.nextInt(count));
            if (!strings.contains(s)) {
                strings.add(s);
            }
        }
        for (int i =0; i<bitmaps.length; i++) {
            // Each path is decoded once, so both cards of a pair share the same Bitmap instance,
            // which check compares.
            bitmaps[i] = BitmapFactory.decodeFile(strings.get(i));
        }
    }

    private void initAnimations() {
        // The angle pairs meet at -90, where turnOn and turnDown swap the card's image while it is
        // edge-on.
        animator1 = new MyObjectAnimator(0f, -90f);
        animator2 = new MyObjectAnimator(-90f, -180f);
        animator3 = new MyObjectAnimator(-180f, -90f);
        animator4 = new MyObjectAnimator(-90f, 0f);
    }

    private void shuffle() {
        // The picture order is shuffled first. Each picture then gets two slots by retrying random
        // indexes until an unfilled one comes up; with 2 x count slots and count pictures, every
        // slot is filled exactly once.
        ArrayList<Bitmap> list = new ArrayList<Bitmap>(Arrays.asList(bitmaps));
        Collections.shuffle(list);
        bitmaps = list.toArray(new Bitmap[list.size()]);
        Random random = new Random();
        int key;
        for (int i = 0; i < bitmaps.length; i++) {
            do {
                key = random.nextInt(images.length);
            } while ((Boolean) images[key].getTag(KEY_FILLED));
            // The default tag holds the picture, while the visible image stays the card back until
            // turnOn swaps the picture in.
            images[key].setImageResource(R.drawable.card_back);
            images[key].setTag(KEY_FILLED, true);
            images[key].setTag(bitmaps[i]);

            do {
                key = random.nextInt(images.length);
            } while ((Boolean) images[key].getTag(KEY_FILLED));
            images[key].setImageResource(R.drawable.card_back);
            images[key].setTag(KEY_FILLED, true);
            images[key].setTag(bitmaps[i]);
        }
    }

    private int check() {
        // Cards match when both default tags are the same picture. The current pair is not yet
        // marked found, so it is the last pair when all other cards are found: on a 4 x 5 grid,
        // that is 18 found cards.
        if (images[firstPos].getTag().equals(images[secondPos].getTag())) {
            int check = 0;
            // Counts the cards already marked found.
            for (int i = 0; i < images.length; i++) {
                if ((boolean) images[i].getTag(KEY_GOTCHA)) {
                    check++;
                }
            }
            if (check == (WIDTH * HEIGHT - 2)) {
                return CHECK_ALL;
            }
            return CHECK_YES;
        } else {
            return CHECK_NO;
        }
    }

    private void clearTable() {
        for (int i = 0; i < images.length; i++) {
            images[i].setTag(KEY_FILLED, false);
            images[i].setTag(KEY_GOTCHA, false);
            images[i].setVisibility(View.VISIBLE);
            images[i].setVisibility(View.VISIBLE);
        }
    }

    private void updateSteps() {
    }

    private void turnOn(final ImageView image, final int position) {
        // Clicks are blocked until the flip ends. The picture replaces the card back between the
        // two stages.
        enabled = false;
        animator1.start(image, new MyObjectAnimator.MyListener() {
            @Override
            public void onAnimationEnd() {
                image.setImageBitmap((Bitmap) image.getTag());
                animator2.start(image, new MyObjectAnimator.MyListener() {
                    @Override
                    public void onAnimationEnd() {
                        enabled = true;
                        // Positions are recorded only after the flip, so firstPos and secondPos
                        // always describe cards that are fully face up.
                        if (firstPos == -1 && secondPos == -1) {
                            firstPos = position;
                        } else if (firstPos != -1) {
                            secondPos = position;
                            int check = check();
                            // A match marks both cards found and hides them; the last match also
                            // stops the countdown and opens the result. A mismatch keeps both
                            // positions, so the next click turns the pair down.
                            if (check == CHECK_YES) {
                                images[firstPos].setTag(KEY_GOTCHA, true);
                                images[secondPos].setTag(KEY_GOTCHA, true);
                                images[firstPos].setVisibility(View.INVISIBLE);
                                images[secondPos].setVisibility(View.INVISIBLE);
                                firstPos = -1;
                                secondPos = -1;
                            } else if (check == CHECK_ALL) {
                                images[firstPos].setTag(KEY_GOTCHA, true);
                                images[secondPos].setTag(KEY_GOTCHA, true);
                                images[firstPos].setVisibility(View.INVISIBLE);
                                images[secondPos].setVisibility(View.INVISIBLE);
                                firstPos = -1;
                                secondPos = -1;
                                timer.cancel();
                                showCompletedDialog();
                            }
                        }

                    }
                });
            }
        });
    }

    private void turnDown(final ImageView image) {
        // Shows the card back at -90 and clears both positions only when the second stage ends;
        // enabled is not changed here.
        animator3.start(image, new MyObjectAnimator.MyListener() {
            @Override
            public void onAnimationEnd() {
                image.setImageResource(R.drawable.card_back);
                animator4.start(image, new MyObjectAnimator.MyListener() {
                    @Override
                    public void onAnimationEnd() {
                        secondPos = -1;
                        firstPos = -1;
                    }
                });
            }
        });
    }

    private int getScore() {
        int score = task.getScore();
        // Scales the task's score by the share of time left. With score 100, a task time of 3
        // minutes and 90000 ms left: 1.5 x 100 / 3 = 50. The float divisor keeps part-minutes, and
        // the result is truncated.
        return (int) (time / 1000 / 60f * score / task.getTime());
    }

    private void showOutOfTimeDialog() {
        // Only a positive button text is given and the dialog cannot be cancelled, so the player
        // must confirm, which saves a score of 0 and closes the game.
        BaseDialog completed = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(MemoryGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // The item goes into this game and level's saved state, either added or
                        // replacing an equal item already there. A missing state is created and
                        // appended. The list is then saved back, and the activity finishes with
                        // RESULT_OK.
                        List<GameState> states = MyPreferences.getGameStates(getContext());
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (state != null) {
                            state.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            if (!state.getCompletedItems().contains(item)) {
                                state.getCompletedItems().add(item);
                            } else {
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            }
                            // Replaces the list entry equal to the state from GameUtil with the
                            // updated object.
                            states.set(states.lastIndexOf(state), state);
                        } else {
                            state = new GameState();
                            state.setGameId(gameId);
                            state.setGameLevelId(gameLevelId);
                            state.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            items.add(item);
                            state.setCompletedItems(items);
                            states.add(state);
                        }
                        MyPreferences.saveGameStates(getContext(), states);
                        MemoryGameActivity.this.setResult(RESULT_OK);
                        MemoryGameActivity.this.finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        };
        completed.setQuestion(getString(R.string.time_passed));
        completed.setCancelable(false);
        completed.show();
    }

    private void showCompletedDialog() {
        long current = System.currentTimeMillis();
        // Elapsed time from start to now: 95000 ms gives 1 minute and 35 seconds, shown as 01:35.
        long dif = current - start;
        int min = (int) (dif / 60000);
        int sec = (int) ((dif - min * 1000 * 60) / 1000);
        BaseDialog completed = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(MemoryGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> states = MyPreferences.getGameStates(getContext());
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (state != null) {
                            state.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            // Same save steps as the timeout, but this item stores getScore(),
                            // based on the time left when the timer was cancelled.
                            item.score = MemoryGameActivity.this.getScore();
                            if (!state.getCompletedItems().contains(item)) {
                                state.getCompletedItems().add(item);
                            } else {
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            }
                            states.set(states.lastIndexOf(state), state);
                        } else {
                            state = new GameState();
                            state.setGameId(gameId);
                            state.setGameLevelId(gameLevelId);
                            state.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = MemoryGameActivity.this.getScore();
                            items.add(item);
                            state.setCompletedItems(items);
                            states.add(state);
                        }
                        MyPreferences.saveGameStates(getContext(), states);
                        MemoryGameActivity.this.setResult(RESULT_OK);
                        MemoryGameActivity.this.finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {
                MemoryGameActivity.this.finish();
            }
        };

        int score = getScore();
        // The congratulation prefix appears only when the score is positive.
        completed.setQuestion((score > 0 ? getString(R.string.congrat) + " " : "")
                + getString(R.string.your_time)
                + ": "
                + String.format("%02d", min)
                + ":"
                + String.format("%02d",sec)
                +". "
                +getString(R.string.your_score)
                +" "
                +score);
        completed.setCancelable(false);
        completed.show();
        String success = "";
        // A random result image is picked from the task's folder under the game directory, named
        // gametask_ followed by the task id. Its ImageDialog is shown right after the result
        // dialog.
        if (!this.taskItem.getResultFiles().isEmpty()) {
            int res = new Random().nextInt(this.taskItem.getResultFiles().size());
            success = ApplicationContext.getGameDir(this.task.getGameId()) + File.separator + "gametask_" + this.task.getId() + File.separator + this.taskItem.getResultFiles().get(res);
        }
        if (!TextUtils.isEmpty(success)) {
            Bitmap b = BitmapFactory.decodeFile(success);
            ImageDialog dlg = new ImageDialog(this, b);
            dlg.show();
        }
    }

    private void showDescriptionDialog() {
        // Reads the description again at click time; both callbacks are empty, so the dialog only
        // displays the text.
        GameType gt = GameTypeDAO.getInstance(this).selectById(this.task.getGameType());
        String description = gt != null ? gt.getDescription() : "";
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), "") {
            @Override
            public void onNegativeButtonClicked() {
            }

            @Override
            public void onSend() {
            }
        };
        dialog.setQuestion(description);
        dialog.show();
    }

    /**
     * The countdown is held while this dialog is open. Both of its buttons clear the pause flag.
     */
    private void showInfoDialog() {
        pauseTimer = true;
        // Unlike the intro in startGame, closing this dialog does not reset start. The countdown
        // is held, but the time spent here still counts toward the elapsed time shown at the end.
        String html = GameItemDAO.getInstance(this).selectById(this.task.getGameItemId()).getLongDescriptionHTML();
        InfoDialog dialog = new InfoDialog(this, html, true) {
            @Override
            public void onBack() {
                MemoryGameActivity.this.pauseTimer = false;
            }

            @Override
            public void onForward() {
                MemoryGameActivity.this.pauseTimer = false;
            }
        };
        dialog.setButtonText(getString(R.string.back_to_game));
        dialog.show();
    }

    private void startTimer() {
        initTimer();
        // The first tick comes after one second, then one every second.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void stopTimer() {
        timer.cancel();
    }

    private void showQuitDialog() {
        // The countdown is frozen while the question is open. Cancel resumes it, while Yes stops
        // the timer and saves a score of 0 before finishing.
        pauseTimer = true;
        BaseDialog quitDialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
            @Override
            public void onSend() {
                MemoryGameActivity.this.stopTimer();
                new SpinnerTask(MemoryGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // Same save-and-finish steps as the timeout path.
                        List<GameState> states = MyPreferences.getGameStates(getContext());
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (state != null) {
                            state.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            if (!state.getCompletedItems().contains(item)) {
                                state.getCompletedItems().add(item);
                            } else {
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            }
                            states.set(states.lastIndexOf(state), state);
                        } else {
                            state = new GameState();
                            state.setGameId(gameId);
                            state.setGameLevelId(gameLevelId);
                            state.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            items.add(item);
                            state.setCompletedItems(items);
                            states.add(state);
                        }
                        MyPreferences.saveGameStates(getContext(), states);
                        MemoryGameActivity.this.setResult(RESULT_OK);
                        MemoryGameActivity.this.finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {
                MemoryGameActivity.this.pauseTimer = false;
            }
        };
        quitDialog.setQuestion(getString(R.string.sure_to_quit_game));
        quitDialog.show();
    }

    @Override
    protected void onDestroy() {
        // timer stays null until startGame runs startTimer, so this guard covers an activity
        // destroyed before then.
        if (timer != null) {
            stopTimer();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back opens the quit dialog instead of closing, so leaving always asks first, and a
        // confirmed quit is saved with a score of 0.
        showQuitDialog();
    }

}
