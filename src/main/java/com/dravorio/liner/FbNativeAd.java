/*
 * Loads a native ad into the static nativeAd and, from the load callback, shows it in a dialog
 * over the given activity. The dialog holds a vertical layout of title, body and call-to-action
 * text. The field is the only shared state: it is non-null from the start of a load until a load
 * error, a closing activity or the dialog's dismissal destroys the ad and clears it. Clearing it
 * is what lets the next loadFbNativeLevelsAd call start a new ad. Showing needs no separate call,
 * because onAdLoaded triggers it.
 */
package com.dravorio.liner;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * The native ad between levels (GameScreen loads it on every second win): once loaded it shows in
 * a dialog over the game, with its title, text and call to action, until the player closes it.
 */
public class FbNativeAd {

    /**
     * Non-null while an ad is loading or on show, and null when none is; the load method checks
     * it.
     */
    public static NativeAd nativeAd;

    public static final String TAG = "FbNativeAd";

    public static void loadFbNativeLevelsAd(final Activity activity) {
        // One ad at a time: a call while the last one loads or shows does nothing.
        if (nativeAd != null) {
            return;
        }
        // The listener below keeps this activity and uses it when the load finishes, possibly much
        // later.
        nativeAd = new NativeAd(activity, "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "FB native ad failed to load: " + adError.getErrorCode() + " " + adError.getErrorMessage());
                // The ad is destroyed before the field is cleared, so the next load call starts
                // clean.
                nativeAd.destroy();
                nativeAd = null;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Loading leads straight to showing; nothing else calls showNativeAd.
                showNativeAd(activity);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "FB native ad clicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "FB native ad impression");
            }
        });
        nativeAd.loadAd();
    }

    private static void showNativeAd(Activity activity) {
        // A dialog cannot open over an activity that is closing.
        if (activity.isFinishing()) {
            nativeAd.destroy();
            nativeAd = null;
            return;
        }
        // 16 dp in pixels; for example, a density of 2.0 gives 32 px on each side.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);

        LinearLayout adLayout = new LinearLayout(activity);
        adLayout.setOrientation(LinearLayout.VERTICAL);
        adLayout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(activity);
        title.setText(nativeAd.getAdTitle());
        adLayout.addView(title);

        TextView body = new TextView(activity);
        body.setText(nativeAd.getAdBody());
        adLayout.addView(body);

        // Plain text, so that a tap on it reaches the registered layout as an ad click.
        TextView callToAction = new TextView(activity);
        callToAction.setText(nativeAd.getAdCallToAction());
        adLayout.addView(callToAction);

        // Registered after all three views are added, so taps anywhere in the layout, the
        // call-to-action included, count for the ad.
        nativeAd.registerViewForInteraction(adLayout);

        Dialog dialog = new Dialog(activity);
        dialog.setContentView(adLayout);
        // Back or a tap beside the ad closes it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface closed) {
                // Runs for the back key, a tap outside and any other dismissal, so every closed
                // dialog frees the ad and allows the next one.
                nativeAd.destroy();
                nativeAd = null;
            }
        });
        dialog.show();
    }
}
