/*
 * Draws a settings panel over the screen that was current when it was built, anchored near a given
 * point. The constructor creates one shared click listener, then buildButtons fills a
 * VerticalGroup with a header, rows and spacers, and addTitle positions it on the stage. The
 * listener must exist before buildButtons, since every row attaches it. Each frame, render draws
 * the parent screen, a dim layer and the panel shapes through each row's ParticleCallback, then
 * the stage text. Back, or a touch outside the panel, returns to parentScreen, and purchase
 * results are passed to it too.
 */
package com.dravorio.liner.screen;

import java.util.HashMap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dravorio.liner.Assets;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.color.ParticleCallback;
import com.dravorio.liner.util.Log2;
import com.dravorio.liner.util.Prefs;

public class SettingsScreen extends BaseScreen implements BaseScreen.ScreenCallback {
	protected VerticalGroup table;
	/**
	 * clicked matches these by identity, so each field must hold the exact instance added to the
	 * table.
	 */
	private ButtonItem rateButton, termsButton, policyButton, contactButton, removeAdsButton, restoreButton;
	/**
	 * padding is also the corner radius in render, minButtonWidth is 300 when screenWidth is 750,
	 * and buttonHeight is the height of every row and of the header.
	 */
	private float padding = 20, minButtonWidth = screenWidth * 0.4f, buttonHeight = 70, labelScale = 0.7f, anchorX, anchorY;
	private ShapeRenderer shapeRenderer;
	private ClickListener buttonListener;

	@Override
	public ScreenType getScreenType() {
		return ScreenType.SETTINGS_IPAD_SCREEN;
	}

	public SettingsScreen(final LinerGame game, float x, float y) {
		super(game);
		anchorX = x;
		anchorY = y;
		skipClear = true;
		shapeRenderer = new ShapeRenderer();
		shapeRenderer.setAutoShapeType(true);
		// Captured before this screen becomes current; render draws it underneath and
		// onBackPressed returns to it.
		parentScreen = game.getScreen();

		buttonListener = new ClickListener() {
			// The pressed button's colour alpha drops to 0.6 on touch down and returns to 1 on release.
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				((Button) event.getListenerActor()).getColor().a = 0.6f;
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				((Button) event.getListenerActor()).getColor().a = 1f;
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Button button = (Button) event.getListenerActor();
				// Each branch first logs an event built from the screen type, such as
				// "SETTINGS_IPAD_SCREEN_btn_terms", then acts.
				if (button.equals(rateButton)) {
					game.tracker.trackEventWithParams(getScreenType().name() + "_btn_rate", null, false);
					// Falls back to opening rateUrl when showRateDialog returns false.
					if (!game.tracker.showRateDialog())
						Gdx.net.openURI(LinerGame.rateUrl);
				} else if (button.equals(termsButton)) {
					game.tracker.trackEventWithParams(getScreenType().name() + "_btn_terms", null, false);
					Gdx.net.openURI(LinerGame.termsUrl);
				} else if (button.equals(policyButton)) {
					game.tracker.trackEventWithParams(getScreenType().name() + "_btn_policy", null, false);
					Gdx.net.openURI(LinerGame.privacyPolicyUrl);
				} else if (button.equals(removeAdsButton)) {
					game.tracker.trackEventWithParams(getScreenType().name() + "_btn_remove_ads", null, false);

					game.billing.purchaseRemoveAds();

				} else if (button.equals(contactButton)) {
					game.tracker.trackEventWithParams(getScreenType().name() + "_btn_contact", null, false);
					game.tracker.sendEmail(LinerGame.supportEmail, "One Line Support", "");
				} else if (button.equals(restoreButton)) {
					game.tracker.trackEventWithParams(getScreenType().name() + "_btn_restore", null, false);
					game.billing.restorePurchases();
				}
			}
		};
		// buildButtons creates the table that addTitle then positions, so this order is required.
		buildButtons();
		addTitle();
		stage.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// a touch outside the panel closes it
				if (x < table.getX() || x > table.getX(Align.right) || y < table.getY() || y > table.getY(Align.top))
					onBackPressed();
				// The touch is passed on to ClickListener even when it closes the panel.
				return super.touchDown(event, x, y, pointer, button);
			}
		});
	}

	@Override
	public void buildButtons() {
		table = new VerticalGroup();
		// Reversed, the first child gets the lowest y, which the y-down camera shows at the top,
		// so rows read downward in the order they are added.
		table.reverse();
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
		style.font = game.resources.font;
		style.fontColor = Palette.textColor;
		HeaderLabel headerLabel = new HeaderLabel(Assets.settingsTitle, new Label.LabelStyle(style.font, style.fontColor));
		headerLabel.setFontScale(labelScale);

		// The booleans are showIcon (arrow at the right edge) and showDivider (divider inset by
		// the left padding).
		rateButton = new ButtonItem(Assets.rateText, style, false, false);
		rateButton.addListener(buttonListener);
		termsButton = new ButtonItem(Assets.termsText, style, true, false);
		termsButton.addListener(buttonListener);
		policyButton = new ButtonItem(Assets.policyText, style, true, false);
		policyButton.addListener(buttonListener);
		removeAdsButton = new ButtonItem(Assets.removeAdsText, style, false, true);
		removeAdsButton.addListener(buttonListener);
		restoreButton = new ButtonItem(Assets.restoreText, style, false, true);
		restoreButton.addListener(buttonListener);
		contactButton = new ButtonItem(Assets.contactText, style, true, false);
		contactButton.addListener(buttonListener);

		table.bottom().addActor(headerLabel);
		table.bottom().addActor(new Spacer(10, 10));
		table.bottom().addActor(rateButton);
		table.bottom().addActor(policyButton);
		table.bottom().addActor(termsButton);
		table.bottom().addActor(new Spacer(10, rateButton.getHeight() * 0.6f));
		// Added only while ads are active; a later remove-ads result removes it in
		// onPurchaseResult.
		if (!game.adsRemoved)
			table.bottom().addActor(removeAdsButton);
		// The restore row is shown only on the iPhone platform.
		if (game.platform == LinerGame.Platform.IPHONE)
			table.addActor(restoreButton);

		table.bottom().addActor(contactButton);
		if(LinerGame.debug) {
			table.bottom().addActor(new Spacer(10, rateButton.getHeight() * 0.6f));
			addDebugRows(style);
		}
		table.bottom().addActor(new Spacer(10, rateButton.getHeight() * 0.6f));

		// pack sizes the group to its rows; each ButtonItem is then laid out again, since its
		// preferred width depends on the parent width, known only after packing.
		table.pack();

		table.setOrigin(table.getWidth(), 0);
		for (int i = 0; i < table.getChildren().size; i++) {
			if (table.getChildren().get(i) instanceof ButtonItem)
				((ButtonItem) table.getChildren().get(i)).layout();
		}
	}

	/**
	 * The debug rows: the fast-level switch and the language selector. DebugScreen overrides this
	 * to build them from its own DebugButton rows and listener classes.
	 */
	protected void addDebugRows(TextButton.TextButtonStyle style) {
		String label = Prefs.getBoolean("debug") ? "fast level ON" : "fast level OFF";
		final ButtonItem fastItem = new ButtonItem(label, style, false, true);
		fastItem.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent inputEvent, float x, float y) {
				Prefs.putBoolean("debug", !Prefs.getBoolean("debug"));
				String label = Prefs.getBoolean("debug") ? "fast level ON" : "fast level OFF";
				fastItem.getLabel().setText(label);
			}
		});
		table.addActor(fastItem);

		// A negative stored index is reset to 0 and saved before it indexes Assets.locales.
		int index = (int) Prefs.getLong("_locale");
		if (index < 0) {
			Prefs.putLong("_locale", 0);
			index = 0;
		}
		final ButtonItem localeItem = new ButtonItem("language " + Assets.locales[index], style, false, false);
		localeItem.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent inputEvent, float x, float y) {
				// Wraps to the first locale after the last.
				int newIndex = (int) Prefs.getLong("_locale") + 1;
				if (newIndex >= Assets.locales.length)
					newIndex = 0;
				Prefs.putLong("_locale", newIndex);
				localeItem.getLabel().setText("language " + Assets.locales[newIndex]);

				game.tracker.showMessage("!!!!!!!!restart game!!!!!!!!!");
			}
		});
		table.addActor(localeItem);
	}

	@Override
	public void addTitle() {
		// The table's bottom-right corner is offset from (anchorX, anchorY) by half the padding in x
		// and 0.7 of it in y; with padding 20 that is +10 and +14.
		table.setPosition(anchorX + padding / 2, anchorY + padding * 0.7f, Align.bottomRight);
		stage.addActor(table);
	}

	@Override
	public void render(float delta) {
		// The parent's own render clears (unless its skipClear is set), advances and draws it, so
		// it keeps animating behind the overlay.
		parentScreen.render(delta);
		stage.act(delta);

		// Blending is needed for the translucent dim layer and pressed overlay, and is switched
		// off again before the stage draws.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		shapeRenderer.setProjectionMatrix(camera.combined);
		shapeRenderer.begin(ShapeType.Filled);
		// A 25% black rectangle over the whole virtual area dims the parent screen.
		shapeRenderer.setColor(0, 0, 0, 0.25f);
		shapeRenderer.rect(0, 0, screenWidth, screenHeight);
		shapeRenderer.setColor(Color.WHITE);
		// White strip of buttonHeight at the table's top edge, rounded on the left, with a pointer
		// on the right. With the table's right edge at anchorX + 10 and its y at anchorY + 14, the
		// tip lands at (anchorX, anchorY + 4).
		shapeRenderer.rect(table.getX() + padding, table.getY(), table.getWidth() - padding, padding);
		shapeRenderer.rect(table.getX(), table.getY() + padding, table.getWidth(), buttonHeight - padding);
		shapeRenderer.circle(table.getX() + padding, table.getY() + padding, padding);
		shapeRenderer.triangle(table.getX() + table.getWidth() - padding, table.getY(), table.getX() + table.getWidth(), table.getY(), table.getX() + table.getWidth() - padding / 2, table.getY() - padding / 2);

		// Panel colour fills the rest of the table, with rounded corners at the far end.
		shapeRenderer.setColor(Palette.panelColor);
		shapeRenderer.rect(table.getX(), table.getY() + buttonHeight, table.getWidth(), table.getHeight() - padding - buttonHeight);

		shapeRenderer.rect(table.getX() + padding, table.getY() + table.getHeight() - padding, table.getWidth() - padding * 2, padding);
		shapeRenderer.circle(table.getX() + padding, table.getY() + table.getHeight() - padding, padding);
		shapeRenderer.circle(table.getX() + table.getWidth() - padding, table.getY() + table.getHeight() - padding, padding);
		// Rows draw after the panel fill, so their white backgrounds cover it. Every table child
		// must implement ParticleCallback or this cast throws; Spacer's empty apply satisfies it.
		for (int i = 0; i < table.getChildren().size; i++) {
			ParticleCallback row = (ParticleCallback) table.getChildren().get(i);
			row.apply(shapeRenderer);
		}

		shapeRenderer.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);

		// The stage draws last so labels and arrows sit over the shapes.
		stage.draw();
	}

	@Override
	public void onScreenChange(BaseScreen newScreen) {
		parentScreen = newScreen;
	}

	@Override
	public void onPurchaseResult(HashMap<String, String> map) {
		super.onPurchaseResult(map);
		if (parentScreen != null)
			parentScreen.onPurchaseResult(map);

		if (map != null && map.containsKey("success") && "1".equals(map.get("success"))){
			if(map.containsKey("value") && map.get("value").equals("remove_ads")) {
				removeAdsButton.remove();
				game.adManager.setEnabled(false);
				game.adsRemoved = true;
			} else if(map.containsKey("sku")) {
				String sku = map.get("sku");
				Log2.log(" find sku = " + sku);
				int index = -1;
				for(int i = 0;i < LinerGame.levelPackSkus.length;i++)
					if(LinerGame.levelPackSkus[i].equals(sku)) {
						index = i;
						break;
					}
				if(index > 0) {
					Log2.log(" unlock " + index);
					Prefs.putBoolean("levelpack_open_" + index, true);
				}
			}

		}
	}

	@Override
	public boolean onBackPressed() {
		changeScreen(parentScreen);
		return false;
	}

	/**
	 * A row button: render paints its background and divider through apply, while draw adds the
	 * label and optional arrow.
	 */
	protected class ButtonItem extends Button implements ParticleCallback {
		private Label label;
		private boolean showIcon, showDivider;

		public ButtonItem(String text, TextButton.TextButtonStyle style, boolean showIcon, boolean showDivider) {
			super(style);
			this.showIcon = showIcon;
			this.showDivider = showDivider;
			// Padding on every side is twice the arrow icon's width.
			pad(game.resources.arrowIcon.getRegionWidth() * 2);
			label = new Label(text, new Label.LabelStyle(style.font, style.fontColor));
			label.setFontScale(labelScale);
			label.setAlignment(Align.left);
			// The label sits at the left padding, vertically at half the preferred height (35 with
			// buttonHeight 70).
			label.setPosition(getPadLeft(), getPrefHeight() * 0.5f, Align.left);
			addActor(label);
			layout();
			setOrigin(getWidth() / 2, getHeight() / 2);
		}

		@Override
		public float getPrefWidth() {
			// Width is at least minButtonWidth (300 with the default screenWidth 750) and at least
			// getParent().getWidth() when getParent() exists. It also covers the label plus 8% of that width, so a 320
			// label gives 320 + 24 = 344.
			float out = label == null ? minButtonWidth : (getParent() == null ? minButtonWidth : Math.max(getParent().getWidth(), minButtonWidth));
			return label == null ? out : Math.max(out, label.getWidth() + 0.08f * out);
		}

		@Override
		public float getPrefHeight() {
			return buttonHeight;
		}

		@Override
		public void apply(ShapeRenderer shapeRenderer) {
			shapeRenderer.setColor(1, 1, 1, 1);
			// Adding the parent's position converts the table-relative row position into stage
			// coordinates for the shape renderer.
			shapeRenderer.rect(getX() + getParent().getX(), getY() + getParent().getY(), getWidth(), getHeight());
			// With showDivider the bottom line starts getPadLeft() in from the left edge; otherwise it
			// spans the full row.
			if (showDivider) {
				shapeRenderer.setColor(Palette.lineColor);
				shapeRenderer.rectLine(getX() + getParent().getX() + getPadLeft(), getY() + getParent().getY() + getHeight() - 1, getX() + getParent().getX() + getWidth(), getY() + getParent().getY() + getHeight() - 1, 1);
			} else {
				shapeRenderer.setColor(Palette.lineColor);
				shapeRenderer.rectLine(getX() + getParent().getX(), getY() + getParent().getY() + getHeight() - 1, getX() + getParent().getX() + getWidth(), getY() + getParent().getY() + getHeight() - 1, 1);
			}
			// A pressed row gets a half-transparent pressed-colour overlay.
			if (isPressed()) {
				shapeRenderer.setColor(Palette.pressedColor);
				shapeRenderer.getColor().a = 0.5f;
				shapeRenderer.rect(getX() + getParent().getX(), getY() + getParent().getY(), getWidth(), getHeight());
			}
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			super.draw(batch, parentAlpha);
			// The arrow is drawn three icon widths in from the right edge, centred vertically,
			// after the button's own content.
			if (showIcon)
				batch.draw(game.resources.arrowIcon, getX(Align.right) - game.resources.arrowIcon.getRegionWidth() * 3, getY(Align.center) - game.resources.arrowIcon.getRegionHeight() / 2, getOriginX(), getOriginY(), game.resources.arrowIcon.getRegionWidth(), game.resources.arrowIcon.getRegionHeight(), getScaleX(), getScaleY(), getRotation());
		}

		public Label getLabel() {
			return label;
		}

	}

	/**
	 * An empty gap of the given size; since apply draws nothing, the panel colour shows through.
	 */
	private class Spacer extends Actor implements ParticleCallback {

		public Spacer(float width, float height) {
			setSize(width, height);
		}

		@Override
		public void apply(ShapeRenderer shapeRenderer) {}

	}

	/**
	 * Centred title row using ButtonItem's height and width rules; its background is the white
	 * strip render paints at the table's top edge.
	 */
	private class HeaderLabel extends Label implements ParticleCallback {

		public HeaderLabel(String text, Label.LabelStyle style) {
			super(text, style);
			setAlignment(Align.center);
			setOrigin(getWidth() / 2, getHeight() / 2);
		}

		@Override
		public float getPrefHeight() {
			return buttonHeight;
		}

		@Override
		public float getPrefWidth() {
			float out = minButtonWidth;
			out = getParent() == null ? out : Math.max(getParent().getWidth(), out);
			return Math.max(out, getWidth() + 0.08f * out);
		}

		@Override
		public void apply(ShapeRenderer shapeRenderer) {
			shapeRenderer.setColor(Palette.lineColor);
			shapeRenderer.rectLine(getX() + getParent().getX(), getY() + getParent().getY() + getHeight() - 1, getWidth() + getX() + getParent().getX(), getY() + getParent().getY() + getHeight() - 1, 1);
		}

	}

	@Override
	public void dispose() {
		super.dispose();
		shapeRenderer.dispose();
	}
}
