/*
 * Non-cancelable, wrap-sized dialog with a title, a message and three buttons. The again button
 * dismisses the dialog and calls onAgain, the settings button calls onSettings and leaves the
 * dialog open, and the exit button only dismisses, with no callback. The title and message are set
 * from string resource ids after construction.
 */
package hu.jalmetra.rfmlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import hu.jalmetra.rfmlib.R;

public abstract class NetCheckDialog3 extends Dialog {


    private Button btAgain, btConnectionSettings, btExit;
    private TextView tvTitle, tvMessage;

    public NetCheckDialog3(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
        getWindow().setLayout(-2, -2);
        setContentView(R.layout.dialog_netcheck3);
        // With cancel disabled, the three buttons are the only way the user can close the dialog.
        setCancelable(false);
        initUI();
    }

    private void initUI() {
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btAgain = (Button) findViewById(R.id.bt_again);
        btConnectionSettings = (Button) findViewById(R.id.bt_settings);
        btExit = (Button) findViewById(R.id.bt_exit);

        btAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onAgain();
            }
        });
        btConnectionSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no dismiss here, so the dialog stays up after onSettings and the again
                // and exit buttons remain available.
                onSettings();
            }
        });
        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * This takes a string resource id, which is passed to TextView.setText(int).
     */
    public void setDialogTitle(int title) {
        if (tvTitle != null)
            tvTitle.setText(title);
    }

    public void setDialogMessage(int message) {
        if (tvMessage != null)
            tvMessage.setText(message);
    }


    public abstract void onAgain();

    public abstract void onSettings();
}
