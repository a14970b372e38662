package com.dravorio.liner.screen;

import com.badlogic.gdx.f.a.b.a_2;
import com.badlogic.gdx.f.a.b.j;
import com.badlogic.gdx.f.a.b.n;
import com.badlogic.gdx.f.a.c.d_2;
import com.badlogic.gdx.f.a.c.k;
import com.badlogic.gdx.f.a.f_2;
import com.badlogic.gdx.graphics.glutils.r;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.Settings;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.util.Prefs;

/**
 * Back does nothing here, so tapping Accept is the only step in this class that hands on
 * onAccepted.
 */
public class ConsentScreen extends BaseScreen {

	private n panel;

	private a_2 policyButton;
	private a_2 termsButton;
	private a_2 licenseButton;
	private a_2 helpButton;
	private a_2 acceptButton;

	private r shapeRenderer;
	private Runnable onAccepted;

	public ConsentScreen(LinerGame g, Runnable onAccept) {
		super(g);

		shapeRenderer = new r();
		shapeRenderer.a(true);

		this.onAccepted = onAccept;

		createActors();
		layoutActors();
	}

	@Override
	public void createActors() {
		panel = new n() {
			@Override
			public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
				float a = batch.e();

				batch.a(1f, 1f, 1f, w().L * parentAlpha);
				batch.a(game.resources.consentPanel, k(), l(), r(), s(), m(), n(), t(), u(), v());
				batch.a(a);

				super.a(batch, parentAlpha);
			}

			@Override
			public float K() {
				return game.resources.consentPanel.d();
			}

			@Override
			public float L() {
				return game.resources.consentPanel.e();
			}
		};

		a_2.a_3 style3 = new a_2.a_3();
		style3.a = new k(game.resources.acceptButtonRegion);

		acceptButton = new a_2(style3);
		acceptButton.d(acceptButton.m() / 2, acceptButton.n() / 2);
		acceptButton.a(new d_2() {
			@Override
			public void b(f_2 actor, float x, float y) {
				// The flag is stored and analytics consent is set before onAccepted is handed on.
				// A repeated tap repeats all three steps.
				Prefs.putBoolean("granted_consent", true);
				game.analytics.setConsent(true);
				game.analytics.logEvent(getScreenType().name() + "_btn_accept");

				com.badlogic.gdx.f_2.a.a(onAccepted);
			}

			@Override
			public boolean a(f_2 actor, float x, float y, int pointer, int button) {
				acceptButton.a(Palette.buttonTextDownColor);
				return super.a(actor, x, y, pointer, button);
			}

			@Override
			public void b(f_2 actor, float x, float y, int pointer, int button) {
				super.b(actor, x, y, pointer, button);
				acceptButton.a(Palette.buttonTextColor);
			}
		});

		a_2.a_3 style2 = new j.a_2();
		style2.a = new k(game.resources.policyButtonRegion);

		policyButton = new a_2(style2);
		policyButton.a(new d_2() {
			@Override
			public void b(f_2 actor, float x, float y) {
				com.badlogic.gdx.f_2.f.a(LinerGame.policyUrl);
			}

			@Override
			public boolean a(f_2 actor, float x, float y, int pointer, int button) {
				policyButton.a(Palette.buttonTextDownColor);
				return super.a(actor, x, y, pointer, button);
			}

			@Override
			public void b(f_2 actor, float x, float y, int pointer, int button) {
				super.b(actor, x, y, pointer, button);
				policyButton.a(Palette.buttonTextColor);
			}
		});

		a_2.a_3 style = new j.a_2();
		style.a = new k(game.resources.termsButtonRegion);

		termsButton = new a_2(style);
		termsButton.a(new d_2() {
			@Override
			public void b(f_2 actor, float x, float y) {
				com.badlogic.gdx.f_2.f.a(LinerGame.termsUrl);
			}

			@Override
			public boolean a(f_2 actor, float x, float y, int pointer, int button) {
				termsButton.a(Palette.buttonTextDownColor);
				return super.a(actor, x, y, pointer, button);
			}

			@Override
			public void b(f_2 actor, float x, float y, int pointer, int button) {
				super.b(actor, x, y, pointer, button);
				termsButton.a(Palette.buttonTextColor);
			}
		});

		a_2.a_3 s3 = new j.a_2();
		s3.a = new k(game.resources.licenseButtonRegion);

		licenseButton = new a_2(s3);
		licenseButton.a(new d_2() {
			@Override
			public void b(f_2 actor, float x, float y) {
				com.badlogic.gdx.f_2.f.a(LinerGame.licenseUrl);
			}

			@Override
			public boolean a(f_2 actor, float x, float y, int pointer, int button) {
				licenseButton.a(Palette.buttonTextDownColor);
				return super.a(actor, x, y, pointer, button);
			}

			@Override
			public void b(f_2 actor, float x, float y, int pointer, int button) {
				super.b(actor, x, y, pointer, button);
				licenseButton.a(Palette.buttonTextColor);
			}
		});

		a_2.a_3 s4 = new j.a_2();
		s4.a = new k(game.resources.helpButtonRegion);

		helpButton = new a_2(s4);
		helpButton.a(new d_2() {
			@Override
			public void b(f_2 actor, float x, float y) {
				com.badlogic.gdx.f_2.f.a(LinerGame.helpUrl);
			}

			@Override
			public boolean a(f_2 actor, float x, float y, int pointer, int button) {
				helpButton.a(Palette.buttonTextDownColor);
				return super.a(actor, x, y, pointer, button);
			}

			@Override
			public void b(f_2 actor, float x, float y, int pointer, int button) {
				super.b(actor, x, y, pointer, button);
				helpButton.a(Palette.buttonTextColor);
			}
		});
	}

	@Override
	public void layoutActors() {
		panel.W();

		if (Settings.isTablet)
			panel.f(0.6F);

		// Measured down from panel.L(). For example, L 800 and a button height of 100 give 570.
		acceptButton.a(panel.K() / 2, panel.L() - (acceptButton.n() * 2.3f), 2);
		policyButton.a(panel.K() / 2, acceptButton.n() * 3.3f, 2);
		// Must follow the placement of policyButton, because it reads policyButton's position.
		termsButton.a(panel.K() / 2, policyButton.b(2) + (policyButton.n() * 1.5f), 2);
		// License sits at the centre minus 80 and help at the centre plus 20, on the same row. For
		// example, panel.K() 500 gives 170 and 270.
		licenseButton.a(panel.K() / 2 - 80f, panel.n() * 0.55f, 16);
		helpButton.a(panel.K() / 2 + 20f , panel.n() * 0.55f, 8);

		panel.b(acceptButton);
		panel.b(termsButton);
		panel.b(policyButton);
		panel.b(licenseButton);
		panel.b(helpButton);

		stage.b(panel);

		// For example, screenWidth 1080, panel.m() 600 and panel.t() 1 give x = 240.
		panel.a(screenWidth / 2f - panel.m() / 2 * panel.t(), screenHeight / 2f - panel.n() / 2 * panel.u());
	}

	@Override
	public void render(float delta) {
		com.badlogic.gdx.f_2.g.glClearColor(0.67058825f, 0.6784314f, 0.73333335f, 1f);
		// 16384 = GL_COLOR_BUFFER_BIT
		com.badlogic.gdx.f_2.g.glClear(16384);
		shapeRenderer.a(camera.f);

		camera.a();
		batch.a(camera.f);

		// The background pass sits between the two stage calls. Moving it after the last call
		// changes which is drawn on top.
		stage.a(delta);

		batch.a();

		// Fits the background to the screen height and scales the width by the same factor. For
		// example, screenHeight 1920 and e() 1280 give s = 1.5, so d() 720 becomes 1080 wide,
		// centred, with y = 0.
		float s = screenHeight / game.resources.consentBackground.e();
		batch.a(1, 1, 1, 1);
		batch.a(game.resources.consentBackground, screenWidth / 2f - game.resources.consentBackground.d() * s / 2,
				screenHeight / 2f - game.resources.consentBackground.e() * s / 2, game.resources.consentBackground.d() * s,
				s * game.resources.consentBackground.e());
		batch.b();

		stage.a();
	}

	@Override
	public boolean onBackPressed() {
		// Back is ignored so consent cannot be skipped from this screen.
		return false;
	}

	@Override
	public ScreenType getScreenType() {
		return ScreenType.CONSENT_SCREEN;
	}

}
