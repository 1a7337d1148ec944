/*
 * Holds one national value record with its ids, name, language, type and category ids, register
 * and source texts, descriptions, address parts, coordinates, thumbnail, params, group, update
 * time and three lists for urls, galleries and links. The nested Category and ValueStore types are
 * small public-field holders for related data, and Link has no members. Every field is set one by
 * one through setters after the implicit no-arg constructor; strings and lists start null, numbers
 * at 0.
 */
package hu.jalmetra.EContentViewer.Bean;

import java.util.List;

/**
 * A national value (heritage item) in one language, with its register data, place, links and
 * gallery.
 */
public class NationalValue {
    private int id;
    /**
     * Kept separate from id; the two are set independently and nothing here relates them.
     */
    private int lid;
    private String name;
    private String language;
    private int type;
    /**
     * Plain int id; 0 when never set.
     */
    private int sightid;
    /**
     * Plain int; nothing here checks it against any Category.id.
     */
    private int categoryId;
    private String decree;
    private String database;
    private String databaseUrl;
    private String reason;
    private String source;
    private String shortDescription;
    private String longDescription;
    private String postcode;
    private String country;
    private String city;
    private String address;
    private String locationDescription;
    /**
     * Both coordinates default to 0.0 when never set, which here cannot be told apart from the
     * point 0,0.
     */
    private double latitude;
    private double longitude;
    private String thumbnail;
    private String params;
    private String group;
    /**
     * Kept as a string, not a parsed date; nothing here converts or orders it.
     */
    private String updatedAt;
    /**
     * The three lists are stored and returned by reference and start null, not empty.
     */
    private List<Url> urls;
    private List<ImageGallery> galleries;
    private List<Link> links;

    public int getId() {
        return id;
    }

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
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSightid() {
        return sightid;
    }

    public void setSightid(int sightid) {
        this.sightid = sightid;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getDecree() {
        return decree;
    }

    public void setDecree(String decree) {
        this.decree = decree;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getDatabaseUrl() {
        return databaseUrl;
    }

    public void setDatabaseUrl(String databaseUrl) {
        this.databaseUrl = databaseUrl;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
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

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocationDescription() {
        return locationDescription;
    }

    public void setLocationDescription(String locationDescription) {
        this.locationDescription = locationDescription;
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

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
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

    public List<Url> getUrls() {
        return urls;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show through getUrls.
     */
    public void setUrls(List<Url> urls) {
        this.urls = urls;
    }

    public List<ImageGallery> getGalleries() {
        return galleries;
    }

    public void setGalleries(List<ImageGallery> galleries) {
        this.galleries = galleries;
    }

    public List<Link> getLinks() {
        return links;
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    /**
     * A category of national values in one language.
     */
    public static class Category {
        /**
         * Public fields that any holder of the object can change directly.
         */
        public int id;
        public String name;
        public String language;

        public Category() {
        }

        /**
         * Sets all three fields; the empty constructor leaves them at 0 and null.
         */
        public Category(int id, String name, String language) {
            this.id = id;
            this.name = name;
            this.language = language;
        }
    }

    /**
     * A value store (register) that national values belong to.
     */
    public static class ValueStore {
        /**
         * The only field; it starts null with the empty constructor.
         */
        public String name;

        public ValueStore() {
        }
    }

    /**
     * A link to a related item.
     */
    public static class Link {
    }
}
