/*
 * Shows an image in a borderless dialog: either a drawable resource in a fixed 300 by 300 pixel
 * window over a transparent background, or a bitmap scaled to the first value of
 * MyApplicationContext.getScreenDimension() and shown on black. Each constructor builds the whole
 * dialog, so it is ready for show() once created.
 */
package hu.jalmetra.rfmlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.R;

public class ImageDialog extends Dialog{

    public ImageDialog(Context context, int imageResId) {
        super(context);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(300,300);
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
        getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

        setContentView(R.layout.dialog_image);

        ((ImageView)findViewById(R.id.iv)).setImageResource(imageResId);
    }

    public ImageDialog(Context context, Bitmap bitmap) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int W = MyApplicationContext.getScreenDimension()[0];
        getWindow().setLayout(W,W);
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.black)));
        getWindow().getAttributes().windowAnimations = R.style.dialog_animation;


        // scale the bitmap to the screen width, keeping its aspect ratio
        int dW = bitmap.getWidth();
        // Example: if W is 1080 and the bitmap is 540x300, the ratio is 2.0 and the scaled bitmap
        // is 1080x600, while the window stays W by W.
        float ratio = W/(float)dW;

        int newH = (int)(bitmap.getHeight()*ratio);

        Bitmap bmp = Bitmap.createScaledBitmap(bitmap,W,newH,false);

        ImageView iv = new ImageView(context);
        iv.setAdjustViewBounds(true);
        iv.setScaleType(ImageView.ScaleType.CENTER);
        iv.setBackgroundResource(R.drawable.bg_et);
        iv.setImageBitmap(bmp);
        setContentView(iv);
    }
}
