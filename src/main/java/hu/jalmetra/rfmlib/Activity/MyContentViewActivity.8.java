package hu.jalmetra.rfmlib.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Bean.Offer;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentMetaDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueDAO;
import hu.jalmetra.EContentViewer.db.DAO.OfferDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.MagyarLatnivalok.SendMessage;
import hu.jalmetra.rfmlib.Adapters.MyMultiChoiceAdapter;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.Util.MyMyLocation;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class MyContentViewActivity extends ContentViewActivity {

	/** Category listában lévő kategóriacsoportok id-ja */
	public int categoryGroup;

	private Runnable locationRunnable;


	/**
	 * SimpleDateFormat is not thread-safe; these instances are meant to be used only from the UI
	 * thread.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat sdfWithHour = new SimpleDateFormat("yyyy-MM-dd HH:mm");


	@Override
	public void categoryHandler() {
		ArrayList<ContentCategory> categoryList = ContentCategoryDAO.getInstance(ApplicationContext.getAppContext())
				.selectCategoriesByGroups(mLang, null);

		// Every category starts selected; the adapter also receives selectedCategoryIds and may
		// override these initial flags.
		boolean[] selectedCategories = new boolean[categoryList.size()];
		for(int i =0; i < categoryList.size(); i++) {
			selectedCategories[i] = true;
		}

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ml_dialog_listview);

		TextView titleLbl = (TextView) dialog.findViewById(R.id.title_lbl);
		titleLbl.setText(getResources().getString(R.string.dialog_title_categories));
		ListView listView = (ListView) dialog.findViewById(R.id.list_view);

		//ikonok összeállítása
		Hashtable<Integer, String> iconUrls = new Hashtable<Integer, String>();
		ArrayList<Integer> categoryIds = new ArrayList<>();
		for(int i=0; i<categoryList.size(); i++){
			int id = categoryList.get(i).getId();
			categoryIds.add(id);
			String path = FileDAO.getInstance(ApplicationContext.getAppContext()).selectPathByContentCategoryId(id, mLang);
			// Categories without an icon path are left out of the map, so the adapter gets no
			// entry for them rather than an empty string.
			if(!Toolkit.isNullOrEmpty(path)){
				iconUrls.put(id, path);
			}
		}
		final MyMultiChoiceAdapter myAdapter = new MyMultiChoiceAdapter(ApplicationContext.getAppContext(), categoryList,
				selectedCategories, 0, this.selectedCategoryIds, iconUrls);
		listView.setAdapter(myAdapter);


		Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});


		Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
		okBtn.setText(R.string.btn_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedCategoryIds = myAdapter.getSelectedCategories();

				// Ordering id 9999 means distance-based ordering, which needs a fresh location
				// before the list page is reopened; every other ordering only refreshes when the
				// category filter changed.
				if (contentOrderingId == 9999) {
					if (hasLocationPermission()) {
						new MyMyLocation(MyContentViewActivity.this, new Runnable() {
							@Override
							public void run() {
								showOnListPage(mContentId);
							}
						}, null, null);
					} else {
						// The runnable is stored so that it can run after the permission result
						// arrives; without it the list would not be shown once access is granted.
						locationRunnable = new Runnable() {
							@Override
							public void run() {
								showOnListPage(mContentId);
							}
						};
						requestLocationPermission();
					}
				} else {
					// Two-way containsAll compares the selections as sets, ignoring order;
					// duplicates are not counted, so lists differing only in repeat counts count
					// as equal.
					if (!oldSelectedCategoryIds.containsAll(selectedCategoryIds)
							|| !selectedCategoryIds.containsAll(oldSelectedCategoryIds)) {
						// szűrési jellemző változott
						mPageType = Enums.PageType.ptContent;
						refreshContent();
					}
					// The old selection is rebuilt element by element so that later changes to
					// selectedCategoryIds do not alter the saved copy through a shared list.
					oldSelectedCategoryIds.clear();
					for (int i = 0; i < selectedCategoryIds.size(); i++) {
						oldSelectedCategoryIds.add(selectedCategoryIds.get(i));
					}
				}
				dialog.dismiss();
			}
		});

		dialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}


	@Override
	public void showOnListPage(int id) {
        // Navigating to a different content starts a new activity with the current filters,
        // distance and result ids; the same content is only refreshed in place.
        if(mContentId != id) {
            Intent contentIntent = new Intent(MyContentViewActivity.this, MyContentViewActivity.class);
            contentIntent.putExtra("category_group", categoryGroup);
            contentIntent.putExtra("ContentID", id);
            contentIntent.putExtra("qrcode_navigated", false);
            // The new page is always opened with distance ordering (9999), whatever ordering the
            // current page used.
            contentIntent.putExtra("content_ordering_id", 9999);
            contentIntent.putExtra("selected_distance", selectedDistance);
            if(selectedCategoryIds != null) {
                contentIntent.putIntegerArrayListExtra("selected_category_ids", selectedCategoryIds);
            }
            if(resultListItemIds != null) {
                contentIntent.putIntegerArrayListExtra("result_ids", resultListItemIds);
            }
            startActivity(contentIntent);
        }
        else{
            refreshContent();
        }
	}


	public ArrayList<Integer> getResultListItemIds() {
		return resultListItemIds;
	}


	private void recommendApp() {
		SendMessage.sendOther(this, getString(R.string.thanks_for_sharing));
	}


	private void showSendMessageDialog() {
		String message = "";
		// The message type is chosen by comparing the shown page id with the per-language page
		// ids; an unmatched page sends an empty message.
		if(mContent.getId() == MyApplicationContext.getNationalValuePage(mLang)) {
			message = getMessageFromNationalValue();
		}
		else if(mContent.getId() == MyApplicationContext.getSightPage(mLang)) {
			message = getMessageFromContentMeta();
		}
		else if(mContent.getId() == MyApplicationContext.getEventPageId(mLang)) {
			message = getMessageFromEvent();
		}
		else if(mContent.getId() == MyApplicationContext.getOfferPage(mLang)) {
			message = getMessageFromOffer();
		}
		SendMessage.sendOther(this, message);

	}

	private String getMessageFromContentMeta() {
		String message = "";
		Sight sight = SightDAO.getInstance(this).selectByIdAndLang(mSightId, mLang);
		if(sight != null) {
			String name = sight.getName();
			String address = getString(R.string.address) + " " + sight.getCity() + ", "+ sight.getAddress();
			String coord = getString(R.string.gps) + " " + sight.getLatitude() + ", " +sight.getLongitude();
			List<String> phones = sight.getPhones();
			List<String> emails = sight.getEmails();


			if(!Toolkit.isNullOrEmpty(name)) message += name + "\n\n";
			if(!Toolkit.isNullOrEmpty(address)) message += address + "\n\n";
			message += coord+"\n";

		}
		// The share text is appended even when the sight is not found, so the message is never
		// empty.
		message += getString(R.string.share_message);

		return message;
	}

	private String getMessageFromEvent() {
		String message = "";

		EventInstance instance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
		// The event id is stored as a string and parsed here; a non-numeric id throws
		// NumberFormatException, and a missing instance, event or params row causes a
		// NullPointerException.
		Event e = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(instance.getEventId()), mLang);
		EventParams params =EventParamsDAO.getInstance(this).selectByEventId(Integer.parseInt(instance.getEventId()));

		String name = e.getTitle();
		String address = params.getAddress();
		String url = params.getHomepageUrl();
		String city = params.getCity();
		List<String> phones = params.getPhones();
		List<String> emails = params.getEmails();

		if(!Toolkit.isNullOrEmpty(name)) message += name + "\n\n";
		if(!Toolkit.isNullOrEmpty(address)) {
			message += getString(R.string.address)+" ";
			if(!Toolkit.isNullOrEmpty(city)) message += city+", ";
			message += address + "\n\n";
		}



		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		// getStart and getEnd are used as epoch milliseconds, and the day comparison uses the
		// device's default time zone.
		Date startDate = new Date(instance.getStart());
		Date endDate = new Date(instance.getEnd());
		startCal.setTime(startDate);
		endCal.setTime(endDate);

		// Same-day events show one date with start and end times; events spanning days show only
		// the two dates, without hours.
		boolean sameDay = startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR) &&
				startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH) &&
				startCal.get(Calendar.DATE) == endCal.get(Calendar.DATE);

		String end = "";
		String start = "";
		if(sameDay) {
			// The end date is formatted with the hour pattern and the first token (the date) is
			// dropped, so only "HH:mm" remains; an end of exactly midnight becomes empty and no "
			// - " suffix is added.
			StringTokenizer st = new StringTokenizer(sdfWithHour.format(endDate), " ");
			st.nextToken();
			end = st.nextToken();
			end = end.replace("00:00", "");
			// A start at midnight loses its time part, so "2020-05-01 00:00" shows as
			// "2020-05-01", while "2020-05-01 18:30" is kept whole.
			start = sdfWithHour.format(startDate).replace(" 00:00","");
			if(end.length() > 0) end = " - "+end;
		}
		else {
			start = sdf.format(startDate);
			end = " - "+sdf.format(endDate);
		}


		message += start + end + "\n\n";

		String coord = getString(R.string.gps) + " " + e.getLatitude() + ", " +e.getLongitude()+"\n";
		message += coord;
		if(!Toolkit.isNullOrEmpty(url)) message += url+"\n\n";
		message += getString(R.string.share_message);
		return message;
	}

	private String getMessageFromNationalValue() {
		String message = "";
		NationalValue nationalValue = NationalValueDAO.getInstance(this).selectByIdAndLang(mNationalValueId, mLang);
		if(nationalValue != null) {
			// The name and database values are always followed by a newline, so a null field
			// appears as the text "null".
			String name = nationalValue.getName()+"\n";
			String desc = nationalValue.getDatabase()+"\n";
			message += name;
			message += desc;
		}
		message += getString(R.string.share_message);
		return message;
	}

	private String getMessageFromOffer() {
		String message = "";
		Offer offer = OfferDAO.getInstance(this).selectByIdAndLang(mOfferId, mLang);
		if(offer != null) {
			// The name ends with two newlines and another is added here, leaving two blank lines
			// before the share text.
			String name = offer.getName()+"\n\n";
			message += name + "\n";
		}
		message += getString(R.string.share_message);
		return message;
	}


	private String getEmailSubject() {
		ContentMetaDAO dao = ContentMetaDAO.getInstance(ApplicationContext.getAppContext());
		String name = dao.getValueByContentIdAndKey(mContentId, "title", mLang);
		// The email_subject resource is used as a format string with the content title as its
		// argument; a missing title is formatted as "null".
		String ret = String.format(getResources().getString(R.string.email_subject), name);
		return ret;
	}

	private String getEmailMessageFromContentMeta() {
		String ret = "";
		Sight sight = SightDAO.getInstance(this).selectByIdAndLang(mSightId, mLang);
		if(sight != null) {
			String catName = "";
			String name = sight.getName();
			String address = sight.getAddress();
			List<String> phones = sight.getPhones();
			List<String> emails = sight.getEmails();

			// 2. megnevezés
			switch(sight.getCategories().get(0)) {
				case 100:
					catName = getResources().getString(R.string.email_cg_latnivalot);
					break;
				case 4:
					catName = getResources().getString(R.string.email_cg_esemenyt);
					break;
				case 400:
					catName = getResources().getString(R.string.email_cg_szallashelyet);
					break;
				case 200:
					catName = getResources().getString(R.string.email_cg_vendeglatohelyet);
					break;
				case 300:
					catName = getResources().getString(R.string.email_cg_szorakozast);
					break;
			}
			ret = String.format(getResources().getString(R.string.email_content_start)+"<br /><br />", catName);

			if (!Toolkit.isNullOrEmpty(name)) {
				ret += "<b>"+ getResources().getString(R.string.email_megnevezes)+"</b> "+name+"<br /><br />";
			}

			// 1. kategória forditás ID alapján
			SightCategory poi = SightCategoryDAO.getInstance(this).selectByIdAndLang(sight.getCategories().get(1), mLang);
			ret += "<b>"+getResources().getString(R.string.email_kategoria)+"</b> "+poi.getName() + "<br /><br />";

			if(!Toolkit.isNullOrEmpty(address)) {
				ret += "<b>"+getResources().getString(R.string.email_cim)+"</b> "+address+"<br /><br />";
			}


			// Each non-empty phone gets its own labelled line, while in the event email one label
			// is followed by all the numbers.
			if (phones.size() > 0) {
				for (String phone : phones) {
					if(!Toolkit.isNullOrEmpty(phone)) ret += "<b>"+getResources().getString(R.string.email_tel)+"</b> "+phone + "<br /><br />";;
				}
			}


			for (String email : emails) {
				if(!Toolkit.isNullOrEmpty(email)) {
					ret += "<b>"+getResources().getString(R.string.email_email)+"</b> "+email + "<br /><br />";
				}
			}


			ret += (getResources().getString(R.string.email_content_end) + "<br />");
			String link = getResources().getString(R.string.email_link);
			ret += "<a href='" + link + "'>" + link + "</a>";
		}

		return ret;
	}

	private String getEmailMessageFromEvent() {

		String ret = "";

		EventInstance eventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
		Event e = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), mLang);
		EventParams params =EventParamsDAO.getInstance(this).selectByEventId(Integer.parseInt(eventInstance.getEventId()));

		String name = e.getTitle();
		String address = params.getAddress();
		String city = params.getCity();
		String url = params.getHomepageUrl();
		ArrayList<String> phones = params.getPhones();
		ArrayList<String> emails = params.getEmails();

		String catName = getResources().getString(R.string.email_cg_esemenyt);
		String ret1 = String.format(getResources().getString(R.string.email_content_start)+"<br /><br />", catName);

		if (!Toolkit.isNullOrEmpty(name)) {
			ret1 += "<b>"+ getResources().getString(R.string.email_megnevezes)+"</b> "+name+"<br /><br />";
		}

		if(!Toolkit.isNullOrEmpty(address)) {
			ret1 += "<b>"+getResources().getString(R.string.email_cim)+"</b> ";
			if(!Toolkit.isNullOrEmpty(city)) ret1 += city+", ";
			ret1 += address+"<br /><br />";
		}

		ret1 += "<b>"+getString(R.string.gps)+"</b> " +e.getLatitude() + ", " +e.getLongitude()+"<br /><br />";


		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		Date startDate = new Date(eventInstance.getStart());
		Date endDate = new Date(eventInstance.getEnd());
		startCal.setTime(startDate);
		endCal.setTime(endDate);

		boolean sameDay = startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR) &&
				startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH) &&
				startCal.get(Calendar.DATE) == endCal.get(Calendar.DATE);

		String end = "";
		String start = "";
		if(sameDay) {
			StringTokenizer st = new StringTokenizer(sdfWithHour.format(endDate), " ");
			st.nextToken();
			end = st.nextToken();
			end = end.replace("00:00", "");
			start = sdfWithHour.format(startDate).replace(" 00:00","");
			if(end.length() > 0) end = " - "+end;
		}
		else {
			start = sdf.format(startDate);
			end = " - "+sdf.format(endDate);
		}


		ret1 +="<b>"+getString(R.string.email_date)+"</b>: "+ start + end + "<br><br>";



		// The label is written whenever the list has entries, even if every entry is empty and no
		// number follows.
		if (phones.size() > 0) {
			ret1 += "<b>"+getResources().getString(R.string.email_tel)+"</b> ";
		}
		for (String phone : phones) {
			if(!Toolkit.isNullOrEmpty(phone)) ret1 += phone+"<br>";;
		}
		ret1 += "<br />";

		if(emails.size() > 0) {
			ret1 += "<b>"+getResources().getString(R.string.email_email)+"</b> ";
		}
		for (String email : emails) {
			if(!Toolkit.isNullOrEmpty(email)) {
				ret1 += email+"<br>";
			}
		}

		ret1 += "<br />";
		if(!Toolkit.isNullOrEmpty(url)) {
			ret1 += "<b>"+getResources().getString(R.string.email_web)+"</b> "+url+"<br /><br />";
		}
		String eventUrl = "http://events.example/program/view?id="+e.getEventId();
		ret1+=getString(R.string.email_event_page)+"<a href='"+eventUrl+"'>"+eventUrl+"</a><br /><br />";
		ret1+=getString(R.string.email_events_api_info)+" <a href='www.eventguide.example'>www.eventguide.example</a><br /><br />";
		ret1+=getString(R.string.email_rss)+"<a href='http://api.events.example/rss'>http://api.events.example/rss</a><br /><br />";
		ret1+=(getResources().getString(R.string.email_content_end)+"<br />");
		String link = getResources().getString(R.string.email_link);
		ret1+="<a href='" + link + "'>" + link + "</a>";
		// ret is still empty at this point, so the result is just ret1.
		ret += ret1;
		return ret;
	}

	/***** MAP **************************************/
	@Override
	public void showOnMap(final int coordId) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_contentpagemap);

		final MyCheckBox rb_map = (MyCheckBox) dialog.findViewById(R.id.rb_map);
		final MyCheckBox rb_route = (MyCheckBox) dialog.findViewById(R.id.rb_route);
		// The tags hold the map type: 1 opens the in-app map, 2 opens the route planner; the OK
		// handler reads them back as ints.
		rb_map.setTag(1);
		rb_route.setTag(2);
		final ArrayList<MyCheckBox> radioButtons = new ArrayList<MyCheckBox>();
		radioButtons.add(rb_map);
		radioButtons.add(rb_route);

		for(final MyCheckBox radioButton : radioButtons) {
			radioButton.setDrawable(R.drawable.radio_btn_checked, R.drawable.radio_btn_unchecked);
			radioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The two checkboxes act as a radio group: a click checks the pressed one and
					// clears the other.
					for(MyCheckBox b : radioButtons) {
						if(b == v) {
							b.setChecked(true);
						}
						else {
							b.setChecked(false);
						}
					}
				}
			});
		}

		// The map option is preselected, so OK always has a type unless both boxes end up
		// unchecked, in which case the dialog just closes.
		radioButtons.get(0).setChecked(true);


		Button ok_btn = (Button) dialog.findViewById(R.id.btn_ok);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				int selectedType = 0;
				for(MyCheckBox b : radioButtons) {
					if(b.isChecked()) {
						selectedType = (int)b.getTag();
						break;
					}
				}
				switch(selectedType) {
					case 1:
						final Intent intent = new Intent(MyContentViewActivity.this, MyLeafletMapActivity.class);
						intent.putExtra("proj", mProject.getId());
						intent.putExtra("lang", mLang);
						// Map type 4 is passed with coord_id so the map activity shows this single
						// coordinate.
						intent.putExtra("map_type", 4);
						intent.putExtra("coord_id", coordId);
						// The map activity is started only when a network connection is available.
						MyApplicationContext.doWithNetOnly(MyContentViewActivity.this, new Runnable() {
							@Override
							public void run() {
								MyContentViewActivity.this.startActivity(intent);
							}
						}, "");
						break;
					case 2:
						MyContentViewActivity.this.showOnRoutePlannerToCoordinates(coordId);
						break;
				}
				dialog.dismiss();
			}
		});

		Button cancel_btn = (Button) dialog.findViewById(R.id.btn_cancel);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

}
