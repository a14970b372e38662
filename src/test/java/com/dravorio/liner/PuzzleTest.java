/*
 * Drives the running game through a session from GameTestBase. Each test opens a screen, lets its
 * intro run, then feeds strokes built from the board's own solution lines into the input harness,
 * and checks line states, BoardListener events, saved prefs and the screen that follows. The
 * helpers form one chain: path turns a range of solution lines into the dots to pass through, draw
 * turns those dots into one drag in screen coordinates, and count sums the line states. listen
 * wraps the screen's input listener so events are recorded before the screen handles them. Private
 * fields are read by name through field, so renaming them breaks these tests.
 */
package com.dravorio.liner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.dravorio.liner.calendar.BoardInputListener;
import com.dravorio.liner.calendar.PathAnimator;
import com.dravorio.liner.color.Board;
import com.dravorio.liner.color.BoardListener;
import com.dravorio.liner.color.HintLabel;
import com.dravorio.liner.color.Level;
import com.dravorio.liner.color.LevelItem;
import com.dravorio.liner.color.Settings;
import com.dravorio.liner.host.GameSession;
import com.dravorio.liner.host.GdxHarness;
import com.dravorio.liner.screen.BaseScreen;
import com.dravorio.liner.screen.GameScreen;
import com.dravorio.liner.screen.HelpScreen;
import com.dravorio.liner.screen.LevelPackScreen;
import com.dravorio.liner.screen.LevelSelectScreen;
import com.dravorio.liner.screen.TutorialScreen;
import com.dravorio.liner.screen.WinScreen;
import com.dravorio.liner.util.Prefs;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tutorial, playing a level, the win and the help. Levels are opened as LevelSelectScreen opens
 * them; level (pack, index) plays board (pack * 26 + index) mod 30 of levels/levels.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTest extends GameTestBase {

  // The tutorial's board, drawn along its path, wins into WinScreen with its thumbnail.
  @Test public void tutorialPathWinsIntoWinScreen() {
    GameSession session = start();
    TutorialScreen tutorial = session.waitFor(TutorialScreen.class);
    Board board = field(tutorial, "board");
    // Drawing every line from 0 to size in one stroke solves the board, and the win records the
    // solved flag and the thumbnail file for pack 0, level 0.
    draw(path(board, 0, board.getLines().size));
    session.waitFor(WinScreen.class);
    assertTrue(Prefs.getBoolean("level_solved_0_0"));
    assertTrue(Gdx.files.local("l0_0.cim").exists());
  }

  // Dragging along a level's lines connects them; WIN comes 2 s after the last one.
  @Test public void drawingALevelsLinesWinsIt() {
    GameScreen screen = open(0, 1);
    Board board = settle(screen);
    // Listening starts after settle, so the list holds only events from the strokes below.
    List<BoardListener.Event> events = listen(screen);
    draw(path(board, 0, 3));
    // Each drawn line adds state 1, so three lines give 3, and no event comes while lines remain.
    assertEquals(3, count(board));
    assertTrue(events.isEmpty());
    draw(path(board, 3, board.getLines().size));
    // READY_FOR_END arrives at once, but the screen stays until the delayed WIN.
    assertEquals(List.of(BoardListener.Event.READY_FOR_END), events);
    assertSame(screen, session.screen());
    session.waitFor(WinScreen.class);
    assertEquals(BoardListener.Event.WIN, events.get(1));
    assertTrue(Prefs.getBoolean("level_solved_0_1"));
    assertTrue(Gdx.files.local("l0_1.cim").exists());
  }

  // A one-way line drawn backwards connects nothing, sends SHOW_ERROR once, and shows the
  // help; forwards it connects. Board 5: 0-1>2-3-0.
  @Test public void oneWayLineRefusesTheWrongDirection() {
    GameScreen screen = open(0, 5);
    // Board 5 opens the one-way help first, and it must be dismissed before the GameScreen is
    // back.
    ok(session.waitFor(HelpScreen.class));
    Board board = settle(session.waitFor(GameScreen.class));
    List<BoardListener.Event> events = listen(screen);
    LevelItem oneWay = board.getLines().get(1);
    assertTrue(oneWay.getDirection());
    draw(oneWay.getEnd(), oneWay.getStart());
    assertEquals(0, count(board));
    assertEquals(List.of(BoardListener.Event.SHOW_ERROR), events);
    // The error brings the help up again, so it is dismissed before drawing forwards.
    ok(session.waitFor(HelpScreen.class));
    session.waitFor(GameScreen.class);
    draw(oneWay.getStart(), oneWay.getEnd());
    assertEquals(1, oneWay.getState());
  }

  // A double line takes two passes; undo takes back the last pass; restart clears the board.
  // Board 9: 0-1=2=1-3-0.
  @Test public void doubleLineTakesTwoPassesThenUndoAndRestart() {
    GameScreen screen = open(0, 9);
    ok(session.waitFor(HelpScreen.class));
    Board board = settle(session.waitFor(GameScreen.class));
    LevelItem twice = board.getLines().get(1);
    draw(twice.getStart(), twice.getEnd());
    // After one pass the state is 1 but the line is not complete; the pass back the other way
    // completes it.
    assertEquals(1, twice.getState());
    assertFalse(twice.isCompleted());
    draw(twice.getEnd(), twice.getStart());
    assertTrue(twice.isCompleted());

    Actor undo = field(screen, "undoButton");
    // The shadow's parent is the undo button, so the badge is drawn and moved with the button.
    assertSame(undo, ((Actor) field(undo, "shadow")).getParent()); // its badge is drawn with it
    session.tap(undo);
    // Undo takes back only the second pass: the state drops to 1 and the stroke resumes from the
    // line's end, where the first pass finished.
    assertEquals(1, twice.getState());
    assertSame(twice.getEnd(), board.getSelection().getLastDot());
    // Restart resets every line to 0, drops the selection and empties the undo stack.
    session.tap(field(screen, "restartButton"));
    assertEquals(0, twice.getState());
    assertNull(board.getSelection());
    assertEquals(0, ((Array<?>) field(screen, "undoStack")).size);
  }

  // A hint spends one and shows the next five lines; the second shows the five after them and
  // drawing those from where it leaves the stroke solves the level. Board 2: 8 lines.
  @Test public void hintsShowTheSolutionInBatches() {
    GameScreen screen = open(0, 2);
    Board board = settle(screen);
    // The balance is read first, so the cost of each hint is checked as a difference whatever the
    // starting coins.
    int coins = Settings.getInstance().getCoins();
    Actor hint = field(screen, "hintButton");
    session.tap(hint);
    assertEquals(coins - 1, Settings.getInstance().getCoins());
    PathAnimator shown = field(screen, "hintHighlight");
    assertEquals(Array.with(path(board, 0, 5)), shown.getPath());

    draw(path(board, 0, 2));
    // Stops the first highlight's actions before the next hint is requested.
    shown.clearActions();
    session.tap(hint);
    assertEquals(coins - 2, Settings.getInstance().getCoins());
    // Read again so the assertion sees whatever highlight the second hint left in the field.
    shown = field(screen, "hintHighlight");
    HintLabel[] next = path(board, 5, board.getLines().size);
    assertEquals(Array.with(next), shown.getPath());
    assertSame(next[0], board.getSelection().getLastDot());
    List<BoardListener.Event> events = listen(screen);
    draw(next);
    assertEquals(List.of(BoardListener.Event.READY_FOR_END), events);
  }

  // Back saves the progress; reopening the level restores it once, and play goes on from it.
  @Test public void backSavesProgressAndReopeningRestoresIt() {
    GameScreen screen = open(0, 1);
    Board board = settle(screen);
    // Two lines are drawn; back then stores them under save_0_1.
    draw(path(board, 0, 2));
    session.tap(field(screen, "backButton"));
    session.waitFor(LevelSelectScreen.class);
    assertFalse(Prefs.getString("save_0_1").isEmpty());

    screen = open(0, 1);
    board = settle(screen);
    assertEquals(2, count(board));
    assertSame(board.getLines().get(1).getEnd(), board.getSelection().getLastDot());
    assertEquals(2, ((Array<?>) field(screen, "undoStack")).size);
    assertTrue(Prefs.getString("save_0_1").isEmpty());
    draw(path(board, 2, 3));
    assertEquals(3, count(board));
  }

  // The win (and the "debug" pref: a tap wins): winning a pack's last level opens the next pack and
  // continue goes to the packs; another level's continue starts the next level; level select.
  @Test public void winOpensTheNextPackAndContinueGoesOn() {
    start().waitFor(TutorialScreen.class);
    // With debug set, a tap on the board wins at once, so no drawing is needed.
    Prefs.putBoolean("debug", true);
    // Index 25 is the last level of pack 3, since a pack has indices 0 to 25.
    GameScreen screen = open(3, 25);
    session.tap(settle(screen));
    WinScreen win = session.waitFor(WinScreen.class);
    assertTrue(Prefs.getBoolean("level_solved_3_25"));
    // Winning a pack's last level unlocks pack 4 and stores 4 under animation, while last_lp and
    // last_lv point at the level just won.
    assertTrue(Prefs.getBoolean("levelpack_open_4"));
    assertEquals(4, Prefs.getLong("animation"));
    assertEquals(3, Prefs.getLong("last_lp"));
    assertEquals(25, Prefs.getLong("last_lv"));
    tapWhenStill(field(win, "continueButton"));
    session.waitFor(LevelPackScreen.class);

    // Level 3 of pack 0 is not a pack's last level, so continue opens level 4 of the same pack and
    // no pack is unlocked.
    session.tap(settle(open(0, 3)));
    tapWhenStill(field(session.waitFor(WinScreen.class), "continueButton"));
    Level next = field(session.waitFor(GameScreen.class), "levelData");
    assertEquals(0, next.getPackIndex());
    assertEquals(4, next.getLevelIndex());
    assertFalse(Prefs.getBoolean("levelpack_open_1"));

    session.tap(settle(session.waitFor(GameScreen.class)));
    tapWhenStill(field(session.waitFor(WinScreen.class), "levelSelectButton"));
    session.waitFor(LevelSelectScreen.class);
  }

  // Each help (one-way, double lines) runs its demo board to the end; OK returns beneath.
  @Test public void helpDemoRunsItsPathAndOkReturns() {
    GameSession session = start();
    BaseScreen under = session.waitFor(TutorialScreen.class);
    for (int flags : new int[] {2, 4}) {
      HelpScreen help = new HelpScreen(session.game, flags);
      under.changeScreen(help);
      LevelItem[] lines = field(help, "lineActors");
      Actor ok = field(help, "okButton");
      // The demo is over when the OK button is fully opaque; up to 10 s of frames are allowed.
      assertTrue(session.until(() -> ok.getColor().a == 1f, 10000));
      for (LevelItem line : lines) assertTrue(line.isCompleted());
      session.tap(ok);
      assertSame(under, session.screen());
    }
  }

  // ---- helpers

  /** Lets the level's intro run, then returns its board. */
  private Board settle(GameScreen screen) {
    // The condition never holds, so this always runs a full second of frames.
    session.until(() -> false, 1000);
    return field(screen, "board");
  }

  private void ok(HelpScreen help) {
    // A few frames pass before OK is tapped.
    session.frames(3);
    session.tap(field(help, "okButton"));
  }

  /** Taps a button once its appear animation is over (it ignores taps before). */
  private void tapWhenStill(Actor button) {
    // The button ignores taps while any action is still on it, so this waits up to 5 s for them to
    // finish.
    assertTrue(session.until(() -> button.getActions().size == 0, 5000));
    session.tap(button);
  }

  private List<BoardListener.Event> listen(GameScreen screen) {
    List<BoardListener.Event> events = new ArrayList<>();
    BoardInputListener input = field(screen, "inputListener");
    // Each event is recorded first, then handed to the screen, so play goes on as normal.
    input.setListener(e -> { events.add(e); screen.onEvent(e); });
    return events;
  }

  /** The dots of the solution's lines from..to-1: the first line's start, then each end. */
  private static HintLabel[] path(Board board, int from, int to) {
    HintLabel[] dots = new HintLabel[to - from + 1];
    dots[0] = board.getLines().get(from).getStart();
    for (int i = from; i < to; i++) dots[i - from + 1] = board.getLines().get(i).getEnd();
    return dots;
  }

  /** One stroke through the dots' centres. */
  private void draw(HintLabel... dots) {
    float[][] points = new float[dots.length][];
    for (int i = 0; i < dots.length; i++) {
      // Each dot's centre is turned into screen coordinates because the drag is injected as raw
      // input.
      Vector2 p = session.onScreen(dots[i], dots[i].getWidth() / 2, dots[i].getHeight() / 2);
      points[i] = new float[] {p.x, p.y};
    }
    // All points go into one drag, so the board sees a single continuous stroke.
    GdxHarness.drag(points);
  }

  private static int count(Board board) {
    int drawn = 0;
    // A line's state counts its passes, so a double line drawn twice adds 2.
    for (LevelItem line : board.getLines()) drawn += line.getState();
    return drawn;
  }
}
