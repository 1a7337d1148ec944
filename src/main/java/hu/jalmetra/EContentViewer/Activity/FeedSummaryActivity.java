/*
 * Shows one feed item taken from the launching Intent's extras: its title, publish date, link and
 * cleaned description, plus an image from a local file path ("imgPath") or a URL ("imgUrl"). A URL
 * image is fetched by LoadImage, which shows a progress dialog, decodes the stream off the UI
 * thread, and then sets the bitmap or shows a toast. Tapping the link opens it with ACTION_VIEW.
 * For titles mentioning pdf or mp4, it then uses isAvailable to check for an app that handles that
 * type and offers a store page when there is none.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.rfmlib.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

public class FeedSummaryActivity extends Activity{

	/**
	 * These views are looked up once in onCreate; the link's click listener reads _url's current
	 * text, and LoadImage's onPostExecute writes into _image.
	 */
	private TextView _url;
	private TextView _description;
	private TextView _title;
	private TextView _publishDate;
	private ImageView _image;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.feed_summary);
    	ApplicationContext.getInstance().setActiveActivity(this);
    	Intent intent = getIntent();
    	this._title = (TextView) findViewById(R.id.feed_summary_title);
    	this._publishDate = (TextView) findViewById(R.id.feed_summary_publish_date);
    	
    	this._url = (TextView) findViewById(R.id.feed_summary_link);
    	this._description = (TextView) findViewById(R.id.feed_summary_description);
    	this._image = (ImageView) findViewById(R.id.feed_summary_image);

    	// A local image file is decoded at once on the UI thread; BitmapFactory.decodeFile returns
    	// null for a file it cannot read, which leaves the view empty.
    	String imgPath  = intent.getStringExtra("imgPath");
    	if(!Toolkit.isNullOrEmpty(imgPath)) {
		  this._image.setImageBitmap(BitmapFactory.decodeFile(new File(imgPath).getAbsolutePath()));
		}

		String imgUrl = intent.getStringExtra("imgUrl");
		if(!Toolkit.isNullOrEmpty(imgUrl)) {
        	// The download runs off the UI thread, so when both extras are set, a successful
        	// download replaces the local image.
        	new LoadImage().execute(imgUrl);
		}
    	
    	String title = intent.getStringExtra("title");
    	// A final copy lets the anonymous click listener below read the title.
    	final String titleStr = title;
    	this._title.setText(intent.getStringExtra("title"));
		
		// An item without a date (a missing "pubDate" extra, or 0) shows no date; the value is
		// boxed into a Long and unboxed again for Date.
		Long publishDate = intent.getLongExtra("pubDate",-1);
	    
		// A positive value is read as milliseconds since the epoch, and MessageFormat prints it as
		// a date only, in the default locale's medium style.
		String date = publishDate > 0 ? MessageFormat.format("{0, date, medium}", new Date(publishDate)) : "";
		this._publishDate.setText(date);
		 
    	this._url.setText(intent.getStringExtra("link"));
    	this._description.setText(Toolkit.CleanHTML(intent.getStringExtra("description")));
    	
    	this._url.setTextColor(Color.BLUE);
    	this._url.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View view) {
				Uri uri = Uri.parse(_url.getText().toString());
				Intent it = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(it);
				// The viewer for the link is started first. Then the title, not the link, decides
				// which check runs: only the spellings pdf and PDF, or mp4 and MP4, match, and a
				// title containing both gets only the PDF check.
				if(titleStr.contains("pdf") || titleStr.contains("PDF")){
					checkPdfReader();
				}
				else if(titleStr.contains("mp4") || titleStr.contains("MP4")){
					checkMp4Player();
				}
			}
		});
    }

    /**
     * Asks the package manager whether any activity accepts a view intent of type application/pdf.
     * Only when none does, a dialog offers to open a store details page through a market: URI;
     * cancelling just dismisses it.
     */
    public void checkPdfReader(){
        Intent intent = new Intent( Intent.ACTION_VIEW );
        intent.setType( "application/pdf" );

        if(isAvailable( ApplicationContext.getAppContext(), intent )==false) {
	         AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	 builder.setTitle("PDF");
        	 builder.setMessage(R.string.msg_app_not_found);
	         builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	               Intent it=new Intent(Intent.ACTION_VIEW);
	               it.setData(Uri.parse("market://details?id=com.adobe.reader"));
	               startActivity(it);
	            }
	         });
	         builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	               dialog.dismiss();
	            }
        	 });
        	 AlertDialog alert = builder.create();
        	 alert.show();
        }
    }
    /**
     * Same flow as checkPdfReader, for the video/mp4 type and with its own store details page.
     */
    public void checkMp4Player(){
        Intent intent = new Intent( Intent.ACTION_VIEW );
        intent.setType( "video/mp4" );

        if(isAvailable( ApplicationContext.getAppContext(), intent )==false) {
	         AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	 builder.setTitle("MP4");
        	 builder.setMessage(R.string.msg_app_not_found);
	         builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                Intent it=new Intent(Intent.ACTION_VIEW );
	                it.setData(Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
	                startActivity(it);
	            }
	         });
	         builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	               dialog.dismiss();
	            }
        	 });
        	 AlertDialog alert = builder.create();
	         alert.show();
        }
    }
    //Check that this intent can be handled by the installed apps.
    public static boolean isAvailable(Context ctx, Intent intent) {
        final PackageManager packageManager = ctx.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit startActivity could reach; an empty list yields false.
        final List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
    
    /**
     * Takes one image URL (only args[0] is read) and loads it in doInBackground. It hands the
     * bitmap, or null on any failure, to onPostExecute on the UI thread; the progress type is not
     * used.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(FeedSummaryActivity.this);
            pDialog.setMessage("Loading Image ....");
            pDialog.show();

        }

        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try {
                // Any exception, whether from a malformed URL, a network error or casting
                // getContent's result to InputStream, is caught and leaves bitmap null, as does a
                // stream that cannot be decoded.
                bitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap image) {

            // The progress dialog is dismissed in both branches; a null bitmap gets a short toast
            // instead of an image.
            if(image != null){
                _image.setImageBitmap(image);
                pDialog.dismiss();

            }else{

                pDialog.dismiss();
                Toast.makeText(FeedSummaryActivity.this, "Image Does Not exist or Network Error", Toast.LENGTH_SHORT).show();

            }
        }
    }
}
