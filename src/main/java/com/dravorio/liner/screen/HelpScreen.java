package com.dravorio.liner.screen;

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
import com.dravorio.liner.util.AdManager;

public class HelpScreen extends BaseScreen {
	
	private com.badlogic.gdx.f.a.b.n helpPanel;
	private com.badlogic.gdx.f.a.b.f_2 titleLabel;
	private com.badlogic.gdx.f.a.b.j okButton;
	private com.badlogic.gdx.f.a.b.f_2 subtitleLabel;
	
	private LevelItem[] lineActors;
	private PathAnimator animationActor;
	private Board puzzleBoard;
	
	private String levelTitleText;
	private String titleImagePath;
	
	private int currentStep = 1;
	private float fadeAlpha;
	private com.badlogic.gdx.graphics.glutils.r shapeRenderer; 
	
	
	public HelpScreen(LinerGame game, int flags) {
		super(game);
		
		if((flags & 2) != 0){
			
			buildTwoNodeLevel();
			
		} else if ((flags & 4) != 0) {
			
			buildThreeNodeLevel();
			
		}
		
		
		
		shapeRenderer = new com.badlogic.gdx.graphics.glutils.r();
		shapeRenderer.a(true);
		

		skipClear = true;
		
		this.parentScreen = game.getCurrentScreen();
		buildButtons();
		addTitle();
		
		
	}//end constructor

	
	private void buildThreeNodeLevel(){
		
		titleImagePath = Assets.titleImage;
		
		levelTitleText = Assets.levelTitleWide;
		
		
		puzzleBoard = new Board() {
			
			public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
				
				if(this.j()){
					batch.b();
					
					shapeRenderer.a(com.badlogic.gdx.graphics.glutils.r.a_2.Filled);
					puzzleBoard.a_(shapeRenderer);
					shapeRenderer.e();
					
					batch.a();
				}
				
				super.a(batch, parentAlpha);
				
			}
		};
		
		
		float boardWidth = game.theme.panelRegion.d() * 0.9f;
		
		//start node
		HintLabel nodeA = new HintLabel(game, game.theme.dotRegion.d() / 2,
				100f * 0.5f, "0");
		
		
		//targets
		HintLabel nodeB = new HintLabel(game, boardWidth / 2 - game.theme.dotRegion.d() / 2,
				100f * 0.5f, "1");
		
		HintLabel nodeC = new HintLabel(game, boardWidth - game.theme.dotRegion.d() / 1,
				100f * 0.5f, "1");
		
		
		
		puzzleBoard.a(nodeA);
		puzzleBoard.a(nodeB);
		puzzleBoard.a(nodeC);
		

		float offsetX = nodeA.k();
		float offsetY = nodeA.l();
		
		//center the graph at (0,0);
		for(int i = 0; i < puzzleBoard.I().b; ++i){
			
			HintLabel label = (HintLabel) puzzleBoard.I().a(i);
			label.b(-offsetX, -offsetY);
		}
		
		
		lineActors = new LevelItem[2];


		
		lineActors[0] = new LevelItem(nodeA, nodeB, 0, 1);
		
		lineActors[0].a(Palette.defaultLineColor);
		lineActors[0].a(game.theme.lineColor);
		puzzleBoard.a(lineActors[0]);
		
		
		lineActors[1] = new LevelItem(nodeB, nodeC, 0, 2);
		
		lineActors[1].a(Palette.defaultLineColor);
		lineActors[1].a(game.theme.lineColor);
		puzzleBoard.a(lineActors[1]);
		

		puzzleBoard.W();
		

		
		
		
		final BoardInputListener inputListener = new BoardInputListener(this.game, this.puzzleBoard, 
				new com.badlogic.gdx.utils.a_2<HintLabel>());
		
		inputListener.setListener(new BoardListener() {
			
			@Override
			public void onEvent(Event event) {
				
				switch(event){
					case READY_FOR_END:
						okButton.a(com.badlogic.gdx.f.a.a.a_2.b(0.2f));
					break;
					
						
					case WIN:
						puzzleBoard.a((DotSelection)null);
						
						for(int i = 0; i< lineActors.length; ++i){
							
							lineActors[i].e(lineActors[i].I());
							
							
						}
					
						
					break;
					
					default:
					break;
				}
				
			}
			
			
		});
		
		puzzleBoard.a(false);
		
		animationActor = new PathAnimator(game) {
			
			@Override
			public void a(float delta) {
				super.a(delta);
				
				if(this.b().b > 0){
				
				
					if(puzzleBoard.J() == null){

						if(this.w().L == 1.0f && !lineActors[0].B()){
							puzzleBoard.a(new DotSelection((HintLabel) I().c()));
							
						}
						
					}
					
					inputListener.a(null, k() + m() / 4f, l(), 1);
				
				}
				
			}
			
			
		};
		animationActor.f(0.5f);
		
		com.badlogic.gdx.utils.a_2<HintLabel> path = new com.badlogic.gdx.utils.a_2<HintLabel>();
		path.a(nodeA);
		path.a(nodeB);
		path.a(nodeC);
		path.a(nodeB);
		
		
		animationActor.playPath(path);
		
		puzzleBoard.b(animationActor);
		

	}
	
	private void buildTwoNodeLevel(){

		//get the title texts
		titleImagePath = Assets.titleImage;
		
		levelTitleText = Assets.levelTitle;
		
		puzzleBoard = new Board() {
			@Override
			public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
				
				//debug shize
				if(this.j()){
				
					batch.b();
			
					shapeRenderer.a(com.badlogic.gdx.graphics.glutils.r.a_2.Filled);
					puzzleBoard.a_(shapeRenderer);
					shapeRenderer.e();
				
					batch.a();
					
				}
				super.a(batch, parentAlpha);
				
				
			}
		};
		
		
		float boardWidth = game.theme.panelRegion.d() * 0.9f;
		
		HintLabel label1 = new HintLabel(game, game.theme.dotRegion.d() / 2,
				100f * 0.5f, "0");
		
		HintLabel label2 = new HintLabel(game, boardWidth - game.theme.dotRegion.d() / 1,
				100f * 0.5f, "1");
		
		puzzleBoard.a(label1);
		puzzleBoard.a(label2);

		float offsetX = label1.k();
		float offsetY = label1.l();
		
		//center the graph
		for(int i = 0; i < puzzleBoard.I().b; ++i){
			
			HintLabel label = (HintLabel) puzzleBoard.I().a(i);
			label.b(-offsetX, -offsetY);
		}
		
		lineActors = new LevelItem[1];
		
		lineActors[0] = new LevelItem(label1, label2, 0, 1);
		lineActors[0].d(true);
		
		lineActors[0].a(com.dravorio.liner.color.Palette.defaultLineColor);
		lineActors[0].a(game.theme.lineColor);
		puzzleBoard.a(lineActors[0]);

		
		puzzleBoard.W();
		
		
	
		final BoardInputListener inputListener = new BoardInputListener(this.game, this.puzzleBoard, 
				new com.badlogic.gdx.utils.a_2<HintLabel>());
		
		inputListener.setListener(new BoardListener() {
			
			@Override
			public void onEvent(Event event) {
				
				switch(event){
				case READY_FOR_END:
					okButton.a(com.badlogic.gdx.f.a.a.a_2.b(0.2f));
				break;
				
					
				case WIN:
					puzzleBoard.a((DotSelection)null);
					
					//enumerate lines to reflect the correct state
					for(int i = 0; i< lineActors.length; ++i){
						
						lineActors[i].e(lineActors[i].I());
						
					}
					
				break;
				
				default:
				break;
				}
				
			}
			
			
		});
		
		
		puzzleBoard.a(false);
		
		//sequence graph and click
		animationActor = new PathAnimator(this.game) {
			
			@Override
			public void a(float delta) {
				super.a(delta);

				
				if(this.b().b > 0){
				
					if(puzzleBoard.J() == null){

						if(this.w().L == 1.0f && !lineActors[0].B()){
							puzzleBoard.a(new DotSelection((HintLabel) I().c()));
							
						}
						
					}
					
					inputListener.a(null, k() + m() / 4f, l(), 1);
				
				}
				
			}
			
			
		};
		animationActor.f(0.5f);
		
		com.badlogic.gdx.utils.a_2<HintLabel> path = new com.badlogic.gdx.utils.a_2<HintLabel>();
		path.a(label1);
		path.a(label2);
		
		
		animationActor.playPath(path);
		
		puzzleBoard.b(animationActor);
		
	}
	

	
	@Override
	public void buildButtons() {
		
		//build the panel to hold everything
		helpPanel = new com.badlogic.gdx.f.a.b.n() {
			
			@Override
			public float K() {
				
				return ((titleLabel != null) ? 
						(Math.max(titleLabel.m(), game.theme.panelRegion.d())) 
						: game.theme.panelRegion.d());
			}
			
			@Override
			public float L() {
				return game.theme.panelRegion.e();
				
			}
			
			@Override
			public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
				
				float prevColor = batch.e();
				batch.a(1f, 1f, 1f, w().L * parentAlpha);
				
				batch.a(game.theme.panelRegion, k(), l(), r(), s(), 
						m(), n(), t(), u(), v());
				
				batch.a(prevColor);
				
				super.a(batch, parentAlpha);
			}
			
			
		};
		
		
		titleLabel = new com.badlogic.gdx.f.a.b.f_2(titleImagePath,
				new com.badlogic.gdx.f.a.b.f_2.a_2(game.theme.labelFont, com.badlogic.gdx.graphics.b_2.c));
		
		titleLabel.d(titleLabel.m() / 2, titleLabel.n() / 2);
		titleLabel.e(1);


		subtitleLabel = new com.badlogic.gdx.f.a.b.f_2(levelTitleText,
				new com.badlogic.gdx.f.a.b.f_2.a_2(game.theme.subtitleFont, com.badlogic.gdx.graphics.b_2.b)) {
		
			@Override
			public float K() {
				return helpPanel.K() * 0.9f;
			}
			
		};
		
		subtitleLabel.c(true);
		
		subtitleLabel.d(titleLabel.m() / 2, titleLabel.n() / 2);
		subtitleLabel.e(1);
		
		
		com.badlogic.gdx.f.a.b.j.a_2 btnStyle = new com.badlogic.gdx.f.a.b.j.a_2();
		btnStyle.a = new com.badlogic.gdx.f.a.c.k(game.theme.buttonUp);
		btnStyle.m = game.theme.labelFont;
		btnStyle.n = Palette.buttonTextColor;
		btnStyle.o = Palette.buttonTextDownColor;
		
		okButton = new com.badlogic.gdx.f.a.b.j(Assets.okText, btnStyle);
		okButton.c(true);
		okButton.d(okButton.m() / 2, okButton.n() / 2);
		
		okButton.a(new com.badlogic.gdx.f.a.c.d_2() {
			
			@Override
			public void b(com.badlogic.gdx.f.a.f_2 event, float x, float y) {
				
				onBackPressed();
				
				game.analytics.logEvent("show_lock_direction_btn_ok");
			}

			@Override
			public boolean a(com.badlogic.gdx.f.a.f_2 event, float x, float y, int pointer, int button) {

				okButton.a(com.dravorio.liner.color.Palette.buttonTextDownColor);
				
				return super.a(event, x, y, pointer, button);
			}

			@Override
			public void b(com.badlogic.gdx.f.a.f_2 event, float x, float y, int pointer,
					int button) {
				super.b(event, x, y, pointer, button);		

				okButton.a(com.dravorio.liner.color.Palette.buttonTextColor);
				
			}
			
			
		});
		
		okButton.b(1f, 1f, 1f, 0f);
		
		
		com.badlogic.gdx.f.a.b.j.a_2 btnStyleSmall = new com.badlogic.gdx.f.a.b.j.a_2();
		btnStyleSmall.m = game.theme.subtitleFont;
		btnStyleSmall.n = Palette.subtitleTextColor;
		btnStyleSmall.o = Palette.subtitleTextDownColor;
		
	
	}
	
	@Override
	
	public void addTitle() {
		
		helpPanel.W();
		
		if(Settings.scaleHelpPanel){
			
			helpPanel.f(0.6f);
		}
		

		final float spacing = ((helpPanel.L() * 0.76f) 
				- puzzleBoard.n() - okButton.n()  - subtitleLabel.n()) / 4f;

		

		com.badlogic.gdx.f.a.b.l content = new com.badlogic.gdx.f.a.b.l();
		content.I();

		
		content.b(subtitleLabel);
		content.b(puzzleBoard);
		content.b(okButton);
		content.i(spacing);
		content.k(spacing / 2);
		content.j(spacing);
		
		
		
		content.W();
		content.c(true);
		
		
		titleLabel.a((helpPanel.K() / 2) , helpPanel.L() * 0.13f , 1);
		
		//content target coordinates
		content.a((helpPanel.K() / 2) , 
				helpPanel.L() * 0.62f, 1);
		

		helpPanel.b(titleLabel);		
		helpPanel.b(content);
		
		
		//center on screen
		helpPanel.a(screenWidth / 2 - (helpPanel.m() / 2) * helpPanel.t(), 
				screenHeight / 2 - (helpPanel.n() / 2) * helpPanel.u() + 30);
		
		
		
		stage.b(helpPanel);
		
		puzzleBoard.a(0f, 0f, 1f);

		
		//make invisible
		helpPanel.b(1, 1, 1, 0f);
		
		
		//show the panel: move down while fading in, then enable the board
		helpPanel.a(
				com.badlogic.gdx.f.a.a.a_2.a(
				com.badlogic.gdx.f.a.a.a_2.b(
						com.badlogic.gdx.f.a.a.a_2.b(0f, -30f, 0.3f, com.badlogic.gdx.math.d_2.G),
						com.badlogic.gdx.f.a.a.a_2.b(0.3f)),
				com.badlogic.gdx.f.a.a.a_2.a(new Runnable() {
					@Override
					public void run() {
						puzzleBoard.a(true);
						puzzleBoard.a(0f, 0f, 1f);
						
					}
				})
				
				)
				);
		
		titleLabel.b(1, 1, 1, 0f);
		titleLabel.a(
				com.badlogic.gdx.f.a.a.a_2.a(
				com.badlogic.gdx.f.a.a.a_2.c(0.1333f),
				com.badlogic.gdx.f.a.a.a_2.c(com.badlogic.gdx.f.a.a.a_2.b(0.4f))
				)
				);
		
		subtitleLabel.b(1, 1, 1, 0f);
		subtitleLabel.a(
				com.badlogic.gdx.f.a.a.a_2.a(
				com.badlogic.gdx.f.a.a.a_2.c(0.1333f),
				com.badlogic.gdx.f.a.a.a_2.c(com.badlogic.gdx.f.a.a.a_2.b(0.4f))
				)
				);
		
	}
	
	
	@Override
	public void render(float delta) {
		
		this.parentScreen.render(delta);
		
		shapeRenderer.a(camera.f);
		
		//surround in 50 percent opaque black
		if(fadeAlpha < 0.49f){
			
			fadeAlpha = com.badlogic.gdx.math.d_2.h.a(fadeAlpha, 0.5f, 0.1f);
		
		} else {
			
			fadeAlpha = 0.5f;
			
		}
		
		//draw a translucent box over the whole screen
		com.badlogic.gdx.f_2.g.glEnable(3042); // GL_BLEND
		shapeRenderer.a(com.badlogic.gdx.graphics.glutils.r.a_2.Filled);
		shapeRenderer.a(0f, 0f, 0f, fadeAlpha);


		shapeRenderer.b(0, 0, screenWidth, screenHeight);
		shapeRenderer.e();
		com.badlogic.gdx.f_2.g.glDisable(3042); // GL_BLEND
		

		super.render(delta);
		
	}
	
	
	

	
	@Override
	public ScreenType getScreenType() {
		return ScreenType.HELP_SCREEN;
	}

	@Override
	public boolean onBackPressed() {
		
		AdManager.showInterstitial();
		

		if(animationActor != null){
			animationActor.d();
			animationActor.a();
		}
		
		changeScreen(parentScreen);
		
		return false;
	}
	

	

}
