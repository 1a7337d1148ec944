/*
 * Builds an overlay menu from an inflated layout, reports item taps to a MenuListener, and keeps
 * three settings switches in step with stored values. The constructor reads the first saved push
 * channel's registration flag and the mobile-data and auto-update settings before buildMenuLayout
 * runs, because the switches take their initial state from those fields. The menu button toggles
 * the overlay, a background tap closes it, and the home button restarts the content activity on
 * the first page. The notification switch starts an AsyncTask that registers or unregisters every
 * channel, and puts the switch back without re-firing its listener if the task fails.
 */
package hu.jalmetra.rfmlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;

import java.util.ArrayList;
import java.util.List;

public class MyMenu {
	/**
	 * Gets one fixed key per row: "about_library", "offer", "events", "account", "tours", "games",
	 * "about" or "settings".
	 */
	public interface MenuListener {
		public void onMenuItem(String item);
	}
	
	/**
	 * Set only by open and close; the menu-button and background handlers read it to decide
	 * whether to open or close.
	 */
	private boolean isOpen;
	/**
	 * Starts from the first saved channel's isRegistered and is then rewritten by the register and
	 * unregister tasks; stays false when no channels are saved.
	 */
	private boolean isNotificationRegistered;
	private boolean isMobilDataAllowed;
	private boolean isAutoUpdate;
	
	private MenuListener menuListener;
	private Context context;
	private View btMenu, btHome;
	private RelativeLayout rlMenu;
	private RelativeLayout rlAboutLibrary, rlOffer, rlEvents, rlTours, rlGames, rlAbout, rlAccount, rlSettings;
	
	private SwitchCompat swNotifications, swAutoUpdate, swMobilData;
	
	private String lang;
	private LayoutInflater inflater;
	private LinearLayout llContent;
	private View vBackground;
	private Animation aCollapse, aExpand;
	
	/**
	 * Kept so the AsyncTask callbacks can detach and reattach the same listener around a
	 * programmatic setChecked.
	 */
	private OnCheckedChangeListener sNotificationListener;
	
	/**
	 * The context is later cast to Activity for showLittleMessage, so it must be an Activity if
	 * the notification switch is ever used.
	 */
	public MyMenu(Context context, View btMenu, View btHome, String lang) {
		this.context = context;
		this.btMenu = btMenu;
		this.btHome = btHome;
		this.lang = lang;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		aCollapse = AnimationUtils.loadAnimation(context, R.anim.menu_anim_collapse);
		aExpand = AnimationUtils.loadAnimation(context, R.anim.menu_anim_expand);
		
		// Only the first channel's flag decides the switch state; a null or empty list leaves it
		// false.
		List<PushChannel> pushChannels = MyPreferences.getPushChannels(context);
		if (pushChannels != null && !pushChannels.isEmpty()) {
			isNotificationRegistered = pushChannels.get(0).isRegistered();
		}
		
		isMobilDataAllowed = MyApplicationContext.isUseMobileData();
		isAutoUpdate = MyApplicationContext.getAutoUpdateCheck();
		// Must run after the three flags are read, since it copies them into the switches, and
		// before setFont, since it creates rlMenu.
		buildMenuLayout();

		TypeFaceHandler.setFont(rlMenu, TypeFaceHandler.getUbuntuLight(context));
	}
	
	public void setMenuListener(MenuListener listener) {
		this.menuListener = listener;
	}
	
	public MenuListener getMenuListener() {
		return menuListener;
	}
	
	/**
	 * The layout is inflated with no parent and starts GONE, so the caller must add it to a view
	 * hierarchy before it can be shown.
	 */
	public RelativeLayout getMenuLayout() {
		return rlMenu;
	}
	
	@SuppressWarnings("deprecation")
	private void buildMenuLayout() {
		rlMenu = (RelativeLayout) inflater.inflate(R.layout.my_menu, null);
		vBackground = rlMenu.findViewById(R.id.v_bg);
		llContent = (LinearLayout) rlMenu.findViewById(R.id.ll_menu);
		rlAboutLibrary = (RelativeLayout) rlMenu.findViewById(R.id.item_about_library);
		rlOffer = (RelativeLayout) rlMenu.findViewById(R.id.item_offer);
		rlEvents = (RelativeLayout) rlMenu.findViewById(R.id.item_events);
		rlAccount = (RelativeLayout) rlMenu.findViewById(R.id.item_account);
		rlTours = (RelativeLayout) rlMenu.findViewById(R.id.itemn_tours);
		rlGames = (RelativeLayout) rlMenu.findViewById(R.id.item_games);
		rlAbout = (RelativeLayout) rlMenu.findViewById(R.id.item_about);
		rlSettings = (RelativeLayout) rlMenu.findViewById(R.id.item_settings);
		swNotifications = (SwitchCompat) rlMenu.findViewById(R.id.sw_notifications);
		swAutoUpdate = (SwitchCompat) rlMenu.findViewById(R.id.sw_auto_update);
		swMobilData = (SwitchCompat) rlMenu.findViewById(R.id.sw_mobile_allowed);
		
		// A row reports and closes the menu only when a listener is set; with no listener a tap
		// does nothing and the menu stays open.
		rlAboutLibrary.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ( menuListener != null ) {
					menuListener.onMenuItem("about_library");
					close();
				}
			}
		});
		rlOffer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ( menuListener != null ) {
					menuListener.onMenuItem("offer");
					close();
				}
			}
		});
		rlEvents.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ( menuListener != null ) {
					menuListener.onMenuItem("events");
					close();
				}
			}
		});
		rlAccount.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ( menuListener != null ) {
					menuListener.onMenuItem("account");
					close();
				}
			}
		});
		rlTours.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ( menuListener != null ) {
					menuListener.onMenuItem("tours");
					close();
				}
			}
		});
		rlGames.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ( menuListener != null ) {
					menuListener.onMenuItem("games");
					close();
				}
			}
		});
		rlAbout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ( menuListener != null ) {
					menuListener.onMenuItem("about");
					close();
				}
			}
		});
		rlSettings.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ( menuListener != null ) {
					menuListener.onMenuItem("settings");
					close();
				}
			}
		});



		// Initial states are set before any listener is attached, so restoring them neither starts
		// a network task nor rewrites the settings.
		swNotifications.setChecked(isNotificationRegistered);
		swMobilData.setChecked(isMobilDataAllowed);
		swAutoUpdate.setChecked(isAutoUpdate);
		
		// The assignment inside the call stores the listener for the revert logic in the task
		// callbacks.
		swNotifications.setOnCheckedChangeListener(sNotificationListener = new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if ( isChecked )
					registerForNotifications();
				else
					unRegisterNotifications();
			}
		});
		
		swAutoUpdate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MyApplicationContext.setAutoUpdateCheck(isChecked);
			}
		});
		
		swMobilData.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MyApplicationContext.setUseMobileData(isChecked);
			}
		});
		
		btMenu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ( isOpen )
					close();
				else
					open();
			}
		});
		vBackground.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ( isOpen )
					close();
			}
		});
		btHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				home();
			}
		});
		// Hidden at start, matching the default isOpen of false.
		rlMenu.setVisibility(View.GONE);
	}
	
	private void open() {
		rlMenu.startAnimation(aExpand);
		rlMenu.setVisibility(View.VISIBLE);
		isOpen = true;
	}
	
	/**
	 * The collapse animation is started on the view just before it is set GONE; isOpen flips at
	 * once, not when the animation ends.
	 */
	private void close() {
		rlMenu.startAnimation(aCollapse);
		rlMenu.setVisibility(View.GONE);
		isOpen = false;
	}
	
	public boolean isOpen() {
		return isOpen;
	}
	
	/**
	 * NEW_TASK with CLEAR_TASK clears the current task, so the content activity for the first page
	 * of lang becomes its only activity.
	 */
	private void home() {
		final Intent i = new Intent(context, ApplicationContext.getContentViewActivityClass());
		i.putExtra("ContentID", MyApplicationContext.getFirstPageId(lang));
		i.putExtra("PageType", Enums.PageType.ptContent);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.putExtra("qrcode_navigated", false);
        context.startActivity(i);
	}
	
	/**
	 * savedChannels is read on the calling thread when the task is created; if nothing is stored,
	 * the full channel list is fetched in the background and saved for later calls.
	 */
	public void registerForNotifications() {
		new AsyncTask<Void, Void, Void>() {
			boolean success;
			ArrayList<PushChannel> savedChannels = MyPreferences.getPushChannels(context);

			@Override
			protected Void doInBackground(Void... params) {
				if ( savedChannels == null ) {
					savedChannels = (ArrayList<PushChannel>) MyConn.getAllPushChannels();
					MyPreferences.savePushChannels(context, savedChannels);
				}

				// With no channels, success stays false, so the failure message is shown and the
				// switch is turned back off.
				if (savedChannels == null || savedChannels.isEmpty() == true)
					return null;

				// success is overwritten on each pass, so it ends up holding the result of the
				// last registerToChannel call.
				for (PushChannel pushChannel : savedChannels) {
					success = MyConn.registerToChannel(pushChannel, lang);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the UI thread, so touching the switch here is allowed.
				String success_message = context.getString(R.string.notifications_reg_failed);
				if (success) {
					isNotificationRegistered = true;
					success_message = context.getResources().getString(R.string.notifications_reg_success);
				} else {
					isNotificationRegistered = false;
					// Detaching first keeps setChecked(false) from triggering
					// unRegisterNotifications; the listener is attached again right after.
					swNotifications.setOnCheckedChangeListener(null);
					swNotifications.setChecked(false);
					swNotifications.setOnCheckedChangeListener(sNotificationListener);
				}

				// Casts the context to Activity; a non-Activity context fails here.
				MyApplicationContext.showLittleMessage((Activity) context, success_message);
			}
		}.execute();
	}
	
	/**
	 * Mirrors registerForNotifications; on failure the switch is set back to on and the flag stays
	 * true.
	 */
	public void unRegisterNotifications() {
		new AsyncTask<Void, Void, Void>() {
			boolean success;
			ArrayList<PushChannel> savedChannels = MyPreferences.getPushChannels(context);

			@Override
			protected Void doInBackground(Void... params) {

				if ( savedChannels == null ) {
					savedChannels = (ArrayList<PushChannel>) MyConn.getAllPushChannels();
					MyPreferences.savePushChannels(context, savedChannels);
				}
				
				if ( savedChannels == null || savedChannels.isEmpty() == true )
					return null;

				for (PushChannel pushChannel : savedChannels) {
					success = MyConn.unRegisterToChannel(pushChannel, lang);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				String success_message = context.getString(R.string.notifications_unreg_failed);
				if (success) {
					isNotificationRegistered = false;
					success_message = context.getResources().getString(R.string.notifications_unreg_success);
				}  else {
					isNotificationRegistered = true;
					// Same detach, set, reattach order as in registration, here so
					// setChecked(true) does not start another registration.
					swNotifications.setOnCheckedChangeListener(null);
					swNotifications.setChecked(true);
					swNotifications.setOnCheckedChangeListener(sNotificationListener);
				}

				MyApplicationContext.showLittleMessage((Activity) context, success_message);
			}
		}.execute();
	}

}
