/*
 * Shows the user's saved item lists in a RecyclerView, one row per list with its name and item
 * count, and lets the user pick, rename or delete a list. Row taps go to an optional
 * OnItemSelectListener. The edit and delete icons open dialogs whose confirm handlers change the
 * shared lists field, call notifyDataSetChanged and persist the whole collection through
 * MyPreferences.saveLists. The list whose name equals the menu_fav string has its edit and delete
 * icons hidden.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.rfmlib.MyPreferences;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.dialog.InputDialog;
import hu.jalmetra.rfmlib.dialog.ML_BaseDialog;

import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemHolder> {

    private Context context;
    /**
     * Backing list used for display, rename validation and persistence; delete and rename change
     * it in place, so a caller holding the same reference sees those changes.
     */
    private List<ItemList> lists;
    private OnItemSelectListener<ItemList> itemSelectListener;

    public ItemListAdapter(Context context, List<ItemList> lists) {
        this.context = context;
        this.lists = lists;
    }

    /**
     * Replaces the reference and redraws every row; later deletes and renames act on this new list
     * and save it.
     */
    public void setLists(List<ItemList> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    public List<ItemList> getLists() {
        return lists;
    }

    public void setOnItemSelectListener(OnItemSelectListener<ItemList> itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_item, viewGroup, false);
        final ItemHolder holder = new ItemHolder(v);
        // The click listener is attached once per holder and reads the holder's adapter position
        // at click time, so it stays correct after the holder is rebound to another row.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelected(lists.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder itemHolder, int i) {
        final ItemList itemList = lists.get(i);
        // Row text is the name plus the item count, e.g. a list named Work with three items shows
        // Work  (3).
        itemHolder.tvName.setText(itemList.getName() + "  (" + itemList.getItems().size() + ")");

        // Comparing the name with the localized menu_fav string picks out the fixed favourites
        // list. Both branches set visibility because holders are recycled and would otherwise keep
        // the previous row's state.
        if (itemList.getName().equals(context.getString(R.string.menu_fav))) {
            itemHolder.ivDelete.setVisibility(View.GONE);
            itemHolder.ivEdit.setVisibility(View.GONE);
        } else {
            itemHolder.ivDelete.setVisibility(View.VISIBLE);
            itemHolder.ivEdit.setVisibility(View.VISIBLE);
        }

        // Listeners are re-created on each bind so they capture this row's ItemList rather than
        // the one the recycled holder showed before.
        itemHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(itemList);
            }
        });

        itemHolder.ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit(itemList);
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    private void delete(final ItemList list) {
        // Confirmation dialog with OK and Cancel; only the OK path (onSend) changes data, and
        // cancel does nothing.
        ML_BaseDialog dialog = new ML_BaseDialog(context, "", context.getString(R.string.ok), context.getString(R.string.cancel)) {
            @Override
            public void onSend() {
                // Removes by object identity or equals; like rename, this path calls saveLists.
                lists.remove(list);
                notifyDataSetChanged();
                MyPreferences.saveLists(context, lists);
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };
        dialog.setQuestion(context.getString(R.string.sure_to_delete));
        dialog.show();
    }

    private void edit(final ItemList list) {
        // The input dialog is prefilled with the current name. The name changes only when
        // isListCorrect accepts the entered text; otherwise an OK-only message dialog reports the
        // rejection and the list stays untouched.
        InputDialog inputDialog = new InputDialog(context, "", list.getName(), context.getString(R.string.ok), context.getString(R.string.cancel)) {
            @Override
            public void onSend(String text) {
                if (isListCorrect(text)) {
                    list.setName(text);
                    notifyDataSetChanged();
                    MyPreferences.saveLists(context, lists);
                } else {
                    ML_BaseDialog d = new ML_BaseDialog(context, "", context.getString(R.string.ok), "") {
                        @Override
                        public void onNegativeButtonClicked() {

                        }

                        @Override
                        public void onSend() {

                        }
                    };
                    d.setQuestion(context.getString(R.string.wrong_list_name));
                    d.show();
                }
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };
        inputDialog.setQuestion(context.getString(R.string.rename));
        inputDialog.show();
    }

    /**
     * Accepts a name only if Toolkit.isNullOrEmpty rejects it as empty and it differs, by exact
     * case-sensitive equals, from every list's name, including the list being renamed. With lists
     * Work and Home, renaming Work to Home or to Work is rejected, while home is accepted.
     */
    private boolean isListCorrect(String name) {
        if (Toolkit.isNullOrEmpty(name)) {
            return false;
        }
        for (ItemList l : lists) {
            if (l.getName().equals(name)) return false;
        }
        return true;
    }

    /**
     * Caches the row's name text and the two action icons, looked up once from row_item.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView ivDelete;
        private ImageView ivEdit;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            ivEdit = itemView.findViewById(R.id.iv_edit);
        }
    }

    /**
     * Callback for row taps, receiving the tapped list and its adapter position.
     */
    public interface OnItemSelectListener<T> {
        public void onItemSelected(T item, int position);
    }
}
