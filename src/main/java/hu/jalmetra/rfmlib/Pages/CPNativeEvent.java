/*
 * Renders the detail page body for one event instance, which the constructor loads by id.
 * renderBody takes the content's start template, gives the favourite and rating buttons ids, and
 * marks the favourite button active when a saved list holds the pair (2, instance id). It then
 * passes the template to buildEventHtml. That method fills each "<!-- PH_..._PH -->" placeholder
 * from the event, its params, categories, sibling instances, images and parent or child links, and
 * records the event through MyApplicationContext.setSelectedEvent. The three date formatters built
 * in the constructor are shared by this rendering path.
 */
package hu.jalmetra.rfmlib.Pages;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPEvent;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.EventCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.MyPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Detail page for a single event instance, built on CPEvent's page parts and content template.
 */
public class CPNativeEvent extends CPEvent {

  /**
   * The active class name is the inactive one plus a suffix, so the favourite state is switched by
   * a plain string replace on the template.
   */
  public final static String KEDVENC_ON = "kedvencek-gomb_aktiv";
  public final static String KEDVENC_OFF = "kedvencek-gomb";

//TODO:  SimpleDateFormat not thread-safe
  private SimpleDateFormat sdf;
  /**
   * Its output has the date and the time separated by one space, which buildEventHtml splits with
   * a StringTokenizer.
   */
  private SimpleDateFormat sdfWithHour;
  private SimpleDateFormat sdfTime;

  /**
   * May be null; the render code checks for this and then emits no event markup.
   */
  private EventInstance eventInstance;

  public CPNativeEvent(int eventInstanceId, int contentId, String lang) {
    super(contentId, lang);
    // Loaded once per page object, so later changes to the stored instance are not seen by this
    // page.
    eventInstance = EventInstanceDAO.getInstance(context).getEventInstanceById(eventInstanceId);
    sdf = new SimpleDateFormat("yyyy-MM-dd");
    sdfWithHour = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    sdfTime = new SimpleDateFormat("HH:mm");

  }

  @Override
  protected void renderBody() {

    String html = "";
    // With no content or an empty start template the body stays "" and the content end is not
    // appended either.
    if (getContent() != null && !Toolkit.isNullOrEmpty(getContent().getContent_start())) {
      html = getContent().getContent_start();
      // Each element whose class attribute starts with these names gets an id, so page scripts can
      // reach the buttons as #fav and #rate; the active variant matches too.
      html = html.replace("class=\"kedvencek-gomb", "id=\"fav\" class=\"kedvencek-gomb");
      html = html.replace("class=\"ertekeles-gomb", "id=\"rate\" class=\"ertekeles-gomb");

      // kezelje, hogy szerepel-e az esemeny valamelyik listaban
      List<ItemList> lists = MyPreferences.getLists(getContext());

      // List items match only when both values are equal; with a null instance the second value is
      // null, so the check below never matches.
      Pair<Integer,Integer> event = new Pair<Integer, Integer>(2, eventInstance == null ? null : eventInstance.getEventInstanceId());

      Iterator<ItemList> it = lists.iterator();
      searchLists:
      for (; it.hasNext();) {
        ItemList li = it.next();

        Iterator<Pair<Integer,Integer>> itemsi = li.getItems().iterator();
        for (; itemsi.hasNext();) {
          Pair<Integer,Integer> item = itemsi.next();

          if (event.second != null && event.first.equals(item.first) && event.second.equals(item.second)) {
            // KEDVENC_OFF is a prefix of KEDVENC_ON, so this replace must run only once.
            html = html.replace(KEDVENC_OFF, KEDVENC_ON);
            // The break leaves both loops, so the remaining lists are not searched.
            break searchLists;
          }
        }
      }
      // Returns "" when there is no instance, so then only the content end ends up in the body.
      html = buildEventHtml(html);

      html = html.concat(getContent().getContent_end());
    }
    // The body part is set even when it is empty.
    setContentPart(Enums.PagePartName.ptnBody, html);
  }


  /**
   * Each placeholder is filled with String.replace, so every copy of it is replaced. Placeholders
   * for data that is missing, such as category, web or social links, remain in the output as HTML
   * comments.
   */
  @Override
  protected String buildEventHtml(String contentStart) {
    if (eventInstance != null) {

      // TODO: cache or something similar
      Event event =
          EventDAO.getInstance(context).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), lang);
      // Stores the loaded event globally through MyApplicationContext.
      MyApplicationContext.setSelectedEvent(event);

      EventParams eventParams = EventParamsDAO.getInstance(context).selectByEventId(event.getEventId());

      // Start and end are millisecond timestamps; the same-day test compares calendar fields in
      // the device's default time zone.
      Date startDate = new Date(eventInstance.getStart());
      Date endDate = new Date(eventInstance.getEnd());

      Calendar startCal = Calendar.getInstance();
      Calendar endCal = Calendar.getInstance();
      startCal.setTime(startDate);
      endCal.setTime(endDate);

      boolean sameDay =
          (startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR))
              && (startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH))
              && (startCal.get(Calendar.DAY_OF_MONTH) == endCal.get(Calendar.DAY_OF_MONTH));

      String time = "";
      if (sameDay) {
        // Time "00:00" counts as no time. For example, start D 18:00 and end D 20:00 give "D 18:00
        // - 20:00". Start and end both at D 00:00 give an empty endTime, so the result is just
        // "D". Start and end both at D 10:00 give "D 10:00 - " because equal times are dropped
        // after the dash.
        StringTokenizer st = new StringTokenizer(sdfWithHour.format(endDate), " ");
        st.nextToken();
        String endTime = st.nextToken().replace("00:00", "");

        st = new StringTokenizer(sdfWithHour.format(startDate), " ");
        st.nextToken();
        String startTime = st.nextToken().replace("00:00", "");

        time =
            sdfWithHour.format(startDate).replace(" 00:00", "")
                + (endTime.length() > 0 ? " - " + (endTime.equals(startTime) ? "" : endTime) : "");

      } else {
        // Multi-day events show only the two dates, for example "D1 - D2".
        time = sdf.format(startDate) + " - " + sdf.format(endDate);
      }

      contentStart = contentStart.replace("<!-- PH_TITLE_PH -->", htmlEncode(event.getTitle()));
      // The city is prefixed with a space.
      contentStart = contentStart.replace("<!-- PH_LOCATION_PH -->", String.format(" %s", htmlEncode(eventParams.getCity())));
      // Események kategóriáját jelenítse meg
      List<EventCategory> categories =
          EventCategoryDAO.getInstance(getContext()).selectCategoriesToEvent(event.getEventId());
      // Only the first category returned is shown.
      if (categories != null && !categories.isEmpty()) {
        contentStart = contentStart.replace("<!-- PH_CATEGORY_PH -->", htmlEncode(categories.iterator().next().getName()));
      }

      String hour = sdfTime.format(new Date(eventInstance.getStart()));
      // The "HH:mm" output is always five characters, so a midnight start ("00:00") becomes an
      // empty time block.
      String divHour = "<div class=\"time\">" + (hour.endsWith("00:00") ? hour.substring(0, hour.length() - 5) : hour) + "</div>";
      String divBegin =
          "<div class=\"begin\"><div>" + sdf.format(new Date(eventInstance.getStart())) + "</div>"
              + (sameDay ? "" : divHour) + "</div>";
      // A same-day event puts the whole time string into the start placeholder and leaves the end
      // placeholder untouched.
      if (sameDay) {
        contentStart = contentStart.replace("<!-- PH_EVENT_START_PH -->", time);
      } else {
        contentStart = contentStart.replace("<!-- PH_EVENT_START_PH -->", divBegin);

        hour = sdfTime.format(new Date(eventInstance.getEnd()));
        // An end at 23:59 or 00:00 is treated as the end of the day and shows only the date.
        hour = hour.endsWith("23:59") || hour.endsWith("00:00") ? hour.substring(0, hour.length() - 5) : hour;

        String divEnd =
            "<div class=\"end\"><div>" + sdf.format(new Date(eventInstance.getEnd())) + "</div>";
        String divHourEnd = "<div class=\"time\">" + hour + "</div>";

        divEnd += (sameDay ? "" : divHourEnd);
        divEnd += "</div>";
        contentStart = contentStart.replace("<!-- PH_EVENT_END_PH -->", divEnd);
      }

      // list event recurrances
      List<EventInstance> eventInstances = EventInstanceDAO.getInstance(getContext()).selectByEventID(event.getEventId(), lang);

      // recurrances
      if (eventInstances != null && eventInstances.size() > 1) {
        String tmp = "";
        for (int i = 0; i < eventInstances.size(); i++) {
          EventInstance ei = eventInstances.get(i);

          String start_date = sdf.format(new Date(ei.getStart()));
          String start_time = sdfTime.format(new Date(ei.getStart()));

          String end_date = sdf.format(new Date(ei.getEnd()));
          String end_time = sdfTime.format(new Date(ei.getEnd()));

          // dates & time
          tmp += start_date + " " + start_time + " - ";
          tmp += (start_date.equals(end_date) ? "" : end_date) + " " + end_time;

          tmp += "<br>";
        }
        tmp = "<div class=\"breakable content\">" + tmp + "</div>";
        contentStart = contentStart.replace("<!-- PH_LIST_RECURRANCES_PH -->", tmp);
      }

      // event DESCRIPTION
      contentStart = contentStart.replace("<!-- PH_DESCRIPTION_PH -->", eventParams.getLongDescription());

      // IMAGES
      List<?> images = EventImageDAO.getInstance(getContext()).selectImagesOfEvent(event.getEventId());
      // With no images the gallery button is written as a disabled link; otherwise it calls
      // linkNative('show_gallery') in the page.
      if (images == null || images.isEmpty()) {
        // disable
        contentStart =
            contentStart
                .replace("<!-- PH_BUTTONS_IMAGES_PH -->",
                    "<a  class=\"disabled \"href=\"\"><div class=\"icon\"></div><div class=\"label\"></div></a>");
      } else {
        // available
        contentStart =
            contentStart
                .replace("<!-- PH_BUTTONS_IMAGES_PH -->",
                    "<a onClick=\"linkNative('show_gallery')\"><div class=\"icon\"></div><div class=\"label\"></div></a>");
      }

      // NAVIGATION
      contentStart =
          contentStart.replace("<!-- PH_BUTTONS_DIRECTIONS_PH -->",
              "<div class=\"round directions button\"><a onClick=\"linkNavigation('')\"><div class=\"icon\"></div><div class=\"label\"></div></a></div>");

      // ADDRESS
      contentStart = contentStart.replace("<!-- PH_CONTACT_ADDRESS_PH -->", htmlEncode(eventParams.getCity()) + ", "
          + htmlEncode(eventParams.getAddress()));

      // CONTACT INFO
      String tmp = "";

      // Each phone becomes a tel: list item; an empty list clears the placeholder. getPhones and
      // getEmails must not return null, because isEmpty is called on the result.
      List<String> phones = eventParams.getPhones();
      if (!phones.isEmpty()) {
        for (Iterator<String> iterator = phones.iterator(); iterator.hasNext();) {
          String phone = htmlEncode(iterator.next());
          tmp +=
              "<li class=\"item phonenumber\"><div class=\"icon\"></div><div class=\"content\"><a href=\"tel:"
                  + phone + "\">" + phone + "</a></div></li>";
        }
      }
      contentStart = contentStart.replace("<!-- PH_CONTACT_PHONE_PH -->", tmp);

      List<String> emails = eventParams.getEmails();
      tmp = "";
      if (!emails.isEmpty()) {
        for (Iterator<String> iterator = emails.iterator(); iterator.hasNext();) {
          String email = htmlEncode(iterator.next());
          tmp +=
              "<li class=\"item email\"><div class=\"icon\"></div><div class=\"content\"><a href=\"mailto:" + email
                  + "\">" + email + "</a></div></li>";
        }
      }
      contentStart = contentStart.replace("<!-- PH_CONTACT_EMAIL_PH -->", tmp);

      if (!Toolkit.isNullOrEmpty(eventParams.getHomepageUrl())) {
        tmp =
            "<li class=\"item web\"><div class=\"icon\"></div><div class=\"content\"><a href=\""
                + htmlEncode(eventParams.getHomepageUrl()) + "\">" + htmlEncode(eventParams.getHomepageUrl()) + "</a></div></li>";
        contentStart = contentStart.replace("<!-- PH_CONTACT_WEB_PH -->", tmp);
      }

      // szülő és gyerek események
      if (eventParams.getParentId() == 0) {
        contentStart = contentStart.replace("<!-- PH_PARENT_PH -->", "");
      } else {
        Event eventParent =
            EventDAO.getInstance(context).selectByPriKey(eventParams.getParentId(), lang);
        if (eventParent != null) {
          contentStart = contentStart.replace("<!-- PH_PARENT_PH -->", htmlEncode(eventParent.getTitle()));
        }
      }

      List<Integer> childInstanceIds =
          EventInstanceDAO.getInstance(getContext()).selectEventInstancesByParentId(event.getEventId());
      // When any instance has this event as its parent, the children placeholder gets the current
      // event's title; otherwise it is cleared.
      if (childInstanceIds.isEmpty()) {
        contentStart = contentStart.replace("<!-- PH_CHILDREN_PH -->", "");
      } else {
        contentStart = contentStart.replace("<!-- PH_CHILDREN_PH -->", htmlEncode(event.getTitle()));
      }

      // BLOCKs
      if (!Toolkit.isNullOrEmpty(eventParams.getFacebookUrl())) {
        contentStart =
            contentStart
                .replace(
                    "<!-- PH_BLOCK_FACEBOOK_PH -->",
                    "<div class=\"facebook simple white text block\"><a href=\"" + htmlEncode(eventParams.getFacebookUrl())
                        + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>");
      }

      if (!Toolkit.isNullOrEmpty(eventParams.getFacebookEventUrl())) {
        contentStart =
            contentStart
                .replace(
                    "<!-- PH_BLOCK_FACEBOOK-EVENT_PH -->",
                    "<div class=\"facebook-event simple white text block\"><a href=\""
                        + htmlEncode(eventParams.getFacebookEventUrl())
                        + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>");
      }

      if (!Toolkit.isNullOrEmpty(eventParams.getInstagramUrl())) {
        contentStart =
            contentStart.replace(
                "<!-- PH_BLOCK_INSTAGRAM_PH -->",
                "<div class=\"instagram simple white text block\"><a href=\"" + htmlEncode(eventParams.getInstagramUrl())
                    + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>");
      }

      // Only the first YouTube URL is linked.
      if (eventParams.getYoutubeUrls() == null || eventParams.getYoutubeUrls().isEmpty()) {
        contentStart = contentStart.replace("<!-- PH_BLOCK_YOUTUBE_PH -->", "");
      } else {
        contentStart = contentStart.replace("<!-- PH_BLOCK_YOUTUBE_PH -->",
            "<div class=\"youtube simple white text block\"><a href=\"" + htmlEncode(eventParams.getYoutubeUrls().get(0))
                + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>");
      }

      if (!Toolkit.isNullOrEmpty(eventParams.getTicketUrl())) {
        contentStart = contentStart.replace("<!-- PH_BLOCK_TICKET_PH -->", "<div class=\"ticket simple white text block\"><a href=\""
            + htmlEncode(eventParams.getTicketUrl())
            + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>");
      }

      return contentStart;
    }
    // No instance means no event markup at all.
    return "";
  }

  /**
   * Passes null through unchanged; any other value is escaped with TextUtils.htmlEncode.
   */
  private static String htmlEncode(String s) {
    return s == null ? null : TextUtils.htmlEncode(s);
  }

}
