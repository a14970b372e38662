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
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dravorio.liner.Assets;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.color.ParticleCallback;
import com.dravorio.liner.util.Log2;
import com.dravorio.liner.util.Prefs;

/**
 * Settings panel drawn over parentScreen, which keeps rendering underneath. Back, or a touch
 * outside the table, returns to that screen.
 */
public class SettingsScreen extends BaseScreen implements BaseScreen.ScreenCallback {
	private Table table;
	private ButtonItem rateButton, termsButton, policyButton, contactButton, removeAdsButton, restoreButton;
	private float padding = 20, minButtonWidth = screenWidth * 0.4f, buttonHeight = 70, labelScale = 0.7f, titleX, titleY;
	private ShapeRenderer shapeRenderer;
	private ClickListener buttonListener;

	@Override
	public ScreenType getScreenType() {
		return ScreenType.SETTINGS_IPAD_SCREEN;
	}

	public SettingsScreen(final LinerGame game, float x, float y) {
		super(game);
		titleX = x;
		titleY = y;
		// The parent screen is drawn first in render, so clearing here would erase it.
		skipClear = true;
		shapeRenderer = new ShapeRenderer();
		shapeRenderer.a(true);
		// Read before this screen is set, so it holds the screen that opened the panel.
		parentScreen = game.getScreen();

		// One listener serves every ButtonItem, and clicked tells them apart by the pressed
		// button.
		buttonListener = new ClickListener() {
			// The pressed button's .L drops to 0.6 on touch down and returns to 1 on release.
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				((Button) event.d()).w().L = 0.6f;
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				((Button) event.d()).w().L = 1f;
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Button button = (Button) event.d();
				if (button.equals(rateButton)) {
					game.services.logEvent(getScreenType().name() + "_btn_rate");
					// Falls back to opening rateUrl when requestReview returns false.
					if (!game.services.requestReview())
						Gdx.net.openURI(LinerGame.rateUrl);
				} else if (button.equals(termsButton)) {
					game.services.logEvent(getScreenType().name() + "_btn_terms");
					Gdx.net.openURI(LinerGame.termsUrl);
				} else if (button.equals(policyButton)) {
					game.services.logEvent(getScreenType().name() + "_btn_policy");
					Gdx.net.openURI(LinerGame.policyUrl);
				} else if (button.equals(removeAdsButton)) {
					game.services.logEvent(getScreenType().name() + "_btn_remove_ads");

					game.billing.purchaseRemoveAds();

				} else if (button.equals(contactButton)) {
					game.services.logEvent(getScreenType().name() + "_btn_contact");
					game.services.sendEmail(LinerGame.supportEmail, "One Line Support", "");
				} else if (button.equals(restoreButton)) {
					game.services.logEvent(getScreenType().name() + "_btn_restore");
					game.billing.restorePurchases();
				}
			}
		};
		buildButtons();
		addTitle();
		stage.a(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// a touch outside the panel closes it
				if (x < table.k() || x > table.a(Align.right) || y < table.l() || y > table.b(Align.top))
					onBackPressed();
				return super.touchDown(event, x, y, pointer, button);
			}
		});
	}

	@Override
	public void buildButtons() {
		table = new Table();
		table.I();
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
		style.font = game.resources.font;
		style.fontColor = Palette.textColor;
		HeaderLabel headerLabel = new HeaderLabel(Assets.settingsTitle, new Label.LabelStyle(style.font, style.fontColor));
		headerLabel.i(labelScale);

		rateButton = new ButtonItem(Assets.rateText, style, false, false);
		rateButton.a(buttonListener);
		termsButton = new ButtonItem(Assets.termsText, style, true, false);
		termsButton.a(buttonListener);
		policyButton = new ButtonItem(Assets.policyText, style, true, false);
		policyButton.a(buttonListener);
		removeAdsButton = new ButtonItem(Assets.removeAdsText, style, false, true);
		removeAdsButton.a(buttonListener);
		restoreButton = new ButtonItem(Assets.restoreText, style, false, true);
		restoreButton.a(buttonListener);
		contactButton = new ButtonItem(Assets.contactText, style, true, false);
		contactButton.a(buttonListener);

		table.J().b(headerLabel);
		table.J().b(new Spacer(10, 10));
		table.J().b(rateButton);
		table.J().b(policyButton);
		table.J().b(termsButton);
		table.J().b(new Spacer(10, rateButton.n() * 0.6f));
		// The remove-ads row is left out once ads are removed. removeAdsButton is still built, so
		// onPurchaseResult can use it.
		if (!game.adsRemoved)
			table.J().b(removeAdsButton);
		if (game.platform == LinerGame.Platform.IPHONE)
			table.b(restoreButton);

		table.J().b(contactButton);
		if(LinerGame.debugMode) {
			table.J().b(new Spacer(10, rateButton.n() * 0.6f));
			String label = Prefs.getBoolean("debug") ? "fast level ON" : "fast level OFF";
			final ButtonItem fastItem = new ButtonItem(label, style, false, true);
			fastItem.a(new ClickListener() {
				@Override
				public void clicked(InputEvent inputEvent, float x, float y) {
					Prefs.putBoolean("debug", !Prefs.getBoolean("debug"));
					String label = Prefs.getBoolean("debug") ? "fast level ON" : "fast level OFF";
					fastItem.getLabel().a(label);
				}
			});
			table.b(fastItem);

			int index = (int) Prefs.getNumber("_locale");
			// A negative stored index is reset to 0 and saved before it is used to index locales.
			if (index < 0) {
				Prefs.putNumber("_locale", 0);
				index = 0;
			}
			final ButtonItem localeItem = new ButtonItem("language " + Assets.locales[index], style, false, false);
			localeItem.a(new ClickListener() {
				@Override
				public void clicked(InputEvent inputEvent, float x, float y) {
					int newIndex = (int) Prefs.getNumber("_locale") + 1;
					if (newIndex >= Assets.locales.length)
						newIndex = 0;
					Prefs.putNumber("_locale", newIndex);
					localeItem.getLabel().a("language " + Assets.locales[newIndex]);

					game.services.showMessage("!!!!!!!!restart game!!!!!!!!!");
				}
			});
			table.b(localeItem);
		}
		table.J().b(new Spacer(10, rateButton.n() * 0.6f));

		table.W();

		table.d(table.m(), 0);
		for (int i = 0; i < table.E().b; i++) {
			if (table.E().a(i) instanceof ButtonItem)
				((ButtonItem) table.E().a(i)).j_();
		}
	}

	@Override
	public void addTitle() {
		// The table's bottom-right corner is offset from (titleX, titleY) by half the padding in x
		// and 0.7 of it in y; with padding 20 that is +10 and +14.
		table.a(titleX + padding / 2, titleY + padding * 0.7f, Align.bottomRight);
		stage.b(table);
	}

	@Override
	public void render(float delta) {
		// The parent draws first every frame, so the dimming and the panel land on top of it.
		parentScreen.render(delta);
		stage.act(delta);

		Gdx.gl.glEnable(GL20.GL_BLEND);
		camera.a();
		batch.a(camera.combined);
		shapeRenderer.a(camera.combined);
		shapeRenderer.a(ShapeType.Filled);
		// 25% black over the whole screen dims the parent. This depends on the blending enabled
		// above.
		shapeRenderer.a(0, 0, 0, 0.25f);
		shapeRenderer.b(0, 0, screenWidth, screenHeight);
		shapeRenderer.setColor(Color.c);
		shapeRenderer.b(table.k() + padding, table.l(), table.m() - padding, padding);
		shapeRenderer.b(table.k(), table.l() + padding, table.m(), buttonHeight - padding);
		shapeRenderer.a(table.k() + padding, table.l() + padding, padding);
		shapeRenderer.a(table.k() + table.m() - padding, table.l(), table.k() + table.m(), table.l(), table.k() + table.m() - padding / 2, table.l() - padding / 2);

		shapeRenderer.setColor(Palette.panelColor);
		// The panel body runs from buttonHeight above the table's bottom to padding below its top.
		shapeRenderer.b(table.k(), table.l() + buttonHeight, table.m(), table.n() - padding - buttonHeight);

		shapeRenderer.b(table.k() + padding, table.l() + table.n() - padding, table.m() - padding * 2, padding);
		shapeRenderer.a(table.k() + padding, table.l() + table.n() - padding, padding);
		shapeRenderer.a(table.k() + table.m() - padding, table.l() + table.n() - padding, padding);
		// Every table child must implement ParticleCallback, or this cast throws
		// ClassCastException. Spacer and HeaderLabel exist partly for this.
		for (int i = 0; i < table.E().b; i++) {
			ParticleCallback particle = (ParticleCallback) table.E().a(i);
			particle.apply(shapeRenderer);
		}

		shapeRenderer.e();

		Gdx.gl.glDisable(GL20.GL_BLEND);

		stage.a();
	}

	@Override
	public void onScreenChange(BaseScreen newScreen) {
		parentScreen = newScreen;
	}

	@Override
	public void onPurchaseResult(HashMap<String, String> map) {
		// Base handling runs first and then the parent gets the same map. A pack unlock may
		// therefore be written twice, with the same boolean.
		super.onPurchaseResult(map);
		if (parentScreen != null)
			parentScreen.onPurchaseResult(map);

		// A "value" of remove_ads hides the button and turns ads off. Otherwise a sku maps to a
		// level pack the same way as in BaseScreen.
		if (map != null && map.containsKey("success") && map.get("success") == "1"){
			if(map.containsKey("value") && map.get("value").equals("remove_ads")) {
				removeAdsButton.a();
				game.ads.setEnabled(false);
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
		// Returning false keeps the stage from running its follow-up call. Closing is done by
		// switching back to the parent.
		changeScreen(parentScreen);
		return false;
	}

	/**
	 * A row with a left-aligned label and an optional arrow icon. It also paints its own white
	 * fill, a bottom line and a pressed overlay in apply.
	 */
	private class ButtonItem extends Button implements ParticleCallback {
		private Label label;
		private boolean showIcon, showDivider;

		public ButtonItem(String text, TextButton.TextButtonStyle style, boolean showIcon, boolean showDivider) {
			super(style);
			this.showIcon = showIcon;
			this.showDivider = showDivider;
			i(game.resources.arrowIcon.d() * 2);
			label = new Label(text, new Label.LabelStyle(style.font, style.fontColor));
			label.i(labelScale);
			label.e(Align.left);
			label.a(S(), L() * 0.5f, Align.left);
			b(label);
			j_();
			d(m() / 2, n() / 2);
		}

		@Override
		public float K() {
			// Width is at least minButtonWidth (300 with the default screenWidth 750) and at least
			// h().m() when h() exists. It also covers the label plus 8% of that width, so a 320
			// label gives 320 + 24 = 344.
			float out = label == null ? minButtonWidth : (h() == null ? minButtonWidth : Math.max(h().m(), minButtonWidth));
			return label == null ? out : Math.max(out, label.m() + 0.08f * out);
		}

		@Override
		public float L() {
			return buttonHeight;
		}

		@Override
		public void apply(ShapeRenderer shapeRenderer) {
			shapeRenderer.a(1, 1, 1, 1);
			shapeRenderer.b(k() + h().k(), l() + h().l(), m(), n());
			// With showDivider the bottom line starts S() in from the left edge; otherwise it
			// spans the full row.
			if (showDivider) {
				shapeRenderer.setColor(Palette.lineColor);
				shapeRenderer.a(k() + h().k() + S(), l() + h().l() + n() - 1, k() + h().k() + m(), l() + h().l() + n() - 1, 1);
			} else {
				shapeRenderer.setColor(Palette.lineColor);
				shapeRenderer.a(k() + h().k(), l() + h().l() + n() - 1, k() + h().k() + m(), l() + h().l() + n() - 1, 1);
			}
			// Pressed rows get a pressedColor overlay at half alpha on top of the white fill.
			if (H()) {
				shapeRenderer.setColor(Palette.pressedColor);
				shapeRenderer.a().L = 0.5f;
				shapeRenderer.b(k() + h().k(), l() + h().l(), m(), n());
			}
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			super.draw(batch, parentAlpha);
			// The icon is placed 3 icon widths left of the right edge, so it ends 2 widths inside
			// it.
			if (showIcon)
				batch.a(game.resources.arrowIcon, a(Align.right) - game.resources.arrowIcon.d() * 3, b(Align.center) - game.resources.arrowIcon.e() / 2, r(), s(), game.resources.arrowIcon.d(), game.resources.arrowIcon.e(), t(), u(), v());
		}

		public Label getLabel() {
			return label;
		}

	}

	/**
	 * An empty gap of fixed size that draws nothing. It exists to pass the ParticleCallback cast
	 * in render.
	 */
	private class Spacer extends Actor implements ParticleCallback {

		public Spacer(float width, float height) {
			c(width, height);
		}

		@Override
		public void apply(ShapeRenderer shapeRenderer) {}

	}

	/**
	 * The header row uses the same height as ButtonItem and a similar width rule, with only a
	 * bottom line drawn in apply.
	 */
	private class HeaderLabel extends Label implements ParticleCallback {

		public HeaderLabel(String text, Label.LabelStyle style) {
			super(text, style);
			e(Align.center);
			d(m() / 2, n() / 2);
		}

		@Override
		public float L() {
			return buttonHeight;
		}

		@Override
		public float K() {
			float out = minButtonWidth;
			out = h() == null ? out : Math.max(h().m(), out);
			return Math.max(out, m() + 0.08f * out);
		}

		@Override
		public void apply(ShapeRenderer shapeRenderer) {
			shapeRenderer.setColor(Palette.lineColor);
			shapeRenderer.a(k() + h().k(), l() + h().l() + n() - 1, m() + k() + h().k(), l() + h().l() + n() - 1, 1);
		}

	}

}
