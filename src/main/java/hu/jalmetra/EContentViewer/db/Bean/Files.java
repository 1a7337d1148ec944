package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A file of a content package (audio, image, icon, gpx, offline map); path is a file:// url.
 */
public class Files {
    private int fileId;
    private String lang;
    private int projectId;
    /**
     * An int id, defaulting to 0 when unset; the class does not check that the id names a page.
     */
    private int contentId;
    private String path;

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
