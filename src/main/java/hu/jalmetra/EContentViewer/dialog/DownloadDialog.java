/*
 * Non-cancelable progress dialog with a title, a message, a progress bar, a percentage label and a
 * second numeric counter, laid out full width on a transparent window. setProgress moves the bar
 * and recomputes the percentage label from the bar's stored progress and max. setProgress2 keeps a
 * separate counter that is shown as plain text. EventsDownloadDialog drives these setters from
 * broadcasts.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.rfmlib.R;

public class DownloadDialog extends Dialog {

    private ProgressBar pb;
    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvProgress;
    private TextView tvProgress2;
    private int progress2;
    private Context context;

    public DownloadDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_progress);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(
                android.R.color.transparent)));
        setCancelable(false);
        initUI();
    }

    private void initUI() {
        pb = (ProgressBar) findViewById(R.id.pb);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        tvProgress2 = (TextView) findViewById(R.id.tv_progress2);
    }

    public void setMax(int max) {
        pb.setMax(max);
    }

    public int getMax() {
        return pb != null ? pb.getMax() : 0;
    }

    public void setProgress(int progress) {

        if (pb != null) {
            pb.setProgress(progress);
            // Reads the progress back from the bar rather than using the argument, so the label
            // follows the bar's stored value. For example, 50 of max 200 gives 25.0 and shows
            // "25%", and 37 of 120 gives 30.83, truncated to "30%".
            float perc = (float)pb.getProgress() / (float)pb.getMax() * 100;
            tvProgress.setText((int) perc + "%");
        }
    }

    public int getProgress() {
        return pb != null ? pb.getProgress() : 0;
    }

    public void setProgress2(int progress) {
        progress2 = progress;
        // A negative value clears the text: -1 shows nothing and 5 shows "5". The value is stored
        // either way.
        if (progress2 >= 0) {
            tvProgress2.setText("" + progress);
        } else {
            tvProgress2.setText("");
        }
    }

    public int getProgress2() {
        return progress2;
    }

    public void setIndeterminate(boolean b) {
        if (pb != null) {
            pb.setIndeterminate(b);
            // Passing false does not bring back the percentage label hidden here.
            if (b == true && tvProgress != null) {
                tvProgress.setVisibility(View.GONE);
            }
        }
    }

    public void setDialogTitle(String title) {
        if (Toolkit.isNullOrEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    public void setMessage(String text) {
        tvMessage.setText(text);
    }

    /**
     * Moves only the bar; the percentage label is refreshed only by setProgress.
     */
    public void incrementProgressBy(int diff) {
        if (pb != null) {
            pb.incrementProgressBy(diff);
        }
    }

    /**
     * Requires the label's background to be a GradientDrawable; after setProgressCounterBackground
     * with another drawable type, this cast throws ClassCastException.
     */
    public void setProgressTextColor(int color) {
        ((GradientDrawable) tvProgress.getBackground()).setColor(color);
    }

    public void setHeaderBackground(int color) {
        tvTitle.setBackgroundColor(color);
    }
    
    public void setProgressCounterBackground(Drawable drawable) {
        tvProgress.setBackgroundDrawable(drawable);
    }
    
    /**
     * Fills max into the message's current format text and replaces it, so the message must
     * already contain a placeholder that accepts an int.
     */
    public DownloadDialog setSize(int max) {
        String res = tvMessage.getText().toString();
        res = String.format(res, max);
        tvMessage.setText(res);

        return this;
    }

}
