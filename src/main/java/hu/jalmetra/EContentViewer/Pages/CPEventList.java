/*
 * Renders a list of event instances, with the list type selecting which instances are loaded: all,
 * the user's own, a single day's, one content's, highlighted ones, or project plus highlighted.
 * Each instance is rendered through an item template that comes either from the project's event
 * list item page or from content found by the event's next-page link. renderBody loads the data
 * fresh on every call, then concatenates the items between the page's start and end HTML. The
 * device-ready script adds click handlers that toggle "my event" state and open an item, and it
 * uses the same template choice as the item rendering.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.Files;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

public class CPEventList extends CPList {
	/**
	 * Used by list type 3 to pick one content's events, and passed back to the toggle script.
	 */
	protected int mContentId = 0;
	/**
	 * Non-null only when the project names an event list item page; this switches both the item
	 * template and the click target.
	 */
	protected ContentPage mEventListItemPage = null;
	protected long mActiveDay = 0;
	/**
	 * Values 0, 1, 2, 3, 6 and 7 are handled in initDataSource; any other value yields an empty
	 * list.
	 */
	protected int mListType = -1;

	private ArrayList<EventInstance> mEventsToDisplay;

	public CPEventList(int content_id, String lang) {
		super(content_id, lang);

		// The page's project must be loadable here, since its item page id is read without a null
		// check.
		Project project = ProjectDAO.getInstance(getContext()).selectByPriKey(
				getContent().getProjectId(), lang);
		// all events
		mListType = 0;

		if (project.getEvent_list_item_page() != 0) {
			mEventListItemPage = new CPEventListItem(
					project.getEvent_list_item_page(), lang);
		}
	}

	public CPEventList(int content_id, String lang, int listType) {
		this(content_id, lang);
		mListType = listType;
	}

	public CPEventList(int content_id, String lang, int listType,
			int highlightedEventsContentID) {
		this(content_id, lang, listType);
		mContentId = highlightedEventsContentID;
	}

	public CPEventList(int content_id, String lang, int listType, long activeDay) {
		this(content_id, lang, listType);
		mActiveDay = activeDay;
	}

	/**
	 * Returns "" for a null instance, so an empty list adds nothing between the start and end
	 * HTML.
	 */
	protected String buildListItem(EventInstance eventInstance) {
		if (eventInstance == null)
			return "";

		String src = "";
		String filename = "";
		Event event = EventDAO.getInstance(ApplicationContext.getAppContext())
				.selectByPriKey(Integer.parseInt(eventInstance.getEventId()),
						eventInstance.getEventLang());

		String html = "";
		if (mEventListItemPage != null && mEventListItemPage.getId() != 0) {
			html = mEventListItemPage.getContent().getContent_start();
		} else {
			Content listItemContent = ContentDAO.getInstance(
					ApplicationContext.getAppContext())
					.selectContentByNextPageId(event.getContentId(),
							event.getLang());

			html = (listItemContent != null ? listItemContent
					.getContent_start() : "");
		}

		// Every "<li>" in the template gets the attributes, and event_id holds the instance id,
		// not the event id; the click handlers read both attributes back.
		html = html.replace(
				"<li>",
				String.format("<li event_id='%d' content_id='%d'>",
						eventInstance.getEventInstanceId(),
						event.getContentId()));

		// Selected instances show their toggle as "on"; when the event id is 0, the toggle's
		// opening div tag is removed from the template.
		if (eventInstance.getSelected() == 1 && event.getEventId() != 0) {
			html = html.replace("<div class=\"off\">", "<div class=\"on\">");
		} else if (event.getEventId() == 0) {
			html = html.replace("<div class=\"off\">", "");
		}

		if (event.getListimageId() > 0) {
			Files image = FileDAO.getInstance(getContext()).selectById(
					event.getListimageId());
			filename = image != null ? image.getPath() : "";
			src = String.format("<img src=\"%s\"/>", filename);
			html = html.replace("<!-- PH_IMAGE_PH -->", src);
		} else {
			html = html.replace("<!-- PH_IMAGE_PH -->", "");
		}
		html = html.replace("<!-- PH_TITLE_PH -->", event.getTitle());
		html = html.replace("<!-- PH_LOCATION_PH -->", event.getLocation());

		Date d = null, e = null;
		String date = "";

		// The same time unit rule and date format choices as in CPEvent.
		if (ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
			d = new Date(eventInstance.getStart());
			e = new Date(eventInstance.getEnd());
		} else {
			d = new Date(eventInstance.getStart() * 1000L);
			e = new Date(eventInstance.getEnd() * 1000L);
		}

		if (eventInstance.getEnd() == -1 || eventInstance.getAllDay() == 1) {
			date = MessageFormat.format("{0, date, medium}", d);
		} else if (eventInstance.getStart() == eventInstance.getEnd()) {
			date = MessageFormat.format(
					"{0, date, medium}, {0, time, HH:mm}", d);
		} else if (d.getDate() == e.getDate()) {
			date = MessageFormat.format(
					"{0, date, medium}, {0, time, HH:mm} - {1, time, HH:mm}", d,
					e);
		} else {
			date = MessageFormat
					.format("{0, date, medium}, {0, time, HH:mm} - {1, date, medium}, {1, time, HH:mm}",
							d, e);
		}

		// With an event id of 0, the date placeholder stays in the HTML.
		if (event.getEventId() != 0) {
			html = html.replace("<!-- PH_DATE_PH -->", date);
		}

		return html;
	}

	/**
	 * Starts from an empty list so that unmatched types, and type 3 with no content id, render no
	 * items.
	 */
	private void initDataSource() {
		mEventsToDisplay = new ArrayList<EventInstance>();

		switch (mListType) {
		case 0:
			Log.d("CPEventList", "EventListType.ALL_EVENT");
			Log.d("CPEventList", "project_id: " + getOwnerProjectID() + " lang: " + lang
					+ " mActiveDay: " + mActiveDay);
			mEventsToDisplay = EventInstanceDAO.getInstance(getContext())
					.getAllEvents(getOwnerProjectID(), lang);
			break;
		case 1:
			Log.d("CPEventList", "EventListType.MY_EVENT");
			mEventsToDisplay = EventInstanceDAO.getInstance(getContext())
					.getMyEvents(getOwnerProjectID(), lang);
			break;
		case 2:
			Log.d("CPEventList", "EventListType.DAY_EVENT mActiveDay: " + mActiveDay);
			mEventsToDisplay = EventInstanceDAO.getInstance(getContext())
					.getDayEvents(getOwnerProjectID(), lang, mActiveDay);
			break;
		case 3:
			Log.d("CPEventList", "EventListType.CONTENT_EVENT");
			if (mContentId != 0) {
				mEventsToDisplay = EventInstanceDAO.getInstance(getContext())
						.getContentEvents(getOwnerProjectID(), lang, mContentId);
			}
			break;
		case 7:
		// Type 7 falls into the same code as type 6 but skips the project events, so it lists
		// highlighted instances only.
		case 6:
			// project events are listed together with the highlighted ones
			if (mListType == 6) {
				Log.d("CPEventList", "EventListType.PROJECT_EVENTS");
				mEventsToDisplay = EventInstanceDAO.getInstance(getContext())
						.getAllEvents(getOwnerProjectID(), lang);
			}
			Log.d("CPEventList", "EventListType.HIGHLIGHTED_EVENTS");
			ArrayList<Event> highlightedEvents = EventDAO.getInstance(
					getContext()).selectHighlightedEvents(lang);
			if (highlightedEvents != null)
			for (Event event : highlightedEvents) {
				// Instances of every highlighted event are appended after any project events
				// already collected.
				mEventsToDisplay.addAll(EventInstanceDAO.getInstance(
						getContext()).selectByEventID(event.getEventId(), lang));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void renderBody() {
		// Reloaded on each render, so selection changes made through the toggle appear on the next
		// render.
		initDataSource();
		String html = getContent().getContent_start();

		for (EventInstance eventInstance : mEventsToDisplay) {
			html = html.concat(buildListItem(eventInstance));
		}

		if (mEventsToDisplay.size() == 0) {
			html = html.concat(buildListItem(null));
		}

		html = html.concat(getContent().getContent_end());

		setContentPart(Enums.PagePartName.ptnBody, html);

	}

	@Override
	protected void renderDeviceReadyScript() {
		super.renderDeviceReadyScript();
		StringBuilder sb = new StringBuilder();

		// The handler passes the content id, the clicked item's event_id attribute and the list
		// type, then flips the on/off class locally; returning false stops the click from reaching
		// the item's own handler.
		sb.append("$('.off,.on').click(function() {");
		sb.append(String
				.format("   MyPlugin.addremoveMyEvent(%d, $(this).closest('li').attr('event_id'), %d);",
						mContentId, mListType));
		sb.append("   if ($(this).hasClass('off')) {");
		sb.append("     $(this).removeClass('off').addClass('on');");
		sb.append("   }");
		sb.append("   else if ($(this).hasClass('on')) {");
		sb.append("     $(this).removeClass('on').addClass('off');");
		sb.append("   }");
		sb.append("   return false;");
		sb.append("});");

		// Matches the template choice in buildListItem: with an item page, the instance is opened
		// by event_id; otherwise the content_id is followed as a link.
		if (mEventListItemPage != null && mEventListItemPage.getId() != 0) {
			sb.append("$('li').click(function(){MyPlugin.navigateEventContent($(this).closest('li').attr('event_id'));});");
		} else {
			sb.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");
		}

		setContentPart(Enums.PagePartName.ptnDeviceReadyScript, sb.toString());

	}
}
