package com.jaltalor.ad;

public class AdStrings {
    /** Versions with this prefix still let the game on when the config request fails. */
    public static final String encodedText1 = "1.0";
    /** The config server: the system property jaltalor.server, this machine by default. */
    public static final String server = System.getProperty("jaltalor.server", "http://127.0.0.1:18080");
    public static final String encodedText4 = server + "/device";
    public static final String encodedText5 = server + "/event";
}
