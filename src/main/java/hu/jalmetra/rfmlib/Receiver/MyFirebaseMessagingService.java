/*
 * Receives push messages and works out from the data map which item the message points to. It then
 * hands the text, item id and item type to Notifications.showNotification. Token refreshes are
 * only logged.
 */
package hu.jalmetra.rfmlib.Receiver;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	
	@Override
	public void onNewToken(String token) {
		FirebaseInstanceId.getInstance().getToken();
		Log.d("token", "token refreshed");
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage){
		remoteMessage.getFrom();
		Map data = remoteMessage.getData();
		String message = (String)data.get("message");

		int eventid=0;
		int tourid=0;
		int offerid=0;
		int sightid=0;
		int contentid=0;
		// the type follows the last of event/tour/offer/sight/content that could be parsed
		int type=0;

		// A missing key gives parseInt a null, and a non-numeric value fails to parse. Both throw,
		// are swallowed, and leave that id at 0 and the type unchanged. With only "tour":"7" the
		// result is tourid 7 and type TYPE_TOUR.
		try{ eventid   = Integer.parseInt( (String)data.get("event")); type=Notifications.TYPE_EVENT; }catch( Exception e ){}
		try{ tourid    = Integer.parseInt( (String)data.get("tour"));  type=Notifications.TYPE_TOUR;  }catch( Exception e ){}
		try{ offerid   = Integer.parseInt( (String)data.get("offer")); type=Notifications.TYPE_OFFER; }catch( Exception e ){}
		try{ sightid   = Integer.parseInt( (String)data.get("sight")); type=Notifications.TYPE_SIGHT; }catch( Exception e ){}
		try{ contentid = Integer.parseInt( (String)data.get("content")); type=Notifications.TYPE_CONTENT; }catch( Exception e ){}

		int id=0;
		// The first non-zero id wins. If nothing parsed, id stays 0 and showNotification adds no
		// target extras.
		if (eventid!=0) { id=eventid; }
		else if (tourid!=0) { id=tourid; }
		else if (offerid!=0) { id=offerid; }
		else if (sightid!=0) { id=sightid; }
		else if (contentid!=0) { id=contentid; }

		Notifications.showNotification(this, message, id, type);
	}
	
}
