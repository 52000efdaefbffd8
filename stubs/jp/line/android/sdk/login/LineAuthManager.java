// Stand-in for the LINE SDK's jp.line.android.sdk.login.LineAuthManager: sign-in not available, login fails.
package jp.line.android.sdk.login;

import android.app.Activity;

public class LineAuthManager {
    public LineLoginFuture login(Activity activity) { return new LineLoginFuture(LineLoginFuture.ProgressOfLogin.FAILED); }

    public void logout() { }
}
