/*
 * Builds the HTML body for one stop of a tour. It fills placeholders in a stored template,
 * including previous and next buttons that step through the tour's stops. The constructor resolves
 * the stop's tour and sorts its stops by their order value. It also publishes the selected stop
 * and loads the template. buildTourItemHtml then finds neighbours by position in that sorted list,
 * and renderBody wraps the result with the template's end part.
 */
package hu.jalmetra.rfmlib.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourItemDAO;
import hu.jalmetra.rfmlib.MyApplicationContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CPTourItem extends CPContent {
	public static final String ERTEKELES_OFF = "ertekeles-gomb";
	public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";
	public static final String KEDVENC_OFF = "kedvencek-gomb";
	public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";

	private Tour tour;
	/**
	 * Id of the stop being shown; getTourItem, getPrevTourItem and getNextTourItem all look it up
	 * in tourItems.
	 */
	private int tourItemId;
	/**
	 * The tour's own item list, sorted in place by order in the constructor, so neighbour lookups
	 * follow stop order.
	 */
	private List<TourItem> tourItems;

	public CPTourItem(int stopId, String lang, int tourItemId) {
		super(stopId, lang);
		this.tourItemId = tourItemId;
		// The tour is found from the stop: the stop id gives the tour id, which is loaded in the
		// page language.
		tour = TourDAO.getInstance(getContext()).selectByIdAndLang(TourItemDAO.getInstance
				(getContext()).selectTourIdByItem(tourItemId), lang);
		tourItems = tour.getItems();
		// Looked up by id, so running it before the sort gives the same item.
		MyApplicationContext.setSelectedTourItem(getTourItem(tourItemId));
		Collections.sort(tourItems, new Comparator<TourItem>() {
			@Override
			public int compare(TourItem lhs, TourItem rhs) {
				// Equal orders compare as equal, so the sort keeps their relative position.
				return lhs.getOrder() > rhs.getOrder() ? 1 : (lhs.getOrder() < rhs.getOrder() ? -1 : 0);
			}
		});
		setContent(ContentDAO.getInstance(context).selectByPriKey(MyApplicationContext
				.getTourItemPage(lang), lang));
	}

	/**
	 * Linear search by id; returns null when the stop is not in this tour.
	 */
	private TourItem getTourItem(int id) {
		for (TourItem ti : tourItems) {
			if (ti.getId() == id) {
				return ti;
			}
		}
		return null;
	}

	/**
	 * Returns null for the first stop in sorted order. Otherwise it returns the item one position
	 * earlier, e.g. orders [1,2,3] with the current stop at order 2 give the stop with order 1.
	 */
	private TourItem getPrevTourItem() {
		TourItem ti = getTourItem(tourItemId);

		if (ti.equals(tourItems.get(0))) {
			return null;
		}
		for (int i = 0; i < tourItems.size(); i++) {
			if (ti.equals(tourItems.get(i))) {
				ti = tourItems.get(i - 1);
				break;
			}
		}
		return ti;
	}

	/**
	 * Mirror of getPrevTourItem: null for the last stop, otherwise the item one position later,
	 * e.g. order 2 of [1,2,3] gives order 3.
	 */
	private TourItem getNextTourItem() {
		TourItem ti = getTourItem(tourItemId);

		if (ti.equals(tourItems.get(tourItems.size() - 1))) {
			return null;
		}
		for (int i = 0; i < tourItems.size(); i++) {
			if (ti.equals(tourItems.get(i))) {
				ti = tourItems.get(i + 1);
				break;
			}
		}
		return ti;
	}


	/**
	 * Returns an empty string when the stop id is not among the tour's items; otherwise the filled
	 * template.
	 */
	protected String buildTourItemHtml(String template) {

		TourItem ti = getTourItem(tourItemId);

		String result = "";
		if (ti != null) {
			
			String imgStr = "<div class=\"white marginless image gallery block\"><div class=\"images\">";

			if (ti.getGalleries() != null && !ti.getGalleries().isEmpty()) {
				Iterator<ImageGallery> itr = ti.getGalleries().iterator();
				while (itr.hasNext()) {
					ImageGallery ig = itr.next();
					imgStr += "<img src=\"" + ig.getPath() + "\" />";
				}
			}
			imgStr += "</div><div class=\"pills group\"><div class=\"pill progress\"></div></div></div>";
			// The stop gallery placeholder shows only the first gallery image's path.
			if (ti.getGalleries() != null && !ti.getGalleries().isEmpty()) {
				template = template.replace("<!-- PH_BUTTONS_GALLERY_PH -->",
						"<div class=\"round images small button\"><a onClick=\"linkNative" +
								"('show_gallery')\"><div class=\"icon\"></div></a></div>");

				template = template.replace("<!-- PH_TOUR_STOP_GALLERY_PH -->", "<img src=\"" + ti.getGalleries().get(0).getPath()
												+ "\" alt=\"\" />");
			}

			if (!TextUtils.isEmpty(ti.getAudioFile())) {
				template = template.replace("<!-- PH_BUTTONS_AUDIOGUIDE_PH -->",
						"<div class=\"round guide small button\"><a onClick=\"audioHandler" +
								"(" + ti.getId() + ")\"><div class=\"icon\"></div></a></div>");
			}
			// A null long description is replaced with an empty string.
			template = template.replace("<!-- PH_TOUR_STOP_DESC_PH -->", ti.getLongDescription
					() == null ? "" : ti.getLongDescription());

			// The stop number is the stored order value, not the position in the list. Orders 10,
			// 20 and 30 show as 10, 20 and 30.
			template = template.replace("<!-- PH_TOUR_STOP_NUMBER_PH -->", ti.getOrder() + "");


			template = template.replace("<!-- PH_TOUR_STOP_NAME_PH -->", ti.getName());

			// The sight link needs a positive sight id and a sight record in the page language.
			if (ti.getSightId() > 0
					&& SightDAO.getInstance(getContext()).selectByIdAndLang(ti.getSightId(), lang) != null) {
				template = template.replace("<!-- PH_BUTTONS_SIGHT_PH -->", "<a onClick=\"navigateSightContent(" + ti.getSightId() + ")\" " +
						"class=\"plain text action button sight\"></a>");
			}

			// A real position gives both directions and map buttons, a fake position only the map
			// button, and neither leaves both placeholders unfilled.
			if (ti.hasRealPosition()) {
				template = template.replace("<!-- PH_BUTTONS_DIRECTIONS_PH -->",
						"<div class=\"round directions small button\"><a onClick=\"linkNavigation" +
								"('')\"><div " +
								"class=\"icon\"></div></a></div>");

				template = template.replace("<!-- PH_BUTTONS_MAPVIEW_PH -->",
						"<div class=\"round map alt small button\"><a onClick=\"launchTour('" +
								tour.getId() + "')\"><div class=\"icon\"></div></a></div>");
			} else if (ti.hasFakePosition()) {
				template = template.replace("<!-- PH_BUTTONS_MAPVIEW_PH -->",
						"<div class=\"round map alt small button\"><a onClick=\"launchTour('" +
								tour.getId() + "')\"><div class=\"icon\"></div></a></div>");
			}

			TourItem pti = getPrevTourItem();
			TourItem nti = getNextTourItem();
			// The first stop gets a disabled previous button with no click handler; the last stop
			// gets the same for next.
			if (pti == null) {
				template = template.replace("<!-- PH_BUTTONS_PREV_PH -->", "<div class=\"square " +
						"prev button disabled\"><a " +
						"><div class=\"icon\"></div></a></div>");
			} else {
				template = template.replace("<!-- PH_BUTTONS_PREV_PH -->", "<div class=\"square " +
						"prev " +
						"button\"><a " +
						"onClick=\"navigateTourItemContent" +
						"(" + pti
						.getId() + ")\"" +
						"><div " +
						"class=\"icon\"></div></a></div>");
			}

			if (nti == null) {
				template = template.replace("<!-- PH_BUTTONS_NEXT_PH -->",
						"<div class=\"square next button disabled\"><a " +
								"><div class=\"icon\"></div></a></div>");
			} else {
				template = template.replace("<!-- PH_BUTTONS_NEXT_PH -->",
						"<div class=\"square next button\"><a onClick=\"navigateTourItemContent" +
								"(" + nti.getId() + ")\"><div class=\"icon\"></div></a></div>");
			}

			// The list button sends "back#" followed by the tour id to the native side, e.g.
			// back#42.
			template = template.replace("<!-- PH_BUTTONS_LIST_PH -->", "<div class=\"square list " +
					"button\"><a onClick=\"linkNative('back#" + tour.getId() +
					"')\"><div class=\"icon\"></div></a></div>");

			result = template;
		}
		return result;
	}

	@Override
	protected void renderBody() {
		String body = "";

		if (getContent() != null && !Toolkit.isNullOrEmpty(getContent().getContent_start())) {
			// Same id tagging as the tour page: every class beginning with either prefix,
			// including the *_ON variants, gets id="fav" or id="rate".
			String start = getContent().getContent_start().replace("class=\"" +
					CPTourItem.KEDVENC_OFF, "id=\"fav\" class=\"" + CPTourItem.KEDVENC_OFF).replace("class=\"" + CPTourItem.ERTEKELES_OFF, "id=\"rate\" class=\"" + CPTourItem.ERTEKELES_OFF);

			start = buildTourItemHtml(start);
			body = start.concat(getContent().getContent_end());
		}

		setContentPart(Enums.PagePartName.ptnBody, body);
	}
}
