/*
 * Generic two-button dialog frame built like InputDialog but without a text field: the constructor
 * inflates the layout, sets or hides the title and wires the buttons. Callers and subclasses
 * supply the content through addView into the layout container and through setQuestion. The
 * positive button calls onSend with no argument and the negative one calls
 * onNegativeButtonClicked, each followed by dismiss, so subclasses must read any views they added
 * themselves inside onSend.
 */
package hu.jalmetra.rfmlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.TypeFaceHandler;

public abstract class ML_BaseDialog extends Dialog{

    TypeFaceHandler tfh;
    TextView tvTitle,tvQuestion;
    LinearLayout layout;
    Button btn1,btn2;

    public ML_BaseDialog(Context context, String title, String positiveButton, String negativeButton) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ml_dialog_base);
        // This gives full width, wrapped height and a transparent window background, the same as
        // InputDialog.
        getWindow().setLayout(-1,-2);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        tfh = new TypeFaceHandler(context);
        init(title,positiveButton,negativeButton);

    }

    private void init(String title, String positiveButton, String negativeButton) {

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvQuestion = (TextView) findViewById(R.id.textView);
        layout = (LinearLayout) findViewById(R.id.layout);
        btn1 = (Button) findViewById(R.id.btnSend);
        btn2 = (Button) findViewById(R.id.btn2);

        if(Toolkit.isNullOrEmpty(title)){
            hideTitle();
        }else{
            tvTitle.setText(title);
            tvTitle.setTypeface(tfh.getRobotoLight());
        }

        // The positive button is always visible; only the negative button can be hidden.
        btn1.setText(positiveButton);
        btn1.setTypeface(tfh.getRobotoLight());
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSend();
                dismiss();
            }
        });

        // A null or empty label hides btn2, which leaves a single-button dialog.
        if(Toolkit.isNullOrEmpty(negativeButton)){
            btn2.setVisibility(View.GONE);
        }else{
            btn2.setVisibility(View.VISIBLE);
            btn2.setText(negativeButton);
            btn2.setTypeface(tfh.getRobotoLight());
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNegativeButtonClicked();
                    dismiss();
                }
            });
        }
    }

    public abstract void onNegativeButtonClicked();
    public void hideTitle(){
        tvTitle.setVisibility(View.GONE);
    }
    /**
     * This makes the question view visible whatever its state in the layout, and it gets the same
     * light typeface as the title.
     */
    public void setQuestion(String question){
        tvQuestion.setVisibility(View.VISIBLE);
        tvQuestion.setText(question);
        tvQuestion.setTypeface(tfh.getRobotoLight());
    }

    public abstract void onSend();


    public void addView(View v){layout.addView(v);}

}
