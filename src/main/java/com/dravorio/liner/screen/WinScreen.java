/*
 * Shows a level-complete overlay on top of the screen that was active when it was built. Each
 * frame it renders that parent screen, darkens it with a black rectangle and then acts and draws
 * its own stage. The constructor records progress in Prefs. It then calls buildButtons, which
 * creates the actors, and addTitle, which lays them out in a panel and schedules their timed entry
 * animations; addTitle reads the actors buildButtons creates, so that order is required. The
 * continue and level select buttons choose the next screen and may bring up a rate prompt.
 */
package com.dravorio.liner.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.dravorio.liner.Assets;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.Settings;
import com.dravorio.liner.color.Level;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.util.Log2;
import com.dravorio.liner.util.Prefs;
import com.dravorio.liner.util.Sounds;

public class WinScreen extends BaseScreen {
    private boolean isTutorial;
    private float fadeAlpha;
    private WidgetGroup panel;
    private Label titleLabel;
    private TextButton continueButton;
    private TextButton levelSelectButton;
    private WidgetGroup badgeGroup;
    private Image badge;
    private Actor glow;
    private ParticleEffectPool.PooledEffect effect;
    private Image sunburst;
    private Drawable panelImage;
    private TextureRegion titleRegion;
    private ParticleEffectPool effectPool;
    private Level level;
    private ShapeRenderer shapeRenderer;

    public WinScreen(LinerGame game, Level level) {
        super(game);

        // Debug builds and non-tablet devices force the narrow layout; only a non-debug tablet
        // keeps the wideLayout value it already had.
        if (LinerGame.debug) {
            LinerGame.wideLayout = false;
        } else if (!Settings.tablet) {
            LinerGame.wideLayout = false;
        }
        if (LinerGame.wideLayout) {
            panelImage = game.resources.panelImage;
            titleRegion = game.resources.titleRegion;
        } else {
            panelImage = game.resources.panelImage;
            titleRegion = game.resources.titleRegion;
        }

        // The pool starts with room for 1 effect and keeps at most 2 free ones. An effect is
        // obtained during the badge animation and returned in onBackPressed.
        effectPool = new ParticleEffectPool(game.resources.particleEffect, 1, 2);
        this.level = level;

        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setAutoShapeType(true);
        skipClear = true;
        // The screen shown before this one is captured here, because render draws it underneath
        // this overlay on every frame.
        parentScreen = game.getScreen();

        buildButtons();
        addTitle();

        // Marks the level solved under a key built from both indices; for example pack 2, level 5
        // gives "level_solved_2_5".
        Prefs.putBoolean("level_solved_" + level.getPackIndex() + "_" + level.getLevelIndex(), true);
        // This runs when the finished level is the last in its pack, for example index 9 of 10.
        // The next pack is unlocked and its index stored under "animation" only the first time,
        // because the levelpack_open check stops replays from setting it again.
        if (level.getLevelIndex() + 1 >= level.getLevelCount() && !Prefs.getBoolean("levelpack_open_" + (level.getPackIndex() + 1))) {
            Prefs.putBoolean("levelpack_open_" + (level.getPackIndex() + 1), true);
            Prefs.putLong("animation", level.getPackIndex() + 1);
        }

        // Daily levels leave the stored last pack and last level untouched.
        if (!level.isDaily()) {
            Prefs.putLong("last_lp", level.getPackIndex());
            Prefs.putLong("last_lv", level.getLevelIndex());
        }
    }

    @Override
    public void logScreenShown() {
        super.logScreenShown();

        // The tracker may be null here, so it is checked before logging.
        if (game.tracker != null)
            game.tracker.trackEventWithParams("game_complete", null, false);

        game.tracker.trackEventWithParams("win_screen_shown", null, false);
    }

    /**
     * Creates every overlay actor and wires its listeners. Nothing is added to the stage here;
     * addTitle and its timed actions do that.
     */
    @Override
    public void buildButtons() {

        // The glow turns by a fixed 0.3 degrees per act call, not scaled by delta. Its speed
        // therefore follows the frame rate, for example 18 degrees per second at 60 fps.
        glow = new Actor() {
            @Override
            public void act(float delta) {
                super.act(delta);
                setRotation(getRotation() + 0.3F);
            }

            @Override
            public void draw(Batch batch, float alpha) {
                // Multiplying the actor's alpha by the parent alpha lets the fadeIn scheduled in
                // addTitle show through.
                batch.setColor(1, 1, 1, getColor().a * alpha);
                batch.draw(game.resources.glowRegion, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
            }
        };
        glow.setSize(game.resources.glowRegion.getRegionWidth(),
                game.resources.glowRegion.getRegionHeight());
        // A centered origin makes both the spin and the later scaleTo pivot around the middle of
        // the glow.
        glow.setOrigin(glow.getWidth() / 2, glow.getHeight() / 2);

        panel = new WidgetGroup() {
            @Override
            public void draw(Batch batch, float alpha) {
                // The batch color is saved and restored so the children drawn by super.draw keep
                // their own tint.
                float oldColor = batch.getPackedColor();
                batch.setColor(1, 1, 1, getColor().a * alpha);
                // The background is sized by the scale here because this call runs before
                // super.draw applies the group's transform.
                panelImage.draw(batch, getX(), getY(), getWidth() * getScaleX(), getHeight() * getScaleY());
                batch.setPackedColor(oldColor);
                super.draw(batch, alpha);
            }

            @Override
            public float getPrefWidth() {
                if (LinerGame.wideLayout && !Settings.tablet) {
                    return Math.max(LinerGame.minWidth, panelImage.getMinWidth());
                }
                return panelImage.getMinWidth();
            }

            @Override
            public float getPrefHeight() {
                return panelImage.getMinHeight();
            }
        };
        panel.setOrigin(Align.center);

        // nextFloat lies in [0, 1), so the truncated product is always a valid index; with 5 tips
        // and 0.73 it gives 3.65, which becomes 3. An empty tips array would make index 0 out of
        // range.
        String tip = LinerGame.tips[(int) (Log2.random().nextFloat() * LinerGame.tips.length)];
        titleLabel = new Label(tip, new Label.LabelStyle(game.resources.font, Color.WHITE)) {
            @Override
            public void draw(Batch batch, float alpha) {
                float oldColor = batch.getPackedColor();
                batch.setColor(1, 1, 1, getColor().a * alpha);

                // Stars are drawn only once the label has no running actions, that is after its
                // scale-in from 0.02 has finished.
                if (getActions().size == 0) {
                    // The left star sits a full star width to the left of the label and overlaps
                    // it by 5 pixels.
                    float leftStarX = getX() - game.resources.starRegion.getRegionWidth() + 5;

                    // The offset uses integer division; a star 47 pixels tall is raised by 4.
                    batch.draw(game.resources.starRegion, leftStarX, getY() + game.resources.starRegion.getRegionHeight() / 10, game.resources.starRegion.getRegionWidth(), game.resources.starRegion.getRegionHeight());

                    // The right star starts 5 pixels inside the right edge. The scaleX of -1
                    // around its center mirrors it.
                    float rightStarX = getX(Align.right) - 5;

                    // mirrored copy on the right side
                    batch.draw(game.resources.starRegion, rightStarX, getY() + game.resources.starRegion.getRegionHeight() / 10, game.resources.starRegion.getRegionWidth() / 2, game.resources.starRegion.getRegionHeight() / 2,
                            game.resources.starRegion.getRegionWidth(), game.resources.starRegion.getRegionHeight(), -1, 1, 0);
                }
                // The title image fills the label bounds under the text, which super.draw paints
                // afterwards.
                batch.draw(titleRegion, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), 0);
                batch.setPackedColor(oldColor);

                super.draw(batch, alpha);
            }

            @Override
            public float getPrefWidth() {
                // The label is 10 pixels wider than the panel's preferred width.
                return panel.getPrefWidth() + 10;
            }

            @Override
            public float getPrefHeight() {
                return titleRegion.getRegionHeight();
            }
        };
        titleLabel.setOrigin(titleLabel.getWidth() / 2, titleLabel.getHeight() / 2);
        titleLabel.setAlignment(Align.center);

        TextButton.TextButtonStyle continueStyle = new TextButton.TextButtonStyle();
        continueStyle.up = new TextureRegionDrawable(game.resources.buttonRegion);
        continueStyle.font = game.resources.titleFont;
        continueStyle.fontColor = Palette.buttonTextColor;
        continueStyle.downFontColor = Palette.buttonTextDownColor;
        continueButton = new TextButton(Assets.continueText, continueStyle);
        continueButton.setTransform(true);
        continueButton.setOrigin(continueButton.getWidth() / 2,
                continueButton.getHeight() / 2);
        continueButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicks are ignored while the entry animation is still running on the button,
                // unless forceClose is set.
                if (continueButton.getActions().size <= 0 || LinerGame.forceClose) {
                    Sounds.playClick();
                    final BaseScreen next;

                    // A daily level reopens LevelScreen for the same indices, and the last level
                    // of a pack leads to the pack list. Otherwise the next level in the same pack
                    // is built, so pack 0, level 0 of 10 leads to level 1 with firstLevel true.
                    if (level.isDaily()) {
                        next = new LevelScreen(game, level.getPackIndex(), level.getLevelIndex());
                    } else if (level.getLevelIndex() + 1 >= level.getLevelCount()) {
                        next = new LevelPackScreen(game);
                    } else {
                        Level nextLevel = new Level(level.getPackIndex(), level.getLevelIndex() + 1, level.getLevelCount());
                        nextLevel.attach(game);
                        boolean firstLevel = level.getPackIndex() == 0 && level.getLevelIndex() == 0;
                        next = new GameScreen(game, nextLevel, firstLevel);
                    }

                    // The rate prompt is chosen before the screen changes. Any result other than
                    // NONE shows the tracker's rate dialog.
                    RateScreen.RateOption option = RateScreen.chooseRatePrompt(game);
                    if (option != RateScreen.RateOption.NONE) {
                        game.tracker.showRateDialog();
                    }
                    changeScreen(next);

                    // game_start is logged only when no rate prompt was chosen, the next screen is
                    // a game screen and the is_not_first pref is already set.
                    if (option == RateScreen.RateOption.NONE &&
                            next.getScreenType() == ScreenType.GAME_SCREEN &&
                            game.tracker != null && Prefs.getBoolean("is_not_first")) {
                        game.tracker.trackEventWithParams("game_start", null, false);
                    }

                    // For RATE this second changeScreen call comes after the one to next.
                    if (option == RateScreen.RateOption.RATE) {
                        changeScreen(new RateScreen(game));
                    }

                    // The event name starts with the enum name, giving "WIN_SCREEN_btn_continue".
                    game.tracker.trackEventWithParams(getScreenType().name() + "_btn_continue", null, false);
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Tinting the whole button on press, and restoring it on release, adds to the down
                // font color set in the style.
                continueButton.setColor(Palette.buttonTextDownColor);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                continueButton.setColor(Palette.buttonTextColor);
            }
        });

        TextButton.TextButtonStyle levelStyle = new TextButton.TextButtonStyle();
        levelStyle.font = game.resources.textFont;
        levelStyle.fontColor = Palette.linkTextColor;
        levelStyle.downFontColor = Palette.linkTextDownColor;
        levelSelectButton = new TextButton(Assets.levelSelectText, levelStyle) {
            @Override
            public float getPrefHeight() {
                // Big-button mode doubles the preferred height, for example from 40 to 80, which
                // enlarges the touch area.
                if (LinerGame.bigButtons) {
                    return super.getPrefHeight() * 2;
                }
                return super.getPrefHeight();
            }

        };
        levelSelectButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Level select reuses the back-button path, including freeing the effect and the
                // rate prompt.
                onBackPressed();

                game.tracker.trackEventWithParams(getScreenType().name() + "_btn_select_level", null, false);
            }
        });
        levelSelectButton.setOrigin(levelSelectButton.getWidth() / 2,
                levelSelectButton.getHeight() / 2);

        // The region is picked once, from the isTutorial value at the time buildButtons runs.
        final TextureRegion hintRegion = isTutorial ? game.resources.hintRegionTutorial : game.resources.rewardRegion;

        badge = new Image(hintRegion) {
            @Override
            public void draw(Batch batch, float alpha) {
                // The base badge and the highlight are drawn with complementary alpha, so one
                // fades in as the other fades out. Afterwards the batch color is reset to Color.WHITE
                // for the actors drawn next.
                if (!isTutorial) {
                    // Scale above 1 is clamped, so at full size the highlight depends only on
                    // alpha. For example, scale 0.62 with alpha 0.5 gives the highlight an alpha
                    // of 0.31.
                    float cappedScale = Math.min(getScaleX(), 1);
                    batch.setColor(1, 1, 1, cappedScale * getColor().a);
                    super.draw(batch, alpha);
                    batch.setColor(1, 1, 1, cappedScale * (1 - getColor().a));
                    batch.draw(game.resources.rewardHighlightRegion, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),  getScaleX(), getScaleY(), 0);
                    batch.setColor(Color.WHITE);
                } else {
                    super.draw(batch, alpha);
                }
            }
        };
        badge.setAlign(Align.bottom);
        // A bottom-center origin makes the badge grow upward from its base.
        badge.setOrigin(badge.getWidth() / 2, 0);

        // The particle effect is drawn before the badge, so it sits behind it. It advances inside
        // draw by the frame's delta time, not in act.
        badgeGroup = new WidgetGroup() {
            @Override
            public void draw(Batch batch, float alpha) {
                if (effect != null && !effect.isComplete()) {
                    effect.draw(batch, Gdx.graphics.getDeltaTime());
                    if (effect.isComplete()) {
                        effect.reset();
                    }
                }
                super.draw(batch, alpha);
            }
        };
        // The group takes the badge's size, so its bottom alignment and origin match the badge.
        badgeGroup.setSize(badge.getWidth(), badge.getHeight());
        badgeGroup.setOrigin(badgeGroup.getWidth() / 2, 0);

        badgeGroup.addActor(badge);
        if (isTutorial) {
            Label.LabelStyle labelStyle = new Label.LabelStyle();
            labelStyle.fontColor = Color.WHITE;
            labelStyle.font = game.resources.font;

            // The price is followed by a space and centered inside the badge group.
            final Label priceLabel = new Label(com.dravorio.liner.color.Settings.getInstance().getPriceForWin() + " ", labelStyle);
            priceLabel.setOrigin(Align.center);

            priceLabel.setPosition(badgeGroup.getWidth() / 2, badgeGroup.getHeight() / 2, Align.center);
            badgeGroup.addActor(priceLabel);
        }

        // The sunburst exists only in the wide layout. It turns 360 degrees each second and
        // repeats forever, and it joins the stage when the panel drop ends.
        if (LinerGame.wideLayout) {
            sunburst = new Image(game.resources.sunburstRegion);
            sunburst.setOrigin(Align.center);

            RotateByAction spin = new RotateByAction();
            spin.setInterpolation(Interpolation.linear);
            spin.setDuration(1.0F);
            spin.setAmount(360.0F);

            RepeatAction repeat = new RepeatAction();
            repeat.setAction(spin);
            repeat.setCount(RepeatAction.FOREVER);
            sunburst.addAction(repeat);

            sunburst.setPosition(screenWidth / 2, screenHeight / 2, Align.center);
        }
    }

    /**
     * Packs and scales the panel and places its children. It then schedules the entry timeline:
     * the panel drops at 0, the title starts at 0.13 s, the badge at about 0.63 s, the glow at
     * 0.97 s and the buttons at 1.17 s.
     */
    @Override
    public void addTitle() {
        panel.pack();
        // Tablets shrink the panel to 0.6. In the wide layout the scale is raised so the
        // scaled width never drops below minWidth, e.g. width 800 with minWidth 600 gives 0.75.
        if (Settings.tablet) {
            float scale = 0.6F;
            if (LinerGame.wideLayout) {
                scale = Math.max(0.6F, LinerGame.minWidth / panel.getWidth());
            }
            panel.setScale(scale);
        }
        // The title is centered on the panel's unscaled width and raised by its own height.
        titleLabel.setPosition(panel.getWidth() / 2, titleLabel.getHeight() * 1, Align.center);
        if (!level.isDaily()) {
            // With a preferred height of 500 and a level select button 40 tall, the continue
            // button's top lands at 396 and the level select button's top at 464.
            continueButton.setPosition(panel.getPrefWidth() / 2, panel.getPrefHeight() - levelSelectButton.getHeight() * 2.6F, Align.top);
            levelSelectButton.setPosition(panel.getPrefWidth() / 2, panel.getPrefHeight() - levelSelectButton.getHeight() * 0.9F, Align.top);
            panel.addActor(levelSelectButton);

        } else {
            // Daily levels have no level select button, so continue takes the slot near the top.
            continueButton.setPosition(panel.getPrefWidth() / 2, panel.getPrefHeight() - continueButton.getHeight() * 0.9F, Align.top);
        }
        panel.addActor(titleLabel);
        panel.addActor(continueButton);
        // The panel is centered by its scaled size and set 30 pixels higher, so the moveBy of -30
        // ends centered. For example, width 720, panel 600 and scale 0.6 give x = 360 - 180 = 180.
        panel.setPosition(screenWidth / 2 - panel.getWidth() / 2 * panel.getScaleX(), screenHeight / 2 - panel.getHeight() / 2 * panel.getScaleY() + 30);

        // panel.getY() is read before the drop runs, so the glow is centered on the panel's
        // starting bottom edge.
        glow.setPosition(screenWidth / 2, panel.getY(), Align.center);
        stage.addActor(glow);
        // toBack keeps the glow behind every other stage actor, including the panel added next.
        glow.toBack();
        stage.addActor(panel);

        panel.setColor(1, 1, 1, 0);

        panel.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, -30, 0.5f, Interpolation.bounce), Actions.fadeIn(0.5f)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Sounds.play(Sounds.WIN);
                        if (sunburst != null) {
                            stage.addActor(sunburst);
                        }
                    }
                }), Actions.delay(0.13f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // For a badge 100 tall, its bottom starts at -30 and drops to -110 while
                        // scaling from 0.5 to 0.62. Its top then moves to 30 while it grows to 1.2
                        // and fades out.
                        badgeGroup.setPosition(panel.getPrefWidth() / 2, -badgeGroup.getHeight() * 0.3F, Align.bottom);
                        panel.addActor(badgeGroup);
                    }
                })));

        titleLabel.setScaleX(0.02f);
        titleLabel.setColor(1, 1, 1, 0);
        titleLabel.addAction(Actions.sequence(Actions.delay(0.1333F), Actions.parallel(Actions.scaleTo(1.05F, 1, 0.4F, Interpolation.swingOut),
                Actions.sequence(Actions.delay(0.1F), Actions.fadeIn(0.4F))), Actions.scaleTo(1, 1, 0.17F, Interpolation.swingIn)));

        // These actions only advance once the group is added to the panel at about 0.63 s, so the
        // badge sequence starts then.
        badgeGroup.setScale(0.5f);
        badgeGroup.setColor(1, 1, 1, 0);
        badgeGroup.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, -badgeGroup.getHeight() * 0.8F, 0.13f), Actions.fadeIn(0.13f), Actions.scaleTo(0.62f, 0.62f, 0.13f)),
                Actions.parallel(Actions.scaleTo(1.2F, 1.2F, 0.24f), Actions.moveToAligned(panel.getPrefWidth() / 2, badgeGroup.getHeight() * 0.3F, Align.top, 0.24f), Actions.fadeOut(0.24f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Coins are added only when the parent screen is a game screen and
                                // the tutorial badge is shown.
                                if (parentScreen.getScreenType() == ScreenType.GAME_SCREEN && isTutorial) {
                                    com.dravorio.liner.color.Settings.getInstance().addCoins(com.dravorio.liner.color.Settings.getInstance().getPriceForWin());
                                }
                                effect = effectPool.obtain();
                                // The position is in the panel's coordinates, the space the batch
                                // uses when badgeGroup.draw runs before its own transform.
                                effect.setPosition(badgeGroup.getX(Align.center), badgeGroup.getY(Align.top));
                                effect.start();
                            }
                        })), Actions.parallel(Actions.fadeIn(0.1f),
                        Actions.scaleTo(0.95f, 0.95f, 0.1f)), Actions.run(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Outside the tutorial, the reward art is swapped for the badge
                                // art and the group is resized. The origin is then re-centered and
                                // alpha and scale are set to 1, which ends the 0.95 fade step.
                                if (!isTutorial) {
                                    badge.setDrawable(new TextureRegionDrawable(game.resources.badgeRegion));
                                    badgeGroup.setSize(badge.getWidth(), badge.getHeight());
                                }
                                badgeGroup.setOrigin(badgeGroup.getWidth() / 2, badgeGroup.getHeight() / 2);
                                badgeGroup.setColor(1, 1, 1, 1);
                                badgeGroup.setScale(1.0F, 1.0F);
                            }
                        })));

        glow.setColor(1, 1, 1, 0);
        glow.setScale(0.2f);
        // The glow grows to the panel's scale, so on tablets it matches the 0.6 panel.
        glow.addAction(Actions.sequence(Actions.delay(0.9667F),
                Actions.parallel(Actions.scaleTo(panel.getScaleX(), panel.getScaleY(), 0.2f),
                        Actions.fadeIn(0.2f))));

        continueButton.setScale(0.9f);
        continueButton.setColor(new Color(1.0F, 1.0F, 1.0F, 0.0F));
        // The button's actions run until about 1.47 s, and the click check ignores presses until
        // then.
        continueButton.addAction(Actions.sequence(Actions.delay(1.166F),
                Actions.parallel(Actions.fadeIn(0.3f),
                        Actions.scaleTo(1, 1, 0.3f))));

        levelSelectButton.setScale(0.9f);
        levelSelectButton.setColor(new Color(1.0F, 1.0F, 1.0F, 0.0F));
        levelSelectButton.addAction(Actions.sequence(Actions.delay(1.166F),
                Actions.parallel(Actions.fadeIn(0.3f),
                        Actions.scaleTo(1, 1, 0.3f))));
    }

    @Override
    public void render(float delta) {
        // The parent screen is drawn first, then the dimming rectangle, then this stage.
        parentScreen.render(delta);

        camera.update();
        batch.setProjectionMatrix(camera.combined);
        shapeRenderer.setProjectionMatrix(camera.combined);

        // The dimming step uses a fixed 0.1, not delta. Since pow3Out(0.1) is 0.271, each frame
        // moves fadeAlpha 27.1% of the way to 0.5, so from 0 it goes to 0.136 and then 0.234. Once
        // it reaches 0.49 it is set to exactly 0.5.
        if (fadeAlpha < 0.49f) {
            fadeAlpha = Interpolation.pow3Out.apply(fadeAlpha, 0.5f, 0.1f);
        } else {
            fadeAlpha = 0.5f;
        }

        // Blending is needed for the rectangle's partial alpha to darken the parent screen rather
        // than cover it.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0, 0, 0, fadeAlpha);
        shapeRenderer.rect(0, 0, screenWidth, screenHeight);
        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);

        stage.act(delta);
        stage.draw();
    }

    @Override
    public boolean onBackPressed() {
        // The effect exists only once the badge animation has started it; here it goes back to
        // effectPool.
        if (effect != null) {
            effect.free();
        }

        Sounds.playClick();
        // Pack indices of 1000 or more lead to LevelScreen with -1 indices; other packs return to
        // their level list.
        if (level.getPackIndex() >= 1000) {
            changeScreen(new LevelScreen(game, -1, -1));
        } else {
            changeScreen(
                    new LevelSelectScreen(game, level.getPackIndex()));
        }

        RateScreen.RateOption option = RateScreen.chooseRatePrompt(game);
        if (option != RateScreen.RateOption.NONE) {
            game.tracker.showRateDialog();
        }
        if (option == RateScreen.RateOption.RATE) {
            changeScreen(new RateScreen(game));
        }

        // False is returned after the screen has already been changed here.
        return false;
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.WIN_SCREEN;
    }

    @Override
    public void dispose() {
        super.dispose();
        // The ShapeRenderer was created in the constructor, so this screen releases it.
        shapeRenderer.dispose();
    }
}
