package com.dravorio.liner.platform;

import com.badlogic.gdx.graphics.Color;

import java.util.HashMap;

/**
 * Services the shared game code calls on the host. This is only an interface, so what each call
 * does depends on the implementing class.
 */
public interface PlatformServices {

	void setBackgroundColor(Color color);

	void trackEvent(String category, String action, String label);

	/**
	 * sendImmediately is passed through unchanged. Any batching is left to the implementation.
	 */
	void trackEventWithParams(String eventName, HashMap<String, String> params, boolean sendImmediately);

	void setLevelIndex(int levelIndex);

	void openUrl(String url);

	void logScreen(String screenName);

	void setSoundEnabled(boolean enabled);

	/**
	 * Returns true when the platform's own review dialog was shown, so callers fall back to the
	 * store page otherwise.
	 */
	boolean showRateDialog();

	boolean isConnected();

	void restartGame();

	boolean isSupported();

	boolean isReady();

	/**
	 * True while the player has not yet accepted the consent screen.
	 */
	boolean isConsentRequired();

	void sendEmail(String to, String subject, String body);

	void showMessage(String text);
}
