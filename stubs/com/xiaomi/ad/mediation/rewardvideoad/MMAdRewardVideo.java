package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StubAds;

/** Stand-in for the ad SDK's reward video loader. */
public class MMAdRewardVideo {
    private final String adId;

    public MMAdRewardVideo(Context context, String adId) {
        this.adId = adId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, RewardVideoAdListener listener) {
        // Answers locally from the marked ids; the SDK loads the video remotely.
        StubAds.load(adId, () -> listener.onRewardVideoAdLoaded(new MMRewardVideoAd()), listener::onRewardVideoAdLoadError);
    }

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);

        void onRewardVideoAdLoadError(MMAdError error);
    }
}
