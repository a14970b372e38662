package com.dravorio.liner;

import com.dravorio.liner.host.GameSession;
import com.dravorio.liner.host.GdxHarness;
import com.dravorio.liner.host.LoopbackServer;
import com.example.store.StoreClient;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;

/** Each test: fresh game statics, the loopback server for both servers, the game started as on a device. */
public abstract class GameTestBase {
  protected LoopbackServer server;
  protected GameSession session;

  @Before public void startServer() throws Exception {
    Field settings = com.dravorio.liner.color.Settings.class.getDeclaredField("instance");
    settings.setAccessible(true);
    settings.set(null, null);
    LinerGame.fairyPending = LinerGame.rewardPending = LinerGame.debug = false;
    StoreClient.reset();
    server = LoopbackServer.start();
    server.pointGame();
  }

  @After public void stop() throws Exception {
    if (session != null) GdxHarness.finishAndDestroy(session.controller);
    server.stop();
  }

  protected GameSession start() {
    session = GameSession.start();
    return session;
  }
}
