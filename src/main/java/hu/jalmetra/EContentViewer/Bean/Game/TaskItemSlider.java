/*
 * Holds a slider puzzle's image file name and two int flags, each set through its own setter.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

/**
 * A slider puzzle of one image; isNumber shows numbers on the pieces, isShow lets the player see
 * the whole image.
 */
public class TaskItemSlider extends TaskItem {
    /**
     * Both flags are ints rather than booleans; nothing here restricts them to 0 and 1.
     */
    private int isNumber;
    private int isShow;
    private String file;

    public int getIsNumber() {
        return isNumber;
    }

    public void setIsNumber(int isNumber) {
        this.isNumber = isNumber;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
