/*
 * Holds one walk point as plain fields with only the implicit default constructor, so a fresh
 * object has zero ids, a 0.0, 0.0 position and null texts until its setters run.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A point of a walk (gpx track) of a project, in one language. Accessors keep the column names.
 */
public class WalkItem {
    private int walk_item_id;
    private String lang;
    private int project_id;
    /**
     * The page this point links to, by content id; 0 when unset.
     */
    private int content_id;
    /**
     * Matches the gpsCategoryId of a category bean by value; the link is only this shared int.
     */
    private int gps_category_id;
    private String title;
    private String description;
    /**
     * Stored as given; nothing checks its form.
     */
    private String url;
    /**
     * Degrees stored as doubles with no range check.
     */
    private double gps_lat;
    private double gps_lng;
    /**
     * Its use is left to callers; no setter bounds it, so any value, negative included, is kept.
     */
    private int weight;

    public int getWalk_item_id() {
        return walk_item_id;
    }

    public void setWalk_item_id(int walk_item_id) {
        this.walk_item_id = walk_item_id;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getProject_id() {
        return project_id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public int getContent_id() {
        return content_id;
    }

    public void setContent_id(int content_id) {
        this.content_id = content_id;
    }

    public int getGps_category_id() {
        return gps_category_id;
    }

    public void setGps_category_id(int gps_category_id) {
        this.gps_category_id = gps_category_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public double getGps_lat() {
        return gps_lat;
    }

    public void setGps_lat(double gps_lat) {
        this.gps_lat = gps_lat;
    }

    public double getGps_lng() {
        return gps_lng;
    }

    public void setGps_lng(double gps_lng) {
        this.gps_lng = gps_lng;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
