/* Stand-in for the device's EGL (test class path): see the Android host reference. */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Test-classpath replacement: EGL10's static init runs "new EGLContextImpl(0)" (app class loader),
 * and the real constructor creates a GLImpl whose static native init throws UnsatisfiedLinkError.
 */
public class EGLContextImpl extends EGLContext {
  long mEGLContext;

  public EGLContextImpl(long ctx) { mEGLContext = ctx; }

  /**
   * getGL always gives null here, where Android's EGLContextImpl returns the GL object its
   * constructor made.
   */
  @Override public GL getGL() { return null; }

  @Override public boolean equals(Object o) {
    return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
  }

  @Override public int hashCode() { return Long.hashCode(mEGLContext); }
}
