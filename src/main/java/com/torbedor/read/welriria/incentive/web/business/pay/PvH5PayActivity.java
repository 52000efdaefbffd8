/*
 * Hosts an H5 payment page in a web activity and relays the payment outcome both to the page's
 * JavaScript and to a native listener. onCreate looks up the listener in PayListenerRegistry by a
 * token from the intent, then installs a PaymentCallback on the JavaScript action made in
 * addJavascriptInterface. This only takes effect if that action already exists at that point. Each
 * result is stored in fields and, 100 ms later on the main thread, sent to the listener and
 * answered through the action's payHandler. onDestroy tells the listener the interaction ended,
 * unregisters the token and may route to a jump URL the page left.
 */
package com.torbedor.read.welriria.incentive.web.business.pay;

import app.ActivityStack;
import app.AppLaunchInfo;
import app.StringUtil2;
import jsaction.CashierRetentionRule;
import app.ads.PaymentCallback;
import app.billing.pricing.PaymentInfo;
import app.libbase.SoldaTiaUtils;
import app.payment.callback.PaymentDialogListener;
import app.theme.LayoutRes;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import jsresult.JsResponse;

import com.torbedor.read.welriria.PvLOG;
import com.torbedor.read.welriria.dispatcher.PvRouteDispatcher;
import com.torbedor.read.welriria.incentive.web.business.firefly.PvOfferwallBridge;
import com.torbedor.read.welriria.web.ui.BaseWebActivity;

import org.json.JSONException;
import org.json.JSONObject;

import permission.PermissionManager;
import registry.PayListenerRegistry;
import titlebar.TitleBarPresenter;

/**
 * 承载 H5 支付的 Web 页面，将支付结果回传给 H5 页面和支付监听。
 */
public class PvH5PayActivity extends BaseWebActivity {
    //支付结果的数据
    private String payResultMessage;
    /**
     * Until a result arrives, code and success keep their defaults. Notifying early therefore
     * reports a failure with code "0" and null info and message.
     */
    private int payResultCode;
    private boolean payResultSuccess;
    private PaymentInfo payResultInfo;
    /**
     * Looked up by token in onCreate. When it is null, results only reach the page.
     */
    private PaymentDialogListener payListener;

    /**
     * Created in addJavascriptInterface. Its payHandler answers the page's pay request, and its
     * jump URL is read in onDestroy.
     */
    private PvPayJavascriptAction javascriptAction;

    /**
     * Set only when the page URL starts with the offerwall prefix checked in
     * addJavascriptInterface.
     */
    private PvOfferwallBridge offerwallBridge;


    static void dispatchPayResult(PvH5PayActivity activity, PaymentInfo paymentInfo, boolean success, int code, String msg) {
        activity.storePayResultAndNotify(paymentInfo, success, code, msg);
    }

    /**
     * Builds, for example, {"code":-2,"msg":"cancel"} for the failure log. A JSON error is logged,
     * and the partly filled object is still returned.
     */
    private String buildResultJson(int code, String msg) {
        JSONObject fail = new JSONObject();

        try {
            fail.put("code", code);
            fail.put("msg", msg);
        } catch (JSONException e) {
            PvLOG.logError("log", e.getMessage());
        }
        return fail.toString();
    }


    /**
     * Runs on the main thread after the delay. It notifies the native listener first, then answers
     * the page: 0 with an empty message on success, -1 with the failure message otherwise. The
     * page gets nothing if the action or its payHandler is missing.
     */
    private void sendPayResultToH5(boolean success, int code, String msg) {
        notifyPayResultListener();
        if (success) {
            PvLOG.logError("ZYPayUtil", "PvH5PayActivity # onPayResult2H5 code: " + code);

            if (javascriptAction != null) {
                com.torbedor.read.welriria.web.dsbridge.DsCallback<Object> mPayHandler = javascriptAction.payHandler;
                if (mPayHandler != null)
                    mPayHandler.respond(new JsResponse(0, "", "").toJson());
            }
        } else {
            PvLOG.logError("ZYPayUtil", "PvH5PayActivity # onPayResult2H5 false: " + buildResultJson(code, msg) + ")");
            if (javascriptAction != null) {
                com.torbedor.read.welriria.web.dsbridge.DsCallback<Object> mPayHandler = javascriptAction.payHandler;
                if (mPayHandler != null)
                    mPayHandler.respond(new JsResponse(-1, "", msg).toJson());
            }
        }
    }

    private void storePayResultAndNotify(PaymentInfo paymentInfo, boolean success, int code, String msg) {
        // With no webView, the result is neither stored nor delivered to anyone.
        if (webView == null) {
            return;
        }
        this.payResultInfo = paymentInfo;
        this.payResultSuccess = success;
        this.payResultCode = code;
        this.payResultMessage = msg;

        PvH5PayActivity activity = this;
        // Delivery is posted to the main thread 100 ms later. The page receives the captured
        // values, while the listener reads the stored fields.
        app.MainThreadHandler.postDelayed(100L, () -> activity.sendPayResultToH5(success, code, msg));
    }


    private void setPayResultListener() {
        PvLOG.logError("ZYPayUtil", "PvH5PayActivity # setPayResultListener()");
        if (javascriptAction == null) {
            return;
        }
        // Installs a CashierRetentionRule that overrides nothing; onDestroy sets it back to null.
        javascriptAction.setLoginCallback(new CashierRetentionRule() {
            
        });
        // Both outcomes go through dispatchPayResult, and success always uses code 0 with an empty
        // message.
        javascriptAction.setH5PayCallback(new PaymentCallback() {
            @Override
            public void onPaymentSuccess(PaymentInfo paymentInfo) {
                dispatchPayResult(PvH5PayActivity.this, paymentInfo, true, 0, "");
            }

            @Override
            public void onPaymentFailed(PaymentInfo paymentInfo, int code, @NonNull String msg) {
                dispatchPayResult(PvH5PayActivity.this, paymentInfo, false, code, msg);
            }
        });
    }

    @Override
    public void setupTitleBar(View view) {
        setTitleBarPresenter(TitleBarPresenter.create(view));

        if (getTitleBarPresenter() != null) {
            // The title bar action reloads when the network is available and otherwise closes the
            // page.
            getTitleBarPresenter().setActionListener(new TitleBarPresenter.ActionListener() {
                @Override
                public void onAction() {
                    if (SoldaTiaUtils.isNetworkAvailable(AppLaunchInfo.getApplication())) {
                        reloadPage();
                    } else {
                        onCloseClicked();
                    }
                }
            });
            getTitleBarPresenter().setIconRes(LayoutRes.TITLE_BAR_ICON);
            getTitleBarPresenter().setTitleColorRes(LayoutRes.TITLE_BAR_TEXT);
            getTitleBarPresenter().setBackgroundRes(LayoutRes.TITLE_BAR_BACKGROUND);
            getTitleBarPresenter().apply();
        }


    }

    @Override
    protected void onUrlChanged(WebView webView, String url) {
        super.onUrlChanged(webView, url);
        // The pay result page always shows the header; any other URL falls back to showHeader.
        if (!TextUtils.isEmpty(url) && url.contains("/order-pro/sd/pay-result.html")) {
            setHeaderVisible(true);
        } else {
            setHeaderVisible(showHeader);
        }
    }

    @Override
    protected void addJavascriptInterface() {
        super.addJavascriptInterface();
        if (webView != null) {
            javascriptAction = new PvPayJavascriptAction(PvH5PayActivity.this, webView);
            // Exposed with a null namespace, while the offerwall bridge below is registered under
            // "Offerwall".
            webView.addJavascriptInterface(javascriptAction, null);

            if (getUrl() != null && getUrl().startsWith("https://gifts.fireflyplus.com/firefly-wall/")) {
                offerwallBridge = new PvOfferwallBridge(PvH5PayActivity.this, webView);
                webView.addJavascriptObject(offerwallBridge, "Offerwall");
            }
        }
    }

    /**
     * 回调支付结果
     */
    protected void notifyPayResultListener() {
        // Reads the stored fields, so it reports the latest stored result; with no listener it
        // only logs. Failure codes are passed as strings, so -1 becomes "-1".
        if (payListener == null) {
            PvLOG.logError("ZYPayUtil", "PvH5PayActivity #  notifyPayResult()  no listener ");
            return;
        }
        if (payResultSuccess) {
            payListener.onPaySuccess(payResultInfo);
        } else {
            payListener.onPayFailed(payResultInfo, String.valueOf(payResultCode), payResultMessage);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // The same extra is read again in onDestroy to unregister the listener.
            String token = intent.getStringExtra("idrama_pay_listener_token");
            payListener = PayListenerRegistry.getListener(token);
        }

        setPayResultListener();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results to PermissionManager after the base handling.
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PvLOG.logError("ZYPayUtil", "PvH5PayActivity #  onDestroy()  ------------");

        // Tells the listener the payment interaction is over before its registry entry is removed.
        if (payListener != null) {
            payListener.onInteractionChanged(false);
        }

        String token = getIntent().getStringExtra("idrama_pay_listener_token");

        PayListenerRegistry.unregister(token);

        if (javascriptAction != null) {
            javascriptAction.setLoginCallback(null);
        }

        if (javascriptAction != null
                && StringUtil2.isNotEmpty(javascriptAction.getJumpUrl())
                && !ActivityStack.getInstance().isLordeRexActivityTop()) {
            //支付结果有需要跳转地址时，并且当前栈顶不为播放页面，则在关闭web的时候再跳转
            PvLOG.logError("DramaPayUtil_jsb", "页面关闭，有跳转地址：" + javascriptAction.getJumpUrl() + "  且不在播放页面");
            PvRouteDispatcher.INSTANCE.dispatch(javascriptAction.getJumpUrl());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //页面加载的时候，判断showHeader 确定presenter 展示还是隐藏title
        setHeaderVisible(showHeader);
    }
}
