package com.dravorio.liner;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

/**
 * Holds the running activity's banner in static fields, so every caller shares the same AdView and
 * load state.
 */
public class FbNativeBannerAd {

    public static AdView adView;

    public static Context mContext;

    public static final String TAG = "FbNativeBannerAd";

    public static boolean bannerAdded =false;
    public static boolean isLoading = false;

    public ViewGroup adContainer;

    public static void loadFbNativeBannerAd(Context context, final ViewGroup view) {
        mContext = context;
        // The first call builds and loads the banner; a later one from another activity (the game
        // started again in the same process) builds its own for that activity's container.
        if (adView == null || adView.getContext() != context) {
            adView = new AdView(mContext, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

            // Set a listener to get notified on changes or when the user interact with the ad.
            isLoading =true;
            AdListener adListener = new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e(TAG,"FBBanner ad failed to load: "+adError.getErrorMessage());
                    // Ad error callback
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    isLoading = false;
                    // The banner is attached only here, into the container of the call that built it.
                    bannerAdded =true;
                    // Add the ad view to your activity layout
                    view.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
                    Log.d(TAG, "FBBanner ad is loaded and ready to be displayed!");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            };
            adView.setAdListener(adListener);

            // Request an ad
            adView.loadAd();

        }
    }

    public static void hideFBBannerView(){
        if( adView!=null){
            adView.setVisibility(View.GONE);
        }
    }

    public static void showFBBannerView(){
        // Stays hidden until a load succeeds, because bannerAdded turns true only in onAdLoaded.
        if( adView!=null && bannerAdded){
            adView.setVisibility(View.VISIBLE);
        }
    }

}
