package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK's banner sizes (com.facebook.ads.AdSize), which the game
 * does not link here. Only the size the game asks for: full width, 50 dp high.
 */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /** In dp. */
    public int getHeight() {
        return height;
    }
}
