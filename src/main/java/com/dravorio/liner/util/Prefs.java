/*
 * Wraps one libGDX Preferences store named "liner" behind static getters and putters with fixed
 * fallbacks: false for booleans, -1 for longs and an empty string for strings. The constructor
 * fills the shared static handle that every method uses. Coins and promo counts are longs kept
 * under their own keys.
 */
package com.dravorio.liner.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * The game's stored values, on the engine's Preferences. Built once in LinerGame.create, before
 * any other call. Every write is flushed at once.
 */
public class Prefs {
    private static Preferences prefs;

    public Prefs() {
        prefs = Gdx.app.getPreferences("liner");
    }

    public static boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.putBoolean(key, value).flush();
    }

    /** -1 when the key was never written. */
    public static long getLong(String key) {
        return prefs.getLong(key, -1);
    }

    public static void putLong(String key, long value) {
        prefs.putLong(key, value).flush();
    }

    public static String getString(String key) {
        return prefs.getString(key, "");
    }

    public static void putString(String key, String value) {
        prefs.putString(key, value).flush();
    }

    /** The player's hint balance; a new player starts with 2. */
    public static long getCoins() {
        // Read straight from the store so its fallback is 2 rather than the -1 of getLong.
        return prefs.getLong("coins", 2);
    }

    public static void setCoins(long value) {
        putLong("coins", value);
    }

    /** Shows left for a promoted app; -1 for an app not seen before. */
    public static long getRemaining(String app) {
        // The key is the app id with a "promo_" prefix, so app "a.b" is kept under "promo_a.b".
        return getLong("promo_" + app);
    }

    public static void setRemaining(String app, long value) {
        putLong("promo_" + app, value);
    }
}
