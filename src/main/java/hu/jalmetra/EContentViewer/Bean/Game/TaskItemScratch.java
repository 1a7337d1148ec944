/*
 * Holds a scratch task's question, a rotate flag, an image file name and a list of answers; all
 * fields are set through setters after the implicit no-arg constructor.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import hu.jalmetra.EContentViewer.db.Bean.Answer;

import java.util.List;

/**
 * A scratch quiz: an image to uncover (optionally rotated), a question and its answers.
 */
public class TaskItemScratch extends TaskItem {
    private String question;
    private boolean rotate;
    private String file;
    /**
     * Uses the Answer type from the db.Bean package rather than TaskItemQuiz.QuizAnswer, so code
     * handling both task kinds cannot share one answer type.
     */
    private List<Answer> answers;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public boolean isRotate() {
        return rotate;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }
}
