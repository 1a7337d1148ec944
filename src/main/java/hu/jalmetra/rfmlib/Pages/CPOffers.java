package hu.jalmetra.rfmlib.Pages;

import hu.jalmetra.EContentViewer.Bean.Offer;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.CPListItem;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.db.DAO.OfferDAO;
import hu.jalmetra.rfmlib.MyApplicationContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Renders a list page: the list template's opening part, one filled list-item template per offer,
 * then the closing part.
 */
public class CPOffers extends CPList{
    public static final String ERTEKELES_OFF="ertekeles-gomb";
    public static final String ERTEKELES_ON="ertekeles-gomb_aktiv";
    public static final String KEDVENC_OFF="kedvencek-gomb";
    public static final String KEDVENC_ON="kedvencek-gomb_aktiv";

    private int listPageId;
    /**
     * The selected list ordering; decides which ordering button is shown as active.
     */
    private int ordering;
    protected ContentPage listItem=null;

    private int maxNum=14;
    private List<Integer> offerIds;
    private List<Offer> offers;

    public CPOffers(int id, String lang) {
        super(id, lang);
    }

    /**
     *
     * @param listPageId the id of the list page
     * @param lang the language of the content
     * @param offerIds the id's of the offers that should be rendered
     * @param ordering the selected list ordering
     */
    public CPOffers(int listPageId, String lang, List<Integer> offerIds, int ordering){
        super(listPageId, lang);

        this.lang=lang;
        this.ordering = ordering;
        this.offerIds=offerIds;

        this.listItem=new CPListItem(MyApplicationContext.getOfferListItem(lang), lang);

        // load the offers to be listed
        offers = new ArrayList<>();
        // A null offerIds throws here. An id with no matching offer may add a null entry, which
        // buildListItem skips by returning "".
        for (Integer offerId : offerIds)
            offers.add(OfferDAO.getInstance(getContext()).selectByIdAndLang(offerId, lang));
    }

    protected String buildListItem(Offer offer){
        if (offer==null)
            return "";
        String li="";
        // Without a list item template li stays "", and every replace below is a no-op, so the
        // item renders as nothing.
        if (listItem!=null && listItem.getId()!=0)
            li = listItem.getContent().getContent_start();

        //include the offer and content Ids into the html code for the javascript to handle with them
        li=li.replace("<li", String.format("<li offer_id='%d' content_id='%d' ", offer.getId(), this.id));

        // place title and description into li
        li=li.replace("<!-- PH_BR_TITLE_PH -->", offer.getName());
        li=li.replace("<!-- PH_BR_DESC_PH -->", offer.getLongDescription() != null ? offer.getLongDescription() : "");

        // image from the offer images directory
        String img=MyApplicationContext.getOfferImagesDir()+ File.separator+ offer.getId()+".png";
        li=li.replace("<!-- PH_BR_IMAGE_PH -->", "<img src=\""+img+"\" alt=\"\" />");

        return li;
    }

    @Override
    protected void renderBody() {
        String body = "";
        String content_start = getContent().getContent_start();
        if (content_start!=null) {

            // 9999, 91011121 and 12345678 all mark the same "nearest" button active; -3 marks
            // alphabetical and -4 marks cities. Any other value leaves all ordering buttons
            // inactive.
            switch (ordering) {
                case 9999:
                case 91011121:
                case 12345678:
                    content_start = content_start.replace("legkozelebb-gomb", "legkozelebb-gomb_aktiv");
                    break;
                case -3:
                    content_start = content_start.replace("abc-sorrend-gomb", "abc-sorrend-gomb_aktiv");
                    break;
                case -4:
                    content_start = content_start.replace("varosok-gomb", "varosok-gomb_aktiv");
                    break;
            }

            body = body.concat(content_start);
        }

        for (Offer offer : offers)
            body=body.concat(buildListItem(offer));

        // if there are  no offers to display,  include a dummy entry
        if (offers.size()==0)
            body=body.concat(buildListItem(null));

        // getContent() is dereferenced without a null check here and above, so a missing list
        // content throws.
        body=body.concat(getContent().getContent_end());

        setContentPart(Enums.PagePartName.ptnBody, body);
    }

    @Override
    protected void renderDeviceReadyScript(){
        super.renderDeviceReadyScript();
        StringBuilder sb=new StringBuilder();
        // Toggles between the 'off' and 'on' classes on click and stops the default link action.
        sb.append("$('.off,.on').click(function() {");
        sb.append("   if ($(this).hasClass('off')) {");
        sb.append("     $(this).removeClass('off').addClass('on');");
        sb.append("   }");
        sb.append("   else if ($(this).hasClass('on')) {");
        sb.append("     $(this).removeClass('on').addClass('off');");
        sb.append("   }");
        sb.append("   return false;");
        sb.append("});");
        // With an item template, clicks open the offer by its offer_id. Otherwise they link to
        // content_id, the list page id.
        if (listItem!=null && listItem.getId()!=0)
            sb.append("$('li').click(function(){MyPlugin.navigateOfferContent($(this).closest('li').attr('offer_id'));});");
        else
            sb.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");

        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, sb.toString());
    }
}
