/*
 * Gives every Robolectric game test the same footing. Before each test it clears the singletons
 * and static flags an earlier test could leave behind, starts the loopback server and points the
 * game at it. After each test it destroys the running game and stops the server. Helpers start and
 * restart the game, open a level screen, and read or write private fields by reflection.
 */
package com.dravorio.liner;

import com.dravorio.liner.color.Level;
import com.dravorio.liner.host.GameSession;
import com.dravorio.liner.host.GdxHarness;
import com.dravorio.liner.host.LoopbackServer;
import com.dravorio.liner.screen.GameScreen;
import com.dravorio.liner.screen.TutorialScreen;
import com.example.store.StoreClient;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Each test: fresh game statics, the loopback server for both servers, the game started as on a device. */
public abstract class GameTestBase {
  protected LoopbackServer server;
  protected GameSession session;

  @Before public void startServer() throws Exception {
    // Settings keeps a static instance; nulling it keeps one test's Settings object from reaching
    // the next test.
    Field settings = com.dravorio.liner.color.Settings.class.getDeclaredField("instance");
    settings.setAccessible(true);
    settings.set(null, null);
    // These static flags outlive a test in the same JVM, so each test starts with all three false.
    LinerGame.fairyPending = LinerGame.rewardPending = LinerGame.debug = false;
    StoreClient.reset();
    server = LoopbackServer.start();
    server.pointGame();
  }

  @After public void stop() throws Exception {
    // session is null when a test never started the game.
    if (session != null) GdxHarness.finishAndDestroy(session.controller);
    server.stop();
  }

  /** Started with consent already given (the consent screen has its own test). */
  protected GameSession start() {
    // On Android, libGDX keeps the Preferences named "liner" as SharedPreferences of that name, so
    // this is the flag Prefs.getBoolean("granted_consent") reads; commit writes it before the game
    // starts.
    RuntimeEnvironment.getApplication().getSharedPreferences("liner", 0).edit()
        .putBoolean("granted_consent", true).commit();
    session = GameSession.start();
    return session;
  }

  /** The game closed (as Android finishes it) and started again; stored values stay. */
  protected GameSession restart() throws InterruptedException {
    GdxHarness.finishAndDestroy(session.controller);
    session = GameSession.start();
    return session;
  }

  /** A level of a pack opened from the screen showing, the game started first if need be. */
  protected GameScreen open(int pack, int index) {
    if (session == null) start().waitFor(TutorialScreen.class);
    Level level = new Level(pack, index, 26);
    level.attach(session.game);
    GameScreen screen = new GameScreen(session.game, level, true);
    session.screen().changeScreen(screen);
    return screen;
  }

  /**
   * Unlike field, this looks only in the owner's own class, not in its superclasses.
   */
  protected static void set(Object owner, String name, Object value) throws Exception {
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    f.set(owner, value);
  }

  /** A private field of a screen or widget, read as the test needs it. */
  @SuppressWarnings("unchecked")
  protected static <T> T field(Object owner, String name) {
    // Walks from the runtime class up through its superclasses, so a field declared in a parent
    // such as BaseScreen is found, and the first class declaring the name wins. Because the cast
    // is unchecked, a wrong T fails with ClassCastException where the caller uses the value.
    for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
      } catch (NoSuchFieldException e) {
        // look in the superclass
      } catch (IllegalAccessException e) {
        throw new AssertionError(e);
      }
    }
    throw new AssertionError("no field " + name + " in " + owner.getClass());
  }
}
