package hu.jalmetra.rfmlib.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.tinymission.rss.SpinnerDialog;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.SchematicMapActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Bean.Offer;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.OfferDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.rfmlib.CalendarHandler;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.MyConn;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.db.Bean.MyEvent;
import hu.jalmetra.rfmlib.dialog.ML_BaseDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyContentViewActivity extends ContentViewActivity {

    /**
     * The gallery opens only when doWithNetOnly lets the runnable run; id, type and mLang are
     * passed on to GalleryActivity.
     */
    private void showGallery(final int id, final int type) {
        MyApplicationContext.doWithNetOnly(this,
                new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MyContentViewActivity.this, GalleryActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("type", type);
                        intent.putExtra("lang", mLang);
                        startActivity(intent);
                    }
                }
                , "");
    }

    /**
     * Builds a calendar entry from the current event instance and hands it to CalendarHandler; ei,
     * event and params are dereferenced without null checks.
     */
    private void addToCalendar() {
        MyEvent e = new MyEvent();
        EventInstance ei = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
        // The event id is stored as a string on the instance and parsed here; a non-numeric value
        // throws NumberFormatException.
        Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(ei.getEventId()), mLang);
        EventParams params = EventParamsDAO.getInstance(this).selectByEventId(event.getEventId());
        String title = event.getTitle();
        String address = params.getAddress();
        // Formatted only for the debug log below; it is not stored on the entry.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd").format(new Date(ei.getStart()));
        e.setName(title);
        e.setAddress(address);
        e.setFrom(ei.getStart());
        e.setTo(ei.getEnd());
        e.setAllDay(ei.getAllDay());
        // This replaces the address set above, so the entry gets "city, address".
        e.setAddress(params.getCity() + ", " + params.getAddress());
        Log.d("MyContentViewActivity", "timestamp: " + timestamp);
        CalendarHandler.insertWithIntent(this, e);


    }

    private void contest()
    {

        // An offer missing for this id and language ends the contest flow without any message.
        final Offer offer = OfferDAO.getInstance(this).selectByIdAndLang(mOfferId, mLang);
        if(offer == null)
        {
            return;
        }
        // Type 15: external contest page, opened directly in the browser
        final List<Url> outerContestUrls = Url.getUrlsByType(offer.getAdditionalUrls(), 15);
        // The first type-15 URL only is opened; this does not return, so an offer carrying both
        // types opens the browser and also starts the type-16 flow below.
        if(outerContestUrls != null && !outerContestUrls.isEmpty())
        {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(outerContestUrls.get(0).url));
            startActivity(i);
        }
        // Type 16: internal contest page, opened after registering the device for the offer
        final List<Url> innerContestUrls = Url.getUrlsByType(offer.getAdditionalUrls(), 16);
        if(innerContestUrls != null && !innerContestUrls.isEmpty())
        {
            // Offline, the type-16 flow is skipped with no message to the user; any nonzero result
            // from Conn.isOnline counts as online.
            if(Conn.isOnline() != 0)
            new AsyncTask<Void, Void, Void>() {

                SpinnerDialog sd;

                boolean success;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The spinner is not cancelable, so the user stays on this screen until the
                    // background call returns and onPostExecute dismisses it.
                    sd = new SpinnerDialog(MyContentViewActivity.this);
                    sd.setCancelable(false);
                    sd.show();
                }

                @Override
                protected Void doInBackground(Void... aVoid) {
                    // Runs off the main thread because MyConn.contest1 is called here in the
                    // background; the result is kept in a field so onPostExecute, on the main
                    // thread, can read it.
                    success = MyConn.contest1(offer.getId());
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    sd.dismiss();
                    if (success) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // The query string is appended as is, so the stored type-16 URL must not
                        // already contain a query part; the first matching URL only is used.
                        i.setData(Uri.parse(innerContestUrls.get(0).url + "?offer_id=" + offer.getId() + "&device_id=" +
                                MyApplicationContext.getDeviceId_2() + "&platform=android"));
                        startActivity(i);
                    } else {

                        String ok = MyContentViewActivity.this.getString(R.string.ok);
                        // Both button callbacks are empty, so the dialog only informs the user and
                        // triggers nothing.
                        ML_BaseDialog bd = new ML_BaseDialog(MyContentViewActivity.this, "", ok, "")
                        {

                            @Override
                            public void onSend()
                            {

                            }

                            @Override
                            public void onNegativeButtonClicked()
                            {

                            }
                        };
                        bd.setQuestion(MyContentViewActivity.this.getString(R.string.notifications_reg_failed));
                        bd.show();
                    }
                }
            }.execute();
        }
    }



    @Override
    public void createWithEventContent(int evOccId) {
        Log.d("MyContentViewActivity", String.format(">>>>> createWithEventContent(%s)", evOccId));
        // The extra carries the id read back from the loaded instance, so an unknown evOccId makes
        // instance null and this throws.
        EventInstance instance = EventInstanceDAO.getInstance(this).getEventInstanceById(evOccId);
        Intent intent = new Intent(this, MyContentViewActivity.class);
        // The event page id uses the app-wide language, while the other create methods use this
        // screen's mLang.
        intent.putExtra("ContentID", MyApplicationContext.getEventPageId(MyApplicationContext.getAppLang()));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.putExtra("EventID", instance.getEventInstanceId());
        startActivity(intent);
    }

    @Override
    public void createWithSightContent(int sightId) {
        Log.d("MyContentViewActivity", String.format(">>>>> createWithSightContent(%s)", sightId));
        Intent intent = new Intent(this, MyContentViewActivity.class);
        intent.putExtra("ContentID", MyApplicationContext.getSightPage(mLang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.putExtra("SightID", sightId);
        startActivity(intent);
    }

    @Override
    public void createWithOfferContent(int offerId) {
        Log.d("MyContentViewActivity", String.format(">>>>> createWithOfferContent(%s)", offerId));
        Intent intent = new Intent(this, MyContentViewActivity.class);
        intent.putExtra("ContentID", MyApplicationContext.getOfferPage(mLang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.putExtra("OfferId", offerId);
        startActivity(intent);
    }

    @Override
    public void createWithNationalValueContent(int nationalValueId) {
        Log.d("MyContentViewActivity", String.format(">>>>> createWithNationalValueContent(%s)", nationalValueId));
        Intent intent = new Intent(this, MyContentViewActivity.class);
        intent.putExtra("ContentID", MyApplicationContext.getNationalValuePage(mLang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.putExtra("NationalValueId", nationalValueId);
        startActivity(intent);
    }

    @Override
    public void createWithTourContent(int tourId) {
        Log.d("MyContentViewActivity", String.format(">>>>> createWithTourContent(%s)", tourId));
        Intent intent = new Intent(this, MyContentViewActivity.class);
        intent.putExtra("ContentID", MyApplicationContext.getTourPage(mLang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.putExtra("TourId", tourId);
        startActivity(intent);
    }

    @Override
    public void createWithGameContent(int gameId) {
        Log.d("MyContentViewActivity", String.format(">>>>> createWithGameContent(%s)", gameId));
        Intent intent = new Intent(this, MyContentViewActivity.class);
        intent.putExtra("ContentID", MyApplicationContext.getGamePage(mLang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.putExtra("GameId", gameId);
        startActivity(intent);
    }

    @Override
    public void createWithTourItemContent(int tourItemId) {
        Log.d("MyContentViewActivity", String.format(">>>>> createWithTourItemContent(%s)", tourItemId));
        Intent intent = new Intent(this, MyContentViewActivity.class);
        intent.putExtra("ContentID", MyApplicationContext.getTourItemPage(mLang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        // The extra key is spelled "TourIteId", and the receiver must read this exact key.
        intent.putExtra("TourIteId", tourItemId);
        // NO_HISTORY drops the tour item screen from the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    @Override
    public void launchTour(int tourId) {
        

        Tour tour = TourDAO.getInstance(this).selectByIdAndLang(tourId, mLang);
        // The GPX file path is built from the tour id, so tour 42 looks for "42.gpx" in TOURS_DIR;
        // its presence decides the map path before the tour's map type is checked.
        File f = new File(ApplicationContext.TOURS_DIR + File.separator + tourId + ".gpx");

        // An unknown tour id does nothing, and so does a tour with no items and no GPX file.
        if (tour != null) {
            if (tour.getItems() != null && !tour.getItems().isEmpty()) {
                if(f.exists()) {
                    // A present GPX file opens the map screen only when online; offline it falls
                    // back to the tour items list page.
                    if(Conn.isOnline() != 0) {
                        Intent gpxIntent = new Intent(this, MLGpxActivity.class);
                        gpxIntent.putExtra("tour_id", tourId);
                        gpxIntent.putExtra("lang", mLang);
                        gpxIntent.putExtra("has_contour", 1);
                        startActivity(gpxIntent);
                    }
                    else {
                        Intent intent = new Intent(MyContentViewActivity.this, MyContentViewActivity.class);
                        intent.putExtra("ContentID", MyApplicationContext.getTourItemsListPage(mLang));
                        intent.putExtra("PageType", Enums.PageType.ptContent);
                        intent.putExtra("TourId", tourId);
                        startActivity(intent);
                    }
                }
                else {
                    // Without a GPX file the map type picks the screen: 0 shows the item list, 2
                    // behaves like the GPX case, 1 opens the schematic map, and any other value
                    // does nothing.
                    if (tour.getMapType() == 0) {
                        Intent intent = new Intent(MyContentViewActivity.this, MyContentViewActivity.class);
                        intent.putExtra("ContentID", MyApplicationContext.getTourItemsListPage(mLang));
                        intent.putExtra("PageType", Enums.PageType.ptContent);
                        intent.putExtra("TourId", tourId);
                        startActivity(intent);
                    }
                    else if (tour.getMapType() == 2) {
                        if(Conn.isOnline() != 0) {
                            Intent gpxIntent = new Intent(this, MLGpxActivity.class);
                            gpxIntent.putExtra("tour_id", tourId);
                            gpxIntent.putExtra("lang", mLang);
                            gpxIntent.putExtra("has_contour", 1);
                            startActivity(gpxIntent);
                        }
                        else {
                            Intent intent = new Intent(MyContentViewActivity.this, MyContentViewActivity.class);
                            intent.putExtra("ContentID", MyApplicationContext.getTourItemsListPage(mLang));
                            intent.putExtra("PageType", Enums.PageType.ptContent);
                            intent.putExtra("TourId", tourId);
                            startActivity(intent);
                        }
                    } else if (tour.getMapType() == 1) {
                        Intent intent = new Intent(MyContentViewActivity.this, SchematicMapActivity.class);
                        intent.putExtra("tourId", tourId);
                        // mTourItemId is passed so the schematic map can start at the current tour
                        // item.
                        intent.putExtra("tourItemId", mTourItemId);
                        intent.putExtra("lang", mLang);
                        startActivity(intent);
                    }
                }
            }
            else if((tour.getItems() == null || tour.getItems().isEmpty()) && f.exists())
            {
                Intent gpxIntent = new Intent(this, MLGpxActivity.class);
                gpxIntent.putExtra("tour_id", tourId);
                gpxIntent.putExtra("lang", mLang);
                gpxIntent.putExtra("has_contour", 1);
                startActivity(gpxIntent);
            }
        }
    }
}
