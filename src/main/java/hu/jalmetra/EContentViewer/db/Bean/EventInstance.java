/*
 * A plain holder of one occurrence plus a growable list of extra occasions. occasions is null
 * until setOccasions or addOccasion runs, so getOccasions can return null on a fresh instance.
 * setOccasions stores the caller's list itself, so later addOccasion calls append into that same
 * list.
 */
package hu.jalmetra.EContentViewer.db.Bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One occurrence of an event: its time span, whether the user picked it ("my events") and the
 * further occasions of the same event, each a {start, end} pair.
 */
public class EventInstance {
    private int eventInstanceId;
    private String eventId;
    private String eventLang;
    private long start;
    private long end;
    private int allDay;
    private int selected;
    private String calendarId;
    /**
     * Each element is a two-long array, start at index 0 and end at index 1.
     */
    private List<long[]> occasions;

    public int getEventInstanceId() {
        return eventInstanceId;
    }

    public void setEventInstanceId(int eventInstanceId) {
        this.eventInstanceId = eventInstanceId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventLang() {
        return eventLang;
    }

    public void setEventLang(String eventLang) {
        this.eventLang = eventLang;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public int getAllDay() {
        return allDay;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public String getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    public List<long[]> getOccasions() {
        return occasions;
    }

    public void setOccasions(List<long[]> occasions) {
        this.occasions = occasions;
    }

    /**
     * Adds one {start, end} occasion; the list is made on the first call.
     */
    public void addOccasion(long start, long end) {
        // A null list, from a fresh instance or from setOccasions(null), is replaced by an empty
        // one first.
        if (occasions == null) {
            occasions = new ArrayList<long[]>();
        }
        // For example, a fresh instance given addOccasion(1000, 2000) then holds one element,
        // {1000, 2000}.
        occasions.add(new long[] {start, end});
    }
}
