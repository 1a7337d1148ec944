/*
 * Builds the list rows for RSS items: title, a date when one is set, and the item's downloaded
 * picture. Rows are recycled. Every call sets or clears each view, so a reused row keeps nothing
 * from the item it showed before.
 */
package hu.jalmetra.rfmlib.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.RssFeedItems;
import hu.jalmetra.rfmlib.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of the messages (RSS items) of one feed: picture when it was downloaded, title and date.
 */
public class MessageAdapter extends ArrayAdapter<RssFeedItems> {

	private LayoutInflater inflater;

	public MessageAdapter(Context context, List<RssFeedItems> items) {
		super(context, R.layout.message_row, items);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only a new row is inflated from message_row.
		View row = convertView != null ? convertView : inflater.inflate(R.layout.message_row, parent, false);
		RssFeedItems item = getItem(position);

		TextView tvTitle = (TextView) row.findViewById(R.id.tv_message_title);
		TextView tvDate = (TextView) row.findViewById(R.id.tv_message_date);
		ImageView ivImage = (ImageView) row.findViewById(R.id.iv_message_image);

		tvTitle.setText(item.getTitle());
		// A pubDate of 0 or less leaves the date empty. Otherwise the epoch milliseconds are
		// formatted in the device locale, with a medium date and a short time.
		tvDate.setText(item.getPubDate() > 0
				? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(item.getPubDate())) : "");

		Bitmap bitmap = null;
		if (!Toolkit.isNullOrEmpty(item.getImgPath()))
			bitmap = BitmapFactory.decodeFile(item.getImgPath().replace("file://", ""));
		if (bitmap != null) {
			ivImage.setImageBitmap(bitmap);
			ivImage.setVisibility(View.VISIBLE);
		} else {
			// The old bitmap is cleared so a recycled row cannot show the previous item's picture.
			ivImage.setImageDrawable(null);
			ivImage.setVisibility(View.GONE);
		}
		return row;
	}
}
