/*
 * Lists RSS feeds sorted by title and opens a feed when its row is tapped. The adapter itself is
 * the click listener of every row. getView stores the feed's id and language in a holder set as
 * the view's tag, and onClick reads them back and asks the hosting RSSActivity to load that feed.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Activity.RSSActivity;
import hu.jalmetra.EContentViewer.db.Bean.Rss_feeds;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RSSFeedListAdapter extends BaseAdapter implements View.OnClickListener {
	private final Context ctx;
	private LayoutInflater mInflater;
	private ArrayList<Rss_feeds> arrayList;

	public RSSFeedListAdapter(Context ctx,
			ArrayList<Rss_feeds> _arrayList) {
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Sorts the caller's list in place, ignoring case, so the caller sees the new order too;
		// e.g. beta, Alpha, gamma becomes Alpha, beta, gamma.
		Collections.sort(_arrayList, new Comparator<Rss_feeds>(){
			@Override
			public int compare(Rss_feeds first, Rss_feeds second) {
				return first.getTitle().compareToIgnoreCase(second.getTitle());
			}
		});
		this.arrayList = _arrayList;
		this.ctx = ctx;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Rss_feeds currentRss = (Rss_feeds) getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.custom_feed_list_item, null);
		}
		// A new holder is filled on each call and only the view is reused, so the tag always
		// carries the current row's id and language.
		ViewHolder holder = new ViewHolder();

		holder.titleTv = (TextView) convertView
				.findViewById(R.id.custom_feed_item_title);
		holder.langTv = (TextView) convertView
				.findViewById(R.id.custom_feed_item_lang);

		holder.titleTv.setText(currentRss.getTitle());
		holder.langTv.setText(currentRss.getLang());
		holder.lang = currentRss.getLang();
		holder.rssFeedId = currentRss.getRss_feed_id();

		convertView.setTag(holder);
		convertView.setOnClickListener(this);

		return convertView;
	}

	static class ViewHolder {

		TextView titleTv;
		TextView langTv;
		int rssFeedId;
		String lang;
	}

	@Override
	public void onClick(View v) {
		// The context given to the constructor must be an RSSActivity, since it is cast here on
		// every click.
		ViewHolder holder = (ViewHolder) v.getTag();
		((RSSActivity) ctx).loadRssFeed(holder.rssFeedId, holder.lang);

	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	/**
	 * Row id is the feed's project id, not its feed id.
	 */
	@Override
	public long getItemId(int position) {
		return arrayList.get(position).getProject_id();
	}


}
