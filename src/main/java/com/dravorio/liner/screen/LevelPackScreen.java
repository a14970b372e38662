/*
 * Lists 30 level packs in a vertical scroll list, in a scroll pane under a title bar that holds a
 * back button. One shared click listener sends a pack tap to the level select screen, the buy
 * screen, or the special index -1 level screen, depending on the button's state and index. show()
 * restores each pack's locked state from Prefs, plays a one-time unlock animation that Prefs asks
 * for, and scrolls to the last pack that is open. onPurchaseResult unlocks a pack whose SKU comes
 * back in a successful purchase and saves it to Prefs.
 */
package com.dravorio.liner.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.dravorio.liner.Assets;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.calendar.LevelTitle;
import com.dravorio.liner.screen.calendar.PackButton;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.ads.AdManager;
import com.dravorio.liner.util.Log2;
import com.dravorio.liner.util.Prefs;

import java.util.HashMap;

public class LevelPackScreen extends BaseScreen {
	

	private PackButton[] packButtons;
	private ScrollPane scrollPane;
	
	private VerticalGroup packTable;
	

	private Button backButton;
	
	private LevelTitle title;
	private TextButton removeAdsButton;

	private ParticleEffectPool unlockEffects;

	private ShapeRenderer shapeRenderer;

	

	private ClickListener packClickListener;
	
	public LevelPackScreen(LinerGame game) {
		super(game);

		// Pool of unlock particle effects, shared by the delayed unlock in show() and by purchase
		// unlocks. It starts with capacity 1 and holds at most 2.
		unlockEffects = new ParticleEffectPool(game.resources.particleEffect, 1, 2);
		
		shapeRenderer = new ShapeRenderer();


		shapeRenderer.setAutoShapeType(true);


		// One listener is attached to every pack button and to the index -1 button. It finds which
		// button was tapped with getListenerActor and branches on that button's index and disabled
		// state.
		packClickListener = new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				

				PackButton btn = (PackButton) event.getListenerActor();

				AdManager.showInterstitial();

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("pack", btn.getIndex() + "");
				
				game.tracker.trackEventWithParams("pack_btn", params, false);
				int n = btn.getIndex();

				if(btn.isDisabled()){

					// The buy screen opens only when both the SKU array and the price array have
					// an entry for this index. Any exception thrown while building that screen is
					// caught, so the tap then does nothing.
					if(LinerGame.levelPackSkus != null && n < LinerGame.levelPackSkus.length){
						if(LinerGame.levelPackPrices != null && n < LinerGame.levelPackPrices.length){
							
							
							try {

								changeScreen(new BuyLevelPackScreen(game, n));
							} catch (Exception err) {
								
								
							}
							
							

						}
						
					}
					
					
				} else {
					
					// Only the extra button added first in buildButtons has index -1, and it opens
					// a LevelScreen with -1, -1.
					if(n < 0){
						changeScreen(new LevelScreen(game, -1, -1));
						return;
						
						
					} else {
						
						int paletteIndex = n;
						
						// Pack indices wrap around the palette list. For example, with 8 palettes,
						// pack 10 uses palette 10 % 8 = 2. The same rule colours the buttons in
						// buildButtons.
						if(n >= Palette.palettes.length){
							
							paletteIndex = n % Palette.palettes.length;
							
						}
	
	
						
						Palette.primary = Palette.palettes[paletteIndex];
						Palette.secondary = Palette.palettes[paletteIndex];
						
						changeScreen(new LevelSelectScreen(game, n));
						
					}
					
				}

			}
		};
		

		buildButtons();
		addTitle();

		
		
	}


	public void show() {
		super.show();
		
		// Pack 0 is always enabled. Any other pack is enabled only if its "levelpack_open_" +
		// index flag is set in Prefs.
		for(int i = 0; i < this.packButtons.length; ++i){
			
			if(i > 0){
								
				if(!Prefs.getBoolean("levelpack_open_" + i)){

					packButtons[i].setDisabled(true);

				} else{
					
					packButtons[i].setDisabled(false);
				}
				
			} else {
				
				packButtons[i].setDisabled(false);
				
			}
			
		}
		
		
		
		// The "animation" pref names a pack that should play its unlock effect. It is reset to -1
		// straight away so the effect plays only once, and values outside 0 to 29 are ignored.
		int animatedPack = (int) Prefs.getLong("animation");
		
		
		if(animatedPack >= 0 && animatedPack < packButtons.length){
			

			Prefs.putLong("animation", -1L);
			packButtons[animatedPack].setDisabled(true);
			
			if(packButtons[animatedPack].isDisabled()){
				
				// After 0.2s the pack is unlocked with a particle burst and progress is saved.
				packButtons[animatedPack].addAction(Actions.sequence(
						Actions.delay(0.2f),
						Actions.run(new Runnable() {
							

							@Override
							public void run() {

								packButtons[animatedPack].unlock();
								packButtons[animatedPack].startParticle(unlockEffects);
								
								AdManager.saveProgress(AdManager.SAVE_PACKS);

							}
						})
						));
				
			}
			
		}
		
		
		// The unlockAllPacks switch runs after the Prefs checks, so it overrides them and enables
		// every pack.
		if(LinerGame.unlockAllPacks){

			for(int i = 0; i < packButtons.length; ++i){
				packButtons[i].setDisabled(false);
				
			}
			
		}
		
		
		// Child 0 of packTable is the index -1 button, so child i + 1 holds pack i. The loop stops
		// at the first disabled child. For example, if packs 0 and 1 are open and pack 2 is
		// locked, curPack ends at child 2, which is pack 1.
		int curPack = 0;
		
		//find the last entry before the first locked one
		for(int i = 0; i < this.packTable.getChildren().size
				&& !((Button) packTable.getChildren().get(i)).isDisabled(); ++i){
			
			curPack = i;
			
		}

		//set the scroll to show that pack
		
		if(this.packTable.getChildren().size > 0){
			
			// Layout has to run first so the children's y values are valid. Smooth scrolling is
			// turned off so the jump happens at once rather than animating.
			this.scrollPane.layout();
			this.scrollPane.setSmoothScrolling(false);
			this.scrollPane.setScrollPercentY(100f);
			
			this.scrollPane.scrollTo(0f, this.packTable.getChildren().get(curPack).getY(),
					this.packTable.getChildren().get(curPack).getWidth(), this.packTable.getChildren().get(curPack).getHeight() * 2.4f);
			
			
		}
	

		
		
	}
	
	@Override
	public void buildButtons() {

		title = new LevelTitle(game, Assets.levelPackName);
		title.pack();

		packTable = new VerticalGroup();
		packTable.reverse();
		
		// The gaps between buttons and the padding at both ends are each a fifth of the pack
		// icon's height.
		packTable.space(game.resources.packIcon.getRegionHeight() / 5f);
		packTable.padTop(game.resources.packIcon.getRegionHeight() / 5f);
		packTable.padBottom(game.resources.packIcon.getRegionHeight() / 5f);
		
		
		// The scroll pane fills the screen's width and all of its height except the title's.
		scrollPane = new ScrollPane(packTable) {
			

			@Override
			public float getPrefWidth() {
				
				return screenWidth;
			}

			@Override
			public float getPrefHeight() {
				
				return screenHeight - title.getHeight();
			}
			
		};
		
		scrollPane.pack();
		
		
		this.packButtons = new PackButton[30];
		


		TextButton.TextButtonStyle unlockedStyle = new TextButton.TextButtonStyle();
		unlockedStyle.font = game.resources.titleFont;
		unlockedStyle.up = new TextureRegionDrawable(game.resources.packIcon);
		unlockedStyle.fontColor = Color.WHITE;
		
		
		TextButton.TextButtonStyle lockedStyle = new TextButton.TextButtonStyle();
		lockedStyle.font = game.resources.titleFont;
		lockedStyle.up = new TextureRegionDrawable(game.resources.lockedPackIcon);
		lockedStyle.fontColor = Color.WHITE;
		


		// This extra index -1 button uses the locked-pack icon style and is added before the
		// numbered packs.
		PackButton btn = new PackButton(game, Assets.lockedPackName, -1, lockedStyle); 
		btn.addListener(this.packClickListener);
		packTable.addActor(btn);


		for(int i = 0; i < packButtons.length; ++i) {
			
			final String packName = Assets.levelPackName + " " + (i + 1);
			
			
			
			packButtons[i] = new PackButton(game, packName, i, unlockedStyle); 
			
			int paletteIndex;
			
			
			
			if(i >= Palette.palettes.length){
				//loop
				paletteIndex = i % (Palette.palettes.length);

			} else {
				
				paletteIndex = i;
			}
			
			// Each pack button is tinted with its palette colour, chosen by the same wrap-around
			// rule the click listener uses.
			packButtons[i].setColor(Palette.palettes[paletteIndex]);
			
			packButtons[i].addListener(packClickListener);
			
			packTable.addActor(packButtons[i]);
			

			

		}	
		
		
		TextButton.TextButtonStyle removeAdsStyle = new TextButton.TextButtonStyle();
		removeAdsStyle.font = game.resources.titleFont;
		removeAdsStyle.up = new TextureRegionDrawable(game.resources.removeAdsIcon);
		removeAdsStyle.fontColor = Palette.removeAdsColor;
		
		removeAdsButton = new TextButton(Assets.removeAdsText, removeAdsStyle);
		removeAdsButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.tracker.trackEventWithParams(getScreenType().name() + "_btn_remove_ads", null, false);
				game.billing.purchaseRemoveAds();
			}
		});
		

		// The remove-ads button is the last child, after all 30 packs. A tap on it only logs an
		// event and starts the ad-removal purchase through game.billing.
		packTable.addActor(removeAdsButton);
		packTable.layout();
		
		if(packTable.getChildren().size > 0){
			
			this.scrollPane.setSmoothScrolling(false);
			this.scrollPane.layout();
			this.scrollPane.setScrollPercentY(100f);
			
			// The first scroll position targets child 0 with three times its height as the area to
			// show. show() scrolls again each time the screen appears.
			this.scrollPane.scrollTo(0f, this.packTable.getChildren().get(0).getY(),
					this.packTable.getChildren().get(0).getWidth(), this.packTable.getChildren().get(0).getHeight() * 3f);
			
			
		}
		
		//BACK BUTTON
		Button.ButtonStyle backButtonStyle = new Button.ButtonStyle();
		backButtonStyle.up = new TextureRegionDrawable(game.resources.backIcon);

		backButton = new Button(backButtonStyle);
		
		backButton.addListener(new ClickListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				
				// The back button dims to 60% alpha while pressed, and touchUp restores full
				// alpha.
				backButton.setColor(1, 1, 1, 0.6f);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {

				backButton.setColor(1, 1, 1, 1f);
				
				super.touchUp(event, x, y, pointer, button);
			}
			
		@Override
		
		
			public void clicked(InputEvent event, float x, float y) {
			
				AdManager.showInterstitial();
				
				// initScreen is given this screen and the back button's centre point.
				game.initScreen(LevelPackScreen.this, backButton.getX(Align.center), backButton.getY(Align.center));
				


			}
				
		});
		
		
	
		// The back button is right-aligned to the title's preferred width and centred vertically
		// within the title, and it becomes a child of the title.
		backButton.setPosition(title.getPrefWidth(), title.getHeight() / 2, Align.right);
		title.addActor(backButton);
		

		
	}

	@Override
	public void addTitle() {

		title.setPosition(0, 0);
		stage.addActor(title);

		
		// Aligning the scroll pane's top-centre to the top-centre of the screen places it above
		// the title at the origin.
		scrollPane.setPosition(screenWidth / 2, screenHeight, Align.top);
		stage.addActor(scrollPane);

	}


	

	
	@Override
	public void render(float delta) {

		//clear the screen
		if(!skipClear){

			Gdx.gl.glClearColor(1, 1, 1, 1f);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			
		}
		
		
		camera.update();

		
		batch.setProjectionMatrix(camera.combined);
		stage.act(delta);

		batch.begin();
		
		//custom drawing
		drawSprites(this.batch);
	

		
		// The batch is ended before the ShapeRenderer begins, because the two cannot draw at the
		// same time.
		batch.end();

		shapeRenderer.setProjectionMatrix(camera.combined);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		
		// The title's debug shapes are drawn between the custom sprites and the stage, so the
		// stage draws over them.
		title.drawDebug(shapeRenderer);
		

		shapeRenderer.end();
	
		

		stage.draw();
		
		
	}
	


	@Override
	public void onPurchaseResult(HashMap<String, String> keys) {
		super.onPurchaseResult(keys);
		
		if(keys != null){

			// A purchase counts only when "success" is exactly "1". A result whose "value" is
			// "remove_ads" unlocks nothing here.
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
					
				
					// The SKU is looked up by position in levelPackSkus. The array index is the
					// pack index, and it stays -1 when no SKU matches.
					for(int i = 0; i < LinerGame.levelPackSkus.length; ++i){

						if(LinerGame.levelPackSkus[i].equals(sku)){

							packId = i;
							break;
							
						}
						
					}
				
					
					// Only packs with an index above 0 are unlocked here. Pack 0 is always enabled
					// in show(), and a SKU that is not found gives -1.
					if(packId > 0){
						
						Log2.log(" unlock " + packId);
						//unlock it
						packButtons[packId].unlock();
						packButtons[packId].startParticle(unlockEffects);
						
						AdManager.saveProgress(AdManager.SAVE_PACKS);
						// Setting the Prefs flag keeps the pack enabled the next time show()
						// rebuilds the locked states.
						Prefs.putBoolean("levelpack_open_" + packId, true);
						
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
		
		// Returns true and takes no other action.
		return true;
		
	}
	

	
	@Override
	public void dispose() {
		super.dispose();
		// The ShapeRenderer belongs to this screen, so it is disposed here in addition to the base
		// class cleanup.
		shapeRenderer.dispose();
	}

	}
