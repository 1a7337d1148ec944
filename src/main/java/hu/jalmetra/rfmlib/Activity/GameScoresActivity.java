/*
 * onCreate does all the work. It finds the saved results for the game and level among
 * MyPreferences.getGameSaves and takes the title and level name from that save or, without one,
 * from the game in the database. It then sorts a copy of the save's items and inflates one
 * row_game_score row per item into ll_scores. With no save or no items, the list stays empty and
 * tv_empty is shown.
 */
package hu.jalmetra.rfmlib.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameLevel;
import hu.jalmetra.EContentViewer.Bean.Game.GameSave;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.rfmlib.MyPreferences;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Score board of one game level (extras game_id, level_id, lang): the finished runs saved for
 * that level, best score first (an earlier run first on equal scores), with player name and date.
 */
public class GameScoresActivity extends Activity {
    private static final String TAG = "GameScoresActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_game_scores);

        int gameId = getIntent().getIntExtra("game_id", 0);
        int gameLevelId = getIntent().getIntExtra("level_id", 0);
        // May be null when the caller sets no lang; it is passed to the database lookup as is.
        String lang = getIntent().getStringExtra("lang");

        GameSave save = null;
        // Only the first save matching both the game and the level is used.
        for (GameSave s : MyPreferences.getGameSaves(this)) {
            if (s.getGameId() == gameId && s.getGameLevelId() == gameLevelId) {
                save = s;
                break;
            }
        }

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvLevel = (TextView) findViewById(R.id.tv_level);
        if (save != null) {
            tvTitle.setText(save.getGameName());
            tvLevel.setText(save.getLevelName());
        } else {
            // Nothing saved yet: the names come from the game itself.
            Game game = GameDAO.getInstance(this).selectByIdAndLang(gameId, lang);
            if (game != null) {
                tvTitle.setText(game.getName());
                if (game.getLevels() != null) {
                    for (GameLevel level : game.getLevels()) {
                        if (level.getId() == gameLevelId) tvLevel.setText(level.getName());
                    }
                }
            }
        }

        List<GameSave.GameSaveItem> items = new ArrayList<GameSave.GameSaveItem>();
        if (save != null && save.getItems() != null) items.addAll(save.getItems());
        // Higher score comes first, then earlier time, using comparisons rather than subtraction
        // so large values cannot overflow. For example, (50, t=200), (80, t=300), (50, t=100)
        // sorts to 80, then 50 at t=100, then 50 at t=200.
        Collections.sort(items, new Comparator<GameSave.GameSaveItem>() {
            @Override
            public int compare(GameSave.GameSaveItem lhs, GameSave.GameSaveItem rhs) {
                if (lhs.score != rhs.score) return lhs.score > rhs.score ? -1 : 1;
                return lhs.time < rhs.time ? -1 : (lhs.time == rhs.time ? 0 : 1);
            }
        });

        Log.d(TAG, "game " + gameId + " level " + gameLevelId + ": " + items.size() + " results");
        findViewById(R.id.tv_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        LinearLayout llScores = (LinearLayout) findViewById(R.id.ll_scores);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Dates use the device's short date format; time is taken as milliseconds since the epoch,
        // as new Date(long) expects.
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(this);
        // Ranks are 1-based by sorted position, so equal scores still get different ranks.
        for (int i = 0; i < items.size(); i++) {
            GameSave.GameSaveItem item = items.get(i);
            View row = inflater.inflate(R.layout.row_game_score, llScores, false);
            ((TextView) row.findViewById(R.id.tv_rank)).setText((i + 1) + ".");
            ((TextView) row.findViewById(R.id.tv_name)).setText(item.name);
            ((TextView) row.findViewById(R.id.tv_date)).setText(dateFormat.format(new Date(item.time)));
            ((TextView) row.findViewById(R.id.tv_score)).setText(item.score + "");
            llScores.addView(row);
        }
    }
}
