/*
 * Robolectric tests of the launch path. Each test starts the game through GameSession, plays
 * frames on the test thread until an expected screen shows, and then changes preferences, platform
 * fields or the loopback server's ad config, or sends keys. It then checks the screen, activity
 * state or broadcasts that follow. Nothing runs the game between calls, so each check that depends
 * on timers, loading or the network goes through waitFor or until.
 */
package com.dravorio.liner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import org.json.JSONArray;
import org.json.JSONObject;
import com.dravorio.liner.host.GameSession;
import com.dravorio.liner.host.GdxHarness;
import com.dravorio.liner.screen.BaseScreen;
import com.dravorio.liner.screen.DebugScreen;
import com.dravorio.liner.screen.GameScreen;
import com.dravorio.liner.screen.LevelPackScreen;
import com.dravorio.liner.screen.LevelSelectScreen;
import com.dravorio.liner.screen.LoadScreen;
import com.dravorio.liner.screen.SettingsScreen;
import com.dravorio.liner.screen.SettingsScreen2;
import com.dravorio.liner.screen.SplashScreen;
import com.dravorio.liner.screen.TutorialScreen;
import com.dravorio.liner.color.Level;
import com.dravorio.liner.util.Prefs;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launch, game start, the menu per platform, resume and the back key. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameTestBase {

  @Test public void splashOpensLauncherAndTheAppMakesOneShortcut() {
    GameSession session = start();
    // start() has already built one SplashActivity, and this second launch also finishes at once.
    // The count below staying at 1 shows that the second launch broadcast nothing new.
    assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
    assertEquals(1, shortcuts().size());
    // the home screen (another app) may start the shortcut's target
    Intent target = shortcuts().get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    // resolveActivity must find an exported activity, because the launcher that fires this Intent
    // is a different app.
    assertTrue(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(target, 0).activityInfo.exported);
    // once per install: a second call sends nothing
    SplashActivity.initIcon(RuntimeEnvironment.getApplication());
    assertEquals(1, shortcuts().size());
    // on a fresh install it also disables the splash entry
    RuntimeEnvironment.getApplication().getSharedPreferences("initIcon", 0).edit().clear().commit();
    SplashActivity.initIcon(RuntimeEnvironment.getApplication());
    assertEquals(2, shortcuts().size());
    ComponentName splash = new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        RuntimeEnvironment.getApplication().getPackageManager().getComponentEnabledSetting(splash));
  }

  /**
   * Counts the INSTALL_SHORTCUT broadcasts the application has sent since the test began, so the
   * sizes asserted above are running totals, not counts per call.
   */
  private static List<Intent> shortcuts() {
    return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
        .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).collect(Collectors.toList());
  }

  @Test public void freshInstallStartsTheTutorial() {
    GameSession session = start();
    assertTrue(session.screen() instanceof SplashScreen);
    // By the time the tutorial shows, the game's asset manager must already hold the atlas checked
    // below.
    session.waitFor(TutorialScreen.class);
    assertTrue(session.game.assetManager.isLoaded("atlas/AtlasLoad.atlas"));
  }

  @Test public void savedLastLevelStartsTheNextOne() throws Exception {
    GameSession session = start();
    session.waitFor(TutorialScreen.class);
    // Pack 2, level 25 is saved here. After a fresh launch the game is expected to open level 0 of
    // pack 3, so the next level rolls over into the next pack.
    Prefs.putLong("last_lp", 2);
    Prefs.putLong("last_lv", 25);
    session = restart();
    GameScreen game = session.waitFor(GameScreen.class);
    Level level = field(game, "levelData");
    assertEquals(3, level.getPackIndex());
    assertEquals(0, level.getLevelIndex());
  }

  @Test public void menuOpensThePlatformsSettingsScreen() throws Exception {
    GameSession session = start();
    session.waitFor(TutorialScreen.class);
    BaseScreen under = new LevelSelectScreen(session.game, 0);
    session.game.setScreen(under);
    // Thirty frames let the new screen render before tap() turns the button's centre into screen
    // pixels.
    session.frames(30);
    session.tap(field(under, "menuButton"));
    // With the platform the launch set, the menu button opens DebugScreen, and that screen's
    // onBackPressed returns to the level select screen within three seconds.
    assertTrue(session.screen() instanceof DebugScreen);
    session.screen().onBackPressed();
    assertTrue(session.until(() -> session.screen() == under, 3000));

    // Desktop and HTML both get SettingsScreen, and iPhone with Settings.tablet false gets
    // SettingsScreen2. screenHandler is set to null before each initScreen call, and two frames
    // let each new screen draw.
    session.game.platform = LinerGame.Platform.DESKTOP;
    set(session.game, "screenHandler", null);
    session.game.initScreen(under, 10, 10);
    assertEquals(SettingsScreen.class, session.screen().getClass());
    session.frames(2);

    session.game.platform = LinerGame.Platform.HTML;
    set(session.game, "screenHandler", null);
    session.game.initScreen(under, 10, 10);
    assertEquals(SettingsScreen.class, session.screen().getClass());
    session.frames(2);

    session.game.platform = LinerGame.Platform.IPHONE;
    Settings.tablet = false;
    set(session.game, "screenHandler", null);
    session.game.initScreen(under, 10, 10);
    assertEquals(SettingsScreen2.class, session.screen().getClass());
    session.frames(2);
  }

  @Test public void resumeWithAllowedInterstitialShowsLoadScreenThenReturns() throws Exception {
    // Replaces the default onResume chance of 50 with 100.
    server.adConfig.put("fullscreen_showing_config", new JSONArray()
        .put(new JSONObject().put("id", "onResume").put("chance", 100)));
    GameSession session = start();
    BaseScreen under = session.waitFor(TutorialScreen.class);
    // Waits up to five seconds, playing frames, until the ad manager allows onResume.
    assertTrue(session.until(() -> session.game.adManager.canShowInterstitial("onResume"), 5000));
    Prefs.putBoolean("is_not_first", true);
    session.game.pause();
    session.game.resume();
    // LoadScreen is already showing when resume() returns, before any frame is played. The
    // tutorial screen must come back within five seconds.
    assertTrue(session.screen() instanceof LoadScreen);
    assertTrue(session.until(() -> session.screen() == under, 5000));
    assertFalse(server.requests().isEmpty());
  }

  @Test public void backKeyRunsOnBackPressed() {
    GameSession session = start();
    session.waitFor(TutorialScreen.class);
    session.game.setScreen(new LevelSelectScreen(session.game, 0));
    // another key's release reaches the actors as a release
    int[] released = {0};
    session.screen().stage.addListener(new InputListener() {
      @Override public boolean keyUp(InputEvent event, int keycode) {
        released[0]++;
        return true;
      }
    });
    GdxHarness.key(KeyEvent.KEYCODE_A);
    // Exactly one keyUp arrives for the down and up pair that key() sends.
    assertEquals(1, released[0]);
    GdxHarness.key(KeyEvent.KEYCODE_BACK);
    // The first back press moves from level select to the pack list without finishing the
    // activity.
    assertTrue(session.screen() instanceof LevelPackScreen);
    assertFalse(session.launcher.isFinishing());
    // the pack list's onBackPressed answers true: the app exits
    GdxHarness.key(KeyEvent.KEYCODE_BACK);
    // The exit only shows once the main looper has run its queued work.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(session.launcher.isFinishing());
  }
}
