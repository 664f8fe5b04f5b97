/*
 * Fixed strings for the ad layer: the config server base and the device and event endpoints built
 * on it.
 */
package com.jaltalor.ad;

public class AdStrings {
    /** Versions with this prefix still let the game on when the config request fails. */
    public static final String fallbackVersionPrefix = "1.0";
    /** The config server: the system property jaltalor.server, this machine by default. */
    public static final String server = System.getProperty("jaltalor.server", "http://127.0.0.1:18080");
    /**
     * Built once when the class is loaded, so the property must be set before that.
     */
    public static final String deviceReportUrl = server + "/device";
    public static final String eventUrl = server + "/event";
}
