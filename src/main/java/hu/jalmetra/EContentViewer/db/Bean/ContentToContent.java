/*
 * Holds one edge of the page tree, parentId to childId. The class has no comparator or sorting, so
 * ordering by weight is up to whoever reads the rows.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A parent-child link of the page tree, in one language and ordering, sorted by weight.
 */
public class ContentToContent {
    private int projectId;
    private int parentId;
    private int childId;
    /**
     * A plain int with no range check; equal weights under one parent are not told apart here.
     */
    private int weight;
    private String lang;
    /**
     * An int stored independently of the lang field; the class does not link it to any other
     * object.
     */
    private int ordering;

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getChildId() {
        return childId;
    }

    public void setChildId(int childId) {
        this.childId = childId;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getOrdering() {
        return ordering;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }
}
