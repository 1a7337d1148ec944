/*
 * onCreate looks up each id from the eventIds extra through EventDAO in the chosen language. It
 * keeps the titles for an ArrayAdapter list and the matching ids in the eventIds field, and a tap
 * maps the row position back to its id to open HighlightedEventActivity with eventId and lang.
 * Everything is built once, in onCreate.
 */
package hu.jalmetra.rfmlib.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;

/**
 * The list of the highlighted (contest) events given by the extra "eventIds", in the language of
 * the extra "lang". Tapping one opens it in HighlightedEventActivity.
 */
public class HighlightedEventListActivity extends Activity {
	private static final String TAG = "HighlightedEventListActivity";

	/**
	 * Kept parallel to the adapter's titles: an id is added only together with its title, so a row
	 * position is also the index of its id.
	 */
	private final ArrayList<Integer> eventIds = new ArrayList<Integer>();
	private String lang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.header);
		lang = getIntent().getStringExtra("lang");
		if (lang == null) {
			// Without a lang extra, Hungarian is used.
			lang = "hu";
		}
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.lbl_highlighted_events);
		findViewById(R.id.btnMenu).setVisibility(View.GONE);
		findViewById(R.id.btnHome).setVisibility(View.GONE);
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<Integer> ids = getIntent().getIntegerArrayListExtra("eventIds");
		if (ids != null) {
			for (Integer id : ids) {
				Event event = EventDAO.getInstance(this).selectByPriKey(id, lang);
				// Ids whose event is not found in this language are dropped from both lists. For
				// example, ids [4, 7, 9] with 7 missing give two rows, and tapping the second row
				// opens 9.
				if (event != null) {
					eventIds.add(id);
					titles.add(event.getTitle());
				}
			}
		}
		Log.d(TAG, "events " + eventIds);

		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HighlightedEventListActivity.this, HighlightedEventActivity.class);
				intent.putExtra("eventId", eventIds.get(position));
				intent.putExtra("lang", lang);
				startActivity(intent);
			}
		});
		((LinearLayout) findViewById(R.id.layout)).addView(listView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
