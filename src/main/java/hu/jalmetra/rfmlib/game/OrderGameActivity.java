/*
 * Hooks into the base's life cycle by overriding getQuiz, so the shuffled copy and the empty
 * placed stack exist before showQuiz builds one tile and one numbered place per item. Tile i
 * always shows shuffledItems.get(i), and the placed stack records tile indexes, so its size is
 * always the next free place. placeItem and withdrawItem keep the stack, the tiles and the place
 * labels in step, and they switch the evaluate button. evaluateBoard compares the placed sort
 * orders with the sorted ones once all places are filled.
 */
package hu.jalmetra.rfmlib.game;

import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.TaskItemOrder;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * Put-in-order game (game type 11): the items of one random task item are shown shuffled, the
 * player taps them into the numbered places one after the other (the withdraw button takes back
 * the last one), evaluates, and the result is stored in the game's saved state. The order is right
 * when the placed items follow their sort order.
 */
public class OrderGameActivity extends GameScreenBase<TaskItemOrder> {

    private static final String TAG = "OrderGameActivity";

    private LinearLayout llItems;
    private LinearLayout llOrder;
    private TextView tvWithdraw;
    /**
     * A copy of the item's list, so shuffling it leaves the task item's own list in its order.
     */
    private List<TaskItemOrder.OrderItem> shuffledItems;
    /**
     * The tile at index i shows shuffledItems entry i.
     */
    private List<TextView> tvItemList;
    /**
     * Place views, with index 0 as the top place.
     */
    private List<TextView> tvPlaceList;
    // indexes into shuffledItems, in the order the player placed them
    private Stack<Integer> placed;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_game;
    }

    @Override
    protected void getQuiz() {
        // super.getQuiz sets taskItem first. The shuffle must come after that and before showQuiz,
        // and onCreate's order ensures this.
        super.getQuiz();
        shuffledItems = new ArrayList<TaskItemOrder.OrderItem>(taskItem.getItems());
        // The items are shuffled only once, at start.
        Collections.shuffle(shuffledItems);
        placed = new Stack<Integer>();
    }

    @Override
    protected void initViews() {
        llItems = (LinearLayout) findViewById(R.id.ll_items);
        llOrder = (LinearLayout) findViewById(R.id.ll_order);
        tvWithdraw = (TextView) findViewById(R.id.tv_withdraw);
    }

    @Override
    protected void showQuiz() {
        tvQuestion.setText(taskItem.getQuestion());
        tvItemList = new ArrayList<TextView>();
        tvPlaceList = new ArrayList<TextView>();

        for (int i = 0; i < shuffledItems.size(); i++) {
            // index is the tile's fixed position in shuffledItems, captured for the listener.
            final int index = i;
            TextView tvItem = createItemView(shuffledItems.get(i).getText(), R.drawable.bg_header_grey_rounded, R.color.white);
            tvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An item can be placed once; places fill strictly from the top.
                    if (!evaluated && !placed.contains(index)) {
                        placeItem(index);
                    }
                }
            });
            tvItemList.add(tvItem);
            llItems.addView(tvItem);

            // Places start with only their number, and there are as many places as items.
            TextView tvPlace = createItemView((i + 1) + ".", R.drawable.bg_grey_rounded, R.color.text_dark);
            tvPlaceList.add(tvPlace);
            llOrder.addView(tvPlace);
        }

        tvWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!evaluated && !placed.isEmpty()) {
                    withdrawItem();
                }
            }
        });
    }

    private TextView createItemView(String text, int background, int color) {
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5, 5);
        tv.setLayoutParams(params);
        tv.setPadding(20, 20, 20, 20);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setBackground(getResources().getDrawable(background));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(getResources().getColor(color));
        tv.setText(text);
        return tv;
    }

    /**
     * Moves an item into the next free place; its tile is emptied until it is withdrawn.
     */
    private void placeItem(int index) {
        // The next free place is the stack size: with two items placed, this one goes to place
        // index 2, labelled "3. " followed by its text.
        int place = placed.size();
        placed.push(index);
        tvPlaceList.get(place).setText((place + 1) + ". " + shuffledItems.get(index).getText());
        tvItemList.get(index).setText("");
        // INVISIBLE keeps the tile's space, so the other tiles don't move.
        tvItemList.get(index).setVisibility(View.INVISIBLE);
        // Evaluation is offered only while every place is filled.
        if (placed.size() == shuffledItems.size()) {
            showEvaluateButton();
        } else {
            hideEvaluateButton();
        }
    }

    /**
     * Takes back the last placed item to its tile; withdraw always undoes the most recent move.
     */
    private void withdrawItem() {
        // After the pop, the stack size is the place just vacated: with three placed, popping
        // leaves 2, and place index 2 goes back to "3.".
        int index = placed.pop();
        int place = placed.size();
        tvPlaceList.get(place).setText((place + 1) + ".");
        tvItemList.get(index).setText(shuffledItems.get(index).getText());
        tvItemList.get(index).setVisibility(View.VISIBLE);
        // A place is now empty, so evaluation can't be offered.
        hideEvaluateButton();
    }

    /**
     * The placed order is right when the sort orders read from the top are the ascending sort
     * orders (items sharing a sort order may stand either way). Each place turns green when it
     * holds a fitting item, red otherwise; a right order earns the task's full score.
     */
    @Override
    protected int evaluateBoard() {
        // expected holds every sort order in ascending order; for example, tiles with sort orders
        // 3, 1, 2 expect 1, 2, 3 from the top.
        List<Integer> expected = new ArrayList<Integer>();
        for (TaskItemOrder.OrderItem item : shuffledItems) {
            expected.add(item.getSortOrder());
        }
        Collections.sort(expected);

        boolean correct = true;
        for (int place = 0; place < placed.size(); place++) {
            // Stack.get counts from the bottom, so placed.get(0) is the first item placed, which
            // sits in the top place.
            boolean fits = shuffledItems.get(placed.get(place)).getSortOrder() == expected.get(place);
            if (!fits) correct = false;
            tvPlaceList.get(place).setTextColor(getResources().getColor(fits ? R.color.green : R.color.red));
        }
        Log.d(TAG, "order " + placed + ", " + (correct ? "right" : "wrong"));
        // Evaluation is offered only when every place is filled, so the loop checks all places. A
        // single misfit gives 0 rather than a share of the score.
        return correct ? task.getScore() : 0;
    }
}
