/*
 * Holds the shared string constants that other code uses as keys, event names and tags. The first
 * three groups are built once, when the class is first initialized, by calls to
 * StringDecoder.decode. The last group is plain literals: placement names plus two suffixes. Every
 * field is public static final and set in its initializer, so each value is fixed after class
 * initialization and shared by all callers.
 */
package com.jaltalor.ad;

import com.StringDecoder;

public class ConfigKeys {
    /**
     * Each decoded constant is computed once, at class initialization. handleFloatingEvent matches
     * event names against floatingSourceKey and floatingTagKey, and looks up the floating view by
     * floatingViewTag, so callers must pass these exact constants.
     */
    public static final String appIdKey = StringDecoder.decode(new byte[]{}, "");
    public static final String channelKey = StringDecoder.decode(new byte[]{}, "");
    public static final String deviceIdKey = StringDecoder.decode(new byte[]{}, "");
    public static final String modelKey = StringDecoder.decode(new byte[]{}, "");
    public static final String sdkVersionKey = StringDecoder.decode(new byte[]{}, "");
    public static final String packageKey = StringDecoder.decode(new byte[]{}, "");
    public static final String timeKey = StringDecoder.decode(new byte[]{}, "");
    public static final String signKey = StringDecoder.decode(new byte[]{}, "");
    public static final String oaidKey = StringDecoder.decode(new byte[]{}, "");

    public static final String eventKey = StringDecoder.decode(new byte[]{}, "");
    public static final String floatingTagKey = StringDecoder.decode(new byte[]{}, "");
    public static final String floatingSourceKey = StringDecoder.decode(new byte[]{}, "");
    public static final String visibleKey = StringDecoder.decode(new byte[]{}, "");
    public static final String shownTagKey = StringDecoder.decode(new byte[]{}, "");
    public static final String stateKey = StringDecoder.decode(new byte[]{}, "");
    public static final String listenerKey = StringDecoder.decode(new byte[]{}, "");
    public static final String interceptKey = StringDecoder.decode(new byte[]{}, "");
    public static final String touchKey = StringDecoder.decode(new byte[]{}, "");
    public static final String bannerKey = StringDecoder.decode(new byte[]{}, "");
    public static final String loadKey = StringDecoder.decode(new byte[]{}, "");
    public static final String parentKey = StringDecoder.decode(new byte[]{}, "");
    public static final String containerKey = StringDecoder.decode(new byte[]{}, "");
    public static final String hideKey = StringDecoder.decode(new byte[]{}, "");
    public static final String readyKey = StringDecoder.decode(new byte[]{}, "");

    public static final String createKey = StringDecoder.decode(new byte[]{}, "");
    public static final String floatingViewTag = StringDecoder.decode(new byte[]{}, "");
    public static final String dismissKey = StringDecoder.decode(new byte[]{}, "");

    /**
     * Plain literal names, unlike the decoded group above; joining them with countSuffix or
     * limitSuffix is plain concatenation, for example keyReward plus countSuffix gives
     * "reward_count".
     */
    public static final String keyMain = "main";
    public static final String keyReward = "reward";
    public static final String keySplash = "splash";
    public static final String keyBanner = "banner";
    public static final String keyFullscreen = "fullscreen";
    public static final String keyInterstitial = "interstitial";
    public static final String keyStartup = "startup";
    public static final String keyNative = "native";
    public static final String keyExit = "exit";
    public static final String countSuffix = "_count";
    public static final String limitSuffix = "_limit";
}
