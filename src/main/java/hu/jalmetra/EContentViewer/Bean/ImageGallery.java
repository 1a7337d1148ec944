/*
 * Holds a gallery image's name, description, path and url as four independent strings; setting one
 * field never changes another, and all start null.
 */
package hu.jalmetra.EContentViewer.Bean;

/**
 * An image of a gallery: its title, description, local path and url.
 */
public class ImageGallery {
    private String name;
    private String description;
    private String path;
    private String url;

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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
