package mineresource;

/** Layout resource ids under the names its callers use. */
public final class ItemLayouts {

    private ItemLayouts() {
    }

    public static final int serviceItem = com.torbedor.read.welriria.R.layout.service_item;
}
