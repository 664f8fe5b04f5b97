/*
 * Keeps the process-wide ad configuration and per-key counters, reports the device to a server,
 * and posts analytics events. reportDeviceInfo encrypts a JSON report with Crypto and posts it
 * asynchronously. Its callback decrypts the reply; on code 200 it replaces the static
 * configResponse, marks it valid, saves it, starts AdManager.loadAllAds and sets flags on App.
 * logEventWithParam sends nothing until configResponse is valid and its data.c01 is 1, so events
 * logged before a successful report are dropped. Counters live in preferences named after the
 * package, while the device id uses a separate preferences file named keyDeviceId.
 */
package com.jaltalor.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.StringDecoder;
import com.alibaba.fastjson.JSONObject;
import com.jaltalor.game.App;
import com.jaltalor.util.Crypto;
import com.jaltalor.util.DeviceInfo;
import com.jaltalor.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.Response;

public class ConfigManager {
    /**
     * Starts true, so the floating view is treated as visible until handleFloatingEvent hides it.
     */
    private static boolean floatingVisible = true;
    public static String userId;

    public static final String keyDeviceId = StringDecoder.decode(new byte[]{}, "");
    public static final String keyCount = StringDecoder.decode(new byte[]{}, "");
    /**
     * Starts as a fresh object, so it is non-null before any report; isValid then depends on its
     * valid flag, which the report callbacks set to true on success.
     */
    public static AdResponse configResponse = new AdResponse();
    /**
     * Set to true by eventValue 1 and to false by eventValue 4 in handleFloatingEvent; other
     * values leave it unchanged.
     */
    public static boolean floatingEnabled = false;
    public static String extraKey = StringDecoder.decode(new byte[]{}, "");
    public static String extraName = StringDecoder.decode(new byte[]{}, "");
    public static String extraValue = StringDecoder.decode(new byte[]{}, "");
    public static String extraTag = StringDecoder.decode(new byte[]{}, "");
    public static String extraType = StringDecoder.decode(new byte[]{}, "");
    public static String extraLabel = StringDecoder.decode(new byte[]{}, "");
    public static String extraSource = StringDecoder.decode(new byte[]{}, "");

    public static boolean isValid() {
        return configResponse != null && configResponse.valid;
    }

    /**
     * Read, add one, write back. A key never written reads as 0, so the first call stores 1. apply
     * updates the in-memory preferences at once and writes to disk in the background.
     */
    public static void incrementCount(final String keyCount) {
        SharedPreferences preferences = DeviceInfo.getContext().getSharedPreferences(DeviceInfo.getContext().getPackageName(), Context.MODE_PRIVATE);
        int count = preferences.getInt(keyCount, 0) + 1;
        Logger.logDebug(StringDecoder.decode(new byte[]{}, "") + keyCount + StringDecoder.decode(new byte[]{}, "") + count);
        preferences.edit().putInt(keyCount, count).apply();
    }

    /**
     * Returns 0 for a key that was never written, the same value as after resetCount.
     */
    public static int getCount(final String keyCount) {
        int count = DeviceInfo.getContext().getSharedPreferences(DeviceInfo.getContext().getPackageName(), Context.MODE_PRIVATE).getInt(keyCount, 0);
        Logger.logDebug(StringDecoder.decode(new byte[]{}, "") + keyCount + StringDecoder.decode(new byte[]{}, "") + count);
        return count;
    }

    public static void setCount(final String keyCount, final int value) {
        SharedPreferences preferences = DeviceInfo.getContext().getSharedPreferences(DeviceInfo.getContext().getPackageName(), Context.MODE_PRIVATE);
        Logger.logDebug(StringDecoder.decode(new byte[]{}, "") + keyCount + StringDecoder.decode(new byte[]{}, "") + value);
        preferences.edit().putInt(keyCount, value).apply();
    }

    /**
     * Stores 0 rather than removing the key; either way getCount then returns 0.
     */
    public static void resetCount(final String keyCount) {
        DeviceInfo.getContext().getSharedPreferences(DeviceInfo.getContext().getPackageName(), Context.MODE_PRIVATE).edit().putInt(keyCount, 0).apply();
    }

    public static void reportDeviceInfo() {
        JSONObject report = new JSONObject();
        report.put(StringDecoder.decode(new byte[]{}, ""), DeviceInfo.getVersion());
        report.put(StringDecoder.decode(new byte[]{}, ""), DeviceInfo.getOsName());
        report.put(StringDecoder.decode(new byte[]{}, ""), getDeviceId());
        // The OAID is added only when the device supports it, so the report may lack that field.
        if (com.github.gzuliyujiang.oaid.DeviceID.supportedOAID(App.getInstance())) {
            report.put(StringDecoder.decode(new byte[]{}, ""),
                    com.github.gzuliyujiang.oaid.DeviceIdentifier.getOAID(App.getInstance())
            );
        }
        report.put(StringDecoder.decode(new byte[]{}, ""), Build.VERSION.SDK_INT);
        report.put(StringDecoder.decode(new byte[]{}, ""), Build.MODEL);
        // Sends the current value of the stored counter under keyCount, read through getCount.
        report.put(keyCount, getCount(keyCount));

        Logger.logInfo(StringDecoder.decode(new byte[]{}, "")+report.toJSONString());
        try {
            // If encryption throws, only the stack trace is printed, no request is sent and
            // setCfgState is never called.
            String body = Crypto.encrypt(report.toJSONString(), Crypto.secretKey, StringDecoder.decode(new byte[]{}, ""));
            com.zhy.http.okhttp.OkHttpUtils.postString().url(AdStrings.deviceReportUrl).content(body).mediaType(MediaType.parse(StringDecoder.decode(new byte[]{}, ""))).build().execute(new com.zhy.http.okhttp.callback.StringCallback() {
                @Override
                public void onError(okhttp3.Call call, Response response, Exception e, int id) {
                    Logger.logDebug(response);
                    Logger.logInfo(StringDecoder.decode(new byte[]{}, ""));
                    // On a network error with a valid cache, the existing configResponse is forced
                    // to code 200 and valid but keeps its old data. Ads are not reloaded and
                    // nothing is saved.
                    if (Logger.isCacheValid) {
                        configResponse.code = 200;
                        configResponse.valid = true;
                        App.getInstance().setCfgState(1);
                    } else {
                        configResponse.code = -1;
                        // Without a cache, cfg state becomes 1 only for versions starting with
                        // fallbackVersionPrefix; otherwise the state is left untouched.
                        if (DeviceInfo.getVersion().startsWith(AdStrings.fallbackVersionPrefix)) {
                            App.getInstance().setCfgState(1);
                        }
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        String decryptResult = Crypto.decrypt(response, Crypto.secretKey, StringDecoder.decode(new byte[]{}, ""));
                        Logger.logDebug(decryptResult);
                        AdResponse adResponse = DeviceInfo.parseJson(decryptResult, AdResponse.class);
                        // Saving happens before loadAllAds, and setCfgState(1) comes last. A null
                        // data field throws at the c10 check, after configResponse has already
                        // been replaced, saved and ads started; the generic catch below then
                        // handles it.
                        if (adResponse.code == 200) {
                            Logger.logInfo(StringDecoder.decode(new byte[]{}, "")+ decryptResult);
                            configResponse = adResponse;
                            configResponse.valid = true;
                            DeviceInfo.saveConfigJson(JSONObject.toJSONString(configResponse));
                            AdManager.getInstance().loadAllAds();
                            // Zero maps to 0, and any other value, for example 2, maps to 1; c13
                            // maps the same way.
                            if (configResponse.data.c10 == 0) {
                                App.getInstance().setRewardIcon(0);
                            } else {
                                App.getInstance().setRewardIcon(1);
                            }
                            if (configResponse.data.c13 == 0) {
                                App.getInstance().setRewardIntercept(0);
                            } else {
                                App.getInstance().setRewardIntercept(1);
                            }
                            App.getInstance().setCfgState(1);
                        } else if (adResponse.code == 300){
                            if(Logger.isCacheValid) {
                                adResponse.code = 200;
                                configResponse = adResponse;
                                configResponse.valid = true;
                                App.getInstance().setCfgState(1);
                            } else {
                                App.getInstance().setCfgState(-1);
                            }
                        } else {
                            Logger.logDebug(decryptResult);
                        }
                    } catch (UnsupportedEncodingException e) {
                        Logger.logDebug(StringDecoder.decode(new byte[]{}, ""));
                        if (DeviceInfo.getVersion().startsWith(AdStrings.fallbackVersionPrefix)) {
                            App.getInstance().setCfgState(1);
                        }
                    } catch (Exception e) {
                        Logger.logDebug(StringDecoder.decode(new byte[]{}, ""));
                        if (DeviceInfo.getVersion().startsWith(AdStrings.fallbackVersionPrefix)) {
                            App.getInstance().setCfgState(1);
                        }
                    }
                }
            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates with an empty param.
     */
    public static void logEvent(final String eventName, final int eventValue) {
        logEventWithParam(eventName, eventValue, "");
    }

    public static void logEventWithParam(final String eventName, final int eventValue, final String eventParam) {


        if (!isValid()) {
            Logger.logDebug(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        // c01 must be exactly 1; any other value, or missing data, drops the event with only a
        // debug log.
        if (configResponse == null || configResponse.data == null || configResponse.data.c01 != 1) {
            Logger.logDebug(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        JSONObject event = new JSONObject();
        event.put(StringDecoder.decode(new byte[]{}, ""), eventName);
        event.put(StringDecoder.decode(new byte[]{}, ""), eventValue);
        event.put(StringDecoder.decode(new byte[]{}, ""), eventParam);
        // getDeviceId also writes the chosen id to preferences, so every sent event refreshes the
        // stored id.
        event.put(StringDecoder.decode(new byte[]{}, ""), getDeviceId());
        event.put(StringDecoder.decode(new byte[]{}, ""), DeviceInfo.getVersion());
        event.put(StringDecoder.decode(new byte[]{}, ""), DeviceInfo.getOsName());

        Logger.logDebug(StringDecoder.decode(new byte[]{}, "")+event.toJSONString());
        try {
            String body = Crypto.encrypt(event.toJSONString(), Crypto.secretKey, StringDecoder.decode(new byte[]{}, ""));
            com.zhy.http.okhttp.OkHttpUtils.postString().url(AdStrings.eventUrl).content(body).mediaType(MediaType.parse(StringDecoder.decode(new byte[]{}, ""))).build().execute(new com.zhy.http.okhttp.callback.StringCallback() {
                // Failed events are logged and not retried or queued.
                @Override
                public void onError(okhttp3.Call call, Response response, Exception e, int id) {
                    Logger.logDebug(response+ StringDecoder.decode(new byte[]{}, ""));
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        String decryptResult = Crypto.decrypt(response, Crypto.secretKey, StringDecoder.decode(new byte[]{}, ""));
                        Logger.logDebug(decryptResult + StringDecoder.decode(new byte[]{}, ""));
                    } catch (UnsupportedEncodingException e) {
                        Logger.logDebug(StringDecoder.decode(new byte[]{}, ""));
                    }
                }
            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite the name, nothing is sent to the server; the call only drives the floating-view
     * state with empty label and detail.
     */
    public static void logSimpleEvent(final String eventName, final int eventValue) {
        handleFloatingEvent(eventName, eventValue, "", "");
    }

    public static void logEventWithLabel(final String eventName, final int eventValue, final String eventLabel) {
        handleFloatingEvent(eventName, eventValue, eventLabel, "");
    }

    /**
     * Label and detail are only logged. While the view is visible, only value 1 with one of the
     * two floating keys hides it. While hidden, any call shows it again, whatever its name or
     * value. The flag changes only when a view is installed under floatingViewTag. Example:
     * visible, (floatingTagKey, 1) hides the view and sets floatingEnabled; a following (anything,
     * 4) shows it and clears floatingEnabled. eventName must be non-null while the view is
     * visible.
     */
    public static void handleFloatingEvent(final String eventName, final int eventValue, final String eventLabel, final String eventDetail) {
        Logger.logDebug(StringDecoder.decode(new byte[]{}, "") + eventName + StringDecoder.decode(new byte[]{}, "") + eventValue + StringDecoder.decode(new byte[]{}, "") + eventLabel + StringDecoder.decode(new byte[]{}, "") + eventDetail);
        if (floatingVisible) { // 初始是显示的，存在就先隐藏
            if (eventName.equals(ConfigKeys.floatingSourceKey) || eventName.equals(ConfigKeys.floatingTagKey)) {
                if (eventValue == 1) {
                    if (com.petterp.floatingx.FloatingX.isInstalled(ConfigKeys.floatingViewTag)) {
                        View view = com.petterp.floatingx.FloatingX.control(ConfigKeys.floatingViewTag).getView();
                        if (view != null) {
                            view.setVisibility(View.INVISIBLE);
                        }
                        floatingVisible = false;
                    }
                }
            }
        } else { // 不显示则看情况，显示就显示
            if (com.petterp.floatingx.FloatingX.isInstalled(ConfigKeys.floatingViewTag)) {
                View view = com.petterp.floatingx.FloatingX.control(ConfigKeys.floatingViewTag).getView();
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                floatingVisible = true;
            }
        }
        if (eventValue == 1) {
            floatingEnabled = true;
        } else if (eventValue == 4) {
            floatingEnabled = false;
        }
    }


    /**
     * Picks the OAID when it is supported and non-empty; otherwise the string stored in the
     * keyDeviceId preferences file; otherwise a new random UUID.
     */
    public static String getDeviceId() {
        SharedPreferences preferences = DeviceInfo.getContext().getSharedPreferences(keyDeviceId, Context.MODE_PRIVATE);
        String oaid = "";
        if (com.github.gzuliyujiang.oaid.DeviceID.supportedOAID(App.getInstance())) {
            oaid = com.github.gzuliyujiang.oaid.DeviceIdentifier.getOAID(App.getInstance());
        }
        if (TextUtils.isEmpty(oaid)) {
            oaid = preferences.getString(StringDecoder.decode(new byte[]{}, ""), null);
            if (TextUtils.isEmpty(oaid)) {
                oaid = UUID.randomUUID().toString();
            }
        }
        // Writes the chosen id back with apply, so a later call without OAID can reuse the stored
        // value.
        if (!TextUtils.isEmpty(oaid)) {
            preferences.edit().putString(StringDecoder.decode(new byte[]{}, ""), oaid).apply();
        }
        return oaid;
    }

}
