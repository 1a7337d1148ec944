/*
 * Holds one tour category as a plain mutable bean: an integer id, a display name and the language
 * of that name, each read and written through its own getter and setter.
 */
package hu.jalmetra.EContentViewer.Bean;

/**
 * A tour category in one language.
 */
public class TourCategory {
    private int id;
    private String name;
    private String language;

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

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
