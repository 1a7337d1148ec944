/*
 * Carries one offer's data as plain fields with getters and setters and no logic. Unlike the event
 * bean, none of its lists has an initializer, so each stays null until set and must be checked
 * before it is walked. Its dates and update time are kept as Strings exactly as given, with no
 * parsing or format check. Getters return the stored objects and setters keep the passed
 * references, so lists are shared rather than copied.
 */
package hu.jalmetra.EContentViewer.Bean;

import java.util.List;

/**
 * An offer (programme) of the tourism API in one language, with its dates, contacts, links and
 * categories.
 */
public class Offer {
    /**
     * Starts at 0 until set, as do lid, sightId and programId.
     */
    private int id;
    private int lid;
    private String name;
    /**
     * Text rather than the epoch milliseconds of the event bean. Comparing two such Strings orders
     * them by characters, which matches time order only if their format sorts that way.
     */
    private String dateFrom;
    private String dateTo;
    private String language;
    private int sightId;
    private int programId;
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
     * One String stored as given; this class never parses it.
     */
    private String params;
    private String group;
    /**
     * Text, like the dates; nothing here turns it into a date.
     */
    private String updatedAt;
    /**
     * No initializer: null until setEmails runs, and the same holds for every list below.
     */
    private List<String> emails;
    private List<String> phones;
    /**
     * Holds Url objects, not plain Strings as emails and phones do.
     */
    private List<Url> additionalUrls;
    private List<ImageGallery> galleries;
    private List<String> files;
    /**
     * Uses the Link type nested in NationalValue rather than one of its own, as the tour bean does
     * too.
     */
    private List<NationalValue.Link> links;
    /**
     * Category ids as boxed Integers; use equals, not ==, to compare elements.
     */
    private List<Integer> categories;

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

    public String getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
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

    public int getProgramId() {
        return programId;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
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

    /**
     * May return null, since the field has no starting list.
     */
    public List<String> getEmails() {
        return emails;
    }

    /**
     * Keeps the given reference, so the caller and the offer share one list.
     */
    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public List<String> getPhones() {
        return phones;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    /**
     * Null until set, like the other lists.
     */
    public List<Url> getAdditionalUrls() {
        return additionalUrls;
    }

    public void setAdditionalUrls(List<Url> additionalUrls) {
        this.additionalUrls = additionalUrls;
    }

    public List<ImageGallery> getGalleries() {
        return galleries;
    }

    public void setGalleries(List<ImageGallery> galleries) {
        this.galleries = galleries;
    }

    public List<String> getFiles() {
        return files;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }

    public List<NationalValue.Link> getLinks() {
        return links;
    }

    public void setLinks(List<NationalValue.Link> links) {
        this.links = links;
    }

    /**
     * May return null when no categories were set, so callers walking it need a check.
     */
    public List<Integer> getCategories() {
        return categories;
    }

    public void setCategories(List<Integer> categories) {
        this.categories = categories;
    }
}
