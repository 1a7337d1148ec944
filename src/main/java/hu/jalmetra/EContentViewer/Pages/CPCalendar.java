/*
 * Builds the HTML of one calendar month and places it in the page body between the content's start
 * and end markup. renderMonth moves the chosen day to midnight on the first of its month and asks
 * countEvents for per-day totals. It then writes a navigation row, a weekday header, and week rows
 * of exactly seven cells. Counts come from all events of the owning project in the page language,
 * clipped to that month. Dates inside the links are always formatted with Locale.US, while month
 * and weekday names follow the current locale.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Calendar page (content type 9): the month that holds the given day, as a grid of days between
 * the page's start and end markup. Days with events call navigateCalendarDay(pageId, 'yyyy-MM-dd')
 * (the events of that day), the arrows navigateCalendar(pageId, 'yyyy-MM-dd') (previous / next
 * month).
 */
public class CPCalendar extends ContentPage {

	private static final String TAG = "CPCalendar";

	private long mEventDay;

	public CPCalendar(int id, String lang) {
		this(id, lang, System.currentTimeMillis());
	}

	/**
	 * An eventDay of 0 (no day chosen yet) shows the current month.
	 */
	public CPCalendar(int calendarPageId, String lang, long eventDay) {
		super(calendarPageId, lang);
		// Negative values are treated like 0, so the current month is shown.
		mEventDay = eventDay > 0 ? eventDay : System.currentTimeMillis();
	}

	private Locale getLocale() {
		Locale locale = ApplicationContext.getCurrentLocale();
		// Falls back to the device default locale when the application has none set.
		return locale != null ? locale : Locale.getDefault();
	}

	/**
	 * Number of events on each day of the month that starts at monthStart (index 1..days).
	 */
	private int[] countEvents(Calendar monthStart, int days) {
		// Index 0 is never filled, so day numbers index the array directly.
		int[] counts = new int[days + 1];
		// All events of the project are loaded on every render. A null result leaves every count
		// at 0.
		ArrayList<EventInstance> events = EventInstanceDAO.getInstance(getContext()).getAllEvents(getOwnerProjectID(), lang);
		if (events == null)
			return counts;

		Calendar monthEnd = (Calendar) monthStart.clone();
		monthEnd.add(Calendar.MONTH, 1);
		long from = monthStart.getTimeInMillis();
		long to = monthEnd.getTimeInMillis();
		Calendar day = (Calendar) monthStart.clone();
		// framework version 2 stores milliseconds, the older ones seconds
		long scale = "2".equalsIgnoreCase(ApplicationContext.getFWVersion()) ? 1L : 1000L;

		for (EventInstance ei : events) {
			long start = ei.getStart() * scale;
			// An end at or before the start, such as an unset end of 0, collapses the event to its
			// start instant, so it still counts on one day.
			long end = ei.getEnd() * scale > start ? ei.getEnd() * scale : start;
			// Events that end before the month or start at or after the next one are skipped. An
			// event ending exactly at the first midnight still counts on day 1.
			if (end < from || start >= to)
				continue;
			// The start is clipped to the month start, so an event that began last month counts
			// from day 1.
			day.setTimeInMillis(Math.max(start, from));
			int first = day.get(Calendar.DAY_OF_MONTH);
			int last = days;
			// Events running past the month fill up to its last day. In a 30-day month, an event
			// from the 28th into the next month counts on days 28, 29 and 30.
			if (end < to) {
				day.setTimeInMillis(end);
				last = day.get(Calendar.DAY_OF_MONTH);
			}
			for (int d = first; d <= last; d++)
				counts[d]++;
		}
		return counts;
	}

	protected String renderMonth() {
		Locale locale = getLocale();
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		Calendar month = Calendar.getInstance(locale);
		month.setTimeInMillis(mEventDay);
		// Time fields are zeroed so the month start is local midnight, which countEvents uses as
		// its exact lower bound.
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.set(Calendar.HOUR_OF_DAY, 0);
		month.set(Calendar.MINUTE, 0);
		month.set(Calendar.SECOND, 0);
		month.set(Calendar.MILLISECOND, 0);
		// Yields 28 to 31 for this month, for example 29 for a leap-year February.
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		int[] counts = countEvents(month, days);

		Calendar prev = (Calendar) month.clone();
		prev.add(Calendar.MONTH, -1);
		Calendar next = (Calendar) month.clone();
		next.add(Calendar.MONTH, 1);
		Calendar today = Calendar.getInstance(locale);

		StringBuilder sb = new StringBuilder();
		sb.append("<div class=\"calendar\"><table class=\"calendar-month\">");
		sb.append("<tr class=\"calendar-nav\">");
		// prev and next keep day 1, so both arrows pass the first of the adjacent month in
		// yyyy-MM-dd form.
		sb.append(String.format("<th class=\"prev\" onclick=\"navigateCalendar(%d, '%s');\">&lt;</th>", id, dayFormat.format(prev.getTime())));
		sb.append("<th class=\"month\" colspan=\"5\">")
				.append(new SimpleDateFormat("LLLL yyyy", locale).format(month.getTime())).append("</th>");
		sb.append(String.format("<th class=\"next\" onclick=\"navigateCalendar(%d, '%s');\">&gt;</th>", id, dayFormat.format(next.getTime())));
		sb.append("</tr>");

		// week day names from the locale's first day of the week
		String[] names = new DateFormatSymbols(locale).getShortWeekdays();
		// The first weekday comes from the locale the Calendar was created with.
		int firstDay = month.getFirstDayOfWeek();
		sb.append("<tr class=\"weekdays\">");
		for (int i = 0; i < 7; i++)
			sb.append("<th>").append(names[(firstDay - 1 + i) % 7 + 1]).append("</th>");
		sb.append("</tr>");

		// Blank cells before day 1. A month starting on a Wednesday (4) with Monday (2) first gets
		// (4-2+7)%7 = 2 blanks.
		int lead = (month.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
		sb.append("<tr>");
		for (int i = 0; i < lead; i++)
			sb.append("<td class=\"empty\"></td>");
		Calendar day = (Calendar) month.clone();
		int cell = lead;
		for (int d = 1; d <= days; d++) {
			day.set(Calendar.DAY_OF_MONTH, d);
			// Comparing year and day of year marks the current day only when it falls in the shown
			// month.
			boolean isToday = day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
			String cls = "day" + (counts[d] > 0 ? " event" : "") + (isToday ? " today" : "");
			if (counts[d] > 0) {
				// Only days with events become clickable and show their count.
				sb.append(String.format("<td class=\"%s\" onclick=\"navigateCalendarDay(%d, '%s');\"><span class=\"day-number\">%d</span><span class=\"event-count\">%d</span></td>",
						cls, id, dayFormat.format(day.getTime()), d, counts[d]));
			} else {
				sb.append(String.format("<td class=\"%s\"><span class=\"day-number\">%d</span></td>", cls, d));
			}
			cell++;
			// A new row starts after every seventh cell, but not after the last day, so no empty
			// row is opened.
			if (cell % 7 == 0 && d < days)
				sb.append("</tr><tr>");
		}
		// Pads the final week to seven cells. A month that ends exactly on a row boundary adds
		// none.
		while (cell % 7 != 0) {
			sb.append("<td class=\"empty\"></td>");
			cell++;
		}
		sb.append("</tr></table></div>");
		Log.d(TAG, "month " + dayFormat.format(month.getTime()) + " rendered");
		return sb.toString();
	}

	@Override
	protected void renderBody() {
		Content c = getContent();
		String html = "";
		if (c != null && c.getContent_start() != null)
			html += c.getContent_start();
		html += renderMonth();
		if (c != null && c.getContent_end() != null)
			html += c.getContent_end();
		setContentPart(Enums.PagePartName.ptnBody, html);
	}
}
