/*
 * Maps one link spot's id to the content id of the page it opens, as two plain ints that are 0
 * until set.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A link spot of a schematic map that leads to a page.
 */
public class SchematicMapLinks {
    private int id;
    private int contentId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }
}
