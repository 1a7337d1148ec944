/*
 * Holds a crossword: its name, the solution string, the column index where the solution runs, and
 * the list of words. Each Word carries its definition, answer and starting column and row; Word
 * has no setters, so its values are fixed by its four-argument constructor or stay null and 0 when
 * built with the empty one.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import java.util.List;

/**
 * A crossword: each word runs across its row from startCol, and column answerCol spells the
 * solution.
 */
public class TaskItemCrossWord extends TaskItem {
    private String name;
    private String answer;
    /**
     * Column index as a plain int; nothing here checks it against the words' start columns and
     * lengths.
     */
    private int answerCol;
    private List<Word> words;

    public TaskItemCrossWord() {
    }

    /**
     * Stores the words list itself, not a copy, so the caller and this object share it.
     */
    public TaskItemCrossWord(String name, String answer, int answerCol, List<Word> words) {
        this.name = name;
        this.answer = answer;
        this.answerCol = answerCol;
        this.words = words;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getAnswerCol() {
        return answerCol;
    }

    public void setAnswerCol(int answerCol) {
        this.answerCol = answerCol;
    }

    public List<Word> getWords() {
        return words;
    }

    public void setWords(List<Word> words) {
        this.words = words;
    }

    /**
     * A word of the crossword: its definition, answer and first cell.
     */
    public static class Word {
        private String definition;
        private String answer;
        private int startCol;
        private int startRow;

        public Word() {
        }

        /**
         * Arguments come column first, then row; passing them the other way round swaps the cell
         * silently, since both are ints.
         */
        public Word(String definition, String answer, int startCol, int startRow) {
            this.definition = definition;
            this.answer = answer;
            this.startCol = startCol;
            this.startRow = startRow;
        }

        public String getDefinition() {
            return definition;
        }

        public String getAnswer() {
            return answer;
        }

        public int getStartCol() {
            return startCol;
        }

        public int getStartRow() {
            return startRow;
        }
    }
}
