/*
 * Holds a question and its list of QuizAnswer entries; each answer has a text and an int marking
 * it right or wrong, both fixed once built since QuizAnswer has no setters.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import java.util.List;

/**
 * A quiz question with its answers (types 1 and 2).
 */
public class TaskItemQuiz extends TaskItem {
    private String question;
    private List<QuizAnswer> answers;

    public TaskItemQuiz() {
    }

    public TaskItemQuiz(String question, List<QuizAnswer> answers) {
        this.question = question;
        this.answers = answers;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public List<QuizAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<QuizAnswer> answers) {
        this.answers = answers;
    }

    /**
     * An answer and whether it is right (1) or wrong (0).
     */
    public static class QuizAnswer {
        private String text;
        /**
         * Plain int, not boolean; nothing here limits it to 0 or 1 or requires at least one right
         * answer in the list.
         */
        private int isRight;

        public QuizAnswer() {
        }

        public QuizAnswer(String text, int isRight) {
            this.text = text;
            this.isRight = isRight;
        }

        public String getText() {
            return text;
        }

        public int getIsRight() {
            return isRight;
        }
    }
}
