package com.dravorio.liner.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dravorio.liner.Assets;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.color.Level;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.calendar.LevelButton;
import com.dravorio.liner.calendar.LevelTitle;
import com.dravorio.liner.calendar.TodayMarker;
import com.dravorio.liner.util.AdManager;
import com.dravorio.liner.util.Prefs;
import java.util.HashMap;

/**
 * Shows the 26 levels of one pack, two buttons per row, and scrolls to the row holding the last
 * level that is neither completed nor locked.
 */
public class LevelSelectScreen extends BaseScreen {

    private int levelIndex;
    private LevelTitle title;
    private LevelButton[] levelButtons;
    private com.badlogic.gdx.f.a.b.g levelScroll;
    private com.badlogic.gdx.f.a.b.l levelTable;
    private com.badlogic.gdx.f.a.b.a_2 backButton, menuButton;
    private TodayMarker challengeButton;

    private ShapeRenderer shapeRenderer;

    private ClickListener levelListener, buttonListener;

    public LevelSelectScreen(final LinerGame game, final int levelIndex) {
        super(game);

        this.levelIndex = levelIndex;
        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setAutoShapeType(true);

        // Every tap is logged to analytics, including taps on locked levels; only unlocked levels
        // go on to start a game.
        levelListener = new ClickListener() {

            @Override
            public void clicked(InputEvent actor, float x, float y) {
                LevelButton levelButton = (LevelButton) actor.d();

                HashMap<String, String> params = new HashMap<>();
                params.put("pack", "" + levelIndex);
                params.put("level", "" + levelButton.getNumber());

                game.analytics.logEvent("level_btn", params, false);

                if(!levelButton.isLocked()) {

                    clearHighlights();

                    int number = levelButton.getNumber();
                    AdManager.onNavigate();

                    // levelIndex can run past the number of packs, so the colour lookup wraps it.
                    // With 5 packs, index 7 uses pack colour 2. levelIndex must not be negative,
                    // because Java's % keeps the sign.
                    int tempIndex = levelIndex;

                    if(levelIndex >= game.resources.packs.length)
                        tempIndex %= game.resources.packs.length;

                    Palette.primaryColor = Palette.packColors[tempIndex];
                    Palette.secondaryColor = Palette.packColors[tempIndex];
                    Palette.baseColor = Palette.packColors[tempIndex];

                    // Both variants start from a fresh copy of the base colour, so the shared pack
                    // colour entry is left as it is.
                    Palette.lightColor = new Color(Palette.baseColor).b(0.156f, 0.156f, 0.156f, 0.000f);
                    Palette.darkColor = new Color(Palette.baseColor).b(-0.156f, -0.156f, -0.156f, 0.000f);

                    // This copies the default, so later edits to backgroundColor don't reach
                    // defaultBackground.
                    Palette.backgroundColor = new Color(Palette.defaultBackground);
                    Palette.clearColor = Color.c;

                    // The unwrapped levelIndex is passed here. Only the palette uses the wrapped
                    // value. The 26 must match the button count in buildButtons.
                    Level level = new Level(levelIndex, number, 26);
                    level.setup(LevelSelectScreen.this.game);

                    changeScreen(new GameScreen(LevelSelectScreen.this.game, level, true));

                    // game_start is sent only after a rating prompt has once been chosen, because
                    // RateScreen.chooseRatePrompt sets is_not_first at that point.
                    if (game.eventBridge != null) {
                        if (Prefs.getBoolean("is_not_first"))
                            game.eventBridge.sendEvent("game_start");
                    }
                }
            }
        };

        // One listener serves the back, challenge and menu buttons. The pressed button is found by
        // equality with the stored fields.
        buttonListener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                ((com.badlogic.gdx.f.a.b.a_2) event.d()).w().L = 0.6f;
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                ((com.badlogic.gdx.f.a.b.a_2) event.d()).w().L = 1f;
            }

            @Override
            public void clicked(InputEvent actor, float x, float y) {

                com.badlogic.gdx.f.a.b.a_2 button = (com.badlogic.gdx.f.a.b.a_2) actor.d();

                if(button.equals(backButton)) {
                    game.analytics.logButton(getScreenType().name() + "_btn_back");

                    clearHighlights();
                    onBackPressed();
                }
                else if(button.equals(challengeButton)) {
                    AdManager.onNavigate();
                    clearHighlights();
                    // The -1 arguments to LevelScreen open the challenge rather than a numbered
                    // pack and level.
                    changeScreen(new LevelScreen(game, -1, -1));

                    game.analytics.logButton(getScreenType().name() + "_btn_challenge");
                }
                else if(button.equals(menuButton)) {
                    AdManager.onNavigate();
                    game.analytics.logButton(getScreenType().name() + "_btn_menu");
                    game.openMenu(LevelSelectScreen.this, menuButton.a(1), menuButton.b(1));
                }

            }
        };

        buildButtons();
        addTitle();

        // This runs before any level is tapped, so the theme gets the primaryColor left by
        // whatever set it last, not this pack's colour.
        game.analytics.setThemeColor(Palette.primaryColor);
    }

    @Override
    public void buildButtons() {

        title = new LevelTitle(game, Assets.packLabel + " " + (levelIndex + 1));
        title.W();

        levelTable = new com.badlogic.gdx.f.a.b.l();
        levelTable.I();

        levelTable.i(game.resources.levelCell.e() / 5f);
        levelTable.j(game.resources.levelCell.e() / 5f);
        levelTable.k(game.resources.levelCell.e() / 5f);

        levelScroll = new com.badlogic.gdx.f.a.b.g(levelTable) {

            @Override
            public float K() {
                return BaseScreen.width;
            }

            @Override
            public float L() {
                return BaseScreen.height - title.n();
            }
        };

        levelScroll.W();

        // The level count here must stay equal to the 26 passed to Level in the click handler.
        levelButtons = new LevelButton[26];

        int selectedIndex = 0;

        com.badlogic.gdx.f.a.b.d_2 row = null;

        // Two level buttons per row
        for(int i = 0; i < levelButtons.length; i++) {

            // A new row starts at every even index, so 26 buttons give 13 rows of two.
            if(i == 0 || i % 2 == 0) {
                if(row != null)
                    row.j_();

                row = new com.badlogic.gdx.f.a.b.d_2();
                row.i(10f);
                levelTable.b(row);
            }

            levelButtons[i] = new LevelButton(game, levelIndex, i);
            levelButtons[i].a(levelListener);

            row.b(levelButtons[i]);

            // selectedIndex is a row, not a button. Button 7 gives row 3. The loop overwrites it,
            // so the last matching button wins. If no button matches, row 0 stays selected.
            if(!levelButtons[i].isCompleted() && !levelButtons[i].isLocked())
                selectedIndex = i / 2;

        }

        levelTable.j_();

        if(levelTable.E().b > 0) {

            levelScroll.j_();
            levelScroll.d(false);
            levelScroll.p(100f);

            levelScroll.d(0, levelTable.E().a(selectedIndex).l(), levelTable.E().a(selectedIndex).m(), levelTable.E().a(selectedIndex).n() * 1.2f);
        }

        com.badlogic.gdx.f.a.b.a_2.a_3 buttonStyle = new com.badlogic.gdx.f.a.b.a_2.a_3();
        buttonStyle.a = new com.badlogic.gdx.f.a.c.k(game.resources.menuIcon);

        menuButton = new com.badlogic.gdx.f.a.b.a_2(buttonStyle);
        menuButton.a(buttonListener);

        menuButton.a(title.K(), title.n() / 2f, 16);
        title.b(menuButton);

        com.badlogic.gdx.f.a.b.a_2.a_3 achivementStyle = new com.badlogic.gdx.f.a.b.a_2.a_3();
        achivementStyle.a = new com.badlogic.gdx.f.a.c.k(game.resources.challengeIcon);

        challengeButton = new TodayMarker(game, Palette.challengeColor, Color.b, achivementStyle);
        challengeButton.a(buttonListener);
        challengeButton.a(menuButton.k(), title.n() / 2f, 16);
        title.b(challengeButton);

        com.badlogic.gdx.f.a.b.a_2.a_3 backStyle = new com.badlogic.gdx.f.a.b.a_2.a_3();

        backStyle.a = new com.badlogic.gdx.f.a.c.k(game.resources.backIcon);
        backButton = new com.badlogic.gdx.f.a.b.a_2(backStyle);
        backButton.a(buttonListener);

        backButton.a(0, title.n() / 2f, 8);
        title.b(backButton);

    }

    @Override
    public void addTitle() {

        title.a(0, 0);
        stage.b(title);

        levelScroll.a(width / 2f, height, 2);
        stage.b(levelScroll);
    }

    @Override
    public void render(float delta) {

        if (!skipClear) {

            // The screen is cleared to white unless a subclass or caller has set skipClear.
            Gdx.g.glClearColor(1f, 1f, 1f, 1f);
            // GL_COLOR_BUFFER_BIT
            Gdx.g.glClear(16384);
        }

        camera.a();
        batch.a(camera.f);

        stage.a(delta);

        batch.a();
        drawScreen(batch);
        batch.b();

        // Shapes are drawn after the batch has ended, so the title's filled shapes sit on top of
        // the sprites drawn in drawScreen.
        shapeRenderer.a(camera.f);

        shapeRenderer.a(ShapeRenderer.ShapeType.Filled);

        title.a_(shapeRenderer);

        shapeRenderer.e();

        stage.a();
    }

    @Override
    public void onActivate() {
        super.onActivate();

        // Buttons are refreshed every time the screen becomes active, so progress made in a game
        // shows on return.
        for(int i = 0; i < levelButtons.length; i++)
            levelButtons[i].I();

        challengeButton.refresh();
    }

    @Override
    public void clearHighlights() {

        for(int i = 0; i < levelButtons.length; i++)
            levelButtons[i].clearHighlight();
    }

    @Override
    public boolean onBackPressed() {

        changeScreen(new LevelPackScreen(game));
        // After switching to the pack screen, this returns false.
        return false;
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.LEVEL_SCREEN;
    }
}
