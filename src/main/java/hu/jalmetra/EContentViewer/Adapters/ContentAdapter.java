/*
 * Keeps a tick state per row position in a SparseBooleanArray. It is seeded from each package's
 * isUpdateable, updated from the row check boxes, and read back by getCheckedItems to pick the
 * packages to download. getView also shows either the size in kilobytes or an up-to-date text,
 * plus the update message for the current content language when there is one.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Check box rows of the project packages the content server knows: version, size and update
 * message. Updateable packages start ticked; an up-to-date one can be ticked to download it again.
 */
public class ContentAdapter extends BaseAdapter {

	private static final String TAG = "ContentAdapter";

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<ProjectUpdateData> items;
	/**
	 * Keyed by row position, not package id, so it stays valid only while items keeps the same
	 * order and length.
	 */
	private SparseBooleanArray checked = new SparseBooleanArray();

	public ContentAdapter(Context context, ArrayList<ProjectUpdateData> items) {
		super();
		this.context = context;
		this.items = items != null ? items : new ArrayList<ProjectUpdateData>();
		this.inflater = LayoutInflater.from(context);
		for (int i = 0; i < this.items.size(); i++)
			checked.put(i, this.items.get(i).isUpdateable());
	}

	/**
	 * The ticked packages, in list order.
	 */
	public ArrayList<ProjectUpdateData> getCheckedItems() {
		ArrayList<ProjectUpdateData> res = new ArrayList<ProjectUpdateData>();
		for (int i = 0; i < items.size(); i++) {
			if (checked.get(i))
				res.add(items.get(i));
		}
		return res;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ProjectUpdateData getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The package id serves as the row id.
		return items.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(R.layout.content_update_row, parent, false);
		ProjectUpdateData item = getItem(position);

		CheckBox cb = (CheckBox) row.findViewById(R.id.cb_content);
		TextView tvInfo = (TextView) row.findViewById(R.id.tv_content_info);
		TextView tvMessage = (TextView) row.findViewById(R.id.tv_content_message);

		// The listener is removed before setChecked because a recycled view may still carry the
		// listener of another position. That listener would otherwise write this row's restored
		// state into the other position.
		cb.setOnCheckedChangeListener(null);
		cb.setText(String.format(context.getString(R.string.pg_content_title), item.getId(), item.getVersion()));
		cb.setChecked(checked.get(position));
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// position is the final parameter of this getView call, so each listener writes
				// only to the row it was bound for.
				checked.put(position, isChecked);
			}
		});

		// Bytes to kilobytes for updateable packages: 2048 bytes gives 2.0.
		tvInfo.setText(item.isUpdateable()
				? String.format(context.getString(R.string.pg_content_size), item.getSize() / 1024.0f)
				: context.getString(R.string.pg_content_up_to_date));

		String message = null;
		Map<String, String> messages = item.getUpdateMessages();
		if (messages != null)
			message = messages.get(ApplicationContext.getContentLang());
		tvMessage.setText(message != null ? message : "");
		// A missing map, a missing language key or an empty message all hide the message view.
		tvMessage.setVisibility(message != null && message.length() > 0 ? View.VISIBLE : View.GONE);
		return row;
	}
}
