// Stand-in for PayPal Magnes' lib.android.paypal.com.magnessdk.MagnesSettings (not served here).
package lib.android.paypal.com.magnessdk;

import android.content.Context;

public class MagnesSettings {
    final Context context;
    final Environment environment;

    private MagnesSettings(Builder b) { context = b.context; environment = b.environment; }

    public static class Builder {
        private final Context context;
        private Environment environment = Environment.LIVE;

        public Builder(Context context) { this.context = context; }

        public Builder setMagnesEnvironment(Environment environment) { this.environment = environment; return this; }

        public MagnesSettings build() { return new MagnesSettings(this); }
    }
}
