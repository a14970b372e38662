package com.dravorio.liner.screen;

import com.badlogic.gdx.f.a.a.a_2;
import com.badlogic.gdx.f.a.b.e_2;
import com.badlogic.gdx.f.a.b.f_2;
import com.badlogic.gdx.f.a.b.j;
import com.badlogic.gdx.f.a.b.n;
import com.badlogic.gdx.f.a.b_2;
import com.badlogic.gdx.graphics.g2d.g;
import com.badlogic.gdx.graphics.glutils.r;
import com.dravorio.liner.Assets;
import com.dravorio.liner.Config;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.color.Settings;
import com.dravorio.liner.calendar.CalendarWidget.CalendarDate;
import com.dravorio.liner.service.AdManager;
import com.dravorio.liner.service.Prefs;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Overlay screen that credits the daily coin bonus and shows it above the screen that was current
 * when it opened. That screen keeps running underneath and is restored on close.
 */
public class DailyBonusScreen extends BaseScreen {

    /** The panel. */
    private n panel;

    /** The labels. */
    private f_2 titleLabel, bonusLabel, dayLabel;

    /** The ok button. */
    private j okButton;

    /** The sparkle effect. */
    private e_2 sparkleEffect;

    /** The glow actor. */
    private b_2 glowActor;

    /** The running coin particle effect. */
    private g.a_2 frameBufferBatch;

    /** Pool of coin particle effects. */
    private g fb;

    /** The dim alpha. */
    private float dimAlpha;

    /** The bonus amount. */
    private int bonusAmount;

    /** The shape renderer. */
    private r shapeRenderer;

    /** The bonus shown. */
    private static boolean bonusShown = false;

    /**
     * Show daily bonus.
     *
     * @param game the game
     * @return true, if the bonus screen was opened
     */
    public static boolean showDailyBonus(LinerGame game) {
        // These early exits leave the stored date untouched, so a day blocked here can still pay
        // out later that same day once the block no longer applies.
        if (bonusShown || game.dailyBonusDisabled || Settings.getInstance().isHintCountNow()) {
            return false;
        }

        GregorianCalendar calendar = new GregorianCalendar();

        CalendarDate dateNow = new CalendarDate();
        CalendarDate dateLast = new CalendarDate();

        dateNow.year = calendar.get(Calendar.YEAR);
        dateNow.month = calendar.get(Calendar.MONTH);
        dateNow.day = calendar.get(Calendar.DAY_OF_MONTH);

        dateLast.year = (int) Prefs.get("daily_bonus_y");
        dateLast.month = (int) Prefs.get("daily_bonus_m");
        dateLast.day = (int) Prefs.get("daily_bonus_d");

        // A -1 in any part counts as no date recorded. The first call only stores today and grants
        // nothing, so the first bonus can come on a later day at the earliest.
        if (dateLast.year == -1 || dateLast.month == -1 || dateLast.day == -1) {
            Prefs.put("daily_bonus_y", dateNow.year);
            Prefs.put("daily_bonus_m", dateNow.month);
            Prefs.put("daily_bonus_d", dateNow.day);

            return false;
        } else {
            // The stored date moves only forward. If the device clock goes back, nothing is
            // granted until the real date passes the stored one again.
            if (dateNow.isAfter(dateLast)) {
                // The date is saved before the screen is built, so the bonus is granted at most
                // once per calendar day, however the screen is later closed.
                Prefs.put("daily_bonus_y", dateNow.year);
                Prefs.put("daily_bonus_m", dateNow.month);
                Prefs.put("daily_bonus_d", dateNow.day);

                // The constructor runs before changeScreen, so inside it getCurrentScreen still
                // returns the screen being covered.
                DailyBonusScreen dailyBonusScreen = new DailyBonusScreen(game, Settings.getInstance().getPrizeDaily());
                game.getCurrentScreen().changeScreen(dailyBonusScreen);

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Instantiates a new daily bonus screen.
     *
     * @param game the game
     * @param bonusAmount the bonus amount
     */
    public DailyBonusScreen(LinerGame game, int bonusAmount) {
        super(game);

        // Coins are credited here, when the screen is constructed, not when OK is pressed. Leaving
        // by back keeps them.
        Settings.getInstance().addCoins(bonusAmount);
        fb = new g(game.resources.coinParticleEffect, 1, 2);

        this.bonusAmount = bonusAmount;

        shapeRenderer = new r();
        shapeRenderer.a(true);

        skipClear = true;

        // This screen is updated every frame from update() and is returned to by onBackPressed.
        parentScreen = game.getCurrentScreen();

        buildButtons();
        addTitle();
    }

    @Override
    public void buildButtons() {
        glowActor = new b_2() {
            @Override
            public void a(float delta) {
                super.a(delta);
                g(v() + 0.3f);
            }

            @Override
            public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float delta) {
                batch.a(1.0f, 1.0f, 1.0f, w().L * delta);
                batch.a(game.resources.glowRegion, k(), l(), r(), s(), m(), n(), t(), u(), v());
            }
        };

        glowActor.c(game.resources.glowRegion.d(), game.resources.glowRegion.e());
        glowActor.d(glowActor.m() / 2.0f, glowActor.n() / 2.0f);

        panel = new n() {
            @Override
            public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float delta) {
                float c = batch.e();
                batch.a(1.0f, 1.0f, 1.0f, w().L * delta);
                batch.a(game.resources.panelRegion, k(), l(), r(), s(), m(), n(), t(), u(), v());
                batch.a(c);

                super.a(batch, delta);
            }

            @Override
            public float K() {
                return game.resources.panelRegion.d();
            }

            @Override
            public float L() {
                return game.resources.panelRegion.e();
            }
        };

        titleLabel = new f_2(Assets.dailyBonusTitle,
                new f_2.a_2(game.resources.font, com.badlogic.gdx.graphics.b_2.b));
        titleLabel.d(titleLabel.m() / 2.0f, titleLabel.n() / 2.0f);
        titleLabel.e(1);

        bonusLabel = new f_2("+" + bonusAmount, new f_2.a_2(game.resources.font,
                new com.badlogic.gdx.graphics.b_2(0.27450980f, 0.80784315f, 0.67450980f, 1f)));
        bonusLabel.d(titleLabel.m() / 2.0f, titleLabel.n() / 2.0f);
        bonusLabel.e(1);

        dayLabel = new f_2(" " + Assets.coinsText, new f_2.a_2(game.resources.font,
                new com.badlogic.gdx.graphics.b_2(0.25882354f, 0.28235295f, 0.32156863f, 1f)));
        dayLabel.d(titleLabel.m() / 2.0f, titleLabel.n() / 2.0f);
        dayLabel.e(1);

        j.a_2 style = new j.a_2();
        style.a = new com.badlogic.gdx.f.a.c.k(game.resources.buttonRegion);
        style.m = game.resources.font;
        style.n = Palette.buttonTextColor;
        style.o = Palette.buttonTextPressedColor;
        okButton = new j(Assets.okText, style);
        okButton.c(true);
        okButton.d(okButton.m() / 2.0f, okButton.n() / 2.0f);
        okButton.a(new com.badlogic.gdx.f.a.c.d_2() {
            @Override
            public void b(com.badlogic.gdx.f.a.f_2 event, float x, float y) {
                onBackPressed();
                // The event name follows the screen type, e.g. "DAILY_SCREEN_btn_ok".
                game.analytics.logEvent(getScreenType().name() + "_btn_ok");
            }

            @Override
            public boolean a(com.badlogic.gdx.f.a.f_2 event, float x, float y, int pointer, int button) {
                okButton.a(Palette.buttonTextPressedColor);
                return super.a(event, x, y, pointer, button);
            }

            @Override
            public void b(com.badlogic.gdx.f.a.f_2 event, float x, float y, int pointer, int button) {
                super.b(event, x, y, pointer, button);
                okButton.a(Palette.buttonTextColor);
            }
        });

        sparkleEffect = new e_2(game.resources.coinRegion) {
            @Override
            public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float delta) {
                batch.a(1.0f, 1.0f, 1.0f, w().L);
                super.a(batch, w().L * delta);

                // Highlight fades in while the image is scaled up
                if (t() > 1.0f) {
                    // Worked example: at t() = 1.1 the highlight alpha is 0.7. From about 1.143
                    // upward it stays at 1.
                    batch.a(1.0f, 1.0f, 1.0f, Math.min((t() - 1.0f) * 7, 1.0f));
                    batch.a(game.resources.coinHighlightRegion, k(), l(), r(), s(), m(), n(), t(), u(), v());
                }

                batch.a(com.badlogic.gdx.graphics.b_2.c);
            }
        };

        sparkleEffect.e(4);
        sparkleEffect.d(sparkleEffect.m() / 2.0f, 0.0f);
    }

    @Override
    public void addTitle() {
        panel.W();

        if (Config.compactLayout) {
            panel.f(0.6f);
        }

        com.badlogic.gdx.f.a.b.d_2 table = new com.badlogic.gdx.f.a.b.d_2();
        table.c(true);
        table.b(bonusLabel);
        table.b(dayLabel);
        table.W();

        titleLabel.a(panel.K() / 2.0f, panel.L() * 0.23f, 1);
        table.a(panel.K() / 2.0f, panel.L() / 2.0f, 1);
        okButton.a(panel.K() / 2.0f, panel.L() * 0.8f, 1);

        panel.b(okButton);
        panel.b(titleLabel);
        panel.b(table);

        // The panel is placed 30 units above the centre. The -30 in the first step of its action
        // sequence below pairs with this offset.
        panel.a(screenWidth / 2.0f - panel.m() / 2.0f * panel.t(), screenHeight / 2.0f - panel.n()
                / 2.0f * panel.u() + 30);
        glowActor.a(screenWidth / 2.0f, panel.l(), 1);

        stage.b(glowActor);
        stage.b(panel);

        panel.b(1, 1, 1, 0);
        panel.a(a_2.a(
                a_2.b(
                        a_2.b(0.0f, -30f, 0.3f, com.badlogic.gdx.math.d_2.G),
                        a_2.b(0.3f)
                ),
                a_2.a(
                        new Runnable() {
                            @Override
                            public void run() {
                                sparkleEffect.a(panel.K() / 2.0f, 0.0f, 4);
                                panel.b(sparkleEffect);
                                titleLabel.x();
                            }
                        }
                )
        ));

        titleLabel.b(1, 1, 1, 0);
        titleLabel.a(a_2.a(
                a_2.c(0.1333f),
                a_2.c(a_2.b(0.6f / 1.5f))
        ));

        bonusLabel.b(1, 1, 1, 0);
        bonusLabel.a(a_2.a(
                a_2.c(0.1333f),
                a_2.c(a_2.b(0.6f / 1.5f))
        ));

        dayLabel.b(1, 1, 1, 0);
        dayLabel.a(a_2.a(
                a_2.c(0.1333f),
                a_2.c(a_2.b(0.6f / 1.5f))
        ));

        sparkleEffect.f(0.5f);
        sparkleEffect.b(1, 1, 1, 0);
        sparkleEffect.a(a_2.a(
                a_2.b(
                        a_2.a(panel.K() / 2.0f, 0.0f, 2, 0.13f),
                        a_2.b(0.13f),
                        a_2.b(0.62f, 0.62f, 0.13f)
                ),
                a_2.b(
                        a_2.a(panel.K() / 2.0f, 0.0f, 1, 0.23f),
                        a_2.b(1.2f, 1.2f, 0.23f),
                        a_2.a(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // frameBufferBatch stays null until the sparkle sequence
                                        // reaches this point, which is why update and
                                        // onBackPressed check it for null.
                                        frameBufferBatch = (g.a_2) fb.c();
                                        frameBufferBatch.a(glowActor.a(1), glowActor.b(1));
                                        frameBufferBatch.a();

                                        // The ad is requested only here. onBackPressed hides it
                                        // whether or not this point was reached.
                                        AdManager.show(AdManager.DAILY_BONUS);
                                    }
                                }
                        )
                ),
                a_2.c(a_2.b(0.95f, 0.95f, 0.15f)),
                a_2.b(1.0f, 1.0f, 0.1f)
        ));

        glowActor.b(1, 1, 1, 0);
        glowActor.f(0.2f);
        glowActor.a(a_2.a(
                a_2.c(0.5f),
                a_2.b(
                        a_2.b(1.0f, 1.0f, 0.2f),
                        a_2.b(0.2f)
                )
        ));

        okButton.f(0.9f);
        okButton.a(new com.badlogic.gdx.graphics.b_2(1, 1, 1, 0));
        okButton.a(a_2.a(
                a_2.c(0.466f),
                a_2.b(
                        a_2.b(0.3f),
                        a_2.b(1.0f, 1.0f, 0.3f)
                )
        ));
    }

    @Override
    public void update(float delta) {
        // The covered screen runs first each frame, so the dim rectangle and this stage come after
        // it.
        parentScreen.update(delta);

        camera.a();

        batch.a(camera.f);
        shapeRenderer.a(camera.f);

        // Once dimAlpha reaches 0.49 it is held at exactly 0.5, so the approach ends instead of
        // continuing with ever smaller steps.
        if (dimAlpha < 0.49f) {
            dimAlpha = com.badlogic.gdx.math.d_2.h.a(dimAlpha, 0.5f, 0.1f);
        } else {
            dimAlpha = 0.5f;
        }

        // 3042 is GL_BLEND
        com.badlogic.gdx.f_2.g.glEnable(3042);

        shapeRenderer.a(batch.i());
        shapeRenderer.a(r.a_2.Filled);
        shapeRenderer.a(0, 0, 0, dimAlpha);
        shapeRenderer.b(0, 0, screenWidth, screenHeight);
        shapeRenderer.e();

        // Blending is enabled only around the dim rectangle.
        com.badlogic.gdx.f_2.g.glDisable(3042);

        stage.a(delta);
        stage.a();

        batch.a();

        // Null until the sparkle sequence's Runnable has run. After that, the block runs only
        // while e() is false.
        if (frameBufferBatch != null && !frameBufferBatch.e()) {

            frameBufferBatch.a(batch, com.badlogic.gdx.f_2.b.f());

            if (frameBufferBatch.e()) {
                frameBufferBatch.b();
            }
        }

        batch.b();
    }

    @Override
    public boolean onBackPressed() {
        if (frameBufferBatch != null) {
            frameBufferBatch.g();
        }

        AdManager.hide();

        changeScreen(parentScreen);
        return false;
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.DAILY_SCREEN;
    }
}
