/*
 * A Handler tied to the given Looper, used to post ad callbacks.
 */
package com.jaltalor.util;

import android.os.Handler;
import android.os.Looper;

public class UiHandler extends Handler {
    public UiHandler(Looper looper) {
        super(looper);
    }
}
