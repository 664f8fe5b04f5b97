package com.petterp.floatingx.assist;

import android.view.Gravity;

/** Stand-in for the floating-view library's placement. */
public enum FxGravity {
    /**
     * The library defines more placements.
     */
    LEFT_OR_TOP(Gravity.LEFT | Gravity.TOP),
    RIGHT_OR_TOP(Gravity.RIGHT | Gravity.TOP);

    public final int gravity;

    FxGravity(int gravity) {
        this.gravity = gravity;
    }
}
