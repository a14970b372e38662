/*
 * Shows the consent screen: a full-screen background with a panel holding an accept button and
 * four buttons that each open a web address through Gdx.net.openURI. The constructor creates the
 * ShapeRenderer and keeps the callback. buildButtons then creates the panel and buttons, and
 * addTitle positions them and centres the panel on the stage. Accepting stores granted_consent in
 * Prefs, reports it to Analytics, logs an event and posts the callback to run on a later frame.
 * Back does not leave the screen, so the callback is the way out of this code.
 */
package com.dravorio.liner.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.dravorio.liner.Analytics;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.Settings;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.util.Prefs;

public class ConsentScreen extends BaseScreen {

	private WidgetGroup panel;

	private Button policyButton;
	private Button termsButton;
	private Button licenseButton;
	private Button helpButton;
	private Button acceptButton;

	private ShapeRenderer shapeRenderer;
	/**
	 * Supplied by the caller and run through Gdx.app.postRunnable when Accept is tapped. This
	 * class never calls it directly.
	 */
	private Runnable onAccepted;

	public ConsentScreen(LinerGame game, Runnable onAccept) {
		super(game);

		shapeRenderer = new ShapeRenderer();
		shapeRenderer.setAutoShapeType(true);

		this.onAccepted = onAccept;

		// buildButtons must run first, since addTitle reads the button sizes and adds the buttons
		// to the panel.
		buildButtons();
		addTitle();
	}

	@Override
	public void buildButtons() {
		panel = new WidgetGroup() {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				float oldColor = batch.getPackedColor();

				batch.setColor(1f, 1f, 1f, getColor().a * parentAlpha);
				// Draws consentPanel at the actor's bounds, scale and rotation, tinted by the
				// actor alpha times parentAlpha. The previous batch colour is restored before the
				// children draw.
				batch.draw(game.resources.consentPanel, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
				batch.setPackedColor(oldColor);

				super.draw(batch, parentAlpha);
			}

			// Both size overrides return the consentPanel region size, which pack() in addTitle
			// copies into the panel's width and height.
			@Override
			public float getPrefWidth() {
				return game.resources.consentPanel.getRegionWidth();
			}

			@Override
			public float getPrefHeight() {
				return game.resources.consentPanel.getRegionHeight();
			}
		};

		Button.ButtonStyle acceptStyle = new Button.ButtonStyle();
		// Only the up drawable is set, so the button takes its size from the region and shows the
		// same image when pressed. Press feedback comes from the tint below.
		acceptStyle.up = new TextureRegionDrawable(game.resources.acceptButtonRegion);

		acceptButton = new Button(acceptStyle);
		// A Button sizes itself to its preferred size when constructed, so the width and height
		// read here are the region size, which puts the origin at the centre.
		acceptButton.setOrigin(acceptButton.getWidth() / 2, acceptButton.getHeight() / 2);
		acceptButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The flag is written before the callback is posted, so code run by onAccepted can
				// already read it.
				Prefs.putBoolean("granted_consent", true);
				Analytics.confirmConsent(true);
				game.tracker.trackEventWithParams(getScreenType().name() + "_btn_accept", null, false);

				// postRunnable defers the callback to a later frame, outside this click handling.
				Gdx.app.postRunnable(onAccepted);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				acceptButton.setColor(Palette.buttonTextDownColor);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				acceptButton.setColor(Palette.buttonTextColor);
			}
		});

		// Declared as Button.ButtonStyle but built as a TextButtonStyle. Only up is set, and a
		// plain Button reads just the base style fields.
		Button.ButtonStyle policyStyle = new TextButton.TextButtonStyle();
		policyStyle.up = new TextureRegionDrawable(game.resources.policyButtonRegion);

		policyButton = new Button(policyStyle);
		policyButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Opens a URL taken from LinerGame in the platform's handler. The other three link
				// buttons follow the same pattern with their own URLs and regions.
				Gdx.net.openURI(LinerGame.privacyPolicyUrl);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				policyButton.setColor(Palette.buttonTextDownColor);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				policyButton.setColor(Palette.buttonTextColor);
			}
		});

		Button.ButtonStyle termsStyle = new TextButton.TextButtonStyle();
		termsStyle.up = new TextureRegionDrawable(game.resources.termsButtonRegion);

		termsButton = new Button(termsStyle);
		termsButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Gdx.net.openURI(LinerGame.termsUrl);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				termsButton.setColor(Palette.buttonTextDownColor);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				termsButton.setColor(Palette.buttonTextColor);
			}
		});

		Button.ButtonStyle licenseStyle = new TextButton.TextButtonStyle();
		licenseStyle.up = new TextureRegionDrawable(game.resources.licenseButtonRegion);

		licenseButton = new Button(licenseStyle);
		licenseButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Gdx.net.openURI(LinerGame.privacyUrl);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				licenseButton.setColor(Palette.buttonTextDownColor);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				licenseButton.setColor(Palette.buttonTextColor);
			}
		});

		Button.ButtonStyle helpStyle = new TextButton.TextButtonStyle();
		helpStyle.up = new TextureRegionDrawable(game.resources.helpButtonRegion);

		helpButton = new Button(helpStyle);
		helpButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Gdx.net.openURI(LinerGame.partnersUrl);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				helpButton.setColor(Palette.buttonTextDownColor);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				helpButton.setColor(Palette.buttonTextColor);
			}
		});
	}

	@Override
	public void addTitle() {
		// Sets the panel to the consentPanel size so the width, height and centring below use it.
		panel.pack();

		// On tablets the panel is drawn at 60% size, while the child positions stay in unscaled
		// panel units.
		if (Settings.tablet)
			panel.setScale(0.6F);

		// Measured down from panel.getPrefHeight(). For example, getPrefHeight 800 and a button height of 100 give 570.
		acceptButton.setPosition(panel.getPrefWidth() / 2, panel.getPrefHeight() - (acceptButton.getHeight() * 2.3f), Align.top);
		// The policy button's top edge sits at 3.3 accept-button heights. With an accept height of
		// 100, that is y = 330.
		policyButton.setPosition(panel.getPrefWidth() / 2, acceptButton.getHeight() * 3.3f, Align.top);
		// Reads the policy button's top after it has been placed, so this order must stay. With a
		// policy height of 80, the terms button's top is 330 + 120 = 450.
		termsButton.setPosition(panel.getPrefWidth() / 2, policyButton.getY(Align.top) + (policyButton.getHeight() * 1.5f), Align.top);
		// License sits at the centre minus 80 and help at the centre plus 20, on the same row. For
		// example, panel.getPrefWidth() 500 gives 170 and 270.
		licenseButton.setPosition(panel.getPrefWidth() / 2 - 80f, panel.getHeight() * 0.55f, Align.right);
		// Both buttons use 55% of the panel height, so a panel 800 high puts them at y = 440.
		// License's right edge and help's left edge end up 100 units apart.
		helpButton.setPosition(panel.getPrefWidth() / 2 + 20f , panel.getHeight() * 0.55f, Align.left);

		panel.addActor(acceptButton);
		panel.addActor(termsButton);
		panel.addActor(policyButton);
		panel.addActor(licenseButton);
		panel.addActor(helpButton);

		stage.addActor(panel);

		// For example, screenWidth 1080, panel.getWidth() 600 and panel.getScaleX() 1 give x = 240.
		panel.setPosition(screenWidth / 2f - panel.getWidth() / 2 * panel.getScaleX(), screenHeight / 2f - panel.getHeight() / 2 * panel.getScaleY());
	}

	@Override
	public void render(float delta) {
		// This clear colour shows wherever the background image does not reach the screen edges.
		Gdx.gl.glClearColor(0.67058825f, 0.6784314f, 0.73333335f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		shapeRenderer.setProjectionMatrix(camera.combined);

		// The camera is updated before its matrix is handed to the batch, so the background uses
		// the current view.
		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Advances the stage's actors by delta before they are drawn.
		stage.act(delta);

		batch.begin();

		// Fits the background to the screen height and scales the width by the same factor. For
		// example, screenHeight 1920 and getRegionHeight() 1280 give scale = 1.5, so getRegionWidth() 720 becomes 1080 wide,
		// centred, with y = 0.
		float scale = screenHeight / game.resources.consentBackground.getRegionHeight();
		// Resets any leftover tint so the background draws in its own colours.
		batch.setColor(1, 1, 1, 1);
		// On a wider screen, for example 1440 by 1920 with a 720 by 1280 region, the image is 1080
		// wide at x = 180, which leaves 180 units of clear colour on each side. On narrower
		// screens the image extends past the edges instead.
		batch.draw(game.resources.consentBackground, screenWidth / 2f - game.resources.consentBackground.getRegionWidth() * scale / 2,
				screenHeight / 2f - game.resources.consentBackground.getRegionHeight() * scale / 2, game.resources.consentBackground.getRegionWidth() * scale,
				scale * game.resources.consentBackground.getRegionHeight());
		// The batch pass ends before stage.draw(), which begins its own batch pass.
		batch.end();

		stage.draw();
	}

	@Override
	public boolean onBackPressed() {
		// Back is ignored here, so this method never moves the player off the consent step.
		return false;
	}

	@Override
	public ScreenType getScreenType() {
		return ScreenType.CONSENT_SCREEN;
	}

	@Override
	public void dispose() {
		super.dispose();
		// This screen creates the ShapeRenderer, so it is released after the base screen's
		// cleanup.
		shapeRenderer.dispose();
	}
}
