/*
 * Links a task to a game item within a level as a BeanBase record.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import android.support.annotation.Nullable;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

public class TaskToItem extends BeanBase {

    private int taskId;

    private int gameItemId;

    private int gameLevelId;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getGameItemId() {
        return gameItemId;
    }

    public void setGameItemId(int gameItemId) {
        this.gameItemId = gameItemId;
    }

    public int getGameLevelId() {
        return gameLevelId;
    }

    public void setGameLevelId(int gameLevelId) {
        this.gameLevelId = gameLevelId;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null){
            return false;
        }
        TaskToItem g = (TaskToItem) obj;
        // gameLevelId is ignored, so the same task and item pair under two levels counts as one
        // link in sets or maps; hashCode uses the same two ids, taskId 2 with item 5 giving 67.
        return g.gameItemId == this.gameItemId && g.taskId == this.taskId;
    }

    @Override
    public int hashCode() {
        return taskId * 31 + gameItemId;
    }
}
