/*
 * Plays a demo of a level: its labels fade in, the board's dots and lines animate into view, and a
 * path animator traces the solving route. The constructor's call order matters, because addTitle
 * positions labels that buildButtons creates, and the path sequence reads the board that
 * setupBoard assigns. Board input goes through BoardInputListener to onEvent. On WIN, onEvent
 * captures the board's pixels, scales them, writes them as a cached image and opens WinScreen.
 * render draws the board's shapes with a ShapeRenderer that this screen owns and disposes.
 */
package com.dravorio.liner.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dravorio.liner.Assets;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.calendar.BoardInputListener;
import com.dravorio.liner.calendar.PathAnimator;
import com.dravorio.liner.color.Board;
import com.dravorio.liner.color.BoardListener;
import com.dravorio.liner.color.HintLabel;
import com.dravorio.liner.color.Level;
import com.dravorio.liner.color.LevelItem;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.util.Log2;
import com.dravorio.liner.util.Prefs;

public class TutorialScreen extends BaseScreen implements BoardListener {

  private Level level;
  private Board board;

  private ShapeRenderer renderer;

  // animator for path
  private PathAnimator animator;

  // labels for tutorial texts
  private Label titleLabel, hintLabel;
  private BoardInputListener inputListener;

  public TutorialScreen(final LinerGame game, Level level) {
    super(game);

    this.level = level;
    // build render bits
    renderer = new ShapeRenderer();
    renderer.setAutoShapeType(true);

    buildButtons();
    addTitle();
    setupBoard();
    animator = new PathAnimator(game);

    // label of first item, then extra label of every item
    Array<HintLabel> sequence = new Array<HintLabel>();
    sequence.add(board.getLines().get(0).getStart());
    for (int i = 0; i < board.getLines().size; i++) {
      LevelItem item = board.getLines().get(i);
      sequence.add(item.getEnd());
    }

    // start animating
    animator.playWinPath(sequence, true);
    board.addActor(animator);
    game.tracker.setBackgroundColor(Palette.primary);
  }

  @Override
  public void buildButtons() {
    Label.LabelStyle style = new Label.LabelStyle();
    style.font = game.resources.titleFont;
    style.fontColor = Palette.labelColor;

    titleLabel = new Label(Assets.titleText, style);
    titleLabel.setAlignment(Align.center);
    titleLabel.setColor(1, 1, 1, 0);

    style = new Label.LabelStyle();
    style.font = game.resources.textFont;
    style.fontColor = Palette.labelColor;

    // A fixed preferred width of 80% of the screen gives the wrapped hint text a stable line
    // width, for example 432 units on a 540-wide screen.
    hintLabel = new Label(Assets.hintText, style) {

      @Override
      public float getPrefWidth() {
        return screenWidth * 0.80f;
      }

    };
    hintLabel.setAlignment(Align.center);
    hintLabel.setWrap(true);
    // The label starts fully transparent; the fade-in added in addTitle reveals it.
    hintLabel.setColor(1, 1, 1, 0);
  }

  @Override
  public void addTitle() {
    // add actions to add animation
    float delay = 0.5f;
    float time = 0.5f;

    titleLabel.setPosition(screenWidth / 2f, screenHeight * 0.1f, Align.bottom);
    hintLabel.setPosition(screenWidth / 2f, screenHeight * 0.9f, Align.top);

    stage.addActor(titleLabel);
    stage.addActor(hintLabel);
    // The title waits about 0.16 s (0.5 × 0.3167) and fades in over 0.5 s. The hint waits 1.5 s,
    // so it appears after the title has finished.
    titleLabel.addAction(Actions.sequence(Actions.delay(time * 0.3167f), Actions.fadeIn(time)));
    // labels start with alpha 0, fade them in
    hintLabel.addAction(Actions.sequence(Actions.delay(delay * 3), Actions.fadeIn(time)));
  }

  private void setupBoard() {
    board = level.board;

    // Dots are sorted before their animations are started, so they are handled in comparator
    // order.
    board.getDots().sort(Board.DOT_COMPARATOR);
    float hintDelay = 0.5f, itemDelay = 0.5f;
    float hintAnimationTime = 0.5f, itemAnimationTime = 2 * hintAnimationTime;
    for (int i = 0; i < board.getDots().size; i++) {
      HintLabel label = board.getDots().get(i);
      // Each dot gets 0.5 + 0.5 = 1.0 s; each line below gets 1.0 + 0.5 = 1.5 s.
      label.showAnimated(hintAnimationTime + hintDelay);
    }

    // items appear after the hints
    for (int i = 0; i < board.getLines().size; i++) {
      LevelItem item = board.getLines().get(i);
      item.showAnimated(itemAnimationTime + itemDelay);
    }

    // The array is only given the line count as its initial capacity; it starts empty.
    inputListener = new BoardInputListener(game, board, new Array<>(board.getLines().size));
    board.addListener(inputListener);
    board.setPosition(screenWidth / 2f, screenHeight / 2f, Align.center);

    // add the board
    stage.addActor(board);
    // Until this is set, the listener has no BoardListener to report events to.
    inputListener.setListener(this);
  }

  @Override
  public void render(float delta) {
    // When skipClear is set, the previous frame's pixels stay and this frame is drawn over them.
    if (!skipClear) {
      Gdx.gl.glClearColor(Palette.clearColor.r, Palette.clearColor.g,
        Palette.clearColor.b, 1);
      Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }
    camera.update();
    batch.setProjectionMatrix(camera.combined);

    stage.act(delta);

    renderer.setProjectionMatrix(camera.combined);
    renderer.begin(ShapeRenderer.ShapeType.Filled);
    // Board shapes are drawn before stage.draw(), so stage actors land on top of them.
    board.drawDebug(renderer);
    renderer.end();

    stage.draw();
  }

  @Override
  public ScreenType getScreenType() {
    return ScreenType.TUTORIAL_SCREEN;
  }

  @Override
  public void onEvent(Event event) {
    switch (event) {
      case READY_FOR_END:
        // Input is blocked and the demo path removed, so player moves and the animation no longer
        // overlap.
        setInputBlocked(true);
        animator.clearActions();
        animator.remove();
        break;
      case WIN:
        animator.clearActions();
        animator.remove();
        // remove particle system
        for (int i = 0; i < board.getDots().size; i++) {
          final HintLabel label = board.getDots().get(i);
          label.clearParticle();
        }
        setInputBlocked(true);
        // record a screenshot of board, use scaled up values to make graphic larger
        float widthMultiplier = Gdx.graphics.getWidth() / screenWidth;
        float heightMultiplier = Gdx.graphics.getHeight() / screenHeight;
        int w = (int) (widthMultiplier * board.getWidth());
        int h = (int) (heightMultiplier * board.getHeight());
        Pixmap image =
          Log2.capture(
            (int)(widthMultiplier * board.getX()),
            (int)(Gdx.graphics.getHeight() - heightMultiplier * board.getY(Align.top)), w, h,
            false);
        try {
          // The longer side is scaled to 75% of levelFrame, e.g. w=800, h=600 and width 1000 give
          // factor 0.9375, so 750x562.
          float targetScale = 0.75f; // proportion of screen size
          float sourceAspect = w / (float) h;
          float factor;
          // An exactly square capture has aspect 1, so it takes the height branch.
          if (sourceAspect > 1) {
            // wide image, scale by width
            factor = game.resources.levelFrame.getRegionWidth() * targetScale / w;
          } else {
            // tall image, scale by height
            factor = game.resources.levelFrame.getRegionHeight() * targetScale / h;
          }
          // resize image
          image = Log2.scale((int)(w * factor), (int)(h * factor), image);
          // Pack 2, level 5 becomes "2_5.cim", which is written as "l2_5.cim" in local storage.
          String cacheImageName = level.getPackIndex() + "_" + level.getLevelIndex() + ".cim";
          PixmapIO.writeCIM(Gdx.files.local("l" + cacheImageName), image);
        } catch (Exception e) {
          // A failed resize or write is only logged; the screen still goes on to WinScreen.
          Log2.error("cache image error " + e.getMessage());
        }
        // dispose resources
        if (image != null) image.dispose();
        // The current largeScreen value is saved before the flag is reset, so it survives the move
        // to WinScreen.
        Prefs.putBoolean("large_screen", LinerGame.largeScreen);
        LinerGame.largeScreen = false;
        changeScreen(new WinScreen(game, level));
        break;
    }
  }

  @Override
  public boolean onBackPressed() {
      return false;
  }

  @Override
  public void dispose() {
    super.dispose();
    // The renderer is created in the constructor and belongs to this screen, so it is released
    // here after the base class cleanup.
    renderer.dispose();
  }
}
