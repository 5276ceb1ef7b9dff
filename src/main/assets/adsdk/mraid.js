/*
 * MRAID bridge for display ad creatives. A creative loads it with <script src="mraid.js"></script>
 * and the ad web view resolves it from file:///android_asset/adsdk/.
 *
 * - window.mraid is the creative's API. Commands become mraid://<command>?<params> navigations,
 *   which MraidController parses; one is sent at a time, the next after the SDK calls
 *   window.sdkBridge.nativeCallComplete().
 * - window.mraidbridge receives the values MraidController sends (placement type, state, features,
 *   sizes, positions) and fires the creative's events.
 */
(function (window) {
  'use strict';

  /*
   * Native call queue, shared with resourcesValidator.js: whichever script loads first defines it.
   * A URL is sent by navigating to it; the SDK consumes it and then calls nativeCallComplete().
   */
  if (!window.sdkBridge) {
    window.sdkBridge = (function () {
      var queue = [];
      var waiting = false;

      return {
        /** Navigates to url now, or once the native call in progress has completed. */
        call: function (url) {
          if (waiting) {
            queue.push(url);
            return;
          }
          waiting = true;
          window.location.href = url;
        },

        /** Called by the SDK after it has handled the last URL; sends the next queued one. */
        nativeCallComplete: function () {
          if (queue.length > 0) {
            window.location.href = queue.shift();
          } else {
            waiting = false;
          }
        }
      };
    })();
  }

  var state = 'loading';
  var placementType = '';
  var viewable = false;
  var features = { sms: false, tel: false, calendar: false, storePicture: false, inlineVideo: false };
  var screenSize = { width: 0, height: 0 };
  var maxSize = { width: 0, height: 0 };
  var defaultPosition = { x: 0, y: 0, width: 0, height: 0 };
  var currentPosition = { x: 0, y: 0, width: 0, height: 0 };
  var resizeProperties = {};
  var customClose = false;
  var listeners = { ready: [], error: [], stateChange: [], viewableChange: [], sizeChange: [] };

  /** Calls every listener of the event with the given arguments. */
  function fire(event, args) {
    var list = listeners[event].slice();
    for (var i = 0; i < list.length; i++) {
      list[i].apply(null, args);
    }
  }

  /** Sends mraid://name?key=value&...; undefined and null values are left out. */
  function command(name, params) {
    var query = [];
    for (var key in params) {
      if (params.hasOwnProperty(key) && params[key] !== undefined && params[key] !== null) {
        query.push(encodeURIComponent(key) + '=' + encodeURIComponent(String(params[key])));
      }
    }
    window.sdkBridge.call('mraid://' + name + (query.length > 0 ? '?' + query.join('&') : ''));
  }

  /** A calendar value as text: dates in ISO form, lists joined with commas. */
  function calendarValue(value) {
    if (Object.prototype.toString.call(value) === '[object Date]') {
      return value.toISOString();
    }
    if (Object.prototype.toString.call(value) === '[object Array]') {
      var parts = [];
      for (var i = 0; i < value.length; i++) {
        parts.push(calendarValue(value[i]));
      }
      return parts.join(',');
    }
    return value;
  }

  function copy(object) {
    var result = {};
    for (var key in object) {
      if (object.hasOwnProperty(key)) {
        result[key] = object[key];
      }
    }
    return result;
  }

  window.mraid = {
    getState: function () {
      return state;
    },

    isViewable: function () {
      return viewable;
    },

    getPlacementType: function () {
      return placementType;
    },

    getMaxSize: function () {
      return copy(maxSize);
    },

    getScreenSize: function () {
      return copy(screenSize);
    },

    getCurrentPosition: function () {
      return copy(currentPosition);
    },

    getDefaultPosition: function () {
      return copy(defaultPosition);
    },

    /** One of sms, tel, calendar, storePicture, inlineVideo, as the SDK reported them. */
    supports: function (feature) {
      return features[feature] === true;
    },

    /** Events: ready, error, stateChange, viewableChange, sizeChange. */
    addEventListener: function (event, listener) {
      if (listeners[event] && typeof listener === 'function') {
        listeners[event].push(listener);
      }
    },

    /** Without a listener, removes every listener of the event. */
    removeEventListener: function (event, listener) {
      if (!listeners[event]) {
        return;
      }
      if (listener === undefined) {
        listeners[event] = [];
        return;
      }
      var kept = [];
      for (var i = 0; i < listeners[event].length; i++) {
        if (listeners[event][i] !== listener) {
          kept.push(listeners[event][i]);
        }
      }
      listeners[event] = kept;
    },

    open: function (url) {
      command('open', { url: url });
    },

    close: function () {
      command('close', {});
    },

    /** Expands the ad, or opens url expanded; sends the last useCustomClose value along. */
    expand: function (url) {
      command('expand', { url: url, shouldUseCustomClose: customClose });
    },

    /**
     * Resizes the ad with the properties given to setResizeProperties; the close button goes to
     * top-right unless they name another position (the SDK needs one).
     */
    resize: function () {
      command('resize', {
        width: resizeProperties.width,
        height: resizeProperties.height,
        offsetX: resizeProperties.offsetX,
        offsetY: resizeProperties.offsetY,
        customClosePosition: resizeProperties.customClosePosition || 'top-right',
        allowOffscreen: resizeProperties.allowOffscreen
      });
    },

    /** width, height, offsetX, offsetY (required by resize), customClosePosition, allowOffscreen. */
    setResizeProperties: function (properties) {
      resizeProperties = copy(properties);
    },

    useCustomClose: function (useCustomClose) {
      customClose = useCustomClose === true;
      command('useCustomClose', { shouldUseCustomClose: customClose });
    },

    /** allowOrientationChange (boolean) and forceOrientation (portrait, landscape or none). */
    setOrientationProperties: function (properties) {
      command('setOrientationProperties', {
        allowOrientationChange: properties.allowOrientationChange,
        forceOrientation: properties.forceOrientation
      });
    },

    playVideo: function (uri) {
      command('playVideo', { uri: uri });
    },

    storePicture: function (uri) {
      command('storePicture', { uri: uri });
    },

    /**
     * Sends the event's fields, with the fields of its recurrence object alongside them (the SDK
     * reads one flat list of parameters).
     */
    createCalendarEvent: function (event) {
      var params = {};
      var key;
      for (key in event) {
        if (event.hasOwnProperty(key) && key !== 'recurrence') {
          params[key] = calendarValue(event[key]);
        }
      }
      var recurrence = event.recurrence || {};
      for (key in recurrence) {
        if (recurrence.hasOwnProperty(key)) {
          params[key] = calendarValue(recurrence[key]);
        }
      }
      command('createCalendarEvent', params);
    }
  };

  /* Called by MraidController as window.mraidbridge.<name>(...). */
  window.mraidbridge = {
    setPlacementType: function (type) {
      placementType = type;
    },

    /** Fires stateChange when the state changes. */
    setState: function (newState) {
      if (newState !== state) {
        state = newState;
        fire('stateChange', [state]);
      }
    },

    setSupportsAll: function (sms, tel, calendar, storePicture, inlineVideo) {
      features = {
        sms: sms === true,
        tel: tel === true,
        calendar: calendar === true,
        storePicture: storePicture === true,
        inlineVideo: inlineVideo === true
      };
    },

    /** Fires viewableChange when the value changes. */
    setViewable: function (isViewable) {
      if (isViewable !== viewable) {
        viewable = isViewable;
        fire('viewableChange', [viewable]);
      }
    },

    setScreenSize: function (width, height) {
      screenSize = { width: width, height: height };
    },

    setMaxSize: function (width, height) {
      maxSize = { width: width, height: height };
    },

    setDefaultPosition: function (x, y, width, height) {
      defaultPosition = { x: x, y: y, width: width, height: height };
    },

    setCurrentPosition: function (x, y, width, height) {
      currentPosition = { x: x, y: y, width: width, height: height };
    },

    notifySizeChangeEvent: function (width, height) {
      fire('sizeChange', [width, height]);
    },

    fireReadyEvent: function () {
      fire('ready', []);
    },

    /** action is the name of the command that failed. */
    fireErrorEvent: function (message, action) {
      fire('error', [message, action]);
    }
  };
})(window);
