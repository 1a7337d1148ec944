/*
 * Shows the walk points of one content item on a map page, read from gpx_map.html in the app's
 * folder, inside a WebView. onCreate reads "lang" and "content_id", loads that content's WalkItems
 * and the icon paths of their GPS categories, and then myReload loads the page. The page's script
 * calls MyJavaScriptInterface, registered as "Android", for the point count, each point's
 * coordinates, title, description and icon, the GPX track as a URL or as text, and localized
 * labels. The script also calls it to plan a route or open a point's page. GeoWebViewClient keeps
 * file links inside the WebView and sends all other links to external apps.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.WalkItem;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.WalkItemDAO;
import hu.jalmetra.rfmlib.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Hashtable;

public class GpxActivity extends Activity {

	/**
	 * Every link is consumed, since true is returned. File URLs are reloaded in this WebView,
	 * anything else goes to an external ACTION_VIEW handler, and a missing handler is only logged.
	 */
	public class GeoWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			if ("file".equalsIgnoreCase(uri.getScheme())) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					Log.d(TAG, "no activity for " + url);
				}
			}
			return true;
		}
		
		/**
		 * The progress bar is visible from page start until page finish.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Each geolocation request is granted for its origin without keeping the grant, so no prompt
	 * appears.
	 */
	public class GeoWebChromeClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			callback.invoke(origin, true, false);
		}
	}
	
	
	private static final String TAG = "MyLeafletMapActivity";
	/**
	 * Loaded once in onCreate. Every index the page passes to the interface refers into this list,
	 * and an out-of-range index throws.
	 */
	ArrayList<WalkItem> points= new ArrayList<WalkItem>();
	
	ProgressBar progressBar;
	WebView webView;
	
	int contentId;
	String lang;
	
	/**
	 * Maps GPS category id to icon path; read by getIconUrl.
	 */
	protected Hashtable<Integer,String> categoryIconPaths = new Hashtable<Integer,String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gpx_leafletmap);
		Log.d(TAG, "GPX LEAFLET MAP CREATING....");
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		webView = (WebView) findViewById(R.id.leaflet_map_webview);
		webViewSetter();
		Bundle extras = getIntent().getExtras();
		// The launching Intent must carry extras, since getString is called on them directly; a
		// missing content_id falls back to 0.
		lang= extras.getString("lang");
		contentId = getIntent().getIntExtra("content_id",0);
		
		points = WalkItemDAO.getInstance(ApplicationContext.getAppContext()).selectByContentId(contentId, ApplicationContext.getDefaultProject(), lang);
		ArrayList<Integer> gpsCatIds = new ArrayList<Integer>();
		for (WalkItem gw : points){
			gpsCatIds.add(gw.getGps_category_id());
		}
		// One category id is collected per point, repeats included, before the icon paths are
		// looked up.
		categoryIconPaths = FileDAO.getInstance(ApplicationContext.getAppContext()).selectPathByGpsCategoryIds(lang, gpsCatIds);
		
		myReload();
		
	}

	void webViewSetter() {
		// Clearing the cache, disk files included, makes the WebView re-read the local page.
		// JavaScript must be on for the page and the "Android" interface to work.
		webView.clearCache(true);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		MyJavaScriptInterface mj = new MyJavaScriptInterface();
		webView.addJavascriptInterface(mj, "Android");
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webView.setWebViewClient(new GeoWebViewClient());
		webView.setWebChromeClient( new GeoWebChromeClient());
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setClickable(false);
		// The touch and key listeners only log and return false, so events still reach the
		// WebView.
		webView.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent e) {
	        	Log.d("webView", "onTouch");
	        	return false;
	        }
	    });
		
		webView.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View v) {
	        	Log.d("webView", "onClick");
	        }
	   });
		
		webView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d("webView", "onKey");
				return false;
			}
		});
	}
	
	public void myReload() {

		// The page loads only if doWithNetOnly runs this Runnable; posting to the WebView puts
		// loadUrl on the UI thread, whatever thread that Runnable runs on.
		ApplicationContext.doWithNetOnly(this, new Runnable() {
			@Override
			public void run() {
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("file://"
								+ (Path.combine(ApplicationContext.getAppPath(),
										"/gpx_map.html")));
					}
				});

			}
		});
	}

	public void showNoInternetDialog() {
		// Builds a non-cancelable dialog: the positive button opens Wi-Fi settings and the
		// negative button dismisses it.
		new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.msg_internet_need)
				.setPositiveButton(R.string.btn_settings_internet,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								startActivity(new Intent(
										Settings.ACTION_WIFI_SETTINGS));
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.btn_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).create().show();
	}

	public class MyJavaScriptInterface {

		 int selected_index = 0;

		 MyJavaScriptInterface() {
		 }

		 @JavascriptInterface
		    public String getInfoButtonPath(){
			 // Both button images live in the default project's templates folder and are returned
			 // as file URLs.
			 String url = "file://" + Path.combine(ApplicationContext.getAppPath(), File.separator + ApplicationContext.getDefaultProject() + File.separator + "templates");
		    	return  (url + File.separator + "ml_bovebben_gomb.png");
		    }
		 @JavascriptInterface
		    public String getRouteButtonPath(){
			 String url = "file://" + Path.combine(ApplicationContext.getAppPath(), File.separator + ApplicationContext.getDefaultProject() + File.separator + "templates");
		    	return  (url + File.separator +"ml_tervezo_gomb.png");
		    }
		 @JavascriptInterface
		    public int getCoordinatesSize(){
		    	return points.size();
		    }
		 
		 @JavascriptInterface
		 public double getLatAt(int index){
		    	return points.get(index).getGps_lat();
		    }
		 
		 @JavascriptInterface
		    public double getLongAt(int index){
		    	return points.get(index).getGps_lng();
		    }
		 
		 @JavascriptInterface
		    public int hasNextPage(int index){
		    	// Returns 1 or 0 rather than a boolean to the page; 1 means the point has a
		    	// non-empty url, which openPage needs.
		    	if(Toolkit.isNullOrEmpty(points.get(index).getUrl())){
		    		return 0;
		    	}else{
		    		return 1;
		    	}
		    	
		    }

		 @JavascriptInterface
		 public void showOnRoutePlanner(int index) {
		 // Only logs; route planning itself goes through planRoute.
		 Log.d("MyItemizedOverlay","open on google maps");
		 }


		 @JavascriptInterface
		    public void getUrlAt(int index){
			 // Nothing happens when the point's content is missing, or when the chain ends (next
			 // id 0) before a type-1 page. Only that page's id reaches openContent.
			 Content content = ContentDAO.getInstance(GpxActivity.this).
					 selectByPriKey(points.get(index).getContent_id(), lang);
			 if(content!= null){
				 // follow the next-page chain until a content page (type 1) is reached
				 while(content.getType()!=1){
					int id =  ContentDAO.getInstance(GpxActivity.this).selectNextPageIdByContentId(content.getId(), lang);
					if(id!=0){
						content =  ContentDAO.getInstance(GpxActivity.this).selectByPriKey(id, lang);
						
					} else {
						return;
					}
				 }
				 openContent(content.getId());
			 }
		    }
		    
		 
		 @JavascriptInterface
		 public String getTitleAt(int index) {
		    	return points.get(index).getTitle();
		    }

		 @JavascriptInterface
		 public String getDescAt(int index){
		    	return points.get(index).getDescription();
		    }
		 
		 @JavascriptInterface
		 public String getIconUrl(int index){
				int categoryId = points.get(index).getGps_category_id();
				String iconPath = null;
				// Falls back to the fixed file name jelolo2.png when no map was loaded or the
				// point's category has no entry. For example, a point in category 7 with no icon
				// for 7 gets the fallback.
				if (categoryIconPaths != null && !categoryIconPaths.isEmpty() && categoryIconPaths.get(categoryId)!= null) {
					iconPath = categoryIconPaths.get(categoryId);
				} else {
					iconPath = "jelolo2.png";
				}
				return iconPath;
		    }
		 
		  
		 @JavascriptInterface
		 public String getShowString(){
			 return new String(ApplicationContext.getAppContext().getString(R.string.btn_show));
		 }

		 @JavascriptInterface
		 public String getRouteString(){
		    	return new String(ApplicationContext.getAppContext().getString(R.string.btn_routeplanner));
		    }
		 
	  
		 @JavascriptInterface
		 public void openContent(int contentId) {
		 }
		
		
		 @JavascriptInterface
		 public void planRoute(int index) {

			 Log.d(TAG, "planRoute " + index);
		 Intent intent = new Intent(Intent.ACTION_VIEW);
		 WalkItem wi = points.get(index);
		 // The destination parameter daddr is "lat,lng", for example 47.5,19.04.
		 // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
		 // context, not from this Activity.
		 intent.setData(Uri.parse("http://maps.google.com/maps?daddr=" + wi.getGps_lat() +"," + wi.getGps_lng()));
		 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 ApplicationContext.getAppContext().startActivity(intent);
		 }

		    @JavascriptInterface
		    public void openPage(int index){
		    	Log.d(TAG, "openPage " + index);
		    	// The point's url must hold a decimal content id, since a non-numeric value makes
		    	// parseInt throw. The id opens in the content view activity as a content page.
		    	int id = Integer.parseInt(points.get(index).getUrl());
		    	Intent intent = new Intent(ApplicationContext.getAppContext(),
						ApplicationContext.getContentViewActivityClass());
				intent.putExtra("ContentID", id);
				intent.putExtra("PageType", Enums.PageType.ptContent);
				startActivity(intent);
		    }

		    @JavascriptInterface 
		    public String getGpxUrl(){
			     String gpx = FileDAO.getInstance(ApplicationContext.getAppContext()).getGpxByContentId(contentId);
			     String fileName = gpx.substring(gpx.lastIndexOf("/") +1);
			     Log.d(TAG, "--" + ">" + ApplicationContext.getDefaultProject() + File.separator  + "files" + File.separator + fileName);
		    	String url = "file://" + Path.combine(ApplicationContext.getAppPath(), File.separator + ApplicationContext.getDefaultProject() + File.separator + "files");
		    	Log.d(TAG, "path: " + url + File.separator + fileName);
		    	return ( url + File.separator + fileName);
		    }
		    
		    @JavascriptInterface 
		    public String getGpxContent(){
			     String result = new String();	
			     StringBuilder builder = new StringBuilder();

				String gpx = FileDAO.getInstance(ApplicationContext.getAppContext()).getGpxByContentId(contentId);
				File file = null;
				try {
					// The stored GPX location is parsed as a URI, which the File constructor
					// requires to be an absolute file: URI.
					file = new File(new URI(gpx));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				BufferedReader br = null;
				try {
					br = new BufferedReader(new FileReader(file.getAbsolutePath()));
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					// A file that cannot be opened yields the empty string.
					return result;
				}

				try {

				    String line;
				    // readLine drops line terminators, so the lines are joined with no separator;
				    // an IOException mid-read leaves result empty.
				    while ((line = br.readLine()) != null) {
				      builder.append(line);					      
				    }
				    result = builder.toString();
				}catch (IOException e) {
			          e.printStackTrace();
			    }
			    finally{
			      // br is non-null here, because a failed open returns before this block.
			      try {
			          br.close();
			      }
			      catch (IOException e) {
			        e.printStackTrace();
			      }
			    }
			  return result;
			      
		    }

	}
}
