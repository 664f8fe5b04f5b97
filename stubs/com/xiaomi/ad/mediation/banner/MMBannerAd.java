package com.xiaomi.ad.mediation.banner;

import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.ad.mediation.StubAds;

/** Stand-in for a loaded banner: a placeholder view in its container. */
public class MMBannerAd {
    private final ViewGroup container;
    private final String adId;
    private TextView view;

    MMBannerAd(ViewGroup container, String adId) {
        this.container = container;
        this.adId = adId;
    }

    public void show(AdBannerActionListener listener) {
        view = StubAds.showView(container, adId, listener::onAdShow, listener::onAdClicked);
    }

    public void destroy() {
        StubAds.remove(view);
    }

    public interface AdBannerActionListener {
        void onAdShow();

        void onAdClicked();
    }
}
