/*
 * Holds a statement text and an int truth value, set through the constructor or the setters.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

/**
 * A statement the player calls true or false; isTrue is 1 when it is true.
 */
public class TaskItemYesNoQuiz extends TaskItem {
    private String text;
    /**
     * Plain int; values other than 0 and 1 are stored without complaint.
     */
    private int isTrue;

    public TaskItemYesNoQuiz() {
    }

    public TaskItemYesNoQuiz(String text, int isTrue) {
        this.text = text;
        this.isTrue = isTrue;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIsTrue() {
        return isTrue;
    }

    public void setIsTrue(int isTrue) {
        this.isTrue = isTrue;
    }
}
