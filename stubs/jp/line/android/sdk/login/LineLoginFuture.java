// Stand-in for the LINE SDK's jp.line.android.sdk.login.LineLoginFuture: an already finished login; listeners run at once.
package jp.line.android.sdk.login;

import jp.line.android.sdk.model.AccessToken;

public class LineLoginFuture {
    public enum ProgressOfLogin { STARTED, SUCCESS, CANCELED, FAILED }

    public interface LineLoginFutureListener { void loginComplete(LineLoginFuture future); }

    private final ProgressOfLogin progress;

    LineLoginFuture(ProgressOfLogin progress) { this.progress = progress; }

    public ProgressOfLogin getProgress() { return progress; }

    public AccessToken getAccessToken() { return null; }

    public void addFutureListener(LineLoginFutureListener listener) { listener.loginComplete(this); }
}
