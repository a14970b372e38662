package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which the game does not
 * link here. Only the member Analytics2 calls: getInstance, one instance per process.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored and the instance records nothing.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
