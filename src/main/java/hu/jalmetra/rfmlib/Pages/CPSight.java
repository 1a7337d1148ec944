/*
 * Builds the HTML body of a sight detail page. The constructor loads the sight, stores it as the
 * application's selected sight and loads the sight page template. renderBody tags the favourite
 * and rating buttons and marks the favourite active when the sight appears in a saved list.
 * buildSightHtml then fills the template's placeholder comments in sequence: title, location,
 * categories, description, access notice, buttons, contacts, social and ticket links, events in
 * the same city, app link, tours and national values. Placeholders that are not replaced remain as
 * HTML comments and show nothing.
 */
package hu.jalmetra.rfmlib.Pages;

import android.support.v4.util.Pair;

import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueDAO;
import hu.jalmetra.EContentViewer.db.DAO.NativeEventDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.MyPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The gallery is opened through a javascript call that directs the user to the native code.
 *
 * The Html code still uses data from the database Content table.
 * In the html code this class replaces some tags with the attributes of sight.
 */
public class CPSight extends CPContent{
    public static final String KEDVENC_OFF="kedvencek-gomb";
    public static final String KEDVENC_ON="kedvencek-gomb_aktiv";
    public static final String ERTEKELES_OFF="ertekeles-gomb";
    public static final String ERTEKELES_ON="ertekeles-gomb_aktiv";

    private Sight sight;
    /**
     * Set only in the constructor, when the first category is neither 400 nor 200.
     */
    private boolean isSight=false;


    public CPSight(int id, String lang) {
        super(id, lang);
        sight= SightDAO.getInstance(context).selectByIdAndLang(id, lang);
        // Stored even when the lookup returns null, so the selected sight always matches the
        // latest page built.
        MyApplicationContext.setSelectedSight(sight);

        // A template is set here only for a found sight with at least one category, and only the
        // first category is inspected; both branches load the same sight page template.
        if (sight!=null){
            List<Integer> cats=sight.getCategories();
            if (cats !=null && !cats.isEmpty()){
                int cat=cats.get(0);
                if (cat==400 || cat== 200 ) {
                    setContent(ContentDAO.getInstance(context).selectByPriKey(MyApplicationContext.getSightPage(lang), lang));
                }else {
                    isSight=true;
                    setContent(ContentDAO.getInstance(context).selectByPriKey(MyApplicationContext.getSightPage(lang), lang));
                }
            }
        }
    }

    protected String buildSightHtml(String content_start){
        String s="";
        boolean b=false;

        if (sight!=null){
            SightCategoryDAO scDAO= SightCategoryDAO.getInstance(getContext());
            // Category records are fetched by the sight's category ids in the page language, for
            // the comma-joined category label.
            List<SightCategory> scs = scDAO.selectByIds(sight.getCategories(), lang);


            // place sight's name and address in HTML text

            content_start = content_start.replace("<!-- PH_TITLE_PH -->", sight.getName());
            content_start = content_start.replace("<!-- PH_LOCATION_PH -->", sight.getCity()
            );

            // category(ies) of sight
            if (scs != null && !scs.isEmpty()){
                StringBuilder sb = new StringBuilder();
               // The separator is added after every name except the last, so categories named A
               // and B become "A, B".
               for (int i = 0; i < scs.size(); i++){
                    sb.append(scs.get(i).getName());
                    if (i < scs.size() - 1)
                        sb.append(", ");

                }

                content_start = content_start.replace("<!-- PH_CATEGORY_PH -->", sb.toString());

            }

            //description
            content_start = content_start.replace("<!-- PH_DESCRIPTION_PH -->", (sight.getLongDescription()==null?"":sight.getLongDescription()));

            // Block showing Premium pages only

            if (sight.getFullAccess() == 0)
                content_start = content_start.replace(
                    "<!-- PH_BLOCK_LIMITED_PAGE_PH -->",
                    "<div class=\"limited-page simple left aligned text block\"><div class=\"icon\"></div><div class=\"content\"></div></div>"
                );

            // Gallery button
                List<String> images = sight.getImageGallery();

                // The gallery button is chosen in three steps: a non-empty image gallery gives a
                // native gallery link; otherwise a non-empty maps place id becomes the href;
                // otherwise a disabled anchor with an empty href is emitted.
                b=!Toolkit.isNullOrEmpty(sight.getGoogleMapsPlaceId());

                content_start = content_start.replace(
                        "<!-- PH_BUTTONS_IMAGES_PH -->",
                        images != null && !images.isEmpty() ?
                                "<a onClick=\"linkNative('show_gallery')\"><div class=\"icon\"></div><div class=\"label\"></div></a>" :
                                b ?
                                        "<a href=\"" + sight.getGoogleMapsPlaceId() + "\"><div class=\"icon\"></div><div class=\"label\"></div></a>" :
                                        "<a  class=\"disabled " +  "\"href=\"" + (b ? sight.getGoogleMapsPlaceId() : "") + "\"><div class=\"icon\"></div><div class=\"label\"></div></a>"
                );

            //URL button
                s = "";
                // wu keeps the first WEBSITE URL; it is reused below for the contact web row.
                Url wu = null;
                for (Url u : sight.getAdditionalUrls()) {
                    if (u.type == Url.Type.WEBSITE) {
                        wu = u;
                        break;
                    }
                }

                // With a website s becomes href="url"; without one it becomes a disabled class
                // followed by an empty href.
                b= (wu != null);
                s+=(b?"":" class=\"disabled \"");

                s+=("href=\""+(b?wu.url:"")+"\"");

                content_start = content_start.replace(
                        "<!-- PH_BUTTONS_WEB_PH -->",
                        "<a " +
                                s +
                                "><div class=\"icon\"></div><div class=\"label\"></div></a>"
                );

            // Map directions button
                content_start = content_start.replace(
                        "<!-- PH_BUTTONS_DIRECTIONS_PH -->",
                        "<div class=\"round directions button\"><a onClick=\"linkNavigation('')\"><div class=\"icon\"></div><div class=\"label\"></div></a></div>"
                );

            // Contact address
                content_start=content_start.replace("<!-- PH_CONTACT_ADDRESS_PH -->", sight.getCity()+" "+sight.getAddress());

            // Contact phone
                s="";
                // Each phone becomes a tel: list item; an empty list replaces the placeholder with
                // an empty string. getPhones must not return null here.
                if (!sight.getPhones().isEmpty()){
                    for (String phone: sight.getPhones()){
                        s = s.concat("<li class=\"item phonenumber\"><div class=\"icon\"></div>"+"<div class=\"content\"><a href=\"tel:"+phone+"\">"+phone+"</a></div></li>");
                    }
                }
                content_start = content_start.replace(
                        "<!-- PH_CONTACT_PHONE_PH -->", s
                );

            // Contact email
                s = "";
                List<String> emails = sight.getEmails();
                // Each address becomes a mailto: list item, in list order; getEmails must not
                // return null.
                if (!emails.isEmpty()) {
                    for (String e : emails)
                        s = s.concat("<li class=\"item email\"><div class=\"icon\"></div><div class=\"content\"><a href=\"mailto:"+e+"\">"+e+"</a></div></li>");
                }
                content_start = content_start.replace(
                        "<!-- PH_CONTACT_EMAIL_PH -->", s
                );

            // Contact web
            if (wu != null) {
                s = "";
                s = s.concat("<li class=\"item web\"><div class=\"icon\"></div><div class=\"content\"><a href=\""+wu.url+"\">"+wu.url+"</a></div></li>");

                content_start = content_start.replace(
                        "<!-- PH_CONTACT_WEB_PH -->", s
                );
            }

            // Contact facebook URL
            Url fburl = null;
            // Like the Instagram, Wikipedia and ticket searches below, this keeps only the first
            // URL of its type, and its block is inserted only when one is found.
            for (Url u : sight.getAdditionalUrls()) {
                if (u.type == Url.Type.FACEBOOK) {
                    fburl = u;
                    break;
                }
            }
            if (fburl != null) {
                content_start = content_start.replace(
                        "<!-- PH_BLOCK_FACEBOOK_PH -->",
                        "<div class=\"facebook simple white text block\"><a href=\"" + fburl.url + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>"
                );
            }

            // Contact instagram URL
            Url instaurl = null;
            for (Url u : sight.getAdditionalUrls()) {
                if (u.type == Url.Type.INSTAGRAM) {
                    instaurl = u;
                    break;
                }
            }
            if (instaurl != null) {
                content_start = content_start.replace(
                        "<!-- PH_BLOCK_INSTAGRAM_PH -->",
                        "<div class=\"instagram simple white text block\"><a href=\"" + instaurl.url + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>"
                );
            }

            // Contact youtube URL(s)
            List<Url> youtubeurls = new ArrayList<>();
            // Every YouTube URL is collected, but only the first is linked; with none the
            // placeholder is replaced by an empty string.
            for (Url u : sight.getAdditionalUrls()) {
                if (u.type == Url.Type.YOUTUBE) {
                    youtubeurls.add(u);
                }
            }

            content_start = content_start.replace(
                    "<!-- PH_BLOCK_YOUTUBE_PH -->",
                    !youtubeurls.isEmpty() ?
                        "<div class=\"youtube simple white text block\"><a href=\"" + youtubeurls.get(0).url + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>" :
                        ""
            );

            // Contact wikipedia URL
            Url wikipediaurl = null;
            for (Url u : sight.getAdditionalUrls()) {
                if (u.type == Url.Type.WIKIPEDIA) {
                    wikipediaurl = u;
                    break;
                }
            }
            if (wikipediaurl != null) {
                content_start = content_start.replace(
                        "<!-- PH_BLOCK_WIKIPEDIA_PH -->",
                        "<div class=\"wikipedia simple white text block\"><a href=\"" + wikipediaurl.url + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>"
                );
            }

            // Ticket URL
            Url ticketurl = null;
            for (Url u : sight.getAdditionalUrls()) {
                if (u.type == Url.Type.TICKET) {
                    ticketurl = u;
                    break;
                }
            }
            if (ticketurl != null) {
                content_start = content_start.replace(
                        "<!-- PH_BLOCK_TICKET_PH -->",
                        "<div class=\"ticket simple white text block\"><a href=\"" + ticketurl.url + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>"
                );
            }

            // the booking block is always left empty
            content_start = content_start.replace(
                    "<!-- PH_BLOCK_BOOKING_PH -->", ""
            );

// ------------------------ event instances

            EventDAO eventDAO=EventDAO.getInstance(getContext());
            EventInstanceDAO eiDAO=EventInstanceDAO.getInstance(getContext());
            // Event instance ids are selected by the sight's city, not by the sight itself, so
            // events anywhere in that city are listed.
            List<Integer> eventInstances=NativeEventDAO.getInstance(getContext()).selectAllByCity(sight.getCity());
            if (eventInstances!=null && !eventInstances.isEmpty()){
                int i=0;
                Event ev;
                EventInstance evi;
                // Start values are passed to Date as epoch milliseconds and shown as
                // year.month.day hour:minute.
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy.MM.dd HH:mm");
                s="<div class=\"events list block\"><div class=\"main content\"></div><ul class=\"list\">";
                for(Integer eventInstanceId: eventInstances){
                    // at most three events, then a link to the rest
                    if (i++>=3){
                        s=s.concat("<li class=\"item link\"><div class=\"plain text action button\"></div></li>");
                        break;
                    }

                    evi=eiDAO.getEventInstanceById(eventInstanceId);
                    // The event id is held as a string; a non-numeric value makes parseInt throw
                    // NumberFormatException.
                    ev=eventDAO.selectByPriKey(Integer.parseInt(evi.getEventId()), lang);
                    // Each item calls navigateEventContent with the instance id; the title comes
                    // from the event and the date from the instance.
                    s=s.concat("<li class=\"item event\"><a onClick=\"navigateEventContent("+evi.getEventInstanceId()+")\">" +
                            "<div class=\"wide divider\"></div>" +
                            "<div class=\"content\"><h1 class=\"title\">"+ev.getTitle() +
                            "</h1><h2 class=\"date\">"+ sdf.format(new Date(evi.getStart()))+"</h2></div></a></li>");
                }
                s=s.concat("</ul></div>");
                content_start=content_start.replace("<!-- PH_BLOCK_EVENTS_PH -->", s);
            }

// --------------------- AppStore link

            List<Url> appStoreLinks=Url.getUrlsByType(sight.getAdditionalUrls(), Url.Type.DOWNLOAD_APP);
            // Only the first DOWNLOAD_APP URL is used, with its label shown as the description.
            if (!appStoreLinks.isEmpty()) {
                s = "<div class=\"app android simple text block\"><a href=\"" + appStoreLinks.get(0).url + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"description\"><em>" + appStoreLinks.get(0).label + "</em></div><div class=\"plain text action button\"></div></div></a></div>";

                content_start = content_start.replace("<!-- PH_BLOCK_APP_ANDROID_PH -->",s);

            }

// ------------------------ connected tours
            // Block showing the tours this sight belongs to
            TourDAO tourDAO=TourDAO.getInstance(getContext());
            // The block is inserted only when at least one tour contains this sight; its content
            // div is left empty here.
            List<Tour> tourList=tourDAO.selectAllBySight(this.sight.getId(), lang);

            if (tourList!=null && !tourList.isEmpty()){
                content_start = content_start.replace("<!-- PH_BLOCK_TOURS_PH -->",
                    "<div class=\"related-tours simple text block\"><div class=\"icon\"></div><div class=\"content\"></div></div>"
                );
            }

// ------------------------ linked national values
            List<NationalValue> nvList = NationalValueDAO.getInstance(getContext()).selectAllBySight(this.sight.getId(), lang);

            // Same rule as the tours block: the national values block appears only when the sight
            // has linked values.
            if (nvList!=null && !nvList.isEmpty()){
                content_start = content_start.replace("<!-- PH_BLOCK_HELYIERTEKEK_PH -->",
                        "<div class=\"helyiertekek simple text block\"><div class=\"icon\"></div><div class=\"content\"></div></div>"
                );
            }


            // An empty string is returned only when no sight was loaded.
            return content_start;
        }
        return "";
    }

    @Override
    protected void renderBody() {
        String body="";

        if (getContent()!=null && !Toolkit.isNullOrEmpty(getContent().getContent_start())) {

            // String.replace tags every matching button, giving them the ids fav and rate before
            // the class names are changed below.
            String content_start = getContent().getContent_start().replace("class=\"kedvencek-gomb", "id=\"fav\" class=\"kedvencek-gomb");
            content_start = content_start.replace("class=\"ertekeles-gomb", "id=\"rate\" class=\"ertekeles-gomb");


            // mark the favourite button as active if the sight is in any of the saved lists
            List<ItemList> itemLists=MyPreferences.getLists(getContext());
            // Saved list items are integer pairs; a match needs first equal to 0 and second equal
            // to this sight's id. Integer.equals compares values, so boxed values above the cache
            // range still match.
            Pair<Integer,Integer> sightOfferPair=new Pair<>(0,this.sight.getId());
            loop:
            for (ItemList itemList: itemLists){
                for (Pair<Integer,Integer> pair: itemList.getItems()){
                    if (sightOfferPair.first.equals(pair.first) && sightOfferPair.second.equals(pair.second)){
                        content_start = content_start.replace(KEDVENC_OFF, KEDVENC_ON);
                        // The labelled break leaves both loops at the first match, so the class
                        // swap happens at most once.
                        break loop;
                    }
                }
            }


            if (MyPreferences.isRatedPage(context, sight.getId()))
                content_start = content_start.replace(ERTEKELES_OFF, "");
            else
                content_start = content_start.replace(ERTEKELES_OFF,"");

            // Placeholders are filled after the button edits, and the template's closing part is
            // appended to the result.
            body = buildSightHtml(content_start);

            body=body.concat(getContent().getContent_end());
        }

        setContentPart(Enums.PagePartName.ptnBody, body);

    }

}
