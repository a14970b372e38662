package com.dravorio.liner.screen;

import com.badlogic.gdx.f.a.a.a_2;
import com.badlogic.gdx.f.a.b.f_2;
import com.badlogic.gdx.f.a.b.j;
import com.badlogic.gdx.f.a.b.l;
import com.badlogic.gdx.f.a.b.n;
import com.badlogic.gdx.f.a.c.d_2;
import com.badlogic.gdx.f.a.c.k;
import com.badlogic.gdx.graphics.b_2;
import com.badlogic.gdx.graphics.glutils.r;
import com.dravorio.liner.Assets;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.Settings;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.util.AdManager;

/**
 * Popup drawn over the screen that was current when it was built. Both Buy and Cancel go through
 * onBackPressed to return to that screen.
 */
public class BuyLevelPackScreen extends BaseScreen {

	private n panel;

	private String titleText;
	private String messageText;
	private f_2 titleLabel, messageLabel;
	private j buyButton;
	private j cancelButton;
	private float fadeAlpha;
	private r shapeRenderer;
	private int levelIndex;

	public BuyLevelPackScreen(LinerGame g, int levelIndex) {
		super(g);

		this.levelIndex = levelIndex;

		// titleText is filled from buyPackText and messageText from buyPackHeader. The labels
		// below use them the other way round: titleLabel shows messageText.
		titleText = Assets.buyPackText;
		messageText = Assets.buyPackHeader;

		// levelIndex + 1 + "" adds before it concatenates, so levelIndex 2 gives "3" for %s1 and
		// "2" for %s2. Only the first match of each is replaced.
		titleText = titleText.replaceFirst("%s1", levelIndex + 1 + "");
		titleText = titleText.replaceFirst("%s2", levelIndex + "");

		shapeRenderer = new r();
		shapeRenderer.a(true);

		skipClear = true;

		// the screen underneath keeps being drawn behind this popup
		parentScreen = g.getCurrentScreen();

		// createActors has to run before layoutActors, which reads the sizes of the actors it
		// creates.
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
				batch.a(game.resources.buyPackPanel, k(), l(), r(), s(), m(), n(), t(), u(), v());
				// Puts back the value read before the panel image was drawn, before super draws
				// the children.
				batch.a(a);

				super.a(batch, parentAlpha);
			}

			@Override
			public float K() {
				// Both overrides read the buyPackPanel region. layoutActors places the title and
				// table from these values.
				return game.resources.buyPackPanel.d();
			}

			@Override
			public float L() {
				return game.resources.buyPackPanel.e();
			}
		};
		panel.c(1);

		titleLabel = new f_2(messageText, new f_2.a_2(game.resources.largeFont, b_2.c));
		titleLabel.d(titleLabel.m() / 2, titleLabel.n() / 2);
		titleLabel.e(1);

		messageLabel = new f_2(titleText, new f_2.a_2(game.resources.smallFont,
				b_2.b)) {
			@Override
			public float K() {
				// 90% of the same buyPackPanel value the panel uses; for example, 500 gives 450.
				return game.resources.buyPackPanel.d() * 0.9f;
			}
		};
		messageLabel.c(true);
		messageLabel.d(titleLabel.m() / 2, titleLabel.n() / 2);
		messageLabel.e(1);

		j.a_2 style = new j.a_2();
		style.a = new k(game.resources.buttonBackground);
		style.m = game.resources.largeFont;
		style.n = Palette.buttonTextColor;
		style.o = Palette.buttonTextDownColor;

		String buyStr = Assets.buyText + " $";
		// Indexes past the price array show "0.99" instead of throwing.
		if (levelIndex < LinerGame.levelPackPrices.length) {
			buyStr = buyStr + LinerGame.levelPackPrices[levelIndex];
		} else {
			buyStr = buyStr + "0.99";
		}
		buyButton = new j(buyStr, style);
		buyButton.c(true);
		buyButton.d(buyButton.m() / 2, buyButton.n() / 2);
		buyButton.a(new d_2() {
			@Override
			public void b(com.badlogic.gdx.f.a.f_2 actor, float x, float y) {
				// Closes the popup and returns to parentScreen before the purchase starts. The
				// level index is sent as a string.
				onBackPressed();
				game.analytics.logEvent(getScreenType().name() + "_btn_buy_lp");
				// There is no bounds fallback here, unlike the price. An index past levelPackIds
				// throws when Buy is tapped.
				game.billing.purchase(LinerGame.levelPackIds[levelIndex], levelIndex + "");
			}

			public boolean a(com.badlogic.gdx.f.a.f_2 actor, float x, float y, int pointer, int button) {
				buyButton.a(Palette.buttonTextDownColor);
				return super.a(actor, x, y, pointer, button);
			}

			@Override
			public void b(com.badlogic.gdx.f.a.f_2 actor, float x, float y, int pointer, int button) {
				super.b(actor, x, y, pointer, button);
				buyButton.a(Palette.buttonTextColor);
			}
		});

		j.a_2 s2 = new j.a_2();
		s2.m = game.resources.smallFont;
		s2.n = Palette.linkTextColor;
		s2.o = Palette.linkTextDownColor;

		cancelButton = new j(Assets.cancelText, s2);
		cancelButton.a(new d_2() {
			@Override
			public void b(com.badlogic.gdx.f.a.f_2 actor, float x, float y) {
				onBackPressed();
				game.analytics.logEvent(getScreenType().name() + "_btn_cancel");
			}
		});
		cancelButton.d(cancelButton.m() / 2, cancelButton.n() / 2);
	}

	@Override
	public void layoutActors() {
		panel.W();

		if (Settings.isTablet)
			panel.f(0.6F);

		// Space left in 74% of panel.L() after the three rows, split six ways. For example, 600 *
		// 0.74 = 444, and rows of 60 + 80 + 120 leave 184 / 6 ≈ 30.7. The result goes negative
		// when the rows are taller than that.
		float seg = (panel.L() * 0.74F - cancelButton.n() - buyButton.n() - messageLabel.n()) / 6.0f;

		l table = new l();
		table.I();
		table.b(messageLabel);
		table.b(buyButton);
		table.b(cancelButton);

		table.i(seg);
		table.k(seg);
		table.j(seg);

		table.W();
		table.c(true);

		// 1 = centered alignment
		titleLabel.a(panel.K() / 2, panel.L() * 0.13F, 1);
		table.a(panel.K() / 2, panel.L() * 0.62F, 1);

		panel.b(titleLabel);
		panel.b(table);

		stage.b(panel);

		panel.b(1f, 1f, 1f, 0f);
		// The +30 here pairs with the -30 in the action below. Change both together or the panel
		// ends off-centre.
		panel.a(screenWidth / 2f - panel.m() / 2 * panel.t(), screenHeight / 2f - panel.n() / 2 * panel.u() + 30f);

		panel.a(a_2.b(a_2.b(a_2.b(0f, -30f, 0.3f, com.badlogic.gdx.math.d_2.G),
				a_2.b(0.3f))));

		titleLabel
		.b(1f, 1f, 1f, 0f);
		titleLabel.a(a_2.a(a_2.c(0.1333f), a_2.c(a_2.b(0.4f))));

		messageLabel.b(1f, 1f, 1f, 0f);
		messageLabel.a(a_2.a(a_2.c(0.1333f), a_2.c(a_2.b(0.4f))));

		buyButton.f(0.9F);
		buyButton.a(new b_2(1, 1, 1, 0));
		buyButton.a(a_2.a(a_2.c(0.466F), a_2.b(a_2.b(0.3f), a_2.b(1f, 1f, 0.3f))));

		cancelButton.f(0.9F);
		cancelButton.a(new b_2(1, 1, 1, 0));
		cancelButton.a(a_2.a(a_2.c(0.6F), a_2.b(a_2.b(0.3f), a_2.b(1f, 1f, 0.3f))));
	}

	@Override
	public void render(float delta) {
		// Order matters: the parent is drawn first, then the dimming rectangle, then this popup
		// via super.
		parentScreen.render(delta);

		shapeRenderer.a(camera.f);

		// fadeAlpha starts at 0 and never exceeds 0.5. From 0.49 on it is set straight to 0.5.
		if (fadeAlpha < 0.49F) {
			fadeAlpha = com.badlogic.gdx.math.d_2.h.a(fadeAlpha, 0.5f, 0.1f);
		} else {
			fadeAlpha = 0.5f;
		}

		// 3042 = GL_BLEND
		com.badlogic.gdx.f_2.g.glEnable(3042);
		shapeRenderer.a(batch.i());
		shapeRenderer.a(r.a_2.Filled);
		shapeRenderer.a(0, 0, 0, fadeAlpha);
		// Covers the whole screen, so everything the parent drew is dimmed.
		shapeRenderer.b(0, 0, screenWidth, screenHeight);
		shapeRenderer.e();
		com.badlogic.gdx.f_2.g.glDisable(3042);

		super.render(delta);
	}

	@Override
	public boolean onBackPressed() {
		// Runs for both Buy and Cancel, since both close the popup through this method.
		AdManager.onPopupClosed();
		changeScreen(parentScreen);

		return false;
	}

	@Override
	public ScreenType getScreenType() {
		return ScreenType.BUY_LEVELPACK_SCREEN;
	}

}
