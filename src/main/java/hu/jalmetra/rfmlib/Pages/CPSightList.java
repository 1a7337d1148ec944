/*
 * Builds the HTML body and startup script of a sight list page. The longer constructor loads each
 * sight by id and language, reads the saved item lists from preferences, and creates a per-item
 * template page only when the project has a list-item page set. renderBody appends the output of
 * buildListItem for each sight between the page's start and end markup. buildListItem fills the
 * template's placeholders and switches button classes from favourite, rating and saved-list state.
 * A non-null location passed to setLocation turns on the distance text.
 */
package hu.jalmetra.rfmlib.Pages;

import android.location.Location;
import android.support.v4.util.Pair;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.CPListItem;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.MyPreferences;

import java.util.ArrayList;
import java.util.List;

public class CPSightList extends CPList {

    /**
     * Class names searched for in item templates; each base name is a prefix of its _aktiv form,
     * so replacing the base name also matches text inside the active name.
     */
    public static final String KEDVENC_OFF = "kedvencek-gomb";
    public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";
    public static final String ERTEKELES_OFF = "ertekeles-gomb";
    public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";

    private int listPageId;
    private int ordering;
    private List<Integer> sightIds;
    private List<Sight> sights;
    protected ContentPage listItem = null;
    private List<ItemList> lists;
    private int maxNum = 14;
    private Location mLocation;

    public void setLocation(Location location) {
    	mLocation = location;
    }

    public CPSightList(int id, String language) {
        super(id, language);
    }

    /**
     * Loads everything the render methods need up front, so rendering itself only reads the
     * sights, lists and listItem fields.
     */
    public CPSightList(int id, String language, ArrayList<Integer> sightIds, int ordering) {
        super(id, language);

        this.lang = language;
        this.ordering = ordering;
        this.sightIds = sightIds;
        this.lists = MyPreferences.getLists(getContext());

        // Only when the project's event_list_item_page is non-zero is a template page created;
        // otherwise listItem stays null and every item starts from an empty string.
        if(ProjectDAO.getInstance(getContext()).selectByPriKey(getContent().getProjectId(), language).getEvent_list_item_page()!=0)
            listItem = new CPListItem(MyApplicationContext.getSightListItem(language), language);

        listPageId = MyApplicationContext.getSightListPage(lang);

        SightDAO sightDAO = SightDAO.getInstance(context);
        sights = new ArrayList<Sight>();

        // One lookup per id, kept in the given order; a lookup that returns null stays in the list
        // and buildListItem turns it into an empty string.
        for(Integer sightId : sightIds) {
            sights.add(sightDAO.selectByIdAndLang(sightId, language));
        }
    }

    protected String buildListItem(Sight sight) {
        if(sight == null) {
            return "";
        }

        String listItemContent = "";

        if (listItem != null && listItem.getId() != 0) {
            listItemContent = listItem.getContent().getContent_start();
        }

        // Only a bare "<li>" tag gets the sight id and this page's id, which the startup script
        // reads on click; e.g. sight 7 on page 3 gives <li sight_id='7' content_id='3'>.
        listItemContent = listItemContent.replace("<li>", String.format("<li sight_id='%d' content_id='%d'>", sight.getId(), id));

        // Index 1 is the second category, so each sight needs at least two category ids here; the
        // PNG path is built from that category's file id.
        SightCategory cat = SightCategoryDAO.getInstance(context).selectById(sight.getCategories().get(1));
        final String appPath = ApplicationContext.getAppPath();
        final String imagePath = appPath + "/44/files/" + cat.getFileId() + ".png";

        // Even indexes hold placeholders and the next odd index holds the value; a null value
        // makes String.replace throw NullPointerException.
        final String replacements[] = new String [] {
                "<!-- PH_TITLE_PH -->", sight.getName(),
                "<!-- PH_LOCATION_PH -->", sight.getCity(),
                "<!-- PH_STREET_ADDRESS_PH -->", sight.getAddress(),
        };

        for(int i = 0; i < replacements.length; i += 2) {
            listItemContent = listItemContent.replace(replacements[i], replacements[i + 1]);
        }

        // prepare values for replacement and store them in a dummy location object
        Location place = new Location("");
        place.setLatitude(sight.getLatitude());
        place.setLongitude(sight.getLongitude());


        // if we have a location then set the distance from the user's location
        if(mLocation != null) {
            float distanceInM = MyLocation.myLocation.distanceTo(place);
            float distanceInKm = distanceInM / 1000;
            // One kilometre or more is shown with one decimal, less is shown in whole metres: 1500
            // m gives "1.5 km", 850 m gives 0.85 km and so "850 m". The decimal separator follows
            // the default locale.
            String distance = distanceInKm >= 1 ? String.format("%.1f", distanceInKm) + " km" : (int)distanceInM + " m";
            listItemContent = listItemContent.replace("@DISTANCE@", distance);
            // Renaming the class lets the distance element show; with no location the template
            // keeps distance_hide and @DISTANCE@ stays unreplaced.
            listItemContent = listItemContent.replace("distance_hide", "distance");
        }


        if (MyPreferences.isFavouritePage(context, sight.getId())) {
        	listItemContent = listItemContent.replace(CPSightList.KEDVENC_OFF, CPSightList.KEDVENC_ON);
        }

        if (MyPreferences.isRatedPage(context, sight.getId())) {
            // delete review button
            listItemContent = listItemContent.replace(CPSightList.ERTEKELES_OFF, "");
        } else {
            listItemContent = listItemContent.replace(CPSightList.ERTEKELES_OFF, "");
        }

        // Gives the buttons ids such as "42fav" and "42rate" for sight 42; matching on the class
        // prefix also catches a button already switched to its _aktiv name.
        listItemContent = listItemContent.replace("class=\"kedvencek-gomb", "id=\"" + sight.getId() + "fav\" class=\"kedvencek-gomb");
        listItemContent = listItemContent.replace("class=\"ertekeles-gomb", "id=\"" + sight.getId() + "rate\" class=\"ertekeles-gomb");

        // Type code 0 marks a sight in saved lists. On a match, ON is first turned back to OFF and
        // then every OFF becomes ON, so the button ends up active; break only leaves the inner
        // loop, and a later list with the same sight repeats this with the same result.
        Pair<Integer,Integer> sightItem = new Pair<Integer, Integer>(0, sight.getId());
        for (ItemList il : lists) {
        	for (Pair<Integer,Integer> ii : il.getItems()) {
        		if (sightItem.first.equals(ii.first) && sightItem.second.equals(ii.second)) {
        			listItemContent = listItemContent.replace(CPSightList.KEDVENC_ON, CPSightList.KEDVENC_OFF).replace(CPSightList.KEDVENC_OFF, CPSightList.KEDVENC_ON);
        			break;
        		}
        	}
        }

        return listItemContent;
    }

    @Override
    protected void renderBody() {

        String body = "";
        String litem;

        // Which of the two ordering buttons gets its _aktiv class depends only on the exact
        // ordering values listed; any other value leaves both buttons unchanged.
        litem = getContent().getContent_start();
        if (litem != null) {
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

        for(Sight sight : sights) {
            body += buildListItem(sight);
        }

        if (sights.size() == 0) {
            body += buildListItem(null);
        }

        body += getContent().getContent_end();


        setContentPart(Enums.PagePartName.ptnBody, body);
    }

    @Override
    protected void renderDeviceReadyScript() {
		super.renderDeviceReadyScript();
        StringBuilder sb = new StringBuilder();

    	// Toggles each .off/.on element between the two classes; returning false in a jQuery
    	// handler stops the default action and bubbling, so the li click handler below does not
    	// fire.
    	sb.append("$('.off,.on').click(function() {");
    	sb.append("   if ($(this).hasClass('off')) {");
    	sb.append("     $(this).removeClass('off').addClass('on');");
    	sb.append("   }");
    	sb.append("   else if ($(this).hasClass('on')) {");
    	sb.append("     $(this).removeClass('on').addClass('off');");
    	sb.append("   }");
    	sb.append("   return false;");
    	sb.append("});");


        // With a list-item template the click opens the sight by its sight_id attribute, otherwise
        // it follows the page's content_id.
        if(listItem != null && listItem.getId()!=0)
            sb.append("$('li').click(function(){MyPlugin.navigateSightContent($(this).closest('li').attr('sight_id'));});");
        else
            sb.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");


        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, sb.toString());
    }

}
