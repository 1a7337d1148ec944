/*
 * Gives MyLocation's two location alerts this app's own yes/no ML_BaseDialog, whose buttons route
 * to extra callbacks passed to the constructor. The disabled-GPS dialog offers the location
 * settings, and the not-found dialog offers a retry.
 */
package hu.jalmetra.rfmlib.Util;

import android.content.Context;

import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.rfmlib.R;
import hu.jalmetra.rfmlib.dialog.ML_BaseDialog;

public class MyMyLocation extends MyLocation{
    
    /**
     * Run when the user declines a retry after no location was found; may be null.
     */
    private Runnable cancelRunnable;
    /**
     * Run when the user declines opening the location settings; may be null.
     */
    private Runnable gpsDisabledRunnable;
    
	public MyMyLocation(Context context, Runnable runnable, Runnable cancelRunnable, Runnable gpsDisabledRunnable){
			super(context,runnable);
			
			this.cancelRunnable=cancelRunnable;
			this.gpsDisabledRunnable=gpsDisabledRunnable;
	}	

	@Override
	public void createGpsDisabledAlert() {
		String messSettingsQuestion   = context.getResources().getString(R.string.msg_location_settings_question);
        String btnYes=context.getResources().getString(R.string.btn_yes);
        String btnNo=context.getResources().getString(R.string.btn_no);
		ML_BaseDialog dialog = new ML_BaseDialog(context, "", btnYes, btnNo) {
            @Override
            public void onSend() {
                MyMyLocation.this.showGpsOptions();
                dismiss();
            }

			@Override
			public void onNegativeButtonClicked() {
				if (gpsDisabledRunnable!=null) { gpsDisabledRunnable.run(); }
				dismiss();
			}  
        };
        dialog.setQuestion(messSettingsQuestion);
        dialog.show();
	}
	
	@Override
        public void unavailableLocationAlert() {
                String messNotFound   = context.getResources().getString(R.string.msg_location_notfound);
        String btnYes=context.getResources().getString(R.string.btn_yes);
        String btnNo=context.getResources().getString(R.string.btn_no);
                ML_BaseDialog dialog = new ML_BaseDialog(context, "", btnYes, btnNo) {
            @Override
            public void onSend() {
                // Retry builds a new MyMyLocation with the same context, result runnable and
                // callbacks. The instance is not kept, so anything it does comes from the
                // MyLocation constructor.
                new MyMyLocation(MyMyLocation.this.context,MyMyLocation.this.runnable,cancelRunnable,gpsDisabledRunnable); 
                dismiss();
            }

                        @Override
                        public void onNegativeButtonClicked() {
                                if (cancelRunnable!=null) { cancelRunnable.run(); }
                                dismiss();
                        }  
        };
        dialog.setQuestion(messNotFound);
        dialog.show();
        }
}
