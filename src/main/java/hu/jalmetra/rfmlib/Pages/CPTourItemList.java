/*
 * Builds the HTML body and device-ready script for a page that lists the stops of one tour. The
 * full constructor loads the tour and its items by id and language, loads a list-item template
 * only when the project asks for one, and sorts the items by their order. renderBody wraps the
 * page's start and end markup around one filled template per stop. Whether the template exists
 * also decides which click handler renderDeviceReadyScript emits: one that opens a stop by
 * tour_item_id, or one that links to the page by content_id.
 */
package hu.jalmetra.rfmlib.Pages;

import android.location.Location;

import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.CPListItem;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.rfmlib.MyApplicationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CPTourItemList extends CPList {

    public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";
    public static final String KEDVENC_OFF = "kedvencek-gomb";
    public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";
    public static final String ERTEKELES_OFF = "ertekeles-gomb";


    /**
     * Template page for a single stop; it stays null when the project's event_list_item_page is 0,
     * and then buildListItem starts from an empty string.
     */
    protected ContentPage listItem = null;

    private Tour tour;

    private int maxNum = 14;

    private Location mLocation;

    private List<TourItem> items = new ArrayList<>();

    private int listPageId;

    /**
     * Sort-mode code passed by the caller; renderBody only compares it with -3 and three fixed
     * values to choose which sort button class gets the _aktiv suffix.
     */
    private int ordering;

    /**
     * Sets no tour and no ordering, so ordering is 0 and items is the empty list from its
     * initializer.
     */
    public CPTourItemList(int id, String lang) {
        super(id, lang);
    }
    public CPTourItemList(int id, String lang, int tourId, int ordering) {
        super(id, lang);
        this.lang = lang;
        this.ordering = ordering;


        // The tour must be loaded here because the items are read from it below.
        this.tour = TourDAO.getInstance(getContext()).selectByIdAndLang(tourId, lang);
        // getContent() comes from the superclass, so it is used only after super(id, lang); a
        // non-zero event_list_item_page in the project row switches the template on.
        if (ProjectDAO.getInstance(getContext()).selectByPriKey(getContent().getProjectId(), lang).getEvent_list_item_page() != 0)
            listItem = new CPListItem(MyApplicationContext.getTourItemListItem(lang), lang);
        listPageId = MyApplicationContext.getTourItemListItem(lang);

        items = tour.getItems();
        // Stops are sorted by getOrder() ascending; the sort is stable, so equal orders keep
        // their relative position.
        Collections.sort(items, new Comparator<TourItem>() {
            @Override
            public int compare(TourItem o1, TourItem o2) {
                    // Compares the values instead of subtracting them, which avoids int overflow;
                    // for example, orders 5 and 2 return 1, so the stop with order 2 comes first.
                    return o1.getOrder() > o2.getOrder() ? 1 : (o1.getOrder() < o2.getOrder() ? -1 : 0);
            }
        });
    }

    public void setLocation(Location location){
        mLocation = location;
    }

    // Fills the tour stop placeholders of the list item template
    protected String buildListItem(TourItem tourItem) {
        // renderBody passes null for a tour with no stops, and that call adds no markup.
        if (tour == null || tourItem == null) return "";

        String content = "";
        // Without a template whose id is non-zero, content stays empty, and every replacement
        // below leaves it empty.
        if (listItem != null && listItem.getId() != 0)
            content = listItem.getContent().getContent_start();

        // Each "<li" prefix in the template gets both ids, and the click handlers in
        // renderDeviceReadyScript read these attributes; for example, stop 7 on page 42 gives <li
        // tour_item_id='7' content_id='42'.
        content = content.replace("<li", String.format("<li tour_item_id='%d' content_id='%d'", tourItem.getId(), id));

        // Only the first gallery's path is used; when there are no galleries, the image
        // placeholder stays in the markup as an HTML comment.
        if (tourItem.getGalleries() != null && !tourItem.getGalleries().isEmpty()) {
            content = content.replace("<!-- PH_TOUR_STOP_IMAGE_PH -->",
                    "<div class=\"image\"><img src=\"" + tourItem.getGalleries().get(0).getPath() + "\" alt=\"\" /></div>");
        }
        content = content.replace("<!-- PH_TOUR_STOP_NAME_PH -->", tourItem.getName());
        // A null short description is replaced with an empty string, so the placeholder is still
        // removed.
        content = content.replace("<!-- PH_TOUR_STOP_DESC_PH -->", tourItem.getShortDescription()!=null ? tourItem.getShortDescription() : "");

        return content;
    }
    @Override
    protected void renderBody() {
        String html = "";
        String content = getContent().getContent_start();

        if (content != null) {
            // -3 marks abc-sorrend-gomb active and the three listed codes mark legkozelebb-gomb
            // active; any other value leaves both buttons unchanged.
            if (ordering == -3) {
                content = content.replace("abc-sorrend-gomb", "abc-sorrend-gomb_aktiv");
            } else if (ordering == 9999 || ordering == 91011121 || ordering == 12345678) {
                content = content.replace("legkozelebb-gomb", "legkozelebb-gomb_aktiv");
            }

            content = content.replace("<!-- PH_TOUR_TITLE_PH -->", tour.getName());
            // The map button is inserted only when getMapType() is positive, and its onClick
            // passes the tour id to tourOnMap.
            if (tour.getMapType() > 0) {
                content = content.replace("<!-- PH_BUTTONS_MAPVIEW_PH -->", "<div class=\"round map alt small button\">" +
                        "<a onClick=\"tourOnMap('" + tour.getId() + "')\"><div class=\"icon\"></div></a></div>");
            }
            // A null start part is skipped, but the end part below is appended in every case.
            html += content;
        }

        for (TourItem item : items) {
            html += buildListItem(item);
        }
        // buildListItem(null) returns an empty string, so a tour without stops renders only the
        // start and end markup.
        if (items.size() == 0) {
            html += buildListItem(null);
        }

        html += getContent().getContent_end();
        setContentPart(Enums.PagePartName.ptnBody, html);
    }

    @Override
    protected void renderDeviceReadyScript() {
        super.renderDeviceReadyScript();

        StringBuilder sb = new StringBuilder();
        // Clicking an element with class off or on swaps it to the other class; return false makes
        // jQuery stop both the default action and propagation.
        sb.append("$('.off,.on').click(function() {");
        sb.append("   if ($(this).hasClass('off')) {");
        sb.append("     $(this).removeClass('off').addClass('on');");
        sb.append("   }");
        sb.append("   else if ($(this).hasClass('on')) {");
        sb.append("     $(this).removeClass('on').addClass('off');");
        sb.append("   }");
        sb.append("   return false;");
        sb.append("});");

        // Uses the same template test as buildListItem, so each handler reads an attribute that
        // the rendered list items actually carry.
        if (listItem != null && listItem.getId() != 0)
            sb.append("$('li').click(function(){MyPlugin.navigateTourItemContent($(this).closest('li').attr('tour_item_id'));});");
        else
            sb.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");

        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, sb.toString());
    }
}
