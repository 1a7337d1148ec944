/*
 * Builds the letter grid from the words' coordinates, then keeps three pieces of state in step:
 * selected holds the tapped cells in the pack's own coordinates, foundCells holds the cells of
 * words already found, and foundWords holds one flag per word in the task's order, an order
 * tvWordList shares. Each tap goes through toggleCell, which repaints the cell and calls
 * checkSelection. A match marks the word, moves its cells from selected to foundCells and updates
 * the counter; on the last word it calls the base's evaluate, after which taps are ignored.
 * coordBase turns pack coordinates into array indexes wherever the grid is read.
 */
package hu.jalmetra.rfmlib.game;

import android.graphics.Typeface;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.TaskItemWordSearch;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Word search (game type 7): the first item of the task gives a grid of x by y letters in which
 * the words stand at their coordinates; the other cells get random letters. The player taps the
 * cells of a word (in any order); when the tapped cells are exactly the cells of a word not yet
 * found, the word is found. When every word is found the time left gives the score, as on the
 * other boards that are solved rather than checked.
 */
public class WordSearchGameActivity extends GameScreenBase<TaskItemWordSearch> {

    private static final String TAG = "WordSearchGameActivity";

    /**
     * Fill letters, drawn at random for cells no word uses.
     */
    private static final String[] ABC = {"A", "Á", "B", "C", "D", "E", "É", "F", "G", "H", "I", "Í", "J", "K", "L", "M", "N", "O", "Ó", "Ö", "Ő", "P", "Q", "R", "S", "T", "U", "Ú", "Ü", "Ű", "V", "W", "X", "Y", "Z"};

    private LinearLayout llGrid;
    private TextView tvFound;
    private LinearLayout llWords;
    // cells by row, then column
    private TextView[][] cells;
    /**
     * Same shape as cells; a cell stays true once any of its words is found.
     */
    private boolean[][] foundCells;
    /**
     * Holds coordinates as the pack gives them (x first), so they compare directly with a word's
     * coordinates.
     */
    private Set<Pair<Integer, Integer>> selected;
    private boolean[] foundWords;
    private List<TextView> tvWordList;
    // 0 when the coordinates count from 0, 1 when they count from 1
    private int coordBase;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_word_search_game;
    }

    /**
     * The first item of the task is played, as on the other puzzle boards.
     */
    @Override
    protected TaskItemWordSearch pickTaskItem(List<TaskItemWordSearch> taskItems) {
        // Assumes the task has at least one item.
        return taskItems.get(0);
    }

    /**
     * The board is solved rather than checked: finding the last word ends play.
     */
    @Override
    protected boolean hasEvaluateButton() {
        return false;
    }

    @Override
    protected void initViews() {
        llGrid = (LinearLayout) findViewById(R.id.ll_grid);
        tvFound = (TextView) findViewById(R.id.tv_found);
        llWords = (LinearLayout) findViewById(R.id.ll_words);
    }

    @Override
    protected void showQuiz() {
        tvQuestion.setText(taskItem.getName());
        int columns = taskItem.getXDim();
        int rows = taskItem.getYDim();
        List<TaskItemWordSearch.Word> words = taskItem.getWords();

        // The pack does not say whether coordinates count from 0 or from 1: a coordinate that
        // reaches the dimension itself can only count from 1.
        coordBase = 0;
        for (TaskItemWordSearch.Word word : words) {
            for (Pair<Integer, Integer> c : word.getCoords()) {
                // A base of 1 is chosen only when some coordinate reaches a dimension. On a 5 by 5
                // grid a coordinate of 5 sets it, while a pack whose words never touch the last
                // row or column is read from 0.
                if (c.first >= columns || c.second >= rows) coordBase = 1;
            }
        }

        String[][] letters = new String[rows][columns];
        for (TaskItemWordSearch.Word word : words) {
            // Blanks are dropped and letters uppercased, so letter i goes to coordinate i. The
            // loop stops at the shorter of the two lists, and a cell shared by two words keeps the
            // later word's letter.
            String w = word.getWord().replaceAll(" ", "").toUpperCase();
            for (int i = 0; i < word.getCoords().size() && i < w.length(); i++) {
                Pair<Integer, Integer> c = word.getCoords().get(i);
                letters[c.second - coordBase][c.first - coordBase] = w.charAt(i) + "";
            }
        }
        Random r = new Random();

        int screenWidth = MyApplicationContext.getScreenDimension()[0];
        // The cell fits the width minus a 40 pixel margin but is never wider than an eighth of the
        // screen. Example: a 1080 pixel screen with 10 columns gives min(104, 135) = 104; with 5
        // columns it gives min(208, 135) = 135.
        int cellSize = Math.min((screenWidth - 40) / columns, screenWidth / 8);
        cells = new TextView[rows][columns];
        foundCells = new boolean[rows][columns];
        selected = new HashSet<Pair<Integer, Integer>>();
        for (int y = 0; y < rows; y++) {
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            for (int x = 0; x < columns; x++) {
                final TextView cell = new TextView(this);
                cell.setLayoutParams(new LinearLayout.LayoutParams(cellSize, cellSize));
                cell.setGravity(Gravity.CENTER);
                cell.setTypeface(cell.getTypeface(), Typeface.BOLD);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                cell.setTextColor(getResources().getColor(R.color.text_dark));
                cell.setText(letters[y][x] != null ? letters[y][x] : ABC[r.nextInt(ABC.length)]);
                // Stored back in the pack's base so that the set of selected cells can equal a
                // word's coordinate set.
                final Pair<Integer, Integer> cellCoord = new Pair<Integer, Integer>(x + coordBase, y + coordBase);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!evaluated) toggleCell(cellCoord);
                    }
                });
                cells[y][x] = cell;
                ll.addView(cell);
            }
            llGrid.addView(ll);
        }

        foundWords = new boolean[words.size()];
        tvWordList = new ArrayList<TextView>();
        for (TaskItemWordSearch.Word word : words) {
            TextView tv = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 5, 5);
            tv.setLayoutParams(params);
            tv.setPadding(12, 6, 12, 6);
            tv.setBackground(getResources().getDrawable(R.drawable.bg_grey_rounded));
            tv.setTextColor(getResources().getColor(R.color.text_dark));
            tv.setText(word.getWord());
            tvWordList.add(tv);
            llWords.addView(tv);
        }
        // Shows 0 of the word count before any tap.
        updateFound();
    }

    /**
     * Tapping a selected cell unselects it, so the order of taps never matters, only the final
     * set.
     */
    private void toggleCell(Pair<Integer, Integer> coord) {
        if (selected.contains(coord)) {
            selected.remove(coord);
        } else {
            selected.add(coord);
        }
        paintCell(coord);
        checkSelection();
    }

    private void paintCell(Pair<Integer, Integer> coord) {
        int x = coord.first - coordBase;
        int y = coord.second - coordBase;
        // Selection is drawn over the found colour, so a found cell that is tapped again shows as
        // selected.
        if (selected.contains(coord)) {
            cells[y][x].setBackgroundColor(getResources().getColor(R.color.game_cell_selected));
        } else if (foundCells[y][x]) {
            cells[y][x].setBackgroundColor(getResources().getColor(R.color.game_cell_found));
        } else {
            cells[y][x].setBackground(null);
        }
    }

    /**
     * A word is found when the selected cells are exactly its cells; the selection then clears
     * and its cells stay marked (a cell may belong to more words).
     */
    private void checkSelection() {
        List<TaskItemWordSearch.Word> words = taskItem.getWords();
        for (int i = 0; i < words.size(); i++) {
            if (foundWords[i]) continue;
            // Duplicate coordinates in a word collapse in the set; the comparison needs the same
            // cells, not the same count.
            Set<Pair<Integer, Integer>> wordCells = new HashSet<Pair<Integer, Integer>>(words.get(i).getCoords());
            if (wordCells.equals(selected)) {
                foundWords[i] = true;
                tvWordList.get(i).setTextColor(getResources().getColor(R.color.white));
                tvWordList.get(i).setBackground(getResources().getDrawable(R.drawable.bg_red_rounded));
                // Copied before clearing, so each cell is repainted after selected is empty and
                // therefore shows the found colour.
                List<Pair<Integer, Integer>> cleared = new ArrayList<Pair<Integer, Integer>>(selected);
                selected.clear();
                for (Pair<Integer, Integer> c : cleared) {
                    foundCells[c.second - coordBase][c.first - coordBase] = true;
                    paintCell(c);
                }
                Log.d(TAG, "found " + words.get(i).getWord());
                updateFound();
                // The check runs only after a find, so evaluate is called once, on the last word.
                if (isAllFound()) {
                    evaluate();
                }
                return;
            }
        }
    }

    private void updateFound() {
        int found = 0;
        for (boolean f : foundWords) {
            if (f) found++;
        }
        tvFound.setText(getString(R.string.game_words_found, found, foundWords.length));
    }

    private boolean isAllFound() {
        for (boolean f : foundWords) {
            if (!f) return false;
        }
        return true;
    }

    /**
     * Solved: the share of the task time left gives the score, as on the memory board; for
     * example 3 of 4 minutes left of a 20 point task gives 15.
     */
    @Override
    protected int evaluateBoard() {
        // getTimeLeft is whole milliseconds, cut to whole seconds before the float division.
        // Example: 150000 ms left on a 4 minute, 20 point task gives 150 / 60 = 2.5 minutes, times
        // 20 over 4 is 12.5, which is cast down to 12.
        return (int) (getTimeLeft() / 1000 / 60f * task.getScore() / task.getTime());
    }
}
