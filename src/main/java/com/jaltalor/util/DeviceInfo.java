/*
 * Gathers device helpers on top of the application context: the app's version name, the OS name,
 * JSON parsing, and a private SharedPreferences store that caches the config reply as one string
 * under one key. Every method needs App.onCreate() to have run first.
 */
package com.jaltalor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.jaltalor.game.App;

public class DeviceInfo {
    private static final String CONFIG_CACHE = "ad_config";

    public static Context getContext() {
        return App.getInstance();
    }

    public static String getVersion() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version rather than an exception.
            return "";
        }
    }

    public static String getOsName() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static <T> T parseJson(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    private static SharedPreferences cache() {
        return getContext().getSharedPreferences(CONFIG_CACHE, Context.MODE_PRIVATE);
    }

    public static void saveConfigJson(String json) {
        // apply() writes in the background, but a read that follows in this process already sees
        // the new value.
        cache().edit().putString(CONFIG_CACHE, json).apply();
    }

    public static String loadCachedConfig() {
        // Gives "" when nothing has been cached yet.
        return cache().getString(CONFIG_CACHE, "");
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel. For example, at density 1.5, 3 dp is 4.5, which rounds to 5
        // px; at density 2.0, 10 dp is 20 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
