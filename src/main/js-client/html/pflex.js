/*
 * Page side of the SDK bridges (Activity, ActivityDevice, ActivityStorage, ...): the PFLEX
 * callbacks that the Java side calls, and what both pages share.
 */
function PflexEventHandler() {
	this.listeners = {};
}

PflexEventHandler.prototype.on = function (name, listener) {
	(this.listeners[name] = this.listeners[name] || []).push(listener);
};

PflexEventHandler.prototype.fire = function (name, data) {
	var list = this.listeners[name] || [];
	for (var i = 0; i < list.length; i++) {
		list[i](data);
	}
};

var PFLEX = {
	config: {},
	// ids of the inputs whose values outlive the activity being recreated
	stateKeys: [],

	AppInfo: { eventHandler: new PflexEventHandler() },
	UpdateResource: { eventHandler: new PflexEventHandler() },

	NativeStorage: {
		// called when the activity finishes: the saved input values are dropped
		clearState: function () {
			for (var i = 0; i < PFLEX.stateKeys.length; i++) {
				ActivityStorage.removeItem(PFLEX.stateKeys[i]);
			}
		}
	},

	StorageUtil: {
		// called before the activity may be destroyed: the input values are kept
		saveState: function () {
			for (var i = 0; i < PFLEX.stateKeys.length; i++) {
				var input = document.getElementById(PFLEX.stateKeys[i]);
				if (input) {
					ActivityStorage.setItem(PFLEX.stateKeys[i], input.value);
				}
			}
		}
	},

	appInfo: function () {
		return JSON.parse(Activity.getAppInfoJsonContent());
	},

	text: function (id, value) {
		document.getElementById(id).appendChild(document.createTextNode(value || ''));
	},

	start: function (show) {
		show(PFLEX.appInfo());
		Activity.cancelProgressDialog();
		Activity.initializeData();
	}
};

PFLEX.AppInfo.eventHandler.on('onSetConfig', function (config) {
	PFLEX.config = config;
});

PFLEX.UpdateResource.eventHandler.on('onUpdateOfResource', function (result) {
	Activity.logMessage('Resource ' + result.resourceKey + ' updated: ' + result.updateSuccessful);
});
