// Stand-in for PayPal Magnes' lib.android.paypal.com.magnessdk.Environment (not served here).
package lib.android.paypal.com.magnessdk;

public enum Environment { LIVE, SANDBOX }
