// Stand-in for the Volcengine SDK's com.pandora.common.applog.AppLogWrapper (not served here): one local AppLog
// instance that keeps the user id; nothing is sent.
package com.pandora.common.applog;

public final class AppLogWrapper {
    public static final class AppLogInstance {
        private volatile String userUniqueID;

        public void setUserUniqueID(String id) { userUniqueID = id; }

        public String getUserUniqueID() { return userUniqueID; }
    }

    private static final AppLogInstance INSTANCE = new AppLogInstance();

    public static AppLogInstance getAppLogInstance() { return INSTANCE; }
}
