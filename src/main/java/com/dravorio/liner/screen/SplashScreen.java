package com.dravorio.liner.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.color.Level;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.util.AdManager;
import com.dravorio.liner.util.Prefs;
import com.dravorio.liner.ScreenLoader;
import java.util.HashMap;

/**
 * Fades the icon in while assets load, then hands off to finishAction once loading has finished
 * and the services report ready.
 */
public class SplashScreen extends BaseScreen {

  private TextureRegion icon;
  private boolean loaded;
  private boolean started;
  private float alpha = 0;

  // icon size
  private float iconWidth, iconHeight;

  public SplashScreen(final LinerGame game) {
    super(game);
    ScreenLoader.prepare(game);

    iconWidth = screenWidth * 0.25f;
    iconHeight = iconWidth;
  }

  @Override
  public void logScreenShown() {
    super.logScreenShown();

    icon = game.assetManager.a("atlas/AtlasLoad.atlas", TextureAtlas.class).b("icon");

    ScreenLoader.load(game);
    AdManager.init(game);
  }

  @Override
  public void render(float delta) {
    // Nothing is drawn after startGame sets started, so the splash stops rendering while the next
    // screen is opened.
    if (!started) {
      Gdx.g.glClearColor(Palette.clearColor.I,
        Palette.clearColor.J, Palette.clearColor.K, 1);
      Gdx.g.glClear(GL20.GL_COLOR_BUFFER_BIT);

      camera.a();
      batch.a(camera.f);

      // update stage actors
      stage.a(delta);

      // fade in and draw icon
      alpha = Interpolation.a.a(alpha, 1, 0.05f);
      batch.a();
      batch.a(1f, 1f, 1f, alpha);
      batch.a(icon, screenWidth / 2f - iconWidth / 2f, // x
        screenHeight / 2f - iconHeight / 2f, // y
        iconWidth, iconHeight); // width, height
      batch.b();

      stage.a();

      // An exception skips the start check for this frame; loaded is then still false, so loading
      // is retried on the next frame.
      try {
        // finish loading assets
        if (game.assetManager.a() && !loaded) {
          loaded = game.config.finishLoading(game);
          if (loaded) AdManager.onAssetsLoaded(game);
        }
      } catch (Exception e) { return; }

      // done loading, start game
      if (loaded && !started && game.services.isReady()) startGame();
    }
  }

  private void startGame() {
    // Set first so that render stops and startGame cannot run a second time.
    started = true;
    if (game.services.isConsentRequired()) {
      changeScreen(new ConsentScreen(game, finishAction));
    } else {
      game.services.setConsentStatus(false);
      Gdx.a.a(finishAction);
    }
  }

  @Override
  public boolean onBackPressed() {
    return false;
  }

  @Override
  public void onPurchaseResult(HashMap<String, String> response) {
    super.onPurchaseResult(response);

    // Only a response with success "1" and value "remove_ads" counts; null or other responses are
    // ignored.
    if (response != null
      && response.containsKey("success")
      && response.get("success").equals("1")
      && response.containsKey("value")
      && response.get("value").equals("remove_ads")) {

      if (game.services != null) {
        game.services.handlePurchase("remove_ads", null, false);
      }
      game.adsRemoved = true;
    }
  }

  @Override
  public void unloadAssets() {
    if (game.assetManager.c("atlas/AtlasLoad.atlas")) {
      game.assetManager.b("atlas/AtlasLoad.atlas");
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

      // resume level
      boolean canResume = !LinerGame.resumeLevel ? false : true;
      if (canResume) {
        LinerGame.resumeLevel = false;
        changeScreen(new ResumeScreen(game, -1, -1));
        return;
      }

      // jump to next level
      int level = (int) Prefs.getNumber("last_lv");
      int pack = (int) Prefs.getNumber("last_lp");
      // Negative saved values mean there is no last level. Otherwise it moves to the next level:
      // level 25 of pack 3 becomes level 0 of pack 4, while the last level of pack 29 turns the
      // jump off.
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
        Level l = new Level(pack, level, 26);
        l.attach(game);
        LevelScreen s = new LevelScreen(game, l, true);
        changeScreen(s);
        return;
      }

      // otherwise find the last open pack and its first unsolved level
      int startPack = 0;
      // Picks the last pack in the unbroken run of open packs from 0; stays 0 if pack 0 is not
      // open.
      for (int i = 0; i < 30; i++) {
        if (Prefs.getBoolean("levelpack_open_" + i)) startPack = i;
        else break;
      }
      // Picks the first unsolved level; if all 26 are solved it stays 0.
      int startLevel = 0;
      for (int i = 0; i < 26; i++) {
        if (Prefs.getBoolean("level_solved_" + startPack + "_" + i)) continue;
        else {
          startLevel = i;
          break;
        }
      }

      // init palette of the game
      int paletteIndex = startPack;
      // Wraps over the configured palette count, e.g. 7 palettes and pack 9 give index 2.
      if (paletteIndex >= game.config.palettes.length)
        paletteIndex = paletteIndex % game.config.palettes.length;

      Palette.primary = Palette.palettes[paletteIndex];
      Palette.secondary = Palette.palettes[paletteIndex];
      Palette.base = Palette.palettes[paletteIndex];
      Palette.light = new Color(Palette.base).b(0.156f, 0.156f, 0.156f, 0);
      Palette.dark = new Color(Palette.base).b(-0.156f, -0.156f, -0.156f, 0);
      Palette.accent = new Color(Palette.fallback);
      Palette.clearColor = Color.c;

      Level l = new Level(startPack, startLevel, 26);
      l.attach(game);

      // start tutorial
      if (startLevel == 0 && startPack == 0) {
        changeScreen(new TutorialScreen(game, l));
        return;
      }

      // otherwise - start level screen
      LevelScreen s = new LevelScreen(game, l, true);
      changeScreen(s);
      // appLaunch is logged only on this path, and only when analytics exists and is_not_first is
      // set.
      if (game.analytics != null && Prefs.getBoolean("is_not_first")) game.analytics.logEvent("appLaunch");

    }
  };
}
