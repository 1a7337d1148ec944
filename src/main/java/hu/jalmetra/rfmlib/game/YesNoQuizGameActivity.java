/*
 * Fills in the base's hooks for a true-or-false statement and keeps its own countdown value, which
 * the base reads and writes through getTimeLeft and setTimeLeft. A tap on either answer stores the
 * choice, locks both buttons and offers evaluation. evaluateBoard then compares the choice with
 * the statement and shows the result icon.
 */
package hu.jalmetra.rfmlib.game;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.TaskItemYesNoQuiz;
import hu.jalmetra.rfmlib.R;

/**
 * Yes/no quiz (game type 12): one random statement of the task is shown, the player answers it
 * true (yes) or false (no), evaluates, and the result is stored in the game's saved state before
 * the screen finishes.
 */
public class YesNoQuizGameActivity extends GameScreenBase<TaskItemYesNoQuiz> {

    private static final String TAG = "YesNoQuizGameActivity";

    // The countdown of this screen, in ms (read and set by the base through getTimeLeft and
    // setTimeLeft).
    private long time;

    private TextView tvYes;
    private TextView tvNo;
    private ImageView ivResult;
    // 1 = yes, 0 = no, -1 = not answered yet
    private int selectedAnswer = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_yes_no_quiz_game;
    }

    @Override
    protected long getTimeLeft() {
        return time;
    }

    @Override
    protected void setTimeLeft(long time) {
        this.time = time;
    }

    @Override
    protected void initViews() {
        tvYes = (TextView) findViewById(R.id.tv_yes);
        tvNo = (TextView) findViewById(R.id.tv_no);
        ivResult = (ImageView) findViewById(R.id.iv_result);
    }

    @Override
    protected void showQuiz() {
        tvQuestion.setText(taskItem.getText());

        // Either choice locks both answers, so exactly one answer can be given per game.
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAnswer(1);
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAnswer(0);
            }
        });
    }

    private void selectAnswer(int answer) {
        selectedAnswer = answer;
        // Both buttons are disabled, so the choice cannot be changed or repeated before or after
        // evaluation.
        tvYes.setEnabled(false);
        tvNo.setEnabled(false);
        TextView tv = answer == 1 ? tvYes : tvNo;
        tv.setBackground(getResources().getDrawable(R.drawable.bg_red_rounded));
        tv.setTextColor(getResources().getColor(R.color.white));
        showEvaluateButton();
    }

    /**
     * The answer is right when "yes" was chosen for a true statement or "no" for a false one;
     * a right answer earns the task's full score.
     */
    @Override
    protected int evaluateBoard() {
        // isTrue maps to 1 only when it is exactly 1, and to 0 otherwise. Example: for a statement
        // with isTrue 0, the answer "no" (0) is right and "yes" (1) is wrong.
        boolean correct = selectedAnswer == (taskItem.getIsTrue() == 1 ? 1 : 0);
        Log.d(TAG, "answer " + selectedAnswer + ", " + (correct ? "right" : "wrong"));
        ivResult.setImageResource(correct ? R.drawable.ic_correct : R.drawable.ic_wrong);
        // The icon stays hidden until evaluation, when it shows the correct or wrong resource.
        ivResult.setVisibility(View.VISIBLE);
        return correct ? task.getScore() : 0;
    }
}
