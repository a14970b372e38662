/*
 * Carries out the ad module's calls on Android. The constructor starts the Facebook banner and
 * IronSource, and the first initialize makes two rotating banners, the mrec and the interstitial
 * on the UI thread, using the config's banner settings. Until then rotator is null and every
 * banner call returns. A PLACE result positions the current banner, resumes the rotator and starts
 * auto-refresh when precaching and loaded; HIDE stops refresh and hides it. bannerPlaced and
 * paused record that state for hideBanners and showBanners. Interstitial failures retry after 10
 * s, and a dismissal loads the next one.
 */
package com.dravorio.liner.ads;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.badlogic.gdx.Gdx;
import com.dravorio.liner.FbNativeBannerAd;
import com.dravorio.liner.GameLauncher;
import com.dravorio.liner.IronSourceAdManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * The Android side of the ad module, which GameLauncher hands in as game.adListener. Two banners
 * take turns through a BannerRotator and the mrec is a Banner of its own, all in the launcher's
 * layout over the game view; interstitials are a MoPubInterstitial and rewarded videos come from
 * IronSourceAdManager. AdManager calls in on the render thread and AdConfigManager also on its
 * download thread, so every view change is posted to the UI thread.
 */
public class AndroidAdListener implements AdListener, MoPubInterstitial.InterstitialAdListener {
    public static String TAG = "ads";

    private final GameLauncher launcher;
    private final FrameLayout layout;
    private final Handler handler;

    private Banner bannerA;
    private Banner bannerB;
    private BannerRotator rotator;
    private Banner mrec;
    private MoPubInterstitial interstitial;
    /** banner_precache: the hidden banner is loaded ahead and the two take turns. */
    private boolean precache;
    /** The last placement showed the banner; hideBanners keeps it. */
    private boolean bannerPlaced;
    /** Set by hideBanners, while the rotator is paused. */
    private boolean paused;

    public AndroidAdListener(GameLauncher launcher, FrameLayout layout) {
        this.launcher = launcher;
        this.layout = layout;
        // On the main looper, so delayed retries run on the UI thread.
        handler = new Handler(launcher.getMainLooper());

        // The Facebook banner and the rewarded videos do not wait for the ad config.
        FbNativeBannerAd.loadFbNativeBannerAd(launcher, layout);
        IronSourceAdManager.init(launcher);
    }

    /**
     * Runs for the cached config and again for the downloaded one. The ads are made on the first
     * call, with that config's banner settings; later calls change nothing.
     */
    @Override
    public void initialize() {
        // The config is read on the calling thread; the runnable uses the settings captured here.
        final BannerSettings settings = AdManager.game.adManager.config.bannerSettings;
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // rotator doubles as the flag that the ads are already made.
                if (rotator != null) {
                    return;
                }
                precache = settings.precacheEnabled;

                bannerA = newBanner();
                bannerB = newBanner();
                // showTime is how long a banner stays up; loadTime is how long after a swap the
                // banner taken down reloads.
                rotator = new BannerRotator(layout, bannerA, bannerB, settings.loadTime, settings.showTime);
                // Selects bannerA as the current banner.
                rotator.swapBanner();
                // Without precaching only bannerA loads now; bannerB waits for its turn.
                bannerA.loadAd();
                if (precache) {
                    bannerB.loadAd();
                }

                mrec = new Banner(launcher, true);
                mrec.setAdUnitId(AdConfig.mrecUnitId);
                mrec.loadAd();

                interstitial = new MoPubInterstitial(launcher, AdConfig.interstitialUnitId);
                interstitial.setInterstitialAdListener(AndroidAdListener.this);
                interstitial.load();
            }
        });
    }

    private Banner newBanner() {
        // Subclassed so that a banner's load can start the turns.
        Banner banner = new Banner(launcher, false) {
            @Override
            public void onReady() {
                // The turns start once the banner on show has loaded.
                if (bannerPlaced && precache && this == rotator.getCurrentBanner()) {
                    rotator.setAutoRefresh(true);
                }
            }
        };
        banner.setAdUnitId(AdConfig.bannerUnitId);
        return banner;
    }

    /** position: 1 top, 2 bottom, 3 center, as AdConfigManager numbers them. */
    private static FrameLayout.LayoutParams layoutParams(int position) {
        // Any number other than 1, 2 or 3 leaves gravity 0 (Gravity.NO_GRAVITY).
        int gravity = 0;
        switch (position) {
            case 1:
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case 2:
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case 3:
                gravity = Gravity.CENTER;
                break;
        }
        // Full width, with the banner's own height.
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
    }

    private void place(Banner banner, int position) {
        // The first placement adds the banner to the layout; later ones only move it.
        if (banner.getParent() == null) {
            layout.addView(banner, layoutParams(position));
        } else {
            banner.setLayoutParams(layoutParams(position));
        }
        banner.setVisibility(View.VISIBLE);
    }

    private void resumeRotator() {
        // paused keeps pause and resume paired, so the rotator is resumed only after hideBanners
        // paused it.
        if (paused) {
            paused = false;
            rotator.resume();
        }
    }

    @Override
    public boolean isInterstitialReady(String placement) {
        // Read on the calling thread, not posted.
        return interstitial != null && interstitial.isReady();
    }

    @Override
    public void showInterstitial(final String placement) {
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, since the ad can change state between the post
                // and the run.
                if (interstitial != null && interstitial.isReady()) {
                    Gdx.app.log(TAG, "interstitial shown at " + placement);
                    interstitial.show();
                }
            }
        });
    }

    @Override
    public void showBanner(String placement, final AdConfigManager.PlacementResult placementResult, final int gravity) {
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Placements asked for before the config made the banners are dropped.
                if (rotator == null) {
                    return;
                }
                // The banner on show when the runnable runs; the other one gets its gravity from
                // the lines below when swapped in.
                Banner banner = rotator.getCurrentBanner();
                if (placementResult == AdConfigManager.PlacementResult.PLACE) {
                    bannerPlaced = true;
                    // Both, so that the banner swapped in next keeps the position on reload.
                    bannerA.gravity = gravity;
                    bannerB.gravity = gravity;
                    place(banner, gravity);
                    resumeRotator();
                    // If the banner has not loaded yet, onReady starts the turns instead.
                    if (precache && banner.isLoaded()) {
                        rotator.setAutoRefresh(true);
                    }
                } else if (placementResult == AdConfigManager.PlacementResult.HIDE) {
                    // With bannerPlaced false, showBanners does nothing until a new PLACE.
                    bannerPlaced = false;
                    rotator.setAutoRefresh(false);
                    banner.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void showMrec(String placement, final AdConfigManager.PlacementResult placementResult, final int gravity) {
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null until the first initialize has run.
                if (mrec == null) {
                    return;
                }
                if (placementResult == AdConfigManager.PlacementResult.PLACE) {
                    mrec.gravity = gravity;
                    place(mrec, gravity);
                } else if (placementResult == AdConfigManager.PlacementResult.HIDE) {
                    mrec.setVisibility(View.GONE);
                }
            }
        });
    }

    /** The banner on show or the mrec. */
    @Override
    public boolean isBannerVisible() {
        // Read on the calling thread, and true when either the current banner or the mrec is
        // attached and visible.
        return (rotator != null && isShown(rotator.getCurrentBanner())) || isShown(mrec);
    }

    private static boolean isShown(Banner banner) {
        return banner != null && banner.getParent() != null && banner.getVisibility() == View.VISIBLE;
    }

    /** Hides the banner until showBanners, and ends the mrec, which only a new placement shows. */
    @Override
    public void hideBanners() {
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rotator == null) {
                    return;
                }
                if (!paused) {
                    paused = true;
                    rotator.pause();
                }
                rotator.getCurrentBanner().setVisibility(View.GONE);
                // showBanners does not bring the mrec back.
                mrec.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showBanners() {
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a banner whose last placement was PLACE comes back.
                if (rotator == null || !bannerPlaced) {
                    return;
                }
                rotator.getCurrentBanner().setVisibility(View.VISIBLE);
                resumeRotator();
            }
        });
    }

    @Override
    public boolean isRewardedVideoReady() {
        return IronSourceAdManager.isRewardedVideoAvailable();
    }

    @Override
    public void showRewardedVideo() {
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IronSourceAdManager.showIronSourceRewardedVideo();
            }
        });
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        Gdx.app.log(TAG, "interstitial loaded");
    }

    /** Tries again after 10 s, as the mrec does. */
    @Override
    public void onInterstitialFailed(final MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        Gdx.app.log(TAG, "interstitial failed: " + errorCode);
        // Each failure schedules one more load 10000 ms later, so retries go on until a load
        // succeeds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitial.load();
            }
        }, 10000);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
    }

    /** A shown ad is used up, so the next one loads. */
    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        // The interstitial passed to the callback is reloaded for the next show.
        interstitial.load();
    }
}
