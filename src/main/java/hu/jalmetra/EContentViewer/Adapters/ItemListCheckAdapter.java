/*
 * Lists every saved item list with a checkbox showing whether that list holds one specific item,
 * identified by the integer pair given at construction. Binding reads membership through contains.
 * Toggling a checkbox adds the pair to, or removes it from, the row's ItemList and then saves all
 * lists through MyPreferences.saveLists.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.rfmlib.MyPreferences;
import hu.jalmetra.rfmlib.R;

import java.util.List;

public class ItemListCheckAdapter extends RecyclerView.Adapter<ItemListCheckAdapter.ItemCheckHolder> {

    private List<ItemList> lists;
    private Context context;
    /**
     * The item being assigned to lists; compared component by component, first and second, against
     * each list's entries.
     */
    private Pair<Integer, Integer> pair;

    public ItemListCheckAdapter(Context context, List<ItemList> lists, Pair<Integer, Integer> pair) {
        this.context = context;
        this.lists = lists;
        this.pair = pair;
    }

    public void setLists(List<ItemList> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    public List<ItemList> getLists() {
        return lists;
    }

    @NonNull
    @Override
    public ItemCheckHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_item_check, viewGroup, false);
        ItemCheckHolder holder = new ItemCheckHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemCheckHolder itemCheckHolder, int i) {
        final ItemList itemList = lists.get(i);
        itemCheckHolder.tvName.setText(itemList.getName());
        itemCheckHolder.cb.setChecked(contains(itemList));
        // A fresh listener per bind captures this row's ItemList, so a recycled holder never edits
        // the list it showed earlier.
        itemCheckHolder.cb.setListener(new MyCheckBox.MyCheckBoxListener() {
            @Override
            public void onChecked(boolean checked) {
                if (checked) {
                    itemList.addItem(pair);
                } else {
                    itemList.removeItem(pair);
                }
                // Persists the whole lists collection after every single toggle, not just the
                // changed list.
                MyPreferences.saveLists(context, lists);
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Linear scan over the list's pairs using equals on both components, so separate Pair
     * instances with equal numbers match. For example, pair (3, 7) matches an entry (3, 7) but not
     * (7, 3).
     */
    private boolean contains(ItemList l) {
        for (Pair<Integer, Integer> p : l.getItems()) {
            if (pair.first.equals(p.first) && pair.second.equals(p.second)) return true;
        }
        return false;
    }

    class ItemCheckHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private MyCheckBox cb;

        public ItemCheckHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            cb = itemView.findViewById(R.id.cb);
            // Checked and unchecked images are set once when the holder is created and reused for
            // every row it binds.
            cb.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
        }
    }
}
