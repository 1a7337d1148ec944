/*
 * Builds the HTML body and device-ready script for a page that lists the tours whose ids the
 * caller passes. The full constructor sets up the list-item template and loads each tour by id and
 * language, keeping the caller's order. renderBody wraps the page's start and end markup around
 * one filled template per tour, and looks up each tour's category name along the way. A click
 * opens a tour by tour_id when the template has a non-zero id; otherwise it links to the page by
 * content_id.
 */
package hu.jalmetra.rfmlib.Pages;

import android.location.Location;
import android.text.TextUtils;

import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourCategory;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.CPListItem;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.db.DAO.TourCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.rfmlib.MyApplicationContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CPTourList extends CPList {

    public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";
    public static final String KEDVENC_OFF = "kedvencek-gomb";
    public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";
    public static final String ERTEKELES_OFF = "ertekeles-gomb";


    /**
     * Template for a single tour; the full constructor always sets it, but buildListItem and the
     * script still guard against null or a zero id.
     */
    protected ContentPage listItem = null;

    private List<Integer> tourIds;

    private List<Tour> tours;

    private int maxNum = 14;

    private Location mLocation;


    private int listPageId;

    /**
     * Sort-mode code passed by the caller; renderBody compares it with -3 and three fixed values
     * to choose which sort button class gets the _aktiv suffix.
     */
    private int ordering;

    public CPTourList(int id, String lang) {
        super(id, lang);
    }
    public CPTourList(int id, String lang, List<Integer> tourIds, int ordering) {
        super(id, lang);
        this.lang = lang;
        this.ordering = ordering;
        this.tourIds = tourIds;


        listItem = new CPListItem(MyApplicationContext.getTourListItem(lang), lang);
        listPageId = MyApplicationContext.getTourListItem(lang);

        tours = new ArrayList<>();
        // Makes one query per id; a null result stays in the list and buildListItem later turns it
        // into an empty string.
        for (Integer tourId : tourIds)
            tours.add(TourDAO.getInstance(getContext()).selectByIdAndLang(tourId, lang));
    }


    public void setLocation(Location location){
        mLocation = location;
    }

    // Fills the tour placeholders of the list item template
    protected String buildListItem(Tour tour) {
        // renderBody also passes null when there are no tours, and that call adds nothing.
        if (tour == null) return "";

        String content = "";
        if (listItem != null && listItem.getId() != 0)
            content = listItem.getContent().getContent_start();


        // Only an exact "<li>" tag is matched, so a template whose li carries other attributes
        // gets no ids; for example, tour 3 on page 42 gives <li tour_id='3' content_id='42'>.
        content = content.replace("<li>", String.format("<li tour_id='%d' content_id='%d'>", tour.getId(), id));

        // The category is stored as a string and parsed into an int id, so a non-numeric value
        // throws NumberFormatException; if no category is found, its placeholder is left in place.
        TourCategory category = TourCategoryDAO.getInstance(getContext()).selectByIdAndLang(Integer.parseInt(tour.getCategory()), lang);
        content = content.replace("<!-- PH_TOUR_TITLE_PH -->", tour.getName());
        if (category != null) content = content.replace("<!-- PH_TOUR_CATEGORY_PH -->", category.getName());
        content = content.replace("<!-- PH_TOUR_TOWN_PH -->", tour.getCity());
        // The image path is always built as the tours directory plus the id and .png, e.g. tour 3
        // gives .../3.png, and it is not checked against the files on disk.
        content = content.replace("<!-- PH_TOUR_IMAGE_PH -->", "<img src=\"" + MyApplicationContext.getToursDir() + File.separator + tour.getId() + ".png\" alt=\"\" />");
        // The length, period and stop-count pills are filled only when they have a value;
        // otherwise their placeholder comments remain.
        if (tour.getLength() > 0)
            content = content.replace("<!-- PH_TOUR_DISTANCE_PH -->", "<div class=\"pill distance\">" + tour.getLength() + "</div>");
        // A period stored as the text "null", in any letter case, counts as missing, just like an
        // empty one.
        if (!TextUtils.isEmpty(tour.getPeriod()) && !tour.getPeriod().equalsIgnoreCase("null")) {
            content = content.replace("<!-- PH_TOUR_DURATION_PH -->", "<div class=\"pill duration\">" + tour.getPeriod() + "</div>");
        }
        if (tour.getItems() != null && !tour.getItems().isEmpty()) {
            content = content.replace("<!-- PH_TOUR_STOPS_PH -->", "<div class=\"pill stops\">" + tour.getItems().size() + "</div>");
        }
        content = content.replace("<!-- PH_TOUR_SHORT_DESC_PH -->", tour.getShortDescription());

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

            html += content;
        }

        for (Tour tour : tours) {
            html += buildListItem(tour);
        }

        // An empty tour list renders only the start and end markup, because buildListItem(null)
        // returns an empty string.
        if (tours.size() == 0) {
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

        // Uses the same template test as buildListItem, so the handler reads the tour_id attribute
        // only when the items were built from the template.
        if (listItem != null && listItem.getId() != 0)
            sb.append("$('li').click(function(){MyPlugin.navigateTourContent($(this).closest('li').attr('tour_id'));});");
        else
            sb.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");

        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, sb.toString());
    }
}
