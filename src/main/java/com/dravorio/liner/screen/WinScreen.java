package com.dravorio.liner.screen;

import com.badlogic.gdx.f.a.a.a_2;
import com.badlogic.gdx.f.a.a.m;
import com.badlogic.gdx.f.a.b.e_2;
import com.badlogic.gdx.f.a.b.f_2;
import com.badlogic.gdx.f.a.b.j;
import com.badlogic.gdx.f.a.b.n;
import com.badlogic.gdx.f.a.c.k;
import com.badlogic.gdx.graphics.b_2;
import com.badlogic.gdx.graphics.g2d.g;
import com.badlogic.gdx.graphics.g2d.l;
import com.badlogic.gdx.graphics.glutils.r;
import com.badlogic.gdx.math.d_2;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.Settings;
import com.dravorio.liner.Strings;
import com.dravorio.liner.color.Level;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.data.Wallet;
import com.dravorio.liner.util.Prefs;
import com.dravorio.liner.util.RandomUtil;
import com.dravorio.liner.util.Sounds;

/**
 * Shown over the screen that was active when it was created: render draws that screen first, then
 * a dimming overlay, then this stage.
 */
public class WinScreen extends BaseScreen {
    private boolean isTutorial;
    private float fadeAlpha;
    private n panel;
    private f_2 titleLabel;
    private j continueButton;
    private j levelSelectButton;
    private n badgeGroup;
    private e_2 badge;
    private com.badlogic.gdx.f.a.b_2 background;
    private g.a_2 effect;
    private e_2 sunburst;
    private com.badlogic.gdx.f.a.c.f_2 panelImage;
    private l panelRegion;
    private g effectPool;
    private Level level;
    private r shapeRenderer;

    public WinScreen(LinerGame game, Level level) {
        super(game);

        // wideLayout is static, so this also affects every screen built later. Debug builds and
        // non-tablets always turn it off; it only stays on if it was already on and the device is
        // a tablet.
        if (game.debug) {
            LinerGame.wideLayout = false;
        } else if (!game.platform.isTablet()) {
            LinerGame.wideLayout = false;
        }
        if (LinerGame.wideLayout) {
            panelImage = game.assets.tabletPanelImage;
            panelRegion = game.assets.tabletPanelRegion;
        } else {
            panelImage = game.assets.panelImage;
            panelRegion = game.assets.panelRegion;
        }

        effectPool = new g(game.assets.sheetTexture, 1, 2);
        this.level = level;

        shapeRenderer = new r();
        shapeRenderer.a(true);
        skipClear = true;
        // Captured before any screen change, so it is the screen the level was won on; render and
        // the coin reward both depend on it.
        parentScreen = game.getCurrentScreen();

        buildButtons();
        addTitle();

        // One flag per pack and index, e.g. pack 2, level 5 gives "level_solved_2_5".
        Prefs.putBoolean("level_solved_" + level.getPack() + "_" + level.getIndex(), true);
        // Solving the last level of a pack (index 9 when the count is 10) opens the next pack. The
        // "animation" value is written only the first time that pack opens, not on replays.
        if (level.getIndex() + 1 >= level.getCount() && !Prefs.getBoolean("levelpack_open_" + (level.getPack() + 1))) {
            Prefs.putBoolean("levelpack_open_" + (level.getPack() + 1), true);
            Prefs.putInt("animation", level.getPack() + 1);
        }

        // Special levels never become the resume point.
        if (!level.isSpecial()) {
            Prefs.putInt("last_lp", level.getPack());
            Prefs.putInt("last_lv", level.getIndex());
        }
    }

    @Override
    public void logScreenShown() {
        super.logScreenShown();

        // The platform may be null here, so it is checked before logging.
        if (game.platform != null)
            game.platform.logEvent("game_complete");

        game.tracker.trackEvent("win_screen_shown", null, false);
    }

    @Override
    public void buildButtons() {

        background = new com.badlogic.gdx.f.a.b_2() {
            @Override
            public void a(float delta) {
                super.a(delta);
                g(v() + 0.3F);
            }

            @Override
            public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float alpha) {
                batch.a(1, 1, 1, w().L * alpha);
                batch.a(game.assets.backgroundRegion, k(), l(), r(), s(), m(), n(), t(), u(), v());
            }
        };
        background.c(game.assets.backgroundRegion.d(),
                game.assets.backgroundRegion.e());
        background.d(background.m() / 2, background.n() / 2);

        panel = new n() {
            @Override
            public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float alpha) {
                float oldAlpha = batch.e();
                batch.a(1, 1, 1, w().L * alpha);
                panelImage.a(batch, k(), l(), m() * t(), n() * u());
                batch.a(oldAlpha);
                super.a(batch, alpha);
            }

            @Override
            public float K() {
                if (LinerGame.wideLayout && !Settings.smallScreen) {
                    return Math.max(LinerGame.minWidth, panelImage.e());
                }
                return panelImage.e();
            }

            @Override
            public float L() {
                return panelImage.f();
            }
        };
        panel.c(1);

        // nextFloat in [0, 1) times the length, truncated, gives 0..length-1; with 5 tips, 0.99
        // gives index 4. An empty tips array would throw.
        String tip = Strings.tips[(int) (RandomUtil.random().nextFloat() * Strings.tips.length)];
        titleLabel = new f_2(tip, new f_2.a_2(game.assets.font, b_2.c)) {
            @Override
            public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float alpha) {
                float oldAlpha = batch.e();
                batch.a(1, 1, 1, w().L * alpha);

                if (b().b == 0) {
                    com.badlogic.gdx.graphics.g2d.l region = game.assets.starRegion;
                    float leftStarX = k() - game.assets.starRegion.d() + 5;
                    float y = l();

                    batch.a(region, leftStarX, y + game.assets.starRegion.e() / 10, game.assets.starRegion.d(), game.assets.starRegion.e());

                    com.badlogic.gdx.graphics.g2d.l region1 = game.assets.starRegion;
                    float rightStarX = a(16) - 5;
                    float y2 = l();

                    // mirrored copy on the right side
                    batch.a(region1, rightStarX, y2 + game.assets.starRegion.e() / 10, game.assets.starRegion.d() / 2, game.assets.starRegion.e() / 2,
                            game.assets.starRegion.d(), game.assets.starRegion.e(), -1, 1, 0);
                }
                batch.a(panelRegion, k(), l(), r(), s(), m(), n(), t(), u(), 0);
                batch.a(oldAlpha);

                super.a(batch, alpha);
            }

            @Override
            public float K() {
                return panel.K() + 10;
            }

            @Override
            public float L() {
                return panelRegion.e();
            }
        };
        titleLabel.d(titleLabel.m() / 2, titleLabel.n() / 2);
        titleLabel.e(1);

        j.a_2 continueStyle = new j.a_2();
        continueStyle.a = new k(game.assets.continueIcon);
        continueStyle.m = game.assets.continueImage;
        continueStyle.n = Palette.buttonText;
        continueStyle.o = Palette.buttonTextDown;
        continueButton = new j(Strings.continueStyle, continueStyle);
        continueButton.c(true);
        continueButton.d(continueButton.m() / 2,
                continueButton.n() / 2);
        continueButton.a(new com.badlogic.gdx.f.a.c.d_2() {
            @Override
            public void b(com.badlogic.gdx.f.a.f_2 event, float x, float y) {
                if (continueButton.b().b <= 0 || LinerGame.forceClose) {
                    Sounds.playClick();
                    final BaseScreen next;

                    // Special levels replay the same pack and index through LevelScreen. After the
                    // last level of a pack the player goes to the pack list; otherwise the next
                    // index in the same pack starts.
                    if (level.isSpecial()) {
                        next = new LevelScreen(game, level.getPack(), level.getIndex());
                    } else if (level.getIndex() + 1 >= level.getCount()) {
                        next = new LevelPackScreen(game);
                    } else {
                        Level nextLevel = new Level(level.getPack(), level.getIndex() + 1, level.getCount());
                        nextLevel.attach(game);
                        // True only when the level just won is pack 0, level 0, so the flag refers
                        // to the finished level, not to the new one.
                        boolean firstLevel = level.getPack() == 0 && level.getIndex() == 0;
                        next = new GameScreen(game, nextLevel, firstLevel);
                    }

                    // Chosen once per click so that the dialog, the screen switch and the
                    // game_start event all agree.
                    RateScreen.RateOption option = RateScreen.chooseOption(game);
                    if (option != RateScreen.RateOption.NONE) {
                        game.platform.showRateDialog();
                    }
                    // On RATE this is followed by a second change to RateScreen, so the rate
                    // screen replaces next.
                    changeScreen(next);

                    // game_start is logged only when no rate prompt was shown and the player goes
                    // straight into another game.
                    if (option == RateScreen.RateOption.NONE &&
                            next.getScreenType() == ScreenType.GAME_SCREEN &&
                            game.platform != null && Prefs.getBoolean("is_not_first")) {
                        game.platform.logEvent("game_start");
                    }

                    if (option == RateScreen.RateOption.RATE) {
                        changeScreen(new RateScreen(game));
                    }

                    // For example "WIN_SCREEN_btn_continue".
                    game.tracker.track(getScreenType().name() + "_btn_continue");
                }
            }

            @Override
            public boolean a(com.badlogic.gdx.f.a.f_2 event, float x, float y, int pointer, int button) {
                continueButton.a(Palette.buttonTextDown);
                return super.a(event, x, y, pointer, button);
            }

            @Override
            public void b(com.badlogic.gdx.f.a.f_2 event, float x, float y, int pointer, int button) {
                super.b(event, x, y, pointer, button);
                continueButton.a(Palette.buttonText);
            }
        });

        j.a_2 levelStyle = new j.a_2();
        levelStyle.m = game.assets.levelSelectImage;
        levelStyle.n = Palette.levelText;
        levelStyle.o = Palette.levelTextDown;
        levelSelectButton = new j(Strings.levelSelectButtonStyle, levelStyle) {
            @Override
            public float L() {
                // With big buttons the preferred height is doubled, which also moves the layout in
                // addTitle, since it is built from this button's height.
                if (LinerGame.bigButtons) {
                    return super.L() * 2;
                }
                return super.L();
            }

        };
        levelSelectButton.a(new com.badlogic.gdx.f.a.c.d_2() {
            @Override
            public void b(com.badlogic.gdx.f.a.f_2 event, float x, float y) {
                onBackPressed();

                game.tracker.track(getScreenType().name() + "_btn_select_level");
            }
        });
        levelSelectButton.d(levelSelectButton.m() / 2,
                levelSelectButton.n() / 2);

        l defaultHintRegion = game.assets.hintRegion;
        final l hintRegion = isTutorial ? game.assets.hintRegionTutorial : defaultHintRegion;

        badge = new e_2(hintRegion) {
            @Override
            public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float alpha) {
                // The base badge and the highlight are drawn with complementary alpha, so one
                // fades in as the other fades out. Afterwards the batch color is reset to b_2.c
                // for the actors drawn next.
                if (!isTutorial) {
                    float min = Math.min(t(), 1);
                    batch.a(1, 1, 1, min * w().L);
                    super.a(batch, alpha);
                    batch.a(1, 1, 1, min * (1 - w().L));
                    batch.a(game.assets.hintHighlightRegion, k(), l(), r(), s(), m(), n(),  t(), u(), 0);
                    batch.a(com.badlogic.gdx.graphics.b_2.c);
                } else {
                    super.a(batch, alpha);
                }
            }
        };
        badge.e(4);
        badge.d(badge.m() / 2, 0);

        badgeGroup = new n() {
            @Override
            public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float alpha) {
                // The effect is drawn before the children, so it appears behind the badge.
                // Completion is checked again right after drawing, so a finished effect is handled
                // in the same frame.
                if (effect != null && !effect.e()) {
                    effect.a(batch, com.badlogic.gdx.f_2.b.f());
                    if (effect.e()) {
                        effect.b();
                    }
                }
                super.a(batch, alpha);
            }
        };
        badgeGroup.c(badge.m(), badge.n());
        badgeGroup.d(badgeGroup.m() / 2, 0);

        badgeGroup.b(badge);
        if (isTutorial) {
            f_2.a_2 labelStyle = new f_2.a_2();
            labelStyle.b = b_2.c;
            labelStyle.a = game.assets.font;

            final f_2 tipLabel = new f_2(Wallet.getInstance().getPriceForWin() + " ", labelStyle);
            tipLabel.c(1);

            tipLabel.a(badgeGroup.m() / 2, badgeGroup.n() / 2, 1);
            badgeGroup.b(tipLabel);
        }

        // The sunburst exists only in the wide layout. It is added to the stage later, from the
        // win-sound callback, which is why that callback checks for null.
        if (LinerGame.wideLayout) {
            sunburst = new e_2(game.assets.sunburstRegion);
            sunburst.c(1);

            m spin = new m();
            spin.a(d_2.a);
            spin.e(1.0F);
            spin.d(360.0F);

            com.badlogic.gdx.f.a.a.l repeat = new com.badlogic.gdx.f.a.a.l();
            repeat.a(spin);
            repeat.a(-1);
            sunburst.a(repeat);

            sunburst.a(screenWidth / 2, screenHeight / 2, 1);
        }
    }

    @Override
    public void addTitle() {
        panel.W();
        // Small screens shrink the panel to 0.6. In the wide layout the scale is raised so the
        // scaled width never drops below minWidth, e.g. width 800 with minWidth 600 gives 0.75.
        if (Settings.smallScreen) {
            float scale = 0.6F;
            if (LinerGame.wideLayout) {
                scale = Math.max(0.6F, LinerGame.minWidth / panel.m());
            }
            panel.f(scale);
        }
        titleLabel.a(panel.m() / 2, titleLabel.n() * 1, 1);
        // Special levels have no level-select button, so the continue button takes that lower slot
        // instead.
        if (!level.isSpecial()) {
            continueButton.a(panel.K() / 2, panel.L() - levelSelectButton.n() * 2.6F, 2);
            levelSelectButton.a(panel.K() / 2, panel.L() - levelSelectButton.n() * 0.9F, 2);
            panel.b(levelSelectButton);

        } else {
            continueButton.a(panel.K() / 2, panel.L() - continueButton.n() * 0.9F, 2);
        }
        panel.b(titleLabel);
        panel.b(continueButton);
        // Centred using the scaled size, then raised by 30.
        panel.a(screenWidth / 2 - panel.m() / 2 * panel.t(), screenHeight / 2 - panel.n() / 2 * panel.u() + 30);

        background.a(screenWidth / 2, panel.l(), 1);
        // Added before the panel so it is drawn behind it.
        stage.b(background);
        background.y();
        stage.b(panel);

        panel.b(1, 1, 1, 0);

        panel.a(a_2.a(a_2.b(a_2.b(0, -30, 0.5f, d_2.G), a_2.b(0.5f)),
                a_2.a(new Runnable() {
                    @Override
                    public void run() {
                        Sounds.play(Sounds.WIN);
                        if (sunburst != null) {
                            stage.b(sunburst);
                        }
                    }
                }), a_2.c(0.13f), a_2.a(new Runnable() {
                    @Override
                    public void run() {
                        badgeGroup.a(panel.K() / 2, -badgeGroup.n() * 0.3F, 4);
                        panel.b(badgeGroup);
                    }
                })));

        titleLabel.e(0.02f);
        titleLabel.b(1, 1, 1, 0);
        titleLabel.a(a_2.a(a_2.c(0.1333F), a_2.b(a_2.c(1.05F, 1, 0.4F, d_2.F),
                a_2.a(a_2.c(0.1F), a_2.b(0.4F))), a_2.c(1, 1, 0.17F, d_2.E)));

        badgeGroup.f(0.5f);
        badgeGroup.b(1, 1, 1, 0);
        badgeGroup.a(a_2.a(a_2.b(a_2.a(0, -badgeGroup.n() * 0.8F, 0.13f), a_2.b(0.13f), a_2.b(0.62f, 0.62f, 0.13f)),
                a_2.b(a_2.b(1.2F, 1.2F, 0.24f), a_2.a(panel.K() / 2, badgeGroup.n() * 0.3F, 2, 0.24f), a_2.a(0.24f),
                        a_2.a(new Runnable() {
                            @Override
                            public void run() {
                                // Coins are granted only in the tutorial, and only when the win
                                // came straight from a game screen.
                                if (parentScreen.getScreenType() == ScreenType.GAME_SCREEN && isTutorial) {
                                    Wallet.getInstance().addCoins(Wallet.getInstance().getPriceForWin());
                                }
                                // Kept in a field so badgeGroup can draw it and onBackPressed can
                                // act on it.
                                effect = (g.a_2) effectPool.c();
                                effect.a(badgeGroup.a(1), badgeGroup.b(2));
                                effect.a();
                            }
                        })), a_2.b(a_2.b(0.1f),
                        a_2.b(0.95f, 0.95f, 0.1f)), a_2.a(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (!isTutorial) {
                                    // The badge region changes here, so the group is resized to
                                    // match it before its origin is recentred.
                                    badge.a(new k(game.assets.badgeRegion));
                                    badgeGroup.c(badge.m(), badge.n());
                                }
                                badgeGroup.d(badgeGroup.m() / 2, badgeGroup.n() / 2);
                                badgeGroup.b(1, 1, 1, 1);
                                badgeGroup.e(1.0F, 1.0F);
                            }
                        })));

        background.b(1, 1, 1, 0);
        background.f(0.2f);
        background.a(a_2.a(a_2.c(0.9667F),
                a_2.b(a_2.b(panel.t(), panel.u(), 0.2f),
                        a_2.b(0.2f))));

        continueButton.f(0.9f);
        continueButton.a(new b_2(1.0F, 1.0F, 1.0F, 0.0F));
        continueButton.a(a_2.a(a_2.c(1.166F),
                a_2.b(a_2.b(0.3f),
                        a_2.b(1, 1, 0.3f))));

        levelSelectButton.f(0.9f);
        levelSelectButton.a(new b_2(1.0F, 1.0F, 1.0F, 0.0F));
        levelSelectButton.a(a_2.a(a_2.c(1.166F),
                a_2.b(a_2.b(0.3f),
                        a_2.b(1, 1, 0.3f))));
    }

    @Override
    public void render(float delta) {
        parentScreen.render(delta);

        camera.a();
        batch.a(camera.f);
        shapeRenderer.a(camera.f);

        // The overlay alpha is capped at exactly 0.5 once it reaches 0.49.
        if (fadeAlpha < 0.49f) {
            fadeAlpha = d_2.h.a(fadeAlpha, 0.5f, 0.1f);
        } else {
            fadeAlpha = 0.5f;
        }

        // 3042 = GL_BLEND
        com.badlogic.gdx.f_2.g.glEnable(3042);
        shapeRenderer.a(batch.i());
        shapeRenderer.a(r.a_2.Filled);
        shapeRenderer.a(0, 0, 0, fadeAlpha);
        shapeRenderer.b(0, 0, screenWidth, screenHeight);
        shapeRenderer.e();
        com.badlogic.gdx.f_2.g.glDisable(3042);

        stage.a(delta);
        stage.a();
    }

    @Override
    public boolean onBackPressed() {
        if (effect != null) {
            effect.g();
        }

        Sounds.playClick();
        // Packs numbered 1000 and above return to LevelScreen with -1 indices instead of that
        // pack's level list.
        if (level.getPack() >= 1000) {
            changeScreen(new LevelScreen(game, -1, -1));
        } else {
            changeScreen(
                    new LevelSelectScreen(game, level.getPack()));
        }

        // Same rate-prompt order as the continue button: on RATE the rate screen replaces the
        // target just set.
        RateScreen.RateOption option = RateScreen.chooseOption(game);
        if (option != RateScreen.RateOption.NONE) {
            game.platform.showRateDialog();
        }
        if (option == RateScreen.RateOption.RATE) {
            changeScreen(new RateScreen(game));
        }

        return false;
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.WIN_SCREEN;
    }
}
