/*
 * Holds one category row as plain mutable fields with a getter and setter for each; nothing is
 * checked or derived, so whatever a caller sets, null text or a zero id included, comes back
 * unchanged.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A category of map points in one language, with the project it belongs to, its group and the
 * path of its icon.
 */
public class GpsCategories {
    private int gpsCategoryId;
    private String name;
    private int projectId;
    private int group;
    private String iconPath;
    private String lang;

    /**
     * Leaves every int at 0 and every text at null until the setters run.
     */
    public GpsCategories() {
    }

    /**
     * Takes the six values in field order, so the three int arguments must stay in that order,
     * since the compiler cannot catch a swap among them.
     */
    public GpsCategories(int gpsCategoryId, String name, int projectId, int group, String iconPath, String lang) {
        this.gpsCategoryId = gpsCategoryId;
        this.name = name;
        this.projectId = projectId;
        this.group = group;
        this.iconPath = iconPath;
        this.lang = lang;
    }

    public int getGpsCategoryId() {
        return gpsCategoryId;
    }

    public void setGpsCategoryId(int gpsCategoryId) {
        this.gpsCategoryId = gpsCategoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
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

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
