/*
 * Drives AndroidGraphics on the calling thread. It makes the surface callbacks, calls onDrawFrame
 * once per frame, and dispatches touch and key events to the game's view, then plays one frame so
 * that input is processed.
 */
package com.dravorio.liner.host;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.android.controller.ActivityController;

/** Stand-in for Android's GL thread, which Robolectric never runs: surface callbacks, frames, touches, keys. */
public final class GdxHarness {
  public static final GL10 GL10_STUB = (GL10) Proxy.newProxyInstance(
      GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, m, args) -> {
        if (m.getName().equals("glGetString")) {
          int name = (Integer) args[0];
          return name == GL10.GL_VERSION ? "OpenGL ES 2.0" : name == GL10.GL_EXTENSIONS ? "" : "proto";
        }
        // Every GL10 call other than glGetString returns null and does nothing, unlike a real
        // GL10. glGetString reports version OpenGL ES 2.0 with an empty extension list.
        return null; // AndroidGraphics only calls glGetString and glViewport on this GL10
      });

  private GdxHarness() {}

  public static AndroidGraphics graphics() { return (AndroidGraphics) Gdx.graphics; }

  /** onSurfaceCreated + onSurfaceChanged; the latter calls ApplicationListener.create() and resize(). */
  public static AndroidGraphics surface(int width, int height) {
    AndroidGraphics g = graphics();
    g.onSurfaceCreated(GL10_STUB, null);
    g.onSurfaceChanged(GL10_STUB, width, height);
    return g;
  }

  public static void frames(int n) {
    for (int i = 0; i < n; i++) graphics().onDrawFrame(GL10_STUB);
  }

  /** Touch down + up at a screen position (pixels, y down), then one frame so AndroidInput delivers them. */
  public static void tap(float x, float y) {
    View view = graphics().getView();
    long t = SystemClock.uptimeMillis();
    MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
    MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
    view.dispatchTouchEvent(down);
    view.dispatchTouchEvent(up);
    down.recycle();
    up.recycle();
    frames(1);
  }

  /** Finger down at the first point, moved through the others in small steps, up at the last; then one frame. */
  public static void drag(float[]... points) {
    View view = graphics().getView();
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
    frames(1);
    for (int i = 1; i < points.length; i++) {
      for (int step = 1; step <= 8; step++) {
        float x = points[i - 1][0] + (points[i][0] - points[i - 1][0]) * step / 8f;
        float y = points[i - 1][1] + (points[i][1] - points[i - 1][1]) * step / 8f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        frames(1);
      }
    }
    float[] last = points[points.length - 1];
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, last[0], last[1], 0));
    frames(1);
  }

  /** Key down + up (an Android keycode), then one frame. */
  public static void key(int keyCode) {
    View view = graphics().getView();
    view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    frames(1);
  }

  /**
   * finish() + pause/stop/destroy. With isFinishing(), AndroidApplication.onPause() calls
   * AndroidGraphics.destroy(), which waits (no timeout) until some thread runs onDrawFrame; the real
   * GLThread never draws, so a helper thread pumps frames meanwhile. MyGame.dispose() runs on it.
   */
  public static void finishAndDestroy(ActivityController<?> controller) throws InterruptedException {
    AndroidGraphics g = graphics();
    AtomicBoolean done = new AtomicBoolean();
    Thread pump = new Thread(() -> {
      while (!done.get()) {
        g.onDrawFrame(GL10_STUB);
        try { Thread.sleep(2); } catch (InterruptedException e) { return; }
      }
    }, "fake-gl-thread");
    pump.setDaemon(true);
    controller.get().finish();
    pump.start();
    try {
      controller.pause().stop().destroy();
    } finally {
      done.set(true);
      pump.join(5000);
    }
  }
}
