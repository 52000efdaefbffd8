// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdValue (not served here). The stand-in never
// earns, so no paid event carries one.
package com.google.android.gms.ads;

public final class AdValue {
    private final int precisionType;
    private final long valueMicros;

    private AdValue(int precisionType, long valueMicros) {
        this.precisionType = precisionType;
        this.valueMicros = valueMicros;
    }

    public int getPrecisionType() { return precisionType; }
    public long getValueMicros() { return valueMicros; }
}
