/*
 * Gathers every detail field of one event into a single mutable holder: descriptive texts, place
 * data, contact lists, social and ticket links, the validity window, two flags and the image list.
 * It has only the implicit no-arg constructor, so a new instance has null strings and lists, zero
 * ids and times, and false flags until the setters fill them. List fields are stored and returned
 * by reference, so the object shares them with whoever passed them in.
 */
package hu.jalmetra.EContentViewer.Bean;

import java.util.ArrayList;

/**
 * The detail parameters of an event (eventParams table): texts, contacts, links, validity
 * (epoch milliseconds) and flags. The images are only held in memory.
 */
public class EventParams {
    /**
     * Defaults to 0 when never set; there is no separate marker for a missing id.
     */
    private int eventId;
    /**
     * Kept as a raw int; no values are defined or checked in this class.
     */
    private int type;
    private String address;
    private String locationName;
    private String locationDescription;
    private String shortDescription;
    private String longDescription;
    private String dateDescription;
    private String city;
    private String thumbnail;
    /**
     * Stored as one opaque string; nothing here parses or validates it.
     */
    private String params;
    /**
     * The three string lists stay null, not empty, until set, so readers must handle null before
     * iterating.
     */
    private ArrayList<String> emails;
    private ArrayList<String> phones;
    private ArrayList<String> youtubeUrls;
    /**
     * parentId and parentName are set independently; nothing keeps them consistent with each
     * other.
     */
    private int parentId;
    private String parentName;
    /**
     * Numeric location id held apart from the text fields locationName and address, which are not
     * derived from it.
     */
    private int locationId;
    private String postcode;
    private String homepageUrl;
    private String facebookUrl;
    private String googlePlusUrl;
    private String twitterUrl;
    private String pinterestUrl;
    private String instagramUrl;
    private String slug;
    /**
     * Both flags default to false until their setters run.
     */
    private boolean highlighted;
    /**
     * validFrom and validTo are independent longs, both 0 on a fresh object; no check enforces
     * validFrom <= validTo.
     */
    private long validFrom;
    private long validTo;
    private String contestUrl;
    private boolean own;
    private String facebookEventUrl;
    private String ticketUrl;
    private String label;
    /**
     * Only the getter and setter below touch this list; no other member reads or fills it.
     */
    private ArrayList<EventImage> images;

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public ArrayList<String> getEmails() {
        return emails;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through
     * getEmails.
     */
    public void setEmails(ArrayList<String> emails) {
        this.emails = emails;
    }

    public ArrayList<String> getPhones() {
        return phones;
    }

    public void setPhones(ArrayList<String> phones) {
        this.phones = phones;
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

    /**
     * Returns the held list, so callers that add or remove images change this object's state.
     */
    public ArrayList<EventImage> getImages() {
        return images;
    }

    public void setImages(ArrayList<EventImage> images) {
        this.images = images;
    }
}
