// Stand-in for Google UMP's com.google.android.ump.ConsentRequestParameters (not served here).
package com.google.android.ump;

public class ConsentRequestParameters {
    public static final class Builder {
        public ConsentRequestParameters build() { return new ConsentRequestParameters(); }
    }
}
