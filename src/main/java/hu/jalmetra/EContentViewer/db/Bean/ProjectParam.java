/*
 * A plain key/value holder with default construction only; both fields start null and nothing
 * checks them.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A key/value parameter of the projects.
 */
public class ProjectParam {
    private String key;
    private String value;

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
}
