package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK's ad listener (com.facebook.ads.AdListener), which the game
 * does not link here. AdView and NativeAd call these on the main thread.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
