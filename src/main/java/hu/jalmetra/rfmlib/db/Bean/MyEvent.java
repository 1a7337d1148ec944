/*
 * A plain holder of one calendar event: name, address, start and end times, and an all-day value.
 * It is filled through setters and read through getters.
 */
package hu.jalmetra.rfmlib.db.Bean;

/**
 * An event to be written to the device calendar; from and to are epoch milliseconds.
 */
public class MyEvent {
    private String name;
    private String address;
    /**
     * The setters store values without checks, so a to earlier than from, or a null name, passes
     * through unchanged.
     */
    private long from;
    private long to;
    private int allDay;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getFrom() {
        return from;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public long getTo() {
        return to;
    }

    public void setTo(long to) {
        this.to = to;
    }

    public int getAllDay() {
        return allDay;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }
}
