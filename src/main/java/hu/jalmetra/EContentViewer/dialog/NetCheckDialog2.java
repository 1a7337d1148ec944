/*
 * Builds a title-less dialog from dialog_netcheck2 and routes its three buttons to abstract
 * callbacks that a subclass supplies. The constructor both inflates the layout and wires the
 * buttons, so setDialogMessage works right after construction.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import hu.jalmetra.rfmlib.R;

/**
 * Asks before a download on mobile data: open the network settings, leave, or download anyway.
 * Sibling of rfmlib.dialog.NetCheckDialog3 (no network: settings or try again).
 */
public abstract class NetCheckDialog2 extends Dialog {

    private Button btDownload, btConnectionSettings, btExit;
    private TextView tvMessage;

    public NetCheckDialog2(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the layout's own shape show; -2 for width and
        // height is WRAP_CONTENT, so the window is only as large as its content.
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
        getWindow().setLayout(-2, -2);
        setContentView(R.layout.dialog_netcheck2);
        // Back and outside taps do not close it, so the user has to choose one of the buttons.
        setCancelable(false);
        initUI();
    }

    private void initUI() {
        tvMessage = (TextView) findViewById(R.id.tv_message);
        btDownload = (Button) findViewById(R.id.bt_download);
        btConnectionSettings = (Button) findViewById(R.id.bt_settings);
        btExit = (Button) findViewById(R.id.bt_exit);

        btDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download and Exit dismiss the dialog before calling back, so the callback can
                // open another screen or dialog. Settings leaves the dialog showing, so it is
                // still there when the user returns.
                dismiss();
                onDownload();
            }
        });
        btConnectionSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettings();
            }
        });
        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onExit();
            }
        });
    }

    /**
     * Takes a string resource id, not text.
     */
    public void setDialogMessage(int message) {
        if (tvMessage != null)
            tvMessage.setText(message);
    }

    public abstract void onSettings();

    public abstract void onExit();

    public abstract void onDownload();
}
