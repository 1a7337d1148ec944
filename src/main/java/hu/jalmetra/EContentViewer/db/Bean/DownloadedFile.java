/*
 * Pairs a page id with a file path; the path is stored as given, with no check that the file
 * exists.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A file downloaded for a page, kept so it can be shown again without the network.
 */
public class DownloadedFile {
    private int contentId;
    private String imgPath;

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }
}
