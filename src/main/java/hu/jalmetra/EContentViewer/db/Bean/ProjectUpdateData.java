/*
 * Filled by Gson from the content server's update answer, matching JSON names to these fields; the
 * size is a long, so packages larger than the int range still fit.
 */
package hu.jalmetra.EContentViewer.db.Bean;

import java.util.Map;

/**
 * What the content server says about one project's package: its version and size in bytes,
 * whether it can be updated, and the update message per language.
 */
public class ProjectUpdateData {
    private int id;
    private boolean updateable;
    private int version;
    private long size;
    /**
     * Keyed by language code; the setter stores the map reference as given, so later changes to
     * that map show here, and it stays null when the answer carried no messages.
     */
    private Map<String, String> updateMessages;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isUpdateable() {
        return updateable;
    }

    public void setUpdateable(boolean updateable) {
        this.updateable = updateable;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Map<String, String> getUpdateMessages() {
        return updateMessages;
    }

    public void setUpdateMessages(Map<String, String> updateMessages) {
        this.updateMessages = updateMessages;
    }
}
