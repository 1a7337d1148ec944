/*
 * Non-cancelable dialog that lists the entries from MyPreferences.getLists in a RecyclerView
 * through an ItemListCheckAdapter, which also receives the pair given to the constructor. The only
 * way out is the OK button, which dismisses the dialog and then calls onReady.
 */
package hu.jalmetra.rfmlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import hu.jalmetra.EContentViewer.Adapters.ItemListCheckAdapter;
import hu.jalmetra.rfmlib.MyPreferences;
import hu.jalmetra.rfmlib.R;

public abstract class ListsDialog extends Dialog{

    private ItemListCheckAdapter adapter;
    private RecyclerView rvLists;
    private Pair<Integer,Integer> pair;

    public ListsDialog(@NonNull Context context,Pair<Integer,Integer> pair){
        super(context);
        this.pair = pair;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The width is a fixed 400 pixels and the height is WRAP_CONTENT (-2), so the window
        // height follows the list content.
        getWindow().setLayout(400,-2);
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
        getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        setContentView(R.layout.dialog_itemlists);
        // The back key and outside touches are ignored, so the user can close the dialog only with
        // OK.
        setCancelable(false);
        init();
    }

    private void init() {
        rvLists = (RecyclerView)findViewById(R.id.rv_lists);
        rvLists.setLayoutManager(new LinearLayoutManager(getContext()));
        rvLists.setAdapter(adapter = new ItemListCheckAdapter(getContext(), MyPreferences.getLists(getContext()),pair));
        findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already closed by the time onReady runs.
                ListsDialog.this.dismiss();
                onReady();
            }
        });
    }



    public abstract void onReady();
}
