/*
 * Drives every game screen through one fixed life cycle. onCreate loads the task with getQuiz,
 * builds the shared buttons and then the subclass's views, lets the subclass draw its board, and
 * starts the one-second countdown. Play ends by evaluation, time-out or quitting. Each of these
 * paths that keeps a result goes through saveState, which writes the score into the stored game
 * states and then finishes the screen. The timer thread and the dialogs share the pauseTimer flag.
 * The evaluated flag, set only by evaluate(), tells the subclasses and the evaluate button that
 * play is over.
 */
package hu.jalmetra.rfmlib.game;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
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
import hu.jalmetra.EContentViewer.Bean.Game.TaskItem;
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
import hu.jalmetra.rfmlib.dialog.InfoDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * What the quiz and puzzle screens share: the task, level and item read from the launcher's
 * extras, the board of round buttons (time, evaluate, "?", info), the countdown, the info, quit,
 * time-out and completed dialogs, and the result saved into the game's state before the screen
 * finishes with RESULT_OK. A screen brings its layout, its own views, the board it builds from
 * the task item (showQuiz) and its check (evaluateBoard); it offers the evaluate button through
 * showEvaluateButton/hideEvaluateButton.
 */
public abstract class GameScreenBase<T extends TaskItem> extends Activity {

    private static final String TAG = "GameScreenBase";

    private RelativeLayout rlButtons;
    private ImageView ivQuit;
    private TextView tvInfo;
    private TextView tvEvaluate;
    private TextView tvTaskDescription;
    private TextView tvTime;
    /**
     * Looked up before initViews runs, so subclasses can set the question text from showQuiz.
     */
    protected TextView tvQuestion;

    private String lang;
    private int gameId;
    private int gameLevelId;
    protected GameTask task;
    private GameItem gameItem;
    private List<T> taskItems;
    /**
     * Chosen by pickTaskItem in getQuiz, before any subclass view is built.
     */
    protected T taskItem;
    /**
     * Holds the result of evaluateBoard; as an int field it starts at 0.
     */
    private int score;

    private Timer timer;
    private TimerTask timerTask;
    private long time; //ms
    /**
     * Set by the opening description, info and quit dialogs while they are open, and cleared when
     * they close.
     */
    private boolean pauseTimer = false;

    /**
     * Start of play in ms since the epoch. It is reset when the opening description closes, and
     * together with gameEndTime it gives the time shown at the end.
     */
    private long start;
    private long gameEndTime;
    /**
     * Turns true only in evaluate() and is never set back.
     */
    protected boolean evaluated = false;

    /**
     * The screen's layout; it holds rl_buttons, iv_quit and tv_question besides the game's views.
     */
    protected abstract int getLayoutId();

    /**
     * Looks up the game's own views of the layout.
     */
    protected abstract void initViews();

    /**
     * Builds the game from taskItem.
     */
    protected abstract void showQuiz();

    /**
     * Marks the player's work on the board as right or wrong and returns the score it earns.
     */
    protected abstract int evaluateBoard();

    /**
     * One item is picked at random from the task's items each time the screen starts.
     */
    protected T pickTaskItem(List<T> taskItems) {
        // A new Random is made on each call. Random.nextInt throws IllegalArgumentException for an
        // empty list, so a task needs at least one item.
        return taskItems.get(new Random().nextInt(taskItems.size()));
    }

    /**
     * False for boards that are solved rather than checked: they get no evaluate button, and the
     * completed dialog comes as soon as they call evaluate().
     */
    protected boolean hasEvaluateButton() {
        return true;
    }

    /**
     * The countdown left, in ms.
     */
    protected long getTimeLeft() {
        return time;
    }

    protected void setTimeLeft(long time) {
        this.time = time;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced because every size on the board is taken from the screen width.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        // The order matters: the board reads the task and the item that getQuiz loads.
        getQuiz();
        initUI();
        showQuiz();
        // The countdown starts only after the board is built, so building time is not counted.
        start();
    }

    private void start() {
        start = System.currentTimeMillis();
        // The timer runs even when the description dialog follows. pauseTimer is set in this same
        // call, before the first tick one second later, so no countdown time is lost.
        startTimer();
        if (hasEvaluateButton()) {
            // The evaluate button exists only when hasEvaluateButton is true, so the hide is
            // guarded the same way. The button stays hidden until the subclass calls
            // showEvaluateButton.
            hideEvaluateButton();
        }

        // For item type 2 the long description is shown before play; the countdown is held and
        // the start time is reset when the dialog closes, so reading time is not counted.
        if (gameItem.getTypeId() == 2) {
            String text = gameItem.getLongDescriptionHTML();
            if (!TextUtils.isEmpty(text)) {
                pauseTimer = true;
                InfoDialog d = new InfoDialog(this, text, true) {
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
                d.setButtonText(getString(R.string.start_game));
                d.show();
            }
        }
    }

    private void initBoard() {
        rlButtons = (RelativeLayout) findViewById(R.id.rl_buttons);
        final Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game1);
        int s_w = MyApplicationContext.getScreenDimension()[0];
        // The background is scaled to the screen width keeping its aspect ratio.
        int s_h = (int) (b.getHeight() * s_w / (float) b.getWidth());
        Bitmap b_h = Bitmap.createScaledBitmap(b, s_w, s_h, false);
        s_h = b_h.getHeight();

        // Button size and offsets are fractions of the scaled background, as on the other boards.
        final int bWidth = (int) (s_w * .2093);

        // The cast requires rl_buttons to sit inside a LinearLayout. Its size is set to the scaled
        // background so that the fractional offsets below land on the image.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlButtons.getLayoutParams();
        params.width = s_w;
        params.height = s_h;
        rlButtons.setLayoutParams(params);
        rlButtons.setBackground(new BitmapDrawable(getResources(), b_h));

        tvTime = createBoardText(bWidth, bWidth / 2, 16);
        tvTime.setBackground(null);
        tvTime.setText("");
        // Centres the time horizontally: with s_w 1080, bWidth is (int) 226.04 = 226, so the
        // offset is (1080 - 226) / 2 = 427.
        tvTime.setTranslationX((s_w - bWidth) / 2);

        if (hasEvaluateButton()) {
            tvEvaluate = createBoardText(bWidth, bWidth, 12);
            tvEvaluate.setTranslationX(s_w * 0.1741f);
            tvEvaluate.setTranslationY(s_h * 0.0406f);
        }

        tvTaskDescription = createBoardText(bWidth, bWidth, 14);
        tvTaskDescription.setTranslationX(s_w * 0.6148f);
        tvTaskDescription.setTranslationY(s_h * 0.0406f);

        GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String desc = "";
        // If the game type is not found, desc stays empty, which hides the "?" button below.
        if (gameType != null) {
            desc += gameType.getDescription();
        }
        // The "?" button appears only when the game type has a description.
        if (Toolkit.isNullOrEmpty(desc)) {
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

        tvInfo = createBoardText(bWidth, bWidth, 12);
        tvInfo.setTranslationX(s_w * 0.725f);
        tvInfo.setTranslationY(s_h * 0.3452f);

        // Items of type 2 and 3 get an info button when they have a long description; for other
        // types the button stays visible with no text.
        switch (gameItem.getTypeId()) {
            case 2:
            case 3:
                if (!TextUtils.isEmpty(gameItem.getLongDescriptionHTML())) {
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

        // Views added later are drawn above earlier ones in a RelativeLayout, so the evaluate
        // button, added last, lies on top wherever the views overlap.
        rlButtons.addView(tvInfo);
        rlButtons.addView(tvTaskDescription);
        rlButtons.addView(tvTime);
        if (hasEvaluateButton()) {
            rlButtons.addView(tvEvaluate);
        }
    }

    /**
     * One round button of the board: bold Ubuntu text in the dark text colour on the active button
     * background.
     */
    private TextView createBoardText(int width, int height, int sp) {
        TextView tv = new TextView(this);
        // Only width and height matter here; each button's position comes from the translations
        // set in initBoard.
        tv.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) sp);
        tv.setTextColor(getResources().getColor(R.color.text_dark));
        tv.setBackgroundResource(R.drawable.active_button);
        return tv;
    }

    private void initUI() {
        // initBoard needs the task and gameItem from getQuiz. initViews runs last, so a subclass
        // finds tvQuestion and the base views already set.
        initBoard();

        ivQuit = (ImageView) findViewById(R.id.iv_quit);
        ivQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitDialog();
            }
        });
        tvQuestion = (TextView) findViewById(R.id.tv_question);
        initViews();
    }

    /**
     * Reads the launcher's extras and loads the task, the item to play and the game item.
     */
    protected void getQuiz() {
        // Int extras that are missing default to 0.
        lang = getIntent().getStringExtra("lang");
        gameLevelId = getIntent().getIntExtra("level_id", 0);
        gameId = getIntent().getIntExtra("game_id", 0);
        int taskId = getIntent().getIntExtra("task_id", 0);
        int gameItemId = getIntent().getIntExtra("game_item_id", 0);

        // The task must be found, because its result is used without a check. The game item id is
        // stored on the task because saveState later reads it from there.
        task = GameTaskDAO.getInstance(this).selectById(gameLevelId, gameItemId, taskId);
        task.setGameId(gameId);
        task.setGameItemId(gameItemId);
        // This is an unchecked cast: the task's items must be of the subclass's item type T, or a
        // ClassCastException follows where an item is used as T.
        taskItems = (List<T>) task.getTaskItems();
        taskItem = pickTaskItem(taskItems);

        // gameItem must exist, because initBoard and start read its type without a check.
        gameItem = GameItemDAO.getInstance(this).selectById(gameItemId);
        Log.d(TAG, getClass().getSimpleName() + ": task " + taskId + " of item " + gameItemId + ", level " + gameLevelId + ", " + taskItems.size() + " items");
    }

    private void initTimer() {
        timer = new Timer();
        // The task time is in minutes; 2 gives 120000 ms, counted down one second per tick.
        setTimeLeft(task.getTime() * 60 * 1000);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // While paused, ticks still fire but the countdown does not move.
                if (!pauseTimer) {
                    setTimeLeft(getTimeLeft() - 1000);
                    // The tick runs on the Timer's background thread, so the views are changed
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer();
                            if (getTimeLeft() <= 0) {
                                // Cancelling here stops further ticks, so the time-out dialog
                                // appears only once.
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
        long left = getTimeLeft();
        int minutes = (int) (left / 1000 / 60);
        // For 119000 ms, minutes is 1 and secs is (119000 - 60000) / 1000 = 59, shown as "01:59".
        int secs = (int) ((left - minutes * 1000 * 60) / 1000);
        tvTime.setText(String.format("%02d", minutes) + ":" + String.format("%02d", secs));
    }

    private void startTimer() {
        initTimer();
        // The first tick comes one second after start, then one every second. A cancelled Timer
        // throws IllegalStateException on schedule, so startTimer always uses the new Timer that
        // initTimer creates.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void stopTimer() {
        // Cancelling an already cancelled Timer has no further effect, so the repeated calls from
        // the button and from evaluate() do nothing more.
        timer.cancel();
    }

    /**
     * tvEvaluate exists only when hasEvaluateButton is true, so this method and hideEvaluateButton
     * are only for those boards.
     */
    protected void showEvaluateButton() {
        tvEvaluate.setText(getString(R.string.evaluate));
        tvEvaluate.setVisibility(View.VISIBLE);
        // The listener is replaced on every call, and it reads evaluated on each click rather than
        // at setup.
        tvEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button evaluates first; after that it carries the Back label and opens
                // the completion dialog.
                if (!evaluated) {
                    stopTimer();
                    evaluate();
                } else {
                    back();
                }
            }
        });
    }

    protected void hideEvaluateButton() {
        tvEvaluate.setText("");
        tvEvaluate.setVisibility(View.INVISIBLE);
        tvEvaluate.setOnClickListener(null);
    }

    private void back() {
        showCompletedDialog();
    }

    /**
     * Ends play: the countdown stops, the board is checked and its score kept. A board that is
     * solved rather than checked shows the completed dialog at once; otherwise the evaluate button
     * turns into Back, which opens it.
     */
    protected final void evaluate() {
        // evaluated is set before evaluateBoard runs, so subclass listeners that fire while the
        // board is marked already see play as over. gameEndTime is taken first, so the time spent
        // checking is not reported.
        evaluated = true;
        gameEndTime = System.currentTimeMillis();
        stopTimer();
        if (hasEvaluateButton()) {
            tvEvaluate.setText(getString(R.string.back));
        }
        score = evaluateBoard();
        if (!hasEvaluateButton()) {
            showCompletedDialog();
        }
    }

    private int getScore() {
        return score;
    }

    private void showDescriptionDialog() {
        final BaseDialog d = new BaseDialog(this, "", getString(R.string.ok), "") {
            @Override
            public void onSend() {
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        };
        GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String desc = "";
        if (gameType != null) {
            desc += gameType.getDescription();
        }
        d.setQuestion(desc);
        d.show();
    }

    private void showCompletedDialog() {
        // The reported time runs from the last reset of start to the end of play; 83500 ms is
        // shown as "01:23".
        long time = gameEndTime - start;
        int minutes = (int) (time / 60000);
        int s = (int) ((time - minutes * 1000 * 60) / 1000);
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                // The dialog can't be cancelled, so it ends only through OK, which saves the
                // evaluated score, or through the negative callback.
                saveState(getScore());
            }

            @Override
            public void onNegativeButtonClicked() {
                // The negative callback leaves without saving anything.
                finish();
            }
        };
        int score = getScore();
        // The congratulation is added only when the score is above zero.
        dialog.setQuestion((score > 0 ? getString(R.string.congrat) + " " : "") + getString(R.string.your_time) + ": " + String.format("%02d", minutes) + ":" + String.format("%02d", s) + ". " + getString(R.string.your_score) + " " + score);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showOutOfTimeDialog() {
        // Reached only from the timer after it has been cancelled, so the countdown does not
        // restart.
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                // Running out of time records the task with a score of 0.
                saveState(0);
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        };
        dialog.setQuestion(getString(R.string.time_passed));
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showInfoDialog() {
        // The countdown is held while the player reads. Unlike with the opening description, start
        // is not reset here, so this reading time still counts in the time shown at the end.
        pauseTimer = true;
        InfoDialog d = new InfoDialog(this, gameItem.getLongDescriptionHTML(), true) {
            @Override
            public void onBack() {
                pauseTimer = false;
            }

            @Override
            public void onForward() {
                pauseTimer = false;
            }
        };
        d.setButtonText(getString(R.string.back_to_game));
        d.show();
    }

    private void showQuitDialog() {
        // The countdown is held while the quit dialog is open, and it resumes only on cancel.
        pauseTimer = true;
        BaseDialog dialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
            @Override
            public void onSend() {
                // Stops the countdown for good before saving.
                stopTimer();
                // Quitting also records the task as done, with the evaluated score or 0 before evaluation.
                saveState(getScore());
            }

            @Override
            public void onNegativeButtonClicked() {
                pauseTimer = false;
            }
        };
        dialog.setQuestion(getString(R.string.sure_to_quit_game));
        dialog.show();
    }

    /**
     * Stores the task's result in the game's state for this level (a repeat of the same task
     * replaces its earlier entry), then ends the screen with RESULT_OK; runs behind a spinner.
     */
    private void saveState(final int itemScore) {
        // finish() is called inside the runnable, only after saveGameStates, so the screen closes
        // once the state is stored.
        SpinnerTask t = new SpinnerTask(GameScreenBase.this, new Runnable() {
            @Override
            public void run() {
                // The whole list is read, changed and written back in full.
                List<GameState> gameStates = MyPreferences.getGameStates(GameScreenBase.this);
                // The matching state is written back at the position lastIndexOf finds in
                // gameStates, so the match depends on GameState's equals.
                GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                GameState.Item currentItem = new GameState.Item();
                currentItem.gameItemId = task.getGameItemId();
                currentItem.gameTaskId = task.getId();
                currentItem.score = itemScore;
                if (gameState != null) {
                    gameState.setTime(System.currentTimeMillis());
                    // Whether the item is already there is decided by GameState.Item's equals. A
                    // match is replaced at its index instead of being added a second time.
                    if (!gameState.getCompletedItems().contains(currentItem)) {
                        gameState.getCompletedItems().add(currentItem);
                    } else {
                        int currentIdx = gameState.getCompletedItems().indexOf(currentItem);
                        gameState.getCompletedItems().set(currentIdx, currentItem);
                    }
                    int idx = gameStates.lastIndexOf(gameState);
                    gameStates.set(idx, gameState);
                } else {
                    gameState = new GameState();
                    gameState.setGameId(gameId);
                    gameState.setGameLevelId(gameLevelId);
                    gameState.setTime(System.currentTimeMillis());
                    List<GameState.Item> items = new ArrayList<GameState.Item>();
                    items.add(currentItem);
                    gameState.setCompletedItems(items);
                    gameStates.add(gameState);
                }
                MyPreferences.saveGameStates(GameScreenBase.this, gameStates);
                Log.d(TAG, GameScreenBase.this.getClass().getSimpleName() + ": saved item " + currentItem.gameItemId + " task " + currentItem.gameTaskId + " score " + itemScore);
                // setResult comes before finish, so the launching activity receives RESULT_OK.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        t.start();
    }

    @Override
    protected void onDestroy() {
        // timer is null only if the screen is destroyed before start() ran. Cancelling stops ticks
        // that would otherwise keep posting to a finished screen.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it goes through the same quit dialog as iv_quit.
        showQuitDialog();
    }
}
