/*
 * Loads and holds the game's atlas regions, fonts and particle effects in public members for the
 * screens. prepare must come first: it makes a new AssetManager on the game and blocks until the
 * atlas is in. load queues the particle effects, which the AssetManager's update() then loads.
 * finishLoading runs once update() reports done; it flips every atlas region, makes the fonts and
 * fills the members. Until then every member is null. release disposes the fonts made here and the
 * AssetManager with everything it loaded.
 */
package com.dravorio.liner;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Loads the game's assets through the game's AssetManager and holds them, one member per purpose.
 * The splash screen calls prepare (the atlas, at once), load (the rest, in the background) and
 * finishLoading once the AssetManager is done.
 */
public class ScreenLoader {
    /**
     * Loaded on its own by prepare, and also named as the image source of every particle effect.
     */
    static final String ATLAS = "atlas/AtlasLoad.atlas";
    /**
     * The order sets the members: index 0 becomes particleEffect, 1 dotEffect and 2 solvedEffect.
     */
    static final String[] EFFECTS = {"particles/burst.p", "particles/dot.p", "particles/solved.p"};

    public BitmapFont titleFont, textFont, font, counterFont, dayFont;
    public TextureRegion panelRegion, buttonRegion, backIcon, menuIcon, calendarIcon, undoIcon, restartIcon, hintIcon;
    public TextureRegion nextIcon, previousIcon, arrowIcon, dotRegion, badgeRegion, iconBackground, glowRegion;
    public TextureRegion starRegion, sunburstRegion, rewardRegion, rewardHighlightRegion, hintRegionTutorial;
    public TextureRegion selectedRegion, solvedMarkRegion, levelCell, packIcon, lockedPackIcon, removeAdsIcon;
    public TextureRegion removeAdsButton, removeAdsPanel, consentPanel, consentBackground, acceptButtonRegion;
    public TextureRegion policyButtonRegion, termsButtonRegion, licenseButtonRegion, helpButtonRegion, logo;
    public TextureRegion levelFrame, titleRegion, pointerRegion;
    public Drawable panelImage;
    /** [month][0 unsolved, 1 solved] */
    public Drawable[][] monthImages;
    public ParticleEffect particleEffect, dotEffect, solvedEffect;

    /**
     * Does nothing with the game; the members are filled only by finishLoading.
     */
    public ScreenLoader(LinerGame game) {
    }

    /** Makes the game's AssetManager and loads the atlas at once, so the splash can show its icon. */
    public static void prepare(LinerGame game) {
        // Replaces any AssetManager the game already held.
        game.assetManager = new AssetManager();
        game.assetManager.load(ATLAS, TextureAtlas.class);
        // Blocks until the atlas is loaded, so its regions are usable before the rest.
        game.assetManager.finishLoadingAsset(ATLAS);
    }

    /** Queues the rest; the AssetManager's update() loads it. */
    public static void load(LinerGame game) {
        // One parameter object shared by all three effects, whose images come from the atlas that
        // prepare already loaded.
        ParticleEffectLoader.ParticleEffectParameter parameter = new ParticleEffectLoader.ParticleEffectParameter();
        parameter.atlasFile = ATLAS;
        for (String effect : EFFECTS) {
            // Only queued here; nothing loads until the AssetManager's update() runs.
            game.assetManager.load(effect, ParticleEffect.class, parameter);
        }
    }

    /** Takes the loaded assets into their members; true when the game can start. */
    public boolean finishLoading(LinerGame game) {
        // AssetManager.get fails for an asset that is not loaded, so this must wait until update()
        // reports everything done.
        TextureAtlas atlas = game.assetManager.get(ATLAS, TextureAtlas.class);
        // Screens draw with y pointing down, so every region is flipped once here.
        for (TextureRegion region : atlas.getRegions()) {
            // The flip changes the shared regions in place; a second finishLoading on the same
            // atlas would turn them back upright, so it runs once per AssetManager.
            region.flip(false, true);
        }
        // Each font is its own BitmapFont outside the AssetManager, which is why release disposes
        // them separately.
        titleFont = font(3f);
        textFont = font(2f);
        font = font(2.4f);
        counterFont = font(1.4f);
        dayFont = font(2f);
        // findRegion gives null for a name the atlas lacks, leaving that member null.
        panelRegion = atlas.findRegion("panel");
        buttonRegion = atlas.findRegion("button");
        backIcon = atlas.findRegion("back");
        menuIcon = atlas.findRegion("menu");
        calendarIcon = atlas.findRegion("calendar");
        undoIcon = atlas.findRegion("undo");
        restartIcon = atlas.findRegion("restart");
        hintIcon = atlas.findRegion("hint");
        nextIcon = atlas.findRegion("next");
        previousIcon = atlas.findRegion("previous");
        arrowIcon = atlas.findRegion("arrow");
        dotRegion = atlas.findRegion("dot");
        badgeRegion = atlas.findRegion("badge");
        iconBackground = atlas.findRegion("icon_background");
        glowRegion = atlas.findRegion("glow");
        starRegion = atlas.findRegion("star");
        sunburstRegion = atlas.findRegion("sunburst");
        rewardRegion = atlas.findRegion("reward");
        rewardHighlightRegion = atlas.findRegion("reward_highlight");
        hintRegionTutorial = atlas.findRegion("reward_tutorial");
        selectedRegion = atlas.findRegion("selected");
        solvedMarkRegion = atlas.findRegion("solved_mark");
        levelCell = atlas.findRegion("level_cell");
        packIcon = atlas.findRegion("pack");
        lockedPackIcon = atlas.findRegion("pack_locked");
        removeAdsIcon = atlas.findRegion("pack_remove_ads");
        removeAdsButton = atlas.findRegion("remove_ads_button");
        removeAdsPanel = atlas.findRegion("remove_ads_panel");
        consentPanel = atlas.findRegion("consent_panel");
        consentBackground = atlas.findRegion("consent_background");
        acceptButtonRegion = atlas.findRegion("consent_accept");
        policyButtonRegion = atlas.findRegion("consent_policy");
        termsButtonRegion = atlas.findRegion("consent_terms");
        licenseButtonRegion = atlas.findRegion("consent_license");
        helpButtonRegion = atlas.findRegion("consent_help");
        logo = atlas.findRegion("icon");
        levelFrame = atlas.findRegion("level_frame");
        titleRegion = atlas.findRegion("title");
        pointerRegion = atlas.findRegion("pointer");
        panelImage = new TextureRegionDrawable(panelRegion);
        Drawable unsolved = new TextureRegionDrawable(atlas.findRegion("month"));
        Drawable solved = new TextureRegionDrawable(atlas.findRegion("month_solved"));
        // All twelve months share the same two drawables: [m][0] unsolved and [m][1] solved.
        monthImages = new Drawable[12][];
        for (int i = 0; i < 12; i++) {
            monthImages[i] = new Drawable[]{unsolved, solved};
        }
        particleEffect = game.assetManager.get(EFFECTS[0], ParticleEffect.class);
        dotEffect = game.assetManager.get(EFFECTS[1], ParticleEffect.class);
        solvedEffect = game.assetManager.get(EFFECTS[2], ParticleEffect.class);
        // Always true.
        return true;
    }

    /** libGDX's bundled font, flipped for the y-down screens and scaled. */
    private static BitmapFont font(float scale) {
        BitmapFont font = new BitmapFont(true);
        // A scale of 2 draws glyphs twice the bundled size.
        font.getData().setScale(scale);
        return font;
    }

    public void release(LinerGame game) {
        // Null entries are skipped, so release also works before finishLoading has made any fonts.
        for (BitmapFont made : new BitmapFont[]{titleFont, textFont, font, counterFont, dayFont}) {
            if (made != null) {
                made.dispose();
            }
        }
        // Also frees the atlas and effects, after which every region and drawable held here points
        // at disposed textures.
        game.assetManager.dispose();
    }
}
