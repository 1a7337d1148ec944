/*
 * Builds the HTML body of a tour detail page. It fills placeholder comments in a stored page
 * template with data from one tour. The constructor loads the tour and the template. renderBody
 * tags the favourite and rating buttons with ids, then passes the template start to buildTourHtml.
 * buildTourHtml picks one of two fillers depending on whether the tour has stops. Any placeholder
 * a filler does not replace stays as an HTML comment and so renders nothing.
 */
package hu.jalmetra.rfmlib.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourCategory;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.rfmlib.MyApplicationContext;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class CPTour extends CPContent {
	/**
	 * The *_OFF prefixes are matched in renderBody to find the rating and favourite button
	 * classes; the *_ON values are not used in this class.
	 */
	public static final String ERTEKELES_OFF = "ertekeles-gomb";
	public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";
	public static final String KEDVENC_OFF = "kedvencek-gomb";
	public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";

	/**
	 * Loaded once in the constructor and read by every filler; null when no tour matches the id
	 * and language.
	 */
	private Tour tour;

	/**
	 * The tour is loaded and published as the selected tour before the template is fetched. If no
	 * tour matches the id and language, tour stays null and buildTourHtml returns an empty
	 * string.
	 */
	public CPTour(int tourId, String lang) {
		super(tourId, lang);
		// The tour is looked up by the same id the page was constructed with, in the requested
		// language.
		tour = TourDAO.getInstance(getContext()).selectByIdAndLang(tourId, lang);
		MyApplicationContext.setSelectedTour(tour);
		// The template is the content record whose key is the language's tour page, not a record
		// keyed by the tour id.
		setContent(ContentDAO.getInstance(context).selectByPriKey(MyApplicationContext.getTourPage(lang), lang));
	}

	/**
	 * Used when the tour has no stops (null or empty item list). The tour must be non-null here,
	 * which buildTourHtml ensures.
	 */
	private String tourWithoutItems(String html) {

		String imgStr = "";
		if (!TextUtils.isEmpty(tour.getThumbnail())) {
			imgStr += "<img src=\"" + tour.getThumbnail() + "\" />";
		}
		if (tour.getImageGalleries() != null && !tour.getImageGalleries().isEmpty()) {
			Iterator<ImageGallery> itr = tour.getImageGalleries().iterator();
			while (itr.hasNext()) {
				ImageGallery ig = itr.next();
				imgStr += "<img src=\"" + ig.getUrl() + "\" />";
			}
		}

		// Integer.parseInt throws NumberFormatException if the stored category is not a decimal
		// integer. A null result only suppresses the category text below.
		TourCategory cat = TourCategoryDAO.getInstance(getContext()).
				selectByIdAndLang(Integer.parseInt(tour.getCategory()), lang);
		// The image path is built from the tour id, e.g. tour 42 gives <toursDir>/42.png, whatever
		// the thumbnail or gallery values are.
		html = html.replace("<!-- PH_TOUR_IMAGE_PH -->", "<img src=\"" + MyApplicationContext.getToursDir()
				+ File.separator + tour.getId() + ".png\" alt=\"\" />");

		// A length of zero or less leaves the distance pill out entirely.
		if (tour.getLength() > 0) {
			html = html.replace("<!-- PH_TOUR_DISTANCE_PH -->", "<div class=\"pill distance\">" +
					tour.getLength() + "</div>");
		}

		// The period is skipped both when empty and when it holds the literal text "null", e.g. a
		// value stored as the string "null".
		if (!TextUtils.isEmpty(tour.getPeriod()) && !tour.getPeriod().equalsIgnoreCase("null")) {
			html = html.replace("<!-- PH_TOUR_DURATION_PH -->", "<div class=\"pill duration\">" +
					tour.getPeriod() + "</div>");
		}

		html = html.replace("<!-- PH_TOUR_TITLE_PH -->", tour.getName());
		if (cat != null) {
			html = html.replace("<!-- PH_TOUR_CATEGORY_PH -->", cat.getName());
		}
		html = html.replace("<!-- PH_TOUR_TOWN_PH -->", tour.getCity());

        // A tour without stops gets only the map start button. There are no download, delete or
        // update buttons as in the stop variant.
        html = html.replace("<!-- PH_BUTTONS_TOUR_START_MAP_PH -->",
                "<a onClick=\"launchTour('" + tour.getId() + "')\"><div class=\"start-map " +
                        "basic text button\"><div class=\"label\"></div></div></a>");

		html = html.replace("<!-- PH_TOUR_LONG_DESC_PH -->", tour.getLongDescription());

		if (tour.getHasAudioGuide() != 0) {
			html = html.replace("<!-- PH_TOUR_AUDIOGUIDE_PH -->", "<div class=\"audioguide\"></div>");
		}
		

		// Only the first DOWNLOAD_APP link is shown; any further ones are ignored.
		List<Url> androidUrl = Url.getUrlsByType(tour.getAdditionalUrls(), Url.Type.DOWNLOAD_APP);
		if (!androidUrl.isEmpty()) {
			html = html.replace("<!-- PH_BLOCK_APP_ANDROID_PH -->",
					"<div class=\"app android simple text block\"><a href=\""
							+ androidUrl.get(0).url + "\"><div class=\"icon\"></div>" +
							"<div class=\"content\"><div class=\"description\">" +
							"<em>" + androidUrl.get(0).label + "</em></div><div " +
							"class=\"plain text action button\"></div></div></a></div>");
		}
		
		// Reached here with an empty list this replaces the stop placeholder with an empty string.
		// With a null list the placeholder is left in place.
		if (tour.getItems() != null) {
			StringBuilder sb = new StringBuilder();
			for (TourItem ti : tour.getItems()) {
				sb.append("<li class=\"stop\">" + ti.getName() + "</li>");
			}
			html = html.replace("<!-- PH_TOUR_STOP_NAME_PH -->", sb.toString());
		}
        
        if (tour.getHasAudioGuide() !=0) {
            html = html.replace("<!-- PH_TOUR_AUDIOGUIDE_PH -->", "<div class=\"audioguide\"></div>");
        }

        // Any nonzero free flag shows the fixed Hungarian "free download" notice. Zero leaves the
        // price placeholder unfilled.
        if (tour.getFree() != 0) {
            html = html.replace("<!-- PH_TOUR_PRICE_PH -->", "<div class=\"price\">A " +
                    "túra ingyenesen letölthető.</div>");
        }
		
		html = html.replace("<!-- PH_BUTTONS_PDF_DOWNLOAD_PH -->",
				"<a><div class=\"pdf-download basic text button\"><div class=\"label\"></div></div></a>");

		return html;
	}


	/**
	 * Used when the tour has at least one stop, so getItems() is non-null and the stop count below
	 * cannot hit a null list.
	 */
	private String tourWithItemsNoMap(String html) {
		String imgStr = "";
		if (!TextUtils.isEmpty(tour.getThumbnail())) {
			imgStr += "<img src=\"" + tour.getThumbnail() + "\" />";
		}
		if (tour.getImageGalleries() != null && !tour.getImageGalleries().isEmpty()) {
			Iterator<ImageGallery> itr = tour.getImageGalleries().iterator();
			while (itr.hasNext()) {
				ImageGallery ig = itr.next();
				imgStr += "<img src=\"" + ig.getUrl() + "\" />";
			}
		}

		TourCategory cat = TourCategoryDAO.getInstance(getContext()).
				selectByIdAndLang(Integer.parseInt(tour.getCategory()), lang);
		html = html.replace("<!-- PH_TOUR_IMAGE_PH -->", "<img src=\"" + MyApplicationContext.getToursDir()
                + File.separator + tour.getId() + ".png\" alt=\"\" />");
        if (tour.getLength() > 0) {
            html = html.replace("<!-- PH_TOUR_DISTANCE_PH -->", "<div class=\"pill distance\">" +
                    tour.getLength() + "</div>");
        }

		if (!TextUtils.isEmpty(tour.getPeriod()) && !tour.getPeriod().equalsIgnoreCase("null")) {
			html = html.replace("<!-- PH_TOUR_DURATION_PH -->", "<div class=\"pill duration\">" +
					tour.getPeriod() + "</div>");
		}

		// Shows the number of stops, e.g. a tour with 5 items shows 5.
		html = html.replace("<!-- PH_TOUR_STOPS_PH -->", "<div class=\"pill stops\">" +
				tour.getItems().size() + "</div>");

		html = html.replace("<!-- PH_TOUR_TITLE_PH -->", tour.getName());
		if (cat != null) {
			html = html.replace("<!-- PH_TOUR_CATEGORY_PH -->", cat.getName());
		}
		html = html.replace("<!-- PH_TOUR_TOWN_PH -->", tour.getCity());

		// The gallery button appears only with two or more gallery entries; a single image does
		// not get it.
		if (tour.getImageGalleries() != null && tour.getImageGalleries().size() > 1) {
			html = html.replace("<!-- PH_BUTTONS_GALLERY_PH -->",
					"<a onClick=\"linkNative('show_gallery')\"><div class=\"icon\"></div>>" +
							"<div " +
							"class=\"pill all-images\"></div></a>");
		}

		html = html.replace("<!-- PH_TOUR_LONG_DESC_PH -->", tour.getLongDescription());

		if (tour.getHasAudioGuide() != 0) {
			html = html.replace("<!-- PH_TOUR_AUDIOGUIDE_PH -->", "<div class=\"audioguide\"></div>");
		}

		// Whether the tour exists locally decides the main action. A tour not yet present gets a
		// download button, and a present one gets a start button.
		if (!ApplicationContext.isTourExists(tour.getId())){
			html = html.replace("<!-- PH_BUTTONS_TOUR_DOWNLOAD_PH -->",
					"<a onClick=\"downloadTour('"+tour.getId()+"')\"><div class=\"basic text " +
							"download button\"><div class=\"label\"></div></div></a>");

		}
		else{
			html = html.replace("<!-- PH_BUTTONS_TOUR_START_PH -->",
					"<a onClick=\"launchTour('"+tour.getId()+"')\"><div class=\"start " +
							"basic text button\"><div class=\"label\"></div></div></a>");

		}
		
		// Delete and update controls apply only to a tour already present locally. The update
		// block additionally requires hasUpdate().
		if (ApplicationContext.isTourExists(tour.getId())){
			html = html.replace("<!-- PH_BUTTONS_TOUR_DELETE_PH -->",
					"<a onClick=\"deleteTour('"+tour.getId()+"')\"><div class=\"basic text " +
							"delete button\"><div class=\"label\"></div></div></a>");

			if (tour.hasUpdate()){
				html = html.replace("<!-- PH_BLOCK_UPDATE_PH -->",
						"<div class=\"update simple white text block\"><a onClick=\"updateTour" +
								"('"+tour.getId()+"')\"><div class=\"icon\"></div><div " +
								"class=\"content\"><div class=\"plain text action button\"></div>" +
								"</div></a></div><div class=\"divider\"></div>");
			}

		}

		if (tour.getItems() != null) {
			StringBuilder sb = new StringBuilder();
			for (TourItem ti : tour.getItems()) {
				sb.append("<li class=\"stop\">" + ti.getName() + "</li>");
			}
			html = html.replace("<!-- PH_TOUR_STOP_NAME_PH -->", sb.toString());
		}

		List<Url> androidUrl = Url.getUrlsByType(tour.getAdditionalUrls(), Url.Type.DOWNLOAD_APP);
		if (!androidUrl.isEmpty()) {
			html = html.replace("<!-- PH_BLOCK_APP_ANDROID_PH -->",
					"<div class=\"app android simple text block\"><a href=\""
							+ androidUrl.get(0).url + "\"><div class=\"icon\"></div>" +
							"<div class=\"content\"><div class=\"description\">" +
							"<em>" + androidUrl.get(0).label + "</em></div><div " +
							"class=\"plain text action button\"></div></div></a></div>");
		}

		if (tour.getHasAudioGuide() !=0) {
			html = html.replace("<!-- PH_TOUR_AUDIOGUIDE_PH -->", "<div class=\"audioguide\"></div>");
		}

        if (tour.getFree() != 0) {
			html = html.replace("<!-- PH_TOUR_PRICE_PH -->", "<div class=\"price\">A " +
					"túra ingyenesen letölthető.</div>");
		}

		html = html.replace("<!-- PH_BUTTONS_PDF_DOWNLOAD_PH -->",
				"<a><div class=\"pdf-download basic text button\"><div class=\"label\"></div></div></a>");


		return html;
	}


	/**
	 * Returns an empty string when the tour was not found. Otherwise a null or empty item list
	 * selects the no-stops layout, and anything else the layout with stops.
	 */
	protected String buildTourHtml(String template) {
		if (tour != null) {
			if (tour.getItems() == null || tour.getItems().isEmpty()) {
				return tourWithoutItems(template);
			} else if (!tour.getItems().isEmpty()) {
				return tourWithItemsNoMap(template);
			}
		}
		return "";
	}

	@Override
	protected void renderBody() {
		// Stays empty if there is no content record or its start part is null or empty. The body
		// is then set to an empty string.
		String body = "";

		if (getContent() != null && !Toolkit.isNullOrEmpty(getContent().getContent_start())) {
			// String.replace matches every occurrence of the prefix. class="kedvencek-gomb_aktiv"
			// also starts with class="kedvencek-gomb", so both states get id="fav"; the same holds
			// for id="rate".
			String start = getContent().getContent_start().replace("class=\"" + KEDVENC_OFF, "id=\"fav\" class=\"" + KEDVENC_OFF)
					.replace("class=\"" + ERTEKELES_OFF, "id=\"rate\" class=\"" + ERTEKELES_OFF);

			start = buildTourHtml(start);
			// Only the start part goes through the placeholder fillers; the end part is appended
			// unchanged.
			body = start.concat(getContent().getContent_end());
		}

		setContentPart(Enums.PagePartName.ptnBody, body);
	}
}
