/*
 * Non-cancelable prompt that offers a content update now or later, shown on a transparent window
 * sized to its content. The update button dismisses the dialog, calls
 * DatabaseHandler.renameDBFileToBack and then the subclass's onUpdate. The later button dismisses
 * the dialog and calls onLater. setSize fills a size into the message's own format text.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.rfmlib.R;

public abstract class ContentUpdateDialog extends Dialog {
	private TextView tvMessage;
	private Button btUpdate;
	private Button btLater;
	private TextView tvUpdateMessage;
	private TextView tvHeader;

	public ContentUpdateDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(getContext().getResources().getColor(
						android.R.color.transparent)));
		getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		setContentView(R.layout.dialog_content_update);
		// The back key and taps outside cannot close it, so one of the two buttons must be used.
		setCancelable(false);
		initUI();

	}

	private void initUI() {
		tvMessage = (TextView) findViewById(R.id.tv_message);
		btUpdate = (Button) findViewById(R.id.bt_update);
		btLater = (Button) findViewById(R.id.bt_later);
		tvUpdateMessage = (TextView) findViewById(R.id.tv_update_message);
		tvHeader = (TextView) findViewById(R.id.tv_header);
		
		btUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				dismiss();
				// Runs before onUpdate, so the subclass hook is called after the rename call has
				// returned.
				DatabaseHandler.renameDBFileToBack();
				onUpdate();
			}
		});
		btLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
				onLater();
			}
		});
	}
	
	/**
	 * Uses the current message text as the format pattern and inserts the size with one decimal in
	 * the default locale, so 2.47 becomes 2.5. The result replaces the pattern, so a second call
	 * formats text that has already been filled.
	 */
	public ContentUpdateDialog setSize(float size) {
		
        String res = tvMessage.getText().toString();
        res = String.format(res, String.format("%.1f", size));
		tvMessage.setText(res);

		return this;
	}

	public void setUpdateMessage(String message) {
		if (!Toolkit.isNullOrEmpty(message)) {
			tvUpdateMessage.setVisibility(View.VISIBLE);
			tvUpdateMessage.setText(message);
		} else {
			tvUpdateMessage.setVisibility(View.GONE);
		}
	}

	public void setButtonsColor(int color) {
	    if (btLater != null) {
	        btLater.setBackgroundColor(color);
	    }
	    if (btUpdate != null) {
            btUpdate.setBackgroundColor(color);
        }
	}
	
	public void setHeaderColor(int color) {
	    if (tvHeader != null) {
	        tvHeader.setBackgroundColor(color);
	    }
	}
	
	public abstract void onLater();

	public abstract void onUpdate();
}
