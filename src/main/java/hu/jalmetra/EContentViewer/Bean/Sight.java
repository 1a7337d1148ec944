/*
 * Carries one sight's data as plain fields with getters and setters and no logic of its own. Its
 * list and map fields have no initializers, so each is null until set and needs a check before
 * use. Its shape differs from the other beans: coordinates are floats rather than doubles, params
 * is a String-to-String map rather than one String, the language field is lang, and the gallery
 * getter is raw-typed. Getters return the stored objects themselves, so changes made through them
 * reach the sight.
 */
package hu.jalmetra.EContentViewer.Bean;

import java.util.List;
import java.util.Map;

/**
 * A sight of the tourism API in one language, with its contacts, links, parameters, categories and
 * gallery.
 */
public class Sight {
    /**
     * Starts at 0 until set, as do lid and locationId.
     */
    private int id;
    private int lid;
    private String name;
    /**
     * Named lang here but language in the offer and event beans, so code copying between them must
     * use each name as it stands.
     */
    private String lang;
    private int locationId;
    private String locationName;
    private String shortDescription;
    private String longDescription;
    private String postcode;
    private String city;
    private String address;
    private String locationDescription;
    /**
     * A float has a 24-bit significand. Near a latitude of 47, neighbouring values are 2^-18
     * apart, about 0.0000038 degrees, so finer decimals are rounded when stored; the doubles of
     * the other beans keep far more.
     */
    private float latitude;
    private float longitude;
    private String thumbnail;
    private List<String> emails;
    private List<String> phones;
    private List<Url> additionalUrls;
    private String googleMapsPlaceId;
    private String googleMapsUrl;
    /**
     * An int, not a boolean; this class gives no meaning to its values.
     */
    private int fullAccess;
    /**
     * Null until set. Once set, get on an absent key returns null for common maps such as HashMap.
     */
    private Map<String, String> params;
    private String group;
    /**
     * File addresses as plain Strings, unlike additionalUrls, which holds Url objects.
     */
    private List<String> filesUrl;
    /**
     * Text, stored as given and never parsed here.
     */
    private String updated;
    private List<Integer> categories;
    /**
     * Typed List<SightImage> in the field and the setter; only the getter drops the element type.
     */
    private List<SightImage> imageGallery;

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

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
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

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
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

    public String getGoogleMapsPlaceId() {
        return googleMapsPlaceId;
    }

    public void setGoogleMapsPlaceId(String googleMapsPlaceId) {
        this.googleMapsPlaceId = googleMapsPlaceId;
    }

    public String getGoogleMapsUrl() {
        return googleMapsUrl;
    }

    public void setGoogleMapsUrl(String googleMapsUrl) {
        this.googleMapsUrl = googleMapsUrl;
    }

    public int getFullAccess() {
        return fullAccess;
    }

    public void setFullAccess(int fullAccess) {
        this.fullAccess = fullAccess;
    }

    /**
     * Returns the live map, so a put through it changes the sight.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public List<String> getFilesUrl() {
        return filesUrl;
    }

    public void setFilesUrl(List<String> filesUrl) {
        this.filesUrl = filesUrl;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public List<Integer> getCategories() {
        return categories;
    }

    public void setCategories(List<Integer> categories) {
        this.categories = categories;
    }

    /**
     * The gallery images. Returned as a plain List because callers read it both as
     * List&lt;SightImage&gt; (the DAO) and, to test it for emptiness only, as List&lt;String&gt; (the sight
     * page); the elements are always SightImage.
     */
    @SuppressWarnings("rawtypes")
    public List getImageGallery() {
        return imageGallery;
    }

    /**
     * Accepts only a List<SightImage>, which is what keeps the raw getter's elements SightImage.
     */
    public void setImageGallery(List<SightImage> imageGallery) {
        this.imageGallery = imageGallery;
    }
}
