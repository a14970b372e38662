/*
 * The platform side of the ads, which AdManager calls once its own checks pass: SDK start-up,
 * interstitials, banners and mrecs placed by a PlacementResult and gravity, banner visibility, and
 * rewarded video.
 */
package com.dravorio.liner.ads;

public interface AdListener {
    void initialize();
    boolean isInterstitialReady(String placement);

    void showInterstitial(String placement);

    void showBanner(String placement, AdConfigManager.PlacementResult placementResult, int gravity);

    void showMrec(String placement, AdConfigManager.PlacementResult placementResult, int gravity);

    boolean isBannerVisible();

    void hideBanners();

    void showBanners();

    boolean isRewardedVideoReady();

    /**
     * The reward, when the video has been watched, reaches LinerGame.showRewardedAd.
     */
    void showRewardedVideo();
}
