/*
 * Holds the id, name and slug of a category as plain strings behind getters and setters; every
 * field starts as null and the setters accept any value, null or empty included, without checks.
 */
package hu.jalmetra.EContentViewer.Bean;

/**
 * An event category.
 */
public class EventCategory {
    private String id;
    private String name;
    private String slug;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }
}
