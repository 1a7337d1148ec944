/*
 * Downloads an RSS document on a background AsyncTask, parses its item elements into RssFeedItems
 * with jsoup, and lists their titles. A tapped row sends that item's fields to FeedSummaryActivity
 * as extras. The parsed list is kept in mItems, so a click position maps back to the same item the
 * adapter shows, in the same order.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.db.Bean.RssFeedItems;
import hu.jalmetra.rfmlib.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Downloads the RSS feed named by the "url" extra and lists its items; an item opens in
 * FeedSummaryActivity.
 */
public class RSSFeedItemListActivity extends ListActivity
{
	private static final String TAG = "RSSFeedItemListActivity";
	/**
	 * Starts empty and has no adapter until the download ends, so there are no rows to click
	 * before then; showItems replaces it with the parsed list.
	 */
	private ArrayList<RssFeedItems> mItems = new ArrayList<RssFeedItems>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ApplicationContext.getInstance().setActiveActivity(this);
		setContentView(R.layout.rss_feed_list);
		String feedUrl = getIntent().getStringExtra("url");
		// feeds of the content server may be named relative to its address
		if (feedUrl != null && !feedUrl.startsWith("http"))
			feedUrl = Path.combine(Prefs.getServerUrl(this), feedUrl);
		final String url = feedUrl;
		Log.d(TAG, "url: " + url);

		new AsyncTask<Void, Void, ArrayList<RssFeedItems>>() {
			ProgressDialog pd;

			@Override
			protected void onPreExecute()
			{
				// Indeterminate dialog (the true argument), shown on the UI thread before the
				// download starts; onPostExecute dismisses it.
				pd = ProgressDialog.show(RSSFeedItemListActivity.this, null, getString(R.string.msg_loadwait), true);
			}

			@Override
			protected ArrayList<RssFeedItems> doInBackground(Void... params)
			{
				try
				{
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Waits at most 30 000 ms for the connection to open.
					conn.setConnectTimeout(30000);
					InputStream in = conn.getInputStream();
					// The finally block closes the stream and disconnects whether parsing returns
					// or throws.
					try
					{
						return parseFeed(Jsoup.parse(in, "UTF-8", url, Parser.xmlParser()));
					}
					finally
					{
						in.close();
						conn.disconnect();
					}
				}
				catch (Exception e)
				{
					Log.e(TAG, "feed download failed: " + url, e);
					// Any failure, such as a bad address, a connect timeout or a parse error,
					// returns null. onPostExecute turns null into the internet-needed toast rather
					// than an empty list.
					return null;
				}
			}

			@Override
			protected void onPostExecute(ArrayList<RssFeedItems> result)
			{
				if (pd.isShowing())
					pd.dismiss();
				if (result == null)
				{
					Toast.makeText(RSSFeedItemListActivity.this, R.string.msg_internet_need, Toast.LENGTH_LONG).show();
					return;
				}
				showItems(result);
			}
		}.execute();
	}

	/**
	 * Each item element becomes one RssFeedItems with its title, link and description text, its
	 * pubDate in epoch milliseconds, and 0 as the last constructor argument. A missing child gives
	 * an empty string from text(). A missing or unparsable date leaves pubDate at 0 instead of
	 * dropping the item.
	 */
	static ArrayList<RssFeedItems> parseFeed(Document doc)
	{
		ArrayList<RssFeedItems> items = new ArrayList<RssFeedItems>();
		// Locale.US keeps English day and month names parseable whatever the device language is.
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		for (Element item : doc.select("item"))
		{
			long pubDate = 0;
			String date = item.select("pubDate").text();
			try
			{
				pubDate = rfc822.parse(date).getTime();
			}
			catch (Exception e)
			{
				Log.d(TAG, "unparsable date: " + date);
			}
			items.add(new RssFeedItems(item.select("title").text(), item.select("link").text(),
					item.select("description").text(), pubDate, 0));
		}
		return items;
	}

	/**
	 * Only the titles go to the ArrayAdapter; the full items stay in mItems at the same indices,
	 * which onListItemClick relies on.
	 */
	private void showItems(ArrayList<RssFeedItems> items)
	{
		mItems = items;
		ArrayList<String> titles = new ArrayList<String>();
		for (RssFeedItems item : items)
			titles.add(item.getTitle());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		RssFeedItems item = mItems.get(position);
		Intent intent = new Intent(this, FeedSummaryActivity.class);
		intent.putExtra("title", item.getTitle());
		intent.putExtra("link", item.getLink());
		intent.putExtra("description", item.getDescription());
		intent.putExtra("pubDate", item.getPubDate());
		intent.putExtra("imgPath", item.getImgPath());
		startActivity(intent);
	}
}
