package com.xiaomi.ad.mediation.template;

import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.ad.mediation.StubAds;

/** Stand-in for a loaded template ad: a placeholder view in its container. */
public class MMTemplateAd {
    private final ViewGroup container;
    private final String adId;
    private TextView view;

    MMTemplateAd(ViewGroup container, String adId) {
        this.container = container;
        this.adId = adId;
    }

    public void showAd(TemplateAdInteractionListener listener) {
        view = StubAds.showView(container, adId, listener::onAdShow, listener::onAdClicked);
    }

    public void destroy() {
        StubAds.remove(view);
    }

    public interface TemplateAdInteractionListener {
        void onAdShow();

        void onAdClicked();
    }
}
