/*
 * Full-screen, non-cancelable dialog that renders caller-supplied HTML in a WebView and can be
 * left through only one control, chosen at construction: a forward button or a back image. Each
 * control calls its abstract hook (onForward or onBack) and then dismisses, so subclasses decide
 * what happens next.
 */
package hu.jalmetra.rfmlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import hu.jalmetra.rfmlib.R;

public abstract class InfoDialog extends Dialog{

    private String text;
    private Button btForward;
    private boolean withButton;
    private ImageView ivBack;

    public InfoDialog(Context context,String text,boolean withButton) {
        super(context, R.style.FullScreenDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(-1,-1);
        getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        setContentView(R.layout.dialog_info);
        // The back key and outside touches do not close it, so the dialog ends only through the
        // control that init wires up.
        setCancelable(false);
        this.text = text;
        this.withButton =withButton;
        init();
    }

    private void init() {
        ivBack = (ImageView)findViewById(R.id.iv_quit);
        btForward = (Button)findViewById(R.id.bt_forward);
        if(withButton){
            // INVISIBLE keeps the back image's space in the layout, but the image gets no listener
            // here, unlike the GONE button in the other branch.
            ivBack.setVisibility(View.INVISIBLE);
            btForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InfoDialog.this.onForward();
                    InfoDialog.this.dismiss();
                }
            });
        }else{
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InfoDialog.this.onBack();
                    InfoDialog.this.dismiss();
                }
            });
            btForward.setVisibility(View.GONE);
        }
        WebView wv = (WebView)findViewById(R.id.wv);
        // The stylesheet path is relative, so it resolves against the asset base URL passed to
        // loadDataWithBaseURL below.
        text = "<link rel=\"stylesheet\" type=\"text/css\" href=\"nlvk_jatek_info_formazott.css\" />"+text;
        wv.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "UTF-8",null);
    }

    public abstract void onForward();
    public abstract void onBack();

    /**
     * This is only useful when withButton was true, because otherwise the button is GONE.
     */
    public void setButtonText(String buttonText){
        btForward.setText(buttonText);
    }
}
