/*
 * Plays short effects chosen by an index constant, which is also the position in files and sounds.
 * Each Sound is loaded lazily from sounds/<name>.wav, so HINT, index 3, reads sounds/hint.wav.
 */
package com.dravorio.liner.util;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

/**
 * The game's sounds, each loaded on first use from sounds/, and again once the game has started
 * anew (a new Audio) in the same process.
 */
public class Sounds {
    public static final int WIN = 0;
    public static final int LINE = 1;
    public static final int UNDO = 2;
    public static final int HINT = 3;
    public static final int CLICK = 4;

    private static final String[] files = {"win", "line", "undo", "hint", "click"};
    private static final Sound[] sounds = new Sound[files.length];
    private static Audio audio;

    public static void play(int sound) {
        // When Gdx.audio is a different object from the one the cached sounds came from, the cache
        // is emptied so each sound loads again from the current Audio.
        if (audio != Gdx.audio) {
            audio = Gdx.audio;
            java.util.Arrays.fill(sounds, null);
        }
        if (sounds[sound] == null) {
            sounds[sound] = Gdx.audio.newSound(Gdx.files.internal("sounds/" + files[sound] + ".wav"));
        }
        sounds[sound].play();
    }

    public static void playClick() {
        play(CLICK);
    }
}
