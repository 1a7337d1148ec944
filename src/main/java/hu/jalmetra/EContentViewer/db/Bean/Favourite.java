/*
 * A plain holder linking one page to one project; both ids default to 0 when the no-argument
 * constructor is used.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A page the user marked as favourite within a project.
 */
public class Favourite {
    private int content_id;
    private int project_id;

    public Favourite() {
    }

    /**
     * The camel-case parameters land in the underscore fields: contentId becomes content_id and
     * projectId becomes project_id.
     */
    public Favourite(int contentId, int projectId) {
        this.content_id = contentId;
        this.project_id = projectId;
    }

    public int getContent_id() {
        return content_id;
    }

    public void setContent_id(int content_id) {
        this.content_id = content_id;
    }

    public int getProject_id() {
        return project_id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }
}
