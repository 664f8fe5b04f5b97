package app.res;

import com.jaltalor.game.R;

/** The ids of the main layout's ad containers, from aapt's R. */
public final class ResourceIds {
    public static final class WidgetIds {
        public static final int widget02 = R.id.primary;
        public static final int widget08 = R.id.holder;
        public static final int widget12 = R.id.overlay;
        public static final int widget13 = R.id.template;
        public static final int widget20 = R.id.banner;
    }
}
