/*
 * Navigation actions of the content pages. Every action of the app's "Navigation" plugin
 * (ECVNavigation.execute) is offered both as MyPlugin.<action>(...) and as a global <action>(...);
 * the arguments go to the plugin in the order given:
 *   linkMe(contentId), linkMap(contentId), linkOfflineMap(contentId), linkNative(command),
 *   audioHandler(fileId), navigateCalendar(contentId, 'yyyy-MM-dd'),
 *   navigateCalendarDay(contentId, 'yyyy-MM-dd'), navigateXxxContent(id), launchTour(tourId),
 *   launchGame(gameId[, levelId]), showScoreBoard(gameId, levelId),
 *   linkContentWithEvent(contentId, eventInstanceId),
 *   addremoveMyEvent(contentId, eventInstanceId, listType), gpsCoordinate(coordId),
 *   linkLeafletMap(categoryId, ...), linkOrderType(orderId), linkFileDownload(url),
 *   linkPic(src, alt), and the ones without arguments.
 */
var ECV_SERVICE = "Navigation";

var ECV_ACTIONS = [
	"linkMe", "linkNext", "linkPrev", "linkCalendar", "linkQRCode", "linkMap", "linkOfflineMap",
	"linkNative", "linkRSS", "audioHandler", "navigateCalendar", "navigateCalendarDay",
	"navigateEventContent", "navigateOfferContent", "navigateSupplierContent", "navigatePackContent",
	"navigateSightContent", "navigateNationalValueContent", "navigateTourContent",
	"navigateGameContent", "navigateTourItemContent", "launchTour", "downloadTour", "deleteTour",
	"updateTour", "tourOnMap", "launchGame", "downloadGame", "deleteGame", "updateGame", "newGame",
	"showScoreBoard", "navigateCalendarMonth", "linkContentWithEvent", "addremoveMyEvent",
	"gpsCoordinate", "linkLeafletMap", "linkOrderType", "linkCalculatorID", "linkFileDownload",
	"linkContentCategory", "linkFavorites", "linkPic", "playAudio", "linkParent", "linkChildren",
	"linkNavigation"
];

var MyPlugin = {};

(function() {
	function action(name) {
		return function() {
			var args = Array.prototype.slice.call(arguments);
			return cordova.exec(null, null, ECV_SERVICE, name, args);
		};
	}
	for (var i = 0; i < ECV_ACTIONS.length; i++) {
		var name = ECV_ACTIONS[i];
		MyPlugin[name] = action(name);
		window[name] = MyPlugin[name];
	}
})();

/*
 * Schematic map item page: puts a marker on the centre of the map areas that link to the given
 * content (href or onclick calling linkMe(contentId)) and gives those areas the class "selected".
 * Runs again when the map image is (re)loaded or resized, after fixMap has scaled the areas.
 */
function markMapItem(contentId) {
	var pattern = new RegExp("linkMe\\(\\s*'?" + contentId + "'?\\s*\\)");
	function place() {
		$(".map-marker").remove();
		$("area").each(function() {
			var target = ($(this).attr("href") || "") + " " + ($(this).attr("onclick") || "");
			if (!pattern.test(target)) {
				return;
			}
			$(this).addClass("selected");
			var coords = ($(this).attr("coords") || "").split(",");
			if (coords.length < 2) {
				return;
			}
			var x = 0, y = 0, n = 0;
			if ($(this).attr("shape") === "circle") {
				x = parseFloat(coords[0]);
				y = parseFloat(coords[1]);
				n = 1;
			} else {
				for (var i = 0; i + 1 < coords.length; i += 2) {
					x += parseFloat(coords[i]);
					y += parseFloat(coords[i + 1]);
					n++;
				}
			}
			var offset = $("#image").position() || { left: 0, top: 0 };
			$("<div class='map-marker'></div>").css({
				left: (offset.left + x / n) + "px",
				top: (offset.top + y / n) + "px"
			}).appendTo($("#image").parent());
		});
	}
	$("#image").load(place);
	$(window).resize(place);
	place();
}
