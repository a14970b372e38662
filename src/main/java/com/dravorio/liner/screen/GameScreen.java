/*
 * Runs one puzzle level. It builds a title bar with back, menu and calendar buttons and a bottom
 * row with undo, restart and hint. It takes the level's board, restores any saved progress into
 * it, and centres it between the two bars. Connected lines are kept in undoStack, which undo, hint
 * replay and the saved progress all read. Board events reaching onEvent finish the level, where
 * WIN sends analytics, snapshots non-daily boards to a local file and opens the win screen. Reward
 * and purchase results change the coin count shown on the hint button.
 */
package com.dravorio.liner.screen;

import android.app.Activity;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dravorio.liner.Analytics;
import com.dravorio.liner.Assets;
import com.dravorio.liner.FbNativeAd;
import com.dravorio.liner.FbNativeBannerAd;
import com.dravorio.liner.GameApplication;
import com.dravorio.liner.IronSourceAdManager;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.calendar.BoardInputListener;
import com.dravorio.liner.calendar.CounterActor;
import com.dravorio.liner.calendar.FairyButton;
import com.dravorio.liner.calendar.HighlightedIcon;
import com.dravorio.liner.calendar.LevelTitle;
import com.dravorio.liner.calendar.PathAnimator;
import com.dravorio.liner.calendar.RemoveAdsPanel;
import com.dravorio.liner.calendar.TodayMarker;
import com.dravorio.liner.color.Board;
import com.dravorio.liner.color.BoardListener;
import com.dravorio.liner.color.DotSelection;
import com.dravorio.liner.color.HintLabel;
import com.dravorio.liner.color.Level;
import com.dravorio.liner.color.LevelItem;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.color.Settings;
import com.dravorio.liner.ads.AdManager;
import com.dravorio.liner.util.Log2;
import com.dravorio.liner.util.Prefs;
import com.dravorio.liner.util.Sounds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Implements BoardListener so that setupBoard can register this screen with the board input
 * listener, whose events arrive in onEvent.
 */
public class GameScreen extends BaseScreen implements BoardListener
{
    /**
     * Created in addTitle only when ads are shown and LinerGame.fitsPanel is set. It is nulled
     * whenever it is removed, so a non-null value means the panel is still on stage.
     */
    private RemoveAdsPanel        removeAdsPanel;
    /**
     * Counts the hints shown on this level. showHint uses it to pick the batch of five solution
     * lines to reveal, and it is saved as "countOfHint" and sent with the finish analytics.
     */
    private int            hintsUsed = 0;
    /**
     * When true, addTitle animates the title and the bottom row in from outside the screen instead
     * of placing them directly.
     */
    private boolean              slideIn;
    /**
     * Supplies the board, the pack and level indexes, the help flags and whether this is a daily
     * level.
     */
    private Level        levelData;
    /**
     * Created in the constructor and disposed in dispose. It draws debug shapes every frame and,
     * on WIN, the white backing behind the board snapshot.
     */
    private ShapeRenderer
                                 shapeRenderer;
    /**
     * Assigned from levelData.board, so every change made here (states, selection, colours) is
     * made to the level's own Board object.
     */
    private Board                board;
    /**
     * Set in the constructor; the finish analytics report the whole seconds elapsed since this
     * moment.
     */
    private long                 startTime;
    private LevelTitle           levelLabel;
    /**
     * Holds undo, restart and hint. Its height is subtracted when centring the board, so it must
     * be built and packed before setupBoard runs.
     */
    private HorizontalGroup                bottomTable;
    private Button               menuButton;
    private Button               backButton;
    private TodayMarker          challengeButton;
    private HighlightedIcon undoButton;
    private HighlightedIcon restartButton;
    CounterActor hintButton;
    private FairyButton      fairyButton;
    /**
     * Animates the current hint path. A non-null value with running actions makes the hint click
     * return early, and resetBoard nulls it.
     */
    PathAnimator         hintHighlight;
    /**
     * Connected lines in the order they were made, most recent last. Undo pops from the end,
     * showHint pushes replayed lines, saveProgress stores their ids, and resetBoard clears it.
     */
    Array<LevelItem>     undoStack;
    private BoardInputListener inputListener;
    static int completedLevels;
    /**
     * Accumulated frame time. While ads are shown, render draws nothing but the clear until this
     * reaches 0.3 seconds.
     */
    public float           elapsed;

    /**
     * Called from the WIN event. It sends a "game"/"finish" event with 1-based level and pack
     * numbers, whole seconds since startTime and hintsUsed. For example, levelIndex 4, packIndex 0
     * and 83500 ms give level_id "5", pack_id "1" and time "83".
     */
    private void reportLevelComplete()
    {

        final Activity activity= GameApplication.getActivity();

        // completedLevels is static, so the count carries across GameScreen instances. The native
        // ad loads on every second completed level.
        completedLevels++;
        if (activity!= null) {
            // Android ad views have to be touched on the Activity's UI thread, not on the libGDX
            // render thread this code runs on, so the call is posted there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The count is read when the runnable runs: with counts 1, 2, 3 and 4 the ad
                    // loads for 2 and 4.
                    if(completedLevels %2==0) {
                        FbNativeAd.loadFbNativeLevelsAd(activity);

                    }
                }
            });
        }
        Log.e("TAGLOG","GameScreen.reportLevelComplete, levels native ad");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "game");
        params.put("level_id", (levelData.getLevelIndex() + 1) + "");
        params.put("pack_id", (levelData.getPackIndex() + 1) + "");
        params.put("time", (System.currentTimeMillis() - startTime) / 1000 + "");
        params.put("sub_action", "finish");
        params.put("hints_used", hintsUsed + "");
        // The tracker gets its own copy of the map, and the original goes to Analytics.
        game.tracker.trackEventWithParams("game", new HashMap<String, String>(params), false);
        Analytics.sendRequest(null, params);

        // Daily levels send an additional daily_finish event carrying the same numbers, without
        // sub_action.
        if (levelData.isDaily())
        {

            params = new HashMap<String, String>();
            params.put("action", "daily_finish");
            params.put("level_id", (levelData.getLevelIndex() + 1) + "");
            params.put("pack_id", (levelData.getPackIndex() + 1) + "");
            params.put("time", (System.currentTimeMillis() - startTime) / 1000 + "");
            params.put("hints_used", hintsUsed + "");
            game.tracker.trackEventWithParams("daily_finish", new HashMap<String, String>(params), false);
            Analytics.sendRequest(null, params);

        }
    }

    /**
     * Shows the native banner on the UI thread and sends the "game"/"start" event, plus
     * "daily_start" for daily levels. It is called from logScreenShown.
     */
    private void reportLevelStart()
    {
        Activity activity= GameApplication.getActivity();
        if (activity!= null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FbNativeBannerAd.showFBBannerView();
                }
            });

        }
        Log.e("TAGLOG","GameScreen.reportLevelStart");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "game");
        params.put("level_id", (levelData.getLevelIndex() + 1) + "");
        params.put("pack_id", (levelData.getPackIndex() + 1) + "");
        params.put("sub_action", "start");
        game.tracker.trackEventWithParams("game", new HashMap<String, String>(params), false);
        Analytics.sendRequest(null, params);

        if (levelData.isDaily())
        {

            params = new HashMap<String, String>();
            params.put("action", "daily_start");
            params.put("level_id", (levelData.getLevelIndex() + 1) + "");
            params.put("pack_id", (levelData.getPackIndex() + 1) + "");
            game.tracker.trackEventWithParams("daily_start", new HashMap<String, String>(params), false);
            Analytics.sendRequest(null, params);

        }

    }

    /**
     * Hides the banner, then writes a JSON snapshot under "save_<pack>_<level>". The snapshot
     * holds one entry per line index with its state, "active" with the text of the selected dot,
     * "countOfHint", and "undo" with line ids in push order. For pack 0, level 3 the key is
     * "save_0_3".
     */
    public void saveProgress() {
        Activity activity= GameApplication.getActivity();
        if (activity!= null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FbNativeBannerAd.hideFBBannerView();
                }
            });

        }
        Log.e("TAGLOG","GameScreen.saveProgress");
        // When no dot is selected nothing is written, so whatever is already stored under the key
        // stays as it is.
        if (board.getSelection() != null )
        {
            JSONObject json = new JSONObject();
            try
            {
                for (int i = 0; i < board.getLines().size; i++)
                {
                    json.put(i + "", board.getLines().get(i).getState());
                }

                // setupBoard matches this text against dot texts to restore the selection on the
                // next load.
                json.put("active", board.getSelection().getLastDot().getText());
                json.put("countOfHint", hintsUsed);
                JSONArray stack = new JSONArray();
                for (int i = 0; i < undoStack.size; i++)
                {
                    // Ids are stored rather than indexes, and setupBoard looks up each id among
                    // the board's lines.
                    stack.put(undoStack.get(i).getId());
                }
                json.put("undo", stack);

                Prefs.putString("save_" + levelData.getPackIndex() + "_" + levelData.getLevelIndex(), json.toString());

            }
            catch (Exception ex)
            {
                // progress is simply not saved
            }
        }
    }

    /**
     * Builds the UI in a required order. buildButtons creates the title and bottom row, addTitle
     * puts them on stage, and setupBoard uses their sizes to centre the board.
     */
    public GameScreen(final LinerGame game, Level level, boolean slideIn)
    {
        super(game);

        // Only for level index 1 of pack 0, LinerGame.largeScreen is reloaded from the
        // "large_screen" preference.
        if (level.getLevelIndex() == 1 && level.getPackIndex() == 0)
        {
            LinerGame.largeScreen = Prefs.getBoolean("large_screen");
        }
        this.slideIn = slideIn;
        this.levelData = level;

        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setAutoShapeType(true);

        buildButtons();
        addTitle();
        setupBoard();

        this.game.tracker.setBackgroundColor(Palette.accent);
        startTime = System.currentTimeMillis();

        // While the "debug" preference is true, any tap on the board fires WIN and goes through
        // the normal end-of-level path.
        board.addListener(new ClickListener()
        {

            @Override
            public void clicked(InputEvent event,
                                      float x, float y )
            {
                if (Prefs.getBoolean("debug")){
                    onEvent(Event.WIN);
                }
            }
        });
    }
    /**
     * After the base logging it reports the level start. If the flags are exactly one bit other
     * than bit 0 and that help is not yet marked seen, HelpScreen opens. Flags 4 opens it unless
     * "lock_direction_show4" is true; flags 0, 1 and 6 never do, because libGDX isPowerOfTwo is
     * false for 0 and 6.
     */
    @Override
    public void logScreenShown() {
        Log.e("TAGLOG","GameScreen.logScreenShown");
        super.logScreenShown();
        reportLevelStart();
        if (MathUtils.isPowerOfTwo(levelData.getFlags())
            && (levelData.getFlags() & 1) == 0
            && !Prefs.getBoolean("lock_direction_show" + levelData.getFlags()))
        {
            changeScreen(new HelpScreen(game, levelData.getFlags()));
        }
    }
    /**
     * Sends a "game"/"restart" event with 1-based level and pack numbers; called from the restart
     * button.
     */
    private void reportRestart()
    {
        Log.e("TAGLOG","GameScreen.reportRestart");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "game");
        params.put("level_id", (levelData.getLevelIndex() + 1) + "");
        params.put("pack_id", (levelData.getPackIndex() + 1) + "");
        params.put("sub_action", "restart");
        game.tracker.trackEventWithParams("game", new HashMap<String, String>(params), false);
        Analytics.sendRequest(null, params);

    }

    /**
     * Sends a "game"/"hint" event; called at the start of showHint.
     */
    private void reportHint()
    {
        Log.e("TAGLOG","GameScreen.reportHint");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "game");
        params.put("level_id", (levelData.getLevelIndex() + 1) + "");
        params.put("pack_id", (levelData.getPackIndex() + 1) + "");
        params.put("sub_action", "hint");
        game.tracker.trackEventWithParams("game", new HashMap<String, String>(params), false);
        Analytics.sendRequest(null, params);

    }

    /**
     * Picks a random palette, loads the board and any saved progress, attaches the input listener
     * and positions the board. It reads levelLabel and bottomTable, so buildButtons must have run
     * first.
     */
    private void setupBoard()
    {
        Log.e("TAGLOG","GameScreen.setupBoard");
        // nextFloat is in [0, 1), so after truncation the index is always between 0 and
        // palettes.length - 1.
        int paletteIndex = (int)((Log2.random().nextFloat() * Palette.palettes.length));
        Palette.base = Palette.palettes[paletteIndex];
        // libGDX Color.add clamps each channel to [0, 1]. A base channel of 0.5 gives light 0.656
        // and dark 0.344, while 0.9 gives light 1.0.
        Palette.light = new Color(Palette.base).add(
            0.156f,  0.156f, 0.156f, 0);
        Palette.dark = new Color(Palette.base)
            .add(-0.156f, -0.156f, -0.156f, 0);

        Palette.neutral = new Color(0xccd1d9ff);

        board = levelData.board;
        // The line count only sets the starting capacity; the array can grow past it.
        undoStack = new Array<LevelItem>(board.getLines().size);
        // Dots are sorted with the board's comparator before they are coloured and animated in
        // that order.
        board.getDots().sort(Board.DOT_COMPARATOR);

        for (int i = 0; i < board.getDots().size; i++)
        {
            board.getDots().get(i).setColor(Palette.base);
            board.getDots().get(i).showAnimated(0.3167f);
        }

        // An empty string means no progress is stored for this level.
        String progress = Prefs.getString("save_" + levelData.getPackIndex() + "_" + levelData.getLevelIndex());
        if (!progress.isEmpty())
        {
            try
            {
                JSONObject json = new JSONObject(progress);
                for (int i = 0; i < board.getLines().size; i++)
                {
                    // States are restored by line index. If a key is missing, getInt throws, the
                    // catch prints the trace, lines set before it keep their new state, and the
                    // save is not cleared.
                    board.getLines().get(i).setState(json.getInt(i + ""));
                }
                // The save is cleared as soon as the line states are read, so it is used for one
                // load; saveProgress writes a fresh one on back.
                Prefs.putString("save_" + levelData.getPackIndex() + "_" + levelData.getLevelIndex(), "");
                String active = json.getString("active");
                for (int i = 0; i < board.getDots().size ;i++)
                {
                    // The first dot whose text equals the saved "active" text becomes the
                    // selection; if none matches, no selection is set.
                    if (board.getDots().get(i).getText().equals(active))
                    {
                        board.setSelection(new DotSelection(board.getDots().get(i)));
                        break;
                    }
                }
                JSONArray stack = json.getJSONArray("undo");
                // Each saved id is mapped back to the line with that id and pushed in the saved
                // order. Ids with no matching line are skipped.
                for (int i = 0; i < stack.length(); i++)
                {
                    for (int j = 0; j < board.getLines().size; j++)
                    {
                        if (board.getLines().get(j).getId() == ((int)stack.get(i)))
                        {
                            undoStack.add(board.getLines().get(j));
                            break;
                        }
                    }
                }

                // Restored last, so hintsUsed stays 0 when anything earlier in the save fails to
                // parse.
                hintsUsed = json.getInt("countOfHint");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        for (LevelItem line : board.getLines())
        {
            line.showAnimated(0.3167f + 0.08f * 2.0f);
        }

        // The listener gets the same undoStack array that undo, showHint and saveProgress use.
        inputListener = new BoardInputListener(game, board, undoStack);
        board.addListener(inputListener);

        float titleHeight = levelLabel.getPrefHeight();
        // availableHeight is the space above the bottom table; the banner is only subtracted when
        // not premium. The board is centred between the title (height titleHeight) and
        // availableHeight. With screenHeight 1280, margin 20, banner 100, table 150 and
        // titleHeight 120, availableHeight is 1010 and y is (1010 - 120) / 2 + 120 = 565.
        float availableHeight = screenHeight - LinerGame.bottomMargin
            - (game.adsRemoved ? 0 : LinerGame.bannerHeight) - bottomTable.getHeight();

        board.setPosition(screenWidth / 2.0f, (availableHeight - titleHeight) / 2 + titleHeight, Align.center);

        stage.addActor(board);

        // This screen becomes the listener's BoardListener only after the board is on stage.
        inputListener.setListener(this);
    }

    /**
     * Creates the title with back on the left, menu on the right and calendar to the left of menu.
     * It also creates the bottom row of undo, restart and hint, plus a fairy button when hints are
     * not free.
     */
    @Override
    public void buildButtons()
    {
        Log.e("TAGLOG","GameScreen.buildButtons");
        // Shows the 1-based level over the level count, for example "5/20" for levelIndex 4 of 20.
        levelLabel = new LevelTitle(game, (levelData.getLevelIndex() + 1) + "/" + levelData.getLevelCount());
        levelLabel.pack();

        // top
        Button.ButtonStyle menuIconStyle = new Button.ButtonStyle();
        menuIconStyle.up = new TextureRegionDrawable(game.resources.menuIcon);
        menuButton = new Button(menuIconStyle);

        // Align.left makes x the left edge and y the vertical centre, so the menu's right edge
        // sits at the title's preferred width. With a width of 480 and a 60-wide button, x is 420.
        menuButton.setPosition(levelLabel.getPrefWidth() - menuButton.getWidth(),
            levelLabel.getHeight() / 2, Align.left);
        levelLabel.addActor(menuButton);
        menuButton.addListener(new ClickListener()
        {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                menuButton.setColor(1, 1, 1, 1);
            }
            @Override
            public boolean touchDown( InputEvent event,
                                           float x, float y, int pointer, int button )
            {
                // Pressing dims the button to 60% alpha, and touchUp restores full alpha.
                menuButton.setColor(1, 1, 1, 0.6f);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x,
                                      float y )
            {
                // Shows an interstitial, then hands the menu button's centre to initScreen.
                AdManager.showInterstitial();
                game.tracker.trackEventWithParams(getScreenType().name() + "_btn_menu", null, false);

                game.initScreen(GameScreen.this, menuButton.getX(Align.center), menuButton.getY(Align.center));
            }

        });

        Button.ButtonStyle backIconStyle = new Button.ButtonStyle();
        backIconStyle.up = new TextureRegionDrawable(game.resources.backIcon);
        backButton = new Button(backIconStyle);

        backButton.addListener(new ClickListener()
        {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                backButton.setColor(1, 1, 1, 1);
            }
            @Override
            public boolean touchDown( InputEvent event,
                                           float x, float y, int pointer, int button )
            {
                backButton.setColor(1, 1, 1, 0.6f);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x,
                                      float y )
            {
                // Going through onBackPressed saves the progress before the screen changes.
                onBackPressed();
                Log.e("TAGLOG","GameScreen back button clicked");
                game.tracker
                    .trackEventWithParams(getScreenType().name() + "_btn_back", null, false);

            }

        });

        backButton.setPosition(0, levelLabel.getHeight() / 2, Align.left);

        levelLabel.addActor(backButton);

        Button.ButtonStyle challengeButtonStyle = new Button.ButtonStyle();
        challengeButtonStyle.up = new TextureRegionDrawable(game.resources.calendarIcon);
        challengeButton = new TodayMarker(game, Palette.todayColor, Color.BLACK, challengeButtonStyle);

        challengeButton
            .addListener(new ClickListener()
            {
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);
                    challengeButton.setColor(1, 1, 1, 1);
                }
                @Override
                public boolean touchDown( InputEvent event,
                                               float x, float y, int pointer, int button )
                {
                    challengeButton.setColor(1, 1, 1, 0.6f);
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void clicked(InputEvent event, float x,
                                          float y )
                {
                    AdManager.showInterstitial();
                    // Opens LevelScreen with -1 for both pack and level indexes.
                    changeScreen(new LevelScreen(game, -1, -1));
                    game.tracker.trackEventWithParams(getScreenType().name() + "_btn_challenge", null, false);
                }

            });

        // Align.right puts the calendar's right edge at the menu button's left x.
        challengeButton.setPosition(menuButton.getX(), levelLabel.getHeight() / 2, Align.right);
        levelLabel.addActor(challengeButton);

        // bottom
        Button.ButtonStyle undoStyle = new Button.ButtonStyle();
        undoStyle.up = new TextureRegionDrawable(game.resources.undoIcon);
        undoButton = new HighlightedIcon(game, Palette.normal, Palette.accent, Palette.shadow, undoStyle);
        undoButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y )
            {
                game.tracker.trackEventWithParams(getScreenType().name() + "_btn_undo", null, false);

                // Undoes the last line and moves the selection to the line's other endpoint. For a
                // line from A to B, a selection ending on A moves to B, and otherwise it moves to
                // A.
                if (undoStack.size > 0)
                {
                    Sounds.play(Sounds.UNDO);

                    int index = undoStack.size - 1;

                    undoStack.get(index).undo();

                    if (board.getSelection() != null && board.getSelection().getLastDot() != null)
                    {
                        if (board.getSelection().getLastDot().equals(undoStack.get(index).getStart()))
                        {
                            board.getSelection().setDot(undoStack.get(index).getEnd());
                        }
                        else
                        {
                            board.getSelection().setDot(undoStack.get(index).getStart());
                        }
                    }

                    undoStack.removeIndex(index);
                }

                // Also runs when undo is pressed with an empty stack, so the selection is cleared
                // in that case too.
                if (undoStack.size == 0)
                {
                    board.setSelection(null);
                }

            }

        });

        Button.ButtonStyle restartStyle = new Button.ButtonStyle();
        restartStyle.up = new TextureRegionDrawable(game.resources.restartIcon);
        restartButton = new HighlightedIcon(game, Palette.normal, Palette.accent, Palette.shadow, restartStyle);
        restartButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y )
            {
                game.tracker.trackEventWithParams(getScreenType().name() + "_btn_restart", null, false);

                // Restart picks a new palette and replays the show animations. recordShowTime runs
                // only when showInterstitial reports that an ad was shown.
                resetBoard(true);

                reportRestart();

                if (game.adManager != null && game.adManager.showInterstitial("restart_game"))
                {
                    game.adManager.recordShowTime();
                }
            }

        });

        Button.ButtonStyle hintButtonStyle = new Button.ButtonStyle();
        hintButtonStyle.up = new TextureRegionDrawable(game.resources.hintIcon);
        hintButton =
            new CounterActor(game, Palette.normal, Palette.todayColor, Color.BLACK, hintButtonStyle);

        // The counter shows the current coin balance from Settings.
        hintButton.setCount(Settings.getInstance().getCoins());
        hintButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y )
            {
                Log.e("TAGLOG","GameScreen hint button clicked");
                game.tracker.trackEventWithParams(getScreenType().name() + "_btn_hint", null, false);
                Log.e("TAGLOG","GameScreen hint button clicked, tracked");
                // only one hint showing at a time
                if (hintHighlight != null)
                {
                    // Actions are still running while the previous hint is animating, so the tap
                    // is ignored.
                    int running = hintHighlight.getActions().size;
                    Log.e("TAGLOG","GameScreen hint button clicked, running actions " + running);
                    if (running > 0) return;
                }

                // In free mode no coins are spent. Among the shown code, free mode is switched on
                // after removing ads or buying the unlock SKU.
                boolean free = Settings.getInstance().isHintCountNow();
                Log.e("TAGLOG","GameScreen hint button clicked, free " + free);
                if (free)
                {
                    int moves = undoStack.size;
                    Log.e("TAGLOG","GameScreen hint button clicked, moves " + moves);
                    // Moves are wiped first because showHint rebuilds the solution from a clean
                    // board up to the current batch.
                    if (moves > 0)
                    {
                        resetBoard(false);
                    }

                    showHint();
                    Sounds.play(Sounds.HINT);
                }

                else
                {
                    // The "used_hint" preference is set only on the coin-paid path, even when no
                    // coins are left.
                    Prefs.putBoolean("used_hint", true);

                    int hints = Settings.getInstance().getCoins();
                    Log.e("TAGLOG","GameScreen hint button clicked, hints " + hints);
                    if (hints > 0)
                    {
                        // Spends one coin and refreshes the counter before the hint is shown.
                        Settings.getInstance().addCoins(-1);
                        hintButton.setCount(Settings.getInstance().getCoins());

                        int moves = undoStack.size;
                        Log.e("TAGLOG","GameScreen hint button clicked, moves " + moves);
                        if (moves > 0)
                        {
                            resetBoard(false);
                        }

                        showHint();
                        Sounds.play(Sounds.HINT);
                    }

                    else
                    {
                        // With no coins left, the rewarded video is requested on the Android UI
                        // thread.
                        Activity activity= GameApplication.getActivity();
                        if (activity!= null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    IronSourceAdManager.showIronSourceRewardedVideo();
                                }
                            });

                        }
                        boolean hasAd = game.adManager.isRewardedVideoReady();
                        Settings.getInstance().addCoins(1);
                        hintButton.setCount(Settings.getInstance().getCoins());
                        Log.e("TAGLOG","GameScreen hint button clicked, no hints left");

                        // If a rewarded video is ready, a RewardedScreen offers it; otherwise an
                        // interstitial is tried and its show time is recorded when it appears.
                        if (hasAd)
                        {
                            changeScreen(new RewardedScreen(game, Assets.REWARD_TITLE, Assets.REWARD_MESSAGE)
                                {
                                    @Override
                                    public void onRewardDeclined()
                                    {

                                    }

                                    @Override
                                    public void onRewardAccepted() {
                                        // Clearing rewardPending before the reward arrives makes
                                        // onPurchaseResult grant getPrizeRewarded instead of the
                                        // fairy prize.
                                        game.tracker.trackEventWithParams(getScreenType().name() + "_watch_rewarder", null, false);
                                        if (game.adManager.isRewardedVideoReady()){
                                            Log.e("TAGLOG","GameScreen reward accepted, video ready");
                                            game.adManager.showRewardedVideo();
                                            LinerGame.rewardPending = false;
                                        }
                                        else{
                                            // With no video ready, accepting falls back to an
                                            // interstitial.
                                            Log.e("TAGLOG","GameScreen reward accepted, no video");
                                            if (game.adManager.showInterstitial(Assets.AD_PLACEMENT)) {
                                                game.adManager.recordShowTime();
                                            }
                                        }

                                    }
                                });
                        }
                        else if (game.adManager.showInterstitial(Assets.AD_PLACEMENT))
                        {
                            game.adManager.recordShowTime();
                        }
                    }
                }
            }

        });

        // The row reports a preferred height 10% above its content, so content 100 high packs to
        // 110.
        bottomTable = new HorizontalGroup()
            {
                @Override
                public float getPrefHeight()
                {
                    return super.getPrefHeight() * 1.1f;
                }
            };
        // The gap is 0.67 of the undo icon's width, so a 90-wide icon gives gaps of 60.3.
        bottomTable.space(undoButton.getWidth() * 0.67f);

        bottomTable.addActor(undoButton);
        bottomTable.addActor(restartButton);
        bottomTable.addActor(hintButton);

        // Packing fixes the row's size, which addTitle and setupBoard then read.
        bottomTable.pack();

        // The fairy button is created only when hints cost coins; show removes it if free mode is
        // turned on later.
        if (!Settings.getInstance().isHintCountNow())
        {
            fairyButton = new FairyButton(game);

            fairyButton.addListener(
                new ClickListener()
                {
                    // Sets the flag before the video starts, so onPurchaseResult grants the fairy amount.
                    @Override
                    public void clicked(InputEvent event, float x, float y )
                    {
                        fairyButton.hide();
                        LinerGame.rewardPending = true;
                        game.tracker.trackEventWithParams("fairy_btn_clicked", null, false);
                        game.adManager.showRewardedVideo();
                    }
                });
        }
    }

    /**
     * Reveals the solution in batches of five lines, taken in board.getLines() order, and animates
     * a path through their dots. Batch n covers indexes 5n to 5n+4, clamped to the line count.
     * With 12 lines, hintsUsed 0 gives start 0 and end 5, hintsUsed 2 gives 10 and 12, and
     * hintsUsed 3 gives start min(15, 11) = 11 and end 12.
     */
    final void showHint()
    {
        Log.e("TAGLOG","GameScreen.showHint");
        reportHint();
        // The previous animator is stopped and detached before a new one replaces it.
        if (hintHighlight != null)
        {
            hintHighlight.clearActions();
            hintHighlight.remove();
        }

        hintHighlight = new PathAnimator(game);

        int start = Math.min(hintsUsed * 5, board.getLines().size - 1);
        int end = Math.min(start + 5, board.getLines().size);

        // For a later hint, every solution line before start is first connected on the board and
        // pushed onto undoStack, so undo can take those lines back.
        if (hintsUsed > 0)
        {
            int previousStart = (hintsUsed - 1) * 5;

            // The hint click reset the player's moves, so the solution up to this batch is drawn
            // again (a double line's second pass connects it a second time).
            for (int i = 0; i < start; i++)
            {
                for (LevelItem line : board.getLines())
                {
                    if (line.isEnabled() && !line.isCompleted() && line.match(
                        board.getLines().get(i).getStart(), board.getLines().get(i).getEnd(), false) != LevelItem.LineMatchResult.NO_EQUAL)
                    {
                        line.connect();
                        undoStack.add(line);
                        break;
                    }
                }
            }

            // k counts the replayed solution steps in order. Only steps from the previous batch, k
            // >= previousStart, are highlighted: with hintsUsed 2, start is 10 and steps 5 to 9
            // light up.
            int k = 0;
            for (int i = 0; k < start
                && i < board.getLines().size; i++)
            {
                if (board.getLines().get(i).isCompleted())
                {
                    if (k >= previousStart)
                    {
                        board.getLines().get(i).showHint();
                    }

                    k++;
                    continue;
                }

                // A line that is not completed stands for a step already made by an earlier
                // completed line between the same two dots. That earlier line is highlighted and
                // counted in its place.
                for (int j = 0; j < i; j++)
                {
                    if (board.getLines().get(j).isCompleted() && board.getLines().get(j).match(
                        board.getLines().get(i).getStart(), board.getLines().get(i).getEnd(), false) != LevelItem.LineMatchResult.NO_EQUAL)
                    {
                        if (k >= previousStart)
                        {
                            board.getLines().get(j).showHint();
                        }

                        k++;
                        break;
                    }
                }
            }

            // The selection moves to the end of the last replayed line, which is where the new
            // batch's path begins.
            board.setSelection(
                new DotSelection(board.getLines().get(start - 1).getEnd()));
        }

        Array<HintLabel> dots = new Array<HintLabel>();

        // The path starts at the first batch line's start dot, then adds each batch line's end
        // dot, giving six dots for a full batch.
        dots.add(board.getLines().get(start).getStart());

        for (int i = start; i < end;i++)
        {
            dots.add(board.getLines().get(i).getEnd());
        }

        hintHighlight.playWinPath(dots, false);
        board.addActor(hintHighlight);
        // Incremented after the path is built, so the next hint reveals the following batch.
        hintsUsed++;
    }

    /**
     * Restores every line to its initialState and unsolved, resets every dot, and clears the undo
     * stack, the selection and the hint animator. Restart passes true to get a new palette and
     * replay the show animations. The hint click passes false, keeping the colours. hintsUsed is
     * not changed here.
     */
    final void resetBoard(boolean newPalette)
    {
        Log.e("TAGLOG","GameScreen.resetBoard");
        if (newPalette)
        {
            int paletteIndex = (int)((Log2.random().nextFloat() * Palette.palettes.length));
            Palette.base = Palette.palettes[paletteIndex];
            Palette.light = new Color(Palette.base).add(
                0.156f,  0.156f, 0.156f, 0);
            Palette.dark = new Color(Palette.base)
                .add(-0.156f, -0.156f, -0.156f, 0);

            Palette.neutral = new Color(0xccd1d9ff);
        }

        if (hintHighlight != null)
        {
            hintHighlight.clearActions();
            hintHighlight.remove();
            // Nulling it lets the next hint click skip the check for a running animation.
            hintHighlight = null;
        }

        undoStack.clear();
        board.setSelection(null);

        for (int i = 0; i < board.getLines().size; i++)
        {
            board.getLines().get(i).setSolved(false);
            board.getLines().get(i).setState(board.getLines().get(i).initialState);
        }

        for (int i = 0; i < board.getDots().size; i++)
        {
            board.getDots().get(i).clearParticle();
            // Particles are cleared before each dot is reset.
            board.getDots().get(i).reset();
        }

        if (newPalette)
        {
            for (int i = 0; i < board.getDots().size; i++)
            {
                board.getDots().get(i).setColor(Palette.base);
                board.getDots().get(i).showAnimated(0.3167f);
            }

            for (LevelItem line : board.getLines())
            {
                line.showAnimated(2.0f * 0.08f + 0.3167f);
            }
        }
    }

    /**
     * Puts the title and bottom row on stage, either sliding or placed directly. With screenHeight
     * 1280, a row height of 150, banner 100 and margin 20, the row starts at y 1280 and moves by
     * -270 to 1010. That equals the non-sliding position.
     */
    @Override
    public void addTitle()
    {
        Log.e("TAGLOG","GameScreen.addTitle");
        if (slideIn)
        {
            levelLabel.setPosition(0, -levelLabel.getHeight());
            levelLabel.addAction(Actions.moveTo(
                0, 0,  0.3167f, Interpolation.linear));

            bottomTable.setPosition(screenWidth / 2.0f, screenHeight, Align.bottom);

            if (!game.adsRemoved)
            {
                bottomTable.addAction(Actions.sequence(Actions.moveBy(0, -(bottomTable.getHeight() + LinerGame.bannerHeight + LinerGame.bottomMargin), 0.3167f, Interpolation.linear),
                    Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The hint counter label appears only after the slide ends, and only while
                        // hints cost coins and ads are shown.
                        if (!Settings.getInstance().isHintCountNow() && !game.adsRemoved)
                        {
                            hintButton.showLabel();
                        }
                    }
                })));
            }
            else
            {
                // With ads removed, the banner height is left out and the row height is scaled by
                // 1.1 for the move.
                bottomTable.addAction(Actions.sequence(Actions.moveBy(0, -(bottomTable.getHeight() * 1.1f + LinerGame.bottomMargin), 0.3167f, Interpolation.linear),
                    Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (!Settings.getInstance().isHintCountNow() && !game.adsRemoved)
                        {
                            hintButton.showLabel();
                        }
                    }
                })));
            }
        }
        else
        {
            levelLabel.setPosition(0, 0);
            bottomTable.setPosition(screenWidth / 2.0f,
                screenHeight - LinerGame.bottomMargin
                    - LinerGame.bannerHeight - bottomTable.getHeight(), Align.bottom);

            if (!Settings.getInstance().isHintCountNow() && !game.adsRemoved)
            {
                hintButton.showLabel();
            }
        }

        stage.addActor(levelLabel);
        stage.addActor(bottomTable);

        // The panel is added only when ads are shown and LinerGame.fitsPanel is set.
        if (!game.adsRemoved && LinerGame.fitsPanel)
        {
            removeAdsPanel = new RemoveAdsPanel(game);
            stage.addActor(removeAdsPanel);
            // Behind the board and the button row, which it would otherwise cover and block.
            removeAdsPanel.toBack();
        }
        // The fairy button is added after the title and bottom row.
        if (fairyButton != null)
        fairyButton.addToStage(stage);
    }

    /**
     * Clears the screen unless skipClear is set, and while ads are shown draws nothing else for
     * the first 0.3 seconds (about 18 frames at 60 fps). After that it advances the stage, draws
     * the title and board debug shapes, then draws the stage over them.
     */
    @Override
    public void render(float delta) {
        if (! skipClear)
        {
            Gdx.gl.glClearColor(
                Palette.clearColor.r,
                Palette.clearColor.g,
                Palette.clearColor.b,
                1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        }

        elapsed+= delta;
        if (! game.adsRemoved)
        {
            if (elapsed < 0.3f)
            {
                return;
            }
        }

        camera.update();
        batch.setProjectionMatrix(camera.combined);

        stage.act(delta);

        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        levelLabel.drawDebug(shapeRenderer);
        board.drawDebug(shapeRenderer);
        shapeRenderer.end();

        stage.draw();
    }

    /**
     * Refreshes the coin count and the calendar pulse each time the screen is shown. When ads are
     * removed it also repositions the bottom row, removes the panel and switches hints to free
     * mode with an Integer.MAX_VALUE balance. In free mode the hint button is reset and the fairy
     * button is dropped.
     */
    @Override
    public void show()
    {
        Log.e("TAGLOG","GameScreen.show");
        super.show();
        hintButton.setCount(Settings.getInstance().getCoins());
        challengeButton.refreshPulse();

        if (game.adsRemoved)
        {
            // No actions means the slide from addTitle is finished or never ran, so repositioning
            // here does not disturb a running move.
            if (bottomTable.getActions().size == 0)
            {
                bottomTable.setPosition(screenWidth / 2.0f, screenHeight -
                    bottomTable.getHeight() * 1.1f, Align.bottom);
            }

            if (removeAdsPanel != null)
            {
                removeAdsPanel.remove();
                removeAdsPanel = null;
            }

            hintButton.reset();
            Settings.getInstance().setCoins(Integer.MAX_VALUE);
            Settings.getInstance().setHintCountNow(true);
        }

        if (Settings.getInstance().isHintCountNow())
        {
            hintButton.reset();
            if (fairyButton != null)
            {
                fairyButton.clearActions();
                fairyButton.remove();
                fairyButton = null;
            }
        }

        // Banners are requested every time this screen is shown.
        game.adManager.showBanners();
    }

    /**
     * Saves progress, stops the fairy button's actions and leaves the level. It returns false.
     */
    @Override
    public boolean onBackPressed()
    {
        Log.e("TAGLOG","GameScreen.onBackPressed");
        saveProgress();
        if (fairyButton != null)
        {
            fairyButton.clearActions();
        }

        // Pack indexes of 1000 and above return to LevelScreen at the current pack and level, for
        // example LevelScreen(1003, level). Other packs go to LevelSelectScreen for their pack.
        if (levelData.getPackIndex() >= 1000)
        {
            changeScreen(
                new LevelScreen(game, levelData.getPackIndex(), levelData.getLevelIndex()));
        }
        else
        {
            changeScreen(new LevelSelectScreen(game, levelData.getPackIndex()));
        }

        return false;
    }

    @Override
    public ScreenType getScreenType()
    {
        return ScreenType.GAME_SCREEN;
    }

    @Override
    public void onEvent(Event event )
    {
        switch(event)
        {
            case SHOW_ERROR:
            {
                // Help opens when bit 1 is set and that help is not yet seen, for example with
                // flags 2, 3 or 6. The preference key uses the whole flags value, so flags 2 and 3
                // are tracked separately.
                if ((levelData.getFlags() & 2) != 0
                    && !Prefs.getBoolean("lock_direction_show" + levelData.getFlags()))
                {
                    changeScreen(
                        new HelpScreen(game, levelData.getFlags())
                        {
                            @Override
                            public boolean onBackPressed()
                            {
                                // Backing out of this help releases the board's current selection
                                // before the normal back handling.
                                if (board.getSelection() != null)
                                {
                                    board.getSelection().release();
                                }

                                return super.onBackPressed();
                            }
                        });
                }

                break;
            }

            case READY_FOR_END:
            {
                if (fairyButton != null)
                {
                    fairyButton.hide();
                    fairyButton.clearActions();
                    fairyButton.remove();
                    fairyButton = null;
                }

                // READY_FOR_END removes the fairy button, blocks input and detaches the hint
                // animation.
                setInputBlocked(true);

                if (hintHighlight != null)
                {
                    hintHighlight.remove();
                }

                break;
            }

            case WIN:
            {
                if (fairyButton != null)
                {
                    fairyButton.hide();
                    fairyButton.clearActions();
                    fairyButton.remove();
                    fairyButton = null;
                }

                // This marks the help from logScreenShown as seen, using the same condition. For a power
                // of two, flags != 1 is the same as bit 0 being clear.
                if (MathUtils.isPowerOfTwo(levelData.getFlags())
                    && levelData.getFlags() != 1
                    && !Prefs.getBoolean("lock_direction_show" + levelData.getFlags()))
                {
                    Prefs.putBoolean("lock_direction_show" + levelData.getFlags(), true);
                }

                // Analytics are sent before the snapshot is taken, for daily and non-daily levels
                // alike.
                reportLevelComplete();
                if (! levelData.isDaily())
                {
                    // Dots are reset and every line is marked solved, so the snapshot shows the
                    // finished board without the hint path.
                    for (int i = 0; i < board.getDots().size; i++)
                    {
                        board.getDots().get(i).reset();
                    }

                    for (int i = 0; i < board.getLines().size; i++)
                    {
                        board.getLines().get(i).setSolved(true);
                    }

                    if (hintHighlight != null)
                    {
                        hintHighlight.remove();
                    }

                    // Draws a white rectangle 10 units larger on each side, then the board's debug
                    // shapes and the board itself, straight into the current framebuffer.
                    // Log2.capture then reads these pixels back.
                    shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                    shapeRenderer.setColor(Color.WHITE);
                    shapeRenderer.rect(board.getX() - 10, board.getY() - 10, board.getPrefWidth() + 20,
                        board.getPrefHeight() + 20);
                    board.drawDebug(shapeRenderer);
                    shapeRenderer.end();

                    batch.begin();
                    board.draw(batch, 1);

                    batch.end();

                    // These convert from virtual screen units to physical pixels. For a
                    // 1080-pixel-wide device with screenWidth 540, pixelsPerUnitX is 2.
                    float pixelsPerUnitX = Gdx.graphics.getWidth() / screenWidth;
                    float pixelsPerUnitY = Gdx.graphics.getHeight() / screenHeight;

                    // Board size in physical pixels: a board 400 units wide with pixelsPerUnitX 2
                    // is 800 pixels.
                    int width = (int) (board.getWidth() * pixelsPerUnitX);
                    int height = (int) (board.getHeight()* pixelsPerUnitY);

                    // Pixel rows count from the other edge, so the board's top is subtracted from
                    // the physical height.
                    Pixmap captured = Log2.capture(
                        (int) (board.getX() * pixelsPerUnitX),
                        (int) (Gdx.graphics.getHeight() - board.getY(Align.top) * pixelsPerUnitY),
                        width,
                        height, false);

                    try {
                        float scale;
                        // The longer side is scaled to 75% of the level frame region's matching
                        // side. For 800 by 600 and a frame 320 wide, scale is 0.3, giving 240 by
                        // 180.
                        if (width > height)
                        {
                            scale = game.resources.levelFrame.getRegionWidth()
                                * 0.75f / width;
                        }
                        else
                        {
                            scale = game.resources.levelFrame.getRegionHeight()
                                * 0.75f / height;
                        }

                        captured =
                            Log2.scale(
                                (int) (width * scale),
                                (int) (height * scale),
                                captured);

                        // Written as CIM to local storage under "l<pack>_<level>.cim", for example
                        // "l0_4.cim" for pack 0, level 4.
                        PixmapIO.writeCIM(
                            Gdx.files.local(
                                "l"
                                    + levelData.getPackIndex()
                                    + "_"
                                    + levelData.getLevelIndex()
                                    + ".cim"), captured);
                    }
                    catch (Exception ex) {
                        Log2.log("cache image error " + ex.getMessage());
                    }

                    // The Pixmap held in captured is disposed once writing has finished or failed.
                    if (captured != null) {
                        captured.dispose();
                    }
                }

                // The win screen opens for daily and non-daily levels alike.
                changeScreen(new WinScreen(game, levelData));
                break;
            }

            default:
                break;
        }
    }

    /**
     * A "rewarded" value of "1" adds coins and refreshes the counter. A successful purchase of the
     * remove-ads SKU removes the panel and switches to free hints, and the unlock SKU also
     * switches to free hints.
     */
    @Override
    public void onPurchaseResult(HashMap<String, String> results)
    {
        Log.e("TAGLOG","GameScreen.onPurchaseResult");
        super.onPurchaseResult(results);

        if (results.containsKey("rewarded") && results.get("rewarded").equals("1"))
        {

            // The fairy click sets rewardPending, and an accepted rewarded video clears it, so
            // this flag picks the fairy prize or the regular rewarded prize. It is cleared after
            // either grant.
            if (LinerGame.rewardPending == true)
            {
                Settings.getInstance().addCoins(Settings.getInstance().getPrizeFairy());
            }
            else
            {
                Settings.getInstance().addCoins(Settings.getInstance().getPrizeRewarded());
            }

            LinerGame.rewardPending = false;
            hintButton.setCount(Settings.getInstance().getCoins());
        }

        if (results.containsKey("success") && results.get("success").equals("1")
            && results.containsKey("sku"))
        {
            String sku = results.get("sku");
            if (sku.equals(LinerGame.removeAdsSku))
            {
                if (removeAdsPanel != null)
                {
                    removeAdsPanel.remove();
                    removeAdsPanel = null;
                }
                Settings.getInstance().setHintCountNow(true);
            }
            if (sku.equals(LinerGame.unlockSku))
            {
                Settings.getInstance().setHintCountNow(true);
            }
        }
    }

    /**
     * The ShapeRenderer belongs to this screen and is released after the base disposal.
     */
    @Override
    public void dispose() {
        super.dispose();
        shapeRenderer.dispose();
    }
}
