package app.res;

/** Layout resource ids under the names its callers use. */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int item_pay_method = com.torbedor.read.welriria.R.layout.item_pay_method;
}
