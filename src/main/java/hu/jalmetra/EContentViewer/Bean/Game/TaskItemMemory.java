/*
 * Holds a memory grid's column and row counts plus two lists of file names, one for the cards and
 * one for the result images; it has only the implicit no-arg constructor, so every field is set
 * through the setters.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import java.util.List;

/**
 * A memory game: a column x row grid of card images and the result images shown at the end.
 */
public class TaskItemMemory extends TaskItem {
    /**
     * No check ties the grid size to the number of files; for example a 4 by 3 grid has 12 cells
     * whatever the length of files.
     */
    private int column;
    private int row;
    private List<String> files;
    private List<String> resultFiles;

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public List<String> getFiles() {
        return files;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }

    public List<String> getResultFiles() {
        return resultFiles;
    }

    public void setResultFiles(List<String> resultFiles) {
        this.resultFiles = resultFiles;
    }
}
