/*
 * The class has only getters and no constructor taking values, so the shown code never sets its
 * fields; a plain instance reads 0, null, 0 and 0.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * An audio package offered for download on the project screens: the audio files of one project in
 * one language (Conn.checkAudioFiles).
 */
public class AudioPackage {
    private int projectId;
    private String lang;
    private int count;
    private long size;

    public int getProjectId() {
        return projectId;
    }

    public String getLang() {
        return lang;
    }

    public int getCount() {
        return count;
    }

    public long getSize() {
        return size;
    }
}
