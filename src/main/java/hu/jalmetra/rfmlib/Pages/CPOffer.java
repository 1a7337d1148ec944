/*
 * Builds the HTML body of an offer detail page. The constructor loads the offer for the page id
 * and language, and the page template from the configured offer page. renderBody marks the
 * favourite and rating buttons with ids and sets the favourite state from preferences. It then has
 * buildOfferHtml fill the template's placeholder comments with offer data, appends the template's
 * closing part and stores the result as the body part.
 */
package hu.jalmetra.rfmlib.Pages;

import hu.jalmetra.EContentViewer.Bean.Offer;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.OfferDAO;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.MyPreferences;

import java.io.File;
import java.util.List;

public class CPOffer extends CPContent {

    public static final String KEDVENC_OFF="kedvencek-gomb";
    public static final String KEDVENC_ON="kedvencek-gomb_aktiv";
    public static final String ERTEKELES_OFF="ertekeles-gomb";
    public static final String ERTEKELES_ON="ertekeles-gomb_aktiv";

    private Offer offer;
    public CPOffer(int id, String lang) {
        super(id, lang);
        // The offer is looked up by this page's id, but the template comes from the content record
        // keyed by the configured offer page for the language.
        offer= OfferDAO.getInstance(getContext()).selectByIdAndLang(id, lang);
        setContent(ContentDAO.getInstance(context).selectByPriKey(MyApplicationContext.getOfferPage(lang), lang));
    }


    protected String buildOfferHtml(String content_start) {
        String s="";

        if (offer!=null) {
            // For offer id 42 this is the images directory, the platform separator and 42.png; the
            // file's existence is not checked here.
            String imgFileName = MyApplicationContext.getOfferImagesDir() + File.separator + offer.getId() + ".png";

            // image
            content_start = content_start.replace("<!-- PH_BR_IMAGE_PH -->", "<img src=\"" + imgFileName + "\" />");

            //main caption
            content_start = content_start.replace("<!-- PH_BR_TITLE_PH -->", offer.getName());

            //description
            s = (offer.getLongDescription() != null ? offer.getLongDescription() : "");
            content_start = content_start.replace("<!-- PH_BR_DESC_PH -->", s);

            // booking url
            List<Url> urls = Url.getUrlsByType(offer.getAdditionalUrls(), 10);

            // Only the first URL of type 10 is used; with none, the button is still emitted, as an
            // anchor with the disabled class and no href.
            String url = (urls != null && !urls.isEmpty() ? urls.get(0).url : "");
            String borrow = (urls != null && !urls.isEmpty() ? "<div class=\"round opac button\"><a href=\"" + url + "\"><div class=\"icon\"></div><div class=\"label\"></div></a></div>"            :
                    "<div class=\"round opac button\"><a class=\"disabled\"><div class=\"icon\"></div><div class=\"label\"></div></a></div>");
            content_start = content_start.replace("<!-- PH_BUTTONS_BORROW_PH -->", borrow);

            // gallery url
            if (offer.getGalleries() != null && !offer.getGalleries().isEmpty()) {
                String gallery = "<div class=\"round images button\"><a onClick=\"linkNative('show_gallery')\"><div class=\"icon\"></div><div class=\"label\"></div></a></div>";
                // Without galleries the placeholder stays as an HTML comment, so nothing is shown.
                content_start = content_start.replace("<!-- PH_BUTTONS_GALLERY_PH -->", gallery);
            }

            return content_start;
        }

        return "";
    }

    @Override
    protected void renderBody() {
        String body="";


        if (getContent() != null && !Toolkit.isNullOrEmpty(getContent().getContent_start())) {
            // String.replace changes every occurrence, so each such button gains the ids fav and
            // rate; the class swaps below match the same class names and run afterwards.
            String content_start = getContent().getContent_start().replace("class=\"kedvencek-gomb", "id=\"fav\" class=\"kedvencek-gomb");
            content_start = content_start.replace("class=\"ertekeles-gomb", "id=\"rate\" class=\"ertekeles-gomb");

            // mark the favourite button as active
            if (offer != null && MyPreferences.isFavouritePage(context, offer.getId()))
                content_start = content_start.replace(KEDVENC_OFF, KEDVENC_ON);

            if (offer != null && MyPreferences.isRatedPage(context, offer.getId()))
                content_start = content_start.replace(ERTEKELES_OFF, "");
            else
                content_start = content_start.replace(ERTEKELES_OFF, "");

            // With no offer this returns an empty string, so the body holds only the template's
            // closing part.
            body = buildOfferHtml(content_start);

            body = body.concat(getContent().getContent_end());
        }

        setContentPart(Enums.PagePartName.ptnBody, body);
    }

}
