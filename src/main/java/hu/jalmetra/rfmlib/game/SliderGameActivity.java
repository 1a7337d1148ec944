/*
 * Runs a 4x4 sliding-tile puzzle cut from a task image, with a countdown timer and a score that is
 * written into the stored game states. onCreate reads the task from intent extras and DAOs, builds
 * the header buttons and the grid cells, cuts the image into tiles and starts the timer, then
 * scrambles the board with random legal moves. Each tile click moves a tile into the blank cell
 * and swaps the two cells' tags; the puzzle counts as solved when every cell's tag equals its own
 * index. The timer thread and the dialogs share the pauseTimer flag and the remaining-time field.
 * Finishing, running out of time or quitting saves a GameState entry and closes the activity with
 * RESULT_OK.
 */
package hu.jalmetra.rfmlib.game;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemSlider;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.Util.Toolkit;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SliderGameActivity extends Activity {

    /**
     * Grid size in columns and rows; the tile slicing, neighbour arithmetic and item count all
     * derive from these two.
     */
    private final static int WIDTH = 4;
    private final static int HEIGHT = 4;
    /**
     * Left padding of the field layout, read in initUI; initItems subtracts it on both sides when
     * it sizes the square cells.
     */
    private int margin;
    /**
     * The 16 cells in row-major order; each is a RelativeLayout whose child 0 is the tile
     * ImageView and child 1 is the number label.
     */
    private RelativeLayout[] items = new RelativeLayout[WIDTH * HEIGHT];
    /**
     * Screen width and height in pixels from getScreenSize; it must be filled before initItems,
     * which sizes cells from dimens[0].
     */
    private int[] dimens;
    private int gameLevelId;
    private GameTask task;
    private TaskItemSlider taskItem;
    private String sTime;
    private Timer timer;
    private int isHelp;
    /**
     * Remaining countdown in milliseconds; the timer task decrements it and getScore reads it.
     */
    private long time;
    private int isNumbers;
    private String lang;
    /**
     * Wall-clock time when play started; showCompletedDialog measures elapsed time from it, and
     * the intro dialog resets it so reading time is excluded.
     */
    private long start;
    private GameItem gameItem;
    private TextView tvTime;
    private TextView tvHelp;
    private TextView tvTaskDescription;
    private TextView tvInfo;
    private ImageView ivQuit;
    private int gameId;
    private Bitmap currentImageBitmap;
    private int steps;
    /**
     * Number of random moves shuffle makes from the solved board.
     */
    private int difficulty = 100;
    /**
     * Index of the blank cell; it starts at 15, the bottom-right cell, and step moves it to the
     * clicked cell.
     */
    private int emptyPosition;
    private RelativeLayout rlButtons;
    private boolean enable = true;
    private TimerTask timerTask;
    /**
     * While true, timer ticks skip the decrement; dialogs set it so the countdown stops while they
     * are open.
     */
    private boolean pauseTimer = false;

    /**
     * The order of calls matters: getGame fills task, taskItem and flags that initBoard reads;
     * initUI sets margin before initItems uses it; next places the tiles and sets emptyPosition to
     * 15 before shuffle moves them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_slider_game);
        getGame();
        initUI();
        sTime = getString(R.string.your_time);
        dimens = getScreenSize();
        initItems();
        next();
        shuffle(difficulty);

    }

    /**
     * Reads ids from the intent, defaulting to 0, and loads the task and game item through their
     * DAOs. The first task item is cast to TaskItemSlider; its file is the puzzle image, and its
     * show and number flags control the help button and the tile labels.
     */
    private void getGame() {
        lang = getIntent().getStringExtra("lang");
        gameLevelId = getIntent().getIntExtra("level_id", 0);
        gameId = getIntent().getIntExtra("game_id", 0);
        int taskId = getIntent().getIntExtra("task_id", 0);
        int gameItemId = getIntent().getIntExtra("game_item_id", 0);
        task = GameTaskDAO.getInstance(this).selectById(gameLevelId, gameItemId, taskId);
        // The ids are copied onto the task so later code can read them back through
        // task.getGameItemId() when it saves state.
        task.setGameId(gameId);
        task.setGameItemId(gameItemId);
        taskItem = (TaskItemSlider) task.getTaskItems().get(0);
        gameItem = GameItemDAO.getInstance(this).selectById(gameItemId);
        isHelp = taskItem.getIsShow();
        isNumbers = taskItem.getIsNumber();
    }

    /**
     * Builds the header strip: a background scaled to screen width, then four text views placed by
     * translation at fixed fractions of that width and height. The local dimens comes from
     * MyApplicationContext and hides the field of the same name, which is not yet set here.
     */
    private void initBoard() {
        rlButtons = (RelativeLayout) findViewById(R.id.rl_buttons);
        Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game1);
        int w = bg.getWidth();
        int h = bg.getHeight();
        int[] dimens = MyApplicationContext.getScreenDimension();
        // Scales the background to the screen width while keeping its aspect ratio; for example, a
        // 1000x500 image on a 1080-pixel screen becomes 1080x540.
        bg = Bitmap.createScaledBitmap(bg, dimens[0], (int) ((float) (h * dimens[0]) / w), false);
        int height = bg.getHeight();
        // Button size is 20.93% of the screen width, e.g. 226 pixels on a 1080-pixel screen.
        int padding = (int) (dimens[0] * 0.2093);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rlButtons.getLayoutParams();
        lp.width = dimens[0];
        lp.height = bg.getHeight();
        rlButtons.setLayoutParams(lp);
        rlButtons.setBackground(new BitmapDrawable(getResources(), bg));

        tvTime = new TextView(this);
        tvTime.setGravity(Gravity.CENTER);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf");
        tvTime.setTypeface(tf, Typeface.BOLD);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTime.setText("");
        tvTime.setTextColor(getResources().getColor(R.color.text_dark));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(padding, padding / 2);
        tvTime.setLayoutParams(layoutParams);
        // Centres the timer horizontally: (1080 - 226) / 2 = 427 pixels on a 1080-pixel screen.
        tvTime.setTranslationX((dimens[0] - padding) / 2);
        tvHelp = new TextView(this);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(padding, padding);
        tvHelp.setLayoutParams(layoutParams2);
        tvHelp.setBackgroundResource(R.drawable.active_button);
        tvHelp.setGravity(Gravity.CENTER);
        tvHelp.setTypeface(tf, Typeface.BOLD);
        tvHelp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvHelp.setTextColor(getResources().getColor(R.color.text_dark));
        tvHelp.setText(R.string.help2);
        tvHelp.setTranslationX(0.063f * dimens[0]);
        tvHelp.setTranslationY(0.3452f * height);

        // With the help flag set, tapping the button shows the full, unsliced task image in an
        // ImageDialog; otherwise the button is hidden but still takes up its space.
        if (isHelp > 0)
            tvHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bitmap b = BitmapFactory.decodeFile(taskItem.getFile());
                    new ImageDialog(SliderGameActivity.this, b).show();
                }
            });
        else
            tvHelp.setVisibility(View.INVISIBLE);


        tvTaskDescription = new TextView(this);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(padding, padding);
        tvTaskDescription.setLayoutParams(layoutParams3);
        tvTaskDescription.setBackgroundResource(R.drawable.active_button);
        tvTaskDescription.setGravity(Gravity.CENTER);
        tvTaskDescription.setTypeface(tf, Typeface.BOLD);
        tvTaskDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvTaskDescription.setTextColor(getResources().getColor(R.color.text_dark));
        tvTaskDescription.setTranslationX(0.6148f * dimens[0]);
        tvTaskDescription.setTranslationY(0.0406f * height);

        // The "?" button is shown with a listener only when the task's game type has a non-empty
        // description; the dialog loads that description again when it is opened.
        GameType gt = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String description = (gt != null ? gt.getDescription() : "") + "";
        if (!Toolkit.isNullOrEmpty(description)) {
            tvTaskDescription.setText("?");
            tvTaskDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDescriptionDialog();
                }
            });
        } else
            tvTaskDescription.setVisibility(View.INVISIBLE);
        tvInfo = new TextView(this);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(padding, padding);
        tvInfo.setLayoutParams(lp1);
        tvInfo.setBackgroundResource(R.drawable.active_button);
        tvInfo.setGravity(Gravity.CENTER);
        tvInfo.setTypeface(tf, Typeface.BOLD);
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvInfo.setTextColor(getResources().getColor(R.color.text_dark));
        tvInfo.setTranslationX(0.725f * dimens[0]);
        tvInfo.setTranslationY(0.3452f * height);
        // For item types 2 and 3, the info button is shown and opens the long HTML description
        // only when that description is non-empty; otherwise it is hidden.
        switch (gameItem.getTypeId()) {
            case 1:
                break;
            case 2:
                if (!TextUtils.isEmpty(GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML())) {
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog();
                        }
                    });
                } else tvInfo.setVisibility(View.INVISIBLE);
                break;
            case 3:
                if (!TextUtils.isEmpty(GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML())) {
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog();
                        }
                    });
                } else tvInfo.setVisibility(View.INVISIBLE);
                break;
        }


        // Views are added in this order, so later ones draw over earlier ones where their
        // translated areas overlap.
        rlButtons.addView(tvInfo);
        rlButtons.addView(tvHelp);
        rlButtons.addView(tvTaskDescription);
        rlButtons.addView(tvTime);
    }

    /**
     * Must run after getGame, since initBoard reads task and flags, and before initItems, which
     * needs margin.
     */
    private void initUI() {
        initBoard();
        View vField = findViewById(R.id.ll_field);
        margin = vField.getPaddingLeft();
        ivQuit = (ImageView) findViewById(R.id.iv_quit);
        ivQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitDialog();
            }
        });

    }

    /**
     * Creates a new Timer and task on each call and resets the remaining time from the task's
     * minutes; for example, 3 minutes gives 180000 ms.
     */
    private void initTimer() {
        timer = new Timer();
        time = task.getTime() * 60 * 1000;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The tick runs on the Timer's thread, so the label update and the time-out dialog
                // are posted to the UI thread. When paused, the tick does nothing, so the
                // remaining time stays frozen.
                if (!pauseTimer) {
                    time -= 1000;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer();
                            // The timer is cancelled before the dialog is shown so no further
                            // ticks push time below zero or open a second dialog.
                            if (time <= 0) {
                                timer.cancel();
                                showOutOfTimeDialog();
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Formats the remaining milliseconds as mm:ss; for example, 125000 ms gives minutes 2 and
     * seconds (125000 - 120000) / 1000 = 5, shown as "02:05".
     */
    private void updateTimer() {
        int minutes = (int) (time / (1000 * 60));
        int seconds = (int) ((time - (minutes * 1000 * 60)) / (1000));
        tvTime.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
    }

    /**
     * Puts the solved image on the board, resets the counters and makes the blank cell the last
     * one, then starts the countdown. Because initTimer overwrites time, the 0 set here lasts only
     * until startTimer runs.
     */
    private void next() {
        currentImageBitmap = BitmapFactory.decodeFile(taskItem.getFile());
        addImage(currentImageBitmap);
        steps = 0;
        start = System.currentTimeMillis();
        time = 0l;
        emptyPosition = WIDTH * HEIGHT - 1;
        for (int i = 0; i < WIDTH * HEIGHT; i++) {
            if (isNumbers > 0)
                items[i].getChildAt(1).setVisibility(View.VISIBLE);
        }
        startTimer();
        updateSteps();
        // For type 2 items with a long description, the timer is paused and the description is
        // shown before play; either button resumes the timer and resets start, so the time
        // reported at completion leaves out reading time.
        if (gameItem.getTypeId() == 2) {
            final String longDescription = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
            if (!TextUtils.isEmpty(longDescription)) {
                pauseTimer = true;
                InfoDialog infoDialog = new InfoDialog(this, longDescription, true) {
                    @Override
                    public void onBack() {
                        pauseTimer = false;
                        start = System.currentTimeMillis();
                    }

                    @Override
                    public void onForward() {
                        pauseTimer = false;
                        start = System.currentTimeMillis();
                    }
                };
                infoDialog.setButtonText(getString(R.string.start_game));
                infoDialog.show();
            }
        }
    }

    private void updateSteps() {
    }


    /**
     * Collects the 16 cells row by row from the four row layouts, tags each with its own index as
     * the solved reference, and makes each cell square.
     */
    private void initItems() {
        LinearLayout ll1 = (LinearLayout) findViewById(R.id.ll1);
        items[0] = (RelativeLayout) ll1.getChildAt(0);
        items[1] = (RelativeLayout) ll1.getChildAt(1);
        items[2] = (RelativeLayout) ll1.getChildAt(2);
        items[3] = (RelativeLayout) ll1.getChildAt(3);

        LinearLayout ll2 = (LinearLayout) findViewById(R.id.ll2);
        items[4] = (RelativeLayout) ll2.getChildAt(0);
        items[5] = (RelativeLayout) ll2.getChildAt(1);
        items[6] = (RelativeLayout) ll2.getChildAt(2);
        items[7] = (RelativeLayout) ll2.getChildAt(3);

        LinearLayout ll3 = (LinearLayout) findViewById(R.id.ll3);
        items[8] = (RelativeLayout) ll3.getChildAt(0);
        items[9] = (RelativeLayout) ll3.getChildAt(1);
        items[10] = (RelativeLayout) ll3.getChildAt(2);
        items[11] = (RelativeLayout) ll3.getChildAt(3);

        LinearLayout ll4 = (LinearLayout) findViewById(R.id.ll4);
        items[12] = (RelativeLayout) ll4.getChildAt(0);
        items[13] = (RelativeLayout) ll4.getChildAt(1);
        items[14] = (RelativeLayout) ll4.getChildAt(2);
        items[15] = (RelativeLayout) ll4.getChildAt(3);

        for (int i = 0; i < items.length; i++) {
            items[i].setTag(i);
            final int index = i;
            // Each click tries a move and then tests for a win; a click on a cell that is not next
            // to the blank changes nothing, and check then stays false because the board was
            // already unsolved.
            items[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (enable) {
                        step(index);
                        if (check()) {
                            stopTimer();
                            showCompletedDialog();
                        }
                    }
                }
            });
            // Cell side is the usable width split in four; for example, with width 1080 and margin
            // 40, each side is (1080 - 80) / 4 = 250 pixels.
            items[i].getLayoutParams().width = (dimens[0] - margin * 2) / 4;
            items[i].getLayoutParams().height = (dimens[0] - margin * 2) / 4;
        }
    }

    /**
     * Cuts the bitmap into a 4x4 grid of tiles, with row i and column j going to cell 4*i+j. For
     * an 800x600 image, each tile is 200x150, and cell 6 (row 1, column 2) gets the region
     * starting at x=400, y=150, labelled 7. Integer division drops any leftover pixels at the
     * right and bottom edges.
     */
    private void addImage(Bitmap b) {
        int w = b.getWidth();
        int h = b.getHeight();
        for (int i = 0; i < WIDTH; i++) {
            for (int j = 0; j < HEIGHT; j++) {
                ImageView iv = (ImageView) items[HEIGHT * i + j].getChildAt(0);
                iv.setImageBitmap(Bitmap.createBitmap(b, j * (w / HEIGHT), i * (h / WIDTH), w / HEIGHT, h / WIDTH));
                TextView label = (TextView) items[HEIGHT * i + j].getChildAt(1);
                if (isNumbers > 0)
                    label.setText((i * WIDTH + j + 1) + "");
                else label.setVisibility(View.INVISIBLE);
            }
        }
        // the last cell starts out as the empty one
        ImageView iv = (ImageView) items[items.length - 1].getChildAt(0);
        iv.setImageBitmap(null);
    }

    /**
     * Scrambles by making random legal moves from the solved state, so the result can always be
     * solved by reversing the moves. The move count is reset afterwards so shuffle moves are not
     * counted as player moves.
     */
    private void shuffle(int difficulty) {
        List<Integer> ints = getPossibleSteps();
        Random rd = new Random();
        for (int i = 0; i < difficulty; i++) {
            int random = rd.nextInt(ints.size());
            step(ints.get(random));
            // The neighbour list is rebuilt after each move because the blank cell has moved.
            ints = getPossibleSteps();
        }
        steps = 0;
        updateSteps();
    }

    /**
     * Lists the indices next to the blank cell without wrapping across rows. For blank 15: left 14
     * is added since 14 >= 12, right 16 exceeds 15 and is skipped, up 11 is added, and down 19 is
     * not below 16, giving [14, 11].
     */
    private List<Integer> getPossibleSteps() {
        List<Integer> ints = new ArrayList<>();
        if (emptyPosition - 1 >= (emptyPosition / WIDTH) * WIDTH)
            ints.add(emptyPosition - 1);
        if (emptyPosition + 1 <= (emptyPosition / WIDTH + 1) * WIDTH - 1)
            ints.add(emptyPosition + 1);
        if (emptyPosition - WIDTH >= 0)
            ints.add(emptyPosition - WIDTH);
        if (emptyPosition + WIDTH < (WIDTH * HEIGHT))
            ints.add(emptyPosition + WIDTH);
        return ints;
    }


    private void step(int position) {
        // step accepts any cell whose index differs from the empty one by 1 within the same row,
        // or by WIDTH, and ignores all other positions. Row-edge filtering for the shuffle is done
        // in getPossibleSteps.
        if ((position == emptyPosition - 1 && emptyPosition % WIDTH != 0) || (position == emptyPosition + 1 && position % WIDTH != 0) || position == emptyPosition - WIDTH || position == emptyPosition + WIDTH) {

            // Moves the clicked tile's bitmap into the blank cell and clears the clicked cell,
            // which becomes the new blank. The cast to BitmapDrawable assumes each non-blank tile
            // holds a bitmap set by addImage or by an earlier step.
            ImageView iv1 = (ImageView) items[emptyPosition].getChildAt(0);
            BitmapDrawable bd = (BitmapDrawable) ((ImageView) items[position].getChildAt(0)).getDrawable();
            iv1.setImageBitmap(bd.getBitmap());
            ((ImageView) items[position].getChildAt(0)).setImageBitmap(null);
            // Labels are swapped along with the tiles, and the label on the new blank cell is
            // hidden.
            if (isNumbers > 0) {
                String label1 = ((TextView) items[emptyPosition].getChildAt(1)).getText().toString();
                ((TextView) items[emptyPosition].getChildAt(1)).setText(((TextView) items[position].getChildAt(1)).getText().toString());
                ((TextView) items[position].getChildAt(1)).setText(label1);
                ((TextView) items[position].getChildAt(1)).setVisibility(View.INVISIBLE);
                ((TextView) items[emptyPosition].getChildAt(1)).setVisibility(View.VISIBLE);
            }
            // Swapping tags keeps each cell's tag equal to the original index of the tile it now
            // holds, which is what check compares.
            Integer tag = (Integer) items[emptyPosition].getTag();
            items[emptyPosition].setTag(items[position].getTag());
            items[position].setTag(tag);
            emptyPosition = position;
            steps++;
            updateSteps();
        }
    }

    /**
     * Returns true only when every cell holds its original tile, including the blank tagged 15
     * being back in the last cell; the first mismatch ends the scan.
     */
    private boolean check() {
        for (int i = 0; i < items.length; i++) {
            Integer tag = (Integer) items[i].getTag();
            if (tag != i)
                return false;
        }
        return true;
    }

    /**
     * Out-of-time result: on OK, a score-0 entry for this task is stored and the activity
     * finishes. The dialog cannot be cancelled, so OK is the way out.
     */
    private void showOutOfTimeDialog() {
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(SliderGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // Loads all saved states, then either updates the state for this game and
                        // level or creates one. Items are matched with contains and indexOf, which
                        // use GameState.Item equality, so an existing entry for the task is
                        // replaced rather than duplicated.
                        List<GameState> gameStates = MyPreferences.getGameStates(getContext());
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (state != null) {
                            state.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            if (!state.getCompletedItems().contains(item))
                                state.getCompletedItems().add(item);
                            else
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            // Writes the updated state back at the position of the equal entry in
                            // the loaded list before the list is saved.
                            gameStates.set(gameStates.lastIndexOf(state), state);

                        } else {
                            GameState gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            items.add(item);
                            gameState.setCompletedItems(items);
                            gameStates.add(gameState);
                        }
                        MyPreferences.saveGameStates(getContext(), gameStates);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        };
        dialog.setQuestion(getString(R.string.time_passed));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Elapsed play time comes from start, so it is measured by the clock, while the score comes
     * from the remaining countdown. For example, 95000 ms elapsed shows as "01:35".
     */
    private void showCompletedDialog() {
        long time = System.currentTimeMillis() - start;
        int minutes = (int) (time / (1000 * 60));
        int seconds = (int) ((time - (minutes * 1000 * 60)) / (1000));
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(SliderGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // Same save path as the time-out case, except that the stored score is
                        // getScore() and not 0.
                        List<GameState> gameStates = MyPreferences.getGameStates(getContext());
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (state != null) {
                            state.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();
                            if (!state.getCompletedItems().contains(item))
                                state.getCompletedItems().add(item);
                            else
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            gameStates.set(gameStates.lastIndexOf(state), state);

                        } else {
                            GameState gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();
                            items.add(item);
                            gameState.setCompletedItems(items);
                            gameStates.add(gameState);
                        }
                        MyPreferences.saveGameStates(getContext(), gameStates);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {
                finish();
            }
        };
        // The congratulations prefix is added only when the score is positive; a score of 0, for
        // example after a countdown of under a minute on a long task, drops it.
        int score = getScore();
        dialog.setQuestion(((score > 0 ? (getString(R.string.congrat) + " ") : "") + (getString(R.string.your_time)) + ": " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + ". " + getString(R.string.your_score) + " " + score));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Works from the remaining time converted to minutes as a float. For example, with task time 5
     * minutes, task score 100 and 150000 ms left: 150000 / 1000 = 150, 150 / 60 = 2.5, 2.5 * 100 =
     * 250, 250 / 5 = 50.
     */
    private int getScore() {
        int score = task.getScore();
        // score is proportional to the remaining time
        return (int) (time / 1000 / 60.0f * score / task.getTime());
    }

    /**
     * The first tick comes one second after start, and later ticks come every second.
     */
    private void startTimer() {
        initTimer();
        timer.schedule(timerTask, 1000, 1000);
    }

    private void stopTimer() {
        timer.cancel();
    }

    /**
     * Cancels the timer so its thread does not keep ticking after the activity is gone; timer is
     * null if startTimer never ran.
     */
    @Override
    protected void onDestroy() {
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    private int[] getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    private void showDescriptionDialog() {
        GameType gt = GameTypeDAO.getInstance(this).selectById(task.getGameType());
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
     * Pauses the countdown while the item's long description is shown; either dialog button
     * resumes it, but start is not reset here, unlike in the intro dialog in next.
     */
    private void showInfoDialog() {
        pauseTimer = true;
        String longDescription = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
        InfoDialog infoDialog = new InfoDialog(this, longDescription, true) {

            @Override
            public void onBack() {
                pauseTimer = false;
            }

            @Override
            public void onForward() {
                pauseTimer = false;
            }
        };
        infoDialog.setButtonText(getString(R.string.back_to_game));
        infoDialog.show();
    }

    /**
     * Back is sent to the quit confirmation, so leaving the game records a score-0 entry, as the
     * quit button does.
     */
    @Override
    public void onBackPressed() {

        showQuitDialog();

    }

    /**
     * Pauses the countdown while asking; confirming stops the timer and saves a score-0 entry
     * before finishing, and cancelling resumes the countdown.
     */
    private void showQuitDialog() {
        pauseTimer = true;
        BaseDialog dialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
            @Override
            public void onSend() {
                stopTimer();
                new SpinnerTask(SliderGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = MyPreferences.getGameStates(getContext());
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (state != null) {
                            state.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            if (!state.getCompletedItems().contains(item))
                                state.getCompletedItems().add(item);
                            else
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            gameStates.set(gameStates.lastIndexOf(state), state);

                        } else {
                            GameState gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            items.add(item);
                            gameState.setCompletedItems(items);
                            gameStates.add(gameState);
                        }
                        MyPreferences.saveGameStates(getContext(), gameStates);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).start();

            }

            @Override
            public void onNegativeButtonClicked() {
                pauseTimer = false;
            }
        };
        dialog.setQuestion(getString(R.string.sure_to_quit_game));
        dialog.show();
    }
}
