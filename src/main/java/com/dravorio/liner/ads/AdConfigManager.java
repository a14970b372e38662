/*
 * Keeps the ad rules sent by a remote config and answers, for each placement id, whether a
 * fullscreen ad may show and where a banner or MREC goes. loadConfig first decodes and parses the
 * encoded copy cached in the local file "config", then downloadConfig fetches a fresh copy over
 * HTTP, caches it on a 200 answer and parses it into the same maps and delays. The listener's
 * initialize runs after each parse that reaches it. The placement queries read adModuleActive, the
 * maps, lastPlacement and placementShown, so until a config with ad_module_active set to 1 has
 * been parsed they answer false or NONE.
 */
package com.dravorio.liner.ads;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.Array;
import com.dravorio.liner.util.Prefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigManager {
    /**
     * Answer of the placement queries: HIDE when the placement is unknown or has position -1,
     * PLACE when a new position is taken, NONE when ads are off or that position is already shown.
     */
    public enum PlacementResult {HIDE, NONE, PLACE}

    /**
     * Set while a config request is in flight so downloadConfig starts no second one; the response
     * and failure callbacks both clear it.
     */
    private boolean downloading;
    /**
     * Set by parseConfig and false until then, so every placement query answers with no ad before
     * a config is parsed.
     */
    protected boolean adModuleActive;

    /* required delay in milliseconds between ads */
    protected long interstitialDelay = 30000;
    /* required delay after closed rewarded video */
    protected long rewardedDelay = 5000;

    /**
     * parseConfig only puts into these maps and never clears them, so an id missing from a newer
     * config keeps the value an older one gave it.
     */
    protected IdIntMap fullscreenChances = new IdIntMap(); //store the chances by placement id in percent, [placement, chance]
    protected IdIntMap bannerPlacements = new IdIntMap(); //store top, bottom, center positions by placement, [placement, position id]
    protected IdIntMap promoChances = new IdIntMap(); //store the chances of promo by placement, [placement, chance]
    protected IdIntMap mrecPlacements = new IdIntMap(); //store top, bottom, center positions by placement, [placement, position id]
    /**
     * Filled from the banner_precache, banner_time_show and banner_time_load keys; a key that is
     * absent leaves its field at the previous value.
     */
    public BannerSettings bannerSettings = new BannerSettings();
    /**
     * Null until a config with a "promo" object is parsed, then replaced by a new PromoConfig on
     * each such parse.
     */
    protected PromoConfig promo;

    protected int lastPlacement = 1; //store the last banner position to avoid showing on the same position (1 top, 2 bottom, 3 center)
    private boolean placementShown; //stores bol value whether banner was hidden to know if its possible to show at all

    protected AdListener listener; //call initialize after loading config

    protected boolean retrying;

    /**
     * Package-private, so only classes in this package can create the manager.
     */
    AdConfigManager() {

    }

    /**
     * decode and parse cached config and starts download new config
     */
    public void loadConfig(AdListener listener) {
        // Stored before parsing because parseConfig asks the listener through isInterstitialReady
        // while it reads promo creatives.
        this.listener = listener;
        String encoded = readCachedConfig();

        // readCachedConfig returns an empty string when the file is missing or unreadable, so on a
        // first start initialize runs only after the download answers.
        if (encoded.isEmpty()) { //if there is no cached config - download and exit
            downloadConfig();
        } else { //parse the local
            AdUtils.log("Using local file encoded\n" + encoded);
            // If the cached text does not decode, decodeText returns an empty string, parseConfig
            // fails on it and initialize is skipped until the download.
            String decoded = AdUtils.decodeText(encoded);
            AdUtils.log("Using local file\n" + decoded);

            //if local parsed, inititalize game using precached config
            if (parseConfig(decoded, fullscreenChances, bannerPlacements, mrecPlacements)) {
                // On a start with a cache, initialize can therefore run twice: once here with the
                // cached rules and once after the download.
                listener.initialize();
            }

            //then start fetching new config
            downloadConfig();
        }
    }

    /**
     * Start the download and parse Server json config
     */
    private void downloadConfig() {
        // A call made while a download is running does nothing.
        if (!downloading) {
            AdUtils.log("Starting download");
            downloading = true;
            //Sending GET request server url
            String urlString = AdConfig.serverUrl + "?";

            // The query holds nine name=value pairs joined by '&', the last without a trailing
            // separator; each value comes from the AdConfig field written beside it.
            urlString += "device_type=" + AdConfig.rewardedUnitId + '&';
            urlString += "module_version=" + AdConfig.version + '&';
            urlString += "app_id=" + AdConfig.bannerUnitId + '&';
            urlString += "app_ver=" + AdConfig.interstitialUnitId + '&';
            urlString += "advertising_id=" + AdConfig.mrecUnitId + '&';
            urlString += "software_name=" + AdConfig.softwareNameKey + '&';
            urlString += "package_name=com.example.puzzleapp&";
            urlString += "alt_id=" + AdConfig.variant + "&";
            urlString += "isLimitAdTrackingEnabled=" + AdConfig.debug;

            //create request
            Net.HttpRequest request = new Net.HttpRequest("GET");
            request.setUrl(urlString);
            request.setTimeOut(30000);

            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse response) {
                    // Cleared first, so a later call can start a new download even if decoding or
                    // parsing below throws.
                    downloading = false;
                    if (response != null) {
                        //cache the encoded config, then decode it
                        String encoded = response.getResultAsString();
                        AdUtils.log("Complete download encoded\n" + encoded);
                        // The encoded text is cached, not the decoded JSON, because loadConfig
                        // decodes the cached copy on the next start. An error answer keeps the
                        // cached copy.
                        if (response.getStatus().getStatusCode() == HttpStatus.SC_OK)
                            Gdx.files.local("config").writeString(encoded, false);
                        // A non-200 body is still decoded and parsed; if it is not JSON,
                        // parseConfig returns false and the maps keep their values, but initialize
                        // below runs either way.
                        String decoded = AdUtils.decodeText(encoded);
                        AdUtils.log("Complete download\n" + decoded);
                        //parse new config& store banner settings
                        parseConfig(decoded, fullscreenChances, bannerPlacements, mrecPlacements);

                        // Call initialize function of the ads config Listener
                        listener.initialize();
                    }
                }

                @Override
                public void failed(final Throwable t) {
                    // Each failure schedules exactly one new attempt after
                    // AdConfig.interstitialInterval milliseconds on a new thread, so attempts go
                    // on for as long as requests keep failing.
                    AdUtils.log("http failed: " + t.getMessage());
                    downloading = false;
                    retrying = false;
                    //retry the download after a pause
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                sleep(AdConfig.interstitialInterval);
                                downloadConfig();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }

                @Override
                public void cancelled() {
                    // A cancelled request is handled as a failure and so is retried too.
                    failed(new Exception("request cancelled"));
                }
            });
        }
    }

    /**
     * retrieve the cached config
     *
     * @return the cached config or an empty string
     */
    private String readCachedConfig() {
        String res = "";
        try {
            // Any exception, including a missing file, leaves the empty string as the result.
            res = Gdx.files.local("config").readString();
        } catch (Exception ignore) {
        }
        return res;
    }

    /**
     * Parse the decoded config
     *
     * @param decoded          is the decoded json string
     * @param fullscreenChances hash map with ad id and respective show rate
     * @param bannerPlacements  hash map with ad id and respective placement
     * @param mrecPlacements    hash map with ad id and respective placement
     */
    private boolean parseConfig(String decoded, IdIntMap fullscreenChances, IdIntMap bannerPlacements, IdIntMap mrecPlacements) {
        // Only bad JSON or a missing or non-integer ad_module_active makes this return false;
        // every other section sits in its own try, so a bad section is skipped and the rest are
        // still read. Example: {"ad_module_active":1} returns true, turns ads on unless adsRemoved
        // is set and leaves the maps unchanged.
        JSONObject jsonObject;
        //Convert string to JSON
        try {
            jsonObject = new JSONObject(decoded);
            // Ads removed by a purchase stay off whatever a later config says.
            adModuleActive = jsonObject.getInt("ad_module_active") == 1 && !AdManager.game.adsRemoved;

            // A missing key keeps the current delay; a value that getInt cannot read as an integer
            // resets it to 30000.
            try {
                if (jsonObject.has("interstitial_delay")) {
                    interstitialDelay = jsonObject.getInt("interstitial_delay");
                }
            } catch (Exception ignore) {
                interstitialDelay = 30 * 1000;
            }

            try {
                if (jsonObject.has("after_rewarded_delay")) {
                    rewardedDelay = jsonObject.getInt("after_rewarded_delay");
                }
            } catch (Exception ignore) {
                rewardedDelay = 5 * 1000;
            }

            try {
                // Precache counts as enabled only when the value equals 1.
                if (jsonObject.has("banner_precache")) {
                    bannerSettings.precacheEnabled = jsonObject.getInt("banner_precache") == 1;
                }
                if (jsonObject.has("banner_time_show")) {
                    bannerSettings.showTime = jsonObject.getInt("banner_time_show");
                }
                if (jsonObject.has("banner_time_load")) {
                    bannerSettings.loadTime = jsonObject.getInt("banner_time_load");
                }
            } catch (Exception ignore) {
                interstitialDelay = 30 * 1000;
            }

            try {
                if (jsonObject.has("interstitial_delay")) {
                    interstitialDelay = jsonObject.getInt("interstitial_delay");
                }
            } catch (Exception ignore) {
                interstitialDelay = 30 * 1000;
            }

            try {
                if (jsonObject.has("interstitial_delay")) {
                    interstitialDelay = jsonObject.getInt("interstitial_delay");
                }
            } catch (Exception ignore) {
                interstitialDelay = 30 * 1000;
            }

        } catch (JSONException e) {
            AdUtils.log("Error forming json: " + e.getMessage());
            return false;
        }

        /** Start parsing JSON **/
        //promo creatives
        try {
            // A config without "promo" or without "creatives" skips the whole promo section; promo
            // is replaced before creatives is read, so a promo object lacking creatives leaves
            // creatives null and count 0.
            JSONObject promoRoot = jsonObject.getJSONObject("promo");
            JSONArray promoArray;
            promo = new PromoConfig();
            promoArray = promoRoot.getJSONArray("creatives");
            promo.creatives = new Array<>();

            for (int i = 0; i < promoArray.length(); i++) {
                PromoConfig.PromoCreative creative = new PromoConfig.PromoCreative();
                creative.app = promoArray.getJSONObject(i).getString("app");
                // A creative whose app the listener reports as interstitial-ready is left out and
                // its remaining counter is not touched.
                if (listener.isInterstitialReady(creative.app)) continue;
                //check if the promo has remaining displays
                long remaining = Prefs.getRemaining(creative.app);
                if (remaining == -1) {
                    Prefs.setRemaining(creative.app, promoArray.getJSONObject(i).getInt("count") - 1);
                } else if (remaining <= 0) {
                    continue;
                } else {
                    Prefs.setRemaining(creative.app, remaining - 1);
                }

                // If id, target or img is missing, the JSONException ends the loop here after this
                // app's counter has already been lowered; creatives added before stay, and
                // promo.count is not read and stays 0.
                creative.id = promoArray.getJSONObject(i).getString("id");
                creative.target = promoArray.getJSONObject(i).getString("target");
                // The image loads asynchronously, so the creative is added while image is still
                // the empty region it was created with.
                AdUtils.loadImage(promoArray.getJSONObject(i).getString("img"), creative, null, false);
                promo.creatives.add(creative);
            }
            promo.count = promoRoot.getInt("count");
        } catch (JSONException ignored) {
        }

        //"fullscreen_showing_config",[{id,chance}]
        try {
            JSONArray fullscreenConfig = jsonObject.getJSONArray("fullscreen_showing_config");
            for (int i = 0; i < fullscreenConfig.length(); i++) {
                String id = null;
                String chance = null;
                try {
                    id = fullscreenConfig.getJSONObject(i).getString("id");
                    chance = fullscreenConfig.getJSONObject(i).getString("chance");
                } catch (JSONException ignore) {
                    // An entry without its id or chance is skipped; the others are still read.
                    continue;
                }
                // Chance is a percent; a later entry with the same id replaces the earlier one.
                fullscreenChances.put(id, Integer.parseInt(chance));
            }
        } catch (JSONException ignore) {
        }

        //"promo_showing_config",[{id,chance}]
        try {
            JSONArray promoConfig = jsonObject.getJSONArray("promo_showing_config");
            for (int i = 0; i < promoConfig.length(); i++) {
                String id = null;
                String chance = null;
                try {
                    id = promoConfig.getJSONObject(i).getString("id");
                    chance = promoConfig.getJSONObject(i).getString("chance");
                } catch (JSONException ignore) {
                    continue;
                }
                // Filled the same way as fullscreenChances, with a repeated id keeping its last
                // chance.
                promoChances.put(id, Integer.parseInt(chance));
            }
        } catch (JSONException ignore) {
        }

        //"banner_showing_config",[{id,show}]
        try {
            JSONArray banner = jsonObject.getJSONArray("banner_showing_config");
            for (int i = 0; i < banner.length(); i++) {
                String id = null;
                // A missing show key or a value other than top, bottom or center leaves -1, which
                // getBannerPlacement answers with HIDE.
                int position = -1;
                try {
                    int showAt = -1;
                    id = banner.getJSONObject(i).getString("id");
                    String show = banner.getJSONObject(i).getString("show");
                    if (show.equals("top")) showAt = 1;
                    else if (show.equals("bottom")) showAt = 2;
                    else if (show.equals("center")) showAt = 3;
                    else if (show.equals("top")) showAt = 1;
                    position = showAt;
                } catch (JSONException ignore) {
                }
                bannerPlacements.put(id, position);
            }
        } catch (JSONException ignore) {
        }

        //"mrec_showing_config",[{id,show}]
        try {
            JSONArray mrec = jsonObject.getJSONArray("mrec_showing_config");
            for (int i = 0; i < mrec.length(); i++) {
                String id = null;
                // Same rule as for banners: a missing or unknown show value stores -1, which
                // getMrecPlacement answers with HIDE.
                int position = -1;
                try {
                    int showAt = -1;
                    id = mrec.getJSONObject(i).getString("id");
                    String show = mrec.getJSONObject(i).getString("show");
                    if (show.equals("bottom")) showAt = 2;
                    else if (show.equals("center")) showAt = 3;
                    else if (show.equals("top")) showAt = 1;
                    position = showAt;
                } catch (JSONException ignore) {
                }
                mrecPlacements.put(id, position);
            }
        } catch (JSONException ignore) {
        }

        // True as soon as the JSON and ad_module_active were read, whichever optional sections
        // were present.
        return true;
    }

    /**
     * With ads active, "onFire" is always allowed and an id absent from the map never is. For the
     * others, nextInt(100) draws 0 to 99 and the ad is allowed when the draw is not above the
     * chance: a chance of 30 passes on 31 of the 100 draws, 0 never passes and 99 or more always
     * does.
     */
    public boolean isFullscreenAllowed(String placementId) {
        boolean result;
        if (!adModuleActive) {
            result = false;
        } else {
            if (placementId.equals("onFire")) {
                result = true;
            } else if (fullscreenChances == null) {
                result = AdUtils.random.nextBoolean() && AdUtils.random.nextBoolean();
            } else if (fullscreenChances.containsKey(placementId)) {
                if (fullscreenChances.get(placementId) == 0 || AdUtils.random.nextInt(100) > fullscreenChances.get(placementId))
                    result = false;
                else
                    result = true;
            } else {
                result = false;
            }
        }
        return result;
    }



    /**
     * lastPlacement and placementShown are shared with getMrecPlacement, so a banner and an MREC
     * on the same position count as one slot. Example with "menu" set to top: the first call gives
     * PLACE and records position 1, a repeat gives NONE, a call for a hidden or unknown id gives
     * HIDE and clears placementShown, and "menu" then gives PLACE again.
     */
    public PlacementResult getBannerPlacement(String placementId) {
        PlacementResult result;
        if (!adModuleActive) {
            result = PlacementResult.NONE;
        } else if (bannerPlacements.containsKey(placementId)) {
            if (bannerPlacements.get(placementId) == -1) {
                placementShown = false;
                result = PlacementResult.HIDE;
            } else if ((lastPlacement == bannerPlacements.get(placementId) && placementShown)) {
                result = PlacementResult.NONE;
            } else {
                placementShown = true;
                lastPlacement = bannerPlacements.get(placementId);
                result = PlacementResult.PLACE;
            }
        } else {
            placementShown = false;
            result = PlacementResult.HIDE;
        }
        return result;
    }

    /**
     * Same rules as getBannerPlacement but read from mrecPlacements, updating the same shared last
     * position and shown flag.
     */
    public PlacementResult getMrecPlacement(String placementId) {
        PlacementResult result;
        if (!adModuleActive) {
            result = PlacementResult.NONE;
        } else if (mrecPlacements.containsKey(placementId)) {
            if (mrecPlacements.get(placementId) == -1) {
                placementShown = false;
                result = PlacementResult.HIDE;
            } else if ((lastPlacement == mrecPlacements.get(placementId) && placementShown)) {
                result = PlacementResult.NONE;
            } else {
                placementShown = true;
                lastPlacement = mrecPlacements.get(placementId);
                result = PlacementResult.PLACE;
            }
        } else {
            placementShown = false;
            result = PlacementResult.HIDE;
        }
        return result;
    }
}
