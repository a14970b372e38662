/*
 * Shows a modal popup offering a level pack for sale, drawn over the screen that was active when
 * the popup was created. The constructor fills the message template with level numbers.
 * buildButtons then creates the panel, labels and buttons, and addTitle lays them out, adds the
 * panel to the stage and starts staggered fade and scale animations. Each frame, render draws the
 * parent screen, dims it with a black overlay that eases towards half opacity, then draws this
 * stage. Buy and Cancel both return through onBackPressed, and Buy also starts a billing purchase
 * for the pack's SKU.
 */
package com.dravorio.liner.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.dravorio.liner.Assets;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.Settings;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.ads.AdManager;

public class BuyLevelPackScreen extends BaseScreen {

	private WidgetGroup panel;

	private String messageText;
	private String titleText;
	private Label titleLabel, messageLabel;
	private TextButton buyButton;
	private TextButton cancelButton;
	/**
	 * Overlay opacity. It starts at 0 and is raised in render until it settles at exactly 0.5.
	 */
	private float fadeAlpha;
	private ShapeRenderer shapeRenderer;
	/**
	 * Zero-based pack index. It picks the price and the SKU and fills the message text.
	 */
	private int levelIndex;

	public BuyLevelPackScreen(LinerGame game, int levelIndex) {
		super(game);

		this.levelIndex = levelIndex;

		messageText = Assets.buyPackText;
		titleText = Assets.buyPackHeader;

		// Integer addition runs before string concatenation, so levelIndex 2 replaces the first
		// %s1 with "3" and then the first %s2 with "2". Only the first match of each placeholder
		// is replaced.
		messageText = messageText.replaceFirst("%s1", levelIndex + 1 + "");
		messageText = messageText.replaceFirst("%s2", levelIndex + "");

		shapeRenderer = new ShapeRenderer();
		shapeRenderer.setAutoShapeType(true);

		skipClear = true;

		// the screen underneath keeps being drawn behind this popup
		parentScreen = game.getScreen();

		// buildButtons has to run before addTitle, which reads the sizes of the actors it
		// creates.
		buildButtons();
		addTitle();
	}

	@Override
	public void buildButtons() {
		panel = new WidgetGroup() {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// Saves the batch tint so the panel texture can be faded with the actor's alpha,
				// then restores it before the children are drawn.
				float oldColor = batch.getPackedColor();

				batch.setColor(1f, 1f, 1f, getColor().a * parentAlpha);
				batch.draw(game.resources.panelRegion, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
				batch.setPackedColor(oldColor);

				super.draw(batch, parentAlpha);
			}

			@Override
			public float getPrefWidth() {
				// Both overrides read panelRegion. addTitle places the title and
				// table from these values.
				return game.resources.panelRegion.getRegionWidth();
			}

			@Override
			public float getPrefHeight() {
				return game.resources.panelRegion.getRegionHeight();
			}
		};
		panel.setOrigin(Align.center);

		titleLabel = new Label(titleText, new Label.LabelStyle(game.resources.titleFont, Color.WHITE));
		titleLabel.setOrigin(titleLabel.getWidth() / 2, titleLabel.getHeight() / 2);
		titleLabel.setAlignment(Align.center);

		messageLabel = new Label(messageText, new Label.LabelStyle(game.resources.textFont,
				Color.BLACK)) {
			@Override
			public float getPrefWidth() {
				// 90% of the same panelRegion value the panel uses; for example, 500 gives 450.
				return game.resources.panelRegion.getRegionWidth() * 0.9f;
			}
		};
		messageLabel.setWrap(true);
		messageLabel.setOrigin(titleLabel.getWidth() / 2, titleLabel.getHeight() / 2);
		messageLabel.setAlignment(Align.center);

		TextButton.TextButtonStyle buyStyle = new TextButton.TextButtonStyle();
		buyStyle.up = new TextureRegionDrawable(game.resources.buttonRegion);
		buyStyle.font = game.resources.titleFont;
		buyStyle.fontColor = Palette.buttonTextColor;
		buyStyle.downFontColor = Palette.buttonTextDownColor;

		String buyStr = Assets.buyText + " $";
		// Falls back to 0.99 when the index is past the price table. For example, with three
		// prices, index 5 shows the buy text followed by " $0.99".
		if (levelIndex < LinerGame.levelPackPrices.length) {
			buyStr = buyStr + LinerGame.levelPackPrices[levelIndex];
		} else {
			buyStr = buyStr + "0.99";
		}
		buyButton = new TextButton(buyStr, buyStyle);
		buyButton.setTransform(true);
		buyButton.setOrigin(buyButton.getWidth() / 2, buyButton.getHeight() / 2);
		buyButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Returns to the parent screen before the event is logged and the purchase is
				// started. The purchase payload is the index as text, for example "2".
				onBackPressed();
				game.tracker.trackEventWithParams(getScreenType().name() + "_btn_buy_lp", null, false);
				// There is no bounds fallback here, unlike the price. An index past levelPackSkus
				// throws when Buy is tapped.
				game.billing.purchase(LinerGame.levelPackSkus[levelIndex], levelIndex + "");
			}

			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Tints the whole button while pressed. touchUp sets it back to
				// Palette.buttonTextColor after the base class has handled the release.
				buyButton.setColor(Palette.buttonTextDownColor);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				buyButton.setColor(Palette.buttonTextColor);
			}
		});

		TextButton.TextButtonStyle cancelStyle = new TextButton.TextButtonStyle();
		cancelStyle.font = game.resources.textFont;
		cancelStyle.fontColor = Palette.linkTextColor;
		cancelStyle.downFontColor = Palette.linkTextDownColor;

		cancelButton = new TextButton(Assets.cancelText, cancelStyle);
		cancelButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				onBackPressed();
				game.tracker.trackEventWithParams(getScreenType().name() + "_btn_cancel", null, false);
			}
		});
		cancelButton.setOrigin(cancelButton.getWidth() / 2, cancelButton.getHeight() / 2);
	}

	@Override
	public void addTitle() {
		// Sizes the panel to the panelRegion size from its overrides, so the getWidth and
		// getHeight values used for centring below are valid.
		panel.pack();

		if (Settings.tablet)
			panel.setScale(0.6F);

		// Space left in 74% of panel.getPrefHeight() after the three rows, split six ways. For example, 600 *
		// 0.74 = 444, and rows of 60 + 80 + 120 leave 184 / 6 ≈ 30.7. The result goes negative
		// when the rows are taller than that.
		float spacing = (panel.getPrefHeight() * 0.74F - cancelButton.getHeight() - buyButton.getHeight() - messageLabel.getHeight()) / 6.0f;

		VerticalGroup table = new VerticalGroup();
		// Flips the default VerticalGroup stacking order of the three rows.
		table.reverse();
		table.addActor(messageLabel);
		table.addActor(buyButton);
		table.addActor(cancelButton);

		// The spacing is applied between each pair of rows and also as top and bottom padding.
		table.space(spacing);
		table.padBottom(spacing);
		table.padTop(spacing);

		// Packs after the spacing is set, so the table's size includes it before the table is
		// centred below.
		table.pack();
		table.setTransform(true);

		// Align.center places each actor's centre at the given point. With a 500 by 600 panel, the
		// title centre lands at (250, 78) and the table centre at (250, 372).
		titleLabel.setPosition(panel.getPrefWidth() / 2, panel.getPrefHeight() * 0.13F, Align.center);
		table.setPosition(panel.getPrefWidth() / 2, panel.getPrefHeight() * 0.62F, Align.center);

		panel.addActor(titleLabel);
		panel.addActor(table);

		stage.addActor(panel);

		// Starts fully transparent so the fadeIn below runs from 0 to 1.
		panel.setColor(1f, 1f, 1f, 0f);
		// Centres the scaled panel and lifts it 30 units. For example, screenWidth 1080, width 500
		// and tablet scale 0.6 give x = 540 - 150 = 390.
		panel.setPosition(screenWidth / 2f - panel.getWidth() / 2 * panel.getScaleX(), screenHeight / 2f - panel.getHeight() / 2 * panel.getScaleY() + 30f);

		// Over 0.3 seconds the panel drops those 30 units with a bounce while it fades in.
		panel.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0f, -30f, 0.3f, Interpolation.bounce),
				Actions.fadeIn(0.3f))));

		titleLabel
		.setColor(1f, 1f, 1f, 0f);
		// Title and message fade in over 0.4 s after a 0.1333 s delay. Buy follows at 0.466 s and
		// Cancel at 0.6 s, and each of them also grows from 0.9 to full scale over 0.3 s.
		titleLabel.addAction(Actions.sequence(Actions.delay(0.1333f), Actions.parallel(Actions.fadeIn(0.4f))));

		messageLabel.setColor(1f, 1f, 1f, 0f);
		messageLabel.addAction(Actions.sequence(Actions.delay(0.1333f), Actions.parallel(Actions.fadeIn(0.4f))));

		buyButton.setScale(0.9F);
		buyButton.setColor(new Color(1, 1, 1, 0));
		buyButton.addAction(Actions.sequence(Actions.delay(0.466F), Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(1f, 1f, 0.3f))));

		cancelButton.setScale(0.9F);
		cancelButton.setColor(new Color(1, 1, 1, 0));
		cancelButton.addAction(Actions.sequence(Actions.delay(0.6F), Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(1f, 1f, 0.3f))));
	}

	@Override
	public void render(float delta) {
		// The parent is drawn first, then the dim overlay, then this stage, so the popup sits on
		// top of a darkened copy of the previous screen.
		parentScreen.render(delta);

		shapeRenderer.setProjectionMatrix(camera.combined);

		// Eases per frame, not by delta. pow3Out at 0.1 is 0.271, so each frame closes 27.1% of
		// the gap to 0.5. From 0 the value goes to about 0.136, then about 0.234, and it snaps to
		// 0.5 once it reaches 0.49.
		if (fadeAlpha < 0.49F) {
			fadeAlpha = Interpolation.pow3Out.apply(fadeAlpha, 0.5f, 0.1f);
		} else {
			fadeAlpha = 0.5f;
		}

		// Blending must be on for the rectangle's alpha to dim the parent instead of hiding it,
		// and it is switched off again after the overlay.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		shapeRenderer.setColor(0, 0, 0, fadeAlpha);
		shapeRenderer.rect(0, 0, screenWidth, screenHeight);
		shapeRenderer.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);

		super.render(delta);
	}

	@Override
	public boolean onBackPressed() {
		// Shared exit path for Back, Buy and Cancel. It asks AdManager for an interstitial, then
		// changes back to the screen captured in the constructor.
		AdManager.showInterstitial();
		changeScreen(parentScreen);

		return false;
	}

	@Override
	public ScreenType getScreenType() {
		return ScreenType.BUY_LEVELPACK_SCREEN;
	}

	@Override
	public void dispose() {
		super.dispose();
		// This screen creates the ShapeRenderer, so it is released here after the base screen's
		// cleanup.
		shapeRenderer.dispose();
	}
}
