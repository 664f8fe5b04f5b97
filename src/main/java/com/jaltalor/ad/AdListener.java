/*
 * Callbacks that an ad unit posts to the main thread as it loads, fails, shows, is clicked and
 * closes.
 */
package com.jaltalor.ad;

public interface AdListener {
    void onLoaded();

    void onError(int errorCode, String errorMessage);

    void onShow();

    void onClick();

    void onClose();
}
