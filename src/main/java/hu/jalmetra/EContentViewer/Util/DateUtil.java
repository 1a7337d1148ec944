/*
 * Date helpers for display and for JSON-style timestamps. The display pattern lives in a static
 * field that only the constructor assigns, so formatDateAndTime relies on an instance already
 * existing, which getInstance creates lazily. Timestamps in "yyyy-MM-dd HH:mm:ss" form are parsed
 * by static methods that either throw ParseException or fall back to a default.
 */
package hu.jalmetra.EContentViewer.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    private static DateUtil instance = null;
    private static SimpleDateFormat sdfDateAndTime;
    private static SimpleDateFormat jsonDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public DateUtil() {
        super();
        
        sdfDateAndTime = new SimpleDateFormat("yyyy.MM.dd. HH:mm");
    }

    public static DateUtil getInstance() {
        if (instance == null) {
            instance = new DateUtil();
        }
        
        return instance;
    }

    public String formatDateAndTime(long millis) {
        return sdfDateAndTime.format(new Date(millis));
    }

    public static Date parseJsonDateTimeOrThrow(String dateString) throws ParseException {
        return jsonDateTime.parse(dateString);
    }

    public static Date parseJsonDateTime(String dateString) {
        return parseJsonDateTime(dateString, null);
    }

    public static Date parseJsonDateTime(String dateString, Date defValue) {
        try {
            return parseJsonDateTimeOrThrow(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            // A null default means the current time, so a ParseException never leads to null here;
            // for example, parseJsonDateTime("bad") returns now.
            return defValue != null ? defValue : new Date();
        }
    }

}
