package com.dravorio.liner.host;

import com.dravorio.liner.screen.BaseScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): SplashActivity, then GameLauncher under Robolectric, the loopback
 * server standing in for both servers, the GL thread played for a while; prints each screen shown.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test public void run() throws Exception {
    LoopbackServer server = LoopbackServer.start();
    server.pointGame();
    System.out.println("server stand-in at " + server.url("/"));
    GameSession session = GameSession.start();
    BaseScreen[] shown = {null};
    session.until(() -> {
      if (session.screen() != shown[0]) {
        shown[0] = session.screen();
        System.out.println("screen: " + (shown[0] == null ? "none" : shown[0].getScreenType()
            + " (" + shown[0].getClass().getSimpleName() + ")"));
      }
      return false;
    }, Long.getLong("liner.seconds", 8) * 1000);
    for (LoopbackServer.Request request : server.requests()) {
      System.out.println("server got: " + request);
    }
    GdxHarness.finishAndDestroy(session.controller);
    server.stop();
  }
}
