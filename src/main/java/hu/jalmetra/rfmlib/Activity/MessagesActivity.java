/*
 * Shows the RSS items of one feed as a tappable list, with the screen's layout wrapped inside a
 * shared header that has home and back buttons. The launching intent supplies the feed id and a
 * language code. The items are loaded from RssFeedItemsDAO into a MessageAdapter, and tapping one
 * opens MessageActivity with that item's fields as extras. The language is kept in a field so it
 * can be passed to the detail screen and used to pick the home page.
 */
package hu.jalmetra.rfmlib.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.RssFeedItems;
import hu.jalmetra.EContentViewer.db.DAO.RssFeedItemsDAO;
import hu.jalmetra.rfmlib.Adapters.MessageAdapter;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.R;

import java.util.List;

public class MessagesActivity extends Activity {

    private MessageAdapter   adapter;
    private ListView         lvMessages;
    private String           lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss);
        // Must run after setContentView, because addHeader moves the first child that
        // setContentView placed under the content root.
        addHeader();
        lang = getIntent().getStringExtra("lang");
        int feedId = getIntent().getIntExtra("feedId",0);
        // A missing extra reads as 0, so no items are loaded, no adapter is set and no item click
        // listener is attached.
        if (feedId!=0) {
            List<RssFeedItems> list = RssFeedItemsDAO.getInstance(this).selectRssFeedItemsByRssFeedId(feedId);
            adapter = new MessageAdapter(this,list);
            initUI();
        }
    }

    private void initUI () {
        lvMessages = (ListView)findViewById(android.R.id.list);
        lvMessages.setAdapter(adapter);
        lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                RssFeedItems rssFeedItems = adapter.getItem(pos);
                openMessage(rssFeedItems);
            }
        });
    }

    private void addHeader () {
        // The first child of android.R.id.content is the view inflated from R.layout.rss.
        View child = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup viewGroup = ((ViewGroup)child.getParent());
        // The child has to be detached first, since a view can have only one parent and addView
        // would throw otherwise.
        viewGroup.removeView(child);
        RelativeLayout header = (RelativeLayout)getLayoutInflater().inflate(R.layout.header, null);
        LinearLayout rl = ((LinearLayout) header.findViewById(R.id.layout));
        rl.addView(child);
        viewGroup.addView(header);
        // These lookups only find the buttons because the header was attached to the activity's
        // hierarchy on the line above.
        ImageButton btnMenu = (ImageButton)findViewById(R.id.btnMenu);
        ImageButton btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnMenu.setImageResource(R.drawable.home_icon);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                home();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void openMessage (RssFeedItems rssFeedItems) {
        Intent intent = new Intent(this, MessageActivity.class);
        intent.putExtra("rssTitle",rssFeedItems.getTitle());
        intent.putExtra("rssDescription",rssFeedItems.getDescription());
        intent.putExtra("rssLink",rssFeedItems.getLink());
        intent.putExtra("rssPubDate",rssFeedItems.getPubDate());
        intent.putExtra("rssImgUrl",rssFeedItems.getImgPath());
        // The feed id and language are forwarded so the detail screen gets the same context this
        // list was opened with.
        intent.putExtra("feedId",rssFeedItems.getRssFeedId());
        intent.putExtra("lang",lang);
        startActivity(intent);
    }

    public void home () {
        // The target class comes from ApplicationContext and is opened at the first page for the
        // current language.
        Intent intent = new Intent(this, ApplicationContext.getContentViewActivityClass());
        intent.putExtra("ContentID", MyApplicationContext.getFirstPageId(lang));
        intent.putExtra("PageType", Enums.PageType.ptContent);  //Az oldal type mezõt állítja be
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK together with CLEAR_TASK empties the existing task, so the home page becomes
        // the only screen on the back stack; CLEAR_TASK has no effect without NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("qrcode_navigated", false);
        startActivity(intent);
    }

}
