/*
 * Holds one gallery image as plain fields with getters and setters: its own id, its sight's id, a
 * url and a path, a name and a description. Nothing links url to path.
 */
package hu.jalmetra.EContentViewer.Bean;

/**
 * An image of a sight's gallery.
 */
public class SightImage {
    private int id;
    /**
     * A String although Sight.id is an int, so matching an image to its sight needs a conversion,
     * e.g. "12" against 12.
     */
    private String sightId;
    private String url;
    private String path;
    private String name;
    private String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSightId() {
        return sightId;
    }

    public void setSightId(String sightId) {
        this.sightId = sightId;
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
