/*
 * Shader and program ids come from one shared counter starting at 1, and every compile and link
 * status reads 1 while any other queried parameter reads 0, unlike real GLES20, which reports what
 * the driver actually did.
 */
package com.dravorio.liner.host;

import android.opengl.GLES20;
import java.nio.IntBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Takes the place of Robolectric's ShadowGLES20 (which only fakes the int[] overloads; libGDX uses IntBuffer ones). */
@Implements(GLES20.class)
public class GdxShadowGLES20 {
  private static int nextId = 1;

  @Implementation protected static int glCreateShader(int type) { return nextId++; }

  @Implementation protected static int glCreateProgram() { return nextId++; }

  @Implementation protected static String glGetString(int name) {
    return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : name == GLES20.GL_EXTENSIONS ? "" : "proto";
  }

  @Implementation protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
    params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? 1 : 0);
  }

  @Implementation protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
    params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? 1 : 0);
  }
}
