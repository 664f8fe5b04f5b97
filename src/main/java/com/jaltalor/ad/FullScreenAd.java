/*
 * A full-screen ad unit, or an interstitial when fullScreen is false. Both use the same SDK loader
 * and differ only in which activity setter the config gets. show() loads first when nothing usable
 * is held. Otherwise it attaches an interaction listener and shows the ad on the current activity.
 * Closing clears showing and posts onClose.
 */
package com.jaltalor.ad;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

/** A full-screen ad or, when fullScreen is false, an interstitial, over the ad SDK's interstitial loader. */
public class FullScreenAd extends AdBase {
    /**
     * Chooses setFullScreenInterstitialActivity or setInsertActivity when the load config is
     * built.
     */
    private final boolean fullScreen;
    private MMFullScreenInterstitialAd interstitialAd;

    public FullScreenAd(String name, String adId, long expireTime, boolean fullScreen) {
        super(name, adId, expireTime);
        this.fullScreen = fullScreen;
    }

    @Override
    public void show(AdListener l) {
        listener = l;
        if (interstitialAd == null || !isLoaded()) {
            loadAd(true, l);
            return;
        }
        // The callbacks read the listener field when they fire, not when they are attached. So a
        // later show() with another listener moves this ad's remaining callbacks to that listener.
        interstitialAd.setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
            @Override
            public void onAdShown(MMFullScreenInterstitialAd ad) {
                shown();
            }

            @Override
            public void onAdClicked(MMFullScreenInterstitialAd ad) {
                clicked();
            }

            @Override
            public void onAdClosed(MMFullScreenInterstitialAd ad) {
                showing = false;
                // Reports event 5 for this ad id on close; the base class reports 1 to 4.
                ConfigManager.logEvent(adId, 5);
                if (listener != null) {
                    MainThreadRunner.post(listener::onClose);
                }
            }
        });
        interstitialAd.showAd(AdManager.getInstance().getActivity());
        // Set right after showAd(); the close callback is the only thing that clears it.
        showing = true;
    }

    @Override
    protected void loadAd(boolean showWhenLoaded, AdListener l) {
        // A second request during a load is dropped, and its listener gets no call.
        if (!startLoad()) {
            return;
        }
        Activity activity = AdManager.getInstance().getActivity();
        MMAdConfig adConfig = new MMAdConfig();
        if (fullScreen) {
            adConfig.setFullScreenInterstitialActivity(activity);
        } else {
            adConfig.setInsertActivity(activity);
        }
        MMAdFullScreenInterstitial loader = new MMAdFullScreenInterstitial(activity, adId);
        loader.onCreate();
        loader.load(adConfig, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
            @Override
            public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad) {
                interstitialAd = ad;
                loadDone(showWhenLoaded, l);
            }

            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError error) {
                loadFailed(error, l);
            }
        });
    }
}
