/*
 * Global mutable colours held as public static fields and shared by every screen and widget. Each
 * field is its own Color instance, so a theme change copies values into it in place. Code that
 * reads a field at draw time, as LevelButton does with primary, sees the change at once. Code that
 * copies a colour, as LevelItem does with lineColor, keeps the old value.
 */
package com.dravorio.liner.color;

import com.badlogic.gdx.graphics.Color;

/**
 * The game's colours, one per purpose. The theme colours (primary to dark, accent, clearColor)
 * are set from palettes or monthColors when a pack, a month or a level is shown.
 */
public class Palette {
    /** One base colour per pack; pack n uses palettes[n % length]. */
    public static Color[] palettes = {
            new Color(0x4a89dcff), new Color(0x37bc9bff), new Color(0xe9573fff), new Color(0x967adcff),
            new Color(0xf6bb42ff), new Color(0xd770adff), new Color(0x3bafdaff)
    };
    /** One colour per calendar month, January first. */
    public static Color[] monthColors = {
            new Color(0x4a89dcff), new Color(0xd770adff), new Color(0x37bc9bff), new Color(0x8cc152ff),
            new Color(0xf6bb42ff), new Color(0xe9573fff), new Color(0xda4453ff), new Color(0xfc6e51ff),
            new Color(0x967adcff), new Color(0xe8a33dff), new Color(0x3bafdaff), new Color(0x656d78ff)
    };

    /**
     * Copies of palettes[0], so setting a theme into these fields leaves the palette entries
     * unchanged.
     */
    public static Color primary = new Color(palettes[0]);
    public static Color secondary = new Color(palettes[0]);
    public static Color base = new Color(palettes[0]);
    public static Color light = new Color(0x72b1ffff);
    public static Color dark = new Color(0x2261b4ff);
    public static Color fallback = new Color(0xf5f7faff);
    /**
     * Copies fallback's value when the class loads; later changes to fallback do not reach accent.
     */
    public static Color accent = new Color(fallback);
    public static Color neutral = new Color(0xccd1d9ff);
    public static Color clearColor = new Color(Color.WHITE);

    public static Color todayColor = new Color(0xe9573fff);
    public static Color normal = new Color(0x656d78ff);
    /**
     * Black at alpha 0x40, about a quarter opacity.
     */
    public static Color shadow = new Color(0x00000040);
    public static Color hintColor = new Color(0x434a54ff);
    public static Color labelColor = new Color(0x434a54ff);
    public static Color defaultLineColor = new Color(0x434a54ff);

    public static Color buttonTextColor = new Color(Color.WHITE);
    public static Color buttonTextDownColor = new Color(0xccd1d9ff);
    public static Color linkTextColor = new Color(0x4a89dcff);
    public static Color linkTextDownColor = new Color(0x2261b4ff);
    public static Color removeAdsColor = new Color(0xe9573fff);

    public static Color textColor = new Color(0x434a54ff);
    public static Color backButtonText = new Color(Color.WHITE);
    public static Color lineColor = new Color(0xccd1d9ff);
    /**
     * Black at alpha 0x1a, about ten percent opacity.
     */
    public static Color pressedColor = new Color(0x0000001a);
    public static Color panelColor = new Color(Color.WHITE);

    public static Color solvedColor = new Color(0x37bc9bff);
    public static Color unsolvedColor = new Color(0x434a54ff);
    public static Color futureColor = new Color(0xaab2bdff);
    public static Color weekdayColor = new Color(0x656d78ff);
}
