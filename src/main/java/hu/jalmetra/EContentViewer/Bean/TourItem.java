/*
 * Holds one tour station as a mutable bean. It carries ids that tie it to its tour, type and
 * sight, its texts in one language, an audio file name, a shape type, an order, and its place. The
 * place is either a latitude/longitude point or a spot on the tour's schematic map, given as a
 * center, a radius or a list of coordinate pairs. The two position checks read only these place
 * fields to decide how the item can be shown. No setter validates its input, and list setters
 * store the caller's reference as given.
 */
package hu.jalmetra.EContentViewer.Bean;

import android.util.Pair;

import java.util.List;

/**
 * A station of a tour: its place (a point, or a shape given by center, radius or coordinates), texts,
 * audio file and galleries.
 */
public class TourItem {
    private int id;
    private int tourId;
    private int typeId;
    private int sightId;
    private String name;
    private String language;
    private String shortDescription;
    private String longDescription;
    private String params;
    private String audioFile;
    private int shapeType;
    private int order;
    /**
     * A point at exactly 0,0 counts as no position in hasRealPosition, so 0 is the "unset" value
     * for this pair.
     */
    private double latitude;
    private double longitude;
    /**
     * The schematic center uses 0,0 as "unset" as well, which hasFakePosition relies on.
     */
    private double centerX;
    private double centerY;
    private double radius;
    private List<ImageGallery> galleries;
    private List<Tour.TourFile> files;
    /**
     * Outline points of the shape; hasFakePosition treats null and an empty list alike as "no
     * outline".
     */
    private List<Pair<Double, Double>> coordinates;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTourId() {
        return tourId;
    }

    public void setTourId(int tourId) {
        this.tourId = tourId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getSightId() {
        return sightId;
    }

    public void setSightId(int sightId) {
        this.sightId = sightId;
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

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    public int getShapeType() {
        return shapeType;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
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

    public double getCenterX() {
        return centerX;
    }

    public void setCenterX(double centerX) {
        this.centerX = centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    public void setCenterY(double centerY) {
        this.centerY = centerY;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public List<ImageGallery> getGalleries() {
        return galleries;
    }

    public void setGalleries(List<ImageGallery> galleries) {
        this.galleries = galleries;
    }

    public List<Tour.TourFile> getFiles() {
        return files;
    }

    public void setFiles(List<Tour.TourFile> files) {
        this.files = files;
    }

    public List<Pair<Double, Double>> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<Pair<Double, Double>> coordinates) {
        this.coordinates = coordinates;
    }

    /**
     * True when the item has a geographic position of its own (latitude/longitude not 0,0).
     */
    public boolean hasRealPosition() {
        // One nonzero coordinate is enough. Latitude 0 with longitude 19.05 still counts as a real
        // position.
        return latitude != 0 || longitude != 0;
    }

    /**
     * True when the item has no map position but a place on the tour's schematic map (a shape
     * center or outline), so it can still be shown on that map.
     */
    public boolean hasFakePosition() {
        // A real position always wins: an item at latitude 47.5 with a nonzero center returns
        // false. Otherwise any nonzero center coordinate or at least one outline point qualifies.
        // Radius is never consulted, so a radius alone gives false.
        return !hasRealPosition()
                && (centerX != 0 || centerY != 0 || (coordinates != null && !coordinates.isEmpty()));
    }
}
