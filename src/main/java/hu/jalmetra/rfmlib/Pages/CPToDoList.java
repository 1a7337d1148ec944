/*
 * Builds a to-do list page from one saved item list that mixes sights, tours and event instances.
 * The longer constructor sets the page content to the to-do list page, creates one template page
 * per item kind, and resolves each (type, id) pair of the list into a bean. renderBody sends each
 * bean by its runtime type to the matching build method and joins the results between the page's
 * start and end markup. Each build method fills its template's placeholders and adds an onClick
 * handler that opens that item's own content.
 */
package hu.jalmetra.rfmlib.Pages;

import android.support.v4.util.Pair;

import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourCategory;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.CPListItem;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.MyPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class CPToDoList extends CPList {

    public static final String KEDVENC_OFF = "kedvencek-gomb";
    public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";
    public static final String ERTEKELES_OFF = "ertekeles-gomb";
    public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";

	/**
	 * Sight, Tour and EventInstance objects in list order; an entry is null when its lookup found
	 * nothing.
	 */
	private List<Object> items;
	private int ordering;
    private int listPageId;
    /**
     * Date-only and date-with-time formats for buildEventListItem; both use the default time zone
     * and locale.
     */
    private SimpleDateFormat sdf;
    private SimpleDateFormat sdfWithHour;
    protected ContentPage sightListItem = null;
    protected ContentPage tourListItem = null;
    protected ContentPage eventListItem = null;
    private int maxNum = 14;

    public CPToDoList(int id, String language)
    {
        super(id, language);
    }

    public CPToDoList(int id, String language, int ordering, ItemList list) {
        super(id, language);

        this.lang = language;
        this.ordering = ordering;

        // Unlike the sight list page, all three templates are created unconditionally; each build
        // method still checks for a non-zero id before reading its template.
        sightListItem = new CPListItem(MyApplicationContext.getToDoListSightItem(language), language);
        tourListItem = new CPListItem(MyApplicationContext.getToDoListTourItem(language), language);
        eventListItem = new CPListItem(MyApplicationContext.getToDoListEventItem(language), language);
        listPageId = MyApplicationContext.getToDoListPage(lang);

        // renderBody reads this page's start and end markup through getContent().
        setContent(ContentDAO.getInstance(context).selectByPriKey(listPageId, language));
        items = new ArrayList<Object>();

        // the first value of the pair is the type: 0 is sight, 1 is tour, 2 is event
        for(Pair<Integer, Integer> item : list.getItems()) {
            // Type codes: 0 sight, 1 tour, 2 event instance; a pair with any other code is skipped
            // and adds nothing.
            if(item.first == 0) {
                items.add(SightDAO.getInstance(getContext()).selectByIdAndLang(item.second, language));
            } else if (item.first == 1) {
                items.add(TourDAO.getInstance(getContext()).selectByIdAndLang(item.second, language));
            } else if (item.first == 2) {
                items.add(EventInstanceDAO.getInstance(getContext()).selectByIdAndLang(item.second, language));
            }
        }

        sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdfWithHour = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    protected String buildSightListItem(Sight sight) {
        if(sight == null) {
            return "";
        }

        String listItemContent = "";

        if (sightListItem != null && sightListItem.getId() != 0) {
            listItemContent = sightListItem.getContent().getContent_start();
        }

        // Only a bare "<li>" tag gets these attributes; the onClick added at the end is inserted
        // before them.
        listItemContent = listItemContent.replace("<li>", String.format("<li sight_id='%d' content_id='%d'>", sight.getId(), id));

        final String replacements[] = new String [] {
                "<!-- PH_SIGHT_TITLE_PH -->", sight.getName(),
                "<!-- PH_SIGHT_LOCATION_PH -->", sight.getCity(),
                "<!-- PH_SIGHT_STREET_ADDRESS_PH -->", sight.getAddress(),
        };

        for(int i = 0; i < replacements.length; i += 2) {
            listItemContent = listItemContent.replace(replacements[i], replacements[i + 1]);
        }

        // The favourite lookup uses the same (type, id) pair form as the saved list, with 0 for
        // sights.
        if (MyPreferences.containsFavourite(context, new Pair<Integer, Integer>(0, sight.getId()))) {
        	listItemContent = listItemContent.replace(CPToDoList.KEDVENC_OFF, CPToDoList.KEDVENC_ON);
        }

        listItemContent = listItemContent.replace("class=\"kedvencek-gomb", "id=\"" + sight.getId() + "fav\" class=\"kedvencek-gomb");
        listItemContent = listItemContent.replace("class=\"ertekeles-gomb", "id=\"" + sight.getId() + "rate\" class=\"ertekeles-gomb");

        // Every "<li" in the template gets the handler; e.g. sight 7 gives <li
        // onClick="navigateSightContent(7)" sight_id='7' ...>.
        listItemContent = listItemContent.replace("<li", "<li onClick=\"navigateSightContent(" + sight.getId() + ")\"");

        return listItemContent;
    }

    protected String buildTourListItem(Tour tour) {
        if(tour == null) {
            return "";
        }

        String listItemContent = "";

        if (tourListItem != null && tourListItem.getId() != 0) {
            listItemContent = tourListItem.getContent().getContent_start();
        }

        listItemContent = listItemContent.replace("<li>", String.format("<li tour_id='%d' content_id='%d'>", tour.getId(), id));

        // Length, period and elevation are each wrapped in a pill div whose class lets the
        // template style them separately.
        final String replacements[] = new String [] {
                "<!-- PH_TOUR_TITLE_PH -->", tour.getName(),
                "<!-- PH_TOUR_TOWN_PH -->", tour.getCity(),
                "<!-- PH_TOUR_DISTANCE_PH -->", "<div class=\"pill distance\">" + tour.getLength() + "</div>",
                "<!-- PH_TOUR_DURATION_PH -->", "<div class=\"pill duration\">" + tour.getPeriod() + "</div>",
                "<!-- PH_TOUR_ELEVATION_PH -->", "<div class=\"pill ele\">" + tour.getElevation() + "</div>"
        };

        TourCategory tourCategory = null;
        // A category that is not a number, null included, throws NumberFormatException here; it is
        // caught and the category placeholder stays in the output.
        try {
            tourCategory = TourCategoryDAO.getInstance(getContext()).selectByIdAndLang(Integer.parseInt(tour.getCategory()), lang);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            tourCategory = null;
        }

        if(tourCategory != null) {
            listItemContent = listItemContent.replace("<!-- PH_TOUR_CATEGORY_PH -->", tourCategory.getName());
        }

        for(int i = 0; i < replacements.length; i += 2) {
            listItemContent = listItemContent.replace(replacements[i], replacements[i + 1]);
        }

        // Type code 1 matches tours in the favourite store, so a sight and a tour with the same id
        // are kept apart.
        if (MyPreferences.containsFavourite(context, new Pair<Integer, Integer>(1, tour.getId()))) {
            listItemContent = listItemContent.replace(CPToDoList.KEDVENC_OFF, CPToDoList.KEDVENC_ON);
        }

        listItemContent = listItemContent.replace("class=\"kedvencek-gomb", "id=\"" + tour.getId() + "fav\" class=\"kedvencek-gomb");
        listItemContent = listItemContent.replace("class=\"ertekeles-gomb", "id=\"" + tour.getId() + "rate\" class=\"ertekeles-gomb");

        listItemContent = listItemContent.replace("<li", "<li onClick=\"navigateTourContent(" + tour.getId() + ")\"");

        return listItemContent;
    }

    protected String buildEventListItem(EventInstance eventInstance) {
        if(eventInstance == null) {
            return "";
        }

        String listItemContent = "";

        if (eventListItem != null && eventListItem.getId() != 0) {
            listItemContent = eventListItem.getContent().getContent_start();
        }

        // The event id must parse as an integer, otherwise NumberFormatException leaves this
        // method; both lookups must return non-null beans for the title, location and address
        // below.
        Event event = EventDAO.getInstance(context).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), lang);
        EventParams eventParams = EventParamsDAO.getInstance(context).selectByEventId(Integer.parseInt(eventInstance.getEventId()));

        Date startDate = new Date(eventInstance.getStart());
        Date endDate = new Date(eventInstance.getEnd());

        Calendar calendarStart = Calendar.getInstance();
        Calendar calendarEnd = Calendar.getInstance();
        calendarStart.setTime(startDate);
        calendarEnd.setTime(endDate);

        String eventDate;

        // if event's start is in the same day as its end, then only print Y M D H:M, otherwise print Y M D - Y M D
        boolean isInSameDay = (calendarStart.get(Calendar.YEAR) == calendarEnd.get(Calendar.YEAR)) &&
                             (calendarStart.get(Calendar.MONTH) == calendarEnd.get(Calendar.MONTH)) &&
                             (calendarStart.get(Calendar.DAY_OF_MONTH) == calendarEnd.get(Calendar.DAY_OF_MONTH));

        // Same day, e.g. 10:00 to 12:00, gives the date with " 10:00 - 12:00". A midnight time is
        // blanked, so a midnight end adds no range at all, and an end equal to the start leaves
        // only " - ".
        if(isInSameDay) {
            StringTokenizer tempToken = new StringTokenizer(sdfWithHour.format(endDate), " ");
            tempToken.nextToken();
            // The second token of "yyyy-MM-dd HH:mm" is the time; "00:00" is turned into an empty
            // string so midnight counts as no time.
            String endTimeStr = tempToken.nextToken().replace("00:00", "");

            tempToken = new StringTokenizer(sdfWithHour.format(startDate), " ");
            tempToken.nextToken();
            String startTimeStr = tempToken.nextToken().replace("00:00", "");

            // Drops " 00:00" so a start at midnight shows only the date.
            eventDate = sdfWithHour.format(startDate).replace(" 00:00", "");

            if(endTimeStr.length() > 0) {
                eventDate = eventDate + " - " + (endTimeStr.equals(startTimeStr) ? "" : endTimeStr);
            }
        } else {
            // Start and end on different days show just the two dates, e.g. "yyyy-MM-dd -
            // yyyy-MM-dd", with no times.
            eventDate = sdf.format(startDate) + " - " + sdf.format(endDate);
        }

        // An event id of "0" leaves the date placeholder unreplaced.
        if(!eventInstance.getEventId().equals("0")) {
            listItemContent = listItemContent.replace("<!-- PH_EVENT_DATE_PH -->", eventDate);
        }

        final String replacements[] = new String [] {
                "<!-- PH_EVENT_TITLE_PH -->", event.getTitle(),
                "<!-- PH_EVENT_LOCATION_PH -->", event.getLocation(),
                "<!-- PH_ADDRESS_PH -->", eventParams.getCity() + ", " + eventParams.getAddress()
        };

        for(int i = 0; i < replacements.length; i += 2) {
            listItemContent = listItemContent.replace(replacements[i], replacements[i + 1]);
        }

        // Navigation uses the event instance id, not the event id used for the lookups above.
        listItemContent = listItemContent.replace("<li", "<li onClick=\"navigateEventContent(" + eventInstance.getEventInstanceId() + ")\"");

        return listItemContent;
    }

    @Override
    protected void renderBody() {
        String body = "";
        String litem;

        litem = getContent().getContent_start();
        if (litem != null) {
			// Which of the two ordering buttons gets its _aktiv class depends only on the exact
			// ordering values listed; any other value leaves both buttons unchanged.
			switch (ordering) {
				case -3:
				case 0:
					litem = litem.replace("abc-sorrend-gomb", "abc-sorrend-gomb_aktiv");
					break;
				case 9999:
				case 91011121:
				case 12345678:
					litem = litem.replace("legkozelebb-gomb", "legkozelebb-gomb_aktiv");
					break;
			}
		}
        if (litem != null) body += litem;
        // Done before the items are appended, so only the page's start markup can supply the PDF
        // button placeholder.
        body = body.replace("<!-- PH_BUTTONS_PRINT_PDF_PH -->", "<a onClick=\"linkNative('printList')\"><div class=\"plain button pdf-nyomtatas-gomb\"><div class=\"label\"></div></div></a>");

        // A null entry matches none of the instanceof checks and is skipped.
        for(final Object obj : items) {
            if(obj instanceof Sight) { // object is sight
                body += buildSightListItem((Sight)obj);
            } else if(obj instanceof Tour) { // object is tour
                body += buildTourListItem((Tour)obj);
            } else if(obj instanceof EventInstance) { // object is event instance
                body += buildEventListItem((EventInstance)obj);
            }
        }

        // buildSightListItem returns an empty string for null, so an empty list adds no item
        // markup.
        if (items.size() == 0) {
            body += buildSightListItem(null);
        }

        body += getContent().getContent_end();

        setContentPart(Enums.PagePartName.ptnBody, body);
    }

    @Override
    protected void renderDeviceReadyScript() {

        // Builds the same off/on toggle script as the sight list, where returning false stops the
        // default action and bubbling in jQuery.
        super.renderDeviceReadyScript();
        StringBuilder sb = new StringBuilder();

        sb.append("$('.off,.on').click(function() {");
        sb.append("   if ($(this).hasClass('off')) {");
        sb.append("     $(this).removeClass('off').addClass('on');");
        sb.append("   }");
        sb.append("   else if ($(this).hasClass('on')) {");
        sb.append("     $(this).removeClass('on').addClass('off');");
        sb.append("   }");
        sb.append("   return false;");
        sb.append("});");
    }
}
