/*
 * Base for two-button dialogs built on the dialog_base layout. The constructor looks up the views,
 * hides the title when it is empty and shows the second button only when it has text. Subclasses
 * implement onSend and onNegativeButtonClicked, which run when the first or second button is
 * pressed, just before the dialog dismisses. The color and drawable setters skip any view that was
 * not found, while setQuestion, setQuestionHtml, addView and hideTitle use their views directly.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.rfmlib.R;

/**
 * Alap dialógusablak
 */
public abstract class BaseDialog extends Dialog {
    TextView tvMessage;
    TextView tvTitle;
    TextView tvQuestion;
    WebView wvQuestion;
    LinearLayout layout;
    LinearLayout llButtons;
    Button btn1;
    Button btn2;

    public BaseDialog(Context context, String title, String btn1Text, String btn2Text) {
        super(context);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_base);
        getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
      
        tvQuestion = (TextView)findViewById(R.id.textView);
        wvQuestion = (WebView)findViewById(R.id.wv_question);
        layout = (LinearLayout)findViewById(R.id.layout);
        llButtons = (LinearLayout)findViewById(R.id.ll_buttons);
        btn1 = (Button)findViewById(R.id.btnSend);
        btn2 = (Button)findViewById(R.id.btn2);
        if (Toolkit.isNullOrEmpty(title)) {
            hideTitle();
        } else {
            tvTitle.setText(title);
        }

        btn1.setText(btn1Text);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hook runs before dismiss, so a subclass can still read any input it placed
                // in the layout.
                onSend();
                dismiss();
            }
        });

        // Null or empty text sets the second button to GONE, so it takes no space in the layout.
        if (!Toolkit.isNullOrEmpty(btn2Text)) {
            btn2.setVisibility(View.VISIBLE);
            btn2.setText(btn2Text);
            btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onNegativeButtonClicked();
                    dismiss();
                }
            });
        } else {
            btn2.setVisibility(View.GONE);
        }
    }
    
    public void setTitleColor(int color) {
    	if (tvTitle != null) {
    		tvTitle.setTextColor(color);
    	}
    }
    
    public void setMessageColor(int color) {
    	if (tvQuestion != null) {
    		tvQuestion.setTextColor(color);
    	}
    }
    
    public void setBackgroundColor(int color) {
    	if (layout != null) {
    		layout.setBackgroundColor(color);
    	}
    	if (llButtons != null) {
    		llButtons.setBackgroundColor(color);
    	}
    }
    
    public void setHeaderColor(int color) {
    	if (tvTitle != null) {
    		tvTitle.setBackgroundColor(color);
    	}
    }
    
    public void setButtonsColor(int color) {
    	if (btn1 != null) {
    		btn1.setBackgroundColor(color);
    	}
    	if (btn2 != null) {
    		btn2.setBackgroundColor(color);
    	}
    }
    
    public void setNegativeButtonColor(int color) {
    	if (btn2 != null) {
    		btn2.setBackgroundColor(color);
    	}
    }
    
    public void setButtonsDrawable(Drawable drawable) {
    	if (btn1 != null) {
    		btn1.setBackgroundDrawable(drawable);
    	}
    	if (btn2 != null) {
    		btn2.setBackgroundDrawable(drawable);
    	}
    }
    
    public void setPositiveButtonColor(int color) {
    	if (btn1 != null) {
    		btn1.setBackgroundColor(color);
    	}
    }
    
    public void addView(View v) {
        layout.addView(v);
    }

    public void hideTitle() {
        tvTitle.setVisibility(View.GONE);
    }
    
    /**
     * The text view and the web view are revealed independently, so calling both setQuestion and
     * setQuestionHtml shows both.
     */
    public void setQuestion(String text) {
    	tvQuestion.setVisibility(View.VISIBLE);
        tvQuestion.setText(text);
    }

    public void setQuestionHtml(String text) {
    	wvQuestion.setVisibility(View.VISIBLE);
        // With a null base URL, relative links in the HTML have nothing to resolve against; the
        // string is passed in as UTF-8 text/html.
        wvQuestion.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
        int sdkVersion = Build.VERSION.SDK_INT;
    }
    
    public abstract void onSend();
    public abstract void onNegativeButtonClicked();
}
