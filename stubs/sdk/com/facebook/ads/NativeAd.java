package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Audience Network SDK's native ad (com.facebook.ads.NativeAd), which the game
 * does not link here. It fetches nothing: loadAd answers onAdLoaded on the main thread's handler,
 * with a fixed title, body and call to action. registerViewForInteraction logs the impression and makes a
 * tap on the view answer onAdClicked; unregisterView undoes that.
 */
public class NativeAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private View registeredView;

    /**
     * The context and placement id are ignored; the real NativeAd requests its ad for that
     * placement.
     */
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    /**
     * Title, body and call to action are fixed and given even before loadAd answers, where the
     * real NativeAd reports the text of the ad it loaded.
     */
    public String getAdTitle() {
        return "Sponsored app";
    }

    public String getAdBody() {
        return "A game you may like.";
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public void registerViewForInteraction(View view) {
        registeredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        });
        if (listener != null) {
            listener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }

    @Override
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        unregisterView();
        listener = null;
    }
}
