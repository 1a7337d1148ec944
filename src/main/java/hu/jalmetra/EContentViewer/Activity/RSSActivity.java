/*
 * Shows the RSS feeds returned by RSSFeedDAO.getType1RssFeedsByLang in a list. Through
 * loadRssFeed, it opens the items of one feed in RSSFeedItemListActivity, but only when
 * Conn.isOnline reports some network.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.Adapters.RSSFeedListAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.Rss_feeds;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.RSSFeedDAO;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;

/**
 * Lists the RSS feeds (type 1) of the RSS language; a row opens the items of that feed.
 */
public class RSSActivity extends ListActivity
{
	private static final String TAG = "RSSActivity";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registered as the active activity so other code can reach the current screen through
		// ApplicationContext.getActiveActivity.
		ApplicationContext.getInstance().setActiveActivity(this);
		setContentView(R.layout.rss_feed_list);
		ArrayList<Rss_feeds> feeds = RSSFeedDAO.getInstance(getApplicationContext()).getType1RssFeedsByLang();
		Log.d(TAG, "feeds: " + feeds.size());
		setListAdapter(new RSSFeedListAdapter(this, feeds));
	}

	/**
	 * Looks up the feed address by id and language and passes it on as the "url" extra. When
	 * Conn.isOnline returns 0 it only shows the Wi-Fi toast and starts nothing.
	 */
	public void loadRssFeed(int feedId, String lang)
	{
		String url = RSSFeedDAO.getInstance(getApplicationContext()).getUrlById(feedId, lang);
		Log.d(TAG, "loadRssFeed " + feedId + " " + url);
		if (Conn.isOnline() != 0)
		{
			Intent intent = new Intent(this, RSSFeedItemListActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
		else
		{
			Toast.makeText(this, R.string.msg_wifi_need, Toast.LENGTH_LONG).show();
		}
	}
}
