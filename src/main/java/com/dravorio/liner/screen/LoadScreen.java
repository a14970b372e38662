/*
 * Shows the game logo centred on Palette.clearColor and then returns to the screen it was built
 * from. There are three ways back: a tap anywhere on the stage, a background thread that posts the
 * return 300 ms after a fresh activation, and render once more than 3 seconds of frames have
 * passed. It also tries an interstitial when the screen is logged as shown, and sends one onResume
 * event after more than a second of frames.
 */
package com.dravorio.liner.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dravorio.liner.color.Palette;

public class LoadScreen extends BaseScreen {

    private TextureRegion logo;

    private float logoWidth, logoHeight;
    private boolean done;
    private float elapsed, sinceResume;

    private boolean resumeSent;

    public LoadScreen(BaseScreen screen) {
        super(screen.game);

        logo = game.resources.logo;

        parentScreen = screen;

        // The logo is square at a quarter of the screen width; a 720-wide screen gives 180 by 180.
        logoWidth = screenWidth * 0.25f;
        logoHeight = logoWidth;

        stage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBackPressed();
            }
        });
    }

    @Override
    public void logScreenShown() {
        super.logScreenShown();

        // The show time is only recorded when the ad manager reports that an interstitial was
        // shown.
        if (game.adManager.showInterstitial("onResume")) {
            game.adManager.recordShowTime();
        }
    }

    @Override
    public void show() {

        // This is read before super.show() runs, so it reflects the state before this
        // activation.
        boolean newActivate = !needsEnter;

        super.show();

        if(newActivate) {

            // The delay sleeps off the render thread; an interruption is printed and the return is
            // still posted.
            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Return to the parent screen on the render thread after a short delay.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {

                            onBackPressed();
                        }
                    });
                }
            }.start();

        }
    }

    @Override
    public void render(float delta) {

        // Once done is set, nothing more is drawn or counted.
        if(!done) {

            Gdx.gl.glClearColor(Palette.clearColor.r, Palette.clearColor.g, Palette.clearColor.b, 1f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            camera.update();
            batch.setProjectionMatrix(camera.combined);

            stage.act(delta);

            batch.begin();
            batch.setColor(1, 1, 1, 1);

            batch.draw(logo, screenWidth / 2f - logoWidth / 2f, screenHeight / 2f - logoHeight / 2f, logoWidth, logoHeight);

            batch.end();

            stage.draw();

            elapsed += delta;
            sinceResume += delta;

            // resumeSent limits the event to one per screen instance, as sinceResume is never
            // reset in this class.
            if(sinceResume > 1) {
                if(!resumeSent) {
                    resumeSent = true;
                    game.tracker.trackEventWithParams("onResume", null, false);
                }
            }

            if(elapsed > 3f) {
                if(!done) {
                    done = true;
                    onBackPressed();
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // parentScreen was stored in the constructor, so the return always goes to the screen
        // passed in.
        changeScreen(parentScreen);
        return false;
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.LOAD_SCREEN;
    }
}
