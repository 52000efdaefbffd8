package ids;

/** Layout resource ids under the names its callers use. */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int payMethodItem = com.torbedor.read.welriria.R.layout.pay_method_item;
}
