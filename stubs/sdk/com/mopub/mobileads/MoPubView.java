package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the MoPub SDK's banner view (com.mopub.mobileads.MoPubView), which the game does
 * not link here. It fetches nothing: loadAd answers onBannerLoaded on the main thread's handler, as
 * a fill would, unless a test has called failNextLoad(code) first; then that one load answers
 * onBannerFailed with the code. A tap on the view (performClick) answers onBannerClicked. The view
 * shows the word "Ad" and its ad unit id.
 */
public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    /** The error the next load of any view answers; only a test's failNextLoad sets it. */
    private static MoPubErrorCode nextError;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView content;
    private BannerAdListener listener;
    private String adUnitId = "";

    public MoPubView(Context context) {
        super(context);
        content = new TextView(context);
        content.setText("Ad");
        addView(content);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBannerClicked(MoPubView.this);
                }
            }
        });
    }

    /**
     * A test hook the real MoPubView lacks; the code set here is taken by whichever view calls
     * loadAd next, then cleared.
     */
    public static synchronized void failNextLoad(MoPubErrorCode errorCode) {
        nextError = errorCode;
    }

    private static synchronized MoPubErrorCode takeNextError() {
        MoPubErrorCode error = nextError;
        nextError = null;
        return error;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        content.setText("Ad " + adUnitId);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /** The answer is posted, so it reaches the listener that is set when it runs. */
    public void loadAd() {
        final MoPubErrorCode error = takeNextError();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onBannerFailed(MoPubView.this, error);
                } else {
                    listener.onBannerLoaded(MoPubView.this);
                }
            }
        });
    }

    /** Drops answers not yet delivered; the view loads nothing more. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
