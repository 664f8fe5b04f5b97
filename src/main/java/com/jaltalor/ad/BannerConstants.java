package com.jaltalor.ad;

/** Ad ids of the two main templates. */
public class BannerConstants {
    public static final String logCacheTag = "main-template-1";
    public static final String logReadyTag = "main-template-2";
}
