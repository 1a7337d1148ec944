/*
 * onCreate reads the extras, falls back to the app's content language, builds the header, then
 * chains two steps. getImages picks the DAO lookup by type and collects sources through
 * addGalleries and addImage; buildHtml turns those sources into a page that is loaded into a web
 * view added to the header's layout. Sight and event images are looked up without the language,
 * while the other types are loaded per language. An unknown type, a missing item or an item with
 * no usable images all yield an empty list and a page with the no-result message.
 */
package hu.jalmetra.rfmlib.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Bean.Offer;
import hu.jalmetra.EContentViewer.Bean.SightImage;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueDAO;
import hu.jalmetra.EContentViewer.db.DAO.OfferDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourItemDAO;
import hu.jalmetra.rfmlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The image gallery of one item: a sight (type 11), an event instance (13), a national value (14),
 * a tour (15), a tour item (16) or an offer (17), given by the extras "id", "type" and "lang".
 * The images are shown one under the other in a web view, from the downloaded file when it is
 * there, else from their address.
 */
public class GalleryActivity extends Activity {
	private static final String TAG = "GalleryActivity";
	public static final int TYPE_SIGHT = 11;
	public static final int TYPE_EVENT = 13;
	public static final int TYPE_NATIONAL_VALUE = 14;
	public static final int TYPE_TOUR = 15;
	public static final int TYPE_TOUR_ITEM = 16;
	public static final int TYPE_OFFER = 17;

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.header);
		int id = getIntent().getIntExtra("id", 0);
		int type = getIntent().getIntExtra("type", 0);
		String lang = getIntent().getStringExtra("lang");
		if (lang == null) {
			lang = ApplicationContext.getContentLang();
		}
		Log.d(TAG, "onCreate id=" + id + " type=" + type + " lang=" + lang);

		((TextView) findViewById(R.id.tvTitle)).setText(R.string.lbl_gallery);
		findViewById(R.id.btnMenu).setVisibility(View.GONE);
		findViewById(R.id.btnHome).setVisibility(View.GONE);
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = new WebView(this);
		((LinearLayout) findViewById(R.id.layout)).addView(webView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadDataWithBaseURL("file://" + ApplicationContext.getAppPath() + "/", buildHtml(getImages(id, type, lang)),
				"text/html", "UTF-8", null);
	}

	/** The image sources (file: URL of a downloaded image, or its web address) of the item. */
	public List<String> getImages(int id, int type, String lang) {
		List<String> images = new ArrayList<String>();
		switch (type) {
		case TYPE_SIGHT:
			List<SightImage> sightImages = SightImageDAO.getInstance(this).selectImagesOfSight(id);
			if (sightImages != null) {
				for (SightImage image : sightImages) {
					addImage(images, image.getPath(), image.getUrl());
				}
			}
			break;
		case TYPE_EVENT:
			// An event instance holds its event's id as text, which is parsed here. The images are
			// selected by that event id, so every instance of the same event shows the same
			// images.
			EventInstance instance = EventInstanceDAO.getInstance(this).getEventInstanceById(id);
			if (instance != null) {
				List<EventImage> eventImages = EventImageDAO.getInstance(this).selectImagesOfEvent(Integer.parseInt(instance.getEventId()));
				if (eventImages != null) {
					for (EventImage image : eventImages) {
						addImage(images, image.getPath(), image.getUrl());
					}
				}
			}
			break;
		case TYPE_NATIONAL_VALUE:
			NationalValue nationalValue = NationalValueDAO.getInstance(this).selectByIdAndLang(id, lang);
			if (nationalValue != null) {
				addGalleries(images, nationalValue.getGalleries());
			}
			break;
		case TYPE_TOUR:
			Tour tour = TourDAO.getInstance(this).selectByIdAndLang(id, lang);
			if (tour != null) {
				addGalleries(images, tour.getImageGalleries());
			}
			break;
		case TYPE_TOUR_ITEM:
			TourItem tourItem = TourItemDAO.getInstance(this).selectByIdAndLang(id, lang);
			if (tourItem != null) {
				addGalleries(images, tourItem.getGalleries());
			}
			break;
		case TYPE_OFFER:
			Offer offer = OfferDAO.getInstance(this).selectByIdAndLang(id, lang);
			if (offer != null) {
				addGalleries(images, offer.getGalleries());
			}
			break;
		}
		Log.d(TAG, "images " + images);
		return images;
	}

	private void addGalleries(List<String> images, List<ImageGallery> galleries) {
		if (galleries != null) {
			for (ImageGallery gallery : galleries) {
				addImage(images, gallery.getPath(), gallery.getUrl());
			}
		}
	}

	private void addImage(List<String> images, String path, String url) {
		if (!TextUtils.isEmpty(path) && new File(path.replace("file://", "")).exists()) {
			images.add(path.startsWith("file:") ? path : "file://" + path);
		} else if (!TextUtils.isEmpty(url)) {
			images.add(url);
		}
	}

	/**
	 * Each image fills the width as a block with a 4px gap below, stacked on a black page. Sources
	 * and the message are HTML-escaped, so an & or a quote in an address cannot break the src
	 * attribute; the web view decodes the entities back when loading.
	 */
	private String buildHtml(List<String> images) {
		StringBuilder html = new StringBuilder("<html><body style=\"margin:0;background:#000\">");
		if (images.isEmpty()) {
			html.append("<p style=\"color:#fff\">").append(TextUtils.htmlEncode(getString(R.string.msg_no_result_found))).append("</p>");
		}
		for (String image : images) {
			html.append("<img style=\"width:100%;display:block;margin-bottom:4px\" src=\"")
					.append(TextUtils.htmlEncode(image)).append("\"/>");
		}
		return html.append("</body></html>").toString();
	}
}
