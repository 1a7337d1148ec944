/*
 * Fills in the hooks of GameScreenBase for a question with listed answers, and reads the type from
 * the launching intent first so that drawing and scoring both branch on it. The simple type hands
 * its answers to QuizAdapter as Answer beans and lets the adapter judge them. The multi type
 * builds its own rows of MyCheckBox and keeps them in answerBoxes in the same order as the task's
 * answers, and evaluateBoard relies on that order when it pairs each box with its answer. Marking
 * shows or hides the evaluate button until evaluated is set, and after that the marks no longer
 * change.
 */
package hu.jalmetra.rfmlib.game;

import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Adapters.QuizAdapter;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemQuiz;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.db.Bean.Answer;
import hu.jalmetra.EContentViewer.db.Bean.Question;
import hu.jalmetra.rfmlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Quiz (game types 1 and 2, told apart by the "quiz_type" extra): one random question of the task
 * is shown with its answers. Type 2 (simple) takes one marked answer through QuizAdapter; type 1
 * (multi) lets any number of answers be marked and is right only when exactly the right answers
 * are marked. After evaluation the result is stored in the game's saved state.
 */
public class QuizGameActivity extends GameScreenBase<TaskItemQuiz> {

    private static final String TAG = "QuizGameActivity";

    /**
     * Set in getQuiz before the base's own step runs; any value other than QUIZ_MULTI is played as
     * the simple quiz.
     */
    private int quizType;
    private ListView lvAnswers;
    private LinearLayout llAnswers;
    private QuizAdapter adapter;
    /**
     * Filled only for the multi type; the box at index i belongs to the task's answer i.
     */
    private List<MyCheckBox> answerBoxes;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quiz_game;
    }

    @Override
    protected void getQuiz() {
        // With no extra, the quiz falls back to the simple type.
        quizType = getIntent().getIntExtra("quiz_type", Game.Type.QUIZ_SIMPLE);
        super.getQuiz();
    }

    @Override
    protected void initViews() {
        lvAnswers = (ListView) findViewById(R.id.lv_answers);
        llAnswers = (LinearLayout) findViewById(R.id.ll_answers);
    }

    @Override
    protected void showQuiz() {
        tvQuestion.setText(taskItem.getQuestion());

        if (quizType == Game.Type.QUIZ_MULTI) {
            lvAnswers.setVisibility(View.GONE);
            findViewById(R.id.sv_answers).setVisibility(View.VISIBLE);
            showMultiAnswers();
        } else {
            List<Answer> answers = new ArrayList<Answer>();
            for (TaskItemQuiz.QuizAnswer quizAnswer : taskItem.getAnswers()) {
                Answer answer = new Answer();
                answer.setText(quizAnswer.getText());
                // Only an isRight of exactly 1 counts as right; any other number makes a wrong
                // answer.
                answer.setTrue(quizAnswer.getIsRight() == 1);
                answers.add(answer);
            }
            adapter = new QuizAdapter(this, new Question(taskItem.getQuestion(), answers));
            // The adapter redraws on every mark, so a change means the player has chosen; the
            // check after evaluation redraws too, when evaluated is already set.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (!evaluated) showEvaluateButton();
                }
            });
            lvAnswers.setAdapter(adapter);
        }
    }

    /**
     * One row (box and text) per answer; the box or the text toggles the mark.
     */
    private void showMultiAnswers() {
        // A fresh list on each call, so its indexes start at 0 in step with getAnswers.
        answerBoxes = new ArrayList<MyCheckBox>();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (TaskItemQuiz.QuizAnswer quizAnswer : taskItem.getAnswers()) {
            // Inflated against llAnswers for its layout params but not attached (false); addView
            // below attaches it once the row is set up.
            View row = inflater.inflate(R.layout.row_answer, llAnswers, false);
            final MyCheckBox rb = (MyCheckBox) row.findViewById(R.id.rb);
            TextView tv = (TextView) row.findViewById(R.id.tv_answer);
            rb.setDrawable(R.drawable.radio_blue, R.drawable.radio_off);
            rb.setChecked(false);
            tv.setText(quizAnswer.getText());
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMarksChanged();
                }
            });
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After evaluation the text no longer toggles, so the coloured result stays as
                    // drawn.
                    if (evaluated) return;
                    rb.setChecked(!rb.isChecked());
                    onMarksChanged();
                }
            });
            answerBoxes.add(rb);
            llAnswers.addView(row);
        }
    }

    /**
     * Evaluation is offered while at least one answer is marked.
     */
    private void onMarksChanged() {
        // Once evaluated, the button is left as the evaluation put it.
        if (evaluated) return;
        for (MyCheckBox rb : answerBoxes) {
            if (rb.isChecked()) {
                showEvaluateButton();
                return;
            }
        }
        // Reached only when no box is checked, for example after the player unmarks the last one.
        hideEvaluateButton();
    }

    /**
     * A right answer earns the task's full score. The right answers turn green; a wrongly marked
     * one turns red.
     */
    @Override
    protected int evaluateBoard() {
        boolean correct;
        if (quizType == Game.Type.QUIZ_MULTI) {
            correct = true;
            // Every box is visited even after a mismatch, so that all of them are disabled and
            // recoloured. Example: right answers 1,0,1 with marks 1,0,0 give a mismatch at the
            // third, so the quiz is wrong; the first and third boxes turn green and checked, and
            // the second stays blue.
            for (int i = 0; i < answerBoxes.size(); i++) {
                MyCheckBox rb = answerBoxes.get(i);
                boolean right = taskItem.getAnswers().get(i).getIsRight() == 1;
                boolean marked = rb.isChecked();
                if (right != marked) correct = false;
                // A click on the box would toggle it, so it is made inert before recolouring.
                rb.setEnabled(false);
                rb.setClickable(false);
                if (right) {
                    rb.setDrawable(R.drawable.radio_green, R.drawable.radio_off);
                    rb.setChecked(true);
                } else if (marked) {
                    rb.setDrawable(R.drawable.radio_red, R.drawable.radio_off);
                } else {
                    rb.setDrawable(R.drawable.radio_blue, R.drawable.radio_off);
                }
            }
        } else {
            // The adapter decides the simple type from the Answer beans built in showQuiz.
            correct = adapter.checkAnswer();
        }
        Log.d(TAG, "quiz type " + quizType + ", " + (correct ? "right" : "wrong"));
        return correct ? task.getScore() : 0;
    }
}
