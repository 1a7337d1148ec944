/*
 * Builds a search form that works in two modes, events when the intent's "group" extra is 4 and
 * sights otherwise, and turns the user's choices into extras for MyContentViewActivity. onCreate
 * reads the mode, wires the widgets in initUI, then starts a category task and a city task whose
 * onPostExecute fills the category checkboxes, the city picker dialog and the autocomplete list.
 * Form state lives in shared fields: kategoriak gathers checked ids, allCategories holds the whole
 * group, and poziciom plus two distance fields carry the toggle and seekbar picks. search()
 * validates and runs a location, city or plain query; refresh re-downloads data and reruns the
 * tasks.
 */
package hu.jalmetra.rfmlib.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownload;
import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.EventCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCityDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog2;
import hu.jalmetra.rfmlib.Adapters.IgnoreAccentsArrayAdapter;
import hu.jalmetra.rfmlib.AsyncTasks.SightsDownload;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.TypeFaceHandler;
import hu.jalmetra.rfmlib.Util.MyMyLocation;
import hu.jalmetra.rfmlib.datepicker.DatePickerDialog;
import hu.jalmetra.rfmlib.dialog.NetCheckDialog3;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The layout is handed to the base page through setLayout instead of setContentView, and lang,
 * used for every page and ordering id below, is inherited rather than declared here.
 */
public class VeryNewSearchPage extends NativePageBase {

    private final static String TAG = "VeryNewSearchPage";

    AutoCompleteTextView actvTelepules;
    ImageButton ibTelepules;
    RelativeLayout btnSearch, btnMap, rlDate;
    LinearLayout seekBarLayoutPoziciom, seekBarLayoutTelepules, llFrom, llTo,
            list, layoutTelepules;
    MyCheckBox cbSelectAll, cbPoziciom, cbToday;
    EditText etLatnivalo;
    TextView tvTelepules, tvPoziciom, tvTavolsag, tvTavolsag2, tvSelectAll,
            tvDateFrom, tvDateTo, tvLastUpdate;
    Button btRefresh;
    SeekBar seekBarTelepules, seekBarPoziciom;
    Typeface ubuntuLight;
    List<SightCategory> sightCategoryList;
    String[] months;
    Calendar calendarFrom, calendarTo;
    /**
     * Text from etLatnivalo, re-read at each search; when empty, no search_word extra is sent, and
     * when it has 1 or 2 characters the search is refused.
     */
    String keresoszo = "";
    /**
     * Written by the city dialog's radio rows and by placesHandler, but search() overwrites it
     * from actvTelepules first, so the text field is what actually decides the city query.
     */
    String telepules = "";
    String hintSightseeing;
    /**
     * Mirrors cbPoziciom; when true, search() takes the location branch before any city check, so
     * a typed city is ignored.
     */
    boolean poziciom;
    /**
     * Never 0: the seekbar starts at 10, so a location search always carries a radius.
     */
    int tavolsag_poziciom; // 10, 20, 30
    /**
     * 0 here means no radius, and search() then sends the group's base ordering id instead of the
     * fixed distance ordering.
     */
    int tavolsag_telepules; // 0, 10, 20, 30
    /**
     * Ids of the checked category boxes, kept in step by each box's listener; search() fills it
     * with allCategories when empty and empties it again after launching if its size equals
     * allCategories, so the next search starts from the same state.
     */
    public ArrayList<Integer> kategoriak = new ArrayList<>();
    /**
     * Every category id of the current group, rebuilt from scratch by whichever category task ran
     * last; search() uses it both to fill an empty selection and to decide when to clear it.
     */
    private List<Integer> allCategories;
    /**
     * Taken from the "group" extra with default 0; the value 4 switches every branch in this class
     * to event data, and any other value is used by SightCategoryAsync as the base of an id range.
     */
    int categoryGroup;
    List<EventCategory> eventCategoryList;
    /**
     * Event-mode city source, null until EventCityAsync finishes and also null when that DAO
     * returns null.
     */
    List<EventCity> eventCityList;
    /**
     * Sight-mode city source, filled by SightCityAsync and read by the dialog, the autocomplete
     * adapter and placesHandler.
     */
    List<EventCity> cityList;
    /**
     * Rebuilt by each city task through initPlacesDialog, so after a refresh the older dialog
     * instance is replaced.
     */
    Dialog placesDialog;
    /**
     * Rebuilt together with the category rows; the select-all listener walks this list to check or
     * uncheck every box.
     */
    List<MyCheckBox> categoryCheckBoxes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the page opens even though etLatnivalo is an editable
        // field.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setLayout(getLayoutInflater().inflate(R.layout.verynew_search_page, null));

        categoryGroup = getIntent().getIntExtra("group", 0);
        // months and both calendars are created only in event mode; setDates and the date check in
        // search() read them, and both are reached only when categoryGroup is 4.
        if (categoryGroup == 4) {
            months = getResources().getStringArray(R.array.months);
            calendarFrom = Calendar.getInstance();
            calendarTo = Calendar.getInstance();
        }

        // Loaded before initUI and initPlacesDialog because both apply this typeface to their
        // views.
        ubuntuLight = TypeFaceHandler.getUbuntuLight(this);
        hintSightseeing = getString(R.string.search_name_hint);
        // An optional "hint" extra replaces the default search_name_hint text shown in
        // etLatnivalo.
        String hint = getIntent().getExtras().getString("hint");
        if (hint != null) {
            hintSightseeing = hint;
        }

        // Must run after categoryGroup, months, calendars and the typeface are set, since initUI
        // branches on the mode, calls setDates and styles views, and before the tasks, whose
        // onPreExecute touch btnSearch and ibTelepules.
        initUI();

        // Each pair loads categories and cities for the active mode; controls that depend on the
        // results stay disabled until the matching task's onPostExecute.
        if (categoryGroup == 4) {
            new EventCategoryAsync().execute();
            new EventCityAsync().execute();
        } else {
            new SightCategoryAsync().execute();
            new SightCityAsync().execute();
        }

    }

    /**
     * Builds a single-choice city dialog from eventCityList in event mode or cityList otherwise;
     * it is only called from a city task's onPostExecute, after the list it reads has been loaded.
     */
    private void initPlacesDialog() {
        placesDialog = new Dialog(VeryNewSearchPage.this);
        placesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        placesDialog.setContentView(R.layout.ml_dialog_singlechoice);

        LinearLayout linearLayout = (LinearLayout) placesDialog
                .findViewById(R.id.list_layout);

        TextView titleLbl = (TextView) placesDialog
                .findViewById(R.id.title_lbl);
        titleLbl.setText(getResources().getString(R.string.dialog_title_settlement));
        titleLbl.setTypeface(ubuntuLight);

        Button btnOk = (Button) placesDialog.findViewById(R.id.ok_btn);
        btnOk.setText(getResources().getString(R.string.btn_ok));
        btnOk.setTypeface(ubuntuLight);
        Button btnCancel = (Button) placesDialog.findViewById(R.id.cancel_btn);
        btnCancel.setTypeface(ubuntuLight);
        // Cancel clears both telepules and the text field, so backing out means no city at all
        // rather than keeping the previous entry.
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                telepules = "";
                actvTelepules.setText(telepules);
                placesDialog.dismiss();
            }
        });

        // Shared by every row listener so the rows act as one radio group: tapping a row checks
        // it, unchecks all others and copies its tag into telepules.
        final ArrayList<MyCheckBox> checkBoxes = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();
        if (categoryGroup == 4) {
            for (int i = 0; i < eventCityList.size(); i++) {
                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.my_tag_item_rb, null);
                MyCheckBox checkBox = (MyCheckBox) layout.findViewById(R.id.checkBox);
                checkBox.setDrawable(R.drawable.radio_btn_checked, R.drawable.radio_btn_unchecked);
                // The tag carries the city name that the click listener reads back into telepules.
                checkBox.setTag(eventCityList.get(i).getName());
                checkBoxes.add(checkBox);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (MyCheckBox checkBox : checkBoxes) {
                            if (checkBox == v) {
                                checkBox.setChecked(true);
                                telepules = (String) checkBox.getTag();
                            } else {
                                checkBox.setChecked(false);
                            }
                        }
                    }
                });
                TextView textView = (TextView) layout.findViewById(R.id.textView);
                textView.setText(eventCityList.get(i).getName());
                textView.setTypeface(ubuntuLight);
                linearLayout.addView(layout);
            }
        } else {
            // Same row building as the event branch, but from the sight city list.
            for (int i = 0; i < cityList.size(); i++) {
                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.my_tag_item_rb, null);
                MyCheckBox checkBox = (MyCheckBox) layout.findViewById(R.id.checkBox);
                checkBox.setDrawable(R.drawable.radio_btn_checked, R.drawable.radio_btn_unchecked);
                checkBox.setTag(cityList.get(i).getName());
                checkBoxes.add(checkBox);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (MyCheckBox checkBox : checkBoxes) {
                            if (checkBox == v) {
                                checkBox.setChecked(true);
                                telepules = (String) checkBox.getTag();
                            } else {
                                checkBox.setChecked(false);
                            }
                        }
                    }
                });
                TextView textView = (TextView) layout.findViewById(R.id.textView);
                textView.setText(cityList.get(i).getName());
                textView.setTypeface(ubuntuLight);
                linearLayout.addView(layout);
            }
        }
        // The first row starts checked to match placesHandler, which sets telepules to the first
        // city before showing, so pressing OK without tapping commits that first city.
        if (!checkBoxes.isEmpty()) {
            checkBoxes.get(0).setChecked(true);
        }
        // OK only copies telepules into actvTelepules; search() later reads the field, so the
        // dialog choice takes effect through the text.
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actvTelepules.setText(telepules);
                placesDialog.dismiss();
            }
        });
        // Stretches the dialog to the full width while its height follows the list.
        placesDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Validates the form, fills the intent with mode-specific extras, then picks one of three
     * launches: location with a radius, a named city with a radius, or a plain list with the base
     * ordering.
     */
    protected void search() {
        // Both values are re-read from the widgets so anything typed after using the dialog wins.
        telepules = actvTelepules.getText().toString();
        keresoszo = etLatnivalo.getText().toString();
        // An empty word passes; "ab" has length 2 and is refused with a message, while "abc" goes
        // on.
        if (!Toolkit.isNullOrEmpty(keresoszo) && keresoszo.length() < 3) {
            showSearchWordTooShortDialog();
        } else if (categoryGroup == 4 && calendarFrom.after(calendarTo)) {
            showWrongDateDialog();
        } else {
            // Nothing checked means every category: with allCategories holding ids 101 and 102,
            // kategoriak becomes [101, 102] and is cleared again after the launch.
            if (kategoriak.isEmpty()) {
                for (Integer catId : allCategories) {
                    kategoriak.add(catId);
                }
            }
            Intent i = new Intent(this, MyContentViewActivity.class);
            int listalapid;
            if (categoryGroup == 4) {
                // The strings built below are not zero padded; a Calendar.MONTH of 2 becomes "3",
                // and the lenient default parsing of SimpleDateFormat still accepts single-digit
                // fields.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                listalapid = MyApplicationContext.getEsemenyekDinamikusListalap(lang);
                String from, to;
                String fromYear = Integer.toString(calendarFrom
                        .get(Calendar.YEAR));
                String fromMonth = Integer.toString(calendarFrom
                        .get(Calendar.MONTH) + 1);
                String fromDay = Integer.toString(calendarFrom
                        .get(Calendar.DAY_OF_MONTH));
                String toYear = Integer.toString(calendarTo
                        .get(Calendar.YEAR));
                String toMonth = Integer.toString(calendarTo
                        .get(Calendar.MONTH) + 1);
                String toDay = Integer.toString(calendarTo
                        .get(Calendar.DAY_OF_MONTH));
                // Rebuilding the date from its fields drops the time of day, so each extra ends up
                // as midnight in the default time zone, in milliseconds.
                from = fromYear + "-" + fromMonth + "-" + fromDay;
                to = toYear + "-" + toMonth + "-" + toDay;
                try {
                    i.putExtra("eventFrom", sdf.parse(from).getTime());
                    i.putExtra("eventTo", sdf.parse(to).getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                i.putExtra("isEvents", true);
                i.putExtra("ContentID",
                        MyApplicationContext.getEventListPageId(lang));
                i.putExtra("listType", 0);
            } else {
                // In sight mode the list page id is both the ContentID and the value logged below
                // as listalap.
                listalapid = MyApplicationContext.getSightListPage(lang);
                i.putExtra("ContentID", listalapid);
            }
            i.putExtra("PageType", Enums.PageType.ptContent);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The selection travels as an Integer list; each launch path below starts the activity
            // before clearing kategoriak.
            i.putExtra("selected_category_ids", kategoriak);
            if (!Toolkit.isNullOrEmpty(keresoszo)) {
                i.putExtra("search_word", keresoszo);
            }
            // The location branch is taken first whenever cbPoziciom is checked.
            if (poziciom) {
                if (hasLocationPermission()) {
                    // The extras and startActivity run inside the Runnable handed to MyMyLocation,
                    // and the clear of a full selection sits in the same Runnable because the
                    // common clear at the end skips this branch.
                    new MyMyLocation(VeryNewSearchPage.this, new Runnable() {
                        @Override
                        public void run() {
                            i.putExtra("selected_distance", tavolsag_poziciom);
                            i.putExtra("content_ordering_id", 91011121);
                            startActivity(i);
                            if (allCategories.size() == kategoriak
                                    .size()) {
                                kategoriak.clear();
                            }
                        }
                    }, null, null);
                } else {
                    // The full selection is dropped before asking for permission because a grant
                    // reruns search(), which would otherwise find a full list and treat it as a
                    // real pick.
                    if (allCategories.size() == kategoriak.size()) {
                        kategoriak.clear();
                    }
                    // Uses request code 231, which onRequestPermissionsResult matches to retry the
                    // search.
                    requestLocationPermission();
                }
            } else if (!Toolkit.isNullOrEmpty(telepules)) {
                // Both DAOs are queried by the same name whatever the mode; event mode uses the
                // event city and sight mode the sight city, each supplying lat, lng and the stored
                // name.
                EventCity city = SightCityDAO.getInstance(this).selectByName(telepules);
                EventCity eventCity = EventCityDAO.getInstance(this).selectByName(telepules);
                if (categoryGroup == 4) {
                    if (eventCity != null) {
                        i.putExtra("selected_distance", tavolsag_telepules);
                        // A distance of 0 sends the base event ordering and any other value the
                        // fixed id 12345678, e.g. 20 gives 12345678.
                        i.putExtra("content_ordering_id", tavolsag_telepules == 0 ?
                                MyApplicationContext.getEsemenyekAlapRendezes(lang)
                                : 12345678);
                        i.putExtra("lat", eventCity.getLatitude());
                        i.putExtra("lng", eventCity.getLongitude());
                        i.putExtra("city_name", eventCity.getName());
                        startActivity(i);
                    }
                } else {
                    if (city != null) {
                        i.putExtra("selected_distance", tavolsag_telepules);
                        // Same rule as the event branch: 0 selects the group's base ordering, 10,
                        // 20 or 30 the fixed distance ordering.
                        int ordering = tavolsag_telepules == 0 ? (categoryGroup == 4 ?
                                MyApplicationContext.getEsemenyekAlapRendezes(lang)
                                : MyApplicationContext.getLatnivalokAlapRendezes(lang))
                                : 12345678;
                        i.putExtra("content_ordering_id", ordering);
                        i.putExtra("lat", city.getLatitude());
                        i.putExtra("lng", city.getLongitude());
                        i.putExtra("city_name", city.getName());
                        startActivity(i);
                    } else {
                        // A name that matches no sight city gives a no-result message instead of
                        // starting the list.
                        showNoResultDialog();
                    }
                }
            } else {
                // Without location or city, only the base ordering for the mode is added and the
                // list opens right away.
                int ordering = categoryGroup == 4 ? MyApplicationContext.getEsemenyekAlapRendezes(lang)
                        : MyApplicationContext.getLatnivalokAlapRendezes(lang);
                i.putExtra("content_ordering_id", ordering);
                startActivity(i);
            }
            // Debug output of the final query parameters after the launch decision.
            Log.d(TAG, "listalap: " + listalapid);
            Log.d(TAG, "keres: " + keresoszo);
            Log.d(TAG, "region: " + telepules);
            Log.d(TAG, "poziciom: " + poziciom);
            Log.d(TAG, "tavolsag_poziciom: " + tavolsag_poziciom);
            Log.d(TAG, "tavolsag_telepules: " + tavolsag_telepules);
            Log.d(TAG, "selectedCategories: " + kategoriak);
            // The location branch handles its own clear, so here only the city and plain paths
            // reset a selection that equals the whole group.
            if (!poziciom) {
                if (allCategories.size() == kategoriak.size()) {
                    kategoriak.clear();
                }
            }
        }
    }

    /**
     * Shows a short message through showLittleMessage rather than a dialog; the lint suppression
     * covers the toast check.
     */
    @SuppressLint("ShowToast")
    private void showSearchWordTooShortDialog() {
        MyApplicationContext.showLittleMessage(this,
                getResources().getString(R.string.msg_too_short));
    }

    /**
     * Same message mechanism, used when the from date is after the to date.
     */
    @SuppressLint("ShowToast")
    private void showWrongDateDialog() {
        MyApplicationContext.showLittleMessage(this,
                getResources().getString(R.string.msg_wrong_date));
    }

    /**
     * Same message mechanism, used when a typed sight city is not found.
     */
    @SuppressLint("ShowToast")
    private void showNoResultDialog() {
        MyApplicationContext.showLittleMessage(this,
                getResources().getString(R.string.msg_no_result_found));
    }

    /**
     * Finds and styles the views, sets the first visibility state and attaches every listener; it
     * relies on categoryGroup, ubuntuLight, months and the calendars already being set by
     * onCreate.
     */
    private void initUI() {

        etLatnivalo = (EditText) findViewById(R.id.etLatnivalo);
        actvTelepules = (AutoCompleteTextView) findViewById(R.id.actvTelepules);
        ibTelepules = (ImageButton) findViewById(R.id.ibTelepules);
        btnSearch = (RelativeLayout) findViewById(R.id.btnSearch);
        btnMap = (RelativeLayout) findViewById(R.id.btnMap);
        // R.id.seekBar is the same view that initSeekBarTelepules looks up and configures.
        seekBarTelepules = (SeekBar) findViewById(R.id.seekBar);
        list = (LinearLayout) findViewById(R.id.list);
        seekBarLayoutPoziciom = (LinearLayout) findViewById(R.id.seekbar_layout_poziciom);
        seekBarLayoutTelepules = (LinearLayout) findViewById(R.id.seekbar_layout_telepules);
        layoutTelepules = (LinearLayout) findViewById(R.id.telepules_layout);

        tvLastUpdate = (TextView) findViewById(R.id.tv_last_update);
        tvLastUpdate.setTypeface(ubuntuLight);
        // The timestamp comes from Prefs for the active mode and is shown as "yyyy-MM-dd HH:mm" in
        // the default locale; refresh callbacks rewrite it the same way.
        if (categoryGroup == 4) {
            tvLastUpdate.setText(getString(R.string.last_update) + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Prefs.getLastEventUpdate(this))));
        } else {
            tvLastUpdate.setText(getString(R.string.last_update) + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Prefs.getLastSightUpdate(this))));
        }

        rlDate = (RelativeLayout) findViewById(R.id.rl_date);
        llFrom = (LinearLayout) findViewById(R.id.ll_from);
        llTo = (LinearLayout) findViewById(R.id.ll_to);
        tvDateFrom = (TextView) findViewById(R.id.tv_date_from);
        tvDateTo = (TextView) findViewById(R.id.tv_date_to);

        // Called only from onCreate, before the toggle has been touched, so poziciom still holds
        // its default and the city controls start visible.
        if (poziciom) {
            seekBarLayoutPoziciom.setVisibility(View.VISIBLE);
            seekBarLayoutTelepules.setVisibility(View.GONE);
        } else {
            seekBarLayoutPoziciom.setVisibility(View.GONE);
            seekBarLayoutTelepules.setVisibility(View.VISIBLE);
        }

        cbSelectAll = (MyCheckBox) findViewById(R.id.cbSelectAll);
        cbSelectAll.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
        // Unchecking first swaps in a fresh empty kategoriak, so any removals triggered by the
        // boxes below work on an empty list and the result stays empty.
        cbSelectAll.setListener(new MyCheckBox.MyCheckBoxListener() {

            @Override
            public void onChecked(boolean checked) {
                if (!checked) {
                    kategoriak = new ArrayList<>();
                }
                for (MyCheckBox cat : categoryCheckBoxes) {
                    cat.setChecked(checked);
                }
            }
        });

        cbPoziciom = (MyCheckBox) findViewById(R.id.cbPoziciom);
        cbPoziciom.setDrawable(R.drawable.search_page_cb_checked_2, R.drawable.search_page_cb_unchecked_2);
        // Turning location on clears the city text and hides the city row and its seekbar; turning
        // it off brings both back with the radius seekbar hidden.
        cbPoziciom.setListener(new MyCheckBox.MyCheckBoxListener() {

            @Override
            public void onChecked(boolean poziciom) {
                VeryNewSearchPage.this.poziciom = poziciom;
                if (poziciom) {
                    actvTelepules.setText("");
                    seekBarLayoutPoziciom.setVisibility(View.VISIBLE);
                    seekBarLayoutTelepules.setVisibility(View.GONE);
                    layoutTelepules.setVisibility(View.GONE);
                } else {
                    seekBarLayoutPoziciom.setVisibility(View.GONE);
                    seekBarLayoutTelepules.setVisibility(View.VISIBLE);
                    layoutTelepules.setVisibility(View.VISIBLE);
                }
            }
        });

        initSeekBarTelepules();
        initSeekBarPoziciom();

        tvTelepules = (TextView) findViewById(R.id.tvTelepules);
        tvTelepules.setTypeface(ubuntuLight);
        tvPoziciom = (TextView) findViewById(R.id.tvPoziciom);
        tvTavolsag = (TextView) findViewById(R.id.tvTavolsag);
        tvTavolsag.setTypeface(ubuntuLight);
        tvTavolsag2 = (TextView) findViewById(R.id.tvTavolsag_2);
        tvTavolsag2.setTypeface(ubuntuLight);
        tvSelectAll = (TextView) findViewById(R.id.tvSelectAll);

        // Opens the city dialog; the button stays disabled until a city task has built
        // placesDialog.
        ibTelepules.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                placesHandler();
            }
        });

        cbToday = (MyCheckBox) findViewById(R.id.cb_today);
        cbToday.setDrawable(R.drawable.search_page_cb_checked_2, R.drawable.search_page_cb_unchecked_2);
        // Checked means today only: both calendars are reset to now and the pickers hidden, which
        // passes the date check as equal dates. Unchecked shows the pickers with a range from now
        // to the same day one year later and refreshes the labels.
        cbToday.setListener(new MyCheckBox.MyCheckBoxListener() {
            @Override
            public void onChecked(boolean checked) {
                if (checked) {
                    calendarFrom = Calendar.getInstance();
                    calendarTo = Calendar.getInstance();
                    llFrom.setVisibility(View.GONE);
                    llTo.setVisibility(View.GONE);
                } else {
                    llFrom.setVisibility(View.VISIBLE);
                    llTo.setVisibility(View.VISIBLE);
                    calendarFrom = Calendar.getInstance();
                    calendarTo = Calendar.getInstance();
                    calendarTo.set(Calendar.YEAR, calendarFrom.get(Calendar.YEAR) + 1);
                    setDates();
                }
            }
        });
        etLatnivalo.setHint(hintSightseeing);

        if (categoryGroup == 4) {
            // Safe to call here only because onCreate created months and both calendars for event
            // mode before initUI.
            setDates();
            llFrom.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The picker opens on the current from date; a selection replaces calendarFrom
                    // with the returned Calendar and redraws both labels.
                    new DatePickerDialog(VeryNewSearchPage.this, calendarFrom) {

                        @Override
                        public void onDateSelected(Calendar date) {
                            calendarFrom = date;
                            setDates();
                        }
                    }.setDialogTitle(R.string.from).show();
                }
            });

            llTo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Mirrors the from picker for calendarTo; the from-after-to check happens only
                    // at search time.
                    new DatePickerDialog(VeryNewSearchPage.this, calendarTo) {
                        @Override
                        public void onDateSelected(Calendar date) {
                            calendarTo = date;
                            setDates();
                        }
                    }.setDialogTitle(R.string.to).show();
                }
            });
            // In event mode the date row and the last-update row are shown explicitly; sight mode
            // only hides the date row.
            rlDate.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_last_update).setVisibility(View.VISIBLE);
            // Starts event mode in the unchecked state of the today box.
            cbToday.setChecked(false);
        } else {
            rlDate.setVisibility(View.GONE);
        }

        btnSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                search();
            }
        });

        btRefresh = (Button) findViewById(R.id.bt_refresh);
        btRefresh.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refresh re-downloads the data of the active mode only.
                if (categoryGroup == 4) {
                    refreshEvents();
                } else {
                    refreshSights();
                }
            }
        });
    }

    /**
     * Re-downloads events depending on Conn.isOnline(): status 1 downloads at once, status 2
     * downloads at once only when isUseMobileData() is true and otherwise asks first, status 0
     * shows a retry dialog. Any other value does nothing.
     */
    private void refreshEvents() {
        int onlineStatus = Conn.isOnline();
        if (onlineStatus == 1) {
            try {
                // The progress dialog instance is not kept; it is created before the
                // Conn.sendMessage, sendTitle and sendShow calls, and Conn.sendClose runs in
                // onFinish.
                new EventsDownloadDialog(this);
                Conn.sendMessage(ApplicationContext
                        .getAppContext().getString(
                                R.string.msg_download_events));
                Conn.sendTitle(getString(R.string.events));
                Conn.sendShow();

                // When the download finishes, the last-update label is rewritten and both event
                // tasks rerun so the city and category lists are rebuilt from the new data.
                new NativeEventsDownload(this) {
                    @Override
                    public void onFinish() {
                        Conn.sendClose();
                        tvLastUpdate.setText(getString(R.string.last_update) + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Prefs.getLastEventUpdate(VeryNewSearchPage.this))));

                        new EventCityAsync().execute();
                        new EventCategoryAsync().execute();
                    }
                }.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (onlineStatus == 2) {
            if (ApplicationContext.isUseMobileData()) {
                try {
                    new EventsDownloadDialog(this);
                    Conn.sendMessage(ApplicationContext
                            .getAppContext().getString(
                                    R.string.msg_download_events));
                    Conn.sendTitle(getString(R.string.events));
                    Conn.sendShow();

                    new NativeEventsDownload(this) {
                        @Override
                        public void onFinish() {
                            Conn.sendClose();
                            tvLastUpdate.setText(getString(R.string.last_update) + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Prefs.getLastEventUpdate(VeryNewSearchPage.this))));

                            new EventCityAsync().execute();
                            new EventCategoryAsync().execute();
                        }
                    }.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Opens the Wi-Fi picker from settings, dismisses itself on exit, or runs the same
                // download sequence when the user chooses to download anyway.
                NetCheckDialog2 dialog = new NetCheckDialog2(this) {

                    @Override
                    public void onSettings() {
                        startActivity(new Intent(
                                WifiManager.ACTION_PICK_WIFI_NETWORK));
                    }

                    @Override
                    public void onExit() {
                        this.dismiss();
                    }

                    @Override
                    public void onDownload() {
                        try {
                            new EventsDownloadDialog(VeryNewSearchPage.this);
                            Conn.sendMessage(ApplicationContext
                                    .getAppContext().getString(
                                            R.string.msg_download_events));
                            Conn.sendTitle(getString(R.string.events));
                            Conn.sendShow();

                            new NativeEventsDownload(VeryNewSearchPage.this) {
                                @Override
                                public void onFinish() {
                                    Conn.sendClose();
                                    tvLastUpdate.setText(getString(R.string.last_update) + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Prefs.getLastEventUpdate(VeryNewSearchPage.this))));

                                    new EventCityAsync().execute();
                                    new EventCategoryAsync().execute();
                                }
                            }.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The dialog shows the msg_mobile_data text before asking.
                dialog.setDialogMessage(R.string.msg_mobile_data);
                dialog.show();
            }
        } else if (onlineStatus == 0) {
            // onAgain starts the download directly without calling Conn.isOnline() again.
            new NetCheckDialog3(this) {
                @Override
                public void onSettings() {
                    startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                }

                @Override
                public void onAgain() {
                    try {
                        new EventsDownloadDialog(VeryNewSearchPage.this);
                        Conn.sendMessage(ApplicationContext
                                .getAppContext()
                                .getString(R.string.msg_download_events));
                        Conn.sendTitle(getString(R.string.events));
                        Conn.sendShow();

                        new NativeEventsDownload(VeryNewSearchPage.this) {
                            @Override
                            public void onFinish() {
                                Conn.sendClose();
                                tvLastUpdate.setText(getString(R.string.last_update) + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Prefs.getLastEventUpdate(VeryNewSearchPage.this))));

                                new EventCityAsync().execute();
                                new EventCategoryAsync().execute();
                            }
                        }.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.show();
        }
    }

    /**
     * Same three-way flow as refreshEvents, using SightsDownload and the sight texts, and
     * rerunning the sight tasks when done; the progress is still shown through
     * EventsDownloadDialog.
     */
    private void refreshSights() {
        int onlineStatus = Conn.isOnline();
        if (onlineStatus == 1) {
            try {
                new EventsDownloadDialog(this);
                Conn.sendMessage(ApplicationContext
                        .getAppContext().getString(
                                R.string.msg_download_sights));
                Conn.sendTitle(getString(R.string.sights));
                Conn.sendShow();

                // On finish the sight last-update time is shown and the sight city and category
                // tasks rebuild the lists.
                new SightsDownload(this) {
                    @Override
                    public void onFinish() {
                        Conn.sendClose();
                        tvLastUpdate.setText(getString(R.string.last_update) + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Prefs.getLastSightUpdate(VeryNewSearchPage.this))));

                        new SightCityAsync().execute();
                        new SightCategoryAsync().execute();
                    }
                }.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (onlineStatus == 2) {
            if (ApplicationContext.isUseMobileData()) {
                try {
                    new EventsDownloadDialog(this);
                    Conn.sendMessage(ApplicationContext
                            .getAppContext().getString(
                                    R.string.msg_download_sights));
                    Conn.sendTitle(getString(R.string.sights));
                    Conn.sendShow();

                    new SightsDownload(this) {
                        @Override
                        public void onFinish() {
                            Conn.sendClose();
                            tvLastUpdate.setText(getString(R.string.last_update) + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Prefs.getLastSightUpdate(VeryNewSearchPage.this))));

                            new SightCityAsync().execute();
                            new SightCategoryAsync().execute();
                        }
                    }.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Same choices as the event version: Wi-Fi settings, exit, or download the sights
                // anyway.
                NetCheckDialog2 dialog = new NetCheckDialog2(this) {

                    @Override
                    public void onSettings() {
                        startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                    }

                    @Override
                    public void onExit() {
                        this.dismiss();
                    }

                    @Override
                    public void onDownload() {
                        try {
                            new EventsDownloadDialog(VeryNewSearchPage.this);
                            Conn.sendMessage(ApplicationContext
                                    .getAppContext().getString(
                                            R.string.msg_download_sights));
                            Conn.sendTitle(getString(R.string.sights));
                            Conn.sendShow();

                            new SightsDownload(VeryNewSearchPage.this) {
                                @Override
                                public void onFinish() {
                                    Conn.sendClose();
                                    tvLastUpdate.setText(getString(R.string.last_update) + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Prefs.getLastSightUpdate(VeryNewSearchPage.this))));

                                    new SightCityAsync().execute();
                                    new SightCategoryAsync().execute();
                                }
                            }.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                dialog.setDialogMessage(R.string.msg_mobile_data);
                dialog.show();
            }
        } else if (onlineStatus == 0) {
            // Retry starts the sight download without checking the connection again.
            new NetCheckDialog3(this) {
                @Override
                public void onSettings() {
                    startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                }

                @Override
                public void onAgain() {
                    try {
                        new EventsDownloadDialog(VeryNewSearchPage.this);
                        Conn.sendMessage(ApplicationContext
                                .getAppContext()
                                .getString(R.string.msg_download_sights));
                        Conn.sendTitle(getString(R.string.sights));
                        Conn.sendShow();

                        new SightsDownload(VeryNewSearchPage.this) {
                            @Override
                            public void onFinish() {
                                Conn.sendClose();
                                tvLastUpdate.setText(getString(R.string.last_update) + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Prefs.getLastSightUpdate(VeryNewSearchPage.this))));

                                new SightCityAsync().execute();
                                new SightCategoryAsync().execute();
                            }
                        }.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.show();
        }
    }

    /**
     * Copies the city names of the active mode into an array for the suggestion adapter; a null or
     * empty list yields an adapter with no suggestions.
     */
    private void initAutoCompleteTextView() {
        ArrayList<String> data = new ArrayList<>();
        if (categoryGroup == 4) {
            if (eventCityList != null && !eventCityList.isEmpty()) {
                for (int i = 0; i < eventCityList.size(); i++) {
                    data.add(eventCityList.get(i).getName());
                }
            }
        } else {
            if (cityList != null && !cityList.isEmpty()) {
                for (int i = 0; i < cityList.size(); i++) {
                    data.add(cityList.get(i).getName());
                }
            }
        }
        IgnoreAccentsArrayAdapter<String> adapter = new IgnoreAccentsArrayAdapter<>(
                this, android.R.layout.simple_dropdown_item_1line,
                data.toArray(new String[data.size()]));
        actvTelepules.setAdapter(adapter);
    }

    /**
     * Maps a four-stop seekbar to city radii 0, 10, 20 and 30 and ties each label to a stop; the
     * highlighted label always follows the thumb.
     */
    private void initSeekBarTelepules() {
        TextView tv0 = (TextView) findViewById(R.id.tv0);
        TextView tv10 = (TextView) findViewById(R.id.tv10);
        TextView tv20 = (TextView) findViewById(R.id.tv20);
        TextView tv30 = (TextView) findViewById(R.id.tv30);

        final ArrayList<TextView> tvList = new ArrayList<>();
        tvList.add(tv0);
        tvList.add(tv10);
        tvList.add(tv20);
        tvList.add(tv30);

        final SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
        // Stops 0 to 3, matching the four labels so tvList.get(progress) below stays in range.
        seekBar.setMax(3);
        seekBar.setProgress(0);
        tvList.get(0).setTextColor(getResources().getColor(R.color.ml_orange));
        // Starts at no radius, so a city search without seekbar input uses the base ordering.
        tavolsag_telepules = 0;
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The distance is committed when a drag ends; a label tap sets it in its own
                // click listener.
                int i = seekBar.getProgress();
                // Stop to radius: progress 2 gives 20, progress 3 gives 30.
                switch (i) {
                    case 0:
                        tavolsag_telepules = 0;
                        break;
                    case 1:
                        tavolsag_telepules = 10;
                        break;
                    case 2:
                        tavolsag_telepules = 20;
                        break;
                    case 3:
                        tavolsag_telepules = 30;
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The label at the current stop turns orange and the loop resets the other three
                // to the normal text color; the bound 4 equals the label count.
                TextView tv = tvList.get(progress);
                tv.setTextColor(getResources()
                        .getColor(R.color.ml_orange));
                for (int i = 0; i < 4; i++) {
                    if (i != progress) {
                        TextView tv2 = tvList.get(i);
                        tv2.setTextColor(getResources().getColor(R.color.dialog_text));
                    }
                }
            }
        });

        for (int i = 0; i < tvList.size(); i++) {
            final int index = i;
            tvList.get(i).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    seekBar.setProgress(index);
                    // A label tap sets the radius directly as index times 10, e.g. the label at
                    // index 3 gives 30, the same as dragging to that stop.
                    tavolsag_telepules = index * 10;
                }
            });
        }
    }

    /**
     * Three-stop version for the location search with radii 10, 20 and 30; there is no zero stop,
     * so a location search always has a distance.
     */
    private void initSeekBarPoziciom() {
        TextView tv10 = (TextView) findViewById(R.id.tv10p);
        TextView tv20 = (TextView) findViewById(R.id.tv20p);
        TextView tv30 = (TextView) findViewById(R.id.tv30p);

        final ArrayList<TextView> tvList = new ArrayList<>();
        tvList.add(tv10);
        tvList.add(tv20);
        tvList.add(tv30);

        final SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar_2);
        // Stops 0 to 2 for the three labels.
        seekBar.setMax(2);
        seekBar.setProgress(0);
        tvList.get(0).setTextColor(getResources().getColor(R.color.ml_orange));
        tavolsag_poziciom = 10;
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int i = seekBar.getProgress();
                // Stop to radius: progress 0 gives 10, progress 2 gives 30.
                switch (i) {
                    case 0:
                        tavolsag_poziciom = 10;
                        break;
                    case 1:
                        tavolsag_poziciom = 20;
                        break;
                    case 2:
                        tavolsag_poziciom = 30;
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                TextView tv = tvList.get(progress);
                tv.setTextColor(getResources()
                        .getColor(R.color.ml_orange));
                // Bound 3 matches the three labels of this seekbar.
                for (int i = 0; i < 3; i++) {
                    if (i != progress) {
                        TextView tv2 = tvList.get(i);
                        tv2.setTextColor(getResources().getColor(R.color.dialog_text));
                    }
                }
            }
        });

        for (int i = 0; i < tvList.size(); i++) {
            final int index = i;
            tvList.get(i).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    seekBar.setProgress(index);
                    // Label index is offset by one, so index 0 gives 10 and index 2 gives 30.
                    tavolsag_poziciom = (index + 1) * 10;
                }
            });
        }
    }

    /**
     * Rebuilds the sight category rows; clearing the views, the checkbox list and kategoriak first
     * keeps a rerun after refresh from duplicating rows or keeping stale ids.
     */
    private void initCategoryList() {
        LayoutInflater inflater = getLayoutInflater();
        list.removeAllViews();
        categoryCheckBoxes.clear();
        kategoriak.clear();
        for (int i = 0; i < sightCategoryList.size(); i++) {
            final SightCategory sc = sightCategoryList.get(i);
            long time = System.currentTimeMillis();
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.search_page_category_item, null);
            MyCheckBox checkBox = (MyCheckBox) layout.findViewById(R.id.checkBox);
            TextView textView = (TextView) layout.findViewById(R.id.textView);
            ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);
            checkBox.setListener(new MyCheckBox.MyCheckBoxListener() {
                @Override
                public void onChecked(boolean checked) {
                    if (checked) {
                        // Each row's listener keeps kategoriak in step with its own box.
                        kategoriak.add(sc.getId());
                    } else {
                        // Boxing to Integer selects List.remove(Object); with an id of 105 the int
                        // overload would instead try to remove index 105.
                        kategoriak.remove(Integer.valueOf(sc.getId()));
                    }
                }
            });
            checkBox.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
            textView.setText(sc.getName());
            textView.setTypeface(ubuntuLight);
            // The icon is read from "<app path>/45/files/<fileId>.png"; BitmapFactory.decodeFile
            // returns null for a missing or unreadable file, and the row is then shown without an
            // image.
            String imgName = sc.getFileId() + ".png";
            Bitmap b = BitmapFactory.decodeFile(ApplicationContext.getAppPath() + "/45/files/" + imgName);
            imageView.setImageBitmap(b);
            categoryCheckBoxes.add(checkBox);
            list.addView(layout);
            // Logs how many milliseconds building this row took.
            Log.d(TAG, " " + (System.currentTimeMillis() - time));
        }
    }

    /**
     * Event version of the category rows without icons; the same clearing happens first so a
     * refresh starts from an empty selection.
     */
    private void initEventCategoryList() {
        list.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        list.removeAllViews();
        categoryCheckBoxes.clear();
        kategoriak.clear();
        for (final EventCategory category : eventCategoryList) {
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.search_page_category_item, null);

            MyCheckBox checkBox = (MyCheckBox) layout.findViewById(R.id.checkBox);
            TextView textView = (TextView) layout.findViewById(R.id.textView);
            ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);
            checkBox.setListener(new MyCheckBox.MyCheckBoxListener() {
                @Override
                public void onChecked(boolean checked) {
                    if (checked) {
                        // Event ids are strings; Integer.valueOf parses them, so the stored values
                        // match the parseInt values in allCategories, and a non-numeric id would
                        // throw NumberFormatException here.
                        kategoriak.add(Integer.valueOf(category.getId()));
                    } else {
                        kategoriak.remove(Integer.valueOf(category.getId()));
                    }
                }
            });
            checkBox.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
            textView.setText(category.getName());
            textView.setTypeface(ubuntuLight);

            categoryCheckBoxes.add(checkBox);
            list.addView(layout);
        }
    }

    /**
     * Presets telepules to the first city so it agrees with the pre-checked first row, then shows
     * the dialog; if the list is empty telepules keeps its current value.
     */
    private void placesHandler() {
        if (categoryGroup == 4) {
            if (eventCityList != null && !eventCityList.isEmpty()) {
                telepules = eventCityList.get(0).getName();
            }
        } else {
            if (cityList != null && !cityList.isEmpty()) {
                telepules = cityList.get(0).getName();
            }
        }
        placesDialog.show();
    }

    /**
     * Shows both dates as year, month name and two-digit day; months is indexed by the 0-based
     * Calendar.MONTH, and a day of 5 is shown as "05".
     */
    private void setDates() {
        int yearFrom = calendarFrom.get(Calendar.YEAR);
        int monthFrom = calendarFrom.get(Calendar.MONTH);
        int dayFrom = calendarFrom.get(Calendar.DAY_OF_MONTH);
        int yearTo = calendarTo.get(Calendar.YEAR);
        int monthTo = calendarTo.get(Calendar.MONTH);
        int dayTo = calendarTo.get(Calendar.DAY_OF_MONTH);
        DecimalFormat df = new DecimalFormat("00");

        tvDateFrom.setText(yearFrom + "-" + months[monthFrom] + "-"
                + df.format(dayFrom));
        tvDateTo.setText(yearTo + "-" + months[monthTo] + "-"
                + df.format(dayTo));
    }

    /**
     * Loads the sight categories of the current group off the UI thread; the category area is
     * hidden and search disabled until onPostExecute has built the rows.
     */
    public class SightCategoryAsync extends AsyncTask<Void, Void, Void> {

        LinearLayout layout;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            layout = (LinearLayout) findViewById(R.id.ll_category_list);
            layout.setVisibility(View.GONE);
            btnSearch.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            sightCategoryList = SightCategoryDAO.getInstance(ApplicationContext.getAppContext()).selectAll();
            List<SightCategory> temp = new ArrayList<>();
            // keep only the categories whose id falls into the selected group's range
            for (SightCategory sc : sightCategoryList) {
                // Both bounds are exclusive: a group of 300 keeps ids 301 to 399 and drops 300 and
                // 400.
                if (sc.getId() > categoryGroup && sc.getId() < categoryGroup + 100) {
                    temp.add(sc);
                }
            }
            sightCategoryList = temp;

            // Built from the filtered list, so select-all and the empty-selection fill in search()
            // cover only this group.
            allCategories = new ArrayList<>();
            for (SightCategory c : sightCategoryList) {
                allCategories.add(c.getId());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after the background load, so the rows are built from the new
            // list and search is then re-enabled.
            initCategoryList();
            layout.setVisibility(View.VISIBLE);
            btnSearch.setEnabled(true);
        }
    }

    /**
     * Loads every event category; a null result leaves the category area hidden and search
     * disabled and shows a choice between refreshing and leaving.
     */
    public class EventCategoryAsync extends AsyncTask<Void, Void, Void> {
        LinearLayout layout;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            layout = (LinearLayout) findViewById(R.id.ll_category_list);
            layout.setVisibility(View.GONE);
            btnSearch.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            eventCategoryList = EventCategoryDAO.getInstance(VeryNewSearchPage.this).selectAll();
            allCategories = new ArrayList<>();
            if (eventCategoryList != null) {
                for (EventCategory c : eventCategoryList) {
                    // Event category ids arrive as strings and are parsed to int here, which fails
                    // for a non-numeric id.
                    allCategories.add(Integer.parseInt(c.getId()));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (eventCategoryList == null) {
                String refresh = getString(R.string.refresh);
                String cancel = getString(R.string.cancel);
                // The positive button starts refreshEvents, whose finish callback reruns this
                // task; the negative button closes the page.
                BaseDialog dialog = new BaseDialog(VeryNewSearchPage.this, "", refresh, cancel) {

                    @Override
                    public void onSend() {
                        refreshEvents();
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        finish();
                    }
                };
                dialog.setQuestion(getString(R.string.empty_database));
                dialog.show();
            } else {
                initEventCategoryList();
                layout.setVisibility(View.VISIBLE);
                btnSearch.setEnabled(true);
            }
        }
    }

    /**
     * Loads the event cities; the city button stays disabled while loading, and also afterwards
     * when the result is null.
     */
    public class EventCityAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ibTelepules.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            eventCityList = EventCityDAO.getInstance(VeryNewSearchPage.this).selectAll();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (eventCityList == null) {
                String refresh = getString(R.string.refresh);
                String cancel = getString(R.string.cancel);
                // Same refresh-or-leave choice as the category task when no cities are stored.
                BaseDialog dialog = new BaseDialog(VeryNewSearchPage.this, "", refresh, cancel) {

                    @Override
                    public void onSend() {
                        refreshEvents();
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        finish();
                    }
                };
                dialog.setQuestion(getString(R.string.empty_database));
                dialog.show();
            } else {
                // Builds the dialog before enabling the city button, so placesHandler always finds
                // placesDialog set.
                initPlacesDialog();
                initAutoCompleteTextView();
                ibTelepules.setEnabled(true);
            }
        }
    }

    /**
     * Loads the sight cities and disables both the city button and search until the dialog and
     * suggestions are built.
     */
    public class SightCityAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ibTelepules.setEnabled(false);
            btnSearch.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            cityList = SightCityDAO.getInstance(VeryNewSearchPage.this).selectAll();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Unlike the event task there is no null check here; the dialog and the suggestion
            // list are built straight from cityList.
            initPlacesDialog();
            initAutoCompleteTextView();
            ibTelepules.setEnabled(true);
            btnSearch.setEnabled(true);
        }
    }

    /**
     * Fine location is the only permission the location search checks.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        // Request code 231 is what onRequestPermissionsResult matches.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 231);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 231:
                // On a grant the whole search reruns from the current widget values; a denial or
                // empty result does nothing further.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    search();
                }
                break;
        }
    }

    /**
     * Going back to the first page just closes this activity.
     */
    @Override
    public void backToFirstPage() {
        finish();
    }
}
