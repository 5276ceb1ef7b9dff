/*
 * Checks the MRAID JavaScript bridge by running the packaged script in an embedded Rhino
 * interpreter inside a fake window object, then reading the URLs the script navigates to. A
 * registered ready listener is shown to fire when the bridge raises its ready event. Then open and
 * resize are issued back to back, and only one command URL may go out until the native side
 * acknowledges the first. Each recorded URL is parsed with java.net.URI and decoded through the
 * SDK's command enum and query-parameter helper.
 */
package com.nornera.android.ads.mraid;

import static org.junit.Assert.assertEquals;

import com.nornera.android.ads.private_.MraidCommand;
import com.nornera.android.core.util.UrlUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

/**
 * Runs assets/adsdk/mraid.js in Rhino, with a window whose navigations (assignments to
 * window.location.href) are recorded in window.sent.
 */
public class MraidScriptTest
{
  @Test
  public void commandsBecomeMraidUrlsOneAtATimeAndReadyReachesListeners() throws Exception
  {
    // A Rhino Context is bound to the calling thread until Context.exit, so the finally block
    // releases it even when an assertion fails.
    Context cx = Context.enter();
    try
    {
      ScriptableObject scope = cx.initStandardObjects();
      // The window is the global scope itself, so window.x and a bare x name the same value; the
      // href setter appends every navigation to window.sent, and the getter returns the latest
      // one, or '' before any.
      cx.evaluateString(scope, "var window = this; window.sent = [];"
          + "window.location = {}; Object.defineProperty(window.location, 'href', {"
          + "  get: function () { return window.sent.length ? window.sent[window.sent.length - 1] : ''; },"
          + "  set: function (url) { window.sent.push(url); } });", "window", 1, null);
      try (Reader script = new InputStreamReader(
          Files.newInputStream(Paths.get("src/main/assets/adsdk/mraid.js")), StandardCharsets.UTF_8))
      {
        // The script is evaluated after the fake window exists, so its top-level code finds
        // window.location in place; the path is relative, so the test must run from the module
        // directory.
        cx.evaluateReader(scope, script, "mraid.js", 1, null);
      }

      assertEquals("ready", eval(cx, scope,
          "var got = 'none'; mraid.addEventListener('ready', function () { got = 'ready'; });"
              + "window.mraidbridge.fireReadyEvent(); got"));

      // Two commands are issued but only one navigation is recorded, because the resize is held
      // until the open is acknowledged.
      assertEquals(1.0, eval(cx, scope,
          "mraid.open('http://127.0.0.1/landing?a=1&b=2');"
              + "mraid.setResizeProperties({width: 320, height: 250, offsetX: 0, offsetY: 10});"
              + "mraid.resize(); window.sent.length"));
      URI open = new URI((String) eval(cx, scope, "window.sent[0]"));
      assertEquals(MraidCommand.OPEN, MraidCommand.fromString(open.getHost()));
      // The landing URL keeps its own query (a=1&b=2) after travelling as the url parameter, so
      // the script must encode it and the helper decode it.
      assertEquals("http://127.0.0.1/landing?a=1&b=2", UrlUtils.getQueryParameters(open).get("url"));

      // The resize is sent only once the SDK reports the open handled.
      URI resize = new URI((String) eval(cx, scope, "window.sdkBridge.nativeCallComplete(); window.sent[1]"));
      assertEquals(MraidCommand.RESIZE, MraidCommand.fromString(resize.getHost()));
      Map<String, Object> params = UrlUtils.getQueryParameters(resize);
      assertEquals("320", params.get("width"));
      assertEquals("250", params.get("height"));
      assertEquals("0", params.get("offsetX"));
      assertEquals("10", params.get("offsetY"));
      // customClosePosition was never passed to setResizeProperties, so the script fills in
      // top-right by itself.
      assertEquals("top-right", params.get("customClosePosition"));
    }
    finally
    {
      Context.exit();
    }
  }

  private static Object eval(Context cx, ScriptableObject scope, String source)
  {
    Object result = cx.evaluateString(scope, source, "test", 1, null);
    // Rhino returns JavaScript numbers as various Number subtypes, so they are widened to double
    // to compare with 1.0; anything else becomes its JavaScript string form.
    return result instanceof Number ? ((Number) result).doubleValue() : Context.toString(result);
  }
}
