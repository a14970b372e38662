/*
 * Debug click handler that flips the "debug" preference on each click and relabels its DebugButton
 * to match.
 */
package com.dravorio.liner.screen;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dravorio.liner.util.Prefs;

class FastLevelListener extends ClickListener {
    final DebugScreen debugScreen;
    final DebugScreen.DebugButton button;

    FastLevelListener(DebugScreen debugScreen, DebugScreen.DebugButton button) {
        this.debugScreen = debugScreen;
        this.button = button;
    }

    @Override
    public void clicked(InputEvent inputEvent, float x, float y){
        Prefs.putBoolean("debug", !Prefs.getBoolean("debug"));
        // The label is built from the value read back after writing, so it shows what Prefs now
        // holds.
        String label = Prefs.getBoolean("debug") ? "fast level ON" : "fast level OFF";
        button.getLabel().setText(label);
    }
}
