/*
 * Holds one feed item as plain fields; imgPath is the only field the full constructor does not
 * take, so it stays null until setImgPath is called.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * One downloaded item of an RSS feed; pubDate is the publication time in milliseconds.
 */
public class RssFeedItems {
    private String title;
    private String link;
    private String description;
    /**
     * A long, since millisecond times exceed the int range; one year alone is 31,536,000,000 ms.
     */
    private long pubDate;
    private String imgPath;
    /**
     * Ties the item to its feed by the feed's id value; nothing here checks that such a feed
     * exists.
     */
    private int rssFeedId;

    public RssFeedItems() {
    }

    public RssFeedItems(String title, String link, String description, long pubDate, int rssFeedId) {
        this.title = title;
        this.link = link;
        this.description = description;
        this.pubDate = pubDate;
        this.rssFeedId = rssFeedId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getPubDate() {
        return pubDate;
    }

    public void setPubDate(long pubDate) {
        this.pubDate = pubDate;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public int getRssFeedId() {
        return rssFeedId;
    }

    public void setRssFeedId(int rssFeedId) {
        this.rssFeedId = rssFeedId;
    }
}
