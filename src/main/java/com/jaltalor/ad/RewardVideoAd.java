/*
 * Wraps one rewarded-video placement of the mediation SDK, loading an ad, showing it and passing
 * SDK callbacks to the game's AdListener. show uses the ad held from the last successful loadAd;
 * if there is none, or it has expired, it calls loadAd with a request to show once loaded. The
 * load callback then posts show again. The fields loaded, showing, state, lastLoadTime and
 * loadedTime are shared by both callback sets. Every listener notification is posted through
 * AdBase.MainThreadRunner rather than called inline.
 */
package com.jaltalor.ad;

import android.util.DisplayMetrics;

import com.StringDecoder;
import com.jaltalor.game.App;
import com.jaltalor.util.Logger;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

public class RewardVideoAd extends AdBase {
    /**
     * Replaced by a fresh loader on every loadAd call that gets past the state and interval
     * checks.
     */
    private MMAdRewardVideo loader;

    /**
     * Set only by the load-success callback; loadAd destroys and nulls it before each new request,
     * and show works only when it is non-null.
     */
    private MMRewardVideoAd rewardAd;

    /**
     * name doubles as key; expireTime is in milliseconds and is compared against the age of
     * loadedTime in isExpired.
     */
    public RewardVideoAd(String name, String adId, long expireTime) {
        this.name = name;
        this.key = name;
        this.adId = adId;
        this.expireMillis = expireTime;
    }

    @Override
    public void show(AdListener l) {
        // The interaction callbacks below read this field when their posted runnables run, so a
        // later show or load call that replaces it redirects them.
        listener = l;
        Logger.log(StringDecoder.decode(new byte[]{}, "") + name + StringDecoder.decode(new byte[]{}, "") + adId);
        // Both fallbacks call loadAd(true, l), whose success callback posts show(l) back here; by
        // then rewardAd is set and loaded is true.
        if (rewardAd != null) {
            if (isLoaded()) {
                rewardAd.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
                    @Override
                    public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
                        Logger.log(StringDecoder.decode(new byte[]{}, ""));
                        AdBase.logShown(StringDecoder.decode(new byte[]{}, "") + name);
                        // Clearing loaded once shown keeps isLoaded false, so the same ad is not
                        // shown twice and load will request a new one.
                        loaded = false;
                        showing = true;
                        ConfigManager.logEvent(adId, 3);
                        if (listener != null) {
                            AdBase.MainThreadRunner.post(this::notifyShown);
                        }
                    }

                    private void notifyShown() {
                        listener.onShow();
                    }

                    @Override
                    public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
                        Logger.log(StringDecoder.decode(new byte[]{}, ""));
                        ConfigManager.logEvent(adId, 4);
                        if (listener != null) {
                            AdBase.MainThreadRunner.post(this::notifyClicked);
                        }
                    }

                    private void notifyClicked() {
                        listener.onClick();
                    }

                    @Override
                    public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError mmAdError) {
                        Logger.log(StringDecoder.decode(new byte[]{}, ""));
                        loaded = false;
                        ConfigManager.logEventWithParam(adId, 2, mmAdError.toString());
                        if (listener != null) {
                            AdBase.MainThreadRunner.post(() -> notifyError(mmAdError));
                        }
                    }

                    private void notifyError(MMAdError mmAdError) {
                        listener.onError(mmAdError.errorCode, mmAdError.errorMessage);
                    }

                    @Override
                    public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                        Logger.log(StringDecoder.decode(new byte[]{}, ""));
                    }

                    @Override
                    public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                        Logger.log(StringDecoder.decode(new byte[]{}, ""));
                        showing = false;
                        loaded = false;
                        // reset clears showing and sets state to 0, so the next loadAd is not
                        // stopped by the state check.
                        AdBase.MainThreadRunner.post(this::resetAfterClose);

                        ConfigManager.logEvent(adId, 5);

                        if (listener != null) {
                            AdBase.MainThreadRunner.post(this::notifyClosed);
                        }
                    }

                    private void resetAfterClose() {
                        reset();
                    }

                    private void notifyClosed() {
                        listener.onClose();
                    }

                    @Override
                    public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
                        Logger.log(StringDecoder.decode(new byte[]{}, ""));
                        loaded = false;
                        AdBase.MainThreadRunner.post(this::resetAfterReward);

                        // The reward goes straight to App, not through the listener, so it fires
                        // even when listener is null.
                        App.getInstance().notifyReward(0);
                    }

                    private void resetAfterReward() {
                        reset();
                    }

                    @Override
                    public void onAdVideoSkipped(MMRewardVideoAd rewardVideoAd) {
                        Logger.log(StringDecoder.decode(new byte[]{}, ""));
                        loaded = false;
                        AdBase.MainThreadRunner.post(this::resetAfterSkip);
                    }

                    private void resetAfterSkip() {
                        reset();
                    }
                });

                rewardAd.showAd(AdManager.getInstance().getActivity());
                // Set as soon as showAd is called, before onAdShown arrives.
                showing = true;
            } else {
                loadAd(true, l);
            }
        } else {
            loadAd(true, l);
        }
    }

    @Override
    public void load() {
        Logger.log(StringDecoder.decode(new byte[]{}, "") + name + StringDecoder.decode(new byte[]{}, "") + adId);

        long curr = System.currentTimeMillis();
        // Throttles preloads: with minIntervalMillis of 5000 and a load 3000 ms ago, curr -
        // lastLoadTime is 3000 and the call returns without loading.
        if (curr - lastLoadTime < minIntervalMillis) {
            Logger.log(StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        // A valid, unexpired ad is kept as is. Otherwise listener is cleared, so this background
        // preload notifies no one, and state is set to 0 so loadAd is not blocked.
        if (!isLoaded()) {
            state = 0;

            lastLoadTime = curr;
            loaded = false;
            listener = null;
            Logger.log(StringDecoder.decode(new byte[]{}, ""));
            loadAd(false, null);
        } else {
            Logger.log(StringDecoder.decode(new byte[]{}, ""));
        }
    }

    @Override
    protected void loadAd(boolean showWhenLoaded, AdListener l) {
        Logger.log(StringDecoder.decode(new byte[]{}, "") + name + StringDecoder.decode(new byte[]{}, "") + adId);
        long curr = System.currentTimeMillis();
        // Strictly greater: a request still marked 1 but older than the interval counts as stale,
        // and a new one may start.
        if (curr - lastLoadTime > minIntervalMillis) {
            state = 0;
        }

        // A request is already in flight and within the interval, so this call is dropped even if
        // showWhenLoaded was asked.
        if (state == 1) {
            Logger.log(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        lastLoadTime = curr;
        // The old ad is destroyed before a new request, so at most one ad object is held.
        if (rewardAd != null) {
            rewardAd.destroy();
            rewardAd = null;
        }

        DisplayMetrics size = AdManager.getInstance().getActivity().getResources().getDisplayMetrics();
        int width = size.widthPixels;
        int height = size.heightPixels;
        float density = size.density;

        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        // Converts pixels to density-independent units: 1080 by 2340 px at density 2.75 gives
        // imageWidth 392 and imageHeight 850, truncated by the int casts.
        adConfig.imageHeight = (int) (height / density);
        adConfig.imageWidth = (int) (width / density);
        adConfig.viewWidth = adConfig.imageWidth;
        adConfig.viewHeight = adConfig.imageHeight;
        adConfig.rewardCount = 200;
        adConfig.rewardName = StringDecoder.decode(new byte[]{}, "");
        adConfig.userId = ConfigManager.userId;
        adConfig.setRewardVideoActivity(AdManager.getInstance().getActivity());

        // Marked before load is called, so calls made while the request is pending hit the state
        // check above.
        state = 1;

        // Uses the current activity, so AdManager must already hold one before any load.
        loader = new MMAdRewardVideo(AdManager.getInstance().getActivity(), adId);
        loader.onCreate();
        loader.load(adConfig, new MMAdRewardVideo.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd rewardAd) {
                Logger.log(StringDecoder.decode(new byte[]{}, ""));
                state = 2;
                RewardVideoAd.this.rewardAd = rewardAd;
                loaded = true;
                loadedTime = System.currentTimeMillis();

                ConfigManager.logEvent(adId, 1);

                // l is the listener passed to this call, not the field; a preload from load passes
                // null and gets no notifications.
                if (l != null) {
                    AdBase.MainThreadRunner.post(() -> notifyLoaded(l));
                }
                if (showWhenLoaded) {
                    // Posted after notifyLoaded, so the caller sees onLoaded before the show
                    // attempt.
                    AdBase.MainThreadRunner.post(() -> this.showAfterLoad(l));
                }
            }

            private static void notifyLoaded(AdListener l) {
                l.onLoaded();
            }

            private void showAfterLoad(AdListener l) {
                show(l);
            }

            @Override
            public void onRewardVideoAdLoadError(MMAdError mmAdError) {
                Logger.log(StringDecoder.decode(new byte[]{}, "") + mmAdError);
                // Any value other than 1 lets the next loadAd proceed at once.
                state = 3;
                loaded = false;
                ConfigManager.logEventWithParam(adId, 2, mmAdError.toString());
                if (l != null) {
                    AdBase.MainThreadRunner.post(() -> notifyError(l, mmAdError));
                }
            }

            private static void notifyError(AdListener l, MMAdError mmAdError) {
                l.onError(mmAdError.errorCode, mmAdError.errorMessage);
            }
        });
    }

    @Override
    public boolean isLoaded() {
        // Expiry lazily clears loaded, so every caller of isLoaded, including show and load,
        // treats an old ad as absent.
        if (isExpired()) {
            loaded = false;
        }
        return loaded;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    public boolean isExpired() {
        // With expireMillis 3600000, an ad loaded 3600001 ms ago is expired, while one loaded
        // exactly 3600000 ms ago is not.
        return System.currentTimeMillis() - loadedTime > expireMillis;
    }

    @Override
    public void reset() {
        // After the base reset, showing is cleared and state returns to 0, so loadAd can request
        // again without waiting for the interval.
        super.reset();
        showing = false;
        state = 0;
    }
}
