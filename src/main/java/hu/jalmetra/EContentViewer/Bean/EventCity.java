/*
 * Carries a city's string id and name plus a latitude and longitude pair as doubles; the setters
 * store values as given, with no range check on the coordinates.
 */
package hu.jalmetra.EContentViewer.Bean;

/**
 * A city with events (also used for sight cities), with its position.
 */
public class EventCity {
    private String id;
    private String name;
    /**
     * Both coordinates default to 0.0 until set, so an object whose setters were never called
     * reports the point 0,0 rather than no position.
     */
    private double latitude;
    private double longitude;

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
}
