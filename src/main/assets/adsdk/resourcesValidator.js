/*
 * Resources validator for display ad creatives. A creative loads it with
 * <script src="resourcesValidator.js"></script>; once the page has loaded it tells the SDK
 * (views/ResourcesValidator.java) whether every image, script and style sheet loaded:
 * resourcesvalidator://success, or resourcesvalidator://error?failedResources=<urls, comma separated>.
 */
(function (window) {
  'use strict';

  /*
   * Native call queue, shared with mraid.js: whichever script loads first defines it. A URL is
   * sent by navigating to it; the SDK consumes it and then calls nativeCallComplete().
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

  var failed = [];

  function addFailed(url) {
    if (url && failed.indexOf(url) < 0) {
      failed.push(url);
    }
  }

  /** Load errors of images, scripts and style sheets; they do not bubble, so this listens in capture. */
  function onResourceError(event) {
    var target = event.target;
    var tag = target && target.tagName ? String(target.tagName).toLowerCase() : '';
    if (tag === 'img' || tag === 'script') {
      addFailed(target.src);
    } else if (tag === 'link') {
      addFailed(target.href);
    }
  }

  /** Adds the images and style sheets that are broken now, then reports the result. */
  function validate() {
    var document = window.document;
    var i;

    var images = document.images;
    for (i = 0; i < images.length; i++) {
      if (images[i].src && (!images[i].complete || images[i].naturalWidth === 0)) {
        addFailed(images[i].src);
      }
    }

    var links = document.getElementsByTagName('link');
    for (i = 0; i < links.length; i++) {
      if (/(^|\s)stylesheet(\s|$)/i.test(links[i].rel) && links[i].href && !links[i].sheet) {
        addFailed(links[i].href);
      }
    }

    if (failed.length > 0) {
      window.sdkBridge.call('resourcesvalidator://error?failedResources=' + encodeURIComponent(failed.join(',')));
    } else {
      window.sdkBridge.call('resourcesvalidator://success');
    }
  }

  if (window.addEventListener) {
    window.addEventListener('error', onResourceError, true);
  }

  if (window.document && window.document.readyState === 'complete') {
    validate();
  } else if (window.addEventListener) {
    window.addEventListener('load', validate);
  }
})(window);
