/*
 * Renders a dynamic list page in three parts: the page's start markup with one sort button marked
 * active according to contentOrderingId, then the start markup of each supplied Content item up to
 * maxNum, then the page's end markup. Items whose ids appear in MyPreferences' favourite or rated
 * lists for the language get the _aktiv suffix on the matching button class. The ordering ids
 * checked come from MyApplicationContext, and in one case from the ordering rows of the events
 * base list, read through MyContentToContentDAO.
 */
package hu.jalmetra.rfmlib.Pages;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPDynamicList;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.MyPreferences;
import hu.jalmetra.rfmlib.db.DAO.MyContentToContentDAO;

import java.util.ArrayList;

public class MyCPDynamicList extends CPDynamicList {

    public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";
    public static final String KEDVENC_OFF = "kedvencek-gomb";
    public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";
    public static final String ERTEKELES_OFF = "ertekeles-gomb";

    public static final int ORDERING_CITY = 5095;
    public static final int ORDERING_RANK = 5096;

    /**
     * Item cap for a render; renderBody lowers it to the list size when the list is shorter, and
     * the field keeps that lower value on this instance.
     */
    int maxNum = 14;

    int contentOrderingId;

    public MyCPDynamicList(int id, String lang) {
        super(id, lang);
    }

    /**
     * listItems is an inherited field, and this constructor sets it to the caller's list.
     */
    public MyCPDynamicList(int id, String lang, ArrayList<Content> listItems, int contentOrderingId) {
        super(id, lang);
        this.listItems = listItems;
        this.contentOrderingId = contentOrderingId;
    }

    @Override
    public int getMaxNum() {
        return maxNum;
    }

    @Override
    protected void renderBody() {
        String html = "";
        String content = "";

        content = getContent().getContent_start();
        if (content != null) {
            int latnivalokAlapRendezes = MyApplicationContext.getLatnivalokAlapRendezes(lang);
            int esemenyekAlapRendezes = MyApplicationContext.getEsemenyekAlapRendezes(lang);

            // first ordering of the events list that is not its default one
            ArrayList<Integer> orderingIds1 = MyContentToContentDAO.getInstance(ApplicationContext.getAppContext()).selectOrderingIds(MyApplicationContext.getEsemenyekDinamikusListalap(lang), lang);
            // Stays 0 when every listed ordering equals the base one, e.g. ids [12, 12] with base
            // 12; in that case a contentOrderingId of 0 matches the first branch.
            int esemenyekEgyediRendezes1 = 0;
            for (Integer orderingId: orderingIds1) {
                if (orderingId!= esemenyekAlapRendezes) {
                    esemenyekEgyediRendezes1 = orderingId;
                    break;
                }
            }

            // The branches are tested from top to bottom and the first match wins; an id that
            // matches none of them leaves every button unchanged.
            if (contentOrderingId == latnivalokAlapRendezes || contentOrderingId == esemenyekEgyediRendezes1) {
                content = content.replace("abc-sorrend-gomb", "abc-sorrend-gomb_aktiv");
            } else if (contentOrderingId == esemenyekAlapRendezes) {
               content = content.replace("varosok-gomb", "varosok-gomb_aktiv");
            } else if (contentOrderingId == 9999 || contentOrderingId == 91011121 || contentOrderingId == 12345678) {
               content = content.replace("legkozelebb-gomb", "legkozelebb-gomb_aktiv");
            } else if (contentOrderingId == ORDERING_CITY) {
                content = content.replace("varosok-gomb", "varosok-gomb_aktiv");
            } else if (contentOrderingId == ORDERING_RANK) {
                content = content.replace("legkozelebb-gomb", "legkozelebb-gomb_aktiv");
            }

            html += content;
        }

        // With 9 items, maxNum becomes 9; with 20 items, it stays 14 and only the first 14 are
        // appended.
        if (listItems.size() < maxNum) maxNum = listItems.size();

            ArrayList<Integer> favouriteListItems = MyPreferences.getFavouriteListItems(context, lang);
        ArrayList<Integer> ratedListItems = MyPreferences.getRatedListItems(context, lang);

        // Every item is visited and marked, but only those with index below maxNum are appended;
        // an item with null markup is skipped, though it still uses up an index.
        for (int i = 0; i < listItems.size(); i++) {
            Content listItem = listItems.get(i);
            content = listItem.getContent_start();
            if (content != null) {
                if (favouriteListItems.contains(listItem.getId())) {
                    content = content.replace("kedvencek-gomb", "kedvencek-gomb_aktiv");
                }
                if (ratedListItems.contains(listItem.getId())) {
                    content = content.replace("ertekeles-gomb", "ertekeles-gomb_aktiv");
                }

                if (i < maxNum) html += content;
            }
        }

        // Unlike the start markup, a null end part is skipped instead of being appended.
        if (getContent().getContent_end() != null) {
            html += getContent().getContent_end();
        }

        setContentPart(Enums.PagePartName.ptnBody, html);
    }

}
