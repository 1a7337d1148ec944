/*
 * Tracks progress on one level of one game: the game and level ids, a time value and the completed
 * items, each tagged with a task id, an item id and a score. getScore totals those scores. States
 * are matched by game and level id, and items by task and item id.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import android.support.annotation.Nullable;

import java.util.List;

public class GameState {
    private int gameId;
    private int gameLevelId;
    private long time;
    private List<Item> completedItems;

    public int getGameId(){
        return gameId;
    }

    public void setGameId(int gameId){
        this.gameId = gameId;
    }

    public int getGameLevelId(){
        return gameLevelId;
    }

    public void setGameLevelId(int gameLevelId){
        this.gameLevelId = gameLevelId;
    }

    public long getTime(){
        return time;
    }

    public void setTime(long time){
        this.time = time;
    }

    public List<Item> getCompletedItems() {
        return completedItems;
    }

    public void setCompletedItems(List<Item> completedItems) {
        this.completedItems = completedItems;
    }

    /**
     * Sums score over the completed items. A null or empty list gives 0, and items scoring 10, 5
     * and 0 give 15. The int total wraps on overflow.
     */
    public int getScore(){
        if(completedItems == null){
            return 0;
        }
        int score = 0;
        for(Item item: this.completedItems){
            score += item.score;
        }
        return score;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null){
            return false;
        }
        GameState state = (GameState) obj;
        return state.gameId == this.gameId && state.gameLevelId == this.gameLevelId;
    }

    @Override
    public int hashCode() {
        return gameId * 31 + gameLevelId;
    }


    public static class Item{
        public int gameTaskId;
        public int gameItemId;

        public int score;

        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj == null){
                return false;
            }
            Item item = (Item) obj;
            // Score is left out, so the same task and item pair is found by contains or remove
            // whatever score it carries.
            return item.gameItemId == this.gameItemId && item.gameTaskId == this.gameTaskId;
        }

        @Override
        public int hashCode() {
            return gameTaskId * 31 + gameItemId;
        }
    }
}
