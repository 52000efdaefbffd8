// Stand-in for the LINE SDK's jp.line.android.sdk.model.AccessToken (never issued by the stand-in).
package jp.line.android.sdk.model;

public class AccessToken {
    public String mid;
    public String accessToken;
    public long expire;
}
