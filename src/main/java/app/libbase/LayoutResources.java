package app.libbase;

/** Layout resource ids under the names its callers use. */
public final class LayoutResources {

    private LayoutResources() {
    }

    public static final int layoutGuideNotification = com.torbedor.read.welriria.R.layout.layout_guide_notification;
}
