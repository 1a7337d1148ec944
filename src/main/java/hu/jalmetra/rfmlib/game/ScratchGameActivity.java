/*
 * Runs one timed three-choice question over a scratch-off picture. onCreate reads the task from
 * the intent extras and the DAOs, builds the board, shows a randomly picked question with shuffled
 * answers, and starts a one-second countdown. Tapping an answer locks all three choices and
 * reveals the evaluate button. Pressing it stops the timer and marks the right and wrong answers,
 * and pressing it again opens the result dialog. The shared pauseTimer flag holds the countdown
 * while the intro, info or quit dialog is open. The result, timeout and quit dialogs each merge a
 * completed item for this task into the stored game states on a SpinnerTask, then set RESULT_OK
 * and finish.
 */
package hu.jalmetra.rfmlib.game;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemScratch;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Answer;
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
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ScratchGameActivity extends Activity {
    /**
     * Board container. It is resized to the scaled background and receives the four generated
     * views: time, evaluate, description and info.
     */
    private RelativeLayout rlButtons;
    private TextView tvInfo;
    private ImageView ivQuit;
    private TextView tvEvaluate;
    private TextView tvTaskDescription;
    private TextView tvTime;

    private TextView tvQuestion;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;

    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;

    private ScratchView scratchView;

    /**
     * Index 0–2 into the shuffled answer list, set by the tapped answer's listener. selectAnswer,
     * showCorrectAnswer and getScore all read it. It stays 0 until a tap.
     */
    int selectedAnswerIndex;

    /**
     * One item picked at random from taskItems. Its answer list is shuffled in place, so list
     * position 0, 1 and 2 matches tv1/iv1, tv2/iv2 and tv3/iv3.
     */
    private TaskItemScratch taskItem;
    private List<TaskItemScratch> taskItems;
    private GameTask task;
    private GameItem gameItem;

    /**
     * These ids come from intent extras, and gameId together with gameLevelId keys the stored
     * GameState this activity updates.
     */
    private int gameId;
    private int gameLevelId;
    private String lang;

    /**
     * Written on the UI thread and read by the timer thread on every tick. While it is true, a
     * tick neither decrements time nor updates the display.
     */
    private boolean pauseTimer = false;
    /**
     * Becomes true in evaluate(). It switches the evaluate button to act as "back" and decides
     * whether the quit dialog records the real score or 0.
     */
    private boolean evaluated = false;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Remaining countdown in milliseconds. It starts at the task's minutes × 60000 and drops by
     * 1000 on each unpaused tick.
     */
    private long time; //ms

    /**
     * Wall-clock start of play. It is reset when the intro dialog closes, so reading time is not
     * counted. gameEndTime minus start gives the time shown in the result dialog.
     */
    private long start;
    private long gameEndTime;

    /**
     * Localized "your time" label with a ": " suffix, built once in onCreate.
     */
    private String sTime;

    /**
     * The order matters. getQuiz must run first because initBoard reads task and gameItem,
     * showQuiz needs the views found in initUI, and start() hides tvEvaluate, which initBoard
     * creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is locked to portrait because every board size and offset is derived from the
        // screen width.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scratch_game);

        sTime = getString(R.string.your_time) + ": ";
        getQuiz();
        initUI();
        showQuiz();
        start();
    }

    /**
     * Records the start time and schedules the countdown, and keeps the evaluate button hidden
     * until an answer is chosen.
     */
    private void start() {
        start = System.currentTimeMillis();
        startTimer();

        hideEvaluateButton();

        //ha tesztből jöttünk, akkor a kezdőoldal
        if (gameItem.getTypeId() == 2) {
            // This local shadows the field. It is fetched by the task's gameItemId, which getQuiz
            // copied from the same intent extra.
            final GameItem gameItem = GameItemDAO.getInstance(this).selectById(task.getGameItemId());

            String content = gameItem.getLongDescriptionHTML();
            if (!TextUtils.isEmpty(content)) {
                // The timer is already scheduled, so holding it here makes every tick be skipped
                // until the intro dialog is closed by either button.
                pauseTimer = true;
                InfoDialog infoDialog = new InfoDialog(this, content, true) {
                    @Override
                    public void onBack() {
                        //nem ütünk vissza semmit, ez a kezdőoldal
                        pauseTimer = false;
                        // Restarting start drops the time spent on the intro from the elapsed
                        // time. The countdown value itself simply resumes.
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

    /**
     * Scales bg_game1 to the full screen width while keeping its aspect ratio. Every button size
     * and offset is a fraction of that scaled width or height, so the buttons line up with the
     * artwork. Example: on a 1080 px wide screen, a 720×960 bitmap becomes 1080×1440, and btnWidth
     * = 1080 × 0.2093 ≈ 226 px.
     */
    private void initBoard() {
        rlButtons = (RelativeLayout) findViewById(R.id.rl_buttons);
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game1);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int[] screenDim = MyApplicationContext.getScreenDimension();
        int width = screenDim[0];
        // Float arithmetic keeps the height from being truncated by integer division before the
        // ratio is applied.
        int newHeight = (int) ((float) width * (float) bitmapHeight / (float) bitmapWidth);

        Bitmap bg = Bitmap.createScaledBitmap(bitmap, width, newHeight, false);

        int height = bg.getHeight();

        int btnWidth = (int) (width * 0.2093);

        //Layout
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlButtons.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = bg.getHeight();
        rlButtons.setLayoutParams(layoutParams);

        Drawable drawable = new BitmapDrawable(getResources(), bg);
        rlButtons.setBackground(drawable);

        // 1 --
        tvTime = new TextView(this);
        tvTime.setGravity(Gravity.CENTER);
        Typeface timeFont = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf");
        tvTime.setTypeface(timeFont, Typeface.BOLD);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTime.setText("");

        tvTime.setTextColor(getResources().getColor(R.color.text_dark));

        LinearLayout.LayoutParams tiParams = new LinearLayout.LayoutParams(btnWidth, btnWidth / 2);
        tvTime.setLayoutParams(tiParams);
        tvTime.setTranslationX((width - btnWidth) / 2);

        //2 Kiértékel, vissza gomb
        tvEvaluate = new TextView(this);

        // Square evaluate/back button, offset by 17.41% of the width and 4.06% of the height. Its
        // text and listener are set only by showEvaluateButton.
        LinearLayout.LayoutParams ieParams = new LinearLayout.LayoutParams(btnWidth, btnWidth);
        tvEvaluate.setLayoutParams(ieParams);
        tvEvaluate.setGravity(Gravity.CENTER);
        Typeface evaluateFont = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf");
        tvEvaluate.setTypeface(evaluateFont, Typeface.BOLD);

        tvEvaluate.setTextColor(getResources().getColor(R.color.text_dark));
        tvEvaluate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        tvEvaluate.setBackgroundResource(R.drawable.active_button);

        float tx = width * 0.1741f;
        tvEvaluate.setTranslationX(tx);

        // ty is reused for the description button, so both buttons sit on the same row.
        float ty = height * 0.0406f;
        tvEvaluate.setTranslationY(ty);

        //3 infó gomb
        tvTaskDescription = new TextView(this);

        LinearLayout.LayoutParams tdParams = new LinearLayout.LayoutParams(btnWidth, btnWidth);
        tvTaskDescription.setLayoutParams(tdParams);

        tvTaskDescription.setBackgroundResource(R.drawable.active_button);

        tvTaskDescription.setGravity(Gravity.CENTER);
        Typeface descriptionFont = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf");
        tvTaskDescription.setTypeface(descriptionFont, Typeface.BOLD);

        tvTaskDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvTaskDescription.setTextColor(getResources().getColor(R.color.text_dark));

        // The description button goes at 61.48% of the width, on the evaluate button's row.
        tx = width * (float) 0.6148;
        tvTaskDescription.setTranslationX(tx);

        tvTaskDescription.setTranslationY(ty);

        //event
        GameType type = GameTypeDAO.getInstance(this).selectById(task.getGameType());

        // The "?" button is active only when the task's game type has a non-empty description.
        // Otherwise it is made INVISIBLE, which hides it without taking it off the board.
        String description = "";
        if (type != null) description = ""+type.getDescription();

        if (!Toolkit.isNullOrEmpty(description)) {
            tvTaskDescription.setText("?");
            tvTaskDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDescriptionDialog();
                }
            });
        } else tvTaskDescription.setVisibility(View.INVISIBLE);

        //4 info gomb
        tvInfo = new TextView(this);

        // The info button goes lower right, at 72.5% of the width and 34.52% of the height.
        LinearLayout.LayoutParams iParams = new LinearLayout.LayoutParams(btnWidth, btnWidth);
        tvInfo.setLayoutParams(iParams);

        tvInfo.setBackgroundResource(R.drawable.active_button);

        tvInfo.setGravity(Gravity.CENTER);
        Typeface infoFont = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf");
        tvInfo.setTypeface(infoFont, Typeface.BOLD);
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvInfo.setTextColor(getResources().getColor(R.color.text_dark));

        tx = width * 0.725f;
        tvInfo.setTranslationX(tx);

        ty = height * 0.3452f;
        tvInfo.setTranslationY(ty);

        //event

        switch (gameItem.getTypeId()) {
            // Type 1, and any id not listed, leaves the info button visible with its background
            // but with no text or listener. Types 2 and 3 enable it only when the game item has a
            // long description, and hide it otherwise.
            case 1:
                break;

            case 2:
            case 3:
                final GameItem gameItem = GameItemDAO.getInstance(this).selectById(task.getGameItemId());

                String content = gameItem.getLongDescriptionHTML();
                if (!TextUtils.isEmpty(content)) {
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

        // The views are added only after they are fully configured. Later additions draw on top of
        // earlier ones.
        rlButtons.addView(tvInfo);
        rlButtons.addView(tvTaskDescription);
        rlButtons.addView(tvTime);
        rlButtons.addView(tvEvaluate);
    }

    /**
     * Must run after getQuiz, since initBoard reads task and gameItem.
     */
    private void initUI() {
        initBoard();

        //1 kilépés
        ivQuit = (ImageView) findViewById(R.id.iv_quit);
        ivQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitDialog();
            }
        });

        tvQuestion = (TextView) findViewById(R.id.tv_question);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);

        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        iv3 = (ImageView) findViewById(R.id.iv3);

        scratchView = (ScratchView) findViewById(R.id.v_scratch);
        scratchView.setScratchSurfaceDrawable(new ColorDrawable(getResources().getColor(R.color.grey_header)));
    }

    /**
     * One listener serves both roles. Before evaluation it stops the timer and evaluates.
     * Afterwards it calls back(), which opens the result dialog. Calling Timer.cancel again inside
     * evaluate() has no further effect.
     */
    private void showEvaluateButton() {
        tvEvaluate.setText(getString(R.string.evaluate));
        tvEvaluate.setVisibility(View.VISIBLE);
        tvEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!evaluated) {
                    stopTimer();
                    evaluate();
                } else {
                    back();
                }
            }
        });
    }

    /**
     * Clearing the listener keeps the invisible button from acting if it still receives a tap.
     */
    private void hideEvaluateButton() {
        tvEvaluate.setText("");
        tvEvaluate.setVisibility(View.INVISIBLE);
        tvEvaluate.setOnClickListener(null);
    }

    /**
     * Needs at least three answers, because indices 0–2 are read directly. The answers were
     * already shuffled in getQuiz, so the view tapped equals the list index stored in
     * selectedAnswerIndex. The picture is decoded from the item's file path and passed on with its
     * rotate flag.
     */
    private void showQuiz() {
        tvQuestion.setText(taskItem.getQuestion());

        tv1.setText(taskItem.getAnswers().get(0).getText());
        tv2.setText(taskItem.getAnswers().get(1).getText());
        tv3.setText(taskItem.getAnswers().get(2).getText());

        Bitmap bitmap = BitmapFactory.decodeFile(taskItem.getFile());
        scratchView.setBackgroundBitmap(bitmap, taskItem.isRotate());

        // Each answer listener does the same four steps: reveal evaluate, lock all three answers
        // so the choice is final, record the index, and highlight it.
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEvaluateButton();
                disableAnswers();
                selectedAnswerIndex = 0;
                selectAnswer();
            }
        });

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEvaluateButton();
                disableAnswers();
                selectedAnswerIndex = 1;
                selectAnswer();
            }
        });

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEvaluateButton();
                disableAnswers();
                selectedAnswerIndex = 2;
                selectAnswer();
            }
        });
    }

    /**
     * Nothing re-enables these views, so only one answer can be chosen per activity.
     */
    private void disableAnswers() {
        tv1.setEnabled(false);
        tv2.setEnabled(false);
        tv3.setEnabled(false);
    }

    /**
     * Highlights only the chosen answer, in red with white text. Right and wrong marks appear
     * later, in showCorrectAnswer.
     */
    private void selectAnswer() {
        if (selectedAnswerIndex == 0) {
            tv1.setBackground(getResources().getDrawable(R.drawable.bg_red_rounded));
            tv1.setTextColor(getResources().getColor(R.color.white));
        } else if (selectedAnswerIndex == 1) {
            tv2.setBackground(getResources().getDrawable(R.drawable.bg_red_rounded));
            tv2.setTextColor(getResources().getColor(R.color.white));
        } else if (selectedAnswerIndex == 2) {
            tv3.setBackground(getResources().getDrawable(R.drawable.bg_red_rounded));
            tv3.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Uses the first answer flagged true, or index 0 if none is flagged. Example: the correct
     * answer is at 2 and the user chose 0, so iv3 gets the tick and iv1 the cross. If the two
     * indices match, only the tick is shown.
     */
    private void showCorrectAnswer() {
        List<ImageView> correctImages = new ArrayList<>();
        correctImages.add(iv1);
        correctImages.add(iv2);
        correctImages.add(iv3);

        int correctAnswerIndex = 0;
        for (int i = 0; i < taskItem.getAnswers().size(); i++) {
            Answer answer = taskItem.getAnswers().get(i);
            if (answer.isTrue()) {
                correctAnswerIndex = i;
                break;
            }
        }

        correctImages.get(correctAnswerIndex).setVisibility(View.VISIBLE);
        correctImages.get(correctAnswerIndex).setImageResource(R.drawable.ic_correct);

        if (correctAnswerIndex != selectedAnswerIndex) {
            correctImages.get(selectedAnswerIndex).setVisibility(View.VISIBLE);
            correctImages.get(selectedAnswerIndex).setImageResource(R.drawable.ic_wrong);
        }
    }

    /**
     * All or nothing: the task's full score if the chosen answer is true, otherwise 0.
     */
    private int getScore() {
        int score = 0;
        if (taskItem.getAnswers().get(selectedAnswerIndex).isTrue()) {
            score = task.getScore();
        }

        return score;
    }

    /**
     * A new Timer is built on each call because a cancelled Timer cannot schedule again. Example:
     * a 2-minute task starts at 120000 ms. The TimerTask runs on the timer's own thread, so it
     * only changes time and checks pauseTimer there, and posts display and timeout handling to the
     * UI thread.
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
                            // Once time reaches 0, the timer is cancelled so no further ticks
                            // arrive, and the timeout dialog is shown once.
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
     * Splits the milliseconds into whole minutes and seconds. Example: 125000 ms gives 2 and 5, so
     * "02:05" is shown.
     */
    private void updateTimer() {
        int minutes = (int) (time / 1000 / 60);
        int seconds = (int) (((time - (minutes * 1000 * 60)) / 1000));
        tvTime.setText(String.format("%02d",minutes)+":"+String.format("%02d",seconds));
    }

    private void startTimer() {
        initTimer();
        // The first tick comes after one second and then every second. Until then tvTime shows the
        // empty text set in initBoard.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void stopTimer() {
        timer.cancel();
    }

    /**
     * Stores gameEndTime for the elapsed time in showCompletedDialog. It sets evaluated so the
     * next press of the same button goes to back(), and relabels the button accordingly.
     */
    private void evaluate() {
        evaluated = true;
        gameEndTime = System.currentTimeMillis();
        stopTimer();

        tvEvaluate.setText(getString(R.string.back));
        showCorrectAnswer();
    }

    /**
     * Missing extras default to 0. An empty taskItems list would make nextInt throw, so the task
     * must carry at least one item.
     */
    private void getQuiz() {
        lang = getIntent().getStringExtra("lang");

        gameLevelId = getIntent().getIntExtra("level_id", 0);
        gameId = getIntent().getIntExtra("game_id", 0);

        int taskId = getIntent().getIntExtra("task_id", 0);
        int gameItemId = getIntent().getIntExtra("game_item_id", 0);

        // The game id and item id are copied onto the task because every saved GameState.Item and
        // later lookup reads them from task.
        task = GameTaskDAO.getInstance(this).selectById(gameLevelId, gameItemId, taskId);
        task.setGameId(gameId);
        task.setGameItemId(gameItemId);
        taskItems = (List<TaskItemScratch>) task.getTaskItems();

        Random r = new Random();
        taskItem = taskItems.get(r.nextInt(taskItems.size()));

        shuffleAnswers();

        gameItem = GameItemDAO.getInstance(this).selectById(gameItemId);
    }

    /**
     * Shuffles taskItem's own list in place. This is what puts the answers into their on-screen
     * order.
     */
    private void shuffleAnswers() {
        Collections.shuffle(taskItem.getAnswers());
    }

    private void back() {
        showCompletedDialog();
    }

    /**
     * Re-reads the game type on each open. Both callbacks are empty, so the dialog only displays
     * the description.
     */
    private void showDescriptionDialog() {
        GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());

        String description = "";
        if (gameType != null) {
            description = ""+gameType.getDescription();
        }

        BaseDialog baseDialog = new BaseDialog(this, "", getString(R.string.ok), "") {
            @Override
            public void onSend() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };


        baseDialog.setQuestion(description);
        baseDialog.show();
    }

    /**
     * Elapsed time runs from start to gameEndTime. Example: 95000 ms gives min 1 and sec 35, shown
     * as "01:35". The "congrat" prefix appears only when the score is positive.
     */
    private void showCompletedDialog() {
        long interval = gameEndTime - start;

        int min = (int) (interval / (1000 * 60));
        int sec = (int) (((interval) - (min * 1000 * 60)) / 1000);

        BaseDialog baseDialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            // Saving runs inside a SpinnerTask. The state is looked up through GameUtil, not in
            // the loaded list, and then written back by lastIndexOf. So that state must equal an
            // element of gameStates, because set with index −1 throws.
            @Override
            public void onSend() {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = MyPreferences.getGameStates(getContext());
                        GameState currentState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);

                        if (currentState != null) {
                            currentState.setTime(System.currentTimeMillis());

                            GameState.Item completedItem = new GameState.Item();
                            completedItem.gameItemId = task.getGameItemId();
                            completedItem.gameTaskId = task.getId();
                            completedItem.score = getScore();

                            // contains and indexOf go through GameState.Item equality. A matching
                            // item is overwritten with the new score, and a new one is appended.
                            if (!currentState.getCompletedItems().contains(completedItem)) {
                                currentState.getCompletedItems().add(completedItem);
                            } else {
                                int index = currentState.getCompletedItems().indexOf(completedItem);
                                currentState.getCompletedItems().set(index, completedItem);
                            }
                            int stateIndex = gameStates.lastIndexOf(currentState);
                            gameStates.set(stateIndex, currentState);
                        } else {
                            // This is the first result for this game and level, so a new state
                            // holding just this item is created.
                            GameState gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());

                            List<GameState.Item> completedItems = new ArrayList<>();
                            GameState.Item completedItem = new GameState.Item();
                            completedItem.gameItemId = task.getGameItemId();
                            completedItem.gameTaskId = task.getId();
                            completedItem.score = getScore();

                            completedItems.add(completedItem);
                            gameState.setCompletedItems(completedItems);

                            gameStates.add(gameState);
                        }

                        MyPreferences.saveGameStates(getContext(), gameStates);

                        // The result is set before finish so the caller receives RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    }
                };

                SpinnerTask spinnerTask = new SpinnerTask(ScratchGameActivity.this, runnable);
                spinnerTask.start();
            }

            @Override
            public void onNegativeButtonClicked() {
                // The negative button closes the activity without saving anything.
                finish();
            }
        };

        int score = getScore();
        String sScore = "";
        if (score > 0) sScore = getString(R.string.congrat)+" ";
        sScore += getString(R.string.your_time)+": "+String.format("%02d", min)+":"+String.format("%02d", sec)+". ";
        sScore += getString(R.string.your_score)+" "+score;
        baseDialog.setQuestion(sScore);
        // Not cancelable, so the dialog can only be left through its buttons.
        baseDialog.setCancelable(false);
        baseDialog.show();
    }

    /**
     * Reached from the UI thread after the timer has been cancelled. It records a score of 0
     * whatever answer was chosen, and offers only the OK path, since the negative callback does
     * nothing.
     */
    private void showOutOfTimeDialog() {
        BaseDialog baseDialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = MyPreferences.getGameStates(getContext());
                        GameState currentState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);

                        if (currentState != null) {
                            currentState.setTime(System.currentTimeMillis());

                            GameState.Item completedItem = new GameState.Item();
                            completedItem.gameItemId = task.getGameItemId();
                            completedItem.gameTaskId = task.getId();
                            // A timeout always scores 0, even if the chosen answer was correct.
                            completedItem.score = 0;

                            if (!currentState.getCompletedItems().contains(completedItem)) {
                                currentState.getCompletedItems().add(completedItem);
                            } else {
                                int index = currentState.getCompletedItems().indexOf(completedItem);
                                currentState.getCompletedItems().set(index, completedItem);
                            }
                            int stateIndex = gameStates.lastIndexOf(currentState);
                            gameStates.set(stateIndex, currentState);
                        } else {
                            GameState gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());

                            List<GameState.Item> completedItems = new ArrayList<>();
                            GameState.Item completedItem = new GameState.Item();
                            completedItem.gameItemId = task.getGameItemId();
                            completedItem.gameTaskId = task.getId();
                            completedItem.score = 0;

                            completedItems.add(completedItem);
                            gameState.setCompletedItems(completedItems);

                            gameStates.add(gameState);
                        }

                        MyPreferences.saveGameStates(getContext(), gameStates);

                        setResult(RESULT_OK);
                        finish();
                    }
                };

                SpinnerTask spinnerTask = new SpinnerTask(ScratchGameActivity.this, runnable) {
                };
                spinnerTask.start();
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        };

        baseDialog.setQuestion(getString(R.string.time_passed));
        baseDialog.setCancelable(false);
        baseDialog.show();
    }

    /**
     * The countdown is held while the dialog is open; closing it clears pauseTimer.
     */
    private void showInfoDialog() {
        pauseTimer = true;
        // Both callbacks only clear the flag and leave start unchanged. Unlike the intro, time
        // spent here still counts in the elapsed time.
        final GameItem gameItem = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
        InfoDialog infoDialog = new InfoDialog(this, gameItem.getLongDescriptionHTML(), true) {
            @Override
            public void onBack() {
                pauseTimer = false;
            }

            @Override
            public void onForward() {
                pauseTimer = false;
            }
        };
        String back = getString(R.string.back_to_game);
        infoDialog.setButtonText(back);
        infoDialog.show();
    }

    /**
     * Pauses the countdown while the dialog is open; cancelling resumes it, confirming stops it
     * and records the evaluated score, or 0 before evaluation, for this task.
     */
    private void showQuitDialog() {
        pauseTimer = true;
        BaseDialog baseDialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
            @Override
            public void onSend() {
                // Cancels the countdown for good before saving, because pauseTimer alone would
                // only hold it.
                stopTimer();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = MyPreferences.getGameStates(getContext());
                        GameState currentState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);

                        if (currentState != null) {
                            currentState.setTime(System.currentTimeMillis());

                            GameState.Item completedItem = new GameState.Item();
                            completedItem.gameItemId = task.getGameItemId();
                            completedItem.gameTaskId = task.getId();
                            completedItem.score = evaluated ? getScore() : 0;

                            if (!currentState.getCompletedItems().contains(completedItem)) {
                                currentState.getCompletedItems().add(completedItem);
                            } else {
                                int index = currentState.getCompletedItems().indexOf(completedItem);
                                currentState.getCompletedItems().set(index, completedItem);
                            }
                            int stateIndex = gameStates.lastIndexOf(currentState);
                            gameStates.set(stateIndex, currentState);
                        } else {
                            GameState gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());

                            List<GameState.Item> completedItems = new ArrayList<>();
                            GameState.Item completedItem = new GameState.Item();
                            completedItem.gameItemId = task.getGameItemId();
                            completedItem.gameTaskId = task.getId();
                            completedItem.score = evaluated ? getScore() : 0;

                            completedItems.add(completedItem);
                            gameState.setCompletedItems(completedItems);

                            gameStates.add(gameState);
                        }

                        MyPreferences.saveGameStates(getContext(), gameStates);

                        setResult(RESULT_OK);
                        finish();
                    }
                };

                SpinnerTask spinnerTask = new SpinnerTask(ScratchGameActivity.this, runnable);
                spinnerTask.start();
            }

            @Override
            public void onNegativeButtonClicked() {
                // Cancelling resumes the countdown. After evaluation the timer is already
                // cancelled, so clearing the flag has no visible effect.
                pauseTimer = false;
            }
        };

        baseDialog.setQuestion(getString(R.string.sure_to_quit_game));
        baseDialog.show();
    }

    @Override
    protected void onDestroy() {
        // The null check covers a teardown before start() scheduled the timer. Cancelling stops
        // the background thread from posting ticks to a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the same quit dialog as the quit icon, so leaving records a result
        // only when confirmed.
        showQuitDialog();
    }
}
