/*
 * Intercepts navigation in the Cordova web view and sends some links outside it. A YouTube link
 * opens the YouTube app by video id, a goo.gl/maps link opens WebActivity with the URL in the
 * "url_" extra, and any other http or https link goes to an external viewer. Returning true stops
 * the web view from loading these links itself. Anything else, such as other schemes, is left to
 * CordovaWebViewClient.
 */
package hu.jalmetra.rfmlib;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import hu.jalmetra.EContentViewer.cordova.CordovaInterface;
import hu.jalmetra.EContentViewer.cordova.CordovaWebView;
import hu.jalmetra.EContentViewer.cordova.CordovaWebViewClient;
import hu.jalmetra.EContentViewer.cordova.LOG;
import hu.jalmetra.rfmlib.Activity.WebActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MLCordovaWebViewClient extends CordovaWebViewClient {
	
	private static final String TAG = "MyCordovaWebViewClient";
	
	public MLCordovaWebViewClient(CordovaInterface cordova) {
        super(cordova);
    }

    public MLCordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        super(cordova, view);
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	 Log.d(TAG,String.format(">>>>> shouldOverrideUrlLoading(%s)",url));
    	
    	// Pattern to extract the video id from YouTube links (group 3)
    	 final Pattern youtubeLink = Pattern.compile(
    			    "^(?=(?i:https?:\\/\\/(?:[^\\/?#]*\\.)?(?:youtube\\.com|youtu\\.be))(?:[:\\/?#]|$)).*(youtu.be\\/|v\\/|embed\\/|watch\\?|youtube.com\\/user\\/[^#]*#([^\\/]*?\\/)*)\\??v?=?([^#\\&\\?]*).*");
    	 Matcher matcher = youtubeLink.matcher(url);
    	 
    	 
		try{
			if(matcher.matches()){ //invoke YouTube activity
				    String videoId = matcher.group(3);
				    Intent intent = new Intent(Intent.ACTION_VIEW);
				    intent.setData(Uri.parse("vnd.youtube://" + videoId));
				    intent.putExtra("force_fullscreen", true);
				    getCordova().getActivity().startActivity(intent);
				    return true;
			}
	    } catch (ActivityNotFoundException anfe) {
	        // If no app handles vnd.youtube, the failure is only logged and the URL falls through
	        // to the http branch below, so it opens in a browser instead.
	        LOG.e(TAG, "Error loading url "+url, anfe);
	    }
    	

		if(url.contains("https://goo.gl/maps")){
			Intent intent = new Intent(getCordova().getActivity(), WebActivity.class);
			intent.putExtra("url_", url);
			getCordova().getActivity().startActivity(intent);
          	
			return true;
        }else if(url.startsWith("http://") || url.startsWith("https://")){ //default browser
			try{
	            Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse(url));
	            getCordova().getActivity().startActivity(intent);
	        } catch (ActivityNotFoundException anfe) {
	            LOG.e(TAG, "Error loading url "+url, anfe);
	        }
	    	// Returns true even when no activity was found, so the web view stays on its current
	    	// page.
	    	return true;
		}
    	
        return super.shouldOverrideUrlLoading(view, url);
    }
    
}
