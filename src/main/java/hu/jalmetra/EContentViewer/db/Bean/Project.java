/*
 * Holds one project row as plain int and text fields, each with an accessor pair whose name keeps
 * the underscore column spelling, so renaming a field means renaming its accessors too. Page
 * fields hold content ids and the collect and share fields hold flags, all as int, so a flag is
 * read by comparing with 1 or 0 rather than as a boolean. An unset page or flag is 0.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A content project in one language, with the ids of its special pages and its feature flags
 * (0 or 1).
 */
public class Project {
    private int id;
    private String lang;
    private String default_lang;
    /**
     * Each page field below stores a page's content id as a plain int, with 0 standing for a field
     * that was never set.
     */
    private int start_page;
    private int help_page;
    private int event_page;
    private int event_list_page;
    private int event_list_item_page;
    private int calendar_page;
    private int favorite_page;
    private int search_page;
    /**
     * The flags from here on are ints kept to 0 or 1 by convention only; no setter rejects other
     * values.
     */
    private int collect_events;
    private int collect_rss;
    private int collect_audio;
    /**
     * Unlike the other flags this one is spelled in camel case, and so are its accessors,
     * getCanShare and setCanShare.
     */
    private int canShare;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getDefault_lang() {
        return default_lang;
    }

    public void setDefault_lang(String default_lang) {
        this.default_lang = default_lang;
    }

    public int getStart_page() {
        return start_page;
    }

    public void setStart_page(int start_page) {
        this.start_page = start_page;
    }

    public int getHelp_page() {
        return help_page;
    }

    public void setHelp_page(int help_page) {
        this.help_page = help_page;
    }

    public int getEvent_page() {
        return event_page;
    }

    public void setEvent_page(int event_page) {
        this.event_page = event_page;
    }

    public int getEvent_list_page() {
        return event_list_page;
    }

    public void setEvent_list_page(int event_list_page) {
        this.event_list_page = event_list_page;
    }

    public int getEvent_list_item_page() {
        return event_list_item_page;
    }

    public void setEvent_list_item_page(int event_list_item_page) {
        this.event_list_item_page = event_list_item_page;
    }

    public int getCalendar_page() {
        return calendar_page;
    }

    public void setCalendar_page(int calendar_page) {
        this.calendar_page = calendar_page;
    }

    public int getFavorite_page() {
        return favorite_page;
    }

    public void setFavorite_page(int favorite_page) {
        this.favorite_page = favorite_page;
    }

    public int getSearch_page() {
        return search_page;
    }

    public void setSearch_page(int search_page) {
        this.search_page = search_page;
    }

    public int getCollect_events() {
        return collect_events;
    }

    public void setCollect_events(int collect_events) {
        this.collect_events = collect_events;
    }

    public int getCollect_rss() {
        return collect_rss;
    }

    public void setCollect_rss(int collect_rss) {
        this.collect_rss = collect_rss;
    }

    public int getCollect_audio() {
        return collect_audio;
    }

    public void setCollect_audio(int collect_audio) {
        this.collect_audio = collect_audio;
    }

    public int getCanShare() {
        return canShare;
    }

    public void setCanShare(int canShare) {
        this.canShare = canShare;
    }
}
