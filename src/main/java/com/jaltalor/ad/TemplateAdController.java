/*
 * A template ad unit. Each load makes a new SDK template loader that renders into the given
 * container. show() loads first when no unexpired ad is held; otherwise it shows the ad and routes
 * its show and click callbacks to the base class. release() destroys the SDK ad, and
 * TemplateAdHolder builds on that to swap containers.
 */
package com.jaltalor.ad;

import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

/** A template ad over the ad SDK's template loader, rendered into its container. */
public class TemplateAdController extends AdBase {
    private final FrameLayout container;
    private MMTemplateAd templateAd;

    public TemplateAdController(String name, String adId, long expireTime, FrameLayout container) {
        super(name, adId, expireTime);
        this.container = container;
    }

    @Override
    public void show(AdListener l) {
        listener = l;
        // A missing or expired ad leads to a load with show-when-loaded set; loadDone() then posts
        // show() back here.
        if (templateAd == null || !isLoaded()) {
            loadAd(true, l);
            return;
        }
        templateAd.showAd(new MMTemplateAd.TemplateAdInteractionListener() {
            @Override
            public void onAdShow() {
                shown();
            }

            @Override
            public void onAdClicked() {
                clicked();
            }
        });
        // Marked as showing at once, without waiting for onAdShow.
        showing = true;
    }

    @Override
    protected void loadAd(boolean showWhenLoaded, AdListener l) {
        if (!startLoad()) {
            return;
        }
        MMAdConfig adConfig = new MMAdConfig();
        // Only the container is configured; the activity goes to the loader's constructor instead.
        adConfig.setTemplateContainer(container);
        MMAdTemplate loader = new MMAdTemplate(AdManager.getInstance().getActivity(), adId);
        // A new loader is made and initialised for each load.
        loader.onCreate();
        loader.load(adConfig, new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoaded(MMTemplateAd ad) {
                templateAd = ad;
                loadDone(showWhenLoaded, l);
            }

            @Override
            public void onTemplateAdLoadError(MMAdError error) {
                loadFailed(error, l);
            }
        });
    }

    @Override
    public void release() {
        if (templateAd != null) {
            // Destroyed first, so super.release() (and a subclass's release) runs with the ad
            // gone.
            templateAd.destroy();
            templateAd = null;
        }
        super.release();
    }
}
