/*
 * A template unit that hides the primary container once its ad has shown and makes it visible
 * again on release.
 */
package com.jaltalor.ad;

import android.view.View;
import android.widget.FrameLayout;

/** A template ad in the holder container that takes the primary container's place while it shows. */
public class TemplateAdHolder extends TemplateAdController {
    private final FrameLayout primary;

    public TemplateAdHolder(String name, String adId, long expireTime, FrameLayout holder, FrameLayout primary) {
        super(name, adId, expireTime, holder);
        this.primary = primary;
    }

    @Override
    protected void shown() {
        super.shown();
        // Hidden only after super.shown() has run, so on a failed load the primary stays as it
        // was.
        primary.setVisibility(View.GONE);
    }

    @Override
    public void release() {
        super.release();
        // Runs on every release, even when this unit never showed.
        primary.setVisibility(View.VISIBLE);
    }
}
