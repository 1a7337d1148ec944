/*
 * A plain holder: a new Answer has null text and false, and the text and the flag are set and read
 * independently through setTrue and isTrue.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * One answer of a quiz question and whether it is right.
 */
public class Answer {
    private String text;
    private boolean isTrue;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isTrue() {
        return isTrue;
    }

    public void setTrue(boolean isTrue) {
        this.isTrue = isTrue;
    }
}
