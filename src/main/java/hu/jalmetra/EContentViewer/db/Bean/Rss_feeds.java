/*
 * Holds one feed row as plain fields whose accessors keep the underscore column spelling; every
 * field starts at 0 or null, as only the implicit default constructor exists.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * An RSS feed of a project in one language.
 */
public class Rss_feeds {
    private int rss_feed_id;
    private int project_id;
    private String lang;
    private String title;
    /**
     * Stored as given, with no check that it is a well-formed address.
     */
    private String url;
    /**
     * A bare int; this class gives its values no meaning and accepts any.
     */
    private int type;

    public int getRss_feed_id() {
        return rss_feed_id;
    }

    public void setRss_feed_id(int rss_feed_id) {
        this.rss_feed_id = rss_feed_id;
    }

    public int getProject_id() {
        return project_id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
