/*
 * Gathers static helpers the rest of the code shares. Messages go to the libGDX application log
 * under one tag, dp values are converted with the display density, and one Random instance is
 * handed out. Framebuffer regions and resized images come back as new Pixmaps that the caller owns
 * and must dispose.
 */
package com.dravorio.liner.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.ScreenUtils;

import java.util.Random;

/**
 * Small shared helpers: logging, dp scaling, the shared Random and screen captures.
 */
public class Log2 {
    private static final String TAG = "Liner";
    private static final Random random = new Random();

    public static void log(String message) {
        Gdx.app.log(TAG, message);
    }

    public static void error(String message) {
        Gdx.app.error(TAG, message);
    }

    /** Density-independent pixels to physical pixels. */
    public static int scale(int dp) {
        // The product is truncated, not rounded: 10 dp at density 2.625 gives 26.25 and returns
        // 26.
        return (int) (dp * Gdx.graphics.getDensity());
    }

    public static Random random() {
        return random;
    }

    /** The framebuffer's pixels in the given rectangle, flipped to image order when flipY. */
    public static Pixmap capture(int x, int y, int width, int height, boolean flipY) {
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        // The framebuffer read yields width × height × 4 bytes, which matches RGBA8888; flip
        // rewinds the buffer to position 0 so later reads of the Pixmap start at its first pixel.
        pixmap.getPixels().put(ScreenUtils.getFrameBufferPixels(x, y, width, height, flipY)).flip();
        return pixmap;
    }

    /** A copy of the image drawn at the given size. */
    public static Pixmap scale(int width, int height, Pixmap source) {
        Pixmap scaled = new Pixmap(width, height, source.getFormat());
        scaled.setFilter(Pixmap.Filter.BiLinear);
        scaled.drawPixmap(source, 0, 0, source.getWidth(), source.getHeight(), 0, 0, width, height);
        return scaled;
    }
}
