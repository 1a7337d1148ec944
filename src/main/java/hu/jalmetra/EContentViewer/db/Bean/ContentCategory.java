/*
 * A plain holder of one category row; its values are stored as given and checked against nothing.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A category of pages in one language, with its group and icon path.
 */
public class ContentCategory {
    private int id;
    private String lang;
    private String name;
    private int group;
    /**
     * Kept as the given string; nothing here resolves it to a file or checks that one exists.
     */
    private String iconPath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }
}
