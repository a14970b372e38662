/*
 * Shows a modal offer panel with a header, a wrapped message and yes/no buttons over the screen
 * that was active when it was built, and passes the answer to subclasses through onRewardAccepted
 * or onRewardDeclined. The constructor runs buildButtons, which creates the widgets, then
 * addTitle, which lays them out inside the panel and queues their staggered entry animations. Each
 * frame, render draws the captured parent screen, then a black overlay that eases toward half
 * opacity, then this screen's own content. Both buttons leave through onBackPressed, which shows
 * an interstitial and switches back to the parent before the subclass callback runs.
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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.dravorio.liner.Assets;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.Settings;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.ads.AdManager;

public abstract class RewardedScreen  extends BaseScreen {
    private WidgetGroup rootPanel;
    private Label headerLabel, messageLabel;
    private TextButton yesButton, noButton;
    private String message, header;
    private ShapeRenderer shapeRenderer;
    /**
     * Opacity of the full-screen black overlay; it starts at 0 and render raises it each frame
     * until it settles at 0.5.
     */
    private float dimAlpha;

    public RewardedScreen(LinerGame game, String header, String message) {
        super(game);
        this.message = message;
        this.header = header;
        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setAutoShapeType(true);
        skipClear = true;

        // The screen active at construction serves both as the backdrop drawn under this one in
        // render and as the destination of onBackPressed.
        parentScreen = game.getScreen();
        // buildButtons must come first because addTitle reads rootPanel, both labels and both
        // buttons, and message and header must already be assigned because the labels are built
        // from them.
        buildButtons();
        addTitle();
    }


    /**
     * Called after onBackPressed has run, so the interstitial request and the switch to
     * parentScreen come before any work a subclass does here.
     */
    public abstract void onRewardAccepted();

    public abstract void onRewardDeclined();

    @Override
    public void buildButtons() {
        // The panel draws panelRegion stretched to its own bounds and faded by its own alpha,
        // behind its children.
        rootPanel = new WidgetGroup() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The value saved in previousColor is put back after the background draws, so the
                // children are drawn with it.
                final float previousColor = batch.getPackedColor();
                batch.setColor(1, 1, 1, getColor().a * parentAlpha);
                batch.draw(game.resources.panelRegion, getX(),
                        getY(),
                        getOriginX(),
                        getOriginY(),
                        getWidth(), getHeight(),
                        getScaleX(),
                        getScaleY(),
                        getRotation());
                batch.setPackedColor(previousColor);
                super.draw(batch, parentAlpha);
            }

            @Override
            public float getPrefWidth() {
                // The preferred width is the wider of the header label and the panel texture, e.g.
                // a 700-wide header on a 600-wide region gives 700.
                if (headerLabel == null) return game.resources.panelRegion.getRegionWidth();
                else return headerLabel.getWidth() > game.resources.panelRegion.getRegionWidth() ? headerLabel.getWidth(): game.resources.panelRegion.getRegionWidth();
            }

            @Override
            public float getPrefHeight() {
                return game.resources.panelRegion.getRegionHeight();
            }
        };

        headerLabel = new Label(header, new Label.LabelStyle(game.resources.titleFont, Color.WHITE));
        headerLabel.setOrigin(headerLabel.getWidth() / 2, headerLabel.getHeight() / 2);
        headerLabel.setAlignment(Align.center);

        messageLabel = new Label(message,
                new Label.LabelStyle(game.resources.textFont, Color.BLACK)) {
            @Override
            public float getPrefWidth() {
                // Wrapped text is kept to 90% of the panel's preferred width, so a 600-wide panel
                // wraps the message at 540.
                return rootPanel.getPrefWidth() * 0.9f;
            }
        };
        messageLabel.setWrap(true);
        messageLabel.setOrigin(headerLabel.getWidth() / 2, headerLabel.getHeight() / 2);
        messageLabel.setAlignment(Align.center);

        TextButton.TextButtonStyle yesStyle = new TextButton.TextButtonStyle();
        yesStyle.up = new TextureRegionDrawable(game.resources.buttonRegion);
        yesStyle.font = game.resources.titleFont;
        yesStyle.fontColor = Palette.buttonTextColor;
        yesStyle.downFontColor = Palette.buttonTextDownColor;
        yesButton = new TextButton(Assets.yesLabel, yesStyle);
        // Transform is on so that the scale animation set in addTitle is applied when the button
        // is drawn.
        yesButton.setTransform(true);
        yesButton.setOrigin(yesButton.getWidth() / 2, yesButton.getHeight() / 2);
        yesButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The order is onBackPressed first (interstitial and return to the parent), then
                // the tracking event, then the subclass callback.
                onBackPressed();
                game.tracker.trackEventWithParams("get_hint_from_rewarded_btn_yes", null, false);
                onRewardAccepted();
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The button is tinted with the pressed text color while it is held and set back
                // in touchUp, in addition to the style's own downFontColor.
                yesButton.setColor(Palette.buttonTextDownColor);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                yesButton.setColor(Palette.buttonTextColor);
            }
        });

        TextButton.TextButtonStyle noStyle = new TextButton.TextButtonStyle();
        noStyle.font = game.resources.textFont;
        noStyle.fontColor = Palette.linkTextColor;
        noStyle.downFontColor = Palette.linkTextDownColor;
        noButton = new TextButton(Assets.noLabel, noStyle);
        noButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBackPressed();
                game.tracker.trackEventWithParams("get_hint_from_rewarded_btn_no", null, false);
                onRewardDeclined();
            }
        });
        noButton.setOrigin(noButton.getWidth() / 2, noButton.getHeight() / 2);
    }

    @Override
    public void addTitle () {
        // pack sizes the panel to its preferred size first, since the spacing and positions below
        // are derived from it.
        rootPanel.pack();
        // On tablets the panel draws at 60% size, and the position below multiplies by getScaleX
        // and getScaleY so it stays centred.
        if (Settings.tablet) rootPanel.setScale(0.6f);
        // The three widgets share 76% of the panel height, and what is left is split into six
        // equal gaps. Example: a height of 500 gives 380; subtracting buttons of 80 and 100 and a
        // message of 60 leaves 140, so spacing is about 23.3.
        float spacing = ((rootPanel.getPrefHeight() * 0.76f) - noButton.getHeight() - yesButton.getHeight() - messageLabel.getHeight()) / 6;
        VerticalGroup buttonColumn = new VerticalGroup();
        // reverse() flips VerticalGroup's default order, so messageLabel, the first child added,
        // is laid out at the lowest y and noButton at the highest.
        buttonColumn.reverse();
        buttonColumn.addActor(messageLabel);

        buttonColumn.addActor(yesButton);
        buttonColumn.addActor(noButton);
        buttonColumn.space(spacing);
        buttonColumn.padBottom(spacing);
        buttonColumn.padTop(spacing);
        buttonColumn.pack();
        buttonColumn.setTransform(true);
        // The header and the column are centred horizontally, at 13% and 62% of the panel's
        // preferred height, in the panel's local coordinates.
        headerLabel.setPosition(rootPanel.getPrefWidth() / 2, rootPanel.getPrefHeight() * 0.13f, Align.center);
        buttonColumn.setPosition(rootPanel.getPrefWidth() / 2, rootPanel.getPrefHeight() * 0.62f, Align.center);
        rootPanel.addActor(headerLabel);
        rootPanel.addActor(buttonColumn);

        // Centres the scaled panel and then adds 30, so the moveBy of -30 below brings it to exact
        // centre after a 0.3 s bounce.
        rootPanel.setPosition(screenWidth / 2 - rootPanel.getWidth() / 2 * rootPanel.getScaleX(), screenHeight / 2 - rootPanel.getHeight() / 2* rootPanel.getScaleY() + 30);
        stage.addActor(rootPanel);

        // Entry timeline: the panel fades in over 0 to 0.3 s, the header and message over about
        // 0.13 to 0.53 s, the yes button over 0.47 to 0.77 s and the no button over 0.6 to 0.9 s,
        // with both buttons also growing from 0.9 to full scale.
        rootPanel.setColor(1, 1, 1, 0);
        rootPanel.addAction(
                Actions.sequence(
                        Actions.parallel(Actions.moveBy(0, 0 - 30, 0.3f, Interpolation.bounce),
                                Actions.fadeIn(0.3f)
                        )));

        headerLabel.setColor(1, 1, 1, 0);
        headerLabel.addAction(Actions.sequence(Actions.delay(0.1333f),
                Actions.parallel(Actions.fadeIn(0.4f))));

        messageLabel.setColor(1, 1, 1, 0);
        messageLabel.addAction(Actions.sequence(Actions.delay(0.1333f),
                Actions.parallel(Actions.fadeIn(0.4f))));

        yesButton.setScale(0.9f);
        yesButton.setColor(new Color(1, 1, 1, 0));
        yesButton.addAction(Actions.sequence(Actions.delay(0.466f),
                Actions.parallel(Actions.fadeIn(0.3f),
                        Actions.scaleTo(1, 1, 0.3f))));

        noButton.setScale(0.9f);
        noButton.setColor(new Color(1, 1, 1, 0));
        noButton.addAction(Actions.sequence(Actions.delay(0.6f),
                Actions.parallel(Actions.fadeIn(0.3f),
                        Actions.scaleTo(1, 1, 0.3f))));
    }

    @Override
    public void render(float delta) {

        // The parent screen is drawn first so it shows through the dimming overlay.
        parentScreen.render(delta);
        shapeRenderer.setProjectionMatrix(camera.combined);
        // Each frame moves dimAlpha 27.1% of the way to 0.5 (pow3Out at 0.1 is 1 - 0.9³ = 0.271),
        // giving 0, then 0.1355, then about 0.234, and so on; once it reaches 0.49 it snaps to
        // 0.5. The step is per frame and is not scaled by delta.
        if (dimAlpha < 0.49f) {
            dimAlpha = Interpolation.pow3Out.apply(dimAlpha, 0.5f, 0.1f);
        } else dimAlpha = 0.5f;

        // Blending is switched on only around the overlay, which is the translucent fill.
        Gdx.gl.glEnable(GL20.GL_BLEND);

        // This replaces the camera matrix set above, so the overlay rectangle is drawn in the
        // batch's coordinate space.
        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0, 0, 0, dimAlpha);
        shapeRenderer.rect(0, 0, screenWidth, screenHeight);
        shapeRenderer.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);
        super.render(delta);
    }

    @Override
    public boolean onBackPressed() {
        // Both buttons exit through here, so an interstitial is requested on every answer as well
        // as on back navigation.
        AdManager.showInterstitial();
        changeScreen(parentScreen);
        return false;
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.SHOW_REWARDED_SCREEN;
    }

    @Override
    public void dispose() {
        super.dispose();
        // The ShapeRenderer was created by this screen, so it is released here after the base
        // cleanup.
        shapeRenderer.dispose();
    }
}
