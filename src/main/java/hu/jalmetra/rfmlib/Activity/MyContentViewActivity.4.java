package hu.jalmetra.rfmlib.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.util.Pair;

import com.tinymission.rss.SpinnerDialog;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.SchematicMapActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.Util.TourUtil;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.DownloadedFileDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.rfmlib.AsyncTasks.FileDownload;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.MyPreferences;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.dialog.ListsDialog;
import hu.jalmetra.rfmlib.dialog.ML_BaseDialog;
import hu.jalmetra.rfmlib.dialog.NetCheckDialog3;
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
import java.util.Iterator;
import java.util.List;

public class MyContentViewActivity extends ContentViewActivity {

    @Override
    public void launchGame(final int gameId, final int levelId) {
        super.launchGame(gameId, levelId);
        // Stored before the game lookup, so the selected level is recorded even when the game is
        // missing or no task matches.
        MyApplicationContext.setSelectedGameLevel(levelId);

        Game game = GameDAO.getInstance(this).selectByIdAndLang(gameId, mLang);
        if (game != null) {
            // A game with a single item skips the state list and starts the task directly; games
            // with zero or several items go to GameStatesActivity instead.
            if(game.getItems().size() == 1) {
                List<GameItem> items = game.getItems();
                GameItem item = items.get(0);
                int gameTaskId = 0;
                int gameType = 0;
                // Only the first mapping for this level counts; later duplicates for the same
                // level are ignored.
                for (GameItem.TaskToLevel each:item.getTaskToLevels()) {
                    if(each.gameLevelId == levelId){
                        gameTaskId = each.gameTaskId;
                        gameType= each.gameType;
                        break;
                    }
                }
                // A task id of 0 means no mapping was found for this level, and then nothing is
                // started at all.
                if(gameTaskId != 0) {
                    // Game type codes decide the screen; a code not listed here starts nothing,
                    // silently.
                    if(gameType == 3){
                        Intent intent = new Intent(this,MemoryGameActivity.class);
                        intent.putExtra("task_id",gameTaskId);
                        intent.putExtra("level_id",levelId);
                        intent.putExtra("game_id",gameId);
                        intent.putExtra("game_item_id",item.getId());
                        intent.putExtra("lang",mLang);
                        // Every game screen is started with request code 233, so results from all
                        // game types arrive under one code.
                        startActivityForResult(intent,233);

                    } else if(gameType == 4){
                        Intent intent = new Intent(this,SliderGameActivity.class);
                        intent.putExtra("task_id",gameTaskId);
                        intent.putExtra("level_id",levelId);
                        intent.putExtra("game_id",gameId);
                        intent.putExtra("game_item_id",item.getId());
                        intent.putExtra("lang",mLang);
                        startActivityForResult(intent,233);

                    } else if(gameType == 2) {
                        Intent intent = new Intent(this,QuizGameActivity.class);
                        intent.putExtra("task_id",gameTaskId);
                        intent.putExtra("level_id",levelId);
                        intent.putExtra("game_id",gameId);
                        intent.putExtra("game_item_id",item.getId());
                        intent.putExtra("quiz_type",gameType);
                        intent.putExtra("lang",mLang);
                        startActivityForResult(intent,233);

                    } else if(gameType == 1) {
                        Intent intent = new Intent(this,QuizGameActivity.class);
                        intent.putExtra("task_id",gameTaskId);
                        intent.putExtra("level_id",levelId);
                        intent.putExtra("game_id",gameId);
                        intent.putExtra("game_item_id",item.getId());
                        intent.putExtra("quiz_type",gameType);
                        intent.putExtra("lang",mLang);
                        startActivityForResult(intent, 233);
                    }
                    else if(gameType == 12) {
                        Intent intent = new Intent(this,YesNoQuizGameActivity.class);
                        intent.putExtra("task_id",gameTaskId);
                        intent.putExtra("level_id",levelId);
                        intent.putExtra("game_id",gameId);
                        intent.putExtra("game_item_id",item.getId());
                        intent.putExtra("lang",mLang);
                        startActivityForResult(intent, 233);
                    }
                    else if(gameType == 13) {
                        Intent intent = new Intent(this,TypeQuizActivity.class);
                        intent.putExtra("task_id",gameTaskId);
                        intent.putExtra("level_id",levelId);
                        intent.putExtra("game_id",gameId);
                        intent.putExtra("game_item_id",item.getId());
                        intent.putExtra("lang",mLang);
                        startActivityForResult(intent, 233);
                    }
                    else if(gameType == 5) {
                        Intent intent = new Intent(this,LetterShuffleGameActivity.class);
                        intent.putExtra("task_id",gameTaskId);
                        intent.putExtra("level_id",levelId);
                        intent.putExtra("game_id",gameId);
                        intent.putExtra("game_item_id",item.getId());
                        intent.putExtra("lang",mLang);
                        startActivityForResult(intent, 233);
                    }
                    else if(gameType == 9) {
                        Intent intent = new Intent(this, ScratchGameActivity.class);
                        intent.putExtra("task_id",gameTaskId);
                        intent.putExtra("level_id",levelId);
                        intent.putExtra("game_id",gameId);
                        intent.putExtra("game_item_id",item.getId());
                        intent.putExtra("lang",mLang);
                        startActivityForResult(intent, 233);
                    }
                    else if(gameType == 11) {
                        Intent intent = new Intent(this, OrderGameActivity.class);
                        intent.putExtra("task_id",gameTaskId);
                        intent.putExtra("level_id",levelId);
                        intent.putExtra("game_id",gameId);
                        intent.putExtra("game_item_id",item.getId());
                        intent.putExtra("lang",mLang);
                        startActivityForResult(intent, 233);
                    }
                    else if(gameType == 6) {
                        Intent intent = new Intent(this, HangmanGameActivity.class);
                        intent.putExtra("task_id",gameTaskId);
                        intent.putExtra("level_id",levelId);
                        intent.putExtra("game_id",gameId);
                        intent.putExtra("game_item_id",item.getId());
                        intent.putExtra("lang",mLang);
                        startActivityForResult(intent, 233);
                    }
                    else if(gameType == 7) {
                        Intent intent = new Intent(this, WordSearchGameActivity.class);
                        intent.putExtra("task_id",gameTaskId);
                        intent.putExtra("level_id",levelId);
                        intent.putExtra("game_id",gameId);
                        intent.putExtra("game_item_id",item.getId());
                        intent.putExtra("lang",mLang);
                        startActivityForResult(intent, 233);
                    }
                    else if(gameType == 15) {
                        Intent intent = new Intent(this, CrossWordGameActivity.class);
                        intent.putExtra("task_id",gameTaskId);
                        intent.putExtra("level_id",levelId);
                        intent.putExtra("game_id",gameId);
                        intent.putExtra("game_item_id",item.getId());
                        intent.putExtra("lang",mLang);
                        startActivityForResult(intent, 233);
                    }
                }
            } else {
                Intent intent = new Intent(this,GameStatesActivity.class);
                intent.putExtra("game_id", gameId);
                intent.putExtra("level_id",levelId);
                intent.putExtra("lang", mLang);
                startActivityForResult(intent,233);
            }
        }
    }

    @Override
    public void downloadTour(final int mTourId) {
        MyApplicationContext.doWithCheckNetDialog(this, new Runnable() {
            @Override
            public void run() {
                Tour tour = TourDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(mTourId, mLang);
                if(tour != null) {
                    // The tour is registered before the user confirms the download, so it stays
                    // registered even if the dialog is cancelled.
                    ApplicationContext.addTour(mTourId);
                    tour.getZipFile();
                    String title = getString(R.string.download);
                    String btn_ok = getString(R.string.ok);
                    String btn_cancel = getString(R.string.cancel);

                    final Tour finalTour = tour;
                    ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, title, btn_ok, btn_cancel) {
                        @Override
                        public void onSend() {
                            AsyncTask<Void, Void, Void> downloadTask = new AsyncTask<Void, Void, Void>() {
                                private SpinnerDialog sd;

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    sd = new SpinnerDialog(MyContentViewActivity.this);
                                    // Not cancellable, so the spinner stays until onPostExecute
                                    // dismisses it after the download and pack processing finish.
                                    sd.setCancelable(false);
                                    sd.show();
                                }

                                @Override
                                protected Void doInBackground(Void... voids) {
                                    // Download and unpacking run in order on the background
                                    // thread; the pack is processed only after the download call
                                    // returns.
                                    Conn.downloadTour(finalTour.getZipFile(),finalTour.getId());
                                    TourUtil.getInstance().processTourPack(mTourId, mLang);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    sd.dismiss();
                                    refreshContent();
                                }
                            };
                            downloadTask.execute();
                        }

                        @Override
                        public void onNegativeButtonClicked() {

                        }
                    };
                    // Size is shown in decimal megabytes, e.g. 2,500,000 bytes / 1000 / 1000 =
                    // 2.5, formatted with one decimal as "2.5".
                    float downloadSize = tour.getZipFileSize() / 1000f / 1000f;
                    dialog.setQuestion(getString(R.string.msg_expected_size, String.format("%.1f", downloadSize)));
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void downloadGame(final int gameId) {
        MyApplicationContext.doWithCheckNetDialog(this, new Runnable() {
            @Override
            public void run() {
                Game game = GameDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(gameId, mLang);
                if(game != null) {
                    // The game is registered before the user confirms the download, so it stays
                    // registered even if the dialog is cancelled.
                    ApplicationContext.addGame(gameId);
                    game.getZipFile();
                    String title = getString(R.string.download);
                    String btn_ok = getString(R.string.ok);
                    String btn_cancel = getString(R.string.cancel);

                    ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, title, btn_ok, btn_cancel) {
                        @Override
                        public void onSend() {
                            AsyncTask<Void, Void, Void> downloadTask = new AsyncTask<Void, Void, Void>() {
                                private SpinnerDialog sd;

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    sd = new SpinnerDialog(MyContentViewActivity.this);
                                    sd.setCancelable(false);

                                    // A failing show() is only logged, so the download still runs
                                    // without a spinner.
                                    try {
                                        sd.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                protected Void doInBackground(Void... voids) {
                                    Conn.downloadGame(game.getId());
                                    GameUtil.getInstance().processGamePack(mGameId, mLang);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    sd.dismiss();
                                    // The update flag is cleared both on the in-memory game and in
                                    // the database, so the list refreshed next no longer offers an
                                    // update.
                                    game.setHasUpdate(false);
                                    GameDAO.getInstance(MyContentViewActivity.this).setUpdate(gameId, false);
                                    refreshContent();
                                }
                            };
                            downloadTask.execute();
                        }

                        @Override
                        public void onNegativeButtonClicked() {

                        }
                    };
                    float downloadSize = game.getZipFileSize() / 1000f / 1000f;
                    dialog.setQuestion(getString(R.string.msg_expected_size, String.format("%.1f", downloadSize)));
                    dialog.show();
                }
            }
        });

    }

    @Override
    public void deleteTour(int tourId) {
        ApplicationContext.deleteTour(tourId);
        refreshContent();
    }

    @Override
    public void updateTour(int tourId) {
        ApplicationContext.deleteTour(tourId);
        downloadTour(tourId);
    }

    @Override
    public void deleteGame(int gameId) {
        ApplicationContext.deleteGame(gameId);
        refreshContent();
    }

    @Override
    public void updateGame(int gameId) {
        ApplicationContext.deleteGame(gameId);
        downloadGame(gameId);
    }

    @Override
    public void newGame(final int gameId) {
        GameUtil util = GameUtil.getInstance();
        List<GameState> states = util.getStatesOfGame(gameId);
        // Only the first saved state of this game is removed from the stored list; with no states
        // nothing is saved or refreshed.
        if (states != null && !states.isEmpty()) {
            List<GameState> allStates = MyPreferences.getGameStates(this);
            allStates.remove(states.get(0));
            MyPreferences.saveGameStates(this, allStates);
            refreshContent();
        }
    }

    @Override
    public void showScoreBoard(int gameId, int levelId) {
        Intent intent = new Intent(this, GameScoresActivity.class);
        intent.putExtra("game_id", gameId);
        intent.putExtra("level_id", levelId);
        // Deleting first means the later download dialog fetches a fresh pack; if the user cancels
        // that dialog or is offline, the game stays deleted until downloaded again.
        intent.putExtra("lang", mLang);
        startActivity(intent);
    }

    @Override
    public void tourOnMap(final int mTourId) {
        // map type 1: schematic map, otherwise GPX map
        if (MyApplicationContext.getSelectedTour().getMapType() == 1) {
            Intent intent = new Intent(this, SchematicMapActivity.class);
            intent.putExtra("tourId", mTourId);
            intent.putExtra("lang", mLang);
            startActivity(intent);
        } else {
            MyApplicationContext.doWithCheckNetDialog(this, new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MyContentViewActivity.this, MLGpxActivity.class);
                    intent.putExtra("tour_id", mTourId);
                    intent.putExtra("lang", mLang);
                    intent.putExtra("has_contour", 1);
                    startActivity(intent);
                }
            });
        }
    }

    private ArrayList<String> splitStr(String imgPath) {
        // String.split drops trailing empty parts, e.g. "a#b##" gives ["a", "b"], while an empty
        // input gives one empty element.
        String[] tmpArr = imgPath.split("#");
        ArrayList<String> tmpList = new ArrayList<String>();
        for (int i = 0; i < tmpArr.length; i++) {
            tmpList.add(tmpArr[i]);
        }
        return tmpList;
    }

    private ArrayList<String> splitStrByComma(String imgPath) {
        // Same splitting rule as splitStr, with commas: "x,y," gives ["x", "y"].
        String[] tmpArr = imgPath.split(",");
        ArrayList<String> tmpList = new ArrayList<String>();
        for (int i = 0; i < tmpArr.length; i++) {
            tmpList.add(tmpArr[i]);
        }
        return tmpList;
    }

    /**
     * Returns true as soon as any stored list holds an entry with the same type and id; both parts
     * are compared with equals, not reference identity.
     */
    private boolean contains(Pair<Integer, Integer> item) {
        Iterator<ItemList> iterator = MyPreferences.getLists(this).iterator();
        while (iterator.hasNext()) {
            for (Pair<Integer, Integer> inner : iterator.next().getItems()) {
                if (item.first.equals(inner.first) && item.second.equals(inner.second)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void favouritesHandler() {
        // item type: 0 = sight, 1 = tour, 2 = event instance
        Pair<Integer, Integer> item = null;
        // Only one kind of item is used, checked in this order: sight, then tour, then event
        // instance. When all three ids are 0 the item stays null.
        if (mSightId != 0) {
            item = new Pair<>(0, mSightId);
        } else if (mTourId != 0) {
            item = new Pair<>(1, mTourId);
        } else if (eventInstanceId != 0) {
            item = new Pair<>(2, eventInstanceId);
        }

        final Pair<Integer, Integer> finalItem = item;

        new ListsDialog(this, finalItem) {
            @Override
            public void onReady() {
                // Checked after the dialog finishes, so the page's favourite marker follows
                // whatever the lists hold at that moment.
                if (contains(finalItem)) {
                    javaScriptContentPageAddFav();
                } else {
                    javaScriptContentPageRemoveFav();
                }
            }
        }.show();
    }

    private void openFavouritePage() {
        List<ItemList> lists = MyPreferences.getLists(this);
        // With no lists saved, a notice is shown instead of opening the list screen.
        if (lists == null || lists.isEmpty()) {
            ML_BaseDialog dialog = new ML_BaseDialog(this, null, getResources().getString(R.string.btn_ok), null) {
                @Override
                public void onSend() {
                    dismiss();
                }

                @Override
                public void onNegativeButtonClicked() {
                }
            };
            dialog.setQuestion(getResources().getString(R.string.no_lists));
            dialog.show();
        } else {
            Intent intent = new Intent(this, ItemListActivity.class);
            intent.putExtra("lang", mLang);
            startActivity(intent);
        }
    }

    @Override
    public void saveOrShowFile(final String imgPath) {
        // The table is created on demand so the lookup below does not run against a missing table.
        if (!DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).checkIfTableExist()) {
            DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).createDownloadedFilesTable();
        }
        String savedFilePath = DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).selectImgPathByContentId(mContentId);
        // A file already recorded for this content is shown from local storage, with no network
        // check.
        if (Toolkit.isNullOrEmpty(savedFilePath)) {
            // Conn.isOnline codes as handled here: 1 downloads right away; 2 downloads only if
            // mobile data use is allowed, otherwise asks; 0 asks. Any other value does nothing.
            int netStat = Conn.isOnline();
            if (netStat == 1) {
                new FileDownload(this, imgPath, mContentId).execute();
            } else if (netStat == 2) {
                if (ApplicationContext.isUseMobileData()) {
                    new FileDownload(this, imgPath, mContentId).execute();
                } else {
                    new NetCheckDialog3(this) {

                        @Override
                        public void onSettings() {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }

                        @Override
                        public void onAgain() {
                            new FileDownload(MyContentViewActivity.this, imgPath, mContentId).execute();
                        }
                    }.show();
                }
            } else if (netStat == 0) {
                new NetCheckDialog3(this) {
                    @Override
                    public void onSettings() {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }

                    @Override
                    public void onAgain() {
                        new FileDownload(MyContentViewActivity.this, imgPath, mContentId).execute();
                    }
                }.show();
            }
        } else {
            showFile(savedFilePath);
        }
    }

    /**
     * Opens the file in an external viewer: PDFs with a PDF reader, anything else as an image.
     */
    public void showFile(String strLocalPath) {
        // Only the ".pdf" and ".PDF" extensions count as PDF; mixed case such as ".Pdf" is opened
        // as an image.
        if (strLocalPath.endsWith(".pdf") || strLocalPath.endsWith(".PDF")) {
            // When no PDF reader is found, a dialog offers to install one and the file is not
            // opened.
            if (checkPdfReader()) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + strLocalPath), "application/pdf");
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + strLocalPath), "image/*");
            startActivity(intent);
        }
    }

    /**
     * Returns true only when a PDF viewer exists; otherwise it shows the install prompt and
     * returns false.
     */
    public boolean checkPdfReader() {
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setType("application/pdf");
        if (!isAvailable(ApplicationContext.getAppContext(), target)) {
            String btnYes = getResources().getString(R.string.btn_yes);
            String btnCancel = getResources().getString(R.string.btn_cancel);
            String msg = getResources().getString(R.string.msg_app_not_found);
            ML_BaseDialog dialog = new ML_BaseDialog(this,"PDF", btnYes, btnCancel) {
                @Override
                public void onSend() {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setData(Uri.parse("market://details?id=com.adobe.reader"));
                    startActivity(install);
                }

                @Override
                public void onNegativeButtonClicked() {
                    dismiss();
                }
            };
            dialog.setQuestion(msg);
            dialog.show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * True when at least one activity can take the intent as a default handler.
     */
    public static boolean isAvailable(Context ctx, Intent intent) {
        final PackageManager mgr = ctx.getPackageManager();
        List<ResolveInfo> list =
                mgr.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

}
