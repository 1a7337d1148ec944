/*
 * Carries one event's data as plain fields behind matching getters and setters, with no logic or
 * checks of its own. Scalar fields keep Java's defaults (0, 0.0, false, null) until set, while the
 * seven list fields start as empty lists. Each getter hands back the stored object itself and each
 * setter keeps the reference it is given. So a list read from the bean and then changed changes
 * the bean, and a list passed in stays shared with the caller.
 */
package hu.jalmetra.EContentViewer.Bean;

import java.util.ArrayList;
import java.util.List;

/**
 * An event of the tourism API in one language; dates are epoch milliseconds. Its lists start empty,
 * so the import can walk them without null checks.
 */
public class NativeEvent {
    /**
     * Starts at 0, like parentId and locationId, so nothing here tells an unset id from a real 0.
     */
    private int id;
    private String name;
    /**
     * An int to which this class gives no meaning; it is stored as given.
     */
    private int type;
    private String language;
    private String locationName;
    private String locationDescription;
    private String shortDescription;
    private String longDescription;
    /**
     * Epoch milliseconds per the class comment. Left unset it stays 0, which reads as the epoch
     * itself rather than as no date. No line here checks that dateFrom is not after dateTo.
     */
    private long dateFrom;
    private long dateTo;
    /**
     * Free text kept beside the numeric dates; nothing here derives it from them or keeps the two
     * in step.
     */
    private String dateDescription;
    private String city;
    private String thumbnail;
    /**
     * One String that this class stores as given and never parses.
     */
    private String params;
    /**
     * Declared as the concrete ArrayList, as are phoneNumbers and youtubeUrls, unlike the List
     * fields below, so their setters accept only ArrayList arguments.
     */
    private ArrayList<String> emails = new ArrayList<String>();
    private ArrayList<String> phoneNumbers = new ArrayList<String>();
    private ArrayList<String> youtubeUrls = new ArrayList<String>();
    private int parentId;
    private String parentName;
    private int locationId;
    private String postcode;
    private String address;
    /**
     * With no value set, latitude and longitude are both 0.0, which is a real point, so an event
     * without coordinates cannot be told apart from one placed at 0,0.
     */
    private double latitude;
    private double longitude;
    private String homepageUrl;
    private String facebookUrl;
    private String googlePlusUrl;
    private String twitterUrl;
    private String pinterestUrl;
    private String instagramUrl;
    private String slug;
    /**
     * False until set, like own.
     */
    private boolean highlighted;
    /**
     * Same long type as dateFrom and dateTo but set on its own; unset, both validity bounds are 0.
     */
    private long validFrom;
    private long validTo;
    private String contestUrl;
    private boolean own;
    private String facebookEventUrl;
    private String ticketUrl;
    private String label;
    /**
     * Category ids as boxed Integers. Compare elements with equals, since == on two Integer
     * objects compares references, e.g. two separately boxed values of 1000.
     */
    private List<Integer> categories = new ArrayList<Integer>();
    /**
     * Starts empty, so a walk over images simply does nothing when none were given.
     */
    private List<EventImage> images = new ArrayList<EventImage>();
    /**
     * Each element is a long[] whose length and layout this class does not fix. Arrays are stored
     * by reference, so writing into one changes the event's occasion.
     */
    private List<long[]> occasions = new ArrayList<long[]>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationDescription() {
        return locationDescription;
    }

    public void setLocationDescription(String locationDescription) {
        this.locationDescription = locationDescription;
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

    public long getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(long dateFrom) {
        this.dateFrom = dateFrom;
    }

    public long getDateTo() {
        return dateTo;
    }

    public void setDateTo(long dateTo) {
        this.dateTo = dateTo;
    }

    public String getDateDescription() {
        return dateDescription;
    }

    public void setDateDescription(String dateDescription) {
        this.dateDescription = dateDescription;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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

    /**
     * Returns the live list, not a copy: adding to it adds to the event.
     */
    public ArrayList<String> getEmails() {
        return emails;
    }

    /**
     * Replaces the starting empty list with the given reference. Passing null gives up the
     * no-null-check guarantee, and every later walk of emails would then need a check.
     */
    public void setEmails(ArrayList<String> emails) {
        this.emails = emails;
    }

    public ArrayList<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(ArrayList<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public ArrayList<String> getYoutubeUrls() {
        return youtubeUrls;
    }

    public void setYoutubeUrls(ArrayList<String> youtubeUrls) {
        this.youtubeUrls = youtubeUrls;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getHomepageUrl() {
        return homepageUrl;
    }

    public void setHomepageUrl(String homepageUrl) {
        this.homepageUrl = homepageUrl;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getGooglePlusUrl() {
        return googlePlusUrl;
    }

    public void setGooglePlusUrl(String googlePlusUrl) {
        this.googlePlusUrl = googlePlusUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public String getPinterestUrl() {
        return pinterestUrl;
    }

    public void setPinterestUrl(String pinterestUrl) {
        this.pinterestUrl = pinterestUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public void setInstagramUrl(String instagramUrl) {
        this.instagramUrl = instagramUrl;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public long getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(long validFrom) {
        this.validFrom = validFrom;
    }

    public long getValidTo() {
        return validTo;
    }

    public void setValidTo(long validTo) {
        this.validTo = validTo;
    }

    public String getContestUrl() {
        return contestUrl;
    }

    public void setContestUrl(String contestUrl) {
        this.contestUrl = contestUrl;
    }

    public boolean isOwn() {
        return own;
    }

    public void setOwn(boolean own) {
        this.own = own;
    }

    public String getFacebookEventUrl() {
        return facebookEventUrl;
    }

    public void setFacebookEventUrl(String facebookEventUrl) {
        this.facebookEventUrl = facebookEventUrl;
    }

    public String getTicketUrl() {
        return ticketUrl;
    }

    public void setTicketUrl(String ticketUrl) {
        this.ticketUrl = ticketUrl;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<Integer> getCategories() {
        return categories;
    }

    public void setCategories(List<Integer> categories) {
        this.categories = categories;
    }

    /**
     * Returns the live list, so callers can add images without calling setImages.
     */
    public List<EventImage> getImages() {
        return images;
    }

    public void setImages(List<EventImage> images) {
        this.images = images;
    }

    public List<long[]> getOccasions() {
        return occasions;
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it show up here too.
     */
    public void setOccasions(List<long[]> occasions) {
        this.occasions = occasions;
    }
}
