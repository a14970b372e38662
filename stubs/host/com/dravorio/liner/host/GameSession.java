/*
 * Launches SplashActivity, follows the Intent it started into a GameLauncher, and then gives
 * AndroidGraphics a 720×1280 surface so the game gets created. Frames, waits and taps all run on
 * the test thread, and until() sleeps 5 ms between frames.
 */
package com.dravorio.liner.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dravorio.liner.GameLauncher;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.SplashActivity;
import com.dravorio.liner.screen.BaseScreen;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game the way Android does (SplashActivity, its Intent to GameLauncher, the GL
 * surface) and plays the GL thread's part: frames, taps, drags and keys.
 */
public final class GameSession {
  public final ActivityController<GameLauncher> controller;
  public final GameLauncher launcher;
  public final LinerGame game;

  private GameSession(ActivityController<GameLauncher> controller) {
    this.controller = controller;
    this.launcher = controller.get();
    GdxHarness.surface(720, 1280);
    this.game = (LinerGame) launcher.getApplicationListener();
  }

  /** SplashActivity first, then the activity its Intent names. */
  public static GameSession start() {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    Intent next = shadowOf(splash).getNextStartedActivity();
    return new GameSession(Robolectric.buildActivity(GameLauncher.class, next).setup());
  }

  public BaseScreen screen() {
    return game.getScreen();
  }

  public void frames(int n) {
    GdxHarness.frames(n);
  }

  /** Plays frames (with real time passing, for timers and the network) until the condition holds. */
  public boolean until(BooleanSupplier condition, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) return false;
      GdxHarness.frames(1);
      try { Thread.sleep(5); } catch (InterruptedException e) { return false; }
    }
    return true;
  }

  /** Plays frames until the current screen is of the given class. */
  public <T extends BaseScreen> T waitFor(Class<T> type) {
    if (!until(() -> type.isInstance(screen()), 10000)) {
      throw new AssertionError("expected " + type.getSimpleName() + ", showing " + screen());
    }
    return type.cast(screen());
  }

  /** Screen pixels (y down) of a point in an actor. */
  public Vector2 onScreen(Actor actor, float x, float y) {
    return actor.localToScreenCoordinates(new Vector2(x, y));
  }

  public void tap(Actor actor) {
    Vector2 p = onScreen(actor, actor.getWidth() / 2, actor.getHeight() / 2);
    GdxHarness.tap(p.x, p.y);
  }
}
