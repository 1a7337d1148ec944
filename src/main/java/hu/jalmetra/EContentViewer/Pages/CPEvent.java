/*
 * Renders a single event instance page by filling the placeholders in the page's start HTML with
 * the event's image, title, description, location and formatted date, then appending the end HTML.
 * The instance is loaded once by id in the first constructor; buildEventHtml needs it, and it
 * returns an empty string without it.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.Files;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;

import java.text.MessageFormat;
import java.util.Date;

public class CPEvent extends ContentPage {

	EventInstance mEventInstance;

	public CPEvent(int event_instance_id, int content_id, String language) {
		super(content_id, language);

		mEventInstance = EventInstanceDAO.getInstance(getContext())
				.getEventInstanceById(event_instance_id);
		
		// The page is rendered in the event's own language, not the one passed in.
		if (mEventInstance != null) {
			lang = mEventInstance.getEventLang();
		}
	}

	public CPEvent(int content_id, String language) {
		super(content_id, language);
	}


	/**
	 * Takes the template HTML and returns it with each placeholder comment replaced. With no
	 * loaded event instance the whole template is discarded and "" is returned.
	 */
	protected String buildEventHtml(String html) {
		String filename = "";
		String src = "";

		EventInstance eventInstance = mEventInstance;
		Date d = null, e = null;
		String date = "";

		if (eventInstance != null) {
			Event event = EventDAO.getInstance(ApplicationContext.getAppContext())
					.selectByPriKey(Integer.parseInt(eventInstance.getEventId()),
							eventInstance.getEventLang());

			// With framework version "2", stored times are milliseconds; otherwise they are
			// seconds, and the 1000L keeps the multiplication in long arithmetic.
			if (ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
				d = new Date(eventInstance.getStart());
				e = new Date(eventInstance.getEnd());
			} else {
				d = new Date(eventInstance.getStart() * 1000L);
				e = new Date(eventInstance.getEnd() * 1000L);
			}

			// An end of -1 or an all-day flag gives the date alone; equal start and end give one
			// date and time; a shared day of month (Date.getDate) gives one date with a time
			// range; otherwise both dates and times are shown.
			if (eventInstance.getEnd() == -1 
					|| eventInstance.getAllDay() == 1) {
				date = MessageFormat.format("{0, date, medium}", d);
			} else if (eventInstance.getStart() == eventInstance.getEnd()) {
				date = MessageFormat.format("{0, date, medium}, {0, time, HH:mm}", d);
			} else if (d.getDate() == e.getDate()) {
				date = MessageFormat.format("{0, date, medium}, {0, time, HH:mm} - {1, time, HH:mm}", d, e);
			} else {
				date = MessageFormat.format("{0, date, medium}, {0, time, HH:mm} - {1, date, medium}, {1, time, HH:mm}", d, e);
			}

			if (event.getPageimageId() > 0) {
				// The image is looked up for this event's content and language first, then by
				// project id; if neither finds it, an img tag with an empty src is still inserted.
				Files image = FileDAO.getInstance(getContext()).selectByPriKey(
						event.getPageimageId(), event.getContentId(), lang);
				if (image == null) {
					image = FileDAO.getInstance(getContext())
							.selectByProject(event.getPageimageId(),
									event.getProjectId());
				}
				filename = image != null ? image.getPath() : "";
				src = String.format("<img src=\"%s\"/>", filename);
				html = html.replace("<!-- PH_IMAGE_PH -->", src);
			} else {
				html = html.replace("<!-- PH_IMAGE_PH -->", "");
			}

			html = html.replace("<!-- PH_TITLE_PH -->", event.getTitle());
			html = html.replace("<!-- PH_DESCRIPTION_PH -->",
					String.format(" %s", event.getDescription()));
			html = html.replace("<!-- PH_LOCATION_PH -->",
					String.format(" %s", event.getLocation()));
			html = html.replace("<!-- PH_DATE_PH -->", " " + date);
		} else {
			html = "";
		}

		return html;
	}
	
	@Override
	protected void renderBody() {
		String html = "";
		// A page without start HTML renders an empty body, and the end HTML is skipped as well.
		if (getContent() != null
				&& !Toolkit.isNullOrEmpty(getContent().getContent_start())) {

			html = getContent().getContent_start();
			html = buildEventHtml(html);
			html = html.concat(getContent().getContent_end());
		}

		setContentPart(Enums.PagePartName.ptnBody, html);
	}

}
