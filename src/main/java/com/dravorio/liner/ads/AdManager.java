package com.dravorio.liner.ads;

import com.dravorio.liner.LinerGame;

/**
 * Gates ad calls on AdConfigManager state and interstitial timing. The static hooks let screens
 * without a placement of their own reach the game's one AdManager, which init(game) records.
 */
public class AdManager {
    public static final int DAILY_BONUS = 0;
    public static final int SAVE_PACKS = 1;
    /** Placement ids of the hook constants, as the ad config names them. */
    private static final String[] placements = {"daily_bonus", "save_packs"};

    static LinerGame game;

    private long lastInterstitialTime;
    AdConfigManager config;
    private AdListener listener;

    /**
     * Called once the splash has started loading: hands the game's AdListener (none on hosts
     * without ads) to the ad manager, which applies the cached config and downloads a new one.
     */
    public static void init(LinerGame game) {
        AdManager.game = game;
        game.adManager.setLogging(LinerGame.debug);
        if (game.adListener != null) {
            game.adManager.setListener(game.adListener);
        }
    }

    /**
     * Called when the splash has loaded its assets, before the first screen opens. A remove-ads
     * purchase the store answered meanwhile switches ads off.
     */
    public static void onAssetsLoaded(LinerGame game) {
        if (game.adsRemoved) {
            game.adManager.setEnabled(false);
        }
    }

    /**
     * A button click or a closed dialog: the "onFire" placement, which the config does not roll
     * chances for, so only interstitialDelay since the last one shown holds it back.
     */
    public static void showInterstitial() {
        if (game != null && game.adManager.showInterstitial("onFire")) {
            game.adManager.recordShowTime();
        }
    }

    /** The mrec inside a dialog, at the constant's placement. */
    public static void show(int placement) {
        if (game != null) {
            game.adManager.showMrec(placements[placement]);
        }
    }

    /** Hides what show put up, with the banners; the next screen's showBanner places them again. */
    public static void hide() {
        if (game != null) {
            game.adManager.hideBanners();
        }
    }

    /** An interstitial at the constant's placement, once progress such as an opened pack is saved. */
    public static void saveProgress(int placement) {
        if (game != null && game.adManager.showInterstitial(placements[placement])) {
            game.adManager.recordShowTime();
        }
    }

    public void setListener(AdListener listener) {
        // Created lazily. loadConfig runs again on every call with the new listener.
        if (config == null) {
            config = new AdConfigManager();
        }

        this.listener = listener;
        config.loadConfig(listener);
    }

    /**
     * Needs config, which only setListener or setEnabled create. lastInterstitialTime starts at 0,
     * so the first timing check passes.
     */
    public boolean canShowInterstitial(String placement) {
        return System.currentTimeMillis() - lastInterstitialTime >= config.interstitialDelay
                && config.isFullscreenAllowed(placement)
                && config.adModuleActive;
    }

    /**
     * Returning true does not record the time. Callers use recordShowTime() for that.
     */
    public boolean showInterstitial(String placement) {
        if (listener != null && canShowInterstitial(placement)) {
            listener.showInterstitial(placement);
            AdUtils.log("interstitial must be shown at " + placement);
            return true;
        }

        return false;
    }

    public boolean showBanner(String placement) {
        if (listener != null) {
            // When inactive, HIDE is still forwarded, but the method returns false.
            if (!config.adModuleActive) {
                listener.showBanner(placement, AdConfigManager.PlacementResult.HIDE, config.lastPlacement);
                AdUtils.log("banner must be deleted at " + placement);

            } else {
                AdConfigManager.PlacementResult result = config.getBannerPlacement(placement);
                listener.showBanner(placement, result, config.lastPlacement);
                AdUtils.log("banner at " + placement + " has state " + result.toString() + " with gravity " + config.lastPlacement);
                return true;
            }
        }

        return false;
    }

    public boolean showMrec(String placement) {
        if (listener != null) {
            if (!config.adModuleActive) {
                listener.showMrec(placement, AdConfigManager.PlacementResult.HIDE, config.lastPlacement);
                AdUtils.log("banner must be deleted at " + placement);

            } else {
                AdConfigManager.PlacementResult result = config.getMrecPlacement(placement);
                listener.showMrec(placement, result, config.lastPlacement);
                AdUtils.log("mrec at " + placement + " has state " + result.toString() + " with gravity " + config.lastPlacement);
                return true;
            }
        }

        return false;
    }

    public void showBanners() {
        if (listener != null && !listener.isBannerVisible()) {
            listener.showBanners();
        }
    }

    public void hideBanners() {
        if (listener != null && listener.isBannerVisible()) {
            listener.hideBanners();
        }
    }

    public boolean isBannerShowing() {
        return listener != null && listener.isBannerVisible();
    }

    /** A rewarded video is loaded; its reward reaches LinerGame.showRewardedAd. */
    public boolean isRewardedVideoReady() {
        return listener != null && listener.isRewardedVideoReady();
    }

    public void showRewardedVideo() {
        if (listener != null) {
            listener.showRewardedVideo();
        }
    }

    public void recordShowTime() {
        lastInterstitialTime = System.currentTimeMillis();
    }

    public void resetInterstitialTimer() {
        // With delay 30000 and rewarded delay 5000, this stores now - 25000, so the next
        // interstitial is allowed at now + 5000.
        lastInterstitialTime = System.currentTimeMillis() - config.interstitialDelay + config.rewardedDelay;
    }

    public void setLogging(boolean enabled) {
        AdUtils.debugEnabled = enabled;
    }

    /**
     * Once config exists, this can only switch ads off. Enabling an inactive config does nothing.
     */
    public void setEnabled(boolean enabled) {
        if (config == null) {
            config = new AdConfigManager();
            config.adModuleActive = enabled;
        } else if (config.adModuleActive) {
            config.adModuleActive = enabled;
            if (!enabled) {
                // With the module now inactive, this forwards HIDE to the listener.
                showBanner("any");
            }
        }
    }

    /**
     * Looks only at mrecPlacements. Any value of 1, 2 or 3 counts as active.
     */
    public boolean hasActiveBanners() {
        return config != null
                && config.adModuleActive
                && config.mrecPlacements != null
                && !config.mrecPlacements.isEmpty()
                && (config.mrecPlacements.values().contains(2)
                || config.mrecPlacements.values().contains(1)
                || config.mrecPlacements.values().contains(3));
    }
}
