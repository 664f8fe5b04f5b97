package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;

import com.xiaomi.ad.mediation.StubAds;

/** Stand-in for a loaded full-screen or interstitial ad: showing it plays through (shown, closed). */
public class MMFullScreenInterstitialAd {
    private FullScreenInterstitialAdInteractionListener listener;

    public void setInteractionListener(FullScreenInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        // Shows nothing; the SDK displays the ad until the user closes it.
        StubAds.post(() -> {
            listener.onAdShown(this);
            listener.onAdClosed(this);
        });
    }

    public interface FullScreenInterstitialAdInteractionListener {
        void onAdShown(MMFullScreenInterstitialAd ad);

        void onAdClicked(MMFullScreenInterstitialAd ad);

        void onAdClosed(MMFullScreenInterstitialAd ad);
    }
}
