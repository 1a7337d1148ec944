/*
 * Renders a list page of event instances. The four-argument constructor loads each instance by id,
 * chooses the row template source (the project's list item page or the content that follows the
 * dynamic list page) and reads the saved lists once. renderBody marks the ordering button that
 * matches the chosen ordering, then concatenates one row per instance from buildListItem, which
 * fills title, location, address, date, distance and favourite state. renderDeviceReadyScript adds
 * jQuery handlers that toggle favourites through MyPlugin and open an event when its row is
 * tapped. setLocation has to be called before rendering for distances to appear.
 */
package hu.jalmetra.rfmlib.Pages;

import android.location.Location;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPEventListItem;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.MyPreferences;
import hu.jalmetra.rfmlib.db.DAO.MyContentToContentDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * EventList<br>
 * extends<br>
 * [ContentPage<br>
 * --[CPList]<br>
 * 
 */
public class CPNativeEventList extends CPList {

  private String lang;

  public final static String KEDVENC_ON = "kedvencek-gomb_aktiv";
  public final static String KEDVENC_OFF = "kedvencek-gomb";
  /**
   * Becomes mListType, which the device-ready script passes to addremoveMyEvent.
   */
  private final static int FILTERED_EVENTS = 123;

  /**
   * The dynamic list page id; it is written into each row's content_id and passed to the favourite
   * toggle script.
   */
  protected int mContentId = 0;
  /**
   * When set with a non-zero id, it supplies the row template and row taps call
   * navigateEventContent instead of linkMe.
   */
  protected ContentPage mEventListItemPage = null;
  protected long mActiveDay = 0;

  private Location location;

  private SimpleDateFormat sdf;
  private SimpleDateFormat sdfWithHour;

  private int ordering;
  private ArrayList<EventInstance> events = new ArrayList<EventInstance>();
  /**
   * A lista típusa.
   */
  protected int mListType = -1;

  // listazaskor a kedvenceket jelolni kell
  private List<ItemList> lists;


  /**
   * Leaves the formatters, the saved lists and mListType unset. Rendering still works because
   * events stays empty and buildListItem(null) returns before using any of them.
   */
  public CPNativeEventList(int contentId, String lang) {
    super(contentId, lang);
    this.lang = lang;
  }

  public CPNativeEventList(int contentId, String lang, ArrayList<Integer> eventInstances, int ordering) {
    super(contentId, lang);
    this.lang = lang;
    this.ordering = ordering;

    Project project = ProjectDAO.getInstance(getContext()).selectByPriKey(getContent().getProjectId(), lang);

    events = new ArrayList<EventInstance>();
    for (Iterator<Integer> it = eventInstances.iterator(); it.hasNext();) {
      Integer ei = it.next();
      // An id with no stored instance leaves a null entry, which produces an empty row.
      events.add(EventInstanceDAO.getInstance(context).getEventInstanceById(ei.intValue()));
    }

    mListType = FILTERED_EVENTS;

    // A project item page id of 0 means the rows use the content that follows the dynamic list
    // page.
    if (project.getEvent_list_item_page() != 0) {
      mEventListItemPage = new CPEventListItem(project.getEvent_list_item_page(), lang);
    }

    mContentId = MyApplicationContext.getEsemenyekDinamikusListalap(lang);

    sdf = new SimpleDateFormat("yyyy-MM-dd");
    sdfWithHour = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    // listazaskor a kedvenceket jelolni kell
    lists = MyPreferences.getLists(getContext());

  }


  /**
   * Helyzet beállítása.
   * 
   * @param location Helyzet.
   */
  public void setLocation(Location location) {
    // Only checked for null; the distance itself is measured from MyLocation.myLocation.
    this.location = location;
  }


  protected String buildListItem(EventInstance eventInstance) {

    if (eventInstance == null) {
      return "";
    }

    Event event = EventDAO.getInstance(context).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), lang);
    EventParams eventParams = EventParamsDAO.getInstance(context).selectByEventId(Integer.parseInt(eventInstance.getEventId()));

    String contentStart = "";
    // The row template is looked up again for every row.
    if (mEventListItemPage != null && mEventListItemPage.getId() != 0) {
      contentStart = mEventListItemPage.getContent().getContent_start();
    } else {
      Content content = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectContentByNextPageId(mContentId, lang);
      contentStart = content != null ? content.getContent_start() : "";
    }

    // Every "<li>" in the template gets the instance id and mContentId as attributes; the click
    // handlers in renderDeviceReadyScript read them back.
    contentStart =
        contentStart.replace("<li>",
            String.format("<li event_id='%d' content_id='%d'>", eventInstance.getEventInstanceId(), mContentId));

    contentStart = contentStart.replace("<!-- PH_TITLE_PH -->", htmlEncode(event.getTitle()));
    contentStart = contentStart.replace("<!-- PH_LOCATION_PH -->", htmlEncode(event.getLocation()));
    // An event without params (one of the content package) or without an address shows what it has.
    contentStart = contentStart.replace("<!-- PH_ADDRESS_PH -->", eventParams == null ? "" : htmlEncode(eventParams.getCity())
        + (eventParams.getAddress() == null ? "" : ", " + htmlEncode(eventParams.getAddress())));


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
      time = sdf.format(startDate) + " - " + sdf.format(endDate);
    }

    // DATE cseréje
    if (!eventInstance.getEventId().equals("0")) {
      contentStart = contentStart.replace("<!-- PH_DATE_PH -->", time);
    }

    // From 1000 m upward the distance is shown in km with one decimal: 2345 m gives 2.345, shown
    // as "2.3 km" with the decimal sign of the default locale. Below that it is cut to whole
    // metres, so 850.7 gives "850 m". The "distance_hide" class is switched to "distance" so the
    // value shows.
    if (location != null) {
      Location event_location = new Location("");
      event_location.setLatitude(event.getLatitude());
      event_location.setLongitude(event.getLongitude());
      float distance = MyLocation.myLocation.distanceTo(event_location); //meters

      String unit_value = "";
      if (distance / 1000f >= 1f) {
        distance = distance / 1000f;
        unit_value = " km";
        contentStart =
            contentStart.replace("@DISTANCE@", String.format("%.1f", distance) + unit_value).replace("distance_hide", "distance");
      } else {
        unit_value = " m";
        contentStart =
            contentStart.replace("@DISTANCE@", ((int) distance) + unit_value).replace("distance_hide", "distance");
      }
    }

    // kezelje, hogy szerepel-e az esemeny valamelyik listaban
    Pair<Integer,Integer> pair = new Pair<Integer, Integer>(2, eventInstance.getEventInstanceId());

    Iterator<ItemList> it = lists.iterator();
    searchLists:
    for (; it.hasNext();) {
      ItemList li = it.next();

      Iterator<Pair<Integer,Integer>> itemsi = li.getItems().iterator();
      for (; itemsi.hasNext();) {
        Pair<Integer,Integer> item = itemsi.next();

        if (pair.first.equals(item.first) && pair.second.equals(item.second)) {
          // Switches on every favourite button prefix in the row, once: KEDVENC_OFF is a prefix of
          // KEDVENC_ON, so the search ends at the first list that holds the instance.
          contentStart = contentStart.replace(KEDVENC_OFF, KEDVENC_ON);
          break searchLists;
        }
      }
    }

    return contentStart;
  }

  private static String htmlEncode(String s) {
    return s == null ? null : TextUtils.htmlEncode(s);
  }


  @Override
  protected void renderBody() {

    String html = "";
    if (getContent().getContent_start() != null) {

      html = getContent().getContent_start();

      int esemenyekAlapRendezes = MyApplicationContext.getEsemenyekAlapRendezes(lang);
      ArrayList<Integer> orderingIds =
          MyContentToContentDAO.getInstance(ApplicationContext.getAppContext()).selectOrderingIds(
              MyApplicationContext.getEsemenyekDinamikusListalap(lang), lang);

      // The alphabetical ordering is the first stored ordering id that differs from the default.
      // With ids [5, 7] and default 5 it is 7; if every id equals the default it stays -3.
      int alphaOrdering = -3; // first != esemenyekAlapRendezes

      for (int i = 0; i < orderingIds.size(); i++) {
        int ordid = orderingIds.get(i).intValue();
        if (ordid != esemenyekAlapRendezes) {
          alphaOrdering = ordid;
          break;
        }
      }

      if (ordering == alphaOrdering) {
        html = html.replace("abc-sorrend-gomb", "abc-sorrend-gomb_aktiv");
      } else if (ordering == esemenyekAlapRendezes) {
        html = html.replace("varosok-gomb", "varosok-gomb_aktiv");
      } else if (ordering == 9999 || ordering == 91011121 || ordering == 12345678) {
        html = html.replace("legkozelebb-gomb", "legkozelebb-gomb_aktiv");
      }
    }

    // With the two-argument constructor, events stays empty and no rows are built.
    Iterator<EventInstance> it = events.iterator();
    for (; it.hasNext();) {
      EventInstance eventInstance = it.next();
      html = html.concat(buildListItem(eventInstance));
    }

    // An empty list adds only the "" that buildListItem(null) returns.
    if (events.size() == 0) {
      html = html.concat(buildListItem(null));
    }

    html = html.concat(getContent().getContent_end());

    setContentPart(Enums.PagePartName.ptnBody, html);
  }


  @Override
  protected void renderDeviceReadyScript() {
    super.renderDeviceReadyScript();

    StringBuilder sb = new StringBuilder();

    // Clicking a favourite toggle reports the content id, the row's event_id and the list type to
    // MyPlugin, then swaps the off/on class. Returning false stops the click from also reaching
    // the row handler below.
    sb.append("$('.off,.on').click(function() {");
    sb.append(String.format("   MyPlugin.addremoveMyEvent(%d, $(this).closest('li').attr('event_id'), %d);", mContentId, mListType));
    sb.append("   if ($(this).hasClass('off')) {");
    sb.append("     $(this).removeClass('off').addClass('on');");
    sb.append("   }");
    sb.append("   else if ($(this).hasClass('on')) {");
    sb.append("     $(this).removeClass('on').addClass('off');");
    sb.append("   }");
    sb.append("   return false;");
    sb.append("});");

    // Uses the same condition as buildListItem, so the tap target matches the template the rows
    // were built from.
    if (mEventListItemPage != null && mEventListItemPage.getId() != 0) {
      sb.append("$('li').click(function(){MyPlugin.navigateEventContent($(this).closest('li').attr('event_id'));});");
    } else {
      sb.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");
    }

    setContentPart(Enums.PagePartName.ptnDeviceReadyScript, sb.toString());
  }

}
