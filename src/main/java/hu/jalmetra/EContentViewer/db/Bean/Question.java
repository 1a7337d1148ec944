/*
 * Pairs a question text with its list of answers; the list is kept by reference, not copied, so
 * changes made to it after construction show through getAnswers.
 */
package hu.jalmetra.EContentViewer.db.Bean;

import java.util.List;

/**
 * A quiz question with its answers.
 */
public class Question {
    private String text;
    private List<Answer> answers;

    public Question() {
    }

    public Question(String text, List<Answer> answers) {
        this.text = text;
        this.answers = answers;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }
}
