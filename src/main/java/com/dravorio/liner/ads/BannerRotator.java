/*
 * Alternates two banner views in one container: while one is shown, the other reloads after
 * swapDelay, and after refreshDelay swapBanner puts it in place if it has loaded. The rotator
 * tracks currentBanner, autoRefresh and paused, and canRefresh checks them before each timed step.
 * Timed steps are posted to a handler on the main looper, and pause or setAutoRefresh(false)
 * removes everything pending on it.
 */
package com.dravorio.liner.ads;

import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.badlogic.gdx.Gdx;
import com.dravorio.liner.LinerGame;

public class BannerRotator {

    private Handler handler;
    private FrameLayout container;
    private Banner bannerA;
    private Banner bannerB;
    private long swapDelay;
    private long refreshDelay;
    private boolean refreshPending;
    private boolean autoRefresh;
    private boolean paused;
    /**
     * Null until the first swapBanner call; canRefresh and setAutoRefresh read it and need it set.
     */
    private Banner currentBanner;
    /**
     * Read only to show the seconds between swaps in the debug log.
     */
    long lastSwapTime;
    public static String TAG = "precached_banner";

    /**
     * Neither banner is shown or loaded here. The delays are in milliseconds; callbacks run on the
     * container's main thread.
     */
    public BannerRotator(FrameLayout container, Banner bannerA, Banner bannerB, long swapDelay, long refreshDelay) {
        this.handler = new Handler(container.getContext().getMainLooper());
        this.container = container;
        this.bannerA = bannerA;
        this.bannerB = bannerB;
        this.swapDelay = swapDelay;
        this.refreshDelay = refreshDelay;
    }

    /**
     * The first call only selects bannerA and schedules nothing. Later calls switch to the other
     * banner when it is loaded; otherwise the second branch runs if bannerA is loaded, keeping or
     * putting bannerA in place and scheduling the next round, and with neither loaded nothing is
     * scheduled.
     */
    public void swapBanner() {

        if (currentBanner == null) {
            currentBanner = bannerA;
        } else if (currentBanner.equals(bannerA) && bannerB.isLoaded()) {
            bannerA.setReadyToSwap(false);
            bannerB.setReadyToSwap(false);

            // The view is swapped only if the outgoing banner is in the container, and the
            // incoming one takes its layout params; otherwise only currentBanner changes.
            if (bannerA.getParent() != null) {
                ViewGroup.LayoutParams params = bannerA.getLayoutParams();
                bannerA.setVisibility(Banner.INVISIBLE);
                container.removeView(bannerA);
                container.addView(bannerB, params);
                bannerB.setVisibility(Banner.VISIBLE);
            }

            if (LinerGame.debug) getCurrentBanner().game.log("swaped to second: " + (System.currentTimeMillis() - lastSwapTime) / 1000);

            Gdx.app.log(TAG, "swap banner adunit = " + bannerA.getAdUnitId() + " to banner adunit = " + bannerB.getAdUnitId());
            currentBanner = bannerB;

            // The banner just taken out reloads after swapDelay so it is ready before the next
            // swap at refreshDelay.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (canRefresh()) {
                        bannerA.loadAd();
                    }
                }
            }, swapDelay);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The shown banner is marked ready even when canRefresh is false and no swap
                    // follows.
                    currentBanner.setReadyToSwap(true);
                    if (canRefresh()) {
                        swapBanner();
                    }
                }
            }, refreshDelay);

            lastSwapTime = System.currentTimeMillis();

        } else if (bannerA.isLoaded()) {
            bannerA.setReadyToSwap(false);
            bannerB.setReadyToSwap(false);

            if (bannerB.getParent() != null) {
                ViewGroup.LayoutParams params = bannerB.getLayoutParams();
                bannerB.setVisibility(Banner.INVISIBLE);
                container.removeView(bannerB);
                container.addView(bannerA, params);
                bannerA.setVisibility(Banner.VISIBLE);
            }

            if (LinerGame.debug) getCurrentBanner().game.log("swaped to first: " + (System.currentTimeMillis() - lastSwapTime) / 1000);

            Gdx.app.log(TAG, "swap banner adunit = " + bannerB.getAdUnitId() + " to banner adunit = " + bannerA.getAdUnitId());
            currentBanner = bannerA;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (canRefresh()) {
                        bannerB.loadAd();
                    }
                }
            }, swapDelay);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentBanner.setReadyToSwap(true);
                    if (canRefresh()) {
                        swapBanner();
                    }
                }
            }, refreshDelay);

            lastSwapTime = System.currentTimeMillis();
        }
    }

    public void destroyBanners() {
        bannerA.destroy();
        bannerB.destroy();
    }

    public Banner getCurrentBanner() {
        return currentBanner;
    }

    public boolean canRefresh() {
        return autoRefresh && getCurrentBanner().getVisibility() == Banner.VISIBLE && !paused;
    }

    /**
     * Turning refresh on waits until refreshDelay has passed since the shown banner last loaded.
     * Example: lastLoadTime 10000, refreshDelay 30000 and now 25000 give a 15000 ms wait; at now
     * 45000 the swap runs at once on the caller's thread.
     */
    public void setAutoRefresh(boolean enabled) {
        if (enabled && !autoRefresh) {
            refreshPending = true;
            //start refresh procedure
            long delay = getCurrentBanner().lastLoadTime + refreshDelay - System.currentTimeMillis();
            if (delay > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swapBanner();
                    }
                }, delay);
            } else {
                swapBanner();
            }
        }
        if (!enabled) {
            // Turning refresh off drops every pending callback, including scheduled reloads, not
            // only the next swap.
            handler.removeCallbacksAndMessages(null);
        }
        if (enabled != autoRefresh) {
            Gdx.app.log(TAG, "auto refresh = " + enabled);
        }
        autoRefresh = enabled;
    }

    /**
     * Pending reloads and swaps are removed; resume starts a new round.
     */
    public void pause() {
        handler.removeCallbacksAndMessages(null);
        paused = true;
    }

    public void resume() {
        paused = false;
        if (autoRefresh) {
            // autoRefresh is cleared first so setAutoRefresh(true) takes its start branch and
            // reschedules what pause removed.
            autoRefresh = false;
            setAutoRefresh(true);
        }
    }
}
