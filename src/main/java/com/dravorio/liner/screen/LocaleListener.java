/*
 * Debug click handler that steps the stored "_locale" index through Assets.locales, relabels its
 * button with the new locale and shows a restart prompt through the game's tracker.
 */
package com.dravorio.liner.screen;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dravorio.liner.Assets;
import com.dravorio.liner.util.Prefs;

class LocaleListener extends ClickListener {
    final DebugScreen debugScreen;
    final DebugScreen.DebugButton button;

    LocaleListener(DebugScreen debugScreen, DebugScreen.DebugButton button) {
        this.debugScreen = debugScreen;
        this.button = button;
    }

    @Override
    public void clicked(InputEvent inputEvent, float x, float y){
        int newIndex = (int) Prefs.getLong("_locale") + 1;
        // Wraps after the last entry; with three locales, 2 becomes 0.
        if(newIndex >= Assets.locales.length)
            newIndex = 0;
        Prefs.putLong("_locale", newIndex);
        button.getLabel().setText("language " + Assets.locales[newIndex]);

        debugScreen.game.tracker.showMessage("!!!!!!!!restart game!!!!!!!!!");
    }
}
