/*
 * Renders a list page of games. The four-argument constructor loads each game for the given ids,
 * in their order, and creates the per-item template page. renderBody highlights the button for the
 * current ordering in the list's start HTML, appends one item per game built from that template,
 * and closes with the end HTML. renderDeviceReadyScript adds jQuery handlers that toggle on/off
 * classes. Clicks on list items navigate by game id when an item template exists, or by content id
 * otherwise.
 */
package hu.jalmetra.rfmlib.Pages;

import android.location.Location;

import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.CPListItem;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.rfmlib.MyApplicationContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CPGameList extends CPList {

    public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";
    public static final String KEDVENC_OFF = "kedvencek-gomb";
    public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";
    public static final String ERTEKELES_OFF = "ertekeles-gomb";

    /**
     * Stays null with the two-argument constructor; buildListItem then starts from an empty string
     * and the click script falls back to linkMe.
     */
    protected ContentPage listItem = null;

    private List<Game> games = new ArrayList<Game>();

    /**
     * Leaves games empty, ordering at 0 and listItem null.
     */
    public CPGameList(int id, String lang) {
        super(id, lang);
    }

    private Location mLocation;

    private int maxNum = 14;
    private int listPageId;
    private int ordering;
    private List<Integer> gameIds;


    public void setLocation(Location l) {
        mLocation = l;
    }

    public CPGameList(int id, String lang, List<Integer> gameIds, int ordering) {
        super(id, lang);

        this.lang = lang;
        this.ordering = ordering;
        this.gameIds = gameIds;

        listItem = new CPListItem(MyApplicationContext.getGameListItem(lang), lang);
        listPageId = MyApplicationContext.getTourListItem(lang);

        games = new ArrayList<Game>();
        // gameIds must not be null. Whatever the DAO returns is added as is, and a null entry
        // later renders as an empty string.
        for (Integer gameId:gameIds){
            games.add(GameDAO.getInstance(getContext()).selectByIdAndLang(gameId, lang));
        }
    }

    /**
     * The item template is used only when listItem exists and has a non-zero id; otherwise every
     * replacement works on "" and the item is empty.
     */
    protected String buildListItem(Game p) {

        String listItemHtml = "";
        if (p == null) {
            return listItemHtml;
        }

        if (listItem != null && listItem.getId() != 0){
            listItemHtml = listItem.getContent().getContent_start();
        }

        // Example: game 3 on list page 12 gives "<li game_id='3' content_id='12'>", which replaces
        // every plain "<li>" in the template.
        String liContentId = String.format("<li game_id='%d' content_id='%d'>", p.getId(), id);
        listItemHtml = listItemHtml.replace("<li>", liContentId);
        listItemHtml = listItemHtml.replace("<!-- PH_GAME_TITLE_PH -->", p.getName());
        listItemHtml = listItemHtml.replace("<!-- PH_GAME_IMAGE_PH -->", "<img src=\"" + MyApplicationContext.getGamesDir() + File.separator + p.getId() + ".png" + "\" alt=\"\" />");
        listItemHtml = listItemHtml.replace("<!-- PH_GAME_SHORT_DESC_PH -->", p.getShortDescription());

        return listItemHtml;
    }

    @Override
    protected void renderBody() {
        // Content must be set here, since both the start and end parts are read without a null
        // check on getContent.
        String s = getContent().getContent_start();
        String html = "";

        if (s != null){
            // The values 91011121, 12345678 and 9999 activate the legkozelebb-gomb button and -3
            // the abc-sorrend-gomb one; any other value leaves the markup as it is.
            switch (ordering){
                case 91011121:
                case 12345678:
                case 9999:
                    s = s.replace("legkozelebb-gomb", "legkozelebb-gomb_aktiv");
                    break;
                case -3:
                    s = s.replace("abc-sorrend-gomb", "abc-sorrend-gomb_aktiv");
                    break;
            }

            html += s;
        }

        for (Game g:games){
            String listItem = buildListItem(g);
            html = html.concat(listItem);

        }

        if (games.size() == 0) {
            html = html.concat(buildListItem(null));
        }

        html = html.concat(getContent().getContent_end());
        setContentPart(Enums.PagePartName.ptnBody, html);
    }


    @Override
    protected void renderDeviceReadyScript() {
        super.renderDeviceReadyScript();

        StringBuilder sb = new StringBuilder();
        // Clicking an element flips its off/on class; returning false makes jQuery stop both the
        // default action and event bubbling.
        sb.append("$('.off,.on').click(function() {");
        sb.append("   if ($(this).hasClass('off')) {");
        sb.append("     $(this).removeClass('off').addClass('on');");
        sb.append("   }");
        sb.append("   else if ($(this).hasClass('on')) {");
        sb.append("     $(this).removeClass('on').addClass('off');");
        sb.append("   }");
        sb.append("   return false;");
        sb.append("});");

        // The handler reads the attribute from the closest li, matching the attributes that
        // buildListItem writes.
        if (listItem == null || listItem.getId() == 0) {
            sb.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");
        }
        else {
            sb.append("$('li').click(function(){MyPlugin.navigateGameContent($(this).closest('li').attr('game_id'));});");
        }

        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, sb.toString());
    }

}
