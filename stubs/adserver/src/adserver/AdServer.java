/*
 * Stand-in for the ad server, written for this build: not part of the SDK and not the real
 * service. It is a small HTTP server on the loopback interface (the JDK's com.sun.net.httpserver)
 * that the tests and the example point the SDK at with the system property
 * nornera.adserver.url = baseUrl(). It reads the request bodies and writes its answers with
 * org.json (JSONObject, JSONArray, JSONTokener), which android-all brings onto the test class
 * path; beyond that it needs only the JDK. To run main on its own, put the built test classes
 * (target/test-classes, or test-classes under -Dbuild.dir: this server and its placeholder PNG)
 * and the test class path on the class path:
 *   mvn -q dependency:build-classpath -Dmdep.outputFile=cp.txt
 *   java -cp target/test-classes:$(cat cp.txt) adserver.AdServer [port]
 *
 * What it serves:
 *   POST .../ad_for          an ad for the request body's ad_unit_type (banner, native,
 *                            interstitial, rewarded, notification), in the JSON the SDK's parsers
 *                            read. Any path ending in /ad_for is accepted; with the property set
 *                            to baseUrl() the SDK posts to /ad_for.
 *   GET  /track/<kind>?...   a tracking URL it handed out (click, viewability, impression,
 *                            page_view, back_to_application, video_<event>, reward); recorded.
 *   GET  /img/<name>.png     the placeholder PNG (resource adserver/placeholder.png).
 *   GET  /video/<name>.mp4   a tiny mp4-named file (not a playable video).
 *   GET  /landing            a small HTML landing page (the click destination).
 *
 * Rules:
 *   - The ad unit id is the ad_unit_id query parameter the SDK adds to ad_for.
 *   - Ad unit id "no_fill": HTTP 404 with {"error":{"type":"advertisement.no_ad_available",...}}
 *     (plus the list config when native_list_config_enabled is true).
 *   - Ad unit id "config_only": HTTP 200 with an ad_unit_config and no ad.
 *   - An ad_unit_type it does not know: HTTP 400 with the type "advertisement.invalid_style_type".
 *   - Interstitial: a video ad when the ad unit id contains "video" (any case), else display.
 *   - Rewarded: always a video ad with a reward.
 *   - Banner: size from unit_size (320x50 without it); markup is development_params.test_html
 *     when given, else a placeholder image linking to the landing page.
 *   - Native: an ad unit id containing "refresh" (and no list config asked) also gets an
 *     ad_unit_config with a refresh_rate of 1000 ms. The list config's exhibition_type is
 *     "after_scrolling" when the ad unit id contains "after_scrolling", else "immediately".
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A running stand-in ad server. Start one with {@link #start()}, point the SDK at
 * {@link #baseUrl()}, read what the SDK sent with {@link #requests()} and {@link #hits(String)},
 * and {@link #stop()} it.
 */
public final class AdServer
{

  private static final String NO_FILL_AD_UNIT = "no_fill";

  private static final String CONFIG_ONLY_AD_UNIT = "config_only";

  /**
   * The video tracking lists of an ad, by JSON key without the "_urls" suffix; each is also the
   * kind its URL is recorded under.
   */
  private static final String[] VIDEO_EVENTS = {
      "video_click_thru", "video_impression", "video_started", "video_first_quartile",
      "video_midpoint", "video_third_quartile", "video_completed", "video_playing",
      "video_paused", "video_error", "video_mute", "video_unmute", "video_skip",
      "video_restart", "video_time_spent_viewing"};

  /**
   * A 24-byte mp4 "ftyp" box: enough for a file that looks like an mp4, not a playable video.
   */
  private static final byte[] VIDEO = {
      0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
      'i', 's', 'o', 'm', 'm', 'p', '4', '2'};

  private static final String LANDING_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
      + "<title>Stand-in advertiser</title></head><body><h1>Stand-in advertiser</h1>"
      + "<p>The landing page of an ad from the stand-in ad server.</p></body></html>";

  private final HttpServer server;
  private final ExecutorService executor;
  private final String baseUrl;
  private final byte[] placeholderPng;
  private final AtomicInteger adCounter = new AtomicInteger();
  private final List<String> requests = new ArrayList<>();
  private final Map<String, List<String>> hits = new HashMap<>();

  private AdServer(int port) throws IOException
  {
    placeholderPng = readResource("/adserver/placeholder.png");
    server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    executor = Executors.newCachedThreadPool(runnable -> {
      Thread thread = new Thread(runnable, "adserver");
      thread.setDaemon(true);
      return thread;
    });
    server.setExecutor(executor);
    server.createContext("/", this::handle);
    server.start();
  }

  /**
   * Starts a server on a free loopback port.
   */
  public static AdServer start() throws IOException
  {
    return start(0);
  }

  /**
   * Starts a server on the given loopback port (0 picks a free one).
   */
  public static AdServer start(int port) throws IOException
  {
    return new AdServer(port);
  }

  /**
   * The server's address, {@code http://127.0.0.1:PORT}: the value for nornera.adserver.url.
   */
  public String baseUrl()
  {
    return baseUrl;
  }

  /**
   * Stops the server at once.
   */
  public void stop()
  {
    server.stop(0);
    executor.shutdownNow();
  }

  /**
   * The ad_for request bodies received so far, in order, as the JSON text the SDK sent.
   */
  public List<String> requests()
  {
    synchronized (requests)
    {
      return new ArrayList<>(requests);
    }
  }

  /**
   * The raw query strings ("" when none) of the requests received so far for one kind, in order.
   * Kinds: the tracking kinds of /track/&lt;kind&gt; ("click", "viewability", "impression",
   * "page_view", "back_to_application", "reward", "video_started", "video_progress", …), and
   * "ad_for", "image", "video", "landing" for the other paths.
   */
  public List<String> hits(String kind)
  {
    synchronized (hits)
    {
      List<String> list = hits.get(kind);
      return list != null ? new ArrayList<>(list) : new ArrayList<String>();
    }
  }

  /**
   * Starts a server (on the port given as the first argument, or a free one) and prints its URL.
   */
  public static void main(String[] args) throws IOException
  {
    AdServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    System.out.println("Stand-in ad server running at " + server.baseUrl()
        + " (use -Dnornera.adserver.url=" + server.baseUrl() + ")");
  }

  // Dispatch

  private void handle(HttpExchange exchange) throws IOException
  {
    try
    {
      String path = exchange.getRequestURI().getPath();
      String query = exchange.getRequestURI().getRawQuery();
      if (path.endsWith("/ad_for"))
      {
        record("ad_for", query);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        synchronized (requests)
        {
          requests.add(body);
        }
        try
        {
          adFor(exchange, body, queryParameter(query, "ad_unit_id"));
        }
        catch (JSONException e)
        {
          throw new IOException("Invalid ad_for body: " + e.getMessage(), e);
        }
      }
      else if (path.startsWith("/track/"))
      {
        record(path.substring("/track/".length()), query);
        send(exchange, 200, "text/plain", new byte[0]);
      }
      else if (path.startsWith("/img/"))
      {
        record("image", query);
        send(exchange, 200, "image/png", placeholderPng);
      }
      else if (path.startsWith("/video/"))
      {
        record("video", query);
        send(exchange, 200, "video/mp4", VIDEO);
      }
      else if (path.equals("/landing"))
      {
        record("landing", query);
        send(exchange, 200, "text/html; charset=utf-8", LANDING_PAGE.getBytes(StandardCharsets.UTF_8));
      }
      else
      {
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
      }
    }
    finally
    {
      exchange.close();
    }
  }

  private void adFor(HttpExchange exchange, String body, String adUnitId) throws IOException, JSONException
  {
    // A body that is JSON but not an object asks for nothing (no ad_unit_type).
    Object parsed = new JSONTokener(body).nextValue();
    JSONObject request = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
    String unitType = request.optString("ad_unit_type", null);
    String testHtml = member(request, "development_params").optString("test_html", null);
    boolean listConfig = request.optBoolean("native_list_config_enabled");
    JSONObject listConfigJson = listConfig ? nativeListConfig(adUnitId) : null;

    if (NO_FILL_AD_UNIT.equals(adUnitId))
    {
      sendJson(exchange, 404, error("advertisement.no_ad_available", "No ad available for this request", listConfigJson));
      return;
    }
    if (CONFIG_ONLY_AD_UNIT.equals(adUnitId))
    {
      sendJson(exchange, 200, new JSONObject().put("ad_unit_config", new JSONObject().put("refresh_rate", 30000)
          .put("timestamp", System.currentTimeMillis())));
      return;
    }

    String id = Integer.toString(adCounter.incrementAndGet());
    JSONObject response;
    if ("banner".equals(unitType))
    {
      int width = member(request, "unit_size").optInt("width", 320);
      int height = member(request, "unit_size").optInt("height", 50);
      response = new JSONObject()
          .put("ad_content_type", "display")
          .put("ad", displayAd(id, width, height, testHtml))
          .put("ad_unit_config", new JSONObject().put("refresh_rate", 30000)
              .put("timestamp", System.currentTimeMillis()));
    }
    else if ("native".equals(unitType))
    {
      response = new JSONObject()
          .put("ad_content_type", "native")
          .put("ad", nativeAd(id));
      if (listConfig)
      {
        response.put("ad_unit_config", listConfigJson);
      }
      else if (adUnitId != null && adUnitId.contains("refresh"))
      {
        response.put("ad_unit_config", new JSONObject().put("refresh_rate", 1000)
            .put("timestamp", System.currentTimeMillis()));
      }
    }
    else if ("interstitial".equals(unitType))
    {
      boolean video = adUnitId != null && adUnitId.toLowerCase(Locale.US).contains("video");
      response = new JSONObject()
          .put("ad_content_type", video ? "video" : "display")
          .put("ad", video ? videoAd(id) : displayAd(id, 320, 480, testHtml));
    }
    else if ("rewarded".equals(unitType))
    {
      response = new JSONObject()
          .put("ad_content_type", "video")
          .put("ad", videoAd(id))
          .put("reward", new JSONObject()
              .put("item", "coins")
              .put("amount", 10)
              .put("reward_url", track("reward", id)));
    }
    else if ("notification".equals(unitType))
    {
      response = new JSONObject()
          .put("ad_content_type", "notification")
          .put("ad", notificationAd(id));
    }
    else
    {
      sendJson(exchange, 400, error("advertisement.invalid_style_type", "Unknown ad_unit_type: " + unitType, null));
      return;
    }
    sendJson(exchange, 200, response);
  }

  // Ads

  /**
   * The members every ad carries: ids, tracking URLs and the click destination.
   */
  private JSONObject baseAd(String id) throws JSONException
  {
    return new JSONObject()
        .put("ad_request_id", "stand-in-request-" + id)
        .put("campaign_id", "stand-in-campaign-" + id)
        .put("creative_id", "stand-in-creative-" + id)
        .put("click_url", track("click", id))
        .put("viewability_url", track("viewability", id))
        .put("viewability_urls", new JSONArray().put(track("impression", id)))
        .put("page_view_urls", new JSONArray().put(track("page_view", id)))
        .put("back_to_application_url", track("back_to_application", id))
        .put("click_destination_urls", new JSONObject().put("main", baseUrl + "/landing?ad=" + id))
        .put("use_external_browser", false);
  }

  private JSONObject displayAd(String id, int width, int height, String testHtml) throws JSONException
  {
    String markup = testHtml != null ? testHtml
        : "<a href=\"adclick://clicks.example/clicks?key=main\"><img src=\"" + image("display", id)
            + "\" width=\"" + width + "\" height=\"" + height + "\" alt=\"Stand-in ad\"></a>";
    return baseAd(id)
        .put("size", size(width, height))
        .put("markup", markup);
  }

  private JSONObject nativeAd(String id) throws JSONException
  {
    return baseAd(id)
        .put("title", "Stand-in native ad " + id)
        .put("description", "A native ad from the stand-in ad server.")
        .put("call_to_action", "Learn more")
        .put("icon_url", image("icon", id))
        .put("image_url", image("image", id));
  }

  private JSONObject videoAd(String id) throws JSONException
  {
    JSONObject tracking = new JSONObject();
    for (String event : VIDEO_EVENTS)
    {
      tracking.put(event + "_urls", new JSONArray().put(track(event, id)));
    }
    tracking.put("video_progress_urls", new JSONArray().put(new JSONObject()
        .put("video_progress_url", track("video_progress", id))
        .put("video_progress_time", "50%")));
    return baseAd(id)
        .put("size", size(320, 480))
        .put("video_url", baseUrl + "/video/" + id + ".mp4")
        .put("video_duration", 15000)
        .put("time_to_skip", 5000)
        .put("stream", false)
        .put("autoplay_sound_enabled", false)
        .put("video_tracking_urls", tracking)
        .put("video_banner", new JSONObject()
            .put("title", "Stand-in video ad " + id)
            .put("description", "A video ad from the stand-in ad server.")
            .put("icon_url", image("icon", id))
            .put("call_to_action", "Learn more"));
  }

  private JSONObject notificationAd(String id) throws JSONException
  {
    return baseAd(id)
        .put("title", "Stand-in notification ad " + id)
        .put("description", "A notification ad from the stand-in ad server.")
        .put("icon_url", image("icon", id))
        .put("image_url", image("image", id))
        .put("html_url", baseUrl + "/landing?ad=" + id);
  }

  /**
   * The list placement the native list adapters read: first ad at position 2, then every 5 items,
   * at most 3 ads, shown at once ("after_scrolling" instead when the ad unit id contains
   * "after_scrolling"). Configs carry their last update time ("timestamp", now).
   */
  private static JSONObject nativeListConfig(String adUnitId) throws JSONException
  {
    return new JSONObject()
        .put("initial_position", 2)
        .put("items_interval", 5)
        .put("ads_count_limit", 3)
        .put("exhibition_type", adUnitId != null && adUnitId.contains("after_scrolling")
            ? "after_scrolling" : "immediately")
        .put("timestamp", System.currentTimeMillis());
  }

  /**
   * An error body: the error token in error.type, and the list config when one applies.
   */
  private static JSONObject error(String type, String message, JSONObject listConfigJson) throws JSONException
  {
    JSONObject json = new JSONObject()
        .put("error", new JSONObject().put("type", type).put("message", message));
    if (listConfigJson != null)
    {
      json.put("ad_unit_config", listConfigJson);
    }
    return json;
  }

  private static JSONObject size(int width, int height) throws JSONException
  {
    return new JSONObject().put("width", width).put("height", height);
  }

  /**
   * The object member of a request, or an empty object when it is missing or not an object.
   */
  private static JSONObject member(JSONObject json, String key)
  {
    JSONObject member = json.optJSONObject(key);
    return member != null ? member : new JSONObject();
  }

  private String track(String kind, String id)
  {
    return baseUrl + "/track/" + kind + "?ad=" + id;
  }

  private String image(String name, String id)
  {
    return baseUrl + "/img/" + name + "-" + id + ".png";
  }

  // HTTP helpers

  private void record(String kind, String query)
  {
    synchronized (hits)
    {
      List<String> list = hits.get(kind);
      if (list == null)
      {
        list = new ArrayList<>();
        hits.put(kind, list);
      }
      list.add(query != null ? query : "");
    }
  }

  private static String queryParameter(String rawQuery, String name)
  {
    if (rawQuery == null)
    {
      return null;
    }
    for (String pair : rawQuery.split("&"))
    {
      int eq = pair.indexOf('=');
      String key = eq >= 0 ? pair.substring(0, eq) : pair;
      if (key.equals(name))
      {
        try
        {
          return URLDecoder.decode(eq >= 0 ? pair.substring(eq + 1) : "", "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
          throw new IllegalStateException(e);
        }
      }
    }
    return null;
  }

  private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException
  {
    send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException
  {
    exchange.getResponseHeaders().set("Content-Type", contentType);
    // A zero-length body is announced with -1 (Content-Length: 0).
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    if (body.length > 0)
    {
      try (OutputStream out = exchange.getResponseBody())
      {
        out.write(body);
      }
    }
  }

  private static byte[] readResource(String name) throws IOException
  {
    try (InputStream in = AdServer.class.getResourceAsStream(name))
    {
      if (in == null)
      {
        throw new IOException("Missing resource " + name + ": put stubs/adserver/resources on the class path");
      }
      return readAll(in);
    }
  }

  private static byte[] readAll(InputStream in) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) != -1; )
    {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }
}
