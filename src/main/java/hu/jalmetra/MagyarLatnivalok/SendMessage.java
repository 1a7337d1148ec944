/*
 * Static helpers that each build one share intent and hand it to Intent.createChooser, titled with
 * the share string, so every call opens the system picker. Nothing is kept between calls, and each
 * call needs the calling Activity both to resolve strings and to start the chooser.
 */
package hu.jalmetra.MagyarLatnivalok;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;

import hu.jalmetra.rfmlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Share intents of the app: e-mail, SMS, any app that takes text, and files. Each opens the
 * system chooser, so the user picks the app that sends.
 */
public class SendMessage {
	private static final String TAG = "SendMessage";

	/** E-mail with a subject and an HTML body, offered to the e-mail apps only (mailto:). */
	public static void sendEmail(Activity activity, String subject, String htmlBody) {
		Log.d(TAG, "sendEmail " + subject);
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// EXTRA_TEXT gets the HTML turned into styled text for apps that read plain text, while
		// EXTRA_HTML_TEXT carries the markup itself.
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlBody));
		intent.putExtra(Intent.EXTRA_HTML_TEXT, htmlBody);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
	}

	/** Text message with the given body, offered to the SMS apps (smsto:). */
	public static void sendSms(Activity activity, String text) {
		Log.d(TAG, "sendSms");
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		// sms_body is the extra from which SMS apps read the prefilled text.
		intent.putExtra("sms_body", text);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
	}

	/** Plain text to any app that accepts shared text. */
	public static void sendOther(Activity activity, String text) {
		Log.d(TAG, "sendOther");
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
	}

	/**
	 * Files (images, PDF) to any app that accepts them. The files are passed as content: URIs of
	 * the app's FileProvider, readable by the receiving app.
	 */
	public static void sendPhotos(Activity activity, List<String> paths) {
		Log.d(TAG, "sendPhotos " + paths);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String path : paths) {
			// The authority is the package name plus .fileprovider and must match the provider
			// declared for the app; FileProvider.getUriForFile throws for a file outside the
			// provider's configured paths.
			uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path)));
		}
		Intent intent;
		if (uris.size() == 1) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
			intent.setType(paths.get(0).toLowerCase().endsWith(".pdf") ? "application/pdf" : "image/*");
		} else {
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			intent.setType("*/*");
		}
		// Lets the receiving app read the content: URIs without holding a storage permission of
		// its own.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
	}
}
