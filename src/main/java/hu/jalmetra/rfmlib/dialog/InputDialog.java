/*
 * Text-entry dialog whose constructor sets up the layout, the title, optional prefilled text and
 * one or two buttons. The positive button passes the EditText's current contents to onSend and the
 * negative button calls onNegativeButtonClicked, and both then dismiss. Callers can add a question
 * line or extra views after construction through setQuestion and addView, which use the views that
 * init looks up.
 */
package hu.jalmetra.rfmlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.TypeFaceHandler;

public abstract class InputDialog extends Dialog{

    TypeFaceHandler tfh;
    TextView tvTitle,tvQuestion;
    EditText etInput;
    LinearLayout layout;
    Button btn1,btn2;

    public InputDialog(Context context, String title,String text, String positiveButton, String negativeButton) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input);
        // -1 is MATCH_PARENT for width and -2 is WRAP_CONTENT for height, and ColorDrawable(0) is
        // fully transparent, so the layout's own background is what shows.
        getWindow().setLayout(-1,-2);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        tfh = new TypeFaceHandler(context);
        init(title,text,positiveButton,negativeButton);

    }

    private void init(String title, String text, String positiveButton, String negativeButton) {

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvQuestion = (TextView) findViewById(R.id.textView);
        etInput = (EditText) findViewById(R.id.et_input);
        layout = (LinearLayout) findViewById(R.id.layout);
        btn1 = (Button) findViewById(R.id.btnSend);
        btn2 = (Button) findViewById(R.id.btn2);

        if(Toolkit.isNullOrEmpty(title)){
            hideTitle();
        }else{
            tvTitle.setText(title);
            tvTitle.setTypeface(tfh.getRobotoLight());
        }
        // The text argument prefills the input field rather than labelling it; null or empty
        // leaves the field as the layout defines it.
        if(!Toolkit.isNullOrEmpty(text)){
            etInput.setText(text);
        }

        btn1.setText(positiveButton);
        btn1.setTypeface(tfh.getRobotoLight());
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so the user's edits are included; an empty
                // field gives an empty string.
                onSend(etInput.getText().toString());
                dismiss();
            }
        });

        // A null or empty label hides the second button completely, which leaves a single-button
        // dialog.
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
    public void setQuestion(String question){
        tvQuestion.setVisibility(View.VISIBLE);
        tvQuestion.setText(question);
        tvQuestion.setTypeface(tfh.getRobotoLight());
    }

    public abstract void onSend(String text);


    public void addView(View v){layout.addView(v);}

}
