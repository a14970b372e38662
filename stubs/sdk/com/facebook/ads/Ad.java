package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK's ad type (com.facebook.ads.Ad), which the game does not
 * link here: what the banner view and the native ad share, as their listeners see them.
 */
public interface Ad {
    void loadAd();

    void destroy();
}
