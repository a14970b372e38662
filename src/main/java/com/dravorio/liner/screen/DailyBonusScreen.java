/*
 * Shows a once-per-day coin reward as a dimmed overlay on top of whatever screen is current. The
 * static showDailyBonus compares today's date with a date kept in Prefs, saves today's date, and
 * opens the screen only when today is later than the saved date. The constructor credits the coins
 * at once, records the covered screen, then builds the actors and lays them out with timed scene2d
 * actions. Partway through the reward image's animation a pooled coin particle effect starts and
 * an ad is shown. render draws the covered screen, a dim layer, the stage and the effect;
 * onBackPressed frees the effect, hides the ad and returns to the covered screen.
 */
package com.dravorio.liner.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.dravorio.liner.Assets;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.color.Settings;
import com.dravorio.liner.calendar.CalendarWidget.CalendarDate;
import com.dravorio.liner.ads.AdManager;
import com.dravorio.liner.util.Prefs;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DailyBonusScreen extends BaseScreen {

    /** The panel. */
    private WidgetGroup panel;

    /** The labels. */
    private Label titleLabel, bonusLabel, coinsLabel;

    /** The ok button. */
    private TextButton okButton;

    /** The reward image. */
    private Image rewardImage;

    /** The glow actor. */
    private Actor glowActor;

    /** The running coin particle effect. */
    private ParticleEffectPool.PooledEffect coinEffect;

    /** Pool of coin particle effects. */
    private ParticleEffectPool coinEffectPool;

    /** The dim alpha. */
    private float dimAlpha;

    /** The bonus amount. */
    private int bonusAmount;

    /** The shape renderer. */
    private ShapeRenderer shapeRenderer;

    /** The bonus shown. */
    private static boolean bonusShown = false;

    /**
     * Show daily bonus.
     *
     * @param game the game
     * @return true, if the bonus screen was opened
     */
    public static boolean showDailyBonus(LinerGame game) {
        // These early exits leave the saved date untouched, so a later call on the same day can
        // still grant the bonus.
        if (bonusShown || game.dailyBonusDisabled || Settings.getInstance().isHintCountNow()) {
            return false;
        }

        // Calendar.MONTH is zero-based, and the saved month comes from the same field, so both
        // dates use the same month numbering.
        GregorianCalendar calendar = new GregorianCalendar();

        CalendarDate dateNow = new CalendarDate();
        CalendarDate dateLast = new CalendarDate();

        dateNow.year = calendar.get(Calendar.YEAR);
        dateNow.month = calendar.get(Calendar.MONTH);
        dateNow.day = calendar.get(Calendar.DAY_OF_MONTH);

        // The saved values are read as longs and narrowed to int to match the CalendarDate fields.
        dateLast.year = (int) Prefs.getLong("daily_bonus_y");
        dateLast.month = (int) Prefs.getLong("daily_bonus_m");
        dateLast.day = (int) Prefs.getLong("daily_bonus_d");

        // A -1 in any part counts as no saved date: today is recorded and no bonus is given, so
        // the first bonus can only come on a later date.
        if (dateLast.year == -1 || dateLast.month == -1 || dateLast.day == -1) {
            Prefs.putLong("daily_bonus_y", dateNow.year);
            Prefs.putLong("daily_bonus_m", dateNow.month);
            Prefs.putLong("daily_bonus_d", dateNow.day);

            return false;
        } else {
            if (dateNow.isAfter(dateLast)) {
                // Today's date is saved before the screen opens, so a second call on the same day
                // sees no later date and returns false.
                Prefs.putLong("daily_bonus_y", dateNow.year);
                Prefs.putLong("daily_bonus_m", dateNow.month);
                Prefs.putLong("daily_bonus_d", dateNow.day);

                // The constructor runs before changeScreen, so inside it getScreen still
                // returns the screen being covered.
                DailyBonusScreen dailyBonusScreen = new DailyBonusScreen(game, Settings.getInstance().getPrizeDaily());
                // The constructor has already added the coins by this point, so they are credited
                // even if the overlay is closed at once.
                game.getScreen().changeScreen(dailyBonusScreen);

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

        // Coins are credited here at construction, not when OK is pressed.
        Settings.getInstance().addCoins(bonusAmount);
        // Pool starts with 1 effect and keeps at most 2; only one effect is obtained per screen.
        coinEffectPool = new ParticleEffectPool(game.resources.particleEffect, 1, 2);

        this.bonusAmount = bonusAmount;

        shapeRenderer = new ShapeRenderer();
        // Auto shape type lets the renderer switch shape types without calling end() and begin()
        // again.
        shapeRenderer.setAutoShapeType(true);

        skipClear = true;

        // This screen is updated every frame from render() and is returned to by onBackPressed.
        parentScreen = game.getScreen();

        // buildButtons must run first, because addTitle positions and animates the actors it
        // creates.
        buildButtons();
        addTitle();
    }

    @Override
    public void buildButtons() {
        glowActor = new Actor() {
            @Override
            public void act(float delta) {
                super.act(delta);
                // Rotation grows by a fixed 0.3 degrees per act call, so it depends on frame rate:
                // at 60 fps it turns 18 degrees per second.
                setRotation(getRotation() + 0.3f);
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.setColor(1.0f, 1.0f, 1.0f, getColor().a * parentAlpha);
                batch.draw(game.resources.glowRegion, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
            }
        };

        // The actor takes the texture's size and a centred origin, so draw spins the glow about
        // its middle.
        glowActor.setSize(game.resources.glowRegion.getRegionWidth(), game.resources.glowRegion.getRegionHeight());
        glowActor.setOrigin(glowActor.getWidth() / 2.0f, glowActor.getHeight() / 2.0f);

        panel = new WidgetGroup() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The batch colour is saved and restored around the panel texture, so the children
                // drawn by super.draw start from the batch's previous colour.
                float packedColor = batch.getPackedColor();
                batch.setColor(1.0f, 1.0f, 1.0f, getColor().a * parentAlpha);
                batch.draw(game.resources.panelRegion, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
                batch.setPackedColor(packedColor);

                super.draw(batch, parentAlpha);
            }

            @Override
            public float getPrefWidth() {
                // The preferred size is the texture size, so pack() in addTitle makes the panel
                // exactly as large as its image.
                return game.resources.panelRegion.getRegionWidth();
            }

            @Override
            public float getPrefHeight() {
                return game.resources.panelRegion.getRegionHeight();
            }
        };

        titleLabel = new Label(Assets.dailyBonusTitle,
                new Label.LabelStyle(game.resources.font, Color.BLACK));
        titleLabel.setOrigin(titleLabel.getWidth() / 2.0f, titleLabel.getHeight() / 2.0f);
        titleLabel.setAlignment(Align.center);

        bonusLabel = new Label("+" + bonusAmount, new Label.LabelStyle(game.resources.font,
                new Color(0.27450980f, 0.80784315f, 0.67450980f, 1f)));
        bonusLabel.setOrigin(titleLabel.getWidth() / 2.0f, titleLabel.getHeight() / 2.0f);
        bonusLabel.setAlignment(Align.center);

        coinsLabel = new Label(" " + Assets.coinsText, new Label.LabelStyle(game.resources.font,
                new Color(0.25882354f, 0.28235295f, 0.32156863f, 1f)));
        coinsLabel.setOrigin(titleLabel.getWidth() / 2.0f, titleLabel.getHeight() / 2.0f);
        coinsLabel.setAlignment(Align.center);

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = new TextureRegionDrawable(game.resources.buttonRegion);
        style.font = game.resources.font;
        style.fontColor = Palette.buttonTextColor;
        style.downFontColor = Palette.buttonTextDownColor;
        okButton = new TextButton(Assets.okText, style);
        // Transform must be on for the button group to honour the 0.9 to 1.0 scale animation in
        // addTitle.
        okButton.setTransform(true);
        okButton.setOrigin(okButton.getWidth() / 2.0f, okButton.getHeight() / 2.0f);
        okButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The screen is closed first, then an event is sent named from the screen type
                // plus "_btn_ok", for example DAILY_SCREEN_btn_ok.
                onBackPressed();
                game.tracker.trackEventWithParams(getScreenType().name() + "_btn_ok", null, false);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // touchDown tints the whole button with the pressed colour, and touchUp restores
                // the normal colour.
                okButton.setColor(Palette.buttonTextDownColor);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                okButton.setColor(Palette.buttonTextColor);
            }
        });

        rewardImage = new Image(game.resources.rewardRegion) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.setColor(1.0f, 1.0f, 1.0f, getColor().a);
                super.draw(batch, getColor().a * parentAlpha);

                // Highlight fades in while the image is scaled up
                if (getScaleX() > 1.0f) {
                    // Worked example: at getScaleX() = 1.1 the highlight alpha is 0.7. From about 1.143
                    // upward it stays at 1.
                    batch.setColor(1.0f, 1.0f, 1.0f, Math.min((getScaleX() - 1.0f) * 7, 1.0f));
                    batch.draw(game.resources.rewardHighlightRegion, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
                }

                // The colour is reset to white so actors drawn later are not tinted by the
                // highlight alpha.
                batch.setColor(Color.WHITE);
            }
        };

        rewardImage.setAlign(Align.bottom);
        // The origin sits at the bottom centre, so scaling grows the image upward from its bottom
        // edge.
        rewardImage.setOrigin(rewardImage.getWidth() / 2.0f, 0.0f);
    }

    @Override
    public void addTitle() {
        // pack() sets the panel to its preferred size before getWidth and getHeight are used
        // below.
        panel.pack();

        if (com.dravorio.liner.Settings.tablet) {
            // On tablets the panel is drawn at 60%; the centring below multiplies by getScaleX and
            // getScaleY to allow for this.
            panel.setScale(0.6f);
        }

        HorizontalGroup bonusRow = new HorizontalGroup();
        bonusRow.setTransform(true);
        bonusRow.addActor(bonusLabel);
        bonusRow.addActor(coinsLabel);
        bonusRow.pack();

        // Child positions are in panel coordinates and use preferred sizes, so panel scale does
        // not affect them. With a 400x300 panel image, the title is centred at (200, 69), the row
        // at (200, 150) and the button at (200, 240).
        titleLabel.setPosition(panel.getPrefWidth() / 2.0f, panel.getPrefHeight() * 0.23f, Align.center);
        bonusRow.setPosition(panel.getPrefWidth() / 2.0f, panel.getPrefHeight() / 2.0f, Align.center);
        okButton.setPosition(panel.getPrefWidth() / 2.0f, panel.getPrefHeight() * 0.8f, Align.center);

        panel.addActor(okButton);
        panel.addActor(titleLabel);
        panel.addActor(bonusRow);

        // With screenWidth 720, panel width 400 and scale 0.6, x = 360 - 120 = 240. The extra 30
        // on y is undone by the 30-unit drop in the intro action, so the panel comes to rest
        // centred.
        panel.setPosition(screenWidth / 2.0f - panel.getWidth() / 2.0f * panel.getScaleX(), screenHeight / 2.0f - panel.getHeight()
                / 2.0f * panel.getScaleY() + 30);
        // The glow is centred on the screen horizontally and on the panel's starting bottom edge
        // vertically; it is added first, so it draws behind the panel.
        glowActor.setPosition(screenWidth / 2.0f, panel.getY(), Align.center);

        stage.addActor(glowActor);
        stage.addActor(panel);

        panel.setColor(1, 1, 1, 0);
        // The panel drops 30 units with a bounce while fading in over 0.3 s. Only then is the
        // reward image added, and the title is brought in front so the image does not cover it.
        panel.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.moveBy(0.0f, -30f, 0.3f, Interpolation.bounce),
                        Actions.fadeIn(0.3f)
                ),
                Actions.run(
                        new Runnable() {
                            @Override
                            public void run() {
                                rewardImage.setPosition(panel.getPrefWidth() / 2.0f, 0.0f, Align.bottom);
                                panel.addActor(rewardImage);
                                titleLabel.toFront();
                            }
                        }
                )
        ));

        // All three labels wait 0.1333 s, then fade in over 0.4 s (0.6 / 1.5).
        titleLabel.setColor(1, 1, 1, 0);
        titleLabel.addAction(Actions.sequence(
                Actions.delay(0.1333f),
                Actions.parallel(Actions.fadeIn(0.6f / 1.5f))
        ));

        bonusLabel.setColor(1, 1, 1, 0);
        bonusLabel.addAction(Actions.sequence(
                Actions.delay(0.1333f),
                Actions.parallel(Actions.fadeIn(0.6f / 1.5f))
        ));

        coinsLabel.setColor(1, 1, 1, 0);
        coinsLabel.addAction(Actions.sequence(
                Actions.delay(0.1333f),
                Actions.parallel(Actions.fadeIn(0.6f / 1.5f))
        ));

        // Its actions start only once the panel adds it at 0.3 s. For 0.13 s it grows from 0.5 to
        // 0.62, fades in and rises until its top sits at the panel's bottom edge. For 0.23 s it
        // grows to 1.2 while its centre moves to that edge. Then it settles to 0.95 over 0.15 s
        // and to 1.0 over 0.1 s.
        rewardImage.setScale(0.5f);
        rewardImage.setColor(1, 1, 1, 0);
        rewardImage.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.moveToAligned(panel.getPrefWidth() / 2.0f, 0.0f, Align.top, 0.13f),
                        Actions.fadeIn(0.13f),
                        Actions.scaleTo(0.62f, 0.62f, 0.13f)
                ),
                Actions.parallel(
                        Actions.moveToAligned(panel.getPrefWidth() / 2.0f, 0.0f, Align.center, 0.23f),
                        Actions.scaleTo(1.2f, 1.2f, 0.23f),
                        Actions.run(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // coinEffect stays null until the rewardImage sequence
                                        // reaches this point, which is why render and
                                        // onBackPressed check it for null.
                                        coinEffect = coinEffectPool.obtain();
                                        // The effect is placed at the glow's centre in stage
                                        // coordinates, which render's batch shares through the
                                        // same camera.
                                        coinEffect.setPosition(glowActor.getX(Align.center), glowActor.getY(Align.center));
                                        coinEffect.start();

                                        // The ad appears together with the coins and is hidden
                                        // again in onBackPressed.
                                        AdManager.show(AdManager.DAILY_BONUS);
                                    }
                                }
                        )
                ),
                Actions.parallel(Actions.scaleTo(0.95f, 0.95f, 0.15f)),
                Actions.scaleTo(1.0f, 1.0f, 0.1f)
        ));

        // The glow appears after 0.5 s, growing from 0.2 to full size while fading in over 0.2 s.
        glowActor.setColor(1, 1, 1, 0);
        glowActor.setScale(0.2f);
        glowActor.addAction(Actions.sequence(
                Actions.delay(0.5f),
                Actions.parallel(
                        Actions.scaleTo(1.0f, 1.0f, 0.2f),
                        Actions.fadeIn(0.2f)
                )
        ));

        // The OK button waits 0.466 s, then fades in and grows from 0.9 to 1.0 over 0.3 s.
        okButton.setScale(0.9f);
        okButton.setColor(new Color(1, 1, 1, 0));
        okButton.addAction(Actions.sequence(
                Actions.delay(0.466f),
                Actions.parallel(
                        Actions.fadeIn(0.3f),
                        Actions.scaleTo(1.0f, 1.0f, 0.3f)
                )
        ));
    }

    @Override
    public void render(float delta) {
        // The covered screen is drawn first on every frame, so it stays visible and animated under
        // the overlay.
        parentScreen.render(delta);

        camera.update();

        batch.setProjectionMatrix(camera.combined);
        shapeRenderer.setProjectionMatrix(camera.combined);

        if (dimAlpha < 0.49f) {
            // Dimming eases toward 0.5 a fixed step per frame: pow3Out(0.1) is 0.271, so alpha
            // goes 0, 0.1355, 0.2343 and so on, then snaps to 0.5 once it passes 0.49.
            dimAlpha = Interpolation.pow3Out.apply(dimAlpha, 0.5f, 0.1f);
        } else {
            dimAlpha = 0.5f;
        }

        // Blending makes the translucent black rectangle darken the covered screen instead of
        // replacing it.
        Gdx.gl.glEnable(GL20.GL_BLEND);

        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0, 0, 0, dimAlpha);
        shapeRenderer.rect(0, 0, screenWidth, screenHeight);
        shapeRenderer.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);

        // The stage is drawn after the dim layer, so the panel stays at full brightness.
        stage.act(delta);
        stage.draw();

        batch.begin();

        // Null until the rewardImage sequence's Runnable has run. After that, the block runs only
        // while isComplete() is false.
        if (coinEffect != null && !coinEffect.isComplete()) {

            // Each draw advances the effect by the frame time and renders it.
            coinEffect.draw(batch, Gdx.graphics.getDeltaTime());

            if (coinEffect.isComplete()) {
                coinEffect.reset();
            }
        }

        batch.end();
    }

    @Override
    public boolean onBackPressed() {
        // The effect is freed only if the rewardImage Runnable has already obtained it.
        if (coinEffect != null) {
            coinEffect.free();
        }

        AdManager.hide();

        // Control returns to the screen recorded in the constructor.
        changeScreen(parentScreen);
        return false;
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.DAILY_SCREEN;
    }

    @Override
    public void dispose() {
        super.dispose();
        // The screen's own ShapeRenderer is released after the base class has cleaned up.
        shapeRenderer.dispose();
    }
}
