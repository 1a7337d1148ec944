/*
 * Hosts a Cordova-based web view for content pages and supplies the shared behaviour that page
 * activities build on. onCreate records the activity as active, restores the first-page flag and
 * sets the start URL and loading spinner; init builds the web view and its clients; createViewPort
 * then registers the JavaScript bridges and applies the web settings. bottomRssShow can wrap the
 * web view in a layout with a footer strip that cycles through stored RSS items on a timer owned
 * by rssHandler, and onDestroy cancels that timer. The options menu, activity results and the back
 * key lead to the settings screen, the about screen, QR scanning or an exit confirmation.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.MyCordovaWebViewClient;
import hu.jalmetra.EContentViewer.MyWebView;
import hu.jalmetra.EContentViewer.Pages.CPDynamicList;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.Plugins.ECVNavigation;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.cordova.CordovaActivity;
import hu.jalmetra.EContentViewer.cordova.CordovaChromeClient;
import hu.jalmetra.EContentViewer.cordova.CordovaPlugin;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.RssFeedItems;
import hu.jalmetra.EContentViewer.db.Bean.Rss_feeds;
import hu.jalmetra.EContentViewer.db.DAO.RSSFeedDAO;
import hu.jalmetra.EContentViewer.db.DAO.RssFeedItemsDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.rfmlib.R;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class PageViewBaseActivity extends CordovaActivity
{
   /**
    * Request code for the settings screen; onActivityResult uses it to tell a settings result
    * apart from a scan result.
    */
   public static final int APP_SETTINGS = 1001;
   public static final String TAG = "PageViewBaseActivity";
   /**
    * True when this activity shows the first page; the back key then asks before exiting, and the
    * value is saved under "isfirstpage" and restored by restoreState.
    */
   protected boolean mFirstPage;
   protected PageBase mPage;
   /**
    * Static, so every instance of this class and its subclasses shares the last value set in
    * onCreate.
    */
   protected static String mBaseUrl;
   /**
    * Number of RSS items the footer cycles through, capped at 5 by bottomRssShow.
    */
   int piecesToShow;
   /**
    * Font size in percent for setFontSize; it starts at 200 and is changed by 20 on each call.
    */
   int percent=200;
   /**
    * Kept so onDestroy can stop the self-reposting footer runnable; without it the runnable would
    * keep posting after the activity is gone.
    */
   Handler rssHandler;

   @Override
   protected void onPause() {
	super.onPause();
   }
   
   /**
    * Creates viewport inside rootlayout
    */
   public void createViewPort() {
      // appView may still be null here, in which case only the language update runs.
      if (appView != null) {
         // Page scripts reach these objects as window.Navigation and window.LIST;
         // LIST.collectItems is the callback for loading more list rows.
         appView.addJavascriptInterface(new ECVNavigation(), "Navigation");
         appView.addJavascriptInterface(new ListJavaScriptInterface(), "LIST");
         initWebSettings(appView.getSettings());
         appView.setKeepScreenOn(true);
         appView.requestFocus();        
      }
      
      ApplicationContext.updateLanguage();
   }
   
   protected void initWebSettings(WebSettings settings) {
	   settings.setLightTouchEnabled(true);
	   settings.setLoadsImagesAutomatically(true);
	   settings.setAppCacheEnabled(false);
       settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
       settings.setSupportZoom(false);
       settings.setBuiltInZoomControls(false);
       settings.setLoadWithOverviewMode(false);
       settings.setUseWideViewPort(true);
       // The default zoom density is set only when the application enables built-in zoom: CLOSE in
       // landscape, MEDIUM otherwise.
       if (ApplicationContext.useBuiltInZoom()) {
          if (ApplicationContext.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
             settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
          }
          else {
             settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
          }
       }   	   
   }
   
   @Override
   public void finish() {
	   super.finish();
	   Log.d(TAG, "finish activity: " + this.toString());
   }
   
   @Override
   public void init() {
	   Log.d(TAG, ">>>> init() called");
	   
	   // Both key handlers return false, which reports the event as unhandled so it goes on to the
	   // activity; the back key therefore reaches onBackPressed instead of the page history.
	   MyWebView webView = new MyWebView(this) {
		   
		   @Override
		   public boolean onKeyDown(int keyCode, KeyEvent event) {
			   return false; // prevent default handling by WebView 
		   }
		   
		   @Override
		   public boolean onKeyUp(int keyCode, KeyEvent event) {
			   return false; // prevent default handling by WebView
		   }
	   };
	   // The first-page flag must already be restored (onCreate calls restoreState first) so the
	   // web view gets the right value.
	   webView.setFirstPage(mFirstPage);
	   webView.bindButton(false);
	   initWebSettings(webView.getSettings());
	   // The client subclasses only add logging of page start and finish on top of the base
	   // client's behaviour.
	   init(webView, new MyCordovaWebViewClient(this, webView) {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.d(TAG, "page started: " + url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d(TAG, "page finished: " + url);
			}
		   
	   }, new CordovaChromeClient(this, webView));
   }

   /**
    *  Shows a rotating rss feed strip at the bottom of the page.
    *  		@param contentId content whose rss feed is shown
    */
  public void bottomRssShow(final int contentId){
      // Inflated with no parent, so its layout params are created later by the RelativeLayout in
      // addView, which is why the cast further down holds.
      LayoutInflater inflater = LayoutInflater.from(this);
      View footerView = inflater.inflate(R.layout.rss_feed_item, null);
      final TextView textTitle=(TextView) footerView.findViewById(R.id.rss_feed_item_title);
      final ImageView imgRssFeed=(ImageView) footerView.findViewById(R.id.rss_feed_item_img);
      
      RSSFeedDAO rssFeedDao=RSSFeedDAO.getInstance(ApplicationContext.getAppContext());
      // Nothing is shown when the content has no feed in the current content language or the feed
      // has no items.
      final Rss_feeds rssFeed=rssFeedDao.getRssFeedByContentId(contentId,ApplicationContext.getContentLang());
      if(rssFeed!=null)
      {
	      RssFeedItemsDAO rssFeedItemsDAO=RssFeedItemsDAO.getInstance(ApplicationContext.getAppContext());
	      final ArrayList<RssFeedItems> rssFeedItems=rssFeedItemsDAO.selectRssFeedItemsByRssFeedId(rssFeed.getRss_feed_id());
	      if(!rssFeedItems.isEmpty()){
	      	
	    	  // Shows at most 5 items: with 8 items piecesToShow is 5, with 3 items it is 3.
	    	  if(rssFeedItems.size()>=5){
	      		piecesToShow=5;
	      	}else{
	      		piecesToShow=rssFeedItems.size();
	      	}
	      	// The same handler is kept in rssHandler so it can be cleared in onDestroy.
	      	final Handler handler=rssHandler=new Handler();
	      	
	      		
	      	Runnable runnable=new Runnable() {
	      		// Index of the item to show next; it lives in the runnable, so it persists between
	      		// posts.
	      		int i=0;
	      		
		  		@Override
		  		public void run() {
		  			   // item currently shown, opened on click
		  			   final int shownIndex=i;
		  			   View.OnClickListener clickF=new View.OnClickListener(){

		  				@Override
		  				public void onClick(View v) {
		  					Intent intent=new Intent(ApplicationContext.getAppContext(),FeedSummaryActivity.class);
		  					
		  		            // Uses the index captured before i moves on, so a click opens the item
		  		            // currently on screen and not the next one.
		  		            intent.putExtra("title", rssFeedItems.get(shownIndex).getTitle());
		  		            intent.putExtra("link", rssFeedItems.get(shownIndex).getLink());
		  		            intent.putExtra("description", rssFeedItems.get(shownIndex).getDescription());
		  		            intent.putExtra("pubDate", rssFeedItems.get(shownIndex).getPubDate());
		  		            intent.putExtra("imgPath", rssFeedItems.get(shownIndex).getImgPath());
		  		            startActivity(intent);
		  				}
		  				
		  			};
		  			// An item with an image path shows only the image, and an item without one
		  			// shows only its title as text.
		  			if(!Toolkit.isNullOrEmpty(rssFeedItems.get(i).getImgPath()))
	  				{
		  				imgRssFeed.setVisibility(View.VISIBLE);
	  					textTitle.setVisibility(View.GONE);
	  					File imgFile = new File(rssFeedItems.get(i).getImgPath());
	  					// The bitmap and the click listener are set only when the file exists at
	  					// that path.
	  					if(imgFile.exists()){
	  	  					Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
	  	  					imgRssFeed.setImageBitmap(myBitmap);
	  	  					imgRssFeed.setOnClickListener(clickF);
	  	  				}
	  				}else
	  				{
	  					imgRssFeed.setVisibility(View.GONE);
	  					textTitle.setVisibility(View.VISIBLE);
	  					textTitle.setText(rssFeedItems.get(i).getTitle());
	  					textTitle.setOnClickListener(clickF);
	  				}
		  			// Wraps around after the last shown item: with piecesToShow 3 the order is 0,
		  			// 1, 2, 0, 1, and so on.
		  			if(i<piecesToShow-1)
		  			{
		  				i++;
		  			}else{
		  				i=0;
		  			}
		  			// Reposts itself, so each item stays 5 seconds until the callbacks are
		  			// removed.
		  			handler.postDelayed(this, 5000);
		  		}
	  		};
	  		// The first item appears 1 second after setup.
	  		handler.postDelayed(runnable, 1000);
	  		
	  		
	  		
	        
	  		RelativeLayout rl=new RelativeLayout(ApplicationContext.getAppContext());
	  		rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	  		// appView is moved out of root into a RelativeLayout so the footer can sit on top of
	  		// it, aligned to the bottom edge.
	  		root.removeView(appView);
	  		rl.addView(appView);
	  		rl.addView(footerView);
	        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)footerView.getLayoutParams();
	        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	        params.width = ViewGroup.LayoutParams.FILL_PARENT;
	        
	        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        footerView.setLayoutParams(params);
	  		
	  		root.addView(rl);
	  		
	      }
      }
  	}
   
   
   
   
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent intent) {
      // On a successful settings result the content view activity is started again with ContentID
      // 0 and this one is finished, so the new settings take effect.
      if (requestCode == APP_SETTINGS)
      {
         if (resultCode == RESULT_OK) {
            Intent startIntent = new Intent(getApplicationContext(), ApplicationContext.getContentViewActivityClass());
            startIntent.putExtra("ContentID", 0);
            startActivity(startIntent);
            finish();
         }
      }
      else {
	      // Any other request code is treated as a possible barcode scan result; the result is
	      // null when the request was not a scan.
	      IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
	      if (scanResult != null) {
	         Log.d(TAG, "Scanned: " + scanResult.getContents() + ", " + scanResult.getFormatName());
	      }
      }
   }
   
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
	   Log.d(TAG, "create activity: " + this.toString());
      super.onCreate(savedInstanceState);
      
      ApplicationContext appContext  = ApplicationContext.getInstance();
      appContext.setActiveActivity(this);
      // Runs before the rest of onCreate so mFirstPage is already set when init builds the web
      // view.
      restoreState(savedInstanceState);
      
      // Start page is index.html inside the application path, as a file URL.
      mBaseUrl = "file://" + Path.combine(ApplicationContext.getAppPath(), "/index.html");
      super.setBooleanProperty("loadInWebView", false);
      super.setIntegerProperty("loadUrlTimeoutValue", 60000);
      // The spinner stays up until spinnerStop is called, at the latest in onDestroy.
      spinnerStart(null, getString(R.string.msg_loadwait));
      
      // hide the title bar
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.setTitle("");
   }
   
   /**
    * Creates the action bar (top bar/toolbar) menu.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.mymenu, menu);
      return super.onCreateOptionsMenu(menu);         
   }
   
   @Override
   public void onDestroy() {
      spinnerStop();
      // The null token removes every pending callback and message, which ends the footer rotation.
      if (rssHandler != null)
         rssHandler.removeCallbacksAndMessages(null);
      super.onDestroy();
      
   }
   
   @Override
   public void onBackPressed() {	   
	   Log.d(TAG, "on back pressed");
	   if (this.mFirstPage) {
		   // On the first page, back asks for confirmation instead of closing the activity.
		   confirmExitHandler();
	   } else {
		   super.onBackPressed();
	   }
   }
   
   /**
    * shows a confirmation dialog, and exits from the application if the user confirms
    */
   public void confirmExitHandler() {
      String exit = getResources().getString(R.string.btn_exit);
      String cancel = getResources().getString(R.string.btn_cancel);
      
      BaseDialog exitDialog = new BaseDialog(this, null, exit, cancel) {

         @Override
         public void onSend() {
            // finish runs first, then System.exit(0) ends the whole process, not only this
            // activity.
            PageViewBaseActivity.this.finish();
            System.exit(0);
         }
         
         @Override
         public void onNegativeButtonClicked() {
            dismiss();
         }
      };
      
      exitDialog.setQuestion(getResources().getString(R.string.msg_confirm_exit));
      exitDialog.show();
   }
   
   
   /**
    * Handle the menu based on what item is selected
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int itemId = item.getItemId();
      // Settings is started for a result so onActivityResult can react to RESULT_OK with
      // APP_SETTINGS.
      if (itemId == R.id.settingsitem) {
         Intent appIntent = new Intent(this, ApplicationContext.getSettingsActivityClass());
         startActivityForResult(appIntent, APP_SETTINGS);
      } else if (itemId == R.id.aboutitem) {
         startActivity(new Intent(this, AboutActivity.class));
      } else if (itemId == R.id.qrcodeitem) {
         // The scan result comes back through onActivityResult under a request code that is not
         // APP_SETTINGS.
         IntentIntegrator integrator  = new IntentIntegrator(this);
         integrator.initiateScan();
      }

      // Returns true for every item, including ones not matched here.
      return true;
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      // The language is updated before the menu is built so that titles set from string resources
      // use the current locale.
      ApplicationContext.updateLanguage();
      boolean ret = super.onPrepareOptionsMenu(menu);
      
      // The items listed from here down are hidden, and addremoveeventitem and favitem get their
      // default title and icon reset.
      menu.findItem(R.id.schem_mapitem).setVisible(false);
      menu.findItem(R.id.startitem).setVisible(false);
      menu.findItem(R.id.pauseitem).setVisible(false);
      menu.findItem(R.id.stopitem).setVisible(false);
      menu.findItem(R.id.mapitem).setVisible(false);
      menu.findItem(R.id.contentpage_mapmenuitem).setVisible(false);
      menu.findItem(R.id.settingsitem).setVisible(false);
      menu.findItem(R.id.langitem).setVisible(false);
      menu.findItem(R.id.favitem).setVisible(false);
      menu.findItem(R.id.aboutitem).setVisible(false);
      menu.findItem(R.id.helpitem).setVisible(false);
      menu.findItem(R.id.rssitem).setVisible(false);
      menu.findItem(R.id.myeventlistitem).setVisible(false);
      menu.findItem(R.id.eventlistitem).setVisible(false);
      menu.findItem(R.id.addremoveeventitem).setVisible(false);
      menu.findItem(R.id.calendaritem).setVisible(false);
      menu.findItem(R.id.contenteventsitem).setVisible(false);
      menu.findItem(R.id.qrcodeitem).setVisible(false);
      menu.findItem(R.id.shareitem).setVisible(false);

      // common (fix) menu items             
      
      menu.findItem(R.id.addremoveeventitem).setTitle(R.string.btn_event_add);
      menu.findItem(R.id.addremoveeventitem).setIcon(R.drawable.esemeny_hozzaadas);
      
      menu.findItem(R.id.favitem).setTitle(R.string.btn_favorit);        
      menu.findItem(R.id.favitem).setIcon(R.drawable.kedvencek_szurke);

      menu.findItem(R.id.insertintocalendar).setVisible(false);      
      
      return ret;
   }
   
   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      restoreState(savedInstanceState);
   }

   
   @Override
   protected void onResume() {
	   super.onResume();
	   ApplicationContext.updateLanguage();
   }
   
   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Saved under the same key restoreState reads, so the first-page behaviour survives
      // recreation.
      outState.putBoolean("isfirstpage", mFirstPage);
   }
   
   @Override
   protected void onStop() {
	   super.onStop();
	   Log.d(TAG, "stop activity: " + this.toString());
   }
   
   public void orientationLockHandler(String str) {
      // Matching ignores case, so "Landscape" selects landscape; any value other than the three
      // names, including an empty string, sets SCREEN_ORIENTATION_NOSENSOR.
      if (str.equalsIgnoreCase("device")) {
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);        
      }
      else if (str.equalsIgnoreCase("landscape")) {
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }
      else if (str.equalsIgnoreCase("portrait")) {
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);        
      }
      else {
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
      }
   }

	protected void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// A missing key gives false; when there is no saved state the flag keeps its current
			// value.
			mFirstPage = savedInstanceState.getBoolean("isfirstpage", false);
		}
		ApplicationContext.updateLanguage();
	}
	
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		Log.d(TAG, "start activity: " + this.toString());
	}

	 /**
		 * set font size in database html in web view 
		 */
	   public void setFontSize()
	   {
		    // Trace from the start value: 200, 180, 160, 140, 120, 100, then it alternates 120,
		    // 100, because only values under 120 grow.
		    if(percent<120)
		 	{
		 	   percent+=20;
		 	}else
		 	{
		 		percent-=20;
		 	}
			// Sets the body font size through jQuery in the loaded page, so it relies on the page
			// providing $.
			loadUrl("javascript: $('body').css({'font-size':'"+percent+"%'});");
	   }

   public class ListJavaScriptInterface extends CordovaPlugin {
	   
	      @JavascriptInterface
	      public void collectItems(final int index) {
	    	  	Log.d(TAG, "collectItems index: " + index);
	    	  	
		  		// mPage must be a CPDynamicList here; any other page type makes the cast fail.
		  		final ArrayList<Content> listItems = ((CPDynamicList) mPage).getListItems();
		  		final int maxNum = ((CPDynamicList) mPage).getMaxNum();
		  		Log.d(TAG, "listitem size: " + listItems.size());
		  		runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Sends up to 10 items starting after the page's maxNum offset: index 20
						// with maxNum 5 sends items 25 to 34, skipping any that are beyond the
						// list size.
						for (int i = index + maxNum; i < index + 10 + maxNum; i++) {
							if (i < listItems.size()) {
								String str = listItems.get(i).getContent_start();
								// JSONObject.quote turns the content into a quoted, escaped
								// JavaScript string literal before it is passed to the page's
								// insert function.
								appView.loadUrl("javascript: insert(" + JSONObject.quote(str) + ");");
								Log.d("scroll", "index=" + index + "    maxNum=" + maxNum + "    i=" + i);
							}
						}
					}
		  			
		  		});
	      }
	   
	      @JavascriptInterface
	      public void debug(int i)
	      {
	    	  Log.d("scroll debug", i+"");
	      }
	   }

   /**
    * Javascript for webview
    */
   public class MyJavascriptInterface extends CordovaPlugin {

      @SuppressWarnings("unused")
      public String processHTML(String html) {
         return html;
      }
   }

   public void loadJavaScript() {
	   
   }
   
	/**
	 * @return always true
	 */
	public boolean refreshContent() {
		// Callers always get true.
		return true; // process page
	}
	
   
}
