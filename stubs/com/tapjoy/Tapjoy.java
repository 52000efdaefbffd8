// Stand-in for Tapjoy's com.tapjoy.Tapjoy (not served here): the app never connects it, so it stays not
// connected; a user id set is kept and reported as set.
package com.tapjoy;

public class Tapjoy {
    private static String userId;

    public static boolean isConnected() { return false; }

    public static String getUserID() { return userId; }

    public static void setUserID(String id, TJSetUserIDListener listener) {
        userId = id;
        if (listener != null) listener.onSetUserIDSuccess();
    }
}
