/*
 * Adds an app event to one of the device's calendars, chosen by the user. insertIntoCalendar lists
 * calendars through managed queries on the Activity context and shows a single-choice dialog. On
 * OK it calls MakeNewCalendarEntry, which converts the instance's times to milliseconds, shifts
 * all-day events and inserts a row into the provider's events table. The context must be an
 * Activity, because every query casts it, and selectedCalendarId carries the user's choice from
 * one dialog to the next on the same helper.
 */
package hu.jalmetra.EContentViewer.Util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;

import org.jsoup.Jsoup;

public class MyCalendarHelper {

    Context context;
    /**
     * Id of the calendar picked last. It starts at 0 and persists between dialogs, so the next
     * dialog preselects it.
     */
    int selectedCalendarId;

    public MyCalendarHelper(Context context) {
        this.context = context;
    }

    public void insertIntoCalendar(final EventInstance eventInstance, final Event event) {
        final ArrayList<MyCalendar> calendars = ListAllCalendarDetails();

        if (calendars.isEmpty()) {
            Toast.makeText(context, "no calendars", Toast.LENGTH_SHORT).show();
        } else {
            // Index to preselect: the last calendar whose id equals the stored choice, or index 0
            // when none matches, as on first use when no calendar has id 0.
            int currentCalendar = 0;
            for (int i = 0; i < calendars.size(); i++) {
                if (selectedCalendarId == calendars.get(i).getId()) {
                    currentCalendar = i;
                }
            }
            // keep the selection in sync with the radio button checked below
            selectedCalendarId = calendars.get(currentCalendar).getId();

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_singlechoice);

            TextView title_lbl = (TextView) dialog.findViewById(R.id.title_lbl);
            title_lbl.setText(R.string.msg_selectacalendar);

            RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_group);
            Button btnOk = (Button) dialog.findViewById(R.id.ok_btn);
            btnOk.setText(R.string.btn_ok);

            // Buttons are added in list order, so a child index in radioGroup equals the list
            // index that setChecked uses below.
            for (int i = 0; i < calendars.size(); i++) {
                final RadioButton rdbtnCalendars = new RadioButton(context);
                final int finalI = i;
                rdbtnCalendars.setText(calendars.get(i).getName());
                rdbtnCalendars.setTextColor(Color.BLACK);
                rdbtnCalendars.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A click only records the id; nothing is inserted until OK is pressed.
                        selectedCalendarId = calendars.get(finalI).getId();
                    }
                });

                radioGroup.addView(rdbtnCalendars);
            }

            ((RadioButton) radioGroup.getChildAt(currentCalendar)).setChecked(true);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the calendar selected last, which is the preselected one if no button
                    // was clicked.
                    MakeNewCalendarEntry(selectedCalendarId, eventInstance, event);

                    dialog.dismiss();
                }
            });

            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            dialog.show();
        }
    }

    /**
     * Builds the dialog's choices from every row of the calendars table. The _id column is read as
     * a string and parsed to an int, and rows with a null name are dropped. A null or empty cursor
     * gives an empty list, which insertIntoCalendar reports with a toast. The Activity manages the
     * cursor, so it is not closed here.
     */
    private ArrayList<MyCalendar> ListAllCalendarDetails() {
        ArrayList<MyCalendar> list = new ArrayList<MyCalendar>();
        Cursor cursor = getCalendarManagedCursor(null, null, "calendars");

        if (cursor != null && cursor.moveToFirst()) {
            do {
                int id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id")));
                String name = cursor.getString(cursor.getColumnIndex("name"));

                if (name != null) {
                    list.add(new MyCalendar(id, name));
                }
            } while (cursor.moveToNext());
        } else {
            Log.d("DEBUG_TAG", "No Calendars");
        }

        return list;
    }

    // Tries the legacy calendar provider first, then the com.android.calendar one
    private Cursor getCalendarManagedCursor(String[] projection, String selection, String path) {
        Uri calendars = Uri.parse("content://calendar/" + path);
        Cursor managedCursor = null;

        try {
            managedCursor = ((Activity) context).managedQuery(calendars, projection, selection, null, null);
        } catch (IllegalArgumentException e) {
            Log.d("DEBUG_TAG", "Failed to get provider at [" + calendars.toString() + "]");
        }

        // If the first authority gives a null cursor or throws IllegalArgumentException, the
        // second is tried; if both fail, the method returns null.
        if (managedCursor == null) {
            calendars = Uri.parse("content://com.android.calendar/" + path);
            try {
                managedCursor = ((Activity) context).managedQuery(calendars, projection, selection, null, null);
            } catch (IllegalArgumentException e) {
                Log.d("DEBUG_TAG", "Failed to get provider at [" + calendars.toString() + "]");
            }
        }

        return managedCursor;
    }

    /**
     * Builds one event row, inserts it and returns the Uri that the content resolver gives back.
     * The HTML description is reduced to plain text first.
     */
    private Uri MakeNewCalendarEntry(int calendarId, EventInstance eventInstance, Event event) {
        long startDate;
        long endDate;
        ContentValues EventValues = new ContentValues();

        EventValues.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        EventValues.put(CalendarContract.Events.TITLE, event.getTitle());
        EventValues.put(CalendarContract.Events.DESCRIPTION, html2text(event.getDescription()));
        EventValues.put(CalendarContract.Events.EVENT_LOCATION, event.getLocation());

        // framework version "2" delivers milliseconds, older ones seconds
        if (ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
            startDate = eventInstance.getStart();
            endDate = eventInstance.getEnd();
        } else {
            // Converts seconds to milliseconds, so 1,000,000 s becomes 1,000,000,000 ms; the L
            // suffix keeps the multiplication in long arithmetic.
            startDate = eventInstance.getStart() * 1000L;
            endDate = eventInstance.getEnd() * 1000L;
        }

        // All-day events are moved one day later, as the calendar cuts all-day times to midnight UTC
        // (a local midnight ahead of UTC falls on the day before); they last at least one day and
        // up to the instance's end, moved alike.
        if (eventInstance.getAllDay() == 1) {
            // 86,400,000 ms is one day. With start S and end S, DTSTART is S+1d and DTEND is S+2d,
            // one day long. With end S+2d, DTEND is S+3d, two days long, because the end is
            // shifted only by the final addition.
            startDate += 86400000L;
            EventValues.put(CalendarContract.Events.DTSTART, startDate);
            EventValues.put(CalendarContract.Events.DTEND, Math.max(startDate, endDate) + 86400000L);
        } else {
            EventValues.put(CalendarContract.Events.DTSTART, startDate);
            EventValues.put(CalendarContract.Events.DTEND, endDate);
        }

        EventValues.put(CalendarContract.Events.ALL_DAY, eventInstance.getAllDay());
        // Status 1 is the provider's confirmed status; the event is stored without reminders and
        // with a fixed time zone.
        EventValues.put(CalendarContract.Events.STATUS, 1);
        EventValues.put(CalendarContract.Events.HAS_ALARM, 0);
        EventValues.put(CalendarContract.Events.EVENT_TIMEZONE, "Europe/Budapest");

        Uri baseuri = Uri.parse(getCalendarUriBase() + "events");
        Uri ConfUri = context.getContentResolver().insert(baseuri, EventValues);
        Toast.makeText(context, ApplicationContext.getAppContext().getString(R.string.msg_event_added), Toast.LENGTH_SHORT).show();
        return ConfUri;
    }

    /**
     * Probes the same two authorities as getCalendarManagedCursor but catches any exception. It
     * returns the first base whose calendars query gives a non-null cursor, or null when neither
     * does.
     */
    private String getCalendarUriBase() {
        String calendarUriBase = null;
        Uri calendars = Uri.parse("content://calendar/calendars");
        Cursor managedCursor = null;

        try {
            managedCursor = ((Activity) context).managedQuery(calendars, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (managedCursor != null) {
            calendarUriBase = "content://calendar/";
        } else {
            calendars = Uri.parse("content://com.android.calendar/calendars");
            try {
                managedCursor = ((Activity) context).managedQuery(calendars, null, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (managedCursor != null) {
                calendarUriBase = "content://com.android.calendar/";
            }
        }

        return calendarUriBase;
    }

    /**
     * Pairs a calendar's id with its display name for the selection dialog.
     */
    public class MyCalendar {

        int id;
        String name;

        public MyCalendar(int id, String name) {
            this.id = id;
            this.name = name;
        }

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
    }

    /**
     * Parses the HTML with Jsoup and returns only its combined text, with tags removed and
     * whitespace normalized; for example, "<p>Hi <b>there</b></p>" gives "Hi there".
     */
    public static String html2text(String html) {
        return Jsoup.parse(html).text();
    }
}
