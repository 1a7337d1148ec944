/*
 * A plain holder with no logic: every int field starts at 0 and every String at null, and no
 * accessor checks, converts or combines a value. Most accessors share their field's name, but two
 * setters do not, so a maintainer matching accessors to columns by name must go by the setter
 * bodies.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * One page of a project in one language: its HTML halves, its type and the links to other pages,
 * files and features. Column names keep their underscores in several accessors.
 */
public class Content {
    private int id;
    private int type;
    /**
     * The page's HTML is kept as two separate strings; nothing in this class joins them or checks
     * that both are set.
     */
    private String content_start;
    private String content_end;
    private int projectId;
    private int help_id;
    /**
     * Written by setNext_page_id, not by a setter named after the field.
     */
    private int nextPage;
    private String orientation;
    private String lang;
    private int template_id;
    private int audioId;
    private int favoriteItemId;
    private String event_page;
    private int schematic_map_link_id;
    private String search;
    private int translated;
    private String meta;
    private String shareName;
    private String shareLink;
    /**
     * An int, unlike shareLink, which is a String; the two are stored independently.
     */
    private int rssLink;
    private int ordering;
    private int city;
    private int quizId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent_start() {
        return content_start;
    }

    public void setContent_start(String content_start) {
        this.content_start = content_start;
    }

    public String getContent_end() {
        return content_end;
    }

    public void setContent_end(String content_end) {
        this.content_end = content_end;
    }

    public int getProjectId() {
        return projectId;
    }

    /**
     * Sets the field that getProjectId returns; there is no setter named setProjectId.
     */
    public void setProject(int projectId) {
        this.projectId = projectId;
    }

    public int getHelp_id() {
        return help_id;
    }

    public void setHelp_id(int help_id) {
        this.help_id = help_id;
    }

    public int getNextPage() {
        return nextPage;
    }

    /**
     * Sets the field that getNextPage returns.
     */
    public void setNext_page_id(int nextPage) {
        this.nextPage = nextPage;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(int template_id) {
        this.template_id = template_id;
    }

    public int getAudioId() {
        return audioId;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public int getFavoriteItemId() {
        return favoriteItemId;
    }

    public void setFavoriteItemId(int favoriteItemId) {
        this.favoriteItemId = favoriteItemId;
    }

    public String getEvent_page() {
        return event_page;
    }

    public void setEvent_page(String event_page) {
        this.event_page = event_page;
    }

    public int getSchematic_map_link_id() {
        return schematic_map_link_id;
    }

    public void setSchematic_map_link_id(int schematic_map_link_id) {
        this.schematic_map_link_id = schematic_map_link_id;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public int getTranslated() {
        return translated;
    }

    public void setTranslated(int translated) {
        this.translated = translated;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public int getRssLink() {
        return rssLink;
    }

    public void setRssLink(int rssLink) {
        this.rssLink = rssLink;
    }

    public int getOrdering() {
        return ordering;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public int getQuizId() {
        return quizId;
    }

    public void setQuizId(int quizId) {
        this.quizId = quizId;
    }
}
