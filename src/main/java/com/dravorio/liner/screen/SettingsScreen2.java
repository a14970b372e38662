package com.dravorio.liner.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dravorio.liner.Assets;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.color.ParticleCallback;
import com.dravorio.liner.calendar.LevelTitle;
import com.dravorio.liner.util.Prefs;

import java.util.HashMap;

/**
 * Settings menu: a title panel with a back button, above a column of MenuButton rows. One shared
 * click listener serves every button and dispatches on which actor received the event.
 */
public class SettingsScreen2  extends BaseScreen  implements BaseScreen.ScreenCallback{
    private MenuButton rateButton, termsButton, policyButton, contactButton, removeAdsButton,restoreButton;
    private TextButton backButton;

    private com.badlogic.gdx.f.a.b.l list;
    private LevelTitle panel;
    private ShapeRenderer shapeRenderer;
    private ClickListener clickListener;

    public SettingsScreen2(LinerGame game, float width, float height) {
        super(game);
        shapeRenderer = new ShapeRenderer();
        shapeRenderer.a(true);
        // The screen that was current at construction is where back returns to. onScreenChange can
        // replace it later.
        parentScreen = game.getCurrentScreen();
        clickListener =  new ClickListener(){
            @Override
            public boolean a(InputEvent event, float x, float y, int pointer, int button) {
                ((Button)event.d()).w().L = 0.6f;
                return super.a(event, x, y, pointer, button);
            }

            @Override
            public void b(InputEvent event, float x, float y, int pointer, int button) {
                super.b(event, x, y, pointer, button);
                ((Button)event.d()).w().L = 1f;
            }

            @Override
            public void b(InputEvent event, float x, float y) {
                // Buttons are matched by equals against the fields. An actor that matches none,
                // such as a debug row that also carries this listener, does nothing here.
                final Button actor = (Button)event.d();
                if (actor.equals(backButton)) {
                    // Event names take the screen type as a prefix, e.g.
                    // "SETTINGS_IOS_SCREEN_btn_back".
                    game.services.logEvent(getScreenType().name() + "_btn_back");
                    onBackPressed();
                } else if (actor.equals(rateButton)) {
                    game.services.logEvent(getScreenType().name() + "_btn_rate");
                    // If requestReview returns false, the RATE_URL fallback is used instead of the
                    // in-app review.
                    if (!game.services.requestReview()) {
                        Gdx.f.a(LinerGame.RATE_URL);
                    }
                } else if (actor.equals(termsButton)) {
                    game.services.logEvent(getScreenType().name() + "_btn_terms");
                    Gdx.f.a(LinerGame.TERMS_URL);
                } else if (actor.equals(policyButton)) {
                    game.services.logEvent(getScreenType().name() + "_btn_policy");
                    Gdx.f.a(LinerGame.PRIVACY_URL);
                }  else if (actor.equals(removeAdsButton)) {
                    game.services.logEvent(getScreenType().name() + "_btn_remove_ads");
                    game.purchases.buyRemoveAds();
                } else if (actor.equals(contactButton)) {
                    game.services.logEvent(getScreenType().name() + "_btn_contact");
                    // Opens a support mail with a fixed subject and an empty body.
                    game.services.sendEmail(LinerGame.SUPPORT_EMAIL, "One Line Support", "");
                } else if (actor.equals(restoreButton)) {
                    game.services.logEvent(getScreenType().name() + "_btn_restore");
                    game.purchases.restorePurchases();
                }
            }
        };
        buildButtons();
        addTitle();
    }

    @Override
    public void buildButtons() {
        panel = new LevelTitle(game, Assets.settingsTitle);
        panel.W();

        //back
        TextButton.TextButtonStyle backStyle = new TextButton.TextButtonStyle();
        backStyle.m = game.resources.titleFont;
        backStyle.n = Palette.backButtonText;
        backButton = new TextButton(Assets.backLabel, backStyle);
        backButton.a(clickListener);
        // 16: aligned to the right
        backButton.a(panel.K() - backButton.n() / 2, panel.n() / 2, 16);
        panel.b(backButton);

        //button list
        list = new com.badlogic.gdx.f.a.b.l() {
            // Reports SCREEN_HEIGHT however many rows the list holds.
            @Override
            public float L() {
                return SCREEN_HEIGHT;
            }
        };
        list.I();
        //buttons
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.m = game.resources.textFont;
        buttonStyle.n = Palette.menuText;
        rateButton = new MenuButton(Assets.rateLabel, buttonStyle, false, false);
        rateButton.a(clickListener);
        termsButton = new MenuButton(Assets.termsLabel, buttonStyle, true, false);
        termsButton.a(clickListener);
        policyButton = new MenuButton(Assets.policyLabel, buttonStyle, true, false);
        policyButton.a(clickListener);
        removeAdsButton = new MenuButton(Assets.removeAdsLabel, buttonStyle, false, true);
        removeAdsButton.a(clickListener);
        restoreButton = new MenuButton(Assets.restoreLabel, buttonStyle, false, true);
        restoreButton.a(clickListener);
        contactButton = new MenuButton(Assets.contactLabel,buttonStyle, true, false);
        contactButton.a(clickListener);

        // Spacers are SCREEN_WIDTH - 1 wide to match MenuButton's K(), and 0.6 of a row's n()
        // tall.
        list.J().b(new Spacer(SCREEN_WIDTH - 1, rateButton.n() * 0.6f));
        list.J().b(rateButton);
        list.J().b(policyButton);
        list.J().b(termsButton);
        list.J().b(new Spacer(SCREEN_WIDTH - 1, rateButton.n() * 0.6f));
        // The remove-ads row is added only while ads are still on. A purchase made on this screen
        // removes it in onPurchaseResult.
        if (!game.adsRemoved) {
            list.J().b(removeAdsButton);
        }

        // The restore row appears only on IPHONE.
        if (game.platform == LinerGame.Platform.IPHONE)
            list.b(restoreButton);
        list.J().b(contactButton);


        if (LinerGame.DEBUG) {
            //debug fast levels switch
            list.J().b(new Spacer(SCREEN_WIDTH - 1, rateButton.n() * 0.6f));
            final MenuButton fastButton = new MenuButton(Prefs.getBoolean("debug") ? "fast level ON":"fast level OFF", buttonStyle, false, true);
            fastButton.a(new ClickListener(){
                @Override
                public void b(InputEvent event, float x, float y) {
                    // Flips the stored flag, then rereads it, so the label always shows the stored
                    // state.
                    Prefs.putBoolean("debug", !Prefs.getBoolean("debug"));
                    String text = Prefs.getBoolean("debug") ? "fast level ON":"fast level OFF";
                    fastButton.getLabel().a(text);
                }
            });
            list.b(fastButton);

            //language selector
            int localeIndex = (int) Prefs.getNumber("_locale");
            // A negative stored index would break the lookup into languageNames, so it is reset to
            // 0 and written back.
            if (localeIndex < 0) {
                Prefs.putNumber("_locale", 0);
                localeIndex = 0;
            }
            final MenuButton localeButton = new MenuButton("language "+Assets.languageNames[localeIndex], buttonStyle, false, false);
            localeButton.a(new ClickListener(){
                @Override
                public void b(InputEvent event, float x, float y) {
                    // Advances through the languages and wraps past the last one. With three
                    // names, index 2 goes to 0.
                    int nextIndex = (int) Prefs.getNumber("_locale") + 1;
                    if (nextIndex >= Assets.languageNames.length) nextIndex = 0;
                    // Only the stored index changes here. The toast asks for a restart before the
                    // new language is used.
                    Prefs.putNumber("_locale", nextIndex);
                    localeButton.getLabel().a("language "+Assets.languageNames[(nextIndex)]);
                    game.services.showToast("!!!!!!!!restart game!!!!!!!!!");
                }
            });
            list.b(localeButton);
        }




        list.W();
    }

    @Override
    public void addTitle() {
        stage.b(panel);

        list.a(0, panel.L());
        stage.b(list);
    }

    @Override
    public void render(float delta) {
        Gdx.g.glClearColor(Palette.background.I, Palette.background.J, Palette.background.K, 1);
        // GL_COLOR_BUFFER_BIT
        Gdx.g.glClear(16384);
        camera.a();
        batch.a(camera.f);
        stage.a(delta);

        shapeRenderer.a(camera.f);
        // GL_BLEND
        Gdx.g.glEnable(3042);

        shapeRenderer.a(ShapeRenderer.ShapeType.Filled);
        panel.apply(shapeRenderer);
        // Every entry in the game's particle list is cast to ParticleCallback, so anything added
        // there must implement it.
        for (int i = 0; i < game.getParticles().b; i++) {
            ((ParticleCallback) game.getParticles().a(i)).apply(shapeRenderer);
        }
        shapeRenderer.e();

        Gdx.g.glDisable(3042);

        stage.a();

    }

    @Override
    public void onScreenChange(BaseScreen parentScreen) {
        this.parentScreen = parentScreen;
    }

    @Override
    public void onPurchaseResult(HashMap<String, String> map) {
        // The result is also forwarded to the parent screen before this screen reacts to it.
        super.onPurchaseResult(map);
        if (parentScreen != null)
            parentScreen.onPurchaseResult(map);
        // A null map, missing keys, or a success value other than "1" leaves the button and the ad
        // state unchanged.
        if (map != null && map.containsKey("success") && map.get("success").equals("1")) {
            if (map.containsKey("value") && map.get("value").equals("remove_ads")) {
                removeAdsButton.a();
                game.ads.setEnabled(false);
                // Setting this flag keeps the remove-ads row out when the list is built again.
                game.adsRemoved = true;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        changeScreen(parentScreen);
        // Returns false after switching back to the parent screen.
        return false;
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.SETTINGS_IOS_SCREEN;
    }


    /**
     * One menu row: a left-aligned label, an optional arrow icon at the right, and a divider line
     * at the top edge.
     */
    private class MenuButton extends Button  implements ParticleCallback {
        private Label label;
        private boolean hasIcon, hasDivider;

        public MenuButton(String text, TextButton.TextButtonStyle style, boolean hasIcon, boolean hasDivider) {
            super(style);
            this.hasIcon = hasIcon;
            this.hasDivider = hasDivider;
            i((game.resources.menuArrow.d()) * 2);
            label = new Label(text, new Label.LabelStyle(style.m, style.n));
            // 8: aligned to the left
            label.e(8);
            label.a(S(), L() * 0.5f, 8);
            b(label);
            j_();
            d(m() / 2, n() / 2);
        }

        @Override
        public float L() {
            return 95;
        }

        @Override
        public float K() {
            return SCREEN_WIDTH - 1;
        }

        @Override
        public void a(Batch batch, float parentAlpha) {
            super.a(batch, parentAlpha);
            // The arrow ends two arrow widths inside the right edge, centred vertically. With an
            // arrow 20 wide, it spans from 60 to 40 left of the edge.
            if (hasIcon)
                batch.a(game.resources.menuArrow,
                        a(16) - game.resources.menuArrow.d()*3,
                        b(1) - game.resources.menuArrow.e() / 2,
                        r(), s(),
                        game.resources.menuArrow.d(), game.resources.menuArrow.e(),
                        t(), u(), v());
        }

        @Override
        public void apply(ShapeRenderer shapeRenderer) {
            // Order matters: white fill first, then the divider, then the pressed overlay on top.
            shapeRenderer.a(1, 1, 1, 1);
            shapeRenderer.b(k() + h().k(), l() + h().l(), m(), n());
            if (hasDivider) {
                shapeRenderer.a(Palette.divider);
                // With a divider, the line starts S() in from the row's left instead of at its
                // left edge.
                shapeRenderer.a(k() + h().k() + S(), l() + h().l() + n() - 1, k() + h().k() + m(), l() + h().l() + n() - 1, 1);
            } else
            {
                shapeRenderer.a(Palette.divider);
                shapeRenderer.a(k() + h().k(), l() + h().l() + n() - 1, k() + h().k() + m(), l() + h().l() + n() - 1, 1);
            }
            // While H() holds, the overlay is drawn at alpha 0.5 over the whole row.
            if (H()) {
                shapeRenderer.a(Palette.pressedOverlay);
                shapeRenderer.a().L = 0.5f;
                shapeRenderer.b(k() + h().k(), l() + h().l(), m(), n());
            }

        }

        public Label getLabel() {
            return label;
        }
    }

    /**
     * A blank gap row. apply draws nothing, so it can sit among ParticleCallback rows.
     */
    private class Spacer extends com.badlogic.gdx.f.a.b_2 implements ParticleCallback {

        public Spacer(float width, float height) {
            c(width, height);
        }

        @Override
        public void apply(ShapeRenderer shapeRenderer) {
        }
    }

}
