package app.libbase;

import com.torbedor.read.welriria.R;

/** Layout resource ids under the names its callers use. */
public final class LayoutResources {

    private LayoutResources() {
    }

    public static final int layoutGuideNotification = R.layout.layout_guide_notification;
}
