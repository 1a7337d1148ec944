/*
 * Fills in the base's hooks for a free-text answer. showQuiz clears the field and ties the
 * evaluate button to its contents, and evaluateBoard compares the text, locks the field and scores
 * it. The base's evaluated flag stops the watcher from bringing the button back afterwards.
 */
package hu.jalmetra.rfmlib.game;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.TaskItemTypeQuiz;
import hu.jalmetra.rfmlib.R;

/**
 * Typed-answer quiz (game type 13): one random question of the task is shown, the player types the
 * answer, evaluates, and the result is stored in the game's saved state before the screen
 * finishes.
 */
public class TypeQuizActivity extends GameScreenBase<TaskItemTypeQuiz> {

    private static final String TAG = "TypeQuizActivity";

    private EditText etAnswer;
    private TextView tvSolution;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_type_quiz_game;
    }

    @Override
    protected void initViews() {
        etAnswer = (EditText) findViewById(R.id.et_answer);
        tvSolution = (TextView) findViewById(R.id.tv_solution);
    }

    @Override
    protected void showQuiz() {
        tvQuestion.setText(taskItem.getText());
        // The field is cleared before the watcher is added, so this reset does not reach the
        // watcher.
        etAnswer.setText("");

        // Evaluation is offered only while something other than blanks is typed.
        etAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Disabling the field after evaluation must not bring the button back.
                if (evaluated) return;
                if (s.toString().trim().length() > 0) {
                    showEvaluateButton();
                } else {
                    hideEvaluateButton();
                }
            }
        });
    }

    /**
     * The typed text is compared with the answer ignoring case and the blanks around both; a right
     * answer earns the task's full score. A wrong one shows the right answer below.
     */
    @Override
    protected int evaluateBoard() {
        String typed = etAnswer.getText().toString().trim();
        // Example: "  budapest " typed against "Budapest" is right; "Buda pest" is wrong, because
        // blanks inside the text still count.
        boolean correct = typed.equalsIgnoreCase(taskItem.getAnswer().trim());
        Log.d(TAG, "typed " + typed + ", " + (correct ? "right" : "wrong"));

        // Locked so the judged text cannot change on screen.
        etAnswer.setEnabled(false);
        etAnswer.setTextColor(getResources().getColor(correct ? R.color.green : R.color.red));
        if (!correct) {
            tvSolution.setText(taskItem.getAnswer());
            tvSolution.setVisibility(View.VISIBLE);
        }
        return correct ? task.getScore() : 0;
    }
}
