/*
 * Holds a prompt text and the expected answer; nothing here compares a typed reply with the
 * answer.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

/**
 * A question whose answer the player types in.
 */
public class TaskItemTypeQuiz extends TaskItem {
    private String text;
    /**
     * Stored exactly as given, with no trimming or case folding here.
     */
    private String answer;

    public TaskItemTypeQuiz() {
    }

    public TaskItemTypeQuiz(String text, String answer) {
        this.text = text;
        this.answer = answer;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
