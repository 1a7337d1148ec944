/*
 * onCreate sets up the header and fills a RecyclerView with an ItemListAdapter over the lists
 * stored by MyPreferences. A selected row is routed to openList, which starts
 * MyContentViewActivity on the language's to-do list page with the list's name. The lists are read
 * once, when the screen is created.
 */
package hu.jalmetra.rfmlib.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Adapters.ItemListAdapter;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.MyPreferences;
import hu.jalmetra.rfmlib.R;

/**
 * The user's saved item lists (favourites and own to-do lists), language from the extra "lang".
 * A list can be renamed or deleted in its row; tapping it opens its to-do list page.
 */
public class ItemListActivity extends Activity {
	private static final String TAG = "ItemListActivity";
	private String lang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.header);
		lang = getIntent().getStringExtra("lang");
		if (lang == null) {
			// Without a lang extra, the app's current content language is used, and the same value
			// is passed on when a list is opened.
			lang = MyApplicationContext.getContentLang();
		}
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.menu_fav);
		findViewById(R.id.btnMenu).setVisibility(View.GONE);
		findViewById(R.id.btnHome).setVisibility(View.GONE);
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		RecyclerView recyclerView = new RecyclerView(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		ItemListAdapter adapter = new ItemListAdapter(this, MyPreferences.getLists(this));
		adapter.setOnItemSelectListener(new ItemListAdapter.OnItemSelectListener<ItemList>() {
			@Override
			public void onItemSelected(ItemList item, int position) {
				openList(item);
			}
		});
		recyclerView.setAdapter(adapter);
		((LinearLayout) findViewById(R.id.layout)).addView(recyclerView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Opens the to-do list page of the content view for the list. */
	private void openList(ItemList list) {
		Log.d(TAG, "openList " + list.getName());
		Intent intent = new Intent(this, MyContentViewActivity.class);
		// The page id is looked up per language, so the page opened follows this screen's
		// language.
		intent.putExtra("ContentID", MyApplicationContext.getToDoListPage(lang));
		intent.putExtra("PageType", Enums.PageType.ptContent);
		// The list is handed over by its name only; the content view receives no list object.
		intent.putExtra("itemListName", list.getName());
		// The content view's extra keys are capitalized (ContentID, PageType, Lang), unlike the
		// lang extra this screen itself reads.
		intent.putExtra("Lang", lang);
		startActivity(intent);
	}
}
