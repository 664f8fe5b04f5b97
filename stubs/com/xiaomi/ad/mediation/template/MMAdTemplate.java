package com.xiaomi.ad.mediation.template;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StubAds;

/** Stand-in for the ad SDK's template loader. */
public class MMAdTemplate {
    private final String adId;

    public MMAdTemplate(Context context, String adId) {
        this.adId = adId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, TemplateAdListener listener) {
        // Answers from the marked ids alone; the SDK fetches the template remotely.
        StubAds.load(adId, () -> listener.onTemplateAdLoaded(new MMTemplateAd(config.container, adId)), listener::onTemplateAdLoadError);
    }

    public interface TemplateAdListener {
        void onTemplateAdLoaded(MMTemplateAd ad);

        void onTemplateAdLoadError(MMAdError error);
    }
}
