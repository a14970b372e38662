/*
 * Builds a settings page: a title bar with a back button above a vertical list of full-width rows
 * for rating, legal pages, ad removal, purchase restore and support contact, plus rows that appear
 * only in debug builds. One ClickListener shared by the standard buttons dims the pressed actor
 * and dispatches on which button was hit, sending a tracking event and then opening a link,
 * billing or email. render fills row backgrounds and divider lines with a ShapeRenderer before
 * stage.draw, so text and icons land on top. Purchase results are forwarded to the parent screen,
 * and a successful ad removal drops the remove-ads row and turns ads off.
 */
package com.dravorio.liner.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dravorio.liner.Assets;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.color.ParticleCallback;
import com.dravorio.liner.calendar.LevelTitle;
import com.dravorio.liner.util.Prefs;

import java.util.HashMap;

/**
 * Through ScreenCallback, onScreenChange lets another screen reset where back navigation returns
 * to.
 */
public class SettingsScreen2  extends BaseScreen  implements BaseScreen.ScreenCallback{
    /**
     * restoreButton and removeAdsButton are always created, even when buildButtons leaves them out
     * of the list.
     */
    private MenuButton rateButton, termsButton, policyButton, contactButton, removeAdsButton,restoreButton;
    private TextButton backButton;

    private VerticalGroup list;
    private LevelTitle panel;
    private ShapeRenderer shapeRenderer;
    /**
     * A single listener is added to the back button and the six menu rows, so clicked compares the
     * listener actor against each field to choose the action.
     */
    private ClickListener clickListener;

    public SettingsScreen2(LinerGame game, float x, float y) {
        super(game);
        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setAutoShapeType(true);
        // The screen active when this one is created becomes the back target unless onScreenChange
        // replaces it later.
        parentScreen = game.getScreen();
        clickListener =  new ClickListener(){
            // Pressing sets the button's alpha to 0.6 and releasing restores 1, so the feedback
            // lasts only while the touch is held. The cast to Button holds because every actor
            // this listener is added to is a TextButton or a MenuButton.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                ((Button)event.getListenerActor()).getColor().a = 0.6f;
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                ((Button)event.getListenerActor()).getColor().a = 1f;
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Matching uses equals against each field in turn, and an actor that matches none
                // of them does nothing.
                final Button actor = (Button)event.getListenerActor();
                if (actor.equals(backButton)) {
                    game.tracker.trackEventWithParams(getScreenType().name() + "_btn_back", null, false);
                    onBackPressed();
                } else if (actor.equals(rateButton)) {
                    game.tracker.trackEventWithParams(getScreenType().name() + "_btn_rate", null, false);
                    // If showRateDialog returns false, the rateUrl fallback is used instead of the
                    // in-app review.
                    if (!game.tracker.showRateDialog()) {
                        Gdx.net.openURI(LinerGame.rateUrl);
                    }
                } else if (actor.equals(termsButton)) {
                    game.tracker.trackEventWithParams(getScreenType().name() + "_btn_terms", null, false);
                    Gdx.net.openURI(LinerGame.termsUrl);
                } else if (actor.equals(policyButton)) {
                    game.tracker.trackEventWithParams(getScreenType().name() + "_btn_policy", null, false);
                    Gdx.net.openURI(LinerGame.privacyPolicyUrl);
                }  else if (actor.equals(removeAdsButton)) {
                    game.tracker.trackEventWithParams(getScreenType().name() + "_btn_remove_ads", null, false);
                    // This only starts the purchase; the row removal and the ad switch-off happen
                    // later in onPurchaseResult.
                    game.billing.purchaseRemoveAds();
                } else if (actor.equals(contactButton)) {
                    game.tracker.trackEventWithParams(getScreenType().name() + "_btn_contact", null, false);
                    game.tracker.sendEmail(LinerGame.supportEmail, "One Line Support", "");
                } else if (actor.equals(restoreButton)) {
                    game.tracker.trackEventWithParams(getScreenType().name() + "_btn_restore", null, false);
                    game.billing.restorePurchases();
                }
            }
        };
        // buildButtons must run after clickListener is set, since the buttons register it, and
        // before addTitle, which puts panel and list on the stage.
        buildButtons();
        addTitle();
    }

    @Override
    public void buildButtons() {
        panel = new LevelTitle(game, Assets.settingsTitle);
        panel.pack();

        //back
        TextButton.TextButtonStyle backStyle = new TextButton.TextButtonStyle();
        backStyle.font = game.resources.titleFont;
        backStyle.fontColor = Palette.backButtonText;
        backButton = new TextButton(Assets.backLabel, backStyle);
        backButton.addListener(clickListener);
        // The back button is right-aligned half its own height in from the title's preferred width
        // and vertically centred on the title.
        backButton.setPosition(panel.getPrefWidth() - backButton.getHeight() / 2, panel.getHeight() / 2, Align.right);
        panel.addActor(backButton);

        //button list
        list = new VerticalGroup() {
            // Reports screenHeight however many rows the list holds.
            @Override
            public float getPrefHeight() {
                return screenHeight;
            }
        };
        // reverse() flips VerticalGroup's default order, so the first row added is laid out at the
        // lowest y.
        list.reverse();
        //buttons
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = game.resources.textFont;
        buttonStyle.fontColor = Palette.textColor;
        rateButton = new MenuButton(Assets.rateText, buttonStyle, false, false);
        rateButton.addListener(clickListener);
        termsButton = new MenuButton(Assets.termsText, buttonStyle, true, false);
        termsButton.addListener(clickListener);
        policyButton = new MenuButton(Assets.policyText, buttonStyle, true, false);
        policyButton.addListener(clickListener);
        removeAdsButton = new MenuButton(Assets.removeAdsText, buttonStyle, false, true);
        removeAdsButton.addListener(clickListener);
        restoreButton = new MenuButton(Assets.restoreText, buttonStyle, false, true);
        restoreButton.addListener(clickListener);
        contactButton = new MenuButton(Assets.contactText,buttonStyle, true, false);
        contactButton.addListener(clickListener);

        // Spacers are screenWidth - 1 wide to match MenuButton's getPrefWidth(), and 0.6 of a row's
        // getHeight() tall.
        list.bottom().addActor(new Spacer(screenWidth - 1, rateButton.getHeight() * 0.6f));
        // bottom() returns the group itself, so each call only sets the alignment again; the rows
        // go in as spacer, rate, policy, terms, spacer, remove ads, restore, contact.
        list.bottom().addActor(rateButton);
        list.bottom().addActor(policyButton);
        list.bottom().addActor(termsButton);
        list.bottom().addActor(new Spacer(screenWidth - 1, rateButton.getHeight() * 0.6f));
        // The remove-ads row is left out once ads are already removed, and the restore row appears
        // only on the IPHONE platform.
        if (!game.adsRemoved) {
            list.bottom().addActor(removeAdsButton);
        }

        if (game.platform == LinerGame.Platform.IPHONE)
            list.addActor(restoreButton);
        list.bottom().addActor(contactButton);


        // Debug builds add a spacer, a toggle for the "debug" preference and a language cycler
        // after the regular rows.
        if (LinerGame.debug) {
            //debug fast levels switch
            list.bottom().addActor(new Spacer(screenWidth - 1, rateButton.getHeight() * 0.6f));
            final MenuButton fastButton = new MenuButton(Prefs.getBoolean("debug") ? "fast level ON":"fast level OFF", buttonStyle, false, true);
            fastButton.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The label text is read back from the stored value after the write, so it
                    // shows what was actually saved.
                    Prefs.putBoolean("debug", !Prefs.getBoolean("debug"));
                    String text = Prefs.getBoolean("debug") ? "fast level ON":"fast level OFF";
                    fastButton.getLabel().setText(text);
                }
            });
            list.addActor(fastButton);

            //language selector
            int localeIndex = (int) Prefs.getLong("_locale");
            // A negative stored index would break the lookup into locales, so it is reset to
            // 0 and written back.
            if (localeIndex < 0) {
                Prefs.putLong("_locale", 0);
                localeIndex = 0;
            }
            final MenuButton localeButton = new MenuButton("language "+Assets.locales[localeIndex], buttonStyle, false, false);
            localeButton.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Cycles through locales with wrap-around: with three locales, a stored index
                    // of 2 becomes 3, which resets to 0. The choice is only stored here, the
                    // message asks for a restart, and nothing in this screen reloads text.
                    int nextIndex = (int) Prefs.getLong("_locale") + 1;
                    if (nextIndex >= Assets.locales.length) nextIndex = 0;
                    Prefs.putLong("_locale", nextIndex);
                    localeButton.getLabel().setText("language "+Assets.locales[(nextIndex)]);
                    game.tracker.showMessage("!!!!!!!!restart game!!!!!!!!!");
                }
            });
            list.addActor(localeButton);
        }




        // pack sizes the list, and its height comes out as screenHeight because of the
        // getPrefHeight override, whatever the number of rows.
        list.pack();
    }

    @Override
    public void addTitle() {
        stage.addActor(panel);

        // The list is placed at x 0, with its origin at the title panel's preferred height.
        list.setPosition(0, panel.getPrefHeight());
        stage.addActor(list);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(Palette.clearColor.r, Palette.clearColor.g, Palette.clearColor.b, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        // Actions are advanced before the shape pass, so the rows drawn below use this frame's
        // positions.
        stage.act(delta);

        shapeRenderer.setProjectionMatrix(camera.combined);
        // Blending is needed for the half-transparent press overlay that MenuButton.apply draws.
        Gdx.gl.glEnable(GL20.GL_BLEND);

        // The title panel's debug drawing and each row's background, divider and press overlay are
        // filled here first; stage.draw then paints labels and icons over them, so this pass must
        // stay before stage.draw.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        panel.drawDebug(shapeRenderer);
        // Every row of the list is cast to ParticleCallback, so anything added there must
        // implement it.
        for (int i = 0; i < list.getChildren().size; i++) {
            ((ParticleCallback) list.getChildren().get(i)).apply(shapeRenderer);
        }
        shapeRenderer.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);

        stage.draw();

    }

    @Override
    public void onScreenChange(BaseScreen parentScreen) {
        // Lets another screen reset the back target after construction.
        this.parentScreen = parentScreen;
    }

    @Override
    public void onPurchaseResult(HashMap<String, String> map) {
        // The result goes to the base class and the parent screen before any check, even when map
        // is null; only the handling below is guarded.
        super.onPurchaseResult(map);
        if (parentScreen != null)
            parentScreen.onPurchaseResult(map);
        // This acts only when "success" is "1" and "value" is "remove_ads"; any other purchase
        // result leaves this screen unchanged.
        if (map != null && map.containsKey("success") && map.get("success").equals("1")) {
            if (map.containsKey("value") && map.get("value").equals("remove_ads")) {
                // If the row was never added because ads were already removed, remove() has no
                // effect.
                removeAdsButton.remove();
                game.adManager.setEnabled(false);
                game.adsRemoved = true;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns straight to parentScreen without requesting any ad.
        changeScreen(parentScreen);
        return false;
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.SETTINGS_IOS_SCREEN;
    }


    /**
     * A fixed-size list row: a Button holding a left-aligned label and an optional arrow icon on
     * the right, with its background and edge line drawn as shapes through ParticleCallback.
     */
    private class MenuButton extends Button  implements ParticleCallback {
        private Label label;
        private boolean hasIcon, hasDivider;

        public MenuButton(String text, TextButton.TextButtonStyle style, boolean hasIcon, boolean hasDivider) {
            super(style);
            this.hasIcon = hasIcon;
            this.hasDivider = hasDivider;
            // Padding on every side is twice the arrow icon's width, e.g. a 20-pixel icon gives
            // 40, and the label's x is taken from this padding.
            pad((game.resources.arrowIcon.getRegionWidth()) * 2);
            label = new Label(text, new Label.LabelStyle(style.font, style.fontColor));
            label.setAlignment(Align.left);
            // The label sits at padLeft, centred on half of the fixed 95 row height.
            label.setPosition(getPadLeft(), getPrefHeight() * 0.5f, Align.left);
            addActor(label);
            layout();
            setOrigin(getWidth() / 2, getHeight() / 2);
        }

        @Override
        public float getPrefHeight() {
            // Rows are always 95 tall and one pixel narrower than the screen, regardless of the
            // label text.
            return 95;
        }

        @Override
        public float getPrefWidth() {
            return screenWidth - 1;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // The icon is drawn after the button's own content, three icon widths in from the
            // right edge and vertically centred; with a 20-pixel icon its left edge is 60 in from
            // the right.
            super.draw(batch, parentAlpha);
            if (hasIcon)
                batch.draw(game.resources.arrowIcon,
                        getX(Align.right) - game.resources.arrowIcon.getRegionWidth()*3,
                        getY(Align.center) - game.resources.arrowIcon.getRegionHeight() / 2,
                        getOriginX(), getOriginY(),
                        game.resources.arrowIcon.getRegionWidth(), game.resources.arrowIcon.getRegionHeight(),
                        getScaleX(), getScaleY(), getRotation());
        }

        @Override
        public void apply(ShapeRenderer shapeRenderer) {
            // The parent's position is added because the row's x and y are relative to list, while
            // the ShapeRenderer draws with the camera's matrix. The white fill covers the whole
            // row, and the 1-pixel line runs along the row edge at y + height - 1.
            shapeRenderer.setColor(1, 1, 1, 1);
            shapeRenderer.rect(getX() + getParent().getX(), getY() + getParent().getY(), getWidth(), getHeight());
            if (hasDivider) {
                shapeRenderer.setColor(Palette.lineColor);
                // With a divider, the line starts getPadLeft() in from the row's left instead of at its
                // left edge.
                shapeRenderer.rectLine(getX() + getParent().getX() + getPadLeft(), getY() + getParent().getY() + getHeight() - 1, getX() + getParent().getX() + getWidth(), getY() + getParent().getY() + getHeight() - 1, 1);
            } else
            {
                shapeRenderer.setColor(Palette.lineColor);
                shapeRenderer.rectLine(getX() + getParent().getX(), getY() + getParent().getY() + getHeight() - 1, getX() + getParent().getX() + getWidth(), getY() + getParent().getY() + getHeight() - 1, 1);
            }
            // While isPressed() holds, the overlay is drawn at alpha 0.5 over the whole row.
            if (isPressed()) {
                shapeRenderer.setColor(Palette.pressedColor);
                shapeRenderer.getColor().a = 0.5f;
                shapeRenderer.rect(getX() + getParent().getX(), getY() + getParent().getY(), getWidth(), getHeight());
            }

        }

        public Label getLabel() {
            return label;
        }
    }

    /**
     * An invisible row whose apply draws nothing, so it only reserves vertical space in list and
     * the clear color shows through the gap.
     */
    private class Spacer extends Actor implements ParticleCallback {

        public Spacer(float width, float height) {
            setSize(width, height);
        }

        @Override
        public void apply(ShapeRenderer shapeRenderer) {
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // The ShapeRenderer was created by this screen, so it is released here after the base
        // cleanup.
        shapeRenderer.dispose();
    }
}
