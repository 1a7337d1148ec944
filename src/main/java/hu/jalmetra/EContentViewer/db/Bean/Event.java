/*
 * A plain event holder with two constructors. The twelve-argument one fills every field except
 * latitude, longitude and highlightImage, which stay at 0.0, 0.0 and null until their setters run.
 * The class keeps gpsCoordinateId and the two coordinates as separate fields and never derives one
 * from the other, so a caller that sets only the id still reads 0.0 coordinates.
 */
package hu.jalmetra.EContentViewer.db.Bean;

import android.graphics.Bitmap;

/**
 * An event of the events table in one language. The highlight image is only held in memory.
 */
public class Event {
    /**
     * An int here, while EventInstance holds its eventId as a String, so matching an instance to
     * its Event compares values of different types.
     */
    private int eventId;
    private String lang;
    private int projectId;
    private int contentId;
    private int gpsCoordinateId;
    private String title;
    private String location;
    private int listimageId;
    private int pageimageId;
    private String description;
    private String url;
    private String timezone;
    private double latitude;
    private double longitude;
    /**
     * The setter stores the given Bitmap reference itself; this class neither copies nor recycles
     * it.
     */
    private Bitmap highlightImage;

    public Event() {
    }

    /**
     * The arguments are assigned in the order they are listed, so two swapped ints of the same
     * type, such as listimageId and pageimageId, compile without complaint.
     */
    public Event(int eventId, String lang, int projectId, int contentId, int gpsCoordinateId, String title,
            String location, int listimageId, int pageimageId, String description, String url, String timezone) {
        this.eventId = eventId;
        this.lang = lang;
        this.projectId = projectId;
        this.contentId = contentId;
        this.gpsCoordinateId = gpsCoordinateId;
        this.title = title;
        this.location = location;
        this.listimageId = listimageId;
        this.pageimageId = pageimageId;
        this.description = description;
        this.url = url;
        this.timezone = timezone;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getGpsCoordinateId() {
        return gpsCoordinateId;
    }

    public void setGpsCoordinateId(int gpsCoordinateId) {
        this.gpsCoordinateId = gpsCoordinateId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getListimageId() {
        return listimageId;
    }

    public void setListimageId(int listimageId) {
        this.listimageId = listimageId;
    }

    public int getPageimageId() {
        return pageimageId;
    }

    public void setPageimageId(int pageimageId) {
        this.pageimageId = pageimageId;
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

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Bitmap getHighlightImage() {
        return highlightImage;
    }

    public void setHighlightImage(Bitmap highlightImage) {
        this.highlightImage = highlightImage;
    }
}
