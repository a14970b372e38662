/*
 * Shows a tutorial panel over the screen that was active when it was built, with a small puzzle
 * board that plays itself. The constructor builds a two-dot or three-dot board from the flag bits
 * first, because buildButtons reads titleText and subtitleText and addTitle reads puzzleBoard's
 * height. A PathAnimator walks the dot path and feeds fake drags into a BoardInputListener. The
 * board's WIN and READY_FOR_END events update the lines and fade in the OK button. render draws
 * the parent screen, dims it, and then draws this stage, and OK or back returns to that parent.
 */
package com.dravorio.liner.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dravorio.liner.Assets;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.Settings;
import com.dravorio.liner.calendar.BoardInputListener;
import com.dravorio.liner.calendar.PathAnimator;
import com.dravorio.liner.color.Board;
import com.dravorio.liner.color.BoardListener;
import com.dravorio.liner.color.DotSelection;
import com.dravorio.liner.color.HintLabel;
import com.dravorio.liner.color.LevelItem;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.ads.AdManager;

public class HelpScreen extends BaseScreen {
	
	private WidgetGroup helpPanel;
	private Label titleLabel;
	private TextButton okButton;
	private Label subtitleLabel;
	
	private LevelItem[] lineActors;
	private PathAnimator animationActor;
	private Board puzzleBoard;
	
	private String subtitleText;
	private String titleText;
	
	private int currentStep = 1;
	private float fadeAlpha;
	private ShapeRenderer shapeRenderer; 
	
	
	public HelpScreen(LinerGame game, int flags) {
		super(game);
		
		// Bit 2 is tested first, so when both bits are set the two-dot level is built.
		if((flags & 2) != 0){
			
			buildTwoNodeLevel();
			
		} else if ((flags & 4) != 0) {
			
			buildThreeNodeLevel();
			
		}
		
		
		
		shapeRenderer = new ShapeRenderer();
		shapeRenderer.setAutoShapeType(true);
		

		// render draws parentScreen underneath before this screen's own drawing, so this stage is
		// laid over it rather than replacing it.
		skipClear = true;
		
		// Saved here and used twice: render draws it every frame, and onBackPressed switches back
		// to it.
		this.parentScreen = game.getScreen();
		buildButtons();
		addTitle();
		
		
	}//end constructor

	
	private void buildThreeNodeLevel(){
		
		titleText = Assets.helpTitle;
		
		subtitleText = Assets.doubleLineHelpText;
		
		
		// The board's draw stops the sprite batch, draws the board's debug shapes with the filled
		// ShapeRenderer, and then restarts the batch. It does this because a ShapeRenderer and a
		// SpriteBatch cannot both be active at once.
		puzzleBoard = new Board() {
			
			public void draw(Batch batch, float parentAlpha) {
				
				if(this.isVisible()){
					batch.end();
					
					shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
					puzzleBoard.drawDebug(shapeRenderer);
					shapeRenderer.end();
					
					batch.begin();
				}
				
				super.draw(batch, parentAlpha);
				
			}
		};
		
		
		// The dots are spaced across 90% of the panel width. For example, with a panel 400 wide
		// and a dot 40 wide, boardWidth is 360 and the dots start at x = 20, 140 and 320, all at y
		// = 50.
		float boardWidth = game.resources.panelRegion.getRegionWidth() * 0.9f;
		
		//start node
		HintLabel nodeA = new HintLabel(game, game.resources.dotRegion.getRegionWidth() / 2,
				100f * 0.5f, "0");
		
		
		//targets
		HintLabel nodeB = new HintLabel(game, boardWidth / 2 - game.resources.dotRegion.getRegionWidth() / 2,
				100f * 0.5f, "1");
		
		HintLabel nodeC = new HintLabel(game, boardWidth - game.resources.dotRegion.getRegionWidth() / 1,
				100f * 0.5f, "1");
		
		
		
		puzzleBoard.addDot(nodeA);
		puzzleBoard.addDot(nodeB);
		puzzleBoard.addDot(nodeC);
		

		// Every dot is shifted by nodeA's position, so nodeA sits at (0,0). In the example above
		// the dots end up at x = 0, 120 and 300, with y = 0.
		float offsetX = nodeA.getX();
		float offsetY = nodeA.getY();
		
		//center the graph at (0,0);
		for(int i = 0; i < puzzleBoard.getDots().size; ++i){
			
			HintLabel label = puzzleBoard.getDots().get(i);
			label.moveBy(-offsetX, -offsetY);
		}
		
		
		lineActors = new LevelItem[2];


		
		lineActors[0] = new LevelItem(nodeA, nodeB, 0, 1);
		
		lineActors[0].setColor(Palette.defaultLineColor);
		lineActors[0].setTrackColor(Palette.lineColor);
		puzzleBoard.addLine(lineActors[0]);
		
		
		lineActors[1] = new LevelItem(nodeB, nodeC, 0, 2);
		
		lineActors[1].setColor(Palette.defaultLineColor);
		lineActors[1].setTrackColor(Palette.lineColor);
		puzzleBoard.addLine(lineActors[1]);
		

		puzzleBoard.pack();
		

		
		
		
		// The listener is given an empty line array. It reports board events through setListener
		// and also receives the synthetic drags from the animator below.
		final BoardInputListener inputListener = new BoardInputListener(this.game, this.puzzleBoard, 
				new Array<LevelItem>());
		
		inputListener.setListener(new BoardListener() {
			
			@Override
			public void onEvent(Event event) {
				
				switch(event){
					case READY_FOR_END:
						// The OK button starts fully transparent (see buildButtons), so it becomes
						// visible only once the board reports READY_FOR_END.
						okButton.addAction(Actions.fadeIn(0.2f));
					break;
					
						
					case WIN:
						// On WIN the selection is cleared, and each line's solved flag is set from
						// whether that line is completed.
						puzzleBoard.setSelection(null);
						
						for(int i = 0; i< lineActors.length; ++i){
							
							lineActors[i].setSolved(lineActors[i].isCompleted());
							
							
						}
					
						
					break;
					
					default:
					break;
				}
				
			}
			
			
		});
		
		// The board stays hidden until the panel's intro animation in addTitle finishes.
		puzzleBoard.setVisible(false);
		
		animationActor = new PathAnimator(game) {
			
			@Override
			public void act(float delta) {
				super.act(delta);
				
				// Drags are simulated only while the animator still has running actions, which
				// means while the path is playing.
				if(this.getActions().size > 0){
				
				
					if(puzzleBoard.getSelection() == null){

						// The first dot of the path is selected only once the animator is fully
						// opaque, nothing is selected yet, and the first line is not finished.
						// This makes the demo stroke start from a dot, as a real touch would.
						if(this.getColor().a == 1.0f && !lineActors[0].isCompleted()){
							puzzleBoard.setSelection(new DotSelection(getPath().first()));
							
						}
						
					}
					
					// Sends a drag to the listener at a point a quarter of the animator's width
					// right of its x, so the board responds as if a finger were following the
					// animator.
					inputListener.touchDragged(null, getX() + getWidth() / 4f, getY(), 1);
				
				}
				
			}
			
			
		};
		animationActor.setScale(0.5f);
		
		// The path goes A, B, C and then back to B, so the demo covers both lines and then steps
		// back along the second one.
		Array<HintLabel> path = new Array<HintLabel>();
		path.add(nodeA);
		path.add(nodeB);
		path.add(nodeC);
		path.add(nodeB);
		
		
		animationActor.playPath(path);
		
		puzzleBoard.addActor(animationActor);
		

	}
	
	/**
	 * Builds a one-line version of the demo board with two dots and a single line marked with
	 * setDirection(true). The layout, event handling and self-playing animator work the same way
	 * as in buildThreeNodeLevel. With a 360-wide board and a 40-wide dot, nodeB starts at x = 320
	 * and ends at x = 300 once nodeA is moved to the origin.
	 */
	private void buildTwoNodeLevel(){

		//get the title texts
		titleText = Assets.helpTitle;
		
		subtitleText = Assets.oneWayHelpText;
		
		puzzleBoard = new Board() {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				
				//debug shize
				if(this.isVisible()){
				
					batch.end();
			
					shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
					puzzleBoard.drawDebug(shapeRenderer);
					shapeRenderer.end();
				
					batch.begin();
					
				}
				super.draw(batch, parentAlpha);
				
				
			}
		};
		
		
		float boardWidth = game.resources.panelRegion.getRegionWidth() * 0.9f;
		
		HintLabel nodeA = new HintLabel(game, game.resources.dotRegion.getRegionWidth() / 2,
				100f * 0.5f, "0");
		
		HintLabel nodeB = new HintLabel(game, boardWidth - game.resources.dotRegion.getRegionWidth() / 1,
				100f * 0.5f, "1");
		
		puzzleBoard.addDot(nodeA);
		puzzleBoard.addDot(nodeB);

		float offsetX = nodeA.getX();
		float offsetY = nodeA.getY();
		
		//center the graph
		for(int i = 0; i < puzzleBoard.getDots().size; ++i){
			
			HintLabel label = puzzleBoard.getDots().get(i);
			label.moveBy(-offsetX, -offsetY);
		}
		
		lineActors = new LevelItem[1];
		
		lineActors[0] = new LevelItem(nodeA, nodeB, 0, 1);
		lineActors[0].setDirection(true);
		
		lineActors[0].setColor(com.dravorio.liner.color.Palette.defaultLineColor);
		lineActors[0].setTrackColor(Palette.lineColor);
		puzzleBoard.addLine(lineActors[0]);

		
		puzzleBoard.pack();
		
		
	
		// As in the three-dot board, the listener gets an empty line array and is driven by the
		// animator's synthetic drags.
		final BoardInputListener inputListener = new BoardInputListener(this.game, this.puzzleBoard, 
				new Array<LevelItem>());
		
		inputListener.setListener(new BoardListener() {
			
			@Override
			public void onEvent(Event event) {
				
				switch(event){
				case READY_FOR_END:
					okButton.addAction(Actions.fadeIn(0.2f));
				break;
				
					
				case WIN:
					puzzleBoard.setSelection(null);
					
					//enumerate lines to reflect the correct state
					for(int i = 0; i< lineActors.length; ++i){
						
						lineActors[i].setSolved(lineActors[i].isCompleted());
						
					}
					
				break;
				
				default:
				break;
				}
				
			}
			
			
		});
		
		
		puzzleBoard.setVisible(false);
		
		//sequence graph and click
		animationActor = new PathAnimator(this.game) {
			
			@Override
			public void act(float delta) {
				super.act(delta);

				
				if(this.getActions().size > 0){
				
					if(puzzleBoard.getSelection() == null){

						if(this.getColor().a == 1.0f && !lineActors[0].isCompleted()){
							puzzleBoard.setSelection(new DotSelection(getPath().first()));
							
						}
						
					}
					
					inputListener.touchDragged(null, getX() + getWidth() / 4f, getY(), 1);
				
				}
				
			}
			
			
		};
		animationActor.setScale(0.5f);
		
		// The demo path only goes from A to B, once across the single line.
		Array<HintLabel> path = new Array<HintLabel>();
		path.add(nodeA);
		path.add(nodeB);
		
		
		animationActor.playPath(path);
		
		puzzleBoard.addActor(animationActor);
		
	}
	

	
	@Override
	public void buildButtons() {
		
		//build the panel to hold everything
		helpPanel = new WidgetGroup() {
			
			@Override
			public float getPrefWidth() {
				
				// The preferred width falls back to the panel image width while titleLabel is
				// still null. The panel is built before the label, and layout can query its width
				// at that point.
				return ((titleLabel != null) ? 
						(Math.max(titleLabel.getWidth(), game.resources.panelRegion.getRegionWidth())) 
						: game.resources.panelRegion.getRegionWidth());
			}
			
			@Override
			public float getPrefHeight() {
				return game.resources.panelRegion.getRegionHeight();
				
			}
			
			@Override
			public void draw(Batch batch, float parentAlpha) {
				
				// The batch colour is saved, tinted with the panel's alpha to draw the panel
				// image, and then restored, so the tint is not applied to the children drawn by
				// super.draw.
				float prevColor = batch.getPackedColor();
				batch.setColor(1f, 1f, 1f, getColor().a * parentAlpha);
				
				batch.draw(game.resources.panelRegion, getX(), getY(), getOriginX(), getOriginY(), 
						getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
				
				batch.setPackedColor(prevColor);
				
				super.draw(batch, parentAlpha);
			}
			
			
		};
		
		
		titleLabel = new Label(titleText,
				new Label.LabelStyle(game.resources.titleFont, Color.WHITE));
		
		titleLabel.setOrigin(titleLabel.getWidth() / 2, titleLabel.getHeight() / 2);
		titleLabel.setAlignment(Align.center);


		subtitleLabel = new Label(subtitleText,
				new Label.LabelStyle(game.resources.textFont, Color.BLACK)) {
		
			@Override
			public float getPrefWidth() {
				// The wrap width is tied to 90% of the panel's preferred width, so the wrapped
				// help text always fits inside the panel.
				return helpPanel.getPrefWidth() * 0.9f;
			}
			
		};
		
		subtitleLabel.setWrap(true);
		
		subtitleLabel.setOrigin(titleLabel.getWidth() / 2, titleLabel.getHeight() / 2);
		subtitleLabel.setAlignment(Align.center);
		
		
		TextButton.TextButtonStyle btnStyle = new TextButton.TextButtonStyle();
		btnStyle.up = new TextureRegionDrawable(game.resources.buttonRegion);
		btnStyle.font = game.resources.titleFont;
		btnStyle.fontColor = Palette.buttonTextColor;
		btnStyle.downFontColor = Palette.buttonTextDownColor;
		
		okButton = new TextButton(Assets.okText, btnStyle);
		// Transform is on, and the origin is centred, so any scale or rotation applied to the
		// button pivots around its middle.
		okButton.setTransform(true);
		okButton.setOrigin(okButton.getWidth() / 2, okButton.getHeight() / 2);
		
		okButton.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				// Closing the help screen goes through onBackPressed, so the OK button and the
				// back key share the same cleanup and return path.
				onBackPressed();
				
				game.tracker.trackEventWithParams("show_lock_direction_btn_ok", null, false);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

				okButton.setColor(com.dravorio.liner.color.Palette.buttonTextDownColor);
				
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				super.touchUp(event, x, y, pointer, button);		

				okButton.setColor(com.dravorio.liner.color.Palette.buttonTextColor);
				
			}
			
			
		});
		
		// The button is created fully transparent and stays that way until READY_FOR_END fades it
		// in.
		okButton.setColor(1f, 1f, 1f, 0f);
		
	
	}
	
	@Override
	
	public void addTitle() {
		
		// Packing first fixes the panel size, which both the spacing calculation and the on-screen
		// centring below depend on.
		helpPanel.pack();
		
		if(Settings.tablet){
			
			helpPanel.setScale(0.6f);
		}
		

		// The part of the panel that 76% of its height leaves is divided by 4 after subtracting
		// the board, the button and the subtitle. For example, with a panel 800 high: 608 − 100 −
		// 80 − 60 = 368, and 368 / 4 = 92.
		final float spacing = ((helpPanel.getPrefHeight() * 0.76f) 
				- puzzleBoard.getHeight() - okButton.getHeight()  - subtitleLabel.getHeight()) / 4f;

		

		VerticalGroup content = new VerticalGroup();
		// reverse() stacks the children in the opposite order to the one in which they are added.
		content.reverse();

		
		content.addActor(subtitleLabel);
		content.addActor(puzzleBoard);
		content.addActor(okButton);
		content.space(spacing);
		content.padBottom(spacing / 2);
		content.padTop(spacing);
		
		
		
		content.pack();
		content.setTransform(true);
		
		
		// The title and the content are centred horizontally and placed at 13% and 62% of the
		// panel's preferred height.
		titleLabel.setPosition((helpPanel.getPrefWidth() / 2) , helpPanel.getPrefHeight() * 0.13f , Align.center);
		
		//content target coordinates
		content.setPosition((helpPanel.getPrefWidth() / 2) , 
				helpPanel.getPrefHeight() * 0.62f, Align.center);
		

		helpPanel.addActor(titleLabel);		
		helpPanel.addActor(content);
		
		
		//center on screen
		helpPanel.setPosition(screenWidth / 2 - (helpPanel.getWidth() / 2) * helpPanel.getScaleX(), 
				screenHeight / 2 - (helpPanel.getHeight() / 2) * helpPanel.getScaleY() + 30);
		
		
		
		stage.addActor(helpPanel);
		
		// layoutDots runs once here, and again when the board becomes visible, so the dots are
		// laid out against the panel's final position.
		puzzleBoard.layoutDots(0f, 0f, 1f);

		
		//make invisible
		helpPanel.setColor(1, 1, 1, 0f);
		
		
		//show the panel: move down while fading in, then enable the board
		helpPanel.addAction(
				Actions.sequence(
				Actions.parallel(
						Actions.moveBy(0f, -30f, 0.3f, Interpolation.bounce),
						Actions.fadeIn(0.3f)),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						// Showing the board only after the slide-in means the demo animation and
						// its synthetic drags begin once the panel has settled.
						puzzleBoard.setVisible(true);
						puzzleBoard.layoutDots(0f, 0f, 1f);
						
					}
				})
				
				)
				);
		
		// The title and subtitle each fade in over 0.4s after a 0.1333s delay. Their alpha is
		// multiplied by the panel's own fading alpha.
		titleLabel.setColor(1, 1, 1, 0f);
		titleLabel.addAction(
				Actions.sequence(
				Actions.delay(0.1333f),
				Actions.parallel(Actions.fadeIn(0.4f))
				)
				);
		
		subtitleLabel.setColor(1, 1, 1, 0f);
		subtitleLabel.addAction(
				Actions.sequence(
				Actions.delay(0.1333f),
				Actions.parallel(Actions.fadeIn(0.4f))
				)
				);
		
	}
	
	
	@Override
	public void render(float delta) {
		
		// The parent screen is drawn first, so the dim overlay and the help panel appear on top of
		// it.
		this.parentScreen.render(delta);
		
		shapeRenderer.setProjectionMatrix(camera.combined);
		
		//surround in 50 percent opaque black
		if(fadeAlpha < 0.49f){
			
			// Each frame, fadeAlpha moves toward 0.5 by pow3Out(0.1) of the remaining gap. That
			// fraction is 1 − 0.9³ = 0.271, so alpha goes 0, then 0.1355, then about 0.234. Once
			// it reaches 0.49 it is snapped to 0.5.
			fadeAlpha = Interpolation.pow3Out.apply(fadeAlpha, 0.5f, 0.1f);
		
		} else {
			
			fadeAlpha = 0.5f;
			
		}
		
		//draw a translucent box over the whole screen
		Gdx.gl.glEnable(GL20.GL_BLEND);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		shapeRenderer.setColor(0f, 0f, 0f, fadeAlpha);


		shapeRenderer.rect(0, 0, screenWidth, screenHeight);
		shapeRenderer.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
		

		// super.render then draws this screen's stage, including the help panel, over the dimmed
		// parent screen.
		super.render(delta);
		
	}
	
	
	

	
	@Override
	public ScreenType getScreenType() {
		return ScreenType.HELP_SCREEN;
	}

	@Override
	public boolean onBackPressed() {
		
		AdManager.showInterstitial();
		

		// The animator's actions are cleared and it is removed, so it stops sending synthetic
		// drags to the board before the screen changes.
		if(animationActor != null){
			animationActor.clearActions();
			animationActor.remove();
		}
		
		changeScreen(parentScreen);
		
		return false;
	}
	

	

	@Override
	public void dispose() {
		super.dispose();
		// The ShapeRenderer belongs to this screen, so it is disposed here in addition to the base
		// class cleanup.
		shapeRenderer.dispose();
	}

}
