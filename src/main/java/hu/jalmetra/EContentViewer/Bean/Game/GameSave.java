/*
 * Groups a game id and level id, their names and a list of entries that each hold a name, a score
 * and a time. Two saves count as the same when both the game id and the level id match.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import android.support.annotation.Nullable;

import java.util.List;

public class GameSave {

    private int gameId;

    private int gameLevelId;

    private String gameName;

    private String levelName;

    private List<GameSaveItem> items;

    public int getGameLevelId(){
        return gameLevelId;
    }

    public void setGameLevelId(int gameLevelId){
        this.gameLevelId = gameLevelId;
    }

    public int getGameId(){
        return gameId;
    }

    public void setGameId(int gameId){
        this.gameId = gameId;
    }

    public String getLevelName(){
        return levelName;
    }

    public void setLevelName(String levelName){
        this.levelName = levelName;
    }

    public String getGameName(){
        return gameName;
    }

    public void setGameName(String name){
        this.gameName = name;
    }

    public List<GameSaveItem> getItems() {
        return items;
    }

    public void setItems(List<GameSaveItem> items){
        this.items = items;
    }


    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null){
            return false;
        }
        GameSave s = (GameSave) obj;
        return s.gameId == this.gameId && s.gameLevelId == this.gameLevelId;
    }

    @Override
    public int hashCode() {
        // Combines both ids so equal saves hash alike; gameId 3 with level 2 gives 3*31+2 = 95.
        return gameId * 31 + gameLevelId;
    }

    public static class GameSaveItem{
        public String name;
        public int score;

        public long time;

        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj == null){
                return false;
            }
            // Entries are matched by time alone, so two entries with the same time but different
            // names or scores are equal.
            return ((GameSaveItem)obj).time == this.time;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit time into 32 bits the way Long.hashCode does: for time 2^32+5 the
            // high word 1 is XORed with the low word 5, giving 4.
            return (int) (time ^ (time >>> 32));
        }
    }

}
