/*
 * Holds one station of a game: its ids and position in the game order, its texts, a point given by
 * latitude and longitude, an optional shape described by a shape type and a list of coordinate
 * pairs, a QR code string, a params string, image galleries, and the per-level task mapping. The
 * per-level mapping is a list of TaskToLevel records, each tying a level id to a task id and game
 * type; there is no lookup method, so finding the task for a level means scanning that list. All
 * lists are stored and returned by reference and start null; the completed flag starts false.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import android.util.Pair;

import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

import java.util.List;

/**
 * A station of a game: its place (geographic, or a shape on a schematic map given by coordinates),
 * texts, gallery and the task it holds on each level. Completed is worked out at run time.
 */
public class GameItem extends BeanBase {
    private int id;
    private int gameId;
    private int typeId;
    /**
     * Place of the item in its game's sequence; nothing here sorts items or checks that orders are
     * unique.
     */
    private int order;
    private String name;
    private String shortDescription;
    /**
     * The plain and HTML long descriptions are separate fields; setting one does not update the
     * other.
     */
    private String longDescription;
    private String longDescriptionHTML;
    private double latitude;
    private double longitude;
    /**
     * Raw int selector; the meaning of each value is not defined in this class.
     */
    private int shapeType;
    private String qrCode;
    private String params;
    /**
     * Each point is an android.util.Pair, whose first and second values cannot be changed after
     * creation, so editing a point means replacing it in the list.
     */
    private List<Pair<Double, Double>> coordinates;
    private List<ImageGallery> galleries;
    private List<TaskToLevel> taskToLevels;
    /**
     * Defaults to false and changes only through setCompleted.
     */
    private boolean completed;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getLongDescriptionHTML() {
        return longDescriptionHTML;
    }

    public void setLongDescriptionHTML(String longDescriptionHTML) {
        this.longDescriptionHTML = longDescriptionHTML;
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

    public int getShapeType() {
        return shapeType;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public List<Pair<Double, Double>> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<Pair<Double, Double>> coordinates) {
        this.coordinates = coordinates;
    }

    public List<ImageGallery> getGalleries() {
        return galleries;
    }

    public void setGalleries(List<ImageGallery> galleries) {
        this.galleries = galleries;
    }

    public List<TaskToLevel> getTaskToLevels() {
        return taskToLevels;
    }

    /**
     * Stores the given list as is, so duplicate level ids are kept and later changes by the caller
     * show through.
     */
    public void setTaskToLevels(List<TaskToLevel> taskToLevels) {
        this.taskToLevels = taskToLevels;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * The task (and its game type) that this item holds on one level.
     */
    public static class TaskToLevel {
        /**
         * Public mutable fields with no accessors; any holder of the object can change them
         * directly.
         */
        public int gameLevelId;
        public int gameTaskId;
        public int gameType;
    }
}
