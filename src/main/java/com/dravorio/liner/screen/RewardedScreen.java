package com.dravorio.liner.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dravorio.liner.Assets;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.Settings;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.util.AdManager;

/**
 * Modal yes/no dialog for a reward. It is drawn over the parent screen, which renders first on
 * every frame. Subclasses decide what accept and decline do.
 */
public abstract class RewardedScreen  extends BaseScreen {
    private com.badlogic.gdx.f.a.b.n rootPanel;
    private Label headerLabel, messageLabel;
    private TextButton yesButton, noButton;
    private String message, header;
    private ShapeRenderer shapeRenderer;
    private float dimAlpha;

    public RewardedScreen(LinerGame game, String header, String message) {
        super(game);
        this.message = message;
        this.header = header;
        shapeRenderer = new ShapeRenderer();
        shapeRenderer.a(true);
        // The parent screen is drawn underneath on each frame, so this screen sets skipClear.
        skipClear = true;

        // render calls parentScreen.render without a check, so the current screen must be non-null
        // when this is built.
        parentScreen = game.getCurrentScreen();
        buildButtons();
        addTitle();
    }


    /**
     * Runs after onBackPressed has already switched back to the parent screen.
     */
    public abstract void onRewardAccepted();

    public abstract void onRewardDeclined();

    @Override
    public void buildButtons() {
        rootPanel = new com.badlogic.gdx.f.a.b.n() {
            @Override
            public void a(Batch batch, float parentAlpha) {
                // The value saved in previousAlpha is put back after the background draws, so the
                // children are drawn with it.
                final float previousAlpha = batch.e();
                batch.a(1, 1, 1, w().L * parentAlpha);
                batch.a(game.resources.dialogBackground, k(),
                        l(),
                        r(),
                        s(),
                        m(), n(),
                        t(),
                        u(),
                        v());
                batch.a(previousAlpha);
                super.a(batch, parentAlpha);
            }

            @Override
            public float K() {
                // Width is the larger of the header width and the background width. A 500-wide
                // header on a 420-wide background gives 500. Before the header exists, the
                // background width is used.
                if (headerLabel == null) return game.resources.dialogBackground.d();
                else return headerLabel.m() > game.resources.dialogBackground.d() ? headerLabel.m(): game.resources.dialogBackground.d();
            }

            @Override
            public float L() {
                return game.resources.dialogBackground.e();
            }
        };

        headerLabel = new Label(header, new Label.LabelStyle(game.resources.titleFont, Color.c));
        headerLabel.d(headerLabel.m() / 2, headerLabel.n() / 2);
        // 1: centered
        headerLabel.e(1);

        messageLabel = new Label(message,
                new Label.LabelStyle(game.resources.textFont, Color.b)) {
            @Override
            public float K() {
                // Message width is 90% of the panel width, e.g. 450 for a 500-wide panel.
                return rootPanel.K() * 0.9f;
            }
        };
        messageLabel.c(true);
        messageLabel.d(headerLabel.m() / 2, headerLabel.n() / 2);
        messageLabel.e(1);

        TextButton.TextButtonStyle yesStyle = new TextButton.TextButtonStyle();
        yesStyle.a = new com.badlogic.gdx.f.a.c.k(game.resources.yesButtonBackground);
        yesStyle.m = game.resources.titleFont;
        yesStyle.n = Palette.yesText;
        yesStyle.o = Palette.yesTextPressed;
        yesButton = new TextButton(Assets.yesLabel, yesStyle);
        yesButton.c(true);
        yesButton.d(yesButton.m() / 2, yesButton.n() / 2);
        yesButton.a(new ClickListener() {
            @Override
            public void b(InputEvent event, float x, float y) {
                // Every choice first closes the dialog, then logs, then runs the subclass
                // callback.
                onBackPressed();
                game.services.logEvent("get_hint_from_rewarded_btn_yes");
                onRewardAccepted();
            }

            @Override
            public boolean a(InputEvent event, float x, float y, int pointer, int button) {
                yesButton.a(Palette.yesTextPressed);
                return super.a(event, x, y, pointer, button);
            }

            @Override
            public void b(InputEvent event, float x, float y, int pointer, int button) {
                super.b(event, x, y, pointer, button);
                yesButton.a(Palette.yesText);
            }
        });

        TextButton.TextButtonStyle noStyle = new TextButton.TextButtonStyle();
        noStyle.m = game.resources.textFont;
        noStyle.n = Palette.noText;
        noStyle.o = Palette.noTextPressed;
        noButton = new TextButton(Assets.noLabel, noStyle);
        noButton.a(new ClickListener() {
            @Override
            public void b(InputEvent event, float x, float y) {
                onBackPressed();
                game.services.logEvent("get_hint_from_rewarded_btn_no");
                onRewardDeclined();
            }
        });
        noButton.d(noButton.m() / 2, noButton.n() / 2);
    }

    @Override
    public void addTitle () {
        rootPanel.W();
        if (Settings.compactDialogs) rootPanel.f(0.6f);
        // 76% of the panel height, minus the three children's heights, split into six gaps. A
        // panel 600 tall gives 456. Heights of 100, 80 and 60 then give 216 / 6 = 36.
        float spacing = ((rootPanel.L() * 0.76f) - noButton.n() - yesButton.n() - messageLabel.n()) / 6;
        com.badlogic.gdx.f.a.b.l buttonColumn = new com.badlogic.gdx.f.a.b.l();
        buttonColumn.I();
        buttonColumn.b(messageLabel);

        buttonColumn.b(yesButton);
        buttonColumn.b(noButton);
        buttonColumn.i(spacing);
        buttonColumn.k(spacing);
        buttonColumn.j(spacing);
        buttonColumn.W();
        buttonColumn.c(true);
        // Header at 13% of the panel height, column at 62%, both centred horizontally.
        headerLabel.a(rootPanel.K() / 2, rootPanel.L() * 0.13f, 1);
        buttonColumn.a(rootPanel.K() / 2, rootPanel.L() * 0.62f, 1);
        rootPanel.b(headerLabel);
        rootPanel.b(buttonColumn);

        // Centred on screen with scale applied, then raised by 30. The -30 in the action below
        // brings it back to centre over 0.3.
        rootPanel.a(SCREEN_WIDTH / 2 - rootPanel.m() / 2 * rootPanel.t(), SCREEN_HEIGHT / 2 - rootPanel.n() / 2* rootPanel.u() + 30);
        stage.b(rootPanel);

        // Starts with the fourth colour component at 0.
        rootPanel.b(1, 1, 1, 0);
        rootPanel.a(
                Actions.b(
                        Actions.b(Actions.b(0, 0 - 30, 0.3f, Interpolation.G),
                                Actions.b(0.3f)
                        )));

        headerLabel.b(1, 1, 1, 0);
        // The leading values 0.1333, 0.466 and 0.6 stagger the entrance: header and message first,
        // then yes, then no.
        headerLabel.a(Actions.a(Actions.c(0.1333f),
                Actions.c(Actions.b(0.4f))));

        messageLabel.b(1, 1, 1, 0);
        messageLabel.a(Actions.a(Actions.c(0.1333f),
                Actions.c(Actions.b(0.4f))));

        // Buttons start at 0.9 and reach 1, 1 over 0.3.
        yesButton.f(0.9f);
        yesButton.a(new Color(1, 1, 1, 0));
        yesButton.a(Actions.a(Actions.c(0.466f),
                Actions.b(Actions.b(0.3f),
                        Actions.b(1, 1, 0.3f))));

        noButton.f(0.9f);
        noButton.a(new Color(1, 1, 1, 0));
        noButton.a(Actions.a(Actions.c(0.6f),
                Actions.b(Actions.b(0.3f),
                        Actions.b(1, 1, 0.3f))));
    }

    @Override
    public void render(float delta) {

        parentScreen.render(delta);
        shapeRenderer.a(camera.f);
        // Moves dimAlpha toward 0.5 once per frame, not scaled by delta. Past 0.49 it is pinned at
        // 0.5, so the approach finishes.
        if (dimAlpha < 0.49f) {
            dimAlpha = Interpolation.h.a(dimAlpha, 0.5f, 0.1f);
        } else dimAlpha = 0.5f;

        // GL_BLEND
        Gdx.g.glEnable(3042);

        shapeRenderer.a(batch.i());
        shapeRenderer.a(ShapeRenderer.ShapeType.Filled);
        // Black over the whole screen at the current dim level, drawn between the parent screen
        // and this dialog.
        shapeRenderer.a(0, 0, 0, dimAlpha);
        shapeRenderer.b(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        shapeRenderer.e();

        Gdx.g.glDisable(3042);
        super.render(delta);
    }

    @Override
    public boolean onBackPressed() {
        // Reached by yes, no and back alike, so the ad manager hears of every close.
        AdManager.onDialogClosed();
        changeScreen(parentScreen);
        return false;
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.SHOW_REWARDED_SCREEN;
    }
}
