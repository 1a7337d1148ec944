/*
 * Renders a list page of national values. The four-argument constructor loads each value for the
 * given ids in order, then sorts them by location description for ordering -6 or by name for -3,
 * with nulls last. renderBody highlights the active ordering button, appends one item per value
 * from the item template, and closes with the end HTML. renderDeviceReadyScript adds on/off
 * toggling. Clicks on list items navigate by national value id when an item template exists, or by
 * content id otherwise.
 */
package hu.jalmetra.rfmlib.Pages;

import android.location.Location;

import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.CPListItem;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueDAO;
import hu.jalmetra.rfmlib.MyApplicationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CPNationalValueList extends CPList {

    /**
     * Stays null with the two-argument constructor, which also leaves the list empty and ordering
     * at 0.
     */
    protected ContentPage listItem = null;

    private List<NationalValue> nationalValues = new ArrayList<NationalValue>();

    public CPNationalValueList(int id, String lang) {
        super(id, lang);
    }

    private Location mLocation;

    private int maxNum = 14;
    private int listPageId;
    private int ordering;
    private List<Integer> nationalValueIds;


    public void setLocation(Location l) {
        mLocation = l;
    }

    public CPNationalValueList(int id, String lang, ArrayList<Integer> nationalValueIds, int ordering) {
        super(id, lang);

        this.lang = lang;
        this.ordering = ordering;
        this.nationalValueIds = nationalValueIds;

        listPageId = MyApplicationContext.getNationalValueListPage(lang);

        listItem = new CPListItem(MyApplicationContext.getNationalValueListItem(lang), lang);

        nationalValues = new ArrayList<NationalValue>();
        // nationalValueIds must not be null. The DAO result is added as is, so the comparators and
        // buildListItem have to cope with null entries.
        for (Integer nationalValueId:nationalValueIds){
            nationalValues.add(NationalValueDAO.getInstance(getContext()).selectByIdAndLang(nationalValueId, lang));
        }

        // Any ordering other than -6 and -3 keeps the order of the given ids. Collections.sort is
        // stable, so equal keys also keep that order.
        if (ordering == -6) {
            Collections.sort(nationalValues, new Comparator<NationalValue>() {
                public int compare(NationalValue value, NationalValue otherValue) {
                    // Null entries and null location descriptions sort last.
                    return compareNullsLast(value == null ? null : value.getLocationDescription(),
                            otherValue == null ? null : otherValue.getLocationDescription());
                }
            });
        } else if (ordering == -3){
            Collections.sort(nationalValues, new Comparator<NationalValue>() {
                public int compare(NationalValue value, NationalValue otherValue) {
                    return compareNullsLast(value == null ? null : value.getName(),
                            otherValue == null ? null : otherValue.getName());
                }
            });
        }

    }

    /**
     * Puts non-null before null: ("a", null) gives -1, (null, "a") gives 1, and two nulls are
     * equal. Otherwise String.compareTo compares UTF-16 code units, so "Zeta" sorts before
     * "alpha".
     */
    private static int compareNullsLast(String a, String b) {
        if (a == null) {
            return b == null ? 0 : 1;
        }
        if (b == null) {
            return -1;
        }
        return a.compareTo(b);
    }

    /**
     * A null value yields "". The template is used only when listItem exists with a non-zero id;
     * otherwise the replacements run on an empty string.
     */
    protected String buildListItem(NationalValue p) {

        String listItemHtml = "";
        if (p == null) {
            return listItemHtml;
        }

        if (listItem != null && listItem.getId() != 0){
            listItemHtml = listItem.getContent().getContent_start();
        }

        // Example: value 8 on list page 20 gives "<li national_value_id='8' content_id='20'>",
        // which replaces every plain "<li>".
        String liContentId = String.format("<li national_value_id='%d' content_id='%d'>", p.getId(), id);
        listItemHtml = listItemHtml.replace("<li>", liContentId);
        listItemHtml = listItemHtml.replace("<!-- PH_TITLE_PH -->", p.getName());
        // A null location description becomes "" so the placeholder is removed instead of left
        // behind.
        listItemHtml = listItemHtml.replace("<!-- PH_LOCATION_PH -->", p.getLocationDescription() == null ? "" : p.getLocationDescription());
        listItemHtml = listItemHtml.replace("<!-- PH_REPOSITORY_PH -->", p.getDatabase());

        return listItemHtml;
    }

    @Override
    protected void renderBody() {
        // Content must be set, since getContent is dereferenced for both the start and end parts
        // without a check.
        String s = getContent().getContent_start();
        String html = "";

        if (s != null){
            // Ordering 0 gets the same abc-sorrend-gomb highlight as -3, while the constructor
            // leaves such a list in the order of the given ids; -6 highlights legkozelebb-gomb.
            switch (ordering){
                case 0:
                case -3:
                    s = s.replace("abc-sorrend-gomb", "abc-sorrend-gomb_aktiv");
                    break;
                case -6:
                    s = s.replace("legkozelebb-gomb", "legkozelebb-gomb_aktiv");
                    break;
            }

            html += s;
        }

        for (NationalValue nationalValue:nationalValues){
            String listItem = buildListItem(nationalValue);
            html = html.concat(listItem);
        }

        if (nationalValues.size() == 0) {
            html = html.concat(buildListItem(null));
        }

        html = html.concat(getContent().getContent_end());
        setContentPart(Enums.PagePartName.ptnBody, html);
    }


    @Override
    protected void renderDeviceReadyScript() {
        super.renderDeviceReadyScript();

        StringBuilder sb = new StringBuilder();
        // Clicking flips the off/on class; returning false makes jQuery cancel the default action
        // and stop bubbling.
        sb.append("$('.off,.on').click(function() {");
        sb.append("   if ($(this).hasClass('off')) {");
        sb.append("     $(this).removeClass('off').addClass('on');");
        sb.append("   }");
        sb.append("   else if ($(this).hasClass('on')) {");
        sb.append("     $(this).removeClass('on').addClass('off');");
        sb.append("   }");
        sb.append("   return false;");
        sb.append("});");

        // The item handler reads national_value_id, which buildListItem writes only when an item
        // template is in use; otherwise it reads content_id.
        if (listItem == null || listItem.getId() == 0) {
            sb.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");
        }
        else {
            sb.append("$('li').click(function(){MyPlugin.navigateNationalValueContent($(this).closest('li').attr('national_value_id'));});");
        }

        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, sb.toString());
    }

}
