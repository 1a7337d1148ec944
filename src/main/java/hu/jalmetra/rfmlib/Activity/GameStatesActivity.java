/*
 * showStates is the single redraw path. It reloads the game for the language, lets GameUtil mark
 * which items are completed on this level, reads the level's state for the total and per-item
 * scores, and rebuilds the rows sorted by order. A row tap goes through launchItem, which finds
 * the item's task and game type for the level and starts the screen from getGameActivityClass for
 * a result. When that screen returns RESULT_OK, onActivityResult redraws and, once every item is
 * completed, ends this screen; gameId, gameLevelId, lang and game are the state these steps share.
 */
package hu.jalmetra.rfmlib.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameLevel;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.game.CrossWordGameActivity;
import hu.jalmetra.rfmlib.game.HangmanGameActivity;
import hu.jalmetra.rfmlib.game.LetterShuffleGameActivity;
import hu.jalmetra.rfmlib.game.MemoryGameActivity;
import hu.jalmetra.rfmlib.game.OrderGameActivity;
import hu.jalmetra.rfmlib.game.QuizGameActivity;
import hu.jalmetra.rfmlib.game.ScratchGameActivity;
import hu.jalmetra.rfmlib.game.SliderGameActivity;
import hu.jalmetra.rfmlib.game.TypeQuizActivity;
import hu.jalmetra.rfmlib.game.WordSearchGameActivity;
import hu.jalmetra.rfmlib.game.YesNoQuizGameActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The items of a game with more than one item, for one level (extras game_id, level_id, lang):
 * each item shows whether it is done and its score, the level's total is on top, and a tap opens
 * the item's task for that level in its game screen with the same extras the content view gives.
 * The screen ends with RESULT_OK (by Back, or by itself once every item is done), so the content
 * view can show the end of the game.
 */
public class GameStatesActivity extends Activity {
    private static final String TAG = "GameStatesActivity";
    /**
     * Request code that marks results coming back from a game screen; any other result is ignored.
     */
    private static final int REQUEST_GAME = 233;

    private int gameId;
    private int gameLevelId;
    private String lang;
    /**
     * Replaced on every showStates call; onActivityResult reads its items' completed flags right
     * after the redraw.
     */
    private Game game;

    private TextView tvTitle;
    private TextView tvLevel;
    private TextView tvTotal;
    private LinearLayout llItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_game_states);

        gameId = getIntent().getIntExtra("game_id", 0);
        gameLevelId = getIntent().getIntExtra("level_id", 0);
        lang = getIntent().getStringExtra("lang");

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvLevel = (TextView) findViewById(R.id.tv_level);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        llItems = (LinearLayout) findViewById(R.id.ll_items);

        showStates();
    }

    /**
     * Reloads the game and its stored state for the level and redraws the list.
     */
    private void showStates() {
        game = GameDAO.getInstance(this).selectByIdAndLang(gameId, lang);
        // Must run before the rows are built and before onActivityResult checks isCompleted, since
        // the completed flags on the freshly loaded items are set here.
        GameUtil.getInstance().setItemsCompleted(game, gameLevelId);
        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);

        tvTitle.setText(game.getName());
        String levelName = "";
        if (game.getLevels() != null) {
            for (GameLevel level : game.getLevels()) {
                if (level.getId() == gameLevelId) {
                    levelName = level.getName();
                    break;
                }
            }
        }
        tvLevel.setText(levelName);
        // With no stored state yet, the total shows 0.
        tvTotal.setText(getString(R.string.game_total_score, state != null ? state.getScore() : 0));

        // A copy is sorted, so game.getItems keeps its own order; the sort is ascending by
        // getOrder, and equal orders compare as 0.
        List<GameItem> items = new ArrayList<GameItem>(game.getItems());
        Collections.sort(items, new Comparator<GameItem>() {
            @Override
            public int compare(GameItem lhs, GameItem rhs) {
                return lhs.getOrder() < rhs.getOrder() ? -1 : (lhs.getOrder() == rhs.getOrder() ? 0 : 1);
            }
        });

        // Clears the previous rows, so a redraw after a game replaces them instead of appending to
        // them.
        llItems.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final GameItem item : items) {
            View row = inflater.inflate(R.layout.row_game_state, llItems, false);
            ((TextView) row.findViewById(R.id.tv_name)).setText(item.getName());
            TextView tvState = (TextView) row.findViewById(R.id.tv_state);
            if (item.isCompleted()) {
                // The score shown is the sum over every completed task of this item, as computed
                // by getItemScore.
                tvState.setText(getString(R.string.game_item_done, getItemScore(state, item.getId())));
                tvState.setTextColor(getResources().getColor(R.color.green));
            } else {
                tvState.setText(getString(R.string.game_item_open));
            }
            row.setTag(item.getId());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchItem(item);
                }
            });
            llItems.addView(row);
        }
    }

    /**
     * Score of the item in the state; an item played in more tasks adds them up.
     */
    private int getItemScore(GameState state, int gameItemId) {
        // For example, item 5 completed in two tasks with scores 30 and 20 gives 50; an item with
        // no entries, or a null state, gives 0.
        int score = 0;
        if (state != null && state.getCompletedItems() != null) {
            for (GameState.Item stateItem : state.getCompletedItems()) {
                if (stateItem.gameItemId == gameItemId) score += stateItem.score;
            }
        }
        return score;
    }

    /**
     * Opens the item's task for this level in the screen of its game type; an item with no task
     * on this level opens nothing.
     */
    private void launchItem(GameItem item) {
        int taskId = 0;
        int gameType = 0;
        // The first mapping for this level wins; taskId and gameType stay 0 when none matches, and
        // a taskId of 0 is treated below as having no task.
        for (GameItem.TaskToLevel taskToLevel : item.getTaskToLevels()) {
            if (taskToLevel.gameLevelId == gameLevelId) {
                taskId = taskToLevel.gameTaskId;
                gameType = taskToLevel.gameType;
                break;
            }
        }
        Class<?> screen = getGameActivityClass(gameType);
        if (taskId == 0 || screen == null) {
            Log.d(TAG, "no task for item " + item.getId() + " on level " + gameLevelId);
            return;
        }

        // The game screen gets the task, level, game and item ids plus the language, and reports
        // back through onActivityResult under REQUEST_GAME.
        Intent intent = new Intent(this, screen);
        intent.putExtra("task_id", taskId);
        intent.putExtra("level_id", gameLevelId);
        intent.putExtra("game_id", gameId);
        intent.putExtra("game_item_id", item.getId());
        // Types 1 and 2 share the quiz screen, which tells them apart by quiz_type.
        if (gameType == Game.Type.QUIZ_MULTI || gameType == Game.Type.QUIZ_SIMPLE) {
            intent.putExtra("quiz_type", gameType);
        }
        intent.putExtra("lang", lang);
        startActivityForResult(intent, REQUEST_GAME);
    }

    /**
     * The same type-to-screen mapping as the content view's game launch.
     */
    private Class<?> getGameActivityClass(int gameType) {
        switch (gameType) {
            case Game.Type.QUIZ_MULTI:
            case Game.Type.QUIZ_SIMPLE:
                return QuizGameActivity.class;
            case Game.Type.Memory:
                return MemoryGameActivity.class;
            case Game.Type.Slider:
                return SliderGameActivity.class;
            case Game.Type.LETTER_SHUFFLE:
                return LetterShuffleGameActivity.class;
            case Game.Type.HANGMAN:
                return HangmanGameActivity.class;
            case Game.Type.WORD_SEARCH:
                return WordSearchGameActivity.class;
            case Game.Type.SCRATCH_GAME:
                return ScratchGameActivity.class;
            case Game.Type.PUT_ORDER_GAME:
                return OrderGameActivity.class;
            case Game.Type.YES_NO_QUIZ:
                return YesNoQuizGameActivity.class;
            case Game.Type.TYPE_QUIZ:
                return TypeQuizActivity.class;
            case Game.Type.CROSS_WORD:
                return CrossWordGameActivity.class;
        }
        // Unknown types give null, which launchItem treats as nothing to open.
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a game screen that ended with RESULT_OK triggers a reload; a cancelled game leaves
        // the list as it was.
        if (requestCode == REQUEST_GAME && resultCode == RESULT_OK) {
            showStates();
            // With every item done the list hands back to the content view, which closes the game.
            for (GameItem item : game.getItems()) {
                if (!item.isCompleted()) return;
            }
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Back also returns RESULT_OK, so the caller gets the same result whether the level was
     * finished or left part-way.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
