/*
 * Exercises the game's requests, purchases and Android services against a LoopbackServer that
 * records each request by action and can be stopped and restarted. Tests start a session, pump
 * frames together with the Android main looper until a condition holds, then check the recorded
 * requests, Prefs, Settings and the ad manager. StoreClient answers purchases as unpaid until it
 * is told to answer paid for a sku. Platform checks read the launcher's started activities and
 * toasts through Robolectric shadows. Some tests change static fields such as LinerGame.gdprUrl or
 * AdConfig.interstitialInterval, and several put them and the server back before they return.
 */
package com.dravorio.liner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.dravorio.liner.ads.AdConfig;
import com.dravorio.liner.color.Level;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.color.Settings;
import com.dravorio.liner.host.LoopbackServer;
import com.dravorio.liner.screen.BuyLevelPackScreen;
import com.dravorio.liner.screen.DebugScreen;
import com.dravorio.liner.screen.GameScreen;
import com.dravorio.liner.screen.LevelPackScreen;
import com.dravorio.liner.screen.LevelSelectScreen;
import com.dravorio.liner.screen.TutorialScreen;
import com.dravorio.liner.screen.calendar.PackButton;
import com.dravorio.liner.util.Prefs;
import com.example.store.StoreClient;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The game server, purchases and the platform services, against the loopback stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends GameTestBase {

  /** Frames and the UI thread's queue, until the condition holds (5 s). */
  private void pump(BooleanSupplier condition) {
    // Idling the main looper on every frame runs callbacks posted to the Android UI thread, which
    // frames alone would not run.
    assertTrue(session.until(() -> {
      shadowOf(Looper.getMainLooper()).idle();
      return condition.getAsBoolean();
    }, 5000));
  }

  // The first launch reports the install and confirms consent; the next session_start's
  // answer sets banner_cover and the game data.
  @Test public void sessionStartAnswerSetsBannerCoverAndGameData() throws Exception {
    // The answer the server gives to session_start; each value is read back below from Settings or
    // Prefs.
    server.session.put("banner_cover", 1).put("prize_fairy_hint", 4).put("prize_daily_hint", 3)
        .put("price_for_win", 12).put("prize_rewarded_hint", 5).put("initial_hint", 9)
        .put("fairy_config", new JSONObject().put("timingBonusInterval", 41000).put("timingBonusShowTime", 6000)
            .put("fairy_show_time", 52000).put("fairy_show_time_fast", 33000).put("fairy_request_time", 21000));
    // Cleared first, so the later assertTrue shows that the answer set it.
    LinerGame.bannerCover = false;
    start().waitFor(TutorialScreen.class);
    // The first launch is over once consent confirmation is recorded in confirm_end.
    pump(() -> Prefs.getBoolean("confirm_end"));
    String guid = Prefs.getString("guid");
    assertEquals(guid, server.requests("install_new").get(0).get("guid"));
    assertTrue(server.isConfirmed(guid));
    // before confirmation session_start is not sent
    assertTrue(server.requests("session_start").isEmpty());

    // On the second launch consent is already confirmed, so session_start goes out; prize_fairy
    // reaching 4 signals that its answer was applied.
    restart().waitFor(TutorialScreen.class);
    pump(() -> Settings.getInstance().getPrizeFairy() == 4);
    assertEquals(1, server.requests("session_start").size());
    // The install is reported once, not again on the second launch.
    assertEquals(1, server.requests("install_new").size());
    assertTrue(LinerGame.bannerCover);
    Settings data = Settings.getInstance();
    assertEquals(3, data.getPrizeDaily());
    assertEquals(12, data.getPriceForWin());
    assertEquals(5, data.getPrizeRewarded());
    assertEquals(41000, data.getBonusInterval());
    assertEquals(6000, data.getBonusShowTime());
    assertEquals(52000, data.getFairyShowTime());
    assertEquals(33000, data.getFairyShowTimeFast());
    assertEquals(21000, data.getBonusRequestTime());
    // initial_hint from the answer becomes the coin count.
    assertEquals(9, data.getCoins());
    assertEquals(4, Prefs.getLong("prize_fairy"));
  }

  // A guid the server does not know is refused; every later request confirms again, with the
  // same values, and nothing else is sent until the server confirms.
  @Test public void consentConfirmationRepeatsUntilTheServerConfirms() throws Exception {
    // A guid stored before launch is used instead of a new one, and the server does not know it
    // yet, so it refuses to confirm.
    RuntimeEnvironment.getApplication().getSharedPreferences("liner", 0).edit()
        .putString("guid", "known-later").commit();
    start().waitFor(TutorialScreen.class);
    // At least two attempts are awaited, then more frames show that no install or session request
    // slips out meanwhile.
    pump(() -> server.requests("confirm_new").size() >= 2);
    session.frames(5);
    assertFalse(Prefs.getBoolean("confirm_end"));
    assertTrue(server.requests("install_new").isEmpty());
    assertTrue(server.requests("session_start").isEmpty());
    for (LoopbackServer.Request r : server.requests("confirm_new")) {
      assertEquals("known-later", r.get("guid"));
      assertEquals("false", r.get("gdpr"));
      // Every repeat carries the first attempt's time, so retries resend the stored values.
      assertEquals(server.requests("confirm_new").get(0).get("time"), r.get("time"));
    }

    // Reporting the install makes the guid known to the server, so the next confirmation succeeds.
    Analytics.reportInstall(null, "known-later");
    pump(() -> !server.requests("install_new").isEmpty());
    int before = server.requests("confirm_new").size();
    // The first session after the install confirms and sets confirm_end but sends no
    // session_start; only the following session sends it.
    session.game.startSession();
    pump(() -> Prefs.getBoolean("confirm_end"));
    assertEquals(before + 1, server.requests("confirm_new").size());
    assertTrue(server.requests("session_start").isEmpty());
    session.game.startSession();
    pump(() -> server.requests("session_start").size() == 1);
    // Once confirmed, no further confirm_new is sent.
    assertEquals(before + 1, server.requests("confirm_new").size());
  }

  /** Sends one request as the game does and returns the parsed answer. */
  private Analytics.ServerResponse send(HashMap<String, String> request) {
    // sendRequest answers through a callback, so the answer is held in an AtomicReference and
    // frames are pumped until it is set.
    AtomicReference<Analytics.ServerResponse> answer = new AtomicReference<>();
    Analytics.sendRequest(answer::set, request);
    pump(() -> answer.get() != null);
    return answer.get();
  }

  // Answers are parsed into success, fail, invalid and internet error.
  @Test public void brokenOrFailedAnswersGiveInvalidOrInternetError() throws Exception {
    start().waitFor(TutorialScreen.class);
    pump(() -> Prefs.getBoolean("confirm_end"));
    HashMap<String, String> hint = new HashMap<>();
    hint.put("action", "game");
    hint.put("sub_action", "hint");
    hint.put("pack_id", "1");
    hint.put("level_id", "2");
    // Each send gets its own copy, so removing level_id below leaves earlier requests as they
    // were.
    assertEquals(Analytics.ResultCode.VALID_SUCCESS, send(new HashMap<>(hint)).code);

    // Without level_id the server answers with a failure and a message to show.
    hint.remove("level_id");
    Analytics.ServerResponse fail = send(new HashMap<>(hint));
    assertEquals(Analytics.ResultCode.VALID_FAIL, fail.code);
    assertTrue(fail.show);
    assertEquals("level_id is missing", fail.message);

    // Kept so the real address can be put back after the broken request.
    String api = LinerGame.gdprUrl;
    LinerGame.gdprUrl = server.url("/not_there.php"); // a plain-text 404, not JSON
    Analytics.ServerResponse broken = send(new HashMap<>(hint));
    assertEquals(Analytics.ResultCode.INVALID, broken.code);
    // An unparsable answer and an unreachable server carry the same Assets.errorMessage and differ
    // only in their code.
    assertEquals(Assets.errorMessage, broken.message);

    LinerGame.gdprUrl = api;
    // Stopping the server causes the internet error; a new one is started so later use finds a
    // running server.
    server.stop();
    Analytics.ServerResponse offline = send(new HashMap<>(hint));
    assertEquals(Analytics.ResultCode.INTERNET_ERROR, offline.code);
    assertEquals(Assets.errorMessage, offline.message);
    server = LoopbackServer.start();
  }

  // The level screen posts start, restart, hint and finish with their fields, a daily level
  // also daily_start and daily_finish. Every second win shows the native ad.
  @Test public void levelEventsPostTheirFields() throws Exception {
    // completedLevels is static and outlives screens; resetting it to 0 makes the every-second-win
    // ad count start in this test.
    java.lang.reflect.Field wins = GameScreen.class.getDeclaredField("completedLevels");
    wins.setAccessible(true);
    wins.set(null, 0);
    start().waitFor(TutorialScreen.class);
    pump(() -> Prefs.getBoolean("confirm_end"));
    // These prefs make the next launch open straight into the level's GameScreen; the posts for it
    // carry pack 2 and level 5, one above the stored indices.
    Prefs.putLong("last_lp", 1);
    Prefs.putLong("last_lv", 3);
    GameScreen game = restart().waitFor(GameScreen.class);
    pump(() -> !server.requests("game").isEmpty());
    session.until(() -> false, 700); // the buttons slide in
    session.tap(field(game, "restartButton"));
    session.tap(field(game, "hintButton"));
    // With debug, the board tap wins and so posts finish.
    Prefs.putBoolean("debug", true);
    session.tap(field(game, "board"));
    pump(() -> server.requests("game").size() >= 4);
    // posts run in parallel, so they may arrive in any order
    Map<String, LoopbackServer.Request> events = new HashMap<>();
    // Keyed by sub_action, so if a sub_action came twice only the last request would be kept.
    for (LoopbackServer.Request r : server.requests("game")) events.put(r.get("sub_action"), r);
    for (String sub : new String[] {"start", "restart", "hint", "finish"}) {
      LoopbackServer.Request r = events.get(sub);
      assertEquals("2", r.get("pack_id"));
      assertEquals("5", r.get("level_id"));
      assertEquals(LoopbackServer.APP_ID, r.get("appid"));
    }
    // The hint tapped earlier shows up as one hint used.
    assertEquals("1", events.get("finish").get("hints_used"));
    assertNotNull(events.get("finish").get("time"));

    // a day of the calendar, opened as LevelScreen's play button opens it, adds its daily events
    Level daily = new Level(1004, 2, 31);
    daily.attach(session.game);
    daily.setDailyChallenge(true);
    GameScreen day = new GameScreen(session.game, daily, true);
    session.game.setScreen(day);
    pump(() -> server.requests("daily_start").size() == 1);
    // Lets the daily screen's intro run before the winning tap.
    session.until(() -> false, 400);
    session.tap(field(day, "board"));
    pump(() -> server.requests("daily_finish").size() == 1);
    for (String action : new String[] {"daily_start", "daily_finish"}) {
      assertEquals("1005", server.requests(action).get(0).get("pack_id"));
      assertEquals("3", server.requests(action).get(0).get("level_id"));
    }
    assertEquals("0", server.requests("daily_finish").get(0).get("hints_used"));

    // This is the second win since the reset, so the native ad dialog shows; dismissing it clears
    // FbNativeAd.nativeAd once the looper runs.
    pump(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    assertNotNull(FbNativeAd.nativeAd);
    ShadowDialog.getLatestDialog().dismiss();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(FbNativeAd.nativeAd);
  }

  private boolean adsOn() {
    // Reads adModuleActive from the ad manager's private config.
    return field(field(session.game.adManager, "config"), "adModuleActive");
  }

  // On the level screen, remove ads from its panel: the store's unpaid answer changes
  // nothing; a paid one turns ads off, the panel goes and hints no longer count (BaseScreen and
  // GameScreen handlers). The purchase stays on the next launch.
  @Test public void removeAdsUnpaidChangesNothingPaidTurnsAdsOff() throws Exception {
    start().waitFor(TutorialScreen.class);
    // The first launch caches the config file, which the restart uses to place its banner.
    pump(() -> Gdx.files.local("config").exists());
    Prefs.putLong("last_lp", 1);
    Prefs.putLong("last_lv", 3);
    GameScreen game = restart().waitFor(GameScreen.class); // the cached config places its banner
    pump(() -> session.game.adManager.isBannerShowing() && adsOn());
    Actor panel = field(game, "removeAdsPanel");
    // The panel's first child is taken as its buy button.
    Actor buy = ((Group) panel).getChildren().first();
    session.until(() -> false, 400);
    session.tap(buy);
    session.frames(3);
    // With the store's unpaid answer the ads flag, the config and the panel all stay as they were.
    assertFalse(session.game.adsRemoved);
    assertTrue(adsOn());
    assertNotNull(panel.getStage());

    // From here on the store answers paid for the remove-ads sku.
    StoreClient.answerPaid(LinerGame.removeAdsSku);
    session.tap(buy);
    pump(() -> session.game.adsRemoved);
    assertFalse(adsOn());
    assertFalse(session.game.adManager.canShowInterstitial("onFire"));
    pump(() -> !session.game.adManager.isBannerShowing());
    assertNull(panel.getStage());
    assertTrue(Settings.getInstance().isHintCountNow());

    // next launch, offline at first: the store's answer turns ads off, and the config that
    // comes once online leaves them off
    int port = server.port();
    server.stop();
    int interval = AdConfig.interstitialInterval;
    // Changed for this launch only; finally restores it even when an assertion fails.
    AdConfig.interstitialInterval = 300;
    try {
      restart().waitFor(GameScreen.class);
      pump(() -> session.game.adsRemoved);
      server = LoopbackServer.start(port);
      // Once the server is back, the ad config is requested exactly once, and the extra 500 ms let
      // it be applied before checking that ads stay off.
      pump(() -> server.requestsTo(LoopbackServer.AD_CONFIG_PATH).size() == 1);
      session.until(() -> false, 500);
      assertFalse(adsOn());
    } finally {
      AdConfig.interstitialInterval = interval;
    }
  }

  // A locked pack bought through its buy dialog: unpaid it stays locked, paid it opens
  // (BaseScreen and LevelPackScreen handlers).
  @Test public void levelPackUnpaidStaysLockedPaidOpens() throws Exception {
    start().waitFor(TutorialScreen.class);
    LevelPackScreen packs = new LevelPackScreen(session.game);
    session.game.setScreen(packs);
    PackButton[] buttons = field(packs, "packButtons");
    // Frames run so the pack screen is shown; pack 3 starts locked.
    session.until(() -> false, 300);
    assertTrue(buttons[3].isDisabled());
    session.tap(buttons[3]);
    BuyLevelPackScreen dialog = session.waitFor(BuyLevelPackScreen.class);
    session.tap(field(dialog, "buyButton"));
    // The unpaid answer returns to the pack screen with the pack still locked.
    pump(() -> session.screen() == packs);
    session.frames(3);
    assertTrue(buttons[3].isDisabled());
    assertFalse(Prefs.getBoolean("levelpack_open_3"));

    StoreClient.answerPaid(LinerGame.levelPackSkus[3]);
    session.tap(buttons[3]);
    dialog = session.waitFor(BuyLevelPackScreen.class);
    session.tap(field(dialog, "buyButton"));
    // A paid pack sets its pref and enables its button, without removing ads.
    pump(() -> Prefs.getBoolean("levelpack_open_3"));
    assertFalse(buttons[3].isDisabled());
    assertFalse(session.game.adsRemoved);

    // a success flag made at run time counts as the literal does (BaseScreen's and the menu's handlers)
    HashMap<String, String> paid = new HashMap<>();
    // The value is built at run time, not taken from a literal, so only a comparison by content,
    // as equals does, accepts it.
    paid.put("success", Integer.toString(1));
    paid.put("sku", LinerGame.levelPackSkus[4]);
    // Called directly on a new LevelSelectScreen that is never shown.
    new LevelSelectScreen(session.game, 0).onPurchaseResult(paid);
    assertTrue(Prefs.getBoolean("levelpack_open_4"));
    // Without sku and with value remove_ads, the same map now stands for the ads purchase and goes
    // to the screen that back leads to.
    paid.remove("sku");
    paid.put("value", "remove_ads");
    session.tap(field(packs, "backButton"));
    session.screen().onPurchaseResult(paid);
    assertTrue(session.game.adsRemoved);
  }

  // The Android services behind the game's calls: its background colour, the menu's mail,
  // page and restart message, pages and consent.
  @Test public void platformServicesDoWhatTheGameAsks() throws Exception {
    start().waitFor(TutorialScreen.class);
    GameLauncher launcher = session.launcher;
    FrameLayout layout = field(launcher, "layout");
    Color c = Palette.primary;
    // Each channel of the 0 to 1 palette colour is scaled to 0 to 255 and truncated; for example r
    // = 0.5 gives 127.
    assertEquals(android.graphics.Color.argb((int) (c.a * 255), (int) (c.r * 255), (int) (c.g * 255), (int) (c.b * 255)),
        ((ColorDrawable) layout.getBackground()).getColor());

    // debug adds the language row to the menu.
    LinerGame.debug = true; // the menu's language row
    LevelPackScreen packs = new LevelPackScreen(session.game);
    session.game.setScreen(packs);
    session.tap(field(packs, "backButton")); // the menu: DebugScreen on Android
    DebugScreen menu = (DebugScreen) session.screen();
    session.tap(field(menu, "contactButton"));
    // Each tap starts one activity, and getNextStartedActivity returns them in order.
    Intent mail = shadowOf(launcher).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertEquals("mailto:" + LinerGame.supportEmail, mail.getDataString());
    assertEquals("One Line Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    session.tap(field(menu, "termsButton"));
    Intent page = shadowOf(launcher).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, page.getAction());
    assertEquals(LinerGame.termsUrl, page.getDataString());
    Group rows = field(menu, "table");
    Actor language = null;
    // The language row has no name of its own, so it is found by the start of its label's text.
    for (Actor row : rows.getChildren()) {
      if (row instanceof DebugScreen.DebugButton
          && ((DebugScreen.DebugButton) row).getLabel().getText().toString().startsWith("language")) language = row;
    }
    session.tap(language);
    // Idling the main looper lets the posted toast show before its text is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("!!!!!!!!restart game!!!!!!!!!", ShadowToast.getTextOfLatestToast());

    launcher.openUrl(LinerGame.privacyPolicyUrl);
    assertEquals(Intent.ACTION_VIEW, shadowOf(launcher).getNextStartedActivity().getAction());
    assertFalse(launcher.isConsentRequired());
    // Setting granted_consent to false makes consent required again.
    Prefs.putBoolean("granted_consent", false);
    assertTrue(launcher.isConsentRequired());
  }
}
