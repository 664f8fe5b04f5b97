package com.xiaomi.ad.mediation.banner;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StubAds;

/** Stand-in for the ad SDK's banner loader. */
public class MMAdBanner {
    private final String adId;

    public MMAdBanner(Context context, String adId) {
        this.adId = adId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, BannerAdListener listener) {
        // Fills unless a test marks the id; the SDK fetches ads remotely.
        StubAds.load(adId, () -> listener.onBannerAdLoaded(new MMBannerAd(config.container, adId)), listener::onBannerAdLoadError);
    }

    public interface BannerAdListener {
        void onBannerAdLoaded(MMBannerAd ad);

        void onBannerAdLoadError(MMAdError error);
    }
}
