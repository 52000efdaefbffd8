// Stand-in for Google Mobile Ads' com.google.android.gms.ads.preload.PreloadConfiguration (not served here).
package com.google.android.gms.ads.preload;

public final class PreloadConfiguration {
    private final String adUnitId;
    private final int bufferSize;

    private PreloadConfiguration(String adUnitId, int bufferSize) {
        this.adUnitId = adUnitId;
        this.bufferSize = bufferSize;
    }

    public static final class Builder {
        private final String adUnitId;
        private int bufferSize = 1;

        public Builder(String adUnitId) { this.adUnitId = adUnitId; }
        public Builder setBufferSize(int bufferSize) { this.bufferSize = bufferSize; return this; }
        public PreloadConfiguration build() { return new PreloadConfiguration(adUnitId, bufferSize); }
    }
}
