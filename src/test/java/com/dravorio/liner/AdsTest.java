/*
 * Runs the ad code under Robolectric against the loopback server. It checks how the ad config is
 * cached and refreshed, how chances, delays and placements decide interstitials, banners and
 * mrecs, and how banners rotate and reload. Time moves two ways: session.until runs game frames
 * while real time passes, and idling the main Looper runs and fast-forwards Android-side callbacks
 * such as ad loads and timers. Private state is read through GameTestBase.field, so renaming those
 * fields in the game breaks these tests.
 */
package com.dravorio.liner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.dravorio.liner.ads.AdConfig;
import com.dravorio.liner.ads.AdConfigManager;
import com.dravorio.liner.ads.AdConfigManager.PlacementResult;
import com.dravorio.liner.ads.AdManager;
import com.dravorio.liner.ads.Banner;
import com.dravorio.liner.ads.BannerRotator;
import com.dravorio.liner.host.LoopbackServer;
import com.dravorio.liner.screen.GameScreen;
import com.dravorio.liner.screen.LevelPackScreen;
import com.dravorio.liner.screen.TutorialScreen;
import com.dravorio.liner.util.Prefs;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad config and the Android ads, on the loopback server and the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends GameTestBase {

  /**
   * Each poll first runs every task queued on the main Looper, so results posted back from
   * downloads and ad callbacks can change the condition; assertTrue fails the test if 5000 ms pass
   * first.
   */
  private void pump(BooleanSupplier condition) {
    assertTrue(session.until(() -> {
      shadowOf(Looper.getMainLooper()).idle();
      return condition.getAsBoolean();
    }, 5000));
  }

  /**
   * Null until the ad manager has built its config, which is why callers check it before reading
   * the delay.
   */
  private AdConfigManager config() {
    return field(session.game.adManager, "config");
  }

  private static long delay(AdConfigManager config) {
    return GameTestBase.<Long>field(config, "interstitialDelay");
  }

  /**
   * entry("onResume", "chance", "100") gives {"id":"onResume","chance":"100"}; chance and show
   * values are passed as strings.
   */
  private static JSONObject entry(String id, String key, Object value) throws Exception {
    return new JSONObject().put("id", id).put(key, value);
  }

  // The cached config is applied at once; a failed download is retried until the server
  // answers; the downloaded text is cached as it came.
  @Test public void cachedConfigFirstThenFailedDownloadRetriedAndCached() throws Exception {
    // A delay of 1111 differs from the 30000 the server answers with, so the delay shows which
    // config is in force.
    JSONObject cached = new JSONObject().put("ad_module_active", 1).put("interstitial_delay", 1111)
        .put("fullscreen_showing_config", new JSONArray().put(entry("onResume", "chance", "100")));
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "config");
    // Written in the same LoopbackServer.encode form the server sends, so the game reads it as its
    // own cache.
    Files.write(file.toPath(), LoopbackServer.encode(cached.toString()).getBytes(StandardCharsets.US_ASCII));
    int port = server.port();
    // The port is kept and the server stopped so every early download fails; the later server
    // starts on the same port the game already points at.
    server.stop();
    // A static survives from test to test in the same JVM, so its value is saved here and restored
    // in the finally block.
    int interval = AdConfig.interstitialInterval;
    AdConfig.interstitialInterval = 300;
    try {
      start().waitFor(TutorialScreen.class);
      assertEquals(1111, delay(config()));
      assertTrue(session.game.adManager.canShowInterstitial("onResume"));
      pump(() -> field(session.game.adListener, "rotator") != null); // initialize() ran on the cache

      // A condition that never holds turns until into a plain 800 ms wait.
      session.until(() -> false, 800); // some retries fail meanwhile
      server = LoopbackServer.start(port);
      pump(() -> delay(config()) == 30000);
      // Exactly one request: the failed attempts never reached a server, so only the successful
      // one is counted.
      assertEquals(1, server.requestsTo(LoopbackServer.AD_CONFIG_PATH).size());
      assertEquals("com.example.puzzleapp", server.requestsTo(LoopbackServer.AD_CONFIG_PATH).get(0).get("package_name"));
      String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
      // The cache is peeled layer by layer: Base64, then the characters reversed, then Base64
      // again into UTF-8 JSON.
      String inner = new StringBuilder(new String(Base64.getDecoder().decode(text), StandardCharsets.US_ASCII))
          .reverse().toString();
      JSONObject stored = new JSONObject(new String(Base64.getDecoder().decode(inner), StandardCharsets.UTF_8));
      assertEquals(30000, stored.getInt("interstitial_delay"));
      assertEquals(1, stored.getInt("ad_module_active"));

      // an error answer (here a 404 page) leaves the cached config as it was
      AdConfig.serverUrl = server.url("/missing.php");
      restart().waitFor(TutorialScreen.class);
      pump(() -> !server.requestsTo("/missing.php").isEmpty());
      // Waits 300 ms after the request, so a write of the error answer would have landed before
      // the file is compared.
      session.until(() -> false, 300);
      assertEquals(text, new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
    } finally {
      AdConfig.interstitialInterval = interval;
    }
  }

  // Promo creatives are loaded with their images; chances, the delay and the onFire hook
  // decide interstitials; placements decide banners and mrecs (one position at a time, shared);
  // ads switched off decide nothing; an entry without its chance is skipped, not the rest.
  @Test public void chancesAndPlacementsDecideInterstitialsBannersAndMrecs() throws Exception {
    // An entry with only an id, placed first in both lists, so the later entries show that parsing
    // went on past it.
    JSONObject noChance = new JSONObject().put("id", "no_chance");
    // A 60000 ms delay, unlike the server's 30000, marks this config as the one applied; an
    // after_rewarded_delay of 0 makes the timer reset below free the next interstitial at once.
    server.adConfig.put("interstitial_delay", 60000).put("after_rewarded_delay", 0)
        .put("fullscreen_showing_config", new JSONArray().put(noChance)
            .put(entry("onResume", "chance", "100")).put(entry("restart_game", "chance", "0")))
        .put("promo_showing_config", new JSONArray().put(noChance))
        .put("banner_showing_config", new JSONArray().put(entry("GAME_SCREEN", "show", "bottom"))
            .put(entry("LEVEL_SCREEN", "show", "top")).put(entry("WIN_SCREEN", "show", "none")))
        .put("mrec_showing_config", new JSONArray().put(entry("WIN_SCREEN", "show", "center")));
    start().waitFor(TutorialScreen.class);
    pump(() -> config() != null && delay(config()) == 60000);
    AdManager ads = session.game.adManager;
    AdConfigManager config = config();
    // the promo creative: its image downloaded and cached, its shows counted
    pump(() -> Gdx.files.local("dotpuzzle_1.png").exists());
    Array<?> creatives = field(field(config, "promo"), "creatives");
    assertNotNull(GameTestBase.<TextureRegion>field(creatives.first(), "image").getTexture());
    // Prefs.getRemaining reads the promo_ key for the creative's app; 2 is the count stored once
    // the creative has loaded.
    assertEquals(2, Prefs.getRemaining("com.example.dotpuzzle"));

    assertTrue(ads.canShowInterstitial("onResume"));
    // A chance of "0" is drawn afresh on every call; twenty refusals in a row show it never
    // passes.
    for (int i = 0; i < 20; i++) assertFalse(ads.canShowInterstitial("restart_game"));
    assertFalse(ads.canShowInterstitial("no_such_placement"));
    assertTrue(config.isFullscreenAllowed("onFire"));
    // recordShowTime starts the 60000 ms window, so the same onResume that passed above is now
    // refused.
    ads.recordShowTime();
    assertFalse(ads.canShowInterstitial("onResume")); // within interstitial_delay
    ads.resetInterstitialTimer(); // after a rewarded video: after_rewarded_delay, here 0
    assertTrue(ads.canShowInterstitial("onResume"));
    AdManager.showInterstitial(); // a button's hook: onFire, recorded when shown
    assertFalse(ads.canShowInterstitial("onResume"));

    // For banners, "none" hides, an unknown screen hides, and a new position places; asking again
    // for the position already placed gives NONE, so LEVEL_SCREEN's "top" after GAME_SCREEN's
    // "bottom" places again.
    assertEquals(PlacementResult.HIDE, config.getBannerPlacement("WIN_SCREEN"));
    assertEquals(PlacementResult.PLACE, config.getBannerPlacement("GAME_SCREEN"));
    assertEquals(PlacementResult.NONE, config.getBannerPlacement("GAME_SCREEN")); // already there
    assertEquals(PlacementResult.PLACE, config.getBannerPlacement("LEVEL_SCREEN"));
    assertEquals(PlacementResult.HIDE, config.getBannerPlacement("no_such_screen"));
    assertEquals(PlacementResult.PLACE, config.getMrecPlacement("WIN_SCREEN"));
    assertEquals(PlacementResult.NONE, config.getMrecPlacement("WIN_SCREEN"));
    assertEquals(PlacementResult.HIDE, config.getMrecPlacement("GAME_SCREEN"));

    // With ads switched off, every placement answer is NONE rather than HIDE, and no interstitial
    // passes.
    ads.setEnabled(false); // ads removed
    assertFalse(ads.canShowInterstitial("onResume"));
    assertEquals(PlacementResult.NONE, config.getBannerPlacement("GAME_SCREEN"));
    assertEquals(PlacementResult.NONE, config.getMrecPlacement("WIN_SCREEN"));
  }

  // An interstitial shown at a placement (here the restart button) holds the next one back
  // for interstitial_delay
  @Test public void placementInterstitialHoldsTheNextOneBackForTheDelay() throws Exception {
    // A chance of "100" makes every restart eligible, so only the 1500 ms delay decides.
    server.adConfig.put("interstitial_delay", 1500)
        .put("fullscreen_showing_config", new JSONArray().put(entry("restart_game", "chance", "100")));
    start().waitFor(TutorialScreen.class);
    pump(() -> config() != null && delay(config()) == 1500);
    GameScreen screen = open(0, 1);
    MoPubInterstitial ad = field(session.game.adListener, "interstitial");
    pump(ad::isReady);
    session.until(() -> false, 1000); // the level's intro
    assertTrue(restartShowsAnInterstitial(screen, ad));
    assertFalse(restartShowsAnInterstitial(screen, ad)); // within the delay
    // Waits the 1500 ms read back from the config, after which the next restart shows again.
    session.until(() -> false, delay(config()));
    assertTrue(restartShowsAnInterstitial(screen, ad));
  }

  /** Taps restart; a shown ad is used up, and it closes and loads again before this returns. */
  private boolean restartShowsAnInterstitial(GameScreen screen, MoPubInterstitial ad) {
    session.tap(field(screen, "restartButton"));
    shadowOf(Looper.getMainLooper()).idle();
    // A ready ad that is no longer ready right after the tap counts as shown.
    boolean shown = !ad.isReady();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MoPubInterstitial.DISPLAY_TIME));
    // Asserting readiness here makes every call start from a loaded ad.
    assertTrue(ad.isReady());
    return shown;
  }

  // The banners are made from the config, placed where a screen asks, take turns only
  // when the other one has loaded, and a failed mrec loads again. The Facebook banner joins the
  // launcher's layout, again when the game starts anew in the same process.
  @Test public void bannersLoadFailAndSwapOnlyToALoadedBanner() throws Exception {
    start().waitFor(TutorialScreen.class);
    // Waits until the native banner view hangs in the launcher's own layout.
    pump(() -> FbNativeBannerAd.adView != null && FbNativeBannerAd.adView.getParent() == field(session.launcher, "layout"));
    pump(() -> field(session.game.adListener, "rotator") != null);
    BannerRotator rotator = field(session.game.adListener, "rotator");
    Banner a = field(session.game.adListener, "bannerA");
    Banner b = field(session.game.adListener, "bannerB");
    pump(() -> a.isLoaded() && b.isLoaded()); // banner_precache: both load
    assertSame(a, rotator.getCurrentBanner());

    session.game.setScreen(new LevelPackScreen(session.game)); // LEVELPACK_SCREEN: bottom
    FrameLayout layout = field(session.game.adListener, "layout");
    assertSame(layout, a.getParent());
    assertEquals(View.VISIBLE, a.getVisibility());
    // LEVELPACK_SCREEN places the banner at the bottom, centred horizontally, inside the
    // listener's layout.
    assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) a.getLayoutParams()).gravity);

    // banner_time_show (30 s) after its load, the loaded other banner takes its place
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
    assertSame(b, rotator.getCurrentBanner());
    assertSame(layout, b.getParent());
    assertNull(a.getParent());

    // the banner taken down reloads after banner_time_load (15 s); this load fails
    MoPubView.failNextLoad(MoPubErrorCode.NO_FILL);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
    assertFalse(a.isLoaded());
    // Another 16 s makes 32 s since B took over, longer than a 30 s turn, yet B stays because A
    // has not loaded.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
    assertSame(b, rotator.getCurrentBanner()); // no swap to a banner that failed
    assertSame(layout, b.getParent());

    Banner mrec = field(session.game.adListener, "mrec");
    // The mrec's next load is made to fail; within 11 s of Looper time a retry has loaded it.
    MoPubView.failNextLoad(MoPubErrorCode.NO_FILL);
    mrec.loadAd();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(mrec.isLoaded());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    assertTrue(mrec.isLoaded());

    // After a restart in the same process, the native banner view must be attached to the new
    // launcher's layout.
    restart().waitFor(TutorialScreen.class);
    pump(() -> FbNativeBannerAd.adView.getParent() == field(session.launcher, "layout"));
  }
}
