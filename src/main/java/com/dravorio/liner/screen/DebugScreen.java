/*
 * Builds the Android variant of the settings panel by reusing SettingsScreen and filling its
 * addDebugRows hook with two extra rows. One is a fast-level toggle labelled from the stored
 * "debug" flag; the other is a language row labelled from the locale index stored under "_locale".
 * Taps on the rows go to FastLevelListener and LocaleListener, which get this screen and the row
 * so they can rewrite its label.
 */
package com.dravorio.liner.screen;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.dravorio.liner.Assets;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.util.Prefs;

/**
 * The Android settings panel: the rows of SettingsScreen, drawn the same way over parentScreen,
 * with its debug rows built as DebugButtons handled by FastLevelListener and LocaleListener.
 */
public class DebugScreen extends SettingsScreen {

	public DebugScreen(LinerGame game, float x, float y) {
		super(game, x, y);
	}

	@Override
	public ScreenType getScreenType() {
		return ScreenType.SETTINGS_ANDROID_SCREEN;
	}

	@Override
	protected void addDebugRows(TextButton.TextButtonStyle style) {
		// Prefs.getBoolean falls back to false, so a player who never touched the toggle sees
		// "fast level OFF".
		DebugButton fastButton = new DebugButton(Prefs.getBoolean("debug") ? "fast level ON" : "fast level OFF", style, false, true);
		fastButton.addListener(new FastLevelListener(this, fastButton));
		table.addActor(fastButton);

		// Prefs.getLong answers -1 for a key never written, so a first visit takes the reset
		// below; a stored 2 labels the row with Assets.locales[2].
		int index = (int) Prefs.getLong("_locale");
		// A negative stored index is reset to 0 and saved before it is used to index locales.
		if (index < 0) {
			Prefs.putLong("_locale", 0);
			index = 0;
		}
		DebugButton localeButton = new DebugButton("language " + Assets.locales[index], style, false, false);
		localeButton.addListener(new LocaleListener(this, localeButton));
		table.addActor(localeButton);
	}

	/**
	 * A settings row whose label the debug listeners rewrite.
	 */
	public class DebugButton extends ButtonItem {

		public DebugButton(String text, TextButton.TextButtonStyle style, boolean showIcon, boolean showDivider) {
			super(text, style, showIcon, showDivider);
		}
	}
}
