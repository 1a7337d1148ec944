package hu.jalmetra.rfmlib.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.tinymission.rss.SpinnerDialog;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameLevel;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.dialog.ML_BaseDialog;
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
import java.util.Iterator;

/**
 * This activity opens a game from the content view. An installed game is launched at once, and a
 * game that is not installed is first offered for download, with its size shown, before it opens.
 */
public class MyContentViewActivity extends ContentViewActivity {

    /**
     * The game is read in the activity's current language, and that language is passed to every
     * game screen this method starts.
     */
    @Override
    public void launchGame(int gameId) {
        super.launchGame(mGameId);

        Game game = GameDAO.getInstance(this).selectByIdAndLang(gameId, mLang);
        // A one-element array lets the anonymous Runnable and AsyncTask below reassign the level
        // after the download while the variable itself stays effectively final. With no levels the
        // value starts as 0.
        final int[] levelId = {
                (game.getLevels() == null || game.getLevels().isEmpty()) ? 0 : game.getLevels().get(0).getId()
        };

        if (MyApplicationContext.isGameExists(gameId)) {
            // The chosen level is stored globally before any screen starts, so the launched
            // activity can read it as well as its extras.
            MyApplicationContext.setSelectedGameLevel(levelId[0]);

            // A game with exactly one item opens its task screen directly. Any other item count,
            // including zero, goes to the game state list instead.
            if (game.getItems().size() == 1) {
                GameItem item = game.getItems().get(0);

                int taskId = 0;
                int gameType = 0;

                // Only the first mapping whose level matches is used. If no mapping matches,
                // taskId stays 0 and no game screen is opened at all.
                for (GameItem.TaskToLevel taskToLevel : item.getTaskToLevels()) {
                    if (taskToLevel.gameLevelId == levelId[0]) {
                        taskId = taskToLevel.gameTaskId;
                        gameType = taskToLevel.gameType;
                        break;
                    }
                }

                // Open the game screen that matches the task's game type
                if (taskId != 0) {
                    // Each branch passes the same extras: task, level, game, item and language.
                    // The quiz screen also receives quiz_type because types 1 and 2 share one
                    // activity.
                    if (gameType == 3) {
                        Intent intent = new Intent(this, MemoryGameActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("level_id", levelId[0]);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);

                        // Every launch in this method uses request code 233, so a result handler
                        // cannot tell from the code alone which game screen returned.
                        startActivityForResult(intent, 233);
                    } else if (gameType == 4) {
                        Intent intent = new Intent(this, SliderGameActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("level_id", levelId[0]);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);

                        startActivityForResult(intent, 233);
                    } else if (gameType == 2) {
                        // Types 2 and 1 both open QuizGameActivity, and the screen tells them
                        // apart only through the quiz_type extra. Keep that extra in both
                        // branches.
                        Intent intent = new Intent(this, QuizGameActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("level_id", levelId[0]);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("quiz_type", gameType);
                        intent.putExtra("lang", mLang);

                        startActivityForResult(intent, 233);
                    } else if (gameType == 1) {
                        Intent intent = new Intent(this, QuizGameActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("level_id", levelId[0]);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("quiz_type", gameType);
                        intent.putExtra("lang", mLang);

                        startActivityForResult(intent, 233);
                    } else if (gameType == 12) {
                        Intent intent = new Intent(this, YesNoQuizGameActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("level_id", levelId[0]);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);

                        startActivityForResult(intent, 233);
                    } else if (gameType == 13) {
                        Intent intent = new Intent(this, TypeQuizActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("level_id", levelId[0]);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);

                        startActivityForResult(intent, 233);
                    } else if (gameType == 5) {
                        Intent intent = new Intent(this, LetterShuffleGameActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("level_id", levelId[0]);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);

                        startActivityForResult(intent, 233);
                    } else if (gameType == 9) {
                        Intent intent = new Intent(this, ScratchGameActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("level_id", levelId[0]);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);

                        startActivityForResult(intent, 233);
                    } else if (gameType == 11) {
                        Intent intent = new Intent(this, OrderGameActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("level_id", levelId[0]);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);

                        startActivityForResult(intent, 233);
                    } else if (gameType == 6) {
                        Intent intent = new Intent(this, HangmanGameActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("level_id", levelId[0]);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);

                        startActivityForResult(intent, 233);
                    } else if (gameType == 7) {
                        Intent intent = new Intent(this, WordSearchGameActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("level_id", levelId[0]);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);

                        startActivityForResult(intent, 233);
                    } else if (gameType == 15) {
                        Intent intent = new Intent(this, CrossWordGameActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("level_id", levelId[0]);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);

                        startActivityForResult(intent, 233);
                    }
                }
            } else {
                // The state list receives no task or item id, only the game, the starting level
                // and the language.
                Intent intent = new Intent(this, GameStatesActivity.class);
                intent.putExtra("game_id", gameId);
                intent.putExtra("level_id", levelId[0]);
                intent.putExtra("lang", mLang);

                startActivityForResult(intent, 233);
            }
        } else {
            // Game not downloaded yet: offer the download, then open the game
            MyApplicationContext.doWithCheckNetDialog(this, new Runnable() {
                @Override
                public void run() {
                    // The game is looked up again inside the callback, which runs only after the
                    // network check dialog allows it. A null result means no dialog is shown and
                    // nothing happens.
                    Game game = GameDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(gameId, mLang);

                    if (game != null) {
                        // The game is registered before the user confirms the download, so
                        // choosing cancel still leaves it added.
                        ApplicationContext.addGame(gameId);

                        game.getZipFile();

                        String title = getString(R.string.download);
                        String ok = getString(R.string.ok);
                        String cancel = getString(R.string.cancel);

                        // The dialog's callbacks need an effectively final reference, so the
                        // looked-up game is copied into one.
                        final Game finalGame = game;

                        ML_BaseDialog mlBaseDialog = new ML_BaseDialog(MyContentViewActivity.this, title, ok, cancel) {
                            @Override
                            public void onSend() {
                                // The download and unpacking run on a background thread, and the
                                // result is handled on the UI thread in onPostExecute, where
                                // starting activities is allowed.
                                new AsyncTask<Void, Void, Void>() {
                                    SpinnerDialog sd;

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        // The spinner cannot be cancelled, so the user cannot
                                        // leave the screen in a half-downloaded state by
                                        // dismissing it.
                                        sd = new SpinnerDialog(MyContentViewActivity.this);
                                        sd.setCancelable(false);
                                        // A failure to show the spinner is only logged, so the
                                        // download still runs without it.
                                        try {
                                            sd.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        // The pack must be downloaded before processGamePack runs,
                                        // since processing reads what the download wrote. Both
                                        // calls block, so they belong in doInBackground and never
                                        // on the UI thread.
                                        Conn.downloadGame(finalGame.getZipFile(), finalGame.getId());

                                        GameUtil.getInstance().processGamePack(gameId, mLang);

                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void r) {
                                        super.onPostExecute(r);
                                        // The spinner is dismissed before the reload and the
                                        // launch, so it never stays over the game screen that
                                        // opens next.
                                        sd.dismiss();

                                        // The update flag is cleared both on the in-memory game
                                        // and in the database, so the next lookup does not offer
                                        // the download again.
                                        finalGame.setHasUpdate(false);
                                        GameDAO.getInstance(MyContentViewActivity.this).setUpdate(gameId, false);

                                        // The game is read again after the pack is processed so
                                        // that its levels, items and task mappings reflect the
                                        // freshly unpacked content rather than the copy captured
                                        // before the download.
                                        Game game = GameDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(gameId, mLang);
                                        // This overwrites the shared level slot from the outer
                                        // method, so every launch below uses the first level of
                                        // the reloaded game, not the value computed before the
                                        // download.
                                        levelId[0] = game.getLevels().get(0).getId();

                                        if (game.getItems().size() == 1) {
                                            GameItem item = game.getItems().get(0);

                                            int taskId = 0;
                                            int gameType = 0;

                                            // This repeats the level-to-task lookup from the
                                            // direct path. A level without a mapping opens
                                            // nothing.
                                            for (GameItem.TaskToLevel taskToLevel : item.getTaskToLevels()) {
                                                if (taskToLevel.gameLevelId == levelId[0]) {
                                                    taskId = taskToLevel.gameTaskId;
                                                    gameType = taskToLevel.gameType;
                                                    break;
                                                }
                                            }

                                            if (taskId != 0) {
                                                // The type-to-screen mapping here must stay
                                                // identical to the one in the direct path above.
                                                // Otherwise a game would open a different screen on
                                                // its first run than on later runs.
                                                if (gameType == 3) {
                                                    Intent intent = new Intent(MyContentViewActivity.this, MemoryGameActivity.class);
                                                    intent.putExtra("task_id", taskId);
                                                    intent.putExtra("level_id", levelId[0]);
                                                    intent.putExtra("game_id", gameId);
                                                    intent.putExtra("game_item_id", item.getId());
                                                    intent.putExtra("lang", mLang);

                                                    startActivityForResult(intent, 233);
                                                } else if (gameType == 4) {
                                                    Intent intent = new Intent(MyContentViewActivity.this, SliderGameActivity.class);
                                                    intent.putExtra("task_id", taskId);
                                                    intent.putExtra("level_id", levelId[0]);
                                                    intent.putExtra("game_id", gameId);
                                                    intent.putExtra("game_item_id", item.getId());
                                                    intent.putExtra("lang", mLang);

                                                    startActivityForResult(intent, 233);
                                                } else if (gameType == 2) {
                                                    // As above, quiz types 2 and 1 share
                                                    // QuizGameActivity and are told apart by quiz_type.
                                                    Intent intent = new Intent(MyContentViewActivity.this, QuizGameActivity.class);
                                                    intent.putExtra("task_id", taskId);
                                                    intent.putExtra("level_id", levelId[0]);
                                                    intent.putExtra("game_id", gameId);
                                                    intent.putExtra("game_item_id", item.getId());
                                                    intent.putExtra("quiz_type", gameType);
                                                    intent.putExtra("lang", mLang);

                                                    startActivityForResult(intent, 233);
                                                } else if (gameType == 1) {
                                                    Intent intent = new Intent(MyContentViewActivity.this, QuizGameActivity.class);
                                                    intent.putExtra("task_id", taskId);
                                                    intent.putExtra("level_id", levelId[0]);
                                                    intent.putExtra("game_id", gameId);
                                                    intent.putExtra("game_item_id", item.getId());
                                                    intent.putExtra("quiz_type", gameType);
                                                    intent.putExtra("lang", mLang);

                                                    startActivityForResult(intent, 233);
                                                } else if (gameType == 12) {
                                                    Intent intent = new Intent(MyContentViewActivity.this, YesNoQuizGameActivity.class);
                                                    intent.putExtra("task_id", taskId);
                                                    intent.putExtra("level_id", levelId[0]);
                                                    intent.putExtra("game_id", gameId);
                                                    intent.putExtra("game_item_id", item.getId());
                                                    intent.putExtra("lang", mLang);

                                                    startActivityForResult(intent, 233);
                                                } else if (gameType == 13) {
                                                    Intent intent = new Intent(MyContentViewActivity.this, TypeQuizActivity.class);
                                                    intent.putExtra("task_id", taskId);
                                                    intent.putExtra("level_id", levelId[0]);
                                                    intent.putExtra("game_id", gameId);
                                                    intent.putExtra("game_item_id", item.getId());
                                                    intent.putExtra("lang", mLang);

                                                    startActivityForResult(intent, 233);
                                                } else if (gameType == 5) {
                                                    Intent intent = new Intent(MyContentViewActivity.this, LetterShuffleGameActivity.class);
                                                    intent.putExtra("task_id", taskId);
                                                    intent.putExtra("level_id", levelId[0]);
                                                    intent.putExtra("game_id", gameId);
                                                    intent.putExtra("game_item_id", item.getId());
                                                    intent.putExtra("lang", mLang);

                                                    startActivityForResult(intent, 233);
                                                } else if (gameType == 9) {
                                                    Intent intent = new Intent(MyContentViewActivity.this, ScratchGameActivity.class);
                                                    intent.putExtra("task_id", taskId);
                                                    intent.putExtra("level_id", levelId[0]);
                                                    intent.putExtra("game_id", gameId);
                                                    intent.putExtra("game_item_id", item.getId());
                                                    intent.putExtra("lang", mLang);

                                                    startActivityForResult(intent, 233);
                                                } else if (gameType == 11) {
                                                    Intent intent = new Intent(MyContentViewActivity.this, OrderGameActivity.class);
                                                    intent.putExtra("task_id", taskId);
                                                    intent.putExtra("level_id", levelId[0]);
                                                    intent.putExtra("game_id", gameId);
                                                    intent.putExtra("game_item_id", item.getId());
                                                    intent.putExtra("lang", mLang);

                                                    startActivityForResult(intent, 233);
                                                } else if (gameType == 6) {
                                                    Intent intent = new Intent(MyContentViewActivity.this, HangmanGameActivity.class);
                                                    intent.putExtra("task_id", taskId);
                                                    intent.putExtra("level_id", levelId[0]);
                                                    intent.putExtra("game_id", gameId);
                                                    intent.putExtra("game_item_id", item.getId());
                                                    intent.putExtra("lang", mLang);

                                                    startActivityForResult(intent, 233);
                                                } else if (gameType == 7) {
                                                    Intent intent = new Intent(MyContentViewActivity.this, WordSearchGameActivity.class);
                                                    intent.putExtra("task_id", taskId);
                                                    intent.putExtra("level_id", levelId[0]);
                                                    intent.putExtra("game_id", gameId);
                                                    intent.putExtra("game_item_id", item.getId());
                                                    intent.putExtra("lang", mLang);

                                                    startActivityForResult(intent, 233);
                                                } else if (gameType == 15) {
                                                    Intent intent = new Intent(MyContentViewActivity.this, CrossWordGameActivity.class);
                                                    intent.putExtra("task_id", taskId);
                                                    intent.putExtra("level_id", levelId[0]);
                                                    intent.putExtra("game_id", gameId);
                                                    intent.putExtra("game_item_id", item.getId());
                                                    intent.putExtra("lang", mLang);

                                                    startActivityForResult(intent, 233);
                                                }
                                            }
                                        } else {
                                            // Games with more than one item, or none, open the
                                            // state list once the download has finished.
                                            Intent intent = new Intent(MyContentViewActivity.this, GameStatesActivity.class);
                                            intent.putExtra("game_id", gameId);
                                            intent.putExtra("level_id", levelId[0]);
                                            intent.putExtra("lang", mLang);

                                            startActivityForResult(intent, 233);
                                        }
                                    }
                                }.execute();
                            }

                            // Cancelling only closes the dialog. Nothing is downloaded and no
                            // screen is opened.
                            @Override
                            public void onNegativeButtonClicked() {

                            }
                        };

                        // The size is shown in decimal megabytes with one decimal place. For
                        // example, 2,500,000 bytes gives "2.5". String.format uses the default
                        // locale, so the decimal separator may be a comma.
                        mlBaseDialog.setQuestion(getString(R.string.msg_expected_size,
                                String.format("%.1f", (float) (game.getZipFileSize() / 1000.0f / 1000.0f))));
                        mlBaseDialog.show();
                    }
                }
            });
        }
    }
}
