package com.xiaomi.ad.mediation;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the ad SDK's runtime: loads answer on the main looper and fail for the ad ids a test marks. */
public final class StubAds {
    public static final Set<String> failingAdIds = new HashSet<>();

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void load(String adId, Runnable loaded, java.util.function.Consumer<MMAdError> failed) {
        post(() -> {
            if (failingAdIds.contains(adId)) {
                failed.accept(new MMAdError(-100, "no fill: " + adId));
            } else {
                loaded.run();
            }
        });
    }

    /** A view ad's plain placeholder: its ad id on a solid block in the container; a click reports a click. */
    public static TextView showView(ViewGroup container, String adId, Runnable onShow, Runnable onClick) {
        TextView view = new TextView(container.getContext());
        view.setText(adId);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(30, 90, 160));
        view.setOnClickListener(v -> onClick.run());
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        post(onShow);
        return view;
    }

    public static void remove(TextView view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
