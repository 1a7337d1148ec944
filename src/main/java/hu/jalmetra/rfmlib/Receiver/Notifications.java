/*
 * Turns an incoming message into a system notification whose tap opens the splash screen, with
 * extras naming the page to show. showNotification builds that intent from the item id and TYPE_*
 * value and makes sure the notification channel exists on newer Android. It then posts the
 * notification and plays the default notification sound itself.
 */
package hu.jalmetra.rfmlib.Receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.rfmlib.Activity.MyContentViewActivity;
import hu.jalmetra.rfmlib.Activity.MySplashActivity;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;

/**
 * Builds and displays push notifications
 */
public class Notifications {

    /**
     * Item kinds passed in by the messaging service; each one selects which page id and which id
     * extra the tap intent gets.
     */
    public static final int TYPE_EVENT=10;
    public static final int TYPE_TOUR=11;
    public static final int TYPE_OFFER=12;
    public static final int TYPE_SIGHT=13;
    public static final int TYPE_CONTENT=14;

	private static MediaPlayer mp;
	
    /**
     * Shows a notification that opens the given item
     *
     * @param mContext Context
     * @param messageText Notification text
     * @param id Id of the item to open
     * @param type Type of the item (TYPE_* constants)
     */
    public static void showNotification(Context mContext, String messageText, int id, int type) {
        String messageTitle = mContext.getString(R.string.application_name);
        NotificationManager notificationManager = (NotificationManager)  mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        
        Intent intent = null;
        
        // The tap always targets MySplashActivity. Extras are only added below for a positive id,
        // so id 0 opens the splash screen with no page to show.
        intent = new Intent(mContext, MySplashActivity.class);
        getBackIntent(mContext);
        
        // Set intent content
        if (id>0) {
		  intent.setClass(mContext, MySplashActivity.class);
          intent.putExtra("Lang", MyApplicationContext.getContentLang());
          intent.putExtra("PageType", Enums.PageType.ptContent);
		  intent.putExtra("EXTRA_LAUNCHED_BY_NOTIFICATION", true);
		  if (type==Notifications.TYPE_EVENT) {
			  // Event ids are resolved to the first stored event instance for language "hu". If
			  // none is stored, no ContentID or EventID is added.
			  ArrayList<EventInstance> eventInstances = EventInstanceDAO.getInstance( mContext ).selectByEventID(id, "hu");
			  if (!eventInstances.isEmpty()) {
				 intent.putExtra("ContentID", MyApplicationContext.getEventPageId() );
				 intent.putExtra("EventID", eventInstances.get(0).getEventInstanceId() );
			  }
		  }
		  else if (type==Notifications.TYPE_TOUR) {
			 // Tour, offer and sight use a fixed page from MyApplicationContext as ContentID and
			 // pass the item id under their own key.
			 intent.putExtra("ContentID", MyApplicationContext.getTourPage() );
			 intent.putExtra( "TourId", id );
		  }
		  else if (type==Notifications.TYPE_OFFER) {
			 intent.putExtra("ContentID", MyApplicationContext.getOfferPage() );
			 intent.putExtra( "OfferId", id );		  
		  }
		  else if (type==Notifications.TYPE_SIGHT) {
		     intent.putExtra("ContentID", MyApplicationContext.getSightPage() );
		     intent.putExtra( "SightID", id );
		  }
		  else if (type==Notifications.TYPE_CONTENT) {
		     intent.putExtra("ContentID", id );
			 intent.putExtra("PageType", Enums.PageType.ptContent);
			 intent.putExtra("qrcode_navigated", false);
			 // Unlike the other kinds, content opens its page immediately as well as through the
			 // notification. Starting an activity from a non-activity context such as the service
			 // needs FLAG_ACTIVITY_NEW_TASK.
			 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		     mContext.startActivity(intent);		  
		  }
        }
        
        // Channels exist from API 26 on. Creating one with an id that already exists does not add
        // a second, so this can run for every message.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
        	String CHANNEL_ID = "my_channel_id";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                                                                  "my_channel_name",
                                                                  NotificationManager.IMPORTANCE_HIGH);


            notificationManager.createNotificationChannel(channel);
        }
		
        // The channel id must match the one created above for the notification to appear on API 26
        // and later.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(mContext, "my_channel_id");
        notification.setSmallIcon(R.drawable.ic_notification);
        notification.setContentTitle(messageTitle);
        notification.setContentText(messageText);
        notification.setStyle(new NotificationCompat.BigTextStyle().bigText(messageText));
		notification.setAutoCancel(true);
		notification.setChannelId("my_channel_id");
		// Pattern values are milliseconds: wait 100, then vibrate 250.
		long[] vibratePattern={100,250};
		notification.setVibrate(vibratePattern);
		notification.setLights(0xff0000ff, 500, 2000);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras with this message's target.
        notification.setContentIntent(PendingIntent.getActivities(mContext,
                0,
                new Intent[] { intent },
                PendingIntent.FLAG_UPDATE_CURRENT));
        // A fixed notification id of 1 means each new message replaces the one already shown
        // instead of stacking.
        notificationManager.notify(1, notification.build());
		
 		// The sound is played here directly. getRingtone can return null, in which case playback
 		// is skipped.
 		Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(mContext, notificationSound);
		if (r!=null) { r.play(); }
    }
        
    /**
     * Builds an intent for the app's first page in the app language. Its flags clear any existing
     * task so that page becomes the task's root.
     */
    private static Intent getBackIntent(Context context) {
        Intent contentIntent = new Intent(context, MyContentViewActivity.class);
        contentIntent.putExtra("ContentID", MyApplicationContext.getFirstPageId(MyApplicationContext.getAppLang()));
        contentIntent.putExtra("PageType", Enums.PageType.ptContent);
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        contentIntent.putExtra("qrcode_navigated", false);
        return contentIntent;
    }
}
