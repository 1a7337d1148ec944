/*
 * Carries one point as plain fields with paired accessors and only the implicit default
 * constructor, so every field starts at 0, 0.0 or null and is filled through the setters.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A map point of a page (content) in one language, with its category and texts. Note and date
 * are set at run time by the map screens.
 */
public class GpsCoordinates {
    private int id;
    private int contentId;
    private String lang;
    /**
     * Latitude and longitude are stored as doubles with no range check; a point never set stays at
     * 0.0, 0.0.
     */
    private double gpsLat;
    private double gpsLng;
    /**
     * Matches the gpsCategoryId of a category bean by value only; the link between them is just
     * this shared int.
     */
    private int gpsCategoryId;
    private String title;
    private String description;
    /**
     * Both are free text with no format enforced here, so any string, or null, is kept as given.
     */
    private String note;
    private String date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public double getGpsLat() {
        return gpsLat;
    }

    public void setGpsLat(double gpsLat) {
        this.gpsLat = gpsLat;
    }

    public double getGpsLng() {
        return gpsLng;
    }

    public void setGpsLng(double gpsLng) {
        this.gpsLng = gpsLng;
    }

    public int getGpsCategoryId() {
        return gpsCategoryId;
    }

    public void setGpsCategoryId(int gpsCategoryId) {
        this.gpsCategoryId = gpsCategoryId;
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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
