/*
 * Handles the older instance-ID token refresh callback by fetching the current token and logging
 * that it changed.
 */
package hu.jalmetra.rfmlib.Receiver;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyTokenService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        FirebaseInstanceId.getInstance().getToken();
        Log.d("token", "token refreshed");
    }

}
