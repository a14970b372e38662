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
 * the same way. Without a loaded video, and after a test's failNextShow(error), a show answers
 * onRewardedVideoAdShowFailed instead (the video, if any, stays available). All answers come on
 * the main thread, as the SDK's do.
 */
public class IronSource {

    public enum AD_UNIT {REWARDED_VIDEO}

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static RewardedVideoListener listener;
    private static volatile boolean available;
    /** The error the next show answers; only a test's failNextShow sets it. */
    private static IronSourceError nextError;

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        loadVideo();
    }

    public static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static synchronized void failNextShow(IronSourceError error) {
        nextError = error;
    }

    private static synchronized IronSourceError takeNextError() {
        IronSourceError error = nextError;
        nextError = null;
        return error;
    }

    public static boolean isRewardedVideoAvailable() {
        return available;
    }

    public static void showRewardedVideo() {
        IronSourceError failure = takeNextError();
        if (failure == null && !available) {
            failure = new IronSourceError(509, "No ads to show");
        }
        final IronSourceError error = failure;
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
