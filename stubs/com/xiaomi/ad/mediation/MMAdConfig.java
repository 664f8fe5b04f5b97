package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.view.ViewGroup;

/** Stand-in for the ad SDK's load settings. */
public class MMAdConfig {
    public boolean supportDeeplink;
    public int imageHeight;
    public int imageWidth;
    public int viewWidth;
    public int viewHeight;
    public int rewardCount;
    public String rewardName;
    public String userId;
    public Activity activity;
    public ViewGroup container;

    public void setRewardVideoActivity(Activity activity) {
        this.activity = activity;
    }

    public void setInsertActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFullScreenInterstitialActivity(Activity activity) {
        this.activity = activity;
    }

    public void setBannerActivity(Activity activity) {
        this.activity = activity;
    }

    public void setBannerContainer(ViewGroup container) {
        this.container = container;
    }

    public void setTemplateContainer(ViewGroup container) {
        this.container = container;
    }
}
