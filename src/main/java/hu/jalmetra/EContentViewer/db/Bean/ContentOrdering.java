/*
 * A plain holder of one ordering row: id, project, language and name.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A named ordering of a page's children.
 */
public class ContentOrdering {
    private int id;
    private int projectId;
    private String lang;
    private String name;

    /**
     * Leaves the ints at 0 and the strings at null until the setters run.
     */
    public ContentOrdering() {
    }

    /**
     * Fills all four fields at once, in the same order as the getters.
     */
    public ContentOrdering(int id, int projectId, String lang, String name) {
        this.id = id;
        this.projectId = projectId;
        this.lang = lang;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
