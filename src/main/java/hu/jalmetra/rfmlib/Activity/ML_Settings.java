/*
 * Settings screen that lets the user pick the content language, switch automatic content, event
 * and sight updates and mobile-data use on or off, choose one of four font sizes, subscribe to
 * push channels, delete downloaded images, and start content, event or sight downloads by hand.
 * onCreate wires each control to a preference setter or to one of the methods below, and network
 * work runs in AsyncTask subclasses whose onPostExecute reports back with short messages. The
 * activity result tells the caller whether anything needing a refresh changed. isChanged is raised
 * by a language switch or a finished content update, and finish also compares the font size with
 * the value read at creation. A DownloadReceiver is registered while the activity is resumed and
 * gets the progress dialog of a content update; event and sight downloads unregister it first and
 * drive their dialog through Conn's send calls.
 */
package hu.jalmetra.rfmlib.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Adapters.KeyValueAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.ContentUpdateDownload2;
import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownload;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Util.DownloadReceiver;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.DownloadedFileDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.ContentUpdateDialog;
import hu.jalmetra.EContentViewer.dialog.DownloadDialog;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog2;
import hu.jalmetra.rfmlib.Adapters.MyKeyValueAdapter;
import hu.jalmetra.rfmlib.AsyncTasks.SightsDownload;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.MyConn;
import hu.jalmetra.rfmlib.MyPreferences;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.TypeFaceHandler;
import hu.jalmetra.rfmlib.dialog.ML_BaseDialog;
import hu.jalmetra.rfmlib.dialog.NetCheckDialog3;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

public class ML_Settings extends Activity {
    protected static final String TAG = "ML_Settings";
    /**
     * Starts as the intent's "lang" extra and is replaced by the spinner's selection. It is the
     * language sent with push registrations and the key used to pick the content update message.
     */
    String lang;
    /**
     * Set when the content language really changes or a content update finishes; finish turns it
     * into RESULT_OK so the caller can reload.
     */
    boolean isChanged = false;

    @Override
    public void finish() {
        // The font size is saved directly by the seek bar and label listeners, so a change is
        // detected here by comparing with the size read in onCreate. For example, 100 at start and
        // 110 now gives RESULT_OK.
        if (oldFontSize != MyPreferences.getFontSize(this))
            isChanged = true;
        if (isChanged) {
            setResult(Activity.RESULT_OK);
        } else
            setResult(Activity.RESULT_CANCELED);
        super.finish();
    }

    /**
     * Created in onResume and registered for the "receiver" action. showContentUpdateDialog hands
     * it the progress dialog, so it has to exist before an update starts, which holds once
     * onResume has run.
     */
    DownloadReceiver receiver;

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is created only while the field is null, and it is registered on every
        // resume because onPause unregisters it.
        if (receiver == null) {
            receiver = new DownloadReceiver();
        }
        registerReceiver(receiver, new IntentFilter("receiver"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A download started from this screen may already have unregistered the receiver;
        // unregisterReceiver then throws IllegalArgumentException, which this empty catch absorbs.
        if (receiver != null)
            try {
                this.unregisterReceiver(receiver);
            } catch (Exception e) {
            }
    }

    @Override
    protected void onDestroy() {
        // The wake lock is taken by the content update flow and normally released by its
        // completion callback; this releases it if the activity is destroyed while it is still
        // held.
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();
        super.onDestroy();
    }

    Button btnCheckUpdates;
    /**
     * Push channel list loaded by the first register or unregister call and reused after that for
     * this activity instance; null means it has not been loaded yet.
     */
    ArrayList<PushChannel> savedChannels;
    /**
     * Progress dialog of the content update, shown in onUpdate and dismissed by the download's
     * completion callback.
     */
    DownloadDialog pd;
    Button btnDeleteFiles;
    MyCheckBox cbAutoUpdate;
    MyCheckBox cbYesForMobileData;
    Button btDownloadEvents;
    Button btDownloadSights;
    TextView tvNotifications;
    AsyncTask<Void, Void, Void> mRegisterTask;
    MyCheckBox cbAutoEventsUpdate;
    MyCheckBox cbAutoSightsUpdate;
    /**
     * Partial wake lock held only while a content update download runs.
     */
    PowerManager.WakeLock mWakeLock;
    /**
     * Seeded from the saved subscription flag and updated only after a register or unregister call
     * reports success.
     */
    boolean isNotificationRegistered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext.updateLanguage();
        setContentView(R.layout.header);

        Intent intent = getIntent();
        lang = intent.getStringExtra("lang");

        isNotificationRegistered = MyPreferences.isPushSubscribed(this);

        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);

        // The settings layout is inflated without a parent and added to the header layout's
        // container, and the font is then applied to the inflated tree only.
        View view = getLayoutInflater().inflate(R.layout.ml_settings, null);
        layout.addView(view);

        TypeFaceHandler.setFont((ViewGroup) view, TypeFaceHandler.getUbuntuLight(this));

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        ImageButton btnMenu = (ImageButton) findViewById(R.id.btnMenu);
        // The title and the menu button both act as a back button.
        View.OnClickListener onBackClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        };

        tvTitle.setOnClickListener(onBackClick);
        btnMenu.setOnClickListener(onBackClick);

        spinnerLang = (Spinner) findViewById(R.id.spinner_lang);
        mContentLangData =  ApplicationContext.getAvailableContentLang();
        mContentLangAdapter = new MyKeyValueAdapter(this, mContentLangData);
        spinnerLang.setAdapter(mContentLangAdapter);
        // With only one available language there is nothing to choose, so the spinner is disabled.
        spinnerLang.setEnabled(mContentLangAdapter.getCount() > 1);
        spinnerLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                KeyValueAdapter adapter = (KeyValueAdapter) spinnerLang.getAdapter();
                // Compared with the stored content language before the next lines overwrite it.
                // The initial selection made below matches the stored value, so it does not count
                // as a change.
                boolean langChanged = !adapter.getValue(position).equals(ApplicationContext.getContentLang());
                lang = adapter.getValue(position);
                myLocale = new Locale(lang);
                ApplicationContext.setContentLang(lang);

                // The app language follows the content language. Locale lowercases the code, so
                // for example "HU" is passed on as "hu".
                ApplicationContext.setAppLang(myLocale.getLanguage());
                if (langChanged)
                    ML_Settings.this.isChanged = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // When nothing is selected, position 0 is selected again and lang goes back to the
                // stored content language without writing anything.
                spinnerLang.setSelection(0);
                lang = ApplicationContext.getContentLang();
                myLocale = new Locale(lang);
            }
        });

        // Selects the entry whose value equals the current content language. If none matches, the
        // spinner stays on its first entry.
        for (int i = 0; i < mContentLangData.size(); i++) {
            if (((KeyValueAdapter) spinnerLang.getAdapter()).getValue(i).equals(ApplicationContext.getContentLang())) {
                spinnerLang.setSelection(i);
                break;
            }
        }

        btnCheckUpdates = (Button) findViewById(R.id.btnCheckUpdates);
        cbAutoUpdate = (MyCheckBox) findViewById(R.id.cbAutomatedContentUpdate);
        cbAutoUpdate.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
        cbAutoUpdate.setListener(new MyCheckBox.MyCheckBoxListener() {
            @Override
            public void onChecked(boolean isChecked) {
                // The content auto-update flag is kept by ApplicationContext, while the events and
                // sights flags below are stored through Prefs.
                ApplicationContext.setAutoUpdateCheck(isChecked);
            }
        });
        cbAutoEventsUpdate = (MyCheckBox) findViewById(R.id.cb_events_auto_update);
        cbAutoEventsUpdate.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
        cbAutoEventsUpdate.setChecked(Prefs.isAutoUpdate(this));
        cbAutoEventsUpdate.setListener(new MyCheckBox.MyCheckBoxListener() {
            @Override
            public void onChecked(boolean isChecked) {
                Prefs.saveAutoUpdate(ML_Settings.this, isChecked);
            }
        });

        cbAutoSightsUpdate = (MyCheckBox) findViewById(R.id.cb_sights_auto_update);
        cbAutoSightsUpdate.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
        cbAutoSightsUpdate.setChecked(Prefs.isSightsAutoUpdate(this));
        cbAutoSightsUpdate.setListener(new MyCheckBox.MyCheckBoxListener() {
            @Override
            public void onChecked(boolean isChecked) {
                Prefs.saveSightsAutoUpdate(ML_Settings.this, isChecked);
            }
        });

        cbYesForMobileData = (MyCheckBox) findViewById(R.id.cbYesForMobileData);
        cbYesForMobileData.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
        cbYesForMobileData.setListener(new MyCheckBox.MyCheckBoxListener() {
            @Override
            public void onChecked(boolean isChecked) {
                ApplicationContext.setUseMobileData(isChecked);
            }
        });

        btnCheckUpdates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkProjectUpdates();
            }
        });

        cbAutoUpdate.setChecked(ApplicationContext.getAutoUpdateCheck());
        cbYesForMobileData.setChecked(ApplicationContext.isUseMobileData());

        btnDeleteFiles = (Button) findViewById(R.id.btnDeleteFiles);
        btnDeleteFiles.setVisibility(View.VISIBLE);
        btnDeleteFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDeleteDialog();
            }
        });

        btDownloadEvents = (Button) findViewById(R.id.bt_download_events);
        btDownloadEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadEvents();
            }
        });

        btDownloadSights = (Button) findViewById(R.id.bt_download_sights);
        btDownloadSights.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadSights();
            }
        });

        //----------------------font size change-------------------------------
        oldFontSize = MyPreferences.getFontSize(this);
        // The labels are listed in seek-bar order, so position i stands for size 90 + 10*i.
        TextView tv90 = (TextView) findViewById(R.id.tv90);
        TextView tv100 = (TextView) findViewById(R.id.tv100);
        TextView tv110 = (TextView) findViewById(R.id.tv110);
        TextView tv120 = (TextView) findViewById(R.id.tv120);

        final ArrayList<TextView> tvList = new ArrayList<TextView>();
        tvList.add(tv90);
        tvList.add(tv100);
        tvList.add(tv110);
        tvList.add(tv120);

        final SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
        // A max of 3 gives four positions, 0 to 3, one for each label.
        seekBar.setMax(3);
        // The stored size picks the starting position and highlights its label. Any value other
        // than 90, 100, 110 or 120 is shown at position 0 but not saved, so finish still compares
        // against the stored value.
        switch (oldFontSize) {
            case 90:
                seekBar.setProgress(0);
                tvList.get(0).setTextColor(getResources().getColor(R.color.ml_orange));
                break;
            case 100:
                seekBar.setProgress(1);
                tvList.get(1).setTextColor(getResources().getColor(R.color.ml_orange));
                break;
            case 110:
                seekBar.setProgress(2);
                tvList.get(2).setTextColor(getResources().getColor(R.color.ml_orange));
                break;
            case 120:
                seekBar.setProgress(3);
                tvList.get(3).setTextColor(getResources().getColor(R.color.ml_orange));
                break;
            default:
                seekBar.setProgress(0);
                tvList.get(0).setTextColor(getResources().getColor(R.color.ml_orange));
                break;
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Maps the position back to a size; for example, position 2 saves 110. The 100
                // default is kept only for a position outside 0..3, which the max of 3 rules out.
                int size = 100;
                switch (progress) {
                    case 0:
                        size = 90;
                        break;
                    case 1:
                        size = 100;
                        break;
                    case 2:
                        size = 110;
                        break;
                    case 3:
                        size = 120;
                        break;
                }
                // Saved when a drag ends (a label tap saves in its own listener), not on every progress change.
                MyPreferences.saveFontSize(ML_Settings.this, size);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Highlights the label at the new position and resets the other three. Because
                // fromUser is not checked, this also runs for the setProgress call made when a
                // label is tapped.
                tvList.get(progress).setTextColor(getResources().getColor(R.color.ml_orange));
                for (int i = 0; i < 4; i++) {
                    if (i != progress) {
                        tvList.get(i).setTextColor(getResources().getColor(R.color.dialog_text));
                    }
                }
            }
        });

        // Tapping a label moves the seek bar and saves 90 + index*10 directly; for example, the
        // third label (index 2) saves 110. onStopTrackingTouch plays no part in this path.
        for (int i = 0; i < tvList.size(); i++) {
            final int index = i;
            tvList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    seekBar.setProgress(index);
                    MyPreferences.saveFontSize(ML_Settings.this, 90 + index * 10);
                }
            });
        }

        //---------------- Push notification set up-----------------------

        MyCheckBox cbNotifications = (MyCheckBox) findViewById(R.id.cbNotifications);
        tvNotifications = (TextView) findViewById(R.id.tvNotifications);

        // The text and the box state follow the saved subscription flag.
        if (!isNotificationRegistered) {
            tvNotifications.setText(getResources().getString(R.string.notifications_if_not_reg));
            cbNotifications.setChecked(false);
        } else {
            tvNotifications.setText(getResources().getString(R.string.notifications_if_reg));
            cbNotifications.setChecked(true);
        }

        cbNotifications.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
        cbNotifications.setListener(new MyCheckBox.MyCheckBoxListener() {
            @Override
            public void onChecked(boolean isChecked) {
                // An isOnline result of 0 means no connection: the box is set back to its previous
                // state and nothing is sent.
                if (Conn.isOnline() == 0) {
                    MyApplicationContext.showLittleMessage(ML_Settings.this, getResources().getString(R.string.msg_internet_need));
                    cbNotifications.setChecked(!isChecked); // back to state
                } else {
                    if (isChecked)
                        registerForNotifications();
                    else
                        unRegisterNotifications();
                }
            }
        });
    }

    /**
     * Subscribes to each push channel with the current lang. The channel list is fetched once,
     * kept in savedChannels and written to preferences, and unRegisterNotifications uses the same
     * cache. The calls run off the main thread, and the result is reported from onPostExecute.
     */
    public void registerForNotifications() {
        new AsyncTask<Void, Void, Void>() {
            boolean success = false;

            @Override
            protected Void doInBackground(Void... voids) {
                if (savedChannels == null) {
                    savedChannels = (ArrayList<PushChannel>) MyConn.getAllPushChannels();
                    MyPreferences.savePushChannels(ML_Settings.this, savedChannels);
                }

                if (savedChannels != null && !savedChannels.isEmpty()) {
                    Iterator<PushChannel> it = savedChannels.iterator();
                    // success is overwritten on each pass, so it holds only the last channel's
                    // result. For example, with channels A and B, where A fails and B succeeds,
                    // success is reported.
                    while (it.hasNext())
                        success = MyConn.registerToChannel(it.next(), lang);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void apb) {
                // A null or empty channel list leaves success false, so the failure message is
                // shown.
                String msg = getString(R.string.notifications_reg_failed);
                if (success) {
                    isNotificationRegistered = true;
                    msg = getResources().getString(R.string.notifications_reg_success);
                    tvNotifications.setText(getResources().getString(R.string.notifications_if_reg));
                }
                MyApplicationContext.showLittleMessage(ML_Settings.this, msg);
            }
        }.execute();

    }

    /**
     * Works like registerForNotifications with the same channel cache, but unregisters each
     * channel with the current lang and clears the flag only on success.
     */
    public void unRegisterNotifications() {

        new AsyncTask<Void, Void, Void>() {
            boolean success = false;

            @Override
            protected Void doInBackground(Void... voids) {
                if (savedChannels == null) {
                    savedChannels = (ArrayList<PushChannel>) MyConn.getAllPushChannels();
                    MyPreferences.savePushChannels(ML_Settings.this, savedChannels);
                }

                if (savedChannels != null && !savedChannels.isEmpty()) {
                    Iterator<PushChannel> it = savedChannels.iterator();
                    while (it.hasNext()) {
                        success = MyConn.unRegisterToChannel(it.next(), lang);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void apb) {
                String msg = getString(R.string.notifications_unreg_failed);
                if (success) {
                    isNotificationRegistered = false;
                    msg = getResources().getString(R.string.notifications_unreg_success);
                    tvNotifications.setText(getResources().getString(R.string.notifications_if_not_reg));
                }
                MyApplicationContext.showLittleMessage(ML_Settings.this, msg);
            }
        }.execute();
    }

    /**
     * Asks for confirmation. Only the positive button runs deleteFiles, and both buttons dismiss
     * the dialog.
     */
    protected void showConfirmDeleteDialog() {
        String ok = getResources().getString(R.string.btn_yes);
        String cancel = getResources().getString(R.string.btn_cancel);
        ML_BaseDialog dialog = new ML_BaseDialog(this, null, ok, cancel) {
            @Override
            public void onSend() {
                deleteFiles();
                dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                dismiss();
            }
        };
        dialog.setQuestion(getResources().getString(R.string.msg_confirm_delete_files));
        dialog.show();
    }

    /**
     * Deletes each image path the DAO collects, on the calling thread. A database row is removed
     * only when its file was really deleted, so a failed path stays recorded. Any failure switches
     * the message; for example, 3 paths with 1 failure show the failure text.
     */
    protected void deleteFiles() {
        int error = 0;
        for (String path : DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).collectImgPaths()) {
            File file = new File(path);
            if (!file.delete()) {
                error++;
            } else {
                DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).delete(path);
            }
        }

        String msg = error == 0 ? getResources().getString(R.string.msg_delete_files_successful) : getResources().getString(R.string.msg_delete_files_failed);
        MyApplicationContext.showLittleMessage(this, msg);
    }

    //---language----------------------
    Locale myLocale;
    Spinner spinnerLang;
    KeyValueAdapter mContentLangAdapter;
    /**
     * Map of content languages from ApplicationContext that backs the spinner adapter; its size
     * bounds the selection loop in onCreate.
     */
    Hashtable<String, String> mContentLangData = new Hashtable<>();
    /**
     * Font size read in onCreate; finish compares the current value against it.
     */
    int oldFontSize;

    /**
     * Starts a fresh events download after making sure the events tables exist, and Conn.isOnline
     * decides the path. A result of 1 downloads at once. A result of 2 (mobile data) downloads at
     * once only if mobile data is allowed and otherwise asks through NetCheckDialog2. A result of
     * 0 offers Wi-Fi settings or a retry through NetCheckDialog3. Each download branch unregisters
     * the receiver, sends the message (and, in most branches, the title) and show through Conn,
     * sets the last event update to 0 and runs NativeEventsDownload.
     */
    private void downloadEvents() {
        int val = Conn.isOnline();
        if (val == 1) {
            try {
                DatabaseHandler.getInstance(ML_Settings.this).open().createEventsTablesIfNeeded();
                try {
                    // The receiver is unregistered before the download. The try covers the case
                    // where it is already unregistered, for example after an earlier download from
                    // this screen.
                    unregisterReceiver(receiver);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                EventsDownloadDialog dg = new EventsDownloadDialog(this);
                Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_events));
                Conn.sendTitle(getString(R.string.events));
                Conn.sendShow();
                Prefs.saveLastEventUpdate(ML_Settings.this, 0);
                new NativeEventsDownload(ML_Settings.this) {
                    @Override
                    public void onFinish() {
                        // Sends the close that matches the earlier sendShow once the task
                        // finishes.
                        Conn.sendClose();
                    }
                }.execute();
            } catch (Exception ex) {
                // Failures, for example from opening the database, are only printed.
                ex.printStackTrace();
            }
        } else if (val == 2) { //It must ask if it is allowed to download over mobile data
            if (ApplicationContext.isUseMobileData()) {
                try {
                    DatabaseHandler.getInstance(ML_Settings.this).open().createEventsTablesIfNeeded();
                    try {
                        unregisterReceiver(receiver);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // This branch sends no title, unlike the other three event download branches.
                    EventsDownloadDialog dg = new EventsDownloadDialog(this);
                    Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_events));
                    Conn.sendShow();
                    Prefs.saveLastEventUpdate(ML_Settings.this, 0);
                    new NativeEventsDownload(ML_Settings.this) {
                        @Override
                        public void onFinish() {
                            Conn.sendClose();
                        }
                    }.execute();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Mobile data is not allowed in settings, so the dialog offers Wi-Fi settings,
                // exit, or a one-time download that leaves the stored mobile-data flag unchanged.
                NetCheckDialog2 dialog = new NetCheckDialog2(ML_Settings.this) {
                    @Override
                    public void onSettings() {
                        //Start wifi settings
                        startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                    }

                    @Override
                    public void onExit() {
                        dismiss();
                    }

                    @Override
                    public void onDownload() {
                        try {
                            DatabaseHandler.getInstance(ML_Settings.this).open().createEventsTablesIfNeeded();
                            try {
                                unregisterReceiver(receiver);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            EventsDownloadDialog dg = new EventsDownloadDialog(ML_Settings.this);
                            Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_events));
                            Conn.sendTitle(getString(R.string.events));
                            Conn.sendShow();
                            Prefs.saveLastEventUpdate(ML_Settings.this, 0);
                            new NativeEventsDownload(ML_Settings.this) {
                                @Override
                                public void onFinish() {
                                    Conn.sendClose();
                                }
                            }.execute();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                dialog.setDialogMessage(R.string.msg_mobile_data);
                dialog.show();
            }
        } else if (val == 0) { //it must ask to set wifi or 3g
            // No connection: the dialog offers Wi-Fi settings or a retry, and onAgain starts the
            // download without checking the connection again.
            NetCheckDialog3 dg = new NetCheckDialog3(ML_Settings.this) {
                @Override
                public void onSettings() {
                    startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                }

                @Override
                public void onAgain() {
                    try {
                        DatabaseHandler.getInstance(ML_Settings.this).open().createEventsTablesIfNeeded();
                        try {
                            unregisterReceiver(receiver);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        EventsDownloadDialog dg = new EventsDownloadDialog(ML_Settings.this);
                        Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_events));
                        Conn.sendTitle(getString(R.string.events));
                        Conn.sendShow();
                        Prefs.saveLastEventUpdate(ML_Settings.this, 0);
                        new NativeEventsDownload(ML_Settings.this) {
                            @Override
                            public void onFinish() {
                                Conn.sendClose();
                            }
                        }.execute();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            dg.show();
        }
    }

    /**
     * Same flow as downloadEvents, but for sights. It creates the sights tables, sets the last
     * sight update to 0 and runs SightsDownload, using EventsDownloadDialog for progress. The
     * branch taken on an allowed mobile connection again sends no title.
     */
    private void downloadSights() {
        int val = Conn.isOnline();
        if (val == 1) {
            try {
                DatabaseHandler.getInstance(ML_Settings.this).open().createSightsTablesIfNeeded();
                try {
                    unregisterReceiver(receiver);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                EventsDownloadDialog dg = new EventsDownloadDialog(this);
                Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_sights));
                Conn.sendTitle(getString(R.string.sights));
                Conn.sendShow();
                Prefs.saveLastSightUpdate(ML_Settings.this, 0);
                new SightsDownload(ML_Settings.this) {
                    @Override
                    public void onFinish() {
                        Conn.sendClose();
                    }
                }.execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (val == 2) { //It must ask if it is allowed to download over mobile data
            if (ApplicationContext.isUseMobileData()) {
                try {
                    DatabaseHandler.getInstance(ML_Settings.this).open().createSightsTablesIfNeeded();
                    try {
                        unregisterReceiver(receiver);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    EventsDownloadDialog dg = new EventsDownloadDialog(this);
                    Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_sights));
                    Conn.sendShow();
                    Prefs.saveLastSightUpdate(ML_Settings.this, 0);
                    new SightsDownload(ML_Settings.this) {
                        @Override
                        public void onFinish() {
                            Conn.sendClose();
                        }
                    }.execute();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                NetCheckDialog2 dialog = new NetCheckDialog2(ML_Settings.this) {
                    @Override
                    public void onSettings() {
                        //Start wifi settings
                        startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                    }

                    @Override
                    public void onExit() {
                        dismiss();
                    }

                    @Override
                    public void onDownload() {
                        try {
                            DatabaseHandler.getInstance(ML_Settings.this).open().createSightsTablesIfNeeded();
                            try {
                                unregisterReceiver(receiver);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            EventsDownloadDialog dg = new EventsDownloadDialog(ML_Settings.this);
                            Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_sights));
                            Conn.sendTitle(getString(R.string.sights));
                            Conn.sendShow();
                            Prefs.saveLastSightUpdate(ML_Settings.this, 0);
                            new SightsDownload(ML_Settings.this) {
                                @Override
                                public void onFinish() {
                                    Conn.sendClose();
                                }
                            }.execute();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                dialog.setDialogMessage(R.string.msg_mobile_data);
                dialog.show();
            }
        } else if (val == 0) { //it must ask to set wifi or 3g
            NetCheckDialog3 dg = new NetCheckDialog3(ML_Settings.this) {
                @Override
                public void onSettings() {
                    startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                }

                @Override
                public void onAgain() {
                    try {
                        DatabaseHandler.getInstance(ML_Settings.this).open().createSightsTablesIfNeeded();
                        try {
                            unregisterReceiver(receiver);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        EventsDownloadDialog dg = new EventsDownloadDialog(ML_Settings.this);
                        Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_sights));
                        Conn.sendTitle(getString(R.string.sights));
                        Conn.sendShow();
                        Prefs.saveLastSightUpdate(ML_Settings.this, 0);
                        new SightsDownload(ML_Settings.this) {
                            @Override
                            public void onFinish() {
                                Conn.sendClose();
                            }
                        }.execute();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            dg.show();
        }
    }

    /* ------------------manually check updates ----------------------------- */

    public void checkProjectUpdates() {
        // Asks the server about the default project only and sorts the answer into updateable and
        // non-updateable entries. The two counts are acted on separately, so a mixed list opens
        // both the update dialog and the not-found notice.
        new AsyncTask<Void, Void, Void>() {
            ArrayList<Integer> projectIds;
            ArrayList<ProjectUpdateData> contentListSource;

            @Override
            protected void onPreExecute() {
                // Built on the main thread in onPreExecute, before the background call reads it.
                projectIds = new ArrayList<Integer>();
                projectIds.add(ApplicationContext.getDefaultProject());
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // On an exception contentListSource stays null, both counters stay 0 and no
                    // dialog appears.
                    contentListSource = Conn.checkProjectsUpdate(projectIds);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                int has = 0;
                int hasnot = 0;
                if (contentListSource != null)
                    for (ProjectUpdateData updateData : contentListSource) {
                        if (updateData.isUpdateable())
                            has++;
                        else
                            hasnot++;
                    }
                if (has > 0)
                    showContentUpdateDialog(contentListSource);

                if (hasnot > 0) {
                    String ok = getResources().getString(R.string.btn_ok);

                    // Only an OK button; the negative label is null and both callbacks just
                    // dismiss.
                    ML_BaseDialog dialog = new ML_BaseDialog(ML_Settings.this, null, ok, null) {
                        @Override
                        public void onSend() {
                            dismiss();
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                            dismiss();
                        }
                    };
                    // The not-found message is formatted with the first entry's version, so
                    // version 7 puts "7" into the string. hasnot > 0 already means the list is not
                    // empty.
                    if (!contentListSource.isEmpty()) {
                        String question = String.format(getResources().getString(R.string.msg_content_update_not_found), contentListSource.get(0).getVersion() + "");
                        dialog.setQuestion(question);
                        dialog.show();
                    }
                }

            }
        }.execute();
    }

    /**
     * Offers the update for the first entry. onUpdate takes a partial wake lock, shows a
     * DownloadDialog, hands it to the receiver so broadcasts can update it, and runs
     * ContentUpdateDownload2. Its completion callback dismisses the dialog, releases the lock,
     * starts an events download and marks the screen as changed. onLater does nothing.
     */
    public void showContentUpdateDialog(ArrayList<ProjectUpdateData> source) {
        ContentUpdateDialog ud = new ContentUpdateDialog(ML_Settings.this) {
            @Override
            public void onUpdate() {

                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                // The partial wake lock keeps the CPU running while the screen is off during the
                // download. getClass() here is the anonymous dialog class, used only as the lock's
                // tag.
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                mWakeLock.acquire();

                pd = new DownloadDialog(ML_Settings.this);
                pd.setDialogTitle(getString(R.string.title_dialog_content_update));
                pd.setMessage(getString(R.string.msg_downloading));
                pd.show();

                // receiver has to be non-null here; onResume creates it.
                receiver.setProgressDialog(pd);

                new ContentUpdateDownload2(ML_Settings.this, new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        if (mWakeLock != null && mWakeLock.isHeld())
                            mWakeLock.release();
                        // Once content is updated, events are downloaded through the same
                        // connection checks as the events button.
                        downloadEvents();
                        ML_Settings.this.isChanged = true;
                    }
                }).execute();

            }

            @Override
            public void onLater() {

            }
        };

        // With a null or empty list the dialog is shown without a size or message.
        if (source != null && !source.isEmpty()) {
            // The size is divided by 1024; for example, 2048 becomes 2.0. The message is looked up
            // with the current lang.
            ud.setSize(source.get(0).getSize() / 1024.0f);
            ud.setUpdateMessage(source.get(0).getUpdateMessages().get(lang));
        }
        ud.show();
    }
}
