/*
 * Runs one round of a letter-guessing game: a random question from a stored task is shown with
 * blank tiles for its answer and an on-screen alphabet, and each wrong pick costs one heart.
 * onCreate loads the task from the intent ids, builds the board, lays out keys, hearts and answer
 * tiles, then starts a countdown. Key taps go through pickLetter and checkCompleted, and the round
 * ends in evaluate, in the failed dialog at zero hearts, or in the out-of-time dialog when the
 * countdown reaches zero. Tiles keep their state in view tags, and the pauseTimer and evaluated
 * flags are shared by click handlers, dialogs and the timer thread. The confirm button of each
 * ending dialog writes a GameState entry to preferences and closes the activity with RESULT_OK.
 */
package hu.jalmetra.rfmlib.game;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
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

import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemHangman;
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

public class HangmanGameActivity extends Activity {

    private ImageView ivQuit;
	private TextView tvTaskDescription;
	private TextView tvInfo;
	private RelativeLayout rlButtons;
    private TextView tvTime;

    private TextView tvQuestion;
    private LinearLayout llLetters;
    private LinearLayout llAbc;

    private LinearLayout llLives;
    /**
     * Hearts left; starts at the chosen item's attempt count, drops by one per wrong key and ends
     * the round when it reaches zero.
     */
    private int lives;

    private List<TextView> tvAbcList;
    /**
     * Answer tiles in answer order with spaces left out; pickLetter and checkCompleted both scan
     * this list.
     */
    private List<TextView> tvAnswerList;

    private Timer timer;
    /**
     * Remaining countdown in milliseconds, decremented on the Timer thread and read on the UI
     * thread by updateTimer.
     */
    private long time;
    private TimerTask timerTask;

    // View tag keys: whether a tile currently holds a usable/revealed letter, and the letter itself
    private final int KEY_HAS_LETTER = R.id.about_year;
    /**
     * View.setTag(int, Object) accepts only keys that are resource ids, which is why existing R.id
     * values serve as keys; they only need to differ from each other.
     */
    private final int KEY_LETTER = R.id.action_settings;

    /**
     * Moment the solving time counts from; reset when the intro dialog in start closes, so reading
     * that text is left out. gameEndTime is fixed by evaluate.
     */
    private long start;
    private long gameEndTime;
    private String sTime;

    private String lang;
    private int gameLevelId;
    private int gameId;
    private GameTask task;
    private List<TaskItemHangman> taskItems;
    private TaskItemHangman taskItem;

    /**
     * 35 keys, laid out seven per row by showAbc, giving exactly five full rows.
     */
    private String[] abc = {"A", "Á", "B", "C", "D", "E", "É", "F", "G", "H", "I", "Í", "J", "K", "L", "M", "N", "O", "Ó", "Ö", "Ő", "P", "Q", "R", "S", "T", "U", "Ú", "Ü", "Ű", "V", "W", "X", "Y", "Z"};
    private ImageView[] ivLives;

    /**
     * Sizes are fractions of the first screen dimension: with a 1080 px width, answer tiles are 90
     * px, keys 120 px and hearts 63 px. As field initializers they are computed once, when the
     * activity object is created.
     */
    private final int ITEM_SIZE = MyApplicationContext.getScreenDimension()[0] / 12;
    private final int ABC_ITEM_SIZE = MyApplicationContext.getScreenDimension()[0] / 9;
    private final int LIVE_SIZE = (int) (ITEM_SIZE * 0.7);

    private GameItem gameItem;

    /**
     * While true the timer thread skips its decrement, so the countdown stands still during
     * dialogs.
     */
    private boolean pauseTimer = false;
    /**
     * Set by evaluate; once true, key taps are ignored, so a solved round can neither lose hearts
     * nor be evaluated a second time.
     */
    private boolean evaluated = false;

    @Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window flags and features are set before setContentView; requestWindowFeature throws if
        // it is called after the content has been set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_game_hangman);
        sTime = getString(R.string.your_time);
        // Order matters: getQuiz loads the task, taskItem and gameItem that initBoard reads,
        // initUI finds the views that showQuiz fills, and the countdown starts last.
        getQuiz();
        initUI();
        showQuiz();
        start();
	}

    /**
     * Records the start time and starts the countdown; for game items of type 2 that have a long
     * description, it also shows that text and keeps the countdown paused until the player leaves
     * the dialog.
     */
    private void start() {
        start = System.currentTimeMillis();
        startTimer();

        if (gameItem.getTypeId() == 2) {
            GameItem gameItem = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
            String textBody = gameItem.getLongDescriptionHTML();

            if (!TextUtils.isEmpty(textBody)) {
                // Pausing keeps the countdown from running while the text is being read.
                pauseTimer = true;
                InfoDialog dialog = new InfoDialog(this, textBody, true) {
                    @Override
                    public void onBack() {
                        pauseTimer = false;
                        // Resetting start leaves the reading time out of the elapsed time shown
                        // when the round is solved.
                        start = System.currentTimeMillis();
                    }

                    @Override
                    public void onForward() {
                        pauseTimer = false;
                        start = System.currentTimeMillis();
                    }
                };
                dialog.setButtonText(getString(R.string.start_game));
                dialog.show();
            }
        }
    }

    /**
     * Scales the board background to the screen width and places the timer label, heart row,
     * description button and info button over it, each at fixed fractions of the scaled image.
     */
    private void initBoard() {
        rlButtons = (RelativeLayout) findViewById(R.id.rl_buttons);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game2);
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        int newWidth = MyApplicationContext.getScreenDimension()[0];
        // Keeps the aspect ratio: a 1000x500 bitmap on a 1080 px wide screen becomes 1080x540.
        // Integer division drops any fraction.
        int newHeight = (bmpHeight * newWidth) / bmpWidth;

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);

        int bmpHeightResized = resizedBitmap.getHeight();

        // All overlay sizes derive from this value; at a width of 1080 px it is 226, so buttons
        // are 226x226 and the time label is 226x113.
        int margin = (int) (newWidth * 0.2093);

        LinearLayout.LayoutParams rlLayoutParams = ((LinearLayout.LayoutParams) rlButtons.getLayoutParams());
        rlLayoutParams.width = newWidth;
        rlLayoutParams.height = resizedBitmap.getHeight();

        rlButtons.setLayoutParams(rlLayoutParams);
        rlButtons.setBackground(new BitmapDrawable(getResources(), resizedBitmap));

        tvTime = new TextView(this);
        LinearLayout.LayoutParams tvTimeLayoutParams = new LinearLayout.LayoutParams(margin, margin / 2);
        tvTime.setLayoutParams(tvTimeLayoutParams);
        tvTime.setGravity(Gravity.CENTER);
        tvTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTime.setText("");
        tvTime.setTextColor(getResources().getColor(R.color.text_dark));
        // Centers the label horizontally: (1080 - 226) / 2 = 427 px.
        tvTime.setTranslationX((newWidth - margin) / 2);

        llLives = new LinearLayout(this);
        LinearLayout.LayoutParams livesParams = new LinearLayout.LayoutParams(margin * 2, margin);
        llLives.setLayoutParams(livesParams);
        llLives.setGravity(Gravity.CENTER);
        // Twice the button width, centered the same way, then pushed down by half the board
        // height.
        llLives.setTranslationX((newWidth - margin * 2) / 2);
        llLives.setTranslationY(bmpHeightResized / 2);

        tvTaskDescription = new TextView(this);
        LinearLayout.LayoutParams featureLayoutParams = new LinearLayout.LayoutParams(margin, margin);
        tvTaskDescription.setLayoutParams(featureLayoutParams);
        tvTaskDescription.setBackgroundResource(R.drawable.active_button);
        tvTaskDescription.setGravity(Gravity.CENTER);
        tvTaskDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvTaskDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvTaskDescription.setTextColor(getResources().getColor(R.color.text_dark));
        // Offsets are fractions of the scaled board, so the buttons stay at the same spot on the
        // background at any screen width.
        tvTaskDescription.setTranslationX(newWidth * 0.1741f);
        tvTaskDescription.setTranslationY(bmpHeightResized * 0.0406f);

        final GameType type = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String description = "";
        if (type != null) {
            description += type.getDescription();
        }
        // With no description the button is hidden and never gets a click listener.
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

        tvInfo = new TextView(this);
        LinearLayout.LayoutParams infoLayoutParams = new LinearLayout.LayoutParams(margin, margin);
        tvInfo.setLayoutParams(infoLayoutParams);
        tvInfo.setBackgroundResource(R.drawable.active_button);
        tvInfo.setGravity(Gravity.CENTER);
        tvInfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvInfo.setTextColor(getResources().getColor(R.color.text_dark));
        tvInfo.setTranslationX(newWidth * 0.0630f);
        tvInfo.setTranslationY(bmpHeightResized * 0.3452f);

        // Only types 2 and 3 set text or a listener on the info button; for type 1 or any other
        // value the button is still added, with no text and no listener.
        switch (gameItem.getTypeId()) {
            case 1:
                break;
            case 2:
                GameItem gameItem = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
                String textBody = gameItem.getLongDescriptionHTML();

                if (!TextUtils.isEmpty(textBody)) {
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
                GameItem gameItem2 = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
                String textBody2 = gameItem2.getLongDescriptionHTML();

                if (!TextUtils.isEmpty(textBody2)) {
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

        // Later children of a RelativeLayout draw above earlier ones, so the time label and hearts
        // sit on top.
        rlButtons.addView(tvInfo);
        rlButtons.addView(tvTaskDescription);
        rlButtons.addView(tvTime);
        rlButtons.addView(llLives);

    }

    /**
     * Builds the board first, then binds the views declared in the layout; the quit icon and the
     * back key both lead to showQuitDialog.
     */
    private void initUI() {
        initBoard();

        tvQuestion = (TextView) findViewById(R.id.tv_question);
        llLetters = (LinearLayout) findViewById(R.id.ll_letters);
        llAbc = (LinearLayout) findViewById(R.id.ll_abc);
        ivQuit = (ImageView) findViewById(R.id.iv_quit);

        ivQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitDialog();
            }
        });
    }

    /**
     * Reads the ids from the intent (0 when an extra is absent), loads the task and picks one of
     * its items at random.
     */
    private void getQuiz() {
        lang = getIntent().getStringExtra("lang");
        gameLevelId = getIntent().getIntExtra("level_id", 0);
        gameId = getIntent().getIntExtra("game_id", 0);
        int taskId = getIntent().getIntExtra("task_id", 0);
        int gameItemId = getIntent().getIntExtra("game_item_id", 0);

        // The game and item ids are written onto the task because the save code reads the item id
        // back from it.
        task = GameTaskDAO.getInstance(this).selectById(gameLevelId, gameItemId, taskId);
        task.setGameId(gameId);
        task.setGameItemId(gameItemId);

        // Random index in [0, size); the task must hold at least one item, since nextInt throws on
        // 0.
        taskItems = (List<TaskItemHangman>) task.getTaskItems();
        Random r = new Random();
        taskItem = taskItems.get(r.nextInt(taskItems.size()));
        lives = taskItem.getAttempt();
        ivLives = new ImageView[lives];
        gameItem = GameItemDAO.getInstance(this).selectById(gameItemId);
    }

    /**
     * Rebuilds the heart row from scratch: one heart per allowed attempt, the first lives of them
     * full. With 5 attempts and 3 lives left, three full hearts are followed by two empty ones.
     */
    private void showLives() {
        llLives.removeAllViews();

        for (int i = 0; i < taskItem.getAttempt(); i++) {
            ImageView ivLive = new ImageView(this);

            ivLive.setAdjustViewBounds(true);
            ivLive.setPadding(2, 2, 2, 2);
            ivLive.setLayoutParams(new LinearLayout.LayoutParams(LIVE_SIZE, LIVE_SIZE));

            if (i < lives) {
                ivLive.setImageResource(R.drawable.ic_heart_full);
            } else {
                ivLive.setImageResource(R.drawable.ic_heart_empty);
            }

            llLives.addView(ivLive);
        }
    }

    /**
     * Builds the keyboard, starting a new row at indices 0, 7, 14, 21 and 28.
     */
    private void showAbc() {
        // Index 0 always creates the first row, so ll is set before any key is added.
        LinearLayout ll = null;

        for (int i = 0; i < abc.length; i++) {
            if (i % 7 == 0) {
                ll = new LinearLayout(this);

                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llParams.bottomMargin = 10;

                ll.setLayoutParams(llParams);

                llAbc.addView(ll);
            }

            final TextView tv = new TextView(this);

            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ABC_ITEM_SIZE, ABC_ITEM_SIZE);
            tvParams.rightMargin = 10;

            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(R.drawable.bg_red_rounded);
            tv.setTextColor(getResources().getColor(R.color.white));
            tv.setTypeface(ResourcesCompat.getFont(this, R.font.ubuntu), Typeface.BOLD);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tv.setText(abc[i]);
            // Each key carries its letter and a usable flag in tags; a successful pick clears
            // both, so that key can't be used again.
            tv.setTag(KEY_LETTER, abc[i]);
            tv.setTag(KEY_HAS_LETTER, true);
            tv.setLayoutParams(tvParams);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A wrong key keeps its usable flag, so tapping it again costs another heart.
                    // Only a correct pick checks for completion, and only a wrong one can end the
                    // round at zero hearts.
                    if (!evaluated && tv.getTag(KEY_HAS_LETTER).equals(new Boolean(true))) {
                        if (!pickLetter(tv, (String) tv.getTag(KEY_LETTER))) {
                            lives--;
                            showLives();
                            if (lives == 0) {
                                showFailedDialog();
                            }
                        } else if (checkCompleted()) {
                            evaluate();
                        }
                    }
                }
            });

            ll.addView(tv);
        }
    }

    /**
     * Creates one hidden tile per non-space answer character, tagged with that character and a
     * false revealed flag. A new row starts after every ten tiles and at each space; a space also
     * resets the counter, so the next letter opens another row. For "AB CD": row 1 holds A and B,
     * the space opens a row that stays empty, and C starts a third row together with D.
     */
    private void showSolution() {
        LinearLayout ll = null;
        int counter = 0;

        for (int i = 0; i < taskItem.getAnswer().length(); i++) {
            if (counter % 10 == 0 || taskItem.getAnswer().charAt(i) == ' ') {
                ll = new LinearLayout(this);

                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llParams.bottomMargin = 10;
                ll.setLayoutParams(llParams);

                llLetters.addView(ll);
            }

            if (taskItem.getAnswer().charAt(i) != ' ') {
                TextView tv = new TextView(this);

                LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ITEM_SIZE, ITEM_SIZE);
                tvParams.rightMargin = 10;

                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundResource(R.drawable.bg_grey_rounded);
                tv.setTextColor(getResources().getColor(R.color.text_dark));
                tv.setTypeface(ResourcesCompat.getFont(this, R.font.ubuntu), Typeface.BOLD);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv.setTag(KEY_LETTER, taskItem.getAnswer().charAt(i) + "");
                tv.setTag(KEY_HAS_LETTER, false);
                tv.setLayoutParams(tvParams);

                ll.addView(tv);

                tvAnswerList.add(tv);

                counter++;
            } else {
                counter = 0;
            }
        }
    }

    /**
     * Both lists are created before the builders run because showSolution appends to tvAnswerList.
     */
    private void showQuiz() {
        tvQuestion.setText(taskItem.getQuestion());
        tvAbcList = new ArrayList<>();
        tvAnswerList = new ArrayList<>();

        showAbc();
        showLives();
        showSolution();
    }

    /**
     * Reveals every hidden answer tile whose character matches s ignoring case, so one key can
     * fill several positions. A revealed tile shows the key's letter in place of its stored
     * character. On any match the key tile is emptied and marked unusable, and the return value
     * tells the caller whether the guess was right.
     */
    private boolean pickLetter(TextView tv, String s) {
        boolean completed = false;

        for (TextView tvLetter : tvAnswerList) {
            // Tiles that are already revealed are skipped.
            if (tvLetter.getTag(KEY_HAS_LETTER).equals(new Boolean(false))) {
                if (((String) tvLetter.getTag(KEY_LETTER)).equalsIgnoreCase(s)) {
                    tvLetter.setTag(KEY_HAS_LETTER, true);
                    tvLetter.setTag(KEY_LETTER, s);
                    tvLetter.setText(s);
                    completed = true;
                }
            }
        }

        if (completed) {
            tv.setTag(KEY_HAS_LETTER, false);
            tv.setTag(KEY_LETTER, "");
            tv.setText("");
        }

        return completed;
    }

    /**
     * The full task score, whatever the hearts or time left.
     */
    private int getScore() {
        return task.getScore();
    }

    /**
     * Freezes the round: blocks further input, fixes the end time and stops the countdown. The
     * completed dialog is posted one second later on the UI thread, so the last letter stays
     * visible for a moment.
     */
    private void evaluate() {
        evaluated = true;
        gameEndTime = System.currentTimeMillis();
        stopTimer();

        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showCompletedDialog();
            }
        }, 1000);
    }

    /**
     * True when every answer tile has been revealed; an answer with no letters gives an empty list
     * and counts as complete.
     */
    private boolean checkCompleted() {
        for (TextView tv : tvAnswerList) {
            if (!tv.getTag(KEY_HAS_LETTER).equals(new Boolean(true))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The task time is in minutes, so 3 gives 180000 ms. Each tick runs on the Timer's own thread,
     * so the label update and the dialog are posted to the UI thread.
     */
    private void initTimer() {
        timer = new Timer();
        time = task.getTime() * 60 * 1000;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!pauseTimer) {
                    time -= 1000;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer();
                            // Cancelling stops any further ticks once the countdown reaches zero.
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
     * Formats the remaining time as mm:ss: 125000 ms gives 2 minutes and (125000 - 120000) / 1000
     * = 5 seconds, shown as 02:05.
     */
    private void updateTimer() {
        int minutes = (int) ((time / 1000) / 60);
        int seconds = (int) ((time - minutes * 1000 * 60) / 1000);
        String stringTimer = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        tvTime.setText(stringTimer);
    }

    /**
     * initTimer makes a new Timer on each call because a cancelled Timer can't schedule again; the
     * first tick comes after one second, then one every second.
     */
    private void startTimer() {
        initTimer();
        timer.schedule(timerTask, 1000, 1000);
    }

    private void stopTimer() {
        timer.cancel();
    }

    private void back() {
        showCompletedDialog();
    }

    @Override
    protected void onDestroy() {
        // The check covers destruction before start has created the timer; cancelling keeps the
        // timer thread from outliving the activity.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Back is routed to the quit confirmation instead of closing the activity directly.
     */
    @Override
	public void onBackPressed() {
		showQuitDialog();
	}

    /**
     * Looks the game type up again instead of reusing the one from initBoard; both dialog
     * callbacks are empty.
     */
    private void showDescriptionDialog() {
        GameType type = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String description = "";
        if (type != null) {
            description += type.getDescription();
        }
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), "") {
            @Override
            public void onSend() {
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        };
        dialog.setQuestion(description);
        dialog.show();
    }

    /**
     * Shows the time from start to gameEndTime, for example 95000 ms as 01:35, and the task score,
     * with congratulations in front only when the score is positive.
     */
    private void showCompletedDialog() {
        long time = gameEndTime - start;

        int minutes = (int) ((time / 1000) / 60);
        int seconds = (int) ((time - minutes * 1000 * 60) / 1000);

        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                // Confirming saves the task's score under this game and level, then finishes with
                // RESULT_OK; the work is passed to SpinnerTask together with this activity.
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        // Loads all saved states, then looks up the state for this game and level
                        // through GameUtil.
                        List<GameState> idList = MyPreferences.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);

                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = HangmanGameActivity.this.task.getGameItemId();
                            item.gameTaskId = HangmanGameActivity.this.task.getId();
                            item.score = getScore();

                            // contains and indexOf go by GameState.Item.equals, so an earlier
                            // result for the same item is replaced rather than added a second
                            // time.
                            if (!gameState.getCompletedItems().contains(item)) {
                                gameState.getCompletedItems().add(item);
                            } else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item), item);
                            }
                            // Relies on the loaded list holding an entry equal to the state
                            // GameUtil returned; the last such entry is overwritten.
                            idList.set(idList.lastIndexOf(gameState), gameState);
                        } else {
                            // First result for this game and level: a new state holding a one-item
                            // list is appended.
                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());

                            List<GameState.Item> list = new ArrayList<>();

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = HangmanGameActivity.this.task.getGameItemId();
                            item.gameTaskId = HangmanGameActivity.this.task.getId();
                            item.score = getScore();
                            list.add(item);
                            gameState.setCompletedItems(list);

                            idList.add(gameState);
                        }

                        MyPreferences.saveGameStates(getContext(), idList);

                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                };

                SpinnerTask spinnerTask = new SpinnerTask(HangmanGameActivity.this, task);
                spinnerTask.start();
            }

            @Override
            public void onNegativeButtonClicked() {
                // Leaving by the negative button finishes without saving a result.
                finish();
            }
        };

        int score = getScore();
        dialog.setQuestion(((score > 0 ? (getString(R.string.congrat) + " ") : "") + getString(R.string.your_time)) + ": " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) +
                ". " + getString(R.string.your_score) + " " + score);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Same saving path as the completed dialog, but records a score of 0; the tick that reached
     * zero has already cancelled the timer.
     */
    private void showOutOfTimeDialog() {
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> idList = MyPreferences.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);

                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = HangmanGameActivity.this.task.getGameItemId();
                            item.gameTaskId = HangmanGameActivity.this.task.getId();
                            item.score = 0;

                            if (!gameState.getCompletedItems().contains(item)) {
                                gameState.getCompletedItems().add(item);
                            } else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item), item);
                            }
                            idList.set(idList.lastIndexOf(gameState), gameState);
                        } else {
                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());

                            List<GameState.Item> list = new ArrayList<>();

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = HangmanGameActivity.this.task.getGameItemId();
                            item.gameTaskId = HangmanGameActivity.this.task.getId();
                            item.score = 0;
                            list.add(item);
                            gameState.setCompletedItems(list);

                            idList.add(gameState);

                        }

                        MyPreferences.saveGameStates(getContext(), idList);

                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                };

                SpinnerTask spinnerTask = new SpinnerTask(HangmanGameActivity.this, task);
                spinnerTask.start();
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
     * Stops the countdown first so it can't also run out while this dialog is up, then records a
     * score of 0 on confirm.
     */
    private void showFailedDialog() {
        stopTimer();
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> idList = MyPreferences.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);

                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = HangmanGameActivity.this.task.getGameItemId();
                            item.gameTaskId = HangmanGameActivity.this.task.getId();
                            item.score = 0;

                            if (!gameState.getCompletedItems().contains(item)) {
                                gameState.getCompletedItems().add(item);
                            } else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item), item);
                            }
                            idList.set(idList.lastIndexOf(gameState), gameState);
                        } else {
                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());

                            List<GameState.Item> list = new ArrayList<>();

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = HangmanGameActivity.this.task.getGameItemId();
                            item.gameTaskId = HangmanGameActivity.this.task.getId();
                            item.score = 0;
                            list.add(item);
                            gameState.setCompletedItems(list);

                            idList.add(gameState);

                        }

                        MyPreferences.saveGameStates(getContext(), idList);

                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                };

                SpinnerTask spinnerTask = new SpinnerTask(HangmanGameActivity.this, task);
                spinnerTask.start();
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        };

        dialog.setQuestion(getString(R.string.run_out_of_lives));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Pauses the countdown while the item's long description is shown; unlike the intro in start,
     * closing it does not reset start, so this reading time does count in the elapsed time.
     */
    private void showInfoDialog() {
        pauseTimer = true;
        GameItem gameItem = GameItemDAO.getInstance(HangmanGameActivity.this).selectById(HangmanGameActivity.this.task.getGameItemId());
        String textBody = gameItem.getLongDescriptionHTML();

        InfoDialog dialog = new InfoDialog(this, textBody, true) {
            @Override
            public void onBack() {
                pauseTimer = false;
            }

            @Override
            public void onForward() {
                pauseTimer = false;
            }
        };
        dialog.setButtonText(getString(R.string.back_to_game));
        dialog.show();
    }

    /**
     * Pauses the countdown while asking; cancel resumes it, while yes stops the timer for good and
     * saves a score of 0 for this task before finishing.
     */
    private void showQuitDialog() {
        pauseTimer = true;
        BaseDialog dialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
            @Override
            public void onSend() {
                stopTimer();

                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> idList = MyPreferences.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);

                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = HangmanGameActivity.this.task.getGameItemId();
                            item.gameTaskId = HangmanGameActivity.this.task.getId();
                            item.score = 0;

                            if (!gameState.getCompletedItems().contains(item)) {
                                gameState.getCompletedItems().add(item);
                            } else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item), item);
                            }
                            idList.set(idList.lastIndexOf(gameState), gameState);
                        } else {
                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());

                            List<GameState.Item> list = new ArrayList<>();

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = HangmanGameActivity.this.task.getGameItemId();
                            item.gameTaskId = HangmanGameActivity.this.task.getId();
                            item.score = 0;
                            list.add(item);
                            gameState.setCompletedItems(list);

                            idList.add(gameState);

                        }

                        MyPreferences.saveGameStates(getContext(), idList);

                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                };

                SpinnerTask spinnerTask = new SpinnerTask(HangmanGameActivity.this, task);
                spinnerTask.start();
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
