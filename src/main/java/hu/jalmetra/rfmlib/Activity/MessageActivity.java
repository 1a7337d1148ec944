/*
 * Displays one RSS feed item that is passed entirely through intent extras, wrapped in a shared
 * header whose buttons go back or home. onCreate inserts the header first, then rebuilds an
 * RssFeedItems from the extras and fills the title, description, optional link and publish date.
 * The item's image path is decoded into a bitmap on a background task.
 */
package hu.jalmetra.rfmlib.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.RssFeedItems;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.R;

import java.io.File;
import java.text.MessageFormat;
import java.util.Date;

public class MessageActivity extends Activity {

	/**
	 * Extra keys that callers must use when starting this activity.
	 */
	public static final String KEY_RSS_FEED_ID = "feedId";
	public static final String KEY_RSS_DESCRIPTION = "rssDescription";
	public static final String KEY_RSS_TITLE = "rssTitle";
	public static final String KEY_RSS_LINK = "rssLink";
	public static final String KEY_RSS_PUB_DATE = "rssPubDate";
	public static final String KEY_RSS_IMG_URL = "rssImgUrl";

	private String lang;
	private RssFeedItems item;
	private TextView tvTitle, tvDescription, tvLink, tvDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_summary);
		addHeader();
		// Kept for home(), which opens the first page for this language.
		lang = getIntent().getStringExtra("lang");

		String title = getIntent().getStringExtra(KEY_RSS_TITLE);
		String description = getIntent().getStringExtra(KEY_RSS_DESCRIPTION);
		String url = getIntent().getStringExtra(KEY_RSS_LINK);
		// A missing publish date defaults to 0, which the date line shows as the start of the
		// epoch.
		long pubDate = getIntent().getLongExtra(KEY_RSS_PUB_DATE, 0);
		String imgPath = getIntent().getStringExtra(KEY_RSS_IMG_URL);
		int feedId = getIntent().getIntExtra(KEY_RSS_FEED_ID, 0);
		item = new RssFeedItems(title, url, description, pubDate, feedId);
		item.setImgPath(imgPath);

		initUI();
	}

	private void initUI(){
		tvTitle = (TextView) findViewById(R.id.feed_summary_title);
		tvDescription = (TextView) findViewById(R.id.feed_summary_description);
		tvDate = (TextView) findViewById(R.id.feed_summary_publish_date);
		tvLink = (TextView) findViewById(R.id.feed_summary_link);

		tvTitle.setText(item.getTitle());
		tvDescription.setText(item.getDescription());
		// The link stays empty and unclickable when the item has none.
		if(!Toolkit.isNullOrEmpty(item.getLink())) {
			tvLink.setText(item.getLink());
			tvLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(item.getLink().startsWith("http") ? item.getLink() : "http://" + item.getLink()));
					startActivity(i);
				}
			});
		}
		// The medium date style follows the default locale.
		tvDate.setText(MessageFormat.format("{0, date, medium}", new Date(item.getPubDate())));

		new AsyncTask<Void, Void, Void>(){
			Bitmap bitmap;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Any failure, including a null path, is only printed and bitmap stays null.
					bitmap = BitmapFactory.decodeFile(new File(item.getImgPath()).getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}
		}.execute();
	}

	public void home() {
        Intent intent = null;
        intent = new Intent(MessageActivity.this, ApplicationContext.getContentViewActivityClass());
        intent.putExtra("ContentID", MyApplicationContext.getFirstPageId(lang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        // NEW_TASK with CLEAR_TASK clears the whole task, so Back cannot return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("qrcode_navigated", false);
        startActivity(intent);
	}

	private void addHeader() {
		// Moves the layout's root out of the content frame, nests it in the header's R.id.layout
		// and puts the header back; must run after setContentView and before the header buttons
		// are looked up.
		ViewGroup root = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup topGroup = (ViewGroup) root.getParent();
		topGroup.removeView(root);
		RelativeLayout header = (RelativeLayout) getLayoutInflater().inflate(R.layout.header, null);
		LinearLayout layout = (LinearLayout) header.findViewById(R.id.layout);
		layout.addView(root);
		topGroup.addView(header);

		// Wire up buttons
		ImageButton btnMenu = (ImageButton) findViewById(R.id.btnMenu);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);

		// The menu button is given a home icon and acts as home.
		btnMenu.setImageResource(R.drawable.home_icon);

		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				home();
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
