/*
 * onCreate fills the device fields of Settings, makes the LinerGame and wires this activity in as
 * its tracker, billing and purchase listener. It then builds the layout with the game view and the
 * ad listener. A purchase goes game → purchase → StoreClient. The store's answer comes back
 * through game.purchases, which is this activity, and becomes a result map. That map is posted to
 * the render thread for whatever screen is current. Calls from the game arrive off the UI thread,
 * so every view or Toast change here goes through runOnUiThread.
 */
package com.dravorio.liner;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.Color;
import com.dravorio.liner.ads.AndroidAdListener;
import com.dravorio.liner.platform.Billing;
import com.dravorio.liner.platform.PlatformServices;
import com.dravorio.liner.platform.PurchaseListener;
import com.dravorio.liner.screen.BaseScreen;
import com.dravorio.liner.util.Log2;
import com.dravorio.liner.util.Prefs;
import com.example.store.StoreClient;

import java.util.HashMap;
import java.util.Locale;

/**
 * The Android activity that runs the game. It hands itself in as the game's platform services,
 * billing and purchase listener, and holds the game view in a FrameLayout that the ads add their
 * banners to.
 */
public class GameLauncher extends AndroidApplication implements PlatformServices, Billing, PurchaseListener {

    /**
     * Made again on each onCreate, including the one a restartGame triggers.
     */
    private LinerGame game;
    private FrameLayout layout;
    private StoreClient store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device values the server requests carry (Analytics.addCommonParams).
        Settings.model = Build.MODEL;
        Settings.brand = Build.BRAND;
        Settings.osName = "android " + Build.VERSION.RELEASE;
        Settings.locale = Locale.getDefault().getLanguage();

        game = new LinerGame(LinerGame.Platform.ANDROID);
        game.tracker = this;
        game.billing = this;
        game.purchases = this;
        // The store answers on the UI thread; the answers go on through game.purchases.
        store = new StoreClient(this, new StoreClient.Listener() {
            @Override
            public void onPaid(String sku, String payload) {
                // game.purchases is this activity, so the answer reaches onPurchaseResult below.
                game.purchases.onPurchaseResult(sku, payload);
            }

            @Override
            public void onNotPaid(String sku) {
                // Becomes onCancel, which sends a failure map carrying no sku.
                game.purchases.onCancel();
            }
        });

        layout = new FrameLayout(this);
        // The libGDX view, made with the default configuration.
        View gameView = initializeForView(game, new AndroidApplicationConfiguration());
        // Added first, so that banners added later draw on top of the game view in the
        // FrameLayout.
        layout.addView(gameView);
        // Made after the layout exists, since the ad listener adds its banners to it. Its
        // constructor also starts the Facebook banner and the rewarded videos.
        game.adListener = new AndroidAdListener(this, layout);
        setContentView(layout);
        // Owned products answer again at each start, so the splash sees a bought remove-ads.
        store.queryOwned();
    }

    /**
     * Hands the map to the current screen on the render thread, as LinerGame.showRewardedAd does.
     */
    private void sendToScreen(final HashMap<String, String> result) {
        // Results are handed over on the render thread, where screens run.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // The screen current when the runnable runs, which may differ from the one that
                // started the purchase; with no screen the result is dropped.
                BaseScreen screen = game.getScreen();
                if (screen != null) {
                    screen.onPurchaseResult(result);
                }
            }
        });
    }

    // Billing

    @Override
    public void purchase(String sku, String payload) {
        store.buy(sku, payload);
    }

    @Override
    public void purchaseRemoveAds() {
        // Goes through the same store flow as any other product, with "remove_ads" as its payload.
        purchase(LinerGame.removeAdsSku, "remove_ads");
    }

    @Override
    public void restorePurchases() {
        // No separate restore flow: owned products answer through onPaid, just as a fresh purchase
        // does.
        store.queryOwned();
    }

    // PurchaseListener

    @Override
    public void onPurchaseResult(String item, String hash) {
        // A success map holds "success" "1", the product under "sku" and the store's payload under
        // "value".
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("success", "1");
        result.put("sku", item);
        result.put("value", hash);
        sendToScreen(result);
    }

    @Override
    public void onCancel() {
        HashMap<String, String> result = new HashMap<String, String>();
        // A failure map holds only "success" "0", so a screen cannot tell which product failed.
        result.put("success", "0");
        sendToScreen(result);
    }

    @Override
    public void onClose() {
        // The screens act on results only, so a closed store flow hands nothing on.
    }

    // PlatformServices

    @Override
    public void setBackgroundColor(final Color color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // libGDX colour parts run from 0 to 1 and are scaled to 0..255 with truncation;
                // for example, r = 0.5 gives 127.
                layout.setBackgroundColor(android.graphics.Color.argb((int) (color.a * 255), (int) (color.r * 255),
                        (int) (color.g * 255), (int) (color.b * 255)));
            }
        });
    }

    @Override
    public void trackEvent(String category, String action, String label) {
        // The category becomes the event name, and action and label become its parameters; the
        // event is not sent at once.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", action);
        params.put("label", label);
        Analytics2.logEvent(category, params, false);
    }

    @Override
    public void trackEventWithParams(String eventName, HashMap<String, String> params, boolean sendImmediately) {
        Analytics2.logEvent(eventName, params, sendImmediately);
    }

    @Override
    public void setLevelIndex(int levelIndex) {
        // Nothing on this host keeps the level index.
    }

    @Override
    public void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void logScreen(String screenName) {
        Analytics2.logEventName(screenName);
    }

    @Override
    public void setSoundEnabled(boolean enabled) {
        // The volume keys set the game's volume only while its sound is on.
        setVolumeControlStream(enabled ? AudioManager.STREAM_MUSIC : AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    @Override
    public boolean showRateDialog() {
        // No native review on this host; callers open the store page instead.
        return false;
    }

    @Override
    public boolean isConnected() {
        // No active network gives null, which counts as not connected.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    @Override
    public void restartGame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // recreate runs this activity's onCreate again, with a new game, store client and
                // ad listener.
                recreate();
            }
        });
    }

    @Override
    public boolean isSupported() {
        // Native review is not available here (see showRateDialog).
        return false;
    }

    @Override
    public boolean isReady() {
        // Nothing on this host starts up asynchronously, so the game may start at once.
        return true;
    }

    @Override
    public boolean isConsentRequired() {
        // ConsentScreen stores the flag when the player accepts.
        return !Prefs.getBoolean("granted_consent");
    }

    @Override
    public void sendEmail(String to, String subject, String body) {
        // The mailto address limits the choice to mail apps, and subject and body go in as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(intent);
    }

    @Override
    public void showMessage(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GameLauncher.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Debug lines from the banner rotator.
     */
    public void log(String message) {
        Log2.log(message);
    }
}
