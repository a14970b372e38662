package com.example.store;

import android.app.Activity;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the outside in-app store SDK (on a device, the store app's billing service), which
 * the game does not link here. It charges no one: every purchase answers unpaid, unless a test has
 * called answerPaid(sku) first; then the next purchase of that sku answers paid and the product
 * counts as owned, so queryOwned answers it again. Answers arrive on the activity's UI thread, as
 * a store's do.
 */
public class StoreClient {

    public interface Listener {
        void onPaid(String sku, String payload);

        void onNotPaid(String sku);
    }

    /** Skus whose next purchase answers paid; only a test's answerPaid adds to it. */
    private static final Set<String> paidAnswers = new HashSet<String>();
    /** Owned products and the payload each was bought with, as the store's account keeps them. */
    private static final Map<String, String> owned = new LinkedHashMap<String, String>();

    private final Activity activity;
    private final Listener listener;

    public StoreClient(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void buy(final String sku, final String payload) {
        final boolean paid;
        synchronized (StoreClient.class) {
            paid = paidAnswers.remove(sku);
            if (paid) {
                owned.put(sku, payload);
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onPaid(sku, payload);
                } else {
                    listener.onNotPaid(sku);
                }
            }
        });
    }

    public void queryOwned() {
        final Map<String, String> products;
        synchronized (StoreClient.class) {
            products = new LinkedHashMap<String, String>(owned);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, String> product : products.entrySet()) {
                    listener.onPaid(product.getKey(), product.getValue());
                }
            }
        });
    }

    /** Test hook: the next purchase of sku answers paid. */
    public static synchronized void answerPaid(String sku) {
        paidAnswers.add(sku);
    }

    /** Test hook: forgets owned products and paid answers not yet used. */
    public static synchronized void reset() {
        paidAnswers.clear();
        owned.clear();
    }
}
