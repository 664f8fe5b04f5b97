package com.github.gzuliyujiang.oaid;

import android.content.Context;

/** Stand-in for the OAID library's reader: with no OAID support there is none to read. */
public class DeviceIdentifier {
    public static String getOAID(Context context) {
        return "";
    }
}
