package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StubAds;

/** Stand-in for the ad SDK's full-screen and interstitial loader. */
public class MMAdFullScreenInterstitial {
    private final String adId;

    public MMAdFullScreenInterstitial(Context context, String adId) {
        this.adId = adId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, FullScreenInterstitialAdListener listener) {
        // Fills unless a test marks the id; the SDK requests the ad remotely.
        StubAds.load(adId, () -> listener.onFullScreenInterstitialAdLoaded(new MMFullScreenInterstitialAd()),
                listener::onFullScreenInterstitialAdLoadError);
    }

    public interface FullScreenInterstitialAdListener {
        void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad);

        void onFullScreenInterstitialAdLoadError(MMAdError error);
    }
}
