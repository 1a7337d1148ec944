/*
 * Builds the board in showQuiz from the item GameScreenBase loaded, then lets each EditText's
 * watcher copy its text into one grid row and show or hide the base's evaluate button. rowCells
 * and etWordList are filled in the same loop, so index i in both lists, and in
 * taskItem.getWords(), is always the same word. fillRow, isAllTyped and evaluateBoard all depend
 * on that shared index. evaluateBoard is reached only through the base's evaluate(), which sets
 * evaluated first, so the watchers stop reacting once play ends.
 */
package hu.jalmetra.rfmlib.game;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.TaskItemCrossWord;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Crossword (game type 15): the first item of the task gives words, each standing on its own row
 * from its start column, and a solution read down the answer column (highlighted). The player
 * types each word under its definition; the letters appear in the grid. When every word is typed
 * to its length the player evaluates: each word turns green or red, the solution is shown, and
 * the score is the task's score shared out over the words typed right.
 */
public class CrossWordGameActivity extends GameScreenBase<TaskItemCrossWord> {

    private static final String TAG = "CrossWordGameActivity";

    private LinearLayout llGrid;
    private LinearLayout llWords;
    private TextView tvSolution;
    /**
     * One array per word, in word order; entry k is the grid cell that shows the word's k-th
     * letter, so each array is as long as its answer.
     */
    private List<TextView[]> rowCells;
    /**
     * The typing field of each word, kept at the same index as that word's cells in rowCells.
     */
    private List<EditText> etWordList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cross_word_game;
    }

    /**
     * The first item of the task is played, as on the other puzzle boards.
     */
    @Override
    protected TaskItemCrossWord pickTaskItem(List<TaskItemCrossWord> taskItems) {
        // The task needs at least one item, or get(0) throws IndexOutOfBoundsException.
        return taskItems.get(0);
    }

    @Override
    protected void initViews() {
        llGrid = (LinearLayout) findViewById(R.id.ll_grid);
        llWords = (LinearLayout) findViewById(R.id.ll_words);
        tvSolution = (TextView) findViewById(R.id.tv_solution);
    }

    @Override
    protected void showQuiz() {
        tvQuestion.setText(taskItem.getName());
        List<TaskItemCrossWord.Word> words = taskItem.getWords();

        // The grid spans from the leftmost start column to the end of the longest-reaching word,
        // whichever base the columns count from.
        int firstCol = taskItem.getAnswerCol();
        int lastCol = taskItem.getAnswerCol();
        for (TaskItemCrossWord.Word word : words) {
            firstCol = Math.min(firstCol, word.getStartCol());
            lastCol = Math.max(lastCol, word.getStartCol() + word.getAnswer().length() - 1);
        }
        // For answer column 3 and two words, one starting at 1 with 5 letters and one at 3 with 4
        // letters, firstCol is 1 and lastCol is 3 + 4 - 1 = 6, which gives 6 columns.
        int columns = lastCol - firstCol + 1;
        int screenWidth = MyApplicationContext.getScreenDimension()[0];
        // One cell more than the grid's columns is reserved for the row number, and the size is
        // capped at a tenth of the width. On a 1080 px screen with 8 columns, 1040 / 9 = 115 and
        // 1080 / 10 = 108, so cells are 108 px.
        int cellSize = Math.min((screenWidth - 40) / (columns + 1), screenWidth / 10);

        rowCells = new ArrayList<TextView[]>();
        etWordList = new ArrayList<EditText>();
        // Words come sorted by start row, so the grid rows and the definitions share one order.
        for (int i = 0; i < words.size(); i++) {
            TaskItemCrossWord.Word word = words.get(i);
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView tvNumber = createCell(cellSize);
            tvNumber.setText((i + 1) + ".");
            ll.addView(tvNumber);

            TextView[] cells = new TextView[word.getAnswer().length()];
            for (int col = firstCol; col <= lastCol; col++) {
                TextView cell = createCell(cellSize);
                // letter is this column's position within the word. Columns outside the word still
                // get a cell but are made INVISIBLE, which keeps its space, so every row lines up
                // under the same grid columns. The cell on the answer column gets the highlighted
                // background.
                int letter = col - word.getStartCol();
                if (letter >= 0 && letter < cells.length) {
                    cell.setBackground(getResources().getDrawable(col == taskItem.getAnswerCol() ? R.drawable.active_button : R.drawable.bg_grey_rounded));
                    cells[letter] = cell;
                } else {
                    cell.setVisibility(View.INVISIBLE);
                }
                ll.addView(cell);
            }
            rowCells.add(cells);
            llGrid.addView(ll);

            TextView tvDefinition = new TextView(this);
            tvDefinition.setPadding(0, 16, 0, 0);
            tvDefinition.setTextColor(getResources().getColor(R.color.text_dark));
            tvDefinition.setText((i + 1) + ". " + word.getDefinition());
            llWords.addView(tvDefinition);

            final EditText etWord = new EditText(this);
            etWord.setSingleLine(true);
            etWord.setInputType(InputType.TYPE_CLASS_TEXT);
            // The length filter stops typing past the word's length, and the hint shows that
            // length. A word therefore counts as complete exactly when its text length equals
            // cells.length.
            etWord.setFilters(new InputFilter[]{new InputFilter.LengthFilter(cells.length)});
            etWord.setHint(cells.length + "");
            // row is copied into a final local so the anonymous watcher can use this word's index.
            final int row = i;
            etWord.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // After evaluation, edits no longer change the grid or the button.
                    if (evaluated) return;
                    fillRow(row, s.toString());
                    // Evaluation is offered only while every word is typed to its full length.
                    if (isAllTyped()) {
                        showEvaluateButton();
                    } else {
                        hideEvaluateButton();
                    }
                }
            });
            etWordList.add(etWord);
            llWords.addView(etWord);
        }
    }

    /**
     * Every grid cell, the row number included, is a square of the given size with a 1 px margin
     * on each side.
     */
    private TextView createCell(int size) {
        TextView cell = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(1, 1, 1, 1);
        cell.setLayoutParams(params);
        cell.setGravity(Gravity.CENTER);
        cell.setTypeface(cell.getTypeface(), Typeface.BOLD);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cell.setTextColor(getResources().getColor(R.color.text_dark));
        return cell;
    }

    /**
     * Rewrites the whole row from the typed text. Cell i shows the upper-cased i-th character, and
     * cells past the end of the text are cleared, so deleting letters empties their cells again.
     * The length filter keeps typed no longer than the row.
     */
    private void fillRow(int row, String typed) {
        TextView[] cells = rowCells.get(row);
        for (int i = 0; i < cells.length; i++) {
            cells[i].setText(i < typed.length() ? (typed.charAt(i) + "").toUpperCase() : "");
        }
    }

    /**
     * True only when every field's length equals its word's letter count. With no words the loop
     * is skipped and the method returns true.
     */
    private boolean isAllTyped() {
        for (int i = 0; i < etWordList.size(); i++) {
            if (etWordList.get(i).getText().length() != rowCells.get(i).length) return false;
        }
        return true;
    }

    /**
     * Each word is compared ignoring case. For example 3 right words of 4 in a 20 point task give
     * 15; all right gives the full score.
     */
    @Override
    protected int evaluateBoard() {
        List<TaskItemCrossWord.Word> words = taskItem.getWords();
        int right = 0;
        for (int i = 0; i < words.size(); i++) {
            EditText etWord = etWordList.get(i);
            boolean correct = etWord.getText().toString().equalsIgnoreCase(words.get(i).getAnswer());
            if (correct) right++;
            int color = getResources().getColor(correct ? R.color.green : R.color.red);
            // Disabling the field freezes the answer. The field and the word's grid cells then
            // share the green or red colour.
            etWord.setEnabled(false);
            etWord.setTextColor(color);
            for (TextView cell : rowCells.get(i)) {
                cell.setTextColor(color);
            }
        }
        tvSolution.setText(getString(R.string.game_solution) + ": " + taskItem.getAnswer());
        Log.d(TAG, right + " of " + words.size() + " words right");
        // Integer division rounds down: 1 right of 3 in a 20 point task gives 20 * 1 / 3 = 6. The
        // empty check avoids dividing by zero.
        return words.isEmpty() ? 0 : task.getScore() * right / words.size();
    }
}
