/*
 * A plain holder of a channel's id, name and registration flag; registered starts false and only
 * changes through setRegistered.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A push-message channel and whether this device is registered to it.
 */
public class PushChannel {
    private int id;
    private String name;
    private boolean registered;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }
}
