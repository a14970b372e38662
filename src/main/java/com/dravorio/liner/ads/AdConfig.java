/*
 * Static, mutable ad settings with no methods: four ad unit ids that start empty, version and
 * variant labels, two key names, a debug flag, an orientation label, a server address and two
 * interstitial timing values.
 */
package com.dravorio.liner.ads;

public class AdConfig {
    public static String bannerUnitId = "";
    public static String interstitialUnitId = "";
    public static String rewardedUnitId = "";
    public static String mrecUnitId = "";

    public static String version = "2.0.0";
    public static String variant = "alt";

    public static String bundleKey = "bundle";
    public static String softwareNameKey = "software_name";

    public static boolean debug = false;

    public static String orientation = "land";

    public static String serverUrl = "https://ad.server.example/ad.php";

    public static int interstitialInterval = 20000;
    public static int interstitialDelay = 5000;
}
