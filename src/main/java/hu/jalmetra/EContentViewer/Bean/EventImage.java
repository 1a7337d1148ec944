/*
 * Describes one image by the string id of its event, a url, a path, a name and a description; it
 * is a mutable holder whose fields start null and are set one by one.
 */
package hu.jalmetra.EContentViewer.Bean;

/**
 * An image of an event; path is the local copy of url.
 */
public class EventImage {
    /**
     * The event id is kept as a String here while EventParams keeps it as an int, so linking an
     * image to its params needs a conversion on one side.
     */
    private String eventId;
    private String url;
    private String path;
    private String name;
    private String description;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
