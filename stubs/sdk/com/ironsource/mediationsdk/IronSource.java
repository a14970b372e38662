package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Stand-in for the IronSource mediation SDK (com.ironsource.mediationsdk.IronSource), which the
 * game does not link here. It fetches nothing. init "loads" a rewarded video: availability turns
 * true on the main thread's handler. showRewardedVideo plays the loaded video at once: opened,
 * rewarded (placement DefaultRewardedVideo, 1 Reward), closed, and then the next video is loaded
 * the same way. Without a loaded video a show answers onRewardedVideoAdShowFailed instead. All answers come on
 * the main thread, as the SDK's do.
 */
public class IronSource {

    public enum AD_UNIT {REWARDED_VIDEO}

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static RewardedVideoListener listener;
    private static volatile boolean available;

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        loadVideo();
    }

    public static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static boolean isRewardedVideoAvailable() {
        return available;
    }

    public static void showRewardedVideo() {
        final IronSourceError error = available ? null : new IronSourceError(509, "No ads to show");
        if (error == null) {
            available = false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onRewardedVideoAdShowFailed(error);
                    return;
                }
                listener.onRewardedVideoAvailabilityChanged(false);
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo", "Reward", 1));
                listener.onRewardedVideoAdClosed();
            }
        });
        if (error == null) {
            loadVideo();
        }
    }

    private static void loadVideo() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                available = true;
                if (listener != null) {
                    listener.onRewardedVideoAvailabilityChanged(true);
                }
            }
        });
    }
}
