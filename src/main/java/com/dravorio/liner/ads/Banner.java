/*
 * A MoPub view, banner or mrec, that is its own listener. loadAd clears the load state before
 * asking the SDK for an ad. onBannerLoaded reports an impression, aligns the view by the gravity
 * field when it has a parent, stamps lastLoadTime, sets loaded and calls the onReady hook.
 * onBannerFailed clears loaded and, for an mrec only, schedules a retry.
 */
package com.dravorio.liner.ads;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.badlogic.gdx.Gdx;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.dravorio.liner.GameLauncher;

import java.util.HashMap;

/**
 * MoPub view that is its own listener. It tracks load state and reports impressions and clicks
 * through game.trackEventWithParams.
 */
public class Banner extends MoPubView implements MoPubView.BannerAdListener {
    public static String TAG = "precached_banner";

    protected GameLauncher game;
    private boolean loaded;
    private boolean readyToSwap;
    private Handler handler;

    public long lastLoadTime;
    public int gravity;

    public boolean pending;

    private boolean isMrec;

    public Banner(Context context, boolean isMrec) {
        super(context);
        // The cast throws ClassCastException unless the context is a GameLauncher, which is also
        // where impressions and clicks are reported.
        game = (GameLauncher) context;

        setBannerAdListener(this);
        this.isMrec = isMrec;

        // Only an mrec gets a Handler on the main looper; onBannerFailed posts its retry there,
        // and a banner never uses it.
        if (isMrec) {
            handler = new Handler(context.getMainLooper());
        }
    }


    public void resumeListener() {
        setBannerAdListener(this);
    }

    /**
     * With the listener detached, SDK callbacks stop reaching this view, so loaded and
     * lastLoadTime freeze until resumeListener attaches it again.
     */
    public void pauseListener() {
        setBannerAdListener(null);
    }

    @Override
    public void loadAd() {
        // Both flags are reset, so isLoaded reports false until the next onBannerLoaded.
        pending = false;
        loaded = false;

        if (isMrec) {
            Gdx.app.log(TAG, "START UPDATE MREC. adunit = " + getAdUnitId());
        } else {
            Gdx.app.log(TAG, "START UPDATE BANNER. adunit = " + getAdUnitId());
        }
        super.loadAd();
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("adUnit", banner.getAdUnitId());

        if (isMrec) {
            Gdx.app.log(TAG, "mrec load. adunit = " + getAdUnitId());
            game.trackEventWithParams("ad_mrec_impression", params, false);
        } else {
            Gdx.app.log(TAG, "banner load. adunit = " + getAdUnitId());
            game.trackEventWithParams("ad_banner_impression", params, false);
        }

        if (banner.getParent() != null) {
            int gravity = 0;

            // Gravity codes: 1 is top-center, 2 is bottom-center and 3 is center. Any other value
            // leaves gravity 0. The code -1 hides the view and returns before loaded is set, so
            // isLoaded stays false.
            switch (this.gravity) {
                case 1:
                    gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    break;
                case 2:
                    gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    break;
                case -1:
                    if (banner != null && banner.getParent() != null) {
                        banner.setVisibility(View.GONE);
                    }

                    return;
                case 3:
                    gravity = Gravity.CENTER;
                    break;
            }

            // force alignment
            banner.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    gravity));
        }

        lastLoadTime = System.currentTimeMillis();
        loaded = true;

        onReady();
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        if (isMrec) {
            Gdx.app.log(TAG, "mrec fail load. adunit = " + getAdUnitId());

            // The retry runs loadAd after 10000 ms. If that load fails too, another retry is
            // posted, so failures repeat every ten seconds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                    Gdx.app.log(TAG, "mrec restart load. adunit = " + getAdUnitId());
                }
            }, 10000);

        } else {
            Gdx.app.log(TAG, "banner fail load. adunit = " + getAdUnitId());
        }

        loaded = false;
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("adUnit", banner.getAdUnitId());

        if (isMrec) {
            game.trackEventWithParams("ad_mrec_click", params, false);
        } else {
            game.trackEventWithParams("ad_banner_click", params, false);
        }
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {

    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {

    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * An empty hook, run after each successful load, which subclasses can override.
     */
    public void onReady() {
    }

    public void setReadyToSwap(boolean ready) {
        this.readyToSwap = ready;
    }
}
