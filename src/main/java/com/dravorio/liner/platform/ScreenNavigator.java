/*
 * Contract for showing a screen on top, or for swapping one screen for another.
 */
package com.dravorio.liner.platform;

import com.dravorio.liner.screen.BaseScreen;

public interface ScreenNavigator {

	void pushScreen(BaseScreen screen);

	void replaceScreen(BaseScreen previous, BaseScreen next);
}
