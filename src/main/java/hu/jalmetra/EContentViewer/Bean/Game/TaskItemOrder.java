/*
 * Holds a question and a list of OrderItem entries, each a text with its sortOrder; OrderItem has
 * no setters, so its values come from its two-argument constructor.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import java.util.List;

/**
 * A question whose items the player puts in order; sortOrder gives each item's right place.
 */
public class TaskItemOrder extends TaskItem {
    private String question;
    private List<OrderItem> items;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * Returns the list as stored; nothing here sorts it by sortOrder, so its order may differ from
     * the right one.
     */
    public List<OrderItem> getItems() {
        return items;
    }

    public void setItems(List<OrderItem> items) {
        this.items = items;
    }

    /**
     * An item and its place in the right order.
     */
    public static class OrderItem {
        private String text;
        /**
         * No uniqueness or range check; two items with equal sortOrder are stored as they are.
         */
        private int sortOrder;

        public OrderItem() {
        }

        public OrderItem(String text, int sortOrder) {
            this.text = text;
            this.sortOrder = sortOrder;
        }

        public String getText() {
            return text;
        }

        public int getSortOrder() {
            return sortOrder;
        }
    }
}
