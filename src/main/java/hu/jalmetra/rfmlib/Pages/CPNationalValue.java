/*
 * Renders the detail page for one national value. The constructor loads the value by id and
 * language, clears the selected event in MyApplicationContext, and swaps the page content for the
 * language's national value page template. renderBody tags the favourite and rating buttons with
 * ids. buildNationalValueHtml then fills the title, category, location, description, gallery
 * button and database block.
 */
package hu.jalmetra.rfmlib.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueDAO;
import hu.jalmetra.rfmlib.MyApplicationContext;

import java.util.List;

public class CPNationalValue extends CPContent {

    /**
     * Class names in active (_aktiv) and inactive form; renderBody matches the inactive prefixes
     * to attach the fav and rate ids.
     */
    public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";
    public static final String KEDVENC_OFF = "kedvencek-gomb";
    public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";
    public static final String ERTEKELES_OFF = "ertekeles-gomb";

    private NationalValue nationalValue;

    public CPNationalValue(int contentId, String lang) {
        super(contentId, lang);

        nationalValue = NationalValueDAO.getInstance(getContext()).selectByIdAndLang(contentId, lang);
        MyApplicationContext.setSelectedEvent(null);

        // The page shown is the shared template; contentId only selects which national value fills
        // it.
        setContent(ContentDAO.getInstance(context).selectByPriKey(MyApplicationContext.getNationalValuePage(lang), lang));
    }

    protected String buildNationalValueHtml(String html) {
        if (nationalValue != null){
            // The category is looked up separately; when none is found, the category placeholder
            // is left in place.
            NationalValue.Category category = NationalValueCategoryDAO.getInstance(getContext()).selectByIdAndLang(nationalValue.getCategoryId(), lang);

            html = html.replace("<!-- PH_TITLE_PH -->", nationalValue.getName());
            if (category != null) html = html.replace("<!-- PH_CATEGORY_PH -->", category.name);

            // Location is the city, plus ", " and the address when the address is non-empty; city
            // "X" and address "Y" give "X, Y". The same text also fills the contact address
            // placeholder.
            String location = nationalValue.getCity();
            if (!TextUtils.isEmpty(nationalValue.getAddress())) location += ", " + nationalValue.getAddress();
            html = html.replace("<!-- PH_LOCATION_PH -->", location);
            String desc = "";
            // A null long description becomes an empty string so the placeholder is still removed.
            if (nationalValue.getLongDescription() != null){
                desc = nationalValue.getLongDescription();
            }
            html = html.replace("<!-- PH_DESCRIPTION_PH -->", desc);

            List<?> gallery = nationalValue.getGalleries();

            // The gallery button is active only when at least one gallery exists; otherwise a
            // disabled link with the same icon and label markup is inserted.
            if (gallery != null && !gallery.isEmpty()){
                html = html.replace("<!-- PH_BUTTONS_IMAGES_PH -->", "<a onClick=\"linkNative('show_gallery')\"><div class=\"icon\"></div><div class=\"label\"></div></a>");
            }
            else {
                html = html.replace("<!-- PH_BUTTONS_IMAGES_PH -->", "<a  class=\"disabled \"href=\"\"><div class=\"icon\"></div><div class=\"label\"></div></a>");
            }

            html = html.replace("<!-- PH_CONTACT_ADDRESS_PH -->", location);
            // The database block links to the value's database URL and shows the database name
            // wrapped in literal quotes.
            html = html.replace("<!-- PH_DATABASE_PH -->", "<div class=\"database simple text block\"><a href=\""+nationalValue.getDatabaseUrl()+"\"><div class=\"icon\"></div><div class=\"content\"><div class=\"main content\">\"" +nationalValue.getDatabase()+ "\"" +
                    "<div class=\"blank slim divider\"></div>" +
                    "</div><div class=\"plain text action button\"></div></div></a></div>");

            return html;
        }

        // With no national value, renderBody receives "" and the body holds only the content's end
        // part.
        return "";
    }



    @Override
    protected void renderBody() {
        String s = "";
        if(getContent() != null && !Toolkit.isNullOrEmpty(getContent().getContent_start())){

            // Each match of the class prefix gets an id before it, so _aktiv variants are tagged
            // as well.
            s = getContent().getContent_start()
                        .replace("class=\"kedvencek-gomb", "id=\"fav\" class=\"kedvencek-gomb")
                        .replace("class=\"ertekeles-gomb", "id=\"rate\" class=\"ertekeles-gomb");

            s = buildNationalValueHtml(s);


            s = s.concat(getContent().getContent_end());
        }

        setContentPart(Enums.PagePartName.ptnBody, s);

    }
}
