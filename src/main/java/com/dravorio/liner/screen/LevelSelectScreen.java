/*
 * Builds the level list for one pack: 26 level buttons, two per row, in a scroll pane under a
 * title bar that holds back, challenge and menu buttons. The constructor creates two shared click
 * listeners before buildButtons runs, because buildButtons attaches them to every button it makes,
 * and addTitle then places the title and scroll pane that buildButtons created. Tapping an
 * unlocked level sets the global Palette colours from the pack index, builds a Level and switches
 * to GameScreen. Each title button goes through one listener, which tells them apart by comparing
 * the tapped actor with the stored fields.
 */
package com.dravorio.liner.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.dravorio.liner.Assets;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.color.Level;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.calendar.LevelButton;
import com.dravorio.liner.calendar.LevelTitle;
import com.dravorio.liner.calendar.TodayMarker;
import com.dravorio.liner.ads.AdManager;
import com.dravorio.liner.util.Prefs;
import java.util.HashMap;

public class LevelSelectScreen extends BaseScreen {

    /**
     * Zero-based: buildButtons shows packIndex + 1 in the title, so pack 0 is titled with 1.
     */
    private int packIndex;
    private LevelTitle title;
    /**
     * Filled with 26 buttons by buildButtons; show and clearHighlights loop over it, so it must be
     * built before either runs.
     */
    private LevelButton[] levelButtons;
    private ScrollPane levelScroll;
    private VerticalGroup levelTable;
    private Button backButton, menuButton;
    private TodayMarker challengeButton;

    private ShapeRenderer shapeRenderer;

    /**
     * levelListener is shared by all level buttons and buttonListener by the three title buttons,
     * so each handler reads the button from the event rather than capturing it.
     */
    private ClickListener levelListener, buttonListener;

    public LevelSelectScreen(final LinerGame game, final int packIndex) {
        super(game);

        this.packIndex = packIndex;
        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setAutoShapeType(true);

        // Assigned before buildButtons is called, since every LevelButton gets this instance as
        // its listener.
        levelListener = new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // getListenerActor returns the actor the listener was added to, which is always a
                // LevelButton here, even when a child of it was touched.
                LevelButton levelButton = (LevelButton) event.getListenerActor();

                HashMap<String, String> params = new HashMap<>();
                // The level_btn event is sent for every tap, locked or not; only the code inside
                // the lock check opens the level.
                params.put("pack", "" + packIndex);
                params.put("level", "" + levelButton.getNumber());

                game.tracker.trackEventWithParams("level_btn", params, false);

                if(!levelButton.isLocked()) {

                    clearHighlights();

                    int number = levelButton.getNumber();
                    AdManager.showInterstitial();

                    // packIndex can run past the number of packs, so the colour lookup wraps it.
                    // With 5 packs, index 7 uses pack colour 2. packIndex must not be negative,
                    // because Java's % keeps the sign.
                    int paletteIndex = packIndex;

                    if(packIndex >= Palette.palettes.length)
                        paletteIndex %= Palette.palettes.length;

                    Palette.primary = Palette.palettes[paletteIndex];
                    Palette.secondary = Palette.palettes[paletteIndex];
                    Palette.base = Palette.palettes[paletteIndex];

                    // light and dark are the base colour shifted by +0.156 and -0.156 on each RGB
                    // channel, with alpha left alone; a red channel of 0.5 gives 0.656 and 0.344.
                    Palette.light = new Color(Palette.base).add(0.156f, 0.156f, 0.156f, 0.000f);
                    Palette.dark = new Color(Palette.base).add(-0.156f, -0.156f, -0.156f, 0.000f);

                    // This copies the default, so later edits to accent don't reach
                    // fallback.
                    Palette.accent = new Color(Palette.fallback);
                    Palette.clearColor = Color.WHITE;

                    // The unwrapped packIndex is passed here. Only the palette uses the wrapped
                    // value. The 26 must match the button count in buildButtons.
                    Level level = new Level(packIndex, number, 26);
                    // The level is attached to the game before GameScreen is built around it.
                    level.attach(LevelSelectScreen.this.game);

                    changeScreen(new GameScreen(LevelSelectScreen.this.game, level, true));

                    if (game.tracker != null) {
                        // game_start is only sent once the is_not_first preference is true, which
                        // RateScreen.chooseRatePrompt sets when it decides to prompt.
                        if (Prefs.getBoolean("is_not_first"))
                            game.tracker.trackEventWithParams("game_start", null, false);
                    }
                }
            }
        };

        buttonListener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                ((Button) event.getListenerActor()).getColor().a = 0.6f;
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                ((Button) event.getListenerActor()).getColor().a = 1f;
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {

                Button button = (Button) event.getListenerActor();

                // Uses identity against the stored fields, so a button that matches none of the
                // three is ignored.
                if(button.equals(backButton)) {
                    game.tracker.trackEventWithParams(getScreenType().name() + "_btn_back", null, false);

                    clearHighlights();
                    onBackPressed();
                }
                else if(button.equals(challengeButton)) {
                    AdManager.showInterstitial();
                    clearHighlights();
                    changeScreen(new LevelScreen(game, -1, -1));

                    game.tracker.trackEventWithParams(getScreenType().name() + "_btn_challenge", null, false);
                }
                else if(button.equals(menuButton)) {
                    AdManager.showInterstitial();
                    game.tracker.trackEventWithParams(getScreenType().name() + "_btn_menu", null, false);
                    // The centre of the menu button is handed to initScreen together with this
                    // screen.
                    game.initScreen(LevelSelectScreen.this, menuButton.getX(Align.center), menuButton.getY(Align.center));
                }

            }
        };

        // This order is required: addTitle positions title and levelScroll, which only exist after
        // buildButtons.
        buildButtons();
        addTitle();

        // This runs before any level is tapped, so the theme gets the primary colour left by
        // whatever set it last, not this pack's colour.
        game.tracker.setBackgroundColor(Palette.primary);
    }

    @Override
    public void buildButtons() {

        title = new LevelTitle(game, Assets.levelPackName + " " + (packIndex + 1));
        title.pack();

        levelTable = new VerticalGroup();
        // Reversed, so the first row added, holding levels 1 and 2, sits at the bottom of the list
        // and later rows stack above it.
        levelTable.reverse();

        // Row spacing and top and bottom padding are each a fifth of the level cell's height; a
        // 100-pixel cell gives 20.
        levelTable.space(game.resources.levelCell.getRegionHeight() / 5f);
        levelTable.padTop(game.resources.levelCell.getRegionHeight() / 5f);
        levelTable.padBottom(game.resources.levelCell.getRegionHeight() / 5f);

        // The pane asks for the full screen width and all the height left over after the title.
        levelScroll = new ScrollPane(levelTable) {

            @Override
            public float getPrefWidth() {
                return BaseScreen.screenWidth;
            }

            @Override
            public float getPrefHeight() {
                return BaseScreen.screenHeight - title.getHeight();
            }
        };

        levelScroll.pack();

        // 26 buttons at two per row make 13 rows.
        levelButtons = new LevelButton[26];

        int selectedRow = 0;

        HorizontalGroup row = null;

        // Two level buttons per row
        for(int i = 0; i < levelButtons.length; i++) {

            // A new row starts at each even index; the previous row is laid out before the
            // variable moves on to the new one.
            if(i == 0 || i % 2 == 0) {
                if(row != null)
                    row.layout();

                row = new HorizontalGroup();
                row.space(10f);
                levelTable.addActor(row);
            }

            levelButtons[i] = new LevelButton(game, packIndex, i);
            levelButtons[i].addListener(levelListener);

            row.addActor(levelButtons[i]);

            // selectedRow counts rows, not buttons. Button 7 gives row 3. The loop overwrites it,
            // so the last matching button wins. If no button matches, row 0 stays selected.
            if(!levelButtons[i].isCompleted() && !levelButtons[i].isLocked())
                selectedRow = i / 2;

        }

        levelTable.layout();

        // Guards the scroll step, which reads a child row by index.
        if(levelTable.getChildren().size > 0) {

            levelScroll.layout();
            levelScroll.setSmoothScrolling(false);
            // Jumps to 100% of the vertical range without animation, the end where the first rows
            // lie, then scrollTo moves to the chosen row.
            levelScroll.setScrollPercentY(100f);

            // Child index equals row number because rows are added in order; the 1.2 factor asks
            // for the row's height plus a fifth so some margin shows.
            levelScroll.scrollTo(0, levelTable.getChildren().get(selectedRow).getY(), levelTable.getChildren().get(selectedRow).getWidth(), levelTable.getChildren().get(selectedRow).getHeight() * 1.2f);
        }

        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        buttonStyle.up = new TextureRegionDrawable(game.resources.menuIcon);

        menuButton = new Button(buttonStyle);
        menuButton.addListener(buttonListener);

        // The menu button's right edge sits at the title's right edge, vertically centred.
        menuButton.setPosition(title.getPrefWidth(), title.getHeight() / 2f, Align.right);
        title.addActor(menuButton);

        Button.ButtonStyle challengeStyle = new Button.ButtonStyle();
        challengeStyle.up = new TextureRegionDrawable(game.resources.calendarIcon);

        challengeButton = new TodayMarker(game, Palette.todayColor, Color.BLACK, challengeStyle);
        challengeButton.addListener(buttonListener);
        // Right-aligned at the menu button's left x, so the challenge button sits just left of it;
        // this needs menuButton placed first.
        challengeButton.setPosition(menuButton.getX(), title.getHeight() / 2f, Align.right);
        title.addActor(challengeButton);

        Button.ButtonStyle backStyle = new Button.ButtonStyle();

        backStyle.up = new TextureRegionDrawable(game.resources.backIcon);
        backButton = new Button(backStyle);
        backButton.addListener(buttonListener);

        backButton.setPosition(0, title.getHeight() / 2f, Align.left);
        title.addActor(backButton);

    }

    @Override
    public void addTitle() {

        title.setPosition(0, 0);
        stage.addActor(title);

        // Aligned by its top-centre point at the top-middle of the screen.
        levelScroll.setPosition(screenWidth / 2f, screenHeight, Align.top);
        stage.addActor(levelScroll);
    }

    @Override
    public void render(float delta) {

        // skipClear lets a screen that draws over this one keep the existing frame instead of
        // wiping it to white.
        if (!skipClear) {

            Gdx.gl.glClearColor(1f, 1f, 1f, 1f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        }

        camera.update();
        batch.setProjectionMatrix(camera.combined);

        stage.act(delta);

        batch.begin();
        drawSprites(batch);
        batch.end();

        // Shapes are drawn after the batch has ended, so the title's filled shapes sit on top of
        // the sprites drawn in drawSprites.
        shapeRenderer.setProjectionMatrix(camera.combined);

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        title.drawDebug(shapeRenderer);

        shapeRenderer.end();

        // The stage is drawn last, so every actor appears over the filled shapes.
        stage.draw();
    }

    @Override
    public void show() {
        super.show();

        // Each button refreshes whenever the screen is shown again, so changes made while playing
        // show up on return.
        for(int i = 0; i < levelButtons.length; i++)
            levelButtons[i].refresh();

        challengeButton.refreshPulse();
    }

    public void clearHighlights() {

        for(int i = 0; i < levelButtons.length; i++)
            levelButtons[i].clearHighlight();
    }

    @Override
    public boolean onBackPressed() {

        changeScreen(new LevelPackScreen(game));
        // Leaves for the pack list and returns false.
        return false;
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.LEVEL_SCREEN;
    }

    @Override
    public void dispose() {
        super.dispose();
        // The ShapeRenderer is created by this screen, so it is released here along with the base
        // resources.
        shapeRenderer.dispose();
    }
}
