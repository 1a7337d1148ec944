/*
 * Holds a word search: its name, grid width xDim and height yDim, and the hidden words, each with
 * the list of its letter cells as integer pairs. Word has no setters, so a word and its cells are
 * fixed by its two-argument constructor, or stay null with the empty one.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import android.util.Pair;

import java.util.List;

/**
 * A word search grid of xDim x yDim letters; each word lists the (x, y) cell of each letter.
 */
public class TaskItemWordSearch extends TaskItem {
    private String name;
    /**
     * Neither dimension is checked against the cells of the words; nothing here ensures every word
     * cell falls inside the grid.
     */
    private int xDim;
    private int yDim;
    private List<Word> words;

    public TaskItemWordSearch() {
    }

    public TaskItemWordSearch(String name, int xDim, int yDim, List<Word> words) {
        this.name = name;
        this.xDim = xDim;
        this.yDim = yDim;
        this.words = words;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getXDim() {
        return xDim;
    }

    public void setXDim(int xDim) {
        this.xDim = xDim;
    }

    public int getYDim() {
        return yDim;
    }

    public void setYDim(int yDim) {
        this.yDim = yDim;
    }

    public List<Word> getWords() {
        return words;
    }

    public void setWords(List<Word> words) {
        this.words = words;
    }

    /**
     * A hidden word and the grid cells of its letters, in letter order.
     */
    public static class Word {
        private String word;
        /**
         * One pair per letter is expected but not enforced; for the word SUN the list would need
         * three pairs, yet a list of any length is stored.
         */
        private List<Pair<Integer, Integer>> coords;

        public Word() {
        }

        public Word(String word, List<Pair<Integer, Integer>> coords) {
            this.word = word;
            this.coords = coords;
        }

        public String getWord() {
            return word;
        }

        public List<Pair<Integer, Integer>> getCoords() {
            return coords;
        }
    }
}
