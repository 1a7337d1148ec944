/*
 * Runs one letter-shuffle puzzle: it loads a task from the intent's ids, picks one of its
 * question/answer items at random, shuffles the answer's characters into tiles, and lets the
 * player move tiles, in order, into answer slots, with a withdraw button to undo. onCreate fixes
 * the call order: getQuiz loads the data that initUI and showQuiz read, and start needs the views
 * they create. A Timer counts the task's minutes down on a background thread and skips ticks while
 * dialogs set the shared pauseTimer flag. Evaluation compares the filled slots with the answer and
 * sets an all-or-nothing score. The confirm buttons of the completion, time-out and quit dialogs
 * each store a GameState item in preferences before finishing with RESULT_OK.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemLetterShuffle;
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
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class LetterShuffleGameActivity extends Activity {

  // View tag keys: whether a letter tile still holds its letter, and the letter itself
  private final int KEY_HAS_LETTER = R.id.about_year;
  /**
   * View.setTag with a key requires an application resource id, so these unrelated ids serve only
   * as unique keys.
   */
  private final int KEY_LETTER = R.id.action_settings;
  /**
   * Side of each letter tile and answer slot in pixels: a tenth of the screen width, e.g. 108 px
   * on a 1080 px wide screen.
   */
  private final int ITEM_SIZE = MyApplicationContext.getScreenDimension()[0] / 10;

  private String sTime;

  private String lang;
  private GameItem gameItem;
  private int gameLevelId;
  private int gameId;
  private int score;

  private ImageView ivQuit;
  private RelativeLayout rlButtons;
  private TextView tvInfo;
  private TextView tvEvaluate;
  private TextView tvTaskDescription;
  private TextView tvTime;

  /**
   * All items of the task; getQuiz picks one at random and keeps it in taskItem.
   */
  private List<TaskItemLetterShuffle> taskItems;
  private GameTask task;
  private TaskItemLetterShuffle taskItem;
  /**
   * The answer's characters in shuffled order, one per tile; its size is also the number of answer
   * slots and the target checked by checkAllAnswered.
   */
  private List<Character> characters;
  /**
   * Built in showQuiz: source tiles in shuffled order here, answer slots in answer order in
   * tvAnswerList, each with one entry per character.
   */
  private List<TextView> tvLetterList;
  private List<TextView> tvAnswerList;
  /**
   * Count of filled slots and index of the next slot to fill; pickLetter and backLetter keep it
   * equal to moves.size().
   */
  private int nextLetterIndex;

  /**
   * Undo history of tile-to-slot moves; withdraw pops the latest, so slots empty from right to
   * left.
   */
  private Stack<Move> moves;

  /**
   * Remaining time in ms, decremented on the timer thread and read on the UI thread.
   */
  private long time;
  private Timer timer;
  private TimerTask timerTask;
  /**
   * Set while a dialog is open; the timer thread checks it on every tick, so a paused tick neither
   * decrements time nor updates the label.
   */
  private boolean pauseTimer = false;

  /**
   * Wall-clock start for the elapsed time shown on completion; reset when the opening info dialog
   * closes.
   */
  private long start;
  private long gameEndTime;
  /**
   * Once true, tile and withdraw clicks are ignored and the evaluate button opens the completion
   * dialog instead.
   */
  private boolean evaluated = false;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Android requires window features to be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_letter_shuffle_game);
    sTime = getString(R.string.your_time);
    // Order matters: getQuiz fills task, gameItem and characters, which initUI and showQuiz read;
    // start then uses tvEvaluate and tvTime, created in initUI.
    getQuiz();
    initUI();
    showQuiz();
    start();
  }

  private void start() {
    start = System.currentTimeMillis();
    // The timer starts before the opening dialog appears; pauseTimer keeps it from counting while
    // that dialog is shown.
    startTimer();
    // Evaluate stays hidden until every slot is filled.
    hideEvaluateButton();

    // For items of type 2 with a long description, that description is shown first as a start
    // dialog.
    if (gameItem.getTypeId() == 2) {
      GameItem gItem = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
      String text = gItem.getLongDescriptionHTML();
      if (!TextUtils.isEmpty(text)) {
        pauseTimer = true;
        final InfoDialog d = new InfoDialog(this, text, true) {
          @Override
          public void onBack() {
            pauseTimer = false;
            // Restarting the clock leaves the reading time out of the elapsed time reported on
            // completion.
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
    // The background is scaled to the screen width keeping its aspect ratio, e.g. an 800x400
    // bitmap on a 1080 px screen becomes 1080x540, and rlButtons is sized to match.
    final Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game1);
    final int w = b.getWidth();
    final int h = b.getHeight();
    int s_w = MyApplicationContext.getScreenDimension()[0];
    int s_h = (int) (h * s_w / (float) w);
    Bitmap b_h = Bitmap.createScaledBitmap(b, s_w, s_h, false);
    s_h = b_h.getHeight();

    // Button side as a fixed fraction of screen width, e.g. 226 px at 1080 px; the translation
    // fractions below place each button over spots of the scaled background.
    final int bWidth = (int) (s_w * .2093);

    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlButtons.getLayoutParams();
    params.width = s_w;
    params.height = b_h.getHeight();
    rlButtons.setLayoutParams(params);
    rlButtons.setBackground(new BitmapDrawable(getResources(), b_h));

    tvTime = new TextView(this);
    tvTime.setGravity(Gravity.CENTER);
    tvTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
    tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 16);
    tvTime.setText("");
    tvTime.setTextColor(getResources().getColor(R.color.text_dark));
    LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(bWidth, bWidth / 2);
    tvTime.setLayoutParams(btnParams);
    // Centres the time label horizontally, e.g. (1080 - 226) / 2 = 427 px from the left.
    tvTime.setTranslationX((s_w - bWidth) / 2);

    tvEvaluate = new TextView(this);
    btnParams = new LinearLayout.LayoutParams(bWidth, bWidth);
    tvEvaluate.setLayoutParams(btnParams);
    tvEvaluate.setGravity(Gravity.CENTER);
    tvEvaluate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
    tvEvaluate.setTextColor(getResources().getColor(R.color.text_dark));
    tvEvaluate.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 12);
    tvEvaluate.setBackgroundResource(R.drawable.active_button);
    tvEvaluate.setTranslationX(s_w * 0.1741f);
    tvEvaluate.setTranslationY(s_h * 0.0406f);

    tvTaskDescription = new TextView(this);
    btnParams = new LinearLayout.LayoutParams(bWidth, bWidth);
    tvTaskDescription.setLayoutParams(btnParams);
    tvTaskDescription.setBackgroundResource(R.drawable.active_button);
    tvTaskDescription.setGravity(Gravity.CENTER);
    tvTaskDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
    tvTaskDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 14);
    tvTaskDescription.setTextColor(getResources().getColor(R.color.text_dark));
    tvTaskDescription.setTranslationX(s_w * 0.6148f);
    tvTaskDescription.setTranslationY(s_h * 0.0406f);

    // The '?' button is shown only when the game type is found and its description is not empty.
    GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
    String desc = "";
    if(gameType != null) {
      desc += gameType.getDescription();
    }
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

    tvInfo = new TextView(this);
    btnParams = new LinearLayout.LayoutParams(bWidth, bWidth);
    tvInfo.setLayoutParams(btnParams);
    tvInfo.setBackgroundResource(R.drawable.active_button);
    tvInfo.setGravity(Gravity.CENTER);
    tvInfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
    tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 12);
    tvInfo.setTextColor(getResources().getColor(R.color.text_dark));
    tvInfo.setTranslationX(s_w * 0.725f);
    tvInfo.setTranslationY(s_h * 0.3452f);

    // Types 2 and 3 get an Info button when the item has a long description; any other type leaves
    // tvInfo without text or click handler.
    switch (gameItem.getTypeId()) {
      case 3: {
        GameItem gItem = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
        String text = gItem.getLongDescriptionHTML();

        if (!TextUtils.isEmpty(text)) {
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

      case 2: {
        GameItem gItem = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
        String text = gItem.getLongDescriptionHTML();
        if (!TextUtils.isEmpty(text)) {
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
    }

    // Positions come from the translations set above, not from RelativeLayout rules.
    rlButtons.addView(tvInfo);
    rlButtons.addView(tvTaskDescription);
    rlButtons.addView(tvTime);
    rlButtons.addView(tvEvaluate);
  }

  private void initUI() {
    initBoard();

    ivQuit = (ImageView) findViewById(R.id.iv_quit);
    ivQuit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showQuitDialog();
      }
    });
  }

  private void getQuiz() {
    lang = getIntent().getStringExtra("lang");
    // Missing extras default to 0.
    gameLevelId = getIntent().getIntExtra("level_id", 0);
    gameId = getIntent().getIntExtra("game_id", 0);
    int taskId = getIntent().getIntExtra("task_id", 0);
    int gameItemId = getIntent().getIntExtra("game_item_id", 0);

    // The lookup must return a task, since it is dereferenced at once.
    task = GameTaskDAO.getInstance(this).selectById(gameLevelId, gameItemId, taskId);
    task.setGameId(gameId);
    task.setGameItemId(gameItemId);
    // Unchecked cast: the task's items are taken to be letter-shuffle items.
    taskItems = (List<TaskItemLetterShuffle>) task.getTaskItems();
    // Random.nextInt throws for a bound of 0, so the task needs at least one item.
    taskItem = taskItems.get(new Random().nextInt(taskItems.size()));
    characters = new ArrayList<>();
    shuffleLetters();
    moves = new Stack<>();
    gameItem = GameItemDAO.getInstance(this).selectById(gameItemId);
  }

  private void shuffleLetters() {
    // Every character is kept, including spaces and repeats, so "ice cream" gives nine tiles;
    // Collections.shuffle may leave them in their original order.
    characters.clear();
    String answer = taskItem.getAnswer();

    for (int i = 0; i < answer.length(); i++) {
      characters.add(answer.charAt(i));
    }
    Collections.shuffle(characters);
  }

  private int getScore() {
    return score;
  }

  private void initTimer() {
    timer = new Timer();
    // Task time is in minutes, e.g. 2 gives 120000 ms.
    time = task.getTime() * 60 * 1000;
    timerTask = new TimerTask() {
      @Override
      public void run() {
        if (!pauseTimer) {
          // Runs on the Timer thread; only the UI work is posted to the main thread.
          time = time - 1000;
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              updateTimer();
              // Cancelling at zero stops further ticks, so the out-of-time dialog is shown once.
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
   * E.g. 125000 ms gives minutes 2 and secs (125000 - 120000) / 1000 = 5, shown as 02:05.
   */
  private void updateTimer() {
    int minutes = (int) (time / 1000 / 60);
    int secs = (int) ((time - minutes * 1000 * 60) / 1000);
    String minuteString = String.format("%02d", minutes);
    String secondString = String.format("%02d", secs);
    tvTime.setText(minuteString + ":" + secondString);
  }


  /**
   * First tick one second after start, then one per second; a fresh Timer is built each time
   * because a cancelled Timer cannot schedule again.
   */
  private void startTimer() {
    initTimer();
    timer.schedule(timerTask, 1000, 1000);
  }

  private void stopTimer() {
    timer.cancel();
  }

  /**
   * Before evaluation the button stops the timer and scores; after evaluate relabels it, the same
   * button opens the completion dialog.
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
   * Removing the listener keeps the hidden button from triggering evaluation.
   */
  private void hideEvaluateButton() {
    tvEvaluate.setText("");
    tvEvaluate.setVisibility(View.INVISIBLE);
    tvEvaluate.setOnClickListener(null);
  }

  private void showQuiz() {

    tvLetterList = new ArrayList<>();
    tvAnswerList = new ArrayList<>();

    TextView tvQuestion;
    FlexboxLayout fl;
    FlexboxLayout fl_result;

    tvQuestion = (TextView) findViewById(R.id.tv_question);
    fl = (FlexboxLayout) findViewById(R.id.fl_letters);
    fl_result = (FlexboxLayout) findViewById(R.id.fl_answer);

    tvQuestion.setText(taskItem.getQuestion());

    // One tile and one answer slot are made per character, so both lists end with
    // characters.size() entries.
    for (int i = 0; i < characters.size(); ++i) {

      char c = characters.get(i);

      // Spaces are shown and tagged as '_', the same form evaluate compares against.
      if (c == ' ') c = '_';

      final TextView letterView = new TextView(this);
      letterView.setBackground(getDrawable(R.drawable.bg_header_grey_rounded));
      letterView.setGravity(Gravity.CENTER);
      letterView.setText(c + "");
      letterView.setTypeface(letterView.getTypeface(), Typeface.BOLD);
      letterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
      letterView.setTextColor(getResources().getColor(R.color.white));
      // The tile keeps its letter in a tag because its text is cleared while the letter sits in a
      // slot.
      letterView.setTag(KEY_LETTER, new Character(c));
      letterView.setTag(KEY_HAS_LETTER, true);
      FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ITEM_SIZE, ITEM_SIZE);
      params.bottomMargin = 5;
      params.topMargin = 5;
      params.leftMargin = 5;
      params.rightMargin = 5;
      letterView.setLayoutParams(params);

      letterView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Letters always go into the next empty slot in order; clicking an already emptied tile
          // changes nothing because pickLetter refuses it.
          if (!evaluated && nextLetterIndex < tvAnswerList.size()) {
            TextView answer = tvAnswerList.get(nextLetterIndex);
            Move move = new Move(letterView, answer);
            pickLetter(move);

            // Evaluate appears only when every slot is filled.
            if (checkAllAnswered()) {
              showEvaluateButton();
            } else {
              hideEvaluateButton();
            }
          }
        }
      });

      tvLetterList.add(letterView);

      fl.addView(letterView);

      // The withdraw button is added once, after the last tile.
      if (i == characters.size() - 1) {
        final TextView tvWithdraw = new TextView(this);
        tvWithdraw.setBackground(getResources().getDrawable(R.drawable.ic_withdraw));
        FlexboxLayout.LayoutParams ly = new FlexboxLayout.LayoutParams(ITEM_SIZE, ITEM_SIZE);
        ly.bottomMargin = 5;
        ly.topMargin = 5;
        ly.leftMargin = 5;
        ly.rightMargin = 5;
        tvWithdraw.setLayoutParams(params);
        tvWithdraw.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!evaluated) {
              // Undoes the most recent move; evaluate is hidden because at least one slot is now
              // empty.
              if (!moves.isEmpty()) {
                backLetter();
                hideEvaluateButton();
              }
            }
          }
        });
        fl.addView(tvWithdraw);
      }

      final TextView result = new TextView(this);
      result.setBackground(getResources().getDrawable(R.drawable.bg_grey_rounded));
      result.setGravity(Gravity.CENTER);
      // Slot tags start null and hold the placed letter; evaluate reads these tags, not the text.
      result.setTag(KEY_LETTER, null);
      result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
      result.setTextColor(getResources().getColor(R.color.text_dark));
      result.setTypeface(letterView.getTypeface(), Typeface.BOLD);
      FlexboxLayout.LayoutParams params2 = new FlexboxLayout.LayoutParams(ITEM_SIZE, ITEM_SIZE);
      params2.bottomMargin = 5;
      params2.topMargin = 5;
      params2.leftMargin = 5;
      params2.rightMargin = 5;
      result.setLayoutParams(params2);
      tvAnswerList.add(result);

      fl_result.addView(result);
    }
  }

  /**
   * Moves the tile's letter into the move's slot: the tile is emptied and flagged, the slot gets
   * text and tag, the index advances and the move is pushed for undo. Returns false and changes
   * nothing if the tile was already used.
   */
  private boolean pickLetter(Move move) {
    if (move.tvLetterUp.getTag(KEY_HAS_LETTER).equals(new Boolean(true))) {
      Character letter = (Character) move.tvLetterUp.getTag(KEY_LETTER);
      move.tvLetterUp.setTag(KEY_HAS_LETTER, false);
      move.tvLetterUp.setText("");
      move.tvLetterDown.setText(letter + "");
      move.tvLetterDown.setTag(KEY_LETTER, new Character(letter));
      nextLetterIndex++;
      moves.push(move);
      return true;
    }
    return false;
  }

  /**
   * Reverses the last pickLetter: the letter returns from the slot's tag to the tile, which is
   * flagged as full again, and the slot is cleared. With no filled slots it returns false without
   * popping.
   */
  private boolean backLetter() {
    if (nextLetterIndex == 0) {
      return false;
    } else {
      Move move = moves.pop();
      move.tvLetterUp.setText(((Character) move.tvLetterDown.getTag(KEY_LETTER)).charValue() + "");
      move.tvLetterUp.setTag(KEY_HAS_LETTER, true);
      move.tvLetterDown.setText("");
      move.tvLetterDown.setTag(KEY_LETTER, null);
      nextLetterIndex--;
      return true;
    }
  }

  /**
   * True once the number of filled slots equals the number of characters.
   */
  private boolean checkAllAnswered() {
    return nextLetterIndex == characters.size();
  }

  private void evaluate() {
    evaluated = true;
    gameEndTime = System.currentTimeMillis();
    stopTimer();
    tvEvaluate.setText(getString(R.string.back));
    // Builds the typed word from the slot tags in slot order.
    String typed = "";
    for (TextView tv : tvAnswerList) {
      typed += tv.getTag(KEY_LETTER);
    }

    // Spaces in the answer become '_' to match the tiles; e.g. answer "Ice cream" expects
    // "Ice_cream", and typed "ICE_CREAM" passes because case is ignored.
    String answer = taskItem.getAnswer().replaceAll(" ", "_");
    boolean correct;
    correct = typed.equalsIgnoreCase(answer);
    int color = getResources().getColor(correct ? R.color.green : R.color.red);
    // All or nothing: a correct answer earns the task's full score, anything else 0.
    score = correct ? task.getScore() : 0;

    // Every slot is coloured green or red to show the result.
    for (TextView tv : tvAnswerList) {
      tv.setTextColor(color);
    }
  }

  private void back() {
    showCompletedDialog();
  }

  /**
   * Shows the game type's description with only an OK button; both callbacks are empty and the
   * timer keeps running while it is open.
   */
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
    // Elapsed time from start to evaluation, e.g. 95000 ms gives minutes 1 and s 35, shown as
    // 01:35; time in info or quit dialogs counts, since only the opening dialog resets start.
    long time = gameEndTime - start;
    int minutes = (int) (time / 60000);
    int s = (int) ((time - minutes * 1000 * 60) / 1000);
    BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
      @Override
      public void onSend() {

        // The save runs through SpinnerTask, and its runnable finishes the activity once the
        // states are written.
        SpinnerTask t = new SpinnerTask(LetterShuffleGameActivity.this, new Runnable() {
          @Override
          public void run() {
            List<GameState> gameStates = MyPreferences.getGameStates(getContext());
            // If this game and level already have a stored state, the item is added, or replaces
            // an equal item already present.
            GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
            if (gameState != null) {
              gameState.setTime(System.currentTimeMillis());
              GameState.Item currentItem = new GameState.Item();
              currentItem.gameItemId = task.getGameItemId();
              currentItem.gameTaskId = task.getId();
              currentItem.score = getScore();

              // contains and indexOf rely on GameState.Item equality to find an earlier entry for
              // this task.
              if (!gameState.getCompletedItems().contains(currentItem)) {
                gameState.getCompletedItems().add(currentItem);
              } else {
                int currentIdx = gameState.getCompletedItems().indexOf(currentItem);
                gameState.getCompletedItems().set(currentIdx, currentItem);
              }
              // The updated state is written back at the position lastIndexOf finds in the freshly
              // loaded list.
              int idx = gameStates.lastIndexOf(gameState);
              gameStates.set(idx, gameState);
            } else {
              gameState = new GameState();
              gameState.setGameId(gameId);
              gameState.setGameLevelId(gameLevelId);
              gameState.setTime(System.currentTimeMillis());
              List<GameState.Item> items = new ArrayList<GameState.Item>();
              GameState.Item currentItem = new GameState.Item();
              currentItem.gameItemId = task.getGameItemId();
              currentItem.gameTaskId = task.getId();
              currentItem.score = getScore();
              items.add(currentItem);
              gameState.setCompletedItems(items);
              gameStates.add(gameState);
            }
            MyPreferences.saveGameStates(getContext(), gameStates);
            setResult(Activity.RESULT_OK);
            finish();
          }
        });
        t.start();
      }

      @Override
      public void onNegativeButtonClicked() {
        // Declining also closes the game, but saves nothing.
        finish();
      }
    };
    int score = getScore();
    // The congratulation prefix appears only for a positive score, i.e. a correct answer to a task
    // whose score is above 0.
    dialog.setQuestion((score > 0 ? getString(R.string.congrat) + " " : "") + getString(R.string.your_time) + ": " + String.format("%02d", minutes) + ":" + String.format("%02d", s) + ". " + getString(R.string.your_score) + " " + score);
    dialog.setCancelable(false);
    dialog.show();
  }

  /**
   * Same save as on completion, but the item is stored with score 0; the dialog is not cancelable,
   * so the player must confirm.
   */
  private void showOutOfTimeDialog() {
    BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
      @Override

      public void onSend() {
        Runnable r = new Runnable() {
          @Override
          public void run() {

            List<GameState> gameStates = MyPreferences.getGameStates(getContext());
            GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
            if (gameState != null) {
              gameState.setTime(System.currentTimeMillis());
              GameState.Item currentItem = new GameState.Item();
              currentItem.gameItemId = task.getGameItemId();
              currentItem.gameTaskId = task.getId();
              currentItem.score = 0;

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
              GameState.Item currentItem = new GameState.Item();
              currentItem.gameItemId = task.getGameItemId();
              currentItem.gameTaskId = task.getId();
              currentItem.score = 0;
              items.add(currentItem);
              gameState.setCompletedItems(items);
              gameStates.add(gameState);
            }
            MyPreferences.saveGameStates(getContext(), gameStates);
            setResult(Activity.RESULT_OK);
            finish();
          }
        };

        SpinnerTask t = new SpinnerTask(LetterShuffleGameActivity.this, r) {

        };
        t.start();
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
   * Pauses the countdown while the item's long description is shown; either close callback resumes
   * it, and unlike the opening dialog start is not reset.
   */
  private void showInfoDialog() {
    pauseTimer = true;
    GameItem gItem = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
    String text = gItem.getLongDescriptionHTML();

    InfoDialog d = new InfoDialog(this, text, true) {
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
    // The countdown stays frozen while the player decides.
    pauseTimer = true;
    BaseDialog dialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {

      @Override
      public void onSend() {
        // Stopped for good so no further ticks run while saving and finishing.
        stopTimer();
        SpinnerTask t = new SpinnerTask(LetterShuffleGameActivity.this, new Runnable() {
          @Override
          public void run() {
            List<GameState> gameStates = MyPreferences.getGameStates(getContext());
            GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
            if (gameState != null) {
              gameState.setTime(System.currentTimeMillis());
              GameState.Item currentItem = new GameState.Item();
              currentItem.gameItemId = task.getGameItemId();
              currentItem.gameTaskId = task.getId();
              // Quitting also records the task as done, with the evaluated score or 0 before evaluation.
              currentItem.score = getScore();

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
              GameState.Item currentItem = new GameState.Item();
              currentItem.gameItemId = task.getGameItemId();
              currentItem.gameTaskId = task.getId();
              currentItem.score = getScore();
              items.add(currentItem);
              gameState.setCompletedItems(items);
              gameStates.add(gameState);
            }
            MyPreferences.saveGameStates(getContext(), gameStates);
            setResult(Activity.RESULT_OK);
            finish();
          }
        });
        t.start();
      }

      @Override
      public void onNegativeButtonClicked() {
        // Cancel resumes the countdown.
        pauseTimer = false;
      }
    };
    dialog.setQuestion(getString(R.string.sure_to_quit_game));
    dialog.show();
  }

  @Override
  protected void onDestroy() {
    // Ends the Timer's background thread when the activity is destroyed without evaluation or
    // quitting.
    if (timer != null) {
      timer.cancel();
    }
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // Back goes through the quit dialog, so leaving this way also saves progress.
    showQuitDialog();
  }

  /**
   * One tile-to-slot placement, kept on moves so withdraw can reverse it.
   */
  private class Move {
    public TextView tvLetterUp;
    public TextView tvLetterDown;

    public Move(TextView tvLetterUp, TextView tvLetterDown) {
      this.tvLetterUp = tvLetterUp;
      this.tvLetterDown = tvLetterDown;
    }
  }
}
