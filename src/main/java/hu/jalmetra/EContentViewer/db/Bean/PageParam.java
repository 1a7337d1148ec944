/*
 * A plain holder of one page parameter with default construction only; contentId is 0 until set,
 * and nothing here checks keys for duplicates.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A key/value parameter of one page.
 */
public class PageParam {
    private String key;
    private String value;
    private int contentId;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }
}
