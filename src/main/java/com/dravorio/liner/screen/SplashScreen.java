/*
 * Shows a splash icon that fades in while game assets finish loading, then opens the first real
 * screen. The constructor prepares the loader and sizes the icon. logScreenShown fetches the icon,
 * starts loading and initialises ads, and it must run before render, which draws that icon. Each
 * frame, render polls the asset manager; once resources are finished and the tracker is ready,
 * startGame runs once. startGame goes through a consent screen or straight to finishAction, which
 * resumes a pending level, jumps to the level after the last one played, or starts from saved pack
 * and level progress.
 */
package com.dravorio.liner.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.dravorio.liner.Analytics;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.color.Level;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.ads.AdManager;
import com.dravorio.liner.util.Prefs;
import com.dravorio.liner.ScreenLoader;
import java.util.HashMap;

public class SplashScreen extends BaseScreen {

  private TextureRegion icon;
  /**
   * Set once resources.finishLoading reports success; after that, no more loading calls are made.
   */
  private boolean loaded;
  /**
   * Once true, render skips its whole body, so nothing is drawn or polled after the hand-off.
   */
  private boolean started;
  private float alpha = 0;

  // icon size
  private float iconWidth, iconHeight;

  public SplashScreen(final LinerGame game) {
    super(game);
    ScreenLoader.prepare(game);

    // The icon is a square a quarter of the screen width wide, for example 135x135 when
    // screenWidth is 540.
    iconWidth = screenWidth * 0.25f;
    iconHeight = iconWidth;
  }

  @Override
  public void logScreenShown() {
    super.logScreenShown();

    icon = game.assetManager.get("atlas/AtlasLoad.atlas", TextureAtlas.class).createSprite("icon");

    ScreenLoader.load(game);
    AdManager.init(game);
  }

  @Override
  public void render(float delta) {
    if (!started) {
      Gdx.gl.glClearColor(Palette.clearColor.r,
        Palette.clearColor.g, Palette.clearColor.b, 1);
      Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

      camera.update();
      batch.setProjectionMatrix(camera.combined);

      // update stage actors
      stage.act(delta);

      // fade in and draw icon
      alpha = Interpolation.linear.apply(alpha, 1, 0.05f);
      batch.begin();
      batch.setColor(1f, 1f, 1f, alpha);
      batch.draw(icon, screenWidth / 2f - iconWidth / 2f, // x
        screenHeight / 2f - iconHeight / 2f, // y
        iconWidth, iconHeight); // width, height
      batch.end();

      stage.draw();

      // If update or finishLoading throws, this frame returns without starting the game, and
      // loading is tried again on the next frame.
      try {
        // finish loading assets
        if (game.assetManager.update() && !loaded) {
          loaded = game.resources.finishLoading(game);
          if (loaded) AdManager.onAssetsLoaded(game);
        }
      } catch (Exception e) { return; }

      // done loading, start game
      if (loaded && !started && game.tracker.isReady()) startGame();
    }
  }

  private void startGame() {
    // Set before the branch so that later render calls do nothing while consent or finishAction is
    // pending.
    started = true;
    if (game.tracker.isConsentRequired()) {
      changeScreen(new ConsentScreen(game, finishAction));
    } else {
      Analytics.confirmConsent(false);
      // Posting defers finishAction until after the current render call returns.
      Gdx.app.postRunnable(finishAction);
    }
  }

  @Override
  public boolean onBackPressed() {
    return false;
  }

  @Override
  public void onPurchaseResult(HashMap<String, String> response) {
    super.onPurchaseResult(response);

    // Each check must pass; a null response or any other product value leaves adsRemoved
    // unchanged.
    if (response != null
      && response.containsKey("success")
      && response.get("success").equals("1")
      && response.containsKey("value")
      && response.get("value").equals("remove_ads")) {

      if (game.tracker != null) {
        game.tracker.trackEventWithParams("remove_ads", null, false);
      }
      game.adsRemoved = true;
    }
  }

  public void unloadAssets() {
    // The guard avoids unloading an atlas that was never loaded or has already been unloaded.
    if (game.assetManager.isLoaded("atlas/AtlasLoad.atlas")) {
      game.assetManager.unload("atlas/AtlasLoad.atlas");
    }
  }

  @Override
  public ScreenType getScreenType() {
    return ScreenType.SPLASH_SCREEN;
  }

  // chooses and opens the first screen
  Runnable finishAction = new Runnable() {

    @Override
    public void run() {
      game.startSession();

      // resume level
      boolean canResume = LinerGame.fairyPending;
      if (canResume) {
        LinerGame.fairyPending = false;
        changeScreen(new LevelScreen(game, -1, -1));
        return;
      }

      // jump to next level
      int level = (int) Prefs.getLong("last_lv");
      int pack = (int) Prefs.getLong("last_lp");
      // A negative stored level or pack skips the jump. For example, level 25 of pack 3 moves to
      // level 0 of pack 4, while level 25 of pack 29 turns the jump off.
      boolean jumpToNext = level >= 0 && pack >= 0;
      if (jumpToNext) {
        if (level + 1 >= 26) {
          level = 0;
          if (pack + 1 < 30) {
            pack++;
          } else {
            jumpToNext = false;
          }
        } else {
          level++;
        }
      }
      if (jumpToNext) {
        Level nextLevel = new Level(pack, level, 26);
        nextLevel.attach(game);
        GameScreen screen = new GameScreen(game, nextLevel, true);
        changeScreen(screen);
        return;
      }

      // otherwise find the last open pack and its first unsolved level
      int startPack = 0;
      // Takes the highest pack in the unbroken run of open packs starting at 0. If pack 0 is not
      // open, startPack stays 0.
      for (int i = 0; i < 30; i++) {
        if (Prefs.getBoolean("levelpack_open_" + i)) startPack = i;
        else break;
      }
      int startLevel = 0;
      // Picks the first unsolved level. If all 26 are solved, startLevel stays 0.
      for (int i = 0; i < 26; i++) {
        if (Prefs.getBoolean("level_solved_" + startPack + "_" + i)) continue;
        else {
          startLevel = i;
          break;
        }
      }

      // init palette of the game
      int paletteIndex = startPack;
      // Pack numbers wrap around the palette list; with 7 palettes, pack 9 uses palette 2.
      if (paletteIndex >= Palette.palettes.length)
        paletteIndex = paletteIndex % Palette.palettes.length;

      Palette.primary = Palette.palettes[paletteIndex];
      Palette.secondary = Palette.palettes[paletteIndex];
      Palette.base = Palette.palettes[paletteIndex];
      // Light and dark are the base colour shifted by 0.156 on each RGB channel, with alpha left
      // unchanged.
      Palette.light = new Color(Palette.base).add(0.156f, 0.156f, 0.156f, 0);
      Palette.dark = new Color(Palette.base).add(-0.156f, -0.156f, -0.156f, 0);
      Palette.accent = new Color(Palette.fallback);
      Palette.clearColor = Color.WHITE;

      Level firstLevel = new Level(startPack, startLevel, 26);
      firstLevel.attach(game);

      // start tutorial
      if (startLevel == 0 && startPack == 0) {
        changeScreen(new TutorialScreen(game, firstLevel));
        return;
      }

      // otherwise - start level screen
      GameScreen screen = new GameScreen(game, firstLevel, true);
      changeScreen(screen);
      // Launches on the tutorial path return before this, so appLaunch is only tracked when a game
      // screen opens here.
      if (game.tracker != null && Prefs.getBoolean("is_not_first")) game.tracker.trackEventWithParams("appLaunch", null, false);

    }
  };
}
