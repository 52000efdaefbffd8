// Stand-in for Tapjoy's com.tapjoy.TJSetUserIDListener (not served here).
package com.tapjoy;

public interface TJSetUserIDListener {
    void onSetUserIDSuccess();
    void onSetUserIDFailure(int code, String error);
}
