/*
 * Carries everything known about one game as a mutable bean built on BeanBase: its texts in plain
 * and HTML form, map settings, location, thumbnail, downloadable package names and sizes, access
 * and update flags, and child lists of items, tasks, levels, image galleries and links. Every
 * field starts at the Java default (0, false or null) and changes only through its setter. No
 * method here validates input or derives one field from another. Equality and hashing use the
 * numeric id alone, so games act as keys by id in sets and maps.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

import java.util.Date;
import java.util.List;

public class Game extends BeanBase {
    private int id;
    private int lid;
    private String name;
    private String lang;
    private int saveResults;
    private int mapType;
    private int mapView;
    private String mapFile;
    private String shortDescription;
    private String longDescription;
    private String longDescriptionHTML;
    private String gameDescriptionHTML;
    private String country;
    private String city;
    private boolean qrCode;
    private String thumbnail;
    /**
     * Held separately from the items list: setItems leaves it untouched and nothing here counts
     * the list, so the two can disagree until both are set.
     */
    private int itemsCount;
    private String params;
    private String group;
    /**
     * The last update time is kept in two forms side by side, a String and a Date; neither setter
     * fills the other, so a caller that needs both must set both.
     */
    private String updatedAt;
    private Date updatedAtDate;
    private String mapFileUrl;
    private String zipFile;
    /**
     * File sizes are long, so a package larger than Integer.MAX_VALUE bytes still fits.
     */
    private long zipFileSize;
    private String testZipFile;
    private long testZipFileSize;

    /**
     * The child lists stay null, not empty, until their setters run, so code reading them must
     * check for null first.
     */
    private List<NationalValue.Link> links;
    private List<GameItem> items;
    private List<GameTask> tasks;
    private List<ImageGallery> imageGalleries;
    private List<GameLevel> levels;

    private int fullAccess;
    
    /**
     * Defaults to false and is read through hasUpdate() rather than a get-prefixed getter.
     */
    private boolean hasUpdate;
    
    public int getId() {
        return id;
    }

    /**
     * Changing id after the game is in a HashSet or used as a HashMap key changes its hash, so the
     * entry can no longer be found; set it before inserting.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getLid() {
        return lid;
    }

    public void setLid(int lid) {
        this.lid = lid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLanguage() {
        return lang;
    }

    public void setLanguage(String lang) {
        this.lang = lang;
    }

    public int getSaveResults() {
        return saveResults;
    }

    public void setSaveResults(int saveResults) {
        this.saveResults = saveResults;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapView() {
        return mapView;
    }

    public void setMapView(int mapView) {
        this.mapView = mapView;
    }

    public String getMapFile() {
        return mapFile;
    }

    public void setMapFile(String mapFile) {
        this.mapFile = mapFile;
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

    public String getGameDescriptionHTML() {
        return gameDescriptionHTML;
    }

    public void setGameDescriptionHTML(String gameDescriptionHTML) {
        this.gameDescriptionHTML = gameDescriptionHTML;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean hasQrCode() {
        return qrCode;
    }

    public void setQrCode(boolean qrCode) {
        this.qrCode = qrCode;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public void setItemsCount(int itemsCount) {
        this.itemsCount = itemsCount;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Date getUpdatedAtDate() {
        return updatedAtDate;
    }

    public void setUpdatedAtDate(Date updatedAtDate) {
        this.updatedAtDate = updatedAtDate;
    }

    public String getMapFileUrl() {
        return mapFileUrl;
    }

    public void setMapFileUrl(String mapFileUrl) {
        this.mapFileUrl = mapFileUrl;
    }

    public int getFullAccess() {
        return fullAccess;
    }

    public void setFullAccess(int fullAccess) {
        this.fullAccess = fullAccess;
    }

    public String getZipFile() {
        return zipFile;
    }

    public void setZipFile(String file) {
        this.zipFile = file;
    }

    public long getZipFileSize() {
        return zipFileSize;
    }

    public void setZipFileSize(long size) {
        this.zipFileSize = size;
    }

    public String getTestZipFile(){
        return testZipFile;
    }

    public void setTestZipFile(String file){
        this.testZipFile = file;
    }

    public long getTestZipFileSize(){
        return testZipFileSize;
    }

    public void setTestZipFileSize(long size){
        this.testZipFileSize = size;
    }
    
    public boolean hasUpdate(){
        return hasUpdate;
    }
    
    public void setHasUpdate(boolean hasUpdate){
        this.hasUpdate = hasUpdate;
    }

    public List<NationalValue.Link> getLinks() {
        return links;
    }

    public void setLinks(List<NationalValue.Link> links) {
        this.links = links;
    }

    /**
     * Hands back the stored list itself, so adding to or removing from the result changes this
     * game's items.
     */
    public List<GameItem> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here.
     */
    public void setItems(List<GameItem> items) {
        this.items = items;
    }

    public List<ImageGallery> getImageGalleries() {
        return imageGalleries;
    }

    public void setImageGalleries(List<ImageGallery> imageGalleries) {
        this.imageGalleries = imageGalleries;
    }

    public List<GameLevel> getLevels() {
        return levels;
    }

    public void setLevels(List<GameLevel> levels) {
        this.levels = levels;
    }

    public List<GameTask> getTasks() {
        return tasks;
    }

    public void setTasks(List<GameTask> tasks) {
        this.tasks = tasks;
    }

    /**
     * Compares only id, so two games with id 7 but different names or items are equal. The
     * argument must be null or a Game, since any other type fails the cast with a
     * ClassCastException.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null){
            return false;
        }
        Game game = (Game) obj;
        return this.id == game.getId();
    }

    /**
     * Returns id directly, which matches equals: games with id 7 hash to 7 and land in the same
     * bucket.
     */
    @Override
    public int hashCode() {
        return id;
    }


    /**
     * Integer codes named after game kinds, numbered 1 to 15 with no gaps, each value used once.
     */
    public static class Type {
        public static final int QUIZ_MULTI = 1;
        public static final int QUIZ_SIMPLE = 2;
        public static final int Memory = 3;
        public static final int Slider = 4;
        public static final int LETTER_SHUFFLE = 5;
        public static final int HANGMAN = 6;
        public static final int WORD_SEARCH = 7;
        public static final int PERSONALITY_TEST = 8;
        public static final int SCRATCH_GAME = 9;
        public static final int MATCH = 10;
        public static final int PUT_ORDER_GAME = 11;
        public static final int YES_NO_QUIZ = 12;
        public static final int TYPE_QUIZ = 13;
        public static final int CUBE_TURN = 14;
        public static final int CROSS_WORD = 15;
    }
}
