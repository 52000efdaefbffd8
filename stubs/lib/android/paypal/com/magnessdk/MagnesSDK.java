// Stand-in for PayPal Magnes' lib.android.paypal.com.magnessdk.MagnesSDK (not served here): it sends no device data
// anywhere; each collectAndSubmit makes a fresh client metadata id (32 hex digits).
package lib.android.paypal.com.magnessdk;

import android.content.Context;

import java.util.UUID;

public final class MagnesSDK {
    private static final MagnesSDK INSTANCE = new MagnesSDK();
    private MagnesSettings settings;

    public static MagnesSDK getInstance() { return INSTANCE; }

    public MagnesSettings setUp(MagnesSettings settings) { this.settings = settings; return settings; }

    public MagnesResult collectAndSubmit(Context context) {
        return new MagnesResult(UUID.randomUUID().toString().replace("-", ""));
    }
}
