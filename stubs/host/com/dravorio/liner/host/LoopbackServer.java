/*
 * One HttpServer on the loopback address, run by a cached pool of daemon threads, sends every path
 * to handle(), which records the request before answering. API answers keep state across calls:
 * install_new adds a guid, confirm_new fails for a guid it never saw installed, and session_start
 * returns a copy of session taken under its lock. Ad answers copy adConfig the same way and then
 * set ad_module_active. They also rewrite each creative's img with the Host header the request
 * carried. Image requests get a 64×64 PNG coloured by the file name's hash, and a JSONException
 * becomes a 500 reply.
 */
package com.dravorio.liner.host;

import com.dravorio.liner.LinerGame;
import com.dravorio.liner.ads.AdConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the two outside servers the game talks to, on one HTTP server at 127.0.0.1:
 * the game API at LinerGame.gdprUrl (form POSTs: install_new, confirm_new, session_start and the
 * level, daily and month events; JSON answers with success, show and message as Analytics parses
 * them) and the ad config server at AdConfig.serverUrl (a GET whose answer is the config JSON
 * encoded the way AdUtils.decodeText reads it: Base64, reversed, Base64 again), which also serves
 * the promo creatives' images. Every answer is computed from the request; any other path answers
 * a plain-text 404 (not JSON). Each request is recorded for tests to read.
 *
 * <pre>
 *   LoopbackServer server = LoopbackServer.start();
 *   server.pointGame();          // LinerGame.gdprUrl and AdConfig.serverUrl now name this server
 *   ...
 *   server.stop();
 * </pre>
 */
public final class LoopbackServer {
  /** The paths of the hosts the code names, served here. */
  public static final String API_PATH = "/public/api_gdpr/v_1/index.php";
  public static final String AD_CONFIG_PATH = "/ad.php";
  public static final String IMAGE_PATH = "/promo/";

  /** The app id the game sends (Analytics.addCommonParams "appid"); session_start knows only it. */
  public static final String APP_ID = "liner";

  /** One received request: its path and its form or query fields. */
  public static final class Request {
    public final String path;
    public final Map<String, String> params;

    Request(String path, Map<String, String> params) {
      this.path = path;
      this.params = Collections.unmodifiableMap(params);
    }

    public String get(String key) {
      return params.get(key);
    }

    @Override
    public String toString() {
      return path + " " + params;
    }
  }

  /** What session_start answers for APP_ID besides success; a test may change it. */
  public final JSONObject session;
  /**
   * The ad config before encoding; a test may change it. ad_module_active is set per request
   * (1 when the query names a module_version) and each promo creative's "img" file name becomes
   * an address on this server.
   */
  public final JSONObject adConfig;

  private final HttpServer server;
  private final ExecutorService executor;
  private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
  private final Set<String> installed = Collections.synchronizedSet(new HashSet<String>());
  private final Set<String> confirmed = Collections.synchronizedSet(new HashSet<String>());

  private LoopbackServer(int port) throws IOException {
    session = defaultSession();
    adConfig = defaultAdConfig();
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    executor = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "loopback-server");
      t.setDaemon(true);
      return t;
    });
    server.setExecutor(executor);
    server.createContext("/", this::handle);
    server.start();
  }

  /** On a free port. */
  public static LoopbackServer start() throws IOException {
    return new LoopbackServer(0);
  }

  /** On the given port, e.g. the one a stopped server had, so the game's addresses stay valid. */
  public static LoopbackServer start(int port) throws IOException {
    return new LoopbackServer(port);
  }

  public void stop() {
    server.stop(0);
    executor.shutdownNow();
  }

  public int port() {
    return server.getAddress().getPort();
  }

  public String url(String path) {
    return "http://127.0.0.1:" + port() + path;
  }

  /** Points the game's server addresses here. Call before the game posts anything. */
  public void pointGame() {
    LinerGame.gdprUrl = url(API_PATH);
    AdConfig.serverUrl = url(AD_CONFIG_PATH);
  }

  /** Every request so far, oldest first. */
  public List<Request> requests() {
    synchronized (requests) {
      return new ArrayList<Request>(requests);
    }
  }

  /** The game API requests whose "action" is the given one. */
  public List<Request> requests(String action) {
    List<Request> found = new ArrayList<Request>();
    for (Request r : requests()) {
      if (r.path.equals(API_PATH) && action.equals(r.get("action"))) found.add(r);
    }
    return found;
  }

  /** The requests to one path, e.g. AD_CONFIG_PATH. */
  public List<Request> requestsTo(String path) {
    List<Request> found = new ArrayList<Request>();
    for (Request r : requests()) {
      if (r.path.equals(path)) found.add(r);
    }
    return found;
  }

  public boolean isConfirmed(String guid) {
    return confirmed.contains(guid);
  }

  // ---- the exchange

  private void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath();
      if (path.equals(API_PATH) && exchange.getRequestMethod().equals("POST")) {
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        requests.add(new Request(path, form));
        send(exchange, 200, "application/json", gameAnswer(form).toString().getBytes(StandardCharsets.UTF_8));
      } else if (path.equals(AD_CONFIG_PATH) && exchange.getRequestMethod().equals("GET")) {
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        requests.add(new Request(path, query));
        String host = exchange.getRequestHeaders().getFirst("Host");
        send(exchange, 200, "text/plain", encode(adAnswer(query, host).toString()).getBytes(StandardCharsets.UTF_8));
      } else if (path.startsWith(IMAGE_PATH) && path.endsWith(".png")) {
        requests.add(new Request(path, new LinkedHashMap<String, String>()));
        String name = path.substring(IMAGE_PATH.length());
        send(exchange, 200, "image/png", png(64, 64, name.hashCode() & 0xffffff));
      } else {
        requests.add(new Request(path, new LinkedHashMap<String, String>()));
        send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
      }
    } catch (JSONException e) {
      send(exchange, 500, "text/plain", ("Server Error " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
    } finally {
      exchange.close();
    }
  }

  // ---- the game API

  private JSONObject gameAnswer(Map<String, String> form) throws JSONException {
    String action = form.get("action");
    if (action == null) return fail("action is missing");
    switch (action) {
      case "install_new": {
        String guid = form.get("guid");
        if (isEmpty(guid)) return fail("guid is missing");
        installed.add(guid);
        return ok();
      }
      case "confirm_new": {
        String guid = form.get("guid");
        String missing = missing(form, "guid", "time", "gdpr");
        if (missing != null) return fail(missing + " is missing");
        if (!installed.contains(guid)) return fail("unknown guid " + guid);
        if (!form.get("gdpr").equals("true") && !form.get("gdpr").equals("false")) return fail("gdpr must be true or false");
        confirmed.add(guid);
        return ok();
      }
      case "session_start": {
        if (!APP_ID.equals(form.get("appid"))) return fail("unknown app " + form.get("appid"));
        JSONObject answer;
        synchronized (session) {
          answer = new JSONObject(session.toString());
        }
        answer.put("success", 1);
        answer.put("show", 0);
        answer.put("message", "");
        return answer;
      }
      case "game": {
        String missing = missing(form, "level_id", "pack_id", "sub_action");
        if (missing != null) return fail(missing + " is missing");
        switch (form.get("sub_action")) {
          case "start":
          case "restart":
          case "hint":
            return ok();
          case "finish":
            missing = missing(form, "time", "hints_used");
            return missing != null ? fail(missing + " is missing") : ok();
          default:
            return fail("unknown sub_action " + form.get("sub_action"));
        }
      }
      case "daily_start": {
        String missing = missing(form, "level_id", "pack_id");
        return missing != null ? fail(missing + " is missing") : ok();
      }
      case "daily_finish": {
        String missing = missing(form, "level_id", "pack_id", "time", "hints_used");
        return missing != null ? fail(missing + " is missing") : ok();
      }
      case "month_finished": {
        // The field name the game sends.
        String missing = missing(form, "moth_id");
        return missing != null ? fail(missing + " is missing") : ok();
      }
      default:
        return fail("unknown action " + action);
    }
  }

  private static JSONObject ok() throws JSONException {
    return new JSONObject().put("success", 1).put("show", 0).put("message", "");
  }

  private static JSONObject fail(String message) throws JSONException {
    return new JSONObject().put("success", 0).put("show", 1).put("message", message);
  }

  /** The first of the keys that is absent or empty, or null when all are there. */
  private static String missing(Map<String, String> form, String... keys) {
    for (String key : keys) {
      if (isEmpty(form.get(key))) return key;
    }
    return null;
  }

  private static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  private static JSONObject defaultSession() {
    try {
      return new JSONObject()
          .put("banner_cover", 1)
          .put("fairy_config", new JSONObject()
              .put("timingBonusInterval", 45000)
              .put("timingBonusShowTime", 8000)
              .put("fairy_show_time", 50000)
              .put("fairy_show_time_fast", 30000)
              .put("fairy_request_time", 20000))
          .put("prize_fairy_hint", 3)
          .put("prize_daily_hint", 2)
          .put("price_for_win", 15)
          .put("prize_rewarded_hint", 2)
          .put("initial_hint", 5);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  // ---- the ad config

  private JSONObject adAnswer(Map<String, String> query, String host) throws JSONException {
    JSONObject answer;
    synchronized (adConfig) {
      answer = new JSONObject(adConfig.toString());
    }
    answer.put("ad_module_active", isEmpty(query.get("module_version")) ? 0 : 1);
    JSONObject promo = answer.optJSONObject("promo");
    JSONArray creatives = promo == null ? null : promo.optJSONArray("creatives");
    if (creatives != null) {
      for (int i = 0; i < creatives.length(); i++) {
        JSONObject creative = creatives.getJSONObject(i);
        creative.put("img", "http://" + host + IMAGE_PATH + creative.getString("img"));
      }
    }
    return answer;
  }

  /** The inverse of AdUtils.decodeText: Base64, reversed, Base64 again. */
  public static String encode(String text) {
    Base64.Encoder base64 = Base64.getEncoder();
    String inner = base64.encodeToString(text.getBytes(StandardCharsets.UTF_8));
    String reversed = new StringBuilder(inner).reverse().toString();
    return base64.encodeToString(reversed.getBytes(StandardCharsets.US_ASCII));
  }

  private static JSONObject defaultAdConfig() {
    try {
      return new JSONObject()
          .put("interstitial_delay", 30000)
          .put("after_rewarded_delay", 5000)
          .put("banner_precache", 1)
          .put("banner_time_show", 30000)
          .put("banner_time_load", 15000)
          .put("fullscreen_showing_config", new JSONArray()
              .put(chance("onResume", 50))
              .put(chance("restart_game", 30)))
          .put("promo_showing_config", new JSONArray()
              .put(chance("onResume", 10)))
          .put("banner_showing_config", new JSONArray()
              .put(position("GAME_SCREEN", "bottom"))
              .put(position("LEVEL_SCREEN", "bottom"))
              .put(position("LEVELPACK_SCREEN", "bottom"))
              .put(position("DAILY_CHALLENGE", "bottom"))
              .put(position("WIN_SCREEN", "none")))
          .put("mrec_showing_config", new JSONArray()
              .put(position("WIN_SCREEN", "center")))
          .put("promo", new JSONObject()
              .put("count", 1)
              .put("creatives", new JSONArray()
                  .put(new JSONObject()
                      .put("app", "com.example.dotpuzzle")
                      .put("id", "dotpuzzle_1")
                      .put("target", "https://play.google.com/store/apps/details?id=com.example.dotpuzzle")
                      .put("count", 3)
                      .put("img", "dotpuzzle_1.png"))));
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  private static JSONObject chance(String id, int percent) throws JSONException {
    return new JSONObject().put("id", id).put("chance", String.valueOf(percent));
  }

  private static JSONObject position(String id, String show) throws JSONException {
    return new JSONObject().put("id", id).put("show", show);
  }

  // ---- plumbing

  private static Map<String, String> parseForm(String text) {
    Map<String, String> form = new LinkedHashMap<String, String>();
    if (text == null || text.isEmpty()) return form;
    for (String pair : text.split("&")) {
      if (pair.isEmpty()) continue;
      int eq = pair.indexOf('=');
      String key = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
    }
    return form;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    return out.toByteArray();
  }

  private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    // No kept-alive connections, so a stopped server is refused at once (INTERNET_ERROR).
    exchange.getResponseHeaders().set("Connection", "close");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  /** A solid-colour RGB PNG. */
  static byte[] png(int width, int height, int rgb) throws IOException {
    ByteArrayOutputStream raw = new ByteArrayOutputStream();
    for (int y = 0; y < height; y++) {
      raw.write(0); // filter: none
      for (int x = 0; x < width; x++) {
        raw.write((rgb >> 16) & 0xff);
        raw.write((rgb >> 8) & 0xff);
        raw.write(rgb & 0xff);
      }
    }
    Deflater deflater = new Deflater();
    deflater.setInput(raw.toByteArray());
    deflater.finish();
    ByteArrayOutputStream packed = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    while (!deflater.finished()) packed.write(buf, 0, deflater.deflate(buf));
    deflater.end();

    ByteArrayOutputStream png = new ByteArrayOutputStream();
    png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
    ByteArrayOutputStream header = new ByteArrayOutputStream();
    writeInt(header, width);
    writeInt(header, height);
    header.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB, no interlace
    chunk(png, "IHDR", header.toByteArray());
    chunk(png, "IDAT", packed.toByteArray());
    chunk(png, "IEND", new byte[0]);
    return png.toByteArray();
  }

  private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
    byte[] name = type.getBytes(StandardCharsets.US_ASCII);
    writeInt(out, data.length);
    out.write(name);
    out.write(data);
    CRC32 crc = new CRC32();
    crc.update(name);
    crc.update(data);
    writeInt(out, (int) crc.getValue());
  }

  private static void writeInt(ByteArrayOutputStream out, int v) {
    out.write(v >>> 24);
    out.write(v >>> 16);
    out.write(v >>> 8);
    out.write(v);
  }
}
