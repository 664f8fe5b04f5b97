package com.petterp.floatingx;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.petterp.floatingx.assist.FxGravity;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the floating-view library: holds floating views by tag over an activity's content. */
public class FloatingX {
    private static final Map<String, Control> installed = new HashMap<>();

    public static void install(Activity activity, String tag, View view, FxGravity gravity, int top, int left, int bottom, int right) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, gravity.gravity);
        params.setMargins(left, top, right, bottom);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(view, params);
        installed.put(tag, new Control(view));
    }

    public static boolean isInstalled(String tag) {
        return installed.containsKey(tag);
    }

    public static Control control(String tag) {
        return installed.get(tag);
    }

    public static class Control {
        private final View view;

        Control(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }
    }
}
