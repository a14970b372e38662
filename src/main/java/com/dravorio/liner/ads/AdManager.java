package com.dravorio.liner.ads;

/**
 * Gates ad calls on AdConfigManager state and interstitial timing.
 */
public class AdManager {
    private long lastInterstitialTime;
    private AdConfigManager config;
    private AdListener listener;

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

    public void recordShowTime() {
        lastInterstitialTime = System.currentTimeMillis();
    }

    public void resetInterstitialTimer() {
        // With delay 5000 and interval 20000, this stores now + 15000, so the next interstitial is
        // allowed at now + 20000.
        lastInterstitialTime = System.currentTimeMillis() - config.interstitialDelay + config.interstitialInterval;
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
