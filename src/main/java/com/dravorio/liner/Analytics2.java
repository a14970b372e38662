package com.dravorio.liner;

import android.app.Application;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class Analytics2 {
	
	private static boolean debugMode;
	private static boolean trackingEnabled;
	private static FirebaseAnalytics firebaseAnalytics;

	public static void trackOpen(Context context, String activityClass) {
	}

	public static void initFirebase(Context context) {
		firebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}

	/**
	 * Only sets trackingEnabled; the arguments are not read. trackRevenue does its work only after
	 * this call.
	 */
	public static void start(Application application, String facebookId){
		trackingEnabled = true;

	}

	public static void trackRevenue(Context context, String sku, String orderId, String price) {
		if (trackingEnabled) {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_revenue", price);
			eventValue.put("af_content_id", sku);
			// Appending "" turns a null price into the text "null".
			eventValue.put("af_price", price + "");
			eventValue.put("af_currency", "USD");
			eventValue.put("af_order_id", orderId + "");
		}
	}

	public static void logEvent(String id, HashMap<String, String> params, boolean trackFirebase) {
		if (!debugMode || params == null) {
		}
	}

	public static void logEventName(String id) {
		// Passes no params and no Firebase tracking.
		logEvent(id, null, false);
	}


}
