package com.github.gzuliyujiang.oaid;

import android.content.Context;

/** Stand-in for the OAID library's support check: this device does not support OAID. */
public class oQoOQOo_2 {
    public static boolean oQoOQOo(Context context) {
        return false;
    }
}
