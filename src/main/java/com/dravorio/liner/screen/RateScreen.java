package com.dravorio.liner.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dravorio.liner.Assets;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.Settings;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.util.AdManager;
import com.dravorio.liner.util.Prefs;

public class RateScreen extends BaseScreen {

    private float fadeAlpha;

    private com.badlogic.gdx.f.a.b.n panel;
    private Label rateTitle, rateTitleShadow;
    private com.badlogic.gdx.f.a.b.j rateButton, laterButton;

    private ShapeRenderer shapeRenderer;

    enum RateOption {
        NONE,
        RATE,
        NATIVE_RATE
    }

    // Counts calls and asks for a rating first on the third call, then every tenth.
    public static RateOption chooseRatePrompt(LinerGame game) {

        // Once rated, the counters are no longer read or written.
        if(Prefs.isRated()) {
            return RateOption.NONE;
        }

        long rateCount = Prefs.getLong("rate_count");

        if(rateCount == -1) {
            Prefs.putLong("rate_next", 3);
        }

        rateCount++;

        boolean shouldPrompt = false;

        if(rateCount == Prefs.getLong("rate_next")) {
            rateCount = 0;
            Prefs.putLong("rate_next", 10);
            shouldPrompt = true;
        }

        Prefs.putLong("rate_count", rateCount);

        if(shouldPrompt){

            // is_not_first is set whenever a prompt is chosen, whichever kind. LevelSelectScreen
            // uses it to decide whether to send game_start.
            if(game.analytics.supportsNativeRate()) {
                Prefs.putBoolean("is_not_first", true);
                return RateOption.NATIVE_RATE;
            }
            else {
                Prefs.putBoolean("is_not_first", true);
                return RateOption.RATE;
            }
        }

        return RateOption.NONE;
    }

    /**
     * An overlay dialog. It must be built while the screen it covers is current, because that
     * screen is captured as parentScreen and redrawn underneath every frame.
     */
    public RateScreen(final LinerGame game) {
        super(game);

        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setAutoShapeType(true);

        // The parent draws its frame first in render. This flag keeps that frame from being
        // cleared before the dialog is drawn.
        skipClear = true;

        parentScreen = game.getCurrentScreen();

        buildButtons();
        addTitle();
    }

    @Override
    public void buildButtons() {

        panel = new com.badlogic.gdx.f.a.b.n() {
            @Override
            public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {

                float oldColor = batch.e();

                batch.a(1, 1, 1, w().L * parentAlpha);
                batch.a(RateScreen.this.game.resources.panelBackground, k(), l(), r(), s(), m(), n(), t(), u(), v());

                batch.a(oldColor);

                super.a(batch, parentAlpha);
            }

            @Override
            public float K() {
                return RateScreen.this.game.resources.panelBackground.d();
            }

            @Override
            public float L() {
                return RateScreen.this.game.resources.panelBackground.e();
            }
        };

        rateTitle = new Label(Assets.rateTitleText, new Label.LabelStyle(game.resources.titleFont, Color.c));
        rateTitle.d(rateTitle.m() / 2f, rateTitle.n() / 2f);
        rateTitle.e(1);

        // This label holds the message text in the text font, not a copy of the title.
        rateTitleShadow = new Label(Assets.rateMessageText, new Label.LabelStyle(game.resources.textFont, Color.b));
        rateTitleShadow.d(rateTitle.m() / 2f, rateTitle.n() / 2f);
        rateTitleShadow.e(1);

        com.badlogic.gdx.f.a.b.j.a_2 rateStyle = new com.badlogic.gdx.f.a.b.j.a_2();
        rateStyle.a = new com.badlogic.gdx.f.a.c.k(game.resources.rateButtonBackground);

        rateStyle.m = game.resources.titleFont;
        rateStyle.n = Palette.rateTextColor;
        rateStyle.o = Palette.rateTextPressedColor;

        rateButton = new com.badlogic.gdx.f.a.b.j(Assets.rateButtonText, rateStyle);
        rateButton.c(true);
        rateButton.d(rateButton.m() / 2f, rateButton.n() / 2f);

        rateButton.a(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // Marking the game as rated makes chooseRatePrompt return NONE from now on.
                Gdx.f.a(LinerGame.STORE_URL);

                Prefs.setRated(true);
                game.analytics.logButton(getScreenType().name() + "_btn_rate");

                onBackPressed();
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                rateButton.a(Palette.rateTextPressedColor);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                rateButton.a(Palette.rateTextColor);
            }
        });

        com.badlogic.gdx.f.a.b.j.a_2 laterStyle = new com.badlogic.gdx.f.a.b.j.a_2();
        laterStyle.m = game.resources.textFont;
        laterStyle.n = Palette.laterTextColor;
        laterStyle.o = Palette.laterTextPressedColor;

        laterButton = new com.badlogic.gdx.f.a.b.j(Assets.laterButtonText, laterStyle);
        laterButton.a(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Later does not mark the game as rated, so the prompt comes back after ten more
                // counted calls.
                onBackPressed();

                game.analytics.logButton(getScreenType().name() + "_btn_later");
            }
        });
        laterButton.d(laterButton.m() / 2f, laterButton.n() / 2f);
    }

    @Override
    public void addTitle() {

        panel.W();

        if(Settings.scalePanels)
            panel.f(0.6f);

        com.badlogic.gdx.f.a.b.d_2 messageRow = new com.badlogic.gdx.f.a.b.d_2();
        messageRow.c(true);

        messageRow.b(rateTitleShadow);
        messageRow.W();

        rateTitle.a(panel.K() / 2f, panel.L() * 0.13f, 1);
        messageRow.a(panel.K() / 2f, panel.L() * 0.4f, 1);

        rateButton.a(panel.K() / 2f, panel.L() * 0.65f, 1);
        laterButton.a(panel.K() / 2f, panel.L() - laterButton.n(), 2);

        panel.b(rateButton);
        panel.b(laterButton);
        panel.b(rateTitle);

        panel.b(messageRow);

        stage.b(panel);

        panel.b(1, 1, 1, 0);
        // The extra 30 here pairs with the -30f in the action below.
        panel.a(width / 2f - (panel.m() / 2f) * panel.t(), height / 2f - (panel.n() / 2f) * panel.u() + 30);

        panel.a(Actions.b(
                Actions.b(
                        Actions.b(0, -30f, 0.3f, Interpolation.G),
                        Actions.b(0.3f))));

        rateTitle.b(1, 1, 1, 0);
        rateTitle.a(Actions.a(
                Actions.c(0.1333f),
                Actions.c(Actions.b(0.4f))));

        rateTitleShadow.b(1, 1, 1, 0);
        rateTitleShadow.a(Actions.a(
                Actions.c(0.1333f),
                Actions.c(Actions.b(0.4f))));

        rateButton.f(0.9f);
        rateButton.a(new Color(1, 1, 1, 0));
        rateButton.a(Actions.a(
                Actions.c(0.466f),
                Actions.b(
                        Actions.b(0.3f),
                        Actions.b(1, 1, 0.3f))));

        laterButton.f(0.9f);
        laterButton.a(new Color(1, 1, 1, 0));
        laterButton.a(Actions.a(
                Actions.c(0.6f),
                Actions.b(
                        Actions.b(0.3f),
                        Actions.b(1, 1, 0.3f))));
    }

    @Override
    public void render(float delta) {

        // Draw order matters: first the parent, then a black overlay over the whole screen at
        // fadeAlpha, then this dialog's stage through super.render.
        parentScreen.render(delta);

        shapeRenderer.a(camera.f);

        // The dim eases toward 0.5 and is pinned there once it passes 0.49, so the overlay never
        // goes beyond half opacity.
        if(fadeAlpha < 0.49f)
            fadeAlpha = Interpolation.h.a(fadeAlpha, 0.5f, 0.1f);
        else
            fadeAlpha = 0.5f;

        // GL_BLEND
        Gdx.g.glEnable(3042);

        shapeRenderer.a(batch.i());
        shapeRenderer.a(ShapeRenderer.ShapeType.Filled);

        shapeRenderer.a(0, 0, 0, fadeAlpha);
        shapeRenderer.b(0, 0, width, height);

        shapeRenderer.e();

        // Blending is turned off again right after the overlay, so the state is not carried into
        // the parent's next frame.
        Gdx.g.glDisable(3042);

        super.render(delta);
    }

    @Override
    public boolean onBackPressed() {
        // Both the rate and later paths end here, so every dismissal counts as a navigation for
        // ads.
        AdManager.onNavigate();
        changeScreen(parentScreen);
        return false;
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.RATE_SCREEN;
    }
}
