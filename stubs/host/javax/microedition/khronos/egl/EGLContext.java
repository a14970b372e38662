/* Stand-in for the device's EGL (test class path): see the Android host reference. */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL;

/**
 * Test-classpath replacement for android-all's EGLContext. Robolectric never loads javax.* into its
 * sandbox, so the real one comes from android-all via the app class loader, and its static init
 * creates com.google.android.gles_jni.EGLImpl whose native _nativeClassInit() throws
 * UnsatisfiedLinkError. This one hands out an EGL10 stand-in that reports one ES2 config.
 */
public abstract class EGLContext {
  private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(
      EGL10.class.getClassLoader(), new Class<?>[] {EGL10.class}, (proxy, m, args) -> {
        switch (m.getName()) {
          case "eglChooseConfig":
            int[] numConfig = (int[]) args[4];
            if (numConfig != null) numConfig[0] = 1;
            return true;
          case "eglGetDisplay": case "eglGetCurrentDisplay": return EGL10.EGL_NO_DISPLAY;
          case "eglGetCurrentContext": return EGL10.EGL_NO_CONTEXT;
          case "eglGetCurrentSurface": return EGL10.EGL_NO_SURFACE;
          case "eglGetConfigAttrib": return false; // AndroidGraphics.getAttrib() then uses its default
          case "hashCode": return System.identityHashCode(proxy);
          case "equals": return proxy == args[0];
          case "toString": return "EGL10 stand-in";
        }
        // Every other EGL10 call does nothing and answers true, 0 or null by return type, where
        // the real EGL acts on an actual display and context.
        Class<?> r = m.getReturnType();
        return r == boolean.class ? Boolean.TRUE : r == int.class ? 0 : null;
      });

  public static EGL getEGL() { return EGL_INSTANCE; }

  public abstract GL getGL();
}
