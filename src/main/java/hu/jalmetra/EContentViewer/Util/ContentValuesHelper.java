/*
 * Typed reads from a ContentValues that fall back to a caller-given default. Each method calls the
 * matching ContentValues getter and returns the default whenever that getter yields null, which
 * covers a missing key, a stored null, or a value that cannot be converted to the requested type.
 */
package hu.jalmetra.EContentViewer.Util;

import android.content.ContentValues;

public class ContentValuesHelper {
    /**
     * The default may itself be null, so callers can still get null back; for example,
     * getAsString(cv, "x", null) on an empty cv returns null.
     */
    public static String getAsString(ContentValues cv, String name, String defaultValue) {
        String res = cv.getAsString(name);
        if (res == null) res = defaultValue;
        return res;
    }

    public static Long getAsLong(ContentValues cv, String name, Long defaultValue) {
        Long res = cv.getAsLong(name);
        if (res == null) res = defaultValue;
        return res;
    }

    public static Double getAsDouble(ContentValues cv, String name, Double defaultValue) {
        Double res = cv.getAsDouble(name);
        if (res == null) res = defaultValue;
        return res;
    }

    public static Integer getAsInteger(ContentValues cv, String name, Integer defaultValue) {
        Integer res = cv.getAsInteger(name);
        if (res == null) res = defaultValue;
        return res;
    }

    public static Boolean getAsBoolean(ContentValues cv, String name, Boolean defaultValue) {
        Boolean res = cv.getAsBoolean(name);
        if (res == null) res = defaultValue;
        return res;
    }

    public static Byte getAsByte(ContentValues cv, String name, Byte defaultValue) {
        Byte res = cv.getAsByte(name);
        if (res == null) res = defaultValue;
        return res;
    }

}
