/*
 * Builds one list row per AudioPackage, showing its project id and language, then its file count
 * and its size in megabytes. The download button is shown only when a subclass overrides
 * canDownload to return true; the button then calls that subclass's download with the row's
 * package.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.db.Bean.AudioPackage;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;

/**
 * Rows of the audio packages offered for the projects: project, language, file count and size. The download
 * button shows only where a subclass can download (canDownload / download).
 */
public class AudioAdapter extends BaseAdapter {

	protected static final String TAG = "AudioAdapter";

	protected Context context;
	protected LayoutInflater inflater;
	protected ArrayList<AudioPackage> items;

	public AudioAdapter(Context context, ArrayList<AudioPackage> items) {
		super();
		this.context = context;
		// A null list is replaced by an empty one, so getCount and getItem never meet null.
		this.items = items != null ? items : new ArrayList<AudioPackage>();
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public AudioPackage getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself is the id, so ids shift when the list changes.
		return position;
	}

	protected boolean canDownload() {
		return false;
	}

	protected void download(AudioPackage item) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(R.layout.audio_row, parent, false);
		final AudioPackage item = getItem(position);

		TextView tvName = (TextView) row.findViewById(R.id.tv_audio_name);
		TextView tvInfo = (TextView) row.findViewById(R.id.tv_audio_info);
		Button btnDownload = (Button) row.findViewById(R.id.btn_audio_download);

		tvName.setText(String.format(context.getString(R.string.pg_audio_title), item.getProjectId(),
				item.getLang() != null ? item.getLang() : ""));
		// Bytes to megabytes: a size of 5 242 880 gives 5.0 as the float argument of the format.
		tvInfo.setText(String.format(context.getString(R.string.pg_audio_info), item.getCount(),
				item.getSize() / 1024.0f / 1024.0f));

		if (canDownload()) {
			btnDownload.setVisibility(View.VISIBLE);
			btnDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					download(item);
				}
			});
		} else {
			btnDownload.setVisibility(View.GONE);
			// Clearing the listener matters because rows are recycled. A view that once showed the
			// button would otherwise keep a listener bound to an earlier package.
			btnDownload.setOnClickListener(null);
		}
		return row;
	}
}
