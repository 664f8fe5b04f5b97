package com.github.gzuliyujiang.oaid;

import android.content.Context;

/** Stand-in for the OAID library's support check: this device does not support OAID. */
public class DeviceID {
    public static boolean supportedOAID(Context context) {
        // Always false; the library checks the device.
        return false;
    }
}
