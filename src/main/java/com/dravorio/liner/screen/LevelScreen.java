/*
 * Shows a month calendar of daily challenges and starts the chosen day as a game level. The
 * constructor sets the palette from the current month, builds the title bar, calendar board,
 * month-navigation hud, progress image and play button, lays them out in addTitle, selects the
 * requested day and calls refresh. refresh is where the month label, arrow visibility, progress
 * image, particle effect and palette colours are brought in line with the board's selection, so
 * each month-arrow click calls it after moving the board. render clears to white, then draws hud
 * shapes, the particle effect, title shapes and finally the stage.
 */
package com.dravorio.liner.screen;

import android.app.Activity;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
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

import java.util.Calendar;
import java.util.GregorianCalendar;

public class LevelScreen extends BaseScreen {
	private ShapeRenderer shapeRenderer;
	private ParticleEffectPool effectPool;
	private CalendarHud hud;
	private CalendarWidget board;
	private Label monthLabel;
	private Button previousMonthButton;
	private Button nextMonthButton;
	private TextButton playButton;
	private Button backButton;
	private Button menuButton;
	private Image progressWidget;
	/**
	 * Running glow effect taken from effectPool, or null when the selected challenge is unsolved;
	 * both drawSprites and the progress image's glow draw only while it is non-null.
	 */
	private ParticleEffectPool.PooledEffect effect;
	private LevelTitle title;

	@Override
	public void buildButtons() {
		
		// The banner call is posted to the Android UI thread because buildButtons runs on the render
		// thread; with no activity the banner is left as is.
		Activity activity = GameApplication.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					FbNativeBannerAd.hideFBBannerView();
				}
			});
		}
		
		
		Log.e("TAGLOG", "LevelScreen.buildButtons");
		// The title is built and packed first because the back and menu buttons are positioned
		// from its height and preferred width.
		this.title = new LevelTitle(this.game, Assets.dailyTitle);
		this.title.pack();
		
		Button.ButtonStyle backStyle = new Button.ButtonStyle();
		backStyle.up = new TextureRegionDrawable(this.game.resources.backIcon);
		this.backButton = new Button(backStyle);
		this.backButton.addListener(this.clickListener);
		// The back button's left edge sits at the title's left and is centred vertically; the menu
		// button mirrors it at the right edge.
		this.backButton.setPosition(0.0F, this.title.getHeight() / 2.0F, Align.left);
		this.title.addActor(this.backButton);
		
		Button.ButtonStyle menuStyle = new Button.ButtonStyle();
		menuStyle.up = new TextureRegionDrawable(this.game.resources.menuIcon);
		this.menuButton = new Button(menuStyle);
		this.menuButton.addListener(this.clickListener);
		this.menuButton.setPosition(this.title.getPrefWidth(), this.title.getHeight() / 2.0F, Align.right);
		this.title.addActor(this.menuButton);
		
		this.board = new CalendarWidget(this.game);
		this.hud = new CalendarHud(this.game);
		
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = this.game.resources.titleFont;
		labelStyle.fontColor = Color.WHITE;
		// This first text is replaced whenever refresh runs.
		this.monthLabel = new Label(this.board.getMonthTitle(), labelStyle);
		this.monthLabel.setAlignment(Align.center);
		
		Button.ButtonStyle nextMonthStyle = new Button.ButtonStyle();
		nextMonthStyle.up = new TextureRegionDrawable(this.game.resources.nextIcon);
		this.nextMonthButton = new Button(nextMonthStyle);
		// a wrapper twice the button's size gives a larger touch area
		WidgetGroup nextMonthWrapper = new WidgetGroup() {
		};
		nextMonthWrapper.setSize(this.nextMonthButton.getWidth() * 2.0F, this.nextMonthButton.getHeight() * 2.0F);
		this.nextMonthButton.setPosition(nextMonthWrapper.getWidth() / 2.0F, nextMonthWrapper.getHeight() / 2.0F, Align.center);
		nextMonthWrapper.addActor(this.nextMonthButton);
		// The listener is on the wrapper, so a touch anywhere in the doubled area shows an
		// interstitial, moves the board one month and refreshes the hud.
		nextMonthWrapper.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AdManager.showInterstitial();
				LevelScreen.this.board.nextMonth();
				LevelScreen.this.refresh();
			}
		});
		
		Button.ButtonStyle previousMonthStyle = new Button.ButtonStyle();
		previousMonthStyle.up = new TextureRegionDrawable(this.game.resources.previousIcon);
		this.previousMonthButton = new Button(previousMonthStyle);
		WidgetGroup previousMonthWrapper = new WidgetGroup() {
		};
		previousMonthWrapper.setSize(this.previousMonthButton.getWidth() * 2.0F, this.previousMonthButton.getHeight() * 2.0F);
		this.previousMonthButton.setPosition(previousMonthWrapper.getWidth() / 2.0F, previousMonthWrapper.getHeight() / 2.0F, Align.center);
		previousMonthWrapper.addActor(this.previousMonthButton);
		
		previousMonthWrapper.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AdManager.showInterstitial();
				LevelScreen.this.board.previousMonth();
				LevelScreen.this.refresh();
			}
		});
		// Both arrows sit 16 units in from the hud's upper corners.
		previousMonthWrapper.setPosition(16.0F, this.hud.getPrefHeight() - 16.0F, Align.topLeft);
		// The month label is centred horizontally, 32 units below the hud's top.
		this.monthLabel.setPosition(this.hud.getPrefWidth() / 2.0F, this.hud.getPrefHeight() - 32.0F, Align.top);
		nextMonthWrapper.setPosition(this.hud.getPrefWidth() - 16.0F, this.hud.getPrefHeight() - 16.0F, Align.topRight);
		this.hud.addActor(previousMonthWrapper);
		this.hud.addActor(this.monthLabel);
		this.hud.addActor(nextMonthWrapper);
		
		TextButton.TextButtonStyle playStyle = new TextButton.TextButtonStyle();
		playStyle.font = this.game.resources.titleFont;
		playStyle.fontColor = Color.WHITE;
		playStyle.up = new TextureRegionDrawable(this.game.resources.buttonRegion);
		this.playButton = new TextButton(Assets.playText, playStyle);
		this.playButton.addListener(this.clickListener);
		this.playButton.setColor(Palette.primary);

		// The row of monthImages is the selected calendar month (0 to 11), as in refresh().
		int month = this.board.getSelected().month;
		// Column 0 of monthImages is the unsolved picture and column 1 the solved one; refresh
		// picks the column again each time.
		int imageColumn = !this.board.isChallengeSolved() ? 0 : 1;
		this.progressWidget = new Image(this.game.resources.monthImages[month][imageColumn]) {
			
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// glow behind the image while the effect is running
				if (LevelScreen.this.effect != null)
					batch.draw(LevelScreen.this.game.resources.glowRegion,
							getX(Align.center) - LevelScreen.this.game.resources.glowRegion
									.getRegionWidth() / 2.0F,
							getY(Align.center) - LevelScreen.this.game.resources.glowRegion
									.getRegionHeight() / 2.0F);
				super.draw(batch, parentAlpha);
			}
		};
		
		// refresh reads monthLabel, both arrows, progressWidget and playButton, so it can only run
		// once all of them exist.
		refresh();
	}

	@Override
	public ScreenType getScreenType() {
		return ScreenType.DAILY_CHALLENGE;
	}

	/**
	 * The palette is set before buildButtons so that playButton picks up the month color when it is
	 * built.
	 */
	public LevelScreen(LinerGame linerGame, int monthId, int day) {
		super(linerGame);
		// Pool of copies of the shared particle effect, starting with room for 1 and keeping at
		// most 2 freed effects; startEffect and stopEffect return effects here with free.
		this.effectPool = new ParticleEffectPool(linerGame.resources.particleEffect, 1, 2);
		this.shapeRenderer = new ShapeRenderer();
		this.shapeRenderer.setAutoShapeType(true);
		// Calendar.MONTH is zero-based (0 to 11); the modulo keeps a palette shorter than 12
		// entries in range.
		int monthIndex = new GregorianCalendar().get(Calendar.MONTH);
		if (monthIndex >= Palette.monthColors.length)
			monthIndex %= Palette.monthColors.length;
		Palette.primary = Palette.monthColors[monthIndex];
		Palette.secondary = Palette.monthColors[monthIndex];
		buildButtons();
		// addTitle positions title, hud, board, progressWidget and playButton, so it must come
		// after buildButtons has created them.
		addTitle();
		linerGame.tracker.setBackgroundColor(Palette.primary);
		// refresh runs again here because buildButtons refreshed before the selected day was set.
		this.board.selectDay(monthId, day);
		refresh();
	}

	private void refresh() {
		Log.e("TAGLOG", "LevelScreen.refresh");
		this.monthLabel.setText(this.board.getMonthTitle());
		// An arrow is hidden once the board cannot move further in that direction; its wrapper
		// stays on the hud.
		this.nextMonthButton.setVisible(this.board.canGoNext());
		this.previousMonthButton.setVisible(this.board.canGoPrevious());
		int month = this.board.getSelected().month;
		int imageColumn = 0;
		// A solved challenge shows the solved image at full opacity with the glow effect; an
		// unsolved one shows the other image at alpha 0.2 with no effect.
		if (this.board.isChallengeSolved()) {
			imageColumn = 1;
			this.progressWidget.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			startEffect();
		} else {
			this.progressWidget.setColor(1.0F, 1.0F, 1.0F, 0.2F);
			stopEffect();
		}
		this.progressWidget.setDrawable(this.game.resources.monthImages[month][imageColumn]);
		// As in the constructor, a palette of 5 colours would map month 7 to 7 % 5 = 2.
		if (month >= Palette.monthColors.length)
			month %= Palette.monthColors.length;
		// From here the palette follows the selected month rather than the current date, and the
		// play button is recoloured to match.
		Palette.primary = Palette.monthColors[month];
		Palette.secondary = Palette.monthColors[month];
		this.playButton.setColor(Palette.primary);
	}

	public void startEffect() {
		Log.e("TAGLOG", "LevelScreen.startEffect");
		// Freeing the old effect before obtaining a new one keeps at most one effect out of the
		// pool, so repeated refreshes on a solved month reuse pooled effects.
		if (this.effect != null)
			this.effect.free();
		this.effect = this.effectPool.obtain();
		// This matches progressWidget's centre: hud is placed at y = title.getHeight() and the widget
		// sits at 0.4 of hud height within it.
		this.effect.setPosition(screenWidth / 2.0F, this.hud.getPrefHeight() * 0.4F + this.title.getHeight());
		this.effect.start();
	}

	public void stopEffect() {
		Log.e("TAGLOG", "LevelScreen.stopEffect");
		if (this.effect != null)
			this.effect.free();
		// Clearing the field is what stops drawSprites and the progress image from drawing the
		// glow.
		this.effect = null;
	}


	@Override
	public boolean onBackPressed() {
		Log.e("TAGLOG", "LevelScreen.onBackPressed");
		// Back from this screen always goes to LevelPackScreen.
		changeScreen(new LevelPackScreen(this.game));
		return false;
	}
	
	@Override
	public void drawSprites(Batch batch) {
		if (this.effect != null) {
			batch.setColor(Color.WHITE);
			// The effect is advanced by the frame's delta as it is drawn; once it completes, reset
			// restarts it, so the glow loops until stopEffect.
			this.effect.draw(batch, Gdx.graphics.getDeltaTime());
			if (this.effect.isComplete())
				this.effect.reset();
		}
	}

	private ClickListener clickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			// The cast holds because this listener is attached only to backButton, menuButton and
			// playButton, and TextButton is a Button.
			Button button = (Button) event.getListenerActor();
			if (button.equals(LevelScreen.this.backButton)) {
				LevelScreen.this.onBackPressed();
			} else {

				// An interstitial is shown for play and menu clicks but not for back.
				AdManager.showInterstitial();
				if (button.equals(LevelScreen.this.playButton)) {
					
					
					CalendarWidget.CalendarDate date = LevelScreen.this.board
							.getSelected();
					// The game colours are derived from the month colour: light and dark add and
					// subtract 0.156 on each RGB channel with alpha unchanged, clamped to 0..1, so
					// a red channel of 0.5 gives 0.656 and 0.344.
					Palette.base = Palette.primary.cpy();
					Palette.light = new Color(Palette.base).add(0.156F,
							0.156F, 0.156F, 0.0F);
					Palette.dark = new Color(Palette.base).add(-0.156F,
							-0.156F, -0.156F, 0.0F);
					Palette.neutral = new Color(0xccd1d9ff);
					Palette.clearColor = Color.WHITE;
					// The level gets date.day - 1, so day 1 becomes index 0, together with the
					// month's day count.
					Level level = new Level(LevelScreen.this.board.getMonthId(),
							date.day - 1, date.daysInMonth);
					level.attach(LevelScreen.this.game);
					level.setDailyChallenge(true);
					LevelScreen.this.changeScreen(new GameScreen(LevelScreen.this.game, level, true));
				} else if (button.equals(LevelScreen.this.menuButton)) {
					// The menu opens from the menu button's centre; those coordinates are relative
					// to the title, which sits at the stage origin, so they match stage
					// coordinates.
					LevelScreen.this.game.initScreen(LevelScreen.this,
							LevelScreen.this.menuButton.getX(Align.center),
							LevelScreen.this.menuButton.getY(Align.center));
				}
			}
		}

		// pressed buttons are drawn semi-transparent
		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer,
				int button) {
			((Button) event.getListenerActor()).getColor().a = 0.6F;
			// Dimming happens before the default handling; touchUp restores full alpha after it,
			// whether or not the touch ended in a click.
			return super.touchDown(event, x, y, pointer, button);
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer,
				int button) {
			super.touchUp(event, x, y, pointer, button);
			((Button) event.getListenerActor()).getColor().a = 1.0F;
		}
	};

	@Override
	public void addTitle() {
		Log.e("TAGLOG", "LevelScreen.addTitle");
		this.title.setPosition(0.0F, 0.0F);
		this.stage.addActor(this.title);
		// progressWidget joins the hud here, centred at 40% of the hud's height, the point
		// startEffect also uses.
		this.hud.addActor(this.progressWidget);
		this.progressWidget.setPosition(this.hud.getPrefWidth() / 2.0F, this.hud.getPrefHeight()
				* 0.4F, Align.center);
		// hud sits directly on top of title, and board is then placed at hud's top edge, so this
		// order must hold.
		this.hud.setPosition(0.0F, this.title.getHeight());
		this.stage.addActor(this.hud);
		this.board.setPosition(0.0F, this.hud.getY(Align.top));
		this.stage.addActor(this.board);
		// The play button's top edge is placed one button-height below screenHeight, centred
		// horizontally.
		this.playButton.setPosition(screenWidth / 2.0F, screenHeight
				- this.playButton.getHeight(), Align.top);
		this.stage.addActor(this.playButton);
		// The title was added first, so it is moved to the front to draw above the hud, board and
		// play button.
		this.title.toFront();
	}

	@Override
	public void render(float delta) {
		// When skipClear is set, the previous frame's pixels are kept instead of being cleared to
		// white.
		if (!this.skipClear) {
			Gdx.gl.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		}
		this.camera.update();
		this.batch.setProjectionMatrix(this.camera.combined);
		// Actors are updated before any drawing so this frame shows their current state.
		this.stage.act(delta);

		// The shape passes bracket the batch: hud shapes are drawn under the effect and title
		// shapes over it. Every begin call needs its end() before the next pass starts.
		this.shapeRenderer.setProjectionMatrix(this.camera.combined);
		this.shapeRenderer
				.begin(ShapeRenderer.ShapeType.Filled);
		this.hud.drawDebug(this.shapeRenderer);
		this.shapeRenderer.end();
		this.batch.begin();
		drawSprites(this.batch);
		this.batch.end();
		this.shapeRenderer
				.begin(ShapeRenderer.ShapeType.Filled);
		this.title.drawDebug(this.shapeRenderer);
		this.shapeRenderer.end();
		this.stage.draw();
	}

	@Override
	public void dispose() {
		// The shape renderer is created and owned by this screen, so it is disposed here after the
		// base class cleanup.
		super.dispose();
		shapeRenderer.dispose();
	}
}
