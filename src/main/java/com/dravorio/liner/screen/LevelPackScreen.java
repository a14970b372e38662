package com.dravorio.liner.screen;

import com.dravorio.liner.Assets;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.calendar.LevelTitle;
import com.dravorio.liner.screen.calendar.PackButton;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.util.AdManager;
import com.dravorio.liner.util.Log2;
import com.dravorio.liner.util.Prefs;

import java.util.HashMap;

public class LevelPackScreen extends BaseScreen {
	

	private PackButton[] packButtons;
	private com.badlogic.gdx.f.a.b.g scrollPane;
	
	private com.badlogic.gdx.f.a.b.l packTable;
	

	private com.badlogic.gdx.f.a.b.a_2 backButton;
	
	private LevelTitle levelMenu;
	private com.badlogic.gdx.f.a.b.j removeAdsButton;

	private com.badlogic.gdx.graphics.g2d.g spriteBatch;

	private com.badlogic.gdx.graphics.glutils.r shapeRenderer;

	

	private com.badlogic.gdx.f.a.c.d_2 packClickListener;
	
	public LevelPackScreen(LinerGame game) {
		super(game);

		spriteBatch = new com.badlogic.gdx.graphics.g2d.g(game.theme.packTexture, 1, 2);
		
		shapeRenderer = new com.badlogic.gdx.graphics.glutils.r();


		shapeRenderer.a(true);


		packClickListener = new com.badlogic.gdx.f.a.c.d_2() {
			
			@Override
			public void b(com.badlogic.gdx.f.a.f_2 event, float x, float y) {
				

				PackButton btn = (PackButton) event.d();

				AdManager.showInterstitial();

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("pack", btn.X() + "");
				
				game.analytics.logEventWithParams("pack_btn", params, false);
				int n = btn.X();

				if(btn.J()){

					if(LinerGame.skuIds != null && n < LinerGame.skuIds.length){
						if(LinerGame.packProducts != null && n < LinerGame.packProducts.length){
							
							
							try {

								changeScreen(new BuyLevelPackScreen(game, n));
							} catch (Exception err) {
								
								
							}
							
							

						}
						
					}
					
					
				} else {
					
					if(n < 0){
						changeScreen(new LevelScreen(game, -1, -1));
						return;
						
						
					} else {
						
						int paletteIndex = n;
						
						if(n >= Palette.palettes.length){
							
							paletteIndex = n % Palette.palettes.length;
							
						}
	
	
						
						Palette.activeColor = Palette.palettes[paletteIndex];
						Palette.accentColor = Palette.palettes[paletteIndex];
						
						changeScreen(new LevelSelectScreen(game, n));
						
					}
					
				}

			}
		};
		

		buildButtons();
		addTitle();

		
		
	}


	public void onActivate() {
		super.onActivate();
		
		for(int i = 0; i < this.packButtons.length; ++i){
			
			if(i > 0){
								
				if(!Prefs.getFlag("levelpack_open_" + i)){

					packButtons[i].e(true);

				} else{
					
					packButtons[i].e(false);
				}
				
			} else {
				
				packButtons[i].e(false);
				
			}
			
		}
		
		
		
		int booya = (int) Prefs.getValue("animation");
		
		
		if(booya >= 0 && booya < packButtons.length){
			

			Prefs.putValue("animation", -1L);
			packButtons[booya].e(true);
			
			if(packButtons[booya].J()){
				
				packButtons[booya].a(com.badlogic.gdx.f.a.a.a_2.a(
						com.badlogic.gdx.f.a.a.a_2.c(0.2f),
						com.badlogic.gdx.f.a.a.a_2.a(new Runnable() {
							

							@Override
							public void run() {

								packButtons[booya].Y();
								packButtons[booya].a(spriteBatch);
								
								AdManager.saveProgress(AdManager.SAVE_PACKS);

							}
						})
						));
				
			}
			
		}
		
		
		if(LinerGame.unlockAllPacks){

			for(int i = 0; i < packButtons.length; ++i){
				packButtons[i].e(false);
				
			}
			
		}
		
		
		int curPack = 0;
		
		//find the last entry before the first locked one
		for(int i = 0; i < this.packTable.E().b
				&& !((com.badlogic.gdx.f.a.b.a_2) packTable.E().a(i)).J(); ++i){
			
			curPack = i;
			
		}

		//set the scroll to show that pack
		
		if(this.packTable.E().b > 0){
			
			this.scrollPane.j_();
			this.scrollPane.d(false);
			this.scrollPane.p(100f);
			
			this.scrollPane.d(0f, this.packTable.E().a(curPack).l(),
					this.packTable.E().a(curPack).m(), this.packTable.E().a(curPack).n() * 2.4f);
			
			
		}
	

		
		
	}
	
	@Override
	public void buildButtons() {

		levelMenu = new LevelTitle(game, Assets.levelPackName);
		levelMenu.W();

		packTable = new com.badlogic.gdx.f.a.b.l();
		packTable.I();
		
		packTable.i(game.theme.packIcon.e() / 5f);
		packTable.j(game.theme.packIcon.e() / 5f);
		packTable.k(game.theme.packIcon.e() / 5f);
		
		
		scrollPane = new com.badlogic.gdx.f.a.b.g(packTable) {
			

			@Override
			public float K() {
				
				return screenWidth;
			}

			@Override
			public float L() {
				
				return screenHeight - levelMenu.n();
			}
			
		};
		
		scrollPane.W();
		
		
		this.packButtons = new PackButton[30];
		


		com.badlogic.gdx.f.a.b.j.a_2 unlockedStyle = new com.badlogic.gdx.f.a.b.j.a_2();
		unlockedStyle.m = game.theme.labelFont;
		unlockedStyle.a = new com.badlogic.gdx.f.a.c.k(game.theme.packIcon);
		unlockedStyle.n = com.badlogic.gdx.graphics.b_2.c;
		
		
		com.badlogic.gdx.f.a.b.j.a_2 lockedStyle = new com.badlogic.gdx.f.a.b.j.a_2();
		lockedStyle.m = game.theme.labelFont;
		lockedStyle.a = new com.badlogic.gdx.f.a.c.k(game.theme.lockedPackIcon);
		lockedStyle.n = com.badlogic.gdx.graphics.b_2.c;
		


		PackButton btn = new PackButton(game, Assets.lockedPackName, -1, lockedStyle); 
		btn.a(this.packClickListener);
		packTable.b(btn);


		for(int i = 0; i < packButtons.length; ++i) {
			
			final String packName = Assets.levelPackName + " " + (i + 1);
			
			
			
			packButtons[i] = new PackButton(game, packName, i, unlockedStyle); 
			
			int x;
			
			
			
			if(i >= game.theme.packColors.length){
				//loop
				x = i % (game.theme.packColors.length);

			} else {
				
				x = i;
			}
			
			packButtons[i].a(Palette.palettes[x]);
			
			packButtons[i].a(packClickListener);
			
			packTable.b(packButtons[i]);
			

			

		}	
		
		
		com.badlogic.gdx.f.a.b.j.a_2 removeAdsStyle = new com.badlogic.gdx.f.a.b.j.a_2();
		removeAdsStyle.m = game.theme.labelFont;
		removeAdsStyle.a = new com.badlogic.gdx.f.a.c.k(game.theme.removeAdsIcon);
		removeAdsStyle.n = Palette.removeAdsColor;
		
		removeAdsButton = new com.badlogic.gdx.f.a.b.j(Assets.removeAdsText, removeAdsStyle);
		

		packTable.b(removeAdsButton);
		packTable.j_();
		
		if(packTable.E().b > 0){
			
			this.scrollPane.d(false);
			this.scrollPane.j_();
			this.scrollPane.p(100f);
			
			this.scrollPane.d(0f, this.packTable.E().a(0).l(),
					this.packTable.E().a(0).m(), this.packTable.E().a(0).n() * 3f);
			
			
		}
		
		//BACK BUTTON
		com.badlogic.gdx.f.a.b.a_2.a_3 backButtonStyle = new com.badlogic.gdx.f.a.b.a_2.a_3();
		backButtonStyle.a = new com.badlogic.gdx.f.a.c.k(game.theme.backIcon);

		backButton = new com.badlogic.gdx.f.a.b.a_2(backButtonStyle);
		
		backButton.a(new com.badlogic.gdx.f.a.c.d_2() {

			@Override
			public boolean a(com.badlogic.gdx.f.a.f_2 event, float x, float y, int pointer, int button) {
				
				backButton.b(1, 1, 1, 0.6f);
				return super.a(event, x, y, pointer, button);
			}

			@Override
			public void b(com.badlogic.gdx.f.a.f_2 event, float x, float y, int pointer,
					int button) {

				backButton.b(1, 1, 1, 1f);
				
				super.b(event, x, y, pointer, button);
			}
			
		@Override
		
		
			public void b(com.badlogic.gdx.f.a.f_2 event, float x, float y) {
			
				AdManager.showInterstitial();
				
				game.startTransition(LevelPackScreen.this, backButton.a(1), backButton.b(1));
				


			}
				
		});
		
		
	
		backButton.a(levelMenu.K(), levelMenu.n() / 2, 16);
		levelMenu.b(backButton);
		

		
	}

	@Override
	public void addTitle() {

		levelMenu.a(0, 0);
		stage.b(levelMenu);

		
		scrollPane.a(screenWidth / 2, screenHeight, 2);
		stage.b(scrollPane);

	}


	

	
	@Override
	public void render(float delta) {

		//clear the screen
		if(!skipClear){

			com.badlogic.gdx.f_2.g.glClearColor(1, 1, 1, 1f);
			com.badlogic.gdx.f_2.g.glClear(16384); // GL_COLOR_BUFFER_BIT
			
		}
		
		
		camera.a();

		
		batch.a(camera.f);
		stage.a(delta);

		batch.a();
		
		//custom drawing
		drawCustom(this.batch);
	

		
		batch.b();

		shapeRenderer.a(camera.f);
		shapeRenderer.a(com.badlogic.gdx.graphics.glutils.r.a_2.Filled);
		
		levelMenu.a_(shapeRenderer);
		

		shapeRenderer.e();
	
		

		stage.a();
		
		
	}
	


	@Override
	public void onPurchaseResult(HashMap<String, String> keys) {
		super.onPurchaseResult(keys);
		
		if(keys != null){

			if(keys.containsKey("success") && "1".equals(keys.get("success"))){
	
				//unlock a level

				if(keys.containsKey("value") && keys.get("value").equals("remove_ads")){
					
					//nothing to unlock for ad removal
					
				} else if (keys.containsKey("sku")){
				
					//get the sku
					String sku = keys.get("sku");
					Log2.log(" find sku = " + sku);
					
					
					//determine which pack id this corresponds to
					int packId = -1;
					
				
					for(int i = 0; i < LinerGame.skuIds.length; ++i){

						if(LinerGame.skuIds[i].equals(sku)){

							packId = i;
							break;
							
						}
						
					}
				
					
					if(packId > 0){
						
						Log2.log(" unlock " + packId);
						//unlock it
						packButtons[packId].Y();
						packButtons[packId].a(spriteBatch);
						
						AdManager.saveProgress(AdManager.SAVE_PACKS);
						Prefs.putFlag("levelpack_open_" + packId, true);
						
					}
					
					
				}

					
			}
			
		}
		
		
	}


	@Override
	public ScreenType getScreenType() {

		return ScreenType.LEVELPACK_SCREEN;
	}


	@Override
	public boolean onBackPressed() {
		
		return true;
		
	}
	

	
	}
