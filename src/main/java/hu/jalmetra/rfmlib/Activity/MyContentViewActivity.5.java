package hu.jalmetra.rfmlib.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.Pages.CPCalendar;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.EContentViewer.Pages.CPEvent;
import hu.jalmetra.EContentViewer.Pages.CPEventList;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.MyPreferences;
import hu.jalmetra.rfmlib.Pages.CPAbout;
import hu.jalmetra.rfmlib.Pages.CPGame;
import hu.jalmetra.rfmlib.Pages.CPNationalValue;
import hu.jalmetra.rfmlib.Pages.CPNativeEvent;
import hu.jalmetra.rfmlib.Pages.CPOffer;
import hu.jalmetra.rfmlib.Pages.CPSight;
import hu.jalmetra.rfmlib.Pages.CPToDoList;
import hu.jalmetra.rfmlib.Pages.CPTour;
import hu.jalmetra.rfmlib.Pages.CPTourItem;
import hu.jalmetra.rfmlib.Pages.MyCPContent;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.Util.MyMyLocation;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Content view activity that picks the page class from the content id or content type, and handles
 * the ordering requests made on list pages.
 */
public class MyContentViewActivity extends ContentViewActivity {

    private Runnable locationRunnable;
    /**
     * Cached list items keyed by ordering id; a non-null entry under 9999, 12345678 or 91011121
     * means that ordering can be shown again without waiting for a location fix.
     */
    Hashtable<Integer, ArrayList<Content>> orderedListItems = new Hashtable<>();
    /**
     * Same idea as orderedListItems, but holding only item ids for the event list page.
     */
    Hashtable<Integer, ArrayList<Integer>> orderedEventListItems = new Hashtable<>();


    //Rendezések kezelése
    @Override
    public void createWithLinkOrderType(int content_ordering_id) {
        // The event list page is matched by id before the generic branch, so its own -1, -2 and -3
        // handling takes precedence over the content list rules below.
        if (mContentId == MyApplicationContext.getEventListPageId(mLang)) {
            // -1 asks for ordering by distance: reuse whichever cached ordering exists, checked in
            // this fixed order, before asking for a location.
            if (content_ordering_id == -1) {
                if (orderedEventListItems.get(9999) != null) {
                    contentOrderingId = 9999;
                    refreshContent();
                } else if (orderedEventListItems.get(12345678) != null) {
                    contentOrderingId = 12345678;
                    refreshContent();
                } else if (orderedEventListItems.get(91011121) != null) {
                    contentOrderingId = 9999;
                    refreshContent();
                }else {
                    // With permission granted, the location lookup runs first and the refresh
                    // happens only in its callback, so the list is ordered once a position is
                    // known.
                    if (hasLocationPermission()) {
                        new MyMyLocation(MyContentViewActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                contentOrderingId = 9999;
                                refreshContent();

                            }
                        }, null, null);
                    } else {
                        // Without permission, the refresh is kept in locationRunnable so it can
                        // run after the permission result arrives; requesting permission alone
                        // does not reorder anything.
                        locationRunnable = new Runnable() {
                            @Override
                            public void run() {
                                contentOrderingId = 9999;
                                refreshContent();

                            }
                        };
                        requestLocationPermission();
                    }
                }
            } else if (content_ordering_id == -2) {
                // ignored on the event list page
            } else if (content_ordering_id == -3) {
                // -3 is passed through unchanged as the ordering id.
                contentOrderingId = content_ordering_id;
                refreshContent();
            } else {
                // Any other ordering id on the event list page is replaced by the language's
                // default event ordering rather than used as given.
                contentOrderingId = MyApplicationContext.getEsemenyekAlapRendezes(mLang);
                refreshContent();
            }
        } else if (mContent.getId() == MyApplicationContext.getNationalValueListPage(mLang)) {
            if (content_ordering_id == -6) {
                contentOrderingId = content_ordering_id;
                refreshContent();
            } else if (content_ordering_id == -3) {
                contentOrderingId = -3;
                refreshContent();
            }
        } else {
            if (content_ordering_id == -1) {
                if (orderedListItems.get(9999) != null) {
                    contentOrderingId = 9999;
                    refreshContent();
                } else if (orderedListItems.get(12345678) != null) {
                    contentOrderingId = 12345678;
                    refreshContent();
                } else if (orderedListItems.get(91011121) != null) {
                    contentOrderingId = 91011121;
                    refreshContent();
                } else {
                    // The ordering id is set before the location lookup, so the list shown from
                    // the callback already uses the 9999 ordering.
                    contentOrderingId = 9999;
                    if (hasLocationPermission()) {
                        new MyMyLocation(MyContentViewActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                // Unlike the event list branch, this callback reopens the list
                                // page through showOnListPage instead of calling refreshContent.
                                showOnListPage(mContentId);
                            }
                        }, null, null);
                    } else {
                        locationRunnable = new Runnable() {
                            @Override
                            public void run() {
                                showOnListPage(mContentId);
                            }
                        };
                        requestLocationPermission();
                    }
                }
            } else if (content_ordering_id == -2) {
                // -2 opens the radius and category picker instead of reordering the current list.
                contentPageDistanceDialog();
            } else {
                contentOrderingId = content_ordering_id;
                refreshContent();
            }
        }
    }



    /**
     * Item ids of the selected to-do list, rebuilt on each loadToDoListPage call; empty when no
     * list name matches.
     */
    ArrayList<Integer> finalToDoList;

    /**
     * Shows the "nearby" dialog: the user picks a radius of 10, 20 or 30 and the categories, then
     * a sight list page is opened ordered by distance from this page's location.
     */
    public void contentPageDistanceDialog() {
        // Reset to match the seek bar starting at position 0, so pressing OK without moving the
        // bar still sends 10.
        selectedDistance = 10;

        final Dialog dialog = new Dialog(MyContentViewActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.ml_dialog_contentpage_map);

        final MyCheckBox chbLatnivalok = (MyCheckBox) dialog.findViewById(R.id.cb_latnivalok);
        chbLatnivalok.setChecked(true);
        chbLatnivalok.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);

        final MyCheckBox chbEsemenyek = (MyCheckBox) dialog.findViewById(R.id.cb_esemenyek);
        chbEsemenyek.setChecked(true);
        chbEsemenyek.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);

        final MyCheckBox chbSzorakozas = (MyCheckBox) dialog.findViewById(R.id.cb_szorakozas);
        chbSzorakozas.setChecked(true);
        chbSzorakozas.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);

        final MyCheckBox chbSzallashelyek = (MyCheckBox) dialog.findViewById(R.id.cb_szallasok);
        chbSzallashelyek.setChecked(true);
        chbSzallashelyek.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);

        final MyCheckBox chbVendeglatohelyek = (MyCheckBox) dialog.findViewById(R.id.cb_vendeglatohelyek);
        chbVendeglatohelyek.setChecked(true);
        chbVendeglatohelyek.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);

        final TextView tv10 = (TextView) dialog.findViewById(R.id.tv10p);
        final TextView tv20 = (TextView) dialog.findViewById(R.id.tv20p);
        final TextView tv30 = (TextView) dialog.findViewById(R.id.tv30p);
        final ArrayList<TextView> tvList = new ArrayList<>();
        tvList.add(tv10);
        tvList.add(tv20);
        tvList.add(tv30);

        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar_2);
        // Three positions, 0 to 2, one for each label in tvList; the label index equals the
        // progress value.
        seekBar.setMax(2);
        seekBar.setProgress(0);

        // The first label starts highlighted because the progress starts at 0 and
        // onProgressChanged is not called for the initial value.
        tvList.get(0).setTextColor(getResources().getColor(R.color.ml_orange));


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Highlights only the label at the current position and resets the other two, so
                // exactly one label is coloured at a time.
                tvList.get(progress).setTextColor(getResources().getColor(R.color.ml_orange));
                for (int i = 0; i < 3; i++) {
                    if (i != progress) {
                        tvList.get(i).setTextColor(getResources().getColor(R.color.dialog_text));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // selectedDistance is updated only when a drag ends; progress is mapped to
                // kilometres as 0 -> 10, 1 -> 20, 2 -> 30.
                switch (seekBar.getProgress()) {
                    case 0:
                        selectedDistance = 10;
                        break;
                    case 1:
                        selectedDistance = 20;
                        break;
                    case 2:
                        selectedDistance = 30;
                        break;
                }
            }
        });


        // Tapping a label moves the seek bar to that label's index, which then recolours the
        // labels through onProgressChanged.
        for (int i = 0; i < tvList.size(); i++) {
            final int finali = i;
            tvList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seekBar.setProgress(finali);
                }
            });
        }

        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The location starts with latitude and longitude 0 and is filled in only when the
                // event below is found; in any other case the sight list is opened with 0, 0 as
                // coordinates.
                contentPageLocation = new Location("");
                if (mContentId == MyApplicationContext.getSightPage(mLang)) {
                    Sight sight = SightDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(mSightId, mLang);
                    if (sight != null) {
                        GpsCoordinates gps = new GpsCoordinates();

                        gps.setTitle(sight.getName());
                        gps.setDescription(sight.getShortDescription());
                        gps.setGpsLat(sight.getLatitude());
                        gps.setGpsLng(sight.getLongitude());
                        gps.setLang(mLang);

                    }
                } else if (mContentId == MyApplicationContext.getEventPageId(mLang)) {
                    // Looked up by event instance id, so the coordinates come from that specific
                    // instance in the current language.
                    Event event = EventDAO.getInstance(getActivity()).selectByEventInstanceIdAndLang(eventInstanceId, mLang);
                    if (event != null) {
                        GpsCoordinates gps = new GpsCoordinates();
                        gps.setTitle(event.getTitle());
                        gps.setDescription(event.getDescription());
                        gps.setGpsLat(event.getLatitude());
                        gps.setGpsLng(event.getLongitude());
                        gps.setLang(mLang);
                        contentPageLocation.setLatitude(gps.getGpsLat());
                        contentPageLocation.setLongitude(gps.getGpsLng());
                    }
                }

                ArrayList<Integer> checkedCategories = new ArrayList<>();


                // events are not added as a category here
                chbEsemenyek.isChecked();

                // Category ids sent to the sight list: sights 100, restaurants 200, entertainment
                // 300, accommodation 400. With nothing checked the list is empty and is still
                // sent.
                if (chbLatnivalok.isChecked()) {
                    checkedCategories.add(100);
                }
                if (chbSzallashelyek.isChecked()) {
                    checkedCategories.add(400);
                }
                if (chbSzorakozas.isChecked()) {
                    checkedCategories.add(300);
                }
                if (chbVendeglatohelyek.isChecked()) {
                    checkedCategories.add(200);
                }
                selectedCategoryIds = new ArrayList<>();
                selectedCategoryIds = checkedCategories;

                // Opens a new activity instance instead of reloading this page, so the current
                // page stays on the back stack.
                Intent i = new Intent(MyContentViewActivity.this, ApplicationContext.getContentViewActivityClass());
                i.putExtra("selected_category_ids", selectedCategoryIds);
                i.putExtra("ContentID", MyApplicationContext.getSightListPage(mLang));
                i.putExtra("PageType", Enums.PageType.ptContent);
                i.putExtra("qrcode_navigated", false);
                i.putExtra("lat", contentPageLocation.getLatitude());
                i.putExtra("lng", contentPageLocation.getLongitude());
                // The list opens directly in the 12345678 ordering and filters by
                // selected_distance around lat and lng.
                i.putExtra("content_ordering_id", 12345678);
                i.putExtra("selected_distance", selectedDistance);
                startActivity(i);
                dialog.dismiss();
            }
        });
        // The layout must be set after setContentView, and the width is set to fill the screen
        // because the dialog has no title and a transparent background.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    //LOAD PAGES
    @Override
    public PageBase loadContentPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        return new MyCPContent(mContentId, mLang);
    }

    @Override
    public PageBase loadSightPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        return new CPSight(mSightId, mLang);
    }

    public PageBase loadNationalValuePage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        return new CPNationalValue(mNationalValueId, mLang);
    }

    public PageBase loadOfferPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        return new CPOffer(mOfferId, mLang);
    }

    public PageBase loadTourPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        return new CPTour(mTourId, mLang);
    }

    public PageBase loadGamePage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        // The DAO call result is not kept; the page object is built from the id alone.
        GameDAO.getInstance(this).selectByIdAndLang(mGameId, mLang);
        return new CPGame(mGameId, mLang);
    }

    public PageBase loadAboutPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        return new CPAbout(mContentId, mLang);
    }

    public PageBase loadMediaOfferPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        return new CPContent(mContentId, mLang);
    }

    public PageBase loadTourItemPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        return new CPTourItem(mContentId, mLang, mTourItemId);
    }

    public PageBase loadToDoListPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        // The return value of getFavourites is not used here.
        MyPreferences.getFavourites(this);
        finalToDoList = new ArrayList<>();

        // first list whose name matches the selected one
        ItemList myList = null;
        for (ItemList list : MyPreferences.getLists(this)) {
            if (list.getName().equals(mItemListName)) {
                myList = list;
                break;
            }
        }
        if (myList != null) {
            // Only the Integer half of each pair goes into finalToDoList, keeping the list's
            // order.
            for (Pair<String, Integer> item : myList.getItems()) {
                finalToDoList.add(item.second);
            }
        }


        // myList may be null when no list matches the name; CPToDoList receives it as it is.
        return new CPToDoList(mContentId, mLang, 0, myList);
    }

    @Override
    protected void loadContentData() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {

        Log.d("MyContentViewActivity", "loadContentData " + mContentId);
        PageFactory pageFactory = ApplicationContext.getPageFactory();
        // Content id 0 means no page was requested: the start page of the default project is used
        // and the project list page type is shown.
        if (mContentId == 0) {
            int defaultProjectId = ProjectDAO.getInstance(this).getDefaultProject();
            Project project = ProjectDAO.getInstance(this).selectByPriKey(defaultProjectId, mLang);
            if (project != null) {
                mContentId = project.getStart_page();
            }

            // Content is loaded only for a positive start page; with no default project mContentId
            // stays 0 and mContent is not loaded.
            if (mContentId > 0) {
                mContent = ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);

            }
            mPage = pageFactory.createPage(Enums.PageType.ptProjectList, mContentId, mLang);
        } else {
            // The project's language wins over the requested one, so later id lookups by mLang use
            // the project's language.
            if (mContentId > 0) {
                mContent = ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);
                mProject = ProjectDAO.getInstance(this).selectByPriKey(mContent.getProjectId(), mLang);

                if (mProject != null && mProject.getLang() != mLang) {
                    mLang = mProject.getLang();
                }
            }
            // Types 2 and 22 are list pages: their GPS flag is computed, and their next page ids
            // are cached once per content id in parentNextPages.
            if (mContent.getType() == 2 || mContent.getType() == 22) {
                listItemsHasGpsCoordinates = checkIfListItemsHasGpsCoordinates(mContentId, mLang);
                if (ApplicationContext.parentNextPages.get(mContentId, null) == null) {
                    ArrayList<Integer> nextPages = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectNextPageIdsByContentId(mContentId, mLang);
                    ApplicationContext.parentNextPages.append(mContentId, nextPages);
                }
            }
            // Fixed page ids are checked before content types, so a page whose id matches one of
            // them never reaches the type-based branches below.
            if (mContent.getId() == MyApplicationContext.getSightPage(mLang)) {
                mPage = loadSightPage();
            } else if (mContent.getId() == MyApplicationContext.getTourPage(mLang)) {
                mPage = loadTourPage();
            } else if (mContent.getId() == MyApplicationContext.getGamePage(mLang)) {
                mPage = loadGamePage();
            } else if (mContent.getId() == MyApplicationContext.getSightListPage(mLang)) {
                mPage = loadSightListPage();

            } else if (mContent.getId() == MyApplicationContext.getNationalValueListPage(mLang)) {
                mPage = loadNationalValueListPage();
            } else if (mContent.getId() == MyApplicationContext.getOfferListPage(mLang)) {
                mPage = loadOfferListPage();

            } else if (mContent.getId() == MyApplicationContext.getOfferPage(mLang)) {
                mPage = loadOfferPage();

            } else if (mContent.getId() == MyApplicationContext.getToursListPage(mLang)) {
                mPage = loadTourListPage();
            } else if (mContent.getId() == MyApplicationContext.getGameListPage(mLang)) {
                mPage = loadGameListPage();

            } else if (mContent.getId() == MyApplicationContext.getNationalValuePage(mLang)) {
                mPage = loadNationalValuePage();

            } else if (mContent.getId() == MyApplicationContext.getTourItemsListPage(mLang)) {
                mPage = loadTourItemsListPage();

            } else if (mContent.getId() == MyApplicationContext.getTourItemPage(mLang)) {
                mPage = loadTourItemPage();

            } else if (mContent.getId() == MyApplicationContext.getToDoListPage(mLang)) {
                mPage = loadToDoListPage();

            } else if (mContent.getId() == MyApplicationContext.getAboutPage(mLang)) {
                mPage = loadAboutPage();

            } else if (mContent.getId() == MyApplicationContext.getMediaOfferPage(mLang)) {
                mPage = loadMediaOfferPage();

            } else if (mContent.getId() == MyApplicationContext.getEventPageId(mLang)) {
                mPage = new CPNativeEvent(eventInstanceId, mContentId, mLang);

            } else if (mContent.getType() == 10) { //event
                // An event page id of 0 in the project means the current content page itself is
                // used to render the event.
                int event_page = mProject.getEvent_page();
                int event_page_id = event_page == 0 ? mContentId : event_page;
                mPage = new CPNativeEvent(eventInstanceId, event_page_id, mLang);

            } else if (mContent.getType() == 11) {
                // eventListType selects the event view: -1 calendar, 0 and 7 the event list page,
                // 2 a single day, 1, 3 and 6 event list variants, and 4 one event; any other value
                // falls back to a plain content page.
                if (eventListType == -1) {
                    mPage = new CPCalendar(mProject.getCalendar_page(), mLang, eventDay);
                } else if (eventListType == 0) {
                    mPage = loadEventListPage();
                } else if (eventListType == 2) {
                    mPage = loadDayEventPage();
                } else if (eventListType == 1) {
                    mPage = new CPEventList(mProject.getEvent_list_page(), mLang, eventListType);
                } else if (eventListType == 3) {
                    mPage = new CPEventList(mProject.getEvent_list_page(), mLang, eventListType, mContentId);
                } else if (eventListType == 4) {
                    int event_page = mProject.getEvent_page();
                    int event_page_id = event_page == 0 ? mContentId : event_page;
                    mPage = new CPEvent(eventInstanceId, event_page_id, mLang);
                } else if (eventListType == 6) {
                    mPage = new CPEventList(mProject.getEvent_list_page(), mLang, eventListType, eventDay);
                } else if (eventListType == 7) {
                    mPage = loadEventListPage();
                } else {
                    mPage = PageFactory.getInstance().createPage(Enums.PageType.ptContent, mContentId, mLang);
                }


            } else if (mContent.getType() == 24) {//pagetype walk
                walkPageHandler();

            } else if (mContent.getType() == 22) {
                // Favourite and last-seen views reuse list content types, so the page type is
                // checked before the regular list loader.
                if (mPageType == Enums.PageType.ptFavourite) {
                    mPage = loadFavouritePage();
                } else if (mPageType == Enums.PageType.ptLastSeen) {
                    mPage = loadLastSeenPage();
                } else {
                    mPage = loadDynamicListPage();
                }
            } else if (mContent.getType() == 2) {
                if (mPageType == Enums.PageType.ptFavourite) {
                    mPage = loadFavouritePage();
                } else if (mPageType == Enums.PageType.ptLastSeen) {
                    mPage = loadLastSeenPage();
                } else {
                    Log.d("MyContentViewActivity", "loadContentData -> loadListPage");
                    mPage = loadListPage();


                }
            } else if (mContent.getType() == 1) {
                mPage = loadContentPage();

            } else {
                // Every other content type is built by the page factory from the requested page
                // type.
                mPage = pageFactory.createPage(mPageType, mContentId, mLang);
            }
        }
    }
}
