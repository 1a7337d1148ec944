/*
 * Holds a level's id, sort order, name and a list of score-range messages; the three-argument
 * constructor fills the scalar fields and leaves messages null until setMessages is called.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import java.util.List;

/**
 * A difficulty level of a game, with the end messages shown for score ranges.
 */
public class GameLevel {
    private int id;
    private int sortOrder;
    private String name;
    private List<Message> messages;

    public GameLevel() {
    }

    public GameLevel(int id, int sortOrder, String name) {
        this.id = id;
        this.sortOrder = sortOrder;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    /**
     * The message for a final score between from and to, both inclusive.
     */
    public static class Message {
        /**
         * Nothing checks that from is not above to, or that the ranges of different messages do
         * not overlap or leave gaps.
         */
        public int from;
        public int to;
        public String message;
    }
}
