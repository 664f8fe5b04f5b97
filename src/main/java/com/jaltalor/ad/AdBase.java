/*
 * Base of every ad unit: it tracks whether an ad is loading, loaded, expired or showing, and turns
 * the ad SDK's callbacks into event reports and listener calls. A subclass's show() calls
 * loadAd(true, l) when nothing usable is loaded. loadAd() must pass startLoad() first, then finish
 * in loadDone() or loadFailed(). loadDone() posts show() again, which now finds the ad loaded. The
 * SDK's show callbacks end in shown() and clicked(). All listener calls go through
 * MainThreadRunner, so it must be set before any load finishes.
 */
package com.jaltalor.ad;

import com.jaltalor.util.Logger;
import com.jaltalor.util.UiHandler;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.HashMap;
import java.util.Map;

/** One ad unit of a group; the formats load and show it over the ad SDK. */
public abstract class AdBase {
    /**
     * Static and shared by every unit; nothing here checks it for null before posting.
     */
    public static UiHandler MainThreadRunner;
    public static Map<String, Long> lastAttemptTime = new HashMap<>();

    public String name;
    public String key;
    public String adId;
    public String extraInfo = "";
    /**
     * How long after loadedTime a loaded ad still counts as loaded.
     */
    public long expireMillis;
    public long lastLoadTime;
    /**
     * While a load is under way, a new start is refused until this much time has passed since it
     * began.
     */
    public long minIntervalMillis = 3000;
    public long loadedTime;
    public AdListener listener;
    public boolean loaded;
    public boolean showing;
    /**
     * 1 while a load is under way, 2 after it succeeded, 3 after it failed; startLoad() only tests
     * for 1.
     */
    public int state;

    protected AdBase() {
    }

    protected AdBase(String name, String adId, long expireTime) {
        this.name = name;
        this.key = name;
        this.adId = adId;
        this.expireMillis = expireTime;
    }

    public static void logShown(String message) {
        Logger.log(message);
    }

    public abstract void show(AdListener l);

    public void load() {
        // Skips the request while an unexpired ad is already held.
        if (!isLoaded()) {
            loadAd(false, null);
        }
    }

    public void load(boolean showWhenLoaded, AdListener l) {
        loadAd(showWhenLoaded, l);
    }

    protected abstract void loadAd(boolean showWhenLoaded, AdListener l);

    public boolean isLoaded() {
        // Expiry is sticky: once loaded is cleared here, only a new loadDone() sets it again. For
        // example, with expireMillis 50, a check 60 ms after loading gives 60 > 50, so the ad is
        // no longer ready.
        if (System.currentTimeMillis() - loadedTime > expireMillis) {
            loaded = false;
        }
        return loaded;
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean isReady() {
        return isLoaded();
    }

    public void release() {
        showing = false;
        reset();
    }

    public void reset() {
        loaded = false;
    }

    /** Starts a load unless one is under way. */
    protected boolean startLoad() {
        long curr = System.currentTimeMillis();
        // Treats a load older than the interval as stuck, so a lost callback can't block this unit
        // for good. For example, with 3000 ms, a call 2000 ms after a start is refused, but one at
        // 3500 ms starts a new load.
        if (curr - lastLoadTime > minIntervalMillis) {
            state = 0;
        }
        if (state == 1) {
            return false;
        }
        lastLoadTime = curr;
        state = 1;
        return true;
    }

    protected void loadDone(boolean showWhenLoaded, AdListener l) {
        // loaded is set before show() is posted, so the posted show() passes its isLoaded() check
        // and doesn't start another load.
        state = 2;
        loaded = true;
        loadedTime = System.currentTimeMillis();
        ConfigManager.logEvent(adId, 1);
        if (l != null) {
            // onLoaded is posted before show(), so a listener always hears of the load before the
            // show.
            MainThreadRunner.post(l::onLoaded);
        }
        if (showWhenLoaded) {
            MainThreadRunner.post(() -> show(l));
        }
    }

    protected void loadFailed(MMAdError error, AdListener l) {
        state = 3;
        loaded = false;
        ConfigManager.logEventWithParam(adId, 2, error.toString());
        if (l != null) {
            MainThreadRunner.post(() -> l.onError(error.errorCode, error.errorMessage));
        }
    }

    /**
     * Clears loaded so the same ad is never shown twice; the next show() starts a fresh load.
     */
    protected void shown() {
        logShown(name);
        loaded = false;
        showing = true;
        ConfigManager.logEvent(adId, 3);
        if (listener != null) {
            MainThreadRunner.post(listener::onShow);
        }
    }

    protected void clicked() {
        ConfigManager.logEvent(adId, 4);
        if (listener != null) {
            MainThreadRunner.post(listener::onClick);
        }
    }
}
