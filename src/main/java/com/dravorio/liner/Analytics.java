package com.dravorio.liner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.dravorio.liner.util.Log2;
import com.dravorio.liner.util.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class Analytics {

	private static Analytics instance;

	public static void reportInstall(final ResponseCallback callback, String guid){
		HashMap<String, String> request = new HashMap<String, String>();
		request.put("action", "install_new");
		request.put("guid", guid);
		Analytics.post(LinerGame.gdprUrl, callback, request, false);
	}

	/**
	 * Repeats until the server confirms. The first call snapshots time and choice under
	 * "confirm_start", so retries resend the same values. Example: a launch at 1,000,000 ms and
	 * consent at 1,045,000 ms give time 45.
	 */
	public static void confirmConsent(boolean gdpr){
		if (!Prefs.getBoolean("confirm_end")){
			if (!Prefs.getBoolean("confirm_start")){
				long elapsedTime = (System.currentTimeMillis() - Prefs.getLong("first_launch_time"))/1000;
				Prefs.putLong("time", elapsedTime);
				Prefs.putBoolean("gdpr", gdpr);
				Prefs.putBoolean("confirm_start", true);
			}
			HashMap<String, String> request = new HashMap<String, String>();
			request.put("action", "confirm_new");
			request.put("guid", Prefs.getString("guid"));
			request.put("time", Prefs.getLong("time") + "");
			request.put("gdpr", Prefs.getBoolean("gdpr") + "");
			Analytics.post(LinerGame.gdprUrl, new ResponseCallback() {
				@Override
				public void onResponse(ServerResponse result) {
					// Only a VALID_SUCCESS answer stops further confirmations.
					if (result != null && result.code == ResultCode.VALID_SUCCESS){
						Prefs.putBoolean("confirm_end", true);
					}
				}
			}, request, true);
		}
	}

	public static void sendRequest(final ResponseCallback callback, HashMap<String, String> request){
		// Until consent is confirmed, the given request and callback are not sent, and a
		// confirmation is posted instead.
		if (!Prefs.getBoolean("confirm_end")){
			boolean gdpr = Prefs.getBoolean("gdpr");
			confirmConsent(gdpr);
		} else {
			post(LinerGame.gdprUrl, callback, request, true);
		}
	}

	public static void post(String url, ResponseCallback callback, HashMap<String, String> request, boolean commonParams){
		// A lazily created single instance is shared by all posts.
		if (instance == null){
			instance = new Analytics();
		}
		instance.sendPost(url, callback, request, commonParams);
	}
	
	public void sendPost(String url, final ResponseCallback callback, HashMap<String, String> request, boolean commonParams){
		Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.POST);
		httpRequest.setUrl(url);
		httpRequest.setHeader("Accept", "application/json");
		httpRequest.setHeader("Content-Type","application/x-www-form-urlencoded");
		// 15 s timeout.
		httpRequest.setTimeOut(15000);
		if (request == null){
			request = new HashMap<String, String>();
		}
		if (commonParams){
			// Common fields overwrite any caller entries with the same keys.
			addCommonParams(request);
		}
		String params = "";
		Iterator<Entry<String, String>> i = request.entrySet().iterator();
	    while (i.hasNext()){
	    	Map.Entry<String, String> e = i.next();
	    	params += urlEncode(e.getKey()) + "=" + urlEncode(e.getValue()) + "&";
	    }
	    // Drops the trailing "&". The map must hold at least one entry.
	    params = params.substring(0, params.length() - 1);
	    Log2.log("request\n" + request.toString());
		httpRequest.setContent(params);
		
		Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {

			@Override
			public void handleHttpResponse(final Net.HttpResponse result) {
				if (result == null){
					return;
				}
				// If reading the body throws, the callback gets INTERNET_ERROR as on a failed request.
				try {
					final String response = result.getResultAsString();
					// Parsing and the callback run on the game thread via postRunnable, not on the
					// network thread.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							final ServerResponse serverResponse = parseAnswer(response);
							if (callback != null){
								callback.onResponse(serverResponse);
							}
						}
					});
				} catch (Exception e){
					failed(e);
				}
			}

			@Override
			public void failed(final Throwable t) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						Log2.log("http failed: " + t.getMessage());
						if (callback != null){
							// A network failure reaches the callback as INTERNET_ERROR with an
							// empty JSONObject.
							callback.onResponse(new ServerResponse(new JSONObject(), ResultCode.INTERNET_ERROR));
						}
					}
				});
			}

			// Cancellation never reaches the callback.
			@Override
			public void cancelled() {
			}
		});
	}

	// Encodes a form field so that reserved characters in it cannot break the request body
	private static String urlEncode(String value){
		try {
			// A null value becomes the text "null".
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e){
			return String.valueOf(value);
		}
	}
	
	private ServerResponse parseAnswer(String answer){
		Log2.log("answer\n" + answer);
		ServerResponse serverResponse = null;
		try {
			JSONObject resultJson = new JSONObject(answer);
			// VALID_FAIL only when both checks on "success" hold. Any other parsed answer is
			// VALID_SUCCESS.
			if (!resultJson.isNull("success") && resultJson.getInt("success") == 0){
				serverResponse = new ServerResponse(resultJson, ResultCode.VALID_FAIL);
				serverResponse.show = !resultJson.isNull("show") && resultJson.getInt("show") == 1;
				serverResponse.message = resultJson.getString("message");
			} else {
				serverResponse = new ServerResponse(resultJson, ResultCode.VALID_SUCCESS);
				// A JSONException here keeps VALID_SUCCESS with the defaults set by ServerResponse.
				try {
					serverResponse.message = resultJson.getString("message");
					serverResponse.show = !resultJson.isNull("show") && resultJson.getInt("show") == 1;
				} catch (JSONException e){
				}
			}
		} catch (JSONException e){
			Log2.log(e.getMessage());
			Log2.log("server answer" + "\n" + "==============================");
			Log2.log(answer);
			Log2.log("==============================" + "\n" + "end server answer");
			// An answer that fails to parse yields INVALID with an empty JSONObject.
			serverResponse = new ServerResponse(new JSONObject(), ResultCode.INVALID);
		}
		return serverResponse;
	}
	
	/**
	 * Mutates and returns the caller's own map.
	 */
	private static HashMap<String, String> addCommonParams(HashMap<String, String> curParams){
		curParams.put("advertising_id", Settings.deviceId);
		curParams.put("isLimitAdTrackingEnabled", Settings.adTrackingEnabled ? "1" : "0");
		curParams.put("locale", Settings.locale);
		// app_ver and package_name are fixed literals, not taken from Settings.
		curParams.put("app_ver", "2.0.3");
		curParams.put("alt_id", Settings.altId);
		curParams.put("store", Settings.store);
		curParams.put("device", Settings.deviceType);
		curParams.put("model", Settings.model);
		curParams.put("brand", Settings.brand);
		curParams.put("os", Settings.osName);
		curParams.put("appid", "liner");
		curParams.put("package_name", "com.one1line.onetouch.onestroke.dotgame");
		return curParams;
	}

	public static interface ResponseCallback {
		void onResponse(final ServerResponse result);
	}

	public static enum ResultCode {
		INVALID,
		VALID_SUCCESS,
		VALID_FAIL,
		INTERNET_ERROR,
		CANCEL
	}

	public static class ServerResponse {
		public JSONObject json;
		public ResultCode code;
		public boolean show;
		public String message;
		public ServerResponse(JSONObject json, ResultCode code){
			this.json = json;
			this.code = code;
			this.show = false;
			this.message = "";
			// Sets a default message per code, which parseAnswer may overwrite afterwards.
			switch (code){
				case CANCEL:
					this.message = "Canceled Request";
					break;
				case INVALID:
				case VALID_FAIL:
				case INTERNET_ERROR:
					this.message = Assets.errorMessage;
					break;
				case VALID_SUCCESS:
				default:
					break;
			}
		}
	}
}
