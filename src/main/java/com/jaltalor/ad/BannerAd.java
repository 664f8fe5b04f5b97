/*
 * A banner unit. Each load makes a new SDK banner loader bound to the current activity and to this
 * unit's container. The loaded banner is kept until release() destroys it.
 */
package com.jaltalor.ad;

import android.app.Activity;
import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.banner.MMAdBanner;
import com.xiaomi.ad.mediation.banner.MMBannerAd;

/** A banner over the ad SDK's banner loader, shown in its container. */
public class BannerAd extends AdBase {
    private final FrameLayout container;
    private MMBannerAd bannerAd;

    public BannerAd(String name, String adId, long expireTime, FrameLayout container) {
        super(name, adId, expireTime);
        this.container = container;
    }

    @Override
    public void show(AdListener l) {
        listener = l;
        // With nothing usable, this loads with show-when-loaded set and returns. loadDone() then
        // posts show() back, and that call reaches the branch below.
        if (bannerAd == null || !isLoaded()) {
            loadAd(true, l);
            return;
        }
        bannerAd.show(new MMBannerAd.AdBannerActionListener() {
            @Override
            public void onAdShow() {
                shown();
            }

            @Override
            public void onAdClicked() {
                clicked();
            }
        });
        // Set as soon as the SDK is asked to show, before its onAdShow callback arrives.
        showing = true;
    }

    @Override
    protected void loadAd(boolean showWhenLoaded, AdListener l) {
        // A load already under way for this unit makes this call do nothing, and its listener gets
        // no callback.
        if (!startLoad()) {
            return;
        }
        Activity activity = AdManager.getInstance().getActivity();
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.setBannerContainer(container);
        adConfig.setBannerActivity(activity);
        MMAdBanner loader = new MMAdBanner(activity, adId);
        // onCreate() is called on the fresh loader before load(), on every load.
        loader.onCreate();
        loader.load(adConfig, new MMAdBanner.BannerAdListener() {
            @Override
            public void onBannerAdLoaded(MMBannerAd ad) {
                bannerAd = ad;
                loadDone(showWhenLoaded, l);
            }

            @Override
            public void onBannerAdLoadError(MMAdError error) {
                loadFailed(error, l);
            }
        });
    }

    @Override
    public void release() {
        if (bannerAd != null) {
            // The SDK ad is destroyed and dropped before super.release() clears loaded, so a later
            // show() always loads anew.
            bannerAd.destroy();
            bannerAd = null;
        }
        super.release();
    }
}
