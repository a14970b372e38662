/*
 * Shows a rating prompt on top of another screen. Each frame, render first draws the parent
 * screen, then a black overlay that eases to half opacity, then the base render with the panel's
 * stage. The panel holds a title, a message, a rate button and a later button that slide and fade
 * in on staggered delays. The static chooseRatePrompt keeps counters in Prefs to decide whether a
 * prompt is due. Rate opens the store address and marks the app as rated; both buttons leave
 * through onBackPressed, which shows an interstitial and returns to the parent.
 */
package com.dravorio.liner.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.dravorio.liner.Assets;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.Settings;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.ads.AdManager;
import com.dravorio.liner.util.Prefs;

public class RateScreen extends BaseScreen {

    /**
     * Starts at 0 and is eased up to 0.5 by render.
     */
    private float fadeAlpha;

    private WidgetGroup panel;
    private Label rateTitle, rateMessage;
    private TextButton rateButton, laterButton;

    private ShapeRenderer shapeRenderer;

    /**
     * NATIVE_RATE is returned when the tracker reports support and RATE otherwise; NONE means no
     * prompt.
     */
    enum RateOption {
        NONE,
        RATE,
        NATIVE_RATE
    }

    // Counts calls and asks for a rating first on the third call, then every tenth.
    public static RateOption chooseRatePrompt(LinerGame game) {

        // Once rated is stored, the counters are no longer touched.
        if(Prefs.getBoolean("rated")) {
            return RateOption.NONE;
        }

        long rateCount = Prefs.getLong("rate_count");

        // Traced from a stored count of -1, calls two, three and four raise it to 1, 2 and 3, so
        // the fourth call matches rate_next 3 and prompts. After that the count restarts at 0 with
        // a target of 10, so the prompt comes every tenth call.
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

            if(game.tracker.isSupported()) {
                // Both branches set is_not_first, which gates the game_start event in
                // LevelSelectScreen.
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

    public RateScreen(final LinerGame game) {
        super(game);

        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setAutoShapeType(true);

        // Set because render draws the parent screen first and everything else goes on top of that
        // frame.
        skipClear = true;

        // Read from the game when constructed, so the screen current at that moment is drawn
        // underneath and is the one returned to.
        parentScreen = game.getScreen();

        buildButtons();
        addTitle();
    }

    @Override
    public void buildButtons() {

        panel = new WidgetGroup() {
            @Override
            public void draw(Batch batch, float parentAlpha) {

                // Keeps the batch colour so the panel texture can be tinted by the actor's alpha
                // for the fade, then restores it before the children draw.
                float oldColor = batch.getPackedColor();

                batch.setColor(1, 1, 1, getColor().a * parentAlpha);
                batch.draw(RateScreen.this.game.resources.panelRegion, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());

                batch.setPackedColor(oldColor);

                super.draw(batch, parentAlpha);
            }

            // Preferred size is the panel texture's size, so pack() gives the panel that size.
            @Override
            public float getPrefWidth() {
                return RateScreen.this.game.resources.panelRegion.getRegionWidth();
            }

            @Override
            public float getPrefHeight() {
                return RateScreen.this.game.resources.panelRegion.getRegionHeight();
            }
        };

        rateTitle = new Label(Assets.rateTitleText, new Label.LabelStyle(game.resources.titleFont, Color.WHITE));
        rateTitle.setOrigin(rateTitle.getWidth() / 2f, rateTitle.getHeight() / 2f);
        rateTitle.setAlignment(Align.center);

        rateMessage = new Label(Assets.rateMessageText, new Label.LabelStyle(game.resources.textFont, Color.BLACK));
        rateMessage.setOrigin(rateTitle.getWidth() / 2f, rateTitle.getHeight() / 2f);
        rateMessage.setAlignment(Align.center);

        TextButton.TextButtonStyle rateStyle = new TextButton.TextButtonStyle();
        rateStyle.up = new TextureRegionDrawable(game.resources.buttonRegion);

        rateStyle.font = game.resources.titleFont;
        rateStyle.fontColor = Palette.buttonTextColor;
        rateStyle.downFontColor = Palette.buttonTextDownColor;

        rateButton = new TextButton(Assets.rateButtonText, rateStyle);
        // Transform is enabled so the scale actions below change how the button is drawn.
        rateButton.setTransform(true);
        rateButton.setOrigin(rateButton.getWidth() / 2f, rateButton.getHeight() / 2f);

        rateButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {

                Gdx.net.openURI(LinerGame.rateUrl);

                // Marking rated makes chooseRatePrompt return NONE from now on.
                Prefs.putBoolean("rated", true);
                game.tracker.trackEventWithParams(getScreenType().name() + "_btn_rate", null, false);

                onBackPressed();
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Tints the whole button with the pressed text colour while touched; touchUp puts
                // the normal colour back.
                rateButton.setColor(Palette.buttonTextDownColor);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                rateButton.setColor(Palette.buttonTextColor);
            }
        });

        TextButton.TextButtonStyle laterStyle = new TextButton.TextButtonStyle();
        laterStyle.font = game.resources.textFont;
        laterStyle.fontColor = Palette.linkTextColor;
        laterStyle.downFontColor = Palette.linkTextDownColor;

        laterButton = new TextButton(Assets.laterButtonText, laterStyle);
        laterButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBackPressed();

                game.tracker.trackEventWithParams(getScreenType().name() + "_btn_later", null, false);
            }
        });
        laterButton.setOrigin(laterButton.getWidth() / 2f, laterButton.getHeight() / 2f);
    }

    @Override
    public void addTitle() {

        panel.pack();

        // On tablets the panel is drawn at 60%; children are placed with unscaled preferred sizes
        // because they use the panel's own coordinates.
        if(Settings.tablet)
            panel.setScale(0.6f);

        HorizontalGroup messageRow = new HorizontalGroup();
        messageRow.setTransform(true);

        messageRow.addActor(rateMessage);
        messageRow.pack();

        // Title, message and rate button are centred at 13%, 40% and 65% of the panel height; the
        // later button's top sits one button height below the full panel height.
        rateTitle.setPosition(panel.getPrefWidth() / 2f, panel.getPrefHeight() * 0.13f, Align.center);
        messageRow.setPosition(panel.getPrefWidth() / 2f, panel.getPrefHeight() * 0.4f, Align.center);

        rateButton.setPosition(panel.getPrefWidth() / 2f, panel.getPrefHeight() * 0.65f, Align.center);
        laterButton.setPosition(panel.getPrefWidth() / 2f, panel.getPrefHeight() - laterButton.getHeight(), Align.top);

        panel.addActor(rateButton);
        panel.addActor(laterButton);
        panel.addActor(rateTitle);

        panel.addActor(messageRow);

        stage.addActor(panel);

        panel.setColor(1, 1, 1, 0);
        // Centres the scaled panel and then raises it 30 units, which the moveBy of -30 takes away
        // over 0.3 s. With a 1280-high screen and a 600-high panel at scale 1, it starts at 370
        // and ends at 340.
        panel.setPosition(screenWidth / 2f - (panel.getWidth() / 2f) * panel.getScaleX(), screenHeight / 2f - (panel.getHeight() / 2f) * panel.getScaleY() + 30);

        panel.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.moveBy(0, -30f, 0.3f, Interpolation.bounce),
                        Actions.fadeIn(0.3f))));

        // The children appear in steps: title and message at 0.1333 s, the rate button at 0.466 s
        // and the later button at 0.6 s.
        rateTitle.setColor(1, 1, 1, 0);
        rateTitle.addAction(Actions.sequence(
                Actions.delay(0.1333f),
                Actions.parallel(Actions.fadeIn(0.4f))));

        rateMessage.setColor(1, 1, 1, 0);
        rateMessage.addAction(Actions.sequence(
                Actions.delay(0.1333f),
                Actions.parallel(Actions.fadeIn(0.4f))));

        rateButton.setScale(0.9f);
        rateButton.setColor(new Color(1, 1, 1, 0));
        rateButton.addAction(Actions.sequence(
                Actions.delay(0.466f),
                Actions.parallel(
                        Actions.fadeIn(0.3f),
                        Actions.scaleTo(1, 1, 0.3f))));

        laterButton.setScale(0.9f);
        laterButton.setColor(new Color(1, 1, 1, 0));
        laterButton.addAction(Actions.sequence(
                Actions.delay(0.6f),
                Actions.parallel(
                        Actions.fadeIn(0.3f),
                        Actions.scaleTo(1, 1, 0.3f))));
    }

    @Override
    public void render(float delta) {

        parentScreen.render(delta);

        shapeRenderer.setProjectionMatrix(camera.combined);

        if(fadeAlpha < 0.49f)
            fadeAlpha = Interpolation.pow3Out.apply(fadeAlpha, 0.5f, 0.1f);
        else
            fadeAlpha = 0.5f;

        // Blending is turned on only around the see-through rectangle, so it stays off for
        // whatever draws next.
        Gdx.gl.glEnable(GL20.GL_BLEND);

        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        shapeRenderer.setColor(0, 0, 0, fadeAlpha);
        shapeRenderer.rect(0, 0, screenWidth, screenHeight);

        shapeRenderer.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);

        // The base render runs after the overlay, so what it draws appears above the dimmed
        // parent.
        super.render(delta);
    }

    @Override
    public boolean onBackPressed() {
        // Both the rate and later buttons call this, so each of them triggers an interstitial
        // before returning to the parent.
        AdManager.showInterstitial();
        changeScreen(parentScreen);
        return false;
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.RATE_SCREEN;
    }

    @Override
    public void dispose() {
        super.dispose();
        // The ShapeRenderer used for the overlay belongs to this screen and is released here.
        shapeRenderer.dispose();
    }
}
