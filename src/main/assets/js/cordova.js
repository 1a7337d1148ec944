/*
 * The page side of the bridge to the app (see CordovaWebView): cordova.exec calls the Java bridge
 * object ECVBridge.exec(service, action, callbackId, argsJson); the app answers a call by running
 * cordova.callbackSuccess(callbackId). "deviceready" fires once the document is ready.
 */
(function(window, document) {
	var callbacks = {};
	var nextId = 0;

	var cordova = {
		exec: function(success, fail, service, action, args) {
			var callbackId = service + (nextId++);
			if (success || fail) {
				callbacks[callbackId] = { success: success, fail: fail };
			}
			var ok = false;
			if (window.ECVBridge) {
				ok = window.ECVBridge.exec(service, action, callbackId, JSON.stringify(args || []));
			} else if (window.console) {
				console.log("no bridge for " + service + "." + action);
			}
			if (!ok) {
				var cb = callbacks[callbackId];
				delete callbacks[callbackId];
				if (cb && cb.fail) {
					cb.fail("not handled: " + action);
				}
			}
			return ok;
		},
		callbackSuccess: function(callbackId, message) {
			var cb = callbacks[callbackId];
			delete callbacks[callbackId];
			if (cb && cb.success) {
				cb.success(message);
			}
		}
	};
	window.cordova = cordova;

	var fired = false;
	function fireDeviceReady() {
		if (fired) {
			return;
		}
		fired = true;
		var e = document.createEvent("Events");
		e.initEvent("deviceready", false, false);
		document.dispatchEvent(e);
	}
	if (document.readyState === "complete" || document.readyState === "interactive") {
		setTimeout(fireDeviceReady, 0);
	} else {
		document.addEventListener("DOMContentLoaded", fireDeviceReady, false);
	}
})(window, document);
