/*
 * Carries one tour's data as plain fields with getters and setters and no logic. It holds
 * descriptive and location text, map and price data, flags held as ints, the pack's addresses,
 * sizes and update time, and lists of files, contacts, galleries, links and items. None of the
 * lists has an initializer, so each is null until set. Nothing keeps related fields in step:
 * updatedAt and updatedAtDate, the three price fields, and zipFile and testZipFile are each set on
 * their own. TourFile is a static nested class, so it can be created without a Tour.
 */
package hu.jalmetra.EContentViewer.Bean;

import java.util.Date;
import java.util.List;

/**
 * A tour of the tourism API in one language: its data, prices, map and downloadable pack, and its
 * items (stations). The pack's update date is kept both as text and as a Date.
 */
public class Tour {
    /**
     * Starts at 0 until set, as do lid and the other int ids below.
     */
    private int id;
    private int lid;
    private String name;
    /**
     * Free text, stored as given.
     */
    private String period;
    /**
     * A float with no unit fixed in this class.
     */
    private float length;
    private int elevation;
    private int difficulty;
    /**
     * Kept as an int although named like a flag, as is free; this class gives no meaning to
     * particular values.
     */
    private int hasAudioGuide;
    private int free;
    /**
     * Floats cannot store most decimal fractions exactly: 0.1 is held as about 0.100000001.
     * Compare prices with a tolerance or round them before display.
     */
    private float netPrice;
    private float grossPrice;
    /**
     * An int set on its own. No line here derives grossPrice from netPrice and vat, so a caller
     * changing one must update the others itself.
     */
    private int vat;
    private String language;
    private int sightId;
    private int thematicsId;
    private int regionId;
    private int locationId;
    private String locationName;
    private String shortDescription;
    private String longDescription;
    private String postcode;
    private String country;
    private String city;
    private String address;
    private String locationDescription;
    /**
     * Both coordinates are 0.0 until set, which is itself a valid point.
     */
    private double latitude;
    private double longitude;
    private String thumbnail;
    private String googleMapsApiPlaceId;
    private String googleMapsUrl;
    /**
     * One String here, where the offer and sight beans keep a list of Integer category ids.
     */
    private String category;
    /**
     * One String, stored as given; unlike the sight bean's map, nothing here splits it into keys
     * and values.
     */
    private String params;
    private int gameId;
    private String group;
    /**
     * The pack's update time as text. Setting it leaves updatedAtDate untouched, and the reverse
     * holds too, so whoever parses one must also set the other.
     */
    private String updatedAt;
    /**
     * A java.util.Date, which is mutable. The bean keeps the given object, so changing that Date
     * later also changes the tour's value.
     */
    private Date updatedAtDate;
    private String zipFile;
    /**
     * A long, so sizes past the int limit of 2,147,483,647 still fit, unlike mapFileSize.
     */
    private long zipFileSize;
    /**
     * Kept apart from zipFile; neither setter touches the other field.
     */
    private String testZipFile;
    /**
     * False until set; nothing here compares dates to compute it.
     */
    private boolean hasUpdate;
    /**
     * An int to which this class gives no meaning, as with mapView.
     */
    private int mapType;
    private int mapView;
    private String mapFileUrl;
    /**
     * An int, so its highest value is 2,147,483,647 and a larger size cannot be stored, while
     * zipFileSize can hold up to about 9.2e18.
     */
    private int mapFileSize;
    private List<TourFile> files;
    private List<String> emails;
    private List<String> phones;
    /**
     * Url objects rather than plain Strings, as in the offer and sight beans.
     */
    private List<Url> additionalUrls;
    private List<ImageGallery> imageGalleries;
    private List<NationalValue.Link> links;
    /**
     * The tour's stations, null until setItems runs; their order is that of the list given.
     */
    private List<TourItem> items;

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

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public float getLength() {
        return length;
    }

    public void setLength(float length) {
        this.length = length;
    }

    public int getElevation() {
        return elevation;
    }

    public void setElevation(int elevation) {
        this.elevation = elevation;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public int getHasAudioGuide() {
        return hasAudioGuide;
    }

    public void setHasAudioGuide(int hasAudioGuide) {
        this.hasAudioGuide = hasAudioGuide;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public float getNetPrice() {
        return netPrice;
    }

    public void setNetPrice(float netPrice) {
        this.netPrice = netPrice;
    }

    public float getGrossPrice() {
        return grossPrice;
    }

    public void setGrossPrice(float grossPrice) {
        this.grossPrice = grossPrice;
    }

    public int getVat() {
        return vat;
    }

    public void setVat(int vat) {
        this.vat = vat;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getSightId() {
        return sightId;
    }

    public void setSightId(int sightId) {
        this.sightId = sightId;
    }

    public int getThematicsId() {
        return thematicsId;
    }

    public void setThematicsId(int thematicsId) {
        this.thematicsId = thematicsId;
    }

    public int getRegionId() {
        return regionId;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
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

    public String getGoogleMapsApiPlaceId() {
        return googleMapsApiPlaceId;
    }

    public void setGoogleMapsApiPlaceId(String googleMapsApiPlaceId) {
        this.googleMapsApiPlaceId = googleMapsApiPlaceId;
    }

    public String getGoogleMapsUrl() {
        return googleMapsUrl;
    }

    public void setGoogleMapsUrl(String googleMapsUrl) {
        this.googleMapsUrl = googleMapsUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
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

    /**
     * Returns the stored Date object itself, so a caller that changes it changes the tour.
     */
    public Date getUpdatedAtDate() {
        return updatedAtDate;
    }

    public void setUpdatedAtDate(Date updatedAtDate) {
        this.updatedAtDate = updatedAtDate;
    }

    public String getZipFile() {
        return zipFile;
    }

    public void setZipFile(String zipFile) {
        this.zipFile = zipFile;
    }

    public long getZipFileSize() {
        return zipFileSize;
    }

    public void setZipFileSize(long zipFileSize) {
        this.zipFileSize = zipFileSize;
    }

    public String getTestZipFile() {
        return testZipFile;
    }

    public void setTestZipFile(String testZipFile) {
        this.testZipFile = testZipFile;
    }

    /**
     * Named hasUpdate rather than isHasUpdate, so JavaBeans introspection finds only a write
     * method for the hasUpdate property. Tools that read properties by name, such as JSP EL,
     * cannot read it, and callers must invoke the method directly.
     */
    public boolean hasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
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

    public String getMapFileUrl() {
        return mapFileUrl;
    }

    public void setMapFileUrl(String mapFileUrl) {
        this.mapFileUrl = mapFileUrl;
    }

    public int getMapFileSize() {
        return mapFileSize;
    }

    public void setMapFileSize(int mapFileSize) {
        this.mapFileSize = mapFileSize;
    }

    public List<TourFile> getFiles() {
        return files;
    }

    public void setFiles(List<TourFile> files) {
        this.files = files;
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public List<String> getPhones() {
        return phones;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public List<Url> getAdditionalUrls() {
        return additionalUrls;
    }

    public void setAdditionalUrls(List<Url> additionalUrls) {
        this.additionalUrls = additionalUrls;
    }

    public List<ImageGallery> getImageGalleries() {
        return imageGalleries;
    }

    public void setImageGalleries(List<ImageGallery> imageGalleries) {
        this.imageGalleries = imageGalleries;
    }

    public List<NationalValue.Link> getLinks() {
        return links;
    }

    public void setLinks(List<NationalValue.Link> links) {
        this.links = links;
    }

    /**
     * May return null when no items were set, so walks over it need a check.
     */
    public List<TourItem> getItems() {
        return items;
    }

    public void setItems(List<TourItem> items) {
        this.items = items;
    }

    /**
     * A file of the tour pack.
     */
    public static class TourFile {
    }
}
