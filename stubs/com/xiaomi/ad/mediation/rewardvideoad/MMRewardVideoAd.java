package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StubAds;

/** Stand-in for a loaded reward video: showing it plays through (shown, complete, reward, closed). */
public class MMRewardVideoAd {
    private RewardVideoAdInteractionListener listener;

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        // Shows nothing and fires all four callbacks at once; the SDK plays a video that can be
        // skipped.
        StubAds.post(() -> {
            listener.onAdShown(this);
            listener.onAdVideoComplete(this);
            listener.onAdReward(this, new MMAdReward());
            listener.onAdClosed(this);
        });
    }

    public void destroy() {
    }

    public interface RewardVideoAdInteractionListener {
        void onAdShown(MMRewardVideoAd ad);

        void onAdClicked(MMRewardVideoAd ad);

        void onAdError(MMRewardVideoAd ad, MMAdError error);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

        void onAdVideoSkipped(MMRewardVideoAd ad);
    }
}
