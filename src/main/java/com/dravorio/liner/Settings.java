package com.dravorio.liner;

/**
 * Process-wide values sent by Analytics.addCommonParams. The defaults apply until something
 * assigns them.
 */
public class Settings {

	public static String version = "1.0.0";
	public static String model = "my_pc";
	public static String osName = "win7";
	public static String deviceType = "pc";
	public static String brand = "brand";
	public static float offset;
	public static String bundleId = "bundle_id";
	public static String store = "store";
	public static String locale = "en";

	public static String altId = "alt";
	public static String deviceId = "device_id";
	public static boolean adTrackingEnabled = true;
	public static boolean tablet = false;

}
