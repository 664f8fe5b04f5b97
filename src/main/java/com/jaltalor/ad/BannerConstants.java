/*
 * Ad ids of the two main template units, kept apart from the server's id list.
 */
package com.jaltalor.ad;

/** Ad ids of the two main templates. */
public class BannerConstants {
    public static final String mainAdId1 = "main-template-1";
    public static final String mainAdId2 = "main-template-2";
}
