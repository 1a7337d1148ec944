/*
 * Holds a question and its answer string, set through the constructor or the setters; nothing here
 * shuffles letters or checks a reply against the answer.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

/**
 * A question whose answer the player builds from its shuffled letters.
 */
public class TaskItemLetterShuffle extends TaskItem {
    private String question;
    private String answer;

    public TaskItemLetterShuffle() {
    }

    public TaskItemLetterShuffle(String question, String answer) {
        this.question = question;
        this.answer = answer;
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
}
