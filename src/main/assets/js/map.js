/*
 * Shared part of the map pages: gpx_map.html (GpxActivity), ml_gpx_map.html (MLGpxActivity),
 * leaflet_map.html (MyLeafletMapActivity) and leaflet_schematic.html (SchematicMapActivity).
 * Each page reads its points through the host activity's JavaScript interface "Android"; the
 * activity drives the page through the globals below, e.g.
 *   javascript:markers[2].openPopup()
 *   javascript:map.panTo(new L.LatLng(47.5, 19.04))
 * so markers[i] is always the marker of the activity's point i.
 */
var map = null;
var markers = [];

/* Leaflet's own marker images, for points without an icon of their own. */
L.Icon.Default.imagePath = "leaflet/images/";

/* Centre of the country, shown when there is nothing to fit the view to. */
var DEFAULT_CENTER = [47.1625, 19.5033];
var DEFAULT_ZOOM = 7;

/*
 * Calls Android.<name>(args...) and returns its answer; fallback when the page runs without the
 * interface, the interface lacks the method, or the call throws on the Java side.
 */
function bridgeCall(name, args, fallback) {
	if (typeof Android === "undefined" || Android === null || typeof Android[name] !== "function") {
		return fallback;
	}
	try {
		var value = Android[name].apply(Android, args || []);
		return value === undefined || value === null ? fallback : value;
	} catch (e) {
		if (window.console) {
			console.log("Android." + name + " failed: " + e);
		}
		return fallback;
	}
}

function escapeHtml(text) {
	return String(text === undefined || text === null ? "" : text)
		.replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;")
		.replace(/"/g, "&quot;").replace(/'/g, "&#39;");
}

/* The font size of the popups: an HTML font size (1..7) as pixels. */
function fontSizePx(size) {
	var px = [10, 13, 16, 18, 24, 32, 48];
	size = parseInt(size, 10);
	if (isNaN(size) || size < 1) {
		size = 2;
	}
	return px[Math.min(size, px.length) - 1];
}

/* A map in the element of the given id; options as L.map takes them. */
function createMap(elementId, options) {
	map = L.map(elementId, options || { zoomControl: true });
	markers = [];
	return map;
}

/* The street map tiles; they come from the network when the map is shown. */
function addTileLayer() {
	L.tileLayer("https://tile.openstreetmap.org/{z}/{x}/{y}.png", {
		maxZoom: 19,
		attribution: "&copy; OpenStreetMap"
	}).addTo(map);
}

/* A marker icon of the given image, anchored at its bottom centre; Leaflet's default without url. */
function createIcon(url, width, height) {
	if (!url) {
		return new L.Icon.Default();
	}
	width = width > 0 ? width : 20;
	height = height > 0 ? height : 32;
	return L.icon({
		iconUrl: url,
		iconSize: [width, height],
		iconAnchor: [Math.round(width / 2), height],
		popupAnchor: [0, -height]
	});
}

/*
 * The popup of point i: its title (opens the point's own page through openItem), address, date,
 * description, and the buttons: "show" (the given action, when the point has a next page) and
 * "route" (when the page offers route planning).
 */
function popupHtml(i, options) {
	var html = "<div class=\"map-popup\" style=\"font-size:" + options.fontSize + "px\">";
	html += "<a class=\"map-title\" onclick=\"openItem(" + i + ")\">" + escapeHtml(bridgeCall("getTitleAt", [i], "")) + "</a>";
	var address = bridgeCall("getAddressAt", [i], "");
	if (address) {
		html += "<div class=\"map-address\">" + escapeHtml(address) + "</div>";
	}
	var date = options.withDate ? bridgeCall("getDate", [i], "") : "";
	if (date) {
		html += "<div class=\"map-date\">" + escapeHtml(date) + "</div>";
	}
	var desc = bridgeCall("getDescAt", [i], "");
	if (desc) {
		html += "<div class=\"map-desc\">" + escapeHtml(desc) + "</div>";
	}
	html += "<div class=\"map-buttons\">";
	if (bridgeCall("hasNextPage", [i], 0) == 1) {
		html += "<button class=\"map-show\" onclick=\"" + options.showAction + "(" + i + ")\">"
			+ escapeHtml(bridgeCall("getShowString", [], "")) + "</button>";
	}
	if (options.withRoute) {
		html += "<button class=\"map-route\" onclick=\"routeTo(" + i + ")\">"
			+ escapeHtml(bridgeCall("getRouteString", [], "")) + "</button>";
	}
	html += "</div></div>";
	return html;
}

/* Puts the marker of point i at latLng; it becomes markers[i]. */
function addMarker(i, latLng, icon, options) {
	var marker = L.marker(latLng, { icon: icon, title: bridgeCall("getTitleAt", [i], "") });
	marker.bindPopup(popupHtml(i, options));
	marker.addTo(map);
	markers[i] = marker;
	return marker;
}

/* The point's own page (sight, event, tour item...), where the activity has one. */
function openItem(i) {
	bridgeCall("openContent", [i]);
}

/* The point's next page, a content page of the package. */
function showPage(i) {
	bridgeCall("openPage", [i]);
}

/* Directions to the point in a maps application. */
function routeTo(i) {
	if (typeof Android !== "undefined" && typeof Android.planRoute === "function") {
		bridgeCall("planRoute", [i]);
	} else {
		bridgeCall("showOnRoutePlanner", [i]);
	}
}

/* The track and route points of a GPX text: a list of lines, each a list of [lat, lng]. */
function parseGpx(text) {
	var lines = [];
	if (!text || typeof DOMParser === "undefined") {
		return lines;
	}
	var doc = new DOMParser().parseFromString(text, "application/xml");
	if (doc.getElementsByTagName("parsererror").length > 0) {
		return lines;
	}
	function collect(parentTag, pointTag) {
		var parents = doc.getElementsByTagName(parentTag);
		for (var p = 0; p < parents.length; p++) {
			var pts = parents[p].getElementsByTagName(pointTag);
			var line = [];
			for (var k = 0; k < pts.length; k++) {
				var lat = parseFloat(pts[k].getAttribute("lat"));
				var lon = parseFloat(pts[k].getAttribute("lon"));
				if (!isNaN(lat) && !isNaN(lon)) {
					line.push([lat, lon]);
				}
			}
			if (line.length > 0) {
				lines.push(line);
			}
		}
	}
	collect("trkseg", "trkpt");
	collect("rte", "rtept");
	return lines;
}

/* Draws the GPX text as lines, or as closed areas when contour; returns the points drawn. */
function drawGpx(text, contour) {
	var lines = parseGpx(text);
	var all = [];
	for (var n = 0; n < lines.length; n++) {
		if (contour) {
			L.polygon(lines[n], { color: "#d03030", weight: 3, fillOpacity: 0.1 }).addTo(map);
		} else {
			L.polyline(lines[n], { color: "#d03030", weight: 4 }).addTo(map);
		}
		all = all.concat(lines[n]);
	}
	return all;
}

/* Shows all the given [lat, lng] points, or the whole country when there are none. */
function fitTo(latLngs) {
	if (latLngs.length == 0) {
		map.setView(DEFAULT_CENTER, DEFAULT_ZOOM);
	} else if (latLngs.length == 1) {
		map.setView(latLngs[0], 16);
	} else {
		map.fitBounds(L.latLngBounds(latLngs), { padding: [30, 30], maxZoom: 17 });
	}
}

/* The device's position as a circle, when the web view may tell it. */
function showMyPosition() {
	map.on("locationfound", function(e) {
		L.circleMarker(e.latlng, { radius: 8, color: "#1060d0", fillOpacity: 0.8 }).addTo(map);
	});
	map.locate({ setView: false, enableHighAccuracy: true });
}

/*
 * The points of the activity as markers: count points, each at Android.getLatAt/getLongAt, with
 * the icon iconOf(i) returns. Returns their positions.
 */
function addPointMarkers(count, iconOf, options) {
	var latLngs = [];
	for (var i = 0; i < count; i++) {
		var lat = parseFloat(bridgeCall("getLatAt", [i], NaN));
		var lng = parseFloat(bridgeCall("getLongAt", [i], NaN));
		if (isNaN(lat) || isNaN(lng) || (lat == 0 && lng == 0)) {
			continue;
		}
		addMarker(i, [lat, lng], iconOf(i), options);
		latLngs.push([lat, lng]);
	}
	return latLngs;
}
