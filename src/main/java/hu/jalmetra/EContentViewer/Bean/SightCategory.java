/*
 * Holds one sight category in one language as plain fields with getters and setters: a numeric id
 * and a name, plus fileId and gpsId, both kept as Strings.
 */
package hu.jalmetra.EContentViewer.Bean;

/**
 * A sight category in one language, with the ids of its icon file and map category.
 */
public class SightCategory {
    private int id;
    private String name;
    private String lang;
    /**
     * A String while id is an int, like gpsId; nothing here checks or resolves either.
     */
    private String fileId;
    private String gpsId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getGpsId() {
        return gpsId;
    }

    public void setGpsId(String gpsId) {
        this.gpsId = gpsId;
    }
}
