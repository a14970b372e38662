/*
 * Base class for the game's screens. Each instance builds its own y-down camera over a fixed
 * 750×1336 virtual area, a FitViewport, a SpriteBatch and a Stage that filters back keys and
 * blocked touches. show wires input, the ad banner, screen tracking, the navigator and the daily
 * bonus. render clears the frame, advances the stage, runs an optional batch pass and draws the
 * stage. Subclasses supply getScreenType and may override the drawing, back-key and purchase
 * hooks.
 */
package com.dravorio.liner.screen;

import java.util.HashMap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.util.Log2;
import com.dravorio.liner.util.Prefs;

public abstract class BaseScreen extends ScreenAdapter {
	/**
	 * Constants are passed by name to the ad manager and tracker and form event names, so renaming
	 * one changes those strings.
	 */
	public enum ScreenType {
        GAME_SCREEN,
        SPLASH_SCREEN,
        CROSS_PROMO,
        WIN_SCREEN,
        DAILY_SCREEN,
        LEVELPACK_SCREEN,
        LEVEL_SCREEN,
        DAILY_CHALLENGE,
        TUTORIAL_SCREEN,
        RATE_SCREEN,
        SETTINGS_ANDROID_SCREEN,
        SETTINGS_IOS_SCREEN,
        DIALOG_SCREEN,
        SHOW_REWARDED_SCREEN,
        HELP_SCREEN,
        BUY_LEVELPACK_SCREEN,
        SETTINGS_IPAD_SCREEN,
        AD_SCREEN,
        LOAD_SCREEN,
        CONSENT_SCREEN
	}
	/**
	 * SettingsScreen implements this to retarget the screen it draws beneath itself.
	 */
	public interface ScreenCallback {
		void onScreenChange(BaseScreen newScreen);
	}
	/**
	 * Read when each screen is constructed, so a change reaches only screens built afterwards.
	 */
	public static float screenWidth = 750;
	public static float screenHeight = 1336;

	public static float scaleX = 1;
	public static float scaleY = 1;
	/**
	 * When true, render leaves the previous frame's pixels in place instead of clearing to black.
	 */
	protected boolean skipClear;
	public LinerGame game;
	protected OrthographicCamera camera;
	protected Viewport viewport;
	protected Batch batch;
	public Stage stage;
	public BaseScreen parentScreen;
	/**
	 * Starts true, so logScreenShown runs at most once per instance; a daily bonus shown first
	 * clears it without logging.
	 */
	protected boolean needsEnter = true;
	private boolean renderEnabled = true;
	private boolean inputBlocked;

	public BaseScreen(final LinerGame game) {
		this.game = game;

		camera = new OrthographicCamera();
		// The true argument makes y grow downward, so y = 0 is the top edge in stage and shape
		// coordinates.
		camera.setToOrtho(true, screenWidth, screenHeight);
		viewport = new FitViewport(screenWidth, screenHeight, camera);
		batch = new SpriteBatch();
		batch.setProjectionMatrix(camera.combined);
		stage = new Stage(viewport, batch) {
			private int backKey = -1;
			@Override
			public boolean keyDown(int keycode) {
				// remember a pressed back key (F1 or BACK) so that its release triggers the back action
				if (keycode == Input.Keys.F1 || keycode == Input.Keys.BACK) {
					backKey = keycode;
				} else {
					// Any other key press forgets the back key, so pressing F1, then A, then
					// releasing F1 does nothing.
					backKey = -1;
				}
				return super.keyDown(keycode);
			}
			@Override
			public boolean keyUp(int keycode) {
				boolean handled = false;
				if (keycode == Input.Keys.F1 || keycode == Input.Keys.BACK) {
					if (keycode == backKey) {
						backKey = -1;
						// With the default onBackPressed (true) the app exits; SettingsScreen
						// returns false after changing screen. Back keys always report unhandled.
						if (onBackPressed())
							Gdx.app.exit();
					}
				} else
					handled = super.keyUp(keycode);
				return handled;

			}
			@Override
			public boolean touchDown(int x, int y, int pointer, int button) {
				// A blocked touch returns false without reaching any actor.
				return isInputBlocked() ? false : super.touchDown(x, y, pointer, button);
			}
			@Override
			public boolean touchDragged(int x, int y, int pointer) {
				return isInputBlocked() ? false : super.touchDragged(x, y, pointer);
			}
			@Override
			public boolean touchUp(int x, int y, int pointer, int button) {
				return isInputBlocked() ? false : super.touchUp(x, y, pointer, button);
			}
		};
		stage.setDebugAll(LinerGame.debug);
		stage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent inputEvent, float x, float y) {
				super.clicked(inputEvent, x, y);
			}
		});
	}

	@Override
	public void show() {
		if(Gdx.input != null)
			Gdx.input.setInputProcessor(stage);
		// Screen tracking sits inside the ad-manager check, so without an ad manager no screen is
		// logged.
		if (game.adManager != null) {
			game.adManager.showBanner(getScreenType().toString());

			if (LinerGame.trackScreens)
				game.tracker.logScreen(getScreenType().toString());
		}
		if(game.navigator != null) {
			game.navigator.pushScreen(this);
		}

		// The daily bonus is offered on every screen type except these five.
		boolean enable = getScreenType() != ScreenType.SPLASH_SCREEN && getScreenType() != ScreenType.CROSS_PROMO &&
				getScreenType() != ScreenType.TUTORIAL_SCREEN && getScreenType() != ScreenType.WIN_SCREEN && getScreenType() != ScreenType.CONSENT_SCREEN;
		if(enable) {
			// A bonus shown here cancels this screen's entry interstitial.
			if (DailyBonusScreen.showDailyBonus(game))
				needsEnter = false;
		}

		if (needsEnter) {
			needsEnter = false;
		logScreenShown();
		}
	}



	// Hook for drawing with the batch; the default draws nothing and skips the batch pass from then on.
	public  void drawSprites(Batch batch){
		renderEnabled = false;
	}
	@Override
	public void render(float delta) {
		if(!skipClear) {
			Gdx.gl.glClearColor(0, 0, 0, 1);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		}

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		stage.act(delta);

		// After the default drawSprites runs once, this block is skipped on every later frame.
		// Only an override that leaves renderEnabled alone keeps it running.
		if (renderEnabled) {
			batch.begin();
			drawSprites(batch);
			batch.end();

		}
		stage.draw();

	}

	public void addTitle() {
	}

	public void buildButtons() {

	}

	public abstract ScreenType getScreenType();

	/**
	 * The navigator records the swap from the current game screen, this screen hides, then the
	 * game switches to newScreen.
	 */
	public void changeScreen(BaseScreen newScreen) {
		if(game.navigator != null)
			game.navigator.replaceScreen(game.getScreen(), newScreen);
		hide();
		game.setScreen(newScreen);
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		viewport.setScreenWidth(width);
		viewport.setScreenHeight(height);
		viewport.update(width, height, true);
	}

	public boolean onBackPressed() {
		return true;
	}

	public void logScreenShown() {
		// The show time is recorded only when showInterstitial reports that an ad was shown.
		if (game.adManager != null && game.adManager.showInterstitial(getScreenType().toString())) {
			game.adManager.recordShowTime();
		}
	}

	@Override
	public void resume() {
		super.resume();
		show();
	}

	public boolean isInputBlocked() {
		return inputBlocked;
	}

	public void setInputBlocked(boolean inputBlocked) {
		this.inputBlocked = inputBlocked;
	}

	/**
	 * Acts only on a map with success "1" and an sku: the remove-ads sku disables ads, any other
	 * sku is looked up in levelPackSkus.
	 */
	public void onPurchaseResult(HashMap<String, String> map){
		Log2.log("callback at " + getScreenType().toString());
		Log2.log("map " + (map == null ? "null" : map.toString()));
		if (map != null && map.containsKey("success") && "1".equals(map.get("success")) && map.containsKey("sku")){
		    String sku = map.get("sku");
		    Log2.log(" find sku = " + sku);
			if(sku.equals(LinerGame.removeAdsSku)){
				game.adManager.setEnabled(false);
				game.adsRemoved = true;
			}else {
				int index = -1;
				for(int i = 0;i < LinerGame.levelPackSkus.length;i++)
					if(LinerGame.levelPackSkus[i].equals(sku)) {
						index = i;
						break;
					}
				// Only indexes above 0 are stored; an sku at index 2 writes "levelpack_open_2",
				// and an unknown sku leaves -1.
				if(index > 0) {
					Log2.log(" unlock " + index);
					Prefs.putBoolean("levelpack_open_" + index, true);
				}
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		stage.dispose();
		// The stage was given this batch, so it does not dispose it itself.
		batch.dispose();
	}
}
