/*
 * Shows one event's detail screen. onCreate reads the "lang" and "eventId" extras, loads the
 * event, its params, its first instance and its images through the DAOs, and then calls initUI to
 * fill the title, description, place, contact rows and image flipper. The event, params and
 * firstInstance fields are set once there and read later by every click handler. A null contest
 * URL in params selects event mode (map, calendar, date, share); any other value selects game
 * mode, which leaves only the apply button. The share dialog builds either an HTML email body or a
 * plain-text message from the same fields.
 */
package hu.jalmetra.rfmlib.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.MagyarLatnivalok.SendMessage;
import hu.jalmetra.rfmlib.CalendarHandler;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.MyConn;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.custom.ImageSwiperDetector;
import hu.jalmetra.rfmlib.db.Bean.MyEvent;
import hu.jalmetra.rfmlib.dialog.ML_BaseDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Runs in portrait with no title bar. Every handler below assumes onCreate reached initUI, so that
 * event and params are non-null.
 */
public class HighlightedEventActivity extends Activity {

	private EventInstance firstInstance;
	private Event event;
	/**
	 * Loaded in onCreate. When it is null, onCreate returns before initUI, so the layout stays as
	 * inflated and no listener is attached.
	 */
	private EventParams params;

	/**
	 * Bound in initUI. Each contact container either gets one inflated row per value through
	 * addRow, or is hidden with GONE.
	 */
	private TextView tvTitle, tvDate, tvDescription, tvPlace;
	private LinearLayout llAddress, llEmails, llFb, llWeb, llPhones,
			llYoutube, llTwitter, llPinterest, llInstagram, llGooglePlus,
			llTicketUrl;
	private ViewFlipper flipper;
	private RelativeLayout rlApplyForGame, rlSend, rlMap, rlCalendar;
	
	/**
	 * Language code from the intent, "hu" when absent. It is passed to the event and instance DAOs
	 * and to the map activity.
	 */
	private String lang;

	/**
	 * Date-only pattern, used when start and end fall on different days, giving "<start day> -
	 * <end day>".
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Date-and-time pattern. setDate and the email text split its output at the space to get the
	 * HH:mm part.
	 */
	private SimpleDateFormat sdfWithHour = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// requestWindowFeature must run before setContentView; Android throws if the feature is
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_highlighted_event);

		// The intent must carry extras, since getExtras returns null otherwise and this line
		// throws.
		lang = getIntent().getExtras().getString("lang");
		// getInt yields 0 when "eventId" is absent, which the DAO then looks up like any other id.
		int eventId = getIntent().getExtras().getInt("eventId");
		
		if( lang == null)
			lang = "hu";
		EventDAO eventDAO = EventDAO.getInstance(this);
		// Looked up by id and language together. A null result skips all loading and initUI.
		event = eventDAO.selectByPriKey(eventId, lang);

		if (event != null) {
			params = EventParamsDAO.getInstance(this).selectByEventId(event.getEventId());
			ArrayList<EventInstance> instances = EventInstanceDAO.getInstance(this).selectByEventID(
					event.getEventId(), lang);
			// Only the first instance is kept; setDate and the email text read its start and end,
			// and leave the date out when the event has no instance.
			if (instances != null && !instances.isEmpty()) {
				firstInstance = instances.get(0);
			}

			// Without params there is nothing to show, so initUI is skipped and the views stay
			// unbound.
			if (params == null)
				return;
			
			// Get the images
			ArrayList<EventImage> images = EventImageDAO.getInstance(this).selectImagesOfEvent(event
					.getEventId());
			// An empty list keeps fillFlipper's loop and its size check working when the event has
			// no images.
			if (images == null) {
				images = new ArrayList<EventImage>();
			}
			params.setImages(images);
			
			// initUI reads event, params and firstInstance, so it can only run after all three are
			// loaded above.
			initUI();
		}
	}

	/**
	 * Binds every view, then for each section either hides it or adds rows whose taps call
	 * openWebPage, dial or sendEmail. The contest URL decides which action buttons stay visible.
	 */
	private void initUI() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvDescription = (TextView) findViewById(R.id.tv_description);
		tvPlace = (TextView) findViewById(R.id.tv_place);
		rlApplyForGame = (RelativeLayout) findViewById(R.id.rl_apply_for_game);
		rlSend = (RelativeLayout) findViewById(R.id.rl_share);
		rlMap = (RelativeLayout) findViewById(R.id.rl_map);
		rlCalendar = (RelativeLayout) findViewById(R.id.rl_calendar);
		llAddress = (LinearLayout) findViewById(R.id.ll_address);
		llFb = (LinearLayout) findViewById(R.id.ll_fb);
		llWeb = (LinearLayout) findViewById(R.id.ll_web);
		llPhones = (LinearLayout) findViewById(R.id.ll_phones);
		llEmails = (LinearLayout) findViewById(R.id.ll_emails);
		llGooglePlus = (LinearLayout) findViewById(R.id.ll_google_plus);
		llInstagram = (LinearLayout) findViewById(R.id.ll_instagram);
		llPinterest = (LinearLayout) findViewById(R.id.ll_pinterest);
		llTwitter = (LinearLayout) findViewById(R.id.ll_twitter);
		llYoutube = (LinearLayout) findViewById(R.id.ll_youtube);
		llTicketUrl = (LinearLayout) findViewById(R.id.ll_ticket_url);

		findViewById(R.id.btnMenu).setVisibility(View.GONE);
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		tvTitle.setText(event.getTitle());
		tvDescription.setText(params.getLongDescription());

		// Single-URL sections follow one pattern: hidden with GONE when the value is null or
		// empty, otherwise one row showing the URL that opens it when tapped.
		if (Toolkit.isNullOrEmpty(params.getFacebookUrl())) {
			llFb.setVisibility(View.GONE);
		} else {
			addRow(llFb, params.getFacebookUrl(), R.drawable.ic_fb,
					new Runnable() {
						@Override
						public void run() {
							openWebPage(params.getFacebookUrl());
						}
					});
		}

		// Place on map
		if (Toolkit.isNullOrEmpty(params.getAddress())) {
			llAddress.setVisibility(View.GONE);
		} else {
			// Row text is "city, address", or just the address when the city is empty; city X and
			// address Y give "X, Y".
			addRow(llAddress, params.getCity().length() == 0 ? params
					.getAddress() : (params.getCity() + ", " + params
					.getAddress()), R.drawable.ic_address, new Runnable() {
				@Override
				public void run() {

				}
			});
		}

		// Website
		if (Toolkit.isNullOrEmpty(params.getHomepageUrl())) {
			llWeb.setVisibility(View.GONE);
		} else {
			addRow(llWeb, params.getHomepageUrl(), R.drawable.ic_web,
					new Runnable() {
						@Override
						public void run() {
							openWebPage(params.getHomepageUrl());
						}
					});
		}

		// Only a null contest URL counts as event mode here. In that mode the map and calendar
		// buttons are wired and the date is shown. Any other value hides map, calendar, date,
		// place and share, and wires the apply button instead.
		if (params.getContestUrl() == null) {
			rlApplyForGame.setVisibility(View.GONE);
			rlMap.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					eventPageMapHandler();
				}
			});
			rlCalendar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addToCalendar();
				}
			});
			
			tvDate.setVisibility(View.VISIBLE);
			// setDate needs firstInstance and leaves the date empty when the event has no
			// instance.
			setDate();
		} else {
			rlApplyForGame.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					applyForGame();
				}
			});
			rlMap.setVisibility(View.GONE);
			rlCalendar.setVisibility(View.GONE);
			tvDate.setVisibility(View.GONE);
			
			tvPlace.setVisibility(View.GONE);
			rlSend.setVisibility(View.GONE);
		}

		// Attached in both modes. In game mode rlSend was already set to GONE above, so it cannot
		// be tapped.
		rlSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});

		// Tapping the address container opens the map/route choice dialog of showOnMap.
		llAddress.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showOnMap();
			}
		});

		llWeb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openWebPage(params.getHomepageUrl());
			}
		});

		// Place text is the city, followed by ", location name" when one exists; city X and
		// location Y give "X, Y".
		String address = params.getCity();
		if (!Toolkit.isNullOrEmpty(params.getLocationName()))
			address += ", " + params.getLocationName();
		tvPlace.setText(address);

		if (!params.getPhones().isEmpty()) {
			// Each anonymous Runnable captures its own final loop value, so every row dials the
			// number it shows.
			for (final String p : params.getPhones()) {
				addRow(llPhones, p, R.drawable.ic_phone, new Runnable() {
					@Override
					public void run() {
						dial(p);
					}
				});
			}
		} else {
			llPhones.setVisibility(View.GONE);
		}

		if (!params.getEmails().isEmpty()) {
			// One row per address; tapping a row calls sendEmail with that row's own address.
			for (final String e : params.getEmails()) {
				addRow(llEmails, e, R.drawable.ic_email, new Runnable() {
					@Override
					public void run() {
						sendEmail(e);
					}
				});
			}
		} else {
			llEmails.setVisibility(View.GONE);
		}

		if (!params.getYoutubeUrls().isEmpty()) {
			for (final String s : params.getYoutubeUrls()) {
				addRow(llYoutube, s, R.drawable.ic_youtube,
						new Runnable() {
							@Override
							public void run() {
								openWebPage(s);
							}
						});
			}
		} else {
			llYoutube.setVisibility(View.GONE);
		}

		if (!Toolkit.isNullOrEmpty(params.getTwitterUrl())) {
			addRow(llTwitter, params.getTwitterUrl(), R.drawable.ic_twitter,
					new Runnable() {
						@Override
						public void run() {
							openWebPage(params.getTwitterUrl());
						}
					});
		} else {
			llTwitter.setVisibility(View.GONE);
		}

		if (!Toolkit.isNullOrEmpty(params.getPinterestUrl())) {
			addRow(llPinterest, params.getPinterestUrl(),
					R.drawable.ic_pinterest, new Runnable() {
						@Override
						public void run() {
							openWebPage(params.getPinterestUrl());
						}
					});
		} else {
			llPinterest.setVisibility(View.GONE);
		}

		if (!Toolkit.isNullOrEmpty(params.getInstagramUrl())) {
			addRow(llInstagram, params.getInstagramUrl(),
					R.drawable.ic_instagram, new Runnable() {
						@Override
						public void run() {
							openWebPage(params.getInstagramUrl());
						}
					});
		} else {
			llInstagram.setVisibility(View.GONE);
		}

		if (!Toolkit.isNullOrEmpty(params.getGooglePlusUrl())) {
			addRow(llGooglePlus, params.getGooglePlusUrl(),
					R.drawable.ic_google_plus, new Runnable() {
						@Override
						public void run() {
							openWebPage(params.getGooglePlusUrl());
						}
					});
		}

		if (!Toolkit.isNullOrEmpty(params.getTicketUrl())
				&& !params.getTicketUrl().equals("null")) {
			addRow(llTicketUrl, params.getLabel(), R.drawable.ic_web,
					new Runnable() {
						@Override
						public void run() {
							String link = params.getTicketUrl();
							if (!link.startsWith("http://")
									&& !link.startsWith("https://")) {
								link = "http://" + link;
							}
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse(link));
							startActivity(intent);
						}
					});
		}
		// Runs last because it needs the flipper bound above and params' images set in onCreate.
		fillFlipper();

	}

	/**
	 * Inflates one item layout, sets its text and icon resource, and appends it to llRow. A null
	 * action makes the tap do nothing.
	 */
	private void addRow(LinearLayout llRow, String text, int id,
			final Runnable action) {
		LinearLayout li = (LinearLayout) getLayoutInflater().inflate(
				R.layout.item, null);
		TextView tv = (TextView) li.findViewById(R.id.tv);
		ImageView iv = (ImageView) li.findViewById(R.id.iv);
		tv.setText(text);
		iv.setImageResource(id);
		li.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (action != null)
					action.run();
			}
		});
		llRow.addView(li);
	}

	/**
	 * Decodes all image files on a background thread, then on the UI thread adds one stretched
	 * ImageView per bitmap to the flipper.
	 */
	private void fillFlipper() {
		// Touches on the flipper are fed to a GestureDetector built on this ImageSwiperDetector,
		// whose onChange callback is overridden with an empty body.
		ImageSwiperDetector customGestureDetector = new ImageSwiperDetector(
				this, flipper) {
			@Override
			public void onChange() {
			}
		};
		final GestureDetector rfmGestureDetector = new GestureDetector(
				customGestureDetector);

		flipper.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return rfmGestureDetector.onTouchEvent(motionEvent);
			}
		});
		if (flipper == null)
			return;
		// Clears any children already in the flipper so only this event's images are shown.
		flipper.removeAllViews();
		// Filled in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute after
		// doInBackground returns, so the list is complete when it is read.
		final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params1) {
				for (EventImage ei : params.getImages()) {
					// decodeFile returns null when the file cannot be decoded. The null is still
					// added, and its ImageView then shows no picture.
					Bitmap bitmap = BitmapFactory.decodeFile(ei.getPath());
					bitmaps.add(bitmap);
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				for (int i = 0; i < bitmaps.size(); i++) {
					ImageView imageView = new ImageView(HighlightedEventActivity.this);
					imageView.setImageBitmap(bitmaps.get(i));
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					flipper.addView(imageView);
				}
				
				// Auto-flipping starts only with two or more images, advancing every 5000 ms.
				if (params.getImages().size() > 1) {
					flipper.setAutoStart(true);
					flipper.setFlipInterval(5000);
					flipper.startFlipping();
				}
			}
		}.execute();
	}

	/**
	 * Writes the first instance's range to tvDate. A range within one day gives "<day> HH:mm -
	 * HH:mm", with a 00:00 time dropped: 18:00 to 22:00 gives "<day> 18:00 - 22:00", and 00:00 to
	 * 00:00 gives just "<day>". A range over several days gives "<start day> - <end day>" without
	 * times.
	 */
	private void setDate() {
		if (firstInstance == null)
			return;
		// getStart and getEnd are passed as millisecond timestamps to the Date constructor.
		Date startDate = new Date(firstInstance.getStart());
		Date endDate = new Date(firstInstance.getEnd());

		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		startCal.setTime(startDate);
		endCal.setTime(endDate);

		// Same day means equal year, month and day of month in the device's default time zone.
		boolean sameDay = startCal.get(Calendar.YEAR) == endCal
				.get(Calendar.YEAR)
				&& startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH)
				&& startCal.get(Calendar.DAY_OF_MONTH) == endCal
						.get(Calendar.DAY_OF_MONTH);
		String date;
		if (sameDay) {
			// The formatted text is "yyyy-MM-dd HH:mm", so the first token is skipped to leave the
			// time.
			StringTokenizer st = new StringTokenizer(sdfWithHour.format(endDate), " ");
			st.nextToken();
			// Midnight is read as "no time given" and becomes an empty string.
			String end = st.nextToken().replace("00:00", "");
			st = new StringTokenizer(sdfWithHour.format(startDate), " ");
			st.nextToken();
			String start = st.nextToken().replace("00:00", "");
			date = sdfWithHour.format(startDate).replace(" 00:00", "")
					+ (end.length() > 0 ? " - " + (end.equals(start) ? "" : end) : "");
		} else {
			date = sdf.format(startDate) + " - " + sdf.format(endDate);
		}

		tvDate.setText(date);
	}

	/**
	 * Reached from the email rows built in initUI, each passing the address it shows.
	 */
	private void sendEmail(String emailAddress) {
		// The address goes in the mailto data. A missing handler is caught
		// and reported with a toast.
		Intent i = new Intent(Intent.ACTION_SENDTO);
		i.setType("text/html");
		i.setData(Uri.fromParts("mailto", emailAddress, null));
		try {
			startActivity(Intent.createChooser(i, ""));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(HighlightedEventActivity.this,
					"There are no email clients found", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in; it does not place the call
	 * itself.
	 */
	private void dial(String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phoneNumber));
		startActivity(intent);
	}

	/**
	 * Like the ticket and contest links, a URL without a scheme gets "http://" prepended, and
	 * startActivity throws if nothing can handle it.
	 */
	private void openWebPage(String url) {
		// A value like "host/path" parses with no scheme, so it gets the prefix; a value that
		// already has a scheme is left as is.
		if (Uri.parse(url).getScheme() == null) {
			url = "http://" + url;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Shows a two-option dialog. OK with the map option opens MyLeafletMapActivity for this event
	 * through doWithNetOnly; OK with the route option calls showOnRoutePlanner. The address row
	 * uses this method, and the map button uses eventPageMapHandler, which has the same body.
	 */
	private void showOnMap() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_contentpagemap);

		final MyCheckBox rbMap, rbRoute;
		rbMap = (MyCheckBox) dialog.findViewById(R.id.rb_map);
		rbRoute = (MyCheckBox) dialog.findViewById(R.id.rb_route);
		// Tags 1 and 2 are the choice codes that the OK handler reads back with getTag.
		rbMap.setTag(1);
		rbRoute.setTag(2);

		final ArrayList<MyCheckBox> myRadioButtons = new ArrayList<MyCheckBox>();

		myRadioButtons.add(rbMap);
		myRadioButtons.add(rbRoute);

		for (MyCheckBox mrb : myRadioButtons) {
			mrb.setDrawable(R.drawable.radio_btn_checked,
					R.drawable.radio_btn_unchecked);
			// A tap checks the tapped box and unchecks the other, so the boxes act as a radio
			// group.
			mrb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					for (MyCheckBox mrb : myRadioButtons) {
						if (mrb == arg0)
							mrb.setChecked(true);
						else
							mrb.setChecked(false);
					}
				}
			});
		}
		// The first option starts checked. choice stays 0 only when nothing is checked, and the
		// switch then just closes the dialog.
		myRadioButtons.get(0).setChecked(true);

		Button btnOk, btnCancel;

		btnOk = (Button) dialog.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int choice = 0;
				for (MyCheckBox mrb : myRadioButtons) {
					if (mrb.isChecked()) {
						choice = (Integer) mrb.getTag();
						break;
					}
				}
				switch (choice) {
				case 1:
					final Intent intent = new Intent(HighlightedEventActivity.this, MyLeafletMapActivity.class);
					// The map activity receives the default project and the language, and also the
					// EVENT map type and this event's id when event is set.
					intent.putExtra("proj", MyApplicationContext.getDefaultProject());
					intent.putExtra("lang", lang);
					if (event != null) {
						intent.putExtra("map_type", MyLeafletMapActivity.MapType.EVENT);
						intent.putExtra("eventId", event.getEventId());
					}
					MyApplicationContext.doWithNetOnly(HighlightedEventActivity.this, new Runnable() {
						@Override
						public void run() {
							startActivity(intent);
						}
					}, "");
					break;
				case 2:
					showOnRoutePlanner();
					break;
				}
				dialog.dismiss();
			}
		});
		btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		// Set after setContentView so the dialog spans the full width and is as tall as its
		// content.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * Four-option share dialog: tag 1 calls shareIt, tag 2 sends the HTML email body with a
	 * subject, tag 3 sends plain text by SMS, and tag 4 hands the same plain text to
	 * SendMessage.sendOther.
	 */
	private void send() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_send_msg);

		final MyCheckBox rbFb, rbEmail, rbSms, rbOther;
		rbFb = (MyCheckBox) dialog.findViewById(R.id.rb_fb);
		rbEmail = (MyCheckBox) dialog.findViewById(R.id.rb_email);
		rbSms = (MyCheckBox) dialog.findViewById(R.id.rb_sms);
		rbOther = (MyCheckBox) dialog.findViewById(R.id.rb_other);
		rbFb.setTag(1);
		rbEmail.setTag(2);
		rbSms.setTag(3);
		rbOther.setTag(4);

		final ArrayList<MyCheckBox> myRadioButtons = new ArrayList<MyCheckBox>();

		myRadioButtons.add(rbFb);
		myRadioButtons.add(rbEmail);
		myRadioButtons.add(rbSms);
		myRadioButtons.add(rbOther);

		for (MyCheckBox mrb : myRadioButtons) {
			mrb.setDrawable(R.drawable.radio_btn_checked,
					R.drawable.radio_btn_unchecked);
			mrb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					for (MyCheckBox mrb : myRadioButtons) {
						if (mrb == arg0)
							mrb.setChecked(true);
						else
							mrb.setChecked(false);
					}
				}
			});
		}
		// The first option starts checked, so OK without a tap takes choice 1.
		myRadioButtons.get(0).setChecked(true);

		Button btnOk, btnCancel;

		btnOk = (Button) dialog.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int choice = 0;
				for (MyCheckBox mrb : myRadioButtons) {
					if (mrb.isChecked()) {
						choice = (Integer) mrb.getTag();
						break;
					}
				}
				String msg;
				switch (choice) {
				case 1:
					shareIt();
					break;
				case 2:
					// Email uses the HTML body built from the event; the SMS and other-app options
					// below use the plain-text version.
					msg = getEmailMessageFromEvent();
					SendMessage.sendEmail(HighlightedEventActivity.this,
							getEmailSubject(), msg);
					break;
				case 3:
					msg = getMessageFromEvent();
					SendMessage.sendSms(HighlightedEventActivity.this, msg);
					break;
				case 4:
					msg = getMessageFromEvent();
					SendMessage.sendOther(HighlightedEventActivity.this, msg);
					break;
				}
				dialog.dismiss();
			}
		});
		btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * Places the application name into the email_subject format string; the name shows only if
	 * that string has a placeholder for it.
	 */
	private String getEmailSubject() {
		String appName = getString(R.string.application_name);
		return String.format(getResources().getString(R.string.email_subject),
				appName);
	}

	/**
	 * Builds the HTML body. Whether the contest URL is empty picks the opening phrase string, and
	 * it decides the middle part. With a contest URL only the download hint is added; without one
	 * come title, address, GPS, date, phones, emails, homepage and the event page link. Both kinds
	 * end with the same API, RSS and closing link lines.
	 */
	private String getEmailMessageFromEvent() {
		String msg = "";

		String title = event.getTitle();
		String address = params.getAddress();
		String city = params.getCity();
		String homepageUrl = params.getHomepageUrl();
		ArrayList<String> phones, emails;
		phones = params.getPhones();
		emails = params.getEmails();
		String emailCg = "";
		emailCg = getString(Toolkit.isNullOrEmpty(params.getContestUrl()) ?
				R.string.email_cg_esemenyt : R.string.email_cg_jatekot);
		// email_content_start is a format string that takes the event or game phrase chosen above.
		msg = String.format(getResources().getString(R.string.email_content_start) + "<br /><br />", emailCg);
		
		if (!Toolkit.isNullOrEmpty(params.getContestUrl())) {
			msg += getString(R.string.email_download_app) + "<br /><br />";
		}
		
		if (Toolkit.isNullOrEmpty(params.getContestUrl())) { // ha esemenyt kuldunk
			if (!Toolkit.isNullOrEmpty(title))
				msg += "<b>" + getResources().getString(R.string.email_megnevezes) + "</b> " + title + "<br /><br />";
			
			if (!Toolkit.isNullOrEmpty(address)) {
				msg += "<b>" + getResources().getString(R.string.email_cim) + "</b> ";
				if (!Toolkit.isNullOrEmpty(city))
					msg += city + ", ";
				msg += address + "<br /><br />";
			}
			
			// The coordinates are added without any check, so every event-mode email has a GPS
			// line.
			msg += "<b>" + getString(R.string.gps) + "</b> " + event.getLatitude() + ", " + event.getLongitude() + "<br /><br />";

			if (firstInstance != null) {
				Calendar startCal = Calendar.getInstance();
				Calendar endCal = Calendar.getInstance();
				Date startDat = new Date(firstInstance.getStart());
				Date endDat = new Date(firstInstance.getEnd());
				startCal.setTime(startDat);
				endCal.setTime(endDat);

				boolean sameDay = startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR)
						&& startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH)
						&& startCal.get(Calendar.DAY_OF_MONTH) == endCal.get(Calendar.DAY_OF_MONTH);
			
				msg += "<b>" + getString(R.string.email_date) + "</b>: ";
			
				String date = "";
				// Same split as setDate, but the end time is not compared with the start: 18:00 to
				// 18:00 gives "<day> 18:00 - 18:00".
				if (sameDay) {
					StringTokenizer st = new StringTokenizer(sdfWithHour.format(endDat), " ");
					st.nextToken();
					String end = st.nextToken().replace("00:00", "");
					date = sdfWithHour.format(startDat).replace(" 00:00", "")
							+ (end.length() > 0 ? " - " + end : "");
				} else {
					date = sdf.format(startDat) + " - " + sdf.format(endDat);
				}
				msg += date;
			}

			msg += "<br><br>";

			// phones
			if (!phones.isEmpty())
				msg += "<b>"
						+ getResources().getString(R.string.email_tel)
						+ "</b> ";
			// The phone label is added once when the list is non-empty; empty entries are skipped,
			// but the label stays even if every entry is empty.
			for (String phone : phones) {
				if (!Toolkit.isNullOrEmpty(phone))
					msg += phone + "<br>";
			}
			
			msg += "<br />";
			
			// emails
			if (!emails.isEmpty())
				msg += "<b>"
						+ getResources().getString(R.string.email_email)
						+ "</b> ";
			// Same rule as the phones: one label, then each non-empty address followed by a line
			// break.
			for (String email : emails) {
				if (!Toolkit.isNullOrEmpty(email))
					msg += email + "<br>";
			}
			msg += "<br />";

			// homepageUrl
			if (!Toolkit.isNullOrEmpty(homepageUrl))
				msg += "<b>"
						+ getResources().getString(R.string.email_web)
						+ "</b> " + homepageUrl + "<br /><br />";
			
			// event page
			String eventUrl = "http://app-portal.example/program/view?id=" + event.getEventId();
			// The link text and its target are the same URL, with the event id as the id query
			// parameter.
			msg += getString(R.string.email_event_page) + "<a href='" + eventUrl + "'>" + eventUrl + "</a><br /><br />";
		}

		msg += getString(R.string.email_events_api_info) +
				" <a href='www.sights-guide.example'>www.sights-guide.example</a><br /><br />";

		msg += getString(R.string.email_rss) +
				"<a href='http://api.app-portal.example/rss'>http://api.app-portal.example/rss</a><br /><br />";
		
		msg += getResources().getString(R.string.email_content_end) + "<br />";
		
		// The closing link is written into the body both as the anchor target and as its visible
		// text.
		String link = getResources().getString(R.string.email_link);
		msg += "<a href='" + link + "'>" + link + "</a>";
		
		return msg;
	}

	/**
	 * Plain-text version for SMS and other apps: one line each for the title, "city, address", the
	 * homepage, every phone and every email, skipping empty values, with no date or GPS. Title T,
	 * city C, address A and one phone P give "T\nC, A\nP\n".
	 */
	private String getMessageFromEvent() {
		String msg = "";

		String title = event.getTitle();
		String address = params.getAddress();
		String homepageUrl = params.getHomepageUrl();
		String city = params.getCity();
		ArrayList<String> phones, emails;
		phones = params.getPhones();
		emails = params.getEmails();

		if (!Toolkit.isNullOrEmpty(title))
			msg += title + "\n";
		if (!Toolkit.isNullOrEmpty(address)) {
			if (!Toolkit.isNullOrEmpty(city))
				msg += city + ", ";
			msg += address + "\n";
		}
		if (!Toolkit.isNullOrEmpty(homepageUrl))
			msg += homepageUrl + "\n";
		for (String phone : phones) {
			if (!Toolkit.isNullOrEmpty(phone))
				msg += phone + "\n";
		}
		for (String email : emails) {
			if (!Toolkit.isNullOrEmpty(email))
				msg += email + "\n";
		}

		return msg;
	}

	public void shareIt() {
		String website = params.getHomepageUrl();
		String title = event.getTitle();
	}

	/**
	 * When Conn.isOnline() returns 0, shows a dialog whose only button closes it. When online, own
	 * contests first register through MyConn on a background thread and open the contest URL only
	 * on a "1" response, otherwise a toast is shown. Other contests open their URL directly.
	 */
	private void applyForGame() {
		if (Conn.isOnline() == 0) {
			ML_BaseDialog dialog = new ML_BaseDialog(
					HighlightedEventActivity.this, getString(R.string.application_name),
					getString(R.string.ok), "") {
				@Override
				public void onSend() {
					dismiss();
				}

				@Override
				public void onNegativeButtonClicked() {
				}
			};
			dialog.setQuestion(getString(R.string.msg_no_internet));
			dialog.show();
		} else {
			boolean own = params.isOwn();
			if (own) {
				new AsyncTask<Void, Void, Void>() {
					ProgressDialog pd;
					String response;

					@Override
					protected void onPreExecute() {
						pd = new ProgressDialog(HighlightedEventActivity.this);
						// Not cancelable, so the user waits on the spinner until the registration
						// response arrives.
						pd.setCancelable(false);
						pd.show();
					}

					@Override
					protected Void doInBackground(Void... params) {
						// The server call runs off the UI thread, with the event id sent as a
						// string.
						response = MyConn
								.applyForGame(event.getEventId() + "");
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						pd.dismiss();
						// The query parts are appended with "&", so the contest URL must already
						// contain a query string; base "...?x=1" and event 42 give
						// "...?x=1&event_id=42&device_id=<id>".
						if (response.equals("1")) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(params.getContestUrl()
									+ "&event_id=" + event.getEventId()
									+ "&device_id=" + MyApplicationContext.getDeviceId_2()));
							startActivity(i);
						} else {
							Toast.makeText(HighlightedEventActivity.this,
									R.string.error_registration,
									Toast.LENGTH_LONG).show();
						}
					}
				}.execute();
			} else {
				String url = params.getContestUrl();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				if (url != null & !url.startsWith("http://")
						& !url.startsWith("https://")) {
					url = "http://" + url;
				}
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		}
	}

	/**
	 * MyLocation is given a Runnable that builds a maps web URL. The start point saddr=lat,lng
	 * comes from MyLocation.myLocation and the destination daddr=lat,lng from the event's
	 * coordinates.
	 */
	public void showOnRoutePlanner() {
		new MyLocation(HighlightedEventActivity.this, new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				GpsCoordinates gpsCoordinates = new GpsCoordinates();

				// With a null event, the destination is whatever a fresh GpsCoordinates holds.
				if (event != null) {
					gpsCoordinates.setGpsLat(event.getLatitude());
					gpsCoordinates.setGpsLng(event.getLongitude());
				}

				intent.setData(Uri
						.parse("http://maps.google.com/maps?"
								+ "saddr="
								+ MyLocation.myLocation
										.getLatitude()
								+ ","
								+ MyLocation.myLocation
										.getLongitude()
								+ "&"
								+ "daddr="
								+ gpsCoordinates.getGpsLat()
								+ ","
								+ gpsCoordinates
										.getGpsLng()));
				// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
				// non-Activity context such as the application context used below.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ApplicationContext.getAppContext().startActivity(intent);
			}
		});
	}

	/**
	 * Used by the map button in event mode; its body matches showOnMap, so a change to one dialog
	 * has to be made in both.
	 */
	public void eventPageMapHandler() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_contentpagemap);

		final MyCheckBox rbMap, rbRoute;
		rbMap = (MyCheckBox) dialog.findViewById(R.id.rb_map);
		rbRoute = (MyCheckBox) dialog.findViewById(R.id.rb_route);
		rbMap.setTag(1);
		rbRoute.setTag(2);

		final ArrayList<MyCheckBox> myRadioButtons = new ArrayList<MyCheckBox>();

		myRadioButtons.add(rbMap);
		myRadioButtons.add(rbRoute);

		for (MyCheckBox mrb : myRadioButtons) {
			mrb.setDrawable(R.drawable.radio_btn_checked,
					R.drawable.radio_btn_unchecked);
			mrb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					for (MyCheckBox mrb : myRadioButtons) {
						if (mrb == arg0)
							mrb.setChecked(true);
						else
							mrb.setChecked(false);
					}
				}
			});
		}
		// The map option starts checked, so OK without a tap opens the map.
		myRadioButtons.get(0).setChecked(true);

		Button btnOk, btnCancel;

		btnOk = (Button) dialog.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int choice = 0;
				for (MyCheckBox mrb : myRadioButtons) {
					if (mrb.isChecked()) {
						choice = (Integer) mrb.getTag();
						break;
					}
				}
				switch (choice) {
				case 1:
					final Intent intent = new Intent(HighlightedEventActivity.this, MyLeafletMapActivity.class);
					intent.putExtra("proj", MyApplicationContext.getDefaultProject());
					intent.putExtra("lang", lang);
					if (event != null) {
						intent.putExtra("map_type", MyLeafletMapActivity.MapType.EVENT);
						intent.putExtra("eventId", event.getEventId());
					}
					MyApplicationContext.doWithNetOnly(HighlightedEventActivity.this, new Runnable() {
						@Override
						public void run() {
							startActivity(intent);
						}
					}, "");
					break;
				case 2:
					showOnRoutePlanner();
					break;
				}
				dialog.dismiss();
			}
		});
		btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
	
	/**
	 * Queries the instances and params again, using the event's own language, and passes only the
	 * first instance's start, end and all-day flag to CalendarHandler. Nothing happens when the
	 * event has no instance.
	 */
	private void addToCalendar() {
		ArrayList<EventInstance> instances = EventInstanceDAO.getInstance(this).selectByEventID(event.getEventId(), event.getLang());
		
		
		if (instances != null && !instances.isEmpty()) {
			MyEvent myEvent = new MyEvent();
			EventInstance instance = instances.get(0);
			// This local params hides the field of the same name for the rest of the method.
			EventParams params = EventParamsDAO.getInstance(this).selectByEventId(event.getEventId());
			String title = event.getTitle();
			String address = params.getAddress();
			
			myEvent.setName(title);
			myEvent.setAddress(address);
			
			myEvent.setFrom(instance.getStart());
			myEvent.setTo(instance.getEnd());
			
			myEvent.setAllDay(instance.getAllDay());
			
			// Overwrites the address set a few lines above, so the calendar entry gets "city,
			// address".
			myEvent.setAddress(params.getCity() + ", " + params.getAddress());
			
			CalendarHandler.insertWithIntent(this, myEvent);
		}
	}
}
