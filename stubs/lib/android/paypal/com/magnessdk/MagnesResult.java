// Stand-in for PayPal Magnes' lib.android.paypal.com.magnessdk.MagnesResult (not served here).
package lib.android.paypal.com.magnessdk;

public class MagnesResult {
    private final String id;

    MagnesResult(String id) { this.id = id; }

    public String getPaypalClientMetaDataId() { return id; }
}
