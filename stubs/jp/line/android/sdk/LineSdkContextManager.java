// Stand-in for the LINE SDK's jp.line.android.sdk.LineSdkContextManager (not served here): LINE sign-in is not
// available on this JVM, so every login fails at once.
package jp.line.android.sdk;

import jp.line.android.sdk.login.LineAuthManager;

public final class LineSdkContextManager {
    private static final LineSdkContext CONTEXT = new LineSdkContext();

    public static LineSdkContext getSdkContext() { return CONTEXT; }

    public static final class LineSdkContext {
        private final LineAuthManager authManager = new LineAuthManager();

        public LineAuthManager getAuthManager() { return authManager; }
    }
}
