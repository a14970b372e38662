/*
 * Banner precache flag and show and load times that parseConfig fills from config keys.
 */
package com.dravorio.liner.ads;

public class BannerSettings {
    public boolean precacheEnabled;
    public long showTime;
    public long loadTime;
}
