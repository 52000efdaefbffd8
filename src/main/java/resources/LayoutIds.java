package resources;

/** Layout resource ids under the names its callers use. */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int webFragment = com.torbedor.read.welriria.R.layout.web_fragment;
}
