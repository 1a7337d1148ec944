/*
 * Supplies the app's two typefaces and applies one to a whole view tree. The Ubuntu face is loaded
 * from assets once and cached statically for the process. setFont walks the tree depth first and
 * sets the face on every TextView it reaches.
 */
package hu.jalmetra.rfmlib;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The app's typefaces: Roboto Light (the system's) and Ubuntu Light (assets/fonts). */
public class TypeFaceHandler {
	/**
	 * Shared by all callers; loaded from assets on first use only.
	 */
	private static Typeface ubuntuLight;

	private final Typeface robotoLight;

	public TypeFaceHandler(Context context) {
		// "sans-serif-light" is the system's light sans-serif family, created per instance.
		robotoLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
	}

	public Typeface getRobotoLight() {
		return robotoLight;
	}

	public static Typeface getUbuntuLight(Context context) {
		if (ubuntuLight == null)
			ubuntuLight = Typeface.createFromAsset(context.getAssets(), "fonts/Ubuntu-L.ttf");
		return ubuntuLight;
	}

	/** Sets the typeface on every TextView under the group. */
	public static void setFont(ViewGroup group, Typeface typeface) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Groups are searched recursively. TextView subclasses such as Button also get the
			// face, because the instanceof check matches them.
			if (child instanceof ViewGroup)
				setFont((ViewGroup) child, typeface);
			else if (child instanceof TextView)
				((TextView) child).setTypeface(typeface);
		}
	}
}
