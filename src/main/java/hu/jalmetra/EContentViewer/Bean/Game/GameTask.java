/*
 * Holds one task: its id, game type, time limit, full score and content items, plus the game and
 * game item it is attached to. The item list is typed as List<? extends TaskItem>, so one field
 * can hold a list of any single TaskItem subclass, while readers see elements only as TaskItem and
 * must cast to the subclass that fits the game type.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

import java.util.List;

/**
 * A task of a game: its game type, time limit in minutes, full score and items (of the TaskItem
 * subclass that belongs to the type). Game and item ids are set at run time by the game screens.
 */
public class GameTask extends BeanBase {
    private int id;
    private int gameType;
    private int time;
    private int score;
    /**
     * Because of the wildcard, the list returned by getTaskItems accepts no additions except null;
     * replace the whole list through setTaskItems instead.
     */
    private List<? extends TaskItem> taskItems;
    private int gameId;
    private int gameItemId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public List<? extends TaskItem> getTaskItems() {
        return taskItems;
    }

    public void setTaskItems(List<? extends TaskItem> taskItems) {
        this.taskItems = taskItems;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getGameItemId() {
        return gameItemId;
    }

    public void setGameItemId(int gameItemId) {
        this.gameItemId = gameItemId;
    }
}
