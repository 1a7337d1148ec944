/*
 * Holds one hangman puzzle as a question, an answer and an attempt count, with setters for each
 * field and a constructor that sets all three at once.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

/**
 * A hangman word with its question and the number of wrong guesses allowed.
 */
public class TaskItemHangman extends TaskItem {
    private String question;
    private String answer;
    /**
     * Plain int with no lower bound check; 0 or a negative value is stored as given.
     */
    private int attempt;

    public TaskItemHangman() {
    }

    public TaskItemHangman(String question, String answer, int attempt) {
        this.question = question;
        this.answer = answer;
        this.attempt = attempt;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getAttempt() {
        return attempt;
    }

    public void setAttempt(int attempt) {
        this.attempt = attempt;
    }
}
