/*
 * Starts the IronSource SDK for rewarded videos, once per process, with a listener whose only
 * effect on the game is the reward. A rewarded callback posts LinerGame.showRewardedAd to the
 * render thread, one call per reward whatever its amount or name. The other callbacks only log.
 * Availability and show pass straight through to the SDK, and init must have run before either of
 * them.
 */
package com.dravorio.liner;

import android.app.Activity;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Rewarded videos through IronSource. The SDK is started once per process; the reward of a watched
 * video reaches the game as LinerGame.showRewardedAd on the render thread.
 */
public class IronSourceAdManager {

    public static final String TAG = "IronSourceAdManager";

    /**
     * Read only by init, on its first call.
     */
    public static String appKey = "YOUR_APP_KEY";

    /**
     * Set before the SDK calls, so later init calls reuse the first setup, such as the one from
     * the ad listener that a recreated activity makes.
     */
    private static boolean initialized;

    public static void init(Activity activity) {
        if (initialized) {
            return;
        }
        initialized = true;

        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                Log.d(TAG, "rewarded video available: " + available);
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.d(TAG, "rewarded video opened");
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // Amount and name only reach the log; the game receives no amount.
                Log.d(TAG, "rewarded " + placement.getRewardAmount() + " " + placement.getRewardName()
                        + " at " + placement.getPlacementName());
                // The game's state changes on the render thread, wherever the SDK delivers the
                // callback.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        ((LinerGame) Gdx.app.getApplicationListener()).showRewardedAd();
                    }
                });
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.d(TAG, "rewarded video closed");
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                Log.e(TAG, "rewarded video failed: " + error.getErrorCode() + " " + error.getErrorMessage());
            }
        });
        // Only the rewarded video unit is started.
        IronSource.init(activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
    }

    public static boolean isRewardedVideoAvailable() {
        return IronSource.isRewardedVideoAvailable();
    }

    /** Without a loaded video the SDK answers a show failure, and nothing is rewarded. */
    public static void showIronSourceRewardedVideo() {
        IronSource.showRewardedVideo();
    }
}
