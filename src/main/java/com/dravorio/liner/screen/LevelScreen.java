package com.dravorio.liner.screen;

import android.app.Activity;
import android.util.Log;

import com.dravorio.liner.Assets;
import com.dravorio.liner.FbNativeBannerAd;
import com.dravorio.liner.GameApplication;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.ads.AdManager;
import com.dravorio.liner.color.Level;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.screen.calendar.CalendarHud;
import com.dravorio.liner.calendar.CalendarWidget;
import com.dravorio.liner.calendar.LevelTitle;

import java.util.GregorianCalendar;

public class LevelScreen extends BaseScreen {
	private com.badlogic.gdx.graphics.glutils.r shapeRenderer;
	private com.badlogic.gdx.graphics.g2d.g effectPool;
	private CalendarHud hud;
	private CalendarWidget board;
	private com.badlogic.gdx.f.a.b.f_2 levelLabel;
	private com.badlogic.gdx.f.a.b.a_2 resetButton;
	private com.badlogic.gdx.f.a.b.a_2 hintButton;
	private com.badlogic.gdx.f.a.b.j playButton;
	private com.badlogic.gdx.f.a.b.a_2 backButton;
	private com.badlogic.gdx.f.a.b.a_2 nextButton;
	private com.badlogic.gdx.f.a.b.e_2 progressWidget;
	private com.badlogic.gdx.graphics.g2d.g.a_2 effect;
	private LevelTitle stage2;

	@Override
	public void buildUi() {
		
		// The banner call is posted to the Android UI thread because buildUi runs on the render
		// thread; with no activity the banner is left as is.
		Activity activity = GameApplication.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					FbNativeBannerAd.disFBBannerAd();
				}
			});
		}
		
		
		Log.e("TAGLOG", "Lcom/examplestudio/liner/c/d;--> f()V");
		this.stage2 = new LevelTitle(this.game, Assets.dailyTitle);
		this.stage2.W();
		
		com.badlogic.gdx.f.a.b.a_2.a_3 backStyle = new com.badlogic.gdx.f.a.b.a_2.a_3();
		backStyle.a = new com.badlogic.gdx.f.a.c.k(this.game.assets.backIcon);
		this.backButton = new com.badlogic.gdx.f.a.b.a_2(backStyle);
		this.backButton.a(this.clickListener);
		this.backButton.a(0.0F, this.stage2.n() / 2.0F, 8);
		this.stage2.b(this.backButton);
		
		com.badlogic.gdx.f.a.b.a_2.a_3 nextStyle = new com.badlogic.gdx.f.a.b.a_2.a_3();
		nextStyle.a = new com.badlogic.gdx.f.a.c.k(this.game.assets.menuIcon);
		this.nextButton = new com.badlogic.gdx.f.a.b.a_2(nextStyle);
		this.nextButton.a(this.clickListener);
		this.nextButton.a(this.stage2.K(), this.stage2.n() / 2.0F, 16);
		this.stage2.b(this.nextButton);
		
		this.board = new CalendarWidget(this.game);
		this.hud = new CalendarHud(this.game);
		
		com.badlogic.gdx.f.a.b.f_2.a_2 labelStyle = new com.badlogic.gdx.f.a.b.f_2.a_2();
		labelStyle.a = this.game.assets.titleFont;
		labelStyle.b = com.badlogic.gdx.graphics.b_2.c;
		this.levelLabel = new com.badlogic.gdx.f.a.b.f_2(this.board.getMonthTitle(), labelStyle);
		this.levelLabel.e(1);
		
		com.badlogic.gdx.f.a.b.a_2.a_3 hintStyle = new com.badlogic.gdx.f.a.b.a_2.a_3();
		hintStyle.a = new com.badlogic.gdx.f.a.c.k(this.game.assets.nextIcon);
		this.hintButton = new com.badlogic.gdx.f.a.b.a_2(hintStyle);
		// a wrapper twice the button's size gives a larger touch area
		com.badlogic.gdx.f.a.b.n hintWrapper = new com.badlogic.gdx.f.a.b.n() {
		};
		hintWrapper.c(this.hintButton.m() * 2.0F, this.hintButton.n() * 2.0F);
		this.hintButton.a(hintWrapper.m() / 2.0F, hintWrapper.n() / 2.0F, 1);
		hintWrapper.b(this.hintButton);
		hintWrapper.a(new com.badlogic.gdx.f.a.c.d_2() {
			@Override
			public void b(com.badlogic.gdx.f.a.f_2 event, float x, float y) {
				AdManager.onButtonClick();
				LevelScreen.this.board.nextMonth();
				LevelScreen.this.refresh();
			}
		});
		
		com.badlogic.gdx.f.a.b.a_2.a_3 resetStyle = new com.badlogic.gdx.f.a.b.a_2.a_3();
		resetStyle.a = new com.badlogic.gdx.f.a.c.k(this.game.assets.previousIcon);
		this.resetButton = new com.badlogic.gdx.f.a.b.a_2(resetStyle);
		com.badlogic.gdx.f.a.b.n resetWrapper = new com.badlogic.gdx.f.a.b.n() {
		};
		resetWrapper.c(this.resetButton.m() * 2.0F, this.resetButton.n() * 2.0F);
		this.resetButton.a(resetWrapper.m() / 2.0F, resetWrapper.n() / 2.0F, 1);
		resetWrapper.b(this.resetButton);
		
		resetWrapper.a(new com.badlogic.gdx.f.a.c.d_2() {
			@Override
			public void b(com.badlogic.gdx.f.a.f_2 event, float x, float y) {
				AdManager.onButtonClick();
				LevelScreen.this.board.previousMonth();
				LevelScreen.this.refresh();
			}
		});
		// Align values combine as in libGDX Align: 10 is top|left and 18 is top|right, so both
		// arrows sit 16 units in from the hud's upper corners.
		resetWrapper.a(16.0F, this.hud.L() - 16.0F, 10);
		this.levelLabel.a(this.hud.K() / 2.0F, this.hud.L() - 32.0F, 2);
		hintWrapper.a(this.hud.K() - 16.0F, this.hud.L() - 16.0F, 18);
		this.hud.b(resetWrapper);
		this.hud.b(this.levelLabel);
		this.hud.b(hintWrapper);
		
		com.badlogic.gdx.f.a.b.j.a_2 playStyle = new com.badlogic.gdx.f.a.b.j.a_2();
		playStyle.m = this.game.assets.buttonFont;
		playStyle.n = com.badlogic.gdx.graphics.b_2.c;
		playStyle.a = new com.badlogic.gdx.f.a.c.k(this.game.assets.buttonBackground);
		this.playButton = new com.badlogic.gdx.f.a.b.j(Assets.playText, playStyle);
		this.playButton.a(this.clickListener);
		this.playButton.a(Palette.primary);

		// Month ids below 1000 clamp to row 0 of monthImages; for example, id 1003 selects row 3.
		int month = Math.max(this.board.getMonthId() - 1000, 0);
		// Column 1 of monthImages is the solved image and column 0 the unsolved one.
		int isSolved = !this.board.isChallengeSolved() ? 0 : 1;
		this.progressWidget = new com.badlogic.gdx.f.a.b.e_2(this.game.assets.monthImages[month][isSolved]) {
			
			@Override
			public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float delta) {
				// glow behind the image while the effect is running
				if (LevelScreen.this.effect != null)
					batch.a(LevelScreen.this.game.assets.glow,
							a(1) - LevelScreen.this.game.assets.glow
									.d() / 2.0F,
							b(1) - LevelScreen.this.game.assets.glow
									.e() / 2.0F);
				super.a(batch, delta);
			}
		};
		
		refresh();
	}

	@Override
	public ScreenType getType() {
		return ScreenType.DAILY_CHALLENGE;
	}

	/**
	 * The palette is set before buildUi so that playButton picks up the month color when it is
	 * built.
	 */
	public LevelScreen(LinerGame linerGame, int row, int col) {
		super(linerGame);
		this.effectPool = new com.badlogic.gdx.graphics.g2d.g(linerGame.assets.particleEffect, 1, 2);
		this.shapeRenderer = new com.badlogic.gdx.graphics.glutils.r();
		this.shapeRenderer.a(true);
		// Field 2 is Calendar.MONTH, which is zero-based (0 to 11); the modulo keeps a palette
		// shorter than 12 entries in range.
		int monthIndex = new GregorianCalendar().get(2);
		if (monthIndex >= Palette.monthColors.length)
			monthIndex %= Palette.monthColors.length;
		Palette.primary = Palette.monthColors[monthIndex];
		Palette.secondary = Palette.monthColors[monthIndex];
		buildUi();
		layoutUi();
		linerGame.background.setColor(Palette.primary);
		// refresh runs again here because buildUi refreshed before the selected day was set.
		this.board.selectDay(row, col);
		refresh();
	}

	private void refresh() {
		Log.e("TAGLOG", "Lcom/examplestudio/liner/c/d;-->l()V");
		this.levelLabel.a(this.board.getMonthTitle());
		this.hintButton.a(this.board.getHintRegion());
		this.resetButton.a(this.board.canGoPrevious());
		// This month indexes monthImages unwrapped, so monthImages needs a row for every month the
		// board can select; only the palette lookup wraps.
		int month = this.board.getSelected().month;
		int isSolved = 0;
		if (this.board.isChallengeSolved()) {
			isSolved = 1;
			this.progressWidget.b(1.0F, 1.0F, 1.0F, 1.0F);
			// Every refresh of a solved month restarts the effect from scratch.
			startEffect();
		} else {
			// An unsolved month shows its image at 20% opacity.
			this.progressWidget.b(1.0F, 1.0F, 1.0F, 0.2F);
			stopEffect();
		}
		this.progressWidget.a(this.game.assets.monthImages[month][isSolved]);
		if (month >= Palette.monthColors.length)
			month %= Palette.monthColors.length;
		Palette.primary = Palette.monthColors[month];
		Palette.secondary = Palette.monthColors[month];
		this.playButton.a(Palette.primary);
	}

	public void startEffect() {
		Log.e("TAGLOG", "Lcom/examplestudio/liner/c/d;--> q_()V");
		// The running effect is handed back before another is taken from effectPool, so repeated
		// refreshes do not pile up effects.
		if (this.effect != null)
			this.effect.g();
		this.effect = ((com.badlogic.gdx.graphics.g2d.g.a_2) this.effectPool.c());
		// This matches progressWidget's centre: hud is placed at y = stage2.n() and the widget
		// sits at 0.4 of hud height within it.
		this.effect.a(width / 2.0F, this.hud.L() * 0.4F + this.stage2.n());
		this.effect.a();
	}

	public void stopEffect() {
		Log.e("TAGLOG", "Lcom/examplestudio/liner/c/d;--> k()V");
		if (this.effect != null)
			this.effect.g();
		// Clearing the field also stops the glow drawn behind progressWidget.
		this.effect = null;
	}


	@Override
	public boolean onBackPressed() {
		Log.e("TAGLOG", "Lcom/examplestudio/liner/c/d;--> h()V");
		changeScreen(new LevelPackScreen(this.game));
		return false;
	}
	
	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.a_2 batch) {
		if (this.effect != null) {
			batch.a(com.badlogic.gdx.graphics.b_2.c);
			this.effect.a(batch, com.badlogic.gdx.f_2.b.f());
			// A finished effect keeps its field non-null, so the glow remains until stopEffect.
			if (this.effect.e())
				this.effect.b();
		}
	}

	private com.badlogic.gdx.f.a.c.d_2 clickListener = new com.badlogic.gdx.f.a.c.d_2() {
		@Override
		public void b(com.badlogic.gdx.f.a.f_2 event, float x, float y) {
			com.badlogic.gdx.f.a.b.a_2 button = (com.badlogic.gdx.f.a.b.a_2) event.d();
			// Back is checked first so that it does not count as a button click for AdManager.
			if (button.equals(LevelScreen.this.backButton)) {
				LevelScreen.this.onBackPressed();
			} else {

				AdManager.onButtonClick();
				if (button.equals(LevelScreen.this.playButton)) {
					
					
					CalendarWidget.CalendarDate date = LevelScreen.this.board
							.getSelected();
					// Light and dark shift each RGB channel by ±0.156 and leave alpha unchanged;
					// for example, 0.5 becomes 0.656 and 0.344.
					Palette.base = Palette.primary.d();
					Palette.light = new com.badlogic.gdx.graphics.b_2(Palette.base).b(0.156F,
							0.156F, 0.156F, 0.0F);
					Palette.dark = new com.badlogic.gdx.graphics.b_2(Palette.base).b(-0.156F,
							-0.156F, -0.156F, 0.0F);
					Palette.neutral = new com.badlogic.gdx.graphics.b_2(-858662401);
					Palette.contrast = com.badlogic.gdx.graphics.b_2.c;
					// date.day is converted to a zero-based index.
					Level level = new Level(LevelScreen.this.board.getMonthId(),
							date.day - 1, date.index);
					level.setGame(LevelScreen.this.game);
					level.setDailyChallenge(true);
					LevelScreen.this.changeScreen(new GameScreen(LevelScreen.this.game, level, true));
				} else if (button.equals(LevelScreen.this.nextButton)) {
					LevelScreen.this.game.showPopup(LevelScreen.this,
							LevelScreen.this.nextButton.a(1),
							LevelScreen.this.nextButton.b(1));
				}
			}
		}

		// pressed buttons are drawn semi-transparent
		@Override
		public boolean a(com.badlogic.gdx.f.a.f_2 event, float x, float y, int pointer,
				int button) {
			((com.badlogic.gdx.f.a.b.a_2) event.d()).w().L = 0.6F;
			// super still runs, so the click is recognised; the 0.6 alpha is restored on release.
			return super.a(event, x, y, pointer, button);
		}

		@Override
		public void b(com.badlogic.gdx.f.a.f_2 event, float x, float y, int pointer,
				int button) {
			super.b(event, x, y, pointer, button);
			((com.badlogic.gdx.f.a.b.a_2) event.d()).w().L = 1.0F;
		}
	};

	@Override
	public void layoutUi() {
		Log.e("TAGLOG", "Lcom/examplestudio/liner/c/d;--> g()V");
		this.stage2.a(0.0F, 0.0F);
		this.stage.b(this.stage2);
		this.hud.b(this.progressWidget);
		this.progressWidget.a(this.hud.K() / 2.0F, this.hud.L()
				* 0.4F, 1);
		// hud sits directly on top of stage2, and board is then placed at hud's top edge, so this
		// order must hold.
		this.hud.a(0.0F, this.stage2.n());
		this.stage.b(this.hud);
		this.board.a(0.0F, this.hud.b(2));
		this.stage.b(this.board);
		this.playButton.a(width / 2.0F, height
				- this.playButton.n(), 2);
		this.stage.b(this.playButton);
		this.stage2.x();
	}

	@Override
	public void render(float delta) {
		if (!this.skipClear) {
			com.badlogic.gdx.f_2.g.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
			// clear the color buffer
			com.badlogic.gdx.f_2.g.glClear(16384);
		}
		this.camera.a();
		this.batch.a(this.camera.f);
		this.stage.a(delta);

		// The shape passes bracket the batch: hud shapes are drawn under the effect and stage2
		// shapes over it. Every begin call needs its e() before the next pass starts.
		this.shapeRenderer.a(this.camera.f);
		this.shapeRenderer
				.a(com.badlogic.gdx.graphics.glutils.r.a_2.Filled);
		this.hud.draw(this.shapeRenderer);
		this.shapeRenderer.e();
		this.batch.a();
		draw(this.batch);
		this.batch.b();
		this.shapeRenderer
				.a(com.badlogic.gdx.graphics.glutils.r.a_2.Filled);
		this.stage2.draw(this.shapeRenderer);
		this.shapeRenderer.e();
		this.stage.a();
	}
}
