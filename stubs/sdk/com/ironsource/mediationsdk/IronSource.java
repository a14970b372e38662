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
 * true on the main thread's handler. showRewardedVideo answers from that handler too, as the SDK
 * does, so the video is still available when the call returns: there the loaded video is used and
 * plays: opened, rewarded (placement DefaultRewardedVideo, 1 Reward), closed, and then the next
 * video is loaded the same way. Without a loaded video a show answers onRewardedVideoAdShowFailed
 * instead.
 */
public class IronSource {

    public enum AD_UNIT {REWARDED_VIDEO}

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static RewardedVideoListener listener;
    private static volatile boolean available;

    /**
     * The app key and ad units are ignored and nothing is checked; each call queues one more video
     * load, where the real SDK starts its mediation with that key.
     */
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
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!available) {
                    if (listener != null) {
                        listener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
                    }
                    return;
                }
                available = false;
                if (listener != null) {
                    listener.onRewardedVideoAvailabilityChanged(false);
                    listener.onRewardedVideoAdOpened();
                    listener.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo", "Reward", 1));
                    listener.onRewardedVideoAdClosed();
                }
                loadVideo();
            }
        });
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
