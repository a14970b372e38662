/*
 * Drives the menu screens of a started game through taps, Back presses and stored preference
 * values. It then checks screen changes, stored keys, started intents and server requests. Screens
 * are opened with changeScreen, and settle waits real time for entrance actions before taps.
 */
package com.dravorio.liner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Array;
import com.dravorio.liner.calendar.CalendarWidget;
import com.dravorio.liner.calendar.LevelButton;
import com.dravorio.liner.color.Level;
import com.dravorio.liner.color.Settings;
import com.dravorio.liner.host.GameSession;
import com.dravorio.liner.host.GdxHarness;
import com.dravorio.liner.screen.BaseScreen;
import com.dravorio.liner.screen.BuyLevelPackScreen;
import com.dravorio.liner.screen.ConsentScreen;
import com.dravorio.liner.screen.DailyBonusScreen;
import com.dravorio.liner.screen.GameScreen;
import com.dravorio.liner.screen.HelpScreen;
import com.dravorio.liner.screen.LevelPackScreen;
import com.dravorio.liner.screen.LevelScreen;
import com.dravorio.liner.screen.LevelSelectScreen;
import com.dravorio.liner.screen.RateScreen;
import com.dravorio.liner.screen.RewardedScreen;
import com.dravorio.liner.screen.TutorialScreen;
import com.dravorio.liner.screen.WinScreen;
import com.dravorio.liner.screen.calendar.PackButton;
import com.dravorio.liner.util.Prefs;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Consent, packs, level select, the daily calendar, the daily bonus, the rate prompt and rewarded hints. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends GameTestBase {

  /** Opens a screen from the current one, as the program changes screens. */
  private <T extends BaseScreen> T open(T screen) {
    session.screen().changeScreen(screen);
    // Two frames let the new screen show and lay out before the caller reads its fields.
    session.frames(2);
    return screen;
  }

  /** Frames with real time passing, for the screens' entrance actions. */
  private void settle(long millis) {
    session.until(() -> false, millis);
  }

  private String nextUrl() {
    // getNextStartedActivity removes the intent it returns, so each URL is seen once and a later
    // call with no new start gives null.
    Intent i = shadowOf(session.launcher).getNextStartedActivity();
    return i == null ? null : i.getDataString();
  }

  /** The game screen a level opened, past the help screen that one-way and double-line levels show first. */
  private GameScreen gameScreen() {
    assertTrue(session.until(() -> session.screen() instanceof GameScreen || session.screen() instanceof HelpScreen, 10000));
    if (session.screen() instanceof HelpScreen) GdxHarness.key(KeyEvent.KEYCODE_BACK);
    return session.waitFor(GameScreen.class);
  }

  @Test public void consentAcceptedStoresTheFlagAndHandsOn() {
    // Started without start(), so no consent is stored yet and the consent screen appears.
    session = GameSession.start();
    ConsentScreen consent = session.waitFor(ConsentScreen.class);
    // Back is ignored here: the consent screen stays.
    GdxHarness.key(KeyEvent.KEYCODE_BACK);
    assertSame(consent, session.screen());
    session.tap(field(consent, "policyButton"));
    assertEquals(LinerGame.privacyPolicyUrl, nextUrl());
    session.tap(field(consent, "termsButton"));
    assertEquals(LinerGame.termsUrl, nextUrl());
    assertFalse(Prefs.getBoolean("granted_consent"));

    session.tap(field(consent, "acceptButton"));
    session.waitFor(TutorialScreen.class);
    assertTrue(Prefs.getBoolean("granted_consent"));
    assertFalse(session.game.tracker.isConsentRequired());
    // Accepting also reports the choice: the server gets a confirm_new request with gdpr "true".
    assertTrue(session.until(() -> !server.requests("confirm_new").isEmpty(), 5000));
    assertEquals("true", server.requests("confirm_new").get(0).get("gdpr"));
  }

  @Test public void packsShowStoredLocksAnimateANewPackOnceAndOpenLevelsOrTheBuyDialog() {
    start();
    session.waitFor(TutorialScreen.class);
    // Packs 2 and 3 are stored open and pack 1 is not, while pack 0 is open with no key at all.
    Prefs.putBoolean("levelpack_open_2", true);
    // as WinScreen stores a pack opened by finishing the one before it
    Prefs.putBoolean("levelpack_open_3", true);
    // An animation value of 3 makes pack 3 start locked and then open with its animation, after
    // which the key goes back to -1, the same value getLong gives for a key never written.
    Prefs.putLong("animation", 3);
    LevelPackScreen packs = open(new LevelPackScreen(session.game));
    PackButton[] buttons = field(packs, "packButtons");
    assertFalse(buttons[0].isDisabled());
    assertTrue(buttons[1].isDisabled());
    assertFalse(buttons[2].isDisabled());
    assertTrue(buttons[4].isDisabled());
    assertTrue("shown locked until its animation", buttons[3].isDisabled());
    assertTrue(session.until(() -> !buttons[3].isDisabled(), 2000));
    assertNotNull(field(buttons[3], "particleEffect"));
    assertEquals(-1, Prefs.getLong("animation"));

    // shown again: pack 3 is simply open, no second animation
    LevelPackScreen again = open(new LevelPackScreen(session.game));
    PackButton[] shown = field(again, "packButtons");
    assertFalse(shown[3].isDisabled());
    // 400 ms is long enough for an animation to have begun; the effect staying null shows that
    // none did.
    settle(400);
    assertNull(field(shown[3], "particleEffect"));

    // A locked pack opens the buy dialog for its index, and cancelling returns the very same pack
    // screen object.
    session.tap(shown[1]);
    BuyLevelPackScreen buy = session.waitFor(BuyLevelPackScreen.class);
    assertEquals(1, (int) field(buy, "levelIndex"));
    // Waits for the dialog's entrance actions before tapping cancel.
    settle(1000);
    session.tap(field(buy, "cancelButton"));
    assertSame(again, session.waitFor(LevelPackScreen.class));

    session.tap(shown[2]);
    LevelSelectScreen levels = session.waitFor(LevelSelectScreen.class);
    assertEquals(2, (int) field(levels, "packIndex"));
    session.tap(field(levels, "backButton"));
    LevelPackScreen back = session.waitFor(LevelPackScreen.class);
    // The first child of packTable is the daily-challenge entry with index -1, and it opens the
    // calendar LevelScreen.
    Actor daily = ((com.badlogic.gdx.scenes.scene2d.Group) field(back, "packTable")).getChildren().get(0);
    assertEquals(-1, ((PackButton) daily).getIndex());
    session.tap(daily);
    session.waitFor(LevelScreen.class);
  }

  @Test public void levelsShowLockedAndCompletedAndATapOpensTheLevel() throws Exception {
    start();
    session.waitFor(TutorialScreen.class);
    // Levels 0 and 1 of pack 1 are solved, and only level 0 gets a thumbnail file, l1_0.cim, so
    // buttons 0 and 1 differ only in their thumbnail.
    Prefs.putBoolean("level_solved_1_0", true);
    Prefs.putBoolean("level_solved_1_1", true);
    com.badlogic.gdx.graphics.Pixmap thumb = new com.badlogic.gdx.graphics.Pixmap(8, 8,
        com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888);
    com.badlogic.gdx.graphics.PixmapIO.writeCIM(com.badlogic.gdx.Gdx.files.local("l1_0.cim"), thumb);
    thumb.dispose();
    LevelSelectScreen select = open(new LevelSelectScreen(session.game, 1));
    LevelButton[] buttons = field(select, "levelButtons");
    assertEquals(26, buttons.length);
    assertTrue(buttons[0].isCompleted() && !buttons[0].isLocked());
    assertNotNull(field(buttons[0], "thumbnail"));
    assertTrue(buttons[1].isCompleted() && !buttons[1].isLocked());
    assertNull(field(buttons[1], "thumbnail"));
    // Level 2 follows the last solved level, so it is neither completed nor locked, while level 3
    // is locked.
    assertFalse(buttons[2].isCompleted() || buttons[2].isLocked());
    assertTrue(buttons[3].isLocked());

    // A tap on a locked level leaves the select screen showing.
    session.tap(buttons[3]);
    assertSame(select, session.screen());
    session.tap(buttons[2]);
    GameScreen game = gameScreen();
    Level level = field(game, "levelData");
    assertEquals(1, level.getPackIndex());
    assertEquals(2, level.getLevelIndex());
    assertFalse(level.isDaily());
  }

  /**
   * Month ids count from 1000 at the release month: with a release in month 3 of year Y, month 1
   * of year Y+1 gives 1 × 12 + 1000 + 1 − 3 = 1010.
   */
  private static int monthId(int year, int month) {
    return (year - GameConfig.releaseDate.year) * 12 + 1000 + month - GameConfig.releaseDate.month;
  }

  /**
   * Matches on the button's day of the month, counted from 1; a missing day fails the test.
   */
  @SuppressWarnings("unchecked")
  private static Actor day(CalendarWidget board, int day) {
    for (Actor b : (Array<Actor>) field(board, "dayButtons")) {
      if (((CalendarWidget.CalendarDate) field(b, "date")).day == day) return b;
    }
    throw new AssertionError("no day " + day);
  }

  private static boolean isOpen(Actor day) {
    // The state is compared by its string form, so the test needs no access to its type.
    return "OPEN".equals(String.valueOf((Object) field(day, "state")));
  }

  @Test public void calendarStaysInRangeLocksFutureDaysAndPlaysADailyLevel() {
    start();
    session.waitFor(TutorialScreen.class);
    // -1, -1 opens today's month with today selected.
    LevelScreen screen = open(new LevelScreen(session.game, -1, -1));
    CalendarWidget board = field(screen, "board");
    CalendarWidget.CalendarDate today = field(board, "today");
    int thisMonth = monthId(today.year, today.month);
    assertEquals(thisMonth, board.getMonthId());
    assertEquals(today.day, board.getSelected().day);
    Array<?> days = field(board, "dayButtons");
    // Every day up to today is open, and every later day is not.
    for (int d = 1; d <= days.size; d++) assertEquals("day " + d, d <= today.day, isOpen(day(board, d)));
    // no month after today's
    session.tap(field(screen, "nextMonthButton"));
    assertEquals(thisMonth, board.getMonthId());
    // Skipped on the last day of the month, when no later day exists.
    if (today.day < days.size) {
      session.tap(day(board, today.day + 1));
      assertEquals(today.day, board.getSelected().day);
    }
    // Day 1 plays as a daily level: its pack index is the month id, its level index is 0, the
    // zero-based day, and its level count is the number of days in the month.
    session.tap(day(board, 1));
    assertEquals(1, board.getSelected().day);
    session.tap(field(screen, "playButton"));
    GameScreen game = gameScreen();
    Level level = field(game, "levelData");
    assertTrue(level.isDaily());
    assertEquals(thisMonth, level.getPackIndex());
    assertEquals(0, level.getLevelIndex());
    assertEquals(days.size, level.getLevelCount());

    // no month before the start month
    LevelScreen first = open(new LevelScreen(session.game, 1000, 0));
    CalendarWidget start = field(first, "board");
    assertEquals(1000, start.getMonthId());
    assertFalse(start.canGoPrevious());
    session.tap(field(first, "previousMonthButton"));
    assertEquals(1000, start.getMonthId());
    session.tap(field(first, "nextMonthButton"));
    assertEquals(1001, start.getMonthId());
    session.tap(field(first, "previousMonthButton"));
    assertEquals(1000, start.getMonthId());

    // where a first week needs four days (Germany), every month still shows all its days
    Locale locale = Locale.getDefault();
    // The German calendar needs four days in a first week, yet each of the twelve months counted
    // back must still show one button per day; the default Locale is JVM-wide, hence the finally
    // block.
    Locale.setDefault(Locale.GERMANY);
    try {
      CalendarWidget german = field(open(new LevelScreen(session.game, -1, -1)), "board");
      for (int m = 0; m < 12; m++, german.previousMonth()) {
        Calendar shown = field(german, "calendar");
        assertEquals(shown.getActualMaximum(Calendar.DAY_OF_MONTH), ((Array<?>) field(german, "dayButtons")).size);
      }
    } finally {
      Locale.setDefault(locale);
    }
  }

  // The month is complete when its last open day is won, and stored (and reported) once
  @Test public void solvingEveryDayOfAMonthStoresItsCompletionOnce() {
    start();
    session.waitFor(TutorialScreen.class);
    // Waits until the game has stored confirm_end before writing the solved keys.
    assertTrue(session.until(() -> Prefs.getBoolean("confirm_end"), 5000));
    GregorianCalendar last = new GregorianCalendar();
    last.add(Calendar.MONTH, -1);
    int id = monthId(last.get(Calendar.YEAR), last.get(Calendar.MONTH));
    int days = last.getActualMaximum(Calendar.DAY_OF_MONTH);
    // Marks every day but the last as solved: in a 30-day month, keys _0 through _28 are written
    // and index 29, day 30, is left.
    for (int d = 0; d < days - 1; d++) Prefs.putBoolean("level_solved_" + id + "_" + d, true);

    // days − 3 is a zero-based day, so in a 30-day month, 27 selects day 28.
    LevelScreen screen = open(new LevelScreen(session.game, id, days - 3));
    CalendarWidget board = field(screen, "board");
    assertEquals(id, board.getMonthId());
    assertEquals(days - 2, board.getSelected().day); // the zero-based day asked for
    assertFalse(board.isChallengeSolved());
    assertTrue((boolean) field(day(board, 1), "playable"));
    assertFalse((boolean) field(day(board, days), "playable"));
    session.tap(day(board, days));
    session.tap(field(screen, "playButton"));
    GameScreen game = gameScreen();
    // With "debug" on, the tap on the board below ends the level as won.
    Prefs.putBoolean("debug", true);
    session.tap(field(game, "board"));
    WinScreen win = session.waitFor(WinScreen.class);
    assertTrue(Prefs.getBoolean("level_solved_" + id + "_" + (days - 1)));
    // Waits until the continue button's actions have all ended before tapping it.
    assertTrue(session.until(() -> ((Actor) field(win, "continueButton")).getActions().size == 0, 5000));
    session.tap(field(win, "continueButton"));
    LevelScreen back = session.waitFor(LevelScreen.class);
    assertEquals(id, ((CalendarWidget) field(back, "board")).getMonthId());
    assertTrue(Prefs.getBoolean("challenge_solved_" + id));
    // The completed month is reported exactly once; opening the month again below sends no second
    // request.
    assertTrue(session.until(() -> server.requests("month_finished").size() == 1, 5000));

    open(new LevelScreen(session.game, id, 0));
    settle(500);
    assertEquals(1, server.requests("month_finished").size());
  }

  private static void storeBonusDate(GregorianCalendar c) {
    // Calendar.MONTH is zero-based and is stored as it comes.
    Prefs.putLong("daily_bonus_y", c.get(Calendar.YEAR));
    Prefs.putLong("daily_bonus_m", c.get(Calendar.MONTH));
    Prefs.putLong("daily_bonus_d", c.get(Calendar.DAY_OF_MONTH));
  }

  @Test public void dailyBonusIsGrantedOnceOnALaterDayOnly() {
    start();
    session.waitFor(TutorialScreen.class);
    int coins = Settings.getInstance().getCoins();
    // the first day only stores the date
    open(new LevelPackScreen(session.game));
    assertTrue(session.screen() instanceof LevelPackScreen);
    assertTrue(Prefs.getLong("daily_bonus_d") > 0);
    // A second open on the same day shows no dialog either.
    BaseScreen under = open(new LevelPackScreen(session.game));
    assertSame(under, session.screen());

    GregorianCalendar yesterday = new GregorianCalendar();
    yesterday.add(Calendar.DATE, -1);
    // A stored date of yesterday makes the next screen change put DailyBonusScreen over the new
    // screen, with the daily prize added at once.
    storeBonusDate(yesterday);
    BaseScreen covered = new LevelSelectScreen(session.game, 0);
    session.screen().changeScreen(covered);
    DailyBonusScreen bonus = session.waitFor(DailyBonusScreen.class);
    assertSame(covered, bonus.parentScreen);
    assertEquals(coins + Settings.getInstance().getPrizeDaily(), Settings.getInstance().getCoins());
    settle(1000);
    session.tap(field(bonus, "okButton"));
    assertSame(covered, session.waitFor(LevelSelectScreen.class));
    // The same day again brings no second dialog and no second prize.
    open(new LevelPackScreen(session.game));
    assertTrue(session.screen() instanceof LevelPackScreen);
    assertEquals(coins + Settings.getInstance().getPrizeDaily(), Settings.getInstance().getCoins());

    // a stored date after today (the clock went back) grants nothing
    GregorianCalendar later = new GregorianCalendar(yesterday.get(Calendar.YEAR) + 1, 0, 1);
    storeBonusDate(later);
    open(new LevelPackScreen(session.game));
    assertTrue(session.screen() instanceof LevelPackScreen);
    // unlimited hints: no bonus
    storeBonusDate(yesterday);
    // With unlimited hints, no bonus is shown even for yesterday's date.
    Settings.getInstance().setHintCountNow(true);
    open(new LevelPackScreen(session.game));
    assertTrue(session.screen() instanceof LevelPackScreen);
  }

  @Test public void ratePromptAsksOnItsCountsAndRateAndLaterDoWhatTheySay() {
    start();
    session.waitFor(TutorialScreen.class);
    int first = 0;
    // Of the first four calls exactly one may ask, and it must be the third or fourth; first stays
    // 0 if none asks, which also fails.
    for (int call = 1; call <= 4; call++) {
      if (!"NONE".equals(String.valueOf(RateScreen.chooseRatePrompt(session.game)))) {
        assertEquals(0, first);
        first = call;
      }
    }
    assertTrue("asks on the third or fourth call, not before: " + first, first >= 3);
    assertTrue(Prefs.getBoolean("is_not_first"));
    // After that, calls 1 to 9 answer NONE and call 10 asks.
    for (int call = 1; call <= 10; call++) {
      assertEquals("call " + call, call == 10, !"NONE".equals(String.valueOf(RateScreen.chooseRatePrompt(session.game))));
    }

    BaseScreen under = open(new LevelSelectScreen(session.game, 0));
    RateScreen later = open(new RateScreen(session.game));
    // 1200 ms of real time passes for the dialog's entrance before its buttons are tapped.
    settle(1200);
    session.tap(field(later, "laterButton"));
    assertSame(under, session.screen());
    assertFalse(Prefs.getBoolean("rated"));

    RateScreen rate = open(new RateScreen(session.game));
    settle(1200);
    // Drains any earlier started activity, so the next call sees only the rate link.
    nextUrl();
    session.tap(field(rate, "rateButton"));
    assertSame(under, session.screen());
    assertEquals(LinerGame.rateUrl, nextUrl());
    assertTrue(Prefs.getBoolean("rated"));
    // Once rated, twelve more calls never ask.
    for (int call = 1; call <= 12; call++) {
      assertEquals("NONE", String.valueOf(RateScreen.chooseRatePrompt(session.game)));
    }
  }

  private void idleMain() {
    // Runs the tasks queued on the main Looper, such as ad callbacks, then two frames so their
    // results reach the game.
    shadowOf(Looper.getMainLooper()).idle();
    session.frames(2);
  }

  @Test public void yesInTheRewardedDialogStartsTheVideoAndItsRewardAddsHints() throws Exception {
    // A fairy_show_time of 300 lets the fairy appear within the 3000 ms wait below.
    server.session.getJSONObject("fairy_config").put("fairy_show_time", 300);
    start();
    session.waitFor(TutorialScreen.class);
    // the session_start answer sets the prizes and the fairy's timer: one is asked for once consent
    // is confirmed, as on a later launch, and applied before the prizes are read
    assertTrue(session.until(() -> Prefs.getBoolean("confirm_end"), 5000));
    // startSession asks for the session answer again, as a later launch would, and the wait below
    // sees its fairy time applied.
    session.game.startSession();
    assertTrue(session.until(() -> Settings.getInstance().getFairyShowTime() == 300, 5000));
    int rewarded = Settings.getInstance().getPrizeRewarded();
    int fairyPrize = Settings.getInstance().getPrizeFairy();
    // Different prizes let the coin count tell which reward was paid.
    assertNotEquals(rewarded, fairyPrize);
    Settings.getInstance().setCoins(0);
    idleMain();
    assertTrue(IronSourceAdManager.isRewardedVideoAvailable());

    GameScreen game = open(0, 1);
    // the fairy flies in on its timer; its video rewards the fairy amount
    Actor fairy = field(game, "fairyButton");
    // Waits until the fairy is touchable, moving, and fully inside the right edge.
    assertTrue(session.until(() -> fairy.isTouchable() && fairy.getActions().size > 0
        && fairy.getX() < BaseScreen.screenWidth - fairy.getWidth(), 3000));
    settle(600);
    session.tap(fairy);
    // rewardPending is set on the tap and cleared once the video's reward arrives on the main
    // Looper, leaving exactly fairyPrize coins from zero.
    assertTrue(LinerGame.rewardPending);
    idleMain();
    assertEquals(fairyPrize, Settings.getInstance().getCoins());
    assertFalse(LinerGame.rewardPending);

    // at zero hints a tap starts the video and adds one hint at once; a video still ready is offered
    Settings.getInstance().setCoins(0);
    idleMain();
    session.tap(field(game, "hintButton"));
    RewardedScreen dialog = session.waitFor(RewardedScreen.class);
    assertEquals(1, Settings.getInstance().getCoins());
    settle(1200);
    // No returns to the same game screen; after idling, the coins are 1 + rewarded: one hint from
    // the tap plus the video's prize, for example 6 when rewarded is 5.
    session.tap(field(dialog, "noButton"));
    assertSame(game, session.screen());
    idleMain(); // the tap's video plays; its reward reaches the game
    assertEquals(1 + rewarded, Settings.getInstance().getCoins());

    Settings.getInstance().setCoins(0);
    session.tap(field(game, "hintButton"));
    dialog = session.waitFor(RewardedScreen.class);
    idleMain(); // the tap's video plays while the offer shows
    settle(1200);
    // Yes ends at the same 1 + rewarded as No.
    session.tap(field(dialog, "yesButton"));
    assertSame(game, session.screen());
    idleMain();
    assertEquals(1 + rewarded, Settings.getInstance().getCoins());
  }
}
